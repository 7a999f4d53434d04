/*
 * Keeps user accounts and roles as plain maps held in lists, and checks passwords against stored
 * PBKDF2 hashes. A fixed permission catalog defines which permission keys are valid: roles hold an
 * id, a name and a permission list filtered against that catalog, and users hold an id, username,
 * display name, role reference, enabled flag and password salt, hash and iteration count. Stored
 * data is loaded by normalizing roles first and then users, because user normalization resolves
 * role ids against the normalized roles. The results are then queried with userhaspermission,
 * hasadministrator and verifypassword. The errormessage field is shared by createuser,
 * setpassword, ispasswordlongenough and verifypassword, and geterrormessage reads the last value
 * written.
 */
package b4j.PamaGlawe;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.FxBA;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Implements BA.SubDelegator so the B4J runtime can ask this class to run subs by name; callSub
 * below dispatches none itself.
 */
public class usermanager extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so every instance shares one sub table; the first innerInitialize loads it and later
     * instances reuse it.
     */
    public static HashMap<String, Method> htSubs;
	public Common __c = null;
	/**
	 * Holds the text of the last validation or hashing failure. createuser, setpassword and
	 * verifypassword clear it on entry, but ispasswordlongenough only sets it and never clears it.
	 */
	public String _errormessage = "";
	/**
	 * Iteration count for newly created hashes. It is 0 until class_globals runs. verifypassword
	 * reads the count stored with each user and falls back to this field only when the user has
	 * none, so changing it does not break hashes that already exist.
	 */
	public int _passworditerations = 0;
	public main _main = null;
	public communicationtableeditor _communicationtableeditor = null;
	public pixelimageeditor _pixelimageeditor = null;
	public uifeedback _uifeedback = null;
	public uitranslationcatalog _uitranslationcatalog = null;

	/**
	 * Creates the FxBA for this instance only once and loads the class-wide sub table before
	 * class_globals is raised, because raising by name needs that table.
	 */
	private void innerInitialize(BA ba) throws Exception {
		if (this.ba == null) {
			this.ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.usermanager", this);
			if (htSubs == null) {
				this.ba.loadHtSubs(this.getClass());
				htSubs = this.ba.htSubs;
			}
			this.ba.htSubs = htSubs;
		}
		// In shell mode _class_globals is invoked through reflection; otherwise it is raised by
		// name through the sub table. Either path sets the field defaults.
		if (BA.isShellModeRuntimeCheck(this.ba)) {
			this.getClass().getMethod("_class_globals", b4j.PamaGlawe.usermanager.class).invoke(this, new Object[] {null});
		} else {
			this.ba.raiseEvent2(null, true, "class_globals", false);
		}
	}

/**
 * Appends one {key, name} map to an already initialized list without checking for duplicates;
 * buildpermissioncatalog is its only caller.
 */
public String  _addpermission(anywheresoftware.b4a.objects.collections.List _permissions,String _key,String _name) throws Exception{
anywheresoftware.b4a.objects.collections.Map _permission = null;
_permission = new anywheresoftware.b4a.objects.collections.Map();
_permission.Initialize();
_permission.Put((Object)("key"),(Object)(_key));
_permission.Put((Object)("name"),(Object)(_name));
_permissions.Add((Object)(_permission.getObject()));
return "";
}
/**
 * IndexOf compares with equals, so the check is exact and case-sensitive. The list is changed in
 * place, and normalizeroles depends on this: the List wrappers it passes wrap the role's own
 * permission list, so the additions land in the stored role.
 */
public String  _adduniquestring(anywheresoftware.b4a.objects.collections.List _values,String _value) throws Exception{
if (_values.IndexOf((Object)(_value))==-1) { 
_values.Add((Object)(_value));
 };
return "";
}
public String  _class_globals() throws Exception{
_errormessage = "";
// Sets the iteration count used by setpassword and the fallback used by verifypassword and
// normalizeusers.
_passworditerations = (int) (210000);
return "";
}
/**
 * Builds a fresh list of 35 {key, name} maps on each call; filterknownpermissions, defaultroles
 * and normalizeroles each rebuild it. A key added here becomes accepted by createrole. The
 * administrator role also gets it on the next normalizeroles, appended after its existing
 * permissions in catalog order.
 */
public anywheresoftware.b4a.objects.collections.List  _buildpermissioncatalog() throws Exception{
anywheresoftware.b4a.objects.collections.List _permissions = null;
_permissions = new anywheresoftware.b4a.objects.collections.List();
_permissions.Initialize();
_addpermission(_permissions,"runtime.access","Playmodus öffnen");
_addpermission(_permissions,"runtime.navigate","Seiten und Detailfenster öffnen");
_addpermission(_permissions,"runtime.operate","Prozess bedienen und Werte schreiben");
_addpermission(_permissions,"alarms.acknowledge","Alarmmeldungen quittieren");
_addpermission(_permissions,"pid.operate","PID-Regler bedienen");
_addpermission(_permissions,"pid.configure","PID-Regler parametrieren");
_addpermission(_permissions,"notes.create","Notizen anlegen");
_addpermission(_permissions,"notes.markRead","Notizen gelesen/offen setzen");
_addpermission(_permissions,"recipes.transfer","Rezepte an die SPS übertragen");
_addpermission(_permissions,"recipes.manage","Rezepte anlegen und bearbeiten");
_addpermission(_permissions,"maintenance.access","Wartung öffnen und pflegen");
_addpermission(_permissions,"cip.manage","CIP-Bibliothek öffnen und bearbeiten");
_addpermission(_permissions,"logbook.view","Logbuch anzeigen und exportieren");
_addpermission(_permissions,"trend.export","Trenddaten als CSV exportieren");
_addpermission(_permissions,"documents.view","Prozessprotokolle ansehen");
_addpermission(_permissions,"documents.start","Prozessprotokolle starten");
_addpermission(_permissions,"documents.finish","Prozessprotokolle beenden");
_addpermission(_permissions,"documents.export","Prozessprotokolle als PDF öffnen");
_addpermission(_permissions,"documents.browse","Lokale PDF-Dateien auswählen");
_addpermission(_permissions,"documents.configure","Prozessprotokoll-Vorlagen bearbeiten");
_addpermission(_permissions,"editor.access","Editor verwenden");
_addpermission(_permissions,"project.open","Projekte öffnen und neu anlegen");
_addpermission(_permissions,"project.save","Projekte speichern");
_addpermission(_permissions,"settings.edit","Projekteinstellungen ändern");
_addpermission(_permissions,"communication.edit","SPS-Tabelle bearbeiten");
_addpermission(_permissions,"warehouse.view","Lager und Bestände ansehen");
_addpermission(_permissions,"warehouse.book","Lagerbestand ein-, aus- und umlagern");
_addpermission(_permissions,"warehouse.order.submit","RBG-Fahrauftrag mit verfügbarer Menge senden");
_addpermission(_permissions,"warehouse.order.cancel","RBG-Fahrauftrag abbrechen und Havarie klären");
_addpermission(_permissions,"warehouse.inventory.correct","Chargendaten und MHD korrigieren");
_addpermission(_permissions,"warehouse.material.edit","Lager-Materialstamm bearbeiten");
_addpermission(_permissions,"warehouse.schema.edit","Lager-Datenbankstruktur bearbeiten");
_addpermission(_permissions,"warehouse.audit.view","Lager-Vorgangshistorie einsehen");
_addpermission(_permissions,"users.manage","Benutzerkonten verwalten");
_addpermission(_permissions,"roles.manage","Rollen und Berechtigungen verwalten");
return _permissions;
}
/**
 * Returns a new role map and never changes the caller's list. A blank or whitespace id is replaced
 * by newroleid, and the name is trimmed. Permissions pass through filterknownpermissions: for
 * example, ["runtime.access", " runtime.access", "foo"] becomes ["runtime.access"], because the
 * second entry trims to a duplicate and "foo" is not in the catalog.
 */
public anywheresoftware.b4a.objects.collections.Map  _createrole(String _id,String _rolename,anywheresoftware.b4a.objects.collections.List _permissions) throws Exception{
anywheresoftware.b4a.objects.collections.Map _role = null;
_role = new anywheresoftware.b4a.objects.collections.Map();
_role.Initialize();
_role.Put((Object)("id"),(Object)(((_id.trim().equals("") ? (Object)(_newroleid()) : (Object)(_id.trim())))));
_role.Put((Object)("name"),(Object)(_rolename.trim()));
_role.Put((Object)("permissions"),(Object)(_filterknownpermissions(_permissions).getObject()));
return _role;
}
/**
 * Returns a user map built from the trimmed username and display name, with a new id and a
 * password hash. On a blank username or a short password it returns the initialized but empty map
 * and leaves the reason in errormessage, so callers must test for keys or the message rather than
 * for a null result. roleId and role are stored as given, without being checked against any role
 * list.
 */
public anywheresoftware.b4a.objects.collections.Map  _createuser(String _username,String _displayname,String _roleid,String _role,String _password,boolean _enabled) throws Exception{
anywheresoftware.b4a.objects.collections.Map _user = null;
String _cleanusername = "";
String _cleandisplayname = "";
_errormessage = "";
_user = new anywheresoftware.b4a.objects.collections.Map();
_user.Initialize();
_cleanusername = _username.trim();
_cleandisplayname = _displayname.trim();
if (_cleanusername.equals("")) { 
_errormessage = "Bitte einen Benutzernamen eingeben.";
return _user;
 };
if (_cleandisplayname.equals("")) { 
// An empty display name falls back to the username, so the UI always has something to show.
_cleandisplayname = _cleanusername;};
// The length is checked before any key is written, so a rejected password leaves the map empty;
// ispasswordlongenough has already set the message.
if (_ispasswordlongenough(_password)==__c.False) { 
return _user;};
try {
_user.Put((Object)("id"),(Object)(_newuserid()));
_user.Put((Object)("username"),(Object)(_cleanusername));
_user.Put((Object)("displayName"),(Object)(_cleandisplayname));
_user.Put((Object)("roleId"),(Object)(_roleid));
_user.Put((Object)("role"),(Object)(_role));
_user.Put((Object)("enabled"),(Object)(_enabled));
// DateTime.Now is in milliseconds since the epoch, stored as a number.
_user.Put((Object)("createdAt"),(Object)(__c.DateTime.getNow()));
_setpassword(_user,_password);
 } 
       catch (Exception e) {
			ba.setLastException(e);
// Clearing the map makes any exception raised inside the block return an empty map, as on the
// validation paths, rather than a partly filled user.
_user.Clear();
_errormessage = "Das Passwort konnte nicht sicher verarbeitet werden: "+__c.LastException(ba).getMessage();
 };
return _user;
}
/**
 * Builds five roles with fixed ids that later code looks up by id: role_maintenance,
 * role_project_engineer, role_observer, role_operator and role_administrator. Each goes through
 * createrole, so its permission list is filtered against the catalog.
 */
public anywheresoftware.b4a.objects.collections.List  _defaultroles() throws Exception{
anywheresoftware.b4a.objects.collections.List _roles = null;
anywheresoftware.b4a.objects.collections.Map _permissionentry = null;
anywheresoftware.b4a.objects.collections.List _permissions = null;
anywheresoftware.b4a.objects.collections.List _catalog = null;
_roles = new anywheresoftware.b4a.objects.collections.List();
_roles.Initialize();
_roles.Add((Object)(_createrole("role_observer","Beobachter",_tostringlist(new String[]{"runtime.access","runtime.navigate","logbook.view","documents.view","warehouse.view"})).getObject()));
_roles.Add((Object)(_createrole("role_operator","Bediener",_tostringlist(new String[]{"runtime.access","runtime.navigate","runtime.operate","alarms.acknowledge","pid.operate","notes.create","notes.markRead","recipes.transfer","trend.export","documents.view","documents.start","documents.finish","documents.export","warehouse.view","warehouse.book"})).getObject()));
_roles.Add((Object)(_createrole("role_maintenance","Wartung",_tostringlist(new String[]{"runtime.access","runtime.navigate","runtime.operate","alarms.acknowledge","pid.operate","pid.configure","notes.create","notes.markRead","recipes.transfer","maintenance.access","logbook.view","trend.export","documents.view","documents.start","documents.finish","documents.export","documents.browse","warehouse.view","warehouse.book"})).getObject()));
_roles.Add((Object)(_createrole("role_project_engineer","Projektierer",_tostringlist(new String[]{"runtime.access","runtime.navigate","runtime.operate","alarms.acknowledge","pid.operate","pid.configure","notes.create","notes.markRead","recipes.transfer","recipes.manage","maintenance.access","cip.manage","logbook.view","trend.export","editor.access","project.open","project.save","settings.edit","communication.edit","warehouse.view","warehouse.book","warehouse.order.submit","warehouse.order.cancel","warehouse.inventory.correct","warehouse.material.edit","warehouse.schema.edit","warehouse.audit.view","documents.view","documents.start","documents.finish","documents.export","documents.browse","documents.configure"})).getObject()));
_permissions = new anywheresoftware.b4a.objects.collections.List();
_permissions.Initialize();
// the administrator role gets every permission of the catalog
_catalog = _buildpermissioncatalog();
final int _catalogsize = _catalog.getSize();
for (int _index = 0;_index < _catalogsize ;_index++){
// Catalog entries are stored as raw java.util.Map objects, so each one is wrapped again to read
// its key.
_permissionentry = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_catalog.Get(_index))));
_permissions.Add((Object)(_permissionentry.Get((Object)("key"))));
 }
;
_roles.Add((Object)(_createrole("role_administrator","Administrator",_permissions).getObject()));
return _roles;
}
/**
 * Returns a new initialized list; userhaspermission uses it as the default when a role has no
 * permissions entry.
 */
public anywheresoftware.b4a.objects.collections.List  _emptylist() throws Exception{
anywheresoftware.b4a.objects.collections.List _items = null;
_items = new anywheresoftware.b4a.objects.collections.List();
_items.Initialize();
return _items;
}
/**
 * Matches the role's id exactly with equals, without trimming or ignoring case, and returns the
 * first match. An uninitialized role list counts as not found.
 */
public anywheresoftware.b4a.objects.collections.Map  _findrolebyid(anywheresoftware.b4a.objects.collections.List _roles,String _roleid) throws Exception{
anywheresoftware.b4a.objects.collections.Map _role = null;
if (_roles.IsInitialized()) { 
final int _count = _roles.getSize();
for (int _index = 0;_index < _count ;_index++){
_role = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_roles.Get(_index))));
if (_role.GetDefault((Object)("id"),(Object)("")).equals((Object)(_roleid))) { 
return _role;};
 }
};
// not found: an uninitialized map
return new anywheresoftware.b4a.objects.collections.Map();
}
/**
 * Compares usernames after trimming and lowercasing both sides. For example, " Admin " finds a
 * stored "admin". Returns the first matching index, or -1 when the list is uninitialized or has no
 * match.
 */
public int  _finduserindex(anywheresoftware.b4a.objects.collections.List _users,String _username) throws Exception{
int _i = 0;
anywheresoftware.b4a.objects.collections.Map _user = null;
if (_users.IsInitialized()==__c.False) { 
return (int) (-1);};
_username = _username.trim().toLowerCase(__c.stringLocale);
{
final int step = 1;
final int limit = (int) (_users.getSize()-1);
// Counts up by 1 to size-1; for an empty list the limit is -1, so the body never runs and -1 is
// returned.
for (_i = (int) (0) ; (step > 0 && _i <= limit) || (step < 0 && _i >= limit); _i = ((int)(0 + _i + step)) ) {
_user = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_users.Get(_i))));
if ((""+BA.ObjectToString(_user.GetDefault((Object)("username"),(Object)("")))).trim().toLowerCase(__c.stringLocale).equals(_username)) { 
return _i;};
 }
};
return (int) (-1);
}
public String  _geterrormessage() throws Exception{
return _errormessage;
}
/**
 * Returns the role's name, "" if the role has no name key, or the fixed label "Ohne Rolle" when no
 * role has that id.
 */
public String  _getrolename(anywheresoftware.b4a.objects.collections.List _roles,String _roleid) throws Exception{
anywheresoftware.b4a.objects.collections.Map _role = null;
_role = _findrolebyid(_roles,_roleid);
if (_role.IsInitialized()) { 
return BA.ObjectToString(_role.GetDefault((Object)("name"),(Object)("")));
 };
return "Ohne Rolle";
}
/**
 * True as soon as one user is enabled and has a role holding both users.manage and roles.manage. A
 * missing enabled key counts as enabled, and an uninitialized user list gives false.
 */
public boolean  _hasadministrator(anywheresoftware.b4a.objects.collections.List _users,anywheresoftware.b4a.objects.collections.List _roles) throws Exception{
anywheresoftware.b4a.objects.collections.Map _user = null;
if (_users.IsInitialized()==__c.False) { 
return __c.False;};
final int _count = _users.getSize();
for (int _index = 0;_index < _count ;_index++){
_user = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_users.Get(_index))));
// userhaspermission checks enabled and resolves the role again for each of the two permissions;
// the first condition only stops early for disabled users.
if (BA.ObjectToBoolean(_user.GetDefault((Object)("enabled"),(Object)(__c.True))) && _userhaspermission(_user,_roles,"users.manage") && _userhaspermission(_user,_roles,"roles.manage")) { 
return __c.True;};
 }
;
return __c.False;
}
/**
 * Must run before the other instance methods, because it sets up the BA and runs class_globals,
 * which sets the iteration count.
 */
public String  _initialize(BA ba) throws Exception{
innerInitialize(ba);
_errormessage = "";
return "";
}
public String  _newroleid() throws Exception{
// Produces "role_" + current milliseconds + "_" + a random number; Rnd(1000, 9999) excludes the
// upper bound, so the suffix is 1000 to 9998.
return "role_"+BA.NumberToString(__c.DateTime.getNow())+"_"+BA.NumberToString(__c.Rnd((int) (1000),(int) (9999)));
}
public String  _newuserid() throws Exception{
// Same scheme as newroleid with the "user_" prefix.
return "user_"+BA.NumberToString(__c.DateTime.getNow())+"_"+BA.NumberToString(__c.Rnd((int) (1000),(int) (9999)));
}
/**
 * Returns a new list with the catalog keys from the input, in input order and without duplicates.
 * An uninitialized input gives an empty, initialized list.
 */
public anywheresoftware.b4a.objects.collections.List  _filterknownpermissions(anywheresoftware.b4a.objects.collections.List _permissions) throws Exception{
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.objects.collections.Map _known = null;
anywheresoftware.b4a.objects.collections.List _catalog = null;
String _permission = "";
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
if (_permissions.IsInitialized()==__c.False) { 
return _result;};
_known = new anywheresoftware.b4a.objects.collections.Map();
_known.Initialize();
_catalog = _buildpermissioncatalog();
final int _catalogsize = _catalog.getSize();
for (int _index = 0;_index < _catalogsize ;_index++){
// The map of catalog keys works as a set; its values are unused, and only ContainsKey is read.
_known.Put(((anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_catalog.Get(_index))))).Get((Object)("key")),(Object)(__c.True));
 }
;
final int _count = _permissions.getSize();
for (int _index = 0;_index < _count ;_index++){
// Each entry is turned into trimmed text first, so a non-string item becomes its text and is then
// dropped as unknown.
_permission = (""+BA.ObjectToString(_permissions.Get(_index))).trim();
if (_known.ContainsKey((Object)(_permission)) && _result.IndexOf((Object)(_permission))==-1) { 
_result.Add((Object)(_permission));
 };
 }
;
return _result;
}
/**
 * Rebuilds the role list from stored data into a new list of new maps and leaves the input maps
 * untouched. Then it applies fixed defaults in order: derived operation, document and trend
 * permissions, documents.browse, maintenance and warehouse grants, and finally the full catalog
 * for the administrator. Later steps read permissions added by earlier ones. Fixed grants are
 * keyed by the default role ids, so renamed roles still receive them but roles with other ids do
 * not.
 */
public anywheresoftware.b4a.objects.collections.List  _normalizeroles(anywheresoftware.b4a.objects.collections.List _roles) throws Exception{
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.objects.collections.Map _role = null;
anywheresoftware.b4a.objects.collections.List _permissions = null;
anywheresoftware.b4a.objects.collections.List _catalog = null;
Object _input = null;
String _rolename = "";
boolean _hasoperations = false;
boolean _hasdocuments = false;
boolean _hastrends = false;
boolean _haswarehouse = false;
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
if (_roles.IsInitialized()) { 
final int _count = _roles.getSize();
for (int _index = 0;_index < _count ;_index++){
_input = _roles.Get(_index);
// Entries that are not maps are skipped without an error.
if (_input instanceof java.util.Map) { 
_role = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_input)));
_rolename = (""+BA.ObjectToString(_role.GetDefault((Object)("name"),(Object)("")))).trim();
// skip unnamed roles and roles whose name is already taken
if (_rolename.equals("")==__c.False && _findroleidbyname(_result,_rolename).equals("")) { 
_permissions = new anywheresoftware.b4a.objects.collections.List();
_permissions.Initialize();
if (_role.ContainsKey((Object)("permissions"))) { 
// A stored permissions value must be a java.util.List; a role without one gets an empty list
// before filtering.
_permissions = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_role.Get((Object)("permissions")))));};
// A missing id gets a new one here; an id stored as blank text is replaced by createrole.
_result.Add((Object)(_createrole(BA.ObjectToString(_role.GetDefault((Object)("id"),(Object)(_newroleid()))),_rolename,_permissions).getObject()));
 };
 };
 }
;
 };
// With no usable stored role, the defaults are used. The steps below still run on them but add
// little, because the defaults already hold those permissions.
if (_result.getSize()==0) { 
_result.AddAll(_defaultroles());};
// no role has any operation permission: derive them from runtime and editor access
_hasoperations = __c.False;
for (int _index = 0;_index < _result.getSize() ;_index++){
_role = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_result.Get(_index))));
_permissions = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_role.Get((Object)("permissions")))));
// Any one of these five keys in any role counts. For example, if the operator role holds only
// runtime.access and runtime.operate and no role has any of the five, the step below gives it
// runtime.navigate and alarms.acknowledge.
if (_permissions.IndexOf((Object)("runtime.navigate"))>=0 || _permissions.IndexOf((Object)("alarms.acknowledge"))>=0 || _permissions.IndexOf((Object)("recipes.manage"))>=0 || _permissions.IndexOf((Object)("project.open"))>=0 || _permissions.IndexOf((Object)("project.save"))>=0) { 
_hasoperations = __c.True;
 };
 }
;
if (_hasoperations==__c.False) { 
for (int _index = 0;_index < _result.getSize() ;_index++){
_role = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_result.Get(_index))));
_permissions = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_role.Get((Object)("permissions")))));
if (_permissions.IndexOf((Object)("runtime.access"))>=0) { 
_adduniquestring(_permissions,"runtime.navigate");};
if (_permissions.IndexOf((Object)("runtime.operate"))>=0) { 
_adduniquestring(_permissions,"alarms.acknowledge");};
if (_permissions.IndexOf((Object)("editor.access"))>=0) { 
_adduniquestring(_permissions,"project.open");
_adduniquestring(_permissions,"project.save");
_adduniquestring(_permissions,"recipes.manage");
 };
 }
;
 };
// no role has any document permission: derive them from runtime and editor access
_hasdocuments = __c.False;
for (int _index = 0;_index < _result.getSize() ;_index++){
_role = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_result.Get(_index))));
_permissions = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_role.Get((Object)("permissions")))));
// This check sees the roles after the operation step. The additions below depend only on
// runtime.access, runtime.operate and editor.access, which that step never adds.
if (_permissions.IndexOf((Object)("documents.view"))>=0 || _permissions.IndexOf((Object)("documents.start"))>=0 || _permissions.IndexOf((Object)("documents.finish"))>=0 || _permissions.IndexOf((Object)("documents.export"))>=0 || _permissions.IndexOf((Object)("documents.configure"))>=0) { 
_hasdocuments = __c.True;
 };
 }
;
// For example, a role with runtime.access and runtime.operate gains documents.view,
// documents.start, documents.finish and documents.export.
if (_hasdocuments==__c.False) { 
for (int _index = 0;_index < _result.getSize() ;_index++){
_role = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_result.Get(_index))));
_permissions = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_role.Get((Object)("permissions")))));
if (_permissions.IndexOf((Object)("runtime.access"))>=0) { 
_adduniquestring(_permissions,"documents.view");};
if (_permissions.IndexOf((Object)("runtime.operate"))>=0) { 
_adduniquestring(_permissions,"documents.start");
_adduniquestring(_permissions,"documents.finish");
_adduniquestring(_permissions,"documents.export");
 };
if (_permissions.IndexOf((Object)("editor.access"))>=0) { 
_adduniquestring(_permissions,"documents.configure");
 };
 }
;
 };
// no role may export trends: grant it to roles that may export documents
_hastrends = __c.False;
for (int _index = 0;_index < _result.getSize() ;_index++){
_role = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_result.Get(_index))));
_permissions = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_role.Get((Object)("permissions")))));
if (_permissions.IndexOf((Object)("trend.export"))>=0) { 
_hastrends = __c.True;
break;
 };
 }
;
if (_hastrends==__c.False) { 
for (int _index = 0;_index < _result.getSize() ;_index++){
_role = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_result.Get(_index))));
_permissions = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_role.Get((Object)("permissions")))));
if (_permissions.IndexOf((Object)("documents.export"))>=0) { 
_adduniquestring(_permissions,"trend.export");
 };
 }
;
 };
// Added on every call, not only when data is missing, but only to roles found by these exact ids.
for (String _roleid : new String[]{"role_maintenance","role_project_engineer"}) {
_role = _findrolebyid(_result,_roleid);
if (_role.IsInitialized()) { 
_adduniquestring((anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_role.Get((Object)("permissions"))))),"documents.browse");};
 }
;
// Looks for any key starting with "warehouse." in any role and leaves both loops at the first hit.
// It is computed once, before the grants below, so adding to the maintenance role does not change
// the decision for the observer and operator roles.
_haswarehouse = __c.False;
for (int _index = 0;_index < _result.getSize() ;_index++){
_role = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_result.Get(_index))));
_permissions = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_role.Get((Object)("permissions")))));
final int _permissioncount = _permissions.getSize();
for (int _permissionindex = 0;_permissionindex < _permissioncount ;_permissionindex++){
if (BA.ObjectToString(_permissions.Get(_permissionindex)).startsWith("warehouse.")) { 
_haswarehouse = __c.True;
break;
 };
 }
;
if (_haswarehouse) { 
break;};
 }
;
// maintenance.access is always ensured for this id; warehouse.view and warehouse.book are added
// only when no role had any warehouse key.
_role = _findrolebyid(_result,"role_maintenance");
if (_role.IsInitialized()) { 
_permissions = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_role.Get((Object)("permissions")))));
_adduniquestring(_permissions,"maintenance.access");
if (_haswarehouse==__c.False) { 
_adduniquestring(_permissions,"warehouse.view");
_adduniquestring(_permissions,"warehouse.book");
 };
 };
// With no warehouse key anywhere, the observer role gets read access and the operator role gets
// read and booking access.
if (_haswarehouse==__c.False) { 
_role = _findrolebyid(_result,"role_observer");
if (_role.IsInitialized()) { 
_adduniquestring((anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_role.Get((Object)("permissions"))))),"warehouse.view");};
_role = _findrolebyid(_result,"role_operator");
if (_role.IsInitialized()) { 
_permissions = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_role.Get((Object)("permissions")))));
_adduniquestring(_permissions,"warehouse.view");
_adduniquestring(_permissions,"warehouse.book");
 };
 };
// maintenance.access and cip.manage are always ensured. The full set of eight warehouse keys is
// added only when no role had any warehouse key.
_role = _findrolebyid(_result,"role_project_engineer");
if (_role.IsInitialized()) { 
_permissions = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_role.Get((Object)("permissions")))));
_adduniquestring(_permissions,"maintenance.access");
_adduniquestring(_permissions,"cip.manage");
if (_haswarehouse==__c.False) { 
_adduniquestring(_permissions,"warehouse.view");
_adduniquestring(_permissions,"warehouse.book");
_adduniquestring(_permissions,"warehouse.order.submit");
_adduniquestring(_permissions,"warehouse.order.cancel");
_adduniquestring(_permissions,"warehouse.inventory.correct");
_adduniquestring(_permissions,"warehouse.material.edit");
_adduniquestring(_permissions,"warehouse.schema.edit");
_adduniquestring(_permissions,"warehouse.audit.view");
 };
 };
// Appends every catalog key the administrator role lacks, keeping its existing order. After
// normalization this role therefore holds the whole catalog, even if stored data had removed some
// keys.
_role = _findrolebyid(_result,"role_administrator");
if (_role.IsInitialized()) { 
_permissions = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_role.Get((Object)("permissions")))));
_catalog = _buildpermissioncatalog();
final int _catalogsize = _catalog.getSize();
for (int _index = 0;_index < _catalogsize ;_index++){
_adduniquestring(_permissions,BA.ObjectToString(((anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_catalog.Get(_index))))).Get((Object)("key"))));
 }
;
 };
return _result;
}
/**
 * Expects an initialized role list, normally the result of normalizeroles, and returns new user
 * maps in a new list. Entries that are not maps, have a blank username, or repeat an earlier
 * username (ignoring case) are dropped. The first occurrence is kept. The role name is always
 * recomputed from the role list, so stale stored names are replaced.
 */
public anywheresoftware.b4a.objects.collections.List  _normalizeusers(anywheresoftware.b4a.objects.collections.List _users,anywheresoftware.b4a.objects.collections.List _roles) throws Exception{
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.objects.collections.Map _user = null;
Object _input = null;
String _username = "";
String _roleid = "";
anywheresoftware.b4a.objects.collections.Map _useritem = null;
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
if (_users.IsInitialized()==__c.False) { 
return _result;};
final int _count = _users.getSize();
for (int _index = 0;_index < _count ;_index++){
_input = _users.Get(_index);
if (_input instanceof java.util.Map) { 
_useritem = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_input)));
_username = (""+BA.ObjectToString(_useritem.GetDefault((Object)("username"),(Object)("")))).trim();
// The duplicate check runs against the users already accepted, so for " Anna" followed by "anna"
// only the first entry survives.
if (_username.equals("")==__c.False && _finduserindex(_result,_username)==-1) { 
_roleid = BA.ObjectToString(_useritem.GetDefault((Object)("roleId"),(Object)("")));
// unknown role id: look the role up by its name, else fall back to the first role
if (_findrolebyid(_roles,_roleid).IsInitialized()==__c.False) { 
// For example, roleId "old" with role "bediener" resolves to the id of the role named "Bediener",
// ignoring case. When the role key is missing, "Bediener" is used as the name to look for.
_roleid = _findroleidbyname(_roles,BA.ObjectToString(_useritem.GetDefault((Object)("role"),(Object)("Bediener"))));};
// With an empty role list the id stays "", so getrolename stores the fallback label "Ohne Rolle".
if (_roleid.equals("") && _roles.getSize()>0) { 
_roleid = BA.ObjectToString(((anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_roles.Get((int) (0)))))).GetDefault((Object)("id"),(Object)("")));
 };
_user = new anywheresoftware.b4a.objects.collections.Map();
_user.Initialize();
_user.Put((Object)("id"),(Object)(_useritem.GetDefault((Object)("id"),(Object)(_newuserid()))));
_user.Put((Object)("username"),(Object)(_username));
_user.Put((Object)("displayName"),(Object)(_useritem.GetDefault((Object)("displayName"),(Object)(_username))));
_user.Put((Object)("roleId"),(Object)(_roleid));
_user.Put((Object)("role"),(Object)(_getrolename(_roles,_roleid)));
_user.Put((Object)("enabled"),(Object)(_useritem.GetDefault((Object)("enabled"),(Object)(__c.True))));
// Password fields are copied as stored; a user without them gets empty strings, and verifypassword
// then returns false for that user.
_user.Put((Object)("passwordSalt"),(Object)(_useritem.GetDefault((Object)("passwordSalt"),(Object)(""))));
_user.Put((Object)("passwordHash"),(Object)(_useritem.GetDefault((Object)("passwordHash"),(Object)(""))));
// A record without its own count gets the current default, which is then used for verification.
_user.Put((Object)("passwordIterations"),(Object)(_useritem.GetDefault((Object)("passwordIterations"),(Object)(_passworditerations))));
_user.Put((Object)("createdAt"),(Object)(_useritem.GetDefault((Object)("createdAt"),(Object)(__c.DateTime.getNow()))));
_result.Add((Object)(_user.getObject()));
 };
 };
 }
;
return _result;
}
/**
 * Checks the length, creates a new salt, hashes with the current iteration count and writes all
 * three fields onto the given map. It returns false with errormessage set on a short password or
 * on any exception, and in those cases it does not change the map.
 */
public boolean  _setpassword(anywheresoftware.b4a.objects.collections.Map _user,String _password) throws Exception{
String _passwordsalt = "";
String _passwordhash = "";
JavaObject _passwordhelper = null;
_errormessage = "";
if (_ispasswordlongenough(_password)==__c.False) { 
return __c.False;};
try {
// the hash helpers are static methods of this class, called by name
_passwordhelper = (JavaObject)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new JavaObject(), this));
_passwordsalt = BA.ObjectToString(_passwordhelper.RunMethod("createPasswordSalt",(Object[])(__c.Null)));
// The iteration count is stored next to the hash so that verification repeats the same number of
// rounds even if the default changes later.
_passwordhash = BA.ObjectToString(_passwordhelper.RunMethod("createPasswordHash",new Object[]{(Object)(_password),(Object)(_passwordsalt),(Object)(_passworditerations)}));
_user.Put((Object)("passwordSalt"),(Object)(_passwordsalt));
_user.Put((Object)("passwordHash"),(Object)(_passwordhash));
_user.Put((Object)("passwordIterations"),(Object)(_passworditerations));
return __c.True;
 } 
       catch (Exception e) {
			ba.setLastException(e);
_errormessage = "Das Passwort konnte nicht sicher verarbeitet werden: "+__c.LastException(ba).getMessage();
return __c.False;
 }
}
/**
 * Copies the array into a new, independently growable List; defaultroles uses it to build
 * permission lists.
 */
public anywheresoftware.b4a.objects.collections.List  _tostringlist(String[] _values) throws Exception{
anywheresoftware.b4a.objects.collections.List _result = null;
_result = new anywheresoftware.b4a.objects.collections.List();
_result.Initialize();
_result.AddAll(__c.ArrayToList((Object[])(_values)));
return _result;
}
/**
 * Compares names after trimming and lowercasing both sides and returns the first matching id.
 * Returns "" when nothing matches, which normalizeroles reads as "name still free".
 */
public String  _findroleidbyname(anywheresoftware.b4a.objects.collections.List _roles,String _rolename) throws Exception{
anywheresoftware.b4a.objects.collections.Map _role = null;
if (_roles.IsInitialized()) { 
final int _count = _roles.getSize();
for (int _index = 0;_index < _count ;_index++){
_role = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_roles.Get(_index))));
if ((""+BA.ObjectToString(_role.GetDefault((Object)("name"),(Object)("")))).trim().toLowerCase(__c.stringLocale).equals(_rolename.trim().toLowerCase(__c.stringLocale))) { 
return BA.ObjectToString(_role.GetDefault((Object)("id"),(Object)("")));
 };
 }
};
return "";
}
/**
 * Exact match on the user's roleId; with an uninitialized user list it returns false. Disabled
 * users still count as using the role.
 */
public boolean  _isroleinuse(anywheresoftware.b4a.objects.collections.List _users,String _roleid) throws Exception{
anywheresoftware.b4a.objects.collections.Map _user = null;
if (_users.IsInitialized()) { 
final int _count = _users.getSize();
for (int _index = 0;_index < _count ;_index++){
_user = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_users.Get(_index))));
if (_user.GetDefault((Object)("roleId"),(Object)("")).equals((Object)(_roleid))) { 
return __c.True;};
 }
};
return __c.False;
}
/**
 * Length counts UTF-16 chars: a 9-char password fails and a 10-char one passes. The error message
 * is set only on failure.
 */
public boolean  _ispasswordlongenough(String _password) throws Exception{
if (_password.length()<10) { 
_errormessage = "Das Passwort muss mindestens 10 Zeichen lang sein.";
return __c.False;
 };
return __c.True;
}
/**
 * Returns false for an uninitialized user, for one whose enabled value equals Boolean false, and
 * for one whose roleId matches no role. A missing enabled key counts as enabled.
 */
public boolean  _userhaspermission(anywheresoftware.b4a.objects.collections.Map _user,anywheresoftware.b4a.objects.collections.List _roles,String _permission) throws Exception{
anywheresoftware.b4a.objects.collections.Map _role = null;
anywheresoftware.b4a.objects.collections.List _permissions = null;
if (_user.IsInitialized()==__c.False || _user.GetDefault((Object)("enabled"),(Object)(__c.True)).equals((Object)(__c.False))) { 
return __c.False;};
_role = _findrolebyid(_roles,BA.ObjectToString(_user.GetDefault((Object)("roleId"),(Object)(""))));
if (_role.IsInitialized()==__c.False) { 
return __c.False;};
// A role without a permissions entry gets an empty list, so the lookup returns false instead of
// failing.
_permissions = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_role.GetDefault((Object)("permissions"),(Object)(_emptylist().getObject())))));
return _permissions.IndexOf((Object)(_permission))>=0;
}
/**
 * Runs PBKDF2 with HMAC-SHA256 over the Base64-decoded salt and returns the 256-bit key as Base64.
 * 32 bytes encode to 44 characters ending in one '='. The same inputs always give the same output,
 * which verifyPasswordHash relies on.
 */
public static String  createPasswordHash(String _password,String _salt,int _iterations) throws Exception{
javax.crypto.spec.PBEKeySpec _spec = null;
javax.crypto.SecretKeyFactory _factory = null;
_spec = new javax.crypto.spec.PBEKeySpec((_password).toCharArray(),java.util.Base64.getDecoder().decode(_salt),_iterations,(int) (256));
_factory = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
return java.util.Base64.getEncoder().encodeToString(_factory.generateSecret(_spec).getEncoded());
}
/**
 * Draws 16 bytes from SecureRandom; in Base64 that is 24 characters ending in "==".
 */
public static String  createPasswordSalt() throws Exception{
byte[] _bytes = null;
java.security.SecureRandom _securerandom = null;
_bytes = new byte[(int) (16)];
_securerandom = new java.security.SecureRandom();
_securerandom.nextBytes(_bytes);
return java.util.Base64.getEncoder().encodeToString(_bytes);
}
/**
 * Hashes the candidate with the stored salt and iteration count and compares raw bytes, not Base64
 * text. An expected hash that is not valid Base64 makes the decoder throw
 * IllegalArgumentException.
 */
public static boolean  verifyPasswordHash(String _password,String _salt,int _iterations,String _expectedhash) throws Exception{
byte[] _actualhash = null;
byte[] _expectedbytes = null;
_actualhash = java.util.Base64.getDecoder().decode(createPasswordHash(_password,_salt,_iterations));
_expectedbytes = java.util.Base64.getDecoder().decode(_expectedhash);
// constant-time comparison
return java.security.MessageDigest.isEqual(_actualhash,_expectedbytes);
}
/**
 * Returns false without a message for a missing or disabled user, or when salt, hash or iteration
 * count is unusable. It returns false and sets errormessage when hashing or decoding throws. The
 * iteration count comes from the user record, so the hash is recomputed with the same number of
 * rounds that created it.
 */
public boolean  _verifypassword(anywheresoftware.b4a.objects.collections.Map _user,String _password) throws Exception{
String _salt = "";
String _expectedhash = "";
int _iterations = 0;
JavaObject _helper = null;
_errormessage = "";
try {
if (_user.IsInitialized()==__c.False || _user.GetDefault((Object)("enabled"),(Object)(__c.True)).equals((Object)(__c.False))) { 
return __c.False;};
_salt = BA.ObjectToString(_user.GetDefault((Object)("passwordSalt"),(Object)("")));
_expectedhash = BA.ObjectToString(_user.GetDefault((Object)("passwordHash"),(Object)("")));
_iterations = (int) (BA.ObjectToNumber(_user.GetDefault((Object)("passwordIterations"),(Object)(_passworditerations))));
if (_salt.equals("") || _expectedhash.equals("") || _iterations<1) { 
return __c.False;};
// The static helper is called by name through a JavaObject wrapping this instance; its boolean
// result is converted back with ObjectToBoolean.
_helper = (JavaObject)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new JavaObject(), this));
return BA.ObjectToBoolean(_helper.RunMethod("verifyPasswordHash",new Object[]{(Object)(_password),(Object)(_salt),(Object)(_iterations),(Object)(_expectedhash)}));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_errormessage = __c.LastException(ba).getMessage();
return __c.False;
 }
}
/**
 * Records the sender and reports SubNotFound for every name, so this class dispatches none of its
 * subs here.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
