package b4j.PamaGlawe;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

//Class module
public class communicationtableeditor extends Object{

	
	/**
	  * Liest eine CSV-Liste von Symbolen ein.
	  * Erwartete Header mindestens: Symbol;Adresse
	  * Optional weitere Header: Gerät;Beschreibung;IPAdresse;Port;UnitID;
	  * Register-Art;Zugriff;Datentyp;Byte-Reihenfolge;Wort-Reihenfolge;
	  * Einheit;Länge;Simulationswert;Treiber
	  */
	public static List readSymbolCsv(String absolutePath) throws Exception {
		List lines;
		List headers;
		Object rawLine;
		List values;
		Map item;
		Object defaultValue;

		List result = new List();
		// The path is split into parent folder and file name because File.ReadList takes them
		// separately.
		lines = File.ReadList(File.GetFileParent(absolutePath), File.GetName(absolutePath));
		if (lines.getSize() == 0) {
			showError("Die CSV-Datei ist leer.");
		}

		// The first line is always the header row. Its normalized names map to column indexes; a
		// repeated header keeps the later column's index.
		headers = splitCsvLine(BA.ObjectToString(lines.Get(0)));
		Map headerMap = new Map();
		headerMap.Initialize();
		for (int i = 0; i <= headers.getSize() - 1; i++) {
			headerMap.Put(normalizeHeader(headers.Get(i)), i);
		}

		if (headerMap.ContainsKey("symbol") == false || headerMap.ContainsKey("adresse") == false) {
			showError("Erforderliche Spalten fehlen: Symbol;Adresse");
		}

		result.Initialize();

		// Data rows start after the header. Blank or whitespace-only lines are skipped but still
		// advance lineNo.
		for (int lineNo = 1; lineNo <= lines.getSize() - 1; lineNo++) {
			rawLine = lines.Get(lineNo);
			if (BA.ObjectToString(rawLine).trim().equals("")) continue;

			values = splitCsvLine(BA.ObjectToString(rawLine));

			item = new Map();
			item.Initialize();

			// The ID joins the current time in milliseconds, the row number and a random number
			// from 1000 to 9998, e.g. "symbol-<now>-3-4521".
			item.Put("id", "symbol-" + BA.NumberToString(DateTime.getNow()) + "-" + BA.NumberToString(lineNo) + "-"
					+ BA.NumberToString(Common.Rnd(1000, 9999)));

			// Each alias list holds alternative header spellings, including forms with and without
			// umlauts.
			copyField(item, "deviceName", values, headerMap, Common.ArrayToList(new String[]{"spsgerät", "spsgeraet", "gerät", "geraet"}));
			copyField(item, "name", values, headerMap, Common.ArrayToList(new String[]{"symbol", "symbolischername"}));
			copyField(item, "address", values, headerMap, Common.ArrayToList(new String[]{"adresse", "address", "spsadresse"}));
			copyField(item, "dataType", values, headerMap, Common.ArrayToList(new String[]{"datentyp", "datatype"}));
			copyField(item, "length", values, headerMap, Common.ArrayToList(new String[]{"länge", "laenge", "length"}));
			copyField(item, "unit", values, headerMap, Common.ArrayToList(new String[]{"einheit", "unit"}));
			copyField(item, "description", values, headerMap, Common.ArrayToList(new String[]{"beschreibung", "description"}));
			copyField(item, "ipAddress", values, headerMap, Common.ArrayToList(new String[]{"ipadresse", "ipaddress"}));
			copyField(item, "port", values, headerMap, Common.ArrayToList(new String[]{"port"}));
			copyField(item, "unitId", values, headerMap, Common.ArrayToList(new String[]{"unitid"}));
			copyField(item, "registerType", values, headerMap, Common.ArrayToList(new String[]{"registerart", "registertype"}));
			copyField(item, "functionCode", values, headerMap, Common.ArrayToList(new String[]{"funktionscode", "functioncode"}));
			copyField(item, "access", values, headerMap, Common.ArrayToList(new String[]{"zugriff", "access"}));
			copyField(item, "byteOrder", values, headerMap, Common.ArrayToList(new String[]{"bytereihenfolge", "byteorder"}));
			copyField(item, "wordOrder", values, headerMap, Common.ArrayToList(new String[]{"wortreihenfolge", "wordorder"}));
			copyField(item, "driverId", values, headerMap, Common.ArrayToList(new String[]{"treiber", "driver"}));
			copyField(item, "simulationValue", values, headerMap, Common.ArrayToList(new String[]{"simulationswert", "wert", "value"}));

			// A blank or whitespace-only simulation value becomes "0".
			defaultValue = "" + BA.ObjectToString(item.GetDefault("simulationValue", ""));
			if (BA.ObjectToString(defaultValue).trim().equals("")) {
				item.Put("simulationValue", "0");
			}

			// The defaults below apply only to exactly empty values, not to whitespace-only ones.
			if (item.GetDefault("deviceName", "").equals("")) {
				item.Put("deviceName", "CSV-Import");
			}

			if (item.GetDefault("dataType", "").equals("")) {
				item.Put("dataType", "UINT16");
			}

			if (item.GetDefault("length", "").equals("")) {
				item.Put("length", "1");
			}

			result.Add(item.getObject());
		}

		// Header-only files and files with only blank rows end up here.
		if (result.getSize() == 0) {
			showError("Die CSV-Datei enthält keine Datenzeilen.");
		}

		return result;
	}

}
