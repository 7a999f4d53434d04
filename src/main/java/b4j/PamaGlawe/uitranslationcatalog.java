/*
 * Holds one static map that pairs German user-interface texts (the keys) with their English texts
 * (the values), and fills it through two registration routines. Both translations() and
 * registerExplicitTranslations() call translate() once per pair, and translate() writes directly
 * into the shared translations map. That map must therefore be assigned before either routine
 * runs. A repeated key replaces the earlier entry. The keys shared by the two routines ("Aus",
 * "An", "Hand", "Störung", "Texteintrag", "Bild / Symbol" and "Label – fester Text") map to the
 * same English text in both, so the order in which the routines run does not change the resulting
 * map. The other statics hold the B4J runtime handle and links to the program's other modules.
 */
package b4j.PamaGlawe;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.FxBA;

// German and English text pairs for the user interface.
public class uitranslationcatalog {
    /**
     * Single instance created when the class loads. Every field and method shown is static, so
     * this object carries no state of its own and exists only as a reference to the module.
     */
    public static uitranslationcatalog mostCurrent = new uitranslationcatalog();
    /**
     * B4J runtime handle for this module, built from the package name and the fully qualified
     * class name. The static block uses it to load the module's subs and to detect whether the
     * program runs inside the debug shell.
     */
    public static BA ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.uitranslationcatalog", null);
    public static Common __c;
    /**
     * German-to-English lookup shared by both registration routines. Keys are the German base
     * texts exactly as written, including punctuation, case, trailing colons and line breaks;
     * values are the English texts. Because keys are compared as whole strings, "AN", "An" and
     * "an" are three separate entries, each with its own English value.
     */
    public static Map translations;
    /**
     * Typed links to the program's other modules. The static block resets each of them to null,
     * and nothing in this file assigns them again.
     */
    public static main _main;
    public static communicationtableeditor _communicationtableeditor;
    public static pixelimageeditor _pixelimageeditor;
    public static uifeedback _uifeedback;

    static {
        // Loads this class's sub table into the runtime handle. This runs first, so the module is
        // already complete when the shell events below announce it.
        ba.loadHtSubs(uitranslationcatalog.class);
        // Running inside the debug shell: announce the module to it
        if (ba.getClass().getName().endsWith("ShellBA")) {
            // Two events are raised in a fixed order: SHELL first, then CREATE with the class name
            // and this handle. Outside the shell the class-name check fails, and neither event is
            // raised.
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "b4j.PamaGlawe.uitranslationcatalog", ba);
        }
        __c = null;
        // translations stays null until a Map is assigned, so translate must not run before
        // then or Put throws NullPointerException.
        translations = null;
        // The module links start out as null here; nothing later in this file gives them a value.
        _main = null;
        _communicationtableeditor = null;
        _pixelimageeditor = null;
        _uifeedback = null;
    }

    /**
     * Returns the Class object for this module rather than an instance. The value is the same on
     * every call and needs no initialisation to have run.
     */
    public static Class<?> getObject() {
        return uitranslationcatalog.class;
    }

    /**
     * Stores one pair, with the German text as the key and the English text as the value. A later
     * call with the same key replaces the earlier value, so the last registration wins. For
     * example, translate("Aus", "Off") runs in both routines and leaves one entry, "Aus" → "Off".
     * The returned empty string is constant and carries no information.
     */
    public static String translate(String key, String value) throws Exception {
        // There is no existence check before the write. A duplicate key overwrites the old value
        // silently, and nothing reports which keys were replaced.
        translations.Put(key, value);
        return "";
    }

// Registers German/English pairs for the UI texts of object settings and editors.
public static String translations() throws Exception {
translate("Werteausgabe", "Value output");
translate("LCD-Anzeige", "LCD display");
translate("Ziffernfarbe w\u00E4hlen", "Choose digit colour");
translate("Zahlendarstellung", "Number representation");
// The en dash in these radix labels is an escape. The English values keep the same dash and the
// three-letter prefix, so DEC, BIN, HEX and OCT stay unchanged and only the word after the dash is
// translated.
translate("DEC \u2013 Dezimal", "DEC \u2013 Decimal");
translate("BIN \u2013 Bin\u00E4r", "BIN \u2013 Binary");
translate("HEX \u2013 Hexadezimal", "HEX \u2013 Hexadecimal");
translate("OCT \u2013 Oktal", "OCT \u2013 Octal");
translate("Textausgabe", "Text output");
translate("SPS-Wert umrechnen", "Convert PLC value");
translate("Text formatieren", "Format text");
translate("SPS / Ger\u00E4t", "PLC / device");
translate("IP-Adresse", "IP address");
translate("Symbolische Variable / Tag", "Symbolic variable / tag");
translate("Echte SPS-Adresse", "Physical PLC address");
translate("Datentyp", "Data type");
translate("Registerart / Funktionscode", "Register type / function code");
translate("Symbol", "Symbol");
// The count at the start of this key is part of the fixed text and is not a placeholder. Changing
// the number in the German text creates a different key.
translate("16 Textzuordnungen bearbeiten", "Edit 16 text assignments");
translate("SPS-Werte in Ausgabetexte umsetzen", "Convert PLC values to output texts");
translate("SPS-Wert", "PLC value");
translate("Texteintrag", "Text entry");
translate("Textformatierung", "Text formatting");
translate("Schriftart", "Font");
translate("Fett", "Bold");
translate("Kursiv", "Italic");
translate("Ausrichtung", "Alignment");
translate("Textfarbe", "Text colour");
translate("Vorschau", "Preview");
translate("SPS-Zuordnungen", "PLC assignments");
translate("Berechnung", "Calculation");
translate("Einheit des SPS-Wertes", "PLC value unit");
// Whole sentences are keys too. The German must match character for character, down to the final
// full stop, because map keys compare by full string equality.
translate("Lineare Umrechnung oder eine wiederverwendbare Projektformel ausw\u00E4hlen.", "Select linear conversion or a reusable project formula.");
translate("Formeln verwalten", "Manage formulas");
translate("Balkenanzeige einstellen", "Configure bar display");
translate("Trendkurven einstellen", "Configure trend curves");
translate("Alarme einstellen", "Configure alarms");
translate("PID-Regler einstellen", "Configure PID controller");
translate("Linie / Pfeil einstellen", "Configure line / arrow");
translate("Buttonfunktion einstellen", "Configure button function");
translate("Hotspot einstellen", "Configure hotspot");
translate("Registerkarten einstellen", "Configure tabs");
translate("Scrollbereich einstellen", "Configure scroll area");
translate("Anzeigeobjekt einstellen", "Configure display object");
translate("Bedienobjekt einstellen", "Configure control object");
translate("Rezepte verwalten", "Manage recipes");
translate("Seiteneinstellungen", "Page settings");
translate("Auswahl", "Selection");
translate("Anzeige", "Display");
translate("Darstellung", "Appearance");
translate("Farben", "Colours");
translate("Farbe", "Colour");
translate("Hintergrund", "Background");
translate("Funktion", "Function");
translate("Zielseite", "Target page");
translate("Variable / Adresse", "Variable / address");
translate("Symbol oder echte Adresse", "Symbol or physical address");
translate("Achsen", "Axes");
translate("Kurven", "Curves");
translate("Messpunkt", "Measurement point");
translate("Punktspur", "Point trail");
translate("Reglerparameter", "Controller parameters");
translate("Ausf\u00FChrungsort", "Execution location");
translate("Vorschau und Darstellung", "Preview and appearance");
translate("Linienfarbe", "Line colour");
translate("Linienfarbe (einfach)", "Line colour (simple)");
translate("Linienst\u00E4rke (1 bis 30 px)", "Line width (1 to 30 px)");
translate("Pfeilspitze am Anfang", "Arrowhead at start");
translate("Pfeilspitze am Ende", "Arrowhead at end");
translate("Farbumschlag \u00FCber Prozesswert", "Colour change via process value");
translate("Adresse und Vergleichswerte werden in den Objekteigenschaften ausgew\u00E4hlt.", "The address and comparison values are selected in the object properties.");
translate("Farbe Aus", "Off colour");
translate("Farbe An", "On colour");
translate("Farbe Hand", "Manual colour");
translate("Farbe St\u00F6rung", "Fault colour");
// This key spans several paragraphs joined by "\n\n" breaks. The English value repeats the same
// break layout. Any change to the German wording, spacing or number of breaks produces a different
// key, and the old English value then no longer matches.
translate("Linie / Pfeil\n\nFarbe, St\u00E4rke, Pfeilspitzen und der optionale Farbumschlag werden \u00FCber Linie / Pfeil einstellen gepflegt.\n\nDie Richtung wird \u00FCber das Feld Drehung festgelegt. Adresse und f\u00FCnf Vergleichswerte werden unten ausgew\u00E4hlt.", "Line / arrow\n\nColour, width, arrowheads and the optional colour change are configured under Configure line / arrow.\n\nDirection is set with the Rotation field. The address and five comparison values are selected below.");
translate("CSV importieren", "Import CSV");
translate("CSV exportieren", "Export CSV");
translate("XML importieren", "Import XML");
translate("Kopieren", "Copy");
translate("Alle l\u00F6schen", "Delete all");
translate("Auswahl entfernen", "Remove selection");
translate("Eingabefelder leeren", "Clear input fields");
// A window title that starts with the application name followed by an en dash. The dash is the
// same character as the literal dash in the window titles of the second routine.
translate("PamaGlawe \u2013 Eigenschaften", "PamaGlawe \u2013 Properties");
translate("Bedientaster", "Control button");
translate("Werteingabe", "Value input");
translate("Texteingabe", "Text input");
translate("Ein-/Aus-Schalter", "On/off switch");
translate("Betriebsartenauswahl", "Operating mode selector");
translate("Schieberegler", "Slider");
translate("Datum und Uhrzeit", "Date and time");
translate("Betriebsstundenz\u00E4hler", "Operating hours counter");
translate("Prozesswerttabelle", "Process value table");
translate("Verbindungsstatus", "Connection status");
translate("Rundinstrument", "Round gauge");
translate("Fortschrittsanzeige", "Progress display");
translate("Zustandsanzeige", "State display");
translate("Optionsgruppe", "Option group");
translate("Gruppenrahmen", "Group frame");
translate("Eingebetteter Scrollbereich", "Embedded scroll area");
translate("Rezeptauswahl", "Recipe selection");
translate("Alarmhistorie", "Alarm history");
translate("Balken- / F\u00FCllstandsanzeige", "Bar / level display");
translate("Trend \u2013 mehrere Kurven", "Trend \u2013 multiple curves");
translate("Label \u2013 fester Text", "Label \u2013 fixed text");
// The five comparison-value keys (Aus, An, Hand, Störung, Wartung) go with the colour keys above
// and the image keys below. "Wartung" appears only inside these compound keys and never as a key
// on its own.
translate("Vergleichswert Aus", "Comparison value Off");
translate("Vergleichswert An", "Comparison value On");
translate("Vergleichswert Hand", "Comparison value Manual");
translate("Vergleichswert St\u00F6rung", "Comparison value Fault");
translate("Vergleichswert Wartung", "Maintenance comparison value");
translate("Farbe Wartung", "Maintenance colour");
translate("XY-Anzeige einstellen", "Configure XY display");
translate("F\u00FCr dieses Objekt sind keine Zustandsbilder erforderlich.", "No state images are required for this object.");
translate("F\u00FCr dieses Textobjekt sind keine Zustandsbilder erforderlich.", "No state images are required for this text object.");
// These three sentences differ only in what triggers the write request: pressing Enter, clicking,
// or an operation in Play mode. Each is a separate key, so editing one sentence leaves the other
// two unchanged.
translate("Der Eingabewert wird im Testmodus mit Enter f\u00FCr die angegebene Verbindung und Variable als Schreibanforderung bereitgestellt.", "In test mode, pressing Enter submits the input value as a write request for the specified connection and variable.");
translate("Beim Anklicken im Testmodus wird die konfigurierte Buttonfunktion f\u00FCr die angegebene Verbindung und Variable als Schreibanforderung bereitgestellt.", "In test mode, clicking submits the configured button function as a write request for the specified connection and variable.");
translate("Eine Bedienung im Playmodus wird f\u00FCr die angegebene Verbindung und Variable als Schreibanforderung bereitgestellt und im Logbuch festgehalten.", "An operation in Play mode is submitted as a write request for the specified connection and variable and recorded in the logbook.");
// Input examples. Several of them, such as the numeric samples below, have identical German and
// English text but still get an entry of their own.
translate("z. B. Hauptpumpwerk_SPS", "e.g. MainPumpingStation_PLC");
translate("z. B. 192.168.10.10", "e.g. 192.168.10.10");
translate("z. B. Pumpe01.rDrehzahlIst", "e.g. Pump01.ActualSpeed");
translate("z. B. 40102 oder 40101.1", "e.g. 40102 or 40101.1");
translate("z. B. REAL", "e.g. REAL");
translate("z. B. Holding Register / FC 3", "e.g. Holding Register / FC 3");
// The four "z. B. n" samples differ only in the final digit, so they are four distinct keys with
// four distinct values.
translate("z. B. 0", "e.g. 0");
translate("z. B. 1", "e.g. 1");
translate("z. B. 2", "e.g. 2");
translate("z. B. 3", "e.g. 3");
translate("Bild / Symbol", "Image / symbol");
translate("Balken / F\u00FCllstand", "Bar / level");
translate("Bild Aus", "Off image");
translate("Bild An", "On image");
translate("Bild Hand", "Manual image");
translate("Bild St\u00F6rung", "Fault image");
translate("Bild Wartung", "Maintenance image");
translate("Bearbeiten", "Edit");
// The single-word state names also appear in registerExplicitTranslations with the same English
// values. For example, "Störung" gives "Fault" in both routines, so registering it twice changes
// nothing.
translate("Aus", "Off");
translate("An", "On");
translate("Hand", "Manual");
translate("St\u00F6rung", "Fault");
translate("Label formatieren", "Format label");
translate("Aktive Alarme", "Active alarms");
translate("Aktiv", "Active");
translate("Keine Alarmereignisse vorhanden", "No alarm events available");
// Always returns the empty string; filling the map is the method's only effect.
return "";
}

    /**
     * Second batch of pairs, written with literal UTF-8 characters instead of escapes. The source
     * must be compiled as UTF-8 for these keys to equal the escaped keys in translations().
     * Whichever routine runs later overwrites the shared keys, which leaves their values unchanged
     * here.
     */
    public static String registerExplicitTranslations()
            throws Exception {
        translate("Kommunikationstabelle und SPS-Symbole verwalten", "Manage communication table and PLC symbols");
        translate("Zeichenprogramm und weitere Programmeinstellungen", "Drawing program and additional program settings");
        translate("Bedienungen, SPS-Schreibvorgänge, Alarme und Systemereignisse anzeigen", "Show operations, PLC writes, alarms and system events");
        translate("Werkzeuge öffnen", "Open tools");
        translate("Hilfe und Tastenkürzel (F1)", "Help and keyboard shortcuts (F1)");
        translate("Neue Seite anlegen", "Create new page");
        translate("Einstellungen der ausgewählten Seite (F4)", "Settings for the selected page (F4)");
        // The shortcut hint in parentheses is part of both the key and the value. Strg becomes
        // Ctrl and Umschalt becomes Shift inside the value, so the German and English shortcut
        // names must be edited together.
        translate("Neues Projekt (Strg+N)", "New project (Ctrl+N)");
        translate("Projekt öffnen (Strg+O)", "Open project (Ctrl+O)");
        translate("Projekt speichern (Strg+S)", "Save project (Ctrl+S)");
        translate("Projekt speichern unter (Strg+Umschalt+S)", "Save project as (Ctrl+Shift+S)");
        translate("Letzte Objektänderung rückgängig machen (Strg+Z)", "Undo last object change (Ctrl+Z)");
        translate("Rückgängig gemachte Objektänderung wiederholen (Strg+Y)", "Redo object change (Ctrl+Y)");
        translate("Legt fest, ob die Windows-Taskleiste im Testmodus sichtbar bleibt", "Controls whether the Windows taskbar remains visible in test mode");
        translate("Taskleiste im Testmodus: an", "Taskbar in test mode: on");
        translate("Taskleiste im Testmodus: aus", "Taskbar in test mode: off");
        translate("Raster: an", "Grid: on");
        translate("Raster: aus", "Grid: off");
        translate("Rasterfang: an", "Grid snapping: on");
        translate("Rasterfang: aus", "Grid snapping: off");
        // Short upper-case labels are separate keys from their mixed-case forms. "AN" → "ON"
        // appears here, "An" → "On" further below, and "an" → "on" a few lines down. The map tells
        // all three apart by case.
        translate("TASK", "TASKBAR");
        translate("RASTER", "GRID");
        translate("FANG", "SNAP");
        translate("AN", "ON");
        translate("AUS", "OFF");
        // The colon-terminated "Raster:" is a different key from "Raster: an". The bare label and
        // the label with its state each need their own entry.
        translate("Raster:", "Grid:");
        translate("Rasterfang:", "Grid snapping:");
        translate("an", "on");
        translate("aus", "off");
        translate("Testmodus starten (F5)", "Start test mode (F5)");
        translate("PamaGlawe – Programm- und Projekteinstellungen", "PamaGlawe – Program and project settings");
        translate("Nicht eingerichtet – bestehendes Verhalten bleibt aktiv", "Not configured – existing behaviour remains active");
        // Singular and plural are separate keys here. Their English values start in lower case, as
        // does "Einträge" → "entries" further down.
        translate("Projektkonto", "project account");
        translate("Projektkonten", "project accounts");
        translate("Angemeldet:", "Signed in:");
        translate("PamaGlawe – Logbuch", "PamaGlawe – Logbook");
        translate("Zentrales Logbuch", "Central logbook");
        translate("Neueste Ereignisse stehen oben. Buttons, Sollwerte, Texte, Bilder sowie SPS-, Alarm-, Navigations- und Systemereignisse werden tageweise gespeichert.", "The latest events appear first. Buttons, setpoints, texts, images and PLC, alarm, navigation and system events are stored in daily files.");
        translate("Zeitraum", "Period");
        translate("Kategorie", "Category");
        translate("Suche", "Search");
        translate("Heute", "Today");
        translate("Letzte 7 Tage", "Last 7 days");
        translate("Letzte 30 Tage", "Last 30 days");
        translate("Alle vorhandenen", "All available");
        translate("Alle Kategorien", "All categories");
        translate("Bedienung", "Operation");
        translate("SPS-Schreiben", "PLC write");
        translate("Notiz", "Note");
        translate("Navigation", "Navigation");
        translate("System", "System");
        translate("Seite, Objekt, Adresse, Wert oder Beschreibung", "Page, object, address, value or description");
        translate("Ordner", "Folder");
        translate("Einträge", "entries");
        translate("Tagesdateien:", "Daily files:");
        translate("Gefilterte Liste als CSV exportieren", "Export filtered list as CSV");
        translate("Alt:", "Old:");
        translate("Neu:", "New:");
        translate("Soll:", "Setpoint:");
        translate("Ist:", "Actual:");
        translate("Rezept", "Recipe");
        translate("Alarm", "Alarm");
        translate("Benutzer", "User");
        translate("Rolle", "Role");
        translate("PID", "PID");
        translate("Konto angelegt", "Account created");
        translate("Konto geändert", "Account changed");
        translate("Konto gelöscht", "Account deleted");
        translate("Rolle angelegt", "Role created");
        translate("Rolle geändert", "Role changed");
        translate("Rolle gelöscht", "Role deleted");
        translate("Anmeldung", "Sign-in");
        translate("Editor-Anmeldung", "Editor sign-in");
        translate("Projekt gespeichert", "Project saved");
        translate("Notiz angelegt", "Note created");
        translate("Als gelesen markiert", "Marked as read");
        translate("Als offen markiert", "Marked as open");
        translate("Parametrierung geändert", "Parameters changed");
        translate("Seite geöffnet", "Page opened");
        translate("Sollwert geändert", "Setpoint changed");
        translate("Prozesswert geändert", "Process value changed");
        translate("Text geändert", "Text changed");
        translate("Simulations-Istwert geändert", "Simulation process value changed");
        translate("Handstellwert geändert", "Manual output changed");
        translate("Betriebsart geändert", "Operating mode changed");
        translate("Handstellwert", "Manual output");
        translate("Reglerausgang", "Controller output");
        translate("Sicherer Ausgang", "Safe output");
        translate("Störung beendet", "Fault cleared");
        translate("Störung", "Fault");
        translate("Abgelehnt", "Rejected");
        translate("Schreibanforderung", "Write request");
        translate("Button gedrückt", "Button pressed");
        translate("Übertragung gestartet", "Transfer started");
        translate("Übertragung abgeschlossen", "Transfer completed");
        translate("Bit setzen", "Set bit");
        translate("Bit rücksetzen", "Reset bit");
        translate("Bit umschalten", "Toggle bit");
        translate("Rückmeldung", "Confirmation");
        translate("Bild/Symbol angeklickt", "Image/symbol clicked");
        translate("Seitenkennung", "Page identifier");
        translate("Detail geöffnet", "Detail opened");
        translate("Detail geschlossen", "Detail closed");
        translate("Testmodus gestartet", "Test mode started");
        translate("Testmodus beendet", "Test mode ended");
        // Alarm state words map to English status words rather than literal translations: KOMMT →
        // ACTIVE, GEHT → CLEARED, QUITTIERT → ACKNOWLEDGED.
        translate("KOMMT", "ACTIVE");
        translate("GEHT", "CLEARED");
        translate("QUITTIERT", "ACKNOWLEDGED");
        translate("aktiv", "active");
        translate("inaktiv", "inactive");
        translate("offen", "open");
        translate("gelesen", "read");
        translate("Hinweis", "Information");
        translate("Warnung", "Warning");
        // "An", "Hand" and "Aus" repeat keys from translations() with identical English values, so
        // the second registration has no net effect whichever routine runs last.
        translate("An", "On");
        translate("Hand", "Manual");
        translate("Aus", "Off");
        // These two keys are already English and map to themselves, so a lookup of either returns
        // the same text.
        translate("automatic", "automatic");
        translate("manual", "manual");
        translate("Nur Simulation", "Simulation only");
        translate("Stoßfreier Wechsel in Automatik", "Bumpless transfer to automatic mode");
        translate("Handbetrieb", "Manual mode");
        translate("Istwert wieder aktuell", "Process value is current again");
        translate("SPS-Ziel für die Stellgröße fehlt", "PLC target for the controller output is missing");
        translate("Istwert fehlt oder ist veraltet", "Process value is missing or stale");
        translate("Schreibbestätigung der Stellgröße fehlt", "Controller output write confirmation is missing");
        translate("Eingabe im Sollwertfeld bestätigt", "Setpoint input confirmed");
        translate("Eingabe im Prozesswertfeld bestätigt", "Process value input confirmed");
        translate("Texteingabe bestätigt", "Text input confirmed");
        translate("Zieladresse oder SPS / Gerät fehlt", "Target address or PLC / device is missing");
        translate("Werteingabe an Prozessschnittstelle übergeben", "Value input sent to process interface");
        translate("Texteingabe an Prozessschnittstelle übergeben", "Text input sent to process interface");
        translate("Bedienobjekt im Playmodus geändert", "Control object changed in Play mode");
        translate("Befehl an Prozessschnittstelle übergeben", "Command sent to process interface");
        translate("Bitbefehl an Prozessschnittstelle übergeben", "Bit command sent to process interface");
        translate("Text im Testmodus bestätigt", "Text confirmed in test mode");
        translate("Text von SPS bestätigt", "Text confirmed by PLC");
        translate("Wert im Testmodus bestätigt", "Value confirmed in test mode");
        translate("Wert von SPS bestätigt", "Value confirmed by PLC");
        translate("Bildobjekt bedient", "Image object operated");
        // Keys with {0} and {1} keep every placeholder in the English value. For example, "{0} von
        // {1} Sollwert(en) übergeben" maps to "{0} of {1} setpoint(s) transferred", with both
        // indices kept in the same order.
        translate("Funktion: {0}", "Function: {0}");
        translate("Datei: {0}", "File: {0}");
        translate("Kennung für Seite {0}", "Identifier for page {0}");
        translate("{0} Berechtigung(en)", "{0} permission(s)");
        // The singular and plural forms of the setpoint-transfer text are two distinct keys.
        // Neither is derived from the other, so both must be edited when the wording changes.
        translate("{0} Sollwert wird übertragen", "{0} setpoint is being transferred");
        translate("{0} Sollwerte werden übertragen", "{0} setpoints are being transferred");
        translate("{0} von {1} Sollwert(en) übergeben", "{0} of {1} setpoint(s) transferred");
        // The arrow between the two placeholders is literal text in both the key and the value,
        // not an escape.
        translate("{0} → {1} über globale Alarmleiste", "{0} → {1} via global alarm bar");

        translate("PamaGlawe – Übersetzer", "PamaGlawe – Translator");
        translate("Sprachdateien bearbeiten", "Edit language files");
        // "Texteintrag" already appears in translations() with "Text entry", so this Put replaces
        // it with an equal value.
        translate("Texteintrag", "Text entry");
        // The locale tag de-DE is part of the display text and stays the same in the English
        // value.
        translate("Deutsch / Grundtext (de-DE)", "German / base text (de-DE)");
        translate("Leere Felder verwenden den deutschen Grundtext. Die Onlineübersetzung wird anschließend ergänzt.", "Empty fields use the German base text. Online translations can then be added.");
        translate("Sprachordner öffnen", "Open language folder");
        translate("Sprachdateien speichern", "Save language files");
        // This key starts a sentence fragment. Its English value starts in lower case and keeps
        // the dash and the trailing colon.
        translate("Texteinträge – Dateien:", "text entries – files:");
        translate("Sprachdateien gespeichert:", "Language files saved:");
        translate("Mindestens eine Sprachdatei konnte nicht gespeichert werden.", "At least one language file could not be saved.");

        // The help window texts follow in this order: headings, then shortcut key names, then
        // their descriptions. Each is stored as an independent pair.
        translate("PamaGlawe – Hilfe und Tastenkürzel", "PamaGlawe – Help and keyboard shortcuts");
        translate("Hilfe und Tastenkürzel", "Help and keyboard shortcuts");
        // The page size in this sentence is display text only; nothing in this class checks or
        // enforces it.
        translate("Die wichtigsten Bedienungen sind hier nach Aufgaben gruppiert. Alle Objektbewegungen bleiben innerhalb der 1920-x-1080-Prozessseite.", "The most important controls are grouped here by task. All object movements remain within the 1920-x-1080 process page.");
        translate("Projekt und Seiten", "Project and pages");
        translate("Objekte bearbeiten", "Edit objects");
        translate("Anzeigeobjekte", "Display objects");
        translate("Maus, Raster und Skalierung", "Mouse, grid and scaling");
        translate("Dialoge und Testmodus", "Dialogs and test mode");
        translate("SPS-Kommunikation", "PLC communication");
        translate("SVG und Zeichenprogramm", "SVG and drawing program");
        // The key names are translated on their own as well, using the same Strg→Ctrl and
        // Umschalt→Shift mapping as the longer shortcut hints above.
        translate("Strg+N", "Ctrl+N");
        translate("Strg+O", "Ctrl+O");
        translate("Strg+S", "Ctrl+S");
        translate("Strg+Umschalt+S", "Ctrl+Shift+S");
        translate("Klick / Strg+Klick", "Click / Ctrl+click");
        translate("Strg+C / Strg+X / Strg+V", "Ctrl+C / Ctrl+X / Ctrl+V");
        translate("Entf", "Del");
        translate("Strg+Z / Strg+Y", "Ctrl+Z / Ctrl+Y");
        translate("Pfeiltasten", "Arrow keys");
        translate("Umschalt + Pfeiltasten", "Shift + arrow keys");
        translate("Umschalt + Skalierpunkt", "Shift + resize handle");
        translate("Neues Projekt anlegen", "Create a new project");
        translate("Projektdatei öffnen", "Open a project file");
        translate("Aktuelles Projekt speichern", "Save the current project");
        translate("Projekt unter einem neuen Namen speichern", "Save the project under a new name");
        translate("Seiteneinstellungen öffnen; Löschen erfordert anschließend eine ausdrückliche Bestätigung", "Open page settings; deleting then requires explicit confirmation");
        translate("Einzeln auswählen oder Objekte ergänzen/abwählen; auf freier Fläche einen Auswahlrahmen ziehen", "Select individually or add/remove objects; drag a selection rectangle on an empty area");
        translate("Eigenschaften des ausgewählten Objekts öffnen", "Open the properties of the selected object");
        translate("Einzelobjekt oder gesamte Auswahl kopieren, ausschneiden und gestaffelt einfügen", "Copy or cut a single object or the entire selection and paste it with an offset");
        translate("Alle ausgewählten Objekte gemeinsam löschen", "Delete all selected objects together");
        translate("Rückgängig und wiederholen", "Undo and redo");
        // The two movement descriptions differ in step size and snapping behaviour. Each is its
        // own key, so changing one leaves the other untouched.
        translate("Einzelobjekt oder Auswahl exakt um 1 Pixel bewegen; Rasterfang wird dabei ignoriert", "Move one object or the selection by exactly 1 pixel; grid snapping is ignored");
        translate("Einzelobjekt oder Auswahl um die eingestellte Rasterweite bewegen", "Move one object or the selection by the configured grid spacing");
        translate("Ausrichtung, Bereich, Grenzwerte, Farben und Vorschau festlegen", "Set orientation, range, limits, colours and preview");
        translate("Rohwerte auf technische Werte, Einheit und Dezimalstellen skalieren", "Scale raw values to engineering values, units and decimal places");
        translate("Label – fester Text", "Label – fixed text");
        translate("Einfache Beschriftung ohne SPS-Adresse oder Wertzuordnung einfügen", "Insert a simple label without a PLC address or value assignment");
        translate("Bis zu sechs Kurven mit SPS-Zuordnung, Farbe und zyklischer Abtastzeit konfigurieren", "Configure up to six curves with PLC assignment, colour and cyclic sampling time");
        translate("SPS-Meldungsbereich und bitweise Alarmtexte bearbeiten oder aus CSV importieren", "Edit the PLC alarm area and bit-based alarm texts or import them from CSV");
        translate("Ziehen", "Drag");
        translate("Alt + Ziehen", "Alt + drag");
        translate("Skalierpunkt ziehen", "Drag resize handle");
        translate("Einzelobjekt oder gesamte Auswahl mit aktivem Fang gemeinsam verschieben", "Move one object or the entire selection together with snapping enabled");
        translate("Rasterfang während dieses Ziehvorgangs vorübergehend ausschalten", "Temporarily disable grid snapping during this drag");
        translate("Button, Text, Wert, Balken, Label, Trend und Alarm frei skalieren; Bild proportional skalieren", "Freely resize button, text, value, bar, label, trend and alarm; resize images proportionally");
        translate("Bei Bildern und SVG Breite und Höhe frei verändern", "Freely change width and height for images and SVG files");
        translate("SPS-Wort simulieren; Trends tasten den letzten Wert zyklisch ab und Alarme werten seine Bits aus", "Simulate a PLC word; trends sample the latest value cyclically and alarms evaluate its bits");
        translate("Dialog ohne Übernahme schließen oder Testmodus verlassen", "Close a dialog without applying changes or leave test mode");
        translate("Zwischen Entwurfs- und Testmodus umschalten", "Switch between design and test mode");
        translate("Dieses Hilfefenster öffnen", "Open this help window");
        translate("XML- oder CSV-Symbolik importieren, durchsuchen, auswählen und verwalten", "Import, search, select and manage XML or CSV symbols");
        translate("In Eigenschaften, Trendkurven und Alarmzeilen eine importierte Variable samt SPS-Verbindung übernehmen", "Use an imported variable including its PLC connection in properties, trend curves and alarm rows");
        // Repeats the "Bild / Symbol" key from translations() with the same English value, so the
        // map still holds a single entry for it.
        translate("Bild / Symbol", "Image / symbol");
        translate("Bilder-Stammordner öffnen; der zuletzt benutzte Unterordner wird dauerhaft gemerkt", "Open the image root folder; the most recently used subfolder is remembered");
        translate("Bevorzugtes Zeichenprogramm auswählen und dauerhaft speichern", "Select and permanently save the preferred drawing program");
        // Returns the empty string, as translations() does; the Put calls above are the method's
        // only effect.
        return "";
    }
}
