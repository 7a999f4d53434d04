/*
 * Checks the formula manager's expression evaluator, the parsing and writing of parameter text,
 * and the cleanup of stored formula lists. Each test initialises a fresh instance with main's BA.
 * Evaluation returns a Map with success and either value or error, which eval folds into one
 * result for short assertions, while parameter errors are read back with _geterror.
 */
package b4j.PamaGlawe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FormulamanagerTest {
    private final formulamanager fm = new formulamanager();

    @BeforeEach
    void init() throws Exception {
        fm._initialize(main.ba);
    }

    private Map params(String text) throws Exception {
        return fm._parseparameters(text);
    }

    private Object eval(String expr, double x, String params) throws Exception {
        Map r = fm._evaluateformula(expr, x, params(params));
        // Gives the numeric value on success, otherwise the error text.
        return (Boolean) r.Get("success") ? r.Get("value") : r.Get("error");
    }

    @Test
    void evaluatesOverXAndParameters() throws Exception {
        // Parameter values accept a decimal comma: offset=1,5 gives 1.5, so 2*3+1.5 = 7.5.
        assertEquals(7.5, eval("2*x+offset", 3, "offset=1,5"));
        // Power groups from the right: 2^(3^2) = 512, not (2^3)^2 = 64.
        assertEquals(512.0, eval("2^3^2", 0, ""));
        // Unary minus binds tighter than ^, so this is (-2)^2 = 4.
        assertEquals(4.0, eval("-2^2", 0, ""));
        assertEquals(2.0, eval("10 % 4", 0, ""));
        // Function names and PI are case-insensitive: 4 + max(1, 1) + PI.
        assertEquals(5.0 + Math.PI, eval("SQRT(16) + max(1, x) + PI", 1, ""));
        assertEquals(2000.0, eval("2e3", 0, ""));
    }

    @Test
    void reportsItsErrors() throws Exception {
        assertEquals("Division durch Null.", eval("1/(x-1)", 1, ""));
        assertEquals("Modulo durch Null.", eval("5%0", 1, ""));
        assertEquals("Unbekannte Funktion: foo", eval("foo(1)", 1, ""));
        assertEquals("Unbekannte Variable: y", eval("y+1", 1, ""));
        assertEquals("Funktion 'min' erwartet 2 Argument(e).", eval("min(1)", 1, ""));
        assertEquals("Unerwartetes Zeichen an Position 3.", eval("2 3", 1, ""));
        assertEquals("Schließende Klammer fehlt.", eval("(1+2", 1, ""));
        assertEquals("Ungültige Zahl: 1.2.3", eval("1.2.3", 1, ""));
        assertEquals("sqrt benötigt einen Wert größer oder gleich 0.", eval("sqrt(-1)", 1, ""));
        assertEquals("Das Ergebnis ist keine endliche Zahl.", eval("asin(2)", 1, ""));
        assertEquals("Die Formel ist leer.", eval("  ", 1, ""));
        Map bad = new Map();
        bad.Initialize();
        bad.Put("a", "abc");
        // A parameter map built without parsing is still checked when the formula uses it.
        assertEquals("Parameter 'a' enthält keine gültige Zahl.", fm._evaluateformula("x+a", 1, bad).Get("error"));
    }

    @Test
    void parsesAndSerializesParameters() throws Exception {
        // Names are lower-cased, spaces trimmed, ';' separates entries, a trailing ';' is ignored
        // and a decimal comma becomes a point.
        Map p = params(" A=1; b = 2,5 ;");
        assertEquals("1", p.Get("a"));
        assertEquals("2.5", p.Get("b"));
        assertEquals("a=1; b=2.5", fm._serializeparameters(p));
        assertEquals("", fm._serializeparameters(params("")));
        // Parse errors do not throw; they are kept for _geterror, and valid entries before the bad
        // one stay in the map, as the size of 1 shows.
        params("a=1; x=2");
        assertEquals("Der Parametername 'x' ist reserviert.", fm._geterror());
        assertEquals(1, params("a=1; b").getSize());
        assertEquals("Parameter bitte als Name=Wert eintragen: b", fm._geterror());
        params("1a=2");
        assertEquals("Ungültiger Parametername: 1a", fm._geterror());
        params("a=zwei");
        assertEquals("Ungültiger Zahlenwert beim Parameter 'a'.", fm._geterror());
    }

    @Test
    void normalizesStoredFormulas() throws Exception {
        java.util.Map<Object, Object> stored = new java.util.LinkedHashMap<>();
        stored.put("name", 5);
        stored.put("parameters", new java.util.HashMap<>(java.util.Map.of("Gain", "2")));
        List in = new List();
        in.Initialize();
        in.Add(stored);
        in.Add(null);
        // The null entry is dropped and the stored map is fixed in place: name made text,
        // expression set to x, parameter names lower-cased and an id with prefix formula_ added.
        List out = fm._normalizeformulas(in);
        assertEquals(1, out.getSize());
        assertEquals("5", stored.get("name"));
        assertEquals("x", stored.get("expression"));
        assertEquals(java.util.Map.of("gain", "2"), stored.get("parameters"));
        assertTrue(((String) stored.get("id")).startsWith("formula_"));
    }
}
