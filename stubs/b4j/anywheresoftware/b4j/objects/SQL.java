// Stands in for the B4J runtime library: its SQL object, over JDBC.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class SQL extends AbsObjectWrapper<Connection> {
    public void InitializeSQLite(String dir, String file, boolean createIfNeeded) throws Exception {
        java.io.File f = new java.io.File(dir, file);
        if (!createIfNeeded && !f.exists()) throw new java.io.FileNotFoundException(f.toString());
        setObject(DriverManager.getConnection("jdbc:sqlite:" + f.getAbsolutePath()));
    }

    public void Initialize2(String driverClass, String url, String user, String password) throws Exception {
        Class.forName(driverClass);
        setObject(DriverManager.getConnection(url, user, password));
    }

    private PreparedStatement prepare(String sql, List args) throws Exception {
        PreparedStatement ps = getObject().prepareStatement(sql);
        if (args != null && args.IsInitialized()) {
            for (int i = 0; i < args.getSize(); i++) ps.setObject(i + 1, args.Get(i));
        }
        return ps;
    }

    public void ExecNonQuery(String sql) throws Exception {
        try (Statement st = getObject().createStatement()) {
            st.execute(sql);
        }
    }

    public void ExecNonQuery2(String sql, List args) throws Exception {
        try (PreparedStatement ps = prepare(sql, args)) {
            ps.execute();
        }
    }

    public ResultSetWrapper ExecQuery(String sql) throws Exception {
        return ExecQuery2(sql, null);
    }

    public ResultSetWrapper ExecQuery2(String sql, List args) throws Exception {
        PreparedStatement ps = prepare(sql, args);
        ps.closeOnCompletion();
        ResultSetWrapper r = new ResultSetWrapper();
        r.setObject(ps.executeQuery());
        return r;
    }

    public String ExecQuerySingleResult(String sql) throws Exception {
        return ExecQuerySingleResult2(sql, null);
    }

    /** The first column of the first row as text, or null when there is no row or it holds null. */
    public String ExecQuerySingleResult2(String sql, List args) throws Exception {
        try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    public void BeginTransaction() throws Exception {
        getObject().setAutoCommit(false);
    }

    public void TransactionSuccessful() throws Exception {
        getObject().commit();
        getObject().setAutoCommit(true);
    }

    public void Rollback() throws Exception {
        getObject().rollback();
        getObject().setAutoCommit(true);
    }

    public void Close() throws Exception {
        if (IsInitialized()) getObject().close();
        setObject(null);
    }

    public static class ResultSetWrapper extends AbsObjectWrapper<ResultSet> {
        public boolean NextRow() throws Exception {
            return getObject().next();
        }

        public String GetString(String column) throws Exception {
            return getObject().getString(column);
        }

        public int GetInt(String column) throws Exception {
            return getObject().getInt(column);
        }

        public double GetDouble(String column) throws Exception {
            return getObject().getDouble(column);
        }

        public void Close() throws Exception {
            getObject().close();
        }
    }
}
