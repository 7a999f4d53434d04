// Stand-in for an S7 PLC, for tests and tries without a device: answers Moka7 over ISO-on-TCP
// (connection request, PDU negotiation, read and write of the DB, M, I and Q areas) from memory
// it keeps. Start: S7PlcStandIn [host] (default 127.0.0.1; the port is S7's 102).
package standins;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class S7PlcStandIn implements AutoCloseable {
    private static final int PDU_LENGTH = 480;
    private final ServerSocket server;
    private final Map<String, byte[]> memory = new HashMap<>();

    public S7PlcStandIn(String host) throws IOException {
        server = new ServerSocket(102, 10, InetAddress.getByName(host));
        Thread t = new Thread(this::accept, "s7-plc-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        new S7PlcStandIn(args.length > 0 ? args[0] : "127.0.0.1");
        System.out.println("S7 PLC stand-in listening on port 102");
        Thread.currentThread().join();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "s7-plc-stand-in-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private synchronized byte[] area(int area, int db) {
        // Any DB number gets a zero-filled 64 KiB block on first use, while a PLC answers with an
        // error for a DB it does not hold. I, Q and M each share one block whatever DB number is
        // sent.
        return memory.computeIfAbsent(area + ":" + (area == 0x84 ? db : 0), k -> new byte[65536]);
    }

    private void serve(Socket s) {
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] tpkt = new byte[4];
                in.readFully(tpkt);
                byte[] p = new byte[word(tpkt, 2) - 4];
                in.readFully(p);
                byte[] reply = (p[1] & 0xff) == 0xE0 ? connectionConfirm(p) : answer(p);
                byte[] frame = new byte[reply.length + 4];
                frame[0] = 3;
                setWord(frame, 2, frame.length);
                System.arraycopy(reply, 0, frame, 4, reply.length);
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** COTP connection confirm: the request with its type changed and the references swapped. */
    private static byte[] connectionConfirm(byte[] request) {
        byte[] cc = request.clone();
        cc[1] = (byte) 0xD0;
        cc[2] = request[4];
        cc[3] = request[5];
        cc[4] = 0;
        cc[5] = 1;
        return cc;
    }

    /** An S7 job after the COTP data header (02 F0 80), answered as ack-data. */
    private byte[] answer(byte[] p) {
        int h = 3;
        int paramLength = word(p, h + 6);
        int param = h + 10;
        int function = p[param] & 0xff;
        byte[] params;
        byte[] data;
        if (function == 0xF0) {
            params = Arrays.copyOfRange(p, param, param + paramLength);
            // The reply always offers 480 bytes whatever the client asked for, while a PLC answers
            // with the smaller of the request and its own limit.
            setWord(params, 6, PDU_LENGTH);
            data = new byte[0];
        } else if (function == 0x04 || function == 0x05) {
            int items = p[param + 1] & 0xff;
            params = new byte[]{(byte) function, (byte) items};
            java.io.ByteArrayOutputStream d = new java.io.ByteArrayOutputStream();
            int dataAt = param + paramLength;
            for (int i = 0; i < items; i++) {
                int it = param + 2 + i * 12;
                int count = word(p, it + 4);
                int db = word(p, it + 6);
                int areaCode = p[it + 8] & 0xff;
                // The address counts bits, and shifting by 3 keeps only the byte number, so a bit
                // address is served from its whole byte, while a PLC addresses the single bit.
                int start = (((p[it + 9] & 0xff) << 16) | ((p[it + 10] & 0xff) << 8) | (p[it + 11] & 0xff)) >> 3;
                boolean known = areaCode >= 0x81 && areaCode <= 0x84;
                if (function == 0x04) {
                    if (!known || start + count > 65536) {
                        d.write(0x0A);
                        d.write(0);
                        d.write(0);
                        d.write(0);
                        continue;
                    }
                    d.write(0xFF);
                    d.write(0x04);
                    d.write((count * 8) >> 8);
                    d.write(count * 8);
                    d.write(area(areaCode, db), start, count);
                    if (count % 2 == 1 && i < items - 1) d.write(0);
                } else {
                    int size = p[dataAt + 1] & 0xff;
                    int bytes = size == 0x07 || size == 0x09 ? word(p, dataAt + 2) : word(p, dataAt + 2) / 8;
                    if (known && start + bytes <= 65536) {
                        System.arraycopy(p, dataAt + 4, area(areaCode, db), start, bytes);
                        d.write(0xFF);
                    } else {
                        d.write(0x0A);
                    }
                    dataAt += 4 + bytes + (bytes % 2);
                }
            }
            data = d.toByteArray();
        } else {
            params = new byte[]{(byte) function};
            data = new byte[0];
        }
        byte[] r = new byte[h + 12 + params.length + data.length];
        r[0] = 2;
        r[1] = (byte) 0xF0;
        r[2] = (byte) 0x80;
        r[h] = 0x32;
        r[h + 1] = 3;
        r[h + 4] = p[h + 4];
        r[h + 5] = p[h + 5];
        setWord(r, h + 6, params.length);
        setWord(r, h + 8, data.length);
        System.arraycopy(params, 0, r, h + 12, params.length);
        System.arraycopy(data, 0, r, h + 12 + params.length, data.length);
        return r;
    }

    private static int word(byte[] b, int at) {
        return ((b[at] & 0xff) << 8) | (b[at + 1] & 0xff);
    }

    private static void setWord(byte[] b, int at, int value) {
        b[at] = (byte) (value >> 8);
        b[at + 1] = (byte) value;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
