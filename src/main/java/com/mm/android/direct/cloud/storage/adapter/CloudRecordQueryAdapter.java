/*
 * Keeps a channel's records in three lists keyed by source and lays them end to end, so a list
 * position is mapped by walking ORDER. The page adds each query batch through addRecords, which
 * marks the source loaded and moves the stage off public for non-public batches; setHasMore(true)
 * and clear() reset both. Selection and download marks are held as record ids rather than
 * positions. Changes reach the page through the RecordListener, which may be unset.
 */
package com.mm.android.direct.cloud.storage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.entity.RecordEntity;
import com.mm.android.mobilecommon.entity.RecordEntity.RecordSource;
import com.mm.android.mobilecommon.utils.AppInfoUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The record tiles of one channel's day: public cloud rows, then private cloud rows, then device
 * rows (the view type is the source's ordinal). Loading starts in the public stage; rows of another
 * source end it. A source counts as finished once it has given rows since paging (re)started, and
 * when both private and device rows are in there is nothing more to load. Only public rows can be
 * selected, in edit mode.
 */
public class CloudRecordQueryAdapter extends BaseAdapter {
    /**
     * Fixes the order positions are counted in; each row's view type is its source's ordinal.
     */
    private static final RecordSource[] ORDER = {RecordSource.PublicCloud, RecordSource.PrivateCloud, RecordSource.Local};
    private final Context context;
    private final EnumMap<RecordSource, List<RecordEntity>> rows = new EnumMap<>(RecordSource.class);
    /**
     * Sources that sent a batch, even an empty one, since the last reset.
     */
    private final EnumSet<RecordSource> loaded = EnumSet.noneOf(RecordSource.class);
    /**
     * Record ids toggled by the user; cleared when edit mode ends or the public rows are cleared.
     */
    private final Set<Long> selected = new HashSet<>();
    /**
     * Record ids passed to updateDownloadState; nothing in this class removes them.
     */
    private final Set<Long> downloads = new HashSet<>();
    private RecordSource stage = RecordSource.PublicCloud;
    private boolean hasMore = true;
    private boolean editMode;
    private RecordListener listener;
    private String timePattern;

    /** The records of the device deviceSnCode; the page queries them and adds them here. */
    public CloudRecordQueryAdapter(Context context, String deviceSnCode) {
        this.context = context;
        // Each source gets a list up front, so rows.get is never null for these three.
        for (RecordSource s : ORDER) rows.put(s, new ArrayList<RecordEntity>());
        reloadItems();
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    /** Tile times follow the current 12/24-hour setting. */
    public void reloadItems() {
        // Tiles use the pattern read at the last call, on their next bind.
        timePattern = AppInfoUtils.getTimeFormatMode() == 24 ? "HH:mm:ss" : "hh:mm:ss a";
    }

    public void addRecords(List<RecordEntity> records, RecordSource source) {
        // source must be one of the three in ORDER. An empty batch still marks the source loaded
        // and moves the stage, but does not clear the empty state.
        rows.get(source).addAll(records);
        loaded.add(source);
        if (source != RecordSource.PublicCloud) stage = source;
        notifyDataSetChanged();
        if (listener != null && !records.isEmpty()) listener.onEmptyStateChanged(false);
    }

    /** true starts paging again from the public stage, keeping the rows until they are replaced. */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // false only stops paging; true also forgets which sources finished, so every stage is
        // queried again.
        if (hasMore) {
            stage = RecordSource.PublicCloud;
            loaded.clear();
        }
    }

    public boolean hasMore() {
        // Example: with hasMore true, once a private batch and a device batch have both arrived
        // since the reset, this is false whatever the public stage did.
        return hasMore && !(isPrivateFinished() && isLocalFinished());
    }

    public boolean isPublicStage() {
        return stage == RecordSource.PublicCloud;
    }

    public boolean isPublicFinished() {
        return loaded.contains(RecordSource.PublicCloud);
    }

    public boolean isPrivateFinished() {
        return loaded.contains(RecordSource.PrivateCloud);
    }

    public boolean isLocalFinished() {
        return loaded.contains(RecordSource.Local);
    }

    public int getPublicCount() {
        return rows.get(RecordSource.PublicCloud).size();
    }

    public int getPrivateCount() {
        return rows.get(RecordSource.PrivateCloud).size();
    }

    public int getLocalCount() {
        return rows.get(RecordSource.Local).size();
    }

    public boolean hasNoRecords() {
        return getCount() == 0;
    }

    /** The day has no rows to show: the page shows its empty view. */
    public void markNoRecords() {
        if (listener != null) listener.onEmptyStateChanged(true);
    }

    public void clearPublicRecords() {
        clearRows(RecordSource.PublicCloud);
    }

    public void clearPrivateRecords() {
        clearRows(RecordSource.PrivateCloud);
    }

    public void clearLocalRecords() {
        clearRows(RecordSource.Local);
    }

    private void clearRows(RecordSource source) {
        // Only public rows can be selected, so only their removal drops the selection.
        if (source == RecordSource.PublicCloud) selected.clear();
        rows.get(source).clear();
        notifyDataSetChanged();
        selectionChanged();
    }

    /** Drops every row and the selection, back to the public stage. */
    public void clear() {
        for (RecordSource s : ORDER) rows.get(s).clear();
        loaded.clear();
        stage = RecordSource.PublicCloud;
        selected.clear();
        notifyDataSetChanged();
        selectionChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Leaving edit mode drops the selection. */
    public void setEditMode(boolean editMode) {
        // Setting the same mode again sends no callbacks.
        if (this.editMode == editMode) return;
        this.editMode = editMode;
        if (!editMode) selected.clear();
        notifyDataSetChanged();
        if (listener != null) listener.onEditModeChanged(editMode);
        selectionChanged();
    }

    public void toggleSelected(int position) {
        long id = getRecord(position).getRecordId();
        // remove returns false when the id was absent, so one call both selects and unselects.
        if (!selected.remove(id)) selected.add(id);
        notifyDataSetChanged();
        selectionChanged();
    }

    private void selectionChanged() {
        if (listener == null) return;
        listener.onSelectedCountChanged(selected.size());
        listener.onSelectAllChanged(isAllSelected());
    }

    public boolean hasSelected() {
        return !selected.isEmpty();
    }

    public boolean isAllSelected() {
        // Counts selected ids still among the public rows; with no public rows it is false.
        return getPublicCount() > 0 && getSelectedRecords().size() == getPublicCount();
    }

    public List<RecordEntity> getSelectedRecords() {
        List<RecordEntity> list = new ArrayList<>();
        for (RecordEntity r : rows.get(RecordSource.PublicCloud)) {
            if (selected.contains(r.getRecordId())) list.add(r);
        }
        return list;
    }

    /** A download of the record started or moved on: its tile shows the download mark. */
    public void updateDownloadState(long recordId) {
        downloads.add(recordId);
        if (listener != null) listener.onDownloadStateChanged(true);
    }

    public RecordEntity getRecord(int position) {
        // Example: with 2 public, 3 private and 1 device row, position 4 becomes 2 after the
        // public list and returns the third private row; position 6 passes every list and throws.
        for (RecordSource s : ORDER) {
            List<RecordEntity> list = rows.get(s);
            if (position < list.size()) return list.get(position);
            position -= list.size();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getCount() {
        return getPublicCount() + getPrivateCount() + getLocalCount();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        return getRecord(position).getRecordId();
    }

    @Override
    public int getViewTypeCount() {
        return ORDER.length;
    }

    @Override
    public int getItemViewType(int position) {
        int p = position;
        for (RecordSource s : ORDER) {
            if (p < rows.get(s).size()) return s.ordinal();
            p -= rows.get(s).size();
        }
        // Positions past the end fall back to type 0 instead of throwing.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.cloud4_record_item, parent, false);
        RecordEntity r = getRecord(position);
        int type = getItemViewType(position);
        int[] colors = {R.color.cloud4_record_public, R.color.cloud4_record_private, R.color.cloud4_record_local};
        // The view type indexes the three colours, listed in ORDER's sequence.
        view.findViewById(R.id.record_item_thumb).setBackgroundResource(colors[type]);
        ((TextView) view.findViewById(R.id.record_item_time)).setText(AppInfoUtils.formatTime(r.getBeginTime(), timePattern));
        // Example: begin 0 and end 125000 ms give 125 s, shown as 02:05; a negative span shows
        // 00:00, and minutes above 99 take more digits.
        long seconds = Math.max(0, (r.getEndTime() - r.getBeginTime()) / 1000);
        ((TextView) view.findViewById(R.id.record_item_duration)).setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        ImageView check = (ImageView) view.findViewById(R.id.record_item_check);
        // The check mark appears only on public tiles in edit mode, matching what can be selected.
        check.setVisibility(editMode && type == RecordSource.PublicCloud.ordinal() ? View.VISIBLE : View.GONE);
        check.setSelected(selected.contains(r.getRecordId()));
        view.findViewById(R.id.record_item_download).setVisibility(downloads.contains(r.getRecordId()) ? View.VISIBLE : View.GONE);
        return view;
    }
}
