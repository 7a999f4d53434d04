package b4j.PamaGlawe;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4j.objects.SQL;

/**
 * FlexLager warehouse database store for SQLite, MySQL, PostgreSQL and
 * Microsoft SQL Server.
 */
public class warehousestore extends B4AClass.ImplB4AClass implements BA.SubDelegator {

    public Common __c = null;
    public SQL database = null;

    public String databaseType = "";

    public String createIndex(String name, String tableName, String columnsList) throws Exception {
        try {
            if (databaseType.equals("mysql")) {
                List existing = Common.ArrayToList(new String[]{tableName, name});
                // Returns early when the index already exists in the current schema, so the usual
                // rerun never reaches CREATE INDEX. COUNT comes back as text and is parsed through
                // double.
                int count = (int) Double.parseDouble(database.ExecQuerySingleResult2("SELECT COUNT(*) FROM information_schema.statistics WHERE table_schema = DATABASE() AND table_name = ? AND index_name = ?", existing));
                if (count > 0) return "";
            }
            if (databaseType.equals("mssql")) {
                // sys.indexes is matched by index name alone, across every table in the database.
                database.ExecNonQuery("IF NOT EXISTS (SELECT 1 FROM sys.indexes WHERE name = N'" + name + "') CREATE INDEX " + name + " ON " + tableName + "(" + columnsList + ")");
            } else {
                // SQLite gets no IF NOT EXISTS here, so an existing index fails and is logged by
                // the catch below.
                String ifNotExists = databaseType.equals("postgresql") ? "IF NOT EXISTS " : "";
                database.ExecNonQuery("CREATE INDEX " + ifNotExists + name + " ON " + tableName + "(" + columnsList + ")");
            }
        } catch (Exception ignored) {
            ba.setLastException(ignored);
            // MySQL has no IF NOT EXISTS for indexes, so its failures are expected and not logged
            if (!databaseType.equals("mysql")) Common.LogImpl("2168820751", "FLEXLAGER INDEX: " + Common.LastException(ba).getMessage(), 0);
        }
        // Always returns an empty string; failures show up only in the log and the last exception.
        return "";
    }

    public boolean createDatabase(String dbType, String host, int port, String databaseName,
                                  String user, String password) throws Exception {
        String type = normalizeDbType(dbType);
        // A rejected name returns before any server connection is opened.
        if (!isValidDatabaseName(databaseName)) {
            return recordDatabaseError("Der Datenbankname darf nur Buchstaben, Zahlen und Unterstriche enthalten.");
        }
        SQL admin = new SQL();
        try {
            switch (BA.switchObjectToInt(type, "mysql", "postgresql", "mssql")) {
                case 0:
                    // The empty database name connects at server level, since the target database
                    // may not exist yet.
                    admin.Initialize2(getDriverClass(type), buildJdbcUrl(type, host, port, ""), user, password);
                    admin.ExecNonQuery("CREATE DATABASE IF NOT EXISTS `" + databaseName + "` CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci");
                    break;
                case 1:
                    // PostgreSQL has no CREATE DATABASE IF NOT EXISTS, so this connects to the
                    // postgres maintenance database and checks pg_database first. The double
                    // quotes around the name keep its case.
                    admin.Initialize2(getDriverClass(type), buildJdbcUrl(type, host, port, "postgres"), user, password);
                    List databaseExistsArgs = Common.ArrayToList(new String[]{databaseName});
                    int existingDatabase = (int) Double.parseDouble(admin.ExecQuerySingleResult2("SELECT COUNT(*) FROM pg_database WHERE datname = ?", databaseExistsArgs));
                    if (existingDatabase == 0) {
                        admin.ExecNonQuery("CREATE DATABASE " + BA.ObjectToString(Common.Chr(34)) + databaseName + BA.ObjectToString(Common.Chr(34)));
                    }
                    break;
                case 2:
                    // CREATE DATABASE is issued from master, because the target database may not
                    // exist yet.
                    admin.Initialize2(getDriverClass(type), buildJdbcUrl(type, host, port, "master"), user, password);
                    // Doubles ']' for the bracketed identifier and "'" for the N'' literal, e.g.
                    // a]b'c becomes [a]]b'c] and N'a]b''c'.
                    String quoted = databaseName.replace("]", "]]");
                    String literal = databaseName.replace("'", "''");
                    admin.ExecNonQuery("IF DB_ID(N'" + literal + "') IS NULL CREATE DATABASE [" + quoted + "]");
                    break;
                // SQLite and unknown types end here; admin was never initialized.
                default:
                    return recordDatabaseError("Unbekanntes Datenbanksystem.");
            }
            // Closes the admin connection before the new database is opened by connect().
            admin.Close();
            return connect(type, host, port, databaseName, user, password);
        } catch (Exception ignored) {
            ba.setLastException(ignored);
            try {
                admin.Close();
            } catch (Exception ignored2) {
                ba.setLastException(ignored2);
				Common.LogImpl("2167837722", Common.LastException(ba).getMessage(), 0);
            }
            return recordDatabaseError(translateDriverError(type, Common.LastException(ba).getMessage()));
        }
    }

    public boolean createTables() throws Exception {
        // Every non-SQLite type builds its schema in createTables2.
        if (!databaseType.equals("sqlite")) return createTables2();
        database.ExecNonQuery("CREATE TABLE IF NOT EXISTS materials (" +
                "code TEXT PRIMARY KEY, name TEXT NOT NULL, description TEXT NOT NULL DEFAULT '', " +
                "unit TEXT NOT NULL DEFAULT '', min_stock REAL NOT NULL DEFAULT 0, " +
                "active INTEGER NOT NULL DEFAULT 1)");
        // Each CREATE TABLE runs before its ALTERs, so older files gain new columns and fresh
        // files get them too. calculated_*, override_* and tolerance_* exist only through these
        // calls.
        addColumnIfMissingSqlite("materials", "description", "TEXT NOT NULL DEFAULT ''");
        database.ExecNonQuery("CREATE TABLE IF NOT EXISTS locations (" +
                "code TEXT PRIMARY KEY, row_no INTEGER NOT NULL DEFAULT 0, column_no INTEGER NOT NULL DEFAULT 0, " +
                "level_no INTEGER NOT NULL DEFAULT 1, x_position REAL NOT NULL DEFAULT 0, " +
                "y_position REAL NOT NULL DEFAULT 0, z_position REAL NOT NULL DEFAULT 0, " +
                "control_mode TEXT NOT NULL DEFAULT 'storage', target_code TEXT NOT NULL DEFAULT '', " +
                "storage_mode TEXT NOT NULL DEFAULT 'chaotic', plc_prefix TEXT NOT NULL DEFAULT '', " +
                "location_type TEXT NOT NULL DEFAULT 'storage', " +
                "active INTEGER NOT NULL DEFAULT 1)");
        addColumnIfMissingSqlite("locations", "level_no", "INTEGER NOT NULL DEFAULT 1");
        addColumnIfMissingSqlite("locations", "x_position", "REAL NOT NULL DEFAULT 0");
        addColumnIfMissingSqlite("locations", "y_position", "REAL NOT NULL DEFAULT 0");
        addColumnIfMissingSqlite("locations", "z_position", "REAL NOT NULL DEFAULT 0");
        addColumnIfMissingSqlite("locations", "control_mode", "TEXT NOT NULL DEFAULT 'storage'");
        addColumnIfMissingSqlite("locations", "target_code", "TEXT NOT NULL DEFAULT ''");
        addColumnIfMissingSqlite("locations", "calculated_x", "REAL NOT NULL DEFAULT 0");
        addColumnIfMissingSqlite("locations", "calculated_y", "REAL NOT NULL DEFAULT 0");
        addColumnIfMissingSqlite("locations", "calculated_z", "REAL NOT NULL DEFAULT 0");
        addColumnIfMissingSqlite("locations", "override_x", "TEXT NOT NULL DEFAULT ''");
        addColumnIfMissingSqlite("locations", "override_y", "TEXT NOT NULL DEFAULT ''");
        addColumnIfMissingSqlite("locations", "override_z", "TEXT NOT NULL DEFAULT ''");
        addColumnIfMissingSqlite("locations", "tolerance_x", "REAL NOT NULL DEFAULT 0");
        addColumnIfMissingSqlite("locations", "tolerance_y", "REAL NOT NULL DEFAULT 0");
        addColumnIfMissingSqlite("locations", "tolerance_z", "REAL NOT NULL DEFAULT 0");
        addColumnIfMissingSqlite("locations", "location_type", "TEXT NOT NULL DEFAULT 'storage'");
        // Copies legacy x_position into calculated_x only while calculated_x is still 0, so
        // repeated startups never overwrite a computed value. A location truly at x = 0 stays 0
        // either way.
        database.ExecNonQuery("UPDATE locations SET calculated_x = x_position WHERE calculated_x = 0 AND x_position <> 0");
        database.ExecNonQuery("UPDATE locations SET calculated_y = y_position WHERE calculated_y = 0 AND y_position <> 0");
        database.ExecNonQuery("UPDATE locations SET calculated_z = z_position WHERE calculated_z = 0 AND z_position <> 0");
        // Unbatched stock uses batch '', so it forms a single row per location and material under
        // the UNIQUE key.
        database.ExecNonQuery("CREATE TABLE IF NOT EXISTS inventory (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, location_code TEXT NOT NULL, " +
                "material_code TEXT NOT NULL, batch TEXT NOT NULL DEFAULT '', " +
                "quantity REAL NOT NULL DEFAULT 0, expiry_date TEXT NOT NULL DEFAULT '', " +
                "reserved_quantity REAL NOT NULL DEFAULT 0, " +
                "updated_at TEXT NOT NULL, UNIQUE(location_code, material_code, batch), " +
                "FOREIGN KEY(location_code) REFERENCES locations(code), " +
                "FOREIGN KEY(material_code) REFERENCES materials(code))");
        database.ExecNonQuery("CREATE TABLE IF NOT EXISTS movements (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, event_time TEXT NOT NULL, " +
                "movement_type TEXT NOT NULL, material_code TEXT NOT NULL, " +
                "batch TEXT NOT NULL DEFAULT '', quantity REAL NOT NULL, " +
                "from_location TEXT NOT NULL DEFAULT '', to_location TEXT NOT NULL DEFAULT '', " +
                "operator_name TEXT NOT NULL DEFAULT '', comment TEXT NOT NULL DEFAULT '')");
        database.ExecNonQuery("CREATE TABLE IF NOT EXISTS custom_fields (" +
                "scope TEXT NOT NULL, field_key TEXT NOT NULL, label TEXT NOT NULL, " +
                "data_type TEXT NOT NULL DEFAULT 'TEXT', unit TEXT NOT NULL DEFAULT '', " +
                "sort_order INTEGER NOT NULL DEFAULT 0, " +
                "PRIMARY KEY(scope, field_key))");
        // Deleting a custom field cascades to its stored values; SQLite applies this only when
        // foreign keys are enabled on the connection.
        database.ExecNonQuery("CREATE TABLE IF NOT EXISTS custom_values (" +
                "scope TEXT NOT NULL, entity_key TEXT NOT NULL, field_key TEXT NOT NULL, " +
                "value_text TEXT NOT NULL DEFAULT '', " +
                "PRIMARY KEY(scope, entity_key, field_key), " +
                "FOREIGN KEY(scope, field_key) REFERENCES custom_fields(scope, field_key) " +
                "ON DELETE CASCADE)");
        // order_no is UNIQUE, so inserting a duplicate order number fails.
        database.ExecNonQuery("CREATE TABLE IF NOT EXISTS automation_orders (" +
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
        database.ExecNonQuery("CREATE TABLE IF NOT EXISTS audit_log (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, event_time TEXT NOT NULL, " +
                "user_id TEXT NOT NULL DEFAULT '', user_name TEXT NOT NULL DEFAULT '', " +
                "user_role TEXT NOT NULL DEFAULT '', process TEXT NOT NULL, " +
                "entity_type TEXT NOT NULL DEFAULT '', entity_id TEXT NOT NULL DEFAULT '', " +
                "field_name TEXT NOT NULL DEFAULT '', old_value TEXT NOT NULL DEFAULT '', " +
                "new_value TEXT NOT NULL DEFAULT '', details TEXT NOT NULL DEFAULT '')");
        // Indexes follow the tables they reference; IF NOT EXISTS makes reruns harmless.
        database.ExecNonQuery("CREATE INDEX IF NOT EXISTS idx_inventory_material ON inventory(material_code)");
        database.ExecNonQuery("CREATE INDEX IF NOT EXISTS idx_inventory_expiry ON inventory(expiry_date)");
        database.ExecNonQuery("CREATE INDEX IF NOT EXISTS idx_movements_time ON movements(event_time)");
        database.ExecNonQuery("CREATE INDEX IF NOT EXISTS idx_custom_values_entity ON custom_values(scope, entity_key)");
        database.ExecNonQuery("CREATE INDEX IF NOT EXISTS idx_automation_orders_status ON automation_orders(status, created_at)");
        database.ExecNonQuery("CREATE INDEX IF NOT EXISTS idx_audit_log_time ON audit_log(event_time)");
        // Runs last, once audit_log is sure to exist.
        repairAuditLogDefaults();
        return true;
    }

}
