package b4j.PamaGlawe;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.SQL;

import java.lang.reflect.Method;
import java.util.HashMap;

public class warehousestore extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    public Common __c = null;
    public SQL _database = null;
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
    public long _lastcheckmillis = 0L;
    public main _main = null;
    public communicationtableeditor _communicationtableeditor = null;
    public pixelimageeditor _pixelimageeditor = null;
    public uifeedback _uifeedback = null;
    public uitranslationcatalog _uitranslationcatalog = null;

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
// A repeated recovery report is a no-op: it returns true without rewriting the status word or
// error code and without a second audit entry.
if (_currentstatus.equals("RECOVERY_REQUIRED") && _status.equals("RECOVERY_REQUIRED")) {
return true;
 }
try {
_database.BeginTransaction();
switch (BA.switchObjectToInt(_status,"ACCEPTED","RUNNING","COMPLETED","CANCELLED_TARGET","CANCELLED_SOURCE","RECOVERY_REQUIRED")) {
case 0: {
// ACCEPTED is applied only from SUBMITTED; in any other state the report is silently ignored and
// still committed as success.
if (_currentstatus.equals("SUBMITTED")) {
_database.ExecNonQuery2("UPDATE automation_orders SET status = 'ACCEPTED', status_word = ?, error_code = ?, accepted_at = ? WHERE order_no = ?",Common.ArrayToList(new Object[] {_statusword,_errorcode,_currenttimestamp(),_orderno}));
 }
 break; }
case 1: {
// Orders that are already running, being cancelled or in recovery only get their status word and
// error code refreshed, so status and started_at stay as they are.
if (_currentstatus.equals("RUNNING")) {
_database.ExecNonQuery2("UPDATE automation_orders SET status_word = ?, error_code = ? WHERE order_no = ?",Common.ArrayToList(new Object[] {_statusword,_errorcode,_orderno}));
 } else if (_currentstatus.equals("CANCEL_REQUESTED") || _currentstatus.equals("RECOVERY_REQUIRED")) {
_database.ExecNonQuery2("UPDATE automation_orders SET status_word = ?, error_code = ? WHERE order_no = ?",Common.ArrayToList(new Object[] {_statusword,_errorcode,_orderno}));
 } else {
// Every other state is moved to RUNNING, and started_at is stamped with the time of this report.
_database.ExecNonQuery2("UPDATE automation_orders SET status = 'RUNNING', status_word = ?, error_code = ?, started_at = ? WHERE order_no = ?",Common.ArrayToList(new Object[] {_statusword,_errorcode,_currenttimestamp(),_orderno}));
 }
 break; }
case 2:
case 3: {
// COMPLETED and CANCELLED_TARGET share one path; the last argument tells _completeorder that the
// order was cancelled at the target.
if (!_completeorder(_order,_statusword,_errorcode,_status.equals("CANCELLED_TARGET"))) {
_database.Rollback();
return false;
 }
 break; }
case 4: {
// The reservation is released before the order is marked CANCELLED; if release fails, the rollback
// keeps the order open with its reservation.
if (!_releasereservedquantity(_order)) {
_database.Rollback();
return false;
 }
_database.ExecNonQuery2("UPDATE automation_orders SET status = 'CANCELLED', status_word = ?, error_code = ?, completed_at = ? WHERE order_no = ?",Common.ArrayToList(new Object[] {_statusword,_errorcode,_currenttimestamp(),_orderno}));
_writeauditlog("SYSTEM-RBG","RBG-R\u00fcckmeldung","SPS / RBG","RBG-Auftrag am Quellplatz abgebrochen","automation_order",_orderno,"Status",_currentstatus,"CANCELLED","Reservierung freigegeben; Material am Quellplatz best\u00e4tigt.");
 break; }
case 5: {
// Recovery changes only the order row; stock and reservations are left untouched.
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
			ba.setLastException(e22);
// If the rollback also fails, its exception replaces the first one, so the returned error carries
// the rollback's message.
try {
_database.Rollback();
 } 
       catch (Exception e26) {
			ba.setLastException(e26);
Common.LogImpl("2170393658",Common.LastException(ba).getMessage(),0);
 }
return _recorddatabaseerror(Common.LastException(ba).getMessage());
 }
}
/**
 * Returns an empty map when no order matches, and callers test getSize() for that. Keys are
 * camelCase, not column names. No connection check is made here.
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
 * IN has no source location; the supply batch is passed on as the reference batch of the target
 * stock.
 */
public boolean  _bookinbound(String _materialcode,String _batch,double _quantity,String _supplybatch,String _placelocation,String _operatorname,String _source,String _reference,String _comment) throws Exception{
if (_quantity <= 0.0) {
return _recorddatabaseerror("Die Menge muss groesser als 0 sein.");}
if (_normalizecode(_placelocation).equals("")) {
return _recorddatabaseerror("Bitte einen freien oder mit demselben Material belegten Ziellagerplatz ausw\u00e4hlen.");}
return _postmovement("IN",_normalizecode(_materialcode),_batch.trim(),_quantity,"",_normalizecode(_placelocation),_supplybatch.trim(),_operatorname,_source,_reference,_comment);
}
/**
 * An empty from-location means no stock is taken. For OUT, the to-location must be an active
 * non-storage hand-over point and gets no stock; for all other types it must be a storage location
 * and receives the quantity.
 */
public boolean  _postmovement(String _movementtype,String _materialcode,String _batch,double _quantity,String _fromlocation,String _tolocation,String _referencebatch,String _operatorname,String _source,String _reference,String _comment) throws Exception{
_lasterror = "";
if (!_ensureconnected()) {
return _recorddatabaseerror("Lagerdatenbank ist nicht erreichbar.");}
if (!_materialexists(_materialcode)) {
return _recorddatabaseerror("Material ist nicht angelegt: " + _materialcode);}
if (!_fromlocation.equals("")) {
if (!_isstoragelocation(_fromlocation)) {
return _recorddatabaseerror("Quelllagerplatz ist nicht angelegt: " + _fromlocation);}
 }
if (!_tolocation.equals("")) {
if (_movementtype.equals("OUT")) {
if (!_isactivenonstoragelocation(_tolocation)) {
return _recorddatabaseerror("Externe \u00dcbergabestelle ist nicht angelegt: " + _tolocation);}
 }
if (!_movementtype.equals("OUT")) {
if (!_isstoragelocation(_tolocation)) {
return _recorddatabaseerror("Ziellagerplatz ist nicht angelegt: " + _tolocation);}
 }
 }
try {
_database.BeginTransaction();
if (!_tolocation.equals("") && !_movementtype.equals("OUT")) {
// Touch the target location row inside the transaction before checking its occupancy
_database.ExecNonQuery2("UPDATE locations SET active = active WHERE code = ?",Common.ArrayToList(new Object[] {_tolocation}));
// The occupancy check must stay after the touch above, within the same transaction.
String _existingmaterial = _findothermaterialinlocation(_tolocation,_materialcode);
if (!_existingmaterial.equals("")) {
_database.Rollback();
return _recorddatabaseerror("Lagerplatz " + _tolocation + " ist bereits mit Material " + _existingmaterial + " belegt. Verschiedene Materialien in einem Lagerfach sind nicht zul\u00e4ssig.");
 }
 }
if (!_fromlocation.equals("")) {
double _sourceavailable = _getavailablequantity(_fromlocation,_materialcode,_batch);
// Small tolerance against floating point rounding
if (_sourceavailable + 1e-07 < _quantity) {
_database.Rollback();
return _recorddatabaseerror("Nicht genuegend Bestand am Quellplatz. Verfuegbar: " + Common.NumberFormat2(_sourceavailable,1,3,0,true));
 }
// Stock is deducted with a negative quantity before the target is credited; an exception here
// rolls back both.
_addstock(_fromlocation,_materialcode,_batch,-_quantity,"");
 }
if (!_tolocation.equals("") && !_movementtype.equals("OUT")) {
_addstock(_tolocation,_materialcode,_batch,_quantity,_referencebatch);
 }
// The quantity is always stored positive; direction follows only from the from and to locations.
_database.ExecNonQuery2("INSERT INTO movements(event_time, movement_type, material_code, batch, quantity, from_location, to_location, operator_name, comment) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)",Common.ArrayToList(new Object[] {_currenttimestamp(),_movementtype,_materialcode,_batch,Double.valueOf(_quantity),_fromlocation,_tolocation,_operatorname.trim(),_comment.trim()}));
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
			ba.setLastException(e43);
Common.LogImpl("2170983463",Common.LastException(ba).getMessage(),0);
 }
return _recorddatabaseerror(Common.LastException(ba).getMessage());
 }
}
public boolean  _bookoutbound(String _materialcode,String _batch,double _quantity,String _fromlocation,String _location,String _operatorname,String _source,String _reference,String _comment) throws Exception{
if (_quantity <= 0.0) {
return _recorddatabaseerror("Die Menge muss groesser als 0 sein.");}
if (_normalizecode(_fromlocation).equals("")) {
return _recorddatabaseerror("Bitte einen belegten Quelllagerplatz ausw\u00e4hlen.");}
if (_normalizecode(_location).equals("")) {
return _recorddatabaseerror("Bitte eine externe \u00dcbergabestelle ausw\u00e4hlen.");}
return _postmovement("OUT",_normalizecode(_materialcode),_batch.trim(),_quantity,_normalizecode(_fromlocation),_normalizecode(_location),"",_operatorname,_source,_reference,_comment);
}
public boolean  _booktransfer(String _materialcode,String _batch,double _quantity,String _fromlocation,String _tolocation,String _operatorname,String _source,String _reference,String _comment) throws Exception{
if (_quantity <= 0.0) {
return _recorddatabaseerror("Die Menge muss groesser als 0 sein.");}
if (_normalizecode(_fromlocation).equals("")) {
return _recorddatabaseerror("Bitte einen belegten Quelllagerplatz ausw\u00e4hlen.");}
if (_normalizecode(_tolocation).equals("")) {
return _recorddatabaseerror("Bitte einen freien oder mit demselben Material belegten Ziellagerplatz ausw\u00e4hlen.");}
// The locations are compared in normalized form, so codes that differ only in spelling before
// normalization are still rejected as identical.
if (_normalizecode(_fromlocation).equals(_normalizecode(_tolocation))) {
return _recorddatabaseerror("Quell- und Zielplatz sind identisch.");}
return _postmovement("TRANSFER",_normalizecode(_materialcode),_batch.trim(),_quantity,_normalizecode(_fromlocation),_normalizecode(_tolocation),"",_operatorname,_source,_reference,_comment);
}
}
