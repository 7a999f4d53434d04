// Stands in for the B4J runtime library: its Shell, running a program through commons-exec.
// ProcessCompleted(Success, ExitCode, StdOut, StdErr) arrives on the message loop.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import java.io.ByteArrayOutputStream;
import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;

public class Shell {
    private String eventName;
    private CommandLine command;
    private String workingDirectory = "";

    public void Initialize(String eventName, String executable, List args) {
        this.eventName = eventName;
        command = new CommandLine(executable);
        if (args != null && args.IsInitialized()) {
            for (int i = 0; i < args.getSize(); i++) command.addArgument(BA.ObjectToString(args.Get(i)), false);
        }
    }

    public void setWorkingDirectory(String dir) {
        workingDirectory = dir;
    }

    /** Starts the program; a time-out of -1 lets it run until it ends. */
    public void Run(BA ba, long timeout) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        DefaultExecutor executor = DefaultExecutor.builder()
                .setWorkingDirectory(new java.io.File(workingDirectory.isEmpty() ? "." : workingDirectory)).get();
        executor.setStreamHandler(new PumpStreamHandler(out, err));
        if (timeout >= 0) executor.setWatchdog(ExecuteWatchdog.builder().setTimeout(java.time.Duration.ofMillis(timeout)).get());
        executor.setExitValues(null);
        executor.execute(command, new DefaultExecuteResultHandler() {
            @Override
            public void onProcessComplete(int exitValue) {
                completed(ba, true, exitValue, out, err);
            }

            @Override
            public void onProcessFailed(ExecuteException e) {
                completed(ba, false, e.getExitValue(), out, err);
            }
        });
    }

    private void completed(BA ba, boolean success, int exitCode, ByteArrayOutputStream out, ByteArrayOutputStream err) {
        BA.runLater(() -> ba.raiseEvent2(this, false, eventName + "_processcompleted", false,
                success, exitCode, out.toString(), err.toString()));
    }
}
