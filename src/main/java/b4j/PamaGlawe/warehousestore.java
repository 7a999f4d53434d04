/*
 * Keeps warehouse stock, automation orders, custom fields and an audit trail in one relational
 * database reached through the single SQL connection in _database. A caller opens it with
 * _connectsqlite or _connectserver, optionally after _testconnection or _createdatabase; both
 * connect paths run _createtables, which builds or migrates the schema and closes the connection
 * again when it fails. Most write methods clear _lasterror, probe the link with _ensureconnected,
 * normalize codes with _normalizecode, then change rows inside a transaction and add an audit_log
 * row through _writeauditlog before committing. Automation orders reserve stock in _createorder
 * and are moved on by _updateorderstatus, _cancelautomationorder and _resolvehavarie, which share
 * _loadorder, _completeorder and _releasereservedquantity. Failures come back as false with a
 * message in _lasterror, and read methods return possibly empty collections.
 */
package b4j.PamaGlawe;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.SQL;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Manages stock rows, automation orders and audit entries over one SQL connection.
 * FlexLager warehouse database store for SQLite, MySQL, PostgreSQL and
 * Microsoft SQL Server. The read methods return an empty or partly filled
 * collection and leave the error text in _lasterror instead of throwing.
 * Operations report failures by returning _recorddatabaseerror's result rather than throwing, and
 * most clear _lasterror first.
 */
public class warehousestore extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by every instance of the class: innerInitialize fills it from the first instance's BA
     * and hands the same table to every later instance, so the sub lookup by reflection runs once
     * per process.
     */
    public static HashMap<String, Method> htSubs;
    public Common __c = null;
    /**
     * The one connection used by every query of the store; _class_globals creates the wrapper,
     * _connectsqlite, _connectserver and _ensureconnected initialize it, and _closedatabase closes
     * it. _testconnection and _createdatabase work on their own SQL objects, so probing a server
     * does not touch it.
     */
    public SQL _database = null;
    /**
     * Set true only after a successful initialize in _connectsqlite or _connectserver, and false
     * by _closedatabase or a failed connect. _ensureconnected refuses to query while it is false
     * and never changes it, so a failed reconnect leaves it true.
     */
    public boolean _connected = false;
    /**
     * Text of the last failure, read through _getlasterror or _getlasterror2. It is filled by
     * _recorddatabaseerror, by the catch blocks of the read methods and by _ensureconnected;
     * callers that chain several steps copy it before calling _recorddatabaseerror again, because
     * that call overwrites it.
     */
    public String _lasterror = "";
    // sqlite, mysql, postgresql or mssql
    public String _databasetype = "";
    // short connection description for display
    public String _address = "";
    public String _connectionurl = "";
    /**
     * Together with _port, _databasename, _username and _password this holds the server parameters
     * stored by _connectserver; _ensureconnected reuses them to reopen a dropped connection, and
     * _connectsqlite empties them so no reconnect is attempted for a file database.
     */
    public String _host = "";
    public int _port = 0;
    public String _databasename = "";
    public String _username = "";
    public String _password = "";
    /**
     * Time of the last reconnect attempt in DateTime milliseconds; _ensureconnected skips new
     * attempts within 1500 ms of it, and _connectserver resets it to 0 so the first reconnect
     * after connecting is not delayed.
     */
    public long _lastcheckmillis = 0L;
    public main _main = null;
    public communicationtableeditor _communicationtableeditor = null;
    public pixelimageeditor _pixelimageeditor = null;
    public uifeedback _uifeedback = null;
    public uitranslationcatalog _uitranslationcatalog = null;

	/**
	 * Creates the FxBA bridge on first use, reusing the static sub table, and then runs
	 * _class_globals: through reflection when the shell-mode runtime check is set, otherwise by
	 * raising the class_globals event. _initialize calls this before setting its own defaults, so
	 * the values it sets afterwards win over those of _class_globals.
	 */
	private void innerInitialize(BA ba) throws Exception {
		if (this.ba == null) {
			this.ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.warehousestore", this);
			if (htSubs == null) {
                    this.ba.loadHtSubs(this.getClass());
                    htSubs = this.ba.htSubs;
                }
                this.ba.htSubs = htSubs;
		}
		if (BA.isShellModeRuntimeCheck(this.ba)) {
			this.getClass().getMethod("_class_globals", warehousestore.class).invoke(this, new Object[] {null});
		}
        else
            this.ba.raiseEvent2(null, true, "class_globals", false);
	}
/**
 * Applies a status report from the automation side to one order. The report text is trimmed and
 * upper-cased, so "running " counts as RUNNING. The order is loaded before any transaction, and a
 * query error there is thrown rather than recorded. Reports for COMPLETED or CANCELLED orders and
 * a repeated RECOVERY_REQUIRED return true without writing; every other known report runs in one
 * transaction, so stock, order row and audit row change together or not at all.
 */
public boolean  _updateorderstatus(String _orderno,String _status,int _statusword,int _errorcode) throws Exception{
_lasterror = "";
_orderno = _orderno.trim();
_status = _status.trim().toUpperCase(Common.stringLocale);
if (!_ensureconnected()) {
return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");}
Map _order = _loadorder(_orderno);
if (_order.getSize() == 0) {
return _recorddatabaseerror("Unbekannter RBG-Fahrauftrag: " + _orderno);}
String _currentstatus = BA.ObjectToString(_order.GetDefault("status", ""));
// Orders that are already finished accept no further feedback
if (_currentstatus.equals("COMPLETED") || _currentstatus.equals("CANCELLED")) {
return true;
 }
// A second recovery report returns here before the update in case 5, so the status word and error
// code of the first recovery report are the ones kept.
if (_currentstatus.equals("RECOVERY_REQUIRED") && _status.equals("RECOVERY_REQUIRED")) {
return true;
 }
try {
_database.BeginTransaction();
// The index follows the literals in order: ACCEPTED 0, RUNNING 1, COMPLETED 2, CANCELLED_TARGET 3,
// CANCELLED_SOURCE 4, RECOVERY_REQUIRED 5. Any other text falls to the default branch, which rolls
// back and records an unknown status.
switch (BA.switchObjectToInt(_status,"ACCEPTED","RUNNING","COMPLETED","CANCELLED_TARGET","CANCELLED_SOURCE","RECOVERY_REQUIRED")) {
case 0: {
// ACCEPTED is stored only while the order is still SUBMITTED; from any later state the report
// changes nothing, yet the empty transaction is still committed and true returned.
if (_currentstatus.equals("SUBMITTED")) {
_database.ExecNonQuery2("UPDATE automation_orders SET status = 'ACCEPTED', status_word = ?, error_code = ?, accepted_at = ? WHERE order_no = ?",Common.ArrayToList(new Object[] {_statusword,_errorcode,_currenttimestamp(),_orderno}));
 }
 break; }
case 1: {
// A RUNNING report on an order that is already RUNNING, CANCEL_REQUESTED or RECOVERY_REQUIRED only
// refreshes status word and error code, so a pending cancel or an open recovery is not overwritten
// and started_at keeps its first value. From any other open state it sets RUNNING and stamps
// started_at.
if (_currentstatus.equals("RUNNING")) {
_database.ExecNonQuery2("UPDATE automation_orders SET status_word = ?, error_code = ? WHERE order_no = ?",Common.ArrayToList(new Object[] {_statusword,_errorcode,_orderno}));
 } else if (_currentstatus.equals("CANCEL_REQUESTED") || _currentstatus.equals("RECOVERY_REQUIRED")) {
_database.ExecNonQuery2("UPDATE automation_orders SET status_word = ?, error_code = ? WHERE order_no = ?",Common.ArrayToList(new Object[] {_statusword,_errorcode,_orderno}));
 } else {
_database.ExecNonQuery2("UPDATE automation_orders SET status = 'RUNNING', status_word = ?, error_code = ?, started_at = ? WHERE order_no = ?",Common.ArrayToList(new Object[] {_statusword,_errorcode,_currenttimestamp(),_orderno}));
 }
 break; }
case 2:
case 3: {
// Both reports book the reserved amount out of the source through _completeorder; only
// CANCELLED_TARGET passes true, which changes the movement comment to say the target was confirmed
// after a cancel or recovery. On false the message is already in _lasterror, so only the rollback
// is left here.
if (!_completeorder(_order,_statusword,_errorcode,_status.equals("CANCELLED_TARGET"))) {
_database.Rollback();
return false;
 }
 break; }
case 4: {
// The material stayed at the source: the reservation is released while quantity stays, then the
// order is closed as CANCELLED with completed_at set. A reservation that is no longer fully
// present makes the whole report fail and roll back.
if (!_releasereservedquantity(_order)) {
_database.Rollback();
return false;
 }
_database.ExecNonQuery2("UPDATE automation_orders SET status = 'CANCELLED', status_word = ?, error_code = ?, completed_at = ? WHERE order_no = ?",Common.ArrayToList(new Object[] {_statusword,_errorcode,_currenttimestamp(),_orderno}));
_writeauditlog("SYSTEM-RBG","RBG-R\u00fcckmeldung","SPS / RBG","RBG-Auftrag am Quellplatz abgebrochen","automation_order",_orderno,"Status",_currentstatus,"CANCELLED","Reservierung freigegeben; Material am Quellplatz best\u00e4tigt.");
 break; }
case 5: {
// Only the order row changes; quantity and reservation stay as they are until _resolvehavarie
// records where the material really is.
_database.ExecNonQuery2("UPDATE automation_orders SET status = 'RECOVERY_REQUIRED', status_word = ?, error_code = ? WHERE order_no = ?",Common.ArrayToList(new Object[] {_statusword,_errorcode,_orderno}));
_writeauditlog("SYSTEM-RBG","RBG-R\u00fcckmeldung","SPS / RBG","RBG-Havarie erkannt","automation_order",_orderno,"Status",_currentstatus,"RECOVERY_REQUIRED","Materialposition ungekl\u00e4rt; Bestand und Reservierung bleiben gesperrt.");
 break; }
default: {
_database.Rollback();
return _recorddatabaseerror("Unbekannter RBG-R\u00fcckmeldestatus: " + _status);
 }
}
_database.TransactionSuccessful();
return true;
 } 
       catch (Exception e22) {
			// Any exception from a statement rolls back the whole report; a failing rollback is
			// only logged, so the returned message is that of the first error.
			ba.setLastException(e22);
try {
_database.Rollback();
 } 
       catch (Exception e26) {
			Common.LogImpl("2170393658",e26.getMessage(),0);
 }
return _recorddatabaseerror(Common.LastException(ba).getMessage());
 }
}
/**
 * Reads one order into a Map with the camel-case keys that _completeorder,
 * _releasereservedquantity and _resolvehavarie read back, such as "source", "material", "batch",
 * "quantity" and "statusWord". An unknown order number gives an empty Map, which callers test with
 * getSize() == 0. It makes no connection check and lets query errors propagate to the caller.
 */
public Map  _loadorder(String _orderno) throws Exception{
Map _order = new Map();
_order.Initialize();
SQL.ResultSetWrapper _rs = _database.ExecQuery2("SELECT order_no, order_type, material_code, batch, quantity, source_code, target_code, status, status_word, error_code, operator_name, comment FROM automation_orders WHERE order_no = ?",Common.ArrayToList(new String[] {_orderno}));
if (_rs.NextRow()) {
_order.Put("orderNo",_rs.GetString("order_no"));
_order.Put("orderType",_rs.GetString("order_type"));
_order.Put("material",_rs.GetString("material_code"));
_order.Put("batch",_rs.GetString("batch"));
_order.Put("quantity",_rs.GetDouble("quantity"));
_order.Put("source",_rs.GetString("source_code"));
_order.Put("target",_rs.GetString("target_code"));
_order.Put("status",_rs.GetString("status"));
_order.Put("statusWord",_rs.GetInt("status_word"));
_order.Put("errorCode",_rs.GetInt("error_code"));
_order.Put("operator",_rs.GetString("operator_name"));
_order.Put("comment",_rs.GetString("comment"));
 }
_rs.Close();
return _order;
}
/**
 * Validates an incoming goods booking and hands it to _postmovement as type IN with an empty
 * source. The target must be non-empty after normalization; whether it exists and holds no other
 * material is checked later inside the transaction. The supply batch goes on as the reference
 * batch, which _postmovement passes to _addstock as its last argument.
 */
public boolean  _bookinbound(String _materialcode,String _batch,double _quantity,String _supplybatch,String _placelocation,String _operatorname,String _source,String _reference,String _comment) throws Exception{
if (_quantity <= 0.0) {
return _recorddatabaseerror("Die Menge muss groesser als 0 sein.");}
if (_normalizecode(_placelocation).equals("")) {
return _recorddatabaseerror("Bitte einen freien oder mit demselben Material belegten Ziellagerplatz ausw\u00e4hlen.");}
return _postmovement("IN",_normalizecode(_materialcode),_batch.trim(),_quantity,"",_normalizecode(_placelocation),_supplybatch.trim(),_operatorname,_source,_reference,_comment);
}
/**
 * Core booking for IN, OUT and TRANSFER; material and location codes must already be normalized by
 * the caller. Checks run in order: connection, active material, active storage source, then for
 * OUT an active non-storage target and otherwise an active storage target. One transaction then
 * checks target occupancy, checks and lowers source stock, raises target stock unless OUT, writes
 * the movement and the audit row, and commits; any exception rolls all of it back, so no stock
 * change is kept without its movement row.
 */
public boolean  _postmovement(String _movementtype,String _materialcode,String _batch,double _quantity,String _fromlocation,String _tolocation,String _referencebatch,String _operatorname,String _source,String _reference,String _comment) throws Exception{
_lasterror = "";
if (!_ensureconnected()) {
return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");}
if (!_materialexists(_materialcode)) {
return _recorddatabaseerror("Material ist nicht angelegt: " + _materialcode);}
if (!_fromlocation.equals("")) {
if (!_locationexists(_fromlocation)) {
return _recorddatabaseerror("Quelllagerplatz ist nicht angelegt: " + _fromlocation);}
 }
if (!_tolocation.equals("")) {
// An OUT leaves the warehouse: its target is a handover point, which _isactivenonstoragelocation
// accepts and _locationexists would reject, because that one only counts storage locations.
if (_movementtype.equals("OUT")) {
if (!_isactivenonstoragelocation(_tolocation)) {
return _recorddatabaseerror("Externe \u00dcbergabestelle ist nicht angelegt: " + _tolocation);}
 }
if (!_movementtype.equals("OUT")) {
if (!_locationexists(_tolocation)) {
return _recorddatabaseerror("Ziellagerplatz ist nicht angelegt: " + _tolocation);}
 }
 }
try {
_database.BeginTransaction();
if (!_tolocation.equals("") && !_movementtype.equals("OUT")) {
// Touch the target location row inside the transaction before checking its occupancy
_database.ExecNonQuery2("UPDATE locations SET active = active WHERE code = ?",Common.ArrayToList(new Object[] {_tolocation}));
// Only another material with quantity or reservation above 1e-7 blocks the target; the same
// material in a different batch may share the location. Example: target holds material A with 3
// units, booking B returns "A" here and the transaction is rolled back with a message naming A.
String _existingmaterial = _getothermaterialatlocation(_tolocation,_materialcode);
if (!_existingmaterial.equals("")) {
_database.Rollback();
return _recorddatabaseerror("Lagerplatz " + _tolocation + " ist bereits mit Material " + _existingmaterial + " belegt. Verschiedene Materialien in einem Lagerfach sind nicht zul\u00e4ssig.");
 }
 }
if (!_fromlocation.equals("")) {
// Available means quantity minus reserved for exactly this batch, so reserved stock cannot be
// moved. Example: quantity 10 and reserved 4 give 6; a request of 6.00000005 passes because 6 +
// 1e-7 is not below it, while a request of 7 is rejected.
double _sourceavailable = _getavailablequantity(_fromlocation,_materialcode,_batch);
// Small tolerance against floating point rounding
if (_sourceavailable + 1e-07 < _quantity) {
_database.Rollback();
return _recorddatabaseerror("Nicht genuegend Bestand am Quellplatz. Verfuegbar: " + Common.NumberFormat2(_sourceavailable,1,3,0,true));
 }
// A negative amount lowers the source row, and _addstock deletes that row once both quantity and
// reservation are at or below 1e-7.
_addstock(_fromlocation,_materialcode,_batch,-_quantity,"");
 }
if (!_tolocation.equals("") && !_movementtype.equals("OUT")) {
// The target gets the amount; _addstock inserts a new row when this location, material and batch
// do not yet exist together.
_addstock(_tolocation,_materialcode,_batch,_quantity,_referencebatch);
 }
// The movement row keeps the trimmed operator and comment; for OUT it still records the external
// target even though no stock is added there.
_database.ExecNonQuery2("INSERT INTO movements(event_time, movement_type, material_code, batch, quantity, from_location, to_location, operator_name, comment) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)",Common.ArrayToList(new Object[] {_currenttimestamp(),_movementtype,_materialcode,_batch,Double.valueOf(_quantity),_fromlocation,_tolocation,_operatorname.trim(),_comment.trim()}));
// The audit row is written inside the same transaction, so a failing audit insert also undoes the
// booking.
_writeauditlog(_source,_operatorname,_reference,"Lagerbuchung " + _movementtype,"movement",_materialcode,"Menge","","" + BA.NumberToString(_quantity),"Charge=" + _batch + "; Von=" + _fromlocation + "; Nach=" + _tolocation + "; " + _comment.trim());
_database.TransactionSuccessful();
return true;
 } 
       catch (Exception e40) {
			ba.setLastException(e40);
try {
_database.Rollback();
 } 
       catch (Exception e43) {
			Common.LogImpl("2170983463",e43.getMessage(),0);
 }
return _recorddatabaseerror(Common.LastException(ba).getMessage());
 }
}
/**
 * Outbound booking: the source must be an occupied storage location and _location the external
 * handover point. Both are normalized before _postmovement, which only lowers the source because
 * OUT never adds stock at its target.
 */
public boolean  _bookoutbound(String _materialcode,String _batch,double _quantity,String _fromlocation,String _location,String _operatorname,String _source,String _reference,String _comment) throws Exception{
if (_quantity <= 0.0) {
return _recorddatabaseerror("Die Menge muss groesser als 0 sein.");}
if (_normalizecode(_fromlocation).equals("")) {
return _recorddatabaseerror("Bitte einen belegten Quelllagerplatz ausw\u00e4hlen.");}
if (_normalizecode(_location).equals("")) {
return _recorddatabaseerror("Bitte eine externe \u00dcbergabestelle ausw\u00e4hlen.");}
return _postmovement("OUT",_normalizecode(_materialcode),_batch.trim(),_quantity,_normalizecode(_fromlocation),_normalizecode(_location),"",_operatorname,_source,_reference,_comment);
}
/**
 * Transfer between two storage locations. The identity check compares normalized codes, so " a 1"
 * and "A_1" count as the same place and are refused before any database access.
 */
public boolean  _booktransfer(String _materialcode,String _batch,double _quantity,String _fromlocation,String _tolocation,String _operatorname,String _source,String _reference,String _comment) throws Exception{
if (_quantity <= 0.0) {
return _recorddatabaseerror("Die Menge muss groesser als 0 sein.");}
if (_normalizecode(_fromlocation).equals("")) {
return _recorddatabaseerror("Bitte einen belegten Quelllagerplatz ausw\u00e4hlen.");}
if (_normalizecode(_tolocation).equals("")) {
return _recorddatabaseerror("Bitte einen freien oder mit demselben Material belegten Ziellagerplatz ausw\u00e4hlen.");}
if (_normalizecode(_fromlocation).equals(_normalizecode(_tolocation))) {
return _recorddatabaseerror("Quell- und Zielplatz sind identisch.");}
return _postmovement("TRANSFER",_normalizecode(_materialcode),_batch.trim(),_quantity,_normalizecode(_fromlocation),_normalizecode(_tolocation),"",_operatorname,_source,_reference,_comment);
}
    /**
     * Adds a signed amount to the stock row keyed by location, material and batch, inserting a row
     * when none exists. It starts no transaction and checks nothing, so callers run it inside
     * their own after validating. The expiry column is overwritten only when a non-empty value is
     * given, so a later booking without expiry keeps the stored date.
     */
    public String  _addstock(String _lagerplatz,String _materialnummer,String _charg,double _menge,String _mhd) throws Exception{
        int _vorhanden = 0;
_vorhanden = (int)(Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COUNT(*) FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new String[]{_lagerplatz,_materialnummer,_charg}))));
// Example for the closing delete: a row with quantity 5 and reserved 0 that receives -5 ends at 0
// and is removed; a row still holding a reservation above 1e-7 stays as a reservation-only row.
if (_vorhanden>0) { 
if ((_mhd).equals("") == false) { 
_database.ExecNonQuery2("UPDATE inventory SET quantity = quantity + ?, expiry_date = ?, updated_at = ? WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new Object[]{(Object)(_menge),(Object)(_mhd),(Object)(_currenttimestamp()),(Object)(_lagerplatz),(Object)(_materialnummer),(Object)(_charg)}));
 }else {
_database.ExecNonQuery2("UPDATE inventory SET quantity = quantity + ?, updated_at = ? WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new Object[]{(Object)(_menge),(Object)(_currenttimestamp()),(Object)(_lagerplatz),(Object)(_materialnummer),(Object)(_charg)}));
 };
 }else {
_database.ExecNonQuery2("INSERT INTO inventory(location_code, material_code, batch, quantity, expiry_date, reserved_quantity, updated_at) VALUES(?, ?, ?, ?, ?, 0, ?)",Common.ArrayToList(new Object[]{(Object)(_lagerplatz),(Object)(_materialnummer),(Object)(_charg),(Object)(_menge),(Object)(_mhd),(Object)(_currenttimestamp())}));
 };
 // Remove the stock row once both quantity and reservation are used up
_database.ExecNonQuery2("DELETE FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ? AND quantity <= 0.0000001 AND reserved_quantity <= 0.0000001",Common.ArrayToList(new Object[]{(Object)(_lagerplatz),(Object)(_materialnummer),(Object)(_charg)}));
return "";
}
/**
 * Resets every connection field to its empty value and creates a fresh SQL wrapper;
 * innerInitialize runs it, and _initialize then sets _databasetype to "sqlite".
 */
public String  _class_globals() throws Exception{
_database = new SQL();
_connected = false;
_lasterror = "";
_databasetype = "";
_address = "";
_connectionurl = "";
_host = "";
_port = (int) (0);
_databasename = "";
_username = "";
_password = "";
_lastcheckmillis = 0L;
return "";
}
/**
 * Closes only while _connected is set; a close error is logged and swallowed, so _connected ends
 * false in every case. _address and the stored server parameters stay, and only _connectionurl is
 * cleared.
 */
public String  _closedatabase() throws Exception{
if (_connected) { 
try { 
_database.Close();
 } 
       catch (Exception e4) {
			ba.setLastException(e4);Common.LogImpl("2167903237",Common.LastException(ba).getMessage(),0);
 };
 };
_connected = Common.False;
_connectionurl = "";
return "";
}
/**
 * Books out a confirmed automation order: the order amount leaves the source as stock and as
 * reservation at once, an OUT movement is written to the order's target, the order becomes
 * COMPLETED and an audit row follows. It opens no transaction; _updateorderstatus and
 * _resolvehavarie call it inside theirs and roll back on false. Example: source quantity 10,
 * reserved 3, order 3 gives quantity 7, reserved 0, and the row is kept.
 */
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
// Two single-value reads of the same row; both stock and reservation must cover the amount within
// 1e-7, since the reservation made by _createorder is consumed here as well.
_bestand = (double)(Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COALESCE(quantity, 0) FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new String[]{_quellplatz,_material,_charg}))));
_reserviert = (double)(Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COALESCE(reserved_quantity, 0) FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new String[]{_quellplatz,_material,_charg}))));
// Example: quantity 10 but reserved 2.5 with an order of 3 fails on the reservation even though
// the stock would suffice.
if (_bestand+0.0000001<_menge || _reserviert+0.0000001<_menge) { 
return _recorddatabaseerror("Bestand oder Reservierung reicht für den bestätigten RBG-Abschluss nicht aus.");
 };
_database.ExecNonQuery2("UPDATE inventory SET quantity = quantity - ?, reserved_quantity = reserved_quantity - ?, updated_at = ? WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new Object[]{(Object)(_menge),(Object)(_menge),(Object)(_currenttimestamp()),(Object)(_quellplatz),(Object)(_material),(Object)(_charg)}));
_database.ExecNonQuery2("DELETE FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ? AND quantity <= 0.0000001 AND reserved_quantity <= 0.0000001",Common.ArrayToList(new Object[]{(Object)(_quellplatz),(Object)(_material),(Object)(_charg)}));
// The operator falls back to "RBG" only when the map lacks an operator key; maps built by
// _loadorder always carry that key, possibly with an empty string.
_database.ExecNonQuery2("INSERT INTO movements(event_time, movement_type, material_code, batch, quantity, from_location, to_location, operator_name, comment) VALUES(?, 'OUT', ?, ?, ?, ?, ?, ?, ?)",Common.ArrayToList(new Object[]{(Object)(_currenttimestamp()),(Object)(_material),(Object)(_charg),(Object)(_menge),(Object)(_quellplatz),(Object)(_zielplatz),(Object)(_active.GetDefault((Object)("operator"),(Object)("RBG"))),(Object)((_destinationconfirmed ? ("RBG-Ziel nach Abbruch/Havarie bestätigt · "+_auftragsnummer) : ("RBG-Auftrag abgeschlossen · "+_auftragsnummer)))}));
// Stores the status word and error code passed in; _resolvehavarie passes the values already
// stored with the order, _updateorderstatus the ones from the report.
_database.ExecNonQuery2("UPDATE automation_orders SET status = 'COMPLETED', status_word = ?, error_code = ?, completed_at = ? WHERE order_no = ?",Common.ArrayToList(new Object[]{(Object)(_status),(Object)(_error),(Object)(_currenttimestamp()),(Object)(_auftragsnummer)}));
_writeauditlog("SYSTEM-RBG","RBG-Rückmeldung","SPS / RBG","RBG-Auslagerung abgeschlossen","automation_order",_auftragsnummer,"Menge","Reserviert "+BA.NumberToString(_menge),"Ausgebucht "+BA.NumberToString(_menge),"Material="+_material+"; Charge="+_charg+"; Von="+_quellplatz+"; Nach="+_zielplatz);
return Common.True;
}
public String  _getlasterror2() throws Exception{
return _lasterror;
}
/**
 * Result shape of _testconnection: "success" says whether the caller may go on, "message" is the
 * text to show, and "databaseExists" whether the target database was found.
 */
public Map  _createresult(boolean _success,String _message,boolean _databaseexists) throws Exception{
return Common.createMap(new Object[] {(Object)("success"),(Object)(_success),(Object)("message"),(Object)(_message),(Object)("databaseExists"),(Object)(_databaseexists)});
}
/**
 * Looks up a named constraint in the current schema or catalog of MySQL, PostgreSQL or SQL Server.
 * Any other type, sqlite included, returns false without a query.
 */
public boolean  _constraintexists(String _name) throws Exception{
String _sql = "";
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
// COUNT(*) comes back as text and is parsed as a double before the comparison.
return Double.parseDouble(_database.ExecQuerySingleResult2(_sql,Common.ArrayToList(new String[]{_name})))>0;
}
/**
 * Changes the expiry date of one existing stock row and logs old and new value. Codes are
 * normalized and the batch trimmed; the pattern check only tests the shape, four digits, dash, two
 * digits, dash, two digits, so a month of 13 passes. When the stored value already equals the new
 * one it returns true without a transaction or audit row.
 */
public boolean  _correctexpiry(String _rawlocation,String _rawmaterial,String _rawbatch,String _rawexpirydate,String _role,String _operator,String _stationtype,String _station) throws Exception{
String _oldvalue = "";
String _lagerplatz = "";
String _materialnummer = "";
String _charge = "";
String _mhd = "";
_lasterror = "";
_oldvalue = "";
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
// Existence and old value are read before BeginTransaction; only the update and its audit row are
// committed together.
final int _vorhanden = (int)(Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COUNT(*) FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new String[]{_lagerplatz,_materialnummer,_charge}))));
if (_vorhanden==0) { 
return _recorddatabaseerror("Der ausgewählte Chargenbestand wurde nicht gefunden.");};
// COALESCE turns a NULL expiry into an empty string so the equality test works on text.
_oldvalue = ""+_database.ExecQuerySingleResult2("SELECT COALESCE(expiry_date, '') FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new String[]{_lagerplatz,_materialnummer,_charge}));
if ((_oldvalue).equals(_mhd)) { 
return Common.True;};
_database.BeginTransaction();
_database.ExecNonQuery2("UPDATE inventory SET expiry_date = ?, updated_at = ? WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new Object[]{(Object)(_mhd),(Object)(_currenttimestamp()),(Object)(_lagerplatz),(Object)(_materialnummer),(Object)(_charge)}));
// The entity id joins location, material and batch with "|", for example "A_01|M100|B7"; the three
// together form the unique key of the inventory table.
_writeauditlog(_operator,_role,_stationtype,"MHD korrigiert","inventory",_lagerplatz+"|"+_materialnummer+"|"+_charge,"MHD",_oldvalue,_mhd,_station.trim());
_database.TransactionSuccessful();
return Common.True;
 } 
       catch (Exception e13) {
			ba.setLastException(e13);
try { 
_database.Rollback();
 } 
       catch (Exception e18) {
			Common.LogImpl("2170721309",e18.getMessage(),0);
 };
return _recorddatabaseerror(Common.LastException(ba).getMessage());
 }
}
/**
 * Creates an automation order that moves stock from a storage location to an active non-storage
 * target. After validation one transaction refuses a second open order, locks the stock row,
 * checks free quantity, raises reserved_quantity by the order amount, inserts the order as
 * SUBMITTED and writes an audit row. The reservation keeps the amount from being booked elsewhere
 * until _updateorderstatus or _resolvehavarie release or consume it.
 */
public boolean  _createorder(String _auftragsnummer,String _auftragstyp,String _materialnummer,String _charg,double _menge,String _quellplatz,String _zielplatz,String _disponent,String _role,String _stationtype,String _station) throws Exception{
int _aktiv = 0;
double _verfuegbar = 0;
String _type = "";
String _material = "";
String _batch = "";
String _source = "";
String _target = "";
String _orderno = "";
_lasterror = "";
_orderno = _auftragsnummer.trim();
_type = _auftragstyp.trim().toUpperCase(Common.stringLocale);
_material = _normalizecode(_materialnummer);
_batch = _charg.trim();
_source = _normalizecode(_quellplatz);
_target = _normalizecode(_zielplatz);
_verfuegbar = 0;
// Tests only the flag, without the probe and reconnect that _ensureconnected performs.
if (Common.Not(_connected)) { 
return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");};
if ((_orderno).equals("")) { 
return _recorddatabaseerror("Auftragsnummer fehlt.");};
if (_menge<=0) { 
return _recorddatabaseerror("Die Menge muss groesser als 0 sein.");};
if (__c.Not(_materialexists(_material))) { 
return _recorddatabaseerror("Material ist nicht angelegt: "+_material);};
if (__c.Not(_locationexists(_source))) { 
return _recorddatabaseerror("Quelllagerplatz ist nicht angelegt: "+_source);};
if (__c.Not(_isactivenonstoragelocation(_target))) { 
return _recorddatabaseerror("Externes Transportziel ist nicht angelegt: "+_target);};
// An empty order type becomes OUTBOUND; any other type is stored as given after trimming and
// upper-casing.
if ((_type).equals("")) { 
_type = "OUTBOUND";};
try { 
_database.BeginTransaction();
 // Only one open automation order is allowed at a time
_aktiv = (int)(Double.parseDouble(_database.ExecQuerySingleResult("SELECT COUNT(*) FROM automation_orders WHERE status IN ('CREATED', 'SUBMITTED', 'ACCEPTED', 'RUNNING', 'CANCEL_REQUESTED', 'RECOVERY_REQUIRED')")));
if (_aktiv>0) { 
_database.Rollback();
return _recorddatabaseerror("Es ist bereits ein RBG-Fahrauftrag offen.");};
 // Touch the stock row so it is locked for this transaction
_database.ExecNonQuery2("UPDATE inventory SET updated_at = updated_at WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new Object[]{(Object)(_source),(Object)(_material),(Object)(_batch)}));
_verfuegbar = _getavailablequantity(_source,_material,_batch);
// Example: quantity 10 and reserved 4 give 6; an order of 7 is rejected, and the message shows 6
// formatted with up to three decimals and grouping.
if (_verfuegbar+0.0000001<_menge) { 
_database.Rollback();
return _recorddatabaseerror("Nicht genuegend verf\u00fcgbarer Bestand. Verfuegbar: "+Common.NumberFormat2(_verfuegbar,(int) (1),(int) (3),(int) (0),Common.True));};
// One timestamp serves the reservation update, created_at and submitted_at, so all three match
// exactly.
final String _now = _currenttimestamp();
_database.ExecNonQuery2("UPDATE inventory SET reserved_quantity = reserved_quantity + ?, updated_at = ? WHERE location_code = ? AND material_code = ? AND batch = ?",Common.ArrayToList(new Object[]{(Object)(_menge),(Object)(_now),(Object)(_source),(Object)(_material),(Object)(_batch)}));
// accepted_at, started_at and completed_at start as empty strings; _updateorderstatus and
// _resolvehavarie fill them as the order moves on.
_database.ExecNonQuery2("INSERT INTO automation_orders(order_no, order_type, material_code, batch, quantity, source_code, target_code, status, status_word, error_code, operator_name, created_at, submitted_at, accepted_at, started_at, completed_at, comment) VALUES(?, ?, ?, ?, ?, ?, ?, 'SUBMITTED', 0, 0, ?, ?, ?, '', '', '', ?)",Common.ArrayToList(new Object[]{(Object)(_orderno),(Object)(_type),(Object)(_material),(Object)(_batch),(Object)(_menge),(Object)(_source),(Object)(_target),(Object)(_disponent.trim()),(Object)(_now),(Object)(_now),(Object)(_station.trim())}));
_writeauditlog(_disponent,_role,_stationtype,"RBG-Fahrauftrag gesendet","automation_order",_orderno,"Menge","",""+BA.NumberToString(_menge),"Typ="+_type+"; Material="+_material+"; Charge="+_batch+"; Von="+_source+"; Nach="+_target+"; "+_station.trim());
_database.TransactionSuccessful();
return Common.True;
 } 
       catch (Exception e39) {
			ba.setLastException(e39);
try { 
_database.Rollback();
 } 
       catch (Exception e44) {
			Common.LogImpl("2170197039",e44.getMessage(),0);
 };
return _recorddatabaseerror(Common.LastException(ba).getMessage());
 }
}

    /**
     * Creates an index once per database type: MySQL is checked against information_schema first
     * because the statement below carries no existence clause there, SQL Server wraps CREATE INDEX
     * in IF NOT EXISTS on sys.indexes, and PostgreSQL uses CREATE INDEX IF NOT EXISTS. Errors are
     * caught, so a failed index does not stop table setup in _createtables2.
     */
    public String _createindex(String name, String tableName, String columnsList) throws Exception {
        try {
            if (_databasetype.equals("mysql")) {
                List indexArgs = Common.ArrayToList(new String[]{tableName, name});
                int count = (int) Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COUNT(*) FROM information_schema.statistics WHERE table_schema = DATABASE() AND table_name = ? AND index_name = ?", indexArgs));
                if (count > 0) return "";
            }
            if (_databasetype.equals("mssql")) {
                _database.ExecNonQuery("IF NOT EXISTS (SELECT 1 FROM sys.indexes WHERE name = N'" + name + "') CREATE INDEX " + name + " ON " + tableName + "(" + columnsList + ")");
            } else {
                // Every type other than postgresql and mssql reaches this without the clause,
                // which includes mysql after its existence check.
                String ifNotExists = _databasetype.equals("postgresql") ? "IF NOT EXISTS " : "";
                _database.ExecNonQuery("CREATE INDEX " + ifNotExists + name + " ON " + tableName + "(" + columnsList + ")");
            }
        } catch (Exception error) {
            ba.setLastException(error);
            // MySQL has no IF NOT EXISTS for indexes, so its failures are expected and not logged
            if (!_databasetype.equals("mysql")) Common.LogImpl("2168820751", "FLEXLAGER INDEX: " + Common.LastException(ba).getMessage(), 0);
        }
        return "";
    }

    /**
     * Creates the target database through a separate admin connection and then connects to it with
     * _connectserver, which also builds the tables. The admin connection goes to the server
     * without a database for MySQL, to "postgres" for PostgreSQL and to "master" for SQL Server.
     * The name check runs first, so only letters, digits and underscores reach the SQL text.
     */
    public boolean _createdatabase(String dbType, String host, int port, String databaseName,
                                  String user, String password) throws Exception {
        String type = _normalizedatabasetype(dbType);
        if (!_isvaliddatabasename(databaseName)) {
            return _recorddatabaseerror("Der Datenbankname darf nur Buchstaben, Zahlen und Unterstriche enthalten.");
        }
        SQL admin = new SQL();
        try {
            switch (BA.switchObjectToInt(type, "mysql", "postgresql", "mssql")) {
                case 0:
                    admin.Initialize2(_getdriverclass(type), _buildjdbcurl(type, host, port, ""), user, password);
                    // MySQL creates it idempotently with IF NOT EXISTS, using utf8mb4 so all
                    // Unicode text can be stored.
                    admin.ExecNonQuery("CREATE DATABASE IF NOT EXISTS `" + databaseName + "` CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci");
                    break;
                case 1:
                    admin.Initialize2(_getdriverclass(type), _buildjdbcurl(type, host, port, "postgres"), user, password);
                    List databaseExistsArgs = Common.ArrayToList(new String[]{databaseName});
                    // PostgreSQL has no CREATE DATABASE IF NOT EXISTS, so pg_database is counted
                    // first; the name is then put in double quotes, which keeps its exact case.
                    int existingDatabase = (int) Double.parseDouble(admin.ExecQuerySingleResult2("SELECT COUNT(*) FROM pg_database WHERE datname = ?", databaseExistsArgs));
                    if (existingDatabase == 0) {
                        admin.ExecNonQuery("CREATE DATABASE " + BA.ObjectToString(Common.Chr(34)) + databaseName + BA.ObjectToString(Common.Chr(34)));
                    }
                    break;
                case 2:
                    admin.Initialize2(_getdriverclass(type), _buildjdbcurl(type, host, port, "master"), user, password);
                    // Closing brackets are doubled for the bracketed identifier and quotes for the
                    // N'' literal; DB_ID is NULL only when the database is missing, so an existing
                    // one is left alone.
                    String quoted = databaseName.replace("]", "]]");
                    String literal = databaseName.replace("'", "''");
                    admin.ExecNonQuery("IF DB_ID(N'" + literal + "') IS NULL CREATE DATABASE [" + quoted + "]");
                    break;
                default:
                    return _recorddatabaseerror("Unbekanntes Datenbanksystem.");
            }
            // Closes the admin connection before the new database is opened by _connectserver().
            admin.Close();
            return _connectserver(type, host, port, databaseName, user, password);
        } catch (Exception error) {
            ba.setLastException(error);
            try {
                admin.Close();
            } catch (Exception closingError) {
                ba.setLastException(closingError);
				Common.LogImpl("2167837722", Common.LastException(ba).getMessage(), 0);
            }
            // The driver message is translated, so a missing JDBC driver shows a readable text
            // instead of the class-loading error.
            return _recorddatabaseerror(_translatedrivererror(type, Common.LastException(ba).getMessage()));
        }
    }

    /**
     * Builds or migrates the SQLite schema idempotently and returns true. Tables use CREATE TABLE
     * IF NOT EXISTS, and columns added after a table was first created come through
     * _addsqlitecolumnifmissing, so opening an older file brings it up to the current layout.
     */
    public boolean _createtables() throws Exception {
        // Every non-SQLite type builds its schema in _createtables2.
        if (!_databasetype.equals("sqlite")) return _createtables2();
        _database.ExecNonQuery("CREATE TABLE IF NOT EXISTS materials (" +
                "code TEXT PRIMARY KEY, name TEXT NOT NULL, description TEXT NOT NULL DEFAULT '', " +
                "unit TEXT NOT NULL DEFAULT '', min_stock REAL NOT NULL DEFAULT 0, " +
                "active INTEGER NOT NULL DEFAULT 1)");
        // Runs right after the CREATE so an older materials table created without description
        // gains the column.
        _addsqlitecolumnifmissing("materials", "description", "TEXT NOT NULL DEFAULT ''");
        _database.ExecNonQuery("CREATE TABLE IF NOT EXISTS locations (" +
                "code TEXT PRIMARY KEY, row_no INTEGER NOT NULL DEFAULT 0, column_no INTEGER NOT NULL DEFAULT 0, " +
                "level_no INTEGER NOT NULL DEFAULT 1, x_position REAL NOT NULL DEFAULT 0, " +
                "y_position REAL NOT NULL DEFAULT 0, z_position REAL NOT NULL DEFAULT 0, " +
                "control_mode TEXT NOT NULL DEFAULT 'storage', target_code TEXT NOT NULL DEFAULT '', " +
                "storage_mode TEXT NOT NULL DEFAULT 'chaotic', plc_prefix TEXT NOT NULL DEFAULT '', " +
                "location_type TEXT NOT NULL DEFAULT 'storage', " +
                "active INTEGER NOT NULL DEFAULT 1)");
        // The CREATE above lacks the calculated_*, override_* and tolerance_* columns, so they
        // exist only through these calls, which must run before the UPDATE statements that
        // reference them.
        _addsqlitecolumnifmissing("locations", "level_no", "INTEGER NOT NULL DEFAULT 1");
        _addsqlitecolumnifmissing("locations", "x_position", "REAL NOT NULL DEFAULT 0");
        _addsqlitecolumnifmissing("locations", "y_position", "REAL NOT NULL DEFAULT 0");
        _addsqlitecolumnifmissing("locations", "z_position", "REAL NOT NULL DEFAULT 0");
        _addsqlitecolumnifmissing("locations", "control_mode", "TEXT NOT NULL DEFAULT 'storage'");
        _addsqlitecolumnifmissing("locations", "target_code", "TEXT NOT NULL DEFAULT ''");
        _addsqlitecolumnifmissing("locations", "calculated_x", "REAL NOT NULL DEFAULT 0");
        _addsqlitecolumnifmissing("locations", "calculated_y", "REAL NOT NULL DEFAULT 0");
        _addsqlitecolumnifmissing("locations", "calculated_z", "REAL NOT NULL DEFAULT 0");
        _addsqlitecolumnifmissing("locations", "override_x", "TEXT NOT NULL DEFAULT ''");
        _addsqlitecolumnifmissing("locations", "override_y", "TEXT NOT NULL DEFAULT ''");
        _addsqlitecolumnifmissing("locations", "override_z", "TEXT NOT NULL DEFAULT ''");
        _addsqlitecolumnifmissing("locations", "tolerance_x", "REAL NOT NULL DEFAULT 0");
        _addsqlitecolumnifmissing("locations", "tolerance_y", "REAL NOT NULL DEFAULT 0");
        _addsqlitecolumnifmissing("locations", "tolerance_z", "REAL NOT NULL DEFAULT 0");
        _addsqlitecolumnifmissing("locations", "location_type", "TEXT NOT NULL DEFAULT 'storage'");
        // One-time carry-over: rows with a stored position but no calculated value get the
        // position copied. Example: x_position 3.5 with calculated_x 0 becomes calculated_x 3.5; a
        // row where both are 0 is untouched, and a rerun changes nothing once calculated_x is set.
        _database.ExecNonQuery("UPDATE locations SET calculated_x = x_position WHERE calculated_x = 0 AND x_position <> 0");
        _database.ExecNonQuery("UPDATE locations SET calculated_y = y_position WHERE calculated_y = 0 AND y_position <> 0");
        _database.ExecNonQuery("UPDATE locations SET calculated_z = z_position WHERE calculated_z = 0 AND z_position <> 0");
        // The unique key on location, material and batch backs the count-then-insert logic of
        // _addstock, which expects at most one row per combination.
        _database.ExecNonQuery("CREATE TABLE IF NOT EXISTS inventory (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, location_code TEXT NOT NULL, " +
                "material_code TEXT NOT NULL, batch TEXT NOT NULL DEFAULT '', " +
                "quantity REAL NOT NULL DEFAULT 0, expiry_date TEXT NOT NULL DEFAULT '', " +
                "reserved_quantity REAL NOT NULL DEFAULT 0, " +
                "updated_at TEXT NOT NULL, UNIQUE(location_code, material_code, batch), " +
                "FOREIGN KEY(location_code) REFERENCES locations(code), " +
                "FOREIGN KEY(material_code) REFERENCES materials(code))");
        _database.ExecNonQuery("CREATE TABLE IF NOT EXISTS movements (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, event_time TEXT NOT NULL, " +
                "movement_type TEXT NOT NULL, material_code TEXT NOT NULL, " +
                "batch TEXT NOT NULL DEFAULT '', quantity REAL NOT NULL, " +
                "from_location TEXT NOT NULL DEFAULT '', to_location TEXT NOT NULL DEFAULT '', " +
                "operator_name TEXT NOT NULL DEFAULT '', comment TEXT NOT NULL DEFAULT '')");
        _database.ExecNonQuery("CREATE TABLE IF NOT EXISTS custom_fields (" +
                "scope TEXT NOT NULL, field_key TEXT NOT NULL, label TEXT NOT NULL, " +
                "data_type TEXT NOT NULL DEFAULT 'TEXT', unit TEXT NOT NULL DEFAULT '', " +
                "sort_order INTEGER NOT NULL DEFAULT 0, " +
                "PRIMARY KEY(scope, field_key))");
        // ON DELETE CASCADE removes values together with their field row; SQLite enforces it only
        // when foreign_keys is on, which _connectsqlite sets for its connection.
        _database.ExecNonQuery("CREATE TABLE IF NOT EXISTS custom_values (" +
                "scope TEXT NOT NULL, entity_key TEXT NOT NULL, field_key TEXT NOT NULL, " +
                "value_text TEXT NOT NULL DEFAULT '', " +
                "PRIMARY KEY(scope, entity_key, field_key), " +
                "FOREIGN KEY(scope, field_key) REFERENCES custom_fields(scope, field_key) " +
                "ON DELETE CASCADE)");
        _database.ExecNonQuery("CREATE TABLE IF NOT EXISTS automation_orders (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, order_no TEXT NOT NULL UNIQUE, " +
                "order_type TEXT NOT NULL, material_code TEXT NOT NULL DEFAULT '', " +
                "batch TEXT NOT NULL DEFAULT '', quantity REAL NOT NULL DEFAULT 0, " +
                "source_code TEXT NOT NULL DEFAULT '', target_code TEXT NOT NULL DEFAULT '', " +
                "status TEXT NOT NULL DEFAULT 'CREATED', " +
                "status_word INTEGER NOT NULL DEFAULT 0, " +
                "error_code INTEGER NOT NULL DEFAULT 0, " +
                "operator_name TEXT NOT NULL DEFAULT '', " +
                "created_at TEXT NOT NULL, submitted_at TEXT NOT NULL DEFAULT '', " +
                "accepted_at TEXT NOT NULL DEFAULT '', started_at TEXT NOT NULL DEFAULT '', " +
                "completed_at TEXT NOT NULL DEFAULT '', comment TEXT NOT NULL DEFAULT '')");
        _database.ExecNonQuery("CREATE TABLE IF NOT EXISTS audit_log (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, event_time TEXT NOT NULL, " +
                "user_id TEXT NOT NULL DEFAULT '', user_name TEXT NOT NULL DEFAULT '', " +
                "user_role TEXT NOT NULL DEFAULT '', process TEXT NOT NULL, " +
                "entity_type TEXT NOT NULL DEFAULT '', entity_id TEXT NOT NULL DEFAULT '', " +
                "field_name TEXT NOT NULL DEFAULT '', old_value TEXT NOT NULL DEFAULT '', " +
                "new_value TEXT NOT NULL DEFAULT '', details TEXT NOT NULL DEFAULT '')");
        // Indexes for the lookups made elsewhere: stock by material and by expiry, movements and
        // audit rows by time, custom values by entity, and open orders by status and creation
        // time.
        _database.ExecNonQuery("CREATE INDEX IF NOT EXISTS idx_inventory_material ON inventory(material_code)");
        _database.ExecNonQuery("CREATE INDEX IF NOT EXISTS idx_inventory_expiry ON inventory(expiry_date)");
        _database.ExecNonQuery("CREATE INDEX IF NOT EXISTS idx_movements_time ON movements(event_time)");
        _database.ExecNonQuery("CREATE INDEX IF NOT EXISTS idx_custom_values_entity ON custom_values(scope, entity_key)");
        _database.ExecNonQuery("CREATE INDEX IF NOT EXISTS idx_automation_orders_status ON automation_orders(status, created_at)");
        _database.ExecNonQuery("CREATE INDEX IF NOT EXISTS idx_audit_log_time ON audit_log(event_time)");
        // Runs last, once audit_log is sure to exist, and sets defaults on rows written without
        // user data.
        _fillmissingaudituserdata();
        return true;
    }


    /**
     * Server form of the schema: the same tables and columns as the SQLite layout, with VARCHAR
     * sizes, DOUBLE PRECISION and a per-type auto-increment id column. Foreign keys are not
     * declared in the CREATE statements; _ensurefkconstraints adds them afterwards. An unknown
     * type returns false with a message before any table is touched.
     */
    public boolean _createtables2() throws Exception {
        // Long text columns use VARCHAR(2000) on all three servers.
        String textType = "VARCHAR(2000)";
        String idColumn;
        switch (BA.switchObjectToInt(_databasetype, "mysql", "postgresql", "mssql")) {
            case 0:
                idColumn = "BIGINT AUTO_INCREMENT PRIMARY KEY";
                break;
            case 1:
                idColumn = "BIGSERIAL PRIMARY KEY";
                break;
            case 2:
                idColumn = "BIGINT IDENTITY(1,1) PRIMARY KEY";
                break;
            default:
                return _recorddatabaseerror("Unbekanntes Datenbanksystem.");
        }
        // Unlike the SQLite layout, text columns here carry no empty-string default, so every
        // insert in the class passes them explicitly.
        _createtable("materials",
                "code VARCHAR(255) PRIMARY KEY, name VARCHAR(500) NOT NULL, description " + textType
                + " NOT NULL, unit VARCHAR(100) NOT NULL, min_stock DOUBLE PRECISION NOT NULL DEFAULT 0, active INTEGER NOT NULL DEFAULT 1");
        _createtable("locations",
                "code VARCHAR(255) PRIMARY KEY, row_no INTEGER NOT NULL DEFAULT 0, column_no INTEGER NOT NULL DEFAULT 0, level_no INTEGER NOT NULL DEFAULT 1, x_position DOUBLE PRECISION NOT NULL DEFAULT 0, y_position DOUBLE PRECISION NOT NULL DEFAULT 0, z_position DOUBLE PRECISION NOT NULL DEFAULT 0, control_mode VARCHAR(100) NOT NULL, target_code VARCHAR(255) NOT NULL, storage_mode VARCHAR(100) NOT NULL, plc_prefix VARCHAR(255) NOT NULL, calculated_x DOUBLE PRECISION NOT NULL DEFAULT 0, calculated_y DOUBLE PRECISION NOT NULL DEFAULT 0, calculated_z DOUBLE PRECISION NOT NULL DEFAULT 0, override_x VARCHAR(100) NOT NULL, override_y VARCHAR(100) NOT NULL, override_z VARCHAR(100) NOT NULL, tolerance_x DOUBLE PRECISION NOT NULL DEFAULT 0, tolerance_y DOUBLE PRECISION NOT NULL DEFAULT 0, tolerance_z DOUBLE PRECISION NOT NULL DEFAULT 0, location_type VARCHAR(80) NOT NULL DEFAULT 'storage', active INTEGER NOT NULL DEFAULT 1");
        // location_type is the only column with a migration on servers, for locations tables
        // created before it existed.
        _addcolumnifmissing("locations", "location_type", "VARCHAR(80) NOT NULL DEFAULT 'storage'");
        _createtable("inventory",
                "id " + idColumn
                + ", location_code VARCHAR(255) NOT NULL, material_code VARCHAR(255) NOT NULL, batch VARCHAR(255) NOT NULL, quantity DOUBLE PRECISION NOT NULL DEFAULT 0, expiry_date VARCHAR(40) NOT NULL, reserved_quantity DOUBLE PRECISION NOT NULL DEFAULT 0, updated_at VARCHAR(40) NOT NULL, UNIQUE(location_code, material_code, batch)");
        _createtable("movements",
                "id " + idColumn
                + ", event_time VARCHAR(40) NOT NULL, movement_type VARCHAR(80) NOT NULL, material_code VARCHAR(255) NOT NULL, batch VARCHAR(255) NOT NULL, quantity DOUBLE PRECISION NOT NULL, from_location VARCHAR(255) NOT NULL, to_location VARCHAR(255) NOT NULL, operator_name VARCHAR(500) NOT NULL, comment "
                + textType + " NOT NULL");
        _createtable("custom_fields",
                "scope VARCHAR(100) NOT NULL, field_key VARCHAR(255) NOT NULL, label VARCHAR(500) NOT NULL, data_type VARCHAR(40) NOT NULL, unit VARCHAR(100) NOT NULL, sort_order INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(scope, field_key)");
        _createtable("custom_values",
                "scope VARCHAR(100) NOT NULL, entity_key VARCHAR(255) NOT NULL, field_key VARCHAR(255) NOT NULL, value_text "
                + textType + " NOT NULL, PRIMARY KEY(scope, entity_key, field_key)");
        _createtable("automation_orders",
                "id " + idColumn
                + ", order_no VARCHAR(255) NOT NULL UNIQUE, order_type VARCHAR(80) NOT NULL, material_code VARCHAR(255) NOT NULL, batch VARCHAR(255) NOT NULL, quantity DOUBLE PRECISION NOT NULL DEFAULT 0, source_code VARCHAR(255) NOT NULL, target_code VARCHAR(255) NOT NULL, status VARCHAR(80) NOT NULL, status_word INTEGER NOT NULL DEFAULT 0, error_code INTEGER NOT NULL DEFAULT 0, operator_name VARCHAR(500) NOT NULL, created_at VARCHAR(40) NOT NULL, submitted_at VARCHAR(40) NOT NULL, accepted_at VARCHAR(40) NOT NULL, started_at VARCHAR(40) NOT NULL, completed_at VARCHAR(40) NOT NULL, comment "
                + textType + " NOT NULL");
        _createtable("audit_log",
                "id " + idColumn
                + ", event_time VARCHAR(40) NOT NULL, user_id VARCHAR(255) NOT NULL, user_name VARCHAR(500) NOT NULL, user_role VARCHAR(500) NOT NULL, process VARCHAR(500) NOT NULL, entity_type VARCHAR(100) NOT NULL, entity_id VARCHAR(255) NOT NULL, field_name VARCHAR(255) NOT NULL, old_value "
                + textType + " NOT NULL, new_value " + textType + " NOT NULL, details " + textType + " NOT NULL");
        _createindex("idx_inventory_material", "inventory", "material_code");
        _createindex("idx_inventory_expiry", "inventory", "expiry_date");
        _createindex("idx_movements_time", "movements", "event_time");
        _createindex("idx_custom_values_entity", "custom_values", "scope, entity_key");
        _createindex("idx_automation_orders_status", "automation_orders", "status, created_at");
        _createindex("idx_audit_log_time", "audit_log", "event_time");
        // Defaults are repaired and foreign keys added only after every table exists, because the
        // constraints refer to tables created above. The result of the whole setup is the result
        // of _ensurefkconstraints.
        _fillmissingaudituserdata();
        return _ensurefkconstraints();
    }

    /**
     * SQL Server lacks CREATE TABLE IF NOT EXISTS, so it checks OBJECT_ID with type 'U' for a user
     * table first; the other types use the clause directly. Name and definition are inserted as
     * SQL text.
     */
    public String _createtable(String name, String definition) throws Exception {
        if (_databasetype.equals("mssql")) {
            _database.ExecNonQuery("IF OBJECT_ID(N'" + name + "', N'U') IS NULL CREATE TABLE " + name + " (" + definition + ")");
        } else {
            _database.ExecNonQuery("CREATE TABLE IF NOT EXISTS " + name + " (" + definition + ")");
        }
        return "";
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss by switching the global DateTime format and
     * putting the previous one back, so other code keeps its own format. The fixed, zero-padded
     * layout makes text comparison and ORDER BY on the stored columns follow time order.
     */
    public String _currenttimestamp() throws Exception {
        String oldFormat = "";
        String text = "";
        oldFormat = __c.DateTime.getDateFormat();
        __c.DateTime.setDateFormat ("yyyy-MM-dd HH:mm:ss");
        text = __c.DateTime.Date(__c.DateTime.getNow());
        __c.DateTime.setDateFormat (oldFormat);
        return text;
    }

    public String _getaddress() throws Exception {
        return _address;
    }

    /**
     * Deletes a custom field and all its stored values in one transaction, values first so no
     * value row points to a missing field. Scope and key are normalized as on save, so " Material
     * " with "nr 1" removes the field stored as "material" and "NR_1".
     */
    public boolean _deletecustomfield(String scope, String fieldKey) throws Exception {
        _lasterror = "";
        if (!_ensureconnected()) {
            return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");
        }
        String normalizedScope = _normalizescope(scope);
        String normalizedKey = _normalizecode(fieldKey);
        try {
            _database.BeginTransaction();
            _database.ExecNonQuery2("DELETE FROM custom_values WHERE scope = ? AND field_key = ?",
                    Common.ArrayToList(new Object[]{normalizedScope, normalizedKey}));
            _database.ExecNonQuery2("DELETE FROM custom_fields WHERE scope = ? AND field_key = ?",
                    Common.ArrayToList(new Object[]{normalizedScope, normalizedKey}));
            _database.TransactionSuccessful();
            return true;
        } catch (Exception error) {
            ba.setLastException(error);
            return _recorddatabaseerror(Common.LastException(ba).getMessage());
        }
    }

    /**
     * Maps the normalized type to a JDBC driver class; "mariadb" and "mysql" both get the MariaDB
     * driver, while sqlite and unknown types give an empty string.
     */
    public String _getdriverclass(String type) throws Exception {
        switch (BA.switchObjectToInt(_normalizedatabasetype(type), "mysql", "postgresql", "mssql")) {
            case 0:
                return "org.mariadb.jdbc.Driver";
            case 1:
                return "org.postgresql.Driver";
            case 2:
                return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
            default:
                return "";
        }
    }

    public String _addsqlitecolumnifmissing(String table, String column, String definition) throws Exception {
        SQL.ResultSetWrapper columns = _database.ExecQuery("PRAGMA table_info(" + table + ")");
        boolean found = false;
        while (columns.NextRow()) {
            if (columns.GetString("name").equalsIgnoreCase(column)) {
                found = true;
                break;
            }
        }
        columns.Close();
        if (!found) {
            _database.ExecNonQuery("ALTER TABLE " + table + " ADD COLUMN " + column + " " + definition);
        }
        return "";
    }

    /**
     * Returns whether the connection answers "SELECT 1", reconnecting a server connection when it
     * does not; a non-empty answer counts as alive. For SQLite or incomplete server settings a
     * failed probe just returns false. For servers it closes the old connection and reopens it
     * with the stored host, port, database and credentials, at most once per 1.5 seconds. Read
     * methods use it as a gate and return empty results on false.
     */
    public boolean _ensureconnected() throws Exception {
        if (!_connected) return false;
        try {
            String check = "" + _database.ExecQuerySingleResult("SELECT 1");
            if (!check.trim().equals("")) return true;
        } catch (Exception error) {
            ba.setLastException(error);
            _lasterror = Common.LastException(ba).getMessage();
        }
        if (_databasetype.equals("sqlite") || _host.equals("") || _port <= 0
            || _databasename.equals("")) return false;
        // Reconnect attempts are throttled to one per 1.5 seconds
        long now = __c.DateTime.getNow();
        // Example: last attempt at 10000 ms and now 11000 gives 1000 < 1500, so no attempt; at
        // 11500 it retries. The time is stamped before trying, so a failed attempt also holds off
        // the next one.
        if (now - _lastcheckmillis < 1500) return false;
        _lastcheckmillis = __c.DateTime.getNow();
        try {
            try {
                // The old connection is closed first so reinitializing does not leave it open; a
                // close error is only logged.
                _database.Close();
            } catch (Exception closingError) {
                ba.setLastException(closingError);
                Common.LogImpl("2168034318", Common.LastException(ba).getMessage(), 0);
            }
            _database.Initialize2(_getdriverclass(_databasetype), _buildjdbcurl(_databasetype, _host, _port, _databasename), _username, _password);
            String check = "" + _database.ExecQuerySingleResult("SELECT 1");
            if (check.trim().equals("")) return false;
            _lasterror = "";
            // A successful reconnect restores _address and _connectionurl in the same form
            // _connectserver builds them.
            _address = _host + ":" + BA.NumberToString(_port) + "/" + _databasename;
            _connectionurl = _databasetype + "://" + _address;
            return true;
        } catch (Exception error) {
            ba.setLastException(error);
            _lasterror = _translatedrivererror(_databasetype, Common.LastException(ba).getMessage());
            return false;
        }
    }

    public boolean _ensuredirectory(String path) throws Exception {
        try {
            // Only the last path segment is created, inside its parent directory. The return value
            // reports whether the path exists afterwards, and any error is stored in _lasterror
            // with false returned.
            if (!File.Exists(path, "")) {
                String parent = File.GetFileParent(path);
                File.MakeDir(parent, File.GetName(path));
            }
            return File.Exists(path, "");
        } catch (Exception error) {
            ba.setLastException(error);
            _lasterror = Common.LastException(ba).getMessage();
            return false;
        }
    }

    /**
     * Adds a named foreign key unless _constraintexists finds the name, so reruns of
     * _ensurefkconstraints do not fail on duplicates. Column lists may be composite, such as
     * "scope, field_key", and the suffix carries options like " ON DELETE CASCADE".
     */
    public String _addforeignkey(String constraintName, String table, String column, String referencedTable,
            String referencedColumn, String suffix) throws Exception {
        if (_constraintexists(constraintName)) {
            return "";
        }
        _database.ExecNonQuery("ALTER TABLE " + table + " ADD CONSTRAINT " + constraintName + " FOREIGN KEY ("
                + column + ") REFERENCES " + referencedTable + "(" + referencedColumn + ")" + suffix);
        return "";
    }

    /**
     * Server counterpart of _addsqlitecolumnifmissing: counts the column in information_schema for
     * the current schema or catalog and adds it when the count text equals "0". Unknown types do
     * nothing.
     */
    public String _addcolumnifmissing(String table, String column, String definition) throws Exception {
        String query;
        switch (BA.switchObjectToInt(_databasetype, "mysql", "postgresql", "mssql")) {
            case 0:
                query = "SELECT COUNT(*) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = ?";
                break;
            case 1:
                query = "SELECT COUNT(*) FROM information_schema.columns WHERE table_schema = current_schema() AND table_name = ? AND column_name = ?";
                break;
            case 2:
                query = "SELECT COUNT(*) FROM information_schema.columns WHERE table_catalog = DB_NAME() AND table_name = ? AND column_name = ?";
                break;
            default:
                return "";
        }
        if (_database.ExecQuerySingleResult2(query, Common.ArrayToList(new String[]{table, column}))
                .equals(BA.NumberToString(0))) {
            _database.ExecNonQuery("ALTER TABLE " + table + " ADD " + column + " " + definition);
        }
        return "";
    }
/**
 * Adds the three foreign keys only when the existing data already satisfies them, counting orphans
 * with LEFT JOIN ... IS NULL. One orphan returns false with a message; _createtables2 passes that
 * on and _connectserver then closes the connection. Example: a stock row at location "X9" with no
 * locations row gives count 1, and no key is added.
 */
public boolean  _ensurefkconstraints() throws Exception{
double _orphans = 0;
_orphans = 0;
_orphans = (double)(Double.parseDouble(_database.ExecQuerySingleResult("SELECT COUNT(*) FROM inventory i LEFT JOIN locations l ON l.code = i.location_code WHERE l.code IS NULL")));
if (_orphans>0) { 
if (true) return _recorddatabaseerror("Bestandsdaten enthalten unbekannte Lagerplätze. Fremdschlüssel wurden nicht aktiviert.");};
_orphans = (double)(Double.parseDouble(_database.ExecQuerySingleResult("SELECT COUNT(*) FROM inventory i LEFT JOIN materials m ON m.code = i.material_code WHERE m.code IS NULL")));
if (_orphans>0) { 
if (true) return _recorddatabaseerror("Bestandsdaten enthalten unbekannte Materialien. Fremdschlüssel wurden nicht aktiviert.");};
_orphans = (double)(Double.parseDouble(_database.ExecQuerySingleResult("SELECT COUNT(*) FROM custom_values v LEFT JOIN custom_fields f ON f.scope = v.scope AND f.field_key = v.field_key WHERE f.field_key IS NULL")));
if (_orphans>0) { 
if (true) return _recorddatabaseerror("Eigene Materialwerte enthalten unbekannte Felder. Fremdschlüssel wurden nicht aktiviert.");};
// All three orphan checks run before any key is added, so a database that fails a check gains none
// of the keys.
_addforeignkey("fk_inventory_location","inventory","location_code","locations","code","");
_addforeignkey("fk_inventory_material","inventory","material_code","materials","code","");
_addforeignkey("fk_custom_values_field","custom_values","scope, field_key","custom_fields","scope, field_key"," ON DELETE CASCADE");
if (true) return anywheresoftware.b4a.keywords.Common.True;
return false;
}
/**
 * True for an active location whose type is anything other than 'storage', such as output or
 * transport_target; it accepts handover targets for OUT bookings and orders. The code is
 * normalized inside, so raw input may be passed.
 */
public boolean  _isactivenonstoragelocation(String _code) throws Exception{
if (true) return (double)(Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COUNT(*) FROM locations WHERE code = ? AND active = 1 AND location_type <> 'storage'",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{_normalizecode(_code)}))))>0;
return false;
}
/**
 * Stores a message in _lasterror and returns false, so callers can write "return
 * _recorddatabaseerror(...)". Messages that look like a lost connection are logged in full and
 * replaced by a fixed text asking to inform the administrator. Example: "Connection refused:
 * connect" contains "connection refused" and is replaced, while "Material ist nicht angelegt: M1"
 * is kept as it is.
 */
public boolean  _recorddatabaseerror(String _message) throws Exception{
String _lower = "";
_lower = "";
_lower = _message.toLowerCase(anywheresoftware.b4a.keywords.Common.stringLocale);
// Connection failures are logged and replaced by a generic message for the user
if (_lower.contains("connection is closed") || _lower.contains("connection refused") || _lower.contains("communications link") || _lower.contains("socket") || _lower.contains("connection reset") || _lower.contains("not connected") || (_lower.contains("verbindung") && (_lower.contains("geschlossen") || _lower.contains("abgelehnt")))) { 
anywheresoftware.b4a.keywords.Common.LogImpl("2172294150","LAGERDATENBANK TECHNISCH: "+_message,0);
_lasterror = "Datenbank nicht erreichbar. Bitte Administrator benachrichtigen.";
 }else {
_lasterror = _message;
 };
if (true) return anywheresoftware.b4a.keywords.Common.False;
return false;
}
/**
 * Turns a missing-driver error into a readable text: a message containing "classnotfound", or both
 * "driver" and "not", gives a fixed text for SQL Server or a text naming _type for the others, and
 * any other message comes back unchanged. Example: a ClassNotFoundException for
 * org.postgresql.Driver with type postgresql yields the text naming postgresql.
 */
public String  _translatedrivererror(String _type,String _message) throws Exception{
if (_message.toLowerCase(anywheresoftware.b4a.keywords.Common.stringLocale).contains("classnotfound") || (_message.toLowerCase(anywheresoftware.b4a.keywords.Common.stringLocale).contains("driver") && _message.toLowerCase(anywheresoftware.b4a.keywords.Common.stringLocale).contains("not"))) {
if ((_normalizedatabasetype(_type)).equals("mssql")) {
if (true) return "Der Microsoft-SQL-Server-JDBC-Treiber ist noch nicht installiert. Verbindung und Daten wurden nicht verändert.";
 }else {
if (true) return "Der JDBC-Treiber für "+_type+" wurde nicht gefunden.";
 };
 };
if (true) return _message;
return "";
}
/**
 * Returns the oldest open order, lowest id first, as a Map with the keys of _loadorder plus the
 * five timestamps. An empty Map means nothing is open, the database is unreachable or the query
 * failed, the last with the message in _lasterror.
 */
public anywheresoftware.b4a.objects.collections.Map  _getactiveorder() throws Exception{
anywheresoftware.b4a.objects.collections.Map _result = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
_result = new anywheresoftware.b4a.objects.collections.Map();
_result.Initialize();
if (anywheresoftware.b4a.keywords.Common.Not(_ensureconnected())) { 
if (true) return _result;};
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
try { _rs = _database.ExecQuery("SELECT order_no, order_type, material_code, batch, quantity, source_code, target_code, status, status_word, error_code, operator_name, created_at, submitted_at, accepted_at, started_at, completed_at, comment FROM automation_orders WHERE status IN ('CREATED', 'SUBMITTED', 'ACCEPTED', 'RUNNING', 'CANCEL_REQUESTED', 'RECOVERY_REQUIRED') ORDER BY id");
// Only the first open order is returned
if (_rs.NextRow()) {
_result.Put((Object)("orderNo"),(Object)(_rs.GetString("order_no")));
_result.Put((Object)("orderType"),(Object)(_rs.GetString("order_type")));
_result.Put((Object)("material"),(Object)(_rs.GetString("material_code")));
_result.Put((Object)("batch"),(Object)(_rs.GetString("batch")));
_result.Put((Object)("quantity"),(Object)(_rs.GetDouble("quantity")));
_result.Put((Object)("source"),(Object)(_rs.GetString("source_code")));
_result.Put((Object)("target"),(Object)(_rs.GetString("target_code")));
_result.Put((Object)("status"),(Object)(_rs.GetString("status")));
_result.Put((Object)("statusWord"),(Object)(_rs.GetInt("status_word")));
_result.Put((Object)("errorCode"),(Object)(_rs.GetInt("error_code")));
_result.Put((Object)("operator"),(Object)(_rs.GetString("operator_name")));
_result.Put((Object)("createdAt"),(Object)(_rs.GetString("created_at")));
_result.Put((Object)("submittedAt"),(Object)(_rs.GetString("submitted_at")));
_result.Put((Object)("acceptedAt"),(Object)(_rs.GetString("accepted_at")));
_result.Put((Object)("startedAt"),(Object)(_rs.GetString("started_at")));
_result.Put((Object)("completedAt"),(Object)(_rs.GetString("completed_at")));
_result.Put((Object)("comment"),(Object)(_rs.GetString("comment")));
 };
_rs.Close();
 } 
       catch (Exception e) {
			ba.setLastException(e);
_lasterror = anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage();
if (_rs.IsInitialized()) { 
_rs.Close();};
 };
if (true) return _result;
return null;
}
/**
 * Returns the newest audit rows first as Maps. A limit below 1 becomes 500. SQL Server gets
 * "SELECT TOP n" and the other types a trailing "LIMIT n", so a limit of 0 on SQLite ends the
 * query in "ORDER BY id DESC LIMIT 500".
 */
public anywheresoftware.b4a.objects.collections.List  _getauditlog(int _limit) throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.objects.collections.Map _row = null;
String _topclause = "";
String _suffix = "";
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
if (anywheresoftware.b4a.keywords.Common.Not(_ensureconnected())) { 
if (true) return _result;};
if (_limit<1) { 
_limit = (int) (500);};
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
try { if ((_databasetype).equals("mssql")) { 
// SQL Server has no LIMIT clause
_topclause = "SELECT TOP "+BA.NumberToString(_limit)+" ";
 }else {
_topclause = "SELECT ";
_suffix = " LIMIT "+BA.NumberToString(_limit);
 };
_rs = _database.ExecQuery(_topclause+"event_time, user_id, user_name, user_role, process, entity_type, entity_id, field_name, old_value, new_value, details FROM audit_log ORDER BY id DESC"+_suffix);
while (_rs.NextRow()) {
_row = new anywheresoftware.b4a.objects.collections.Map();
_row.Initialize();
_row.Put((Object)("time"),(Object)(_rs.GetString("event_time")));
_row.Put((Object)("userId"),(Object)(_rs.GetString("user_id")));
_row.Put((Object)("user"),(Object)(_rs.GetString("user_name")));
_row.Put((Object)("role"),(Object)(_rs.GetString("user_role")));
_row.Put((Object)("process"),(Object)(_rs.GetString("process")));
_row.Put((Object)("entityType"),(Object)(_rs.GetString("entity_type")));
_row.Put((Object)("entityId"),(Object)(_rs.GetString("entity_id")));
_row.Put((Object)("field"),(Object)(_rs.GetString("field_name")));
_row.Put((Object)("old"),(Object)(_rs.GetString("old_value")));
_row.Put((Object)("new"),(Object)(_rs.GetString("new_value")));
_row.Put((Object)("details"),(Object)(_rs.GetString("details")));
_result.Add((Object)(_row.getObject()));
 }
;
_rs.Close();
 } 
       catch (Exception e) {
			ba.setLastException(e);
_lasterror = anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage();
if (_rs.IsInitialized()) { 
_rs.Close();};
 };
if (true) return _result;
return null;
}
/**
 * Lists the fields of one scope in display order: sort_order, then label, then key. An empty scope
 * means "material" through _normalizescope.
 */
public anywheresoftware.b4a.objects.collections.List  _getcustomfields(String _scope) throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.objects.collections.Map _row = null;
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
if (anywheresoftware.b4a.keywords.Common.Not(_ensureconnected())) { 
if (true) return _result;};
_scope = _normalizescope(_scope);
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
try { _rs = _database.ExecQuery2("SELECT field_key, label, data_type, unit, sort_order FROM custom_fields WHERE scope = ? ORDER BY sort_order, label, field_key",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{_scope}));
while (_rs.NextRow()) {
_row = new anywheresoftware.b4a.objects.collections.Map();
_row.Initialize();
_row.Put((Object)("key"),(Object)(_rs.GetString("field_key")));
_row.Put((Object)("label"),(Object)(_rs.GetString("label")));
_row.Put((Object)("type"),(Object)(_rs.GetString("data_type")));
_row.Put((Object)("unit"),(Object)(_rs.GetString("unit")));
_row.Put((Object)("sortOrder"),(Object)(_rs.GetInt("sort_order")));
_result.Add((Object)(_row.getObject()));
 }
;
_rs.Close();
 } 
       catch (Exception e) {
			ba.setLastException(e);
_lasterror = anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage();
if (_rs.IsInitialized()) { 
_rs.Close();};
 };
if (true) return _result;
return null;
}
/**
 * Returns field key to value text for one entity. The entity key is normalized like material
 * codes, so values saved under "M 100" are found as "M_100". Fields without a value are absent
 * from the map, because _savecustomvalue deletes empty values.
 */
public anywheresoftware.b4a.objects.collections.Map  _getcustomvalues(String _scope,String _key) throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.Map _result = null;
_result = new anywheresoftware.b4a.objects.collections.Map();
_result.Initialize();
if (anywheresoftware.b4a.keywords.Common.Not(_ensureconnected())) { 
if (true) return _result;};
_scope = _normalizescope(_scope);
_key = _normalizecode(_key);
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
try { _rs = _database.ExecQuery2("SELECT field_key, value_text FROM custom_values WHERE scope = ? AND entity_key = ?",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{_scope,_key}));
while (_rs.NextRow()) {
_result.Put((Object)(_rs.GetString("field_key")),(Object)(_rs.GetString("value_text")));
 }
;
_rs.Close();
 } 
       catch (Exception e) {
			ba.setLastException(e);
_lasterror = anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage();
if (_rs.IsInitialized()) { 
_rs.Close();};
 };
if (true) return _result;
return null;
}
/**
 * Keeps the active locations from _getlocations whose normalized type is not storage. One Map
 * wrapper is reused, but each pass points it at a new row map and only that underlying map is
 * added, so list entries stay distinct. When the database is unreachable _getlocations is empty
 * and so is this result.
 */
public anywheresoftware.b4a.objects.collections.List  _getnonstoragelocations() throws Exception{
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.BA.IterableList _locations;
int _index;
int _count;
anywheresoftware.b4a.objects.collections.Map _item = null;
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
_item = new anywheresoftware.b4a.objects.collections.Map();
_locations = _getlocations();
_index = 0;
_count = _locations.getSize();
for (;_index < _count;_index++) {
_item.setObject((java.util.Map)(_locations.Get(_index)));
if ((_normalizelocationtype(BA.ObjectToString(_item.GetDefault((Object)("locationType"),(Object)("storage"))))).equals("storage") == false) { 
_result.Add((Object)(_item.getObject()));
 };
}
;
if (true) return _result;
return null;
}
/**
 * Lists every stock row with quantity or reservation above 1e-7, joined to its material and
 * ordered by location, material and batch. Rows whose material has no materials row drop out
 * through the inner join. The article number is the material custom field ARTIKELNUMMER; MIN picks
 * one value and COALESCE gives "" when none is set.
 */
public anywheresoftware.b4a.objects.collections.List  _getinventorystock() throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.objects.collections.Map _row = null;
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
if (anywheresoftware.b4a.keywords.Common.Not(_ensureconnected())) { 
if (true) return _result;};
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
try { _rs = _database.ExecQuery("SELECT i.location_code, i.material_code, m.name, m.description, i.batch, i.quantity, i.reserved_quantity, i.expiry_date, m.unit, COALESCE((SELECT MIN(cv.value_text) FROM custom_values cv WHERE cv.scope = 'material' AND cv.entity_key = i.material_code AND cv.field_key = 'ARTIKELNUMMER'), '') AS article_number FROM inventory i INNER JOIN materials m ON m.code = i.material_code WHERE ABS(i.quantity) > 0.0000001 OR ABS(i.reserved_quantity) > 0.0000001 ORDER BY i.location_code, i.material_code, i.batch");
while (_rs.NextRow()) {
_row = new anywheresoftware.b4a.objects.collections.Map();
_row.Initialize();
_row.Put((Object)("location"),(Object)(_rs.GetString("location_code")));
_row.Put((Object)("material"),(Object)(_rs.GetString("material_code")));
_row.Put((Object)("name"),(Object)(_rs.GetString("name")));
_row.Put((Object)("description"),(Object)(_rs.GetString("description")));
_row.Put((Object)("batch"),(Object)(_rs.GetString("batch")));
_row.Put((Object)("quantity"),(Object)(_rs.GetDouble("quantity")));
_row.Put((Object)("reserved"),(Object)(_rs.GetDouble("reserved_quantity")));
_row.Put((Object)("expiry"),(Object)(_rs.GetString("expiry_date")));
_row.Put((Object)("unit"),(Object)(_rs.GetString("unit")));
_row.Put((Object)("articleNumber"),(Object)(_rs.GetString("article_number")));
_result.Add((Object)(_row.getObject()));
 }
;
_rs.Close();
 } 
       catch (Exception e) {
			ba.setLastException(e);
_lasterror = anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage();
if (_rs.IsInitialized()) { 
_rs.Close();};
 };
if (true) return _result;
return null;
}
/**
 * Lists batches of one material at one location that still have unreserved stock, in
 * first-expiry-first order: rows with an expiry date first, ascending, then rows without one, ties
 * broken by batch. "available" is quantity minus reserved, so 8 and 3 give 5. Both codes are
 * normalized here.
 */
public anywheresoftware.b4a.objects.collections.List  _getavailablebatches(String _mat,String _loc) throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.objects.collections.Map _row = null;
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
if (anywheresoftware.b4a.keywords.Common.Not(_ensureconnected())) { 
if (true) return _result;};
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
try { _rs = _database.ExecQuery2("SELECT batch, expiry_date, quantity, reserved_quantity FROM inventory WHERE material_code = ? AND location_code = ? AND (quantity - reserved_quantity) > 0.0000001 ORDER BY CASE WHEN expiry_date = '' THEN 1 ELSE 0 END, expiry_date, batch",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{_normalizecode(_mat),_normalizecode(_loc)}));
while (_rs.NextRow()) {
_row = new anywheresoftware.b4a.objects.collections.Map();
_row.Initialize();
_row.Put((Object)("batch"),(Object)(_rs.GetString("batch")));
_row.Put((Object)("expiry"),(Object)(_rs.GetString("expiry_date")));
_row.Put((Object)("available"),(Object)(_rs.GetDouble("quantity")-_rs.GetDouble("reserved_quantity")));
_result.Add((Object)(_row.getObject()));
 }
;
_rs.Close();
 } 
       catch (Exception e) {
			ba.setLastException(e);
_lasterror = anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage();
if (_rs.IsInitialized()) { 
_rs.Close();};
 };
if (true) return _result;
return null;
}
/**
 * Returns every active location in rack order, row, column, level and then code. Inactive rows,
 * such as non-storage locations dropped by _savelocations, are left out. Its keys feed
 * _getstoragelocations, _getnonstoragelocations and _savelocations.
 */
public anywheresoftware.b4a.objects.collections.List  _getlocations() throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.objects.collections.Map _row = null;
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
if (anywheresoftware.b4a.keywords.Common.Not(_ensureconnected())) { 
if (true) return _result;};
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
try { _rs = _database.ExecQuery("SELECT code, row_no, column_no, level_no, x_position, y_position, z_position, calculated_x, calculated_y, calculated_z, override_x, override_y, override_z, tolerance_x, tolerance_y, tolerance_z, control_mode, target_code, storage_mode, plc_prefix, location_type FROM locations WHERE active = 1 ORDER BY row_no, column_no, level_no, code");
while (_rs.NextRow()) {
_row = new anywheresoftware.b4a.objects.collections.Map();
_row.Initialize();
_row.Put((Object)("code"),(Object)(_rs.GetString("code")));
_row.Put((Object)("row"),(Object)(_rs.GetInt("row_no")));
_row.Put((Object)("column"),(Object)(_rs.GetInt("column_no")));
_row.Put((Object)("level"),(Object)(_rs.GetInt("level_no")));
_row.Put((Object)("x"),(Object)(_rs.GetDouble("x_position")));
_row.Put((Object)("y"),(Object)(_rs.GetDouble("y_position")));
_row.Put((Object)("z"),(Object)(_rs.GetDouble("z_position")));
_row.Put((Object)("calculatedX"),(Object)(_rs.GetDouble("calculated_x")));
_row.Put((Object)("calculatedY"),(Object)(_rs.GetDouble("calculated_y")));
_row.Put((Object)("calculatedZ"),(Object)(_rs.GetDouble("calculated_z")));
_row.Put((Object)("overrideX"),(Object)(_rs.GetString("override_x")));
_row.Put((Object)("overrideY"),(Object)(_rs.GetString("override_y")));
_row.Put((Object)("overrideZ"),(Object)(_rs.GetString("override_z")));
_row.Put((Object)("toleranceX"),(Object)(_rs.GetDouble("tolerance_x")));
_row.Put((Object)("toleranceY"),(Object)(_rs.GetDouble("tolerance_y")));
_row.Put((Object)("toleranceZ"),(Object)(_rs.GetDouble("tolerance_z")));
_row.Put((Object)("controlMode"),(Object)(_rs.GetString("control_mode")));
_row.Put((Object)("targetCode"),(Object)(_rs.GetString("target_code")));
_row.Put((Object)("mode"),(Object)(_rs.GetString("storage_mode")));
_row.Put((Object)("plcPrefix"),(Object)(_rs.GetString("plc_prefix")));
_row.Put((Object)("locationType"),(Object)(_rs.GetString("location_type")));
_result.Add((Object)(_row.getObject()));
 }
;
_rs.Close();
 } 
       catch (Exception e) {
			ba.setLastException(e);
_lasterror = anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage();
if (_rs.IsInitialized()) { 
_rs.Close();};
 };
if (true) return _result;
return null;
}
/**
 * One row per active material with stock and reservation summed over all locations; the LEFT JOIN
 * keeps materials without stock, shown as 0 through COALESCE. next_expiry is the earliest
 * non-empty expiry among rows holding stock; with dates stored as yyyy-MM-dd text, MIN on text
 * yields the earliest date.
 */
public anywheresoftware.b4a.objects.collections.List  _getmaterialsummaries() throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.objects.collections.Map _row = null;
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
if (anywheresoftware.b4a.keywords.Common.Not(_ensureconnected())) { 
if (true) return _result;};
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
try { _rs = _database.ExecQuery("SELECT m.code, m.name, m.description, m.unit, m.min_stock, COALESCE(SUM(i.quantity), 0) AS stock, COALESCE(SUM(i.reserved_quantity), 0) AS reserved, COALESCE(MIN(CASE WHEN i.quantity > 0.0000001 AND i.expiry_date <> '' THEN i.expiry_date ELSE NULL END), '') AS next_expiry FROM materials m LEFT JOIN inventory i ON i.material_code = m.code WHERE m.active = 1 GROUP BY m.code, m.name, m.description, m.unit, m.min_stock ORDER BY m.code");
while (_rs.NextRow()) {
_row = new anywheresoftware.b4a.objects.collections.Map();
_row.Initialize();
_row.Put((Object)("code"),(Object)(_rs.GetString("code")));
_row.Put((Object)("name"),(Object)(_rs.GetString("name")));
_row.Put((Object)("description"),(Object)(_rs.GetString("description")));
_row.Put((Object)("unit"),(Object)(_rs.GetString("unit")));
_row.Put((Object)("minStock"),(Object)(_rs.GetDouble("min_stock")));
_row.Put((Object)("stock"),(Object)(_rs.GetDouble("stock")));
_row.Put((Object)("reserved"),(Object)(_rs.GetDouble("reserved")));
_row.Put((Object)("nextExpiry"),(Object)(_rs.GetString("next_expiry")));
_result.Add((Object)(_row.getObject()));
 }
;
_rs.Close();
 } 
       catch (Exception e) {
			ba.setLastException(e);
_lasterror = anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage();
if (_rs.IsInitialized()) { 
_rs.Close();};
 };
if (true) return _result;
return null;
}

    /**
     * Searches active materials by a substring of code, name, description, unit or any material
     * custom value, case-insensitive through UPPER on both sides, and returns the fields of
     * _getmaterialsummaries. The sort label chooses a fixed ORDER BY fragment, unknown labels keep
     * the sort by code, and the search text goes in only as bound parameters.
     */
    public List _searchmaterials(String _searchtext, String _sortorder) throws Exception {
        List _result = new List();
        _result.Initialize();
        if (!_ensureconnected()) {
            return _result;
        }
        // Default sort by code: SQLite uses COLLATE NOCASE and the servers UPPER, both
        // case-insensitive.
        String _orderby = BA.ObjectToString(_databasetype.equals("sqlite") ? "m.code COLLATE NOCASE"
                : "UPPER(m.code)");
        switch (BA.switchObjectToInt(_sortorder, "Bezeichnung A\u2013Z", "Beschreibung A\u2013Z", "Verf\u00fcgbar aufsteigend",
                "Verf\u00fcgbar absteigend", "Mindestbestand absteigend", "Mindestmenge absteigend")) {
            case 0:
                _orderby = "UPPER(m.name), UPPER(m.code)";
                break;
            case 1:
                _orderby = "UPPER(m.description), UPPER(m.code)";
                break;
            case 2:
                // Cases 2 and 3 sort by free quantity, stock minus reservations summed over all
                // locations; aggregates may appear in ORDER BY because the query groups by
                // material.
                _orderby = "(COALESCE(SUM(i.quantity), 0) - COALESCE(SUM(i.reserved_quantity), 0)), UPPER(m.code)";
                break;
            case 3:
                _orderby = "(COALESCE(SUM(i.quantity), 0) - COALESCE(SUM(i.reserved_quantity), 0)) DESC, UPPER(m.code)";
                break;
            case 4:
            // Both minimum labels map to the same order on min_stock.
            case 5:
                _orderby = "m.min_stock DESC, UPPER(m.code)";
                break;
            default:
                break;
        }
        // Example: " ab " becomes "%AB%"; an empty text gives "%%", which matches every non-NULL
        // value. A "%" or "_" typed by the user acts as a LIKE wildcard.
        String _pattern = "%" + _searchtext.trim().toUpperCase(Common.stringLocale) + "%";
        SQL.ResultSetWrapper _rs = new SQL.ResultSetWrapper();
        try {
            _rs = _database.ExecQuery2("SELECT m.code, m.name, m.description, m.unit, m.min_stock, COALESCE(SUM(i.quantity), 0) AS stock, COALESCE(SUM(i.reserved_quantity), 0) AS reserved, COALESCE(MIN(CASE WHEN i.quantity > 0.0000001 AND i.expiry_date <> '' THEN i.expiry_date ELSE NULL END), '') AS next_expiry FROM materials m LEFT JOIN inventory i ON i.material_code = m.code WHERE m.active = 1 AND (UPPER(m.code) LIKE ? OR UPPER(m.name) LIKE ? OR UPPER(m.description) LIKE ? OR UPPER(m.unit) LIKE ? OR EXISTS (SELECT 1 FROM custom_values cv WHERE cv.scope = 'material' AND cv.entity_key = m.code AND UPPER(cv.value_text) LIKE ?)) GROUP BY m.code, m.name, m.description, m.unit, m.min_stock ORDER BY "
                    + _orderby, Common.ArrayToList(new String[]{_pattern, _pattern, _pattern, _pattern, _pattern}));
            while (_rs.NextRow()) {
                Map _row = new Map();
                _row.Initialize();
                _row.Put("code", _rs.GetString("code"));
                _row.Put("name", _rs.GetString("name"));
                _row.Put("description", _rs.GetString("description"));
                _row.Put("unit", _rs.GetString("unit"));
                _row.Put("minStock", _rs.GetDouble("min_stock"));
                _row.Put("stock", _rs.GetDouble("stock"));
                _row.Put("reserved", _rs.GetDouble("reserved"));
                _row.Put("nextExpiry", _rs.GetString("next_expiry"));
                _result.Add(_row.getObject());
            }
            _rs.Close();
        } catch (Exception e) {
            ba.setLastException(e);
            _lasterror = Common.LastException(ba).getMessage();
            if (_rs.IsInitialized()) {
                _rs.Close();
            }
        }
        return _result;
    }

    /**
     * Counterpart of _getnonstoragelocations that keeps only storage locations; an unknown or
     * missing locationType counts as storage through _normalizelocationtype.
     */
    public List _getstoragelocations() throws Exception {
        List _result = new List();
        _result.Initialize();
        BA.IterableList _locations = _getlocations();
        int _size = _locations.getSize();
        for (int _index = 0; _index < _size; _index++) {
            Map _location = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _locations.Get(_index));
            if (_normalizelocationtype(BA.ObjectToString(_location.GetDefault("locationType", "storage")))
                    .equals("storage")) {
                _result.Add(_location.getObject());
            }
        }
        return _result;
    }

    /**
     * Entry point after construction: runs innerInitialize, and with it _class_globals, then
     * resets all state and picks "sqlite" as the default type. No connection is opened;
     * _connectsqlite or _connectserver comes next.
     */
    public String _initialize(BA ba) throws Exception {
        innerInitialize(ba);
        _connected = false;
        _lasterror = "";
        _databasetype = "sqlite";
        _address = "";
        _connectionurl = "";
        _host = "";
        _port = 0;
        _databasename = "";
        _username = "";
        _password = "";
        _lastcheckmillis = 0L;
        return "";
    }

    /**
     * Inserts one audit row stamped with the current time. Empty user id, name and role get system
     * defaults so each row names a user. Text fields are trimmed except old and new value, which
     * are stored as given. It opens no transaction and catches nothing, so in callers that wrap it
     * in a transaction a failure reaches their catch block and rolls back the whole operation.
     */
    public String _writeauditlog(String _userid, String _user, String _userrole, String _process, String _entitytype,
            String _entityid, String _fieldname, String _oldvalue, String _newvalue, String _details) throws Exception {
        if (_userid.trim().equals("")) {
            _userid = "SYSTEM";
        }
        if (_user.trim().equals("")) {
            _user = "System / nicht angemeldet";
        }
        if (_userrole.trim().equals("")) {
            _userrole = "System";
        }
        _database.ExecNonQuery2("INSERT INTO audit_log(event_time, user_id, user_name, user_role, process, entity_type, entity_id, field_name, old_value, new_value, details) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                Common.ArrayToList(new Object[]{_currenttimestamp(), _userid.trim(), _user.trim(), _userrole.trim(),
                _process.trim(), _entitytype.trim(), _entityid.trim(), _fieldname.trim(), _oldvalue, _newvalue, _details.trim()}));
        return "";
    }

    /**
     * Free quantity for one location, material and batch: quantity minus reserved, summed; with no
     * row COALESCE yields 0, and a non-numeric result also gives 0. Example: quantity 10 with
     * reserved 4 gives 6.
     */
    public double _getavailablequantity(String _locationcode, String _materialcode, String _batch) throws Exception {
        String _value = _database.ExecQuerySingleResult2("SELECT COALESCE(SUM(quantity - reserved_quantity), 0) FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ?",
                Common.ArrayToList(new String[]{_locationcode, _materialcode, _batch}));
        if (Common.IsNumber(_value)) {
            return Double.parseDouble(_value);
        }
        return 0.0;
    }

    /**
     * More than a flag read: it runs the probe of _ensureconnected and may reconnect.
     */
    public boolean _isconnected() throws Exception {
        return _ensureconnected();
    }

    public String _buildjdbcurl(String _type, String _hostname, int _portnumber, String _dbname) throws Exception {
        String _server = _hostname.trim();
        if (_server.equals("")) {
            _server = "127.0.0.1";
        }
        switch (BA.switchObjectToInt(_normalizedatabasetype(_type), "mysql", "postgresql", "mssql")) {
            case 0:
                // MySQL and MariaDB both use the MariaDB driver URL with UTF-8 enabled; an empty
                // database name leaves the path after the port empty, which the admin connections
                // rely on.
                return "jdbc:mariadb://" + _server + ":" + BA.NumberToString(_portnumber) + "/" + _dbname
                        + "?useUnicode=true&characterEncoding=utf8";
            case 1:
                return "jdbc:postgresql://" + _server + ":" + BA.NumberToString(_portnumber) + "/" + _dbname;
            case 2:
                // SQL Server passes the database as a property and requires encryption with
                // validation of the server certificate.
                return "jdbc:sqlserver://" + _server + ":" + BA.NumberToString(_portnumber) + ";databaseName=" + _dbname
                        + ";encrypt=true;trustServerCertificate=false";
            default:
                return "";
        }
    }

    public String _getlasterror() throws Exception {
        return _lasterror;
    }

    // a location may only hold one material at a time
    public boolean _canassignmaterialtolocation(String _locationcode, String _materialcode) throws Exception {
        // False when unreachable, when the location is not an active storage location, when
        // another material with stock or reservation is there, or on a query error stored in
        // _lasterror. An empty location or one holding the same material gives true.
        if (!_ensureconnected()) {
            return false;
        }
        try {
            if (!_locationexists(_locationcode)) {
                return false;
            }
            return _getothermaterialatlocation(_normalizecode(_locationcode),
                    _normalizecode(_materialcode)).equals("");
        } catch (Exception e) {
            ba.setLastException(e);
            _lasterror = Common.LastException(ba).getMessage();
            return false;
        }
    }

    /**
     * True when the active storage location holds this material, in any batch, with stock or
     * reservation above 1e-7. Unknown locations, an unreachable database and query errors all give
     * false.
     */
    public boolean _locationcontainsmaterial(String _locationcode, String _materialcode) throws Exception {
        if (!_ensureconnected()) {
            return false;
        }
        try {
            if (!_locationexists(_locationcode)) {
                return false;
            }
            return Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COUNT(*) FROM inventory WHERE location_code = ? AND material_code = ? AND (quantity > 0.0000001 OR reserved_quantity > 0.0000001)",
                    Common.ArrayToList(new String[]{_normalizecode(_locationcode),
                    _normalizecode(_materialcode)}))) > 0.0;
        } catch (Exception e) {
            ba.setLastException(e);
            _lasterror = Common.LastException(ba).getMessage();
            return false;
        }
    }

    // returns the code of another material stored at the location, or an empty string
    public String _getothermaterialatlocation(String _locationcode, String _materialcode) throws Exception {
        // With several other materials MIN returns the alphabetically smallest code. Rows emptied
        // to 1e-7 or less do not count. Codes are compared as given, so callers pass normalized
        // codes.
        return ""
                + _database.ExecQuerySingleResult2("SELECT COALESCE(MIN(material_code), '') FROM inventory WHERE location_code = ? AND material_code <> ? AND (quantity > 0.0000001 OR reserved_quantity > 0.0000001)",
                Common.ArrayToList(new String[]{_locationcode, _materialcode}));
    }

    /**
     * Counts active materials with exactly this code; there is no normalization here, so callers
     * pass codes already normalized.
     */
    public boolean _materialexists(String _code) throws Exception {
        return Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COUNT(*) FROM materials WHERE code = ? AND active = 1",
                Common.ArrayToList(new String[]{_code}))) > 0.0;
    }

    // fills empty user columns of older audit entries
    public String _fillmissingaudituserdata() throws Exception {
        // Each update touches only empty or NULL columns, so running it on every connect leaves
        // filled rows unchanged.
        _database.ExecNonQuery("UPDATE audit_log SET user_id = 'SYSTEM' WHERE user_id IS NULL OR TRIM(user_id) = ''");
        _database.ExecNonQuery("UPDATE audit_log SET user_name = 'Nicht erfasst (Altbestand)' WHERE user_name IS NULL OR TRIM(user_name) = ''");
        _database.ExecNonQuery("UPDATE audit_log SET user_role = 'Nicht erfasst' WHERE user_role IS NULL OR TRIM(user_role) = ''");
        return "";
    }

    /**
     * Canonical code: trimmed, upper-cased with the app locale, and spaces turned into
     * underscores. Example: " ab 12 " becomes "AB_12". Only the space character is replaced, so an
     * inner tab stays.
     */
    public String _normalizecode(String _code) throws Exception {
        return _code.trim().toUpperCase(Common.stringLocale).replace(" ", "_");
    }

    /**
     * The known non-storage types output, forklift_transfer, production_transfer and
     * transport_target come back in lower case; anything else, including "" and "Storage", becomes
     * "storage". Example: " OUTPUT " gives "output".
     */
    public String _normalizelocationtype(String _type) throws Exception {
        String _value = _type.trim().toLowerCase(Common.stringLocale);
        switch (BA.switchObjectToInt(_value, "output", "forklift_transfer", "production_transfer", "transport_target")) {
            case 0:
            case 1:
            case 2:
            case 3:
                return _value;
            default:
                return "storage";
        }
    }

    /**
     * Trims and lower-cases, mapping "mariadb" to "mysql". Unknown names stay in lower case, so
     * "Oracle" gives "oracle" and later falls into the default branches of the type switches.
     */
    public String _normalizedatabasetype(String _type) throws Exception {
        String _value = _type.trim().toLowerCase(Common.stringLocale);
        if (_value.equals("mariadb")) {
            _value = "mysql";
        }
        return _value;
    }

    /**
     * An empty scope becomes "material", the scope that material custom values and the material
     * search use.
     */
    public String _normalizescope(String _scope) throws Exception {
        String _value = _scope.trim().toLowerCase(Common.stringLocale);
        if (_value.equals("")) {
            _value = "material";
        }
        return _value;
    }

    /**
     * Connects to a MySQL/MariaDB, PostgreSQL or SQL Server database and prepares its schema. An
     * open connection is closed first, then the parameters are stored for later reconnects before
     * the name is checked, so a rejected name still leaves them set while _connected is false. If
     * _createtables returns false the connection is closed again and its message stays in
     * _lasterror.
     */
    public boolean _connectserver(String _type, String _hostname, int _portnumber, String _dbname, String _user,
            String _pass) throws Exception {
        _closedatabase();
        _lasterror = "";
        String _normalizedtype = _normalizedatabasetype(_type);
        _databasetype = _normalizedtype;
        _host = _hostname.trim();
        _port = _portnumber;
        _databasename = _dbname.trim();
        _username = _user;
        _password = _pass;
        _lastcheckmillis = 0L;
        if (!_isvaliddatabasename(_dbname)) {
            return _recorddatabaseerror("Der Datenbankname darf nur Buchstaben, Zahlen und Unterstriche enthalten.");
        }
        try {
            _database.Initialize2(_getdriverclass(_normalizedtype),
                    _buildjdbcurl(_normalizedtype, _hostname, _portnumber, _dbname), _user, _pass);
            _connected = true;
            _databasetype = _normalizedtype;
            _address = _hostname + ":" + BA.NumberToString(_portnumber) + "/" + _dbname;
            _connectionurl = _normalizedtype + "://" + _address;
            if (!_createtables()) {
                _closedatabase();
                return false;
            }
            return true;
        } catch (Exception e) {
            ba.setLastException(e);
            _lasterror = _translatedrivererror(_normalizedtype, Common.LastException(ba).getMessage());
            _connected = false;
            return false;
        }
    }

    /**
     * Opens or creates lager.db inside the given folder, creating the folder first. Server fields
     * are emptied so _ensureconnected never attempts a reconnect for the file database. Foreign
     * keys are switched on before the schema is built, because SQLite enforces them per
     * connection.
     */
    public boolean _connectsqlite(String _folder) throws Exception {
        _closedatabase();
        _lasterror = "";
        try {
            if (!_ensuredirectory(_folder)) {
                _lasterror = "Der Lagerordner konnte nicht angelegt werden.";
                return false;
            }
            // The third argument allows the file to be created when it is missing.
            _database.InitializeSQLite(_folder, "lager.db", true);
            _connected = true;
            _databasetype = "sqlite";
            _host = "";
            _port = 0;
            _databasename = "";
            _username = "";
            _password = "";
            _address = File.Combine(_folder, "lager.db");
            _connectionurl = _address;
            _database.ExecNonQuery("PRAGMA foreign_keys = ON");
            if (!_createtables()) {
                _closedatabase();
                return false;
            }
            return true;
        } catch (Exception e) {
            ba.setLastException(e);
            _lasterror = Common.LastException(ba).getMessage();
            _connected = false;
            return false;
        }
    }

    public String _getdatabasetype() throws Exception {
        return _databasetype;
    }
	/**
	 * Starts no transaction and does not check the connection; _resolvehavarie calls it inside its
	 * own transaction and rolls back when it returns false.
	 */
	public boolean _releasereservedquantity (Map order) throws Exception {
		// Lowers reserved_quantity by the order amount at the order's source row and leaves
		// quantity alone, so the amount becomes free again; it fails when less than the amount,
		// within 1e-7, is still reserved. Example: reserved 5 and order 5 give 0; reserved 4 and
		// order 5 return false. The row is not deleted here. _updateorderstatus also calls it for
		// CANCELLED_SOURCE inside its transaction.
		double qty = BA.ObjectToNumber(order.GetDefault("quantity", 0));
		String source = BA.ObjectToString(order.GetDefault("source", "")), material = BA.ObjectToString(order.GetDefault("material", "")), batch = BA.ObjectToString(order.GetDefault("batch", ""));
		double reserved = Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COALESCE(reserved_quantity, 0) FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ?", Common.ArrayToList(new String[] {source, material, batch})));
		// small tolerance against floating point rounding
		if (reserved + 0.0000001 < qty)
			return _recorddatabaseerror("Reservierte RBG-Menge ist nicht mehr vollständig vorhanden.");
		_database.ExecNonQuery2("UPDATE inventory SET reserved_quantity = reserved_quantity - ?, updated_at = ? WHERE location_code = ? AND material_code = ? AND batch = ?", Common.ArrayToList(new Object[] {qty, _currenttimestamp(), source, material, batch}));
		return true;
	}
	/**
	 * Marks an open order as CANCEL_REQUESTED and appends the reason to its comment; stock and
	 * reservation stay, because the actual outcome arrives later through _updateorderstatus. A
	 * repeated request returns true without any change.
	 */
	public boolean _cancelautomationorder (String orderNo, String userName, String station, String module, String reason) throws Exception {
		_lasterror = "";
		// Null arguments throw here, outside the try block, and are not turned into _lasterror.
		orderNo = orderNo.trim(); reason = reason.trim();
		if (_ensureconnected() == false)
			return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");
		if (reason.equals(""))
			return _recorddatabaseerror("Bitte einen Abbruchgrund angeben.");
		try {
			_database.BeginTransaction();
			// The status is read inside the transaction; an unknown order number yields no
			// matching status and takes the rejection branch below.
			String status = "" + _database.ExecQuerySingleResult2("SELECT COALESCE(status, '') FROM automation_orders WHERE order_no = ?", Common.ArrayToList(new String[] {orderNo}));
			if (status.equals("CANCEL_REQUESTED")) {
				_database.TransactionSuccessful();
				return true;
			}
			// Only SUBMITTED, ACCEPTED and RUNNING can be cancelled; CREATED, RECOVERY_REQUIRED
			// and finished orders are refused.
			if (status.equals("SUBMITTED") == false && status.equals("ACCEPTED") == false && status.equals("RUNNING") == false) {
				_database.Rollback();
				return _recorddatabaseerror("Dieser RBG-Fahrauftrag kann nicht mehr kontrolliert abgebrochen werden.");
			}
			// The new comment is the old comment plus "; Abbruchgrund: " plus the reason, trimmed;
			// with an empty old comment it starts with "; ".
			_database.ExecNonQuery2("UPDATE automation_orders SET status = 'CANCEL_REQUESTED', comment = ? WHERE order_no = ?", Common.ArrayToList(new Object[] {(_database.ExecQuerySingleResult2("SELECT COALESCE(comment, '') FROM automation_orders WHERE order_no = ?", Common.ArrayToList(new String[] {orderNo})) + "; Abbruchgrund: " + reason).trim(), orderNo}));
			_writeauditlog(station, userName, module, "RBG-Abbruch angefordert", "automation_order", orderNo, "Status", status, "CANCEL_REQUESTED", reason);
			_database.TransactionSuccessful();
			return true;
		} catch (Exception ex) {
			ba.setLastException(ex);
			// A failed rollback is only logged, so the message returned below is the original error's.
			try { _database.Rollback(); } catch (Exception rollbackExc) { Common.LogImpl("2170328093",rollbackExc.getMessage(),0); }
			return _recorddatabaseerror(Common.LastException(ba).getMessage());
		}
	}
	/**
	 * Closes an order in RECOVERY_REQUIRED once someone has recorded where the material really is.
	 * SOURCE means it never left: the reservation is released and the order becomes CANCELLED with
	 * the note appended to its comment. TARGET means it arrived: _completeorder books it out with
	 * the stored status word and error code. Both paths commit together with an audit row, and any
	 * other position is refused.
	 */
	public boolean _resolvehavarie (String orderNo, String positionType, String userName, String station, String module, String note) throws Exception {
		_lasterror = "";
		positionType = positionType.trim().toUpperCase(Common.stringLocale); note = note.trim();
		if (_ensureconnected() == false)
			return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");
		if (note.equals(""))
			return _recorddatabaseerror("Bitte die Feststellung zur tatsächlichen Materialposition dokumentieren.");
		// The order must exist and be in RECOVERY_REQUIRED; an empty Map from _loadorder counts as
		// missing.
		Map order = _loadorder(orderNo);
		if (order.getSize() == 0 || order.GetDefault("status", "").equals("RECOVERY_REQUIRED") == false)
			return _recorddatabaseerror("Für diesen Auftrag liegt keine offene Havarieklärung vor.");
		try {
			_database.BeginTransaction();
			if (positionType.equals("SOURCE")) {
				if (_releasereservedquantity(order) == false) { _database.Rollback(); return false; }
				_database.ExecNonQuery2("UPDATE automation_orders SET status = 'CANCELLED', completed_at = ?, comment = ? WHERE order_no = ?", Common.ArrayToList(new Object[] {_currenttimestamp(), (BA.ObjectToString(order.GetDefault("comment", "")) + "; Havarieklärung: " + note).trim(), orderNo}));
				_writeauditlog(station, userName, module, "RBG-Havarie geklärt", "automation_order", orderNo, "Materialposition", "Ungeklärt", "Quellplatz", note);
			} else if (positionType.equals("TARGET")) {
				if (_completeorder(order, (int) BA.ObjectToNumber(order.GetDefault("statusWord", 0)), (int) BA.ObjectToNumber(order.GetDefault("errorCode", 0)), true) == false) {
					_database.Rollback();
					return false;
				}
				_writeauditlog(station, userName, module, "RBG-Havarie geklärt", "automation_order", orderNo, "Materialposition", "Ungeklärt", "Ziel", note);
			} else {
				_database.Rollback();
				return _recorddatabaseerror("Bitte Quellplatz oder Ziel als bestätigte Materialposition wählen.");
			} _database.TransactionSuccessful();
			return true;
		} catch (Exception ex) {
			ba.setLastException(ex);
			try { _database.Rollback(); } catch (Exception rollbackExc) { Common.LogImpl("2170459174",rollbackExc.getMessage(),0); }
			return _recorddatabaseerror(Common.LastException(ba).getMessage());
		}
	}
	/**
	 * Defines or updates a custom field per scope and key. The type must be TEXT, NUMBER, DATE or
	 * BOOLEAN after upper-casing, so "number" is accepted. A COUNT on scope and key decides
	 * between UPDATE and INSERT.
	 */
	public boolean _savecustomfield (String scope, String fieldKey, String label, String dataType, String unit, int sortOrder) throws Exception {
		_lasterror = "";
		if (_ensureconnected() == false) return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");
		// Fields and values both normalize their scope with _normalizescope, so their keys
		// line up.
		scope = _normalizescope(scope);
		fieldKey = _normalizecode(fieldKey);
		label = label.trim();
		dataType = dataType.trim().toUpperCase(Common.stringLocale);
		unit = unit.trim();
		if (fieldKey.equals("")) return _recorddatabaseerror("Feldschluessel fehlt.");
		if (label.equals("")) return _recorddatabaseerror("Feldbezeichnung fehlt.");
		if (!dataType.equals("TEXT") && !dataType.equals("NUMBER") && !dataType.equals("DATE") && !dataType.equals("BOOLEAN")) return _recorddatabaseerror("Unbekannter Feldtyp.");
		try {
			int count = (int) Double.parseDouble(_database.ExecQuerySingleResult2(
				"SELECT COUNT(*) FROM custom_fields WHERE scope = ? AND field_key = ?",
				Common.ArrayToList(new String[] {scope, fieldKey})));
			if (count > 0) {
				_database.ExecNonQuery2("UPDATE custom_fields SET label = ?, data_type = ?, unit = ?, sort_order = ? " +
					"WHERE scope = ? AND field_key = ?", Common.ArrayToList(new Object[] {label, dataType, unit, sortOrder, scope,
					fieldKey}));
			} else {
				_database.ExecNonQuery2("INSERT INTO custom_fields(scope, field_key, label, data_type, unit, sort_order) " +
					"VALUES(?, ?, ?, ?, ?, ?)", Common.ArrayToList(new Object[] {scope, fieldKey, label, dataType, unit, sortOrder}));
			}
			return true;
		} catch (Exception ex) {
			ba.setLastException(ex);
			return _recorddatabaseerror(Common.LastException(ba).getMessage());
		}
	}
	/**
	 * Stores one custom value. It tests only the _connected flag and starts no transaction, so
	 * _savematerialfields can run it inside its own. An empty value after trimming deletes the
	 * row, so a missing row means no value; otherwise a COUNT decides between UPDATE and INSERT.
	 */
	public boolean _savecustomvalue (String entityType, String entityKey, String fieldKey, String value)
		throws Exception {
		_lasterror = "";
		if (_connected == false) return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");
		entityType = _normalizescope(entityType);
		entityKey = _normalizecode(entityKey);
		fieldKey = _normalizecode(fieldKey);
		value = value.trim();
		if (entityKey.equals("") || fieldKey.equals("")) return _recorddatabaseerror("Datensatz oder Feld fehlt.");
		try {
			// an empty value removes the stored entry
			if (value.equals("")) {
				_database.ExecNonQuery2("DELETE FROM custom_values WHERE scope = ? AND entity_key = ? AND field_key = ?",
					Common.ArrayToList(new Object[] {entityType, entityKey, fieldKey}));
			} else {
				int count = (int) Double.parseDouble(_database.ExecQuerySingleResult2(
					"SELECT COUNT(*) FROM custom_values WHERE scope = ? AND entity_key = ? AND field_key = ?",
					Common.ArrayToList(new String[] {entityType, entityKey, fieldKey})));
				if (count > 0) {
					_database.ExecNonQuery2("UPDATE custom_values SET value_text = ? WHERE scope = ? AND entity_key = ? AND field_key = ?",
						Common.ArrayToList(new Object[] {value, entityType, entityKey, fieldKey}));
				} else {
					_database.ExecNonQuery2("INSERT INTO custom_values(scope, entity_key, field_key, value_text) VALUES(?, ?, ?, ?)",
						Common.ArrayToList(new Object[] {entityType, entityKey, fieldKey, value}));
				}
			}
			return true;
		} catch (Exception ex) {
			ba.setLastException(ex);
			return _recorddatabaseerror(Common.LastException(ba).getMessage());
		}
	}
	/**
	 * Inserts or updates one location by normalized code, with the type normalized and the row set
	 * active again, so a location deactivated by _savelocations returns when saved. On update the
	 * calculated coordinates always take the new values, while the live position follows them only
	 * on axes without a manual override.
	 */
	public boolean _savelocation (String code, int row, int column, int level, double x, double y,
		double z, String controlMode, String targetCode, double toleranceX, double toleranceY,
		double toleranceZ, String storageMode, String plcPrefix, String locationType) throws Exception {
		_lasterror = "";
		code = _normalizecode(code);
		if (_ensureconnected() == false) return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");
		if (code.equals("")) return _recorddatabaseerror("Lagerplatz fehlt.");
		locationType = _normalizelocationtype(locationType);
		try {
			int count = (int) Double.parseDouble(_database.ExecQuerySingleResult2(
				"SELECT COUNT(*) FROM locations WHERE code = ?", Common.ArrayToList(new String[] {code})));
			// Example: override_x "12.5" is stored and the new x is 10, so calculated_x becomes 10
			// while x_position stays 12.5; with override_y "" y_position becomes the new y.
			if (count > 0) {
				// manual coordinate overrides take precedence over the calculated position
				_database.ExecNonQuery2("UPDATE locations SET row_no = ?, column_no = ?, level_no = ?, " +
					"x_position = CASE WHEN override_x = '' THEN ? ELSE x_position END, " +
					"y_position = CASE WHEN override_y = '' THEN ? ELSE y_position END, " +
					"z_position = CASE WHEN override_z = '' THEN ? ELSE z_position END, " +
					"calculated_x = ?, calculated_y = ?, calculated_z = ?, control_mode = ?, " +
					"target_code = ?, tolerance_x = ?, tolerance_y = ?, tolerance_z = ?, " +
					"storage_mode = ?, plc_prefix = ?, location_type = ?, active = 1 " +
					"WHERE code = ?", Common.ArrayToList(new Object[] {row, column, level, x, y, z, x, y, z, controlMode,
					targetCode, toleranceX, toleranceY, toleranceZ, storageMode, plcPrefix, locationType, code}));
			} else {
				// New rows start with empty overrides, so later _savelocation calls keep moving the
				// position with the calculated values until _updatelocationoverride sets an
				// override.
				_database.ExecNonQuery2("INSERT INTO locations(code, row_no, column_no, level_no, x_position, " +
					"y_position, z_position, calculated_x, calculated_y, calculated_z, override_x, override_y, " +
					"override_z, control_mode, target_code, tolerance_x, tolerance_y, tolerance_z, storage_mode, " +
					"plc_prefix, location_type, active) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '', '', '', ?, ?, " +
					"?, ?, ?, ?, ?, ?, 1)", Common.ArrayToList(new Object[] {code, row, column, level, x, y, z, x, y, z,
					controlMode, targetCode, toleranceX, toleranceY, toleranceZ, storageMode, plcPrefix, locationType}));
			}
			return true;
		} catch (Exception ex) {
			ba.setLastException(ex);
			return _recorddatabaseerror(Common.LastException(ba).getMessage());
		}
	}
	/**
	 * Sets manual coordinate corrections for one location. Commas become dots, so "12,5" reads as
	 * 12.5; each override must be empty or numeric, and tolerances must not be negative. Each
	 * override is bound twice, once for the empty test and once for the CAST, and an empty one
	 * puts the calculated coordinate back into the position. An unknown code updates no row and
	 * still returns true.
	 */
	public boolean _updatelocationoverride (String code, String overrideX, String overrideY, String overrideZ,
		double toleranceX, double toleranceY, double toleranceZ) throws Exception {
		_lasterror = "";
		code = _normalizecode(code);
		overrideX = overrideX.trim().replace(",", ".");
		overrideY = overrideY.trim().replace(",", ".");
		overrideZ = overrideZ.trim().replace(",", ".");
		if (_ensureconnected() == false) return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");
		if (code.equals("")) return _recorddatabaseerror("Lagerplatz fehlt.");
		for (String value : new String[] {overrideX, overrideY, overrideZ}) {
			if (!value.equals("") && Common.IsNumber(value) == false) return _recorddatabaseerror("Koordinatenkorrekturen muessen numerisch oder leer sein.");
		}
		if (toleranceX < 0 || toleranceY < 0 || toleranceZ < 0) return _recorddatabaseerror("Toleranzen duerfen nicht negativ sein.");
		try {
			// an empty override falls back to the calculated coordinate
			_database.ExecNonQuery2("UPDATE locations SET override_x = ?, override_y = ?, override_z = ?, " +
				"x_position = CASE WHEN ? = '' THEN calculated_x ELSE CAST(? AS REAL) END, " +
				"y_position = CASE WHEN ? = '' THEN calculated_y ELSE CAST(? AS REAL) END, " +
				"z_position = CASE WHEN ? = '' THEN calculated_z ELSE CAST(? AS REAL) END, " +
				"tolerance_x = ?, tolerance_y = ?, tolerance_z = ? WHERE code = ?",
				Common.ArrayToList(new Object[] {overrideX, overrideY, overrideZ, overrideX, overrideX, overrideY, overrideY,
				overrideZ, overrideZ, toleranceX, toleranceY, toleranceZ, code}));
			return true;
		} catch (Exception ex) {
			ba.setLastException(ex);
			return _recorddatabaseerror(Common.LastException(ba).getMessage());
		}
	}

    /**
     * Saves a whole location plan in one transaction: each entry goes through _savelocation, then
     * each active non-storage location missing from the plan is set inactive, while storage
     * locations missing from the plan stay untouched. The existing non-storage list is read before
     * the transaction starts. Errors name the failing location, and an optional audit row records
     * the entry count.
     */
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
// Stored as normalized codes, because _getnonstoragelocations returns stored codes and the lookup
// below is exact.
_seen.Put((Object)(_code),(Object)(__c.True));
 }
};
_existing = _getnonstoragelocations();
try { 
_database.BeginTransaction();
{
final anywheresoftware.b4a.BA.IterableList group16 = _locations;
final int groupLen16 = group16.getSize()
;int index16 = 0;
;
for (; index16 < groupLen16;index16++){
_item = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map)(group16.Get(index16)));
_code = BA.ObjectToString(_item.GetDefault((Object)("code"),(Object)("")));
// Missing map keys fall back to 0 for row, column and coordinates and to 1 for level. A false
// result carries its message in _lasterror, which is copied before the rollback and returned
// prefixed with the location code.
_ok = _savelocation(_code,(int)(BA.ObjectToNumber(_item.GetDefault((Object)("row"),(Object)(0)))),(int)(BA.ObjectToNumber(_item.GetDefault((Object)("column"),(Object)(0)))),(int)(BA.ObjectToNumber(_item.GetDefault((Object)("level"),(Object)(1)))),BA.ObjectToNumber(_item.GetDefault((Object)("x"),(Object)(0))),BA.ObjectToNumber(_item.GetDefault((Object)("y"),(Object)(0))),BA.ObjectToNumber(_item.GetDefault((Object)("z"),(Object)(0))),_areacode,BA.ObjectToString(_item.GetDefault((Object)("target"),(Object)(0))),BA.ObjectToNumber(_item.GetDefault((Object)("toleranceX"),(Object)(0))),BA.ObjectToNumber(_item.GetDefault((Object)("toleranceY"),(Object)(0))),BA.ObjectToNumber(_item.GetDefault((Object)("toleranceZ"),(Object)(0))),_zonecode,_code,BA.ObjectToString(_item.GetDefault((Object)("locationType"),(Object)("storage"))));
if (_ok==__c.False) { 
_err = _lasterror;
_database.Rollback();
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
if (_code.equals("") == false) { 
if (_seen.ContainsKey((Object)(_code))==__c.False) { 
// The location_type condition keeps storage rows active even when their code appears in the
// deactivation pass.
_database.ExecNonQuery2("UPDATE locations SET active = 0 WHERE code = ? AND location_type <> 'storage'",__c.ArrayToList(new String[]{_code}));
 };
 };
 }
};
if (_logactivity) { 
// The new value is the number of entries in the plan, for example "24".
_writeauditlog(_username,_role,_terminal,"Lagerstruktur gespeichert","warehouse","locations","Lagerplätze","",""+BA.NumberToString(_locations.getSize()),_note);};
_database.TransactionSuccessful();
if (true) return __c.True;
 } 
       catch (Exception e47) {
			ba.setLastException(e47);
try { 
// A failing rollback is only logged, so the error returned below comes from the first failure.
_database.Rollback();
 } 
       catch (Exception e51) {
			__c.LogImpl("2169738279",e51.getMessage(),0);
 };
if (true) return _recorddatabaseerror(__c.LastException(ba).getMessage());
 };
return false;
}
/**
 * Creates or updates a material by normalized code and always sets it active, so saving a
 * deactivated material brings it back. The name must be non-empty and the minimum stock
 * non-negative. It starts no transaction; _savematerialfields wraps it in one.
 */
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
if (_minstock<0) { 
if (true) return _recorddatabaseerror("Der Mindestbestand darf nicht negativ sein.");};
try { 
_count = (int)(Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COUNT(*) FROM materials WHERE code = ?",__c.ArrayToList(new String[]{_c}))));
if (_count>0) { 
_database.ExecNonQuery2("UPDATE materials SET name = ?, description = ?, unit = ?, min_stock = ?, active = 1 WHERE code = ?",__c.ArrayToList(new Object[]{(Object)(_n),(Object)(_d),(Object)(_u),(Object)(_minstock),(Object)(_c)}));
 }else {
_database.ExecNonQuery2("INSERT INTO materials(code, name, description, unit, min_stock, active) VALUES(?, ?, ?, ?, ?, 1)",__c.ArrayToList(new Object[]{(Object)(_c),(Object)(_n),(Object)(_d),(Object)(_u),(Object)(_minstock)}));
 };
if (true) return __c.True;
 } 
       catch (Exception e24) {
			ba.setLastException(e24);
if (true) return _recorddatabaseerror(__c.LastException(ba).getMessage());
 };
return false;
}
/**
 * Saves a material and its custom values as one unit: _upsertmaterial and one _savecustomvalue per
 * map key run inside a single transaction, and the first failure rolls everything back. The raw
 * code goes to both callees, which normalize it the same way, so the values' entity key equals the
 * material code.
 */
public boolean  _savematerialfields(String _code,String _name,String _description,String _unit,double _minstock,anywheresoftware.b4a.objects.collections.Map _customvalues) throws Exception{
boolean _ok = false;
anywheresoftware.b4a.BA.IterableList _keys = null;
String _k = "";
String _err = "";
_lasterror = "";
if (_ensureconnected()==__c.False) { 
if (true) return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");};
try { 
_database.BeginTransaction();
_ok = _upsertmaterial(_code,_name,_description,_unit,_minstock);
if (_ok==__c.False) { 
_err = _lasterror;
_database.Rollback();
if (true) return _recorddatabaseerror(_err);
 };
// Keys are passed as given and _savecustomvalue normalizes them, so " nr 1" is stored as "NR_1";
// an empty value deletes that field's stored value.
_keys = _customvalues.Keys();
{
final anywheresoftware.b4a.BA.IterableList group7 = _keys;
final int groupLen7 = group7.getSize()
;int index7 = 0;
;
for (; index7 < groupLen7;index7++){
_k = BA.ObjectToString(group7.Get(index7));
_ok = _savecustomvalue("material",_code,_k,BA.ObjectToString(_customvalues.Get((Object)(_k))));
if (_ok==__c.False) { 
_err = _lasterror;
_database.Rollback();
if (true) return _recorddatabaseerror("Feld "+_k+": "+_err);
 };
 }
};
_database.TransactionSuccessful();
if (true) return __c.True;
 } 
       catch (Exception e23) {
			ba.setLastException(e23);
try { 
_database.Rollback();
 } 
       catch (Exception e26) {
			__c.LogImpl("2169082903",e26.getMessage(),0);
 };
if (true) return _recorddatabaseerror(__c.LastException(ba).getMessage());
 };
return false;
}
// True if an active storage location with this code exists
public boolean  _locationexists(String _code) throws Exception{
// The code is normalized inside; non-storage and inactive locations count as missing, which is why
// OUT targets are checked with _isactivenonstoragelocation instead.
return Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COUNT(*) FROM locations WHERE code = ? AND active = 1 AND location_type = 'storage'",__c.ArrayToList(new String[]{_normalizecode(_code)}))) > 0.0;
}
// Checks server, credentials and the target database; the result map comes from _createresult
public Map  _testconnection(String _dbtype,String _host,int _port,String _database,String _username,String _password,boolean _allowcreate) throws Exception{
// Inside this method the parameters _database, _host, _port, _username and _password hide the
// fields of the same names, so only the two local SQL objects are used and the store's own
// connection and settings stay unchanged. Host, the port range 1 to 65535 and the database name
// are checked before any network access.
String _type = "";
String _h = "";
String _dbname = "";
String _admindb = "";
boolean _exists = false;
String _message = "";
SQL _adminsql = null;
SQL _targetsql = null;
_type = _normalizedatabasetype(_dbtype);
_h = _host.trim();
_dbname = _database.trim();
if (_h.equals("")) { 
if (true) return _createresult(__c.False,"Bitte einen Server oder Host eintragen.",__c.False);};
if (_port<=0 || _port>65535) { 
if (true) return _createresult(__c.False,"Der Port muss zwischen 1 und 65535 liegen.",__c.False);};
if (_isvaliddatabasename(_dbname)==__c.False) { 
if (true) return _createresult(__c.False,"Der Datenbankname darf nur Buchstaben, Zahlen und Unterstriche enthalten.",__c.False);};
// Database used to reach the server before the target database is looked up
switch (BA.switchObjectToInt(_type,"mysql","postgresql","mssql")) {
// MySQL connects to the server without naming a database, so the URL path after the port is empty.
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
// Each type has its own catalogue: information_schema.SCHEMATA for MySQL, pg_database for
// PostgreSQL, and DB_ID for SQL Server, where the validated name is inlined with quotes doubled.
_exists = Double.parseDouble(_adminsql.ExecQuerySingleResult2("SELECT COUNT(*) FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?",__c.ArrayToList(new String[]{_dbname}))) > 0.0;
 break; }
case 1: {
_exists = Double.parseDouble(_adminsql.ExecQuerySingleResult2("SELECT COUNT(*) FROM pg_database WHERE datname = ?",__c.ArrayToList(new String[]{_dbname}))) > 0.0;
 break; }
case 2: {
_exists = Double.parseDouble(_adminsql.ExecQuerySingleResult("SELECT CASE WHEN DB_ID(N'"+_dbname.replace("'","''")+"') IS NULL THEN 0 ELSE 1 END")) > 0.0;
 break; }
}
;
// A found database is also opened directly, so missing rights on it show up here rather than at
// connect time.
if (_exists) { 
_targetsql.Initialize2(_getdriverclass(_type),_buildjdbcurl(_type,_h,_port,_dbname),_username,_password);
if ((""+_targetsql.ExecQuerySingleResult("SELECT 1")).trim().equals("")) { 
if (true) return _createresult(__c.False,"Die Datenbank ist vorhanden, antwortet aber nicht auf die Prüfabfrage.",__c.True);};
_targetsql.Close();
_adminsql.Close();
if (true) return _createresult(__c.True,"Verbindung und Datenbankzugriff erfolgreich geprüft.",__c.True);
 };
_adminsql.Close();
// With _allowcreate the result is a success with databaseExists false, and the message announces
// creation in the next step; _createdatabase creates the database and connects.
if (_allowcreate) { 
if (true) return _createresult(__c.True,"Server und Zugangsdaten sind gültig. Die Datenbank wird im nächsten Schritt neu angelegt.",__c.False);};
if (true) return _createresult(__c.False,"Die angegebene Datenbank wurde auf dem Server nicht gefunden.",__c.False);
 } 
       catch (Exception e60) {
			ba.setLastException(e60);
// The message is translated before the closes, because a failing close below replaces the last
// exception.
_message = _translatedrivererror(_type,__c.LastException(ba).getMessage());
try { 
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
// Only ASCII letters, digits and underscore pass; characters are checked on the untrimmed name, so
// a trailing space fails even though a blank-only name is caught first. Examples: "lager_01"
// passes, "lager-01" and "" fail.
int _i = 0;
if (_name.trim().equals("")) { 
if (true) return __c.False;};
for (_i = 0; _i <= _name.length()-1; _i++) {
if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_".contains(BA.ObjectToString(_name.charAt(_i)))==__c.False) { 
if (true) return __c.False;};
 }
;
return __c.True;
}
// Writes an activity entry; failures are reported through _lasterror instead of being thrown
public boolean  _addactivitysafe(String _username,String _role,String _terminal,String _action,String _module,String _objecttype,String _objectname,String _oldvalue,String _newvalue,String _note) throws Exception{
// Runs _writeauditlog without a transaction, so the single insert stands alone; an unreachable
// database returns false before it.
_lasterror = "";
if (_ensureconnected()==__c.False) { 
if (true) return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");};
try { 
_writeauditlog(_username,_role,_terminal,_action,_module,_objecttype,_objectname,_oldvalue,_newvalue,_note);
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
return BA.SubDelegator.SubNotFound;
}
}
