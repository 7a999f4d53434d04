package b4j.PamaGlawe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.stage.Stage;
import org.junit.jupiter.api.Test;

class MainTest {
    @Test
    void startFillsTheTranslationCatalog() throws Exception {
        Fx.call(() -> {
            main._process_globals();
            main._mainform.initWithStage(new Stage(), 600, 400);
            main._appstart(main._mainform, new String[0]);
            main._mainform.Close();
            return null;
        });
        assertEquals("New project (Ctrl+N)", uitranslationcatalog.translations.Get("Neues Projekt (Strg+N)"));
        assertEquals("Value output", uitranslationcatalog.translations.Get("Werteausgabe"));
    }
}
