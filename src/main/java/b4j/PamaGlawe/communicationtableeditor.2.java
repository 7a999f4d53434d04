package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.ButtonWrapper;
import anywheresoftware.b4j.objects.FxBA;

public class communicationtableeditor {
	public static BA ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.communicationtableeditor", null);
	public static uifeedback feedback;
	public static ButtonWrapper createButton(String text, String id, double left, double top, double width, boolean primary) throws Exception {
		ButtonWrapper b = new ButtonWrapper(); b.Initialize(ba, id); b.setText(text);
		if (primary) b.setStyle("-fx-background-color: #28c2ab; -fx-text-fill: #07110f; -fx-font-weight: bold; -fx-background-radius: 3; -fx-border-radius: 3;");
		else b.setStyle("-fx-background-color: #202832; -fx-text-fill: #f1f5f7; -fx-border-color: #34424e; -fx-background-radius: 3; -fx-border-radius: 3;");
		// feedback must be assigned before the first button is created.
		feedback.installFeedback(b.getObject());
		layout.getRootPane().AddNode(b.getObject(), left, top, width, 36); return b;
	}
	public static String _addrow_click() throws Exception {
		resetEditorRows();
		// The new row is appended after the reset and before the refresh, so it is the last row
		// when selection runs.
		rows.Add(_java_newsymbol().getObject());
		rowAdded = true;
		refreshRows();
		((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject())).RunMethod("selectLastCommunicationEditorRow", (Object[])(Common.Null));
		return "";
	}
	public static String _applyjava_newsymboldriverdefaults(Map row) throws Exception {
		// A missing driverId counts as Modbus. Matching is by substring on the trimmed,
		// lower-cased id, and OPC is tested first, so an id containing both "opc" and "s7" gets
		// OPC defaults.
		String driverId = (BA.ObjectToString(row.GetDefault("driverId", "modbus-direct")) + "").trim().toLowerCase(Common.stringLocale);
		if (driverId.contains("opc")) {
			row.Put("address", "ns=2;s=NewSymbol");
			row.Put("dataType", "DOUBLE");
			row.Put("length", "1");
			row.Put("port", "4840");
			row.Put("unitId", "0");
			row.Put("registerType", "OPC UA Node");
			row.Put("functionCode", "OPC UA");
			row.Put("access", "Lesen/Schreiben");
			row.Put("byteOrder", "");
			row.Put("wordOrder", "");
		} else if (driverId.contains("s7") || driverId.contains("moka7")) {
			row.Put("address", "DB1.DBW0");
			row.Put("dataType", "UINT16");
			row.Put("length", "1");
			row.Put("port", "102");
			row.Put("unitId", "0");
			row.Put("registerType", "DB");
			row.Put("functionCode", "");
			row.Put("access", "Lesen/Schreiben");
		} else {
			row.Put("address", "40001");
			row.Put("dataType", "UINT16");
			row.Put("length", "1");
			// Only the Modbus branch keeps an existing port and unit id, falling back to 502 and
			// 1. The OPC and S7 branches always overwrite them.
			row.Put("port", row.GetDefault("port", "502"));
			row.Put("unitId", row.GetDefault("unitId", "1"));
			row.Put("registerType", "Holding Register");
			row.Put("functionCode", "03/06");
			row.Put("access", "Lesen/Schreiben");
		}
		return "";
	}
}
