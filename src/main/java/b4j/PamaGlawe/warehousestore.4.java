package b4j.PamaGlawe;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.SQL;

public class warehousestore extends B4AClass.ImplB4AClass implements BA.SubDelegator {

    public Common commonLib = null;
    public SQL database = null;
    public boolean connected = false;
    public String lastError = "";
    public String databaseType = "";
    public String address = "";
    public String connectionUrl = "";
    public String dbUrl = "";
    public int port = 0;
    public String databaseName = "";
    public String lastBatch = "";
    public String lastLocation = "";
    public long lastCheckMillis = 0L;

    public boolean createTables() throws Exception {
        String textType = "VARCHAR(2000)";
        String idColumn;
        // Only mysql, postgresql and mssql get tables. Any other type, including sqlite, records
        // an error and creates nothing.
        switch (BA.switchObjectToInt(databaseType, "mysql", "postgresql", "mssql")) {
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
                return recordDatabaseError("Unbekanntes Datenbanksystem.");
        }
        createTable("materials",
                "code VARCHAR(255) PRIMARY KEY, name VARCHAR(500) NOT NULL, description " + textType
                + " NOT NULL, unit VARCHAR(100) NOT NULL, min_stock DOUBLE PRECISION NOT NULL DEFAULT 0, active INTEGER NOT NULL DEFAULT 1");
        createTable("locations",
                "code VARCHAR(255) PRIMARY KEY, row_no INTEGER NOT NULL DEFAULT 0, column_no INTEGER NOT NULL DEFAULT 0, level_no INTEGER NOT NULL DEFAULT 1, x_position DOUBLE PRECISION NOT NULL DEFAULT 0, y_position DOUBLE PRECISION NOT NULL DEFAULT 0, z_position DOUBLE PRECISION NOT NULL DEFAULT 0, control_mode VARCHAR(100) NOT NULL, target_code VARCHAR(255) NOT NULL, storage_mode VARCHAR(100) NOT NULL, plc_prefix VARCHAR(255) NOT NULL, calculated_x DOUBLE PRECISION NOT NULL DEFAULT 0, calculated_y DOUBLE PRECISION NOT NULL DEFAULT 0, calculated_z DOUBLE PRECISION NOT NULL DEFAULT 0, override_x VARCHAR(100) NOT NULL, override_y VARCHAR(100) NOT NULL, override_z VARCHAR(100) NOT NULL, tolerance_x DOUBLE PRECISION NOT NULL DEFAULT 0, tolerance_y DOUBLE PRECISION NOT NULL DEFAULT 0, tolerance_z DOUBLE PRECISION NOT NULL DEFAULT 0, location_type VARCHAR(80) NOT NULL DEFAULT 'storage', active INTEGER NOT NULL DEFAULT 1");
        // CREATE TABLE IF NOT EXISTS leaves an existing locations table unchanged, so this adds
        // location_type to tables that were created without it.
        addColumnIfMissing("locations", "location_type", "VARCHAR(80) NOT NULL DEFAULT 'storage'");
        createTable("inventory",
                "id " + idColumn
                + ", location_code VARCHAR(255) NOT NULL, material_code VARCHAR(255) NOT NULL, batch VARCHAR(255) NOT NULL, quantity DOUBLE PRECISION NOT NULL DEFAULT 0, expiry_date VARCHAR(40) NOT NULL, reserved_quantity DOUBLE PRECISION NOT NULL DEFAULT 0, updated_at VARCHAR(40) NOT NULL, UNIQUE(location_code, material_code, batch)");
        createTable("movements",
                "id " + idColumn
                + ", event_time VARCHAR(40) NOT NULL, movement_type VARCHAR(80) NOT NULL, material_code VARCHAR(255) NOT NULL, batch VARCHAR(255) NOT NULL, quantity DOUBLE PRECISION NOT NULL, from_location VARCHAR(255) NOT NULL, to_location VARCHAR(255) NOT NULL, operator_name VARCHAR(500) NOT NULL, comment "
                + textType + " NOT NULL");
        createTable("custom_fields",
                "scope VARCHAR(100) NOT NULL, field_key VARCHAR(255) NOT NULL, label VARCHAR(500) NOT NULL, data_type VARCHAR(40) NOT NULL, unit VARCHAR(100) NOT NULL, sort_order INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(scope, field_key)");
        createTable("custom_values",
                "scope VARCHAR(100) NOT NULL, entity_key VARCHAR(255) NOT NULL, field_key VARCHAR(255) NOT NULL, value_text "
                + textType + " NOT NULL, PRIMARY KEY(scope, entity_key, field_key)");
        createTable("automation_orders",
                "id " + idColumn
                + ", order_no VARCHAR(255) NOT NULL UNIQUE, order_type VARCHAR(80) NOT NULL, material_code VARCHAR(255) NOT NULL, batch VARCHAR(255) NOT NULL, quantity DOUBLE PRECISION NOT NULL DEFAULT 0, source_code VARCHAR(255) NOT NULL, target_code VARCHAR(255) NOT NULL, status VARCHAR(80) NOT NULL, status_word INTEGER NOT NULL DEFAULT 0, error_code INTEGER NOT NULL DEFAULT 0, operator_name VARCHAR(500) NOT NULL, created_at VARCHAR(40) NOT NULL, submitted_at VARCHAR(40) NOT NULL, accepted_at VARCHAR(40) NOT NULL, started_at VARCHAR(40) NOT NULL, completed_at VARCHAR(40) NOT NULL, comment "
                + textType + " NOT NULL");
        createTable("audit_log",
                "id " + idColumn
                + ", event_time VARCHAR(40) NOT NULL, user_id VARCHAR(255) NOT NULL, user_name VARCHAR(500) NOT NULL, user_role VARCHAR(500) NOT NULL, process VARCHAR(500) NOT NULL, entity_type VARCHAR(100) NOT NULL, entity_id VARCHAR(255) NOT NULL, field_name VARCHAR(255) NOT NULL, old_value "
                + textType + " NOT NULL, new_value " + textType + " NOT NULL, details " + textType + " NOT NULL");
        createIndex("idx_inventory_material", "inventory", "material_code");
        createIndex("idx_inventory_expiry", "inventory", "expiry_date");
        createIndex("idx_movements_time", "movements", "event_time");
        createIndex("idx_custom_values_entity", "custom_values", "scope, entity_key");
        createIndex("idx_automation_orders_status", "automation_orders", "status, created_at");
        createIndex("idx_audit_log_time", "audit_log", "event_time");
        // Defaults are repaired and foreign keys added only after every table exists, because the
        // constraints refer to tables created above. The result of the whole setup is the result
        // of ensureForeignKeys.
        repairAuditLogDefaults();
        return ensureForeignKeys();
    }

    public String createTable(String name, String definition) throws Exception {
        if (databaseType.equals("mssql")) {
            // SQL Server uses an OBJECT_ID check on user tables ('U') instead of IF NOT EXISTS.
            database.ExecNonQuery("IF OBJECT_ID(N'" + name + "', N'U') IS NULL CREATE TABLE " + name + " (" + definition + ")");
        } else {
            database.ExecNonQuery("CREATE TABLE IF NOT EXISTS " + name + " (" + definition + ")");
        }
        return "";
    }

    public String currentTimestamp() throws Exception {
        String oldFormat = "";
        String text = "";
        oldFormat = commonLib.DateTime_2.getDateFormat();
        // The format is global, so it is switched only for this call and then restored. This
        // fixed-width pattern sorts chronologically as text, which the VARCHAR time columns and
        // their indexes rely on.
        commonLib.DateTime_2.setDateFormat ("yyyy-MM-dd HH:mm:ss");
        text = commonLib.DateTime_2.Date(commonLib.DateTime_2.getNow());
        commonLib.DateTime_2.setDateFormat (oldFormat);
        return text;
    }

    public String getAddress() throws Exception {
        return address;
    }

    public boolean deleteCustomField(String scope, String fieldKey) throws Exception {
        lastError = "";
        if (!ensureConnected()) {
            return recordDatabaseError("Lagerdatenbank ist nicht erreichbar.");
        }
        String normalizedScope = normalizeScope(scope);
        String normalizedKey = normalizeFieldKey(fieldKey);
        try {
            database.BeginTransaction();
            // Values and the field definition are deleted in one transaction, values first. A
            // field is then either fully removed or left as it was.
            database.ExecNonQuery2("DELETE FROM custom_values WHERE scope = ? AND field_key = ?",
                    Common.ArrayToList(new Object[]{normalizedScope, normalizedKey}));
            database.ExecNonQuery2("DELETE FROM custom_fields WHERE scope = ? AND field_key = ?",
                    Common.ArrayToList(new Object[]{normalizedScope, normalizedKey}));
            database.TransactionSuccessful();
            return true;
        } catch (Exception error) {
            ba.setLastException(error);
            return recordDatabaseError(Common.LastException(ba).getMessage());
        }
    }

    public String getDriverClass(String type) throws Exception {
        // The type is normalized before matching. Unknown types, including sqlite, get an empty
        // driver class.
        switch (BA.switchObjectToInt(normalizeDatabaseType(type), "mysql", "postgresql", "mssql")) {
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

    public String addSqliteColumnIfMissing(String table, String column, String definition) throws Exception {
        SQL.ResultSetWrapper columns = database.ExecQuery("PRAGMA table_info(" + table + ")");
        boolean found = false;
        while (columns.NextRow()) {
            if (columns.GetString("name").equalsIgnoreCase(column)) {
                found = true;
                break;
            }
        }
        columns.Close();
        if (!found) {
            database.ExecNonQuery("ALTER TABLE " + table + " ADD COLUMN " + column + " " + definition);
        }
        return "";
    }

    public boolean ensureConnected() throws Exception {
        if (!connected) return false;
        try {
            String check = "" + database.ExecQuerySingleResult("SELECT 1");
            // A probe that returns empty text counts as a failure and falls through to the
            // reconnect path.
            if (!check.trim().equals("")) return true;
        } catch (Exception error) {
            ba.setLastException(error);
            lastError = Common.LastException(ba).getMessage();
        }
        // Reconnecting needs a host, a positive port and a database name. A sqlite connection is
        // never reopened here.
        if (databaseType.equals("sqlite") || dbUrl.equals("") || port <= 0
            || databaseName.equals("")) return false;
        // Reconnect attempts are throttled to one per 1.5 seconds
        long now = commonLib.DateTime_2.getNow();
        if (now - lastCheckMillis < 1500) return false;
        lastCheckMillis = commonLib.DateTime_2.getNow();
        try {
            try {
                // A failure while closing the old connection is only logged, so the reconnect
                // still goes ahead.
                database.Close();
            } catch (Exception closingError) {
                ba.setLastException(closingError);
                Common.LogImpl("2168034318", Common.LastException(ba).getMessage(), 0);
            }
            database.Initialize2(getDriverClass(databaseType), buildJdbcUrl(databaseType, dbUrl, port, databaseName), lastBatch, lastLocation);
            String check = "" + database.ExecQuerySingleResult("SELECT 1");
            if (check.trim().equals("")) return false;
            lastError = "";
            address = dbUrl + ":" + BA.NumberToString(port) + "/" + databaseName;
            connectionUrl = databaseType + "://" + address;
            return true;
        } catch (Exception error) {
            ba.setLastException(error);
            lastError = translateDriverError(databaseType, Common.LastException(ba).getMessage());
            return false;
        }
    }

    public boolean ensureDirectory(String path) throws Exception {
        try {
            // Only the last path segment is created, inside its parent directory. The return value
            // reports whether the path exists afterwards, and any error is stored in lastError
            // with false returned.
            if (!File.Exists(path, "")) {
                String parent = File.GetFileParent(path);
                File.MakeDir(parent, File.GetName(path));
            }
            return File.Exists(path, "");
        } catch (Exception error) {
            ba.setLastException(error);
            lastError = Common.LastException(ba).getMessage();
            return false;
        }
    }

    public String addForeignKey(String constraintName, String table, String column, String referencedTable,
            String referencedColumn, String suffix) throws Exception {
        // Skipping an existing constraint lets this run on every startup. The suffix is appended
        // verbatim after the REFERENCES clause, so a non-empty suffix must begin with a space.
        if (constraintExists(constraintName)) {
            return "";
        }
        database.ExecNonQuery("ALTER TABLE " + table + " ADD CONSTRAINT " + constraintName + " FOREIGN KEY ("
                + column + ") REFERENCES " + referencedTable + "(" + referencedColumn + ")" + suffix);
        return "";
    }

    public String addColumnIfMissing(String table, String column, String definition) throws Exception {
        String query;
        // Each system limits the lookup to the current schema or database. Any other type adds
        // nothing.
        switch (BA.switchObjectToInt(databaseType, "mysql", "postgresql", "mssql")) {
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
        // The count is compared as text with "0", so the column is added only when no matching
        // column was found.
        if (database.ExecQuerySingleResult2(query, Common.ArrayToList(new String[]{table, column}))
                .equals(BA.NumberToString(0))) {
            database.ExecNonQuery("ALTER TABLE " + table + " ADD " + column + " " + definition);
        }
        return "";
    }
}
