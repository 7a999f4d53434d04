package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.JFX;

public class communicationtableeditor {
	public static JFX mainJfx;

	/**
	 * Returns the key unchanged unless defaults are enabled and the map is initialized. A key that
	 * is missing from the map also comes back as itself.
	 */
	public static String displayText(String key) throws Exception {
        if (defaultsEnabled && textDefaults.IsInitialized()) {
            return anywheresoftware.b4a.BA.ObjectToString(textDefaults.GetDefault(key, key));
        }
	    return key;
	}

	/**
	 * Gate for closing the editor. When checkTableRows reports a problem, it shows it both inline
	 * and in a dialog, then returns false.
	 */
	public static boolean showValidation() throws Exception {
		 String defaultDeviceName = "";
		 Object currentRow = null;
		 String result = checkTableRows();
		 JavaObject helper = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject());
		 helper.RunMethod("refreshCommunicationEditorValidation", (Object[])(anywheresoftware.b4a.keywords.Common.Null));
		 if (!result.equals("")) {
			 helper.RunMethod("showCommunicationEditorValidationMessage", new Object[]{(Object)("Schließen nicht möglich · " + result.replace("\n", " ")), (Object)(anywheresoftware.b4a.keywords.Common.False)});
			 mainJfx.Msgbox(msgOwner, "Schließen nicht möglich:\n" + result, "SPS-Tabelle");
			 return false;
		 }
		 helper.RunMethod("showCommunicationEditorValidationMessage", new Object[]{(Object)("✓ Tabelle ist gültig · " + anywheresoftware.b4a.BA.NumberToString(tableRows.getSize()) + " Zeilen"), (Object)(anywheresoftware.b4a.keywords.Common.True)});
		 return true;
	}

	public static String _validatetable_click() throws Exception {
		 String defaultDeviceName = "";
		 Object currentRow = null;
		 String result = checkTableRows();
		 JavaObject helper = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject());
		 helper.RunMethod("refreshCommunicationEditorValidation", (Object[])(anywheresoftware.b4a.keywords.Common.Null));
		 if (result.equals("")) {
			 helper.RunMethod("showCommunicationEditorValidationMessage", new Object[]{(Object)("✓ Tabelle ist gültig · " + anywheresoftware.b4a.BA.NumberToString(tableRows.getSize()) + " Zeilen"), (Object)(anywheresoftware.b4a.keywords.Common.True)});
		 } else {
			 helper.RunMethod("showCommunicationEditorValidationMessage", new Object[]{(Object)("Prüfung fehlgeschlagen · " + result.replace("\n", " ")), (Object)(anywheresoftware.b4a.keywords.Common.False)});
			 mainJfx.Msgbox(msgOwner, result, "SPS-Tabelle prüfen");
		 }
		return "";
	}

	/**
	 * Returns the first problem as a message with a 1-based row number, or "" when every row
	 * passes. Checking stops at the first failing row. An empty table skips the loop because
	 * lastRow is -1, and goes straight to checkRowAddresses.
	 */
	public static String checkTableRows() throws Exception {
		Map currentRow = null;
		Object currentEndpoint = null;
		Object currentEndpointError = null;
		int row = 0;
		Object currentMap = null;
		String deviceName = "";
		String symbolName = "";
		String address = "";
		String dataType = "";
		String realTag = "";
		String openSymbol = "";
		String openSend = "";
		String nodeClass = "";
		int duplicateRow = 0;
		String duplicateError = "";
		Map seenSymbols = new Map();
		seenSymbols.Initialize();
		Map seenAddresses = new Map();
		seenAddresses.Initialize();
		JavaObject helper = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject());
		int lastRow = tableRows.getSize() - 1;
		for (row = 0; row <= lastRow; row++) {
			currentRow = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) tableRows.Get(row));
			deviceName = ("" + anywheresoftware.b4a.BA.ObjectToString(currentRow.GetDefault("deviceName", ""))).trim();
			symbolName = ("" + anywheresoftware.b4a.BA.ObjectToString(currentRow.GetDefault("name", ""))).trim();
			address = ("" + anywheresoftware.b4a.BA.ObjectToString(currentRow.GetDefault("address", ""))).trim();
			dataType = ("" + anywheresoftware.b4a.BA.ObjectToString(currentRow.GetDefault("dataType", ""))).trim();
			// Mandatory fields are tested first, so a row with missing fields never reaches
			// communicationEndpointError.
			if (deviceName.equals("") || symbolName.equals("") || address.equals("") || dataType.equals("")) {
				return "Zeile " + BA.NumberToString(row + 1) + ": SPS/Gerät, Symbol, Adresse und Datentyp sind Pflichtfelder.";
			}
			currentEndpointError = helper.RunMethod("communicationEndpointError", new Object[]{currentRow.getObject()});
			if (!anywheresoftware.b4a.BA.ObjectToString(currentEndpointError).equals("")) {
				return "Zeile " + anywheresoftware.b4a.BA.NumberToString((row + 1)) + ": " + anywheresoftware.b4a.BA.ObjectToString(currentEndpointError);
			}
			// Symbols must be unique per device, ignoring case: "PLC1|Temp" and "plc1|TEMP" count
			// as the same key.
			openSymbol = deviceName + "|" + symbolName;
			openSymbol = openSymbol.toLowerCase(anywheresoftware.b4a.keywords.Common.stringLocale);
			if (seenSymbols.ContainsKey(openSymbol)) {
				return "Zeile " + anywheresoftware.b4a.BA.NumberToString((row + 1)) + ": Symbol '" + symbolName + "' ist doppelt vorhanden.";
			}
			seenSymbols.Put((Object)(openSymbol), (Object)(anywheresoftware.b4a.keywords.Common.True));
			openSend = ("" + anywheresoftware.b4a.BA.ObjectToString(currentRow.GetDefault("ipAddress", ""))).trim();
			// Without an IP address the device name stands in for the host. Such rows can then
			// only clash with other rows that have the same device name and no IP.
			if (openSend.equals("")) {
				openSend = deviceName;
			}
			// Key identifying one register of one participant: host, port, unit, register type and address
			nodeClass = (openSend + "|" + anywheresoftware.b4a.BA.ObjectToString(currentRow.GetDefault("port", "")) + "|" + anywheresoftware.b4a.BA.ObjectToString(currentRow.GetDefault("unitId", "")) + "|" + anywheresoftware.b4a.BA.ObjectToString(currentRow.GetDefault("registerType", "")) + "|" + address).trim().toLowerCase(anywheresoftware.b4a.keywords.Common.stringLocale);
			// Only the joined key is trimmed and lowercased as a whole, so spaces inside port or
			// unitId stay part of it.
			if (seenAddresses.ContainsKey(nodeClass)) {
				duplicateRow = (int) BA.ObjectToNumber(seenAddresses.Get((Object)(nodeClass)));
				return "Zeile " + anywheresoftware.b4a.BA.NumberToString((row + 1)) + ": Adresse '" + address + "' ist für diesen Teilnehmer und diese Registerart bereits in Zeile " + anywheresoftware.b4a.BA.NumberToString(duplicateRow) + " vergeben.";
			}
			// Stores the 1-based row number, so a later duplicate can name the earlier row as the
			// user sees it.
			seenAddresses.Put((Object)(nodeClass), (Object)(row + (1)));
		}
		// Runs only after every row has passed the per-row checks.
		duplicateError = checkRowAddresses();
		if (!duplicateError.equals("")) {
			return duplicateError;
		}
		return "";
	}
}
