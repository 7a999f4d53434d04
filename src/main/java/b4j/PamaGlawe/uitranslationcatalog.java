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

/**
 * Holds a single static registration method and no fields, so running it again only repeats the
 * same calls.
 */
// Registers German/English pairs for the UI texts of object settings and editors.
public static String translations() throws Exception {
// German umlauts and the en dash are written as Unicode escapes. Java resolves these before
// compiling, so the German keys stay the same whatever encoding the source file is saved in. Keep
// new keys in this form.
putTranslation("Werteausgabe", "Value output");
putTranslation("LCD-Anzeige", "LCD display");
putTranslation("Ziffernfarbe w\u00E4hlen", "Choose digit colour");
putTranslation("Zahlendarstellung", "Number representation");
putTranslation("DEC \u2013 Dezimal", "DEC \u2013 Decimal");
putTranslation("BIN \u2013 Bin\u00E4r", "BIN \u2013 Binary");
putTranslation("HEX \u2013 Hexadezimal", "HEX \u2013 Hexadecimal");
putTranslation("OCT \u2013 Oktal", "OCT \u2013 Octal");
putTranslation("Textausgabe", "Text output");
putTranslation("SPS-Wert umrechnen", "Convert PLC value");
putTranslation("Text formatieren", "Format text");
putTranslation("SPS / Ger\u00E4t", "PLC / device");
putTranslation("IP-Adresse", "IP address");
putTranslation("Symbolische Variable / Tag", "Symbolic variable / tag");
putTranslation("Echte SPS-Adresse", "Physical PLC address");
putTranslation("Datentyp", "Data type");
putTranslation("Registerart / Funktionscode", "Register type / function code");
// The German and English texts are identical here. The pair is still listed, so this text has its
// own entry like every other UI text.
putTranslation("Symbol", "Symbol");
putTranslation("16 Textzuordnungen bearbeiten", "Edit 16 text assignments");
putTranslation("SPS-Werte in Ausgabetexte umsetzen", "Convert PLC values to output texts");
putTranslation("SPS-Wert", "PLC value");
putTranslation("Texteintrag", "Text entry");
putTranslation("Textformatierung", "Text formatting");
putTranslation("Schriftart", "Font");
putTranslation("Fett", "Bold");
putTranslation("Kursiv", "Italic");
putTranslation("Ausrichtung", "Alignment");
putTranslation("Textfarbe", "Text colour");
putTranslation("Vorschau", "Preview");
putTranslation("SPS-Zuordnungen", "PLC assignments");
putTranslation("Berechnung", "Calculation");
putTranslation("Einheit des SPS-Wertes", "PLC value unit");
// A key covers the whole sentence, including the final full stop. Shortening or rewording the
// German side creates a different key.
putTranslation("Lineare Umrechnung oder eine wiederverwendbare Projektformel ausw\u00E4hlen.", "Select linear conversion or a reusable project formula.");
putTranslation("Formeln verwalten", "Manage formulas");
putTranslation("Balkenanzeige einstellen", "Configure bar display");
putTranslation("Trendkurven einstellen", "Configure trend curves");
putTranslation("Alarme einstellen", "Configure alarms");
putTranslation("PID-Regler einstellen", "Configure PID controller");
putTranslation("Linie / Pfeil einstellen", "Configure line / arrow");
putTranslation("Buttonfunktion einstellen", "Configure button function");
putTranslation("Hotspot einstellen", "Configure hotspot");
putTranslation("Registerkarten einstellen", "Configure tabs");
putTranslation("Scrollbereich einstellen", "Configure scroll area");
putTranslation("Anzeigeobjekt einstellen", "Configure display object");
putTranslation("Bedienobjekt einstellen", "Configure control object");
putTranslation("Rezepte verwalten", "Manage recipes");
putTranslation("Seiteneinstellungen", "Page settings");
putTranslation("Auswahl", "Selection");
putTranslation("Anzeige", "Display");
putTranslation("Darstellung", "Appearance");
putTranslation("Farben", "Colours");
putTranslation("Farbe", "Colour");
putTranslation("Hintergrund", "Background");
putTranslation("Funktion", "Function");
putTranslation("Zielseite", "Target page");
putTranslation("Variable / Adresse", "Variable / address");
putTranslation("Symbol oder echte Adresse", "Symbol or physical address");
putTranslation("Achsen", "Axes");
putTranslation("Kurven", "Curves");
putTranslation("Messpunkt", "Measurement point");
putTranslation("Punktspur", "Point trail");
putTranslation("Reglerparameter", "Controller parameters");
putTranslation("Ausf\u00FChrungsort", "Execution location");
putTranslation("Vorschau und Darstellung", "Preview and appearance");
putTranslation("Linienfarbe", "Line colour");
putTranslation("Linienfarbe (einfach)", "Line colour (simple)");
// The numbers inside the text are fixed wording. If the allowed line width changes, both sides of
// this pair need editing.
putTranslation("Linienst\u00E4rke (1 bis 30 px)", "Line width (1 to 30 px)");
putTranslation("Pfeilspitze am Anfang", "Arrowhead at start");
putTranslation("Pfeilspitze am Ende", "Arrowhead at end");
putTranslation("Farbumschlag \u00FCber Prozesswert", "Colour change via process value");
putTranslation("Adresse und Vergleichswerte werden in den Objekteigenschaften ausgew\u00E4hlt.", "The address and comparison values are selected in the object properties.");
putTranslation("Farbe Aus", "Off colour");
putTranslation("Farbe An", "On colour");
putTranslation("Farbe Hand", "Manual colour");
putTranslation("Farbe St\u00F6rung", "Fault colour");
// This entry is one multi-paragraph text. The \n\n breaks are part of the key and are mirrored in
// the English text, so both keep the same paragraph layout.
putTranslation("Linie / Pfeil\n\nFarbe, St\u00E4rke, Pfeilspitzen und der optionale Farbumschlag werden \u00FCber Linie / Pfeil einstellen gepflegt.\n\nDie Richtung wird \u00FCber das Feld Drehung festgelegt. Adresse und f\u00FCnf Vergleichswerte werden unten ausgew\u00E4hlt.", "Line / arrow\n\nColour, width, arrowheads and the optional colour change are configured under Configure line / arrow.\n\nDirection is set with the Rotation field. The address and five comparison values are selected below.");
putTranslation("CSV importieren", "Import CSV");
putTranslation("CSV exportieren", "Export CSV");
putTranslation("XML importieren", "Import XML");
putTranslation("Kopieren", "Copy");
putTranslation("Alle l\u00F6schen", "Delete all");
putTranslation("Auswahl entfernen", "Remove selection");
putTranslation("Eingabefelder leeren", "Clear input fields");
// The program name stays unchanged in both languages. Only the word after the dash is translated.
putTranslation("PamaGlawe \u2013 Eigenschaften", "PamaGlawe \u2013 Properties");
putTranslation("Bedientaster", "Control button");
putTranslation("Werteingabe", "Value input");
putTranslation("Texteingabe", "Text input");
putTranslation("Ein-/Aus-Schalter", "On/off switch");
putTranslation("Betriebsartenauswahl", "Operating mode selector");
putTranslation("Schieberegler", "Slider");
putTranslation("Datum und Uhrzeit", "Date and time");
putTranslation("Betriebsstundenz\u00E4hler", "Operating hours counter");
putTranslation("Prozesswerttabelle", "Process value table");
putTranslation("Verbindungsstatus", "Connection status");
putTranslation("Rundinstrument", "Round gauge");
putTranslation("Fortschrittsanzeige", "Progress display");
putTranslation("Zustandsanzeige", "State display");
putTranslation("Optionsgruppe", "Option group");
putTranslation("Gruppenrahmen", "Group frame");
putTranslation("Eingebetteter Scrollbereich", "Embedded scroll area");
putTranslation("Rezeptauswahl", "Recipe selection");
putTranslation("Alarmhistorie", "Alarm history");
putTranslation("Balken- / F\u00FCllstandsanzeige", "Bar / level display");
putTranslation("Trend \u2013 mehrere Kurven", "Trend \u2013 multiple curves");
putTranslation("Label \u2013 fester Text", "Label \u2013 fixed text");
putTranslation("Vergleichswert Aus", "Comparison value Off");
putTranslation("Vergleichswert An", "Comparison value On");
putTranslation("Vergleichswert Hand", "Comparison value Manual");
putTranslation("Vergleichswert St\u00F6rung", "Comparison value Fault");
putTranslation("Vergleichswert Wartung", "Maintenance comparison value");
putTranslation("Farbe Wartung", "Maintenance colour");
putTranslation("XY-Anzeige einstellen", "Configure XY display");
putTranslation("F\u00FCr dieses Objekt sind keine Zustandsbilder erforderlich.", "No state images are required for this object.");
putTranslation("F\u00FCr dieses Textobjekt sind keine Zustandsbilder erforderlich.", "No state images are required for this text object.");
putTranslation("Der Eingabewert wird im Testmodus mit Enter f\u00FCr die angegebene Verbindung und Variable als Schreibanforderung bereitgestellt.", "In test mode, pressing Enter submits the input value as a write request for the specified connection and variable.");
putTranslation("Beim Anklicken im Testmodus wird die konfigurierte Buttonfunktion f\u00FCr die angegebene Verbindung und Variable als Schreibanforderung bereitgestellt.", "In test mode, clicking submits the configured button function as a write request for the specified connection and variable.");
// There are three separate sentences for the write-request hint: Enter in test mode, click in test
// mode, and operation in Play mode. Each keeps its own wording.
putTranslation("Eine Bedienung im Playmodus wird f\u00FCr die angegebene Verbindung und Variable als Schreibanforderung bereitgestellt und im Logbuch festgehalten.", "An operation in Play mode is submitted as a write request for the specified connection and variable and recorded in the logbook.");
putTranslation("z. B. Hauptpumpwerk_SPS", "e.g. MainPumpingStation_PLC");
// Example values such as this address read the same in both languages. Only the "z. B." prefix
// becomes "e.g.".
putTranslation("z. B. 192.168.10.10", "e.g. 192.168.10.10");
putTranslation("z. B. Pumpe01.rDrehzahlIst", "e.g. Pump01.ActualSpeed");
putTranslation("z. B. 40102 oder 40101.1", "e.g. 40102 or 40101.1");
putTranslation("z. B. REAL", "e.g. REAL");
putTranslation("z. B. Holding Register / FC 3", "e.g. Holding Register / FC 3");
// These four entries differ only in the digit. Each digit needs its own pair, because the whole
// text is the key.
putTranslation("z. B. 0", "e.g. 0");
putTranslation("z. B. 1", "e.g. 1");
putTranslation("z. B. 2", "e.g. 2");
putTranslation("z. B. 3", "e.g. 3");
putTranslation("Bild / Symbol", "Image / symbol");
putTranslation("Balken / F\u00FCllstand", "Bar / level");
putTranslation("Bild Aus", "Off image");
putTranslation("Bild An", "On image");
putTranslation("Bild Hand", "Manual image");
putTranslation("Bild St\u00F6rung", "Fault image");
putTranslation("Bild Wartung", "Maintenance image");
putTranslation("Bearbeiten", "Edit");
// These are short state words, registered separately from the longer "Farbe …", "Bild …" and
// "Vergleichswert …" texts.
putTranslation("Aus", "Off");
putTranslation("An", "On");
putTranslation("Hand", "Manual");
putTranslation("St\u00F6rung", "Fault");
putTranslation("Label formatieren", "Format label");
putTranslation("Aktive Alarme", "Active alarms");
putTranslation("Aktiv", "Active");
putTranslation("Keine Alarmereignisse vorhanden", "No alarm events available");
// Always returns an empty string, so callers get no result or count back from the registrations.
return "";
}

// German and English text pairs for the user interface.
    /**
     * Registers every German interface text with its English counterpart, one call per pair. The
     * German text is always the first argument and the English the second, and every pair is
     * registered on each run, in the order listed. The method always returns an empty string.
     */
    public static String registerExplicitTranslations()
            throws Exception {
        putTranslation("Kommunikationstabelle und SPS-Symbole verwalten", "Manage communication table and PLC symbols");
        putTranslation("Zeichenprogramm und weitere Programmeinstellungen", "Drawing program and additional program settings");
        putTranslation("Bedienungen, SPS-Schreibvorgänge, Alarme und Systemereignisse anzeigen", "Show operations, PLC writes, alarms and system events");
        putTranslation("Werkzeuge öffnen", "Open tools");
        putTranslation("Hilfe und Tastenkürzel (F1)", "Help and keyboard shortcuts (F1)");
        putTranslation("Neue Seite anlegen", "Create new page");
        putTranslation("Einstellungen der ausgewählten Seite (F4)", "Settings for the selected page (F4)");
        // The shortcut in brackets is part of the key. The help window texts below use the same
        // shortcuts, so changing one means editing the German and English texts in both groups.
        putTranslation("Neues Projekt (Strg+N)", "New project (Ctrl+N)");
        putTranslation("Projekt öffnen (Strg+O)", "Open project (Ctrl+O)");
        putTranslation("Projekt speichern (Strg+S)", "Save project (Ctrl+S)");
        putTranslation("Projekt speichern unter (Strg+Umschalt+S)", "Save project as (Ctrl+Shift+S)");
        putTranslation("Letzte Objektänderung rückgängig machen (Strg+Z)", "Undo last object change (Ctrl+Z)");
        putTranslation("Rückgängig gemachte Objektänderung wiederholen (Strg+Y)", "Redo object change (Ctrl+Y)");
        putTranslation("Legt fest, ob die Windows-Taskleiste im Testmodus sichtbar bleibt", "Controls whether the Windows taskbar remains visible in test mode");
        putTranslation("Taskleiste im Testmodus: an", "Taskbar in test mode: on");
        putTranslation("Taskleiste im Testmodus: aus", "Taskbar in test mode: off");
        putTranslation("Raster: an", "Grid: on");
        putTranslation("Raster: aus", "Grid: off");
        putTranslation("Rasterfang: an", "Grid snapping: on");
        putTranslation("Rasterfang: aus", "Grid snapping: off");
        putTranslation("TASK", "TASKBAR");
        putTranslation("RASTER", "GRID");
        putTranslation("FANG", "SNAP");
        // The all-capital forms TASK, RASTER, FANG, AN and AUS are separate keys from the
        // mixed-case and lower-case forms further down. Each casing has its own English text, so
        // "AN", "An" and "an" map to "ON", "On" and "on". Editing one casing leaves the others
        // unchanged.
        putTranslation("AN", "ON");
        putTranslation("AUS", "OFF");
        // The colon-ended labels and the bare "an" and "aus" are listed apart from the complete
        // texts such as "Raster: an". Both the whole text and its pieces have an English form, and
        // they must stay worded alike or the two renderings of the same state will differ.
        putTranslation("Raster:", "Grid:");
        putTranslation("Rasterfang:", "Grid snapping:");
        putTranslation("an", "on");
        putTranslation("aus", "off");
        putTranslation("Testmodus starten (F5)", "Start test mode (F5)");
        // Window titles keep the program name and the en dash unchanged in English. Only the part
        // after the dash is translated.
        putTranslation("PamaGlawe – Programm- und Projekteinstellungen", "PamaGlawe – Program and project settings");
        putTranslation("Nicht eingerichtet – bestehendes Verhalten bleibt aktiv", "Not configured – existing behaviour remains active");
        // The English starts in lower case here while the German noun is capitalised. The same
        // applies to "Einträge" and the file-count label of the translator window.
        putTranslation("Projektkonto", "project account");
        putTranslation("Projektkonten", "project accounts");
        putTranslation("Angemeldet:", "Signed in:");
        putTranslation("PamaGlawe – Logbuch", "PamaGlawe – Logbook");
        putTranslation("Zentrales Logbuch", "Central logbook");
        putTranslation("Neueste Ereignisse stehen oben. Buttons, Sollwerte, Texte, Bilder sowie SPS-, Alarm-, Navigations- und Systemereignisse werden tageweise gespeichert.", "The latest events appear first. Buttons, setpoints, texts, images and PLC, alarm, navigation and system events are stored in daily files.");
        putTranslation("Zeitraum", "Period");
        putTranslation("Kategorie", "Category");
        putTranslation("Suche", "Search");
        putTranslation("Heute", "Today");
        putTranslation("Letzte 7 Tage", "Last 7 days");
        putTranslation("Letzte 30 Tage", "Last 30 days");
        putTranslation("Alle vorhandenen", "All available");
        putTranslation("Alle Kategorien", "All categories");
        putTranslation("Bedienung", "Operation");
        putTranslation("SPS-Schreiben", "PLC write");
        putTranslation("Notiz", "Note");
        putTranslation("Navigation", "Navigation");
        putTranslation("System", "System");
        putTranslation("Seite, Objekt, Adresse, Wert oder Beschreibung", "Page, object, address, value or description");
        putTranslation("Ordner", "Folder");
        putTranslation("Einträge", "entries");
        putTranslation("Tagesdateien:", "Daily files:");
        putTranslation("Gefilterte Liste als CSV exportieren", "Export filtered list as CSV");
        putTranslation("Alt:", "Old:");
        putTranslation("Neu:", "New:");
        putTranslation("Soll:", "Setpoint:");
        putTranslation("Ist:", "Actual:");
        putTranslation("Rezept", "Recipe");
        putTranslation("Alarm", "Alarm");
        putTranslation("Benutzer", "User");
        putTranslation("Rolle", "Role");
        putTranslation("PID", "PID");
        putTranslation("Konto angelegt", "Account created");
        putTranslation("Konto geändert", "Account changed");
        putTranslation("Konto gelöscht", "Account deleted");
        putTranslation("Rolle angelegt", "Role created");
        putTranslation("Rolle geändert", "Role changed");
        putTranslation("Rolle gelöscht", "Role deleted");
        putTranslation("Anmeldung", "Sign-in");
        putTranslation("Editor-Anmeldung", "Editor sign-in");
        putTranslation("Projekt gespeichert", "Project saved");
        putTranslation("Notiz angelegt", "Note created");
        putTranslation("Als gelesen markiert", "Marked as read");
        putTranslation("Als offen markiert", "Marked as open");
        putTranslation("Parametrierung geändert", "Parameters changed");
        putTranslation("Seite geöffnet", "Page opened");
        putTranslation("Sollwert geändert", "Setpoint changed");
        putTranslation("Prozesswert geändert", "Process value changed");
        putTranslation("Text geändert", "Text changed");
        putTranslation("Simulations-Istwert geändert", "Simulation process value changed");
        putTranslation("Handstellwert geändert", "Manual output changed");
        putTranslation("Betriebsart geändert", "Operating mode changed");
        putTranslation("Handstellwert", "Manual output");
        putTranslation("Reglerausgang", "Controller output");
        putTranslation("Sicherer Ausgang", "Safe output");
        putTranslation("Störung beendet", "Fault cleared");
        putTranslation("Störung", "Fault");
        putTranslation("Abgelehnt", "Rejected");
        putTranslation("Schreibanforderung", "Write request");
        putTranslation("Button gedrückt", "Button pressed");
        putTranslation("Übertragung gestartet", "Transfer started");
        putTranslation("Übertragung abgeschlossen", "Transfer completed");
        putTranslation("Bit setzen", "Set bit");
        putTranslation("Bit rücksetzen", "Reset bit");
        putTranslation("Bit umschalten", "Toggle bit");
        putTranslation("Rückmeldung", "Confirmation");
        putTranslation("Bild/Symbol angeklickt", "Image/symbol clicked");
        putTranslation("Seitenkennung", "Page identifier");
        putTranslation("Detail geöffnet", "Detail opened");
        putTranslation("Detail geschlossen", "Detail closed");
        putTranslation("Testmodus gestartet", "Test mode started");
        putTranslation("Testmodus beendet", "Test mode ended");
        // The alarm states KOMMT, GEHT and QUITTIERT are upper-case keys that are separate from
        // "aktiv", "inaktiv" and the lower-case read states that follow.
        putTranslation("KOMMT", "ACTIVE");
        putTranslation("GEHT", "CLEARED");
        putTranslation("QUITTIERT", "ACKNOWLEDGED");
        putTranslation("aktiv", "active");
        putTranslation("inaktiv", "inactive");
        putTranslation("offen", "open");
        putTranslation("gelesen", "read");
        putTranslation("Hinweis", "Information");
        putTranslation("Warnung", "Warning");
        putTranslation("An", "On");
        putTranslation("Hand", "Manual");
        putTranslation("Aus", "Off");
        // The English side equals the German here, as it also does for "Navigation", "System",
        // "Alarm" and "PID". Removing such a pair leaves the text without an entry in this catalog
        // even though no wording changes.
        putTranslation("automatic", "automatic");
        putTranslation("manual", "manual");
        putTranslation("Nur Simulation", "Simulation only");
        putTranslation("Stoßfreier Wechsel in Automatik", "Bumpless transfer to automatic mode");
        putTranslation("Handbetrieb", "Manual mode");
        putTranslation("Istwert wieder aktuell", "Process value is current again");
        putTranslation("SPS-Ziel für die Stellgröße fehlt", "PLC target for the controller output is missing");
        putTranslation("Istwert fehlt oder ist veraltet", "Process value is missing or stale");
        putTranslation("Schreibbestätigung der Stellgröße fehlt", "Controller output write confirmation is missing");
        putTranslation("Eingabe im Sollwertfeld bestätigt", "Setpoint input confirmed");
        putTranslation("Eingabe im Prozesswertfeld bestätigt", "Process value input confirmed");
        putTranslation("Texteingabe bestätigt", "Text input confirmed");
        putTranslation("Zieladresse oder SPS / Gerät fehlt", "Target address or PLC / device is missing");
        putTranslation("Werteingabe an Prozessschnittstelle übergeben", "Value input sent to process interface");
        putTranslation("Texteingabe an Prozessschnittstelle übergeben", "Text input sent to process interface");
        putTranslation("Bedienobjekt im Playmodus geändert", "Control object changed in Play mode");
        putTranslation("Befehl an Prozessschnittstelle übergeben", "Command sent to process interface");
        putTranslation("Bitbefehl an Prozessschnittstelle übergeben", "Bit command sent to process interface");
        putTranslation("Text im Testmodus bestätigt", "Text confirmed in test mode");
        putTranslation("Text von SPS bestätigt", "Text confirmed by PLC");
        putTranslation("Wert im Testmodus bestätigt", "Value confirmed in test mode");
        putTranslation("Wert von SPS bestätigt", "Value confirmed by PLC");
        putTranslation("Bildobjekt bedient", "Image object operated");
        putTranslation("Funktion: {0}", "Function: {0}");
        putTranslation("Datei: {0}", "File: {0}");
        putTranslation("Kennung für Seite {0}", "Identifier for page {0}");
        // Pairs with placeholders keep the same markers on both sides. For example, with 3 and 5
        // put in for {0} and {1}, the English of the "von" line below reads "3 of 5 setpoint(s)
        // transferred". Dropping or renumbering a marker in only one language puts a different
        // value, or none, in that spot.
        putTranslation("{0} Berechtigung(en)", "{0} permission(s)");
        // Singular and plural are two separate keys, each with its own {0}, and nothing here
        // chooses between them. Both need an English text, or one of the two forms has no entry.
        putTranslation("{0} Sollwert wird übertragen", "{0} setpoint is being transferred");
        putTranslation("{0} Sollwerte werden übertragen", "{0} setpoints are being transferred");
        putTranslation("{0} von {1} Sollwert(en) übergeben", "{0} of {1} setpoint(s) transferred");
        // The arrow and both markers appear in the same order in the English, so {0} stays in
        // front of {1} in either language.
        putTranslation("{0} → {1} über globale Alarmleiste", "{0} → {1} via global alarm bar");

        // The texts from here to the next blank line belong to the translator window. The entries
        // for empty fields and saving are full sentences and are matched as whole texts.
        putTranslation("PamaGlawe – Übersetzer", "PamaGlawe – Translator");
        putTranslation("Sprachdateien bearbeiten", "Edit language files");
        putTranslation("Texteintrag", "Text entry");
        putTranslation("Deutsch / Grundtext (de-DE)", "German / base text (de-DE)");
        putTranslation("Leere Felder verwenden den deutschen Grundtext. Die Onlineübersetzung wird anschließend ergänzt.", "Empty fields use the German base text. Online translations can then be added.");
        putTranslation("Sprachordner öffnen", "Open language folder");
        putTranslation("Sprachdateien speichern", "Save language files");
        putTranslation("Texteinträge – Dateien:", "text entries – files:");
        putTranslation("Sprachdateien gespeichert:", "Language files saved:");
        putTranslation("Mindestens eine Sprachdatei konnte nicht gespeichert werden.", "At least one language file could not be saved.");

        // The help window texts follow. Shortcut keys, group headings and description sentences
        // are separate entries, so each needs its own English text.
        putTranslation("PamaGlawe – Hilfe und Tastenkürzel", "PamaGlawe – Help and keyboard shortcuts");
        putTranslation("Hilfe und Tastenkürzel", "Help and keyboard shortcuts");
        // Figures inside a text, here 1920 x 1080, and below one pixel and six curves, are
        // repeated word for word in the English. A changed figure has to be changed on both sides.
        putTranslation("Die wichtigsten Bedienungen sind hier nach Aufgaben gruppiert. Alle Objektbewegungen bleiben innerhalb der 1920-x-1080-Prozessseite.", "The most important controls are grouped here by task. All object movements remain within the 1920-x-1080 process page.");
        putTranslation("Projekt und Seiten", "Project and pages");
        putTranslation("Objekte bearbeiten", "Edit objects");
        putTranslation("Anzeigeobjekte", "Display objects");
        putTranslation("Maus, Raster und Skalierung", "Mouse, grid and scaling");
        putTranslation("Dialoge und Testmodus", "Dialogs and test mode");
        putTranslation("SPS-Kommunikation", "PLC communication");
        putTranslation("SVG und Zeichenprogramm", "SVG and drawing program");
        // The German key names become English ones: Strg to Ctrl, Umschalt to Shift and Entf to
        // Del. Function keys and plain letters stay as they are.
        putTranslation("Strg+N", "Ctrl+N");
        putTranslation("Strg+O", "Ctrl+O");
        putTranslation("Strg+S", "Ctrl+S");
        putTranslation("Strg+Umschalt+S", "Ctrl+Shift+S");
        putTranslation("Klick / Strg+Klick", "Click / Ctrl+click");
        putTranslation("Strg+C / Strg+X / Strg+V", "Ctrl+C / Ctrl+X / Ctrl+V");
        putTranslation("Entf", "Del");
        putTranslation("Strg+Z / Strg+Y", "Ctrl+Z / Ctrl+Y");
        putTranslation("Pfeiltasten", "Arrow keys");
        putTranslation("Umschalt + Pfeiltasten", "Shift + arrow keys");
        putTranslation("Umschalt + Skalierpunkt", "Shift + resize handle");
        putTranslation("Neues Projekt anlegen", "Create a new project");
        putTranslation("Projektdatei öffnen", "Open a project file");
        putTranslation("Aktuelles Projekt speichern", "Save the current project");
        putTranslation("Projekt unter einem neuen Namen speichern", "Save the project under a new name");
        putTranslation("Seiteneinstellungen öffnen; Löschen erfordert anschließend eine ausdrückliche Bestätigung", "Open page settings; deleting then requires explicit confirmation");
        putTranslation("Einzeln auswählen oder Objekte ergänzen/abwählen; auf freier Fläche einen Auswahlrahmen ziehen", "Select individually or add/remove objects; drag a selection rectangle on an empty area");
        putTranslation("Eigenschaften des ausgewählten Objekts öffnen", "Open the properties of the selected object");
        putTranslation("Einzelobjekt oder gesamte Auswahl kopieren, ausschneiden und gestaffelt einfügen", "Copy or cut a single object or the entire selection and paste it with an offset");
        putTranslation("Alle ausgewählten Objekte gemeinsam löschen", "Delete all selected objects together");
        putTranslation("Rückgängig und wiederholen", "Undo and redo");
        putTranslation("Einzelobjekt oder Auswahl exakt um 1 Pixel bewegen; Rasterfang wird dabei ignoriert", "Move one object or the selection by exactly 1 pixel; grid snapping is ignored");
        putTranslation("Einzelobjekt oder Auswahl um die eingestellte Rasterweite bewegen", "Move one object or the selection by the configured grid spacing");
        putTranslation("Ausrichtung, Bereich, Grenzwerte, Farben und Vorschau festlegen", "Set orientation, range, limits, colours and preview");
        putTranslation("Rohwerte auf technische Werte, Einheit und Dezimalstellen skalieren", "Scale raw values to engineering values, units and decimal places");
        putTranslation("Label – fester Text", "Label – fixed text");
        putTranslation("Einfache Beschriftung ohne SPS-Adresse oder Wertzuordnung einfügen", "Insert a simple label without a PLC address or value assignment");
        putTranslation("Bis zu sechs Kurven mit SPS-Zuordnung, Farbe und zyklischer Abtastzeit konfigurieren", "Configure up to six curves with PLC assignment, colour and cyclic sampling time");
        putTranslation("SPS-Meldungsbereich und bitweise Alarmtexte bearbeiten oder aus CSV importieren", "Edit the PLC alarm area and bit-based alarm texts or import them from CSV");
        putTranslation("Ziehen", "Drag");
        putTranslation("Alt + Ziehen", "Alt + drag");
        putTranslation("Skalierpunkt ziehen", "Drag resize handle");
        putTranslation("Einzelobjekt oder gesamte Auswahl mit aktivem Fang gemeinsam verschieben", "Move one object or the entire selection together with snapping enabled");
        putTranslation("Rasterfang während dieses Ziehvorgangs vorübergehend ausschalten", "Temporarily disable grid snapping during this drag");
        putTranslation("Button, Text, Wert, Balken, Label, Trend und Alarm frei skalieren; Bild proportional skalieren", "Freely resize button, text, value, bar, label, trend and alarm; resize images proportionally");
        putTranslation("Bei Bildern und SVG Breite und Höhe frei verändern", "Freely change width and height for images and SVG files");
        putTranslation("SPS-Wort simulieren; Trends tasten den letzten Wert zyklisch ab und Alarme werten seine Bits aus", "Simulate a PLC word; trends sample the latest value cyclically and alarms evaluate its bits");
        putTranslation("Dialog ohne Übernahme schließen oder Testmodus verlassen", "Close a dialog without applying changes or leave test mode");
        putTranslation("Zwischen Entwurfs- und Testmodus umschalten", "Switch between design and test mode");
        putTranslation("Dieses Hilfefenster öffnen", "Open this help window");
        putTranslation("XML- oder CSV-Symbolik importieren, durchsuchen, auswählen und verwalten", "Import, search, select and manage XML or CSV symbols");
        putTranslation("In Eigenschaften, Trendkurven und Alarmzeilen eine importierte Variable samt SPS-Verbindung übernehmen", "Use an imported variable including its PLC connection in properties, trend curves and alarm rows");
        putTranslation("Bild / Symbol", "Image / symbol");
        putTranslation("Bilder-Stammordner öffnen; der zuletzt benutzte Unterordner wird dauerhaft gemerkt", "Open the image root folder; the most recently used subfolder is remembered");
        putTranslation("Bevorzugtes Zeichenprogramm auswählen und dauerhaft speichern", "Select and permanently save the preferred drawing program");
        // The empty string is the only value returned. Callers get no count or status from this
        // method.
        return "";
    }
}
