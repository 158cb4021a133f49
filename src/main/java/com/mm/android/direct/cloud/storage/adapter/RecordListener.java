package com.mm.android.direct.cloud.storage.adapter;

/** What the record grid tells its page: edit mode, selection, download and empty state. */
public interface RecordListener {
    void onEditModeChanged(boolean editMode);

    void onSelectAllChanged(boolean selectAll);

    void onSelectedCountChanged(int selectedCount);

    void onDownloadStateChanged(boolean downloading);

    void onEmptyStateChanged(boolean empty);
}
