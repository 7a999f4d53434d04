// Stands in for the B4J runtime library: its Shell, starting a program through commons-exec.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.DefaultExecutor;

public class Shell {
    private CommandLine command;
    private String workingDirectory = "";

    public void Initialize(String eventName, String executable, List args) {
        command = new CommandLine(executable);
        if (args != null && args.IsInitialized()) {
            for (int i = 0; i < args.getSize(); i++) command.addArgument(BA.ObjectToString(args.Get(i)), false);
        }
    }

    public void setWorkingDirectory(String dir) {
        workingDirectory = dir;
    }

    /** Starts the program without waiting for it; it runs until it ends (opcuadriver passes a time-out of -1). */
    public void Run(BA ba, long timeout) throws Exception {
        DefaultExecutor executor = DefaultExecutor.builder()
                .setWorkingDirectory(new java.io.File(workingDirectory.isEmpty() ? "." : workingDirectory)).get();
        executor.execute(command, new DefaultExecuteResultHandler());
    }
}
