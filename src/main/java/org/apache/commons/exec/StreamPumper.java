package org.apache.commons.exec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.exec.util.DebugUtils;

public class StreamPumper implements Runnable{

    /**
     * Used when no size is given or the given size is not positive.
     */
    private static final int DEFAULT_SIZE = 1024;

    private final InputStream is;
    private final OutputStream os;
    private final int size;
    private boolean finished;

    /**
     * Whether to close the output stream when exhausted.
     */
    private final boolean closeWhenExhausted;

    /**
     * Create a new stream pumper.
     *
     * Its buffer size is set to 1024 bytes.
     *
     * @param is  input stream to read data from
     * @param os  output stream to write data to.
     * @param closeWhenExhausted if true, the output stream will be closed when
     * the input is exhausted.
     */
    public StreamPumper(final InputStream is, final OutputStream os,
            final boolean closeWhenExhausted) {
        this.is = is;
        this.os = os;
        this.size = StreamPumper.DEFAULT_SIZE;
        this.closeWhenExhausted = closeWhenExhausted;
    }

    /**
     * Create a new stream pumper
     *
     * @param is  input stream to read data from
     * @param os  output stream to write data to.
     * @param closeWhenExhausted if true, the output stream will be closed when
     * the input is exhausted.
     * @param size size for the buffer to be used for the stream-pumping
     */
    public StreamPumper(final InputStream is, final OutputStream os,
            final boolean closeWhenExhausted, final int size) {
        this.is = is;
        this.os = os;
        // A size of zero or less falls back to 1024, for example 0 becomes 1024.
        this.size = size > 0 ? size : StreamPumper.DEFAULT_SIZE;
        this.closeWhenExhausted = closeWhenExhausted;
    }

    /**
     * Create a new stream pumper.
     *
     * Its buffer size is set to 1024 bytes and streams are not
     * closed when exhausted.
     *
     * @param is  input stream to read data from
     * @param os  output stream to write data to.
     */
    public StreamPumper(final InputStream is, final OutputStream os) {
        this(is, os, false);
    }

    @Override
    public void run() {
        // Reset so a pumper that is run again makes waitFor block until this run ends.
        synchronized (this) {
            this.finished = false;
        }

        final byte[] buf = new byte[this.size];

        int length;
        try {
            // Stops on end of stream, and also on a read that returns zero bytes.
            while ((length = this.is.read(buf)) > 0) {
                // Locking the output keeps chunks from pumpers sharing one stream from
                // interleaving. Flushing each chunk passes data on without delay.
                synchronized (this.os) {
                    this.os.write(buf, 0, length);
                    this.os.flush();
                }
            }
        } catch (final Exception e) {
            // a failed read or write just ends the pumping
        } finally {
            // Runs after normal end and after a failed read or write alike.
            if (this.closeWhenExhausted) {
                try {
                    this.os.close();
                } catch (final IOException e) {
                    final String msg =
                            "Got exception while closing exhausted output stream";
                    DebugUtils.handleException(msg, e);
                }
            }
            // Set only after any close, so waitFor returns only once the output is closed.
            synchronized (this) {
                this.finished = true;
                notifyAll();
            }
        }
    }

    /**
     * @return Whether this StreamPumper thread has finished its job
     */
    public synchronized boolean isFinished() {
        return this.finished;
    }

    /**
     * Wait until this StreamPumper thread has finished its job.
     *
     * @throws InterruptedException if interrupted.
     */
    public synchronized void waitFor() throws InterruptedException {
        // The loop re-checks the flag after each wake-up, so a spurious wake-up does not end the
        // wait.
        while (!isFinished()) {
            wait();
        }
    }
}
