package b4j.PamaGlawe;

import java.net.URI;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.Tooltip;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;

/**
 * Static state behind the communication table: the edited row list, a table showing a copy of it,
 * a paste target, and undo and redo stacks of row snapshots. These methods touch JavaFX nodes, so
 * they must run on the FX thread.
 */
public class communicationtableeditor {

private static TableView<Map<String, Object>> communicationEditor;
private static java.util.List<Map<String, Object>> communicationSourceRows;
/**
 * -1 means no explicit target; otherwise this is the source-row index where the next paste
 * inserts.
 */
private static int communicationPasteTarget;
private static TableRow<Map<String, Object>> communicationPasteMarker;
/**
 * Key order follows column order, with table column i+1 showing key i.
 */
private static final java.util.List<String> communicationKeys;
/**
 * Used as stacks through push and pop.
 */
private static final Deque<java.util.List<Map<String, Object>>> communicationUndo;
private static final Deque<java.util.List<Map<String, Object>>> communicationRedo;
public static anywheresoftware.b4j.objects.LabelWrapper _java_statuslabel;

    public static void rememberCommunicationEditorEdit() {
        rememberCommunicationEdit();
    }

    public static void resetCommunicationEditorHistory() {
        communicationUndo.clear();
        communicationRedo.clear();
    }
    private static void restoreCommunicationRows(java.util.List<Map<String, Object>> rows) {
        if (communicationSourceRows == null) return;
        // The list is refilled in place because it is the one handed to
        // refreshCommunicationEditor. The table shows its own copy, so setItems has to follow
        // every change.
        communicationSourceRows.clear();
        communicationSourceRows.addAll(rows);
        communicationEditor.setItems(FXCollections.observableArrayList(communicationSourceRows));
        communicationEditor.refresh();
    }

    private static void undoCommunicationEdit() {
        if (communicationUndo.isEmpty()) return;
        // The current state goes onto the opposite stack before restoring, so undo and redo can
        // alternate.
        communicationRedo.push(snapshotCommunicationRows());
        restoreCommunicationRows(communicationUndo.pop());
    }

    private static void redoCommunicationEdit() {
        if (communicationRedo.isEmpty()) return;
        communicationUndo.push(snapshotCommunicationRows());
        restoreCommunicationRows(communicationRedo.pop());
    }

    private static void copyCommunicationRows(boolean cut) {
        java.util.List<Map<String, Object>> rows = selectedCommunicationEditorRows();
        if (rows.isEmpty()) return;
        StringBuilder builder = new StringBuilder();
        for (Map<String, Object> row : rows) {
            if (builder.length() > 0) builder.append('\n');
            for (int index = 0; index < communicationKeys.size(); index++) {
                if (index > 0) builder.append('\t');
                // Tabs and line breaks inside a value become spaces, so each row stays one line
                // with one tab-separated field per key. This is the layout pasteCommunicationRows
                // splits on.
                builder.append(text(row, communicationKeys.get(index)).replace("\t", " ").replace("\r", " ").replace("\n", " "));
            }
        }
        ClipboardContent content = new ClipboardContent();
        content.putString(builder.toString());
        Clipboard.getSystemClipboard().setContent(content);
        // Cut takes the undo snapshot before removing, so it can be undone. The clipboard is
        // filled in both cases.
        if (cut && communicationSourceRows != null) {
            rememberCommunicationEdit();
            communicationSourceRows.removeAll(rows);
            communicationEditor.setItems(FXCollections.observableArrayList(communicationSourceRows));
        }
    }

    private static void pasteCommunicationRows() {
        String clipboard = Clipboard.getSystemClipboard().getString();
        if (clipboard == null || clipboard.trim().isEmpty() || communicationSourceRows == null) return;
        rememberCommunicationEdit();
        int selected = communicationEditor.getSelectionModel().getSelectedIndex();
        // An explicit paste target, set by clicking a row or by a previous paste, wins and is
        // clamped to the current size. Otherwise rows go after the selected row, or at the end
        // when nothing is selected.
        int insertionIndex = communicationPasteTarget >= 0
                ? Math.min(communicationPasteTarget, communicationSourceRows.size())
                : (selected < 0 ? communicationSourceRows.size() : selected + 1);
        int firstInsertedRow = insertionIndex;
        // \R splits on any line break, so CRLF text leaves no stray carriage returns in fields.
        // Blank lines are skipped rather than producing empty rows.
        for (String line : clipboard.split("\\R", -1)) {
            if (line.trim().isEmpty()) continue;
            String[] parts = line.split("\\t", -1);
            Map<String, Object> row;
            try {
                // Each pasted row starts as a copy of the new-symbol map, so keys without a pasted
                // field keep its values. If that fails, an empty map is used.
                row = new LinkedHashMap<>((Map) _java_newsymbol().getObject());
            } catch (Exception error) {
                row = new LinkedHashMap<>();
            }
            // Tab fields beyond the key list are dropped, and missing trailing fields leave the
            // starting value in place. Pasted values are always stored as strings.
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
        // The next paste continues right after the rows just inserted, so repeated pastes keep
        // their order. For example, 3 rows pasted at index 2 leave the target at 5, shown as line
        // 6.
        communicationPasteTarget = insertionIndex;
        setCommunicationEditorStatus((insertionIndex - firstInsertedRow) + " Zeile(n) eingefügt"
                + " · nächstes Ziel: Zeile " + (insertionIndex + 1));
    }

    private static void clearCommunicationPasteMarker() {
        if (communicationPasteMarker != null) {
            communicationPasteMarker.setStyle("");
        }
        communicationPasteMarker = null;
    }

    private static void selectCommunicationPasteTarget(TableRow<Map<String, Object>> row) {
        clearCommunicationPasteMarker();
        // A null or empty row means the click landed below the data. The target becomes the table
        // end, and the empty row is highlighted as the marker.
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
            // The target is the index after the clicked row; the status shows it 1-based.
            communicationPasteTarget = row.getIndex() + 1;
            setCommunicationEditorStatus("Einfügeziel: nach Zeile " + (row.getIndex() + 1));
        }
    }

    private static void setCommunicationEditorStatus(String message) {
        if (_java_statuslabel == null || !_java_statuslabel.IsInitialized()) return;
        _java_statuslabel.setText(message);
        Label label = _java_statuslabel.getObject();
        // This resets any validation styling and tooltip left by
        // showCommunicationEditorValidationMessage, so plain status text looks neutral again.
        label.setStyle("-fx-background-color:transparent;-fx-border-color:transparent;"
                + "-fx-padding:0;-fx-font-size:12px;-fx-font-weight:normal;");
        label.setTooltip(null);
    }

    public static void showCommunicationEditorValidationMessage(String message, boolean valid) {
        // The text goes through the plain status setter first; the neutral style it sets is then
        // overridden with the valid or invalid look.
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

    private static void showCommunicationRowValidation(Map<String, Object> row) {
        if (row == null) return;
        int index = communicationSourceRows == null ? -1 : communicationSourceRows.indexOf(row);
        String error = validationText(row);
        String prefix = index >= 0 ? "Zeile " + (index + 1) + ": " : "";
        showCommunicationEditorValidationMessage(error.isEmpty() ? "✓ " + prefix + "gültig" : prefix + error,
                error.isEmpty());
    }

    private static void commitCommunicationCell(Map<String, Object> row, String key, String value) {
        String safeValue = value == null ? "" : value;
        // Only a real change is recorded in the undo history, and null is stored as an empty
        // string. The refresh and the validation message still run either way.
        if (!Objects.equals(text(row, key), safeValue)) {
            rememberCommunicationEdit();
            row.put(key, safeValue);
        }
        communicationEditor.refresh();
        showCommunicationRowValidation(row);
    }

    private static void deleteCommunicationRows() {
        java.util.List<Map<String, Object>> rows = selectedCommunicationEditorRows();
        if (rows.isEmpty() || communicationSourceRows == null) return;
        rememberCommunicationEdit();
        communicationSourceRows.removeAll(rows);
        communicationEditor.setItems(FXCollections.observableArrayList(communicationSourceRows));
    }

    private static void installCommunicationShortcuts() {
        communicationEditor.addEventFilter(KeyEvent.KEY_PRESSED, e -> onCommunicationEditorKeyPressed(e));
    }

    private static void installCommunicationWindowShortcuts(Scene scene) {
        if (scene == null) return;
        scene.addEventFilter(KeyEvent.KEY_PRESSED, e -> onCommunicationWindowKeyPressed(scene, e));
    }

    private static String text(Map<String, Object> row, String key) {
        Object value = row.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Returns an empty string when the endpoint is empty or valid, otherwise a message. Accepted
     * forms are a URI with a scheme, a dotted IPv4 address, or a hostname.
     */
    public static String communicationEndpointError(Map<String, Object> row) {
        String value = text(row, "ipAddress").trim();
        if (value.isEmpty()) return "";
        try {
            if (value.contains("://")) {
                URI uri = new URI(value);
                if (uri.getHost() == null || uri.getHost().trim().isEmpty()) {
                    return "IP-Adresse / Endpoint ist ungültig: " + value;
                }
                // getPort is -1 when the URI has no port, so only ports above 65535 are refused
                // here.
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
        // Hostname labels are 1 to 63 letters, digits or inner hyphens, matched
        // case-insensitively. A host:port without a scheme, such as host:80, fails here because of
        // the colon.
        if (!value.matches("(?i)[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?"
                + "(?:\\.[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?)*")) {
            return "Hostname ist ungültig: " + value;
        }
        return "";
    }

    private static MenuItem contextItem(String caption, Runnable command) {
        MenuItem item = new MenuItem(caption);
        item.setStyle("-fx-text-fill:#f1f5f7;");
        item.setOnAction(e -> runContextItem(command, e));
        return item;
    }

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

    private static boolean containsIgnoreCase(String source, String fragment) {
        // An empty fragment never matches. Locale.ROOT keeps lowercasing independent of the system
        // locale.
        return source != null && fragment != null && !fragment.isEmpty()
                && source.toLowerCase(Locale.ROOT).contains(fragment.toLowerCase(Locale.ROOT));
    }

    public static boolean findNextCommunicationEditor(String fragment) {
        // A fragment of only whitespace is refused.
        if (communicationEditor == null || fragment == null || fragment.trim().isEmpty()) return false;
        int size = communicationEditor.getItems().size();
        if (size == 0) return false;
        int start = communicationEditor.getSelectionModel().getSelectedIndex();
        for (int offset = 1; offset <= size; offset++) {
            // The search starts on the row after the selection and wraps around, so the selected
            // row itself is tried last. With no selection, start is -1 and the first row checked
            // is 0. For example, with size 5: (-1+1+5)%5 = 0.
            int row = (start + offset + size) % size;
            Map<String, Object> item = communicationEditor.getItems().get(row);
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

    private static String replaceIgnoreCase(String source, String search, String replacement) {
        // The search text is quoted so it matches literally, and the replacement is quoted so $
        // and \ are not read as group references. A null replacement removes the match.
        return source.replaceAll("(?i)" + Pattern.quote(search),
                Matcher.quoteReplacement(replacement == null ? "" : replacement));
    }

    public static boolean replaceCurrentCommunicationEditor(String search, String replacement) {
        if (communicationEditor == null || search == null || search.isEmpty()) return false;
        int row = communicationEditor.getSelectionModel().getSelectedIndex();
        if (row < 0) return false;
        Map<String, Object> item = communicationEditor.getItems().get(row);
        // The focused column minus one gives the key index, matching the one-column shift used by
        // the search. With no focused cell this goes negative, and the whole row is scanned in key
        // order instead.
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

    public static int replaceAllCommunicationEditor(String search, String replacement) {
        if (communicationSourceRows == null || search == null || search.isEmpty()) return 0;
        int count = 0;
        for (Map<String, Object> item : communicationSourceRows) {
            // This counts matching cells, not occurrences, so a cell holding the term twice adds
            // one. Counting first means the undo snapshot is taken only when something will
            // actually change.
            for (String key : communicationKeys) if (containsIgnoreCase(text(item, key), search)) count++;
        }
        if (count == 0) return 0;
        rememberCommunicationEdit();
        for (Map<String, Object> item : communicationSourceRows) {
            for (String key : communicationKeys) {
                String value = text(item, key);
                if (containsIgnoreCase(value, search)) item.put(key, replaceIgnoreCase(value, search, replacement));
            }
        }
        communicationEditor.refresh();
        return count;
    }

    private static java.util.List<TableColumn<Map<String, Object>, ?>> communicationEditableColumns() {
        java.util.List<TableColumn<Map<String, Object>, ?>> columns = new ArrayList<>();
        if (communicationEditor == null) return columns;
        // Only visible, editable leaf columns take part in Tab navigation, in display order.
        for (TableColumn<Map<String, Object>, ?> column : communicationEditor.getVisibleLeafColumns()) {
            if (column.isEditable()) columns.add(column);
        }
        return columns;
    }

    private static TableCell<?, ?> communicationFocusedCell(Node node) {
        while (node != null && !(node instanceof TableCell<?, ?>)) node = node.getParent();
        return node instanceof TableCell<?, ?> ? (TableCell<?, ?>) node : null;
    }

    private static void handleCommunicationTab(javafx.scene.input.KeyEvent event) {
        if (communicationEditor == null) return;
        TablePosition<Map<String, Object>, ?> position = communicationEditor.getEditingCell();
        // The cell being edited is preferred; the focused cell is the fallback when nothing is in
        // edit mode.
        if (position == null || position.getRow() < 0 || position.getTableColumn() == null) {
            position = communicationEditor.getFocusModel().getFocusedCell();
        }
        if (position == null || position.getRow() < 0 || position.getTableColumn() == null) return;
        int row = position.getRow();
        TableColumn<Map<String, Object>, ?> column = position.getTableColumn();
        Node focusOwner = communicationEditor.getScene() == null ? null
                : communicationEditor.getScene().getFocusOwner();
        TableCell<?, ?> cell = communicationFocusedCell(focusOwner);
        if (cell != null && cell.isEditing()) {
            Object value = cell.getItem();
            // The value is read from the live editor text or combo selection, so what was typed is
            // committed before moving on. The raw cell type sidesteps the wildcard generics.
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
        // The event is consumed so Tab does not also trigger the default focus traversal.
        event.consume();
        moveCommunicationEdit(row, column, event.isShiftDown());
    }

    private static void moveCommunicationEdit(int row,
            TableColumn<Map<String, Object>, ?> column, boolean backwards) {
        if (communicationEditor == null || row < 0 || row >= communicationEditor.getItems().size()) return;
        java.util.List<TableColumn<Map<String, Object>, ?>> columns = communicationEditableColumns();
        if (columns.isEmpty()) return;
        int columnIndex = columns.indexOf(column);
        // For a column not in the list, forward lands on the first editable column and backwards
        // on the last.
        if (columnIndex < 0) columnIndex = backwards ? 0 : -1;
        // Movement wraps within the same row. With 4 columns, forward from index 3 goes to 0, and
        // backward from 0 goes to 3.
        TableColumn<Map<String, Object>, ?> target = columns.get(
                backwards ? (columnIndex - 1 + columns.size()) % columns.size()
                        : (columnIndex + 1) % columns.size());
        // Deferred so the new edit starts only after the current key event and commit have
        // finished.
        Platform.runLater(() -> {
            communicationEditor.getSelectionModel().clearAndSelect(row);
            communicationEditor.getFocusModel().focus(row, target);
            communicationEditor.scrollToColumn(target);
            communicationEditor.edit(row, target);
        });
    }

    private static void addTextColumn(String header, String key, double width) {
        TableColumn column = new TableColumn(header);
        column.setPrefWidth(width);
        column.setCellValueFactory(features -> textCellValue(key, (TableColumn.CellDataFeatures) features));
        column.setCellFactory(owner -> createTextCell((TableColumn) owner));
        column.setOnEditCommit(event -> onTextColumnEditCommit(key, (TableColumn.CellEditEvent) event));
        communicationEditor.getColumns().add(column);
    }
    private static void addComboColumn(String header, String key, double width, String[] values) {
        TableColumn column = new TableColumn(header);
        column.setPrefWidth(width);
        column.setCellValueFactory(features -> comboCellValue(key, (TableColumn.CellDataFeatures) features));
        // One options list is shared by every cell in the column.
        ObservableList<String> options = FXCollections.observableArrayList(values);
        column.setCellFactory(owner -> createComboCell(options, (TableColumn) owner));
        column.setOnEditCommit(event -> onComboColumnEditCommit(key, (TableColumn.CellEditEvent) event));
        communicationEditor.getColumns().add(column);
    }

    public static void refreshCommunicationEditor(java.util.List<Map<String, Object>> rows) {
        if (communicationEditor == null) return;
        // The caller's list itself is kept and is mutated by edits, while the table gets a copy. A
        // paste target of -1 means no explicit target. Undo history is left as is;
        // resetCommunicationEditorHistory clears it.
        communicationSourceRows = rows;
        communicationPasteTarget = -1;
        clearCommunicationPasteMarker();
        communicationEditor.setItems(FXCollections.observableArrayList(rows));
        communicationEditor.refresh();
        Platform.runLater(communicationtableeditor::styleCommunicationEditorHeaders);
    }

    public static java.util.List<Map<String, Object>> selectedCommunicationEditorRows() {
        if (communicationEditor == null) return new ArrayList<>();
        // The result is copied so callers can change the source rows without the live selection
        // list shifting under them.
        return new ArrayList<>(communicationEditor.getSelectionModel().getSelectedItems());
    }

    public static void selectLastCommunicationEditorRow() {
        if (communicationEditor == null || communicationEditor.getItems().isEmpty()) return;
        int index = communicationEditor.getItems().size() - 1;
        communicationEditor.getSelectionModel().clearAndSelect(index);
        communicationEditor.scrollTo(index);
    }

    public static void refreshCommunicationEditorValidation() {
        if (communicationEditor != null) communicationEditor.refresh();
    }

}
