/*
 * Implements a Modbus TCP client that sends one request at a time over an asynchronous socket and
 * reports every result to a callback module as a Map event. connect opens the socket, and the
 * Connected handler sets up AsyncStreams; its NewData events feed a growing receive buffer that is
 * cut into MBAP frames and decoded against the single outstanding request. The pending fields
 * describe that request, a pending id of -1 means idle, and every request method refuses to send
 * while one is outstanding. A 100 ms timer polls for timeouts, while stream errors or termination
 * reset the state and raise Disconnected. initialize must run before any other call, and connect
 * only reports failure unless keep-alive is on.
 */
package b4j.PamaGlawe;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.SocketWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;
import anywheresoftware.b4j.objects.FxBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class modbustcpdriver extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub lookup table shared by all instances; it is loaded from the class once and then reused.
     */
    public static HashMap<String, Method> htSubs;
    public Common __c = null;
    public Object _callbackmodule = null;
    public String _eventprefix = "";
    public String _context = "";
    public SocketWrapper _socket = null;
    public AsyncStreams _streams = null;
    public Timer _timeouttimer = null;
    public boolean _connected = false;
    /**
     * Holds received bytes that do not yet form a complete frame, so data split across NewData
     * events can be joined.
     */
    public byte[] _receivebuffer = null;
    /**
     * Last transaction id used; masking with 65535 wraps it, so after 65535 the next id is 0.
     */
    public int _transactioncounter = 0;
    /**
     * -1 while idle, otherwise the id of the outstanding request, which the response's transaction
     * id must equal.
     */
    public int _pendingtransactionid = 0;
    public String _pendingoperation = "";
    public int _pendingaddress = 0;
    public int _pendingcount = 0;
    /**
     * Value the server must echo in a single coil or single register write response.
     */
    public int _pendingfirstvalue = 0;
    public long _requeststarttime = 0L;
    /**
     * Used both as the socket connect timeout and as the response timeout checked by the timer.
     */
    public int _timeoutmillis = 0;
    public boolean _keepalive = false;
    public b4j.PamaGlawe.main _main = null;
    public b4j.PamaGlawe.communicationtableeditor _communicationtableeditor = null;
    public b4j.PamaGlawe.pixelimageeditor _pixelimageeditor = null;
    public b4j.PamaGlawe.uifeedback _uifeedback = null;
    public b4j.PamaGlawe.uitranslationcatalog _uitranslationcatalog = null;

    /**
     * Creates the BA context once per instance and the sub table once per class, then runs
     * class_globals, by reflection in shell mode or through raiseEvent2 otherwise.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new FxBA("b4j.PamaGlawe", "b4j.PamaGlawe.modbustcpdriver", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) {
            getClass().getMethod("_class_globals", b4j.PamaGlawe.modbustcpdriver.class).invoke(this, new Object[] {null});
        }
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

/**
 * Joins the buffered and new bytes into a fresh array; for 3 buffered and 5 new bytes, the old
 * ones land at 0..2 and the new at 3..7.
 */
public String _appendtobuffer(byte[] _data) throws Exception{
byte[] _newbuffer = null;
_newbuffer = new byte[_receivebuffer.length+_data.length];
if (_receivebuffer.length>0) { 
__c.Bit.ArrayCopy((Object)(_receivebuffer),(int) (0),(Object)(_newbuffer),(int) (0),_receivebuffer.length);
 };
__c.Bit.ArrayCopy((Object)(_data),(int) (0),(Object)(_newbuffer),(int) (_receivebuffer.length),_data.length);
_receivebuffer = _newbuffer;
return "";
}
/**
 * Sets defaults: no request pending, so isbusy is false, and a 1500 ms timeout until connect sets
 * another.
 */
public String  _class_globals() throws Exception{
_callbackmodule = new Object();
_eventprefix = "";
_context = "";
_socket = new SocketWrapper();
_streams = new AsyncStreams();
_timeouttimer = new Timer();
_connected = false;
_receivebuffer = new byte[(int) (0)];
_transactioncounter = 0;
_pendingtransactionid = (int) (-1);
_pendingoperation = "";
_pendingaddress = 0;
_pendingcount = 0;
_pendingfirstvalue = 0;
_requeststarttime = 0L;
_timeoutmillis = 1500;
_keepalive = false;
return "";
}
/**
 * With keep-alive off, no socket is opened and only a delayed Connected event with Successful
 * false is raised.
 */
public String  _connect(String _ip,int _port,int _timeout) throws Exception{
if (_keepalive==__c.False) { 
_raiseconnected(__c.False);
return "";
 };
// Closes any earlier socket and stream and drops a pending request before reconnecting.
_resetstate();
// The timeout has a floor of 250 ms, so a requested 100 becomes 250; larger values pass through.
_timeoutmillis = (int) (__c.Max(250,_timeout));
_socket.Initialize("TcpSocket");
// The result arrives later in tcpsocket_connected, since the socket was initialized with the event
// name TcpSocket.
_socket.Connect(ba,_ip,_port,_timeoutmillis);
return "";
}
/**
 * Returns the driver to idle and closed. A pending request is dropped without any Response event,
 * and the timer stops first so it cannot report a timeout for it.
 */
public String  _resetstate() throws Exception{
_timeouttimer.setEnabled(__c.False);
_pendingtransactionid = (int) (-1);
_pendingoperation = "";
_connected = __c.False;
_receivebuffer = new byte[]{};
if (_streams.IsInitialized()) { 
_streams.Close();};
if (_socket.IsInitialized()) { 
_socket.Close();};
return "";
}
/**
 * Example: bytes 0x01 and 0x2C give 300. index+1 must lie within the array.
 */
public int  _readuint16(byte[] _data,int _index) throws Exception{
// big-endian 16-bit value
return __c.Bit.Or(__c.Bit.ShiftLeft(_tounsigned(_data[_index]),(int) (8)),_tounsigned(_data[(int) (_index+1)]));
}
/**
 * On success the buffer is cleared so stale bytes cannot prefix the first frame, and the streams
 * get the prefix Stream so their events reach the stream_ handlers.
 */
public String  _tcpsocket_connected(boolean _successful) throws Exception{
_connected = _successful;
if (_successful) { 
_receivebuffer = new byte[]{};
_streams.Initialize(ba,(java.io.InputStream)(_socket.getInputStream()),(java.io.OutputStream)(_socket.getOutputStream()),"Stream");
 };
_raiseconnected(_successful);
return "";
}
/**
 * Delivers a Map with Context and Successful to <prefix>_Connected through a delayed call, so the
 * callback runs after the current event finishes.
 */
public String  _raiseconnected(boolean _successful) throws Exception{
anywheresoftware.b4a.objects.collections.Map _data = null;
_data = new anywheresoftware.b4a.objects.collections.Map();
_data.Initialize();
_data.Put((Object)("Context"),(Object)(_context));
_data.Put((Object)("Successful"),(Object)(_successful));
__c.CallSubDelayed2(ba,_callbackmodule,_eventprefix+"_Connected",(Object)(_data));
return "";
}
/**
 * Reads the flag before resetstate clears it, so Disconnected fires only when a live connection is
 * lost. A failed connect raises none, and a second lost-socket event after the first raises none
 * either.
 */
public String  _handlesocketlost() throws Exception{
boolean _wasconnected = false;
_wasconnected = _connected;
_resetstate();
if (_wasconnected) { 
__c.CallSubDelayed2(ba,_callbackmodule,_eventprefix+"_Disconnected",(Object)(_context));
 };
return "";
}
/**
 * Only stores the interval; the timer runs only while a request is pending.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba,Object _callback,String _eventname) throws Exception{
innerInitialize(_ba);
_callbackmodule = _callback;
_eventprefix = _eventname;
_timeouttimer.Initialize(ba,"TimeoutTimer",(long) (100));
return "";
}
public boolean  _isbusy() throws Exception{
return _pendingtransactionid>=0;
}
public boolean  _isconnected() throws Exception{
return _connected;
}
/**
 * Decodes one complete frame. processbuffer guarantees at least 9 bytes, so offsets 0 to 8 are
 * readable. Offsets 0, 2, 6 and 7 hold transaction id, protocol id, unit id and function code.
 */
public String  _processresponse(byte[] _frame) throws Exception{
int _transactionid = 0;
int _protocolid = 0;
int _functioncode = 0;
int _count = 0;
anywheresoftware.b4a.objects.collections.Map _data = null;
anywheresoftware.b4a.objects.collections.List _values = null;
int _i = 0;
_data = new anywheresoftware.b4a.objects.collections.Map();
_data.Initialize();
_transactionid = _readuint16(_frame,(int) (0));
_protocolid = _readuint16(_frame,(int) (2));
_functioncode = _tounsigned(_frame[(int) (7)]);
_data.Put((Object)("TransactionId"),(Object)(_transactionid));
_data.Put((Object)("UnitId"),(Object)(_tounsigned(_frame[(int) (6)])));
_data.Put((Object)("FunctionCode"),(Object)(_functioncode));
_data.Put((Object)("Operation"),(Object)(_pendingoperation));
// A non-zero protocol or a different transaction id is reported as a failed response for the
// pending operation.
if (_protocolid!=0 || _transactionid!=_pendingtransactionid) { 
_data.Put((Object)("Success"),(Object)(__c.False));
_data.Put((Object)("Error"),(Object)("Antwort passt nicht zur Anfrage"));
 }else if(__c.Bit.And(_functioncode,(int) (0x80))!=0) { 
// exception response: function code with high bit set, exception code follows
_data.Put((Object)("Success"),(Object)(__c.False));
_data.Put((Object)("ExceptionCode"),(Object)(_tounsigned(_frame[(int) (8)])));
_data.Put((Object)("Error"),(Object)("Modbus Exception "+BA.NumberToString(_tounsigned(_frame[(int) (8)]))));
 }else if(_functioncode==0x01 || _functioncode==0x02) { 
_count = _tounsigned(_frame[(int) (8)]);
// The byte count must cover the requested bits: for 10 bits, floor((10+7)/8) = 2 bytes are needed,
// and the frame must really hold them.
if (_frame.length<9+_count || _count<__c.Floor((_pendingcount+7)/(double)8)) { 
_data.Put((Object)("Success"),(Object)(__c.False));
_data.Put((Object)("Error"),(Object)("Ungültige Bitantwort"));
 }else {
_values = new anywheresoftware.b4a.objects.collections.List();
_values.Initialize();
// bits are packed LSB first, eight per byte
{
final int step41 = 1;
final int limit41 = (int) (_pendingcount-1);
_i = (int) (0) ;
for (;_i <= limit41 ;_i = _i + step41 ) {
// Example: bit 10 is taken from frame byte 9+1 = 10, shifted right by 2 and masked to 0 or 1.
_values.Add((Object)(__c.Bit.And(__c.Bit.ShiftRight(_tounsigned(_frame[(int) (9+__c.Floor(_i/(double)8))]),(int) (_i%8)),(int) (1))));
 }
};
_data.Put((Object)("Success"),(Object)(__c.True));
_data.Put((Object)("Values"),(Object)(_values.getObject()));
 };
 }else if(_functioncode==0x03 || _functioncode==0x04) { 
_count = _tounsigned(_frame[(int) (8)]);
// Each register takes two bytes, so an odd byte count is rejected.
if (_frame.length<9+_count || _count%2!=0) { 
_data.Put((Object)("Success"),(Object)(__c.False));
_data.Put((Object)("Error"),(Object)("Ungültige Registerantwort"));
 }else {
_values = new anywheresoftware.b4a.objects.collections.List();
_values.Initialize();
{
final int step50 = 2;
final int limit50 = (int) (_count-1);
_i = (int) (0) ;
// For a byte count of 4, registers are read at offsets 9 and 11, giving two values.
for (;_i <= limit50 ;_i = _i + step50 ) {
_values.Add((Object)(_readuint16(_frame,(int) (9+_i))));
 }
};
_data.Put((Object)("Success"),(Object)(__c.True));
_data.Put((Object)("Values"),(Object)(_values.getObject()));
 };
 }else if(_functioncode==0x05) { 
if (_frame.length<12) { 
_data.Put((Object)("Success"),(Object)(__c.False));
_data.Put((Object)("Error"),(Object)("Ungültige FC05-Antwort"));
 }else if(_readuint16(_frame,(int) (8))!=_pendingaddress || _readuint16(_frame,(int) (10))!=_pendingfirstvalue) { 
_data.Put((Object)("Success"),(Object)(__c.False));
_data.Put((Object)("Error"),(Object)("FC05-Echo stimmt nicht mit der Anfrage überein"));
 }else {
_data.Put((Object)("Success"),(Object)(__c.True));
_data.Put((Object)("Address"),(Object)(_readuint16(_frame,(int) (8))));
_data.Put((Object)("WrittenCount"),(Object)(1));
 };
 }else if(_functioncode==0x06) { 
if (_frame.length<12) { 
_data.Put((Object)("Success"),(Object)(__c.False));
_data.Put((Object)("Error"),(Object)("Ungültige FC06-Antwort"));
 }else if(_readuint16(_frame,(int) (8))!=_pendingaddress || _readuint16(_frame,(int) (10))!=_pendingfirstvalue) { 
_data.Put((Object)("Success"),(Object)(__c.False));
_data.Put((Object)("Error"),(Object)("FC06-Echo stimmt nicht mit der Anfrage überein"));
 }else {
_data.Put((Object)("Success"),(Object)(__c.True));
_data.Put((Object)("Address"),(Object)(_readuint16(_frame,(int) (8))));
_data.Put((Object)("WrittenCount"),(Object)(1));
 };
 }else if(_functioncode==0x0F || _functioncode==0x10) { 
if (_frame.length<12) { 
_data.Put((Object)("Success"),(Object)(__c.False));
_data.Put((Object)("Error"),(Object)("Ungültige Mehrfach-Schreibantwort"));
 }else if(_readuint16(_frame,(int) (8))!=_pendingaddress || _readuint16(_frame,(int) (10))!=_pendingcount) { 
_data.Put((Object)("Success"),(Object)(__c.False));
_data.Put((Object)("Error"),(Object)("Schreibbestätigung stimmt nicht mit der Anfrage überein"));
 }else {
_data.Put((Object)("Success"),(Object)(__c.True));
_data.Put((Object)("Address"),(Object)(_readuint16(_frame,(int) (8))));
_data.Put((Object)("WrittenCount"),(Object)(_readuint16(_frame,(int) (10))));
 };
 }else {
_data.Put((Object)("Success"),(Object)(__c.False));
_data.Put((Object)("Error"),(Object)("Nicht unterstützter Funktionscode "+BA.NumberToString(_functioncode)));
 };
// Any decoded frame ends the pending request, whatever its outcome, so the next request can be
// sent and the timer stops.
_pendingtransactionid = (int) (-1);
_pendingoperation = "";
_timeouttimer.setEnabled(__c.False);
_data.Put((Object)("Context"),(Object)(_context));
__c.CallSubDelayed2(ba,_callbackmodule,_eventprefix+"_Response",(Object)(_data));
return "";
}
/**
 * Loops so that several frames in one chunk are all handled, and leaves a trailing partial frame
 * in the buffer.
 */
public String  _processbuffer() throws Exception{
int _length = 0;
int _totallength = 0;
byte[] _frame = null;
byte[] _rest = null;
while (_receivebuffer.length>=7) {
// MBAP header: length field at offset 4 counts the bytes after the first six
_length = _readuint16(_receivebuffer,(int) (4));
// Example: a two-register read response has length 7 (unit, function, byte count, four data
// bytes), so the frame is 13 bytes.
_totallength = (int) (6+_length);
// A length below 3 cannot hold unit, function code and one more byte, and 260 bytes is the largest
// frame accepted.
if (_length<3 || _totallength>260) { 
_raiseerror("Ungültiger MBAP-Header");
// The error goes out before the reset, so it still names the pending operation. The connection
// then closes without a Disconnected event.
_resetstate();
return "";
 };
// An incomplete frame stays buffered until more data arrives.
if (_receivebuffer.length<_totallength) { 
return "";};
_frame = new byte[_totallength];
__c.Bit.ArrayCopy((Object)(_receivebuffer),(int) (0),(Object)(_frame),(int) (0),_totallength);
_rest = new byte[_receivebuffer.length-_totallength];
if (_rest.length>0) { 
__c.Bit.ArrayCopy((Object)(_receivebuffer),(int) (_totallength),(Object)(_rest),(int) (0),_rest.length);};
_receivebuffer = _rest;
_processresponse(_frame);
 }
;
return "";
}
/**
 * Raises a failed Response; Operation is included only when a request is pending, which for the
 * busy error is the request already running.
 */
public String  _raiseerror(String _message) throws Exception{
anywheresoftware.b4a.objects.collections.Map _data = null;
_data = new anywheresoftware.b4a.objects.collections.Map();
_data.Initialize();
_data.Put((Object)("Success"),(Object)(__c.False));
if ((_pendingoperation).equals("") == false) { 
_data.Put((Object)("Operation"),(Object)(_pendingoperation));};
_data.Put((Object)("Error"),(Object)(_message));
_data.Put((Object)("Context"),(Object)(_context));
__c.CallSubDelayed2(ba,_callbackmodule,_eventprefix+"_Response",(Object)(_data));
return "";
}
/**
 * Validates connection, idle state, function code and ranges in that order; each failure raises a
 * Response event and returns false without sending.
 */
public boolean  _readbits(int _unitid,int _address,int _count,int _functioncode) throws Exception{
byte[] _frame = null;
if (_connected==__c.False) { 
_raiseerror("Keine Verbindung");
return __c.False;
 };
if (_pendingtransactionid>=0) { 
_raiseerror("Eine Anfrage läuft bereits");
return __c.False;
 };
if (_functioncode!=0x01 && _functioncode!=0x02) { 
_raiseerror("Nur FC01 und FC02 sind für Bitwerte vorgesehen");
return __c.False;
 };
if (_unitid<0 || _unitid>255 || _address<0 || _address>65535 || _count<1 || _count>2000) { 
_raiseerror("Ungültige Bitadresse oder Anzahl");
return __c.False;
 };
// The counter advances only after validation, so rejected calls consume no id.
_transactioncounter = __c.Bit.And(_transactioncounter+1,65535);
// 12 bytes: MBAP header of 7, function code, start address and quantity; the length field 6 counts
// the unit id and the five bytes after it.
_frame = new byte[(int) (12)];
_writeuint16(_frame,(int) (0),_transactioncounter);
_writeuint16(_frame,(int) (2),(int) (0));
_writeuint16(_frame,(int) (4),(int) (6));
_frame[(int) (6)] = (byte) (_unitid);
_frame[(int) (7)] = (byte) (_functioncode);
_writeuint16(_frame,(int) (8),_address);
_writeuint16(_frame,(int) (10),_count);
// The pending fields are set before writing, so a fast response can be matched; pendingcount later
// sizes the decoded bit list.
_pendingtransactionid = _transactioncounter;
_pendingoperation = "READ";
_pendingaddress = _address;
_pendingcount = _count;
_requeststarttime = __c.DateTime.getNow();
_timeouttimer.setEnabled(__c.True);
// If the write fails, the pending state is rolled back and the timer stopped, so the driver does
// not stay busy.
if (_streams.Write(_frame)==__c.False) { 
_timeouttimer.setEnabled(__c.False);
_raiseerror("Bit-Anfrage konnte nicht gesendet werden");
_pendingtransactionid = (int) (-1);
_pendingoperation = "";
return __c.False;
 };
return __c.True;
}
/**
 * Same frame and checks as readbits, with 1 to 125 registers. pendingaddress and pendingcount are
 * not set, since register responses are checked only by their own byte count.
 */
public boolean  _readregisters(int _unitid,int _address,int _count,int _functioncode) throws Exception{
byte[] _frame = null;
if (_connected==__c.False) { 
_raiseerror("Keine Verbindung");
return __c.False;
 };
if (_pendingtransactionid>=0) { 
_raiseerror("Eine Anfrage läuft bereits");
return __c.False;
 };
if (_functioncode!=0x03 && _functioncode!=0x04) { 
_raiseerror("Nur FC03 und FC04 sind für Register vorgesehen");
return __c.False;
 };
if (_unitid<0 || _unitid>255 || _address<0 || _address>65535 || _count<1 || _count>125) { 
_raiseerror("Ungültige Adresse oder Anzahl");
return __c.False;
 };
_transactioncounter = __c.Bit.And(_transactioncounter+1,65535);
_frame = new byte[(int) (12)];
_writeuint16(_frame,(int) (0),_transactioncounter);
_writeuint16(_frame,(int) (2),(int) (0));
_writeuint16(_frame,(int) (4),(int) (6));
_frame[(int) (6)] = (byte) (_unitid);
_frame[(int) (7)] = (byte) (_functioncode);
_writeuint16(_frame,(int) (8),_address);
_writeuint16(_frame,(int) (10),_count);
_pendingtransactionid = _transactioncounter;
_pendingoperation = "READ";
_requeststarttime = __c.DateTime.getNow();
_timeouttimer.setEnabled(__c.True);
if (_streams.Write(_frame)==__c.False) { 
_timeouttimer.setEnabled(__c.False);
_raiseerror("Anfrage konnte nicht gesendet werden");
_pendingtransactionid = (int) (-1);
_pendingoperation = "";
return __c.False;
 };
return __c.True;
}
/**
 * The context string is copied into every Connected, Response and Disconnected event.
 */
public String  _setcontext(String _value) throws Exception{
_context = _value;
return "";
}
/**
 * Turning keep-alive off closes the connection at once, without a Disconnected event.
 */
public String  _setkeepalive(boolean _value) throws Exception{
_keepalive = _value;
if (_keepalive==__c.False) { 
_resetstate();
 };
return "";
}
/**
 * Stream errors and termination share one path, so both produce at most one Disconnected.
 */
public String  _stream_error() throws Exception{
_handlesocketlost();
return "";
}
/**
 * Appends first, then extracts as many whole frames as the buffer now holds.
 */
public String  _stream_newdata(byte[] _buffer) throws Exception{
_appendtobuffer(_buffer);
_processbuffer();
return "";
}
public String  _stream_terminated() throws Exception{
_handlesocketlost();
return "";
}
/**
 * Example: a request started at 10000 with a 1500 ms timeout is reported on the first tick at or
 * after 11000+500; with 100 ms ticks it may come up to one interval late.
 */
public String  _timeouttimer_tick() throws Exception{
anywheresoftware.b4a.objects.collections.Map _data = null;
if (_pendingtransactionid>=0 && __c.DateTime.getNow()-_requeststarttime>=_timeoutmillis) { 
_data = new anywheresoftware.b4a.objects.collections.Map();
_data.Initialize();
_data.Put((Object)("Success"),(Object)(__c.False));
_data.Put((Object)("Operation"),(Object)(_pendingoperation));
_data.Put((Object)("Error"),(Object)("Zeitüberschreitung nach "+BA.NumberToString(_timeoutmillis)+" ms"));
_data.Put((Object)("Context"),(Object)(_context));
_pendingtransactionid = (int) (-1);
_pendingoperation = "";
_timeouttimer.setEnabled(__c.False);
__c.CallSubDelayed2(ba,_callbackmodule,_eventprefix+"_Response",(Object)(_data));
 };
return "";
}
/**
 * Maps the signed byte to 0..255, e.g. -1 becomes 255.
 */
public int  _tounsigned(byte _value) throws Exception{
return __c.Bit.And(_value,(int) (0xff));
}
/**
 * One value is sent as FC05, two to 1968 as FC0F; any non-zero list entry counts as ON.
 */
public boolean  _writecoils(int _unitid,int _address,anywheresoftware.b4a.objects.collections.List _values) throws Exception{
byte[] _frame = null;
int _bytecount = 0;
int _index = 0;
if (_connected==__c.False) { 
_raiseerror("Keine Verbindung");
return __c.False;
 };
if (_pendingtransactionid>=0) { 
_raiseerror("Eine Anfrage läuft bereits");
return __c.False;
 };
if (_unitid<0 || _unitid>255 || _address<0 || _address>65535 || _values.IsInitialized()==__c.False || _values.getSize()<1 || _values.getSize()>1968) { 
_raiseerror("Ungültige Coil-Adresse oder Anzahl");
return __c.False;
 };
_transactioncounter = __c.Bit.And(_transactioncounter+1,65535);
_frame = new byte[(int) (0)];
;
if (_values.getSize()==1) { 
// single coil (FC05): ON is sent as 0xFF00, OFF as 0x0000
_frame = new byte[(int) (12)];
_writeuint16(_frame,(int) (4),(int) (6));
_frame[(int) (7)] = (byte) (0x05);
_writeuint16(_frame,(int) (8),_address);
// Stored so the FC05 echo of 0xFF00 or 0 can be checked.
_pendingfirstvalue = (int) (((int) BA.ObjectToNumber(_values.Get((int) (0)))==0)?0:0xff00);
_writeuint16(_frame,(int) (10),_pendingfirstvalue);
 }else {
// Example: 10 coils need 2 data bytes, so the length field is 7+2 = 9 and the frame 13+2 = 15
// bytes.
_bytecount = (int) (__c.Floor((_values.getSize()+7)/(double)8));
_frame = new byte[(int) (13+_bytecount)];
_writeuint16(_frame,(int) (4),(int) (7+_bytecount));
_frame[(int) (7)] = (byte) (0x0F);
_writeuint16(_frame,(int) (8),_address);
_writeuint16(_frame,(int) (10),_values.getSize());
_frame[(int) (12)] = (byte) (_bytecount);
// pack coil states LSB first, eight per byte
{
final int step73 = 1;
final int limit73 = (int) (_values.getSize()-1);
_index = (int) (0) ;
for (;_index <= limit73 ;_index = _index + step73 ) {
if ((int) (BA.ObjectToNumber(_values.Get(_index)))!=0) { 
// Example: coil 9 sets bit 1 of frame byte 13+1 = 14. The array starts zeroed, so OFF coils need
// no write.
_frame[(int) (13+__c.Floor(_index/(double)8))] = (byte) (__c.Bit.Or(_frame[(int) (13+__c.Floor(_index/(double)8))],__c.Bit.ShiftLeft((int) (1),(int) (_index%8))));
 };
 }
};
 };
// Header fields shared by both frame shapes are filled in after the branch has sized the array.
_writeuint16(_frame,(int) (0),_transactioncounter);
_writeuint16(_frame,(int) (2),(int) (0));
_frame[(int) (6)] = (byte) (_unitid);
_pendingtransactionid = _transactioncounter;
_pendingoperation = "WRITE";
_pendingaddress = _address;
_pendingcount = _values.getSize();
_requeststarttime = __c.DateTime.getNow();
_timeouttimer.setEnabled(__c.True);
if (_streams.Write(_frame)==__c.False) { 
_timeouttimer.setEnabled(__c.False);
_raiseerror("Coil-Schreibanfrage konnte nicht gesendet werden");
_pendingtransactionid = (int) (-1);
_pendingoperation = "";
return __c.False;
 };
return __c.True;
}
/**
 * One value is sent as FC06, two to 123 as FC10; every value is checked against 0..65535 before an
 * id is used.
 */
public boolean  _writeregisters(int _unitid,int _address,anywheresoftware.b4a.objects.collections.List _values) throws Exception{
byte[] _frame = null;
int _i = 0;
int _value = 0;
int _index = 0;
if (_connected==__c.False) { 
_raiseerror("Keine Verbindung");
return __c.False;
 };
if (_pendingtransactionid>=0) { 
_raiseerror("Eine Anfrage läuft bereits");
return __c.False;
 };
if (_unitid<0 || _unitid>255 || _address<0 || _address>65535 || _values.IsInitialized()==__c.False || _values.getSize()<1 || _values.getSize()>123) { 
_raiseerror("Ungültige Schreibadresse oder Anzahl");
return __c.False;
 };
{
final int step65 = 1;
final int limit65 = (int) (_values.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit65 ;_i = _i + step65 ) {
_value = (int) (BA.ObjectToNumber(_values.Get(_i)));
if (_value<0 || _value>0xffff) { 
_raiseerror("Ein Schreibwert liegt außerhalb von 0 bis 65535");
return __c.False;
 };
 }
};
_transactioncounter = __c.Bit.And(_transactioncounter+1,65535);
_frame = new byte[(int) (0)];
;
// Single register: 12 bytes, the value at offset 10, as in a read request.
if (_values.getSize()==1) { 
_frame = new byte[(int) (12)];
_writeuint16(_frame,(int) (4),(int) (6));
_frame[(int) (7)] = (byte) (0x06);
_writeuint16(_frame,(int) (8),_address);
_writeuint16(_frame,(int) (10),(int) (BA.ObjectToNumber(_values.Get((int) (0)))));
 }else {
// Example: 3 values give a 19-byte frame, length field 13 and byte count 6, with registers from
// offset 13.
_frame = new byte[(int) (13+_values.getSize()*2)];
_writeuint16(_frame,(int) (4),(int) (7+_values.getSize()*2));
_frame[(int) (7)] = (byte) (0x10);
_writeuint16(_frame,(int) (8),_address);
_writeuint16(_frame,(int) (10),_values.getSize());
_frame[(int) (12)] = (byte) (_values.getSize()*2);
{
final int step83 = 1;
final int limit83 = (int) (_values.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit83 ;_i = _i + step83 ) {
_index = (int) (13+_i*2);
_writeuint16(_frame,_index,(int) (BA.ObjectToNumber(_values.Get(_i))));
 }
};
 };
_writeuint16(_frame,(int) (0),_transactioncounter);
_writeuint16(_frame,(int) (2),(int) (0));
_frame[(int) (6)] = (byte) (_unitid);
_pendingtransactionid = _transactioncounter;
_pendingoperation = "WRITE";
_pendingaddress = _address;
_pendingcount = _values.getSize();
// Compared with the FC06 echo; for FC10 the response is checked against pendingcount instead.
_pendingfirstvalue = (int) (BA.ObjectToNumber(_values.Get((int) (0))));
_requeststarttime = __c.DateTime.getNow();
_timeouttimer.setEnabled(__c.True);
if (_streams.Write(_frame)==__c.False) { 
_timeouttimer.setEnabled(__c.False);
_raiseerror("Schreibanfrage konnte nicht gesendet werden");
_pendingtransactionid = (int) (-1);
_pendingoperation = "";
return __c.False;
 };
return __c.True;
}
/**
 * Example: 300 is written as 0x01 then 0x2C; bits above 16 are dropped.
 */
public String  _writeuint16(byte[] _data,int _index,int _value) throws Exception{
// big-endian 16-bit value
_data[_index] = (byte) (__c.Bit.And(__c.Bit.ShiftRight(_value,(int) (8)),(int) (0xff)));
_data[(int) (_index+1)] = (byte) (__c.Bit.And(_value,(int) (0xff)));
return "";
}
/**
 * Records the sender and returns SubNotFound, leaving the sub to be found through the loaded
 * method table.
 */
@Override
public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
BA.senderHolder.set(_sender);
return BA.SubDelegator.SubNotFound;
}
}
