/*
 * Starts the JavaFX platform once per test JVM and runs work on its application thread, handing
 * the result or failure back to the calling test thread; list builds B4J lists from plain values.
 */
package b4j.PamaGlawe;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;

/** Test helpers: runs code on the JavaFX application thread, the program's message loop; builds B4J lists. */
final class Fx {
    private static boolean started;

    static synchronized void start() {
        if (!started) {
            // Keeps the platform alive after the last window closes, since the editor tests close
            // their windows.
            Platform.setImplicitExit(false);
            // Platform.startup may be called only once per JVM, which the synchronized started
            // flag ensures.
            Platform.startup(() -> { });
            started = true;
        }
    }

    static anywheresoftware.b4a.objects.collections.List list(Object... items) {
        anywheresoftware.b4a.objects.collections.List l = new anywheresoftware.b4a.objects.collections.List();
        l.Initialize();
        for (Object o : items) l.Add(o);
        return l;
    }

    static <T> T call(Callable<T> work) throws Exception {
        start();
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(work.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        // Waits at most 30 seconds, so an unanswered dialog fails the test with a timeout instead
        // of hanging; failures arrive wrapped in ExecutionException.
        return result.get(30, TimeUnit.SECONDS);
    }
}
