package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.collections.Map;

public class communicationtableeditor 
{
    // Fields separated by Chr(30), rows terminated by Chr(29)
    public static String buildRowsText() throws Exception
    {
        final StringBuilderWrapper buf = new StringBuilderWrapper();
        buf.Initialize();
        Map row = new Map();
        for (int i = 0; i < tableRows.getSize(); i++) {
            row = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) tableRows.Get(i));
            String[] keys = new String[] {"deviceName", "name", "address", "dataType", "length", "unit", "description",
                "ipAddress", "port", "unitId", "registerType", "functionCode", "access", "byteOrder", "wordOrder", "driverId", "simulationValue"};
            // Every field, including the last, is followed by Chr(30). Missing keys give empty
            // fields.
            for (String key : keys) buf.Append(BA.ObjectToString(row.GetDefault(key, ""))).Append(BA.ObjectToString(Common.Chr(30)));
            buf.Append(BA.ObjectToString(Common.Chr(29)));
        }
        return buf.ToString();
    }

    /**
     * Drops the last "." suffix, so "40001.3" becomes "40001". A leading dot is kept.
     */
    public static String toIntegerText(Object value) throws Exception
    {
        String text = ("" + BA.ObjectToString(value)).trim();
        int dot = text.lastIndexOf(".");
        if (dot > 0) text = text.substring(0, dot);
        return text;
    }

    public static int parseBitIndex(Object value) throws Exception
    {
        String text = ("" + BA.ObjectToString(value)).trim();
        int dot = text.lastIndexOf(".");
        // A missing, leading or trailing dot means no bit, as does a value outside 0..31. Example:
        // "40001.3" gives 3.
        if (dot <= 0 || dot >= text.length() - 1) return -1;
        String after = text.substring(dot + 1);
        if (Common.IsNumber(after) == false) return -1;
        int bit = (int)Double.parseDouble(after);
        if (bit < 0 || bit > 31) return -1;
        return bit;
    }

    public static String connectionKey(Map row, int bit) throws Exception
    {
        // Lowercasing makes hosts that differ only in case share one key. A blank IP falls back to
        // the device name.
        String host = ("" + BA.ObjectToString(row.GetDefault("ipAddress", ""))).trim().toLowerCase(Common.stringLocale);
        if (host.equals("")) host = ("" + BA.ObjectToString(row.GetDefault("deviceName", ""))).trim().toLowerCase(Common.stringLocale);
        // The defaults 502 and 1 apply only when the key is absent, not when it is blank.
        return host + "|" + BA.ObjectToString(row.GetDefault("port", "502")) + "|" + BA.ObjectToString(row.GetDefault("unitId", "1")) + "|" + BA.NumberToString(bit);
    }

    public static int functionCodeFor(Map row) throws Exception
    {
        String registerType = ("" + BA.ObjectToString(row.GetDefault("registerType", ""))).trim().toLowerCase(Common.stringLocale);
        // Order matters: "discrete input" must hit the discrete test before the "input" test.
        if (registerType.contains("coil")) return 1;
        if (registerType.contains("discrete") || registerType.contains("digital")) return 2;
        if (registerType.contains("holding")) return 3;
        if (registerType.contains("input")) return 4;
        String rawAddr = toIntegerText(row.GetDefault("address", ""));
        if (rawAddr.startsWith("4")) return 3;
        if (rawAddr.startsWith("3")) return 4;
        // The length check keeps short plain offsets such as "10" from being read as discrete
        // inputs.
        if (rawAddr.startsWith("1") && rawAddr.length() >= 5) return 2;
        return 1;
    }

    // Converts 5/6-digit Modbus reference numbers to zero-based offsets; plain offsets pass through
    public static int registerAddress(Object addressObj, int functionCode) throws Exception
    {
        String rawAddr = toIntegerText(addressObj);
        if (Regex.IsMatch("^[0-9]+$", rawAddr) == false) return -1;
        long value = (long)Double.parseDouble(rawAddr);
        if (functionCode == 1 && value >= 1 && value <= 65536) return (int)(value - 1);
        if (functionCode == 2 && value >= 100001 && value <= 165536) return (int)(value - 100001);
        if (functionCode == 2 && value >= 10001 && value <= 75536) return (int)(value - 10001);
        if (functionCode == 3 && value >= 400001 && value <= 465536) return (int)(value - 400001);
        if (functionCode == 3 && value >= 40001 && value <= 105536) return (int)(value - 40001);
        if (functionCode == 4 && value >= 300001 && value <= 365536) return (int)(value - 300001);
        if (functionCode == 4 && value >= 30001 && value <= 95536) return (int)(value - 30001);
        if (value >= 0 && value <= 65535) return (int)value;
        return -1;
    }

    public static String addressLabel(Map row, int bit) throws Exception
    {
        String rawAddr = toIntegerText(row.GetDefault("address", ""));
        if (bit > 1 && Common.IsNumber(rawAddr)) {
            // Example: address 40001 with bit 4 gives "40001–40004".
            long base = (long)Double.parseDouble(rawAddr) + bit - 1L;
            return BA.ObjectToString(row.GetDefault("dataType", "")) + " " + rawAddr + "\u2013" + BA.NumberToString(base);
        }
        return "Adresse " + BA.ObjectToString(row.GetDefault("address", ""));
    }

    public static int registerCount(Map row) throws Exception
    {
        String dataType = ("" + BA.ObjectToString(row.GetDefault("dataType", "UINT16"))).trim().toUpperCase(Common.stringLocale);
        // The 64-bit names are tested first because "LREAL" contains "REAL" and "FLOAT64" contains
        // "FLOAT".
        if (dataType.contains("LREAL") || dataType.contains("FLOAT64") || dataType.contains("DOUBLE")) return 4;
        if (dataType.contains("REAL") || dataType.contains("FLOAT") || dataType.contains("DINT")
            || dataType.contains("UDINT") || dataType.contains("DWORD") || dataType.contains("INT32") || dataType.contains("UINT32")) return 2;
        String raw = ("" + BA.ObjectToString(row.GetDefault("length", "1"))).trim();
        // The length is clamped to 1..125, the Modbus limit per register read. Fractions are
        // truncated.
        if (Common.IsNumber(raw)) return (int)Common.Max(1, Common.Min(125, Double.parseDouble(raw)));
        return 1;
    }

    public static boolean isRegisterRow(Map row) throws Exception
    {
        // "driver" is consulted only when "driverId" is absent.
        String driver = ("" + BA.ObjectToString(row.GetDefault("driverId", row.GetDefault("driver", "")))).trim().toLowerCase(Common.stringLocale);
        String regType = ("" + BA.ObjectToString(row.GetDefault("registerType", ""))).trim().toLowerCase(Common.stringLocale);
        return driver.contains("modbus") || driver.equals("evvibex-connect") || regType.contains("holding") ||
            regType.contains("input") || regType.contains("coil") || regType.contains("discrete");
    }
}
