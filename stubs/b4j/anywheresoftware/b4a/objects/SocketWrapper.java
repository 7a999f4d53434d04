// Stands in for the B4J runtime library: its client Socket. Connected arrives on the message loop.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketWrapper extends AbsObjectWrapper<Socket> {
    private String eventName;

    public void Initialize(String eventName) {
        this.eventName = eventName;
        setObject(new Socket());
    }

    /** Connects on a thread of its own, then raises EventName_Connected(Successful). */
    public void Connect(BA ba, String host, int port, int timeout) {
        Socket socket = getObject();
        Thread t = new Thread(() -> {
            Exception failure = null;
            try {
                socket.connect(new InetSocketAddress(host, port), timeout);
            } catch (Exception e) {
                failure = e;
            }
            Exception f = failure;
            BA.runLater(() -> {
                if (socket != getObject()) return;
                if (f != null) ba.setLastException(f);
                ba.raiseEvent2(this, false, eventName + "_connected", false, f == null);
            });
        }, "b4j-socket-connect");
        t.setDaemon(true);
        t.start();
    }

    public InputStream getInputStream() throws Exception {
        return getObject().getInputStream();
    }

    public OutputStream getOutputStream() throws Exception {
        return getObject().getOutputStream();
    }

    public void Close() throws Exception {
        if (IsInitialized()) getObject().close();
    }
}
