/*
 * Manages process-protocol templates kept as JSON files ending in .pgtpl.json in one folder. It
 * can build three default templates (recipe, CIP, maintenance) and write each one only when its
 * file is absent. Loading parses every matching file, validates it, drops templates whose ids
 * repeat case-insensitively, can keep only approved ones, and sorts the result by display label.
 * Validation checks the header fields, every block's type, its placeholders against a whitelist
 * and its repeat name against a fixed list, then checks that each required block type is present.
 * Lookup by id and conversion into a protocol map work on the loaded template maps.
 */
package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Each method returns a fresh result; the only shared state is the BA context and the static sub
 * table.
 */
public class protocoltemplatemanager extends B4AClass.ImplB4AClass implements BA.SubDelegator{ 
    /**
     * Static, so it is shared by every instance: the first instance fills it by scanning its own
     * class, and later instances reuse that table.
     */
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // A BA context is created only on the first call; later calls skip this block and only
        // rerun class_globals.
        if (ba == null) {
            ba = new anywheresoftware.b4j.objects.FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.protocoltemplatemanager", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
                
        }
        // In shell mode class_globals is invoked by reflection; otherwise it is raised as an event
        // through the BA context.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", protocoltemplatemanager.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public b4j.PamaGlawe.main _main = null;
public b4j.PamaGlawe.communicationtableeditor _communicationtableeditor = null;
public b4j.PamaGlawe.pixelimageeditor _pixelimageeditor = null;
public b4j.PamaGlawe.uifeedback _uifeedback = null;
public b4j.PamaGlawe.uitranslationcatalog _uitranslationcatalog = null;
public String  _class_globals() throws Exception{
		return "";
	}

/**
 * Returns a new map with the header fields and seven blocks. For example,
 * ("cip","CIP","PG-CIP-001") gives the name "CIP – Standard". The blocks include every entry of
 * requiredblocktypes plus "steps", which is marked not required. Every placeholder used here is in
 * allplaceholders, and every repeat name is in repeatsections. The result therefore passes
 * validatetemplate whenever kind is recipe, cip or maintenance and id and name are non-blank.
 */
public anywheresoftware.b4a.objects.collections.Map  _buildtemplate(String _kind,String _name,String _id) throws Exception{
anywheresoftware.b4a.objects.collections.Map _t = null;
anywheresoftware.b4a.objects.collections.List _b = null;
_t = new anywheresoftware.b4a.objects.collections.Map();
_t.Initialize();
_t.Put((Object)("schema"),(Object)("PamaGlawe.ProtocolTemplate/1"));
_t.Put((Object)("id"),(Object)(_id));
_t.Put((Object)("name"),(Object)(_name+" – Standard"));
_t.Put((Object)("kind"),(Object)(_kind));
_t.Put((Object)("revision"),(Object)("1.0"));
_t.Put((Object)("status"),(Object)("approved"));
_t.Put((Object)("description"),(Object)("Kontrollierte PamaGlawe-Grundvorlage fuer "+_name));
_t.Put((Object)("normReference"),(Object)("Rezept- und Chargendokumentation in Anlehnung an IEC 61512-3 und "+"IEC 61512-4. Alarm- und Ereignisdokumentation in Anlehnung an IEC 62682."));
_t.Put((Object)("logo"),(Object)(""));
_b = new anywheresoftware.b4a.objects.collections.List();
_b.Initialize();
// An empty repeat argument means makeblockspec adds no repeat key, so this block is a single
// section rather than a table.
_b.Add((Object)(_makeblockspec("documentHeader","Dokumentkopf",__c.True,"",new String[]{"{Protokoll.Nummer}","{Projekt.Name}","{Anlage.Name}","{Vorlage.ID}","{Vorlage.Revision}","{Erstellt.Am}","{Vorlage.Normhinweis}"}).getObject()));
_b.Add((Object)(_makeblockspec("runSummary","Laufdaten",__c.True,"",new String[]{"{Charge.Nummer}","{Rezept.Name}","{Rezept.ID}","{Rezept.Revision}","{Bediener.Name}","{Lauf.Startart}","{Lauf.Start}","{Lauf.Ende}","{Lauf.Dauer}","{Lauf.Status}"}).getObject()));
_b.Add((Object)(_makeblockspec("processValues","Rezeptparameter und Prozesswerte",__c.True,"Rezeptwerte",new String[]{"{Symbol}","{Adresse}","{Datentyp}","{Sollwert}","{IstStart}","{IstEnde}","{Minimum}","{Maximum}","{Mittelwert}","{Einheit}","{Qualitaet}"}).getObject()));
_b.Add((Object)(_makeblockspec("steps","Schrittprotokoll",__c.False,"Schritte",new String[]{"{Nummer}","{Name}","{Start}","{Ende}","{Dauer}","{Bedingung}","{Ergebnis}"}).getObject()));
_b.Add((Object)(_makeblockspec("messages","Meldungen",__c.True,"Meldungen",new String[]{"{Kommt}","{Geht}","{QuittiertAm}","{QuittiertVon}","{Text}","{Klasse}","{Quelle}","{Grenzwert}","{Status}"}).getObject()));
_b.Add((Object)(_makeblockspec("eventsAudit","Ereignisse, Abweichungen und Audit-Trail",__c.True,"Ereignisse",new String[]{"{Zeit}","{Benutzer}","{Ereignis}","{AlterWert}","{NeuerWert}","{Grund}"}).getObject()));
_b.Add((Object)(_makeblockspec("approval","Unterschriften und Freigabe",__c.True,"",new String[]{"{Bediener.Name}","{Erstellt.Am}","{Lauf.Status}"}).getObject()));
_t.Put((Object)("blocks"),(Object)(_b.getObject()));
if (true) return _t;
return null;
}
/**
 * Whitelist that validatetemplate checks each block placeholder against. IndexOf compares by
 * equality, so a placeholder must match an entry exactly, braces and case included. Some entries,
 * such as {Auftrag.Nummer} or {Aktion}, appear in no default block but are still accepted.
 */
public anywheresoftware.b4a.objects.collections.List  _allplaceholders() throws Exception{
anywheresoftware.b4a.objects.collections.List _l = null;
_l = new anywheresoftware.b4a.objects.collections.List();
_l.Initialize();
_l.AddAll(__c.ArrayToList(new String[]{"{Projekt.Name}","{Anlage.Name}","{Anlagenteil.Name}","{Protokoll.Nummer}","{Vorlage.ID}","{Vorlage.Revision}","{Vorlage.Normhinweis}","{Erstellt.Am}","{Charge.Nummer}","{Auftrag.Nummer}","{Rezept.Name}","{Rezept.ID}","{Rezept.Revision}","{Lauf.Startart}","{Lauf.Start}","{Lauf.Ende}","{Lauf.Dauer}","{Lauf.Status}","{Bediener.Name}","{Symbol}","{Adresse}","{Datentyp}","{Sollwert}","{IstStart}","{IstEnde}","{Minimum}","{Maximum}","{Mittelwert}","{Einheit}","{Qualitaet}","{Nummer}","{Name}","{Start}","{Ende}","{Dauer}","{Bedingung}","{Ergebnis}","{Kommt}","{Geht}","{QuittiertAm}","{QuittiertVon}","{Text}","{Klasse}","{Quelle}","{Grenzwert}","{Status}","{Zeit}","{Benutzer}","{Ereignis}","{Aktion}","{AlterWert}","{NeuerWert}","{Grund}"}));
if (true) return _l;
return null;
}
/**
 * Scans the list in order and returns the first template whose id equals the argument, ignoring
 * case but not surrounding spaces. When nothing matches, it returns an initialized empty map
 * rather than null, so callers can test its size.
 */
public anywheresoftware.b4a.objects.collections.Map  _findtemplatebyid(anywheresoftware.b4a.objects.collections.List _templates,String _id) throws Exception{
anywheresoftware.b4a.objects.collections.Map _t = null;
anywheresoftware.b4a.objects.collections.Map _empty = null;
int _ti = 0;
_t = new anywheresoftware.b4a.objects.collections.Map();
_empty = new anywheresoftware.b4a.objects.collections.Map();
_empty.Initialize();
{
final int step = 1;
// An empty list gives a limit of -1, so the loop body never runs and the empty map is returned.
final int limit = (int) (_templates.getSize()-1);
_ti = (int) (0) ;
for (;_ti <= limit ;_ti = _ti + step ) {
_t = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_templates.Get(_ti)));
if ((BA.ObjectToString(_t.GetDefault("id",(Object)("")))+"").equalsIgnoreCase(_id) == __c.True) { 
if (true) return _t;
 };
 }
};
if (true) return _empty;
return null;
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Puts the separator only before items after the first. For example, ["a","b","c"] with "; " gives
 * "a; b; c", and an empty list gives "".
 */
public String  _joinlist(anywheresoftware.b4a.objects.collections.List _l,String _sep) throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
int _i = 0;
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
{
final int step = 1;
final int limit = (int) (_l.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit ;_i = _i + step ) {
if (_i>0) { 
_sb.Append(_sep);};
_sb.Append(BA.ObjectToString(_l.Get(_i)));
 }
};
if (true) return _sb.ToString();
return "";
}
public String  _kindlabel(String _kind) throws Exception{
// Matching is case-insensitive, so "CIP" and "cip" both map to index 0.
switch (BA.switchObjectToInt(_kind.toLowerCase(Common.stringLocale),"cip","maintenance")) {
case 0: {
if (true) return "CIP";
break; }
case 1: {
if (true) return "Wartung";
break; }
default: {
// Any other kind, including "recipe", an unknown or an empty one, is labelled as recipe/batch.
if (true) return "Rezept / Charge";
break; }
}
;
return "";
}
/**
 * Returns an empty list, not null, when the folder is missing. Each bad file is skipped on its
 * own, so one broken template never hides the others.
 */
public anywheresoftware.b4a.objects.collections.List  _loadtemplates(String _folder,boolean _approvedonly) throws Exception{
anywheresoftware.b4a.objects.collections.List _out = null;
anywheresoftware.b4a.objects.collections.Map _ids = null;
anywheresoftware.b4a.objects.collections.List _files = null;
String _f = "";
anywheresoftware.b4j.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.Map _t = null;
String _id = "";
anywheresoftware.b4a.objects.collections.List _problems = null;
_out = new anywheresoftware.b4a.objects.collections.List();
_out.Initialize();
// An empty file name makes this check test the folder itself.
if (__c.File.Exists(_folder,"")==__c.False) { 
if (true) return _out;};
_t = new anywheresoftware.b4a.objects.collections.Map();
_f = "";
_jp = new anywheresoftware.b4j.objects.collections.JSONParser();
_id = "";
_problems = new anywheresoftware.b4a.objects.collections.List();
_ids = new anywheresoftware.b4a.objects.collections.Map();
_ids.Initialize();
_files = __c.File.ListFiles(_folder);
anywheresoftware.b4a.BA.IterableList fileList = _files;
final int fileCount = fileList.getSize()
;int fileIndex = 0;
;
for (; fileIndex < fileCount;fileIndex++){
_f = BA.ObjectToString(fileList.Get(fileIndex));
// The suffix is compared in lower case, so "X.PGTPL.JSON" is also picked up.
if (_f.toLowerCase(Common.stringLocale).endsWith(".pgtpl.json")) { 
try {
_jp.Initialize(__c.File.ReadString(_folder,_f));
_t = _jp.NextObject();
// storageFile is added before validation, is not checked by it, and stays in the returned map.
_t.Put((Object)("storageFile"),(Object)(__c.File.Combine(_folder,_f)));
_problems = new anywheresoftware.b4a.objects.collections.List();
_problems = _validatetemplate(_t);
// Ids are trimmed and lower-cased for duplicate detection, so "PG-CIP-001" and " pg-cip-001"
// collide.
_id = ((BA.ObjectToString(_t.GetDefault("id",(Object)("")))+"")).trim().toLowerCase(Common.stringLocale);
// The first file in listing order that claims an id keeps it, and later ones become invalid. Only
// valid templates register their id. A valid draft therefore still reserves its id even when the
// approved-only filter leaves it out.
if (_ids.ContainsKey((Object)(_id))) { 
_problems.Add((Object)("Doppelte Vorlagen-ID: "+BA.ObjectToString(_t.GetDefault("id",(Object)(""))) ));};
if (_problems.getSize()==0) { 
_ids.Put((Object)(_id),(Object)(__c.True));
// Without the approved-only filter every valid template is listed
if (_approvedonly==__c.False || ((BA.ObjectToString(_t.GetDefault("status",(Object)("draft")))).toLowerCase(Common.stringLocale).equals("approved"))) { 
_out.Add((Object)(_t.getObject()));
 };
 }else {
// All problems for the file are joined into one log line.
__c.LogImpl("2161480725","Protokollvorlage ungueltig: "+_f+" – "+_joinlist(_problems,"; "),0);
 };
 } 
       catch (Exception e) {
			// Read and parse failures are only logged, and the loop continues with the next file.
			ba.setLastException(e);__c.LogImpl("2161480728","Protokollvorlage konnte nicht gelesen werden: "+_f+" – "+__c.LastException(ba).getMessage(),0);
 };
 };
 }
;
// Sorting happens in place after filtering, so the returned order is by label, not by file
// listing.
_sorttemplates(_out);
if (true) return _out;
return null;
}
/**
 * Every block is created visible, and the placeholder array is placed into a new list.
 */
public anywheresoftware.b4a.objects.collections.Map  _makeblockspec(String _type,String _title,boolean _required,String _repeat,String[] _placeholders) throws Exception{
anywheresoftware.b4a.objects.collections.Map _b = null;
anywheresoftware.b4a.objects.collections.List _ph = null;
_b = new anywheresoftware.b4a.objects.collections.Map();
_b.Initialize();
// The block type doubles as its id
_b.Put((Object)("id"),(Object)(_type));
_b.Put((Object)("type"),(Object)(_type));
_b.Put((Object)("title"),(Object)(_title));
_b.Put((Object)("required"),(Object)(_required));
_b.Put((Object)("visible"),(Object)(__c.True));
// No repeat key is stored for an empty argument; validatetemplate reads a missing repeat as empty
// and skips the repeat check.
if (_repeat.equals("")==__c.False) { 
_b.Put((Object)("repeat"),(Object)(_repeat));};
_ph = new anywheresoftware.b4a.objects.collections.List();
_ph.Initialize();
_ph.AddAll(__c.ArrayToList(_placeholders));
_b.Put((Object)("placeholders"),(Object)(_ph.getObject()));
if (true) return _b;
return null;
}
/**
 * Serves as the fallback block list for toprotocoltemplate when a template has no blocks.
 */
public anywheresoftware.b4a.objects.collections.List  _newemptylist() throws Exception{
anywheresoftware.b4a.objects.collections.List _l = null;
_l = new anywheresoftware.b4a.objects.collections.List();
_l.Initialize();
if (true) return _l;
return null;
}
/**
 * Allowed repeat names, compared case-sensitively after trimming. "AuditTrail" is accepted
 * although no default block uses it.
 */
public anywheresoftware.b4a.objects.collections.List  _repeatsections() throws Exception{
anywheresoftware.b4a.objects.collections.List _l = null;
_l = new anywheresoftware.b4a.objects.collections.List();
_l.Initialize();
_l.AddAll(__c.ArrayToList(new String[]{"Rezeptwerte","Schritte","Meldungen","Ereignisse","AuditTrail"}));
if (true) return _l;
return null;
}
/**
 * Block types every template must contain, compared case-insensitively; "steps" is absent, so it
 * is optional.
 */
public anywheresoftware.b4a.objects.collections.List  _requiredblocktypes() throws Exception{
anywheresoftware.b4a.objects.collections.List _l = null;
_l = new anywheresoftware.b4a.objects.collections.List();
_l.Initialize();
_l.AddAll(__c.ArrayToList(new String[]{"documentHeader","runSummary","processValues","messages","eventsAudit","approval"}));
if (true) return _l;
return null;
}
public String  _sorttemplates(anywheresoftware.b4a.objects.collections.List _templates) throws Exception{
int _i = 0;
int _j = 0;
anywheresoftware.b4a.objects.collections.Map _a = null;
anywheresoftware.b4a.objects.collections.Map _b = null;
// Simple exchange sort by the lower-cased template label
{
final int stepOuter = 1;
// With zero or one template, this limit is negative and nothing is compared.
final int limitOuter = (int) (_templates.getSize()-2);
_i = (int) (0) ;
for (;_i <= limitOuter ;_i = _i + stepOuter ) {
{
final int stepInner = 1;
final int limitInner = (int) (_templates.getSize()-1);
_j = (int) (_i+1) ;
for (;_j <= limitInner ;_j = _j + stepInner ) {
_a = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_templates.Get(_i)));
_b = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_templates.Get(_j)));
// After the inner loop for a given i, position i holds the smallest remaining label. For example,
// labels starting "Wartung…" at i and "CIP…" at j are swapped. Labels are rebuilt for every
// comparison.
if (_templatelabel(_a).toLowerCase(Common.stringLocale).compareTo(_templatelabel(_b).toLowerCase(Common.stringLocale))>0) { 
_templates.Set(_i,(Object)(_b.getObject()));
_templates.Set(_j,(Object)(_a.getObject()));
 };
 }
};
 }
};
return "";
}
/**
 * Builds "name  ·  Rev. revision  ·  kind label", using defaults for missing keys. For example,
 * the default CIP template gives "CIP – Standard  ·  Rev. 1.0  ·  CIP".
 */
public String  _templatelabel(anywheresoftware.b4a.objects.collections.Map _t) throws Exception{
if (true) return BA.ObjectToString(_t.GetDefault("name",(Object)("Protokollvorlage")))+"  ·  Rev. "+BA.ObjectToString(_t.GetDefault("revision",(Object)("1.0")))+"  ·  "+_kindlabel(BA.ObjectToString(_t.GetDefault("kind",(Object)("recipe"))));
return "";
}
/**
 * Maps template fields onto protocol keys, with defaults for missing ones. The id is written under
 * both "id" and "templateId".
 */
public anywheresoftware.b4a.objects.collections.Map  _toprotocoltemplate(anywheresoftware.b4a.objects.collections.Map _t) throws Exception{
anywheresoftware.b4a.objects.collections.Map _p = null;
_p = new anywheresoftware.b4a.objects.collections.Map();
_p.Initialize();
_p.Put((Object)("id"),(Object)(_t.GetDefault("id","")));
_p.Put((Object)("templateId"),(Object)(_t.GetDefault("id","")));
_p.Put((Object)("templateRevision"),(Object)(_t.GetDefault("revision","1.0")));
_p.Put((Object)("templateStatus"),(Object)(_t.GetDefault("status","draft")));
_p.Put((Object)("templateKind"),(Object)(_t.GetDefault("kind","recipe")));
_p.Put((Object)("templateBlocks"),(Object)(_t.GetDefault("blocks",(Object)(_newemptylist().getObject()))));
_p.Put((Object)("objectType"),(Object)("processProtocol"));
// The kind is used as stored, so "cip" gives "cip-project-template", while "CIP" would give
// "CIP-project-template".
_p.Put((Object)("libraryTemplate"),(Object)(BA.ObjectToString(_t.GetDefault("kind",(Object)("recipe")))+"-project-template"));
_p.Put((Object)("protocolTitle"),_t.GetDefault("name",(Object)("Prozessprotokoll")));
_p.Put((Object)("protocolDescription"),_t.GetDefault("description",(Object)("")));
_p.Put((Object)("protocolCustomerLogo"),_t.GetDefault("logo",(Object)("")));
_p.Put((Object)("protocolNormReference"),_t.GetDefault("normReference",(Object)("")));
if (true) return _p;
return null;
}
/**
 * Collects readable problem texts instead of throwing; an empty result means the template is
 * valid. Its checks are independent, so one template can report several problems at once.
 */
public anywheresoftware.b4a.objects.collections.List  _validatetemplate(anywheresoftware.b4a.objects.collections.Map _t) throws Exception{
anywheresoftware.b4a.objects.collections.List _problems = null;
String _kind = "";
anywheresoftware.b4a.objects.collections.List _blocks = null;
anywheresoftware.b4a.objects.collections.Map _seen = null;
anywheresoftware.b4a.objects.collections.List _allowed = null;
anywheresoftware.b4a.objects.collections.Map _b = null;
String _bt = "";
anywheresoftware.b4a.objects.collections.List _ph = null;
int _ip = 0;
String _pn = "";
String _rep = "";
String _st = "";
_problems = new anywheresoftware.b4a.objects.collections.List();
_problems.Initialize();
if ((BA.ObjectToString(_t.GetDefault("id",(Object)("")))+"").trim().equals("")) { 
_problems.Add((Object)("Vorlagen-ID fehlt"));};
if ((BA.ObjectToString(_t.GetDefault("name",(Object)("")))+"").trim().equals("")) { 
_problems.Add((Object)("Vorlagenname fehlt"));};
if ((BA.ObjectToString(_t.GetDefault("revision",(Object)("")))+"").trim().equals("")) { 
_problems.Add((Object)("Revision fehlt"));};
// Kind is lower-cased but not trimmed, so " cip" is reported as unknown. A missing kind yields the
// message with an empty name.
_kind = (BA.ObjectToString(_t.GetDefault("kind",(Object)("")))+"").toLowerCase(Common.stringLocale);
if (_kind.equals("recipe")==__c.False && _kind.equals("cip")==__c.False && _kind.equals("maintenance")==__c.False) { 
_problems.Add((Object)("Unbekannte Vorlagenart: "+_kind));};
_blocks = new anywheresoftware.b4a.objects.collections.List();
_blocks.Initialize();
if (_t.ContainsKey((Object)("blocks"))) { 
// A non-list value under "blocks" fails this cast and throws to the caller, which the folder
// methods catch per file.
_blocks.setObject((java.util.List)(_t.Get((Object)("blocks"))));};
// A null under "blocks" leaves the wrapper uninitialized, so it is reset to an empty list before
// iterating.
if (_blocks.IsInitialized()==__c.False) { 
_blocks.Initialize();};
_seen = new anywheresoftware.b4a.objects.collections.Map();
_seen.Initialize();
_allowed = new anywheresoftware.b4a.objects.collections.List();
_allowed = _allplaceholders();
_bt = "";
_b = new anywheresoftware.b4a.objects.collections.Map();
final anywheresoftware.b4a.BA.IterableList blockList = _blocks;
final int blockCount = blockList.getSize()
;int blockIndex = 0;
;
for (; blockIndex < blockCount;blockIndex++){
_b = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(blockList.Get(blockIndex)));
_bt = ((BA.ObjectToString(_b.GetDefault("type",(Object)("")))+"")).trim();
// A block without a type is reported once, and its placeholders and repeat are not checked.
if (_bt.equals("")) { 
_problems.Add((Object)("Block ohne Typ"));
 }else {
// Types are recorded in lower case so that, for example, "DocumentHeader" still satisfies the
// required "documentHeader".
_seen.Put((Object)(_bt.toLowerCase(Common.stringLocale)),(Object)(__c.True));
_ph = new anywheresoftware.b4a.objects.collections.List();
_ph.Initialize();
if (_b.ContainsKey((Object)("placeholders"))) { 
_ph.setObject((java.util.List)(_b.Get((Object)("placeholders"))));};
if (_ph.IsInitialized()==__c.False) { 
_ph.Initialize();};
{
final int step = 1;
final int limit = (int) (_ph.getSize()-1);
_ip = (int) (0) ;
for (;_ip <= limit ;_ip = _ip + step ) {
_pn = BA.ObjectToString(_ph.Get(_ip));
// Placeholders are neither trimmed nor case-folded before lookup, so "{symbol}" is reported as
// unknown.
if (_allowed.IndexOf((Object)(_pn))<0) { 
_problems.Add((Object)("Unbekannter Platzhalter: "+_pn));};
 }
};
_rep = ((BA.ObjectToString(_b.GetDefault("repeat",(Object)("")))+"")).trim();
if (_rep.equals("")==__c.False && _repeatsections().IndexOf((Object)(_rep))<0) { 
_problems.Add((Object)("Unbekannter Tabellenbereich: "+_rep));};
 };
 }
;
_st = "";
final anywheresoftware.b4a.BA.IterableList requiredList = _requiredblocktypes();
final int requiredCount = requiredList.getSize()
;int requiredIndex = 0;
;
// Each missing required type adds one problem, so a template with no blocks gets six such
// messages.
for (; requiredIndex < requiredCount;requiredIndex++){
_st = BA.ObjectToString(requiredList.Get(requiredIndex));
if (_seen.ContainsKey((Object)(_st.toLowerCase(Common.stringLocale)))==__c.False) { 
_problems.Add((Object)("Pflichtblock fehlt: "+_st));};
 }
;
if (true) return _problems;
return null;
}
/**
 * Checks a folder the way loadtemplates reads it, but returns every problem prefixed with its file
 * name instead of logging it. A missing folder is itself one problem, and an empty result means
 * every template file passed.
 */
public anywheresoftware.b4a.objects.collections.List  _validatetemplatefolder(String _folder) throws Exception{
anywheresoftware.b4a.objects.collections.List _problems = null;
String _f = "";
anywheresoftware.b4j.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.Map _t = null;
anywheresoftware.b4a.objects.collections.Map _seen = null;
String _id = "";
anywheresoftware.b4a.objects.collections.List _files = null;
anywheresoftware.b4a.objects.collections.List _tp = null;
int _i = 0;
_problems = new anywheresoftware.b4a.objects.collections.List();
_problems.Initialize();
if (__c.File.Exists(_folder,"")==__c.False) { 
_problems.Add((Object)("Vorlagenordner fehlt: "+_folder));
if (true) return _problems;
 };
_f = "";
_jp = new anywheresoftware.b4j.objects.collections.JSONParser();
_t = new anywheresoftware.b4a.objects.collections.Map();
_seen = new anywheresoftware.b4a.objects.collections.Map();
_seen.Initialize();
_id = "";
_files = __c.File.ListFiles(_folder);
anywheresoftware.b4a.BA.IterableList fileList = _files;
final int fileCount = fileList.getSize()
;int fileIndex = 0;
;
for (; fileIndex < fileCount;fileIndex++){
_f = BA.ObjectToString(fileList.Get(fileIndex));
if (_f.toLowerCase(Common.stringLocale).endsWith(".pgtpl.json")) { 
try {
_jp.Initialize(__c.File.ReadString(_folder,_f));
_t = _jp.NextObject();
_tp = new anywheresoftware.b4a.objects.collections.List();
_tp = _validatetemplate(_t);
_id = ((BA.ObjectToString(_t.GetDefault("id",(Object)("")))+"")).trim().toLowerCase(Common.stringLocale);
// Ids are registered whether or not the template is otherwise valid, unlike in loadtemplates. An
// empty id is neither flagged as a duplicate nor registered.
if (_id.equals("")==__c.False && _seen.ContainsKey((Object)(_id))) { 
// The message shows the normalised lower-case id, not the id as written in the file.
_tp.Add((Object)("Doppelte Vorlagen-ID: "+_id));};
if (_id.equals("")==__c.False) { 
_seen.Put((Object)(_id),(Object)(__c.True));};
{
final int step = 1;
final int limit = (int) (_tp.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit ;_i = _i + step ) {
_problems.Add((Object)(_f+": "+BA.ObjectToString(_tp.Get(_i))));
 }
};
 } 
       catch (Exception e) {
			// A read or parse failure becomes one problem for that file, and the remaining files
			// are still checked.
			ba.setLastException(e);_problems.Add((Object)(_f+": JSON konnte nicht gelesen werden – "+__c.LastException(ba).getMessage())) ;
 };
 };
 }
;
if (true) return _problems;
return null;
}
/**
 * Creates the folder if needed, then writes each of the three defaults only if its file is
 * missing, so edited templates survive repeated calls.
 */
public String  _writedefaulttemplates(String _folder) throws Exception{
if (__c.File.Exists(_folder,"")==__c.False) { 
// MakeDir takes a parent and a child name, so the folder path is split into those two parts here.
__c.File.MakeDir(__c.File.GetFileParent(_folder),__c.File.GetName(_folder));
 };
_writejsonifabsent(_folder,"Rezept-Charge-Standard.pgtpl.json",_buildtemplate("recipe","Rezept / Charge","PG-REZEPT-001"));
_writejsonifabsent(_folder,"CIP-Standard.pgtpl.json",_buildtemplate("cip","CIP","PG-CIP-001"));
_writejsonifabsent(_folder,"Wartung-Standard.pgtpl.json",_buildtemplate("maintenance","Wartung","PG-WARTUNG-001"));
return "";
}
public String  _writejsonifabsent(String _folder,String _name,anywheresoftware.b4a.objects.collections.Map _t) throws Exception{
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jg = null;
// Existing files are never overwritten
if (__c.File.Exists(_folder,_name)) { 
if (true) return "";};
_jg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
// The template map is serialized as it stands and indented by two spaces.
_jg.Initialize(_t);
__c.File.WriteString(_folder,_name,_jg.ToPrettyString((int) (2)));
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
