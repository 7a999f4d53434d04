// Stands in for the B4J runtime library: its AsyncStreams. Reads and writes run on threads of their
// own; NewData, Error and Terminated arrive on the message loop, and none after Close or from the
// streams of an earlier Initialize.
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.BA;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncStreams {
    private InputStream in;
    private OutputStream out;
    private ExecutorService writer;
    private volatile Object token;

    public void Initialize(BA ba, InputStream in, OutputStream out, String eventName) {
        this.in = in;
        this.out = out;
        Object mine = new Object();
        token = mine;
        writer = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "b4j-asyncstreams-write");
            t.setDaemon(true);
            return t;
        });
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    byte[] data = Arrays.copyOf(buffer, n);
                    raise(ba, mine, eventName + "_newdata", null, data);
                }
                raise(ba, mine, eventName + "_terminated", null);
            } catch (Exception e) {
                raise(ba, mine, eventName + "_error", e);
            }
        }, "b4j-asyncstreams-read");
        reader.setDaemon(true);
        reader.start();
    }

    private void raise(BA ba, Object mine, String event, Exception e, Object... args) {
        BA.runLater(() -> {
            if (mine != token) return;
            if (e != null) ba.setLastException(e);
            ba.raiseEvent2(this, false, event, false, args);
        });
    }

    public boolean IsInitialized() {
        return token != null;
    }

    public boolean Write(byte[] data) {
        byte[] copy = data.clone();
        writer.execute(() -> {
            try {
                out.write(copy);
                out.flush();
            } catch (Exception e) {
                // the reader sees the broken connection and reports it
            }
        });
        return true;
    }

    public void Close() throws Exception {
        token = null;
        writer.shutdown();
        in.close();
        out.close();
    }
}
