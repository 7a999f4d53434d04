/*
 * Runs the warehouse store on a fresh SQLite file for each test. Each test first receives the
 * stock set up by fill. The helpers fill, stock and order are also used by WarehouseServerTest, so
 * changes to them affect both classes. The tests cover materials with custom fields, locations,
 * bookings, order life cycles, and the rules that must refuse a booking or order.
 */
package b4j.PamaGlawe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The warehouse store on SQLite; WarehouseServerTest connects to MariaDB and PostgreSQL servers. */
class WarehousestoreTest {
    @TempDir
    Path dir;
    private final warehousestore ws = new warehousestore();

    /** A material M1 with 10 of batch B1 on storage place A01, places A02 and B01, and hand-over point OUT1. */
    static void fill(warehousestore ws) throws Exception {
        // The code " m1 " is stored as "M1", which is why later calls use "M1". Minimum stock is 5
        // for M1 and 0 for M2, and the sorting test depends on these values.
        assertTrue(ws._upsertmaterial(" m1 ", "Mehl", "Weizen", "kg", 5));
        assertTrue(ws._upsertmaterial("M2", "Zucker", "", "kg", 0));
        for (String code : new String[]{"A01", "A02", "B01"}) {
            assertTrue(ws._savelocation(code, 1, 1, 1, 0, 0, 0, "auto", "", 0, 0, 0, "single", "", "storage"), ws._getlasterror());
        }
        // Type "output" keeps OUT1 out of the storage places and puts it among the non-storage
        // locations.
        assertTrue(ws._savelocation("OUT1", 0, 0, 0, 0, 0, 0, "auto", "", 0, 0, 0, "single", "", "output"));
        assertTrue(ws._bookinbound("M1", "B1", 10, "2027-01-31", "A01", "anna", "Terminal", "Wareneingang", "Lieferung"), ws._getlasterror());
    }

    /**
     * Sums the quantity of every row on the location across all materials and batches.
     */
    static double stock(warehousestore ws, String location) throws Exception {
        List rows = ws._getinventorystock();
        double sum = 0;
        for (int i = 0; i < rows.getSize(); i++) {
            java.util.Map<?, ?> r = (java.util.Map<?, ?>) rows.Get(i);
            if (location.equals(r.get("location"))) sum += ((Number) r.get("quantity")).doubleValue();
        }
        return sum;
    }

    /** Creates order no on 4 of M1/B1 from A01 to OUT1, then reports the given statuses. */
    static void order(warehousestore ws, String no, String... statuses) throws Exception {
        // Creating the order reserves 4 of the 10 on A01, so the available quantity drops to 6
        // before the order runs.
        assertTrue(ws._createorder(no, "", "M1", "B1", 4, "A01", "OUT1", "anna", "Bediener", "Terminal", "Leitstand"), ws._getlasterror());
        for (String s : statuses) assertTrue(ws._updateorderstatus(no, s, 1, 0), ws._getlasterror());
    }

    @BeforeEach
    void connect() throws Exception {
        ws._initialize(main.ba);
        // Each test gets its own database file in a new temporary folder, so no test sees
        // another's data.
        assertTrue(ws._connectsqlite(dir.resolve("lager").toString()), ws._getlasterror());
        fill(ws);
    }

    private static java.util.Map<?, ?> row(List l, int i) {
        return (java.util.Map<?, ?>) l.Get(i);
    }

    @Test
    void keepsMaterialsWithCustomFields() throws Exception {
        assertTrue(ws._savecustomfield("material", "farbe", "Farbe", "text", "", 1));
        Map values = new Map();
        values.Initialize();
        values.Put("farbe", "weiss");
        assertTrue(ws._savematerialfields("M3", "Salz", "", "kg", 1, values), ws._getlasterror());
        // The field key is stored as "farbe" but read back as "FARBE", and the material is found
        // by "m3", so both lookups ignore case.
        assertEquals("weiss", ws._getcustomvalues("material", "m3").Get("FARBE"));
        assertEquals(1, ws._getcustomfields("material").getSize());
        List found = ws._searchmaterials("mehl", "");
        assertEquals(1, found.getSize());
        assertEquals("M1", row(found, 0).get("code"));
        // Sorted by name, Mehl, Salz and Zucker give M1, M3 and M2, so M3 is at index 1.
        List byName = ws._searchmaterials("", "Bezeichnung A\u2013Z");
        assertEquals("M3", row(byName, 1).get("code"));
        // M1 is first when sorted by available quantity descending, because only M1 holds stock
        // (10).
        assertEquals("M1", row(ws._searchmaterials("", "Verf\u00fcgbar absteigend"), 0).get("code"));
        // Minimum stock descending gives M1 (5), M3 (1) and M2 (0), so M2 is last at index 2.
        assertEquals("M2", row(ws._searchmaterials("", "Mindestbestand absteigend"), 2).get("code"));
        assertEquals(3, ws._getmaterialsummaries().getSize());
        assertTrue(ws._deletecustomfield("material", "farbe"));
        assertEquals(0, ws._getcustomfields("material").getSize());
    }

    @Test
    void keepsLocations() throws Exception {
        assertEquals(3, ws._getstoragelocations().getSize());
        assertEquals("OUT1", row(ws._getnonstoragelocations(), 0).get("code"));
        assertTrue(ws._canassignmaterialtolocation("A01", "M1"));
        // A01 already holds M1, so assigning M2 to it is refused.
        assertFalse(ws._canassignmaterialtolocation("A01", "M2"));
        assertTrue(ws._updatelocationoverride("A02", "5", "", "", 1, 1, 1), ws._getlasterror());
        Map out2 = new Map();
        out2.Initialize();
        out2.Put("code", "OUT2");
        out2.Put("locationType", "transport_target");
        Map a01 = new Map();
        a01.Initialize();
        a01.Put("code", "A01");
        List plan = new List();
        plan.Initialize();
        plan.Add(a01.getObject());
        plan.Add(out2.getObject());
        // The plan lists A01 and a new transport target OUT2. The test expects OUT1, which the
        // plan leaves out, to be gone afterwards.
        assertTrue(ws._savelocations(plan, "auto", "single", true, "anna", "Admin", "Terminal", "Umbau"), ws._getlasterror());
        List nonStorage = ws._getnonstoragelocations();
        assertEquals(1, nonStorage.getSize());
        assertEquals("OUT2", row(nonStorage, 0).get("code"));
    }

    @Test
    void booksInOutAndTransfer() throws Exception {
        assertEquals(10.0, stock(ws, "A01"));
        // Moving 3 from A01 to A02 and then issuing 2 from A02 leaves 7 on A01 and 1 on A02.
        assertTrue(ws._booktransfer("M1", "B1", 3, "A01", "A02", "anna", "T", "R", ""), ws._getlasterror());
        assertTrue(ws._bookoutbound("M1", "B1", 2, "A02", "OUT1", "anna", "T", "R", ""), ws._getlasterror());
        assertEquals(7.0, stock(ws, "A01"));
        assertEquals(1.0, stock(ws, "A02"));
        // Batch B1 is now on both places, so one batch each gives 2.
        assertEquals(2, ws._getavailablebatches("M1", "A01").getSize() + ws._getavailablebatches("M1", "A02").getSize());
        assertTrue(ws._correctexpiry("A01", "M1", "B1", "2027-02-28", "Admin", "anna", "T", "S"), ws._getlasterror());
        assertTrue(ws._getauditlog(10).getSize() >= 3);
    }

    @Test
    void runsAnAutomationOrderToCompletion() throws Exception {
        order(ws, "O1");
        // The newest audit entry records the user who created the order.
        assertEquals("anna", ((java.util.Map<?, ?>) ws._getauditlog(1).Get(0)).get("userId"));
        assertEquals("O1", ws._getactiveorder().Get("orderNo"));
        assertEquals(6.0, ws._getavailablequantity("A01", "M1", "B1"));
        for (String s : new String[]{"ACCEPTED", "RUNNING", "COMPLETED"}) assertTrue(ws._updateorderstatus("O1", s, 2, 0));
        assertEquals("COMPLETED", ws._loadorder("O1").Get("status"));
        // Completing the order takes the 4 off A01, so stock matches the reserved-away figure of
        // 6.
        assertEquals(6.0, stock(ws, "A01"));
        // No order is active after completion, so an empty map is returned.
        assertEquals(0, ws._getactiveorder().getSize());
    }

    @Test
    void cancelsAndResolvesOrders() throws Exception {
        order(ws, "O1", "ACCEPTED");
        assertTrue(ws._cancelautomationorder("O1", "anna", "Leitstand", "Lager", "Stau"));
        // The cancellation only ends as CANCELLED after the CANCELLED_SOURCE status arrives, and
        // the 4 reserved units become available again (10).
        assertTrue(ws._updateorderstatus("O1", "CANCELLED_SOURCE", 0, 0), ws._getlasterror());
        assertEquals("CANCELLED", ws._loadorder("O1").Get("status"));
        assertEquals(10.0, ws._getavailablequantity("A01", "M1", "B1"));

        order(ws, "O2", "RUNNING", "RECOVERY_REQUIRED");
        // Resolving the recovery with "target" treats the load as delivered, so the order
        // completes and 4 leave A01.
        assertTrue(ws._resolvehavarie("O2", "target", "anna", "Leitstand", "Lager", "Am Ziel gefunden"), ws._getlasterror());
        assertEquals("COMPLETED", ws._loadorder("O2").Get("status"));
        assertEquals(6.0, stock(ws, "A01"));
    }

    @Test
    void refusesWhatTheRulesForbid() throws Exception {
        assertFalse(ws._bookinbound("X9", "B1", 1, "", "A02", "anna", "T", "R", ""));
        assertEquals("Material ist nicht angelegt: X9", ws._getlasterror());
        assertEquals("Material ist nicht angelegt: X9", ws._getlasterror2());
        assertFalse(ws._bookinbound("M2", "Z1", 1, "", "A01", "anna", "T", "R", ""));
        // A01 is already occupied by M1, so M2 cannot be booked in there.
        assertTrue(ws._getlasterror().startsWith("Lagerplatz A01 ist bereits mit Material M1 belegt."));
        assertFalse(ws._booktransfer("M1", "B1", 11, "A01", "A02", "anna", "T", "R", ""));
        // The transfer asks for 11 while only 10 are on the source place.
        assertTrue(ws._getlasterror().startsWith("Nicht genuegend Bestand am Quellplatz. Verfuegbar: 10"));
        order(ws, "O1");
        // Only one open order is allowed at a time, so O2 is refused while O1 is open.
        assertFalse(ws._createorder("O2", "", "M1", "B1", 1, "A01", "OUT1", "anna", "B", "T", "L"));
        assertEquals("Es ist bereits ein RBG-Fahrauftrag offen.", ws._getlasterror());
        assertTrue(ws._updateorderstatus("O1", "COMPLETED", 0, 0));
        // A completed order can no longer be cancelled.
        assertFalse(ws._cancelautomationorder("O1", "anna", "L", "Lager", "zu spät"));
        assertEquals("Dieser RBG-Fahrauftrag kann nicht mehr kontrolliert abgebrochen werden.", ws._getlasterror());
        // The hyphen in "lager-1" breaks the naming rule for databases. The test expects it to be
        // refused with the message below, without the connection ever succeeding.
        assertFalse(ws._connectserver("postgresql", "127.0.0.1", 5432, "lager-1", "u", "p"));
        assertEquals("Der Datenbankname darf nur Buchstaben, Zahlen und Unterstriche enthalten.", ws._getlasterror());
    }
}
