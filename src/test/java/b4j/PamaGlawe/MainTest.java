/*
 * Runs the program's start on the FX thread with a CSV path as argument and checks that the
 * translation catalog is filled, the editor loaded the file's rows and path, and the main form is
 * closed once the editor returns.
 */
package b4j.PamaGlawe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import javafx.application.Platform;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    @TempDir
    Path dir;

    @Test
    void startFillsTheCatalogAndOpensTheEditorOnTheCsv() throws Exception {
        Path csv = dir.resolve("anlage.csv");
        Files.writeString(csv, "Gerät;Symbol;Adresse;Datentyp\nPLC1;Temp;40001;INT16\nPLC1;Druck;40002;REAL\n");
        Fx.call(() -> {
            // Prepares the globals that start() would, since the test does not go through
            // Application.launch.
            main._process_globals();
            communicationtableeditor._process_globals();
            main._mainform.initWithStage(new Stage(), 600, 400);
            // The editor waits until it is closed, as a person would close it.
            Platform.runLater(() -> communicationtableeditor._editorform.Close());
            main._appstart(main._mainform, new String[]{csv.toString()});
            return null;
        });
        // The catalog maps each German text to its English one.
        assertEquals("New project (Ctrl+N)", uitranslationcatalog.translations.Get("Neues Projekt (Strg+N)"));
        assertEquals(2, communicationtableeditor._tablerows.getSize());
        assertEquals(csv.toString(), communicationtableeditor._java_csvpath);
        // _appstart closes the main form after the editor call returns.
        assertFalse(main._mainform.getObject().isShowing());
    }
}
