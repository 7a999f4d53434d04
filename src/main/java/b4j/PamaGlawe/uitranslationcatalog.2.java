package b4j.PamaGlawe;

/**
 * Holds a single static registration method and no fields, so running it again only repeats the
 * same calls.
 */
public class uitranslationcatalog {

// Registers German/English pairs for the UI texts of object settings and editors.
public static String translations() throws Exception {
// German umlauts and the en dash are written as Unicode escapes. Java resolves these before
// compiling, so the German keys stay the same whatever encoding the source file is saved in. Keep
// new keys in this form.
translate("Werteausgabe", "Value output");
translate("LCD-Anzeige", "LCD display");
translate("Ziffernfarbe w\u00E4hlen", "Choose digit colour");
translate("Zahlendarstellung", "Number representation");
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
// The German and English texts are identical here. The pair is still listed, so this text has its
// own entry like every other UI text.
translate("Symbol", "Symbol");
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
// A key covers the whole sentence, including the final full stop. Shortening or rewording the
// German side creates a different key.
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
// The numbers inside the text are fixed wording. If the allowed line width changes, both sides of
// this pair need editing.
translate("Linienst\u00E4rke (1 bis 30 px)", "Line width (1 to 30 px)");
translate("Pfeilspitze am Anfang", "Arrowhead at start");
translate("Pfeilspitze am Ende", "Arrowhead at end");
translate("Farbumschlag \u00FCber Prozesswert", "Colour change via process value");
translate("Adresse und Vergleichswerte werden in den Objekteigenschaften ausgew\u00E4hlt.", "The address and comparison values are selected in the object properties.");
translate("Farbe Aus", "Off colour");
translate("Farbe An", "On colour");
translate("Farbe Hand", "Manual colour");
translate("Farbe St\u00F6rung", "Fault colour");
// This entry is one multi-paragraph text. The \n\n breaks are part of the key and are mirrored in
// the English text, so both keep the same paragraph layout.
translate("Linie / Pfeil\n\nFarbe, St\u00E4rke, Pfeilspitzen und der optionale Farbumschlag werden \u00FCber Linie / Pfeil einstellen gepflegt.\n\nDie Richtung wird \u00FCber das Feld Drehung festgelegt. Adresse und f\u00FCnf Vergleichswerte werden unten ausgew\u00E4hlt.", "Line / arrow\n\nColour, width, arrowheads and the optional colour change are configured under Configure line / arrow.\n\nDirection is set with the Rotation field. The address and five comparison values are selected below.");
translate("CSV importieren", "Import CSV");
translate("CSV exportieren", "Export CSV");
translate("XML importieren", "Import XML");
translate("Kopieren", "Copy");
translate("Alle l\u00F6schen", "Delete all");
translate("Auswahl entfernen", "Remove selection");
translate("Eingabefelder leeren", "Clear input fields");
// The program name stays unchanged in both languages. Only the word after the dash is translated.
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
translate("Vergleichswert Aus", "Comparison value Off");
translate("Vergleichswert An", "Comparison value On");
translate("Vergleichswert Hand", "Comparison value Manual");
translate("Vergleichswert St\u00F6rung", "Comparison value Fault");
translate("Vergleichswert Wartung", "Maintenance comparison value");
translate("Farbe Wartung", "Maintenance colour");
translate("XY-Anzeige einstellen", "Configure XY display");
translate("F\u00FCr dieses Objekt sind keine Zustandsbilder erforderlich.", "No state images are required for this object.");
translate("F\u00FCr dieses Textobjekt sind keine Zustandsbilder erforderlich.", "No state images are required for this text object.");
translate("Der Eingabewert wird im Testmodus mit Enter f\u00FCr die angegebene Verbindung und Variable als Schreibanforderung bereitgestellt.", "In test mode, pressing Enter submits the input value as a write request for the specified connection and variable.");
translate("Beim Anklicken im Testmodus wird die konfigurierte Buttonfunktion f\u00FCr die angegebene Verbindung und Variable als Schreibanforderung bereitgestellt.", "In test mode, clicking submits the configured button function as a write request for the specified connection and variable.");
// There are three separate sentences for the write-request hint: Enter in test mode, click in test
// mode, and operation in Play mode. Each keeps its own wording.
translate("Eine Bedienung im Playmodus wird f\u00FCr die angegebene Verbindung und Variable als Schreibanforderung bereitgestellt und im Logbuch festgehalten.", "An operation in Play mode is submitted as a write request for the specified connection and variable and recorded in the logbook.");
translate("z. B. Hauptpumpwerk_SPS", "e.g. MainPumpingStation_PLC");
// Example values such as this address read the same in both languages. Only the "z. B." prefix
// becomes "e.g.".
translate("z. B. 192.168.10.10", "e.g. 192.168.10.10");
translate("z. B. Pumpe01.rDrehzahlIst", "e.g. Pump01.ActualSpeed");
translate("z. B. 40102 oder 40101.1", "e.g. 40102 or 40101.1");
translate("z. B. REAL", "e.g. REAL");
translate("z. B. Holding Register / FC 3", "e.g. Holding Register / FC 3");
// These four entries differ only in the digit. Each digit needs its own pair, because the whole
// text is the key.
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
// These are short state words, registered separately from the longer "Farbe …", "Bild …" and
// "Vergleichswert …" texts.
translate("Aus", "Off");
translate("An", "On");
translate("Hand", "Manual");
translate("St\u00F6rung", "Fault");
translate("Label formatieren", "Format label");
translate("Aktive Alarme", "Active alarms");
translate("Aktiv", "Active");
translate("Keine Alarmereignisse vorhanden", "No alarm events available");
// Always returns an empty string, so callers get no result or count back from the registrations.
return "";
}
}
