/*
 * Drives an S7 PLC connection through a worker object created by class name at run time. Connect,
 * read, write and disconnect only start asynchronous worker methods and report whether starting
 * worked. Results come back through a Consumer proxy into _workerresult_event, which tags each
 * result map with the current context and forwards it to the caller's <event>_Result sub.
 * _initialize must run first, and connect, read and write also need setenabled(True). Connect,
 * read, write, disconnect and the loader catch failures and keep the message in _lasterror.
 */
package b4j.PamaGlawe;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.FxBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class s7driver extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Method table shared by every instance; the first instance to initialize fills it, so the
     * class is scanned for subs once.
     */
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // ba is set only once, so initializing the same instance again keeps its BA and only
        // reruns class_globals.
        if (ba == null) {
            ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.s7driver", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // Either branch runs class_globals, which resets the fields below to their defaults,
        // including the worker and the loaded flag.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", s7driver.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public Common __c = null;
public Object _callbackmodule = null;
public String _eventname = "";
public boolean _enabled = false;
public String _context = "";
public JavaObject _worker = null;
public JavaObject _workercallback = null;
public boolean _loaded = false;
public String _lasterror = "";
public String _worker_class = "";
public b4j.PamaGlawe.main _main = null;
public b4j.PamaGlawe.communicationtableeditor _communicationtableeditor = null;
public b4j.PamaGlawe.pixelimageeditor _pixelimageeditor = null;
public b4j.PamaGlawe.uifeedback _uifeedback = null;
public b4j.PamaGlawe.uitranslationcatalog _uitranslationcatalog = null;

/**
 * Availability means the worker class could be created; the first call also loads it.
 */
public boolean  isAvailable() throws Exception{
return _loadworker();
}
public String  getVersion() throws Exception{
return "Moka7 1.0.2";
}
/**
 * Moka7's code for an area name: inputs 0x81, outputs 0x82, flags 0x83, data blocks 0x84, counters
 * 28, timers 29.
 */
public int  _areacode(String _areaname) throws Exception{
// Names are trimmed and upper-cased before matching, so " merker " becomes MERKER, index 3, giving
// 0x83; German and English aliases share a code.
switch (BA.switchObjectToInt(_areaname.trim().toUpperCase(__c.stringLocale),"DB","DATENBAUSTEIN","M","MERKER","E","I","EINGANG","A","Q","AUSGANG","Z","C","ZÄHLER","T","TIMER")) {
case 0: case 1: return 0x84;
case 2: case 3: return 0x83;
case 4: case 5: case 6: return 0x81;
case 7: case 8: case 9: return 0x82;
case 10: case 11: case 12: return 28;
case 13: case 14: return 29;
}
// Unknown names throw; read and write catch this inside their try and report it through
// _lasterror.
throw new IllegalArgumentException("Unbekannter S7-Bereich: "+_areaname);
}
public String  _class_globals() throws Exception{
_callbackmodule = new Object();
_eventname = "";
_enabled = false;
_context = "";
_worker = new JavaObject();
_workercallback = new JavaObject();
_loaded = false;
_lasterror = "";
// Fully qualified class name that _loadworker instantiates by reflection.
_worker_class = "evvibex.s7.EvvibexS7Worker";
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,Object _callback,String _event) throws Exception{
innerInitialize(_ba);
_callbackmodule = _callback;
_eventname = _event;
// The load result is ignored here; a failed load leaves _loaded false and a message in _lasterror,
// and later calls to connect, read or write try loading again.
_loadworker();
return "";
}
public boolean  _connect(String _host,int _port,int _rack,int _slot,int _timeoutms,String _context) throws Exception{
// The enabled flag is checked before loading, so a disabled driver fails without touching the
// worker.
if (_enabled==__c.False) { 
_lasterror = "Der S7-Treiber ist im Quellcode gesperrt.";
return __c.False;
 };
if (_loadworker()==__c.False) { 
return __c.False;};
try { 
// The worker always reaches the PLC on S7's port 102 with connection type 3 (S7 basic).
_worker.RunMethod("configure",new Object[]{(Object)(_host),(Object)(_rack),(Object)(_slot),(Object)(3),(Object)(_timeoutms)});
// The context parameter, not the field set by setcontext, is handed to the worker; True only means
// the connect was started, and its outcome arrives later in WorkerResult_Event.
_worker.RunMethod("connectAsync",new Object[]{(Object)(_context)});
_lasterror = "";
return __c.True;
 } 
       catch (Exception e18) {
			ba.setLastException(e18);
_lasterror = __c.LastException(ba).getMessage();
return __c.False;
 }
}
public String  _disconnect() throws Exception{
// Without a loaded worker there is nothing to close, and no error is recorded.
if (_loaded==__c.False) { 
return "";};
try { 
_worker.RunMethod("disconnectAsync",new Object[]{(Object)("disconnect")});
 } 
       catch (Exception e5) {
			ba.setLastException(e5);
_lasterror = __c.LastException(ba).getMessage();
 };
return "";
}
public String  _getcontext() throws Exception{
return _context;
}
public String  _getlasterror() throws Exception{
return _lasterror;
}
public boolean  _isbusy() throws Exception{
if (_loaded==__c.False) { 
return __c.False;};
// Unlike isconnected, an exception from the worker here is not caught and reaches the caller.
return BA.ObjectToBoolean(_worker.RunMethod("isBusy",(Object[])(__c.Null)));
}
public boolean  _isconnected() throws Exception{
if (_loaded==__c.False) { 
return __c.False;};
try { 
return BA.ObjectToBoolean(_worker.RunMethod("isConnected",(Object[])(__c.Null)));
 } 
       catch (Exception e4) {
			ba.setLastException(e4);
_lasterror = __c.LastException(ba).getMessage();
return __c.False;
 }
}
public boolean  _isenabled() throws Exception{
return _enabled;
}
public boolean  _loadworker() throws Exception{
JavaObject _javasub = null;
JavaObject _consumer = null;
// Once loaded, the worker is reused; after a failure each caller tries again.
if (_loaded==__c.True) { 
return __c.True;};
try { 
_javasub = new JavaObject();
_javasub = (JavaObject)(AbsObjectWrapper.ConvertToWrapper(new JavaObject(), this));
// The worker reports its results through a Consumer that raises WorkerResult_Event
_consumer = new JavaObject();
// CreateEventFromUI makes a Consumer proxy whose calls are raised on the UI thread as
// WorkerResult_Event with the method name and arguments.
_consumer = (JavaObject)(AbsObjectWrapper.ConvertToWrapper(_consumer, _javasub.CreateEventFromUI(ba,"java.util.function.Consumer","WorkerResult",__c.Null)));
_workercallback = _consumer;
// The worker receives the raw Consumer as its only constructor argument.
_worker.InitializeNewInstance(_worker_class,new Object[]{(Object)(_workercallback.getObject())});
_loaded = __c.True;
_lasterror = "";
 } 
       catch (Exception e11) {
			ba.setLastException(e11);
// Any failure, such as the worker class not being found, leaves the driver unloaded with the
// reason prefixed in _lasterror.
_loaded = __c.False;
_lasterror = "Moka7-Backend konnte nicht geladen werden: "+__c.LastException(ba).getMessage();
 };
return _loaded;
}
public boolean  _readarea(String _areaname,int _dbnumber,int _startoffset,int _bytecount,int _timeoutms) throws Exception{
// Disabled or unloadable drivers refuse before the area name is checked.
if (_enabled==__c.False || _loadworker()==__c.False) { 
return __c.False;};
try { 
// The area name is translated by _areacode inside the try, so an unknown area returns False
// instead of throwing.
_worker.RunMethod("readAreaAsync",new Object[]{(Object)("read"),(Object)(_areacode(_areaname)),(Object)(_dbnumber),(Object)(_startoffset),(Object)(_bytecount)});
return __c.True;
 } 
       catch (Exception e6) {
			ba.setLastException(e6);
_lasterror = __c.LastException(ba).getMessage();
return __c.False;
 }
}
public String  _setcontext(String _value) throws Exception{
_context = _value;
return "";
}
public String  _setenabled(boolean _value) throws Exception{
_enabled = _value;
// The flag is stored even if loading fails; it reaches the worker only when the worker is
// available.
if (_loadworker()) { 
_worker.RunMethod("setEnabled",new Object[]{(Object)(_enabled)});};
return "";
}
public boolean  _writearea(String _areaname,int _dbnumber,int _startoffset,int _bytecount,int _timeoutms,byte[] _data) throws Exception{
if (_enabled==__c.False || _loadworker()==__c.False) { 
return __c.False;};
try { 
_worker.RunMethod("writeAreaAsync",new Object[]{(Object)("write"),(Object)(_areacode(_areaname)),(Object)(_dbnumber),(Object)(_startoffset),(Object)(_bytecount),(Object)(_data)});
return __c.True;
 } 
       catch (Exception e6) {
			ba.setLastException(e6);
_lasterror = __c.LastException(ba).getMessage();
return __c.False;
 }
}
/**
 * Receives each Consumer call from the worker; _args[0] must be a java.util.Map, otherwise the
 * cast fails and only _lasterror is updated.
 */
public Object  _workerresult_event(String _methodname,Object[] _args) throws Exception{
Map _m = null;
try { 
_m = new Map();
_m = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map)(_args[(int) (0)])));
// The wrapper writes into the worker's own map, adding the current context under "context".
_m.Put((Object)("context"),(Object)(_context));
// A result without a message clears _lasterror, since the default is an empty string.
_lasterror = BA.ObjectToString(_m.GetDefault((Object)("message"),(Object)("")));
// If the callback module has no <event>_Result sub, the result is dropped without error.
if (__c.SubExists(ba,_callbackmodule,_eventname+"_Result")) { 
__c.CallSubNew2(ba,_callbackmodule,_eventname+"_Result",(Object)(_m));};
 } 
       catch (Exception e7) {
			ba.setLastException(e7);
_lasterror = __c.LastException(ba).getMessage();
 };
return null;
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// The sender is recorded and SubNotFound is returned, so this delegator itself dispatches no sub.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
