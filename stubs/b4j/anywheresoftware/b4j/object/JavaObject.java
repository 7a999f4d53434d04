// Stands in for the B4J runtime library: its JavaObject, reflection over any Java object. A
// wrapped Class stands for static calls.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

public class JavaObject extends AbsObjectWrapper<Object> {
    public JavaObject InitializeStatic(String className) throws Exception {
        setObject(Class.forName(className));
        return this;
    }

    public JavaObject InitializeNewInstance(String className, Object[] args) throws Exception {
        Object[] a = args == null ? new Object[0] : args;
        for (Constructor<?> c : Class.forName(className).getConstructors()) {
            if (fits(c.getParameterTypes(), a)) {
                setObject(unwrap(() -> c.newInstance(a)));
                return this;
            }
        }
        throw new NoSuchMethodException("No constructor of " + className + " takes these arguments");
    }

    /** Runs the method of that name whose parameters take the arguments. */
    public Object RunMethod(String name, Object[] args) throws Exception {
        Object o = getObject();
        Object target = o instanceof Class ? null : o;
        Class<?> start = o instanceof Class ? (Class<?>) o : o.getClass();
        Object[] a = args == null ? new Object[0] : args;
        java.util.List<Class<?>> types = new ArrayList<Class<?>>();
        for (Class<?> c = start; c != null; c = c.getSuperclass()) {
            types.add(c);
            types.addAll(Arrays.asList(c.getInterfaces()));
        }
        for (Class<?> c : types) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || !fits(m.getParameterTypes(), a)) continue;
                if (!Modifier.isPublic(m.getModifiers()) || !Modifier.isPublic(c.getModifiers())) {
                    if (!m.trySetAccessible()) continue;
                }
                return unwrap(() -> m.invoke(target, a));
            }
        }
        throw new NoSuchMethodException(start.getName() + "." + name);
    }

    /**
     * An object of the interface whose calls raise EventName_Event(MethodName, Args) on the wrapped
     * object later, on the message loop; the call itself returns returnValue.
     */
    public Object CreateEventFromUI(BA ba, String interfaceName, String eventName, Object returnValue) throws Exception {
        Object target = getObject();
        Class<?> type = Class.forName(interfaceName);
        Method sub = anywheresoftware.b4a.keywords.Common.findSub(target, eventName + "_Event");
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, margs) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == margs[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "proxy";
            }
            if (sub != null) BA.runLater(() -> sub.invoke(target instanceof Class ? null : target, method.getName(), margs));
            return returnValue;
        });
    }

    private interface Call {
        Object call() throws Exception;
    }

    private static Object unwrap(Call call) throws Exception {
        try {
            return call.call();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) throw (Exception) cause;
            throw new RuntimeException(cause);
        }
    }

    private static boolean fits(Class<?>[] params, Object[] args) {
        if (params.length != args.length) return false;
        for (int i = 0; i < params.length; i++) {
            Class<?> p = params[i].isPrimitive() ? box(params[i]) : params[i];
            if (args[i] != null && !p.isInstance(args[i])) return false;
            if (args[i] == null && params[i].isPrimitive()) return false;
        }
        return true;
    }

    private static Class<?> box(Class<?> p) {
        return java.lang.invoke.MethodType.methodType(p).wrap().returnType();
    }
}
