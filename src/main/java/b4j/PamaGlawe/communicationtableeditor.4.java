package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.NodeWrapper;

public class communicationtableeditor{
public static BA ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.communicationtableeditor", null);
	public static JFX jfxLib;
	public static LabelWrapper _java_statuslabel;

public static String  _editorform_closerequest(NodeWrapper.ConcreteEventWrapper _eventdata) throws Exception{
// The editor may only be closed once the symbols have been loaded.
if (!_java_isloaded()) { 
// Consuming the event cancels the close, so the window stays open.
_eventdata.Consume();};
return "";
	}
public static String  _java_inputstyle() throws Exception{
return "-fx-background-color:#10161c; -fx-text-fill:#f1f5f7; -fx-prompt-text-fill:#71808d; -fx-border-color:#34424e; -fx-border-radius:6; -fx-background-radius:6; -fx-padding:6 9;";
	}
public static String  _findnext_click() throws Exception{
String _query = "";
Object _info = null;
int _startIndex = 0;
// A query of only spaces counts as empty.
_query = java_searchfield.getText().trim();
if ((_query).equals("")) { 
java_searchfield.RequestFocus();
return "";
 };
new JavaObject();
if (BA.ObjectToBoolean(((JavaObject)(AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject()))).RunMethod("findNextCommunicationEditor",new Object[]{(Object)(_query)}))) { 
_java_statuslabel.setText(("Treffer: ")+(_query));
_java_statuslabel.setTextColor(jfxLib.Colors.From32Bit(-11151682));
 }else {
_java_statuslabel.setText(("Kein Treffer: ")+(_query));
_java_statuslabel.setTextColor(jfxLib.Colors.From32Bit(-15539));
 };
return "";
	}
public static boolean  _java_folderexists(String _path) throws Exception{
Object _java = null;
new JavaObject();
return BA.ObjectToBoolean(((JavaObject)(AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject()))).RunMethod("communicationFolderExists",new Object[]{(Object)(_path)}));
}
public static anywheresoftware.b4a.objects.collections.Map  _java_newsymbol() throws Exception{
anywheresoftware.b4a.objects.collections.Map _m = null;
Object _java = null;
anywheresoftware.b4a.objects.collections.Map _source = null;
String[] _keys;
String _key = "";
_m = new anywheresoftware.b4a.objects.collections.Map();
_m.Initialize();
// The id joins the current time in milliseconds with a random number from 1000 to 9998. Two
// symbols made in the same millisecond can still get the same id.
_m.Put((Object)("id"),(Object)(("symbol-")+BA.NumberToString(DateTime.getNow())+("-")+BA.NumberToString(Common.Rnd((int) (1000),(int) (9999)))));
_m.Put((Object)("deviceName"),(Object)("Modbus_Testserver"));
_m.Put((Object)("name"),(Object)("Neues_Symbol"));
_m.Put((Object)("unit"),(Object)(""));
_m.Put((Object)("description"),(Object)(""));
_m.Put((Object)("ipAddress"),(Object)("127.0.0.1"));
_m.Put((Object)("byteOrder"),(Object)("Big Endian"));
_m.Put((Object)("wordOrder"),(Object)("Big Endian"));
_m.Put((Object)("driverId"),(Object)("modbus-direct"));
_m.Put((Object)("simulationValue"),(Object)("0"));
// Copy the connection settings of the first existing symbol.
if (_java_symbols.getSize()>0) { 
_java = _java_symbols.Get((int) (0));
_source = new anywheresoftware.b4a.objects.collections.Map();
_source = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _java);
_keys = new String[]{"deviceName","ipAddress","port","unitId","byteOrder","wordOrder","driverId"};
{
final String[] group7 = _keys;
final int groupLen7 = group7.length;
int index7 = 0;
;
for (; index7 < groupLen7;index7++) {
_key = group7[index7];
_m.Put((Object)(_key),(Object)(_source.GetDefault((Object)(_key),_m.GetDefault((Object)(_key),(Object)("")))));
 }
};
 };
// This runs after the copy, so it receives the copied connection values.
_applyjava_newsymboldriverdefaults(_m);
return _m;
}
public static boolean  _java_loadsymbols() throws Exception{
Object _java = null;
List _result = null;
// Loads the project CSV only if no symbols are present yet.
if (_java_symbols.getSize()>0) { 
return false;};
if ((_java_csvpath).equals("")) { 
return false;};
// File.Exists takes a folder and a file name, so the path is split.
if (!File.Exists(File.GetFileParent(_java_csvpath),File.GetName(_java_csvpath))) { 
return false;};
try {
_result = new List();
_result = _java_readsymbols(_java_csvpath);
// The empty-list check above ensures this append never adds to existing symbols.
_java_symbols.AddAll(_result);
_java_loaded = true;
return true;
 } 
       catch (Exception e22) {
			// This is stored so LastException in the message below reports this failure.
			ba.setLastException(e22);
jfxLib.Msgbox(_editorform,("Die vorhandene Projekt-CSV konnte nicht automatisch geladen werden:\n")+File.GetName(_java_csvpath)+("\n\n")+Common.LastException(ba).getMessage(),"SPS-Tabelle");
return false;
 }
}
}
