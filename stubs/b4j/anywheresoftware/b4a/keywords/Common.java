// Stands in for the B4J runtime library: its Common keywords. Every member is static, as the
// project reaches them through a null Common reference.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final Object Null = null;
    public static final String CRLF = "\n";
    public static final Locale stringLocale = Locale.US;
    public static final anywheresoftware.b4a.objects.streams.File File = null;
    public static final DateTime DateTime = null;
    public static final Regex Regex = null;
    public static final Bit Bit = null;

    public static Exception LastException(BA ba) {
        return ba.getLastException();
    }

    /**
     * The id and color are ignored and the message is written to standard output, whereas the real
     * runtime passes the color on to the IDE's log.
     */
    public static void LogImpl(String id, String message, int color) {
        System.out.println(message);
    }

    public static boolean Not(boolean value) {
        return !value;
    }

    public static char Chr(int code) {
        return (char) code;
    }

    public static boolean IsNumber(String text) {
        try {
            Double.parseDouble(text);
            return !text.isEmpty() && !Character.isLetter(text.charAt(text.length() - 1));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A random integer from min (inclusive) to max (exclusive). */
    public static int Rnd(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max);
    }

    public static double Abs(double n) { return Math.abs(n); }
    public static double Max(double a, double b) { return Math.max(a, b); }
    public static double Min(double a, double b) { return Math.min(a, b); }
    public static double Floor(double n) { return Math.floor(n); }
    public static double Ceil(double n) { return Math.ceil(n); }
    public static long Round(double n) { return Math.round(n); }
    public static double Sqrt(double n) { return Math.sqrt(n); }
    public static double Power(double base, double exponent) { return Math.pow(base, exponent); }
    public static double Logarithm(double n, double base) { return Math.log(n) / Math.log(base); }
    public static double Sin(double r) { return Math.sin(r); }
    public static double Cos(double r) { return Math.cos(r); }
    public static double Tan(double r) { return Math.tan(r); }
    public static double ASin(double v) { return Math.asin(v); }
    public static double ACos(double v) { return Math.acos(v); }
    public static double ATan(double v) { return Math.atan(v); }

    /** The number with at least minimumIntegers digits and minimumFractions to maximumFractions decimals. */
    public static String NumberFormat2(double number, int minimumIntegers, int maximumFractions, int minimumFractions, boolean groupingUsed) {
        java.text.NumberFormat f = java.text.NumberFormat.getInstance();
        f.setMinimumIntegerDigits(minimumIntegers);
        f.setMaximumFractionDigits(maximumFractions);
        f.setMinimumFractionDigits(minimumFractions);
        f.setGroupingUsed(groupingUsed);
        return f.format(number);
    }

    /** A Map of the key, value, key, value… given. */
    public static anywheresoftware.b4a.objects.collections.Map createMap(Object[] keysAndValues) {
        anywheresoftware.b4a.objects.collections.Map m = new anywheresoftware.b4a.objects.collections.Map();
        m.Initialize();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) m.Put(keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    public static List ArrayToList(Object[] array) {
        List l = new List();
        l.Initialize2(new java.util.ArrayList<Object>(Arrays.asList(array)));
        return l;
    }

    public static String BytesToString(byte[] data, int start, int length, String charset) throws Exception {
        return new String(data, start, length, Charset.forName(charset));
    }

    /** The sub's method on a module class (static) or a class instance, or null. */
    public static Method findSub(Object component, String sub) {
        if (component == null) return null;
        Class<?> c = component instanceof Class ? (Class<?>) component : component.getClass();
        String name = "_" + sub.toLowerCase();
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name)) {
                m.trySetAccessible();
                return m;
            }
        }
        return null;
    }

    public static boolean SubExists(BA ba, Object component, String sub) {
        return findSub(component, sub) != null;
    }

    /** Runs the sub now; a missing sub is ignored. */
    public static Object CallSubNew2(BA ba, Object component, String sub, Object argument) throws Exception {
        return callSub(component, sub, new Object[]{argument});
    }

    public static void CallSubDelayed(BA ba, Object component, String sub) {
        BA.runLater(() -> callSub(component, sub, new Object[0]));
    }

    public static void CallSubDelayed2(BA ba, Object component, String sub, Object argument) {
        BA.runLater(() -> callSub(component, sub, new Object[]{argument}));
    }

    private static Object callSub(Object component, String sub, Object[] args) throws Exception {
        Method m = findSub(component, sub);
        if (m == null) return null;
        try {
            return m.invoke(component instanceof Class ? null : component, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw (Exception) (e.getCause() instanceof Exception ? e.getCause() : e);
        }
    }
}
