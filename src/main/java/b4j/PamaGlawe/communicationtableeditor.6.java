package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.DialogResponse;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.JFX;

public class communicationtableeditor {
public static JFX jfxHelper;




public static String _newtable_click() throws Exception{
// The confirmation appears only when rows exist, so an empty table is reset without asking.
if (communicationTable.getSize() > 0) {
Form form = mainForm;
int result = JFX.Msgbox2(form, "Die aktuelle SPS-Tabelle vollst\u00e4ndig leeren und eine neue Tabelle beginnen?", "Neue SPS-Tabelle", "Neu beginnen", "Abbrechen", "", JFX.MSGBOX_WARNING);
// Any answer other than the positive button, including closing the dialog, leaves the table and
// its name unchanged.
if (result != DialogResponse.POSITIVE) {
return "";
}
}

resetTableState();
communicationTable.Clear();
currentTableName = "";
tableChanged = true;
fillDefaultSimulationValues();
return "";
}

// Lower-cases the value and strips spaces, dashes, underscores and slashes.
public static String  normalizeKey(Object value) throws Exception{
return ("" + BA.ObjectToString(value)).trim().toLowerCase(Common.stringLocale).replace(" ", "").replace("-", "").replace("_", "").replace("/", "");
}

public static String  fillDefaultSimulationValues() throws Exception{
Map tableRow = new Map();
BA.IterableList list = communicationTable;
int size = list.getSize();
for (int row = 0;row < size;row++) {
tableRow = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) list.Get(row));
// A missing, empty or whitespace-only simulation value becomes "0", and values that are already
// set are kept.
if (("" + BA.ObjectToString(tableRow.GetDefault("simulationValue", ""))).trim().equals("")) {
tableRow.Put("simulationValue", "0");
}
}
return "";
}
}
