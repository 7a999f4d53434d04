/*
 * Round-trips recipes through CSV export and import, and checks how stored recipe maps are
 * normalized. The export test builds one recipe with a tricky description, one item and one step,
 * plus an empty recipe, and compares each field after import. The normalize test hands in raw maps
 * and reads the results back from those same maps, because normalization fills and rewrites them
 * in place.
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

class RecipemanagerTest {
    private final recipemanager rm = new recipemanager();
    @TempDir
    Path dir;

    @BeforeEach
    void init() throws Exception {
        rm._initialize(main.ba);
    }

    @Test
    void exportThenImportGivesTheSameRecipes() throws Exception {
        Map r = rm._createrecipe("Mix");
        // The description holds the CSV separator ";" and double quotes, so it only survives if
        // export quotes the field and import unquotes it.
        r.Put("description", "Teig; \"fein\"");
        r.Put("protocolEnabled", true);
        r.Put("protocolTriggerMode", "plc");
        r.Put("protocolTriggerBit", 40);
        Map item = rm._createdefaultitem();
        item.Put("name", "Temp");
        item.Put("value", "72,5");
        item.Put("actualAddress", "DB1.DBD4");
        ((java.util.List<Object>) r.Get("items")).add(item.getObject());
        Map step = rm._createstep("Heizen");
        step.Put("captureItems", Fx.list("Temp", "Druck").getObject());
        ((java.util.List<Object>) r.Get("steps")).add(step.getObject());
        // A recipe with no items or steps checks that empty rows are exported and imported, too.
        Map empty = rm._createrecipe("Leer");
        rm._exportrecipes(dir.toString(), "r.csv", Fx.list(r.getObject(), empty.getObject()));
        assertTrue(Files.readString(dir.resolve("r.csv")).startsWith("Rezept;Beschreibung;"));

        List back = rm._importrecipes(dir.toString(), "r.csv");
        assertEquals(2, back.getSize());
        java.util.Map<?, ?> m = (java.util.Map<?, ?>) back.Get(0);
        assertEquals("Mix", m.get("name"));
        assertEquals("Teig; \"fein\"", m.get("description"));
        assertEquals(true, m.get("protocolEnabled"));
        assertEquals("plc", m.get("protocolTriggerMode"));
        // The bit written as 40 comes back as 31.0: it is capped at 31 and returned as a double.
        assertEquals(31.0, m.get("protocolTriggerBit"));
        java.util.List<?> items = (java.util.List<?>) m.get("items");
        assertEquals(1, items.size());
        java.util.Map<?, ?> it = (java.util.Map<?, ?>) items.get(0);
        assertEquals("Temp", it.get("name"));
        // A decimal comma value stays the text "72,5" rather than being parsed as a number.
        assertEquals("72,5", it.get("value"));
        assertEquals("DB1.DBD4", it.get("actualAddress"));
        java.util.List<?> steps = (java.util.List<?>) m.get("steps");
        assertEquals(1, steps.size());
        assertEquals("Heizen", ((java.util.Map<?, ?>) steps.get(0)).get("name"));
        // The capture items come back as a list in their original order.
        assertEquals(java.util.List.of("Temp", "Druck"), ((java.util.Map<?, ?>) steps.get(0)).get("captureItems"));
        java.util.Map<?, ?> leer = (java.util.Map<?, ?>) back.Get(1);
        assertEquals("Leer", leer.get("name"));
        assertTrue(((java.util.List<?>) leer.get("items")).isEmpty());
    }

    @Test
    void normalizesStoredRecipes() throws Exception {
        // The captureItems value is one comma-separated string, and the step name is blank.
        java.util.Map<Object, Object> stepMap = new java.util.HashMap<>(java.util.Map.of("name", " ", "captureItems", "a, ,b"));
        java.util.Map<Object, Object> itemMap = new java.util.HashMap<>(java.util.Map.of("value", 3));
        java.util.Map<Object, Object> stored = new java.util.HashMap<>();
        stored.put("revision", "2.0");
        stored.put("protocolTriggerBit", -4);
        stored.put("items", new java.util.ArrayList<>(java.util.List.of(itemMap)));
        stored.put("steps", new java.util.ArrayList<>(java.util.List.of(stepMap)));
        stored.put("id", "");
        // The null entry is dropped, so only the stored map remains in the output.
        List out = rm._normalizerecipes(Fx.list(stored, null));
        assertEquals(1, out.getSize());
        assertEquals("Rezept", stored.get("name"));
        assertEquals("2.0", stored.get("protocolRevision"));
        // A negative trigger bit such as -4 is raised to 0.0.
        assertEquals(0.0, stored.get("protocolTriggerBit"));
        // An empty id is replaced with a generated id that starts with "recipe_".
        assertTrue(((String) stored.get("id")).startsWith("recipe_"));
        // A numeric value such as 3 becomes the string "3", and a missing item name defaults to
        // "Sollwert".
        assertEquals("3", itemMap.get("value"));
        assertEquals("Sollwert", itemMap.get("name"));
        assertEquals("Schritt", stepMap.get("name"));
        // "a, ,b" is split on commas, trimmed, and the blank middle part is dropped.
        assertEquals(java.util.List.of("a", "b"), stepMap.get("captureItems"));
    }
}
