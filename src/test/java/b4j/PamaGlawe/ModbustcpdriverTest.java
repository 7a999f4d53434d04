/*
 * Drives the Modbus TCP driver against a local Modbus device on a free port. The driver reports
 * through the Caller's _mb_ methods, tied to the "Mb" prefix given to _initialize; each event goes
 * into one queue, so a test waits for events in the order they arrive. Driver calls run on the FX
 * thread through Fx.call while results are taken from the queue on the test thread. Each test
 * connects afresh with keep-alive on and a 1500 ms timeout and closes the device afterwards.
 */
package b4j.PamaGlawe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standins.ModbusDeviceStandIn;

class ModbustcpdriverTest {
    private ModbusDeviceStandIn device;
    private final Caller caller = new Caller();
    private modbustcpdriver mb;

    /** The caller: the driver's events arrive at its Mb_ subs, in order. */
    public static class Caller {
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        public void _mb_connected(Map m) {
            events.add(new Object[]{"Connected", m});
        }

        public void _mb_response(Map m) {
            events.add(new Object[]{"Response", m});
        }

        public void _mb_disconnected(Object context) {
            events.add(new Object[]{"Disconnected", context});
        }

        /**
         * Waits up to 10 seconds for the next event and fails if it is of another kind, so tests
         * check event order as well as content.
         */
        Object next(String name) throws InterruptedException {
            Object[] e = events.poll(10, TimeUnit.SECONDS);
            if (e == null) throw new AssertionError("no event");
            assertEquals(name, e[0]);
            return e[1];
        }
    }

    @BeforeEach
    void connect() throws Exception {
        device = new ModbusDeviceStandIn(0);
        mb = open(device.getPort(), 1500);
    }

    @AfterEach
    void stop() throws Exception {
        device.close();
    }

    /**
     * A connect answers with a Connected event carrying Successful and the context set by
     * _setcontext.
     */
    private modbustcpdriver open(int port, int timeout) throws Exception {
        modbustcpdriver d = Fx.call(() -> {
            modbustcpdriver x = new modbustcpdriver();
            x._initialize(main.ba, caller, "Mb");
            x._setcontext("Anlage");
            x._setkeepalive(true);
            x._connect("127.0.0.1", port, timeout);
            return x;
        });
        Map connected = (Map) caller.next("Connected");
        assertEquals(true, connected.Get("Successful"));
        assertEquals("Anlage", connected.Get("Context"));
        return d;
    }

    private Map response() throws InterruptedException {
        return (Map) caller.next("Response");
    }

    @Test
    void writesRegistersThenReadsThemBack() throws Exception {
        // Three registers are written with function code 16; 65535 is the largest value allowed.
        assertTrue(Fx.call(() -> mb._writeregisters(1, 10, Fx.list(1, 2, 65535))));
        Map written = response();
        assertEquals(true, written.Get("Success"));
        assertEquals(16, written.Get("FunctionCode"));
        assertEquals(3, written.Get("WrittenCount"));
        // The last argument picks the Modbus read function: 3 reads holding registers, 4 input
        // registers, as the input register set on the device shows.
        assertTrue(Fx.call(() -> mb._readregisters(1, 10, 3, 3)));
        assertEquals(java.util.List.of(1, 2, 65535), response().Get("Values"));
        device.inputRegisters[4] = 42;
        assertTrue(Fx.call(() -> mb._readregisters(1, 4, 1, 4)));
        assertEquals(java.util.List.of(42), response().Get("Values"));
        // 70000 is outside 0 to 65535, so the call returns false and the error still arrives as a
        // Response event.
        assertFalse(Fx.call(() -> mb._writeregisters(1, 0, Fx.list(70000))));
        assertEquals("Ein Schreibwert liegt außerhalb von 0 bis 65535", response().Get("Error"));
    }

    @Test
    void writesCoilsThenReadsBits() throws Exception {
        // Nine coils are written with function code 15.
        assertTrue(Fx.call(() -> mb._writecoils(1, 5, Fx.list(1, 0, 1, 1, 0, 0, 0, 0, 1))));
        Map written = response();
        assertEquals(15, written.Get("FunctionCode"));
        assertEquals(9, written.Get("WrittenCount"));
        // The last argument picks the bit read: 1 reads coils, 2 discrete inputs, as the discrete
        // input set below shows.
        assertTrue(Fx.call(() -> mb._readbits(1, 5, 9, 1)));
        assertEquals(java.util.List.of(1, 0, 1, 1, 0, 0, 0, 0, 1), response().Get("Values"));
        device.discreteInputs[1] = true;
        assertTrue(Fx.call(() -> mb._readbits(1, 0, 2, 2)));
        assertEquals(java.util.List.of(0, 1), response().Get("Values"));
    }

    @Test
    void writesASingleCoilAndASingleRegister() throws Exception {
        // A single value uses the single-write codes instead: 5 for a coil and, below, 6 for a
        // register.
        assertTrue(Fx.call(() -> mb._writecoils(1, 7, Fx.list(1))));
        Map coil = response();
        assertEquals(5, coil.Get("FunctionCode"));
        assertEquals(true, coil.Get("Success"));
        assertEquals(7, coil.Get("Address"));
        assertTrue(device.coils[7]);
        assertTrue(Fx.call(() -> mb._writeregisters(1, 8, Fx.list(1234))));
        Map register = response();
        assertEquals(6, register.Get("FunctionCode"));
        assertEquals(1, register.Get("WrittenCount"));
        assertEquals(1234, device.holdingRegisters[8]);
    }

    @Test
    void reportsExceptionsAndRejectsASecondRequest() throws Exception {
        // The device rejects address 9999 with Modbus exception 2, reported as Success false with
        // the code and a matching error text.
        assertTrue(Fx.call(() -> mb._readregisters(1, 9999, 2, 3)));
        Map exception = response();
        assertEquals(false, exception.Get("Success"));
        assertEquals(2, exception.Get("ExceptionCode"));
        assertEquals("Modbus Exception 2", exception.Get("Error"));
        // The second request, sent while the first is pending, returns false; its error event
        // comes before the first request's answer.
        assertFalse(Fx.call(() -> mb._readregisters(1, 0, 1, 3) && mb._readregisters(1, 0, 1, 3)));
        assertEquals("Eine Anfrage läuft bereits", response().Get("Error"));
        assertEquals(true, response().Get("Success"));
    }

    @Test
    void connectingAgainWhileConnectedStaysConnected() throws Exception {
        // Reconnecting to the same device 100 times keeps the link usable: each connect reports
        // success and a read still works.
        for (int i = 0; i < 100; i++) {
            Fx.call(() -> mb._connect("127.0.0.1", device.getPort(), 1500));
            assertEquals(true, ((Map) caller.next("Connected")).Get("Successful"));
            assertTrue(Fx.call(() -> mb._readregisters(1, 0, 1, 3)));
            assertEquals(true, response().Get("Success"));
            assertTrue(Fx.call(mb::_isconnected));
        }
    }

    @Test
    void disconnectsWhenTheDeviceCloses() throws Exception {
        // Closing the device makes the driver report Disconnected, with the context as argument.
        device.close();
        assertEquals("Anlage", caller.next("Disconnected"));
        assertFalse(Fx.call(mb::_isconnected));
    }

    @Test
    void timesOutWhenTheDeviceDoesNotAnswer() throws Exception {
        // The socket completes the TCP connection through its backlog but never reads or answers,
        // so the read can only time out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            modbustcpdriver quiet = open(silent.getLocalPort(), 300);
            assertTrue(Fx.call(() -> quiet._readregisters(1, 0, 1, 3)));
            Map timeout = response();
            assertEquals(false, timeout.Get("Success"));
            assertEquals("Zeitüberschreitung nach 300 ms", timeout.Get("Error"));
            // After the timeout the driver is no longer busy, so it accepts a new request.
            assertFalse(Fx.call(quiet::_isbusy));
        }
    }

    @Test
    void connectWithKeepAliveOffFails() throws Exception {
        // With keep-alive off, the connect reports Successful as false.
        Fx.call(() -> {
            mb._setkeepalive(false);
            mb._connect("127.0.0.1", device.getPort(), 500);
            return null;
        });
        assertEquals(false, ((Map) caller.next("Connected")).Get("Successful"));
    }
}
