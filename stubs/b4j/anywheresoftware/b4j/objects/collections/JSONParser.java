// Stands in for the B4J runtime library: its JSON parser and generator, over Jackson.
package anywheresoftware.b4j.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONParser {
    private static final ObjectMapper mapper = new ObjectMapper();
    private String text;

    public void Initialize(String text) {
        this.text = text;
    }

    /** The text's object, read as nested LinkedHashMaps and ArrayLists. */
    public Map NextObject() throws Exception {
        Map m = new Map();
        m.setObject(mapper.readValue(text, java.util.LinkedHashMap.class));
        return m;
    }

    public static class JSONGenerator {
        private Object value;

        public void Initialize(Map map) {
            value = map.getObject();
        }

        public String ToString() throws Exception {
            return mapper.writeValueAsString(unwrap(value));
        }

        public String ToPrettyString(int indent) throws Exception {
            DefaultIndenter indenter = DefaultIndenter.SYSTEM_LINEFEED_INSTANCE.withIndent(" ".repeat(indent));
            return mapper.writer(new DefaultPrettyPrinter().withObjectIndenter(indenter)).writeValueAsString(unwrap(value));
        }

        /** Wrappers nested in the data are written as what they wrap. */
        private static Object unwrap(Object o) {
            if (o instanceof AbsObjectWrapper) o = ((AbsObjectWrapper<?>) o).getObject();
            if (o instanceof java.util.Map) {
                java.util.Map<Object, Object> m = new java.util.LinkedHashMap<Object, Object>();
                ((java.util.Map<?, ?>) o).forEach((k, v) -> m.put(k, unwrap(v)));
                return m;
            }
            if (o instanceof java.util.List) {
                java.util.List<Object> l = new java.util.ArrayList<Object>();
                for (Object v : (java.util.List<?>) o) l.add(unwrap(v));
                return l;
            }
            return o;
        }
    }
}
