/*
 * Runs one Moka7 S7 client connection on a single daemon worker thread and reports each result as
 * a map passed to the callback. Connect, read and write go through submit, which rejects a request
 * at once when the driver is disabled (code -2) or another request is still pending (code -3). A
 * task that throws reports code -1. Disconnect skips both checks and is queued behind any pending
 * task. The configure values are read only when a connect task runs, so configure must come first.
 */
package evvibex.s7;

import com.sourceforge.snap7.moka7.S7Client;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class EvvibexS7Worker {
    private final Consumer<Map<String, Object>> callback;
    private final ExecutorService executor;
    /**
     * Set before a task is queued and cleared in its finally block, so at most one connect, read
     * or write is pending or running at a time.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private final S7Client client = new S7Client();
    private volatile boolean enabled;
    private volatile String host = "";
    private volatile int rack = 0;
    private volatile int slot = 1;
    private volatile short connectionType = 3;
    private volatile int receiveTimeoutMs = 2000;

    public EvvibexS7Worker(Consumer<Map<String, Object>> callback) {
        this.callback = callback;
        // A single thread means every client call made by a task runs in submission order, never
        // concurrently.
        this.executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "evviBex-S7");
            thread.setDaemon(true);
            return thread;
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // Disconnect bypasses the enabled and busy checks, so it still runs after disabling.
            disconnectAsync("disabled");
        }
    }

    public void configure(String host, int rack, int slot, int connectionType, int receiveTimeoutMs) {
        this.host = host == null ? "" : host.trim();
        this.rack = rack;
        this.slot = slot;
        this.connectionType = (short) connectionType;
        // Enforces a floor, so a request of 100 ms becomes 250 ms.
        this.receiveTimeoutMs = Math.max(250, receiveTimeoutMs);
    }

    public boolean isConnected() {
        return client.Connected;
    }

    public boolean isBusy() {
        return busy.get();
    }

    public void connectAsync(String requestId) {
        submit(requestId, "connect", () -> {
            // An existing connection is reported as success without reconnecting, so new configure
            // values take effect only after a disconnect.
            if (client.Connected) {
                emit(requestId, "connect", true, 0, null, "");
                return;
            }
            client.RecvTimeout = receiveTimeoutMs;
            client.SetConnectionType(connectionType);
            int rc = client.ConnectTo(host, rack, slot);
            // Success needs both a zero return code and the client's connected flag.
            emit(requestId, "connect", rc == 0 && client.Connected, rc, null, rc == 0 ? "" : "Moka7 connection error " + rc);
        });
    }

    public void disconnectAsync(String requestId) {
        executor.execute(() -> {
            try {
                client.Disconnect();
                emit(requestId, "disconnect", true, 0, null, "");
            } catch (Exception ex) {
                emit(requestId, "disconnect", false, -1, null, ex.getMessage());
            }
        });
    }

    public void readAreaAsync(String requestId, int area, int db, int start, int count) {
        submit(requestId, "read", () -> {
            // The exception is caught in submit and reported with code -1.
            ensureConnected();
            // areas 28 and 29 take two bytes per element
            int bytes = area == 29 || area == 28 ? count * 2 : count;
            // For example, count 5 on area 28 gives a 10-byte buffer; count 0 still allocates one
            // byte.
            byte[] buffer = new byte[Math.max(1, bytes)];
            int rc = client.ReadArea(area, db, start, count, buffer);
            emit(requestId, "read", rc == 0, rc, rc == 0 ? buffer : null, rc == 0 ? "" : "Moka7 read error " + rc);
        });
    }

    public void writeAreaAsync(String requestId, int area, int db, int start, int count, byte[] data) {
        submit(requestId, "write", () -> {
            ensureConnected();
            int rc = client.WriteArea(area, db, start, count, data);
            emit(requestId, "write", rc == 0, rc, null, rc == 0 ? "" : "Moka7 write error " + rc);
        });
    }

    public void shutdown() {
        try {
            client.Disconnect();
        } finally {
            // Interrupts a running task and drops queued ones, so their results may never be
            // emitted.
            executor.shutdownNow();
        }
    }

    private void ensureConnected() {
        if (!client.Connected) throw new IllegalStateException("S7 connection is not established");
    }

    private void submit(String requestId, String operation, CheckedTask task) {
        // Checked before the busy flag, so a disabled driver never claims it.
        if (!enabled) {
            emit(requestId, operation, false, -2, null, "S7 driver is disabled");
            return;
        }
        if (!busy.compareAndSet(false, true)) {
            emit(requestId, operation, false, -3, null, "S7 driver is busy");
            return;
        }
        executor.execute(() -> {
            try {
                task.run();
            } catch (Exception ex) {
                // Falls back to the exception's simple class name when it has no message.
                emit(requestId, operation, false, -1, null, ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage());
            } finally {
                busy.set(false);
            }
        });
    }

    /**
     * Calls the callback on the worker thread for task results, but on the caller's thread for
     * disabled and busy rejections.
     */
    private void emit(String requestId, String operation, boolean success, int errorCode, byte[] data, String message) {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("requestId", requestId == null ? "" : requestId);
        event.put("operation", operation);
        event.put("success", success);
        event.put("errorCode", errorCode);
        // Snapshot of the connection state at emit time.
        event.put("connected", client.Connected);
        event.put("message", message == null ? "" : message);
        if (data != null) event.put("data", data);
        callback.accept(event);
    }

    /**
     * Lets task lambdas throw checked exceptions, which submit converts into error events.
     */
    @FunctionalInterface
    private interface CheckedTask {
        void run() throws Exception;
    }
}
