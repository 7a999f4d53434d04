package b4j.PamaGlawe;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;

/**
 * Manages stock rows, automation orders and audit entries over one SQL connection. Supported
 * database types are mysql, postgresql and mssql.
 */
public class warehousestore extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public Common __c = null;
    public SQL _db = null;
    public boolean _connected = false;
    public String _lasterror = "";
    public String _databasetype = "";
    public String _address = "";
    public String _connectionurl = "";
    public String _dburl = "";
    public int _port = 0;
    public String _databasename = "";
    public String _lastbatch = "";
    public String _lastlocation = "";
    public long _lastchecktime = 0L;
    public String  _addstock(String _lagerplatz,String _materialnummer,String _charg,double _menge,String _mhd) throws Exception{
        int _vorhanden = 0;
_vorhanden = (int)(Double.parseDouble(_db.ExecQuerySingleResult2("SELECT COUNT(*) FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new String[]{_lagerplatz,_materialnummer,_charg}))));
// An existing row for the same location, material and batch is topped up instead of being
// duplicated.
if (_vorhanden>0) { 
// An empty expiry date keeps the stored one. Only a given date overwrites it.
if ((_mhd).equals("") == false) { 
_db.ExecNonQuery2("UPDATE inventory SET quantity = quantity + ?, expiry_date = ?, updated_at = ? WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new Object[]{(Object)(_menge),(Object)(_mhd),(Object)(_currenttimestamp()),(Object)(_lagerplatz),(Object)(_materialnummer),(Object)(_charg)}));
 }else {
_db.ExecNonQuery2("UPDATE inventory SET quantity = quantity + ?, updated_at = ? WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new Object[]{(Object)(_menge),(Object)(_currenttimestamp()),(Object)(_lagerplatz),(Object)(_materialnummer),(Object)(_charg)}));
 };
 }else {
// A new row starts with nothing reserved. Its expiry date may be the empty string.
_db.ExecNonQuery2("INSERT INTO inventory(location_code, material_code, batch, quantity, expiry_date, reserved_quantity, updated_at) VALUES(?, ?, ?, ?, ?, 0, ?)",Common.ArrayToList(new Object[]{(Object)(_lagerplatz),(Object)(_materialnummer),(Object)(_charg),(Object)(_menge),(Object)(_mhd),(Object)(_currenttimestamp())}));
 };
 // Remove the stock row once both quantity and reservation are used up
_db.ExecNonQuery2("DELETE FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ? AND quantity <= 0.0000001 AND reserved_quantity <= 0.0000001",Common.ArrayToList(new Object[]{(Object)(_lagerplatz),(Object)(_materialnummer),(Object)(_charg)}));
return "";
}
public String  _class_globals() throws Exception{
_db = new SQL();
_connected = false;
_lasterror = "";
_databasetype = "";
_address = "";
_connectionurl = "";
_dburl = "";
_port = (int) (0);
_databasename = "";
_lastbatch = "";
_lastlocation = "";
_lastchecktime = 0L;
return "";
}
public String  _closedatabase() throws Exception{
if (_connected) { 
try { 
_db.Close();
 } 
       catch (Exception e4) {
			ba.setLastException(e4);Common.LogImpl("2167903237",Common.LastException(ba).getMessage(),0);
 };
 };
// The state is reset even when closing fails, so later calls treat the connection as closed.
_connected = Common.False;
_connectionurl = "";
return "";
}
public boolean  _completeorder(Map _active,int _status,int _error,boolean _destinationconfirmed) throws Exception{
double _menge = 0;
String _quellplatz = "";
String _zielplatz = "";
String _material = "";
String _charg = "";
String _auftragsnummer = "";
double _bestand = 0;
double _reserviert = 0;
_menge = BA.ObjectToNumber(_active.GetDefault((Object)("quantity"),(Object)(0)));
_quellplatz = BA.ObjectToString(_active.GetDefault((Object)("source"),(Object)("")));
_zielplatz = BA.ObjectToString(_active.GetDefault((Object)("target"),(Object)("")));
_material = BA.ObjectToString(_active.GetDefault((Object)("material"),(Object)("")));
_charg = BA.ObjectToString(_active.GetDefault((Object)("batch"),(Object)("")));
_auftragsnummer = BA.ObjectToString(_active.GetDefault((Object)("orderNo"),(Object)("")));
_bestand = (double)(Double.parseDouble(_db.ExecQuerySingleResult2("SELECT COALESCE(quantity, 0) FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new String[]{_quellplatz,_material,_charg}))));
_reserviert = (double)(Double.parseDouble(_db.ExecQuerySingleResult2("SELECT COALESCE(reserved_quantity, 0) FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new String[]{_quellplatz,_material,_charg}))));
// Both the stock and the reservation must cover the quantity, with a 0.0000001 tolerance for
// floating rounding. Example: quantity 5, stock 4.99999995, reserved 5 passes; stock 4.9 fails and
// nothing is booked.
if (_bestand+0.0000001<_menge || _reserviert+0.0000001<_menge) { 
return _recorddatabaseerror("Bestand oder Reservierung reicht für den bestätigten RBG-Abschluss nicht aus.");
 };
// The same amount comes off quantity and reserved_quantity, so the reservation made when the order
// was created is released as the goods leave.
_db.ExecNonQuery2("UPDATE inventory SET quantity = quantity - ?, reserved_quantity = reserved_quantity - ?, updated_at = ? WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new Object[]{(Object)(_menge),(Object)(_menge),(Object)(_currenttimestamp()),(Object)(_quellplatz),(Object)(_material),(Object)(_charg)}));
// This runs after the decrement so that a fully emptied and unreserved row is removed in the same
// step.
_db.ExecNonQuery2("DELETE FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ? AND quantity <= 0.0000001 AND reserved_quantity <= 0.0000001",Common.ArrayToList(new Object[]{(Object)(_quellplatz),(Object)(_material),(Object)(_charg)}));
// The movement is always booked as OUT. The operator defaults to "RBG", and the comment shows
// whether the target was confirmed after an abort.
_db.ExecNonQuery2("INSERT INTO movements(event_time, movement_type, material_code, batch, quantity, from_location, to_location, operator_name, comment) VALUES(?, 'OUT', ?, ?, ?, ?, ?, ?, ?)",Common.ArrayToList(new Object[]{(Object)(_currenttimestamp()),(Object)(_material),(Object)(_charg),(Object)(_menge),(Object)(_quellplatz),(Object)(_zielplatz),(Object)(_active.GetDefault((Object)("operator"),(Object)("RBG"))),(Object)((_destinationconfirmed ? ("RBG-Ziel nach Abbruch/Havarie bestätigt · "+_auftragsnummer) : ("RBG-Auftrag abgeschlossen · "+_auftragsnummer)))}));
// The order is looked up only by order number. The status and error codes reported for it are
// stored unchanged.
_db.ExecNonQuery2("UPDATE automation_orders SET status = 'COMPLETED', status_word = ?, error_code = ?, completed_at = ? WHERE order_no = ?",Common.ArrayToList(new Object[]{(Object)(_status),(Object)(_error),(Object)(_currenttimestamp()),(Object)(_auftragsnummer)}));
_writeauditlog("SYSTEM-RBG","RBG-Rückmeldung","SPS / RBG","RBG-Auslagerung abgeschlossen","automation_order",_auftragsnummer,"Menge","Reserviert "+BA.NumberToString(_menge),"Ausgebucht "+BA.NumberToString(_menge),"Material="+_material+"; Charge="+_charg+"; Von="+_quellplatz+"; Nach="+_zielplatz);
return Common.True;
}
public String  _getlasterror2() throws Exception{
return _connectionurl;
}
public Map  _createresult(boolean _success,String _message,boolean _databaseexists) throws Exception{
return Common.createMap(new Object[] {(Object)("success"),(Object)(_success),(Object)("message"),(Object)(_message),(Object)("databaseExists"),(Object)(_databaseexists)});
}
public boolean  _constraintexists(String _name) throws Exception{
String _sql = "";
// The type must match one of these lowercase names exactly. Each query counts only constraints in
// the current database or schema.
switch (BA.switchObjectToInt(_databasetype,"mysql","postgresql","mssql")) {
case 0: {
_sql = "SELECT COUNT(*) FROM information_schema.TABLE_CONSTRAINTS WHERE CONSTRAINT_SCHEMA = DATABASE() AND CONSTRAINT_NAME = ?";
 break; }
case 1: {
_sql = "SELECT COUNT(*) FROM information_schema.table_constraints WHERE constraint_schema = current_schema() AND constraint_name = ?";
 break; }
case 2: {
_sql = "SELECT COUNT(*) FROM information_schema.table_constraints WHERE constraint_catalog = DB_NAME() AND constraint_name = ?";
 break; }
default: {
 // Unknown database type: constraints cannot be looked up
return Common.False;
 }
}
;
return Double.parseDouble(_db.ExecQuerySingleResult2(_sql,Common.ArrayToList(new String[]{_name})))>0;
}
public boolean  _correctexpiry(String _rawlocation,String _rawmaterial,String _rawbatch,String _rawexpirydate,String _role,String _operator,String _stationtype,String _station) throws Exception{
int _affectedrows = 0;
String _oldvalue = "";
String _lagerplatz = "";
String _materialnummer = "";
String _charge = "";
String _mhd = "";
_lasterror = "";
_affectedrows = 0;
_oldvalue = "";
// Location and material are normalized, but the batch is only trimmed, so batch matching is exact.
_lagerplatz = _normalizecode(_rawlocation);
_materialnummer = _normalizecode(_rawmaterial);
_charge = _rawbatch.trim();
_mhd = _rawexpirydate.trim();
if (__c.Not(_ensureconnected())) { 
return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");};
if ((_lagerplatz).equals("") || (_materialnummer).equals("") || (_charge).equals("")) { 
return _recorddatabaseerror("Lagerplatz, Material oder Charge fehlt.");};
 // Expiry date must be given as yyyy-MM-dd
if (__c.Not(__c.Regex.IsMatch("^[0-9]{4}-[0-9]{2}-[0-9]{2}$",_mhd))) { 
return _recorddatabaseerror("Bitte ein gültiges MHD auswählen.");};
try { 
final int _vorhanden = (int)(Double.parseDouble(_db.ExecQuerySingleResult2("SELECT COUNT(*) FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new String[]{_lagerplatz,_materialnummer,_charge}))));
if (_vorhanden==0) { 
return _recorddatabaseerror("Der ausgewählte Chargenbestand wurde nicht gefunden.");};
// COALESCE makes a missing expiry date compare as the empty string.
_oldvalue = ""+_db.ExecQuerySingleResult2("SELECT COALESCE(expiry_date, '') FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new String[]{_lagerplatz,_materialnummer,_charge}));
// An unchanged date returns success without an update or an audit entry.
if ((_oldvalue).equals(_mhd)) { 
return Common.True;};
// The update and its audit entry commit together or are rolled back together.
_db.BeginTransaction();
_db.ExecNonQuery2("UPDATE inventory SET expiry_date = ?, updated_at = ? WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new Object[]{(Object)(_mhd),(Object)(_currenttimestamp()),(Object)(_lagerplatz),(Object)(_materialnummer),(Object)(_charge)}));
_writeauditlog(_operator,_role,_stationtype,"MHD korrigiert","inventory",_lagerplatz+"|"+_materialnummer+"|"+_charge,"MHD",_oldvalue,_mhd,_station.trim());
_db.TransactionSuccessful();
return Common.True;
 } 
       catch (Exception e13) {
			ba.setLastException(e13);
// A failing rollback is only logged, so the original error message is still returned.
try { 
_db.Rollback();
 } 
       catch (Exception e18) {
			ba.setLastException(e18);Common.LogImpl("2170721309",Common.LastException(ba).getMessage(),0);
 };
return _recorddatabaseerror(Common.LastException(ba).getMessage());
 }
}
public boolean  _createorder(String _auftragsnummer,String _auftragstyp,String _materialnummer,String _charg,double _menge,String _quellplatz,String _zielplatz,String _disponent,String _role,String _stationtype,String _station) throws Exception{
int _aktiv = 0;
double _verfuegbar = 0;
String _type = "";
String _material = "";
String _batch = "";
String _source = "";
String _target = "";
String _orderNo = "";
_lasterror = "";
_orderNo = _auftragsnummer.trim();
_type = _auftragstyp.trim().toUpperCase(Common.stringLocale);
_material = _normalizecode(_materialnummer);
_batch = _charg.trim();
_source = _normalizecode(_quellplatz);
_target = _normalizecode(_zielplatz);
_verfuegbar = 0;
// Only the connected flag is checked here, and all validation happens before the transaction
// opens.
if (Common.Not(_connected)) { 
return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");};
if ((_orderNo).equals("")) { 
return _recorddatabaseerror("Auftragsnummer fehlt.");};
// Zero and negative quantities are rejected, so the reservation below can only grow.
if (_menge<=0) { 
return _recorddatabaseerror("Die Menge muss groesser als 0 sein.");};
if (__c.Not(_materialexists(_material))) { 
return _recorddatabaseerror("Material ist nicht angelegt: "+_material);};
if (__c.Not(_isstoragelocation(_source))) { 
return _recorddatabaseerror("Quelllagerplatz ist nicht angelegt: "+_source);};
if (__c.Not(_isactivenonstoragelocation(_target))) { 
return _recorddatabaseerror("Externes Transportziel ist nicht angelegt: "+_target);};
// An empty type is defaulted only after validation and is never rejected.
if ((_type).equals("")) { 
_type = "OUTBOUND";};
try { 
_db.BeginTransaction();
 // Only one open automation order is allowed at a time
_aktiv = (int)(Double.parseDouble(_db.ExecQuerySingleResult("SELECT COUNT(*) FROM automation_orders WHERE status IN ('CREATED', 'SUBMITTED', 'ACCEPTED', 'RUNNING', 'CANCEL_REQUESTED', 'RECOVERY_REQUIRED')")));
if (_aktiv>0) { 
// The transaction is already open, so every early return inside it must roll back first.
_db.Rollback();
return _recorddatabaseerror("Es ist bereits ein RBG-Fahrauftrag offen.");};
 // Touch the stock row so it is locked for this transaction
_db.ExecNonQuery2("UPDATE inventory SET updated_at = updated_at WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new Object[]{(Object)(_source),(Object)(_material),(Object)(_batch)}));
// Availability is read only after the row is touched, so it cannot change before the reservation
// below.
_verfuegbar = _getavailablequantity(_source,_material,_batch);
// The same 0.0000001 tolerance as on completion lets rounding residue count as enough stock.
if (_verfuegbar+0.0000001<_menge) { 
_db.Rollback();
// The available amount is shown with one to three decimals and grouping.
return _recorddatabaseerror("Nicht genuegend verf\u00fcgbarer Bestand. Verfuegbar: "+Common.NumberFormat2(_verfuegbar,(int) (1),(int) (3),(int) (0),Common.True));};
final String _now = _currenttimestamp();
_db.ExecNonQuery2("UPDATE inventory SET reserved_quantity = reserved_quantity + ?, updated_at = ? WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new Object[]{(Object)(_menge),(Object)(_now),(Object)(_source),(Object)(_material),(Object)(_batch)}));
// The order is stored directly as SUBMITTED, with created and submitted set to one timestamp. The
// later timestamps start as empty strings.
_db.ExecNonQuery2("INSERT INTO automation_orders(order_no, order_type, material_code, batch, quantity, source_code, target_code, status, status_word, error_code, operator_name, created_at, submitted_at, accepted_at, started_at, completed_at, comment) VALUES(?, ?, ?, ?, ?, ?, ?, 'SUBMITTED', 0, 0, ?, ?, ?, '', '', '', ?)",Common.ArrayToList(new Object[]{(Object)(_orderNo),(Object)(_type),(Object)(_material),(Object)(_batch),(Object)(_menge),(Object)(_source),(Object)(_target),(Object)(_disponent.trim()),(Object)(_now),(Object)(_now),(Object)(_station.trim())}));
_writeauditlog(_role,_disponent,_stationtype,"RBG-Fahrauftrag gesendet","automation_order",_orderNo,"Menge","",""+BA.NumberToString(_menge),"Typ="+_type+"; Material="+_material+"; Charge="+_batch+"; Von="+_source+"; Nach="+_target+"; "+_station.trim());
_db.TransactionSuccessful();
return Common.True;
 } 
       catch (Exception e39) {
			ba.setLastException(e39);
try { 
_db.Rollback();
 } 
       catch (Exception e44) {
			ba.setLastException(e44);Common.LogImpl("2170197039",Common.LastException(ba).getMessage(),0);
 };
return _recorddatabaseerror(Common.LastException(ba).getMessage());
 }
}
}
