package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.SQL;

public class warehousestore extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public Common __c = null;
    public SQL _database = null;
    public boolean _connected = false;
    public String _lasterror = "";
    // sqlite, mysql, postgresql or mssql
    public String _databasetype = "";
    // short connection description for display
    public String _address = "";
    public String _connectionurl = "";
    public String _host = "";
    public int _port = 0;
    public String _databasename = "";
    public String _username = "";
    public String _password = "";
    public long _lastcheckmillis = 0L;

    public List _searchmaterials(String _searchtext, String _sortorder) throws Exception {
        List _result = new List();
        _result.Initialize();
        // Without a connection the result is simply empty.
        if (!_ensureconnected()) {
            return _result;
        }
        // This is the default order, case-insensitive by code. SQLite uses COLLATE NOCASE and the
        // other engines compare UPPER values.
        String _orderby = BA.ObjectToString(_databasetype.equals("sqlite") ? "m.code COLLATE NOCASE"
                : "UPPER(m.code)");
        // The sort label must match one of these strings exactly, en dash included. Any other
        // value keeps the default code order. Labels 4 and 5 both sort by min_stock.
        switch (BA.switchObjectToInt(_sortorder, "Bezeichnung A\u2013Z", "Beschreibung A\u2013Z", "Verf\u00fcgbar aufsteigend",
                "Verf\u00fcgbar absteigend", "Mindestbestand absteigend", "Mindestmenge absteigend")) {
            case 0:
                _orderby = "UPPER(m.name), UPPER(m.code)";
                break;
            case 1:
                _orderby = "UPPER(m.description), UPPER(m.code)";
                break;
            case 2:
                // Available means stock minus reserved. COALESCE makes materials without inventory
                // count as 0 instead of NULL.
                _orderby = "(COALESCE(SUM(i.quantity), 0) - COALESCE(SUM(i.reserved_quantity), 0)), UPPER(m.code)";
                break;
            case 3:
                _orderby = "(COALESCE(SUM(i.quantity), 0) - COALESCE(SUM(i.reserved_quantity), 0)) DESC, UPPER(m.code)";
                break;
            case 4:
            case 5:
                _orderby = "m.min_stock DESC, UPPER(m.code)";
                break;
            default:
                break;
        }
        // The trimmed, upper-cased text is wrapped in % so it matches anywhere. It is compared
        // against UPPER columns and custom material values.
        String _pattern = "%" + _searchtext.trim().toUpperCase(Common.stringLocale) + "%";
        SQL.ResultSetWrapper _rs = new SQL.ResultSetWrapper();
        try {
            // The ORDER BY text is appended directly, but it only ever comes from the fixed
            // strings above. The search text is bound five times, once per LIKE placeholder. The
            // LEFT JOIN keeps materials that have no inventory rows, with stock and reserved
            // reported as 0.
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

    public List _getstoragelocations() throws Exception {
        List _result = new List();
        _result.Initialize();
        BA.IterableList _locations = _getlocations();
        int _size = _locations.getSize();
        for (int _index = 0; _index < _size; _index++) {
            Map _location = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _locations.Get(_index));
            // A location without locationType, or with an unrecognized type, counts as storage.
            if (_normalizelocationtype(BA.ObjectToString(_location.GetDefault("locationType", "storage")))
                    .equals("storage")) {
                _result.Add(_location.getObject());
            }
        }
        return _result;
    }

    /**
     * A new instance starts unconnected with SQLite as the default type.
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

    public String _writeauditlog(String _userid, String _user, String _userrole, String _process, String _entitytype,
            String _entityid, String _fieldname, String _oldvalue, String _newvalue, String _details) throws Exception {
        // Blank identity fields are replaced with system defaults so every audit row names a user.
        // Old and new values are stored untrimmed.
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

    public double _getavailablequantity(String _locationcode, String _materialcode, String _batch) throws Exception {
        // Codes are matched exactly and are not normalized here. A non-numeric result yields 0.
        String _value = _database.ExecQuerySingleResult2("SELECT COALESCE(SUM(quantity - reserved_quantity), 0) FROM inventory WHERE location_code = ? AND material_code = ? AND batch = ?",
                Common.ArrayToList(new String[]{_locationcode, _materialcode, _batch}));
        if (Common.IsNumber(_value)) {
            return Double.parseDouble(_value);
        }
        return 0.0;
    }

    public boolean _isconnected() throws Exception {
        // This delegates to _ensureconnected instead of reading _connected directly.
        return _ensureconnected();
    }

    public String _buildjdbcurl(String _type, String _hostname, int _portnumber, String _dbname) throws Exception {
        String _server = _hostname.trim();
        // A blank host falls back to the local loopback address.
        if (_server.equals("")) {
            _server = "127.0.0.1";
        }
        // A type of "mariadb" is mapped to "mysql" and connects through the MariaDB driver scheme.
        // Unknown types produce an empty URL.
        switch (BA.switchObjectToInt(_normalizedatabasetype(_type), "mysql", "postgresql", "mssql")) {
            case 0:
                return "jdbc:mariadb://" + _server + ":" + BA.NumberToString(_portnumber) + "/" + _dbname
                        + "?useUnicode=true&characterEncoding=utf8";
            case 1:
                return "jdbc:postgresql://" + _server + ":" + BA.NumberToString(_portnumber) + "/" + _dbname;
            case 2:
                // SQL Server takes its options after semicolons. Encryption is required and the
                // server certificate is validated.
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
        if (!_ensureconnected()) {
            return false;
        }
        try {
            // Only storage locations can take a material. Output and transfer types always return
            // false.
            if (!_isstoragelocation(_locationcode)) {
                return false;
            }
            // Both codes are normalized here because _getothermaterialatlocation compares them as
            // given. An empty result means no other material occupies the location.
            return _getothermaterialatlocation(_normalizecode(_locationcode),
                    _normalizecode(_materialcode)).equals("");
        } catch (Exception e) {
            ba.setLastException(e);
            _lasterror = Common.LastException(ba).getMessage();
            return false;
        }
    }

    public boolean _locationcontainsmaterial(String _locationcode, String _materialcode) throws Exception {
        if (!_ensureconnected()) {
            return false;
        }
        try {
            if (!_isstoragelocation(_locationcode)) {
                return false;
            }
            // Rows holding only reserved quantity still count as contents.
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
        // MIN returns the alphabetically first other code, so the answer is stable when several
        // are present. Rows at or below 0.0000001 in both quantity and reservation count as empty.
        return ""
                + _database.ExecQuerySingleResult2("SELECT COALESCE(MIN(material_code), '') FROM inventory WHERE location_code = ? AND material_code <> ? AND (quantity > 0.0000001 OR reserved_quantity > 0.0000001)",
                Common.ArrayToList(new String[]{_locationcode, _materialcode}));
    }

    public boolean _materialexists(String _code) throws Exception {
        return Double.parseDouble(_database.ExecQuerySingleResult2("SELECT COUNT(*) FROM materials WHERE code = ? AND active = 1",
                Common.ArrayToList(new String[]{_code}))) > 0.0;
    }

    // fills empty user columns of older audit entries
    public String _fillmissingaudituserdata() throws Exception {
        // This only touches rows whose user columns are blank, so running it again changes
        // nothing.
        _database.ExecNonQuery("UPDATE audit_log SET user_id = 'SYSTEM' WHERE user_id IS NULL OR TRIM(user_id) = ''");
        _database.ExecNonQuery("UPDATE audit_log SET user_name = 'Nicht erfasst (Altbestand)' WHERE user_name IS NULL OR TRIM(user_name) = ''");
        _database.ExecNonQuery("UPDATE audit_log SET user_role = 'Nicht erfasst' WHERE user_role IS NULL OR TRIM(user_role) = ''");
        return "";
    }

    public String _normalizecode(String _code) throws Exception {
        // Example: " ab 12 " becomes "AB_12".
        return _code.trim().toUpperCase(Common.stringLocale).replace(" ", "_");
    }

    public String _normalizelocationtype(String _type) throws Exception {
        String _value = _type.trim().toLowerCase(Common.stringLocale);
        // Only these four types are kept. Anything else, including unknown or blank text, is
        // treated as storage.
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

    public String _normalizedatabasetype(String _type) throws Exception {
        String _value = _type.trim().toLowerCase(Common.stringLocale);
        if (_value.equals("mariadb")) {
            _value = "mysql";
        }
        return _value;
    }

    public String _normalizescope(String _scope) throws Exception {
        String _value = _scope.trim().toLowerCase(Common.stringLocale);
        if (_value.equals("")) {
            _value = "material";
        }
        return _value;
    }

    public boolean _connectserver(String _type, String _hostname, int _portnumber, String _dbname, String _user,
            String _pass) throws Exception {
        // Any previous connection is closed first, so switching servers never leaves two handles
        // open.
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
        // The name is checked before any connection attempt. The settings above are already stored
        // even when it is rejected.
        if (!_isvaliddatabasename(_dbname)) {
            return _fail("Der Datenbankname darf nur Buchstaben, Zahlen und Unterstriche enthalten.");
        }
        try {
            _database.Initialize2(_getdriverclass(_normalizedtype),
                    _buildjdbcurl(_normalizedtype, _hostname, _portnumber, _dbname), _user, _pass);
            _connected = true;
            _databasetype = _normalizedtype;
            _address = _hostname + ":" + BA.NumberToString(_portnumber) + "/" + _dbname;
            _connectionurl = _normalizedtype + "://" + _address;
            // If schema setup fails, the connection is closed again so callers never work against
            // half-created tables.
            if (!_createtables()) {
                _closedatabase();
                return false;
            }
            return true;
        } catch (Exception e) {
            ba.setLastException(e);
            _lasterror = _formatconnectionerror(_normalizedtype, Common.LastException(ba).getMessage());
            _connected = false;
            return false;
        }
    }

    public boolean _connectsqlite(String _folder) throws Exception {
        _closedatabase();
        _lasterror = "";
        try {
            if (!_ensuredirectory(_folder)) {
                _lasterror = "Der Lagerordner konnte nicht angelegt werden.";
                return false;
            }
            // The database file is always lager.db inside the folder, and the true argument
            // creates it if absent.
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
            // SQLite enforces foreign keys per connection and leaves them off by default. So this
            // must run on every connect, before the tables are created.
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
}
