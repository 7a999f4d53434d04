package b4j.PamaGlawe;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.FxBA;

public class uitranslationcatalog {
    public static uitranslationcatalog mostCurrent = new uitranslationcatalog();
    public static BA ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.uitranslationcatalog", null);
    public static Common __c;
    public static Map translations;
    public static main mainRef;
    public static communicationtableeditor tableEditorRef;
    public static pixelimageeditor imageEditorRef;
    public static uifeedback feedback;

    static {
        ba.loadHtSubs(uitranslationcatalog.class);
        // Running inside the debug shell: announce the module to it
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "b4j.PamaGlawe.uitranslationcatalog", ba);
        }
        __c = null;
        // translations stays null until a Map is assigned, so putTranslation must not run before
        // then or Put throws NullPointerException.
        translations = null;
        mainRef = null;
        tableEditorRef = null;
        imageEditorRef = null;
        feedback = null;
    }

    public static Class<?> getObject() {
        return uitranslationcatalog.class;
    }

    /**
     * Putting an existing key replaces its earlier value; the returned empty string carries no
     * result.
     */
    public static String putTranslation(String key, String value) throws Exception {
        translations.Put(key, value);
        return "";
    }
}
