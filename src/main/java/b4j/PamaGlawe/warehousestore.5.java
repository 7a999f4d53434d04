package b4j.PamaGlawe;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

/**
 * Database access for the warehouse store. The read methods return an empty or partly filled
 * collection and leave the error text in _lasterror instead of throwing.
 */
public class warehousestore extends B4AClass.ImplB4AClass implements BA.SubDelegator{

public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.objects.SQL _database = null;
/**
 * Text shown to the user for the last failure. Connection failures are replaced by a generic
 * message.
 */
public String _lasterror = "";
public String _databasetype = "";
/**
 * Checks all three orphan cases before adding any constraint, so the constraints are only added
 * when existing inventory and custom-value rows all point at known locations, materials and
 * fields. The first orphan found stops the method, which then returns False with the message in
 * _lasterror.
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
// Custom fields are keyed by scope and field_key together, so a value is an orphan when no field
// matches both columns.
_orphans = (double)(Double.parseDouble(_database.ExecQuerySingleResult("SELECT COUNT(*) FROM custom_values v LEFT JOIN custom_fields f ON f.scope = v.scope AND f.field_key = v.field_key WHERE f.field_key IS NULL")));
if (_orphans>0) { 
if (true) return _recorddatabaseerror("Eigene Materialwerte enthalten unbekannte Felder. Fremdschlüssel wurden nicht aktiviert.");};
_addforeignkey("fk_inventory_location","inventory","location_code","locations","code","");
_addforeignkey("fk_inventory_material","inventory","material_code","materials","code","");
// With ON DELETE CASCADE, deleting a custom field also deletes its stored values. The inventory
// keys carry no delete action.
_addforeignkey("fk_custom_values_field","custom_values","scope, field_key","custom_fields","scope, field_key"," ON DELETE CASCADE");
if (true) return anywheresoftware.b4a.keywords.Common.True;
return false;
}
public boolean  _isactivenonstoragelocation(String _code) throws Exception{
// The code is normalized before comparing. True only for an active location whose type is anything
// other than 'storage'.
if (true) return (double)(Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COUNT(*) FROM locations WHERE code = ? AND active = 1 AND location_type <> 'storage'",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{_normalizecode(_code)}))))>0;
return false;
}
/**
 * Always returns False, so callers can write "return _recorddatabaseerror(...)" to fail and record
 * the message in one step. The message is matched in lower case, and the German "verbindung" only
 * counts together with "geschlossen" or "abgelehnt".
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
 * Treats a message as a missing driver when it contains "classnotfound", or both "driver" and
 * "not". Any other message is returned unchanged. The type is normalized only for the comparison,
 * and the generic text shows it as passed in.
 */
public String  _translatedrivererror(String _type,String _message) throws Exception{
if (_message.toLowerCase(anywheresoftware.b4a.keywords.Common.stringLocale).contains("classnotfound") || (_message.toLowerCase(anywheresoftware.b4a.keywords.Common.stringLocale).contains("driver") && _message.toLowerCase(anywheresoftware.b4a.keywords.Common.stringLocale).contains("not"))) {
if ((_normalizedbtype(_type)).equals("mssql")) {
if (true) return "Der Microsoft-SQL-Server-JDBC-Treiber ist noch nicht installiert. Verbindung und Daten wurden nicht verändert.";
 }else {
if (true) return "Der JDBC-Treiber für "+_type+" wurde nicht gefunden.";
 };
 };
if (true) return _message;
return "";
}
/**
 * Returns an empty map when there is no connection, no order in one of the listed open states, or
 * the query fails. Orders are taken by ascending id, so the lowest open id wins.
 */
public anywheresoftware.b4a.objects.collections.Map  _getactiveorder() throws Exception{
anywheresoftware.b4a.objects.collections.Map _result = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
_result = new anywheresoftware.b4a.objects.collections.Map();
_result.Initialize();
if (anywheresoftware.b4a.keywords.Common.Not(_ensureconnected())) { 
if (true) return _result;};
// The wrapper is created before the try block. If ExecQuery throws, it stays uninitialized and the
// catch block skips Close.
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
// The status word and error code are read as integers, while times are passed on as stored text.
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
 * Returns at most the given number of audit entries, newest first, mapped to the short keys used
 * below.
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
// Zero or a negative limit falls back to 500 rows.
if (_limit<1) { 
_limit = (int) (500);};
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
// SQL Server takes the row limit as TOP after SELECT, the other types take LIMIT at the end. With
// limit 50 the query is "SELECT TOP 50 ... ORDER BY id DESC" or "SELECT ... ORDER BY id DESC LIMIT
// 50". Either way the newest entries come first.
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
public anywheresoftware.b4a.objects.collections.List  _getcustomfields(String _scope) throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.objects.collections.Map _row = null;
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
if (anywheresoftware.b4a.keywords.Common.Not(_ensureconnected())) { 
if (true) return _result;};
// The scope is normalized so it matches the form stored in custom_fields.
_scope = _normalizeentitytype(_scope);
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
// Fields come ordered by sort_order, then label, with field_key deciding among equal labels.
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
public anywheresoftware.b4a.objects.collections.Map  _getcustomvalues(String _scope,String _key) throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.Map _result = null;
_result = new anywheresoftware.b4a.objects.collections.Map();
_result.Initialize();
if (anywheresoftware.b4a.keywords.Common.Not(_ensureconnected())) { 
if (true) return _result;};
_scope = _normalizeentitytype(_scope);
// Both the scope and the entity key are normalized before the lookup, as with the other code
// parameters.
_key = _normalizecode(_key);
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
try { _rs = _database.ExecQuery2("SELECT field_key, value_text FROM custom_values WHERE scope = ? AND entity_key = ?",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{_scope,_key}));
while (_rs.NextRow()) {
// The map is keyed by field_key. If a key appears twice, the later row replaces the earlier value.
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
public anywheresoftware.b4a.objects.collections.List  _getnonstoragelocations() throws Exception{
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.BA.IterableList _locations;
int _index;
int _count;
anywheresoftware.b4a.objects.collections.Map _item = null;
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
// One wrapper is reused for every row. setObject points it at each row's map, and getObject adds
// that map, so the list never holds the wrapper itself.
_item = new anywheresoftware.b4a.objects.collections.Map();
_locations = _getlocations();
_index = 0;
_count = _locations.getSize();
for (;_index < _count;_index++) {
_item.setObject((java.util.Map)(_locations.Get(_index)));
// A row without locationType counts as storage and is left out. Only active locations come through
// _getlocations, and an empty list results when it cannot connect.
if ((_normalizelocationtype(BA.ObjectToString(_item.GetDefault((Object)("locationType"),(Object)("storage"))))).equals("storage") == false) { 
_result.Add((Object)(_item.getObject()));
 };
}
;
if (true) return _result;
return null;
}
public anywheresoftware.b4a.objects.collections.List  _getinventorystock() throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.objects.collections.Map _row = null;
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
if (anywheresoftware.b4a.keywords.Common.Not(_ensureconnected())) { 
if (true) return _result;};
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
// A row stays when either its quantity or its reservation is above 0.0000001. The INNER JOIN drops
// inventory rows whose material is unknown. If a material has several ARTIKELNUMMER values, the
// smallest is used, and "" when it has none.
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
public anywheresoftware.b4a.objects.collections.List  _getavailablebatches(String _mat,String _loc) throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.objects.collections.Map _row = null;
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
if (anywheresoftware.b4a.keywords.Common.Not(_ensureconnected())) { 
if (true) return _result;};
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
// Only batches with quantity minus reservation above 0.0000001 are listed, which treats
// floating-point residue as empty. Dated batches come first, earliest expiry first, and batches
// with an empty expiry come last, each group then sorted by batch.
try { _rs = _database.ExecQuery2("SELECT batch, expiry_date, quantity, reserved_quantity FROM inventory WHERE material_code = ? AND location_code = ? AND (quantity - reserved_quantity) > 0.0000001 ORDER BY CASE WHEN expiry_date = '' THEN 1 ELSE 0 END, expiry_date, batch",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{_normalizecode(_mat),_normalizecode(_loc)}));
while (_rs.NextRow()) {
_row = new anywheresoftware.b4a.objects.collections.Map();
_row.Initialize();
_row.Put((Object)("batch"),(Object)(_rs.GetString("batch")));
_row.Put((Object)("expiry"),(Object)(_rs.GetString("expiry_date")));
// The available amount is recomputed here, for example quantity 10 with 4 reserved gives 6.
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
public anywheresoftware.b4a.objects.collections.List  _getlocations() throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.objects.collections.Map _row = null;
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
if (anywheresoftware.b4a.keywords.Common.Not(_ensureconnected())) { 
if (true) return _result;};
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
// Only active locations are read, ordered by row, column and level, with the code deciding ties.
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
// Override values are read as text, unlike the calculated and base positions, which are read as
// numbers.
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
public anywheresoftware.b4a.objects.collections.List  _getmaterialsummaries() throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.objects.collections.Map _row = null;
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
if (anywheresoftware.b4a.keywords.Common.Not(_ensureconnected())) { 
if (true) return _result;};
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
// The LEFT JOIN keeps active materials that have no inventory, with stock 0, reserved 0 and next
// expiry "". The next expiry only considers rows holding more than 0.0000001 with a non-empty
// date. Every non-aggregated column is listed in GROUP BY.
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
}
