package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;

public class warehousestore extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public anywheresoftware.b4a.keywords.Common __c = null;
    public anywheresoftware.b4j.objects.SQL _db = null;
    public String _lasterror = "";

    public boolean  _savelocations(anywheresoftware.b4a.objects.collections.List _locations,String _areacode,String _zonecode,boolean _logactivity,String _username,String _role,String _terminal,String _note) throws Exception{
anywheresoftware.b4a.objects.collections.Map _item = null;
anywheresoftware.b4a.objects.collections.Map _seen = null;
String _code = "";
boolean _ok = false;
anywheresoftware.b4a.objects.collections.List _existing = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
String _err = "";
_lasterror = "";
if (_ensureconnected()==__c.False) { 
if (true) return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");};
// An uninitialized or empty plan is rejected before any write, so it can never deactivate every
// non-storage location.
if (_locations.IsInitialized()==__c.False || _locations.getSize()==0) { 
if (true) return _recorddatabaseerror("Die Lagerprojektierung enthält keine Lagerplätze.");};
_seen = new anywheresoftware.b4a.objects.collections.Map();
_seen.Initialize();
// Normalized codes of the new plan, used to find stored locations that were dropped
{
final anywheresoftware.b4a.BA.IterableList group4 = _locations;
final int groupLen4 = group4.getSize()
;int index4 = 0;
;
for (; index4 < groupLen4;index4++){
_item = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map)(group4.Get(index4)));
_code = _normalizecode(BA.ObjectToString(_item.GetDefault((Object)("code"),(Object)(""))));
_seen.Put((Object)(_code),(Object)(__c.True));
 }
};
// This is read before the transaction starts. Only non-storage locations are candidates for
// deactivation, so storage locations missing from the plan stay active.
_existing = _getnonstoragelocations();
try { 
_db.BeginTransaction();
{
final anywheresoftware.b4a.BA.IterableList group16 = _locations;
final int groupLen16 = group16.getSize()
;int index16 = 0;
;
for (; index16 < groupLen16;index16++){
_item = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map)(group16.Get(index16)));
_code = BA.ObjectToString(_item.GetDefault((Object)("code"),(Object)("")));
// The code is passed twice, once as the location code and once as the second-to-last argument.
// Missing fields default to level 1, type "storage" and coordinates and tolerances 0. A missing
// target becomes the string "0".
_ok = _savelocation(_code,(int)(BA.ObjectToNumber(_item.GetDefault((Object)("row"),(Object)(0)))),(int)(BA.ObjectToNumber(_item.GetDefault((Object)("column"),(Object)(0)))),(int)(BA.ObjectToNumber(_item.GetDefault((Object)("level"),(Object)(1)))),BA.ObjectToNumber(_item.GetDefault((Object)("x"),(Object)(0))),BA.ObjectToNumber(_item.GetDefault((Object)("y"),(Object)(0))),BA.ObjectToNumber(_item.GetDefault((Object)("z"),(Object)(0))),_areacode,BA.ObjectToString(_item.GetDefault((Object)("target"),(Object)(0))),BA.ObjectToNumber(_item.GetDefault((Object)("toleranceX"),(Object)(0))),BA.ObjectToNumber(_item.GetDefault((Object)("toleranceY"),(Object)(0))),BA.ObjectToNumber(_item.GetDefault((Object)("toleranceZ"),(Object)(0))),_zonecode,_code,BA.ObjectToString(_item.GetDefault((Object)("locationType"),(Object)("storage"))));
if (_ok==__c.False) { 
// The failing location's message is kept so the returned error can carry its code, e.g.
// "Lagerplatz A-01: <message>".
_err = _lasterror;
_db.Rollback();
if (true) return _recorddatabaseerror("Lagerplatz "+_code+": "+_err);
 };
 }
};
// Deactivate non-storage locations that are no longer part of the plan
{
final anywheresoftware.b4a.BA.IterableList group31 = _existing;
final int groupLen31 = group31.getSize()
;int index31 = 0;
;
for (; index31 < groupLen31;index31++){
_m = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map)(group31.Get(index31)));
_code = _normalizecode(BA.ObjectToString(_m.GetDefault((Object)("code"),(Object)(""))));
// Stored rows with a blank code are skipped and never deactivated.
if (_code.equals("") == false) { 
if (_seen.ContainsKey((Object)(_code))==__c.False) { 
_db.ExecNonQuery2("UPDATE locations SET active = 0 WHERE code = ? AND location_type <> 'storage'",__c.ArrayToList(new String[]{_code}));
 };
 };
 }
};
if (_logactivity) { 
// The activity entry is written inside the transaction, so a logging failure rolls back the whole
// save.
_addactivity(_username,_role,_terminal,"Lagerstruktur gespeichert","warehouse","locations","Lagerplätze","",""+BA.NumberToString(_locations.getSize()),_note);};
// The transaction is committed only after every location and the deactivations have succeeded.
_db.TransactionSuccessful();
if (true) return __c.True;
 } 
       catch (Exception e47) {
			ba.setLastException(e47);
try { 
// A failing rollback is only logged. The error returned below then comes from the rollback rather
// than from the first failure.
_db.Rollback();
 } 
       catch (Exception e51) {
			ba.setLastException(e51);
__c.LogImpl("2169738279",__c.LastException(ba).getMessage(),0);
 };
if (true) return _recorddatabaseerror(__c.LastException(ba).getMessage());
 };
return false;
}
public boolean  _upsertmaterial(String _code,String _name,String _description,String _unit,double _minstock) throws Exception{
int _count = 0;
String _c = "";
String _n = "";
String _d = "";
String _u = "";
_lasterror = "";
_c = _normalizecode(_code);
_n = _name.trim();
_d = _description.trim();
_u = _unit.trim();
if (_ensureconnected()==__c.False) { 
if (true) return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");};
if (_c.equals("")) { 
if (true) return _recorddatabaseerror("Materialnummer fehlt.");};
if (_n.equals("")) { 
if (true) return _recorddatabaseerror("Materialbezeichnung fehlt.");};
// Zero is an allowed minimum stock. Only negative values are rejected.
if (_minstock<0) { 
if (true) return _recorddatabaseerror("Der Mindestbestand darf nicht negativ sein.");};
try { 
// COUNT comes back as text and is parsed as a double before being truncated to int.
_count = (int)(Double.parseDouble(_db.ExecQuerySingleResult2("SELECT COUNT(*) FROM materials WHERE code = ?",__c.ArrayToList(new String[]{_c}))));
if (_count>0) { 
// Updating an existing material also reactivates it.
_db.ExecNonQuery2("UPDATE materials SET name = ?, description = ?, unit = ?, min_stock = ?, active = 1 WHERE code = ?",__c.ArrayToList(new Object[]{(Object)(_n),(Object)(_d),(Object)(_u),(Object)(_minstock),(Object)(_c)}));
 }else {
_db.ExecNonQuery2("INSERT INTO materials(code, name, description, unit, min_stock, active) VALUES(?, ?, ?, ?, ?, 1)",__c.ArrayToList(new Object[]{(Object)(_c),(Object)(_n),(Object)(_d),(Object)(_u),(Object)(_minstock)}));
 };
if (true) return __c.True;
 } 
       catch (Exception e24) {
			ba.setLastException(e24);
if (true) return _recorddatabaseerror(__c.LastException(ba).getMessage());
 };
return false;
}
public boolean  _savematerialfields(String _code,String _name,String _description,String _unit,double _minstock,anywheresoftware.b4a.objects.collections.Map _customvalues) throws Exception{
boolean _ok = false;
anywheresoftware.b4a.BA.IterableList _keys = null;
String _k = "";
String _err = "";
_lasterror = "";
if (_ensureconnected()==__c.False) { 
if (true) return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");};
try { 
_db.BeginTransaction();
// This runs inside this method's transaction, so the material row and its custom values are saved
// or rolled back together.
_ok = _upsertmaterial(_code,_name,_description,_unit,_minstock);
if (_ok==__c.False) { 
_err = _lasterror;
_db.Rollback();
if (true) return _recorddatabaseerror(_err);
 };
// With an empty map only the material row is written.
_keys = _customvalues.Keys();
{
final anywheresoftware.b4a.BA.IterableList group7 = _keys;
final int groupLen7 = group7.getSize()
;int index7 = 0;
;
for (; index7 < groupLen7;index7++){
_k = BA.ObjectToString(group7.Get(index7));
// Custom values are stored under the code as given, while _upsertmaterial works with the
// normalized code.
_ok = _savecustomvalue("material",_code,_k,BA.ObjectToString(_customvalues.Get((Object)(_k))));
if (_ok==__c.False) { 
_err = _lasterror;
_db.Rollback();
if (true) return _recorddatabaseerror("Feld "+_k+": "+_err);
 };
 }
};
_db.TransactionSuccessful();
if (true) return __c.True;
 } 
       catch (Exception e23) {
			ba.setLastException(e23);
try { 
_db.Rollback();
 } 
       catch (Exception e26) {
			ba.setLastException(e26);
__c.LogImpl("2169082903",__c.LastException(ba).getMessage(),0);
 };
if (true) return _recorddatabaseerror(__c.LastException(ba).getMessage());
 };
return false;
}
// True if an active storage location with this code exists
public boolean  _locationexists(String _code) throws Exception{
// Inactive codes and non-storage locations both give false.
return Double.parseDouble(_db.ExecQuerySingleResult2("SELECT COUNT(*) FROM locations WHERE code = ? AND active = 1 AND location_type = 'storage'",__c.ArrayToList(new String[]{_normalizecode(_code)}))) > 0.0;
}
// Checks server, credentials and the target database; the result map comes from _createresult
public Map  _testconnection(String _dbtype,String _host,int _port,String _database,String _username,String _password,boolean _allowcreate) throws Exception{
String _type = "";
String _h = "";
String _dbname = "";
String _admindb = "";
boolean _exists = false;
String _message = "";
SQL _adminsql = null;
SQL _targetsql = null;
_type = _normalizedbtype(_dbtype);
_h = _host.trim();
_dbname = _database.trim();
if (_h.equals("")) { 
if (true) return _createresult(__c.False,"Bitte einen Server oder Host eintragen.",__c.False);};
// Valid TCP ports are 1 to 65535. Zero and negative values are rejected.
if (_port<=0 || _port>65535) { 
if (true) return _createresult(__c.False,"Der Port muss zwischen 1 und 65535 liegen.",__c.False);};
if (_isvaliddatabasename(_dbname)==__c.False) { 
if (true) return _createresult(__c.False,"Der Datenbankname darf nur Buchstaben, Zahlen und Unterstriche enthalten.",__c.False);};
// Database used to reach the server before the target database is looked up
switch (BA.switchObjectToInt(_type,"mysql","postgresql","mssql")) {
case 0: {
_admindb = "";
 break; }
case 1: {
_admindb = "postgres";
 break; }
case 2: {
_admindb = "master";
 break; }
default: {
if (true) return _createresult(__c.False,"Unbekanntes Datenbanksystem.",__c.False);
 break; }
}
;
_adminsql = new SQL();
_targetsql = new SQL();
try { 
_adminsql.Initialize2(_getdriverclass(_type),_buildjdbcurl(_type,_h,_port,_admindb),_username,_password);
if ((""+_adminsql.ExecQuerySingleResult("SELECT 1")).trim().equals("")) { 
if (true) return _createresult(__c.False,"Der Server antwortet nicht auf die Prüfabfrage.",__c.False);};
_exists = false;
switch (BA.switchObjectToInt(_type,"mysql","postgresql","mssql")) {
case 0: {
_exists = Double.parseDouble(_adminsql.ExecQuerySingleResult2("SELECT COUNT(*) FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?",__c.ArrayToList(new String[]{_dbname}))) > 0.0;
 break; }
case 1: {
_exists = Double.parseDouble(_adminsql.ExecQuerySingleResult2("SELECT COUNT(*) FROM pg_database WHERE datname = ?",__c.ArrayToList(new String[]{_dbname}))) > 0.0;
 break; }
case 2: {
// SQL Server is checked with a literal instead of a parameter. The name has already passed the
// letter, digit and underscore check, and quotes are doubled as well.
_exists = Double.parseDouble(_adminsql.ExecQuerySingleResult("SELECT CASE WHEN DB_ID(N'"+_dbname.replace("'","''")+"') IS NULL THEN 0 ELSE 1 END")) > 0.0;
 break; }
}
;
if (_exists) { 
_targetsql.Initialize2(_getdriverclass(_type),_buildjdbcurl(_type,_h,_port,_dbname),_username,_password);
if ((""+_targetsql.ExecQuerySingleResult("SELECT 1")).trim().equals("")) { 
// The third flag is true here because the database was found.
if (true) return _createresult(__c.False,"Die Datenbank ist vorhanden, antwortet aber nicht auf die Prüfabfrage.",__c.True);};
_targetsql.Close();
_adminsql.Close();
if (true) return _createresult(__c.True,"Verbindung und Datenbankzugriff erfolgreich geprüft.",__c.True);
 };
_adminsql.Close();
if (_allowcreate) { 
// This is reported as success with the flag false, so the caller knows the database still has to
// be created.
if (true) return _createresult(__c.True,"Server und Zugangsdaten sind gültig. Die Datenbank wird im nächsten Schritt neu angelegt.",__c.False);};
if (true) return _createresult(__c.False,"Die angegebene Datenbank wurde auf dem Server nicht gefunden.",__c.False);
 } 
       catch (Exception e60) {
			ba.setLastException(e60);
// The message is translated before the close attempts because a failing close replaces the last
// exception.
_message = _translatedrivererror(_type,__c.LastException(ba).getMessage());
try { 
// Both connections are closed even if they were never opened. Close failures are only logged.
_targetsql.Close();
 } 
       catch (Exception e63) {
			ba.setLastException(e63);
__c.LogImpl("2167706680",__c.LastException(ba).getMessage(),0);
 };
try { 
_adminsql.Close();
 } 
       catch (Exception e68) {
			ba.setLastException(e68);
__c.LogImpl("2167706685",__c.LastException(ba).getMessage(),0);
 };
if (true) return _createresult(__c.False,_message,__c.False);
 };
return null;
}
// Only letters, digits and underscores are accepted
public boolean  _isvaliddatabasename(String _name) throws Exception{
int _i = 0;
// Blank names are rejected. Any inner whitespace fails the character check below.
if (_name.trim().equals("")) { 
if (true) return __c.False;};
for (_i = 0; _i <= _name.length()-1; _i++) {
// Only ASCII letters count, so umlauts and other accented letters are rejected.
if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_".contains(BA.ObjectToString(_name.charAt(_i)))==__c.False) { 
if (true) return __c.False;};
 }
;
return __c.True;
}
// Writes an activity entry; failures are reported through _lasterror instead of being thrown
public boolean  _addactivitysafe(String _username,String _role,String _terminal,String _action,String _module,String _objecttype,String _objectname,String _oldvalue,String _newvalue,String _note) throws Exception{
_lasterror = "";
if (_ensureconnected()==__c.False) { 
if (true) return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");};
try { 
_addactivity(_username,_role,_terminal,_action,_module,_objecttype,_objectname,_oldvalue,_newvalue,_note);
if (true) return __c.True;
 } 
       catch (Exception e9) {
			ba.setLastException(e9);
if (true) return _recorddatabaseerror(__c.LastException(ba).getMessage());
 };
return false;
}
@Override
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// No sub is dispatched by name. Every call returns SubNotFound.
return BA.SubDelegator.SubNotFound;
}
}
