/*
 * Runs a helper "bridge" process and talks to it over a loopback TCP socket, one JSON message per
 * line, to send connect, read, write, subscribe and disconnect requests. Callers call Initialize
 * with a callback module and event prefix, turn the driver on with SetRunning(True), then call
 * ConfigureBridge to set the bridge path and port and start a socket connect. A failed connect
 * launches the bridge executable and enables a 750 ms retry timer, which keeps trying until the
 * socket connects. Requests sent before then are queued as serialized lines and flushed on
 * connect. Incoming lines are parsed and passed to the callback's _Message sub, and link changes
 * are reported through _BridgeConnected and _BridgeDisconnected.
 */
package b4j.PamaGlawe;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class opcuadriver extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the sub lookup table is built by the first instance and shared by every later
     * one.
     */
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	/**
	 * Creates the BA context only once per instance, then runs _class_globals, which replaces
	 * every field with a fresh default; anything set on fields before this call is lost.
	 */
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new anywheresoftware.b4j.objects.FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.opcuadriver", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
			        
        }
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", b4j.PamaGlawe.opcuadriver.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common __c = null;
	public Object _callback = null;
	public String _eventprefix = "";
	/**
	 * Gate for all connection work: ConnectSocket does nothing while this is False, and
	 * HandleDisconnect re-arms the retry timer only when it is True.
	 */
	public boolean _running = false;
	public anywheresoftware.b4a.objects.SocketWrapper _socket = null;
	public anywheresoftware.b4a.randomaccessfile.AsyncStreams _streams = null;
	public boolean _connected = false;
	/**
	 * Set while a Connect call is in flight so that timer ticks and queued sends do not start a
	 * second attempt; cleared by the connected event and by both teardown paths.
	 */
	public boolean _connecting = false;
	public String _bridgepath = "";
	public int _bridgeport = 0;
	/**
	 * Holds bytes of an incomplete line between NewData events, one char per byte.
	 */
	public String _receivebuffer = "";
	public anywheresoftware.b4a.objects.Timer _retrytimer = null;
	public anywheresoftware.b4j.objects.Shell _bridgeprocess = null;
	/**
	 * Holds already-serialized payloads, each ending in CRLF, so flushing them only has to encode
	 * them to bytes.
	 */
	public anywheresoftware.b4a.objects.collections.List _pendingmessages = null;
	public long _requestcounter = 0L;
	public String _lasterror = "";
	public b4j.PamaGlawe.main _main = null;
	public b4j.PamaGlawe.communicationtableeditor _communicationtableeditor = null;
	public b4j.PamaGlawe.pixelimageeditor _pixelimageeditor = null;
	public b4j.PamaGlawe.uifeedback _uifeedback = null;
	public b4j.PamaGlawe.uitranslationcatalog _uitranslationcatalog = null;
/**
 * Socket result handler. On success it clears the state of the previous link, wires up
 * AsyncStreams under the BridgeStream event prefix and stops retrying. On failure it assumes the
 * bridge is not running, launches it and lets the timer retry.
 */
public String  _bridgesocket_connected(boolean _success) throws Exception{
_connecting = __c.False;
if (_success) { 
_connected = __c.True;
_lasterror = "";
_receivebuffer = "";
_streams.Initialize(ba,_socket.getInputStream(),_socket.getOutputStream(),"BridgeStream");
_retrytimer.setEnabled(__c.False);
// The queue is flushed before the callback hears of the connection, so requests queued earlier
// reach the bridge before any that the _BridgeConnected handler sends.
_flushqueue();
if (__c.SubExists(ba,_callback,_eventprefix+"_BridgeConnected")) { 
__c.CallSubDelayed(ba,_callback,_eventprefix+"_BridgeConnected");};
 }else {
_launchbridge();
_retrytimer.setEnabled(__c.True);
 };
return "";
}
public String  _bridgestream_error() throws Exception{
_lasterror = __c.LastException(ba).getMessage();
_handledisconnect();
return "";
}
public String  _bridgestream_newdata(byte[] _buffer) throws Exception{
int _position = 0;
String _line = "";
// One char per byte, so a UTF-8 character split across chunks is decoded only once its line is whole.
_receivebuffer = _receivebuffer+__c.BytesToString(_buffer,(int) (0),_buffer.length,"ISO-8859-1");
 // Bridge messages are newline-delimited; handle each complete line.
while (_receivebuffer.contains(__c.CRLF)) {
// For example, with a buffer of "a\nb" the line "a" is handled and "b" stays in the buffer until a
// later chunk completes it.
_position = _receivebuffer.indexOf(__c.CRLF);
// The trim also drops a trailing carriage return, and blank lines are skipped below.
_line = _receivebuffer.substring((int) (0),_position).trim();
_receivebuffer = _receivebuffer.substring((int) (_position+1));
if (_line.length()>0) { 
_processbridgeline(new String(_line.getBytes("ISO-8859-1"),"UTF8"));};
 }
;
return "";
}
public String  _bridgestream_terminated() throws Exception{
_handledisconnect();
return "";
}
public String  _class_globals() throws Exception{
_callback = new Object();
_eventprefix = "";
_running = false;
_socket = new anywheresoftware.b4a.objects.SocketWrapper();
_streams = new anywheresoftware.b4a.randomaccessfile.AsyncStreams();
_connected = false;
_connecting = false;
_bridgepath = "";
// Default port, used until ConfigureBridge supplies another.
_bridgeport = (int) (18941);
_receivebuffer = "";
_retrytimer = new anywheresoftware.b4a.objects.Timer();
_bridgeprocess = new anywheresoftware.b4j.objects.Shell();
_pendingmessages = new anywheresoftware.b4a.objects.collections.List();
_requestcounter = 0L;
_lasterror = "";
return "";
}
/**
 * Writes every queued payload in insertion order and then empties the queue. It is only called
 * once the streams are initialized.
 */
public String  _flushqueue() throws Exception{
String _payload = "";
int _i = 0;
{
final int step4 = 1;
final int limit4 = (int) (_pendingmessages.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit4 ;_i = _i + step4 ) {
_payload = BA.ObjectToString(_pendingmessages.Get(_i));
_streams.Write(_payload.getBytes("UTF8"));
 }
};
_pendingmessages.Clear();
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
public String  _getlasterror() throws Exception{
if (true) return _lasterror;
return "";
}
/**
 * Link-loss path for stream errors and termination. Unlike ResetConnection it keeps queued
 * messages, and it re-arms the retry timer only while the driver is running.
 */
public String  _handledisconnect() throws Exception{
_connected = __c.False;
_connecting = __c.False;
if (_streams.IsInitialized()) { 
_streams.Close();};
if (_socket.IsInitialized()) { 
_socket.Close();};
_retrytimer.setEnabled(_running);
if (__c.SubExists(ba,_callback,_eventprefix+"_BridgeDisconnected")) { 
__c.CallSubDelayed(ba,_callback,_eventprefix+"_BridgeDisconnected");};
return "";
}
/**
 * Must be called before any other method, since it creates the queue and the timer whose ticks
 * call _retrytimer_tick.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba,Object _callbackmodule,String _eventname) throws Exception{
innerInitialize(_ba);
_callback = _callbackmodule;
_eventprefix = _eventname;
_pendingmessages.Initialize();
_retrytimer.Initialize(ba,"RetryTimer",(long) (750));
return "";
}
public boolean  _isconnected() throws Exception{
if (true) return _connected;
return false;
}
public String  _launchbridge() throws Exception{
// An empty path or a missing file records an error and leaves nothing started; the retry timer
// keeps trying to connect regardless.
if (_bridgepath.length()==0 || __c.File.Exists(__c.File.GetFileParent(_bridgepath),__c.File.GetName(_bridgepath))==__c.False) { 
_lasterror = "OPC-UA-Brücke fehlt: "+_bridgepath;
if (true) return "";
 };
 // Starts the bridge with the configured port and this process's id.
try { _bridgeprocess.Initialize("LaunchProcess",_bridgepath,__c.ArrayToList(new String[]{"--port",BA.NumberToString(_bridgeport),"--parent-pid",_getprocessid()}));
_bridgeprocess.setWorkingDirectory(__c.File.GetFileParent(_bridgepath));
// A failure to start only records its message in _lasterror, so callers see it through
// GetLastError rather than as an exception.
_bridgeprocess.Run(ba,(long) (-1));
 } 
       catch (Exception e9) {
			ba.setLastException(e9); _lasterror = __c.LastException(ba).getMessage();
 };
return "";
}
public String  _configurebridge(String _scriptpath,int _port) throws Exception{
// Ignored while not running, so SetRunning(True) has to come first.
if (_running==__c.False) { 
if (true) return "";};
_bridgepath = _scriptpath;
_bridgeport = _port;
_connectsocket();
return "";
}
public String  _connectsocket() throws Exception{
if (_running==__c.False || _connected || _connecting) { 
if (true) return "";};
_connecting = __c.True;
_socket.Initialize("BridgeSocket");
// Connects only to the local machine on the configured port, waiting at most 500 ms; the result
// arrives in _bridgesocket_connected.
_socket.Connect(ba,"127.0.0.1",_bridgeport,(int) (500));
return "";
}
public String  _nextrequestid() throws Exception{
// Ids combine the current time in milliseconds with a per-instance counter, so the third request
// gives "<now>-3"; the counter keeps ids distinct within one millisecond.
_requestcounter = (long) (_requestcounter+1);
if (true) return BA.NumberToString(__c.DateTime.getNow())+"-"+BA.NumberToString(_requestcounter);
return "";
}
/**
 * Every request carries these three keys; the caller's conversation id goes under "context".
 */
public anywheresoftware.b4a.objects.collections.Map  _newrequest(String _requestid,String _action,String _conversationid) throws Exception{
anywheresoftware.b4a.objects.collections.Map _msg = null;
_msg = new anywheresoftware.b4a.objects.collections.Map();
_msg.Initialize();
_msg.Put((Object)("id"),(Object)(_requestid));
_msg.Put((Object)("action"),(Object)(_action));
_msg.Put((Object)("context"),(Object)(_conversationid));
if (true) return _msg;
return null;
}
public String  _processbridgeline(String _line) throws Exception{
anywheresoftware.b4a.objects.collections.Map _message = null;
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
_message = new anywheresoftware.b4a.objects.collections.Map();
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
try { _parser.Initialize(_line);
// A top-level value other than an object makes this cast fail, so such a line is dropped with an
// error, just like malformed JSON.
_message.setObject((java.util.LinkedHashMap<?, ?>)(_parser.NextObject().getObject()));
if (__c.SubExists(ba,_callback,_eventprefix+"_Message")) { 
__c.CallSubDelayed2(ba,_callback,_eventprefix+"_Message",(Object)(_message));};
 } 
       catch (Exception e15) {
			ba.setLastException(e15); _lasterror = "Ungültige OPC-UA-Brückenantwort: "+__c.LastException(ba).getMessage();
 };
return "";
}
/**
 * Every connection setting is taken from the config map when present and otherwise falls back to a
 * built-in default, such as no security, auto-accept on, and a 10000 ms timeout.
 */
public String  _sendconnect(String _context,anywheresoftware.b4a.objects.collections.Map _config) throws Exception{
String _requestid = "";
anywheresoftware.b4a.objects.collections.Map _msg = null;
_requestid = _nextrequestid();
_msg = new anywheresoftware.b4a.objects.collections.Map();
_msg = _newrequest(_requestid,"connect",_context);
_msg.Put((Object)("endpoint"),_config.GetDefault((Object)("endpoint"),(Object)("opc.tcp://127.0.0.1:4840/evvibex")));
_msg.Put((Object)("securityPolicy"),_config.GetDefault((Object)("securityPolicy"),(Object)("None")));
_msg.Put((Object)("securityMode"),_config.GetDefault((Object)("securityMode"),(Object)("None")));
_msg.Put((Object)("username"),_config.GetDefault((Object)("username"),(Object)("")));
_msg.Put((Object)("password"),_config.GetDefault((Object)("password"),(Object)("")));
_msg.Put((Object)("autoAccept"),_config.GetDefault((Object)("autoAccept"),(Object)(__c.True)));
_msg.Put((Object)("timeoutMs"),_config.GetDefault((Object)("timeoutMs"),(Object)(10000)));
_sendrequest(_msg);
if (true) return _requestid;
return "";
}
public String  _senddisconnect(String _context) throws Exception{
String _requestid = "";
_requestid = _nextrequestid();
_sendrequest(_newrequest(_requestid,"disconnect",_context));
if (true) return _requestid;
return "";
}
/**
 * Always returns immediately. The returned request id, not any result here, is what lets callers
 * match a later _Message reply to the request.
 */
public String  _sendrequest(anywheresoftware.b4a.objects.collections.Map _message) throws Exception{
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _generator = null;
String _payload = "";
_generator = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_generator.Initialize(_message);
_payload = _generator.ToString()+__c.CRLF;
if (_connected && _streams.IsInitialized()) { 
_streams.Write(_payload.getBytes("UTF8"));
 }else {
 // Queue until the socket is connected.
_pendingmessages.Add((Object)(_payload));
// Queued messages are kept while not running, because ConnectSocket returns early then, until
// SetRunning(False) clears them.
_connectsocket();
 };
return "";
}
public String  _sendread(String _context,String _nodeid) throws Exception{
String _requestid = "";
anywheresoftware.b4a.objects.collections.Map _msg = null;
_requestid = _nextrequestid();
_msg = new anywheresoftware.b4a.objects.collections.Map();
_msg = _newrequest(_requestid,"read",_context);
_msg.Put((Object)("nodeId"),(Object)(_nodeid));
_sendrequest(_msg);
if (true) return _requestid;
return "";
}
public String  _subscribe(String _context,String _nodeid,int _intervalms) throws Exception{
String _requestid = "";
anywheresoftware.b4a.objects.collections.Map _msg = null;
_requestid = _nextrequestid();
_msg = new anywheresoftware.b4a.objects.collections.Map();
_msg = _newrequest(_requestid,"subscribe",_context);
_msg.Put((Object)("nodeId"),(Object)(_nodeid));
// The interval is raised to at least 50 ms, so 20 becomes 50 while 200 stays 200.
_msg.Put((Object)("publishingIntervalMs"),(Object)(__c.Max(50,_intervalms)));
_sendrequest(_msg);
if (true) return _requestid;
return "";
}
/**
 * Switching off discards queued requests and closes the link without raising _BridgeDisconnected.
 */
public String  _setrunning(boolean _active) throws Exception{
_running = _active;
if (_active==__c.False) { 
_resetconnection();};
return "";
}
public String  _unsubscribe(String _context,String _nodeid) throws Exception{
String _requestid = "";
anywheresoftware.b4a.objects.collections.Map _msg = null;
_requestid = _nextrequestid();
_msg = new anywheresoftware.b4a.objects.collections.Map();
_msg = _newrequest(_requestid,"unsubscribe",_context);
_msg.Put((Object)("nodeId"),(Object)(_nodeid));
_sendrequest(_msg);
if (true) return _requestid;
return "";
}
public String  _write(String _context,String _nodeid,Object _value,String _datatype) throws Exception{
String _requestid = "";
anywheresoftware.b4a.objects.collections.Map _msg = null;
_requestid = _nextrequestid();
_msg = new anywheresoftware.b4a.objects.collections.Map();
_msg = _newrequest(_requestid,"write",_context);
_msg.Put((Object)("nodeId"),(Object)(_nodeid));
_msg.Put((Object)("value"),_value);
_msg.Put((Object)("dataType"),(Object)(_datatype));
_sendrequest(_msg);
if (true) return _requestid;
return "";
}
/**
 * Teardown used when the driver is switched off: it stops retries and drops the queue as well as
 * closing the streams and socket.
 */
public String  _resetconnection() throws Exception{
_retrytimer.setEnabled(__c.False);
_pendingmessages.Clear();
_connected = __c.False;
_connecting = __c.False;
if (_streams.IsInitialized()) { 
_streams.Close();};
if (_socket.IsInitialized()) { 
_socket.Close();};
return "";
}
public String  _retrytimer_tick() throws Exception{
_connectsocket();
return "";
}
/**
 * Reads this JVM's pid through java.lang.ProcessHandle by reflection and returns "0" if that
 * lookup throws; the bridge receives the value as --parent-pid.
 */
public String  _getprocessid() throws Exception{
anywheresoftware.b4j.object.JavaObject _javacurrent = null;
anywheresoftware.b4j.object.JavaObject _handle = null;
_javacurrent = new anywheresoftware.b4j.object.JavaObject();
_handle = new anywheresoftware.b4j.object.JavaObject();
try { _javacurrent.InitializeStatic("java.lang.ProcessHandle");
_handle.setObject(_javacurrent.RunMethod("current",(Object[])(__c.Null)));
if (true) return ""+BA.ObjectToString(_handle.RunMethod("pid",(Object[])(__c.Null)));
 } 
       catch (Exception e8) {
			ba.setLastException(e8); if (true) return "0";
 };
return "";
}
}
