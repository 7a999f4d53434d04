/*
 * Runs the shared warehouse scenario from WarehousestoreTest against real MariaDB and PostgreSQL
 * servers. Each test tests the connection, connects or creates the database, and then fills stock
 * and completes one order. The result must match the SQLite run.
 */
package b4j.PamaGlawe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.objects.collections.Map;
import org.junit.jupiter.api.Test;

/**
 * The warehouse store on MariaDB and PostgreSQL servers of this machine (.ci/databases starts
 * them). Settings: warehouse.host, warehouse.user, warehouse.password, warehouse.mysqlPort and
 * warehouse.postgresqlPort.
 */
class WarehouseServerTest {
    /**
     * Each setting is read from a system property and falls back to a local default.
     */
    private static final String HOST = System.getProperty("warehouse.host", "127.0.0.1");
    private static final String USER = System.getProperty("warehouse.user", "lager");
    private static final String PASSWORD = System.getProperty("warehouse.password", "lager");
    private static final int MYSQL = Integer.getInteger("warehouse.mysqlPort", 3306);
    private static final int POSTGRESQL = Integer.getInteger("warehouse.postgresqlPort", 5432);

    private static void storesStockAndRunsAnOrder(warehousestore ws) throws Exception {
        // The foreign-key constraints must exist, which shows the schema was created on the
        // server.
        assertTrue(ws._constraintexists("fk_inventory_material"));
        assertTrue(ws._constraintexists("fk_custom_values_field"));
        WarehousestoreTest.fill(ws);
        WarehousestoreTest.order(ws, "O1", "ACCEPTED", "COMPLETED");
        assertEquals("COMPLETED", ws._loadorder("O1").Get("status"));
        // 10 were booked in and an order of 4 completed, leaving 6 on A01.
        assertEquals(6.0, WarehousestoreTest.stock(ws, "A01"));
        ws._closedatabase();
    }

    @Test
    void runsOnMariaDb() throws Exception {
        warehousestore ws = new warehousestore();
        ws._initialize(main.ba);
        Map test = ws._testconnection("mariadb", HOST, MYSQL, "lager_test", USER, PASSWORD, false);
        assertEquals(true, test.Get("success"), String.valueOf(test.Get("message")));
        assertTrue(ws._connectserver("mariadb", HOST, MYSQL, "lager_test", USER, PASSWORD), ws._getlasterror());
        // MariaDB is reported as type "mysql".
        assertEquals("mysql", ws._getdatabasetype());
        storesStockAndRunsAnOrder(ws);
    }

    @Test
    void runsOnPostgreSqlInANewDatabase() throws Exception {
        warehousestore ws = new warehousestore();
        ws._initialize(main.ba);
        // This needs lager_neu to be absent before the run, so a second run against the same
        // server fails here.
        assertEquals(false, ws._testconnection("postgresql", HOST, POSTGRESQL, "lager_neu", USER, PASSWORD, false).Get("databaseExists"));
        assertTrue(ws._createdatabase("postgresql", HOST, POSTGRESQL, "lager_neu", USER, PASSWORD), ws._getlasterror());
        assertEquals(true, ws._testconnection("postgresql", HOST, POSTGRESQL, "lager_neu", USER, PASSWORD, false).Get("databaseExists"));
        storesStockAndRunsAnOrder(ws);
    }
}
