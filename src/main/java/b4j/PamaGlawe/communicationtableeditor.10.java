package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;

public class communicationtableeditor {
	public static JFX _jfx = null;
	public static LabelWrapper _java_statuslabel = null;

	// Hand the table to the Java side for refreshing the editor and show the row count.
	public static String _refresh_communication_editor() throws Exception {
((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject())).RunMethod("refreshCommunicationEditor",new Object[]{(Object)(_table.getObject())});
_java_statuslabel.setText(BA.NumberToString(_table.getSize())+" Zeilen");
_java_statuslabel.setTextColor(_jfx.Colors.From32Bit((int) (0xff55d6be)));
return "";
}
	// Let the Java side record the current editor edit.
	public static String _remember_edit() throws Exception {
((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject())).RunMethod("rememberCommunicationEditorEdit",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
return "";
}
	// Replace all matches in the visible communication editor text.
	public static String _replaceall_click() throws Exception {
String _needle = "";
int _cnt = 0;
_needle = _searchfield.getText();
// A blank or whitespace-only search term replaces nothing and leaves the status untouched; focus
// goes back to the search field instead.
if ((_needle.trim()).equals("")) { 
_searchfield.RequestFocus();
if (true) return "";
 };
_cnt = (int) (BA.ObjectToNumber(((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject())).RunMethod("replaceAllCommunicationEditor",new Object[]{(Object)(_needle),(Object)(_replacefield.getText())})));
// The changed flag is only ever set here, never cleared, so a run with zero matches keeps any
// earlier unsaved state.
if (_cnt>0) { 
_changed = anywheresoftware.b4a.keywords.Common.True;};
_java_statuslabel.setText(BA.NumberToString(_cnt)+" Ersetzung(en)");
if (_cnt>0) { 
_java_statuslabel.setTextColor(_jfx.Colors.From32Bit((int) (0xff55d6be)));
 }else {
// Zero replacements get a different status color from a successful run.
_java_statuslabel.setTextColor(_jfx.Colors.From32Bit((int) (0xffffc34d)));
 };
return "";
}
	// Replace only the current match in the visible communication editor text.
	public static String _replacecurrent_click() throws Exception {
String _needle = "";
boolean _ok = false;
_needle = _searchfield.getText();
// Same blank-term guard as replace-all.
if ((_needle.trim()).equals("")) { 
_searchfield.RequestFocus();
if (true) return "";
 };
_ok = BA.ObjectToBoolean(((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject())).RunMethod("replaceCurrentCommunicationEditor",new Object[]{(Object)(_needle),(Object)(_replacefield.getText())}));
if (_ok) { 
_changed = anywheresoftware.b4a.keywords.Common.True;
_java_statuslabel.setText("Treffer ersetzt");
// Find-next runs whether or not the replace succeeded, so a miss still moves on to the next match.
_findnext_click();
 }else {
_findnext_click();
 };
return "";
}
	// Run replace-current when Enter is pressed in the replace field.
	public static String _replacefield_action() throws Exception {
_replacecurrent_click();
return "";
}
	// Save to the remembered CSV file, or ask for one if none is known yet.
	public static String _savecsv_click() throws Exception {
// An empty path means no file is known yet, so the user is asked for one.
if ((_csvfile).equals("")) { 
_savecsvas_click();
 }else {
_save_csv_to(_csvfile);
 };
return "";
}
}
