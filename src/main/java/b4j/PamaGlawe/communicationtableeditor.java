/*
 * Edits a table of controller communication symbols in a JavaFX window and reads and writes it as
 * semicolon-separated CSV. Each row holds a device, symbol, address, data type and connection
 * fields. The entry point _java_savecommunicationtable takes the caller's row list and builds the
 * window, which loads the project CSV when no rows were passed. It then shows the window modally
 * and reports whether the rows changed. The rows live as maps in _tablerows, and the JavaFX half
 * holds the same underlying java.util.List as communicationSourceRows, so button handlers, cell
 * edits, paste, replace, undo and redo all change one shared list. Most row-changing actions take
 * an undo snapshot first and refresh the table afterwards. Validation comes in two forms:
 * checkTableRows returns the first blocking error for closing and saving, while validationText
 * rates each row for its tint and its check column.
 */
package b4j.PamaGlawe;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.ButtonWrapper;
import anywheresoftware.b4j.objects.DialogResponse;
import anywheresoftware.b4j.objects.FileChooserWrapper;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.NodeWrapper;
import anywheresoftware.b4j.objects.PaneWrapper;
import anywheresoftware.b4j.objects.TextInputControlWrapper;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

/**
 * Editor fuer die SPS-Tabelle: CSV-Datei waehlen, einlesen und in der Tabelle anzeigen.
 */
public class communicationtableeditor {
    public static communicationtableeditor mostCurrent = new communicationtableeditor();
    public static BA ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.communicationtableeditor", null);
    public static Common __c;
    public static JFX _fx;
    public static Form _editorform;
    public static PaneWrapper.AnchorPaneWrapper _rootpane;
    public static LabelWrapper _java_statuslabel;
    public static TextInputControlWrapper.TextFieldWrapper _searchfield;
    public static TextInputControlWrapper.TextFieldWrapper _replacefield;
    /**
     * The row list shared with the caller and the JavaFX table; each element is a java.util.Map
     * keyed by the names in communicationKeys plus id. _java_savecommunicationtable and
     * _process_globals replace it as a whole, while the new-table and open handlers empty it in
     * place.
     */
    public static List _tablerows;
    /**
     * Path that Save writes to; empty makes Save fall through to Save As. It is set from the
     * caller's folder and file name and after each successful save; opening another CSV leaves it
     * unchanged, so an imported file is still saved to this target.
     */
    public static String _java_csvpath;
    /**
     * Starting directory for both file choosers, used only when it names an existing directory; a
     * successful save moves it to the saved file's folder.
     */
    public static String _tablefolder;
    /**
     * Set by the B4X-side handlers that alter rows; edits made only in the JavaFX half, such as
     * cell edits or keyboard paste, never set it, which is why _java_savecommunicationtable also
     * compares the row text before and after.
     */
    public static boolean _changed;
    public static Map _textdefaults;
    public static boolean _defaultsenabled;
    /**
     * Gates the window's close request and enables the close button; it is false at the start of
     * _java_buildtableeditor and true at its end.
     */
    public static boolean _java_loaded;
    public static ButtonWrapper _closebutton;
    public static String _filtertext;
    public static String _pendingtext;
    public static boolean _busy;
    public static Map _settings;
    public static boolean _dirty;
    public static main _main;
    public static pixelimageeditor _pixelimageeditor;
    public static uifeedback _uifeedback;
    public static uitranslationcatalog _uitranslationcatalog;
    /**
     * The JavaFX table; null until createCommunicationEditor runs, and most Java helpers return
     * early while it is null.
     */
    private static TableView<java.util.Map<String, Object>> communicationEditor;
    /**
     * Once refreshCommunicationEditor has run, this is the same list object as
     * _tablerows.getObject(). The table's items are a separate observable copy rebuilt with
     * setItems, so inserts and removals go to this list first and the items are reset afterwards.
     */
    private static java.util.List<java.util.Map<String, Object>> communicationSourceRows;
    private static TextField communicationSearchField;
    private static TextField communicationReplaceField;
    /**
     * Row index where the next paste inserts; -1 means no explicit target, so paste goes after the
     * selected row or at the end. Every call to refreshCommunicationEditor resets it to -1.
     */
    private static int communicationPasteTarget;
    /**
     * The empty row below the data that was clicked as the paste target, kept highlighted until
     * cleared; null when no such row is marked.
     */
    private static TableRow<java.util.Map<String, Object>> communicationPasteMarker;
    /**
     * Map keys in visible column order after the row number column, so key k is shown in table
     * column k + 1. Copy and paste use this order for their tab-separated fields, which differs
     * from the CSV order where simulationValue comes last.
     */
    private static final java.util.List<String> communicationKeys;
    private static boolean communicationSaved;
    /**
     * Undo stack of full row snapshots, newest on top, trimmed to 30 entries. Each snapshot holds
     * copies of the row maps, so restoring replaces the row objects rather than changing their
     * contents.
     */
    private static final Deque<java.util.List<java.util.Map<String, Object>>> communicationUndo;
    /**
     * Redo stack, filled by undo and cleared by every newly remembered edit.
     */
    private static final Deque<java.util.List<java.util.Map<String, Object>>> communicationRedo;

    static {
        // Registers this class's methods with the framework so that events raised by name, such as
        // a button click, find their handlers.
        ba.loadHtSubs(communicationtableeditor.class);
        // when running inside the debugger shell, announce the module to it
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "b4j.PamaGlawe.communicationtableeditor", ba);
        }
        // Every global starts empty; the real objects come from _process_globals and from the
        // caller's arguments in _java_savecommunicationtable.
        __c = null;
        _fx = null;
        _editorform = null;
        _rootpane = null;
        _java_statuslabel = null;
        _searchfield = null;
        _replacefield = null;
        _tablerows = null;
        _java_csvpath = "";
        _tablefolder = "";
        _changed = false;
        _textdefaults = null;
        _defaultsenabled = false;
        _java_loaded = false;
        _closebutton = null;
        _filtertext = "";
        _pendingtext = "";
        _busy = false;
        _settings = null;
        _dirty = false;
        _main = null;
        _pixelimageeditor = null;
        _uifeedback = null;
        _uitranslationcatalog = null;
        communicationPasteTarget = -1;
        communicationKeys = Arrays.asList(
            "deviceName","name","address","simulationValue","dataType","length","unit","description","ipAddress","port","unitId","registerType","functionCode","access","byteOrder","wordOrder","driverId");
        communicationUndo = new ArrayDeque<>();
        communicationRedo = new ArrayDeque<>();
    }

/**
 * Returns the class itself. Wrapped in a JavaObject, it lets RunMethod call the static JavaFX
 * helpers further down by name, which is how the B4X-side methods reach them.
 */
public static Class<?> getObject() {
    return communicationtableeditor.class;
}

	/**
	 * Creates a button whose id doubles as its event prefix, so id AddRow raises _addrow_click;
	 * primary buttons get the accent fill. Every button is 36 pixels high and placed at absolute
	 * coordinates on the form's root pane, so the form must already be initialized.
	 */
	public static ButtonWrapper createButton(String text, String id, double left, double top, double width, boolean primary) throws Exception {
		ButtonWrapper b = new ButtonWrapper(); b.Initialize(ba, id); b.setText(text);
		if (primary) b.setStyle("-fx-background-color: #28c2ab; -fx-text-fill: #07110f; -fx-font-weight: bold; -fx-background-radius: 3; -fx-border-radius: 3;");
		else b.setStyle("-fx-background-color: #202832; -fx-text-fill: #f1f5f7; -fx-border-color: #34424e; -fx-background-radius: 3; -fx-border-radius: 3;");
		uifeedback._installfeedback(b.getObject());
		_editorform.getRootPane().AddNode(b.getObject(), left, top, width, 36); return b;
	}
	/**
	 * Appends one new symbol and selects it. The undo snapshot comes first so undo removes the row
	 * again, and _java_newsymbol copies the connection settings of the first row, so the new row
	 * joins the existing participant.
	 */
	public static String _addrow_click() throws Exception {
		_remember_edit();
		// The new row is appended after the undo snapshot and before the refresh, so it is the last row
		// when selection runs.
		_tablerows.Add(_java_newsymbol().getObject());
		_changed = true;
		_refresh_communication_editor();
		((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject())).RunMethod("selectLastCommunicationEditorRow", (Object[])(Common.Null));
		return "";
	}
	/**
	 * Overwrites the protocol fields from the row's driverId. Ids containing opc get an OPC UA
	 * node address and port 4840. Ids containing s7 or moka7 get a data block word on port 102.
	 * Every other id, including auto, gets Modbus holding register 40001. Only the Modbus branch
	 * keeps an existing port and unit id; the other two always replace them.
	 */
	public static String _applyjava_newsymboldriverdefaults(Map row) throws Exception {
		// A row without driverId counts as modbus-direct; the id is compared trimmed and
		// lower-cased, so letter case does not change the branch taken.
		String driverId = (BA.ObjectToString(row.GetDefault("driverId", "modbus-direct")) + "").trim().toLowerCase(Common.stringLocale);
		if (driverId.contains("opc")) {
			row.Put("address", "ns=2;s=NewSymbol");
			row.Put("dataType", "DOUBLE");
			row.Put("length", "1");
			row.Put("port", "4840");
			row.Put("unitId", "0");
			row.Put("registerType", "OPC UA Node");
			row.Put("functionCode", "OPC UA");
			row.Put("access", "Lesen/Schreiben");
			// OPC UA values carry no register order, so both order fields are blanked; the other
			// branches leave them as they are.
			row.Put("byteOrder", "");
			row.Put("wordOrder", "");
		} else if (driverId.contains("s7") || driverId.contains("moka7")) {
			row.Put("address", "DB1.DBW0");
			row.Put("dataType", "UINT16");
			row.Put("length", "1");
			row.Put("port", "102");
			row.Put("unitId", "0");
			row.Put("registerType", "DB");
			row.Put("functionCode", "");
			row.Put("access", "Lesen/Schreiben");
		} else {
			row.Put("address", "40001");
			row.Put("dataType", "UINT16");
			row.Put("length", "1");
			// GetDefault falls back only when the key is absent, so a port already present in the
			// row is kept as it is.
			row.Put("port", row.GetDefault("port", "502"));
			row.Put("unitId", row.GetDefault("unitId", "1"));
			row.Put("registerType", "Holding Register");
			row.Put("functionCode", "03/06");
			row.Put("access", "Lesen/Schreiben");
		}
		return "";
	}

/**
 * Closes the window only when showValidation finds no blocking error; otherwise its message is
 * shown and the window stays open.
 */
public static String  _closeeditor_click() throws Exception{
if (showValidation()) { 
_editorform.Close();
 };
return "";
}
/**
 * Raises the error through the Java helper, which throws an IllegalArgumentException. Because it
 * is a real throw, readSymbolCsv stops at this call, and the callers' catch blocks show the last
 * exception's message.
 */
public static String  _throwcsverror(String _message) throws Exception{
((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject()))
        .RunMethod("throwCommunicationCsvError", new Object[]{_message});
return "";
}
/**
 * Quotes a field only when it has to. A value containing a semicolon, a quote or a line break is
 * wrapped in quotes with inner quotes doubled, which is the form _parseline reads back. Example:
 * Temp;A becomes "Temp;A" and 5" becomes "5""".
 */
public static String  _quotecsvvalue(Object _value) throws Exception{
String _text = "" + BA.ObjectToString(_value);
String _quote = BA.ObjectToString(Common.Chr(34));
// Values without separator, quote or line breaks are written unquoted
if (!_text.contains(";") && !_text.contains(_quote)
        && !_text.contains(BA.ObjectToString(Common.Chr(13))) && !_text.contains(Common.CRLF)) {
return _text;
 };
return _quote + _text.replace(_quote, _quote + _quote) + _quote;
}
/**
 * Deletes the selected rows after a warning dialog. The snapshot is taken only after the user
 * confirms, so a cancelled dialog leaves no undo step.
 */
public static String  _deleterows_click() throws Exception{
List _selected = null;
int _answer = 0;
Map _map = null;
int _i = 0;
_selected = _getselectedrows();
if (_selected.getSize()==0) { 
JFX.Msgbox(_editorform,"Bitte mindestens eine Tabellenzeile ausw\u00e4hlen.","SPS-Tabelle");
return "";
 };
_answer = JFX.Msgbox2(_editorform,BA.NumberToString(_selected.getSize())+" ausgew\u00e4hlte Zeile(n) l\u00f6schen?","SPS-Tabelle","L\u00f6schen","Abbrechen","",JFX.MSGBOX_WARNING);
if (_answer!=DialogResponse.POSITIVE) { 
return "";};
_remember_edit();
{
final BA.IterableList group5 = _selected;
final int groupLen5 = group5.getSize();
for (int index5 = 0; index5 < groupLen5;index5++){
_map = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) group5.Get(index5));
// The selection list holds the same map objects as _tablerows, so IndexOf finds each one; an index
// of -1 is skipped.
_i = _tablerows.IndexOf(_map.getObject());
if (_i>=0) { 
_tablerows.RemoveAt(_i);
 };
 }
};
_changed = true;
_refresh_communication_editor();
return "";
}
/**
 * Appends a copy of each selected row at the end of the table, not next to its source. The copy is
 * shallow, gets a fresh id and the name suffix _Kopie (Temp becomes Temp_Kopie), and keeps the
 * original address, so validation reports the address as taken until it is changed.
 */
public static String  _duplicaterows_click() throws Exception{
List _selected = null;
Map _map = null;
Map _clone = null;
_selected = _getselectedrows();
if (_selected.getSize()==0) { 
JFX.Msgbox(_editorform,"Bitte zuerst eine Tabellenzeile ausw\u00e4hlen.","SPS-Tabelle");
return "";
 };
_remember_edit();
{
final BA.IterableList group16 = _selected;
final int groupLen16 = group16.getSize();
for (int index16 = 0; index16 < groupLen16;index16++){
_map = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) group16.Get(index16));
_clone = new Map();
_clone.Initialize();
{
final BA.IterableList group18 = _map.Keys();
final int groupLen18 = group18.getSize();
for (int index18 = 0; index18 < groupLen18;index18++){
Object _k = group18.Get(index18);
_clone.Put(_k,_map.Get(_k));
 }
};
// The id joins the current time in milliseconds and a random four-digit number, the same scheme
// _java_newsymbol uses.
_clone.Put("id","symbol-"+BA.NumberToString(DateTime.getNow())+"-"+BA.NumberToString(Common.Rnd(1000,9999)));
_clone.Put("name",BA.ObjectToString(_map.GetDefault("name","Symbol"))+"_Kopie");
_tablerows.Add(_clone.getObject());
 }
};
_changed = true;
_refresh_communication_editor();
return "";
}

public static String  _editorform_closerequest(NodeWrapper.ConcreteEventWrapper _eventdata) throws Exception{
// The editor may only be closed once the symbols have been loaded.
if (!_java_isloaded()) { 
_eventdata.Consume();};
return "";
	}
/**
 * Builds the editor window owned by _owner: the buttons, the search and replace fields, the status
 * label and the table, then loads the project CSV and shows the rows.
 */
public static String  _java_buildtableeditor(Form _owner) throws Exception{
String[] _headers = null;
int _i = 0;
// A new Form is built on every call; _java_savecommunicationtable closes an earlier one before
// calling.
_editorform = new Form();
_editorform.Initialize(ba,"EditorForm",1280,760);
_editorform.SetOwner(_owner);
_editorform.setTitle(displayText("SPS-Tabelle"));
_editorform.getRootPane().setStyle("-fx-background-color:#161d24;");
createButton(displayText("Neue Tabelle"),"NewTable",12,12,120,false);
createButton(displayText("CSV \u00f6ffnen"),"OpenCsv",140,12,120,false);
createButton(displayText("Speichern"),"SaveCsv",268,12,110,true);
createButton(displayText("Speichern unter"),"SaveCsvAs",386,12,130,false);
createButton(displayText("Zeile hinzuf\u00fcgen"),"AddRow",540,12,140,false);
createButton(displayText("Duplizieren"),"DuplicateRows",688,12,110,false);
createButton(displayText("L\u00f6schen"),"DeleteRows",806,12,100,false);
createButton(displayText("Pr\u00fcfen"),"ValidateTable",930,12,100,false);
_closebutton = createButton(displayText("Schlie\u00dfen"),"CloseEditor",1148,12,120,true);
// The search and replace fields use the event prefixes SearchField and ReplaceField, so pressing
// Enter in them runs _searchfield_action and _replacefield_action.
_searchfield = new TextInputControlWrapper.TextFieldWrapper();
_searchfield.Initialize(ba,"SearchField");
_searchfield.setStyle(_java_inputstyle());
_searchfield.setPromptText(displayText("Suche"));
_editorform.getRootPane().AddNode(_searchfield.getObject(),12,58,240,36);
createButton(displayText("Weitersuchen"),"FindNext",260,58,120,false);
_replacefield = new TextInputControlWrapper.TextFieldWrapper();
_replacefield.Initialize(ba,"ReplaceField");
_replacefield.setStyle(_java_inputstyle());
_replacefield.setPromptText(displayText("Ersetzen durch"));
_editorform.getRootPane().AddNode(_replacefield.getObject(),388,58,240,36);
createButton(displayText("Ersetzen"),"ReplaceCurrent",636,58,110,false);
createButton(displayText("Alle ersetzen"),"ReplaceAll",754,58,120,false);
_java_statuslabel = new LabelWrapper();
_java_statuslabel.Initialize(ba,"StatusLabel");
_java_statuslabel.setTextColor(_fx.Colors.From32Bit((int) (0xfff1f5f7)));
_editorform.getRootPane().AddNode(_java_statuslabel.getObject(),890,58,378,36);
// The table fills the window below the two button rows.
_rootpane = new PaneWrapper.AnchorPaneWrapper();
_rootpane.Initialize(ba,"TablePane");
// A width and height of -1 keep the node's own size; the four anchors set below then stretch the
// pane with the window.
_editorform.getRootPane().AddNode(_rootpane.getObject(),12,104,-1,-1);
AnchorPane.setTopAnchor(_rootpane.getObject(),104.0);
AnchorPane.setLeftAnchor(_rootpane.getObject(),12.0);
AnchorPane.setRightAnchor(_rootpane.getObject(),12.0);
AnchorPane.setBottomAnchor(_rootpane.getObject(),12.0);
// Nineteen headers: the row number, the seventeen keys of communicationKeys in the same order, and
// the check column. createCommunicationEditor reads them by index 0 to 18, so this array and that
// method must change together.
_headers = new String[]{"Nr.","SPS / Ger\u00e4t","Symbol","Adresse","Simulationswert","Datentyp","L\u00e4nge","Einheit","Beschreibung","IP-Adresse","Port","Unit-ID","Registerart","Funktionscode","Zugriff","Byte-Reihenfolge","Wort-Reihenfolge","Treiber","Pr\u00fcfung"};
for (_i = 0; _i < _headers.length; _i++) {
_headers[_i] = displayText(_headers[_i]);
}
createCommunicationEditor(_rootpane.getObject(),_searchfield.getObject(),_replacefield.getObject(),_headers);
// Closing is allowed once the rows are shown.
_java_loaded = false;
// Loading comes before the refresh so that rows read from the project CSV are shown at once; when
// the caller passed rows, _java_loadsymbols returns without reading.
_java_loadsymbols();
_refresh_communication_editor();
_java_loaded = true;
return "";
}
/**
 * True when checkTableRows finds nothing; used once after building to choose the status text.
 */
public static boolean  _java_validatejsontable() throws Exception{
return checkTableRows().equals("");
}
// The close button applies the table, so it is enabled once the rows are shown.
public static String  _java_updateapplybuttonstate() throws Exception{
_closebutton.setEnabled(_java_isloaded());
return "";
}
public static boolean  _java_isloaded() throws Exception{
return _java_loaded;
}
public static String  _java_inputstyle() throws Exception{
return "-fx-background-color:#10161c; -fx-text-fill:#f1f5f7; -fx-prompt-text-fill:#71808d; -fx-border-color:#34424e; -fx-border-radius:6; -fx-background-radius:6; -fx-padding:6 9;";
	}
/**
 * Searches from the row after the selection through the Java side and reports hit or miss in the
 * status label, each in its own colour. A blank query only moves focus back to the search field.
 */
public static String  _findnext_click() throws Exception{
String _query = "";
_query = _searchfield.getText().trim();
if ((_query).equals("")) { 
_searchfield.RequestFocus();
return "";
 };
if (BA.ObjectToBoolean(((JavaObject)(AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject()))).RunMethod("findNextCommunicationEditor",new Object[]{(Object)(_query)}))) { 
_java_statuslabel.setText(("Treffer: ")+(_query));
_java_statuslabel.setTextColor(_fx.Colors.From32Bit(-11151682));
 }else {
_java_statuslabel.setText(("Kein Treffer: ")+(_query));
_java_statuslabel.setTextColor(_fx.Colors.From32Bit(-15539));
 };
return "";
	}
/**
 * Asks the Java helper whether the path is an existing directory, so a folder that no longer
 * exists is not handed to the file chooser.
 */
public static boolean  _java_folderexists(String _path) throws Exception{
return BA.ObjectToBoolean(((JavaObject)(AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject()))).RunMethod("communicationFolderExists",new Object[]{(Object)(_path)}));
}
/**
 * Builds a new symbol map with base defaults. When the table has rows, it copies deviceName,
 * ipAddress, port, unitId, byteOrder, wordOrder and driverId from the first row. Finally
 * _applyjava_newsymboldriverdefaults sets the address, type and protocol fields for the resulting
 * driver. With an empty table the row gets the Modbus defaults, port 502 and unit id 1. Also
 * called from pasteCommunicationRows.
 */
public static anywheresoftware.b4a.objects.collections.Map  _java_newsymbol() throws Exception{
anywheresoftware.b4a.objects.collections.Map _m = null;
anywheresoftware.b4a.objects.collections.Map _source = null;
String[] _keys;
String _key = "";
_m = new anywheresoftware.b4a.objects.collections.Map();
_m.Initialize();
_m.Put((Object)("id"),(Object)(("symbol-")+BA.NumberToString(DateTime.getNow())+("-")+BA.NumberToString(Common.Rnd((int) (1000),(int) (9999)))));
_m.Put((Object)("deviceName"),(Object)("Modbus_Testserver"));
_m.Put((Object)("name"),(Object)("Neues_Symbol"));
_m.Put((Object)("unit"),(Object)(""));
_m.Put((Object)("description"),(Object)(""));
_m.Put((Object)("ipAddress"),(Object)("127.0.0.1"));
_m.Put((Object)("byteOrder"),(Object)("Big Endian"));
_m.Put((Object)("wordOrder"),(Object)("Big Endian"));
_m.Put((Object)("driverId"),(Object)("modbus-direct"));
_m.Put((Object)("simulationValue"),(Object)("0"));
// Copy the connection settings of the first existing symbol.
if (_tablerows.getSize()>0) { 
_source = new anywheresoftware.b4a.objects.collections.Map();
_source = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _tablerows.Get((int) (0)));
_keys = new String[]{"deviceName","ipAddress","port","unitId","byteOrder","wordOrder","driverId"};
{
final String[] group7 = _keys;
final int groupLen7 = group7.length;
int index7 = 0;
;
for (; index7 < groupLen7;index7++) {
_key = group7[index7];
// Each key falls back to the default already set above when the first row lacks it, or to an empty
// string for port and unitId, which have no default here.
_m.Put((Object)(_key),(Object)(_source.GetDefault((Object)(_key),_m.GetDefault((Object)(_key),(Object)("")))));
 }
};
 };
_applyjava_newsymboldriverdefaults(_m);
return _m;
}
/**
 * Returns true only when it read rows. It returns false when rows were already passed in, when no
 * project path is set or the file does not exist, and when reading fails; in that last case a
 * message names the file and the error, and the table stays as it was.
 */
public static boolean  _java_loadsymbols() throws Exception{
List _result = null;
// Loads the project CSV only if no symbols are present yet.
if (_tablerows.getSize()>0) { 
return false;};
if ((_java_csvpath).equals("")) { 
return false;};
if (!File.Exists(File.GetFileParent(_java_csvpath),File.GetName(_java_csvpath))) { 
return false;};
try {
_result = new List();
_result = readSymbolCsv(_java_csvpath);
_tablerows.AddAll(_result);
_java_loaded = true;
return true;
 } 
       catch (Exception e22) {
			ba.setLastException(e22);
_fx.Msgbox(_editorform,("Die vorhandene Projekt-CSV konnte nicht automatisch geladen werden:\n")+File.GetName(_java_csvpath)+("\n\n")+Common.LastException(ba).getMessage(),"SPS-Tabelle");
return false;
 }
}

    /**
     * Checks each pair of register rows once, row i against every later row, and returns a message
     * for the first pair whose register ranges intersect on the same participant and function
     * code, or an empty string. Ranges are inclusive: a UINT32 at 40010 covers offsets 9 to 10, so
     * a row at 40011 (offset 10) collides with it.
     */
    public static String findAddressOverlap() throws Exception {
        int lastRow = _tablerows.getSize() - 1;
        for (int i = 0; i <= lastRow; i++) {
            Map row = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _tablerows.Get(i));
            if (!isRegisterRow(row)) {
                continue;
            }
            // The function code both converts the address and becomes part of the group key, so a
            // holding register and an input register with the same number never collide.
            int base = functionCodeFor(row);
            int start = registerAddress(row.GetDefault("address", ""), base);
            if (start < 0) {
                continue;
            }
            int length = registerCount(row);
            // Inclusive end: a start of 9 with two registers ends at 10.
            int end = start + length - 1;
            String group = connectionKey(row, base);
            int lastOther = _tablerows.getSize() - 1;
            for (int other = i + 1; other <= lastOther; other++) {
                Map otherRow = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _tablerows.Get(other));
                if (!isRegisterRow(otherRow)) {
                    continue;
                }
                int otherBase = functionCodeFor(otherRow);
                // only rows of the same address group can collide
                if (!connectionKey(otherRow, otherBase).equals(group)) {
                    continue;
                }
                int otherStart = registerAddress(otherRow.GetDefault("address", ""), otherBase);
                if (otherStart < 0) {
                    continue;
                }
                int otherLength = registerCount(otherRow);
                int otherEnd = otherStart + otherLength - 1;
                // Two inclusive ranges intersect exactly when each one starts no later than the
                // other ends.
                if (start <= otherEnd && otherStart <= end) {
                    int firstBit = parseBitIndex(row.GetDefault("address", ""));
                    int secondBit = parseBitIndex(otherRow.GetDefault("address", ""));
                    // identical ranges addressing different bits do not count as an overlap
                    if (start == otherStart && end == otherEnd && firstBit >= 0 && secondBit >= 0 && firstBit != secondBit) {
                        continue;
                    }
                    // The participant line falls back to the device name only when the row has no
                    // ipAddress key at all; addressLabel receives the register count as its second
                    // argument.
                    return "Adressüberschneidung:\n\n"
                            + "Zeile " + BA.NumberToString(i + 1) + " · " + BA.ObjectToString(row.GetDefault("name", "Unbenannt")) + " · " + addressLabel(row, length) + "\n"
                            + "überschneidet sich mit\n"
                            + "Zeile " + BA.NumberToString(other + 1) + " · " + BA.ObjectToString(otherRow.GetDefault("name", "Unbenannt")) + " · " + addressLabel(otherRow, otherLength) + "\n\n"
                            + "Teilnehmer: " + BA.ObjectToString(row.GetDefault("ipAddress", row.GetDefault("deviceName", ""))) + ":" + BA.ObjectToString(row.GetDefault("port", "502")) + " · Unit-ID " + BA.ObjectToString(row.GetDefault("unitId", "1"));
                }
            }
        }
        return "";
    }

/**
 * Empties the table, asking first only when there are rows. The project path is cleared as well,
 * so the next Save asks for a file. The undo snapshot is taken before clearing, so undo brings the
 * rows back, though not the path.
 */
public static String _newtable_click() throws Exception{
if (_tablerows.getSize() > 0) {
int result = JFX.Msgbox2(_editorform, "Die aktuelle SPS-Tabelle vollst\u00e4ndig leeren und eine neue Tabelle beginnen?", "Neue SPS-Tabelle", "Neu beginnen", "Abbrechen", "", JFX.MSGBOX_WARNING);
if (result != DialogResponse.POSITIVE) {
return "";
}
}

_remember_edit();
_tablerows.Clear();
_java_csvpath = "";
_changed = true;
fillDefaultSimulationValues();
_refresh_communication_editor();
return "";
}

// Lower-cases the value and strips spaces, dashes, underscores and slashes.
public static String  normalizeKey(Object value) throws Exception{
// Example: the header IP-Adresse becomes ipadresse and SPS/Gerät becomes spsgerät, which is how
// readSymbolCsv matches header variants.
return ("" + BA.ObjectToString(value)).trim().toLowerCase(Common.stringLocale).replace(" ", "").replace("-", "").replace("_", "").replace("/", "");
}

/**
 * Puts 0 into every row whose simulation value is missing or blank after trimming; rows with any
 * other value are left alone.
 */
public static String  fillDefaultSimulationValues() throws Exception{
Map tableRow = new Map();
BA.IterableList list = _tablerows;
int size = list.getSize();
for (int row = 0;row < size;row++) {
tableRow = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) list.Get(row));
if (("" + BA.ObjectToString(tableRow.GetDefault("simulationValue", ""))).trim().equals("")) {
tableRow.Put("simulationValue", "0");
}
}
return "";
}

    /**
     * Replaces the whole table with the rows of a chosen CSV file. Cancelling the chooser returns
     * before anything changes. The replacement takes no undo snapshot and does not change
     * _java_csvpath, which is why the status label names both the imported file and the save
     * target.
     */
    public static String _opencsv_click() throws Exception {
        String _path = "";
        anywheresoftware.b4j.objects.FileChooserWrapper _fc = null;
        anywheresoftware.b4a.objects.collections.List _parsed = null;
        _fc = new anywheresoftware.b4j.objects.FileChooserWrapper();
        _fc.Initialize();
        _fc.setTitle("SPS-Tabelle öffnen");
        _fc.SetExtensionFilter("CSV-Datei",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"*.csv"}));
        if ((_tablefolder).equals("") == false && _java_folderexists(_tablefolder)) { 
            _fc.setInitialDirectory(_tablefolder);};
        _path = _fc.ShowOpen(_editorform);
        if ((_path).equals("")) { 
            if (true) return "";};
        try {
        _parsed = new anywheresoftware.b4a.objects.collections.List();
        _parsed = readSymbolCsv(_path);
        // Cleared only after readSymbolCsv succeeded, so a file that fails to read leaves the previous
        // rows in place.
        _tablerows.Clear();
        _tablerows.AddAll(_parsed);
        _changed = anywheresoftware.b4a.keywords.Common.True;
        _refresh_communication_editor();
        _java_statuslabel.setText("Importiert: "+anywheresoftware.b4a.keywords.Common.File.GetName(_path)+" · Ziel: "+anywheresoftware.b4a.keywords.Common.File.GetName(_java_csvpath));
        } 
       catch (Exception e15) {
			ba.setLastException(e15);
        anywheresoftware.b4j.objects.JFX.Msgbox(_editorform,"CSV konnte nicht geöffnet werden:\n"+anywheresoftware.b4a.keywords.Common.LastException(communicationtableeditor.ba).getMessage(),"SPS-Tabelle");
        };
        return "";
    }

    /**
     * Zerlegt eine durch Semikolon getrennte CSV-Zeile in ihre Spalten. Semikolons innerhalb
     * von Anfuehrungszeichen trennen nicht; ein verdoppeltes Anfuehrungszeichen innerhalb
     * von Anfuehrungszeichen ergibt ein einzelnes.
     */
    public static anywheresoftware.b4a.objects.collections.List _parseline(String _line) throws Exception{
String _c = "";
anywheresoftware.b4a.keywords.StringBuilderWrapper _cur = null;
boolean _inquotes = false;
int _i = 0;
anywheresoftware.b4a.objects.collections.List _out = null;
_out = new anywheresoftware.b4a.objects.collections.List();
_out.Initialize();
_cur = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_cur.Initialize();
_inquotes = anywheresoftware.b4a.keywords.Common.False;
{
final int step9 = 1;
// Example: a;"b;c";"d""e" yields a, b;c and d"e. Quotes are dropped wherever they appear, so x"y"z
// gives xyz, and an empty line gives one empty field.
final int limit9 = (int) (_line.length()-1);
_i = (int) (0) ;
for (;(step9 > 0 && _i <= limit9) || (step9 < 0 && _i >= limit9) ;_i = ((int)(0 + _i + step9)) ) {
_c = BA.ObjectToString(_line.charAt(_i));
if ((_c).equals(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (34))))) { 
// Inside quotes a doubled quote stands for one literal quote; the index skips the second quote so
// it does not toggle the quoted state.
if (_inquotes && (_i+1)<_line.length() && _line.charAt((int) (_i+1))==anywheresoftware.b4a.keywords.Common.Chr((int) (34))) { 
_cur.Append(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (34))));
_i = (int) (_i+1);
 }else {
_inquotes = anywheresoftware.b4a.keywords.Common.Not(_inquotes);
 };
 }else if((_c).equals(";") && _inquotes==anywheresoftware.b4a.keywords.Common.False) { 
_out.Add((Object)(_cur.ToString()));
_cur.Initialize();
 }else {
_cur.Append(_c);
 };
 }
};
// The last field has no terminating semicolon, so it is added after the loop; a line ending in a
// semicolon therefore yields a trailing empty field.
_out.Add((Object)(_cur.ToString()));
if (true) return _out;
return null;
}

    /**
     * Running this again replaces every global, discarding earlier _tablerows and _settings contents.
     */
    public static String  _process_globals() throws Exception{
_fx = new JFX();
_editorform = new Form();
_rootpane = new PaneWrapper.AnchorPaneWrapper();
_java_statuslabel = new LabelWrapper();
_searchfield = new TextInputControlWrapper.TextFieldWrapper();
_replacefield = new TextInputControlWrapper.TextFieldWrapper();
_tablerows = new List();
_filtertext = "";
_pendingtext = "";
_busy = false;
_settings = new Map();
_dirty = false;
return "";
}

    // Puts into _target under _outkey the value of _row at the column index mapped to the first
    // candidate name found in _map; puts an empty string when no candidate is mapped.
    public static String  _setmappedvalue(Map _target,String _outkey,List _row,Map _map,List _candidates) throws Exception{
String _name = "";
int _idx = 0;
BA.IterableList group3 = _candidates;
final int groupLen3 = group3.getSize()
;int index3 = 0;
;
for (; index3 < groupLen3;index3++){
_name = BA.ObjectToString(group3.Get(index3));
if (_map.ContainsKey((Object)(_name))) { 
_idx = (int)(BA.ObjectToNumber(_map.Get((Object)(_name))));
// Candidates are tried in order and the first mapped one ends the search. If its column lies
// beyond the end of a short data row, the key stays unset; readSymbolCsv's defaults then fill some
// of those keys.
if (_idx>=0 && _idx<_row.getSize()) { 
_target.Put((Object)(_outkey),_row.Get(_idx));
};
return "";
};
 }
;
_target.Put((Object)(_outkey),(Object)(""));
return "";
}

	/**
	  * Liest eine CSV-Liste von Symbolen ein.
	  * Erwartete Header mindestens: Symbol;Adresse
	  * Optional weitere Header: Gerät;Beschreibung;IPAdresse;Port;UnitID;
	  * Register-Art;Zugriff;Datentyp;Byte-Reihenfolge;Wort-Reihenfolge;
	  * Einheit;Länge;Simulationswert;Treiber
	  */
	public static List readSymbolCsv(String absolutePath) throws Exception {
		List lines;
		List headers;
		Object rawLine;
		List values;
		Map item;
		Object simulationValue;

		List result = new List();
		// File.ReadList splits the file into lines; the first line is the header and each later
		// line a data row.
		lines = File.ReadList(File.GetFileParent(absolutePath), File.GetName(absolutePath));
		if (lines.getSize() == 0) {
			_throwcsverror("Die CSV-Datei ist leer.");
		}

		headers = _parseline(BA.ObjectToString(lines.Get(0)));
		Map headerMap = new Map();
		headerMap.Initialize();
		// Header names are normalized and mapped to their column index; if two headers normalize
		// alike, the later index wins.
		for (int i = 0; i <= headers.getSize() - 1; i++) {
			headerMap.Put(normalizeKey(headers.Get(i)), i);
		}

		// The header that saveCommunicationCsv writes normalizes to exactly the keys looked up
		// below, so a saved file reads back column for column.
		if (headerMap.ContainsKey("symbol") == false || headerMap.ContainsKey("adresse") == false) {
			_throwcsverror("Erforderliche Spalten fehlen: Symbol;Adresse");
		}

		result.Initialize();

		for (int lineNo = 1; lineNo <= lines.getSize() - 1; lineNo++) {
			rawLine = lines.Get(lineNo);
			// Blank lines are skipped but still count in lineNo, which also goes into the id.
			if (BA.ObjectToString(rawLine).trim().equals("")) continue;

			values = _parseline(BA.ObjectToString(rawLine));

			item = new Map();
			item.Initialize();

			// The line number in the id keeps rows read within the same millisecond apart even if
			// their random parts match.
			item.Put("id", "symbol-" + BA.NumberToString(DateTime.getNow()) + "-" + BA.NumberToString(lineNo) + "-"
					+ BA.NumberToString(Common.Rnd(1000, 9999)));

			_setmappedvalue(item, "deviceName", values, headerMap, Common.ArrayToList(new String[]{"spsgerät", "spsgeraet", "gerät", "geraet"}));
			_setmappedvalue(item, "name", values, headerMap, Common.ArrayToList(new String[]{"symbol", "symbolischername"}));
			_setmappedvalue(item, "address", values, headerMap, Common.ArrayToList(new String[]{"adresse", "address", "spsadresse"}));
			_setmappedvalue(item, "dataType", values, headerMap, Common.ArrayToList(new String[]{"datentyp", "datatype"}));
			_setmappedvalue(item, "length", values, headerMap, Common.ArrayToList(new String[]{"länge", "laenge", "length"}));
			_setmappedvalue(item, "unit", values, headerMap, Common.ArrayToList(new String[]{"einheit", "unit"}));
			_setmappedvalue(item, "description", values, headerMap, Common.ArrayToList(new String[]{"beschreibung", "description"}));
			_setmappedvalue(item, "ipAddress", values, headerMap, Common.ArrayToList(new String[]{"ipadresse", "ipaddress"}));
			_setmappedvalue(item, "port", values, headerMap, Common.ArrayToList(new String[]{"port"}));
			_setmappedvalue(item, "unitId", values, headerMap, Common.ArrayToList(new String[]{"unitid"}));
			_setmappedvalue(item, "registerType", values, headerMap, Common.ArrayToList(new String[]{"registerart", "registertype"}));
			_setmappedvalue(item, "functionCode", values, headerMap, Common.ArrayToList(new String[]{"funktionscode", "functioncode"}));
			_setmappedvalue(item, "access", values, headerMap, Common.ArrayToList(new String[]{"zugriff", "access"}));
			_setmappedvalue(item, "byteOrder", values, headerMap, Common.ArrayToList(new String[]{"bytereihenfolge", "byteorder"}));
			_setmappedvalue(item, "wordOrder", values, headerMap, Common.ArrayToList(new String[]{"wortreihenfolge", "wordorder"}));
			_setmappedvalue(item, "driverId", values, headerMap, Common.ArrayToList(new String[]{"treiber", "driver"}));
			_setmappedvalue(item, "simulationValue", values, headerMap, Common.ArrayToList(new String[]{"simulationswert", "wert", "value"}));

			// After mapping, a blank simulation value becomes 0, and an empty device, data type or
			// length becomes CSV-Import, UINT16 or 1.
			simulationValue = "" + BA.ObjectToString(item.GetDefault("simulationValue", ""));
			if (BA.ObjectToString(simulationValue).trim().equals("")) {
				item.Put("simulationValue", "0");
			}

			if (item.GetDefault("deviceName", "").equals("")) {
				item.Put("deviceName", "CSV-Import");
			}

			if (item.GetDefault("dataType", "").equals("")) {
				item.Put("dataType", "UINT16");
			}

			if (item.GetDefault("length", "").equals("")) {
				item.Put("length", "1");
			}

			result.Add(item.getObject());
		}

		// A file that has a header but only blank lines fails here, so callers never receive an
		// empty list.
		if (result.getSize() == 0) {
			_throwcsverror("Die CSV-Datei enthält keine Datenzeilen.");
		}

		return result;
	}

	// Hand the table to the Java side for refreshing the editor and show the row count.
	public static String _refresh_communication_editor() throws Exception {
((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject())).RunMethod("refreshCommunicationEditor",new Object[]{(Object)(_tablerows.getObject())});
// The count comes from _tablerows, which the Java side shares, so it matches what the table shows
// at this moment.
_java_statuslabel.setText(BA.NumberToString(_tablerows.getSize())+" Zeilen");
_java_statuslabel.setTextColor(_fx.Colors.From32Bit((int) (0xff55d6be)));
return "";
}
	// Let the Java side record the current editor edit.
	public static String _remember_edit() throws Exception {
((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject())).RunMethod("rememberCommunicationEditorEdit",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
return "";
}
	// Replace all matches in the visible communication editor text.
	public static String _replaceall_click() throws Exception {
String _needle = "";
int _cnt = 0;
_needle = _searchfield.getText();
if ((_needle.trim()).equals("")) { 
_searchfield.RequestFocus();
if (true) return "";
 };
// The count is the number of fields that contained the text, not the number of occurrences: a
// field holding abc abc counts once. The needle is passed untrimmed; only an all-blank needle is
// refused above.
_cnt = (int) (BA.ObjectToNumber(((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject())).RunMethod("replaceAllCommunicationEditor",new Object[]{(Object)(_needle),(Object)(_replacefield.getText())})));
if (_cnt>0) { 
_changed = anywheresoftware.b4a.keywords.Common.True;};
_java_statuslabel.setText(BA.NumberToString(_cnt)+" Ersetzung(en)");
if (_cnt>0) { 
_java_statuslabel.setTextColor(_fx.Colors.From32Bit((int) (0xff55d6be)));
 }else {
_java_statuslabel.setTextColor(_fx.Colors.From32Bit((int) (0xffffc34d)));
 };
return "";
}
	// Replace only the current match in the visible communication editor text.
	public static String _replacecurrent_click() throws Exception {
String _needle = "";
boolean _ok = false;
_needle = _searchfield.getText();
if ((_needle.trim()).equals("")) { 
_searchfield.RequestFocus();
if (true) return "";
 };
_ok = BA.ObjectToBoolean(((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject())).RunMethod("replaceCurrentCommunicationEditor",new Object[]{(Object)(_needle),(Object)(_replacefield.getText())}));
if (_ok) { 
_changed = anywheresoftware.b4a.keywords.Common.True;
_java_statuslabel.setText("Treffer ersetzt");
// After a replacement, and also when the selected row had no match, the next match is searched, so
// pressing Replace again works through the table one match at a time.
_findnext_click();
 }else {
_findnext_click();
 };
return "";
}
	// Run replace-current when Enter is pressed in the replace field.
	public static String _replacefield_action() throws Exception {
_replacecurrent_click();
return "";
}
	// Save to the remembered CSV file, or ask for one if none is known yet.
	public static String _savecsv_click() throws Exception {
if ((_java_csvpath).equals("")) { 
_savecsvas_click();
 }else {
saveCommunicationCsv(_java_csvpath);
 };
return "";
}

	// Asks for a target file and writes the table to it as CSV.
	public static String _savecsvas_click() throws Exception {
		FileChooserWrapper _fc = new FileChooserWrapper();
		_fc.Initialize();
		_fc.setTitle("SPS-Tabelle als CSV speichern");
		if (!_java_csvpath.equals("")) {
			_fc.setInitialFileName(File.GetName(_java_csvpath));
		} else {
			_fc.setInitialFileName("Kommunikation-SPS-Tabelle.csv");
		}
		_fc.SetExtensionFilter("CSV-Datei", Common.ArrayToList(new String[]{"*.csv"}));
		if (!_tablefolder.equals("")
				&& _java_folderexists(_tablefolder)) {
			_fc.setInitialDirectory(_tablefolder);
		}
		String _selectedfile = _fc.ShowSave(_editorform);
		if (_selectedfile.equals("")) {
			return "";
		}
		// Adds .csv when the chosen name lacks it in any letter case: Data.CSV is kept and Data
		// becomes Data.csv.
		if (!_selectedfile.toLowerCase(Common.stringLocale).endsWith(".csv")) {
			_selectedfile = _selectedfile + ".csv";
		}
		saveCommunicationCsv(_selectedfile);
		return "";
	}

	/**
	 * Enter in the search field behaves like the Find Next button.
	 */
	public static String _searchfield_action() throws Exception {
		_findnext_click();
		return "";
	}

	// Returns the selected rows of the editor; never an uninitialized list.
	public static List _getselectedrows() throws Exception {
		JavaObject _jo = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject());
		List _selected = (List) AbsObjectWrapper.ConvertToWrapper(new List(),
				(java.util.List) _jo.RunMethod("selectedCommunicationEditorRows", (Object[]) Common.Null));
		if (!_selected.IsInitialized()) {
			_selected.Initialize();
		}
		return _selected;
	}

// Opens the communication table editor for the given rows and file, shows the row count
// in the status label, waits until the editor is closed and returns whether the table
// content differs from what it was when the editor was opened.
public static boolean  _java_savecommunicationtable(Form form,List rows_in,String folder_in,String filename_in,Map textdefaults_in,boolean defaultsenabled_in) throws Exception{
_textdefaults = textdefaults_in;
_defaultsenabled = defaultsenabled_in;
// The caller's list object is used directly, so every edit made in the window lands in the
// caller's rows.
_tablerows = rows_in;
_tablefolder = folder_in;
// Only the last name of the trimmed path is kept and joined to the folder; a blank name leaves
// _java_csvpath empty.
String filename = File.GetName(filename_in.trim());
if (!filename.equals("")) {
_java_csvpath = File.Combine(folder_in,filename);
 }else {
_java_csvpath = "";
 };
_changed = false;
// Text form of the rows before editing, compared once the window closes; it catches edits that
// never set _changed, such as cell edits, paste and undo.
String originaljson = buildRowsText();
// The static fields point to one window at a time, so any earlier editor window is closed before a
// new one is built.
if (_editorform.IsInitialized())
_editorform.Close();
_java_buildtableeditor(form);
boolean valid = _java_validatejsontable();
_java_updateapplybuttonstate();
((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject())).RunMethod("resetCommunicationEditorHistory",(Object[])(Common.Null));
_java_updateapplybuttonstate();
if (valid) { 
_java_statuslabel.setText(File.GetName(_java_csvpath)+" \u00b7 "+BA.NumberToString(_tablerows.getSize())+" "+displayText("Zeilen"));
 }else {
_java_statuslabel.setText(BA.NumberToString(_tablerows.getSize())+" "+displayText("Zeilen"));
 };
// Blocks until the window closes; the rows are compared only afterwards.
_editorform.ShowAndWait();
// Compare the table content after the editor closed with the content before it opened
if (!buildRowsText().equals(originaljson)) {
_changed = true;
 };
return _changed;
}

    // Fields separated by Chr(30), rows terminated by Chr(29)
    public static String buildRowsText() throws Exception
    {
        // Example: a row with deviceName PLC and name T and every other key empty yields PLC,
        // separator, T, separator, then fifteen empty fields each followed by a separator, and one
        // row terminator. The id key is left out, so fresh ids do not count as a change.
        final StringBuilderWrapper buf = new StringBuilderWrapper();
        buf.Initialize();
        Map row = new Map();
        for (int i = 0; i < _tablerows.getSize(); i++) {
            row = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _tablerows.Get(i));
            String[] keys = new String[] {"deviceName", "name", "address", "dataType", "length", "unit", "description",
                "ipAddress", "port", "unitId", "registerType", "functionCode", "access", "byteOrder", "wordOrder", "driverId", "simulationValue"};
            for (String key : keys) buf.Append(BA.ObjectToString(row.GetDefault(key, ""))).Append(BA.ObjectToString(Common.Chr(30)));
            buf.Append(BA.ObjectToString(Common.Chr(29)));
        }
        return buf.ToString();
    }

    /**
     * Drops everything from the last dot on, unless that dot is the first character: 40010.3
     * becomes 40010, while .5 stays .5.
     */
    public static String toIntegerText(Object value) throws Exception
    {
        String text = ("" + BA.ObjectToString(value)).trim();
        int dot = text.lastIndexOf(".");
        if (dot > 0) text = text.substring(0, dot);
        return text;
    }

    /**
     * Returns the number after the last dot when it lies in 0 to 31, otherwise -1: 40010.3 gives
     * 3, while 40010.32, 40010. and .3 all give -1.
     */
    public static int parseBitIndex(Object value) throws Exception
    {
        String text = ("" + BA.ObjectToString(value)).trim();
        int dot = text.lastIndexOf(".");
        if (dot <= 0 || dot >= text.length() - 1) return -1;
        String after = text.substring(dot + 1);
        if (Common.IsNumber(after) == false) return -1;
        int bit = (int)Double.parseDouble(after);
        if (bit < 0 || bit > 31) return -1;
        return bit;
    }

    /**
     * Builds the grouping key host|port|unit|second argument, with the host lower-cased and taken
     * from the device name when the IP address is blank; callers pass the function code as the
     * second argument, giving for example plc1|502|1|3. Port and unit fall back to 502 and 1 only
     * when the key is missing, not when it is blank.
     */
    public static String connectionKey(Map row, int bit) throws Exception
    {
        String host = ("" + BA.ObjectToString(row.GetDefault("ipAddress", ""))).trim().toLowerCase(Common.stringLocale);
        if (host.equals("")) host = ("" + BA.ObjectToString(row.GetDefault("deviceName", ""))).trim().toLowerCase(Common.stringLocale);
        return host + "|" + BA.ObjectToString(row.GetDefault("port", "502")) + "|" + BA.ObjectToString(row.GetDefault("unitId", "1")) + "|" + BA.NumberToString(bit);
    }

    /**
     * Picks the Modbus function code from the register type first: coil 1, discrete or digital 2,
     * holding 3, input 4. Discrete Input therefore matches before input is tested. Without a
     * matching type, the address decides: a leading 4 gives 3, a leading 3 gives 4, and five or
     * more digits with a leading 1 give 2. Anything else gives 1, so 40010 gives 3, 10001 gives 2
     * and 100 gives 1.
     */
    public static int functionCodeFor(Map row) throws Exception
    {
        String registerType = ("" + BA.ObjectToString(row.GetDefault("registerType", ""))).trim().toLowerCase(Common.stringLocale);
        if (registerType.contains("coil")) return 1;
        if (registerType.contains("discrete") || registerType.contains("digital")) return 2;
        if (registerType.contains("holding")) return 3;
        if (registerType.contains("input")) return 4;
        String rawAddr = toIntegerText(row.GetDefault("address", ""));
        if (rawAddr.startsWith("4")) return 3;
        if (rawAddr.startsWith("3")) return 4;
        if (rawAddr.startsWith("1") && rawAddr.length() >= 5) return 2;
        return 1;
    }

    // Converts 5/6-digit Modbus reference numbers to zero-based offsets; plain offsets pass through
    public static int registerAddress(Object addressObj, int functionCode) throws Exception
    {
        String rawAddr = toIntegerText(addressObj);
        // Only plain digits are accepted once the bit suffix is dropped; anything else yields -1.
        if (Regex.IsMatch("^[0-9]+$", rawAddr) == false) return -1;
        long value = (long)Double.parseDouble(rawAddr);
        // Example with function 3: 40010 gives 9 and 400001 gives 0, while 100 lies outside both
        // reference ranges and passes through as 100. For function 1 only numbers of five or more
        // digits count as references, so 00005 gives 4 but 5 stays 5.
        if (functionCode == 1 && rawAddr.length() >= 5 && value >= 1 && value <= 65536) return (int)(value - 1);
        if (functionCode == 2 && value >= 100001 && value <= 165536) return (int)(value - 100001);
        if (functionCode == 2 && value >= 10001 && value <= 75536) return (int)(value - 10001);
        if (functionCode == 3 && value >= 400001 && value <= 465536) return (int)(value - 400001);
        if (functionCode == 3 && value >= 40001 && value <= 105536) return (int)(value - 40001);
        if (functionCode == 4 && value >= 300001 && value <= 365536) return (int)(value - 300001);
        if (functionCode == 4 && value >= 30001 && value <= 95536) return (int)(value - 30001);
        // Anything not converted above is taken as an offset if it fits 0 to 65535; larger values
        // give -1.
        if (value >= 0 && value <= 65535) return (int)value;
        return -1;
    }

    /**
     * Labels a row in the overlap message; the second argument is a register count. For more than
     * one register and a numeric address it shows the data type and the reference range, such as
     * UINT32 40010–40011; otherwise it shows Adresse followed by the raw address.
     */
    public static String addressLabel(Map row, int bit) throws Exception
    {
        String rawAddr = toIntegerText(row.GetDefault("address", ""));
        if (bit > 1 && Common.IsNumber(rawAddr)) {
            long base = (long)Double.parseDouble(rawAddr) + bit - 1L;
            return BA.ObjectToString(row.GetDefault("dataType", "")) + " " + rawAddr + "\u2013" + BA.NumberToString(base);
        }
        return "Adresse " + BA.ObjectToString(row.GetDefault("address", ""));
    }

    /**
     * Returns the number of registers a value occupies: 4 for the 64-bit types and 2 for the
     * 32-bit types. Any other type uses the length field clamped to 1..125, or 1 when length is
     * not numeric. LREAL is tested first because it also contains REAL. Example: UINT16 with
     * length 3 gives 3, and length 200 gives 125.
     */
    public static int registerCount(Map row) throws Exception
    {
        String dataType = ("" + BA.ObjectToString(row.GetDefault("dataType", "UINT16"))).trim().toUpperCase(Common.stringLocale);
        if (dataType.contains("LREAL") || dataType.contains("FLOAT64") || dataType.contains("DOUBLE")) return 4;
        if (dataType.contains("REAL") || dataType.contains("FLOAT") || dataType.contains("DINT")
            || dataType.contains("UDINT") || dataType.contains("DWORD") || dataType.contains("INT32") || dataType.contains("UINT32")) return 2;
        String raw = ("" + BA.ObjectToString(row.GetDefault("length", "1"))).trim();
        if (Common.IsNumber(raw)) return (int)Common.Max(1, Common.Min(125, Double.parseDouble(raw)));
        return 1;
    }

    /**
     * A row takes part in register overlap checks when its driver names Modbus or matches the one
     * further listed driver id, or when its register type names a Modbus table. The driver key
     * falls back to driver when driverId is absent.
     */
    public static boolean isRegisterRow(Map row) throws Exception
    {
        String driver = ("" + BA.ObjectToString(row.GetDefault("driverId", row.GetDefault("driver", "")))).trim().toLowerCase(Common.stringLocale);
        String regType = ("" + BA.ObjectToString(row.GetDefault("registerType", ""))).trim().toLowerCase(Common.stringLocale);
        return driver.contains("modbus") || driver.equals("evvibex-connect") || regType.contains("holding") ||
            regType.contains("input") || regType.contains("coil") || regType.contains("discrete");
    }

	/**
	 * Looks up a UI caption in the caller's text map when defaults are enabled, falling back to
	 * the German key itself; with defaults off the key is returned unchanged.
	 */
	public static String displayText(String key) throws Exception {
        if (_defaultsenabled && _textdefaults.IsInitialized()) {
            return anywheresoftware.b4a.BA.ObjectToString(_textdefaults.GetDefault(key, key));
        }
	    return key;
	}

	/**
	 * Validates before closing. It refreshes the row tints, then either shows the first error
	 * inline and in a dialog and returns false, or shows a success line and returns true.
	 */
	public static boolean showValidation() throws Exception {
		 String result = checkTableRows();
		 JavaObject helper = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject());
		 helper.RunMethod("refreshCommunicationEditorValidation", (Object[])(anywheresoftware.b4a.keywords.Common.Null));
		 if (!result.equals("")) {
			 helper.RunMethod("showCommunicationEditorValidationMessage", new Object[]{(Object)("Schließen nicht möglich · " + result.replace("\n", " ")), (Object)(anywheresoftware.b4a.keywords.Common.False)});
			 _fx.Msgbox(_editorform, "Schließen nicht möglich:\n" + result, "SPS-Tabelle");
			 return false;
		 }
		 helper.RunMethod("showCommunicationEditorValidationMessage", new Object[]{(Object)("✓ Tabelle ist gültig · " + anywheresoftware.b4a.BA.NumberToString(_tablerows.getSize()) + " Zeilen"), (Object)(anywheresoftware.b4a.keywords.Common.True)});
		 return true;
	}

	/**
	 * Runs the same check as showValidation but only reports the result; it blocks nothing.
	 */
	public static String _validatetable_click() throws Exception {
		 String result = checkTableRows();
		 JavaObject helper = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject());
		 helper.RunMethod("refreshCommunicationEditorValidation", (Object[])(anywheresoftware.b4a.keywords.Common.Null));
		 if (result.equals("")) {
			 helper.RunMethod("showCommunicationEditorValidationMessage", new Object[]{(Object)("✓ Tabelle ist gültig · " + anywheresoftware.b4a.BA.NumberToString(_tablerows.getSize()) + " Zeilen"), (Object)(anywheresoftware.b4a.keywords.Common.True)});
		 } else {
			 helper.RunMethod("showCommunicationEditorValidationMessage", new Object[]{(Object)("Prüfung fehlgeschlagen · " + result.replace("\n", " ")), (Object)(anywheresoftware.b4a.keywords.Common.False)});
			 _fx.Msgbox(_editorform, result, "SPS-Tabelle prüfen");
		 }
		return "";
	}

	/**
	 * Returns the first problem as a message with a 1-based row number, or "" when every row
	 * passes. Checking stops at the first failing row. An empty table skips the loop because
	 * lastRow is -1, and goes straight to findAddressOverlap.
	 */
	public static String checkTableRows() throws Exception {
		Map currentRow = null;
		Object currentEndpointError = null;
		int row = 0;
		String deviceName = "";
		String symbolName = "";
		String address = "";
		String dataType = "";
		String symbolKey = "";
		String host = "";
		String addressKey = "";
		int duplicateRow = 0;
		String overlapError = "";
		Map seenSymbols = new Map();
		seenSymbols.Initialize();
		Map seenAddresses = new Map();
		seenAddresses.Initialize();
		JavaObject helper = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject());
		int lastRow = _tablerows.getSize() - 1;
		for (row = 0; row <= lastRow; row++) {
			currentRow = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _tablerows.Get(row));
			deviceName = ("" + anywheresoftware.b4a.BA.ObjectToString(currentRow.GetDefault("deviceName", ""))).trim();
			symbolName = ("" + anywheresoftware.b4a.BA.ObjectToString(currentRow.GetDefault("name", ""))).trim();
			address = ("" + anywheresoftware.b4a.BA.ObjectToString(currentRow.GetDefault("address", ""))).trim();
			dataType = ("" + anywheresoftware.b4a.BA.ObjectToString(currentRow.GetDefault("dataType", ""))).trim();
			if (deviceName.equals("") || symbolName.equals("") || address.equals("") || dataType.equals("")) {
				return "Zeile " + BA.NumberToString(row + 1) + ": SPS/Gerät, Symbol, Adresse und Datentyp sind Pflichtfelder.";
			}
			currentEndpointError = helper.RunMethod("communicationEndpointError", new Object[]{currentRow.getObject()});
			if (!anywheresoftware.b4a.BA.ObjectToString(currentEndpointError).equals("")) {
				return "Zeile " + anywheresoftware.b4a.BA.NumberToString((row + 1)) + ": " + anywheresoftware.b4a.BA.ObjectToString(currentEndpointError);
			}
			// Symbols must be unique per device, compared case-insensitively after trimming:
			// PLC|Temp and plc|TEMP clash, while the same name on two devices is allowed.
			symbolKey = deviceName + "|" + symbolName;
			symbolKey = symbolKey.toLowerCase(anywheresoftware.b4a.keywords.Common.stringLocale);
			if (seenSymbols.ContainsKey(symbolKey)) {
				return "Zeile " + anywheresoftware.b4a.BA.NumberToString((row + 1)) + ": Symbol '" + symbolName + "' ist doppelt vorhanden.";
			}
			seenSymbols.Put((Object)(symbolKey), (Object)(anywheresoftware.b4a.keywords.Common.True));
			host = ("" + anywheresoftware.b4a.BA.ObjectToString(currentRow.GetDefault("ipAddress", ""))).trim();
			if (host.equals("")) {
				host = deviceName;
			}
			// Key identifying one register of one participant: host, port, unit, register type and address
			addressKey = (host + "|" + anywheresoftware.b4a.BA.ObjectToString(currentRow.GetDefault("port", "")) + "|" + anywheresoftware.b4a.BA.ObjectToString(currentRow.GetDefault("unitId", "")) + "|" + anywheresoftware.b4a.BA.ObjectToString(currentRow.GetDefault("registerType", "")) + "|" + address).trim().toLowerCase(anywheresoftware.b4a.keywords.Common.stringLocale);
			// The stored value is the 1-based row of the first use, so the message names both
			// rows. The key compares raw text, so 40010 and 400010 pass here even though both are
			// offset 9; findAddressOverlap catches that afterwards.
			if (seenAddresses.ContainsKey(addressKey)) {
				duplicateRow = (int) BA.ObjectToNumber(seenAddresses.Get((Object)(addressKey)));
				return "Zeile " + anywheresoftware.b4a.BA.NumberToString((row + 1)) + ": Adresse '" + address + "' ist für diesen Teilnehmer und diese Registerart bereits in Zeile " + anywheresoftware.b4a.BA.NumberToString(duplicateRow) + " vergeben.";
			}
			seenAddresses.Put((Object)(addressKey), (Object)(row + (1)));
		}
		// The range overlap check runs only after every row has passed the checks above, so its
		// message can only come last.
		overlapError = findAddressOverlap();
		if (!overlapError.equals("")) {
			return overlapError;
		}
		return "";
	}

	/**
	 * Writes the table as semicolon CSV with a fixed German header and the seventeen fields in
	 * save order. Validation runs first and blocks the write with an inline and a dialog message.
	 * Only a successful write updates _java_csvpath and _tablefolder, so later saves reuse that
	 * path; a failed write shows the error and keeps both.
	 */
	public static String saveCommunicationCsv(String filePath) throws Exception {
		String validationMessage = checkTableRows();

		if (!validationMessage.equals("")) {
			JavaObject helper = (JavaObject)AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), getObject());
			helper.RunMethod("showCommunicationEditorValidationMessage", new Object[] {((Object)("Speichern nicht möglich · " + validationMessage.replace("\n", " "))), ((Object)(false))});
			JFX.Msgbox(_editorform, "Speichern nicht möglich:\n" + validationMessage, "SPS-Tabelle");
		
			return "";
		}

		try {
			StringBuilderWrapper content = new StringBuilderWrapper();

			content.Initialize();
			content.Append("SPS/Gerät;Symbol;Adresse;Datentyp;Länge;Einheit;Beschreibung;IP-Adresse;Port;Unit-ID;Registerart;Funktionscode;Zugriff;Byte-Reihenfolge;Wort-Reihenfolge;Treiber;Simulationswert").Append("\n");

			Map row = new Map();
			String[] fields = new String[] {"deviceName", "name", "address", "dataType", "length", "unit", "description", "ipAddress", "port", "unitId", "registerType", "functionCode", "access", "byteOrder", "wordOrder", "driverId", "simulationValue"};

			BA.IterableList rowsIter = _tablerows;
			int size = rowsIter.getSize();

			for (int i = 0; i < size; i++) {
				row = (Map)AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map) rowsIter.Get(i));

				for (String field : fields) {
					Object value = row.GetDefault(field, "");

					// A blank simulation value is written as 0, the same value readSymbolCsv would
					// fill in.
					if (field.equals("simulationValue") && BA.ObjectToString(value).trim().equals("")) {
						value = "0";
					}

					content.Append(_quotecsvvalue(value));

					// No separator follows the last field, simulationValue, so each line has
					// sixteen semicolons outside quoted values, matching the header.
					if (!field.equals("simulationValue")) {
						content.Append(";");
					}
				}

				content.Append("\n");
			}

			anywheresoftware.b4a.objects.streams.File.WriteString(File.GetFileParent(filePath), File.GetName(filePath), content.ToString());
			_java_csvpath = filePath;
			_tablefolder = File.GetFileParent(filePath);
			communicationSaved = true;
			_java_statuslabel.setText("");
			JFX.Msgbox(_editorform, displayText("Die SPS-Tabelle wurde erfolgreich gespeichert:") + "\n" + File.GetName(filePath), displayText("Speichern erfolgreich"));
		}
		catch (Exception e) {
			ba.setLastException(e);
		
			JFX.Msgbox(_editorform, "CSV konnte nicht gespeichert werden:\n" + anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage(), "SPS-Tabelle");
		
		}
		return "";
	}

	/**
	 * Throws so that the error aborts the B4X-side caller, which sees it as an exception.
	 */
	public static void throwCommunicationCsvError(String message) {
		throw new IllegalArgumentException(message);
	}

	/**
	 * False for null, for a missing path and for a path that names a file.
	 */
	public static boolean communicationFolderExists(String folderPath) {
		return folderPath != null && new java.io.File(folderPath).isDirectory();
	}

	/**
	 * Builds the JavaFX table inside parent. It installs context menus on the search and replace
	 * fields and the key filter, then adds a fixed-width row number column, one column per key in
	 * communicationKeys order, the check column and the row factory. Header indices 0 to 18 are
	 * read in order, so headers needs at least nineteen entries.
	 */
	public static void createCommunicationEditor(Pane parent, TextField searchField, TextField replaceField, String[] headers) {
		communicationSearchField = searchField;
		communicationReplaceField = replaceField;
		installTextContextMenu(communicationSearchField);
		installTextContextMenu(communicationReplaceField);

		communicationEditor = new TableView<java.util.Map<String, Object>>();
		communicationEditor.setEditable(true);
		// Multiple selection lets copy, cut, delete and duplicate act on several rows at once.
		communicationEditor.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		communicationEditor.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
		communicationEditor.setStyle(
				"-fx-background-color:#10161c;" +
						"-fx-control-inner-background:#10161c;" +
						"-fx-table-cell-border-color:#303b47;" +
						"-fx-text-background-color:#f1f5f7;" +
						"-fx-selection-bar:#177f72;" +
						"-fx-selection-bar-non-focused:#145f58;" +
						"-fx-selection-bar-text:#f1f5f7;");

		installCommunicationShortcuts();

		TableColumn numberColumn = new TableColumn(headers[0]);
		numberColumn.setPrefWidth(52);
		numberColumn.setMinWidth(52);
		numberColumn.setMaxWidth(52);
		numberColumn.setSortable(false);
		numberColumn.setReorderable(false);
		numberColumn.setEditable(false);
		// Row numbers come from the item's position, so they renumber after any insert or delete
		// once the table refreshes.
		numberColumn.setCellValueFactory(param -> rowNumberCellValue((TableColumn.CellDataFeatures) param));
		communicationEditor.getColumns().add(numberColumn);

		addTextColumn(headers[1], "deviceName", 150);
		addTextColumn(headers[2], "name", 190);
		addTextColumn(headers[3], "address", 160);
		addTextColumn(headers[4], "simulationValue", 125);

		addComboColumn(headers[5], "dataType", 110,
				new String[] {"BOOL", "BYTE", "SINT", "USINT", "INT", "UINT", "INT16", "UINT16",
						"DINT", "UDINT", "INT32", "UINT32", "WORD", "DWORD", "REAL", "FLOAT",
						"LREAL", "DOUBLE", "STRING"});

		addTextColumn(headers[6], "length", 65);
		addTextColumn(headers[7], "unit", 80);
		addTextColumn(headers[8], "description", 220);
		addTextColumn(headers[9], "ipAddress", 230);
		addTextColumn(headers[10], "port", 70);
		addTextColumn(headers[11], "unitId", 70);

		addComboColumn(headers[12], "registerType", 150,
				new String[] {"Coil", "Discrete Input", "Holding Register", "Input Register", "Datenbaustein", "Merker", "Eingang", "Ausgang", "OPC UA Node"});

		addTextColumn(headers[13], "functionCode", 110);
		addComboColumn(headers[14], "access", 130, new String[] {"Lesen", "Schreiben", "Lesen/Schreiben"});
		addComboColumn(headers[15], "byteOrder", 130, new String[] {"Big Endian", "Little Endian", "ABCD", "BADC", "CDAB", "DCBA"});
		addComboColumn(headers[16], "wordOrder", 130, new String[] {"Big Endian", "Little Endian", "High Word zuerst", "Low Word zuerst"});
		addComboColumn(headers[17], "driverId", 130, new String[] {"modbus-direct", "s7-moka7", "opc-ua", "auto"});

		TableColumn validationColumn = new TableColumn(headers[18]);
		validationColumn.setEditable(false);
		validationColumn.setPrefWidth(170);
		validationColumn.setCellValueFactory(param -> validationCellValue((TableColumn.CellDataFeatures) param));
		communicationEditor.getColumns().add(validationColumn);

		// Each row tints itself from validationText and sets the paste target when clicked.
		communicationEditor.setRowFactory(table -> createEditorRow((TableView) table));

		// setAll replaces whatever the pane held, so a rebuild leaves only the new table.
		parent.getChildren().setAll(communicationEditor);
		AnchorPane.setTopAnchor(communicationEditor, 0.0);
		AnchorPane.setRightAnchor(communicationEditor, 0.0);
		AnchorPane.setBottomAnchor(communicationEditor, 0.0);
		AnchorPane.setLeftAnchor(communicationEditor, 0.0);

		// The window-level shortcuts need the scene; when parent has none yet, the call does
		// nothing.
		installCommunicationWindowShortcuts(parent.getScene());
		// header nodes only exist once the table has been laid out
		Platform.runLater(() -> styleCommunicationEditorHeaders());
	}

	/**
	 * Restyles header nodes found by CSS class. A table that has not been laid out has no such
	 * nodes, which is why callers run this later on the FX thread.
	 */
	private static void styleCommunicationEditorHeaders() {
		if (communicationEditor == null) {
			return;
		}

		for (Node header : communicationEditor.lookupAll(".column-header-background")) {
			header.setStyle("-fx-background-color:#202832;");
		}
		for (Node header : communicationEditor.lookupAll(".column-header")) {
			header.setStyle("-fx-background-color:#202832;-fx-border-color:#34424e;-fx-border-width:0 1 1 0;");
		}
		for (Node title : communicationEditor.lookupAll(".column-header .label")) {
			title.setStyle("-fx-text-fill:#55d6be;-fx-font-weight:bold;-fx-alignment:center-left;");
		}
		for (Node filler : communicationEditor.lookupAll(".filler")) {
			filler.setStyle("-fx-background-color:#202832;-fx-border-color:#34424e;");
		}
	}

	/**
	 * Copies each row map into a new LinkedHashMap, so later edits to the live rows do not alter
	 * the snapshot; with no source list the snapshot is empty.
	 */
	private static java.util.List<java.util.Map<String, Object>> snapshotCommunicationRows() {
		java.util.List<java.util.Map<String, Object>> snapshot = new ArrayList<java.util.Map<String, Object>>();
		if (communicationSourceRows != null) {
			for (java.util.Map<String, Object> source : communicationSourceRows) {
				snapshot.add(new LinkedHashMap<String, Object>(source));
			}
		}
		return snapshot;
	}

	/**
	 * Pushes a snapshot of the current rows before a change. A new edit clears redo, because the
	 * redo states belong to the history that this edit replaces.
	 */
	private static void rememberCommunicationEdit() {
		communicationUndo.push(snapshotCommunicationRows());
		// keep at most 30 undo steps
		while (communicationUndo.size() > 30) {
			communicationUndo.removeLast();
		}
		communicationRedo.clear();
	}

    /**
     * Public entry point that _remember_edit reaches through the reflective call.
     */
    public static void rememberCommunicationEditorEdit() {
        rememberCommunicationEdit();
    }

    public static void resetCommunicationEditorHistory() {
        communicationUndo.clear();
        communicationRedo.clear();
    }
    /**
     * Puts the snapshot rows into the shared list in place rather than swapping the list, so
     * _tablerows and the caller see the restored rows. The items are rebuilt because the table
     * holds its own copy of the list.
     */
    private static void restoreCommunicationRows(java.util.List<java.util.Map<String, Object>> rows) {
        if (communicationSourceRows == null) return;
        communicationSourceRows.clear();
        communicationSourceRows.addAll(rows);
        communicationEditor.setItems(FXCollections.observableArrayList(communicationSourceRows));
        communicationEditor.refresh();
    }

    /**
     * Moves the current state to redo and restores the newest undo snapshot; nothing happens when
     * the stack is empty.
     */
    private static void undoCommunicationEdit() {
        if (communicationUndo.isEmpty()) return;
        communicationRedo.push(snapshotCommunicationRows());
        restoreCommunicationRows(communicationUndo.pop());
    }

    private static void redoCommunicationEdit() {
        if (communicationRedo.isEmpty()) return;
        communicationUndo.push(snapshotCommunicationRows());
        restoreCommunicationRows(communicationRedo.pop());
    }

    /**
     * Copies the selected rows to the clipboard as text, one line per row and one tab-separated
     * field per key in communicationKeys order. Tabs and line breaks inside values become spaces
     * so the text pastes back with the same shape. With cut, the rows are then removed after an
     * undo snapshot.
     */
    private static void copyCommunicationRows(boolean cut) {
        java.util.List<java.util.Map<String, Object>> rows = selectedCommunicationEditorRows();
        if (rows.isEmpty()) return;
        StringBuilder builder = new StringBuilder();
        for (java.util.Map<String, Object> row : rows) {
            if (builder.length() > 0) builder.append('\n');
            for (int index = 0; index < communicationKeys.size(); index++) {
                if (index > 0) builder.append('\t');
                builder.append(text(row, communicationKeys.get(index)).replace("\t", " ").replace("\r", " ").replace("\n", " "));
            }
        }
        ClipboardContent content = new ClipboardContent();
        content.putString(builder.toString());
        Clipboard.getSystemClipboard().setContent(content);
        if (cut && communicationSourceRows != null) {
            rememberCommunicationEdit();
            communicationSourceRows.removeAll(rows);
            communicationEditor.setItems(FXCollections.observableArrayList(communicationSourceRows));
        }
    }

    /**
     * Inserts one new row per non-blank clipboard line. The position is the paste target if one is
     * set, capped at the row count; otherwise after the selected row, or at the end. Each row
     * starts as _java_newsymbol and then takes the tab-separated fields in communicationKeys
     * order; extra fields are dropped and missing ones keep the defaults.
     */
    private static void pasteCommunicationRows() {
        String clipboard = Clipboard.getSystemClipboard().getString();
        if (clipboard == null || clipboard.trim().isEmpty() || communicationSourceRows == null) return;
        rememberCommunicationEdit();
        int selected = communicationEditor.getSelectionModel().getSelectedIndex();
        // Example: with no target and row 2 selected the index is 3; with target 10 in a six-row
        // table the rows go to index 6, the end.
        int insertionIndex = communicationPasteTarget >= 0
                ? Math.min(communicationPasteTarget, communicationSourceRows.size())
                : (selected < 0 ? communicationSourceRows.size() : selected + 1);
        int firstInsertedRow = insertionIndex;
        for (String line : clipboard.split("\\R", -1)) {
            if (line.trim().isEmpty()) continue;
            // The -1 limit keeps trailing empty fields, so a line ending in a tab sets that key to
            // an empty string instead of keeping the default.
            String[] parts = line.split("\\t", -1);
            java.util.Map<String, Object> row;
            try {
                // Falls back to an empty map if building the defaults fails, so the paste still
                // inserts the pasted fields.
                row = new LinkedHashMap<>((java.util.Map) _java_newsymbol().getObject());
            } catch (Exception error) {
                row = new LinkedHashMap<>();
            }
            for (int index = 0; index < parts.length && index < communicationKeys.size(); index++) {
                row.put(communicationKeys.get(index), parts[index]);
            }
            communicationSourceRows.add(insertionIndex++, row);
        }
        communicationEditor.setItems(FXCollections.observableArrayList(communicationSourceRows));
        communicationEditor.refresh();
        clearCommunicationPasteMarker();
        communicationEditor.getSelectionModel().clearSelection();
        for (int index = firstInsertedRow; index < insertionIndex; index++) {
            communicationEditor.getSelectionModel().select(index);
        }
        if (firstInsertedRow < communicationEditor.getItems().size()) {
            communicationEditor.scrollTo(firstInsertedRow);
        }
        // The next paste continues after the inserted block, so repeated pastes stay in order; the
        // status shows that target 1-based.
        communicationPasteTarget = insertionIndex;
        setCommunicationEditorStatus((insertionIndex - firstInsertedRow) + " Zeile(n) eingefügt"
                + " · nächstes Ziel: Zeile " + (insertionIndex + 1));
    }

    /**
     * Removes the highlight from the marked row and forgets it.
     */
    private static void clearCommunicationPasteMarker() {
        if (communicationPasteMarker != null) {
            communicationPasteMarker.setStyle("");
        }
        communicationPasteMarker = null;
    }

    /**
     * Clicking a filled row makes the next paste go after it: clicking row index 4, shown as 5,
     * sets the target to 5. Clicking the empty area below the rows clears the selection, targets
     * the end and highlights that empty row.
     */
    private static void selectCommunicationPasteTarget(TableRow<java.util.Map<String, Object>> row) {
        clearCommunicationPasteMarker();
        if (row == null || row.isEmpty()) {
            communicationEditor.getSelectionModel().clearSelection();
            communicationPasteTarget = communicationEditor.getItems().size();
            communicationPasteMarker = row;
            if (row != null) {
                row.setStyle("-fx-background-color:rgba(85,214,190,0.16);"
                        + "-fx-border-color:#55d6be;-fx-border-width:1 0 1 0;");
            }
            setCommunicationEditorStatus("Einfügeziel: Tabellenende · Zeile "
                    + (communicationPasteTarget + 1));
        } else {
            communicationPasteTarget = row.getIndex() + 1;
            setCommunicationEditorStatus("Einfügeziel: nach Zeile " + (row.getIndex() + 1));
        }
    }

    /**
     * Shows a plain message and removes any validation styling or tooltip left by
     * showCommunicationEditorValidationMessage; does nothing before the label exists.
     */
    private static void setCommunicationEditorStatus(String message) {
        if (_java_statuslabel == null || !_java_statuslabel.IsInitialized()) return;
        _java_statuslabel.setText(message);
        Label label = _java_statuslabel.getObject();
        label.setStyle("-fx-background-color:transparent;-fx-border-color:transparent;"
                + "-fx-padding:0;-fx-font-size:12px;-fx-font-weight:normal;");
        label.setTooltip(null);
        label.setTextFill(Color.web("#f1f5f7"));
    }

    /**
     * Shows a message in the status label with success or error styling chosen by valid. The text
     * is repeated as a tooltip, since a long message may not fit the label width.
     */
    public static void showCommunicationEditorValidationMessage(String message, boolean valid) {
        setCommunicationEditorStatus(message == null ? "" : message);
        if (_java_statuslabel == null || !_java_statuslabel.IsInitialized()) return;
        Label label = _java_statuslabel.getObject();
        label.setTextFill(Color.web(valid ? "#70ead5" : "#ff8791"));
        label.setStyle(valid
                ? "-fx-background-color:rgba(35,188,162,0.18);-fx-border-color:#23bca2;"
                  + "-fx-border-width:2;-fx-border-radius:6;-fx-background-radius:6;"
                  + "-fx-padding:4 10 4 10;-fx-font-size:14px;-fx-font-weight:bold;"
                : "-fx-background-color:rgba(224,82,94,0.20);-fx-border-color:#ef6672;"
                  + "-fx-border-width:2;-fx-border-radius:6;-fx-background-radius:6;"
                  + "-fx-padding:4 10 4 10;-fx-font-size:14px;-fx-font-weight:bold;");
        Tooltip tooltip = new Tooltip(label.getText());
        label.setTooltip(tooltip);
    }

    /**
     * Reports the validation result of one row, prefixed with its 1-based position when the row is
     * in the shared list.
     */
    private static void showCommunicationRowValidation(java.util.Map<String, Object> row) {
        if (row == null) return;
        int index = communicationSourceRows == null ? -1 : communicationSourceRows.indexOf(row);
        String error = validationText(row);
        String prefix = index >= 0 ? "Zeile " + (index + 1) + ": " : "";
        showCommunicationEditorValidationMessage(error.isEmpty() ? "✓ " + prefix + "gültig" : prefix + error,
                error.isEmpty());
    }

    /**
     * Writes a cell value into the row map; a null value counts as empty. The undo snapshot is
     * taken only when the text actually changes, so leaving a cell untouched adds no undo step.
     * The whole table refreshes because one edit can change the result for other rows, for example
     * through a duplicate symbol.
     */
    private static void commitCommunicationCell(java.util.Map<String, Object> row, String key, String value) {
        String safeValue = value == null ? "" : value;
        if (!Objects.equals(text(row, key), safeValue)) {
            rememberCommunicationEdit();
            row.put(key, safeValue);
        }
        communicationEditor.refresh();
        showCommunicationRowValidation(row);
    }

    /**
     * Delete-key counterpart of the Delete button, without its confirmation dialog; the undo
     * snapshot makes it reversible.
     */
    private static void deleteCommunicationRows() {
        java.util.List<java.util.Map<String, Object>> rows = selectedCommunicationEditorRows();
        if (rows.isEmpty() || communicationSourceRows == null) return;
        rememberCommunicationEdit();
        communicationSourceRows.removeAll(rows);
        communicationEditor.setItems(FXCollections.observableArrayList(communicationSourceRows));
    }

    /**
     * A filter rather than a handler, so Tab and the shortcuts are seen before the table or an
     * editing cell acts on them.
     */
    private static void installCommunicationShortcuts() {
        communicationEditor.addEventFilter(KeyEvent.KEY_PRESSED, e -> handleEditorKey(e));
    }

    private static void installCommunicationWindowShortcuts(Scene scene) {
        if (scene == null) return;
        scene.addEventFilter(KeyEvent.KEY_PRESSED, e -> handleWindowKey(scene, e));
    }

    /**
     * Missing keys and null values read as an empty string; any other value uses its string form.
     */
    private static String text(java.util.Map<String, Object> row, String key) {
        Object value = row.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static String communicationEndpointError(java.util.Map<String, Object> row) {
        String value = text(row, "ipAddress").trim();
        if (value.isEmpty()) return "";
        try {
            if (value.contains("://")) {
                URI uri = new URI(value);
                if (uri.getHost() == null || uri.getHost().trim().isEmpty()) {
                    return "IP-Adresse / Endpoint ist ungültig: " + value;
                }
                if (uri.getPort() > 65535) {
                    return "Port im Endpoint ist ungültig: " + value;
                }
                return "";
            }
        } catch (Exception error) {
            return "IP-Adresse / Endpoint ist ungültig: " + value;
        }
        if (value.matches("[0-9.]+")) {
            String[] parts = value.split("\\.", -1);
            if (parts.length != 4) return "IPv4-Adresse ist ungültig: " + value;
            for (String part : parts) {
                if (part.isEmpty() || part.length() > 3) return "IPv4-Adresse ist ungültig: " + value;
                try {
                    int number = Integer.parseInt(part);
                    if (number < 0 || number > 255) return "IPv4-Adresse ist ungültig: " + value;
                } catch (NumberFormatException error) {
                    return "IPv4-Adresse ist ungültig: " + value;
                }
            }
            return "";
        }
        if (!value.matches("(?i)[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?"
                + "(?:\\.[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?)*")) {
            return "Hostname ist ungültig: " + value;
        }
        return "";
    }

    /**
     * Menu item that runs command when chosen; the event itself is not used.
     */
    private static MenuItem contextItem(String caption, Runnable command) {
        MenuItem item = new MenuItem(caption);
        item.setStyle("-fx-text-fill:#f1f5f7;");
        item.setOnAction(e -> runContextItem(command, e));
        return item;
    }

    /**
     * Replaces the default text context menu with a dark one offering undo, cut, copy, paste,
     * delete and select all; null controls are skipped.
     */
    private static void installTextContextMenu(TextInputControl control) {
        if (control == null) return;
        ContextMenu menu = new ContextMenu();
        menu.setStyle("-fx-background-color:#202832;-fx-border-color:#34424e;-fx-border-width:1;");
        menu.getItems().addAll(
                contextItem("Rückgängig", control::undo),
                new SeparatorMenuItem(),
                contextItem("Ausschneiden", control::cut),
                contextItem("Kopieren", control::copy),
                contextItem("Einfügen", control::paste),
                contextItem("Löschen", () -> control.replaceSelection("")),
                new SeparatorMenuItem(),
                contextItem("Alles auswählen", control::selectAll));
        control.setContextMenu(menu);
    }

    /**
     * Case-insensitive containment using the root locale; an empty or null fragment never matches.
     */
    private static boolean containsIgnoreCase(String source, String fragment) {
        return source != null && fragment != null && !fragment.isEmpty()
                && source.toLowerCase(Locale.ROOT).contains(fragment.toLowerCase(Locale.ROOT));
    }

    /**
     * Searches the rows after the selected one, wrapping around, and selects, focuses and scrolls
     * to the first row with a field containing fragment. With five rows and row 3 selected the
     * order is 4, 0, 1, 2, 3, so the current row comes last; with no selection (-1) the search
     * starts at row 0. Within a row the first matching key wins.
     */
    public static boolean findNextCommunicationEditor(String fragment) {
        if (communicationEditor == null || fragment == null || fragment.trim().isEmpty()) return false;
        int size = communicationEditor.getItems().size();
        if (size == 0) return false;
        int start = communicationEditor.getSelectionModel().getSelectedIndex();
        for (int offset = 1; offset <= size; offset++) {
            int row = (start + offset + size) % size;
            java.util.Map<String, Object> item = communicationEditor.getItems().get(row);
            for (int column = 0; column < communicationKeys.size(); column++) {
                if (containsIgnoreCase(text(item, communicationKeys.get(column)), fragment)) {
                    // table columns are shifted by one against the key list
                    communicationEditor.getSelectionModel().clearAndSelect(row);
                    communicationEditor.getFocusModel().focus(row,
                            communicationEditor.getColumns().get(column + 1));
                    communicationEditor.scrollTo(row);
                    communicationEditor.scrollToColumn(communicationEditor.getColumns().get(column + 1));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces every occurrence of search in source regardless of case; quoting makes both texts
     * literal, so dots or dollar signs are not read as regex syntax.
     */
    private static String replaceIgnoreCase(String source, String search, String replacement) {
        return source.replaceAll("(?i)" + Pattern.quote(search),
                Matcher.quoteReplacement(replacement == null ? "" : replacement));
    }

    /**
     * Replaces text within one field of the selected row. It tries the focused column's field
     * first if that field contains the text, otherwise the first such field in communicationKeys
     * order. Every occurrence in that one field is replaced. Returns false when no row is selected
     * or nothing matches.
     */
    public static boolean replaceCurrentCommunicationEditor(String search, String replacement) {
        if (communicationEditor == null || search == null || search.isEmpty()) return false;
        int row = communicationEditor.getSelectionModel().getSelectedIndex();
        if (row < 0) return false;
        java.util.Map<String, Object> item = communicationEditor.getItems().get(row);
        // The focused column index minus one gives the key index because column 0 is the row
        // number; the check column falls past the key list and is skipped.
        int preferred = communicationEditor.getFocusModel().getFocusedCell().getColumn() - 1;
        if (preferred >= 0 && preferred < communicationKeys.size()) {
            String key = communicationKeys.get(preferred);
            String value = text(item, key);
            if (containsIgnoreCase(value, search)) {
                rememberCommunicationEdit();
                item.put(key, replaceIgnoreCase(value, search, replacement));
                communicationEditor.refresh();
                return true;
            }
        }
        for (String key : communicationKeys) {
            String value = text(item, key);
            if (containsIgnoreCase(value, search)) {
                rememberCommunicationEdit();
                item.put(key, replaceIgnoreCase(value, search, replacement));
                communicationEditor.refresh();
                return true;
            }
        }
        return false;
    }

    /**
     * Counts matching fields first so that a search without hits leaves no undo step, then
     * replaces in every field of every row in the shared list.
     */
    public static int replaceAllCommunicationEditor(String search, String replacement) {
        if (communicationSourceRows == null || search == null || search.isEmpty()) return 0;
        int count = 0;
        for (java.util.Map<String, Object> item : communicationSourceRows) {
            for (String key : communicationKeys) if (containsIgnoreCase(text(item, key), search)) count++;
        }
        if (count == 0) return 0;
        rememberCommunicationEdit();
        for (java.util.Map<String, Object> item : communicationSourceRows) {
            for (String key : communicationKeys) {
                String value = text(item, key);
                if (containsIgnoreCase(value, search)) item.put(key, replaceIgnoreCase(value, search, replacement));
            }
        }
        communicationEditor.refresh();
        return count;
    }

    /**
     * Visible columns marked editable, in display order; the row number and check columns are left
     * out because they are not editable.
     */
    private static java.util.List<TableColumn<java.util.Map<String, Object>, ?>> communicationEditableColumns() {
        java.util.List<TableColumn<java.util.Map<String, Object>, ?>> columns = new ArrayList<>();
        if (communicationEditor == null) return columns;
        for (TableColumn<java.util.Map<String, Object>, ?> column : communicationEditor.getVisibleLeafColumns()) {
            if (column.isEditable()) columns.add(column);
        }
        return columns;
    }

    /**
     * Walks up from the focused node to the table cell that contains it, or returns null.
     */
    private static TableCell<?, ?> communicationFocusedCell(Node node) {
        while (node != null && !(node instanceof TableCell<?, ?>)) node = node.getParent();
        return node instanceof TableCell<?, ?> ? (TableCell<?, ?>) node : null;
    }

    /**
     * Moves editing to the next editable cell on Tab, or to the previous one on Shift+Tab. The
     * position comes from the editing cell, else from the focused cell. A cell being edited first
     * commits its current text or combo value, so the typed value is kept when editing moves on.
     */
    private static void handleCommunicationTab(javafx.scene.input.KeyEvent event) {
        if (communicationEditor == null) return;
        TablePosition<java.util.Map<String, Object>, ?> position = communicationEditor.getEditingCell();
        if (position == null || position.getRow() < 0 || position.getTableColumn() == null) {
            position = communicationEditor.getFocusModel().getFocusedCell();
        }
        if (position == null || position.getRow() < 0 || position.getTableColumn() == null) return;
        int row = position.getRow();
        TableColumn<java.util.Map<String, Object>, ?> column = position.getTableColumn();
        Node focusOwner = communicationEditor.getScene() == null ? null
                : communicationEditor.getScene().getFocusOwner();
        TableCell<?, ?> cell = communicationFocusedCell(focusOwner);
        if (cell != null && cell.isEditing()) {
            Object value = cell.getItem();
            if (focusOwner instanceof TextInputControl) {
                value = ((TextInputControl) focusOwner).getText();
            } else if (cell.getGraphic() instanceof ComboBox) {
                Object selected = ((ComboBox<?>) cell.getGraphic()).getValue();
                value = selected == null ? "" : String.valueOf(selected);
            }
            @SuppressWarnings({"rawtypes", "unchecked"})
            TableCell rawCell = cell;
            rawCell.commitEdit(value);
        }
        // Consumed so that the default focus traversal does not also move focus out of the table.
        event.consume();
        moveCommunicationEdit(row, column, event.isShiftDown());
    }

    /**
     * Picks the neighbour among the editable columns with wraparound and starts editing it on the
     * same row. With 17 editable columns, Tab from the last goes to the first and Shift+Tab from
     * the first goes to the last. An unknown column counts as before the first going forward and
     * as the first going backward, which lands on the last. The move runs later so the commit
     * finishes first.
     */
    private static void moveCommunicationEdit(int row,
            TableColumn<java.util.Map<String, Object>, ?> column, boolean backwards) {
        if (communicationEditor == null || row < 0 || row >= communicationEditor.getItems().size()) return;
        java.util.List<TableColumn<java.util.Map<String, Object>, ?>> columns = communicationEditableColumns();
        if (columns.isEmpty()) return;
        int columnIndex = columns.indexOf(column);
        if (columnIndex < 0) columnIndex = backwards ? 0 : -1;
        TableColumn<java.util.Map<String, Object>, ?> target = columns.get(
                backwards ? (columnIndex - 1 + columns.size()) % columns.size()
                        : (columnIndex + 1) % columns.size());
        Platform.runLater(() -> {
            communicationEditor.getSelectionModel().clearAndSelect(row);
            communicationEditor.getFocusModel().focus(row, target);
            communicationEditor.scrollToColumn(target);
            communicationEditor.edit(row, target);
        });
    }

    /**
     * Adds a text column bound to key; each cell reads its value from the row map, and commits go
     * through commitCommunicationCell.
     */
    private static void addTextColumn(String header, String key, double width) {
        TableColumn column = new TableColumn(header);
        column.setPrefWidth(width);
        column.setCellValueFactory(features -> textCellValue(key, (TableColumn.CellDataFeatures) features));
        column.setCellFactory(owner -> createTextCell((TableColumn) owner));
        column.setOnEditCommit(event -> commitTextEdit(key, (TableColumn.CellEditEvent) event));
        communicationEditor.getColumns().add(column);
    }
    /**
     * Works like addTextColumn but edits with a combo box of the given options; one options list
     * is shared by all cells of the column.
     */
    private static void addComboColumn(String header, String key, double width, String[] values) {
        TableColumn column = new TableColumn(header);
        column.setPrefWidth(width);
        column.setCellValueFactory(features -> comboCellValue(key, (TableColumn.CellDataFeatures) features));
        ObservableList<String> options = FXCollections.observableArrayList(values);
        column.setCellFactory(owner -> createComboCell(options, (TableColumn) owner));
        column.setOnEditCommit(event -> commitComboEdit(key, (TableColumn.CellEditEvent) event));
        communicationEditor.getColumns().add(column);
    }

    /**
     * Points the Java side at rows, the shared list, clears the paste target and marker, and shows
     * a fresh observable copy of the rows. B4X-side handlers call it after they change rows;
     * header styling is reapplied on a later pulse.
     */
    public static void refreshCommunicationEditor(java.util.List<java.util.Map<String, Object>> rows) {
        if (communicationEditor == null) return;
        communicationSourceRows = rows;
        communicationPasteTarget = -1;
        clearCommunicationPasteMarker();
        communicationEditor.setItems(FXCollections.observableArrayList(rows));
        communicationEditor.refresh();
        Platform.runLater(communicationtableeditor::styleCommunicationEditorHeaders);
    }

    /**
     * Returns a copy of the selected rows, so callers can remove them from the list while
     * iterating over the copy.
     */
    public static java.util.List<java.util.Map<String, Object>> selectedCommunicationEditorRows() {
        if (communicationEditor == null) return new ArrayList<>();
        return new ArrayList<>(communicationEditor.getSelectionModel().getSelectedItems());
    }

    /**
     * Selects and scrolls to the last row; nothing happens on an empty table.
     */
    public static void selectLastCommunicationEditorRow() {
        if (communicationEditor == null || communicationEditor.getItems().isEmpty()) return;
        int index = communicationEditor.getItems().size() - 1;
        communicationEditor.getSelectionModel().clearAndSelect(index);
        communicationEditor.scrollTo(index);
    }

    /**
     * Redraws every cell, which recomputes the check column and the row tints.
     */
    public static void refreshCommunicationEditorValidation() {
        if (communicationEditor != null) communicationEditor.refresh();
    }

/**
 * Combo cell that moves focus into its combo box once editing starts, so the keyboard can change
 * the value at once.
 */
public static final class CommitComboCell extends ComboBoxTableCell<java.util.Map<String, Object>, String> {
		public CommitComboCell(ObservableList<String> items) {
			super(items);
		}

		@Override
		public void startEdit() {
			super.startEdit();
			Platform.runLater(() -> {
				if (getGraphic() != null)
					getGraphic().requestFocus();
			});
		}
	}
/**
 * Text cell that commits on Enter and also when its editor loses focus, so clicking elsewhere
 * keeps the typed value. Empty rows cannot be edited.
 */
public static final class CommitTextCell extends TableCell<java.util.Map<String, Object>, String> {
		private TextField editor;

		@Override
		public void startEdit() {
			if (isEmpty())
				return;
			super.startEdit();
			// A new editor is made each time editing starts; it opens with the current value fully
			// selected so that typing replaces it.
			editor = new TextField(getItem() == null ? "" : getItem());
			installTextContextMenu(editor);
			editor.setOnAction(this::onEditAction);
			editor.focusedProperty().addListener(
					(observable, oldValue, focused) -> onFocusChanged(observable, oldValue, focused));
			setText(null);
			setGraphic(editor);
			Platform.runLater(() -> {
				editor.requestFocus();
				editor.selectAll();
			});
		}

		@Override
		public void cancelEdit() {
			super.cancelEdit();
			setGraphic(null);
			setText(getItem());
		}

		@Override
		protected void updateItem(String item, boolean empty) {
			super.updateItem(item, empty);
			if (empty) {
				setText(null);
				setGraphic(null);
			} else if (isEditing()) {
				if (editor != null)
					editor.setText(item);
				setText(null);
				setGraphic(editor);
			} else {
				setText(item);
				setGraphic(null);
			}
		}

		/**
		 * Only a loss of focus during editing commits; gaining focus does nothing.
		 */
		private void onFocusChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
			if (!newValue && isEditing())
				commitEdit(editor.getText());
		}

		private void onEditAction(ActionEvent event) {
			commitEdit(editor.getText());
		}
	}
	/**
	 * Inclusive register range of one row: endpoint is host|port|unit|function, start and end are
	 * zero-based offsets, and bit is the bit number or -1.
	 */
	private static final class ModbusEditorRange {
		final String endpoint;
		final long start;
		final long end;
		final int bit;

		ModbusEditorRange(String endpoint, long start, long end, int bit) {
			this.endpoint = endpoint;
			this.start = start;
			this.end = end;
			this.bit = bit;
		}
	}
	/**
	 * Checks the address of Modbus-like rows, chosen as in isRegisterRow; other rows only need a
	 * non-empty address. One optional bit suffix of 0 to 31 is allowed. Examples: 40010.3 passes,
	 * 40010.3.1 and .3 fail the bit format, 40010.40 fails the bit range, 70000 with no type is
	 * out of range, and twenty digits are too large.
	 */
	private static String communicationAddressError(java.util.Map<String, Object> row) {
		String address = text(row, "address").trim();
		if (address.isEmpty())
			return "Adresse fehlt";
		String driverId = text(row, "driverId").trim().toLowerCase(Locale.ROOT);
		String registerType = text(row, "registerType").trim().toLowerCase(Locale.ROOT);
		boolean modbusLike = driverId.contains("modbus") || driverId.equals("evvibex-connect")
				|| registerType.contains("holding") || registerType.contains("input")
				|| registerType.contains("coil") || registerType.contains("discrete");
		if (!modbusLike)
			return "";
		String numericAddress = address;
		int bitSeparator = address.lastIndexOf('.');
		if (bitSeparator >= 0) {
			if (bitSeparator == 0 || bitSeparator == address.length() - 1
					|| address.indexOf('.') != bitSeparator)
				return "Modbus-Adresse hat ein ungültiges Bitformat";
			numericAddress = address.substring(0, bitSeparator);
			try {
				int bit = Integer.parseInt(address.substring(bitSeparator + 1));
				if (bit < 0 || bit > 31)
					return "Bitnummer muss zwischen 0 und 31 liegen";
			} catch (NumberFormatException ignored) {
				return "Bitnummer muss numerisch sein";
			}
		}
		if (!numericAddress.matches("[0-9]+"))
			return "Modbus-Adresse muss numerisch sein";
		try {
			long numericValue = Long.parseLong(numericAddress);
			long protocolAddress = modbusEditorProtocolAddress(numericValue,
					modbusEditorFunction(row, registerType));
			return protocolAddress < 0 ? "Modbus-Adresse liegt außerhalb des gültigen Bereichs" : "";
		} catch (NumberFormatException ignored) {
			return "Modbus-Adresse ist zu groß";
		}
	}
	/**
	 * Per-row check behind the row tint, the check column and cell commit messages; returns the
	 * first problem or an empty string. The order is device, symbol, duplicate device and symbol,
	 * address, data type, endpoint, identical address text, register overlap. The duplicate checks
	 * compare against every row in the shared list, so the result can change when another row is
	 * edited.
	 */
	private static String validationText(java.util.Map<String, Object> row) {
		if (row == null)
			return "";
		if (text(row, "deviceName").trim().isEmpty())
			return "SPS/Gerät fehlt";
		if (text(row, "name").trim().isEmpty())
			return "Symbol fehlt";
		if (communicationSourceRows != null) {
			String deviceName = text(row, "deviceName").trim();
			String symbolName = text(row, "name").trim();
			for (int index = 0; index < communicationSourceRows.size(); index++) {
				java.util.Map<String, Object> other = communicationSourceRows.get(index);
				// Identity comparison skips the row itself; the reported number is the other
				// row's, 1-based.
				if (other != row && deviceName.equalsIgnoreCase(text(other, "deviceName").trim())
						&& symbolName.equalsIgnoreCase(text(other, "name").trim()))
					return "Symbol doppelt · auch in Zeile " + (index + 1);
			}
		}
		String addressError = communicationAddressError(row);
		if (!addressError.isEmpty())
			return addressError;
		if (text(row, "dataType").trim().isEmpty())
			return "Datentyp fehlt";
		if (!communicationEndpointError(row).isEmpty())
			return "Endpoint ungültig";
		if (communicationSourceRows != null) {
			String address = addressIdentity(row);
			int duplicates = 0;
			for (java.util.Map<String, Object> other : communicationSourceRows) {
				if (address.equals(addressIdentity(other)))
					duplicates++;
			}
			// The count includes the row itself, so more than one means another row has the same
			// identity.
			if (duplicates > 1)
				return "Adresse doppelt";
			String overlap = registerOverlapText(row);
			if (!overlap.isEmpty())
				return overlap;
		}
		return "";
	}
	/**
	 * Key for exact-duplicate detection, built from raw text: host (IP address or device name),
	 * port, unit id, register type and address, trimmed at the ends and lower-cased. Unlike the
	 * overlap check it does not convert addresses.
	 */
	private static String addressIdentity(java.util.Map<String, Object> row) {
		String host = text(row, "ipAddress").trim();
		if (host.isEmpty())
			host = text(row, "deviceName").trim();
		return (host + "|" + text(row, "port") + "|" + text(row, "unitId") + "|"
				+ text(row, "registerType") + "|" + text(row, "address")).trim()
				.toLowerCase(Locale.ROOT);
	}
	/**
	 * Returns Konflikt mit Zeile n for the first other row whose range on the same endpoint
	 * intersects. Identical ranges with different bit numbers are skipped, and rows without a
	 * range never conflict.
	 */
	private static String registerOverlapText(java.util.Map<String, Object> row) {
		ModbusEditorRange range = modbusEditorRange(row);
		if (range == null || communicationSourceRows == null)
			return "";
		for (int index = 0; index < communicationSourceRows.size(); index++) {
			java.util.Map<String, Object> other = communicationSourceRows.get(index);
			if (other == row)
				continue;
			ModbusEditorRange otherRange = modbusEditorRange(other);
			if (otherRange == null || !range.endpoint.equals(otherRange.endpoint)
					|| range.start > otherRange.end || otherRange.start > range.end)
				continue;
			// Different bits of the same register do not conflict
			if (range.start == otherRange.start && range.end == otherRange.end && range.bit >= 0
					&& otherRange.bit >= 0 && range.bit != otherRange.bit)
				continue;
			return "Konflikt mit Zeile " + (index + 1);
		}
		return "";
	}
	/**
	 * Builds the range of a Modbus-like row, or null when the address cannot be parsed or is out
	 * of range. Example: a holding register at 40010.3 as UINT16 on host plc1 with blank port and
	 * unit gives endpoint plc1|502|1|3, start and end 9 and bit 3; as UINT32 without a bit the
	 * range is 9 to 10.
	 */
	private static ModbusEditorRange modbusEditorRange(java.util.Map<String, Object> row) {
		String driverId = text(row, "driverId").trim().toLowerCase(Locale.ROOT);
		String registerType = text(row, "registerType").trim().toLowerCase(Locale.ROOT);
		boolean modbusLike = driverId.contains("modbus") || driverId.equals("evvibex-connect")
				|| registerType.contains("holding") || registerType.contains("input")
				|| registerType.contains("coil") || registerType.contains("discrete");
		if (!modbusLike)
			return null;
		int function = modbusEditorFunction(row, registerType);
		String address = text(row, "address").trim();
		int bitSeparator = address.lastIndexOf('.');
		int bit = -1;
		if (bitSeparator > 0 && bitSeparator < address.length() - 1) {
			try {
				// A non-numeric bit leaves bit at -1, but the suffix is still cut off before the
				// address is parsed.
				bit = Integer.parseInt(address.substring(bitSeparator + 1));
			} catch (NumberFormatException ignored) {
			}
			address = address.substring(0, bitSeparator);
		}
		long numericAddress;
		try {
			numericAddress = Long.parseLong(address);
		} catch (NumberFormatException ignored) {
			return null;
		}
		long protocolAddress = modbusEditorProtocolAddress(numericAddress, function);
		if (protocolAddress < 0)
			return null;
		int size = modbusEditorRegisterCount(row);
		String host = text(row, "ipAddress").trim().toLowerCase(Locale.ROOT);
		if (host.isEmpty())
			host = text(row, "deviceName").trim().toLowerCase(Locale.ROOT);
		String endpoint = host + "|" + defaultEditorText(row, "port", "502") + "|"
				+ defaultEditorText(row, "unitId", "1") + "|" + function;
		return new ModbusEditorRange(endpoint, protocolAddress,
				protocolAddress + size - 1, bit);
	}
	/**
	 * Expects registerType already lower-cased. It chooses by type first, then by the leading
	 * digit of the trimmed address text; for the five-digit rule the length still includes any bit
	 * suffix.
	 */
	private static int modbusEditorFunction(java.util.Map<String, Object> row, String registerType) {
		if (registerType.contains("coil"))
			return 1;
		if (registerType.contains("discrete") || registerType.contains("digital"))
			return 2;
		if (registerType.contains("holding"))
			return 3;
		if (registerType.contains("input"))
			return 4;
		String address = text(row, "address").trim();
		if (address.startsWith("4"))
			return 3;
		if (address.startsWith("3"))
			return 4;
		if (address.startsWith("1") && address.length() >= 5)
			return 2;
		return 1;
	}
	// Maps a user address (1-based or with function prefix) to the zero-based protocol offset, -1 if out of range
	private static long modbusEditorProtocolAddress(long value, int function) {
		// Coils count from 1 with no length rule, so 5 gives 4 and 1 gives 0.
		if (function == 1 && value >= 1 && value <= 65536)
			return value - 1;
		// Function 2 accepts six-digit references from 100001 and five-digit ones from 10001:
		// 100005 and 10005 both give 4.
		if (function == 2) {
			if (value >= 100001 && value <= 165536)
				return value - 100001;
			if (value >= 10001 && value <= 75536)
				return value - 10001;
		}
		if (function == 3) {
			if (value >= 400001 && value <= 465536)
				return value - 400001;
			if (value >= 40001 && value <= 105536)
				return value - 40001;
		}
		if (function == 4) {
			if (value >= 300001 && value <= 365536)
				return value - 300001;
			if (value >= 30001 && value <= 95536)
				return value - 30001;
		}
		// Values that fit no reference range pass through when they lie in 0..65535; for function
		// 3, 100 stays 100.
		return value >= 0 && value <= 65535 ? value : -1;
	}
	/**
	 * Uses the same register widths as registerCount, but length must be a plain integer: 2.5 or
	 * text counts as 1, and the result is clamped to 1..125.
	 */
	private static int modbusEditorRegisterCount(java.util.Map<String, Object> row) {
		String dataType = text(row, "dataType").trim().toUpperCase(Locale.ROOT);
		if (dataType.contains("LREAL") || dataType.contains("FLOAT64") || dataType.contains("DOUBLE"))
			return 4;
		if (dataType.contains("REAL") || dataType.contains("FLOAT") || dataType.contains("DINT")
				|| dataType.contains("UDINT") || dataType.contains("DWORD") || dataType.contains("INT32")
				|| dataType.contains("UINT32"))
			return 2;
		try {
			return Math.max(1, Math.min(125, Integer.parseInt(text(row, "length").trim())));
		} catch (NumberFormatException ignored) {
			return 1;
		}
	}
	/**
	 * Blank counts as missing here, so an empty port reads as 502.
	 */
	private static String defaultEditorText(java.util.Map<String, Object> row, String key, String fallback) {
		String value = text(row, key).trim();
		return value.isEmpty() ? fallback : value;
	}
	/**
	 * Commit handlers take the row map and new value from the edit event and pass them on with the
	 * column's key.
	 */
	private static void commitComboEdit(String fieldName,
			TableColumn.CellEditEvent<java.util.Map<String, Object>, String> event) {
		commitCommunicationCell(event.getRowValue(), fieldName, event.getNewValue());
	}
	private static TableCell<java.util.Map<String, Object>, String> createComboCell(ObservableList<String> values,
			TableColumn<java.util.Map<String, Object>, String> column) {
		return new CommitComboCell(values);
	}
	/**
	 * Each cell gets a new read-only property that does not track later map changes, which is why
	 * edits call refresh.
	 */
	private static ObservableValue<String> comboCellValue(String fieldName,
			TableColumn.CellDataFeatures<java.util.Map<String, Object>, String> cell) {
		return new SimpleStringProperty(text(cell.getValue(), fieldName));
	}
	private static void commitTextEdit(String fieldName,
			TableColumn.CellEditEvent<java.util.Map<String, Object>, String> event) {
		commitCommunicationCell(event.getRowValue(), fieldName, event.getNewValue());
	}
	private static TableCell<java.util.Map<String, Object>, String> createTextCell(
			TableColumn<java.util.Map<String, Object>, String> column) {
		return new CommitTextCell();
	}
	private static ObservableValue<String> textCellValue(String fieldName,
			TableColumn.CellDataFeatures<java.util.Map<String, Object>, String> cell) {
		return new SimpleStringProperty(text(cell.getValue(), fieldName));
	}
	private static void runContextItem(Runnable action,
			javafx.event.ActionEvent event) {
		action.run();
	}
	/**
	 * Scene-level key filter. F3 without the shortcut modifier repeats the search anywhere in the
	 * window. Shortcut combinations are left to a focused text input, so undo in the search field
	 * edits its text. Otherwise Z, Y, S, F and H undo, redo, save, focus search and focus replace,
	 * and other keys pass through. Checked exceptions from saving are rethrown unchecked because
	 * the lambda cannot declare them.
	 */
	private static void handleWindowKey(Scene scene, KeyEvent event) {
		if (!event.isShortcutDown()) {
			if (event.getCode() == KeyCode.F3) {
				findNextCommunicationEditor(communicationSearchField.getText());
				event.consume();
			}
			return;
		}
		if (scene.getFocusOwner() instanceof TextInputControl)
			return;
		try {
			if (event.getCode() == KeyCode.Z)
				undoCommunicationEdit();
			else if (event.getCode() == KeyCode.Y)
				redoCommunicationEdit();
			else if (event.getCode() == KeyCode.S)
				_savecsv_click();
			else if (event.getCode() == KeyCode.F)
				communicationSearchField.requestFocus();
			else if (event.getCode() == KeyCode.H)
				communicationReplaceField.requestFocus();
			else
				return;
			event.consume();
		} catch (Exception error) {
			throw new RuntimeException(error);
		}
	}
	/**
	 * Table-level key filter. Tab is handled first, even inside an editing cell. Other keys are
	 * ignored while a text input has focus, so typing in a cell works normally. Because scene
	 * filters run before this one, shortcut Z, Y, S, F and H and plain F3 are normally consumed
	 * there, so select all, copy, cut, paste and Delete are what this filter mainly handles.
	 */
	private static void handleEditorKey(KeyEvent event) {
		try {
			KeyCode code = event.getCode();
			if (code == KeyCode.TAB) {
				handleCommunicationTab(event);
				return;
			}
			if (event.getTarget() instanceof TextInputControl)
				return;
			if (communicationEditor.getScene().getFocusOwner() instanceof TextInputControl)
				return;
			if (event.isShortcutDown()) {
				if (code == KeyCode.A)
					communicationEditor.getSelectionModel().selectAll();
				else if (code == KeyCode.C)
					copyCommunicationRows(false);
				else if (code == KeyCode.X)
					copyCommunicationRows(true);
				else if (code == KeyCode.V)
					pasteCommunicationRows();
				else if (code == KeyCode.Z)
					undoCommunicationEdit();
				else if (code == KeyCode.Y)
					redoCommunicationEdit();
				else if (code == KeyCode.S)
					_savecsv_click();
				else if (code == KeyCode.F)
					communicationSearchField.requestFocus();
				else if (code == KeyCode.H)
					communicationReplaceField.requestFocus();
				else
					return;
				event.consume();
			} else if (code == KeyCode.DELETE) {
				deleteCommunicationRows();
				event.consume();
			} else if (code == KeyCode.F3) {
				findNextCommunicationEditor(communicationSearchField.getText());
				event.consume();
			}
		} catch (Exception error) {
			throw new RuntimeException(error);
		}
	}
	/**
	 * Row whose style follows its content on every update: the empty paste-marker row keeps its
	 * highlight, rows with a validation problem get a tinted background, and other rows none. A
	 * click makes the row the paste target.
	 */
	private static TableRow<java.util.Map<String, Object>> createEditorRow(TableView<java.util.Map<String, Object>> table) {
		TableRow<java.util.Map<String, Object>> row = new TableRow<java.util.Map<String, Object>>() {
			@Override
			protected void updateItem(java.util.Map<String, Object> item, boolean empty) {
				super.updateItem(item, empty);
				// The marker is highlighted only while empty, because
				// selectCommunicationPasteTarget marks only empty rows.
				if (this == communicationPasteMarker && empty)
					setStyle("-fx-background-color:rgba(85,214,190,0.16);"
							+ "-fx-border-color:#55d6be;-fx-border-width:1 0 1 0;");
				else
					setStyle(!empty && item != null && !validationText(item).isEmpty()
							? "-fx-background-color:rgba(213,83,79,0.22);" : "");
			}
		};
		row.setOnMouseClicked(event -> onRowClicked(row, event));
		return row;
	}
	private static void onRowClicked(TableRow<java.util.Map<String, Object>> row, MouseEvent event) {
		selectCommunicationPasteTarget(row);
	}
	/**
	 * The check column shows validationText for the row, empty when valid.
	 */
	private static ObservableValue<String> validationCellValue(
			TableColumn.CellDataFeatures<java.util.Map<String, Object>, String> cell) {
		return new SimpleStringProperty(validationText(cell.getValue()));
	}
	/**
	 * 1-based position of the row map in the current items, found by indexOf.
	 */
	private static ObservableValue<String> rowNumberCellValue(
			TableColumn.CellDataFeatures<java.util.Map<String, Object>, String> cell) {
		return new SimpleStringProperty(
				String.valueOf(communicationEditor.getItems().indexOf(cell.getValue()) + 1));
	}
}
