package b4j.PamaGlawe;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.PaneWrapper;
import anywheresoftware.b4j.objects.TextInputControlWrapper;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

public class communicationtableeditor {
    public static communicationtableeditor mostCurrent = new communicationtableeditor();
    /**
     * All module state is static and shared through this single BA. The instance in mostCurrent
     * carries none of it.
     */
    public static BA ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.communicationtableeditor", null);
    public static Common __c;
    public static JFX jfx;
    public static Form _form;
    public static PaneWrapper.AnchorPaneWrapper _rootpane;
    public static LabelWrapper _java_statuslabel;
    public static TextInputControlWrapper.TextFieldWrapper _statusfield;
    public static TextInputControlWrapper.TextFieldWrapper _inputfield;
    public static List _entries;
    public static String _filtertext;
    public static String _pendingtext;
    public static boolean _busy;
    public static Map _settings;
    public static boolean _dirty;
    public static main _main;
    public static pixelimageeditor _pixelimageeditor;
    public static uifeedback _uifeedback;
    public static uitranslationcatalog _uitranslationcatalog;
    private static TableView<java.util.Map<String, Object>> communicationEditor;
    private static java.util.List<java.util.Map<String, Object>> communicationSourceRows;
    private static TextField communicationSearchField;
    private static TextField communicationReplaceField;
    private static int communicationPasteTarget;
    private static TableRow<java.util.Map<String, Object>> communicationPasteMarker;
    private static final java.util.List<String> communicationKeys;
    /**
     * Undo and redo hold whole row-list snapshots used as stacks. ArrayDeque rejects null, so only
     * non-null snapshots can be pushed.
     */
    private static final Deque<java.util.List<java.util.Map<String, Object>>> communicationUndo;
    private static final Deque<java.util.List<java.util.Map<String, Object>>> communicationRedo;

    static {
        // Registers this class's subs before the shell events below are raised, so those events
        // can reach them.
        ba.loadHtSubs(communicationtableeditor.class);
        // when running inside the debugger shell, announce the module to it
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "b4j.PamaGlawe.communicationtableeditor", ba);
        }
        __c = null;
        jfx = null;
        _form = null;
        _rootpane = null;
        _java_statuslabel = null;
        _statusfield = null;
        _inputfield = null;
        _entries = null;
        _filtertext = "";
        _pendingtext = "";
        _busy = false;
        _settings = null;
        _dirty = false;
        _main = null;
        _pixelimageeditor = null;
        _uifeedback = null;
        _uitranslationcatalog = null;
        // A value of -1 means no paste target row is set.
        communicationPasteTarget = -1;
        // Arrays.asList gives a fixed-size list, so replacing an entry works but add or remove
        // throws UnsupportedOperationException. Changing the key set means editing this literal.
        communicationKeys = Arrays.asList(
            "deviceName","name","address","dataType","length","unit","description","ipAddress","port","unitId","registerType","functionCode","access","byteOrder","wordOrder","driverId","simulationValue");
        communicationUndo = new ArrayDeque<>();
        communicationRedo = new ArrayDeque<>();
    }

/**
 * Hands out the class itself, because every member is static.
 */
public static Class<?> getObject() {
    return communicationtableeditor.class;
}

}
