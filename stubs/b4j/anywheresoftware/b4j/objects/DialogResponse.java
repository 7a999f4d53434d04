// Stands in for the B4J runtime library: the answers of its message boxes.
package anywheresoftware.b4j.objects;

public class DialogResponse {
    public static final int POSITIVE = -1;
    public static final int CANCEL = -3;
    public static final int NEGATIVE = -2;
}
