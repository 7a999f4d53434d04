/*
 * Stores an operator action log as semicolon-separated CSV files, one per day, in a folder, and
 * reads the entries back as maps. An entry map is flattened by _tocsvline into 13 quoted columns
 * in header order and appended as one line. _loadentriessince reverses this with _parsecsvline and
 * _rowtomap. Older files with 11 or 12 columns can still be read, and _appendlogentry rewrites
 * such a file into the 13-column layout before adding to it. The public operations catch failures,
 * return false or a partial result, and leave a message in _lasterror.
 */
package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.FxBA;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

public class logbookstore extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub table shared by all instances; it is loaded by the first instance only and then reused
     * by every later one.
     */
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // The runtime context is created only once per instance, so calling _initialize again only
        // reruns class_globals.
        if (ba == null) {
            ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.logbookstore", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", b4j.PamaGlawe.logbookstore.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    @Override
	public Object callSub(String sub, Object sender, Object[] args) throws Exception {
		BA.senderHolder.set(sender);
		// No sub is ever dispatched by name here; the sender is stored, then the not-found marker
		// is returned.
		return BA.SubDelegator.SubNotFound;
	}

    public Common __c = null;
    /**
     * Message of the most recent failure; each public operation resets it to empty at its start.
     */
    public String _lasterror = "";
    public b4j.PamaGlawe.main _main = null;
    public b4j.PamaGlawe.communicationtableeditor _communicationtableeditor = null;
    public b4j.PamaGlawe.pixelimageeditor _pixelimageeditor = null;
    public b4j.PamaGlawe.uifeedback _uifeedback = null;
    public b4j.PamaGlawe.uitranslationcatalog _uitranslationcatalog = null;
    public boolean  _appendlogentry(String _folderpath,Map _entry) throws Exception{
String _filename = "";
String _daystamp = "";
_lasterror = "";
try {
// The folder is created on demand, so the first entry written to a new path also creates that
// path.
if (__c.Not(_ensuredirectory(_folderpath))) { 
_lasterror = "Logbuchordner konnte nicht angelegt werden: "+_folderpath;
return false;
 };
_daystamp = BA.ObjectToString(_entry.GetDefault((Object)("timestamp"),(Object)("")));
// one file per day, named after the date part of the timestamp
_daystamp = BA.ObjectToString((_daystamp.length()>=10 ? (Object)(_daystamp.substring((int) (0),(int) (10))) : (Object)("unbekannt")));
_filename = "evvibex-logbuch-"+_daystamp+".csv";
// The header is written only when the file is new. An existing file is brought to the current
// layout first, so the 13-column line below never sits under an older header.
if (__c.File.Exists(_folderpath,_filename)==__c.False) { 
_appendline(_folderpath,_filename,_getcsvheader());
 }else {
_upgradelogbookfile(_folderpath,_filename);
 };
_appendline(_folderpath,_filename,_tocsvline(_entry));
return __c.True;
 } 
       catch (Exception e19) {
			ba.setLastException(e19);
_lasterror = __c.LastException(ba).getMessage();
return __c.False;
 }
}
/**
 * Each call opens the file in append mode as UTF-8, writes one line and closes it. The finally
 * block closes the writer even when the write throws.
 */
public String  _appendline(String _folderpath,String _filename,String _datastring) throws Exception{
File.TextWriterWrapper _text_writer = null;
_text_writer = new File.TextWriterWrapper();
_text_writer.Initialize2((java.io.OutputStream)(__c.File.OpenOutput(_folderpath,_filename,__c.True).getObject()),"UTF-8");
try {
_text_writer.WriteLine(_datastring);
} finally {
_text_writer.Close();
}
return "";
}
public String  _class_globals() throws Exception{
_lasterror = "";
return "";
}
public boolean  _ensuredirectory(String _path) throws Exception{
JavaObject _dir = null;
if (_isexistingdirectory(_path)) { 
return __c.True;};
try {
_dir = new JavaObject();
_dir.InitializeNewInstance("java.io.File",new Object[]{(Object)(_path)});
// The boolean that mkdirs returns is ignored; success is judged by checking the path again
// afterwards.
_dir.RunMethod("mkdirs",(Object[])(__c.Null));
return _isexistingdirectory(_path);
 } 
       catch (Exception e7) {
			ba.setLastException(e7);
_lasterror = __c.LastException(ba).getMessage();
return __c.False;
 }
}
/**
 * Writes a complete file rather than appending, so an existing file at _filepath is replaced.
 * Every element of _entries must be a java.util.Map.
 */
public boolean  _exportentries(String _filepath,List _entries) throws Exception{
List _lines = null;
_lasterror = "";
try {
_lines = new List();
_lines.Initialize();
_lines.Add((Object)(_getcsvheader()));
{
final anywheresoftware.b4a.BA.IterableList group5 = _entries;
final int groupLen5 = group5.getSize()
;int index5 = 0;
;
for (; index5 < groupLen5;index5++){
_lines.Add((Object)(_tocsvline((Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map)(group5.Get(index5))))));
 }
};
// The full path is split into its parent folder and file name because WriteList takes them
// separately.
__c.File.WriteList(__c.File.GetFileParent(_filepath),__c.File.GetName(_filepath),_lines);
return __c.True;
 } 
       catch (Exception e12) {
			ba.setLastException(e12);
_lasterror = __c.LastException(ba).getMessage();
return __c.False;
 }
}
public String  _getcsvheader() throws Exception{
return "Zeitstempel;Millis;Kategorie;Bediener;Seite;Objekt;Anzeigetext;Aktion;SPS-Gerät;Adresse;Sollwert;Istwert;Beschreibung";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
_lasterror = "";
return "";
}
public boolean  _isexistingdirectory(String _path) throws Exception{
// An empty path counts as not a directory, so _ensuredirectory goes on to attempt creation for it.
if ((_path).equals("")) { 
return __c.False;};
return __c.File.IsDirectory(__c.File.GetFileParent(_path),__c.File.GetName(_path));
}
public String  _getlasterror() throws Exception{
return _lasterror;
}
/**
 * Returns entries whose millis column is greater than or equal to _aftertimestamp, so the boundary
 * is included. A missing folder gives an empty list without an error.
 */
public List  _loadentriessince(String _folderpath,long _aftertimestamp) throws Exception{
List _files = null;
int _i = 0;
int _j = 0;
String _filename = "";
List _result = null;
List _rows = null;
List _row = null;
_lasterror = "";
_result = new List();
_result.Initialize();
if (_isexistingdirectory(_folderpath)==__c.False) { 
return _result;};
_files = __c.File.ListFiles(_folderpath);
// Sorting descending puts file names with later day stamps first. The rows inside each file are
// then also walked newest first.
_files.Sort(__c.False);
{
final int step3 = 1;
final int limit3 = (int) (_files.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit3 ;_i = _i + step3 ) {
_filename = BA.ObjectToString(_files.Get(_i));
// The prefix and suffix are matched case-insensitively, so other files in the folder are skipped.
if (_filename.toLowerCase(__c.stringLocale).startsWith("evvibex-logbuch-") && _filename.toLowerCase(__c.stringLocale).endsWith(".csv")) { 
try {
_rows = __c.File.ReadList(_folderpath,_filename);
// newest rows first, skipping the header line
{
final int step8 = -1;
final int limit8 = (int) (1);
// For an empty file the start index is -1, and for a header-only file it is 0; both are below 1,
// so no row is read.
_j = (int) (_rows.getSize()-1) ;
for (;_j >= limit8 ;_j = _j + step8 ) {
_row = _parsecsvline(BA.ObjectToString(_rows.Get(_j)));
// Rows with fewer than 11 fields or a non-numeric millis column are silently skipped, and a row
// that fails this test does not stop the scan.
if (_row.getSize()>=11 && __c.IsNumber(""+BA.ObjectToString(_row.Get((int) (1)))) && BA.ObjectToLongNumber(_row.Get((int) (1)))>=_aftertimestamp) { 
_result.Add((Object)(_rowtomap(_row).getObject()));
 };
 }
};
 } 
       catch (Exception e19) {
			ba.setLastException(e19);
// A file that cannot be read does not stop the scan. Only the last such failure stays in
// _lasterror, prefixed with its file name.
_lasterror = "Datei "+_filename+": "+__c.LastException(ba).getMessage();
 };
 };
 }
};
return _result;
}
public List  _parsecsvline(String _line) throws Exception{
List _fields = null;
StringBuilderWrapper _current = null;
boolean _inquotes = false;
int _i = 0;
String _ch = "";
// splits on ';' outside quotes; a doubled quote inside quotes is a literal quote
_fields = new List();
_fields.Initialize();
_current = new StringBuilderWrapper();
_current.Initialize();
_inquotes = false;
for (_i = 0; _i < _line.length(); _i++) {
_ch = BA.ObjectToString(_line.charAt(_i));
// Trace for "a";"b""c": the first quote opens and the next closes around a, the ';' ends the field
// a, the doubled quote adds one quote, and the final quote closes. The result is a and b"c.
if ((_ch).equals("\"")) { 
if (_inquotes && _i + 1 < _line.length()) { 
if (_line.charAt(_i + 1) == BA.ObjectToChar("\"")) { 
_current.Append("\"");
_i++;
continue;
 };
 };
_inquotes = __c.Not(_inquotes);
 }else {
if ((_ch).equals(";") && __c.Not(_inquotes)) { 
_fields.Add((Object)(_current.ToString()));
_current.Initialize();
continue;
 };
_current.Append(_ch);
 };
 }
// The last field is added after the loop, so an empty line yields one empty field and a trailing
// ';' yields a final empty field.
_fields.Add((Object)(_current.ToString()));
return _fields;
}
public String  _upgradelogbookfile(String _folderpath,String _filename) throws Exception{
JavaObject _headerreader = null;
String _existingheader = "";
List _rows = null;
List _upgraded = null;
int _i = 0;
List _row = null;
// files written before the operator column existed are rewritten in the current layout
_headerreader = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), this);
// The header is read through the static readLogbookHeader on this object. An IOException there
// propagates to the caller, where _appendlogentry catches it.
_existingheader = BA.ObjectToString(_headerreader.RunMethod("readLogbookHeader",new Object[]{(Object)(__c.File.Combine(_folderpath,_filename))}));
// A null header means the file is empty, so there is nothing to convert.
if (_existingheader== null) { 
return "";};
if (_existingheader.contains("Bediener")) { 
return "";};
_rows = new List();
_rows = __c.File.ReadList(_folderpath,_filename);
_upgraded = new List();
_upgraded.Initialize();
_upgraded.Add((Object)(_getcsvheader()));
{
final int step6 = 1;
final int limit6 = (int) (_rows.getSize()-1);
// Index 0 is the old header, which the line above has already replaced with the current one.
_i = (int) (1) ;
for (;_i <= limit6 ;_i = _i + step6 ) {
_row = new List();
_row = _parsecsvline(BA.ObjectToString(_rows.Get(_i)));
// Rows with 11 or more fields are re-emitted through _rowtomap, which fills the missing operator
// and display text columns with empty values. Shorter rows are copied unchanged.
if (_row.getSize()>=11) { 
_upgraded.Add((Object)(_tocsvline(_rowtomap(_row))));
 }else {
_upgraded.Add(_rows.Get(_i));
 };
 }
};
// The whole file is rewritten in place with the upgraded rows.
__c.File.WriteList(_folderpath,_filename,_upgraded);
return "";
}
/**
 * Every value is quoted and inner quotes are doubled, so a"b is written as "a""b". A ';' inside a
 * value therefore stays within one field when _parsecsvline reads it.
 */
public String  _quotecsvvalue(Object _value) throws Exception{
String _text = "";
_text = ""+BA.ObjectToString(_value);
_text = _text.replace("\"","\"\"");
return "\""+_text+"\"";
}
/**
 * The row must have at least 11 fields, which both callers check first; any fields beyond the 13th
 * are ignored.
 */
public Map  _rowtomap(List _row) throws Exception{
Map _map = null;
// 13 columns: current layout; 12: without operator; 11: without operator and display text
_map = new Map();
_map.Initialize();
_map.Put((Object)("timestamp"),_row.Get((int) (0)));
_map.Put((Object)("millis"),_row.Get((int) (1)));
_map.Put((Object)("category"),_row.Get((int) (2)));
if (_row.getSize()>=13) { 
_map.Put((Object)("operator"),_row.Get((int) (3)));
_map.Put((Object)("page"),_row.Get((int) (4)));
_map.Put((Object)("object"),_row.Get((int) (5)));
_map.Put((Object)("displayText"),_row.Get((int) (6)));
_map.Put((Object)("action"),_row.Get((int) (7)));
_map.Put((Object)("connection"),_row.Get((int) (8)));
_map.Put((Object)("address"),_row.Get((int) (9)));
_map.Put((Object)("targetValue"),_row.Get((int) (10)));
_map.Put((Object)("actualValue"),_row.Get((int) (11)));
_map.Put((Object)("description"),_row.Get((int) (12)));
 }else if(_row.getSize()>=12) { 
_map.Put((Object)("operator"),(Object)(""));
_map.Put((Object)("page"),_row.Get((int) (3)));
_map.Put((Object)("object"),_row.Get((int) (4)));
_map.Put((Object)("displayText"),_row.Get((int) (5)));
_map.Put((Object)("action"),_row.Get((int) (6)));
_map.Put((Object)("connection"),_row.Get((int) (7)));
_map.Put((Object)("address"),_row.Get((int) (8)));
_map.Put((Object)("targetValue"),_row.Get((int) (9)));
_map.Put((Object)("actualValue"),_row.Get((int) (10)));
_map.Put((Object)("description"),_row.Get((int) (11)));
 }else {
_map.Put((Object)("operator"),(Object)(""));
_map.Put((Object)("page"),_row.Get((int) (3)));
_map.Put((Object)("object"),_row.Get((int) (4)));
_map.Put((Object)("displayText"),(Object)(""));
_map.Put((Object)("action"),_row.Get((int) (5)));
_map.Put((Object)("connection"),_row.Get((int) (6)));
_map.Put((Object)("address"),_row.Get((int) (7)));
_map.Put((Object)("targetValue"),_row.Get((int) (8)));
_map.Put((Object)("actualValue"),_row.Get((int) (9)));
_map.Put((Object)("description"),_row.Get((int) (10)));
 };
return _map;
}
public String  _tocsvline(Map _map) throws Exception{
// The column order matches _getcsvheader. Missing keys are written as "", so every line has
// exactly 13 fields.
return _quotecsvvalue(_map.GetDefault((Object)("timestamp"),(Object)("")))+";"+_quotecsvvalue(_map.GetDefault((Object)("millis"),(Object)("")))+";"+_quotecsvvalue(_map.GetDefault((Object)("category"),(Object)("")))+";"+_quotecsvvalue(_map.GetDefault((Object)("operator"),(Object)("")))+";"+_quotecsvvalue(_map.GetDefault((Object)("page"),(Object)("")))+";"+_quotecsvvalue(_map.GetDefault((Object)("object"),(Object)("")))+";"+_quotecsvvalue(_map.GetDefault((Object)("displayText"),(Object)("")))+";"+_quotecsvvalue(_map.GetDefault((Object)("action"),(Object)("")))+";"+_quotecsvvalue(_map.GetDefault((Object)("connection"),(Object)("")))+";"+_quotecsvvalue(_map.GetDefault((Object)("address"),(Object)("")))+";"+_quotecsvvalue(_map.GetDefault((Object)("targetValue"),(Object)("")))+";"+_quotecsvvalue(_map.GetDefault((Object)("actualValue"),(Object)("")))+";"+_quotecsvvalue(_map.GetDefault((Object)("description"),(Object)("")));
}

    /**
     * Returns only the first line of the file, decoded as UTF-8, or null when the file is empty.
     */
    public static String readLogbookHeader(String path) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return reader.readLine();
        }
    }
}
