/*
 * Tests the logbook store, which keeps one CSV file per day in a folder, named after the date part
 * of each entry's timestamp, under a fixed 13-column header. Appending creates the folder and the
 * file, quotes every field, and rewrites an older file with fewer columns into the current layout
 * before adding the entry. Loading collects entries across the daily files, newest first, and
 * export writes a given list with the same header.
 */
package b4j.PamaGlawe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogbookstoreTest {
    private static final String HEADER = "Zeitstempel;Millis;Kategorie;Bediener;Seite;Objekt;Anzeigetext;Aktion;SPS-Gerät;Adresse;Sollwert;Istwert;Beschreibung";
    private final logbookstore lb = new logbookstore();
    @TempDir
    Path dir;

    @BeforeEach
    void init() throws Exception {
        lb._initialize(main.ba);
    }

    /**
     * Sets only five of the thirteen fields; the others are written as empty quoted fields.
     */
    private static Map entry(String timestamp, long millis, String description) {
        Map m = new Map();
        m.Initialize();
        m.Put("timestamp", timestamp);
        m.Put("millis", millis);
        m.Put("category", "Bedienung");
        m.Put("operator", "anna");
        m.Put("description", description);
        return m;
    }

    private String folder() {
        return dir.resolve("logbuch").toString();
    }

    @Test
    void appendsEntriesToTheDaysFile() throws Exception {
        // Every field is quoted and inner quotes doubled, so the ';' in the description stays
        // inside its field.
        assertTrue(lb._appendlogentry(folder(), entry("2026-12-17 10:00:00", 100, "Ventil \"V1\"; auf")));
        assertTrue(lb._appendlogentry(folder(), entry("2026-12-17 10:05:00", 200, "zu")));
        java.util.List<String> lines = Files.readAllLines(Path.of(folder(), "evvibex-logbuch-2026-12-17.csv"));
        assertEquals(java.util.List.of(HEADER,
                "\"2026-12-17 10:00:00\";\"100\";\"Bedienung\";\"anna\";\"\";\"\";\"\";\"\";\"\";\"\";\"\";\"\";\"Ventil \"\"V1\"\"; auf\"",
                "\"2026-12-17 10:05:00\";\"200\";\"Bedienung\";\"anna\";\"\";\"\";\"\";\"\";\"\";\"\";\"\";\"\";\"zu\""), lines);
        // An entry without a timestamp goes to a file named unbekannt instead of a dated one.
        assertTrue(lb._appendlogentry(folder(), entry("", 1, "x")));
        assertTrue(Files.exists(Path.of(folder(), "evvibex-logbuch-unbekannt.csv")));
    }

    @Test
    void upgradesOlderFilesOnAppend() throws Exception {
        Files.createDirectories(Path.of(folder()));
        // An older layout with 11 columns, lacking Bediener and Anzeigetext; its second data row
        // has 12 fields, one more than that header.
        Files.writeString(Path.of(folder(), "evvibex-logbuch-2026-12-01.csv"),
                "Zeitstempel;Millis;Kategorie;Seite;Objekt;Aktion;SPS-Gerät;Adresse;Sollwert;Istwert;Beschreibung\n"
                        + "t1;10;Alarm;S1;O1;A1;PLC;DB1;1;2;elf\n"
                        + "t2;20;Alarm;S2;O2;Text;A2;PLC;DB2;3;4;zwoelf\n");
        assertTrue(lb._appendlogentry(folder(), entry("2026-12-01 12:00:00", 30, "neu")));
        java.util.List<String> lines = Files.readAllLines(Path.of(folder(), "evvibex-logbuch-2026-12-01.csv"));
        assertEquals(HEADER, lines.get(0));
        // The 11-field row gets empty Bediener and Anzeigetext fields inserted at their places.
        assertEquals("\"t1\";\"10\";\"Alarm\";\"\";\"S1\";\"O1\";\"\";\"A1\";\"PLC\";\"DB1\";\"1\";\"2\";\"elf\"", lines.get(1));
        // The 12-field row is taken as lacking only Bediener, so its extra Text lands in
        // Anzeigetext.
        assertEquals("\"t2\";\"20\";\"Alarm\";\"\";\"S2\";\"O2\";\"Text\";\"A2\";\"PLC\";\"DB2\";\"3\";\"4\";\"zwoelf\"", lines.get(2));
        // Header, the two upgraded rows and the new entry.
        assertEquals(4, lines.size());
    }

    @Test
    void loadsEntriesSinceNewestFirstAndExports() throws Exception {
        lb._appendlogentry(folder(), entry("2026-12-16 09:00:00", 100, "alt"));
        lb._appendlogentry(folder(), entry("2026-12-17 09:00:00", 200, "mitte"));
        lb._appendlogentry(folder(), entry("2026-12-17 10:00:00", 300, "neu"));
        // The entry with millis 200 is included, so the bound is inclusive; the entry with 100
        // from the earlier day is left out.
        List found = lb._loadentriessince(folder(), 200);
        assertEquals(2, found.getSize());
        assertEquals("neu", ((java.util.Map<?, ?>) found.Get(0)).get("description"));
        assertEquals("mitte", ((java.util.Map<?, ?>) found.Get(1)).get("description"));
        // A missing folder gives an empty list, not an error.
        assertEquals(0, lb._loadentriessince(dir.resolve("fehlt").toString(), 0).getSize());

        Path export = dir.resolve("export.csv");
        assertTrue(lb._exportentries(export.toString(), found));
        java.util.List<String> lines = Files.readAllLines(export);
        // Header plus the two found entries, written in the list's order.
        assertEquals(3, lines.size());
        assertEquals(HEADER, lines.get(0));
        assertTrue(lines.get(1).startsWith("\"2026-12-17 10:00:00\";\"300\";"));
    }
}
