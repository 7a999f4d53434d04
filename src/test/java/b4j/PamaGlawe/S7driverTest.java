package b4j.PamaGlawe;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.objects.collections.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standins.S7PlcStandIn;

class S7driverTest {
    private static S7PlcStandIn plc;

    /** The caller: results arrive at its Plc_Result sub. */
    public static class Caller {
        final BlockingQueue<Map> results = new LinkedBlockingQueue<>();

        public void _plc_result(Map m) {
            results.add(m);
        }

        /**
         * Set when the driver is created, so next can poll it for the busy state.
         */
        s7driver driver;

        /** The next result, once the worker is free for the next request. */
        Map next() throws Exception {
            Map m = results.poll(10, TimeUnit.SECONDS);
            if (m == null) throw new AssertionError("no result");
            while (driver._isbusy()) Thread.sleep(5);
            return m;
        }
    }

    @BeforeAll
    static void startPlc() throws Exception {
        plc = new S7PlcStandIn("127.0.0.1");
    }

    @AfterAll
    static void stopPlc() throws Exception {
        plc.close();
    }

    private static s7driver driver(Caller caller) throws Exception {
        return Fx.call(() -> {
            s7driver d = new s7driver();
            d._initialize(main.ba, caller, "Plc");
            caller.driver = d;
            d._setenabled(true);
            return d;
        });
    }

    @Test
    void writesThenReadsADataBlock() throws Exception {
        Caller caller = new Caller();
        s7driver d = driver(caller);
        // The connect and the read are sent back to back. The read is refused with error code -3
        // while the connect is still running, so its busy result arrives before the connect
        // result.
        assertTrue(Fx.call(() -> d._connect("127.0.0.1", 102, 0, 1, 1000, "c") && d._readarea("DB", 5, 0, 1, 1000)));
        Map busy = caller.next();
        assertEquals("read", busy.Get("operation"));
        assertEquals(-3, busy.Get("errorCode"));
        assertEquals("S7 driver is busy", busy.Get("message"));
        Map connected = caller.next();
        assertEquals("connect", connected.Get("operation"));
        assertEquals(true, connected.Get("success"));
        assertTrue(Fx.call(() -> d._writearea("DB", 5, 10, 3, 1000, new byte[]{1, 2, 3})));
        assertEquals(true, caller.next().Get("success"));
        // "Datenbaustein" names the same area as "DB". Offset 9 with length 5 covers bytes 9 to
        // 13: an unwritten 0, the written 1, 2 and 3 at 10 to 12, and an unwritten 0.
        assertTrue(Fx.call(() -> d._readarea("Datenbaustein", 5, 9, 5, 1000)));
        Map read = caller.next();
        assertEquals(true, read.Get("success"));
        assertArrayEquals(new byte[]{0, 1, 2, 3, 0}, (byte[]) read.Get("data"));
        // "Merker" and "M" address the same area, so the 7 written here is read back below.
        assertTrue(Fx.call(() -> d._writearea("Merker", 0, 0, 1, 1000, new byte[]{7})));
        caller.next();
        assertTrue(Fx.call(() -> d._readarea("M", 0, 0, 1, 1000)));
        assertArrayEquals(new byte[]{7}, (byte[]) caller.next().Get("data"));

        Fx.call(d::_disconnect);
        assertEquals("disconnect", caller.next().Get("operation"));
    }

    @Test
    void aDisabledDriverReachesNoPlc() throws Exception {
        Caller caller = new Caller();
        s7driver d = driver(caller);
        // Disabling the driver reports a disconnect. After that, requests return false and queue
        // no result, which the 300 ms poll checks.
        Fx.call(() -> d._setenabled(false));
        assertEquals("disconnect", caller.next().Get("operation"));
        assertFalse(Fx.call(() -> d._readarea("DB", 1, 0, 1, 1000)));
        assertFalse(Fx.call(() -> d._connect("127.0.0.1", 102, 0, 1, 1000, "c")));
        assertEquals("Der S7-Treiber ist im Quellcode gesperrt.", d._getlasterror());
        assertEquals(null, caller.results.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void aConnectWithNoPlcFails() throws Exception {
        Caller caller = new Caller();
        s7driver d = driver(caller);
        assertTrue(Fx.call(() -> d._connect("127.0.0.2", 102, 0, 1, 500, "c")));
        Map failed = caller.next();
        assertEquals(false, failed.Get("success"));
        assertTrue(((String) failed.Get("message")).startsWith("Moka7 connection error "));
        assertFalse(Fx.call(d::_isconnected));
    }
}
