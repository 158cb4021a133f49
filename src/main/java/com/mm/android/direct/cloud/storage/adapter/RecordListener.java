package com.mm.android.direct.cloud.storage.adapter;

/** What the record grid tells its page: edit mode, select-all, download and empty state. */
public interface RecordListener {
    void onEditModeChanged(boolean editMode);

    void onSelectAllChanged(boolean selectAll);

    void onDownloadStateChanged(boolean downloading);

    void onEmptyStateChanged(boolean empty);
}
