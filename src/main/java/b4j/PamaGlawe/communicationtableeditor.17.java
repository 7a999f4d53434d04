package b4j.PamaGlawe;
import java.util.Locale;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.Scene;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

public class communicationtableeditor {
public static final class CommitComboCell extends ComboBoxTableCell<java.util.Map<String, Object>, String> {
		public CommitComboCell(ObservableList<String> items) {
			super(items);
		}

		@Override
		public void startEdit() {
			super.startEdit();
			// Focus is deferred because the combo box graphic is not yet in the scene when
			// startEdit returns.
			Platform.runLater(() -> {
				if (getGraphic() != null)
					getGraphic().requestFocus();
			});
		}
	}
public static final class CommitTextCell extends TableCell<java.util.Map<String, Object>, String> {
		private TextField editor;

		@Override
		public void startEdit() {
			// Empty filler rows never enter edit mode.
			if (isEmpty())
				return;
			super.startEdit();
			editor = new TextField(getItem() == null ? "" : getItem());
			installTextContextMenu(editor);
			editor.setOnAction(this::onEditAction);
			// Leaving the field commits its text, so clicking elsewhere keeps the edit instead of
			// discarding it.
			editor.focusedProperty().addListener(
					(observable, oldValue, focused) -> onFocusChanged(observable, oldValue, focused));
			setText(null);
			setGraphic(editor);
			// Deferred for the same reason as in the combo cell, so the field can take focus and
			// select all.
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

		private void onFocusChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
			if (!newValue && isEditing())
				commitEdit(editor.getText());
		}

		private void onEditAction(ActionEvent event) {
			commitEdit(editor.getText());
		}
	}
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
	private static TableView<java.util.Map<String, Object>> communicationEditor;
	private static java.util.List<java.util.Map<String, Object>> communicationSourceRows;
	private static TextField communicationSearchField;
	private static TextField communicationReplaceField;
	private static TableRow<java.util.Map<String, Object>> communicationPasteMarker;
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
		// A bit suffix needs exactly one dot that is neither the first nor the last character, as
		// in "40001.3".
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
		// Only digits are allowed, so negative numbers never reach parsing. The catch below is hit
		// only when the value overflows a long.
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
	 * Returns the first problem found, so the order of checks decides which message is shown. An
	 * empty string means the row is valid.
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
			// Rows are matched by identity, so a row never counts as its own duplicate. The
			// message gives the other row's 1-based position in the source list.
			for (int index = 0; index < communicationSourceRows.size(); index++) {
				java.util.Map<String, Object> other = communicationSourceRows.get(index);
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
			// The count includes the row itself, so only a second match is a duplicate.
			if (duplicates > 1)
				return "Adresse doppelt";
			String overlap = registerOverlapText(row);
			if (!overlap.isEmpty())
				return overlap;
		}
		return "";
	}
	/**
	 * Port and unit are taken as typed, without the defaults used for the overlap endpoint, so ""
	 * and "502" give different identities here.
	 */
	private static String addressIdentity(java.util.Map<String, Object> row) {
		String host = text(row, "ipAddress").trim();
		if (host.isEmpty())
			host = text(row, "deviceName").trim();
		return (host + "|" + text(row, "port") + "|" + text(row, "unitId") + "|"
				+ text(row, "registerType") + "|" + text(row, "address")).trim()
				.toLowerCase(Locale.ROOT);
	}
	private static String registerOverlapText(java.util.Map<String, Object> row) {
		ModbusEditorRange range = modbusEditorRange(row);
		if (range == null || communicationSourceRows == null)
			return "";
		for (int index = 0; index < communicationSourceRows.size(); index++) {
			java.util.Map<String, Object> other = communicationSourceRows.get(index);
			if (other == row)
				continue;
			ModbusEditorRange otherRange = modbusEditorRange(other);
			// Inclusive interval test. Ranges that only touch at one register still overlap.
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
		// Parsing here is lenient because validation reports format errors separately. A
		// non-numeric bit leaves -1, meaning the whole register. A leading or trailing dot is not
		// split, so the address parse fails and the row is skipped.
		if (bitSeparator > 0 && bitSeparator < address.length() - 1) {
			try {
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
		// Empty port and unit default to 502 and 1, so blank and explicit defaults share an
		// endpoint. The function code is part of the key, so coils never conflict with holding
		// registers at the same offset.
		String endpoint = host + "|" + defaultEditorText(row, "port", "502") + "|"
				+ defaultEditorText(row, "unitId", "1") + "|" + function;
		// The end is inclusive: a 2-register REAL at offset 10 covers 10..11.
		return new ModbusEditorRange(endpoint, protocolAddress,
				protocolAddress + size - 1, bit);
	}
	private static int modbusEditorFunction(java.util.Map<String, Object> row, String registerType) {
		if (registerType.contains("coil"))
			return 1;
		if (registerType.contains("discrete") || registerType.contains("digital"))
			return 2;
		if (registerType.contains("holding"))
			return 3;
		if (registerType.contains("input"))
			return 4;
		// When the register type names no known kind, the leading digit of the address picks the
		// function. A leading "1" means discrete only with at least five digits, so "10" falls
		// through to coil.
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
		if (function == 1 && value >= 1 && value <= 65536)
			return value - 1;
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
		// Gives -1 for anything outside 0..65535. Callers treat a negative result as out of range.
		return value >= 0 && value <= 65535 ? value : -1;
	}
	private static int modbusEditorRegisterCount(java.util.Map<String, Object> row) {
		String dataType = text(row, "dataType").trim().toUpperCase(Locale.ROOT);
		// The 64-bit names are checked first because "LREAL" contains "REAL" and "FLOAT64"
		// contains "FLOAT". Swapping the order would size doubles as 2 registers.
		if (dataType.contains("LREAL") || dataType.contains("FLOAT64") || dataType.contains("DOUBLE"))
			return 4;
		if (dataType.contains("REAL") || dataType.contains("FLOAT") || dataType.contains("DINT")
				|| dataType.contains("UDINT") || dataType.contains("DWORD") || dataType.contains("INT32")
				|| dataType.contains("UINT32"))
			return 2;
		try {
			// Other types take their size from "length", clamped to 1..125. A missing or
			// non-numeric length counts as 1.
			return Math.max(1, Math.min(125, Integer.parseInt(text(row, "length").trim())));
		} catch (NumberFormatException ignored) {
			return 1;
		}
	}
	private static String defaultEditorText(java.util.Map<String, Object> row, String key, String fallback) {
		String value = text(row, key).trim();
		return value.isEmpty() ? fallback : value;
	}
	private static void commitComboEdit(String fieldName,
			TableColumn.CellEditEvent<java.util.Map<String, Object>, String> event) {
		commitCommunicationCell(event.getRowValue(), fieldName, event.getNewValue());
	}
	private static TableCell<java.util.Map<String, Object>, String> createComboCell(ObservableList<String> values,
			TableColumn<java.util.Map<String, Object>, String> column) {
		return new CommitComboCell(values);
	}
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
	private static void handleWindowKey(Scene scene, KeyEvent event) {
		if (!event.isShortcutDown()) {
			// F3 works without the shortcut modifier, even from a text field. All other keys
			// without the modifier pass through.
			if (event.getCode() == KeyCode.F3) {
				findNextCommunicationEditor(communicationSearchField.getText());
				event.consume();
			}
			return;
		}
		// Shortcut keys are left to a focused text control so its own undo, copy and paste still
		// work.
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
			// Wraps checked exceptions, for example from saving, so the method fits an event
			// handler.
			throw new RuntimeException(error);
		}
	}
	private static void handleEditorKey(KeyEvent event) {
		try {
			KeyCode code = event.getCode();
			// Tab is handled before the text-field checks so that cell navigation also works while
			// an editor has focus.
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
	private static TableRow<java.util.Map<String, Object>> createEditorRow(TableView<java.util.Map<String, Object>> table) {
		TableRow<java.util.Map<String, Object>> row = new TableRow<java.util.Map<String, Object>>() {
			@Override
			protected void updateItem(java.util.Map<String, Object> item, boolean empty) {
				super.updateItem(item, empty);
				// The paste marker is drawn only while its row is empty. Filled rows get the error
				// tint instead.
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
	private static ObservableValue<String> validationCellValue(
			TableColumn.CellDataFeatures<java.util.Map<String, Object>, String> cell) {
		return new SimpleStringProperty(validationText(cell.getValue()));
	}
	private static ObservableValue<String> rowNumberCellValue(
			TableColumn.CellDataFeatures<java.util.Map<String, Object>, String> cell) {
		return new SimpleStringProperty(
				String.valueOf(communicationEditor.getItems().indexOf(cell.getValue()) + 1));
	}
}
