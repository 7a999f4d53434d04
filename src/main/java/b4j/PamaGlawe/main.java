package b4j.PamaGlawe;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;

public class main extends javafx.application.Application {
    public static main mostCurrent = new main();
    public static BA ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.main", null);

    static {
        ba.loadHtSubs(main.class);
    }

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(javafx.stage.Stage stage) throws Exception {
        _process_globals();
        uifeedback._process_globals();
        communicationtableeditor._process_globals();
        _mainform.initWithStage(stage, 600, 400);
        _appstart(_mainform, getParameters().getRaw().toArray(new String[0]));
    }

public static Common __c = null;
public static Form _mainform = null;
public static communicationtableeditor _communicationtableeditor = null;
public static pixelimageeditor _pixelimageeditor = null;
public static uifeedback _uifeedback = null;
public static uitranslationcatalog _uitranslationcatalog = null;

/**
 * Opens the PLC table editor on the CSV named on the command line (default
 * Kommunikation-SPS-Tabelle.csv in the working folder); the program ends when the editor closes.
 */
public static String  _appstart(Form _form1,String[] _args) throws Exception{
String _path = "";
List _rows = null;
_mainform = _form1;
// The catalog's map must exist before its first registration.
uitranslationcatalog.translations = new Map();
uitranslationcatalog.translations.Initialize();
uitranslationcatalog.translations();
uitranslationcatalog.registerExplicitTranslations();
_mainform.setTitle("PamaGlawe");
_mainform.Show();
_path = new java.io.File(_args.length>0 ? _args[0] : "Kommunikation-SPS-Tabelle.csv").getAbsolutePath();
_rows = new List();
_rows.Initialize();
// Texts are shown in English unless the system language is German.
communicationtableeditor._java_savecommunicationtable(_mainform,_rows,File.GetFileParent(_path),File.GetName(_path),uitranslationcatalog.translations,!java.util.Locale.getDefault().getLanguage().equals("de"));
_mainform.Close();
return "";
}
public static String  _process_globals() throws Exception{
_mainform = new Form();
return "";
}
}
