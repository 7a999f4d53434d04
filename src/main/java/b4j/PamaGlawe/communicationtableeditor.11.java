package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.FileChooserWrapper;

// CSV save dialog handler, the search field action and a helper that returns the selected
// table rows.
public class communicationtableeditor {

	// Asks for a target file and writes the table to it as CSV.
	public static String _savecsvas_click() throws Exception {
		FileChooserWrapper _fc = new FileChooserWrapper();
		_fc.Initialize();
		_fc.setTitle("SPS-Tabelle als CSV speichern");
		if (!_lastcsvpath.equals("")) {
			_fc.setInitialFileName(File.GetName(_lastcsvpath));
		} else {
			_fc.setInitialFileName("Kommunikation-SPS-Tabelle.csv");
		}
		_fc.SetExtensionFilter("CSV-Datei", Common.ArrayToList(new String[]{"*.csv"}));
		// The remembered directory is used only while it still exists.
		if (!_initialdirectory.equals("")
				&& _directoryexists(_initialdirectory)) {
			_fc.setInitialDirectory(_initialdirectory);
		}
		String _selectedfile = _fc.ShowSave(_form1);
		// An empty path means the dialog was cancelled, so nothing is written.
		if (_selectedfile.equals("")) {
			return "";
		}
		// The check ignores case, so "daten.CSV" is kept as is; only names without the extension
		// get it, e.g. "daten" becomes "daten.csv".
		if (!_selectedfile.toLowerCase(Common.stringLocale).endsWith(".csv")) {
			_selectedfile = _selectedfile + ".csv";
		}
		_writecsv(_selectedfile);
		return "";
	}

	public static String _searchfield_action() throws Exception {
		_findnext_click();
		return "";
	}

	// Returns the selected rows of the editor; never an uninitialized list.
	public static List _getselectedrows() throws Exception {
		JavaObject _jo = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), getObject());
		List _selected = (List) AbsObjectWrapper.ConvertToWrapper(new List(),
				(java.util.List) _jo.RunMethod("selectedCommunicationEditorRows", (Object[]) Common.Null));
		// If the call yields no list, the wrapper stays uninitialized; initializing it hands
		// callers an empty list instead.
		if (!_selected.IsInitialized()) {
			_selected.Initialize();
		}
		return _selected;
	}
}
