/*
 * Checks that the default protocol templates are written and loaded, that a template folder is
 * validated, and that templates are looked up, labelled and converted. Each test first writes the
 * three default files into a fresh temporary "vorlagen" folder. Some tests then add or alter files
 * to provoke specific counts and messages.
 */
package b4j.PamaGlawe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtocoltemplatemanagerTest {
    private final protocoltemplatemanager pt = new protocoltemplatemanager();
    @TempDir
    Path dir;

    @BeforeEach
    void init() throws Exception {
        pt._initialize(main.ba);
    }

    private String folder() {
        return dir.resolve("vorlagen").toString();
    }

    private static String id(List templates, int index) {
        return (String) ((java.util.Map<?, ?>) templates.Get(index)).get("id");
    }

    @Test
    void writesAndLoadsTheDefaultTemplates() throws Exception {
        pt._writedefaulttemplates(folder());
        List all = pt._loadtemplates(folder(), false);
        assertEquals(3, all.getSize());
        assertEquals("PG-CIP-001", id(all, 0));
        assertEquals("PG-REZEPT-001", id(all, 1));
        assertEquals("PG-WARTUNG-001", id(all, 2));
        assertEquals(0, pt._validatetemplatefolder(folder()).getSize());
        // A copy of the CIP template with a new id and status "draft" counts when all templates
        // are loaded (4). It is left out when the second argument asks for approved ones only (3).
        Path draft = Path.of(folder(), "Entwurf.pgtpl.json");
        Files.writeString(draft, Files.readString(Path.of(folder(), "CIP-Standard.pgtpl.json"))
                .replace("PG-CIP-001", "PG-CIP-002").replace("approved", "draft"));
        assertEquals(4, pt._loadtemplates(folder(), false).getSize());
        assertEquals(3, pt._loadtemplates(folder(), true).getSize());
        // A folder that does not exist yields an empty list rather than an error.
        assertEquals(0, pt._loadtemplates(dir.resolve("fehlt").toString(), false).getSize());
    }

    @Test
    void validatesAFolderReportingBrokenAndDuplicateFiles() throws Exception {
        pt._writedefaulttemplates(folder());
        Files.writeString(Path.of(folder(), "Kaputt.pgtpl.json"), "{ nicht json");
        // Three edits in one copy each break one rule: an unknown placeholder, an unknown table
        // section and a missing approval block. The id is left unchanged, so a duplicate-id
        // problem follows as well, giving five problems together with the broken JSON file.
        Files.writeString(Path.of(folder(), "Zweite.pgtpl.json"), Files.readString(Path.of(folder(), "CIP-Standard.pgtpl.json"))
                .replace("{Symbol}", "{Unbekannt}").replace("\"Meldungen\"", "\"Liste\"").replace("\"approval\"", "\"freigabe\""));
        List problems = pt._validatetemplatefolder(folder());
        assertEquals(5, problems.getSize());
        assertTrue(((String) problems.Get(0)).startsWith("Kaputt.pgtpl.json: JSON konnte nicht gelesen werden – "));
        assertEquals("Zweite.pgtpl.json: Unbekannter Platzhalter: {Unbekannt}", problems.Get(1));
        assertEquals("Zweite.pgtpl.json: Unbekannter Tabellenbereich: Liste", problems.Get(2));
        assertEquals("Zweite.pgtpl.json: Pflichtblock fehlt: approval", problems.Get(3));
        // The duplicate id is reported in lower case, so ids are compared without regard to case.
        assertEquals("Zweite.pgtpl.json: Doppelte Vorlagen-ID: pg-cip-001", problems.Get(4));
        // The broken file and the duplicate are skipped on loading, which leaves only the three
        // defaults.
        assertEquals(3, pt._loadtemplates(folder(), false).getSize());
        assertEquals("Vorlagenordner fehlt: x/y", pt._validatetemplatefolder("x/y").Get(0));
    }

    @Test
    void findsLabelsAndConvertsTemplates() throws Exception {
        pt._writedefaulttemplates(folder());
        List all = pt._loadtemplates(folder(), false);
        // The id is given in lower case but still finds PG-CIP-001.
        Map cip = pt._findtemplatebyid(all, "pg-cip-001");
        assertEquals("CIP – Standard  ·  Rev. 1.0  ·  CIP", pt._templatelabel(cip));
        // A missing id gives back a map without an "id" key rather than null.
        assertFalse(pt._findtemplatebyid(all, "PG-NONE").ContainsKey("id"));
        Map p = pt._toprotocoltemplate(cip);
        assertEquals("PG-CIP-001", p.Get("templateId"));
        assertEquals("approved", p.Get("templateStatus"));
        assertEquals("cip-project-template", p.Get("libraryTemplate"));
        assertEquals("CIP – Standard", p.Get("protocolTitle"));
        // The converted template keeps all seven blocks of the CIP default.
        assertEquals(7, ((java.util.List<?>) p.Get("templateBlocks")).size());
    }
}
