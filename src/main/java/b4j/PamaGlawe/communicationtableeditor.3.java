package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.DialogResponse;
import anywheresoftware.b4j.objects.JFX;

public class communicationtableeditor {

public static JFX _fx;

public static String  _closeeditor_click() throws Exception{
if (_haschanges()) { 
_editorform.Close();
 };
return "";
}
public static String  _throwcsverror(String _message) throws Exception{
((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject()))
        .RunMethod("throwCommunicationCsvError", new Object[]{_message});
return "";
}
public static String  _quotecsvvalue(Object _value) throws Exception{
String _text = "" + BA.ObjectToString(_value);
String _quote = BA.ObjectToString(Common.Chr(34));
// Values without separator, quote or line breaks are written unquoted
if (!_text.contains(";") && !_text.contains(_quote)
        && !_text.contains(BA.ObjectToString(Common.Chr(13))) && !_text.contains(BA.ObjectToString(Common.Chr(10)))) {
return _text;
 };
// Embedded quotes are doubled and the whole value is wrapped in quotes, so a"b;c is written as
// "a""b;c".
return _quote + _text.replace(_quote, _quote + _quote) + _quote;
}
public static String  _deleterows_click() throws Exception{
List _selected = null;
int _answer = 0;
Map _map = null;
int _i = 0;
_selected = _getselectedrows();
if (_selected.getSize()==0) { 
JFX.Msgbox(_editorform,"Bitte mindestens eine Tabellenzeile ausw\u00e4hlen.","SPS-Tabelle");
return "";
 };
_answer = JFX.Msgbox2(_editorform,BA.NumberToString(_selected.getSize())+" ausgew\u00e4hlte Zeile(n) l\u00f6schen?","SPS-Tabelle","L\u00f6schen","Abbrechen","",JFX.MSGBOX_WARNING);
if (_answer!=DialogResponse.POSITIVE) { 
return "";};
_clearselection();
{
final BA.IterableList group5 = _selected;
final int groupLen5 = group5.getSize();
for (int index5 = 0; index5 < groupLen5;index5++){
_map = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) group5.Get(index5));
// The index is looked up again for every row because each removal shifts the later positions. A
// row that is no longer found is skipped.
_i = _tablerows.IndexOf(_map.getObject());
if (_i>=0) { 
_tablerows.RemoveAt(_i);
 };
 }
};
_changed = true;
_refreshtable();
return "";
}
public static String  _duplicaterows_click() throws Exception{
List _selected = null;
Map _map = null;
Map _clone = null;
_selected = _getselectedrows();
if (_selected.getSize()==0) { 
JFX.Msgbox(_editorform,"Bitte zuerst eine Tabellenzeile ausw\u00e4hlen.","SPS-Tabelle");
return "";
 };
_clearselection();
{
final BA.IterableList group16 = _selected;
final int groupLen16 = group16.getSize();
for (int index16 = 0; index16 < groupLen16;index16++){
_map = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) group16.Get(index16));
_clone = new Map();
_clone.Initialize();
{
final BA.IterableList group18 = _map.Keys();
final int groupLen18 = group18.getSize();
for (int index18 = 0; index18 < groupLen18;index18++){
// Every key of the source row is carried over before id and name are overwritten.
Object _k = group18.Get(index18);
_clone.Put(_k,_map.Get(_k));
 }
};
// The copy gets a fresh id built from the current time and a four-digit random number, so it does
// not keep the id of its source row.
_clone.Put("id","symbol-"+BA.NumberToString(DateTime.getNow())+"-"+BA.NumberToString(Common.Rnd(1000,9999)));
// A row without a name is copied as Symbol_Kopie.
_clone.Put("name",BA.ObjectToString(_map.GetDefault("name","Symbol"))+"_Kopie");
_tablerows.Add(_clone.getObject());
 }
};
_changed = true;
_refreshtable();
return "";
}
}
