package b4j.PamaGlawe;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;

/**
 * Operations report failures by returning recordDatabaseError's result rather than throwing, and
 * most clear lastError first.
 */
public class warehousestore extends B4AClass.ImplB4AClass implements BA.SubDelegator {
	public Common __c = null;
	public SQL database = null;
	public boolean connected = false;
	public String lastError = "";
	/**
	 * Starts no transaction and does not check the connection; resolveHavarie calls it inside its
	 * own transaction and rolls back when it returns false.
	 */
	public boolean releaseReservedQuantity (Map order) throws Exception {
		double qty = BA.ObjectToNumber(order.GetDefault("quantity", 0));
		String source = BA.ObjectToString(order.GetDefault("source", "")), material = BA.ObjectToString(order.GetDefault("material", "")), batch = BA.ObjectToString(order.GetDefault("batch", ""));
		// A NULL reserved_quantity counts as 0, so any positive quantity then fails the check
		// below. With reserved 3 and qty 5, the test 3.0000001 < 5 holds and nothing is
		// subtracted.
		double reserved = Double.parseDouble(database.ExecQuerySingleResult2("SELECT COALESCE(reserved_quantity, 0) FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ?", Common.ArrayToList(new String[] {source, material, batch})));
		// small tolerance against floating point rounding
		if (reserved + 0.0000001 < qty)
			return recordDatabaseError("Reservierte RBG-Menge ist nicht mehr vollständig vorhanden.");
		database.ExecNonQuery2("UPDATE inventory SET reserved_quantity = reserved_quantity - ?, updated_at = ? WHERE location_code = ? AND material_code = ? AND batch = ?", Common.ArrayToList(new Object[] {qty, currentTimestamp(), source, material, batch}));
		return true;
	}
	public boolean cancelAutomationOrder (String orderNo, String userName, String station, String module, String reason) throws Exception {
		lastError = "";
		// Null arguments throw here, outside the try block, and are not turned into lastError.
		orderNo = orderNo.trim(); reason = reason.trim();
		if (ensureConnected() == false)
			return recordDatabaseError("Lagerdatenbank ist nicht erreichbar.");
		if (reason.equals(""))
			return recordDatabaseError("Bitte einen Abbruchgrund angeben.");
		try {
			database.BeginTransaction();
			// String concatenation turns a missing row into the text "null", which matches no
			// allowed status, so an unknown order number takes the rollback branch below.
			String status = "" + database.ExecQuerySingleResult2("SELECT COALESCE(status, '') FROM automation_orders WHERE order_no = ?", Common.ArrayToList(new String[] {orderNo}));
			// A repeated cancel request succeeds without writing a second audit entry or appending
			// the reason again.
			if (status.equals("CANCEL_REQUESTED")) {
				database.TransactionSuccessful();
				return true;
			}
			// Only SUBMITTED, ACCEPTED and RUNNING orders can be cancelled. Other states, such as
			// an empty status from a NULL column, are refused.
			if (status.equals("SUBMITTED") == false && status.equals("ACCEPTED") == false && status.equals("RUNNING") == false) {
				database.Rollback();
				return recordDatabaseError("Dieser RBG-Fahrauftrag kann nicht mehr kontrolliert abgebrochen werden.");
			}
			// The old comment is read inside the transaction and the reason appended. An empty
			// comment with reason "Stau" gives "; Abbruchgrund: Stau".
			database.ExecNonQuery2("UPDATE automation_orders SET status = 'CANCEL_REQUESTED', comment = ? WHERE order_no = ?", Common.ArrayToList(new Object[] {(database.ExecQuerySingleResult2("SELECT COALESCE(comment, '') FROM automation_orders WHERE order_no = ?", Common.ArrayToList(new String[] {orderNo})) + "; Abbruchgrund: " + reason).trim(), orderNo}));
			// The audit entry is written inside the transaction, so it rolls back together with
			// the status change.
			writeAuditLog(station, userName, module, "RBG-Abbruch angefordert", "automation_order", orderNo, "Status", status, "CANCEL_REQUESTED", reason);
			database.TransactionSuccessful();
			return true;
		} catch (Exception ex) {
			ba.setLastException(ex);
			// A failed rollback replaces the last exception, so the message returned below is the
			// rollback's, not the original error's.
			try { database.Rollback(); } catch (Exception rollbackExc) { ba.setLastException(rollbackExc); Common.LogImpl("2170328093", Common.LastException(ba).getMessage(), 0); }
			return recordDatabaseError(Common.LastException(ba).getMessage());
		}
	}
	public boolean resolveHavarie (String orderNo, String positionType, String userName, String station, String module, String note) throws Exception {
		lastError = "";
		// Upper-casing lets "source" or "target" match the branches below.
		positionType = positionType.trim().toUpperCase(Common.stringLocale); note = note.trim();
		if (ensureConnected() == false)
			return recordDatabaseError("Lagerdatenbank ist nicht erreichbar.");
		if (note.equals(""))
			return recordDatabaseError("Bitte die Feststellung zur tatsächlichen Materialposition dokumentieren.");
		// The order is loaded and its status checked before the transaction begins.
		Map order = loadOrder(orderNo);
		if (order.getSize() == 0 || order.GetDefault("status", "").equals("RECOVERY_REQUIRED") == false)
			return recordDatabaseError("Für diesen Auftrag liegt keine offene Havarieklärung vor.");
		try {
			database.BeginTransaction();
			if (positionType.equals("SOURCE")) {
				// The transaction is already open, so every early return must roll back first.
				if (releaseReservedQuantity(order) == false) { database.Rollback(); return false; }
				database.ExecNonQuery2("UPDATE automation_orders SET status = 'CANCELLED', completed_at = ?, comment = ? WHERE order_no = ?", Common.ArrayToList(new Object[] {currentTimestamp(), (BA.ObjectToString(order.GetDefault("comment", "")) + "; Havarieklärung: " + note).trim(), orderNo}));
				writeAuditLog(station, userName, module, "RBG-Havarie geklärt", "automation_order", orderNo, "Materialposition", "Ungeklärt", "Quellplatz", note);
			} else if (positionType.equals("TARGET")) {
				// statusWord and errorCode are taken from the loaded order and default to 0 when
				// absent.
				if (completeOrder(order, (int) BA.ObjectToNumber(order.GetDefault("statusWord", 0)), (int) BA.ObjectToNumber(order.GetDefault("errorCode", 0)), true) == false) {
					database.Rollback();
					return false;
				}
				writeAuditLog(station, userName, module, "RBG-Havarie geklärt", "automation_order", orderNo, "Materialposition", "Ungeklärt", "Ziel", note);
			} else {
				database.Rollback();
				return recordDatabaseError("Bitte Quellplatz oder Ziel als bestätigte Materialposition wählen.");
			} database.TransactionSuccessful();
			return true;
		} catch (Exception ex) {
			ba.setLastException(ex);
			try { database.Rollback(); } catch (Exception rollbackExc) { ba.setLastException(rollbackExc); Common.LogImpl("2170459174", Common.LastException(ba).getMessage(), 0); }
			return recordDatabaseError(Common.LastException(ba).getMessage());
		}
	}
	public boolean saveCustomField (String scope, String fieldKey, String label, String dataType, String unit, int sortOrder) throws Exception {
		lastError = "";
		if (ensureConnected() == false) return recordDatabaseError("Lagerdatenbank ist nicht erreichbar.");
		// Fields and values both normalize their scope with normalizeEntityType, so their keys
		// line up.
		scope = normalizeEntityType(scope);
		fieldKey = normalizeCode(fieldKey);
		label = label.trim();
		dataType = dataType.trim().toUpperCase(Common.stringLocale);
		unit = unit.trim();
		if (fieldKey.equals("")) return recordDatabaseError("Feldschluessel fehlt.");
		if (label.equals("")) return recordDatabaseError("Feldbezeichnung fehlt.");
		// The type is checked after upper-casing, so "number" is accepted as NUMBER.
		if (!dataType.equals("TEXT") && !dataType.equals("NUMBER") && !dataType.equals("DATE") && !dataType.equals("BOOLEAN")) return recordDatabaseError("Unbekannter Feldtyp.");
		try {
			// Upsert by count: one row per scope and field key is updated in place, otherwise a
			// new one is inserted.
			int count = (int) Double.parseDouble(database.ExecQuerySingleResult2(
				"SELECT COUNT(*) FROM custom_fields WHERE scope = ? AND field_key = ?",
				Common.ArrayToList(new String[] {scope, fieldKey})));
			if (count > 0) {
				database.ExecNonQuery2("UPDATE custom_fields SET label = ?, data_type = ?, unit = ?, sort_order = ? " +
					"WHERE scope = ? AND field_key = ?", Common.ArrayToList(new Object[] {label, dataType, unit, sortOrder, scope,
					fieldKey}));
			} else {
				database.ExecNonQuery2("INSERT INTO custom_fields(scope, field_key, label, data_type, unit, sort_order) " +
					"VALUES(?, ?, ?, ?, ?, ?)", Common.ArrayToList(new Object[] {scope, fieldKey, label, dataType, unit, sortOrder}));
			}
			return true;
		} catch (Exception ex) {
			ba.setLastException(ex);
			return recordDatabaseError(Common.LastException(ba).getMessage());
		}
	}
	public boolean saveCustomValue (String entityType, String entityKey, String fieldKey, String value)
		throws Exception {
		lastError = "";
		if (connected == false) return recordDatabaseError("Lagerdatenbank ist nicht erreichbar.");
		entityType = normalizeEntityType(entityType);
		entityKey = normalizeCode(entityKey);
		fieldKey = normalizeCode(fieldKey);
		// A value of only whitespace trims to empty and deletes the stored entry.
		value = value.trim();
		if (entityKey.equals("") || fieldKey.equals("")) return recordDatabaseError("Datensatz oder Feld fehlt.");
		try {
			// an empty value removes the stored entry
			if (value.equals("")) {
				database.ExecNonQuery2("DELETE FROM custom_values WHERE scope = ? AND entity_key = ? AND field_key = ?",
					Common.ArrayToList(new Object[] {entityType, entityKey, fieldKey}));
			} else {
				int count = (int) Double.parseDouble(database.ExecQuerySingleResult2(
					"SELECT COUNT(*) FROM custom_values WHERE scope = ? AND entity_key = ? AND field_key = ?",
					Common.ArrayToList(new String[] {entityType, entityKey, fieldKey})));
				if (count > 0) {
					database.ExecNonQuery2("UPDATE custom_values SET value_text = ? WHERE scope = ? AND entity_key = ? AND field_key = ?",
						Common.ArrayToList(new Object[] {value, entityType, entityKey, fieldKey}));
				} else {
					database.ExecNonQuery2("INSERT INTO custom_values(scope, entity_key, field_key, value_text) VALUES(?, ?, ?, ?)",
						Common.ArrayToList(new Object[] {entityType, entityKey, fieldKey, value}));
				}
			}
			return true;
		} catch (Exception ex) {
			ba.setLastException(ex);
			return recordDatabaseError(Common.LastException(ba).getMessage());
		}
	}
	public boolean saveLocation (String code, int row, int column, int level, double x, double y,
		double z, String controlMode, String targetCode, double toleranceX, double toleranceY,
		double toleranceZ, String storageMode, String plcPrefix, String locationType) throws Exception {
		lastError = "";
		// The code is normalized before the connection check, so a null code throws even when
		// offline.
		code = normalizeCode(code);
		if (ensureConnected() == false) return recordDatabaseError("Lagerdatenbank ist nicht erreichbar.");
		if (code.equals("")) return recordDatabaseError("Lagerplatz fehlt.");
		locationType = normalizeLocationType(locationType);
		try {
			int count = (int) Double.parseDouble(database.ExecQuerySingleResult2(
				"SELECT COUNT(*) FROM locations WHERE code = ?", Common.ArrayToList(new String[] {code})));
			if (count > 0) {
				// manual coordinate overrides take precedence over the calculated position
				database.ExecNonQuery2("UPDATE locations SET row_no = ?, column_no = ?, level_no = ?, " +
					"x_position = CASE WHEN override_x = '' THEN ? ELSE x_position END, " +
					"y_position = CASE WHEN override_y = '' THEN ? ELSE y_position END, " +
					"z_position = CASE WHEN override_z = '' THEN ? ELSE z_position END, " +
					"calculated_x = ?, calculated_y = ?, calculated_z = ?, control_mode = ?, " +
					"target_code = ?, tolerance_x = ?, tolerance_y = ?, tolerance_z = ?, " +
					"storage_mode = ?, plc_prefix = ?, location_type = ?, active = 1 " +
					"WHERE code = ?", Common.ArrayToList(new Object[] {row, column, level, x, y, z, x, y, z, controlMode,
					targetCode, toleranceX, toleranceY, toleranceZ, storageMode, plcPrefix, locationType, code}));
			} else {
				// New rows start with empty overrides, so later saveLocation calls keep moving the
				// position with the calculated values until updateLocationOverride sets an
				// override.
				database.ExecNonQuery2("INSERT INTO locations(code, row_no, column_no, level_no, x_position, " +
					"y_position, z_position, calculated_x, calculated_y, calculated_z, override_x, override_y, " +
					"override_z, control_mode, target_code, tolerance_x, tolerance_y, tolerance_z, storage_mode, " +
					"plc_prefix, location_type, active) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '', '', '', ?, ?, " +
					"?, ?, ?, ?, ?, ?, 1)", Common.ArrayToList(new Object[] {code, row, column, level, x, y, z, x, y, z,
					controlMode, targetCode, toleranceX, toleranceY, toleranceZ, storageMode, plcPrefix, locationType}));
			}
			return true;
		} catch (Exception ex) {
			ba.setLastException(ex);
			return recordDatabaseError(Common.LastException(ba).getMessage());
		}
	}
	public boolean updateLocationOverride (String code, String overrideX, String overrideY, String overrideZ,
		double toleranceX, double toleranceY, double toleranceZ) throws Exception {
		lastError = "";
		code = normalizeCode(code);
		// A comma decimal becomes a dot, so "12,5" passes IsNumber and casts to 12.5 in SQL.
		overrideX = overrideX.trim().replace(",", ".");
		overrideY = overrideY.trim().replace(",", ".");
		overrideZ = overrideZ.trim().replace(",", ".");
		if (ensureConnected() == false) return recordDatabaseError("Lagerdatenbank ist nicht erreichbar.");
		if (code.equals("")) return recordDatabaseError("Lagerplatz fehlt.");
		for (String value : new String[] {overrideX, overrideY, overrideZ}) {
			if (!value.equals("") && Common.IsNumber(value) == false) return recordDatabaseError("Koordinatenkorrekturen muessen numerisch oder leer sein.");
		}
		// Zero tolerances are allowed. Only negative ones are refused.
		if (toleranceX < 0 || toleranceY < 0 || toleranceZ < 0) return recordDatabaseError("Toleranzen duerfen nicht negativ sein.");
		// Each override is bound twice, once for the empty test and once for the CAST, giving 13
		// arguments in exactly this order.
		try {
			// an empty override falls back to the calculated coordinate
			database.ExecNonQuery2("UPDATE locations SET override_x = ?, override_y = ?, override_z = ?, " +
				"x_position = CASE WHEN ? = '' THEN calculated_x ELSE CAST(? AS REAL) END, " +
				"y_position = CASE WHEN ? = '' THEN calculated_y ELSE CAST(? AS REAL) END, " +
				"z_position = CASE WHEN ? = '' THEN calculated_z ELSE CAST(? AS REAL) END, " +
				"tolerance_x = ?, tolerance_y = ?, tolerance_z = ? WHERE code = ?",
				Common.ArrayToList(new Object[] {overrideX, overrideY, overrideZ, overrideX, overrideX, overrideY, overrideY,
				overrideZ, overrideZ, toleranceX, toleranceY, toleranceZ, code}));
			// An unknown code updates no row and still returns true.
			return true;
		} catch (Exception ex) {
			ba.setLastException(ex);
			return recordDatabaseError(Common.LastException(ba).getMessage());
		}
	}
}
