/*
 * Turns a nested map into an indented XML string by driving one XMLBuilder held in _xmlbuilder,
 * which all the methods move through and reassign. _toxmlstring creates the root element from the
 * first key of the map and passes its value to _appendnode. _appendnode dispatches by type: a map
 * opens an element and goes to _appendmap, a list repeats the same element name for each item
 * through _appendlist, and any other value becomes an element containing text. Each branch ends at
 * the level it started from, so consecutive values become siblings.
 */
package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.FxBA;

import com.jamesmurty.utils.XMLBuilder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class map2xml extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.map2xml", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", b4j.PamaGlawe.map2xml.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    @Override
	public Object callSub(String sub, Object sender, Object[] args) throws Exception {
		BA.senderHolder.set(sender);
		return BA.SubDelegator.SubNotFound;
	}

    public Common __c = null;
    public XMLBuilder _xmlbuilder = null;
    public b4j.PamaGlawe.main _main = null;
    public b4j.PamaGlawe.communicationtableeditor _communicationtableeditor = null;
    public b4j.PamaGlawe.pixelimageeditor _pixelimageeditor = null;
    public b4j.PamaGlawe.uifeedback _uifeedback = null;
    public b4j.PamaGlawe.uitranslationcatalog _uitranslationcatalog = null;
    /**
     * Each item gets the list's element name, so {"item": [1, 2]} produces two sibling item
     * elements holding 1 and 2. A nested list adds its items at the same level under the same
     * name.
     */
    public String  _appendlist(String _nodename,anywheresoftware.b4a.objects.collections.List _list) throws Exception{
Object _value = null;
{
final anywheresoftware.b4a.BA.IterableList group3 = _list;
final int groupLen3 = group3.getSize()
;int index3 = 0;
;
for (; index3 < groupLen3;index3++){
_value = group3.Get(index3);
_appendnode(_nodename,_value);
 }
};
return "";
}
public String  _appendmap(anywheresoftware.b4a.objects.collections.Map _map) throws Exception{
String _key = "";
anywheresoftware.b4a.objects.collections.Map _attribs = null;
// "Attributes" and "Text" entries belong to the current element; other keys become child nodes
_attribs = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (Map)(_map.Get((Object)("Attributes"))));
// A map with no Attributes entry yields an uninitialized wrapper, which skips this block.
if (_attribs.IsInitialized()) { 
{
final anywheresoftware.b4a.BA.IterableList group5 = _attribs.Keys();
final int groupLen5 = group5.getSize()
;int index5 = 0;
;
for (; index5 < groupLen5;index5++){
_key = BA.ObjectToString(group5.Get(index5));
_xmlbuilder.attribute(_key,BA.ObjectToString(_attribs.Get((Object)(_key))));
 }
};
 };
if (_map.ContainsKey((Object)("Text"))) { 
_xmlbuilder.text(BA.ObjectToString(_map.Get((Object)("Text"))));
 };
// These entries are removed from the copy made in _appendnode, so that the key loop below does not
// also emit them as child elements and the caller's map keeps them.
_map.Remove((Object)("Attributes"));
_map.Remove((Object)("Text"));
{
final anywheresoftware.b4a.BA.IterableList group13 = _map.Keys();
final int groupLen13 = group13.getSize()
;int index13 = 0;
;
for (; index13 < groupLen13;index13++){
_key = BA.ObjectToString(group13.Get(index13));
_appendnode(_key,_map.Get((Object)(_key)));
 }
};
return "";
}
public String  _appendnode(String _nodename,Object _value) throws Exception{
// Maps and lists are recognised as java.util types, so the wrappers passed in must be unwrapped to
// their underlying objects.
if (_value instanceof Map) { 
// An empty name writes the map's content into the current element; _toxmlstring relies on this to
// fill the root element it has just created.
if ((_nodename).equals("") == false) { 
_xmlbuilder = _xmlbuilder.element(_nodename);
 };
// A copy of the map is passed on, and LinkedHashMap keeps its key order, so child elements appear
// in the order of the source map.
_appendmap((anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), new java.util.LinkedHashMap<Object, Object>((Map)(_value))));
if ((_nodename).equals("") == false) { 
_xmlbuilder = _xmlbuilder.up();
 };
 }else if(_value instanceof List) { 
_appendlist(_nodename,(anywheresoftware.b4a.objects.collections.List) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (List)(_value)));
 }else {
_xmlbuilder = _xmlbuilder.element(_nodename);
// The value is written with BA.ObjectToString, so numbers and booleans appear in their string
// form.
_xmlbuilder = _xmlbuilder.text(BA.ObjectToString(_value));
_xmlbuilder = _xmlbuilder.up();
 };
return "";
}
public String  _class_globals() throws Exception{
// A fresh builder is set up for every new instance; _toxmlstring replaces it whenever the map has
// at least one key.
_xmlbuilder = new XMLBuilder();
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
public String  _toxmlstring(anywheresoftware.b4a.objects.collections.Map _m) throws Exception{
String _nodename = "";
anywheresoftware.b4a.objects.collections.Map _props = null;
// only the first key of the map is used as the document root
final anywheresoftware.b4a.BA.IterableList group1 = _m.Keys();
if (group1.getSize()>0) { 
_nodename = BA.ObjectToString(group1.Get(0));
_xmlbuilder = XMLBuilder.create(_nodename);
_appendnode("",_m.Get((Object)(_nodename)));
 };
_xmlbuilder = _xmlbuilder.up();
_props = new anywheresoftware.b4a.objects.collections.Map();
_props.Initialize();
// These output properties request indented output with four spaces per level.
_props.Put((Object)("{http://xml.apache.org/xslt}indent-amount"),(Object)("4"));
_props.Put((Object)(javax.xml.transform.OutputKeys.INDENT),(Object)("yes"));
return _xmlbuilder.asString2((Map)(_props.getObject()));
}
}
