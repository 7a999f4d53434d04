package b4j.PamaGlawe;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;

/**
 * Editor fuer die SPS-Tabelle: CSV-Datei waehlen, einlesen und in der Tabelle anzeigen.
 */
public class communicationtableeditor {
    public static BA ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.communicationtableeditor", null);
    public static JFX _fx;
    public static LabelWrapper _java_statuslabel;

    public static String _opencsv_click() throws Exception {
        anywheresoftware.b4j.object.JavaObject _ja = null;
        String _path = "";
        anywheresoftware.b4j.objects.FileChooserWrapper _fc = null;
        anywheresoftware.b4a.objects.collections.List _parsed = null;
        _fc = new anywheresoftware.b4j.objects.FileChooserWrapper();
        _fc.Initialize();
        _fc.setTitle("SPS-Tabelle öffnen");
        _fc.SetExtensionFilter("CSV-Datei",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"*.csv"}));
        if ((_initialdir).equals("") == false && _directoryexists(_initialdir)) { 
            _fc.setInitialDirectory(_initialdir);};
        _path = _fc.ShowOpen(_ownerwindow);
        // A cancelled dialog returns an empty path; nothing is imported and the table stays
        // unchanged.
        if ((_path).equals("")) { 
            if (true) return "";};
        try {
        _parsed = new anywheresoftware.b4a.objects.collections.List();
        _parsed = _readcsv(_path);
        // Cleared only after _readcsv succeeded, so a file that fails to read leaves the previous
        // rows in place.
        _rows.Clear();
        _rows.AddAll(_parsed);
        _tableimported = anywheresoftware.b4a.keywords.Common.True;
        _refreshtable();
        _java_statuslabel.setText("Importiert: "+anywheresoftware.b4a.keywords.Common.File.GetName(_path)+" · Ziel: "+anywheresoftware.b4a.keywords.Common.File.GetName(_targetpath));
        } 
       catch (Exception e15) {
			// Stored so that LastException on the next line reports this exception.
			ba.setLastException(e15);
        anywheresoftware.b4j.objects.JFX.Msgbox(_ownerwindow,"CSV konnte nicht geöffnet werden:\n"+anywheresoftware.b4a.keywords.Common.LastException(communicationtableeditor.ba).getMessage(),"SPS-Tabelle");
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
boolean _inq = false;
int _i = 0;
anywheresoftware.b4a.objects.collections.List _out = null;
_out = new anywheresoftware.b4a.objects.collections.List();
_out.Initialize();
_cur = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_cur.Initialize();
_inq = anywheresoftware.b4a.keywords.Common.False;
{
final int step9 = 1;
final int limit9 = (int) (_line.length()-1);
_i = (int) (0) ;
for (;(step9 > 0 && _i <= limit9) || (step9 < 0 && _i >= limit9) ;_i = ((int)(0 + _i + step9)) ) {
_c = BA.ObjectToString(_line.charAt(_i));
if ((_c).equals(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (34))))) { 
// A doubled quote counts only inside quotes. Example: "a""b" gives a"b.
if (_inq && (_i+1)<_line.length() && _line.charAt((int) (_i+1))==anywheresoftware.b4a.keywords.Common.Chr((int) (34))) { 
_cur.Append(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (34))));
// Skips the second quote of the pair; the loop step then moves past it.
_i = (int) (_i+1);
 }else {
// Quote characters that open or close a field are not copied into it.
_inq = anywheresoftware.b4a.keywords.Common.Not(_inq);
 };
 }else if((_c).equals(";") && _inq==anywheresoftware.b4a.keywords.Common.False) { 
_out.Add((Object)(_cur.ToString()));
_cur.Initialize();
 }else {
_cur.Append(_c);
 };
 }
};
// Adds the last field. "a;b;" gives three fields, the last empty, and an empty line gives one
// empty field.
_out.Add((Object)(_cur.ToString()));
if (true) return _out;
return null;
}
}
