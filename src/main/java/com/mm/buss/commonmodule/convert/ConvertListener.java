package com.mm.buss.commonmodule.convert;

/**
 * What an Mp4Converter reports about each job, named by the key the job was given. Both calls come
 * on the thread that runs Mp4Converter.convert.
 */
public abstract class ConvertListener {
    /** The job failed while reading or writing; STATUS_FAILED follows. */
    public static final int STATUS_ERROR = 2;
    /** The source could not be opened or holds nothing; nothing was written. */
    public static final int STATUS_OPEN_FAILED = 5;
    /** The job ended without a complete file; what it had written is removed. */
    public static final int STATUS_FAILED = 6;
    /** The export folder has no room for the file; the job and the rest of the export end. */
    public static final int STATUS_DISK_FULL = 7;

    /**
     * The share of the source that is written, 0 to 100. A job that fails (STATUS_OPEN_FAILED,
     * STATUS_FAILED) reports 100 after its status, so the whole source counts as handled; after
     * STATUS_DISK_FULL nothing follows, as the export ends there.
     */
    public abstract void onProgress(int percent, int key);

    /** One of the STATUS_ codes for the job. A job that succeeds reports only progress. */
    public abstract void onStatus(int status, int key);
}
