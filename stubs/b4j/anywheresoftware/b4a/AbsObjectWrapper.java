// Stands in for the B4J runtime library: the base of the wrappers around plain Java objects.
package anywheresoftware.b4a;

public abstract class AbsObjectWrapper<T> {
    private Object object;

    @SuppressWarnings("unchecked")
    public T getObject() {
        return (T) object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public boolean IsInitialized() {
        return object != null;
    }

    /** Makes wrapper w wrap o (a wrapper's own object is taken out first) and returns w. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AbsObjectWrapper ConvertToWrapper(AbsObjectWrapper w, Object o) {
        if (o instanceof AbsObjectWrapper) o = ((AbsObjectWrapper) o).getObject();
        w.object = o;
        return w;
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }
}
