package b4j.PamaGlawe;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.PaneWrapper;
import anywheresoftware.b4j.objects.TextInputControlWrapper;

public class communicationtableeditor {
    public static JFX _jfx;
    public static LabelWrapper _java_statuslabel;

    /**
     * Running this again replaces every global, discarding earlier _list1 and _map1 contents.
     */
    public static String  _process_globals() throws Exception{
_jfx = new JFX();
_form = new Form();
_pane = new PaneWrapper.AnchorPaneWrapper();
_java_statuslabel = new LabelWrapper();
_textfield1 = new TextInputControlWrapper.TextFieldWrapper();
_textfield2 = new TextInputControlWrapper.TextFieldWrapper();
_list1 = new List();
_text = "";
_text1 = "";
_flag1 = false;
_map1 = new Map();
_flag2 = false;
return "";
}

    // Puts into _target under _outkey the value of _row at the column index mapped to the first
    // candidate name found in _map; puts an empty string when no candidate is mapped.
    public static String  _setmappedvalue(Map _target,String _outkey,List _row,Map _map,List _candidates) throws Exception{
String _name = "";
int _idx = 0;
BA.IterableList group3 = _candidates;
final int groupLen3 = group3.getSize()
;int index3 = 0;
;
for (; index3 < groupLen3;index3++){
_name = BA.ObjectToString(group3.Get(index3));
if (_map.ContainsKey((Object)(_name))) { 
// The number is cast to int, so a stored 2.7 selects column 2.
_idx = (int)(BA.ObjectToNumber(_map.Get((Object)(_name))));
if (_idx>=0 && _idx<_row.getSize()) { 
_target.Put((Object)(_outkey),_row.Get(_idx));
};
// Stops at the first mapped candidate even when its index is outside the row, leaving _target
// unchanged and trying no later candidates.
return "";
};
 }
;
// Also reached when _candidates is empty.
_target.Put((Object)(_outkey),(Object)(""));
return "";
}
}
