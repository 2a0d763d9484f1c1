/*
 * Runs a command and returns its exit status together with everything it printed. execute starts
 * the process, and OutputCollector at once starts two StreamDrainer threads that read stdout and
 * stderr into one shared buffer. waitForExit then waits for the process and for both threads
 * before the text is read. If starting or waiting throws, the status stays -273 and the message
 * stays empty.
 */
package xcrash.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CommandRunner {
    private static final CommandRunner instance = new CommandRunner();

    private CommandRunner() {
    }

    public static CommandRunner getInstance() {
        return instance;
    }

    public CommandResult execute(String cmd) {
        int status = -273;
        String msg = "";
        try {
            Process proc = Runtime.getRuntime().exec(cmd);
            // Draining both pipes on their own threads keeps the child from stalling on a full
            // pipe buffer while waitFor blocks.
            OutputCollector collector = new OutputCollector(proc);
            status = collector.waitForExit();
            msg = collector.getOutput();
            proc.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new CommandResult(status, msg);
    }

    public static class CommandResult {
        private int status;
        private String message;

        /**
         * status is shown only through toString; callers read the output through getMessage.
         */
        public CommandResult(int status, String msg) {
            this.status = status;
            this.message = msg;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "Result{" + "status=" + status + ", msg='" + message + '\'' + '}';
        }
    }

    private static class OutputCollector {
        private final StringBuilder sb;
        private final Process proc;
        private final StreamDrainer out;
        private final StreamDrainer err;


        public OutputCollector(Process proc) {
            this.sb = new StringBuilder();
            this.proc = proc;
            this.out = new StreamDrainer(proc.getInputStream(), this);
            this.err = new StreamDrainer(proc.getErrorStream(), this);
            this.out.start();
            this.err.start();
        }


        /**
         * Synchronized because both drainers append at the same time, so chunks from stdout and
         * stderr can interleave in any order.
         */
        public synchronized void append(String msg) {
            this.sb.append(msg);
        }


        public synchronized String getOutput() {
            return this.sb.toString();
        }

        public int waitForExit() throws InterruptedException {
            int status = this.proc.waitFor();
            // Both drainers have read all that the command wrote before getOutput is taken.
            this.out.join();
            this.err.join();
            return status;
        }
    }

    private static class StreamDrainer extends Thread {
        private final InputStream is;
        private final OutputCollector outputCollector;

        public StreamDrainer(InputStream is, OutputCollector outputCollector) {
            this.is = is;
            this.outputCollector = outputCollector;
        }


        @Override
        public void run() {
            super.run();
            InputStreamReader reader = new InputStreamReader(this.is);
            // Decoded with the platform default charset as one stream, then read in 4096-char chunks.
            char[] buffer = new char[0x1000];
            try {
                while (true) {
                    int len = reader.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    // Chunks are appended as they arrive, so a single line can be split across two
                    // appends.
                    this.outputCollector.append(new String(buffer, 0, len));
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
