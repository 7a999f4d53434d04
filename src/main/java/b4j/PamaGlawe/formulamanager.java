/*
 * Evaluates arithmetic formulas written over x and named parameters, and keeps stored formula maps
 * in one consistent shape. _evaluateformula resets the shared fields _expression, _position,
 * _variables and _error, then runs a recursive-descent parser (_parseaddsub down to
 * _parseprimary). The parser moves the cursor _position through the text with _acceptchar and
 * _skipwhitespace. Each parse step stops or returns 0 once _error holds a message, and the outcome
 * is reported as a map with success, value and error. _initialize must run first, because
 * _class_globals is what creates the _variables map. The helpers _parseparameters and
 * _serializeparameters turn "name=value; ..." text into a parameter map and back.
 */
package b4j.PamaGlawe;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.FxBA;

import java.lang.reflect.Method;
import java.util.HashMap;

// Evaluates formula expressions over x and named parameters and normalizes stored formula definitions.
public class formulamanager extends B4AClass.ImplB4AClass implements BA.SubDelegator
{

	/**
	 * Static, so it is shared by every instance; it is filled by the first instance that
	 * initializes, and later instances reuse it.
	 */
	public static HashMap<String, Method> htSubs;
	public Common __c = null;
	/**
	 * Text being parsed, trimmed by _evaluateformula; _position is the index of the next unread
	 * character in it.
	 */
	public String _expression = "";
	public int _position = 0;
	/**
	 * Values the parser can look up by lower-case name: x is stored as a double, and parameters
	 * are stored as numeric strings that _parseidentifier converts when read.
	 */
	public Map _variables = null;
	/**
	 * Empty while evaluation succeeds; otherwise it holds the first error message, and the parse
	 * loops test it to stop early.
	 */
	public String _error = "";
	public main _main = null;
	public communicationtableeditor _communicationtableeditor = null;
	public pixelimageeditor _pixelimageeditor = null;
	public uifeedback _uifeedback = null;
	public uitranslationcatalog _uitranslationcatalog = null;

	private void innerInitialize(BA _ba) throws Exception
	{
		// ba is null only on the first initialize call, so the FxBA and the sub table are set up
		// once per instance.
		if (ba == null)
		{
			ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.formulamanager", this);
			if (htSubs == null)
			{
				ba.loadHtSubs(this.getClass());
				htSubs = ba.htSubs;
			}
			ba.htSubs = htSubs;
			
		}
        // In shell mode _class_globals is called by reflection; otherwise it is reached through
        // the class_globals event. Either way the fields are reset.
        if (BA.isShellModeRuntimeCheck(ba)) {
			this.getClass().getMethod("_class_globals", b4j.PamaGlawe.formulamanager.class).invoke(this, new Object[] {null});
        }
        else
            ba.raiseEvent2(null, true, "class_globals", false);
	}

// The function name arrives already lower-cased from _parseidentifier.
public double  _callfunction(String _functionname,anywheresoftware.b4a.objects.collections.List _args) throws Exception{
// An earlier error, for example one raised while parsing an argument, makes the call return 0
// without computing anything.
if (_error.equals("") == false) { 
if (true) return 0;};
// The name is mapped to its index in this list, so sqrt is case 0 and log10 is case 15; a name not
// in the list goes to the default branch.
switch (BA.switchObjectToInt(_functionname,"sqrt","abs","sin","cos","tan","asin","acos","atan","min","max","pow","round","floor","ceil","ln","log10")) {
case 0: {
if (_checkargumentcount(_functionname,_args,(int) (1))==__c.False) { 
if (true) return 0;};
// A negative argument is reported as an error instead of returning NaN.
if ((double)(BA.ObjectToNumber(_args.Get((int) (0))))<0) { 
_seterror("sqrt benötigt einen Wert größer oder gleich 0.");
if (true) return 0;
 };
if (true) return __c.Sqrt((double)(BA.ObjectToNumber(_args.Get((int) (0)))));
 break; }
case 1: {
if (_checkargumentcount(_functionname,_args,(int) (1))==__c.False) { 
if (true) return 0;};
if (true) return __c.Abs((double)(BA.ObjectToNumber(_args.Get((int) (0)))));
 break; }
case 2: {
if (_checkargumentcount(_functionname,_args,(int) (1))==__c.False) { 
if (true) return 0;};
if (true) return __c.Sin((double)(BA.ObjectToNumber(_args.Get((int) (0)))));
 break; }
case 3: {
if (_checkargumentcount(_functionname,_args,(int) (1))==__c.False) { 
if (true) return 0;};
if (true) return __c.Cos((double)(BA.ObjectToNumber(_args.Get((int) (0)))));
 break; }
case 4: {
if (_checkargumentcount(_functionname,_args,(int) (1))==__c.False) { 
if (true) return 0;};
if (true) return __c.Tan((double)(BA.ObjectToNumber(_args.Get((int) (0)))));
 break; }
case 5: {
if (_checkargumentcount(_functionname,_args,(int) (1))==__c.False) { 
if (true) return 0;};
if (true) return __c.ASin((double)(BA.ObjectToNumber(_args.Get((int) (0)))));
 break; }
case 6: {
if (_checkargumentcount(_functionname,_args,(int) (1))==__c.False) { 
if (true) return 0;};
if (true) return __c.ACos((double)(BA.ObjectToNumber(_args.Get((int) (0)))));
 break; }
case 7: {
if (_checkargumentcount(_functionname,_args,(int) (1))==__c.False) { 
if (true) return 0;};
if (true) return __c.ATan((double)(BA.ObjectToNumber(_args.Get((int) (0)))));
 break; }
case 8: {
// min, max and pow need exactly two arguments; every other function needs exactly one.
if (_checkargumentcount(_functionname,_args,(int) (2))==__c.False) { 
if (true) return 0;};
if (true) return __c.Min((double)(BA.ObjectToNumber(_args.Get((int) (0)))),(double)(BA.ObjectToNumber(_args.Get((int) (1)))));
 break; }
case 9: {
if (_checkargumentcount(_functionname,_args,(int) (2))==__c.False) { 
if (true) return 0;};
if (true) return __c.Max((double)(BA.ObjectToNumber(_args.Get((int) (0)))),(double)(BA.ObjectToNumber(_args.Get((int) (1)))));
 break; }
case 10: {
if (_checkargumentcount(_functionname,_args,(int) (2))==__c.False) { 
if (true) return 0;};
if (true) return __c.Power((double)(BA.ObjectToNumber(_args.Get((int) (0)))),(double)(BA.ObjectToNumber(_args.Get((int) (1)))));
 break; }
case 11: {
if (_checkargumentcount(_functionname,_args,(int) (1))==__c.False) { 
if (true) return 0;};
if (true) return __c.Round((double)(BA.ObjectToNumber(_args.Get((int) (0)))));
 break; }
case 12: {
if (_checkargumentcount(_functionname,_args,(int) (1))==__c.False) { 
if (true) return 0;};
if (true) return __c.Floor((double)(BA.ObjectToNumber(_args.Get((int) (0)))));
 break; }
case 13: {
if (_checkargumentcount(_functionname,_args,(int) (1))==__c.False) { 
if (true) return 0;};
if (true) return __c.Ceil((double)(BA.ObjectToNumber(_args.Get((int) (0)))));
 break; }
case 14: {
if (_checkargumentcount(_functionname,_args,(int) (1))==__c.False) { 
if (true) return 0;};
// ln and log10 reject zero and negative values before calling Logarithm; the base is e here and 10
// in the next case.
if ((double)(BA.ObjectToNumber(_args.Get((int) (0))))<=0) { 
_seterror("ln benötigt einen Wert größer als 0.");
if (true) return 0;
 };
if (true) return __c.Logarithm((double)(BA.ObjectToNumber(_args.Get((int) (0)))),Math.E);
 break; }
case 15: {
if (_checkargumentcount(_functionname,_args,(int) (1))==__c.False) { 
if (true) return 0;};
if ((double)(BA.ObjectToNumber(_args.Get((int) (0))))<=0) { 
_seterror("log10 benötigt einen Wert größer als 0.");
if (true) return 0;
 };
if (true) return __c.Logarithm((double)(BA.ObjectToNumber(_args.Get((int) (0)))),(double) (10));
 break; }
default: {
_seterror("Unbekannte Funktion: "+_functionname);
if (true) return 0;
 break; }
}
;
return 0;
}
/**
 * Creates the _variables wrapper without initializing it; _evaluateformula initializes it before
 * each use.
 */
public String  _class_globals() throws Exception{
_expression = "";
_position = 0;
_variables = new anywheresoftware.b4a.objects.collections.Map();
_error = "";
return "";
}
/**
 * Builds a new formula map whose expression is simply x and whose test value is the string "1"; a
 * blank or all-space name becomes the default name.
 */
public anywheresoftware.b4a.objects.collections.Map  _newformula(String _name) throws Exception{
anywheresoftware.b4a.objects.collections.Map _f = null;
anywheresoftware.b4a.objects.collections.Map _params = null;
_f = new anywheresoftware.b4a.objects.collections.Map();
_f.Initialize();
_f.Put((Object)("id"),(Object)(_generateid("formula")));
_f.Put((Object)("name"),(Object)(_name.trim().equals("") ? "Neue Formel" : _name.trim()));
_f.Put((Object)("description"),(Object)(""));
_f.Put((Object)("expression"),(Object)("x"));
_f.Put((Object)("testX"),(Object)("1"));
_params = new anywheresoftware.b4a.objects.collections.Map();
_params.Initialize();
// The raw java map is stored, so _normalizeformulas can later rebind a Map wrapper to it with
// setObject.
_f.Put((Object)("parameters"),(Object)(_params.getObject()));
if (true) return _f;
return null;
}
public anywheresoftware.b4a.objects.collections.Map  _evaluateformula(String _expr,double _x,anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
anywheresoftware.b4a.objects.collections.Map _result = null;
String _strkey = "";
String _strvalue = "";
double _value = 0;
_result = new anywheresoftware.b4a.objects.collections.Map();
_result.Initialize();
// All parser state is reset so that nothing from a previous evaluation carries over;
// re-initializing _variables also drops the old parameters.
_error = "";
_expression = _expr.trim();
_position = (int) (0);
_variables.Initialize();
_variables.Put((Object)("x"),(Object)(_x));
if (_params.IsInitialized()) { 
{
final anywheresoftware.b4a.BA.IterableList group13 = _params.Keys();
final int groupLen13 = group13.getSize()
;int index13 = 0;
;
for (; index13 < groupLen13;index13++){
Object _key = group13.Get(index13);
// Keys are lower-cased because _parseidentifier lower-cases names, so a parameter K matches both K
// and k in the expression.
_strkey = (""+BA.ObjectToString(_key)).toLowerCase(Common.stringLocale);
_strvalue = (""+BA.ObjectToString(_params.Get(_key)));
// A decimal comma is accepted, so "2,5" is stored as "2.5".
_strvalue = _strvalue.replace(",",".");
// An invalid parameter sets the error, but the loop still goes on; only the first message is kept.
if (__c.IsNumber(_strvalue)==__c.False) { 
_seterror("Parameter '"+_strkey+"' enthält keine gültige Zahl.");
 }else {
_variables.Put((Object)(_strkey),(Object)(_strvalue));
 };
 }
};
 };
// An empty formula sets the error, so the parse below is skipped and value stays 0.
if (_expression.equals("")) { 
_seterror("Die Formel ist leer.");};
_value = 0;
if (_error.equals("")) { 
_value = _parseaddsub();};
// Any text left after a complete expression is an error; for "2 3", parsing stops at index 2, and
// the message reports position 3 because positions are shown 1-based.
_skipwhitespace();
if (_error.equals("") && _position<_expression.length()) { 
_seterror("Unerwartetes Zeichen an Position "+BA.NumberToString((_position+1))+".");};
// This catches results such as pow(10, 400), which is infinite, or asin(2), which is NaN, because
// those functions do not check their range.
if (_error.equals("") && (_isnan(_value) || _isinfinite(_value))) { 
_seterror("Das Ergebnis ist keine endliche Zahl.");};
// value is always included, even when success is false, and in that case it may be 0 or a partial
// result.
_result.Put((Object)("success"),(Object)(_error.equals("")));
_result.Put((Object)("value"),(Object)(_value));
_result.Put((Object)("error"),(Object)(_error));
if (true) return _result;
return null;
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
_error = "";
return "";
}
public boolean  _isdigit(String _ch) throws Exception{
// IsMatch must match the whole string, so each of these character tests is true only for a single
// matching character.
if (true) return __c.Regex.IsMatch("[0-9]",_ch);
return false;
}
public boolean  _isidentifierchar(String _ch) throws Exception{
if (true) return __c.Regex.IsMatch("[A-Za-z0-9_]",_ch);
return false;
}
public boolean  _isidentifierstart(String _ch) throws Exception{
if (true) return __c.Regex.IsMatch("[A-Za-z_]",_ch);
return false;
}
public boolean  _isinfinite(double _value) throws Exception{
// Only positive or negative infinity lies outside plus or minus MAX_VALUE.
if (true) return _value>Double.MAX_VALUE || _value<-Double.MAX_VALUE;
return false;
}
public boolean  _isnan(double _value) throws Exception{
// NaN is the only double that is not equal to itself.
if (true) return _value!=_value;
return false;
}
public String  _joinlist(anywheresoftware.b4a.objects.collections.List _lst,String _separator) throws Exception{
int _i = 0;
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
{
final int step2 = 1;
// An empty list gives limit -1, so the loop never runs and the result is "".
final int limit2 = (int) (_lst.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit2 ;_i = _i + step2 ) {
if (_i>0) { 
_sb.Append(_separator);};
_sb.Append(BA.ObjectToString(_lst.Get(_i)));
 }
};
if (true) return _sb.ToString();
return "";
}
public String  _geterror() throws Exception{
if (true) return _error;
return "";
}
public boolean  _acceptchar(String _ch) throws Exception{
// Compares the character at the cursor with the first character of _ch, and consumes it only when
// they match; at the end of the text it returns false.
if (_position<_expression.length() && BA.ObjectToChar(_expression.charAt(_position))==BA.ObjectToChar(_ch)) { 
_position = (int) (_position+1);
if (true) return __c.True;
 };
if (true) return __c.False;
return false;
}
public String  _generateid(String _prefix) throws Exception{
// Ids look like formula_<current millis>_<random number from 1000 upward>.
if (true) return _prefix+"_"+BA.NumberToString(__c.DateTime.getNow())+"_"+BA.NumberToString(__c.Rnd((int) (1000),(int) (9999)));
return "";
}
public anywheresoftware.b4a.objects.collections.List  _normalizeformulas(anywheresoftware.b4a.objects.collections.List _formulas) throws Exception{
anywheresoftware.b4a.objects.collections.List _result = null;
int _i = 0;
anywheresoftware.b4a.objects.collections.Map _f = null;
anywheresoftware.b4a.objects.collections.Map _np = null;
anywheresoftware.b4a.objects.collections.Map _op = null;
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
// An uninitialized input list gives an empty result list instead of an error.
if (_formulas.IsInitialized()==__c.False) { 
if (true) return _result;};
// The wrappers are reused for every element. setObject rebinds _f to each stored map, so the Puts
// below change the input maps in place, and the result holds those same map objects.
_f = new anywheresoftware.b4a.objects.collections.Map();
_np = new anywheresoftware.b4a.objects.collections.Map();
_op = new anywheresoftware.b4a.objects.collections.Map();
{
final int step5 = 1;
final int limit5 = (int) (_formulas.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit5 ;_i = _i + step5 ) {
_f.setObject((java.util.Map)(_formulas.Get(_i)));
// Elements that are not initialized are skipped, so they do not appear in the result.
if (_f.IsInitialized()==__c.False) { 
if (true) continue;};
// A missing or empty id is replaced by a freshly generated one.
if ((_f.GetDefault((Object)("id"),(Object)("")).equals((Object)("")))) { 
_f.Put((Object)("id"),(Object)(_generateid("formula")));};
// Missing keys get their defaults, and existing values are converted to strings.
_f.Put((Object)("name"),(Object)(""+BA.ObjectToString(_f.GetDefault((Object)("name"),(Object)("Formel")))));
_f.Put((Object)("description"),(Object)(""+BA.ObjectToString(_f.GetDefault((Object)("description"),(Object)("")))));
_f.Put((Object)("expression"),(Object)(""+BA.ObjectToString(_f.GetDefault((Object)("expression"),(Object)("x")))));
_f.Put((Object)("testX"),(Object)(""+BA.ObjectToString(_f.GetDefault((Object)("testX"),(Object)("1")))));
// Initialize gives a new map on each pass, so no two formulas share one parameters map.
_np.Initialize();
if (_f.ContainsKey((Object)("parameters"))) { 
_op.setObject((java.util.Map)(_f.Get((Object)("parameters"))));
if (_op.IsInitialized()) { 
{
final anywheresoftware.b4a.BA.IterableList group24 = _op.Keys();
final int groupLen24 = group24.getSize()
;int index24 = 0;
;
for (; index24 < groupLen24;index24++){
Object _key = group24.Get(index24);
// Parameter names are stored lower-case.
_np.Put((Object)((""+BA.ObjectToString(_key)).toLowerCase(Common.stringLocale)),(Object)(_op.Get(_key)));
 }
};
 };
 };
// Parameters are replaced by a lower-cased copy, and keys that differ only in case collapse into
// one entry.
_f.Put((Object)("parameters"),(Object)(_np.getObject()));
_result.Add((Object)(_f.getObject()));
 }
};
if (true) return _result;
return null;
}
public String  _serializeparameters(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
anywheresoftware.b4a.objects.collections.List _parts = null;
// A missing or empty map gives "".
if (_params.IsInitialized()==__c.False || _params.getSize()==0) { 
if (true) return "";};
_parts = new anywheresoftware.b4a.objects.collections.List();
_parts.Initialize();
{
final anywheresoftware.b4a.BA.IterableList group7 = _params.Keys();
final int groupLen7 = group7.getSize()
;int index7 = 0;
;
for (; index7 < groupLen7;index7++){
Object _key = group7.Get(index7);
_parts.Add((Object)(BA.ObjectToString(_key)+"="+BA.ObjectToString(_params.Get(_key))));
 }
};
// Produces text such as "a=1; b=2.5", which _parseparameters splits on ';' and trims, so the text
// reads back into the same map.
if (true) return _joinlist(_parts,"; ");
return "";
}
// Recursive descent: add/sub -> mul/div/mod -> power (right-associative) -> unary -> primary.
public double  _parseaddsub() throws Exception{
double _value = 0;
// The loop makes + and - left-associative: "8-3-2" is evaluated as (8-3)-2 = 3.
_value = _parsemuldiv();
while (_error.equals("")) {
_skipwhitespace();
if (_acceptchar("+")) { 
_value = _value+_parsemuldiv();
 }else 
{ if (_acceptchar("-")) { 
_value = _value-_parsemuldiv();
 }else {
if (true) break;
 }}
;
 }
;
if (true) return _value;
return 0;
}
/**
 * Expects the cursor to be on a letter or underscore, as _parseprimary has checked, so the first
 * character is consumed without a test.
 */
public double  _parseidentifier() throws Exception{
int _start = 0;
String _name = "";
anywheresoftware.b4a.objects.collections.List _args = null;
_start = _position;
_position = (int) (_position+1);
while (_position<_expression.length() && _isidentifierchar(BA.ObjectToString(_expression.charAt(_position)))) {
_position = (int) (_position+1);
 }
;
// Lower-casing lets SQRT, Sqrt and PI resolve the same way as sqrt and pi.
_name = _expression.substring(_start,_position).toLowerCase(Common.stringLocale);
_skipwhitespace();
if (_acceptchar("(")) { 
_args = new anywheresoftware.b4a.objects.collections.List();
_args.Initialize();
_skipwhitespace();
// For "f()" the argument list stays empty, and the argument count check in _callfunction then
// reports the error.
if (_acceptchar(")")==__c.False) { 
while (_error.equals("")) {
// Each argument is a full expression, so max(1+2, 4) is called with [3, 4].
_args.Add((Object)(_parseaddsub()));
_skipwhitespace();
if (_acceptchar(")")) { 
if (true) break;};
if (_acceptchar(",")==__c.False) { 
_seterror("In Funktion '"+_name+"' fehlt ',' oder ')'.");
if (true) break;
 };
 }
;
 };
if (true) return _callfunction(_name,_args);
 }else {
// pi and e are constants only when no parenthesis follows; they are checked before the variables,
// which is why _parseparameters reserves those names.
if ((_name.equals("pi"))) { 
if (true) return Math.PI;};
if ((_name.equals("e"))) { 
if (true) return Math.E;};
if (_variables.ContainsKey((Object)(_name))) { 
if (true) return (double)(BA.ObjectToNumber(_variables.Get((Object)(_name))));};
_seterror("Unbekannte Variable: "+_name);
if (true) return 0;
 };
return 0;
}
/**
 * Scans digits and dots, then allows one e or E with an optional sign, and validates the whole
 * scanned text only at the end. So "1.2.3" is consumed entirely and then rejected, and "2e" is
 * read as a malformed number, not as 2 times e.
 */
public double  _parsenumber() throws Exception{
int _start = 0;
boolean _hasexponent = false;
String _ch = "";
String _numbertext = "";
_start = _position;
_hasexponent = __c.False;
while (_position<_expression.length()) {
_ch = BA.ObjectToString(_expression.charAt(_position));
if (_isdigit(_ch) || _ch.equals(".")) { 
_position = (int) (_position+1);
 }else 
{ if ((_ch.equals("e") || _ch.equals("E")) && _hasexponent==__c.False) { 
_hasexponent = __c.True;
_position = (int) (_position+1);
if (_position<_expression.length()) { 
String _nextch = BA.ObjectToString(_expression.charAt(_position));
if (_nextch.equals("+") || _nextch.equals("-")) { 
_position = (int) (_position+1);};
 };
 }else {
if (true) break;
 }}
;
 }
;
_numbertext = _expression.substring(_start,_position);
if (__c.IsNumber(_numbertext)==__c.False) { 
_seterror("Ungültige Zahl: "+_numbertext);
if (true) return 0;
 };
if (true) return (double)(Double.parseDouble(_numbertext));
return 0;
}
/**
 * Resets _error and returns early with the entries parsed so far when it meets the first bad
 * entry, so callers must check _geterror. Example: "a=1; B=2,5" gives {a: "1", b: "2.5"}.
 */
public anywheresoftware.b4a.objects.collections.Map  _parseparameters(String _text) throws Exception{
anywheresoftware.b4a.objects.collections.Map _result = null;
anywheresoftware.b4a.objects.collections.List _entries = null;
int _i = 0;
String _entry = "";
int _pos = 0;
String _key = "";
String _value = "";
_result = new anywheresoftware.b4a.objects.collections.Map();
_result.Initialize();
_error = "";
_text = _text.trim();
if ((_text).equals("")) { 
if (true) return _result;};
// Regex.Split takes a pattern; ';' has no special meaning in a pattern, so it splits on a literal
// semicolon.
_entries = __c.ArrayToList(__c.Regex.Split(";",_text));
{
final int step10 = 1;
final int limit10 = (int) (_entries.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit10 ;_i = _i + step10 ) {
_entry = (""+(_entries.Get(_i))).trim();
if ((_entry).equals("")) { 
if (true) continue;};
_pos = _entry.indexOf("=");
// Rejects an entry with no '=', with nothing before it ("=3") or with nothing after it ("a=").
if (_pos<=0 || _pos>=_entry.length()-1) { 
_seterror("Parameter bitte als Name=Wert eintragen: "+_entry);
if (true) return _result;
 };
// The split happens at the first '=', so "a=1=2" gives the value "1=2", which then fails the
// number check.
_key = _entry.substring((int) (0),_pos).trim().toLowerCase(Common.stringLocale);
_value = _entry.substring((int) (_pos+1)).trim().replace(",",".");
if (__c.Regex.IsMatch("[A-Za-z_][A-Za-z0-9_]*",_key)==__c.False) { 
_seterror("Ungültiger Parametername: "+_key);
if (true) return _result;
 };
// A parameter named x would overwrite x in _evaluateformula, because parameters are stored after
// x; parameters named pi or e would never be reached, because constants are checked first.
if (_key.equals("x") || _key.equals("pi") || _key.equals("e")) { 
_seterror("Der Parametername '"+_key+"' ist reserviert.");
if (true) return _result;};
if (__c.IsNumber(_value)==__c.False) { 
_seterror("Ungültiger Zahlenwert beim Parameter '"+_key+"'.");
if (true) return _result;
 };
_result.Put((Object)(_key),(Object)(_value));
 }
};
if (true) return _result;
return null;
}
/**
 * Recursing on the right makes ^ right-associative: 2^3^2 = 2^9 = 512. The base comes from
 * _parseunary, so -2^2 evaluates to (-2)^2 = 4.
 */
public double  _parsepower() throws Exception{
double _value = 0;
_value = _parseunary();
_skipwhitespace();
if (_acceptchar("^")) { 
_value = __c.Power(_value,_parsepower());};
if (true) return _value;
return 0;
}
public double  _parseprimary() throws Exception{
double _value = 0;
String _ch = "";
_skipwhitespace();
if (_acceptchar("(")) { 
_value = _parseaddsub();
_skipwhitespace();
if (_acceptchar(")")==__c.False) { 
_seterror("Schließende Klammer fehlt.");};
if (true) return _value;
 }else {
// Reached when an operand is missing at the end of the text, as in "3+".
if (_position>=_expression.length()) { 
_seterror("Zahl, Variable oder Funktion erwartet.");
if (true) return 0;
 };
_ch = BA.ObjectToString(_expression.charAt(_position));
if (_isdigit(_ch) || _ch.equals(".")) { 
if (true) return _parsenumber();
 }else if(_isidentifierstart(_ch)) { 
if (true) return _parseidentifier();
 }else {
_seterror("Unerwartetes Zeichen '"+_ch+"' an Position "+BA.NumberToString((_position+1))+".");
if (true) return 0;
 };
 };
return 0;
}
/**
 * Division and modulo by zero are reported as errors instead of producing infinity or NaN. % is
 * Java's remainder, so its result takes the sign of the left operand: -7 % 3 = -1.
 */
public double  _parsemuldiv() throws Exception{
double _value = 0;
double _divisor = 0;
_value = _parsepower();
_divisor = 0;
while (_error.equals("")) {
_skipwhitespace();
if (_acceptchar("*")) { 
_value = _value*_parsepower();
 }else 
{ if (_acceptchar("/")) { 
_divisor = _parsepower();
if (_divisor==0) { 
_seterror("Division durch Null.");
 }else {
_value = _value/(double)_divisor;
 }}else 
{ if (_acceptchar("%")) { 
_divisor = _parsepower();
if (_divisor==0) { 
_seterror("Modulo durch Null.");
 }else {
_value = _value%_divisor;
 }}else {
if (true) break;
 }}}
;
 }
;
if (true) return _value;
return 0;
}
/**
 * The recursion allows repeated signs, so "--3" evaluates to 3.
 */
public double  _parseunary() throws Exception{
_skipwhitespace();
if (_acceptchar("+")) { 
if (true) return _parseunary();
 }else {
if (_acceptchar("-")) { 
if (true) return -_parseunary();
 }else {
if (true) return _parseprimary();
 };
 };
return 0;
}
public boolean  _checkargumentcount(String _functionname,anywheresoftware.b4a.objects.collections.List _args,int _expected) throws Exception{
if (_args.getSize()==_expected) { 
if (true) return __c.True;};
// Only the first error is kept, so this message appears only when no earlier error was set.
_seterror("Funktion '"+_functionname+"' erwartet "+BA.NumberToString(_expected)+" Argument(e).");
if (true) return __c.False;
return false;
}
// Keeps only the first error of an evaluation.
public String  _seterror(String _message) throws Exception{
if (_error.equals("")) { 
_error = _message;};
return "";
}
public String  _skipwhitespace() throws Exception{
String _ch = "";
while (_position<_expression.length()) {
_ch = BA.ObjectToString(_expression.charAt(_position));
// Skips spaces, tabs, carriage returns and line feeds (CRLF is a single line feed); it stops at
// the first other character or at the end of the text.
if ((_ch.equals(" ") || _ch.equals(BA.ObjectToString(__c.Chr((int) (9)))) || _ch.equals(BA.ObjectToString(__c.Chr((int) (13)))) || _ch.equals(__c.CRLF)) == false) { 
if (true) break;};
_position = (int) (_position+1);
 }
;
return "";
}
/**
 * Records the sender, but returns SubNotFound for every name, so no sub of this class is
 * dispatched through this method.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
