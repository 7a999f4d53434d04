/*
 * Exercises the communication table editor: CSV reading and header mapping, row validation, and
 * the live editor on the JavaFX thread. Editor tests go through inEditor, which opens the editor
 * on a temporary CSV as the program's start does. The test steps are queued with
 * Platform.runLater, so they run while the editor call is still waiting, and the editor is closed
 * afterwards. Message boxes opened by a step are answered by answer, which must be queued before
 * the action that opens the box. Tests read static editor fields such as _tablerows and _rootpane
 * directly, so they depend on the order of work on the FX thread.
 */
package b4j.PamaGlawe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.Form;
import java.nio.file.Files;
import java.nio.file.Path;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommunicationtableeditorTest {
    /**
     * The full 17-column header that saving writes; savesAll17ColumnsAndReadsThemBack expects it
     * as the first line of the saved file.
     */
    private static final String HEADER = "SPS/Gerät;Symbol;Adresse;Datentyp;Länge;Einheit;Beschreibung;IP-Adresse;Port;Unit-ID;"
            + "Registerart;Funktionscode;Zugriff;Byte-Reihenfolge;Wort-Reihenfolge;Treiber;Simulationswert";
    /**
     * Row-map keys in the same order as the HEADER columns, one key per column.
     */
    private static final String[] KEYS = {"deviceName", "name", "address", "dataType", "length", "unit", "description",
            "ipAddress", "port", "unitId", "registerType", "functionCode", "access", "byteOrder", "wordOrder", "driverId", "simulationValue"};
    /**
     * Each test gets a fresh folder, so csv can always use the same file name without clashes
     * between tests.
     */
    @TempDir
    Path dir;

    /**
     * Lets test steps throw checked exceptions, which Runnable does not allow.
     */
    interface Steps {
        void run() throws Exception;
    }

    /**
     * Writes content to tabelle.csv in the temporary folder, overwriting it, and returns its path;
     * a test that calls it twice reuses the one file.
     */
    private Path csv(String content) throws Exception {
        Path p = dir.resolve("tabelle.csv");
        Files.writeString(p, content);
        return p;
    }

    /** Opens the editor on the CSV as the program's start does, runs the steps in it and closes it. */
    private static boolean inEditor(Path csv, Steps steps) throws Exception {
        // Holds the failure of the steps, because the lambda runs later on the FX thread and
        // cannot throw back through Fx.call.
        Throwable[] failure = {null};
        // The whole editor run happens on the FX thread; the steps queued below run before the
        // save call returns, so that call keeps FX events flowing while the editor is open.
        boolean changed = Fx.call(() -> {
            // Resets the editor's globals so state left by an earlier test does not carry over.
            communicationtableeditor._process_globals();
            Form owner = new Form();
            owner.initWithStage(new Stage(), 200, 100);
            List rows = new List();
            rows.Initialize();
            // Queued before the editor call, so the steps run once the editor is open and waiting.
            Platform.runLater(() -> {
                try {
                    steps.run();
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    // Closing in finally ends the editor call even when a step fails, so the test
                    // does not hang until Fx.call's 30-second limit.
                    communicationtableeditor._editorform.Close();
                }
            });
            // An empty Map gives no translations, and false keeps the German texts the assertions
            // expect; main passes true outside a German locale to show English. The returned flag
            // tells whether the table changed.
            return communicationtableeditor._java_savecommunicationtable(owner, rows, csv.getParent().toString(),
                    csv.getFileName().toString(), new Map(), false);
        });
        // Rethrows a step failure on the test thread; non-Exception throwables such as
        // AssertionError are wrapped so JUnit still reports them.
        if (failure[0] instanceof Exception) throw (Exception) failure[0];
        if (failure[0] != null) throw new AssertionError(failure[0]);
        return changed;
    }

    /** Presses the button of that text in the next message box, as a person would. */
    private static void answer(String button) {
        // An anonymous Runnable instead of a lambda, so it can keep its own try counter and
        // requeue itself as this.
        Platform.runLater(new Runnable() {
            int tries;

            @Override
            public void run() {
                // Searches every open window for a dialog pane, which is where the message box
                // puts its buttons.
                for (Window w : Window.getWindows()) {
                    Node pane = w.getScene() == null ? null : w.getScene().getRoot().lookup(".dialog-pane");
                    if (pane instanceof DialogPane) {
                        DialogPane dialog = (DialogPane) pane;
                        for (ButtonType type : dialog.getButtonTypes()) {
                            // Matches by button text, so the label must be exactly what the dialog
                            // shows, e.g. "Löschen" or "OK".
                            if (type.getText().equals(button)) {
                                ((Button) dialog.lookupButton(type)).fire();
                                return;
                            }
                        }
                    }
                }
                // Not found yet: tries again on a later FX turn, up to 5000 times, so the box may
                // open after this was queued; after that it stops silently.
                if (++tries < 5000) Platform.runLater(this);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static TableView<java.util.Map<String, Object>> table() {
        // The editor's table is the first child of _rootpane; this cast breaks if that layout
        // changes.
        return (TableView<java.util.Map<String, Object>>) communicationtableeditor._rootpane.getObject().getChildren().get(0);
    }

    /**
     * Fires a Ctrl+key press (control is the only modifier set) after focusing the table, so the
     * table gets the event as it would when a person types.
     */
    private static void press(KeyCode code) {
        TableView<?> table = table();
        table.requestFocus();
        Event.fireEvent(table, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, true, false, false));
    }

    /**
     * Reads straight from the backing row map; String.valueOf turns a missing key into "null".
     */
    private static String cell(int row, String key) {
        return String.valueOf(((java.util.Map<?, ?>) communicationtableeditor._tablerows.Get(row)).get(key));
    }

    /**
     * Only four columns; the reader supplies the others.
     */
    private static final String TWO_ROWS = "Gerät;Symbol;Adresse;Datentyp\nPLC1;Temp;40001;INT16\nPLC1;Druck;40002;REAL\n";

    @Test
    void readsACsvWithOtherHeaderSpellings() throws Exception {
        // The header uses other column names ("Gerät", "Wert") and the file has an empty line, a
        // quoted field holding ';' and an empty Datentyp; the assertions show the empty line is
        // skipped, the type defaults to UINT16, the length to 1, and Wert maps to simulationValue.
        List rows = communicationtableeditor.readSymbolCsv(csv("Gerät;Symbol;Adresse;Datentyp;Wert;IP-Adresse\n\nPLC1;\"Temp;1\";40001;;7;10.0.0.1\n").toString());
        assertEquals(1, rows.getSize());
        java.util.Map<?, ?> row = (java.util.Map<?, ?>) rows.Get(0);
        assertEquals("PLC1", row.get("deviceName"));
        assertEquals("Temp;1", row.get("name"));
        assertEquals("40001", row.get("address"));
        assertEquals("UINT16", row.get("dataType"));
        assertEquals("1", row.get("length"));
        assertEquals("7", row.get("simulationValue"));
        assertEquals("10.0.0.1", row.get("ipAddress"));
        // Each missing required column is named in the message, joined by ';'.
        Exception missing = assertThrows(Exception.class, () -> communicationtableeditor.readSymbolCsv(csv("Gerät;Name\nA;B\n").toString()));
        assertEquals("Erforderliche Spalten fehlen: Symbol;Adresse", missing.getMessage());
        // A header with no data rows is an error, not an empty table.
        Exception empty = assertThrows(Exception.class, () -> communicationtableeditor.readSymbolCsv(csv("Symbol;Adresse\n").toString()));
        assertEquals("Die CSV-Datei enthält keine Datenzeilen.", empty.getMessage());
    }

    @Test
    void savesAll17ColumnsAndReadsThemBack() throws Exception {
        Path file = csv(TWO_ROWS);
        inEditor(file, () -> {
            java.util.Map<Object, Object> row = (java.util.Map<Object, Object>) communicationtableeditor._tablerows.Get(0);
            for (String key : KEYS) row.put(key, key + "-wert");
            row.put("address", "40010");
            row.put("ipAddress", "192.168.0.10");
            row.put("description", "Kessel; \"oben\"");
            // A blank simulation value comes back as "0" after saving and reading, as the loop
            // below expects.
            row.put("simulationValue", " ");
            // Queued before the click because saving shows a message box that must be confirmed.
            answer("OK");
            communicationtableeditor._savecsv_click();
        });
        java.util.List<String> lines = Files.readAllLines(file);
        assertEquals(HEADER, lines.get(0));
        // Header plus the two data rows.
        assertEquals(3, lines.size());
        // The field is quoted and its quotes doubled because it holds both ';' and '"'.
        assertTrue(lines.get(1).contains(";\"Kessel; \"\"oben\"\"\";"));
        java.util.Map<?, ?> back = (java.util.Map<?, ?>) communicationtableeditor.readSymbolCsv(file.toString()).Get(0);
        for (String key : KEYS) {
            String expected = key.equals("address") ? "40010" : key.equals("ipAddress") ? "192.168.0.10"
                    : key.equals("description") ? "Kessel; \"oben\"" : key.equals("simulationValue") ? "0" : key + "-wert";
            assertEquals(expected, back.get(key), key);
        }
    }

    /**
     * Builds rows from "device,name,address,type,ip" strings with the register type fixed to
     * Holding Register and runs the checker without opening the editor; split with -1 keeps a
     * trailing empty IP field.
     */
    private static String check(String... rows) throws Exception {
        List l = new List();
        l.Initialize();
        for (String r : rows) {
            String[] f = r.split(",", -1);
            java.util.Map<Object, Object> m = new java.util.LinkedHashMap<>();
            m.put("deviceName", f[0]);
            m.put("name", f[1]);
            m.put("address", f[2]);
            m.put("dataType", f[3]);
            m.put("registerType", "Holding Register");
            m.put("ipAddress", f[4]);
            l.Add(m);
        }
        communicationtableeditor._tablerows = l;
        return communicationtableeditor.checkTableRows();
    }

    @Test
    void validatesRows() throws Exception {
        // An empty string means no problem was found.
        assertEquals("", check("PLC1,Temp,40001,INT16,10.0.0.1", "PLC1,Druck,40002,REAL,10.0.0.1"));
        assertEquals("Zeile 2: SPS/Gerät, Symbol, Adresse und Datentyp sind Pflichtfelder.", check("PLC1,Temp,40001,INT16,", "PLC1,Druck,,REAL,"));
        // Duplicates are found ignoring case in both device and symbol: "plc1"/"TEMP" clashes with
        // "PLC1"/"Temp".
        assertEquals("Zeile 2: Symbol 'TEMP' ist doppelt vorhanden.", check("PLC1,Temp,40001,INT16,", "plc1,TEMP,40002,INT16,"));
        assertEquals("Zeile 2: Adresse '40001' ist für diesen Teilnehmer und diese Registerart bereits in Zeile 1 vergeben.",
                check("PLC1,Temp,40001,INT16,", "PLC1,Druck,40001,INT16,"));
        assertEquals("Zeile 1: IPv4-Adresse ist ungültig: 300.1.1.1", check("PLC1,Temp,40001,INT16,300.1.1.1"));
        assertEquals("Zeile 1: Hostname ist ungültig: host:80", check("PLC1,Temp,40001,INT16,host:80"));
        // A REAL at 40001 covers two registers, 40001–40002, so it overlaps the INT16 at 40002;
        // the message lists the row with its range.
        String overlap = check("PLC1,Druck,40001,REAL,10.0.0.1", "PLC1,Temp,40002,INT16,10.0.0.1");
        assertTrue(overlap.startsWith("Adressüberschneidung:\n\nZeile 1 · Druck · REAL 40001–40002\n"), overlap);
        // Bits 3 and 4 of the same register do not clash.
        assertEquals("", check("PLC1,Bit3,40001.3,BOOL,", "PLC1,Bit4,40001.4,BOOL,"));
        // A plain "10" stays 10, while the five-digit "00011" gives 10, one less.
        assertEquals(10, communicationtableeditor.registerAddress("10", 1));
        assertEquals(10, communicationtableeditor.registerAddress("00011", 1));
    }

    @Test
    void editsRowsWithButtonsKeysAndUndo() throws Exception {
        boolean changed = inEditor(csv(TWO_ROWS), () -> {
            // The new row copies the device, gets the register type, address and function code
            // asserted below, and becomes the selected row.
            communicationtableeditor._addrow_click();
            assertEquals(3, communicationtableeditor._tablerows.getSize());
            assertEquals("PLC1", cell(2, "deviceName"));
            assertEquals("Holding Register", cell(2, "registerType"));
            assertEquals("40001", cell(2, "address"));
            assertEquals("03/06", cell(2, "functionCode"));
            assertEquals(2, table().getSelectionModel().getSelectedIndex());

            // Search ignores case: "temp" finds "Temp" in row 0 and selects it.
            communicationtableeditor._searchfield.setText("temp");
            communicationtableeditor._findnext_click();
            assertEquals("Treffer: temp", communicationtableeditor._java_statuslabel.getObject().getText());
            assertEquals(0, table().getSelectionModel().getSelectedIndex());
            // Duplicating the selected row appends a copy at the end with _Kopie added to its
            // symbol.
            communicationtableeditor._duplicaterows_click();
            assertEquals("Temp_Kopie", cell(3, "name"));

            communicationtableeditor._searchfield.setText("Druck");
            communicationtableeditor._findnext_click();
            // Deleting asks for confirmation, so the answer is queued first.
            answer("Löschen");
            communicationtableeditor._deleterows_click();
            // Four rows less the deleted Druck gives 3, in both the row list and the TableView
            // items.
            assertEquals(3, communicationtableeditor._tablerows.getSize());
            assertEquals(3, table().getItems().size());

            communicationtableeditor._searchfield.setText("plc1");
            communicationtableeditor._replacefield.setText("SPS7");
            // Replace all changes the device cell of each of the three remaining rows.
            communicationtableeditor._replaceall_click();
            assertEquals("3 Ersetzung(en)", communicationtableeditor._java_statuslabel.getObject().getText());
            assertEquals("SPS7", cell(0, "deviceName"));
            // Ctrl+Z undoes the whole replace as one step, and Ctrl+Y redoes it.
            press(KeyCode.Z);
            assertEquals("PLC1", cell(0, "deviceName"));
            press(KeyCode.Y);
            assertEquals("SPS7", cell(0, "deviceName"));
            // Two more undos step back past the replace and the delete, so Druck is back at row 1.
            press(KeyCode.Z);
            press(KeyCode.Z);
            assertEquals("Druck", cell(1, "name"));

            // With row 0 selected, Ctrl+C then Ctrl+V inserts its copy at row 1, giving 5 rows.
            table().getSelectionModel().clearAndSelect(0);
            press(KeyCode.C);
            press(KeyCode.V);
            assertEquals("Temp", cell(1, "name"));
            assertEquals(5, table().getItems().size());
        });
        // Edits that were never saved still count as a change, so the editor call returns true.
        assertTrue(changed);
    }

    @Test
    void findAndReplaceLandInTheMatchedOrFocusedCell() throws Exception {
        // A single row where "Kessel" appears in both the device and the description cell.
        inEditor(csv("Gerät;Symbol;Adresse;Datentyp;Beschreibung;Simulationswert\nKessel;Temp;40001;INT16;Kessel oben;5\n"), () -> {
            communicationtableeditor._searchfield.setText("oben");
            communicationtableeditor._findnext_click();
            // Find next focuses the matching cell, not just its row.
            assertEquals("Beschreibung", table().getFocusModel().getFocusedCell().getTableColumn().getText());
            // Focuses column index 8, which the assertions below show holds the description.
            table().getFocusModel().focus(0, table().getColumns().get(8));
            communicationtableeditor._searchfield.setText("Kessel");
            communicationtableeditor._replacefield.setText("Boiler");
            // Replacing in the current cell touches only the focused cell, so the device cell
            // keeps "Kessel".
            communicationtableeditor._replacecurrent_click();
            assertEquals("Boiler oben", cell(0, "description"));
            assertEquals("Kessel", cell(0, "deviceName"));
        });
    }

    @Test
    void newTableLeavesAnEmptyTableAndTheCloseGateHolds() throws Exception {
        boolean changed = inEditor(csv(TWO_ROWS), () -> {
            answer("Neu beginnen");
            // Starting a new table is confirmed first, then empties the rows and clears the CSV
            // path.
            communicationtableeditor._newtable_click();
            assertEquals(0, communicationtableeditor._tablerows.getSize());
            assertEquals(0, table().getItems().size());
            assertEquals("", communicationtableeditor._java_csvpath);

            communicationtableeditor._addrow_click();
            ((java.util.Map<Object, Object>) communicationtableeditor._tablerows.Get(0)).put("name", "");
            // Confirms the validation message the close attempt shows.
            answer("OK");
            communicationtableeditor._closeeditor_click();
            // Closing is refused while a row fails validation, so the editor stays open.
            assertTrue(communicationtableeditor._editorform.getObject().isShowing());
            ((java.util.Map<Object, Object>) communicationtableeditor._tablerows.Get(0)).put("name", "Neu");
            communicationtableeditor._closeeditor_click();
            assertFalse(communicationtableeditor._editorform.getObject().isShowing());
        });
        assertTrue(changed);
        // A missing CSV opens an empty editor, and closing it without edits reports no change.
        assertFalse(inEditor(dir.resolve("fehlt.csv"), () -> { }));
    }
}
