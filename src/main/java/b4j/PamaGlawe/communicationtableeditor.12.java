package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.LabelWrapper;

public class communicationtableeditor {
	public static LabelWrapper _java_statuslabel;

// Opens the communication table editor for the given rows and file, shows the row count
// in the status label, waits until the editor is closed and returns whether the table
// content differs from what it was when the editor was opened.
public static boolean  _java_savecommunicationtable(Form form,List rows_in,String folder_in,String filename_in,Map map_in,boolean history_in) throws Exception{
String appliedjson = "";
int trytry = 0;
Object result_var = null;
map = map_in;
historyallowed = history_in;
tablerows = rows_in;
tablefolder = folder_in;
// Only the last name of the trimmed path is kept and joined to the folder; a blank name leaves
// filepath empty.
String filename = File.GetName(filename_in.trim());
if (!filename.equals("")) {
filepath = File.Combine(folder_in,filename);
 }else {
filepath = "";
 };
// Reset here because the check below only ever sets it to true, so a true left from an earlier
// call would otherwise be returned unchanged.
tablechanged = false;
String originaljson = _java_readjsontable();
// An editor left open by an earlier call is closed before a new one is built.
if (editorform.IsInitialized())
editorform.Close();
_java_buildtableeditor(form);
boolean valid = _java_validatejsontable();
_java_updateapplybuttonstate();
((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject())).RunMethod("resetCommunicationEditorHistory",(Object[])(Common.Null));
_java_updateapplybuttonstate();
if (valid) { 
_java_statuslabel.setText(File.GetName(filepath)+" \u00b7 "+BA.NumberToString(tablerows.getSize())+" "+_localizesetting("Zeilen"));
 }else {
_java_statuslabel.setText(BA.NumberToString(tablerows.getSize())+" "+_localizesetting("Zeilen"));
 };
// Blocks until the editor closes, so the comparison below sees the final content.
editorform.ShowAndWait();
// Compare the table content after the editor closed with the content before it opened
if (!_java_readjsontable().equals(originaljson)) {
tablechanged = true;
 };
return tablechanged;
}
}
