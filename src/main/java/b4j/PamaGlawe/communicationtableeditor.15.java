package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

public class communicationtableeditor {
	public static BA ba;
	static {
		ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.communicationtableeditor", null);
	}
	public static JFX jfxBridge;
	public static LabelWrapper _java_statuslabel = null;

	private static TableView<java.util.Map<String, Object>> communicationEditor;
	private static java.util.List<java.util.Map<String, Object>> communicationSourceRows;

	private static TextField communicationSearchField;
	private static TextField communicationReplaceField;

	private static final Deque<java.util.List<java.util.Map<String, Object>>> communicationUndo;
	private static final Deque<java.util.List<java.util.Map<String, Object>>> communicationRedo;

	/**
	 * Validation runs before anything is written; on failure no file is touched, the path and
	 * saved state stay as they were, and "" is returned.
	 */
	public static String saveCommunicationCsv(String filePath) throws Exception {
		String content = "";

		String validationMessage = validateCommunicationTable();

		if (!validationMessage.equals("")) {
			JavaObject persistence = (JavaObject)(JavaObject)AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), getObject());
			// The inline status message must fit on one line, so newlines become spaces; the
			// dialog below keeps the original line breaks.
			persistence.RunMethod("showCommunicationEditorValidationMessage", new Object[] {((Object)("Speichern nicht möglich · " + validationMessage.replace("\n", " "))), ((Object)(false))});
			JFX.Msgbox(mainForm, "Speichern nicht möglich:\n" + validationMessage, "SPS-Tabelle");
		
			return "";
		}

		try {
			StringBuilderWrapper content1 = new StringBuilderWrapper();

			content1.Initialize();
			// The header order must match the fields array below, one name per column (17 each),
			// separated by semicolons.
			content1.Append("SPS/Gerät;Symbol;Adresse;Datentyp;Länge;Einheit;Beschreibung;IP-Adresse;Port;Unit-ID;Registerart;Funktionscode;Zugriff;Byte-Reihenfolge;Wort-Reihenfolge;Treiber;Simulationswert").Append("\n");

			Map row = new Map();
			String[] fields = new String[] {"deviceName", "name", "address", "dataType", "length", "unit", "description", "ipAddress", "port", "unitId", "registerType", "functionCode", "access", "byteOrder", "wordOrder", "driverId", "simulationValue"};

			BA.IterableList rowsIter = communicationRowList;
			int size = rowsIter.getSize();

			for (int i = 0; i < size; i++) {
				row = (Map)(Map)AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map) rowsIter.Get(i));

				for (String field : fields) {
					// A row without a key writes an empty cell, so every line keeps all 17
					// columns.
					Object value = row.GetDefault(field, "");

					// A blank or whitespace-only simulation value is written as "0" rather than
					// left empty.
					if (field.equals("simulationValue") && BA.ObjectToString(value).trim().equals("")) {
						value = "0";
					}

					content1.Append(formatCommunicationValue(value));

					// The separator is skipped by name, not position, so simulationValue must stay
					// the last entry or a row gets a missing separator plus a trailing one.
					if (!field.equals("simulationValue")) {
						content1.Append(";");
					}
				}

				content1.Append("\n");
			}

			// WriteString takes a folder and a file name, so the full path is split here.
			anywheresoftware.b4a.objects.streams.File.WriteString(File.GetFileParent(filePath), File.GetName(filePath), content1.ToString());
			// The path, folder and saved flag change only after the write returned; if it throws,
			// the catch leaves them untouched.
			communicationFilePath = filePath;
			communicationFolder = File.GetFileParent(filePath);
			communicationSaved = true;
			_java_statuslabel.setText("");
			JFX.Msgbox(mainForm, localize("Die SPS-Tabelle wurde erfolgreich gespeichert:") + "\n" + File.GetName(filePath), localize("Speichern erfolgreich"));
		}
		catch (Exception e) {
			// This records the exception so Common.LastException below can return it.
			ba.setLastException(e);
		
			JFX.Msgbox(mainForm, "CSV konnte nicht gespeichert werden:\n" + anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage(), "SPS-Tabelle");
		
		}
		return content;
	}

	public static void throwCommunicationCsvError(String message) {
		throw new IllegalArgumentException(message);
	}

	public static boolean communicationFolderExists(String folderPath) {
		// A null path, a missing path or a path naming a regular file all give false.
		return folderPath != null && new java.io.File(folderPath).isDirectory();
	}

	/**
	 * headers needs at least 19 entries (indexes 0 to 18). The table column order differs from the
	 * CSV order, e.g. simulationValue is column 4 here but last in the file.
	 */
	public static void createCommunicationEditor(Pane parent, TextField searchField, TextField replaceField, String[] headers) {
		communicationSearchField = searchField;
		communicationReplaceField = replaceField;
		installTextContextMenu(communicationSearchField);
		installTextContextMenu(communicationReplaceField);

		communicationEditor = new TableView<java.util.Map<String, Object>>();
		communicationEditor.setEditable(true);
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

		// The row number column has a fixed 52 px width and cannot be sorted, moved or edited.
		TableColumn numberColumn = new TableColumn(headers[0]);
		numberColumn.setPrefWidth(52);
		numberColumn.setMinWidth(52);
		numberColumn.setMaxWidth(52);
		numberColumn.setSortable(false);
		numberColumn.setReorderable(false);
		numberColumn.setEditable(false);
		numberColumn.setCellValueFactory(param -> communicationRowNumberValue((TableColumn.CellDataFeatures) param));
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

		TableColumn simulationPreviewColumn = new TableColumn(headers[18]);
		simulationPreviewColumn.setEditable(false);
		simulationPreviewColumn.setPrefWidth(170);
		simulationPreviewColumn.setCellValueFactory(param -> communicationSimulationPreviewValue((TableColumn.CellDataFeatures) param));
		communicationEditor.getColumns().add(simulationPreviewColumn);

		communicationEditor.setRowFactory(table -> createCommunicationRow((TableView) table));

		// setAll replaces whatever the parent already showed.
		parent.getChildren().setAll(communicationEditor);
		// The anchors stretch the table to all four edges only when the parent is an AnchorPane.
		AnchorPane.setTopAnchor(communicationEditor, 0.0);
		AnchorPane.setRightAnchor(communicationEditor, 0.0);
		AnchorPane.setBottomAnchor(communicationEditor, 0.0);
		AnchorPane.setLeftAnchor(communicationEditor, 0.0);

		installCommunicationWindowShortcuts(parent.getScene());
		// header nodes only exist once the table has been laid out
		Platform.runLater(() -> styleCommunicationEditorHeaders());
	}

	private static void styleCommunicationEditorHeaders() {
		// This runs later on the FX thread, so the table may still be unset.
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
	 * Each row map is copied, so later edits to the live rows do not change a stored snapshot; the
	 * values themselves are shared. With no source rows, the snapshot is empty.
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

	private static void rememberCommunicationEdit() {
		// Newest snapshots go to the front, so trimming from the back drops the oldest.
		communicationUndo.push(snapshotCommunicationRows());
		// keep at most 30 undo steps
		while (communicationUndo.size() > 30) {
			communicationUndo.removeLast();
		}
		// A new edit starts a new branch of history, so earlier redo steps no longer apply.
		communicationRedo.clear();
	}
}
