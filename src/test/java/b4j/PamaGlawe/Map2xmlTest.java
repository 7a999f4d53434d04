/*
 * Checks that map2xml turns a nested B4J Map into an indented XML document. A list value repeats
 * its element name once per item, an Attributes map becomes element attributes, and Text becomes
 * the element's content with '<' escaped as &lt;. A second call must give the same text, so
 * converting leaves no state behind; CRLF line ends are turned into LF before comparing.
 */
package b4j.PamaGlawe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anywheresoftware.b4a.objects.collections.Map;
import org.junit.jupiter.api.Test;

class Map2xmlTest {
    @Test
    void writesNestedMapsAndListsAsIndentedXml() throws Exception {
        java.util.Map<String, Object> attributes = new java.util.LinkedHashMap<>();
        attributes.put("id", "7");
        java.util.Map<String, Object> item = new java.util.LinkedHashMap<>();
        item.put("Attributes", attributes);
        item.put("Text", "a<b");
        java.util.Map<String, Object> root = new java.util.LinkedHashMap<>();
        root.put("name", "Anlage");
        root.put("item", java.util.List.of(item, "zwei", java.util.Map.of("Text", "drei")));
        Map m = new Map();
        m.Initialize();
        m.Put("root", root);
        map2xml x = new map2xml();
        x._initialize(main.ba);
        String xml = x._toxmlstring(m).replace("\r\n", "\n");
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<root>\n"
                + "    <name>Anlage</name>\n"
                + "    <item id=\"7\">a&lt;b</item>\n"
                + "    <item>zwei</item>\n"
                + "    <item>drei</item>\n"
                + "</root>\n", xml);
        assertEquals(xml, x._toxmlstring(m).replace("\r\n", "\n"));
    }
}
