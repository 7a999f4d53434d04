// Stands in for the B4J runtime library: its Timer, ticking on the message loop.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Timer {
    private static final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "b4j-timer");
        t.setDaemon(true);
        return t;
    });
    private BA ba;
    private String eventName;
    private long interval;
    private ScheduledFuture<?> running;

    public void Initialize(BA ba, String eventName, long interval) {
        this.ba = ba;
        this.eventName = eventName;
        this.interval = interval;
    }

    /** Each tick raises EventName_Tick on the message loop while the timer stays enabled. */
    public synchronized void setEnabled(boolean enabled) {
        if (running != null) running.cancel(false);
        running = null;
        if (enabled) {
            ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
            self[0] = clock.scheduleAtFixedRate(() -> BA.runLater(() -> {
                if (running == self[0]) ba.raiseEvent2(this, false, eventName + "_tick", false);
            }), interval, interval, TimeUnit.MILLISECONDS);
            running = self[0];
        }
    }
}
