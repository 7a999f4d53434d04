/*
 * Builds recipe data as nested maps and lists, repairs it, and writes it to or reads it from a
 * semicolon-separated text file. A recipe map holds string settings, a block of protocol settings,
 * an "items" list of setpoint maps and a "steps" list of step maps, each step carrying a
 * "captureItems" list. Export writes one header line and then rows for each recipe: one per item,
 * one per step, or one bare row when there are neither. _buildexportrow fills each row as 35
 * columns, _tocsvline quotes it, and _joinlines ends every line with CRLF. Import splits each line
 * with _splitcsvline, groups rows into recipes by name ignoring case, and rebuilds items and steps
 * from fixed column positions that match the export. _normalizerecipes repairs loaded maps in
 * place, so every known field exists with a default.
 */
package b4j.PamaGlawe;

import anywheresoftware.b4a.BA;

public class recipemanager extends anywheresoftware.b4a.B4AClass.ImplB4AClass implements BA.SubDelegator{
	/**
	 * Static cache of sub lookups shared by all instances. The first instance fills it through
	 * loadHtSubs, and every later instance gets the same table, so the class is scanned only once.
	 */
	public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	/**
	 * Creates this instance's BA only on the first call, then runs class_globals. In shell mode it
	 * does this by reflection, otherwise by raising the event through ba.
	 */
	private void innerInitialize(BA _ba) throws Exception {
		if (ba == null) {
			ba = new anywheresoftware.b4j.objects.FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.recipemanager", this); 
			if (htSubs == null) {
				ba.loadHtSubs(this.getClass());
				htSubs = ba.htSubs;
			}
			ba.htSubs = htSubs;
		}
		// The branch only chooses how class_globals is reached. Both paths run the same
		// _class_globals.
		if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", recipemanager.class).invoke(this, new Object[] {null});
		else ba.raiseEvent2(null, true, "class_globals", false);
		
	}

        /**
         * Called by the name "class_globals" from innerInitialize. It declares nothing here and
         * returns an empty string.
         */
        public String _class_globals() throws Exception{
		return "";
	}
	/**
	 * Every method reaches File, Regex, DateTime, Rnd, Max, Min and the True/False constants
	 * through this field.
	 */
	public anywheresoftware.b4a.keywords.Common __c = null;
	public b4j.PamaGlawe.main _main = null;
	public b4j.PamaGlawe.communicationtableeditor _communicationtableeditor = null;
	public b4j.PamaGlawe.pixelimageeditor _pixelimageeditor = null;
	public b4j.PamaGlawe.uifeedback _uifeedback = null;
	public b4j.PamaGlawe.uitranslationcatalog _uitranslationcatalog = null;
	/**
	 * Returns a new, initialized, empty list. Export and step repair use it as the GetDefault
	 * fallback for a missing "steps" or "captureItems" key, so their loops see size 0 instead of a
	 * missing list.
	 */
	public anywheresoftware.b4a.objects.collections.List  _createemptylist() throws Exception{
anywheresoftware.b4a.objects.collections.List _l = null;
_l = new anywheresoftware.b4a.objects.collections.List();
_l.Initialize();
if (true) return _l;
return null;
}
/**
 * Makes a new item with a fresh "recipeItem_" id, the name "Sollwert", processDataType "REAL" and
 * value "0". Every other field is an empty string. Import starts each item from this map and then
 * overwrites the columns it reads.
 */
public anywheresoftware.b4a.objects.collections.Map  _createdefaultitem() throws Exception{
anywheresoftware.b4a.objects.collections.Map _m = null;
_m = new anywheresoftware.b4a.objects.collections.Map();
_m.Initialize();
_m.Put((Object)("id"),(Object)(_generateid("recipeItem")));
_m.Put((Object)("name"),(Object)("Sollwert"));
_m.Put((Object)("plcConnection"),(Object)(""));
_m.Put((Object)("plcIpAddress"),(Object)(""));
_m.Put((Object)("processVariable"),(Object)(""));
_m.Put((Object)("processAddress"),(Object)(""));
_m.Put((Object)("processDataType"),(Object)("REAL"));
_m.Put((Object)("actualConnection"),(Object)(""));
_m.Put((Object)("actualIpAddress"),(Object)(""));
_m.Put((Object)("actualVariable"),(Object)(""));
_m.Put((Object)("actualAddress"),(Object)(""));
_m.Put((Object)("actualDataType"),(Object)(""));
_m.Put((Object)("value"),(Object)("0"));
_m.Put((Object)("toleranceMinus"),(Object)(""));
_m.Put((Object)("tolerancePlus"),(Object)(""));
_m.Put((Object)("unit"),(Object)(""));
_m.Put((Object)("comment"),(Object)(""));
if (true) return _m;
return null;
}
/**
 * The name is trimmed, and a blank or whitespace-only name becomes "Neues Rezept": "  Mix " gives
 * "Mix". protocolEnabled is stored as a boolean and protocolTriggerBit as the integer 0, while the
 * other settings are strings.
 */
public anywheresoftware.b4a.objects.collections.Map  _createrecipe(String _name) throws Exception{
anywheresoftware.b4a.objects.collections.Map _m = null;
anywheresoftware.b4a.objects.collections.List _items = null;
anywheresoftware.b4a.objects.collections.List _steps = null;
_m = new anywheresoftware.b4a.objects.collections.Map();
_items = new anywheresoftware.b4a.objects.collections.List();
_steps = new anywheresoftware.b4a.objects.collections.List();
_m.Initialize();
_m.Put((Object)("id"),(Object)(_generateid("recipe")));
_m.Put((Object)("name"),(Object)((_name.trim()).equals("") ? "Neues Rezept" : _name.trim()));
_m.Put((Object)("description"),(Object)(""));
_m.Put((Object)("revision"),(Object)("1.0"));
_m.Put((Object)("batchPrefix"),(Object)("CH"));
_m.Put((Object)("cipProgramId"),(Object)(""));
_m.Put((Object)("protocolEnabled"),(Object)(__c.False));
_m.Put((Object)("protocolTriggerMode"),(Object)("manual"));
_m.Put((Object)("protocolObjectId"),(Object)(""));
_m.Put((Object)("protocolTriggerConnection"),(Object)(""));
_m.Put((Object)("protocolTriggerIpAddress"),(Object)(""));
_m.Put((Object)("protocolTriggerVariable"),(Object)(""));
_m.Put((Object)("protocolTriggerAddress"),(Object)(""));
_m.Put((Object)("protocolTriggerBit"),(Object)(0));
_m.Put((Object)("protocolDisplayName"),(Object)(""));
_m.Put((Object)("protocolFileName"),(Object)(""));
_m.Put((Object)("protocolRevision"),(Object)(""));
_items.Initialize();
// The map stores the raw java.util.List from getObject, not the wrapper. Other methods read it
// back with setObject or ConvertToWrapper, and items added there land in this same list.
_m.Put((Object)("items"),(Object)(_items.getObject()));
_steps.Initialize();
_m.Put((Object)("steps"),(Object)(_steps.getObject()));
if (true) return _m;
return null;
}
/**
 * A new step has only an id, a name (trimmed, with "Neuer Schritt" when blank) and an empty
 * captureItems list.
 */
public anywheresoftware.b4a.objects.collections.Map  _createstep(String _name) throws Exception{
anywheresoftware.b4a.objects.collections.Map _m = null;
anywheresoftware.b4a.objects.collections.List _captureitems = null;
_m = new anywheresoftware.b4a.objects.collections.Map();
_captureitems = new anywheresoftware.b4a.objects.collections.List();
_m.Initialize();
_m.Put((Object)("id"),(Object)(_generateid("recipeStep")));
_m.Put((Object)("name"),(Object)((_name.trim()).equals("") ? "Neuer Schritt" : _name.trim()));
_captureitems.Initialize();
_m.Put((Object)("captureItems"),(Object)(_captureitems.getObject()));
if (true) return _m;
return null;
}
/**
 * Writes every recipe in list order. A recipe's item rows come first, then its step rows;
 * _rowcount counts both so that a recipe with neither still gets one row. "items" is read without
 * a fallback, so each recipe is expected to carry that list, as _createrecipe and
 * _normalizerecipes ensure. Returns an empty string.
 */
public String  _exportrecipes(String _dir,String _filename,anywheresoftware.b4a.objects.collections.List _recipes) throws Exception{
anywheresoftware.b4a.objects.collections.List _lines = null;
anywheresoftware.b4a.objects.collections.Map _recipe = null;
anywheresoftware.b4a.objects.collections.List _items = null;
anywheresoftware.b4a.objects.collections.List _steps = null;
int _rowcount = 0;
anywheresoftware.b4a.objects.collections.Map _item = null;
int _i = 0;
anywheresoftware.b4a.objects.collections.Map _step = null;
_lines = new anywheresoftware.b4a.objects.collections.List();
_recipe = new anywheresoftware.b4a.objects.collections.Map();
_items = new anywheresoftware.b4a.objects.collections.List();
_steps = new anywheresoftware.b4a.objects.collections.List();
_rowcount = 0;
_item = new anywheresoftware.b4a.objects.collections.Map();
_i = 0;
_step = new anywheresoftware.b4a.objects.collections.Map();
_lines.Initialize();
// The header is written unquoted. Its 35 names follow the same index order that _buildexportrow
// fills and _importrecipes reads, and import recognises it by the word "rezept".
_lines.Add((Object)("Rezept;Beschreibung;Bezeichnung;SPS-Gerät;IP-Adresse;Symbol;Adresse;Datentyp;Sollwert;Einheit;Kommentar;Protokoll aktiv;Triggerart;Protokollvorlage;Trigger SPS-Gerät;Trigger IP-Adresse;Trigger Symbol;Trigger Adresse;Trigger Bit;CIP-Weg-ID;Rezeptrevision;Chargenpräfix;Protokollname;Protokolldateiname;Protokollrevision;Istwert SPS-Gerät;Istwert IP-Adresse;Istwert Symbol;Istwert Adresse;Istwert Datentyp;Toleranz Minus;Toleranz Plus;Schritt Nummer;Schritt Name;Schritt Abschlusswerte"));
_recipe = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group9 = _recipes;
final int groupLen9 = group9.getSize()
;int index9 = 0;
;
for (; index9 < groupLen9;index9++){
_recipe = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(group9.Get(index9)));
_items = new anywheresoftware.b4a.objects.collections.List();
_items.setObject((java.util.List)(_recipe.Get((Object)("items"))));
_steps = new anywheresoftware.b4a.objects.collections.List();
// Older maps without "steps" fall back to an empty list, so no step rows are written for them.
_steps.setObject((java.util.List)(_recipe.GetDefault((Object)("steps"),_createemptylist().getObject())));
_rowcount = (int) (0);
_item = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group14 = _items;
final int groupLen14 = group14.getSize()
;int index14 = 0;
;
for (; index14 < groupLen14;index14++){
_item = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(group14.Get(index14)));
// Item rows leave the three step columns empty. On import, such a row yields an item and no step.
_lines.Add((Object)(_tocsvline(_buildexportrow(_recipe,_item.getObject(),"","",""))));
_rowcount = (int) (_rowcount+1);
 }
};
{
// Steps are walked by index because the 1-based position goes into the step-number column: the
// third step writes "3".
final int step18 = 1;
final int limit18 = (int) (_steps.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit18 ;_i = _i + step18 ) {
_step = new anywheresoftware.b4a.objects.collections.Map();
_step = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_steps.Get(_i)));
// The null item blanks all item columns, so import does not turn this row into an item. Capture
// items are joined with ", ", so ["T1","P2"] becomes "T1, P2", which _splitcaptureitems splits
// back on import.
_lines.Add((Object)(_tocsvline(_buildexportrow(_recipe,__c.Null,BA.NumberToString((_i+1)),BA.ObjectToString(_step.GetDefault((Object)("name"),(Object)(""))),_joinwithcomma((anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_step.GetDefault((Object)("captureItems"),_createemptylist().getObject()))))))));
_rowcount = (int) (_rowcount+1);
 }
};
// A recipe without items and steps still gets one row
if (_rowcount==0) { 
// This row carries only the recipe-level columns. Import still recreates the recipe and its
// settings from it, because the row has more than two columns.
_lines.Add((Object)(_tocsvline(_buildexportrow(_recipe,__c.Null,"","",""))));
 };
 }
};
// The whole text is built in memory and written in one call, which replaces the file's content.
// Every line, the last included, ends with CRLF.
__c.File.WriteString(_dir,_filename,_joinlines(_lines));
if (true) return "";
return "";
}
/**
 * Reads the whole file and returns recipes in the order their names first appear. Rows whose names
 * match ignoring case are merged into one recipe. Recipe-level columns are applied on every row,
 * so a later row's values win over earlier ones, while the description is taken only from the row
 * that first creates the recipe.
 */
public anywheresoftware.b4a.objects.collections.List  _importrecipes(String _dir,String _filename) throws Exception{
anywheresoftware.b4a.objects.collections.List _recipes = null;
anywheresoftware.b4a.objects.collections.Map _recipesbyname = null;
String _content = "";
String[] _lines = null;
int _i = 0;
String _line = "";
anywheresoftware.b4a.objects.collections.List _cols = null;
String _rezept = "";
anywheresoftware.b4a.objects.collections.Map _recipe = null;
anywheresoftware.b4a.objects.collections.Map _item = null;
anywheresoftware.b4a.objects.collections.Map _step = null;
boolean _hasitemdata = false;
int _c = 0;
_recipes = new anywheresoftware.b4a.objects.collections.List();
_recipesbyname = new anywheresoftware.b4a.objects.collections.Map();
_recipes.Initialize();
_recipesbyname.Initialize();
_content = __c.File.ReadString(_dir,_filename);
// Splitting on an optional CR before LF accepts both CRLF and LF files. The empty piece after the
// final line break is dropped by the blank-line check.
_lines = __c.Regex.Split("\\r?\\n",_content);
_i = (int) (0);
// Skip the header line
if (_lines.length>0 && _lines[(int) (0)].toLowerCase(__c.stringLocale).contains("rezept")) { 
_i = (int) (1);
 };
{
final int step10 = 1;
final int limit10 = (int) (_lines.length-1);
 for (;_i <= limit10 ;_i = _i + step10 ) {
_line = _lines[_i];
if ((_line.trim()).equals("")) { 
if (true) continue;};
_cols = new anywheresoftware.b4a.objects.collections.List();
_cols = _splitcsvline(_line);
// A line with no semicolon outside quotes gives one column and is ignored, for example "abc".
if (_cols.getSize()<2) { 
if (true) continue;};
// Rows with an empty recipe column are all collected under one recipe named "Import".
_rezept = _getstringat(_cols,(int) (0)).trim();
if ((_rezept).equals("")) { 
_rezept = "Import";};
_recipe = new anywheresoftware.b4a.objects.collections.Map();
// The lookup key is the lowercased name, so "Mix" and "MIX" share one recipe, which keeps the
// spelling of the first row.
if (_recipesbyname.ContainsKey((Object)(_rezept.toLowerCase(__c.stringLocale)))) { 
_recipe = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_recipesbyname.Get((Object)(_rezept.toLowerCase(__c.stringLocale)))));
 }else {
// _createrecipe trims the name again and gives the new recipe a fresh id. The recipe is registered
// both in the lookup map and in the output list, and both hold the same map object.
_recipe = _createrecipe(_rezept);
_recipe.Put((Object)("description"),(Object)(_getstringat(_cols,(int) (1))));
_recipesbyname.Put((Object)(_rezept.toLowerCase(__c.stringLocale)),(Object)(_recipe.getObject()));
_recipes.Add((Object)(_recipe.getObject()));
 };
// Columns 11 to 18 are read only when the row has more than 11 columns. Within that block, a
// missing column reads as "" through _getstringat, so a 13-column row clears protocolObjectId and
// the trigger fields.
if (_cols.getSize()>11) { 
_recipe.Put((Object)("protocolEnabled"),(Object)(_parseyesno(_getstringat(_cols,(int) (11)))));
_recipe.Put((Object)("protocolTriggerMode"),(Object)(_parsetriggermode(_getstringat(_cols,(int) (12)))));
_recipe.Put((Object)("protocolObjectId"),(Object)(_getstringat(_cols,(int) (13))));
_recipe.Put((Object)("protocolTriggerConnection"),(Object)(_getstringat(_cols,(int) (14))));
_recipe.Put((Object)("protocolTriggerIpAddress"),(Object)(_getstringat(_cols,(int) (15))));
_recipe.Put((Object)("protocolTriggerVariable"),(Object)(_getstringat(_cols,(int) (16))));
_recipe.Put((Object)("protocolTriggerAddress"),(Object)(_getstringat(_cols,(int) (17))));
// A non-numeric bit keeps the previous value. A number is clamped to 0..31, so "40" gives 31 and
// "-3" gives 0.
if (__c.IsNumber(_getstringat(_cols,(int) (18)))) { 
_recipe.Put((Object)("protocolTriggerBit"),(Object)(__c.Max(0,__c.Min(31,(double)(Double.parseDouble(_getstringat(_cols,(int) (18))))))));};
 };
// Each later recipe column is guarded on its own. A short row leaves the defaults, or the values
// set by earlier rows, in place.
if (_cols.getSize()>19) { 
_recipe.Put((Object)("cipProgramId"),(Object)(_getstringat(_cols,(int) (19))));};
if (_cols.getSize()>20) { 
_recipe.Put((Object)("revision"),(Object)(_getstringat(_cols,(int) (20))));};
if (_cols.getSize()>21) { 
_recipe.Put((Object)("batchPrefix"),(Object)(_getstringat(_cols,(int) (21))));};
if (_cols.getSize()>22) { 
_recipe.Put((Object)("protocolDisplayName"),(Object)(_getstringat(_cols,(int) (22))));};
if (_cols.getSize()>23) { 
_recipe.Put((Object)("protocolFileName"),(Object)(_getstringat(_cols,(int) (23))));};
if (_cols.getSize()>24) { 
_recipe.Put((Object)("protocolRevision"),(Object)(_getstringat(_cols,(int) (24))));};
// A non-blank column 33 adds a step to the recipe. Column 32, the exported number, is not read, so
// steps are numbered by the order of their rows.
if (_cols.getSize()>33 && !(_getstringat(_cols,(int) (33)).trim()).equals("")) { 
_step = new anywheresoftware.b4a.objects.collections.Map();
_step = _createstep(_getstringat(_cols,(int) (33)));
if (_cols.getSize()>34) { 
// Capture items are split at commas, with blank parts dropped.
_step.Put((Object)("captureItems"),(Object)(_splitcaptureitems(_getstringat(_cols,(int) (34))).getObject()));};
((anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_recipe.Get((Object)("steps"))))).Add(_step.getObject());
 };
// An item is created only when one of columns 2 to 10 holds text. Step rows and bare recipe rows
// from the export leave these empty, so they add no item.
_hasitemdata = __c.False;
{
final int step80 = 1;
final int limit80 = (int) (10);
for (_c = (int) (2); _c <= limit80 ; _c = _c + step80) {
if (!(_getstringat(_cols,_c).trim()).equals("")) { 
_hasitemdata = __c.True;
if (true) break;
 };
 }
};
if (_hasitemdata) { 
_item = new anywheresoftware.b4a.objects.collections.Map();
// Starting from the default item gives a fresh id and a value for every key, including the
// actual-value and tolerance fields that short rows do not reach.
_item = _createdefaultitem();
_item.Put((Object)("name"),(Object)(_getstringat(_cols,(int) (2))));
_item.Put((Object)("plcConnection"),(Object)(_getstringat(_cols,(int) (3))));
_item.Put((Object)("plcIpAddress"),(Object)(_getstringat(_cols,(int) (4))));
_item.Put((Object)("processVariable"),(Object)(_getstringat(_cols,(int) (5))));
_item.Put((Object)("processAddress"),(Object)(_getstringat(_cols,(int) (6))));
_item.Put((Object)("processDataType"),(Object)(_getstringat(_cols,(int) (7))));
if (_cols.getSize()>25) { 
_item.Put((Object)("actualConnection"),(Object)(_getstringat(_cols,(int) (25))));};
if (_cols.getSize()>26) { 
_item.Put((Object)("actualIpAddress"),(Object)(_getstringat(_cols,(int) (26))));};
if (_cols.getSize()>27) { 
_item.Put((Object)("actualVariable"),(Object)(_getstringat(_cols,(int) (27))));};
if (_cols.getSize()>28) { 
_item.Put((Object)("actualAddress"),(Object)(_getstringat(_cols,(int) (28))));};
if (_cols.getSize()>29) { 
_item.Put((Object)("actualDataType"),(Object)(_getstringat(_cols,(int) (29))));};
if (_cols.getSize()>30) { 
_item.Put((Object)("toleranceMinus"),(Object)(_getstringat(_cols,(int) (30))));};
if (_cols.getSize()>31) { 
_item.Put((Object)("tolerancePlus"),(Object)(_getstringat(_cols,(int) (31))));};
// The value, unit and comment columns are always read. A missing column gives "".
_item.Put((Object)("value"),(Object)(_getstringat(_cols,(int) (8))));
_item.Put((Object)("unit"),(Object)(_getstringat(_cols,(int) (9))));
_item.Put((Object)("comment"),(Object)(_getstringat(_cols,(int) (10))));
// Normalizing restores the name "Sollwert" and the data type "REAL" when those columns were blank.
// For example, a row with an empty column 2 and "12.5" in column 8 yields an item named
// "Sollwert".
_normalizeitem(_item);
((anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_recipe.Get((Object)("items"))))).Add(_item.getObject());
 };
 }
};
if (true) return _recipes;
return null;
}
/**
 * Sets up ba through innerInitialize and returns an empty string.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Puts CRLF between lines and one more after the last: ["a","b"] gives "a\r\nb\r\n", and an empty
 * list gives just "\r\n".
 */
public String  _joinlines(anywheresoftware.b4a.objects.collections.List _l) throws Exception{
if (true) return _joinwithseparator(_l,__c.CRLF)+__c.CRLF;
return "";
}
/**
 * The separator depends on the builder's length, not on the index. So ["", "x"] gives "x" with no
 * leading comma, while ["a","","b"] gives "a, , b".
 */
public String  _joinwithcomma(anywheresoftware.b4a.objects.collections.List _l) throws Exception{
String _s = "";
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
int _i = 0;
_s = "";
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
{
final int step2 = 1;
final int limit2 = (int) (_l.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit2 ;_i = _i + step2 ) {
_s = BA.ObjectToString(_l.Get(_i));
if (_sb.getLength()>0) { 
_sb.Append(", ");};
_sb.Append(_s);
 }
};
if (true) return _sb.ToString();
return "";
}
/**
 * The separator goes before every element after the first, chosen by index. ["a","","b"] with ";"
 * gives "a;;b", and an empty list gives "".
 */
public String  _joinwithseparator(anywheresoftware.b4a.objects.collections.List _l,String _sep) throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
int _i = 0;
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
{
final int step2 = 1;
final int limit2 = (int) (_l.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit2 ;_i = _i + step2 ) {
if (_i>0) { 
_sb.Append(_sep);};
_sb.Append(BA.ObjectToString(_l.Get(_i)));
 }
};
if (true) return _sb.ToString();
return "";
}
/**
 * The id is the prefix, the current time in milliseconds and a random four-digit number, joined by
 * underscores. Ids made in the same millisecond differ only by the random part.
 */
public String  _generateid(String _prefix) throws Exception{
if (true) return _prefix+"_"+BA.NumberToString(__c.DateTime.getNow())+"_"+BA.NumberToString(__c.Rnd((int) (1000),(int) (9999)));
return "";
}
/**
 * Changes the given map in place and returns an empty string. Afterwards all 16 known keys hold
 * strings, the id is set, the name is not empty and processDataType is not empty.
 */
public String  _normalizeitem(anywheresoftware.b4a.objects.collections.Map _item) throws Exception{
String[] _keys = null;
String _k = "";
// The id is compared as an object with "". A missing id or an empty string gets a new id, and any
// other value is kept unchanged.
if ((_item.GetDefault((Object)("id"),(Object)(""))).equals("")) { 
_item.Put((Object)("id"),(Object)(_generateid("recipeItem")));};
_keys = new String[]{"name","plcConnection","plcIpAddress","processVariable","processAddress","processDataType","actualConnection","actualIpAddress","actualVariable","actualAddress","actualDataType","value","toleranceMinus","tolerancePlus","unit","comment"};
// Store every known field as a string
{
final String[] group3 = _keys;
final int groupLen3 = group3.length
;int index3 = 0;
;
for (; index3 < groupLen3;index3++){
_k = group3[index3];
// A missing key becomes "", and a value of any other type is replaced by its string form.
_item.Put((Object)(_k),(Object)(BA.ObjectToString(_item.GetDefault((Object)(_k),(Object)("")))+""));
}
};
if ((_item.GetDefault((Object)("name"),(Object)(""))).equals("")) { 
_item.Put((Object)("name"),(Object)("Sollwert"));};
if ((_item.GetDefault((Object)("processDataType"),(Object)(""))).equals("")) { 
_item.Put((Object)("processDataType"),(Object)("REAL"));};
return "";
}
/**
 * Repairs each recipe map in place and returns a new list that holds the same map objects. An
 * uninitialized input list gives an empty result.
 */
public anywheresoftware.b4a.objects.collections.List  _normalizerecipes(anywheresoftware.b4a.objects.collections.List _recipes) throws Exception{
anywheresoftware.b4a.objects.collections.List _out = null;
anywheresoftware.b4a.objects.collections.Map _recipe = null;
anywheresoftware.b4a.objects.collections.List _items = null;
anywheresoftware.b4a.objects.collections.Map _item = null;
anywheresoftware.b4a.objects.collections.List _steps = null;
anywheresoftware.b4a.objects.collections.Map _step = null;
_out = new anywheresoftware.b4a.objects.collections.List();
_out.Initialize();
if (_recipes.IsInitialized()==__c.False) { 
if (true) return _out;};
_recipe = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group4 = _recipes;
final int groupLen4 = group4.getSize()
;int index4 = 0;
;
for (; index4 < groupLen4;index4++){
_recipe = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(group4.Get(index4)));
// Entries whose map is not initialized are skipped and left out of the returned list.
if (_recipe.IsInitialized()==__c.False) { 
if (true) continue;};
if ((_recipe.GetDefault((Object)("id"),(Object)(""))).equals("")) { 
_recipe.Put((Object)("id"),(Object)(_generateid("recipe")));};
_recipe.Put((Object)("name"),(Object)(BA.ObjectToString(_recipe.GetDefault((Object)("name"),(Object)("Rezept")))+""));
_recipe.Put((Object)("description"),(Object)(BA.ObjectToString(_recipe.GetDefault((Object)("description"),(Object)("")))+""));
// revision is normalized before protocolRevision, whose fallback reads it. A recipe with revision
// "2.1" and no protocolRevision gets "2.1".
_recipe.Put((Object)("revision"),(Object)(BA.ObjectToString(_recipe.GetDefault((Object)("revision"),(Object)("1.0")))+""));
_recipe.Put((Object)("batchPrefix"),(Object)(BA.ObjectToString(_recipe.GetDefault((Object)("batchPrefix"),(Object)("CH")))+""));
_recipe.Put((Object)("cipProgramId"),(Object)(BA.ObjectToString(_recipe.GetDefault((Object)("cipProgramId"),(Object)("")))+""));
// protocolEnabled keeps whatever type it already has and is set to False only when the key is
// missing.
_recipe.Put((Object)("protocolEnabled"),_recipe.GetDefault((Object)("protocolEnabled"),(Object)(__c.False)));
_recipe.Put((Object)("protocolTriggerMode"),(Object)(BA.ObjectToString(_recipe.GetDefault((Object)("protocolTriggerMode"),(Object)("manual")))+""));
_recipe.Put((Object)("protocolObjectId"),(Object)(BA.ObjectToString(_recipe.GetDefault((Object)("protocolObjectId"),(Object)("")))+""));
_recipe.Put((Object)("protocolTriggerConnection"),(Object)(BA.ObjectToString(_recipe.GetDefault((Object)("protocolTriggerConnection"),(Object)("")))+""));
_recipe.Put((Object)("protocolTriggerIpAddress"),(Object)(BA.ObjectToString(_recipe.GetDefault((Object)("protocolTriggerIpAddress"),(Object)("")))+""));
_recipe.Put((Object)("protocolTriggerVariable"),(Object)(BA.ObjectToString(_recipe.GetDefault((Object)("protocolTriggerVariable"),(Object)("")))+""));
_recipe.Put((Object)("protocolTriggerAddress"),(Object)(BA.ObjectToString(_recipe.GetDefault((Object)("protocolTriggerAddress"),(Object)("")))+""));
// The stored bit is converted to a number and clamped to 0..31, as on import.
_recipe.Put((Object)("protocolTriggerBit"),(Object)(__c.Max(0,__c.Min(31,BA.ObjectToNumber(_recipe.GetDefault((Object)("protocolTriggerBit"),(Object)(0)))))));
_recipe.Put((Object)("protocolDisplayName"),(Object)(BA.ObjectToString(_recipe.GetDefault((Object)("protocolDisplayName"),(Object)("")))+""));
_recipe.Put((Object)("protocolFileName"),(Object)(BA.ObjectToString(_recipe.GetDefault((Object)("protocolFileName"),(Object)("")))+""));
_recipe.Put((Object)("protocolRevision"),(Object)(BA.ObjectToString(_recipe.GetDefault((Object)("protocolRevision"),_recipe.GetDefault((Object)("revision"),(Object)("1.0"))))+""));
_items = new anywheresoftware.b4a.objects.collections.List();
// A missing "items" key gives a new list. A key whose value is not an initialized list is caught
// by the check that follows. In both cases the recipe ends up holding an initialized list.
if (_recipe.ContainsKey((Object)("items"))) { 
_items.setObject((java.util.List)(_recipe.Get((Object)("items"))));}
else {
_items.Initialize();};
if (_items.IsInitialized()==__c.False) { 
_items.Initialize();};
_item = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group28 = _items;
final int groupLen28 = group28.getSize()
;int index28 = 0;
;
for (; index28 < groupLen28;index28++){
_item = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(group28.Get(index28)));
_normalizeitem(_item);
 }
};
// The list is written back so that a newly created list is stored in the recipe. Existing lists
// were changed in place.
_recipe.Put((Object)("items"),(Object)(_items.getObject()));
_steps = new anywheresoftware.b4a.objects.collections.List();
// Steps get the same treatment as items: a missing or uninitialized list becomes an empty one.
if (_recipe.ContainsKey((Object)("steps"))) { 
_steps.setObject((java.util.List)(_recipe.Get((Object)("steps"))));}
else {
_steps.Initialize();};
if (_steps.IsInitialized()==__c.False) { 
_steps.Initialize();};
_step = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group38 = _steps;
final int groupLen38 = group38.getSize()
;int index38 = 0;
;
for (; index38 < groupLen38;index38++){
_step = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(group38.Get(index38)));
_normalizestep(_step);
 }
};
_recipe.Put((Object)("steps"),(Object)(_steps.getObject()));
_out.Add((Object)(_recipe.getObject()));
 }
};
if (true) return _out;
return null;
}
/**
 * Repairs a step in place. The id is set when missing or empty, and a missing or whitespace-only
 * name becomes "Schritt".
 */
public String  _normalizestep(anywheresoftware.b4a.objects.collections.Map _st) throws Exception{
anywheresoftware.b4a.objects.collections.List _ci = null;
Object _raw = null;
if ((_st.GetDefault((Object)("id"),(Object)(""))).equals("")) { 
_st.Put((Object)("id"),(Object)(_generateid("recipeStep")));};
_st.Put((Object)("name"),(Object)(BA.ObjectToString(_st.GetDefault((Object)("name"),(Object)("Schritt")))+""));
if (((BA.ObjectToString(_st.GetDefault((Object)("name"),(Object)(""))))).trim().equals("")) { 
_st.Put((Object)("name"),(Object)("Schritt"));};
_ci = new anywheresoftware.b4a.objects.collections.List();
// Capture items may be stored as a list or as a comma separated string
_raw = _st.GetDefault((Object)("captureItems"),(Object)(""));
// An existing list is kept as the same object. Any other value is turned into a string and split:
// "A, ,B" gives ["A","B"], and a missing key gives "", which gives an empty list.
if (_raw instanceof java.util.List) { 
_ci = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_raw));
 }else {
_ci = _splitcaptureitems(BA.ObjectToString(_raw)+"");
 };
// Makes sure captureItems always ends up holding an initialized list.
if (_ci.IsInitialized()==__c.False) { 
_ci.Initialize();};
_st.Put((Object)("captureItems"),(Object)(_ci.getObject()));
return "";
}
/**
 * Trims and lowercases the input before comparing. "SPS" gives "plc", while "Beide" and
 * "manual+plc" give "both". Anything else, "" included, gives "manual". The exported values "plc",
 * "both" and "manual" read back unchanged.
 */
public String  _parsetriggermode(String _value) throws Exception{
String _v = "";
_v = _value.trim().toLowerCase(__c.stringLocale);
if ((_v).equals("plc") || (_v).equals("sps")) { 
if (true) return "plc";};
if ((_v).equals("both") || (_v).equals("beide") || (_v).equals("manual+plc")) { 
if (true) return "both";};
if (true) return "manual";
return "";
}
/**
 * Trims and lowercases the input first, so "Ja" and " X " count as true. The export writes a
 * boolean as "true" or "false", which reads back as the same value. Any text not in the list
 * counts as false.
 */
public boolean  _parseyesno(String _value) throws Exception{
String _v = "";
_v = _value.trim().toLowerCase(__c.stringLocale);
if ((_v).equals("1") || (_v).equals("true") || (_v).equals("ja") || (_v).equals("yes") || (_v).equals("x")) { 
if (true) return __c.True;};
if (true) return __c.False;
return false;
}
/**
 * Splits at every comma, trims each part and drops empty parts. "T1, ,T2," gives ["T1","T2"], and
 * "" gives an empty list.
 */
public anywheresoftware.b4a.objects.collections.List  _splitcaptureitems(String _value) throws Exception{
anywheresoftware.b4a.objects.collections.List _out = null;
String[] _parts = null;
String _p = "";
_out = new anywheresoftware.b4a.objects.collections.List();
_out.Initialize();
_parts = __c.Regex.Split(",",_value);
{
final String[] group2 = _parts;
final int groupLen2 = group2.length
;int index2 = 0;
;
for (; index2 < groupLen2;index2++){
_p = group2[index2];
_p = _p.trim();
if ((_p).equals("") == false) { 
_out.Add((Object)(_p));};
 }
};
if (true) return _out;
return null;
}
/**
 * Walks the line one character at a time and tracks whether it is inside quotes. Semicolons inside
 * quotes stay in the field, and the quote characters themselves are not kept. For example,
 * "a;b";"x""y";z gives a;b, then x"y, then z.
 */
public anywheresoftware.b4a.objects.collections.List  _splitcsvline(String _line) throws Exception{
anywheresoftware.b4a.objects.collections.List _out = null;
anywheresoftware.b4a.keywords.StringBuilderWrapper _cur = null;
boolean _inquotes = false;
int _i = 0;
String _ch = "";
_out = new anywheresoftware.b4a.objects.collections.List();
_out.Initialize();
_cur = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_cur.Initialize();
_inquotes = __c.False;
_i = 0;
{
final int step3 = 1;
final int limit3 = (int) (_line.length()-1);
_i = (int) (0) ;
for (;_i <= limit3 ;_i = _i + step3 ) {
_ch = BA.ObjectToString(_line.charAt(_i));
if ((_ch).equals("\"")) { 
// A doubled quote inside a quoted field stands for one quote
if (_inquotes && _i+1<_line.length() && BA.ObjectToChar(_line.charAt((int) (_i+1)))==BA.ObjectToChar("\"")) { 
_cur.Append("\"");
// Skipping the second quote here, before the loop's own increment, keeps it from toggling the
// quote state.
_i = (int) (_i+1);
 }else {
// A single quote only switches the state, so a quote in the middle of an unquoted field starts
// quoting from that point.
_inquotes = __c.Not(_inquotes);
 };
 }else if((_ch).equals(";") && __c.Not(_inquotes)) { 
_out.Add((Object)(_cur.ToString()));
// Reinitializing empties the builder so it can collect the next field.
_cur.Initialize();
 }else {
_cur.Append(_ch);
 };
 }
};
// The last field is always added: "a;" gives ["a",""], and an empty line gives [""], which import
// drops because it has fewer than 2 columns.
_out.Add((Object)(_cur.ToString()));
if (true) return _out;
return null;
}
/**
 * An index outside the list gives "", so short rows read as blank columns instead of failing.
 */
public String  _getstringat(anywheresoftware.b4a.objects.collections.List _l,int _index) throws Exception{
if (_index>=0 && _index<_l.getSize()) { 
if (true) return ""+BA.ObjectToString(_l.Get(_index));};
if (true) return "";
return "";
}
public String  _tocsvline(String[] _values) throws Exception{
anywheresoftware.b4a.objects.collections.List _quoted = null;
String _v = "";
_quoted = new anywheresoftware.b4a.objects.collections.List();
_quoted.Initialize();
// Every value is quoted, embedded quotes are doubled
{
final String[] group2 = _values;
final int groupLen2 = group2.length
;int index2 = 0;
;
for (; index2 < groupLen2;index2++){
_v = group2[index2];
// This is the inverse of _splitcsvline: ab"c is written as "ab""c", and splitting that text gives
// ab"c again.
_quoted.Add((Object)("\""+_v.replace("\"","\"\"")+"\""));
 }
};
if (true) return _joinwithseparator(_quoted,";");
return "";
}
/**
 * A null item is replaced by an empty map, so all item columns become "". The row always has 35
 * entries. Indexes 0–1 and 11–24 come from the recipe, 2–10 and 25–31 from the item, and 32–34
 * from the step arguments, the same positions that _importrecipes reads.
 */
public String[]  _buildexportrow(anywheresoftware.b4a.objects.collections.Map _recipe,Object _item,String _stepnumber,String _stepname,String _stepcaptures) throws Exception{
anywheresoftware.b4a.objects.collections.Map _itemmap = null;
String[] _row = null;
_itemmap = new anywheresoftware.b4a.objects.collections.Map();
_itemmap.Initialize();
if (_item != null) { 
_itemmap = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_item));
 };
// Column order follows the export header line
_row = new String[35];
_row[0] = BA.ObjectToString(_recipe.GetDefault((Object)("name"),(Object)("")));
_row[1] = BA.ObjectToString(_recipe.GetDefault((Object)("description"),(Object)("")));
_row[2] = BA.ObjectToString(_itemmap.GetDefault((Object)("name"),(Object)("")));
_row[3] = BA.ObjectToString(_itemmap.GetDefault((Object)("plcConnection"),(Object)("")));
_row[4] = BA.ObjectToString(_itemmap.GetDefault((Object)("plcIpAddress"),(Object)("")));
_row[5] = BA.ObjectToString(_itemmap.GetDefault((Object)("processVariable"),(Object)("")));
_row[6] = BA.ObjectToString(_itemmap.GetDefault((Object)("processAddress"),(Object)("")));
_row[7] = BA.ObjectToString(_itemmap.GetDefault((Object)("processDataType"),(Object)("")));
_row[8] = BA.ObjectToString(_itemmap.GetDefault((Object)("value"),(Object)("")));
_row[9] = BA.ObjectToString(_itemmap.GetDefault((Object)("unit"),(Object)("")));
_row[10] = BA.ObjectToString(_itemmap.GetDefault((Object)("comment"),(Object)("")));
// Defaults are used only for keys that are missing. A missing protocolEnabled is written as
// "false", which _parseyesno reads back as false.
_row[11] = BA.ObjectToString(_recipe.GetDefault((Object)("protocolEnabled"),(Object)(__c.False)));
_row[12] = BA.ObjectToString(_recipe.GetDefault((Object)("protocolTriggerMode"),(Object)("manual")));
_row[13] = BA.ObjectToString(_recipe.GetDefault((Object)("protocolObjectId"),(Object)("")));
_row[14] = BA.ObjectToString(_recipe.GetDefault((Object)("protocolTriggerConnection"),(Object)("")));
_row[15] = BA.ObjectToString(_recipe.GetDefault((Object)("protocolTriggerIpAddress"),(Object)("")));
_row[16] = BA.ObjectToString(_recipe.GetDefault((Object)("protocolTriggerVariable"),(Object)("")));
_row[17] = BA.ObjectToString(_recipe.GetDefault((Object)("protocolTriggerAddress"),(Object)("")));
_row[18] = BA.ObjectToString(_recipe.GetDefault((Object)("protocolTriggerBit"),(Object)(0)));
_row[19] = BA.ObjectToString(_recipe.GetDefault((Object)("cipProgramId"),(Object)("")));
_row[20] = BA.ObjectToString(_recipe.GetDefault((Object)("revision"),(Object)("1.0")));
_row[21] = BA.ObjectToString(_recipe.GetDefault((Object)("batchPrefix"),(Object)("CH")));
_row[22] = BA.ObjectToString(_recipe.GetDefault((Object)("protocolDisplayName"),(Object)("")));
_row[23] = BA.ObjectToString(_recipe.GetDefault((Object)("protocolFileName"),(Object)("")));
_row[24] = BA.ObjectToString(_recipe.GetDefault((Object)("protocolRevision"),(Object)("")));
_row[25] = BA.ObjectToString(_itemmap.GetDefault((Object)("actualConnection"),(Object)("")));
_row[26] = BA.ObjectToString(_itemmap.GetDefault((Object)("actualIpAddress"),(Object)("")));
_row[27] = BA.ObjectToString(_itemmap.GetDefault((Object)("actualVariable"),(Object)("")));
_row[28] = BA.ObjectToString(_itemmap.GetDefault((Object)("actualAddress"),(Object)("")));
_row[29] = BA.ObjectToString(_itemmap.GetDefault((Object)("actualDataType"),(Object)("")));
_row[30] = BA.ObjectToString(_itemmap.GetDefault((Object)("toleranceMinus"),(Object)("")));
_row[31] = BA.ObjectToString(_itemmap.GetDefault((Object)("tolerancePlus"),(Object)("")));
// The step number is written for readers of the file only. Import orders steps by row, not by this
// column.
_row[32] = _stepnumber;
_row[33] = _stepname;
_row[34] = _stepcaptures;
if (true) return _row;
return null;
}
/**
 * Records the sender and then reports that no sub was found, so no call made by name through the
 * delegator is handled here.
 */
@Override
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
