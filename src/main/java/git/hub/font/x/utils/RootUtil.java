package git.hub.font.x.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * One persistent root shell (a su process) that runs busybox commands one after another. Used
 * from the main thread and from tasks, so every call is synchronized.
 */
public class RootUtil {
    // Printed after each command, followed by its exit code, to find where its output ends.
    private static final String END = "--root-util-end--";

    private Process mProcess;
    private Writer mWriter;
    private BufferedReader mReader;

    /**
     * Opens the su shell, or keeps the one already open while it still answers. False when there
     * is no su or it refuses (exits) before answering.
     */
    public synchronized boolean startShell() {
        // A dead shell makes run return -1 and clear mProcess, so a new su is started below.
        if (mProcess != null && run("true", null) == 0) {
            return true;
        }
        try {
            // Stderr is merged into stdout, so error lines arrive before the end mark on the same
            // stream.
            mProcess = new ProcessBuilder("su").redirectErrorStream(true).start();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        mWriter = new OutputStreamWriter(mProcess.getOutputStream());
        mReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
        // A su that exits without running this ends the stream, and run then returns -1.
        return run("true", null) == 0;
    }

    /**
     * Runs "busybox command" in the shell and waits for it. Its output and error lines go to
     * output unless it is null; the result is the exit code, -1 when the shell is gone.
     */
    public synchronized int executeWithBusybox(String command, List<String> output) {
        return run("busybox " + command, output);
    }

    private int run(String command, List<String> output) {
        try {
            // For "ls" this sends "ls" and then "echo --root-util-end-- $?". The line after ls's
            // output then reads "--root-util-end-- 0" when ls succeeded.
            mWriter.write(command + "\necho " + END + " $?\n");
            mWriter.flush();
            String line;
            while ((line = mReader.readLine()) != null) {
                int end = line.indexOf(END);
                // output without a last newline shares its line with the end mark
                if (end != 0 && output != null) {
                    output.add(end < 0 ? line : line.substring(0, end));
                }
                if (end >= 0) {
                    // The text after the mark is the exit code: "--root-util-end-- 1" gives 1.
                    return Integer.parseInt(line.substring(end + END.length()).trim());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on end of stream or an I/O error. The shell counts as gone, so the next
        // startShell opens a new one.
        mProcess = null;
        return -1;
    }
}
