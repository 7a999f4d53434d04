/*
 * Exercises the OPC UA driver end to end through the bridge program under stubs/opcua-bridge. Each
 * request method returns an id string, and the reply arrives later at the Caller's _ua_message
 * sub. So every step issues its call inside Fx.call and then blocks in Caller.next until the reply
 * with that id appears. The second test gives a path with no bridge and expects the driver to
 * report it through getlasterror.
 */
package b4j.PamaGlawe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.objects.collections.Map;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class OpcuadriverTest {
    /**
     * Resolved against the working directory, so the bridge is only found when the tests start
     * from the project root.
     */
    private static final String BRIDGE = Path.of("stubs/opcua-bridge/opcua-bridge").toAbsolutePath().toString();

    /** The caller: replies arrive at its Ua_Message sub. */
    public static class Caller {
        /**
         * Holds reply maps and the "BridgeConnected" marker in arrival order. The driver's
         * callbacks add to it and next drains it on the test thread, which is why it is a
         * blocking, thread-safe queue.
         */
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

        public void _ua_message(Map m) {
            events.add(m.getObject());
        }

        public void _ua_bridgeconnected() {
            events.add("BridgeConnected");
        }

        /**
         * Discards every event whose id differs, such as the connect marker or earlier data
         * pushes. It fails only when 15 s pass with no event at all, so a steady flow of unrelated
         * events keeps it waiting.
         */
        java.util.Map<?, ?> next(String id) throws InterruptedException {
            while (true) {
                Object e = events.poll(15, TimeUnit.SECONDS);
                if (e == null) throw new AssertionError("no reply to " + id);
                if (e instanceof java.util.Map && id.equals(((java.util.Map<?, ?>) e).get("id"))) return (java.util.Map<?, ?>) e;
            }
        }
    }

    /**
     * Binding port 0 makes the OS choose an unused port. The socket closes before the number is
     * returned, so the bridge can bind that port itself.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * The prefix "Ua" routes driver events to the Caller's _ua_ subs. The driver is set running
     * here, before configurebridge is called.
     */
    private static opcuadriver driver(Caller caller) throws Exception {
        return Fx.call(() -> {
            opcuadriver d = new opcuadriver();
            d._initialize(main.ba, caller, "Ua");
            d._setrunning(true);
            return d;
        });
    }

    @Test
    void launchesTheBridgeAndTalksThroughIt() throws Exception {
        Caller caller = new Caller();
        opcuadriver ua = driver(caller);
        String connect = Fx.call(() -> {
            ua._configurebridge(BRIDGE, freePort());
            Map config = new Map();
            config.Initialize();
            config.Put("endpoint", "opc.tcp://127.0.0.1:4840/test");
            return ua._sendconnect("Kessel", config);
        });
        java.util.Map<?, ?> connected = caller.next(connect);
        assertEquals(true, connected.get("success"));
        assertEquals("Kessel", connected.get("context"));
        assertTrue(Fx.call(ua::_isconnected));

        String write = Fx.call(() -> ua._write("Kessel", "ns=2;s=Temperature", 80.5, "Double"));
        assertEquals(true, caller.next(write).get("success"));
        String read = Fx.call(() -> ua._sendread("Kessel", "ns=2;s=Temperature"));
        assertEquals(80.5, caller.next(read).get("value"));

        String unknown = Fx.call(() -> ua._sendread("Kessel", "ns=2;s=Fehlt"));
        java.util.Map<?, ?> error = caller.next(unknown);
        assertEquals(false, error.get("success"));
        assertEquals("Unbekannter Knoten: ns=2;s=Fehlt", error.get("error"));

        String subscribe = Fx.call(() -> ua._subscribe("Kessel", "ns=2;s=Counter", 10));
        assertEquals(true, caller.next(subscribe).get("success"));
        Fx.call(() -> ua._write("Kessel", "ns=2;s=Counter", 7, "Int32"));
        java.util.Map<?, ?> data;
        // Data pushes carry the subscribe request's id, so any push that arrives before the write
        // of 7 takes effect is skipped until the value 7 shows up.
        do {
            data = caller.next(subscribe);
        } while (!Integer.valueOf(7).equals(data.get("value")));
        assertEquals("data", data.get("action"));
        String unsubscribe = Fx.call(() -> ua._unsubscribe("Kessel", "ns=2;s=Counter"));
        assertEquals(true, caller.next(unsubscribe).get("success"));
        String disconnect = Fx.call(() -> ua._senddisconnect("Kessel"));
        assertEquals("disconnect", caller.next(disconnect).get("action"));

        // After the driver is stopped, isconnected must report false even though no disconnect
        // reply is awaited.
        Fx.call(() -> ua._setrunning(false));
        assertFalse(Fx.call(ua::_isconnected));
    }

    @Test
    void aMissingBridgeScriptIsReported() throws Exception {
        opcuadriver ua = driver(new Caller());
        Fx.call(() -> ua._configurebridge("/nicht/da/opcua-bridge", freePort()));
        // The pause gives the launch attempt time to fail before the last error is read.
        Thread.sleep(300);
        assertEquals("OPC-UA-Brücke fehlt: /nicht/da/opcua-bridge", Fx.call(ua::_getlasterror));
        Fx.call(() -> ua._setrunning(false));
    }
}
