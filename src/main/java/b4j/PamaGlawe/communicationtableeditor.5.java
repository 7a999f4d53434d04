package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

public class communicationtableeditor {

    /**
     * Returns a message for the first overlapping pair found, or an empty string when no two
     * addressed rows collide, so callers can test for "".
     */
    public static String findAddressOverlap() throws Exception {
        int lastRow = rows.getSize() - 1;
        for (int i = 0; i <= lastRow; i++) {
            Map row = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) rows.Get(i));
            if (!hasAddress(row)) {
                continue;
            }
            int base = addressBaseOf(row);
            int start = startOf(row.GetDefault("address", ""), base);
            if (start < 0) {
                continue;
            }
            int length = lengthOf(row);
            // Ranges are inclusive: start 10 with length 2 covers 10..11, so a row starting at 11
            // collides and one at 12 does not.
            int end = start + length - 1;
            String group = typeKey(row, base);
            int lastOther = rows.getSize() - 1;
            // Starting at i + 1 checks each pair once, so the earlier row is always reported
            // first.
            for (int other = i + 1; other <= lastOther; other++) {
                Map otherRow = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) rows.Get(other));
                if (!hasAddress(otherRow)) {
                    continue;
                }
                int otherBase = addressBaseOf(otherRow);
                // only rows of the same address group can collide
                if (!typeKey(otherRow, otherBase).equals(group)) {
                    continue;
                }
                int otherStart = startOf(otherRow.GetDefault("address", ""), otherBase);
                if (otherStart < 0) {
                    continue;
                }
                int otherLength = lengthOf(otherRow);
                int otherEnd = otherStart + otherLength - 1;
                // Ranges that share even one address count as overlapping.
                if (start <= otherEnd && otherStart <= end) {
                    int firstBit = bitIndexOf(row.GetDefault("address", ""));
                    int secondBit = bitIndexOf(otherRow.GetDefault("address", ""));
                    // identical ranges addressing different bits do not count as an overlap
                    if (start == otherStart && end == otherEnd && firstBit >= 0 && secondBit >= 0 && firstBit != secondBit) {
                        continue;
                    }
                    // Row numbers are shown 1-based, and the peer details come from the first row
                    // only.
                    return "Adressüberschneidung:\n\n"
                            + "Zeile " + BA.NumberToString(i + 1) + " · " + BA.ObjectToString(row.GetDefault("name", "Unbenannt")) + " · " + rangeText(row, length) + "\n"
                            + "überschneidet sich mit\n"
                            + "Zeile " + BA.NumberToString(other + 1) + " · " + BA.ObjectToString(otherRow.GetDefault("name", "Unbenannt")) + " · " + rangeText(otherRow, otherLength) + "\n\n"
                            + "Teilnehmer: " + BA.ObjectToString(row.GetDefault("ipAddress", row.GetDefault("deviceName", ""))) + ":" + BA.ObjectToString(row.GetDefault("port", "502")) + " · Unit-ID " + BA.ObjectToString(row.GetDefault("unitId", "1"));
                }
            }
        }
        return "";
    }
}
