package com.mm.buss.commonmodule.convert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes video records (.dav) into .mp4 files of the export folder. The record's stream is written
 * into the destination unchanged, chunk by chunk, with the share written reported after each chunk.
 *
 * An export is a session: start() opens it, each convert() runs one job to its end on the calling
 * thread, finish() closes it. stop(key) ends the job under way, keeping what it has written (the
 * caller stops a job once it reports 100). cancel() ends the job under way, removes its partial file
 * and refuses further jobs until the next start().
 */
public class Mp4Converter {
    private static final int CHUNK_SIZE = 64 * 1024;

    private volatile boolean started;
    private volatile boolean cancelled;
    /** The key of the job under way; -1 when none runs. */
    private volatile int runningKey = -1;
    private volatile boolean stopRequested;

    public void start() {
        cancelled = false;
        started = true;
    }

    /** Closes the session; jobs given after it are refused until the next start(). */
    public void finish() {
        started = false;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isRunning(int key) {
        return runningKey == key;
    }

    public void stop(int key) {
        if (runningKey == key) {
            stopRequested = true;
        }
    }

    /**
     * Writes the record at src into dst, reporting to listener under key. Returns when the job has
     * ended. Outside a session, or after cancel(), nothing is done and nothing reported.
     */
    public void convert(ConvertListener listener, String src, String dst, int key) {
        if (!started || cancelled) {
            return;
        }
        File source = new File(src);
        long total = source.length();
        if (!source.isFile() || !source.canRead() || total <= 0) {
            listener.onStatus(ConvertListener.STATUS_OPEN_FAILED, key);
            listener.onProgress(100, key);
            return;
        }
        File target = new File(dst);
        File folder = target.getAbsoluteFile().getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            failed(listener, key);
            return;
        }
        if (folder != null && folder.getUsableSpace() < total) {
            diskFull(listener, key);
            return;
        }

        runningKey = key;
        stopRequested = false;
        InputStream in = null;
        OutputStream out = null;
        IOException error = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[CHUNK_SIZE];
            long written = 0;
            int reported = -1;
            int length;
            while (!cancelled && !stopRequested && (length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                written += length;
                int percent = (int) Math.min(100, written * 100 / total);
                if (percent != reported) {
                    reported = percent;
                    listener.onProgress(percent, key);
                }
            }
        } catch (IOException e) {
            error = e;
        } finally {
            close(in);
            if (!close(out) && error == null) {
                error = new IOException("the file could not be closed");
            }
            runningKey = -1;
        }

        if (error != null) {
            target.delete();
            String message = String.valueOf(error.getMessage());
            if (message.contains("ENOSPC") || message.contains("No space")) {
                diskFull(listener, key);
            } else {
                failed(listener, key);
            }
        } else if (cancelled) {
            target.delete();
        }
    }

    private void failed(ConvertListener listener, int key) {
        listener.onStatus(ConvertListener.STATUS_ERROR, key);
        listener.onStatus(ConvertListener.STATUS_FAILED, key);
        listener.onProgress(100, key);
    }

    /** No room: the rest of the export is refused as well. */
    private void diskFull(ConvertListener listener, int key) {
        cancelled = true;
        listener.onStatus(ConvertListener.STATUS_DISK_FULL, key);
    }

    private static boolean close(java.io.Closeable stream) {
        if (stream == null) {
            return true;
        }
        try {
            stream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
