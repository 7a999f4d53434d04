// Stand-in for a Modbus TCP device, for tests and tries without one: keeps 10000 coils, discrete
// inputs, holding and input registers and answers FC 1, 2, 3, 4, 5, 6, 15 and 16 on a loopback
// port, with exception 1 for another function and 2 for an address outside its tables.
// Start: ModbusDeviceStandIn PORT
package standins;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ModbusDeviceStandIn implements AutoCloseable {
    public static final int SIZE = 10000;
    public final boolean[] coils = new boolean[SIZE];
    public final boolean[] discreteInputs = new boolean[SIZE];
    public final int[] holdingRegisters = new int[SIZE];
    public final int[] inputRegisters = new int[SIZE];
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    public ModbusDeviceStandIn(int port) throws IOException {
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "modbus-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        ModbusDeviceStandIn device = new ModbusDeviceStandIn(Integer.parseInt(args[0]));
        System.out.println("Modbus TCP stand-in listening on port " + device.getPort());
        Thread.currentThread().join();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "modbus-stand-in-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] header = new byte[7];
                in.readFully(header);
                byte[] pdu = new byte[word(header, 4) - 1];
                in.readFully(pdu);
                byte[] reply;
                synchronized (this) {
                    reply = answer(pdu);
                }
                byte[] frame = new byte[7 + reply.length];
                System.arraycopy(header, 0, frame, 0, 7);
                frame[4] = (byte) ((reply.length + 1) >> 8);
                frame[5] = (byte) (reply.length + 1);
                System.arraycopy(reply, 0, frame, 7, reply.length);
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            clients.remove(s);
        }
    }

    private byte[] answer(byte[] pdu) {
        int fc = pdu[0] & 0xff;
        int address = word(pdu, 1);
        int count = word(pdu, 3);
        switch (fc) {
            case 1:
            case 2:
            case 3:
            case 4: {
                // Only the table bounds are checked here, whereas the Modbus specification has a
                // device answer exception 3 for a quantity outside its range: 1 to 2000 bits for
                // FC 1 and 2, and 1 to 125 registers for FC 3 and 4.
                if (address + count > SIZE) return exception(fc, 2);
                boolean bits = fc <= 2;
                int bytes = bits ? (count + 7) / 8 : count * 2;
                byte[] r = new byte[2 + bytes];
                r[0] = (byte) fc;
                r[1] = (byte) bytes;
                for (int i = 0; i < count; i++) {
                    if (bits) {
                        if ((fc == 1 ? coils : discreteInputs)[address + i]) r[2 + i / 8] |= 1 << (i % 8);
                    } else {
                        int v = (fc == 3 ? holdingRegisters : inputRegisters)[address + i];
                        r[2 + 2 * i] = (byte) (v >> 8);
                        r[3 + 2 * i] = (byte) v;
                    }
                }
                return r;
            }
            case 5:
            case 6:
                if (address >= SIZE) return exception(fc, 2);
                // Any value other than FF00 switches the coil off here, while the specification
                // answers exception 3 for any value other than FF00 and 0000.
                if (fc == 5) coils[address] = count == 0xFF00;
                else holdingRegisters[address] = count;
                return java.util.Arrays.copyOf(pdu, 5);
            case 15:
            case 16:
                if (address + count > SIZE) return exception(fc, 2);
                for (int i = 0; i < count; i++) {
                    if (fc == 15) coils[address + i] = (pdu[6 + i / 8] >> (i % 8) & 1) == 1;
                    else holdingRegisters[address + i] = word(pdu, 6 + 2 * i);
                }
                return java.util.Arrays.copyOf(pdu, 5);
            default:
                return exception(fc, 1);
        }
    }

    private static byte[] exception(int fc, int code) {
        return new byte[]{(byte) (fc | 0x80), (byte) code};
    }

    private static int word(byte[] b, int at) {
        return ((b[at] & 0xff) << 8) | (b[at + 1] & 0xff);
    }

    /** Stops listening and drops every connection. */
    @Override
    public void close() throws IOException {
        server.close();
        for (Socket s : clients) s.close();
    }
}
