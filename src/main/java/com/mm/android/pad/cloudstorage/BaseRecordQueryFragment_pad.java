/*
 * Loads and shows one calendar day of recordings for a device channel in a four-column
 * pull-to-refresh grid. A query runs against public cloud records, private cloud records or
 * device-local records, depending on the query type and the channel's permission flags, and each
 * query is bounded by startTime and endTime. Each query installs one shared queryCallback, and
 * every new query cancels the previous one, so only the newest result reaches the adapter.
 * Selection, delete confirmation and the download-state refresh all act on that adapter, and
 * subclasses supply the layout, the adapter and the setLoading behaviour.
 */
package com.mm.android.pad.cloudstorage;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mm.android.base.devicemain.DeviceMainNavigator;
import com.mm.android.direct.cctv.push.PushEventsTabActivity;
import com.mm.android.direct.cloud.storage.adapter.CloudRecordQueryAdapter;
import com.mm.android.direct.cloud.storage.adapter.RecordListener;
import com.mm.android.direct.cloud.storage.event.CalendarSyncEventArgs;
import com.mm.android.direct.cloud.storage.event.RecordDownloadEvent;
import com.mm.android.direct.cloud.storage.ui.PullToRefreshStickyListHeadersGridView;
import com.mm.android.direct.commonmodule.event.CloudStorageEvent;
import com.mm.android.direct.door.eventmassage.DoorPushEventsTabActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.RecordEntity;
import com.mm.android.mobilecommon.entity.RecordQuery;
import com.mm.android.mobilecommon.entity.download.RecordFile;
import com.mm.android.mobilecommon.eventbus.event.RemoveCacheEvent;
import com.mm.android.mobilecommon.utils.AppInfoUtils;
import com.mm.android.mobilecommon.utils.CalendarUtils;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.service.AppSession;
import com.mm.android.usermodule.callback.LoadCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows one day of records for a channel as a grid. Public cloud records are paged first, then
 * private cloud records, then device-local records. The screen also handles selection (edit mode,
 * started by a long press on a record), delete and download state.
 */
public abstract class BaseRecordQueryFragment_pad
        extends BaseFragment
        implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<GridView>,
        RecordListener,
        CCTVMainActivity.KeyDownListener
{
    protected TextView emptyText;
    protected LinearLayout emptyLayout;
    protected PullToRefreshStickyListHeadersGridView refreshView;
    protected GridView gridView;
    protected ImageView lastDayButton;
    protected ImageView nextDayButton;
    protected TextView chooseDateText;
    protected View dateSelectTitle;
    protected LinearLayout shareLayout;
    protected LinearLayout downloadLayout;
    protected LinearLayout deleteLayout;
    protected LinearLayout bottomBar;
    /**
     * Holds every loaded record, the current loading stage, the selection and the edit mode; most
     * decisions below ask it which stage is active.
     */
    protected CloudRecordQueryAdapter adapter;
    /**
     * The pending delete request; it is replaced on each delete, and the previous one is cancelled
     * first so its late reply is ignored.
     */
    protected LoadCallback deleteCallback;
    /**
     * The single pending query callback shared by all three sources; cancelling it before each new
     * query makes earlier replies return early through isCanceled().
     */
    protected LoadCallback queryCallback;
    protected String deviceSnCode;
    protected String channelIndex;
    protected String channelUuid;
    /**
     * Decides which sources are queried: public cloud only for CloudAlarmMsg or CloudHeaderDetect,
     * and local records only for DeviceAll.
     */
    protected RecordEntity.RecordType queryType;
    protected RecordEntity.RecordSource recordSource;
    /**
     * The one confirmation dialog this screen shows at a time; dismissDialog() closes it before a
     * new one is built.
     */
    protected LCAlertDialog dialog;
    /**
     * Passed unchanged to the playback screen together with the tapped record.
     */
    protected String stringParam;
    protected boolean isShareFrom = false;
    /**
     * The three permission flags default to true and are overwritten from the fragment arguments
     * in readArguments().
     */
    protected boolean hasLocalRecordAuthority = true;
    protected boolean hasVideoRecordAuthority = true;
    protected boolean hasCloudManageAuthority = true;
    protected boolean cloudStorageNotOpen = false;
    /**
     * Selects how goBack() leaves the screen: 0 pops the back stack, 1 closes cloud storage in the
     * main activity, and 2 returns to a push-event list.
     */
    protected int parentIndex = 0;
    /**
     * Uses the runtime subclass's simple name, so log lines show which concrete fragment produced
     * them.
     */
    private final String tag = getClass().getSimpleName();
    private View rootView;
    /**
     * Lower bound of the next query; setDayRange sets it to midnight, and local or private results
     * move it to one second after the last record's end time.
     */
    protected long startTime;
    /**
     * Upper bound of the next query; setDayRange sets it to 23:59:59, and a full public page moves
     * it to one second before the last record's begin time.
     */
    protected long endTime;
    /**
     * The selected day, starting as the current moment; only its year, month and day are used,
     * because setDayRange discards the time of day.
     */
    protected Calendar calendar = Calendar.getInstance();
    /**
     * The selection captured by deleteSelectedRecords; the delete dialogs read this list, and the
     * single-file dialog removes an entry from it in place.
     */
    protected ArrayList<RecordEntity> records = null;
    /**
     * True from a reload or pull-down until stopLoading(); while it is set, a reply first clears
     * its own source's old records, so the new results replace them instead of adding to them.
     */
    protected boolean refreshing = false;
    /**
     * Lets pull-up paging request another public page; reloadRecords and setSelectedDate set it,
     * and it is cleared once a public reply returns fewer than a full page.
     */
    protected boolean canLoadMore = false;
    /**
     * Captured when the fragment is created; onResume compares it with the current time-format
     * mode and reloads when the mode has changed.
     */
    private int lastMode = AppInfoUtils.getTimeFormatMode();
    /**
     * Handles taps on the grid: outside edit mode a tap opens playback, and inside edit mode it
     * toggles the selection.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Drops a tap that the utility treats as a rapid repeat, so a double tap does not open
            // playback twice.
            if (CommonUtility.isRapidTap()) {
                return;
            }
            CloudRecordQueryAdapter recordAdapter = BaseRecordQueryFragment_pad.this.adapter;
            // Outside edit mode the tapped record is serialized into the bundle under
            // "record_param" and the navigator opens cloud playback; nothing else changes on this
            // screen.
            if (!recordAdapter.isEditMode())
            {
                RecordEntity record = recordAdapter.getRecord(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("record_param", record);
                bundle.putString("string_param", BaseRecordQueryFragment_pad.this.stringParam);
                DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.cloud_playback, bundle);
                return;
            }
            // In edit mode only rows whose view type equals the PublicCloud ordinal can be
            // toggled; a tap on a private or local record is ignored.
            if (recordAdapter.getItemViewType(position) == RecordEntity.RecordSource.PublicCloud.ordinal()) {
                recordAdapter.toggleSelected(position);
            }
        }
    };

    /**
     * A new formatter is built on each call using the default locale, giving text such as
     * 2024/03/07 with zero-padded month and day.
     */
    private String formatDate(Calendar date)
    {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(date.getTime());
    }

    /**
     * Mutates and returns the same list that was passed in; the ids are compared with ==, and when
     * several records share the file's id, only the last one is removed.
     */
    private List<RecordEntity> removeMatchingRecord(RecordFile file, List<RecordEntity> recordList)
    {
        // the last record with the file's id, or a placeholder that is not in the list
        RecordEntity match = new RecordEntity();
        for (RecordEntity record : recordList) {
            if (file.getRecordId() == record.getRecordId()) {
                match = record;
            }
        }
        recordList.remove(match);
        return recordList;
    }

    /**
     * Asks whether to delete one record whose file is currently downloading; the title is the
     * download file's name.
     */
    private void confirmDeleteRecord(final RecordFile file)
    {
        dismissDialog();
        this.dialog = new LCAlertDialog.Builder(getActivity())
                .setTitle(file.getName())
                .setMessage(getResources().getString(R.string.play_module_alarm_video_record_delete_msg))
                .setNegativeButton(R.string.mobile_common_cancel, new LCAlertDialog.OnClickListener()
                {
                    @Override
                    public void onClick(LCAlertDialog alertDialog, int which, boolean checked)
                    {
                        // The negative button removes the downloading record from the captured
                        // selection and deletes whatever remains; this path is reached only with a
                        // one-record selection, so removing the match leaves nothing and no delete
                        // is sent.
                        List remaining = BaseRecordQueryFragment_pad.this.removeMatchingRecord(file, BaseRecordQueryFragment_pad.this.records);
                        if (remaining.size() >= 1) {
                            BaseRecordQueryFragment_pad.this.deleteRecords(remaining);
                        }
                    }
                })
                .setPositiveButton(R.string.mobile_common_title_del, new LCAlertDialog.OnClickListener()
                {
                    @Override
                    public void onClick(LCAlertDialog alertDialog, int which, boolean checked)
                    {
                        // The positive button deletes the whole captured selection, including the
                        // record that is still downloading.
                        BaseRecordQueryFragment_pad.this.deleteRecords(BaseRecordQueryFragment_pad.this.records);
                    }
                }).create();
        this.dialog.show(getFragmentManager(), null);
    }

    /**
     * Deletes records one by one through the cloud record service; the id list built below is not
     * passed to the service, which receives the entities themselves.
     */
    private void deleteRecords(List<RecordEntity> recordList)
    {
        List<Long> recordIds = new ArrayList<>();
        for (RecordEntity record : recordList) {
            recordIds.add(Long.valueOf(record.getRecordId()));
        }
        // Any earlier delete still in flight is cancelled, so only the latest delete's reply shows
        // a toast.
        cancelRequest(this.deleteCallback);
        this.deleteCallback = new LoadCallback()
        {
            @Override
            public void onResult(Message message)
            {
                // Results that arrive after the fragment is detached, or after this request was
                // cancelled, are dropped without touching the UI.
                if (!BaseRecordQueryFragment_pad.this.isFragmentReady()) {
                    return;
                }
                if (isCanceled()) {
                    return;
                }
                BaseRecordQueryFragment_pad.this.stopLoading();
                // A what value of 1 means the service answered, and a Boolean in obj then tells
                // success from failure; any other value is an error, and its code in arg1 is
                // mapped to text by ErrorMessages.
                if (message.what == 1)
                {
                    if (((Boolean) message.obj).booleanValue())
                    {
                        LogUtils.debug(BaseRecordQueryFragment_pad.this.tag, "deleteCloudRecordBatchisDeleted");
                        BaseRecordQueryFragment_pad.this.showToast(BaseRecordQueryFragment_pad.this.getResources().getString(R.string.play_module_delete_success), 20000);
                        // The selected day is announced as changed, so listeners can refresh; the
                        // grid itself is not reloaded here.
                        CalendarUtils.notifyRecordsDeleted(BaseRecordQueryFragment_pad.this.calendar);
                        return;
                    }
                    BaseRecordQueryFragment_pad.this.showToastRes(R.string.play_module_delete_failed, 0);
                    return;
                }
                String errorMessage = ErrorMessages.getErrorMessage(message.arg1, BaseRecordQueryFragment_pad.this.getActivity());
                BaseRecordQueryFragment_pad.this.showToast(errorMessage, 0);
            }
        };
        // A modal wait dialog is shown first; the callback's stopLoading() dismisses it whatever
        // the outcome.
        showProgressDialog(R.string.common_msg_wait, false);
        AppSession.getCloudRecordService().deleteRecords(recordList, this.deviceSnCode, this.channelIndex, this.queryType, this.deleteCallback);
    }

    /**
     * Handles pull-up paging by choosing the next source from the adapter's stage flags;
     * showNoMore decides whether the footer first switches to the "no more records" label.
     */
    private void loadMoreRecords(boolean showNoMore)
    {
        // Without a network connection the footer is closed at once, so the pull gesture does not
        // stay stuck in its refreshing state.
        if (!NetworkUtils.isNetworkAvailable(getActivity()))
        {
            showToastRes(R.string.mobile_common_bec_common_network_unusual, 0);
            this.refreshView.onRefreshComplete();
            return;
        }
        // When the adapter reports no more data, the footer completes and its label is restored to
        // the normal pull text, ready for the next pull.
        if ((this.adapter != null) && (!this.adapter.hasMore()))
        {
            if (showNoMore) {
                this.refreshView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.play_module_record_query_alarm_record_no_more));
            }
            this.refreshView.onRefreshComplete();
            this.refreshView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
            return;
        }
        // The previous query is cancelled before any branch starts a new request, so a slow
        // earlier reply cannot append out of order.
        cancelRequest(this.queryCallback);
        // While the public stage is active, paging continues only if the last public page was
        // full; otherwise the footer simply closes.
        if ((this.adapter != null) && (this.adapter.isPublicStage()))
        {
            if (!this.canLoadMore)
            {
                if (showNoMore) {
                    this.refreshView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.play_module_record_query_alarm_record_no_more));
                }
                this.refreshView.onRefreshComplete();
                this.refreshView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
                return;
            }
            // setLoading(false) comes before the next public page is requested; the full-page
            // reply sets it back to true.
            setLoading(false);
            queryPublicCloudRecords(this.startTime, this.endTime, this.deviceSnCode, this.channelIndex, this.queryType);
            return;
        }
        // Local finished but private not: request the next private batch from the current
        // startTime.
        if ((this.adapter != null) && (this.adapter.isLocalFinished()) && (!this.adapter.isPrivateFinished()))
        {
            queryPrivateCloudRecords(this.startTime, this.endTime, this.deviceSnCode, this.channelIndex, this.queryType);
            return;
        }
        // Private finished but local not: request the next local batch; if both or neither are
        // finished, nothing is queried and the footer is left as it is.
        if ((this.adapter != null) && (this.adapter.isPrivateFinished()) && (!this.adapter.isLocalFinished())) {
            queryLocalRecords(this.startTime, this.endTime, this.deviceSnCode, this.channelIndex, this.queryType);
        }
    }

    /**
     * Queries device-local records only for the DeviceAll type with local permission; in every
     * other case it shows a suitable empty message and ends loading without a request.
     */
    private void queryLocalRecords(long start, long end, String snCode, String channel, RecordEntity.RecordType type)
    {
        cancelRequest(this.queryCallback);
        // The real local query happens only in this branch; the code after the if block is the
        // no-query fallback.
        if ((this.queryType == RecordEntity.RecordType.DeviceAll) && (this.hasLocalRecordAuthority))
        {
            this.queryCallback = new LoadCallback()
            {
                @Override
                public void onResult(Message message)
                {
                    // Set when local results arrive while the adapter still reports the public
                    // stage; after the switch it may trigger one more page load.
                    boolean autoLoadMore = false;
                    if (!BaseRecordQueryFragment_pad.this.isFragmentReady()) {
                        return;
                    }
                    if (isCanceled()) {
                        return;
                    }
                    // On a refresh, old local rows are cleared just before the new batch is added,
                    // so pulling down replaces the list instead of adding to it.
                    if ((BaseRecordQueryFragment_pad.this.refreshView != null) && (BaseRecordQueryFragment_pad.this.refreshing) && (BaseRecordQueryFragment_pad.this.adapter != null) && (!BaseRecordQueryFragment_pad.this.adapter.isLocalFinished())) {
                        BaseRecordQueryFragment_pad.this.adapter.clearLocalRecords();
                    }
                    switch (message.what)
                    {
                        // What values 1 and 3 both carry a list of records in obj; an empty or
                        // null list means the source has nothing more in this range.
                        case 1:
                        case 3:
                        {
                            List resultList = (List) message.obj;
                            if ((resultList != null) && (!resultList.isEmpty()))
                            {
                                // Evaluated before the records are added, so it reflects the stage
                                // the adapter was in when the request was sent.
                                if (BaseRecordQueryFragment_pad.this.adapter.isPublicStage()) {
                                    autoLoadMore = true;
                                }
                                BaseRecordQueryFragment_pad.this.adapter.addRecords(resultList, RecordEntity.RecordSource.Local);
                                // Scrolls one pixel down and one back, leaving the net position
                                // unchanged after new rows are added.
                                BaseRecordQueryFragment_pad.this.gridView.smoothScrollBy(1, 10);
                                BaseRecordQueryFragment_pad.this.gridView.smoothScrollBy(-1, 10);
                                // Moves startTime past the last record in the batch, for example
                                // an end time of 10:15:00.000 gives 10:15:01.000, so the next
                                // local page starts after it.
                                BaseRecordQueryFragment_pad.this.setStartTimeFromRecords(resultList);
                            }
                            else if (!BaseRecordQueryFragment_pad.this.adapter.isPublicStage())
                            {
                                // An empty batch outside the public stage ends paging for good.
                                BaseRecordQueryFragment_pad.this.adapter.setHasMore(false);
                            }
                            // With no rows at all while still in the public stage, the adapter is
                            // marked empty and the no-record text is shown.
                            if ((BaseRecordQueryFragment_pad.this.adapter.isPublicStage()) && (BaseRecordQueryFragment_pad.this.adapter.hasNoRecords()))
                            {
                                BaseRecordQueryFragment_pad.this.adapter.markNoRecords();
                                BaseRecordQueryFragment_pad.this.emptyText.setText(R.string.play_module_media_play_no_record_here);
                            }
                            LogUtils.debug(BaseRecordQueryFragment_pad.this.tag, "queryLocalBATCH" + BaseRecordQueryFragment_pad.this.adapter.getLocalCount());
                            BaseRecordQueryFragment_pad.this.stopLoading();
                            break;
                        }
                        // What value 2 is the failure path; the empty-view text and icon are
                        // changed only in the public stage, and each known code in arg1 picks its
                        // own message and picture.
                        case 2:
                            BaseRecordQueryFragment_pad.this.stopLoading();
                            if (BaseRecordQueryFragment_pad.this.adapter.isPublicStage())
                            {
                                if (BaseRecordQueryFragment_pad.this.adapter.hasNoRecords()) {
                                    BaseRecordQueryFragment_pad.this.adapter.markNoRecords();
                                }
                                // Any code that matches none of the listed values falls through to
                                // the generic "query failed" text and the default picture.
                                if (12 == message.arg1)
                                {
                                    BaseRecordQueryFragment_pad.this.emptyText.setText(R.string.mobile_common_bec_common_network_unusual);
                                    BaseRecordQueryFragment_pad.this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_module_common_defaultpage_nonetwork, 0, 0);
                                }
                                else if (11 == message.arg1)
                                {
                                    BaseRecordQueryFragment_pad.this.emptyText.setText(R.string.mobile_common_bec_common_timeout);
                                    BaseRecordQueryFragment_pad.this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_module_common_defaultpage_nonetwork, 0, 0);
                                }
                                else if (4 == message.arg1)
                                {
                                    BaseRecordQueryFragment_pad.this.emptyText.setText(R.string.mobile_common_bec_common_forbidden);
                                    BaseRecordQueryFragment_pad.this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_module_common_pic_noauth, 0, 0);
                                }
                                else if (14700 == message.arg1)
                                {
                                    BaseRecordQueryFragment_pad.this.emptyText.setText(R.string.mobile_common_bec_no_such_medium_error);
                                    BaseRecordQueryFragment_pad.this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_module_devicemanage_icon_notfcard, 0, 0);
                                }
                                else if (3009 == message.arg1)
                                {
                                    BaseRecordQueryFragment_pad.this.emptyText.setText(R.string.mobile_common_bec_device_offline);
                                    BaseRecordQueryFragment_pad.this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_module_devicemanage_icon_notfcard, 0, 0);
                                }
                                else
                                {
                                    BaseRecordQueryFragment_pad.this.emptyText.setText(R.string.play_module_alarm_video_record_query_failed);
                                    BaseRecordQueryFragment_pad.this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cloudstorage_body_picture_bg, 0, 0);
                                }
                            }
                            LogUtils.debug(BaseRecordQueryFragment_pad.this.tag, "querylocalEXCEPT" + BaseRecordQueryFragment_pad.this.adapter.getLocalCount());
                            break;
                        default:
                            break;
                    }
                    // Chains another load automatically only when the setting service's load mode
                    // is 1; with any other mode the user must pull up again.
                    if ((autoLoadMore) && (AppSession.getSettingService().getLoadMode() == 1)) {
                        BaseRecordQueryFragment_pad.this.loadMoreRecords(true);
                    }
                }
            };
            RecordQuery recordQuery = new RecordQuery();
            recordQuery.setDeviceSnCode(snCode);
            // channelIndex must be a decimal integer string; Integer.valueOf throws on null or
            // non-numeric text before the request is sent.
            recordQuery.setChannelId(Integer.valueOf(channel).intValue());
            recordQuery.setBeginTime(start);
            recordQuery.setEndTime(end);
            recordQuery.setRecordType(type.getDescription());
            AppSession.getCloudRecordService().queryLocalRecords(recordQuery, this.queryCallback);
            return;
        }
        // Fallback when no local query is allowed; the no-authority picture is the default and is
        // replaced only for the "no records" message.
        int textRes;
        int iconRes = R.drawable.play_module_common_pic_noauth;
        // Cloud alarm and head-detect types report "no authority" only when both video and manage
        // permissions are missing; losing just one still counts as "no records".
        if (((this.queryType == RecordEntity.RecordType.CloudAlarmMsg) || (this.queryType == RecordEntity.RecordType.CloudHeaderDetect)) && (!this.hasVideoRecordAuthority) && (!this.hasCloudManageAuthority))
        {
            textRes = R.string.play_module_common_no_authority;
        }
        else if ((this.queryType == RecordEntity.RecordType.DeviceAll) && (!this.hasLocalRecordAuthority))
        {
            textRes = R.string.play_module_common_no_authority;
        }
        else
        {
            iconRes = R.drawable.cloudstorage_body_picture_bg;
            textRes = R.string.play_module_media_play_no_record_here;
        }
        // The message is shown only if nothing at all is loaded yet; otherwise the rows already on
        // screen stay and loading simply ends.
        if ((this.adapter.isPublicStage()) && (this.adapter.hasNoRecords()))
        {
            this.adapter.markNoRecords();
            this.emptyText.setText(textRes);
            this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
        LogUtils.debug(this.tag, "queryLocalBATCH" + this.adapter.getLocalCount());
        stopLoading();
    }

    /**
     * Queries private cloud records for the range; its replies can hand control to the local
     * query, so one user action may run several requests one after another.
     */
    private void queryPrivateCloudRecords(long start, long end, String snCode, String channel, RecordEntity.RecordType type)
    {
        cancelRequest(this.queryCallback);
        this.queryCallback = new LoadCallback()
        {
            @Override
            public void onResult(Message message)
            {
                if (!BaseRecordQueryFragment_pad.this.isFragmentReady()) {
                    return;
                }
                if (isCanceled()) {
                    return;
                }
                // On refresh, stale private rows are removed before the new batch is added; the
                // adapter is not null-checked here, because isFragmentReady() above already
                // requires it.
                if ((BaseRecordQueryFragment_pad.this.refreshView != null) && (BaseRecordQueryFragment_pad.this.refreshing) && (!BaseRecordQueryFragment_pad.this.adapter.isPrivateFinished())) {
                    BaseRecordQueryFragment_pad.this.adapter.clearPrivateRecords();
                }
                switch (message.what)
                {
                    case 1:
                    case 3:
                    {
                        List resultList = (List) message.obj;
                        if ((resultList != null) && (!resultList.isEmpty()))
                        {
                            BaseRecordQueryFragment_pad.this.adapter.addRecords(resultList, RecordEntity.RecordSource.PrivateCloud);
                            BaseRecordQueryFragment_pad.this.gridView.smoothScrollBy(1, 10);
                            BaseRecordQueryFragment_pad.this.gridView.smoothScrollBy(-1, 10);
                            BaseRecordQueryFragment_pad.this.setStartTimeFromRecords(resultList);
                            BaseRecordQueryFragment_pad.this.stopLoading();
                        }
                        else if (!BaseRecordQueryFragment_pad.this.adapter.isPublicStage())
                        {
                            // An empty batch outside the public stage ends paging; in the public
                            // stage the code instead moves on to local records.
                            BaseRecordQueryFragment_pad.this.adapter.setHasMore(false);
                            BaseRecordQueryFragment_pad.this.stopLoading();
                        }
                        else
                        {
                            // An empty private reply in the public stage starts the local query
                            // for the same day range, which shows the empty message if that is
                            // empty too.
                            BaseRecordQueryFragment_pad.this.reloadLocalRecords();
                        }
                        LogUtils.debug(BaseRecordQueryFragment_pad.this.tag, "queryprivateBATCH" + BaseRecordQueryFragment_pad.this.adapter.getPrivateCount());
                        break;
                    }
                    case 2:
                        // A failure after private results were already exhausted still moves on to
                        // local records; otherwise the error is shown as a toast, and the empty
                        // view is left unchanged.
                        if ((BaseRecordQueryFragment_pad.this.adapter != null) && (BaseRecordQueryFragment_pad.this.adapter.isPrivateFinished()))
                        {
                            BaseRecordQueryFragment_pad.this.reloadLocalRecords();
                        }
                        else
                        {
                            BaseRecordQueryFragment_pad.this.stopLoading();
                            // Each known code in arg1 selects a specific toast; any other code
                            // shows the generic "query failed" message.
                            if (12 == message.arg1) {
                                BaseRecordQueryFragment_pad.this.showToastRes(R.string.mobile_common_bec_common_network_unusual, 0);
                            } else if (4 == message.arg1) {
                                BaseRecordQueryFragment_pad.this.showToastRes(R.string.mobile_common_bec_common_forbidden, 0);
                            } else if (11 == message.arg1) {
                                BaseRecordQueryFragment_pad.this.showToastRes(R.string.mobile_common_bec_common_timeout, 0);
                            } else if (14700 == message.arg1) {
                                BaseRecordQueryFragment_pad.this.showToastRes(R.string.mobile_common_bec_no_such_medium_error, 0);
                            } else if (3009 == message.arg1) {
                                BaseRecordQueryFragment_pad.this.showToastRes(R.string.mobile_common_bec_device_offline, 0);
                            } else {
                                BaseRecordQueryFragment_pad.this.showToastRes(R.string.play_module_alarm_video_record_query_failed, 0);
                            }
                        }
                        LogUtils.debug(BaseRecordQueryFragment_pad.this.tag, "queryprivateEXCEPT" + BaseRecordQueryFragment_pad.this.adapter.getPrivateCount());
                        break;
                    default:
                        break;
                }
            }
        };
        RecordQuery recordQuery = new RecordQuery();
        recordQuery.setDeviceSnCode(snCode);
        recordQuery.setChannelId(Integer.valueOf(channel).intValue());
        recordQuery.setBeginTime(start);
        recordQuery.setEndTime(end);
        recordQuery.setRecordType(type.getDescription());
        AppSession.getCloudRecordService().queryPrivateRecords(recordQuery, this.queryCallback);
    }

    /**
     * Shown when several records are selected and at least one is downloading; deleting them goes
     * ahead only if the user confirms anyway.
     */
    private void showDeleteConflictDialog(final List<RecordEntity> recordList)
    {
        dismissDialog();
        this.dialog = new LCAlertDialog.Builder(getActivity())
                .setTitleRes(R.string.common_msg_title)
                .setMessage(getResources().getString(R.string.play_module_delete_all_conflict))
                .setNegativeButton(R.string.mobile_common_cancel, new LCAlertDialog.OnClickListener()
                {
                    // Cancel does nothing beyond closing the dialog; the selection and the records
                    // stay as they are.
                    @Override
                    public void onClick(LCAlertDialog alertDialog, int which, boolean checked) {}
                })
                .setPositiveButton(R.string.mobile_common_title_del, new LCAlertDialog.OnClickListener()
                {
                    @Override
                    public void onClick(LCAlertDialog alertDialog, int which, boolean checked)
                    {
                        BaseRecordQueryFragment_pad.this.deleteRecords(recordList);
                    }
                }).create();
        this.dialog.show(getFragmentManager(), null);
    }

    @SuppressLint({"HandlerLeak"})
    private void deleteAllRecords()
    {
        // Deletes every record of the selected day in one service call; it is used when the whole
        // grid is selected, and it replaces any pending single delete.
        cancelRequest(this.deleteCallback);
        this.deleteCallback = new LoadCallback()
        {
            @Override
            public void onResult(Message message)
            {
                if (!BaseRecordQueryFragment_pad.this.isFragmentReady()) {
                    return;
                }
                if (isCanceled()) {
                    return;
                }
                BaseRecordQueryFragment_pad.this.dismissProgressDialog();
                if (message.what == 1)
                {
                    if (((Boolean) message.obj).booleanValue())
                    {
                        // A copy of the calendar is sent, so a receiver that changes it cannot
                        // move this screen's selected day.
                        CalendarUtils.notifyRecordsDeleted((Calendar) BaseRecordQueryFragment_pad.this.calendar.clone());
                        BaseRecordQueryFragment_pad.this.showToast(BaseRecordQueryFragment_pad.this.getResources().getString(R.string.play_module_delete_success), 20000);
                        return;
                    }
                    BaseRecordQueryFragment_pad.this.showToastRes(R.string.play_module_delete_failed, 0);
                    return;
                }
                String errorMessage = ErrorMessages.getErrorMessage(message.arg1, BaseRecordQueryFragment_pad.this.getActivity());
                BaseRecordQueryFragment_pad.this.showToast(errorMessage, 0);
            }
        };
        showProgressDialog(R.string.common_msg_wait, false);
        // The day bounds come from getSelectedDate(), which creates a calendar if none exists, so
        // this call always has a date.
        AppSession.getCloudRecordService().deleteDayRecords(this.deviceSnCode, this.channelIndex, this.queryType, getDayStartMillis(), getDayEndMillis(), this.deleteCallback);
    }

    /**
     * End of the selected day at 23:59:59.000 local time; the clone keeps the shared calendar
     * unchanged.
     */
    private long getDayEndMillis()
    {
        Calendar dayEnd = (Calendar) getSelectedDate().clone();
        dayEnd.set(Calendar.HOUR_OF_DAY, 23);
        dayEnd.set(Calendar.MINUTE, 59);
        dayEnd.set(Calendar.SECOND, 59);
        dayEnd.set(Calendar.MILLISECOND, 0);
        return dayEnd.getTimeInMillis();
    }

    /**
     * Start of the selected day at 00:00:00.000 local time, for example 14:30 on the selected day
     * becomes midnight of that same day.
     */
    private long getDayStartMillis()
    {
        Calendar dayStart = (Calendar) getSelectedDate().clone();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        return dayStart.getTimeInMillis();
    }

    // public records are exhausted: show the empty view or move on to the other sources
    private void handleNoMoreRecords()
    {
        // With nothing loaded, the grid is swapped for the empty view; that call also dismisses
        // the wait dialog.
        if (this.adapter.hasNoRecords())
        {
            setEmptyViewVisible(true);
            return;
        }
        // Clearing both flags stops public paging, so a later pull-up finds hasMore false and only
        // closes the footer.
        this.canLoadMore = false;
        this.adapter.setHasMore(false);
        stopLoading();
        // setLoading(true) here matches the full-page branch, so subclasses see the same state
        // once a public load has settled.
        setLoading(true);
    }

    /**
     * Starts the local query from the beginning of the selected day, the last step of the public,
     * private, local chain.
     */
    private void reloadLocalRecords()
    {
        if (showEmptyIfNotReady()) {
            return;
        }
        // A wait dialog and a clear of local rows happen only when no pull gesture is running;
        // during a pull, the reply clears the rows itself because refreshing is set.
        if ((this.refreshView != null) && (!this.refreshView.isRefreshing()))
        {
            showProgressDialog(R.string.common_msg_wait, false);
            if (this.adapter != null) {
                this.adapter.clearLocalRecords();
            }
        }
        // Resets both bounds to the whole day, undoing any narrowing left by earlier paging.
        if (this.calendar != null) {
            setDayRange(this.calendar);
        }
        // Uses the day bounds set above, not the start and end a caller might have moved.
        queryLocalRecords(this.startTime, this.endTime, this.deviceSnCode, this.channelIndex, this.queryType);
    }

    /**
     * Starts the private query from the beginning of the day; queryPublicCloudRecords calls it
     * when the public source does not apply.
     */
    private void reloadPrivateRecords()
    {
        if (showEmptyIfNotReady()) {
            return;
        }
        if ((this.refreshView != null) && (!this.refreshView.isRefreshing()))
        {
            showProgressDialog(R.string.common_msg_wait, false);
            if (this.adapter != null) {
                this.adapter.clearPrivateRecords();
            }
        }
        if (this.calendar != null) {
            setDayRange(this.calendar);
        }
        // hasMore is set back to true so the private and local stages can page again after the
        // public stage switched it off.
        if (this.adapter != null) {
            this.adapter.setHasMore(true);
        }
        queryPrivateCloudRecords(this.startTime, this.endTime, this.deviceSnCode, this.channelIndex, this.queryType);
    }

    /**
     * Cancels both the delete and the query callbacks; called before a new day or reload, and on
     * destroy, so no late reply changes the grid.
     */
    private void cancelPendingQueries()
    {
        cancelRequest(this.deleteCallback);
        cancelRequest(this.queryCallback);
    }

    /**
     * Must run after the views and the adapter exist; every button and the date title route to
     * this fragment's onClick, which a subclass implements.
     */
    private void bindListeners()
    {
        // The whole date title row is made clickable, not only the date text inside it.
        this.dateSelectTitle.setClickable(true);
        this.dateSelectTitle.setOnClickListener(this);
        this.gridView.setOnItemClickListener(this.itemClickListener);
        this.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A long press on a record starts edit mode; the adapter reports the mode to
                // onEditModeChanged.
                BaseRecordQueryFragment_pad.this.setEditMode(true);
                return true;
            }
        });
        this.lastDayButton.setOnClickListener(this);
        this.nextDayButton.setOnClickListener(this);
        this.chooseDateText.setOnClickListener(this);
        this.shareLayout.setOnClickListener(this);
        this.downloadLayout.setOnClickListener(this);
        this.deleteLayout.setOnClickListener(this);
    }

    /**
     * Makes this fragment receive the adapter's selection, edit-mode, download and empty-state
     * callbacks.
     */
    private void registerAdapterCallback()
    {
        if (this.adapter != null) {
            this.adapter.setRecordListener(this);
        }
    }

    /**
     * Subclasses inflate the layout; it must contain every view id that onCreateView looks up, or
     * the casts below fail.
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * Ends every kind of waiting at once: the refreshing flag, the pull header or footer, and the
     * modal wait dialog.
     */
    protected void stopLoading()
    {
        this.refreshing = false;
        this.refreshView.onRefreshComplete();
        dismissProgressDialog();
    }

    /**
     * Adapter callback whenever the selection changes size.
     */
    @Override
    public void onSelectedCountChanged(int selectedCount)
    {
        // Share is enabled only for exactly one selected record, for example 1 enables it and 2
        // disables it again.
        ClickUtils.setViewsEnabled(selectedCount == 1, new View[]{this.shareLayout});
        // Download and delete need at least one selected record and the cloud manage permission.
        ClickUtils.setViewsEnabled(selectedCount != 0 && this.hasCloudManageAuthority, this.downloadLayout, this.deleteLayout);
    }

    /**
     * First step of the load chain: a public query for the CloudAlarmMsg and CloudHeaderDetect
     * types, or a direct hand-off to private records.
     */
    public void queryPublicCloudRecords(long start, long end, String snCode, String channel, RecordEntity.RecordType type)
    {
        cancelRequest(this.queryCallback);
        // && binds tighter than ||, so this reads (not a cloud type) or (no video and no manage
        // permission); only a cloud type with at least one of the two permissions queries public
        // records.
        if ((this.queryType != RecordEntity.RecordType.CloudAlarmMsg) && (this.queryType != RecordEntity.RecordType.CloudHeaderDetect) || (!this.hasVideoRecordAuthority) && (!this.hasCloudManageAuthority))
        {
            reloadPrivateRecords();
            return;
        }
        this.queryCallback = new LoadCallback()
        {
            @Override
            public void onResult(Message message)
            {
                if (!BaseRecordQueryFragment_pad.this.isFragmentReady()) {
                    return;
                }
                if (isCanceled()) {
                    return;
                }
                // During a refresh, stale public rows are dropped before the reply's batch is
                // added, so a pull-down replaces the list.
                if ((BaseRecordQueryFragment_pad.this.refreshView != null) && (BaseRecordQueryFragment_pad.this.refreshing) && (BaseRecordQueryFragment_pad.this.adapter != null) && (!BaseRecordQueryFragment_pad.this.adapter.isPublicFinished())) {
                    BaseRecordQueryFragment_pad.this.adapter.clearPublicRecords();
                }
                switch (message.what)
                {
                    case 1:
                    case 3:
                    {
                        List resultList = (List) message.obj;
                        if ((resultList != null) && (!resultList.isEmpty()))
                        {
                            BaseRecordQueryFragment_pad.this.adapter.addRecords(resultList, RecordEntity.RecordSource.PublicCloud);
                            BaseRecordQueryFragment_pad.this.gridView.smoothScrollBy(1, 10);
                            BaseRecordQueryFragment_pad.this.gridView.smoothScrollBy(-1, 10);
                            // only a full page of 30 records means more may follow
                            if (resultList.size() != 30)
                            {
                                // A short page such as 12 records means the range is exhausted, so
                                // paging stops or the empty view is shown.
                                BaseRecordQueryFragment_pad.this.handleNoMoreRecords();
                            }
                            else
                            {
                                // stopLoading() clears refreshing, so later pages of the same
                                // refresh append instead of clearing.
                                BaseRecordQueryFragment_pad.this.stopLoading();
                                // Public pages are read from the end of the day backwards; a last
                                // record beginning at 10:00:00.000 moves endTime to 09:59:59.000
                                // for the next page.
                                BaseRecordQueryFragment_pad.this.setEndTimeFromRecords(resultList);
                                BaseRecordQueryFragment_pad.this.setLoading(true);
                            }
                        }
                        else
                        {
                            BaseRecordQueryFragment_pad.this.handleNoMoreRecords();
                        }
                        // Runs after either branch above, so an empty public day always ends with
                        // the no-record text and picture.
                        if (BaseRecordQueryFragment_pad.this.adapter.hasNoRecords())
                        {
                            BaseRecordQueryFragment_pad.this.adapter.markNoRecords();
                            BaseRecordQueryFragment_pad.this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cloudstorage_body_picture_bg, 0, 0);
                            BaseRecordQueryFragment_pad.this.emptyText.setText(R.string.play_module_media_play_no_record_here);
                        }
                        break;
                    }
                    // On failure the empty view is marked only if nothing was loaded; otherwise
                    // the rows already loaded stay visible, and only the text behind them changes.
                    case 2:
                        BaseRecordQueryFragment_pad.this.stopLoading();
                        // The null check matters less here than it looks, because
                        // isFragmentReady() already required an adapter.
                        if ((BaseRecordQueryFragment_pad.this.adapter != null) && (BaseRecordQueryFragment_pad.this.adapter.hasNoRecords())) {
                            BaseRecordQueryFragment_pad.this.adapter.markNoRecords();
                        } else {
                            BaseRecordQueryFragment_pad.this.setLoading(true);
                        }
                        // The public branch knows fewer codes than the local one; any unmatched
                        // code shows the generic "query failed" text.
                        if (12 == message.arg1)
                        {
                            BaseRecordQueryFragment_pad.this.emptyText.setText(R.string.mobile_common_bec_common_network_unusual);
                            BaseRecordQueryFragment_pad.this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_module_common_defaultpage_nonetwork, 0, 0);
                        }
                        else if (11 == message.arg1)
                        {
                            BaseRecordQueryFragment_pad.this.emptyText.setText(R.string.mobile_common_bec_common_timeout);
                            BaseRecordQueryFragment_pad.this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_module_common_defaultpage_nonetwork, 0, 0);
                        }
                        else if (4 == message.arg1)
                        {
                            BaseRecordQueryFragment_pad.this.emptyText.setText(R.string.mobile_common_bec_common_forbidden);
                            BaseRecordQueryFragment_pad.this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_module_common_pic_noauth, 0, 0);
                        }
                        else
                        {
                            BaseRecordQueryFragment_pad.this.emptyText.setText(R.string.play_module_alarm_video_record_query_failed);
                            BaseRecordQueryFragment_pad.this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cloudstorage_body_picture_bg, 0, 0);
                        }
                        LogUtils.debug(BaseRecordQueryFragment_pad.this.tag, "querypublicEXCEPT" + BaseRecordQueryFragment_pad.this.adapter.getPublicCount());
                        break;
                    default:
                        break;
                }
            }
        };
        RecordQuery recordQuery = new RecordQuery();
        recordQuery.setDeviceSnCode(snCode);
        recordQuery.setChannelId(Integer.valueOf(channel).intValue());
        recordQuery.setBeginTime(start);
        recordQuery.setEndTime(end);
        // A next-record id of -1 is sent with every public query; paging is driven by endTime
        // instead.
        recordQuery.setNextRecordId(-1L);
        recordQuery.setRecordType(type.getDescription());
        AppSession.getCloudRecordService().queryPublicRecords(recordQuery, this.queryCallback);
    }

    /**
     * Pull-down restarts the whole chain for the selected day from the public stage.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshBase)
    {
        this.refreshing = true;
        // Passing true keeps the pull header in charge of the loading indicator instead of a modal
        // wait dialog.
        reloadRecords(true);
    }

    /**
     * Pull-up continues from the current source and position rather than restarting.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshBase)
    {
        loadMoreRecords(true);
    }

    /**
     * Closes the dialog only while it is visible; a hidden dialog keeps its reference until the
     * next one replaces it.
     */
    protected void dismissDialog()
    {
        // dismissAllowingStateLoss avoids an exception when dismissing after the activity state
        // has been saved.
        if ((this.dialog != null) && (this.dialog.isVisible()))
        {
            this.dialog.dismissAllowingStateLoss();
            this.dialog = null;
        }
    }

    /**
     * Subclasses return the adapter for their record type; it is created once per root view in
     * onCreateView.
     */
    public abstract CloudRecordQueryAdapter createAdapter();

    @Override
    public void onEditModeChanged(boolean editMode) {}

    @Override
    public void onSelectAllChanged(boolean selectAll) {}

    @Override
    public void onDownloadStateChanged(boolean downloading) {}

    /**
     * The adapter's report of an empty or non-empty list directly switches between the grid and
     * the empty view.
     */
    @Override
    public void onEmptyStateChanged(boolean empty)
    {
        setEmptyViewVisible(empty);
    }

    /**
     * Null-tolerant, so callers can cancel callbacks that were never created.
     */
    protected void cancelRequest(LoadCallback callback)
    {
        if (callback != null) {
            callback.cancel();
        }
    }

    /**
     * Asks before deleting the captured selection; the choice between a whole-day delete and a
     * per-record delete is made only when the user confirms.
     */
    protected void confirmDeleteRecords(final ArrayList<RecordEntity> recordList)
    {
        dismissDialog();
        this.dialog = new LCAlertDialog.Builder(getActivity()).setTitleRes(R.string.play_module_alarm_video_records_delete_tip).setPositiveButton(R.string.mobile_common_title_del, new LCAlertDialog.OnClickListener()
        {
            @Override
            public void onClick(LCAlertDialog alertDialog, int which, boolean checked)
            {
                // With every record selected and more than one record, the whole day is deleted in
                // one request; a single selected record always goes through the per-record delete.
                if ((BaseRecordQueryFragment_pad.this.adapter != null) && (BaseRecordQueryFragment_pad.this.adapter.isAllSelected()) && (recordList.size() != 1))
                {
                    BaseRecordQueryFragment_pad.this.deleteAllRecords();
                    return;
                }
                BaseRecordQueryFragment_pad.this.deleteRecords(recordList);
            }
        }).setNegativeButton(R.string.mobile_common_cancel, null).create();
        this.dialog.show(getFragmentManager(), null);
    }

    /**
     * False when no adapter exists yet, so callers need no separate null check.
     */
    protected boolean isAdapterInEditMode()
    {
        return (this.adapter != null) && (this.adapter.isEditMode());
    }

    /**
     * Each reply callback checks this first; an attached fragment with an adapter is the minimum
     * state in which the grid can be updated.
     */
    protected boolean isFragmentReady()
    {
        return (getActivity() != null) && (isAdded()) && (this.adapter != null);
    }

    /**
     * Same year, month and day of month.
     */
    protected boolean isSameDay(Calendar other)
    {
        Calendar selected = this.calendar;
        return (selected.get(Calendar.YEAR) == other.get(Calendar.YEAR)) && (selected.get(Calendar.MONTH) == other.get(Calendar.MONTH)) && (selected.get(Calendar.DATE) == other.get(Calendar.DATE));
    }

    /**
     * Returns true and fills the empty text with "no records" when there is no adapter or no
     * activity; callers then stop before starting any query.
     */
    protected boolean showEmptyIfNotReady()
    {
        boolean notReady = false;
        // The adapter is cleared only when it exists and the activity is gone; emptyText must
        // already be set, because it is used without a check.
        if ((this.adapter == null) || (getActivity() == null))
        {
            if (this.adapter != null) {
                this.adapter.clear();
            }
            this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cloudstorage_body_picture_bg, 0, 0);
            this.emptyText.setText(R.string.play_module_media_play_no_record_here);
            notReady = true;
        }
        return notReady;
    }

    /**
     * Missing arguments leave all fields at their defaults, including all three permissions set to
     * true.
     */
    protected void readArguments()
    {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        this.channelUuid = arguments.getString("CHANNEL_UUID");
        this.channelIndex = arguments.getString("CHANNEL_INDEX");
        this.deviceSnCode = arguments.getString("DEVICE_SNCODE");
        this.isShareFrom = arguments.getBoolean("issharefrom", false);
        this.hasLocalRecordAuthority = arguments.getBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", true);
        this.hasVideoRecordAuthority = arguments.getBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", true);
        this.hasCloudManageAuthority = arguments.getBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", true);
        // Reads the same argument bundle again, with a default of false.
        this.cloudStorageNotOpen = getArguments().getBoolean("cloud_storage_not_open", false);
        this.parentIndex = arguments.getInt("CLOUD_STORAGE_PARENT_INDEX", 0);
    }

    /**
     * Restarts loading for the selected day from the public stage, after cancelling anything in
     * flight and restoring the full day range.
     */
    protected void reloadRecords(boolean pullRefresh)
    {
        if (showEmptyIfNotReady()) {
            return;
        }
        // The header's refreshing state follows the flag, so a programmatic reload does not show
        // the pull spinner.
        this.refreshView.setRefreshing(pullRefresh);
        if (pullRefresh)
        {
            // stopLoading() here clears leftovers of the previous load; refreshing is set again
            // further down.
            stopLoading();
        }
        else
        {
            showProgressDialog(R.string.common_msg_wait, false);
        }
        // Cancelled before the new query, so replies to the old day or range are ignored by their
        // isCanceled() check.
        cancelPendingQueries();
        if (this.calendar != null) {
            setDayRange(this.calendar);
        }
        // Paging is re-enabled, because a previous load may have set hasMore to false.
        this.adapter.setHasMore(true);
        // Set true so the first reply of each source clears that source's old rows before adding
        // new ones.
        this.refreshing = true;
        setLoading(false);
        this.canLoadMore = true;
        queryPublicCloudRecords(this.startTime, this.endTime, this.deviceSnCode, this.channelIndex, this.queryType);
    }

    /**
     * Writes the identity and permission values under the same keys readArguments() reads.
     */
    protected void saveStateParams(Bundle outState)
    {
        outState.putString("DEVICE_SNCODE", this.deviceSnCode);
        outState.putString("CHANNEL_INDEX", this.channelIndex);
        outState.putString("CHANNEL_UUID", this.channelUuid);
        outState.putBoolean("issharefrom", this.isShareFrom);
        outState.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", this.hasLocalRecordAuthority);
        outState.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", this.hasVideoRecordAuthority);
        outState.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", this.hasCloudManageAuthority);
        outState.putBoolean("cloud_storage_not_open", this.cloudStorageNotOpen);
    }

    /**
     * Sets startTime and endTime to the first and last second of the given day on a copy, so the
     * caller's calendar is not changed.
     */
    protected void setDayRange(Calendar day)
    {
        Calendar dayCalendar = (Calendar) day.clone();
        dayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        dayCalendar.set(Calendar.MINUTE, 0);
        dayCalendar.set(Calendar.SECOND, 0);
        dayCalendar.set(Calendar.MILLISECOND, 0);
        this.startTime = dayCalendar.getTimeInMillis();
        // The end stops at 23:59:59.000, so the last 999 ms of the day are outside the range.
        dayCalendar.set(Calendar.HOUR_OF_DAY, 23);
        dayCalendar.set(Calendar.MINUTE, 59);
        dayCalendar.set(Calendar.SECOND, 59);
        dayCalendar.set(Calendar.MILLISECOND, 0);
        this.endTime = dayCalendar.getTimeInMillis();
    }

    /**
     * Switches between the empty view and the grid; the wait dialog is dismissed in both cases.
     */
    protected void setEmptyViewVisible(boolean visible)
    {
        dismissProgressDialog();
        if (visible)
        {
            this.emptyText.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.refreshView.setVisibility(View.GONE);
            dismissProgressDialog();
            return;
        }
        this.emptyText.setVisibility(View.GONE);
        this.emptyLayout.setVisibility(View.GONE);
        this.refreshView.setVisibility(View.VISIBLE);
    }

    /**
     * Called with false before a request and with true once paging has settled; its effect is
     * defined by the subclass.
     */
    protected abstract void setLoading(boolean loading);

    /**
     * Expects a non-empty list in the order returned by the service; an empty list throws
     * IndexOutOfBoundsException.
     */
    protected void setEndTimeFromRecords(List<RecordEntity> recordList)
    {
        // Example: a last record beginning at 08:30:00.000 gives an endTime of 08:29:59.000, so
        // the next public page excludes that record.
        this.endTime = recordList.get(recordList.size() - 1).getBeginTime() - 1000L;
    }

    /**
     * Switches the screen to a new day: it updates the date label and the next-day button, clears
     * the grid and starts the chain at the public stage.
     */
    protected void setSelectedDate(Calendar date)
    {
        if (showEmptyIfNotReady()) {
            return;
        }
        // A null date keeps the previous day and does not start a query.
        if (date == null) {
            return;
        }
        this.calendar = date;
        LogUtils.debug(this.tag, "Calendar" + date.get(Calendar.DATE));
        // Next-day is enabled only while the date is before today, so the user cannot step into
        // future days.
        ClickUtils.setViewsEnabled(AppInfoUtils.isBeforeToday(date), new View[]{this.nextDayButton});
        String dateText = formatDate(date);
        this.chooseDateText.setText(dateText);
        // The adapter is emptied at once, so the old day's rows are not visible while the new day
        // loads.
        if (this.adapter != null) {
            this.adapter.clear();
        }
        showProgressDialog(R.string.common_msg_wait, false);
        if (this.calendar != null) {
            setDayRange(this.calendar);
        }
        this.adapter.setHasMore(true);
        // Unlike reloadRecords, refreshing stays as it was here; the adapter was already cleared
        // above.
        cancelPendingQueries();
        setLoading(false);
        this.canLoadMore = true;
        queryPublicCloudRecords(this.startTime, this.endTime, this.deviceSnCode, this.channelIndex, this.queryType);
    }

    /**
     * Example: a last record ending at 10:15:00.000 gives a startTime of 10:15:01.000 for the next
     * local or private page; the list must not be empty.
     */
    protected void setStartTimeFromRecords(List<RecordEntity> recordList)
    {
        this.startTime = recordList.get(recordList.size() - 1).getEndTime() + 1000L;
    }

    /**
     * Subscribed on the main thread but does nothing in this class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventOnUI(CalendarSyncEventArgs event) {}

    /**
     * Captures the current selection into records and picks a dialog by its size and by whether
     * any selected file is downloading.
     */
    protected void deleteSelectedRecords()
    {
        this.records = getSelectedRecords();
        if ((this.records == null) || (this.records.size() == 0)) {
            return;
        }
        // With one record that is downloading, the single-file dialog opens with that file, and
        // the user can delete it anyway.
        if (this.records.size() == 1)
        {
            // The download service reports which of the selected records are currently
            // downloading; null or empty means none are.
            List<RecordFile> downloadingFiles = AppSession.getDownloadService().getDownloadingFiles(this.records);
            if ((downloadingFiles != null) && (downloadingFiles.size() != 0)) {
                confirmDeleteRecord(downloadingFiles.get(0));
            } else {
                confirmDeleteRecords(this.records);
            }
        }
        else
        {
            // For a multi-record selection, any downloading record triggers the conflict dialog
            // instead of the normal confirmation.
            List<RecordFile> downloadingFiles = AppSession.getDownloadService().getDownloadingFiles(this.records);
            if ((downloadingFiles != null) && (downloadingFiles.size() != 0)) {
                showDeleteConflictDialog(this.records);
            } else {
                confirmDeleteRecords(this.records);
            }
        }
    }

    /**
     * Always returns a new list, empty when nothing is selected or there is no adapter, so callers
     * can change it freely.
     */
    protected ArrayList<RecordEntity> getSelectedRecords()
    {
        ArrayList<RecordEntity> selected = new ArrayList<>();
        if ((this.adapter != null) && (this.adapter.hasSelected())) {
            selected.addAll(this.adapter.getSelectedRecords());
        }
        return selected;
    }

    /**
     * Lazily creates the calendar for the current moment when it has been cleared, so day-range
     * helpers never see null.
     */
    protected Calendar getSelectedDate()
    {
        if (this.calendar == null) {
            this.calendar = Calendar.getInstance();
        }
        return this.calendar;
    }

    /**
     * Opens the calendar picker; a rapid repeated tap, or a detached fragment, is ignored.
     */
    protected void showCalendarDialog()
    {
        if (CommonUtility.isRapidTap() || getActivity() == null) {
            return;
        }
        // The picker's parameters are written into this fragment's own argument bundle, which is
        // then handed to the dialog.
        Bundle arguments = getArguments();
        arguments.putSerializable("calendar", getSelectedDate());
        arguments.putSerializable("TYPE", this.queryType);
        arguments.putString("DEVICE_SNCODE", this.deviceSnCode);
        arguments.putString("CHANNEL_INDEX", this.channelIndex);
        arguments.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", this.hasLocalRecordAuthority);
        arguments.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", this.hasVideoRecordAuthority);
        arguments.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", this.hasCloudManageAuthority);
        RecordCalendarDialogFragment calendarDialog = RecordCalendarDialogFragment.newInstance(arguments);
        calendarDialog.show(getFragmentManager(), "");
        // The listener is attached after show(); choosing a date reloads this screen through
        // setSelectedDate.
        calendarDialog.setDateListener(new RecordCalendarDialogFragment.OnDateSaveListener()
        {
            @Override
            public void onDateSaved(Calendar date)
            {
                BaseRecordQueryFragment_pad.this.setSelectedDate(date);
            }
        });
    }

    /**
     * Only forwards the mode to the adapter; the adapter reports the change back through
     * onEditModeChanged.
     */
    protected void setEditMode(boolean editMode)
    {
        if (this.adapter != null) {
            this.adapter.setEditMode(editMode);
        }
    }

    /**
     * Key listener registered with the push-event activities in onCreate.
     */
    @Override
    public boolean onBackKey(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        // Always returns false, even after handling the back key, so the activity's own key
        // handling still runs.
        return false;
    }

    /**
     * For parentIndex 1 or 2, nothing happens unless the host activity has the expected type; any
     * other index does nothing.
     */
    public void goBack()
    {
        if (this.parentIndex == 0)
        {
            getFragmentManager().popBackStack();
        }
        else if (this.parentIndex == 1)
        {
            if (getActivity() instanceof CCTVMainActivity) {
                ((CCTVMainActivity) getActivity()).closeCloudStorage();
            }
        }
        else if (this.parentIndex == 2)
        {
            if (getActivity() instanceof PushEventsTabActivity) {
                ((PushEventsTabActivity) getActivity()).switchTab(new int[]{1});
            } else if (getActivity() instanceof DoorPushEventsTabActivity) {
                ((DoorPushEventsTabActivity) getActivity()).backToEventList();
            }
        }
    }

    /**
     * Registers this fragment as the key-down listener when it is hosted by one of the two
     * push-event activities.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        // The return stops the second check, so only one activity registration is made.
        if (getActivity() instanceof PushEventsTabActivity)
        {
            ((PushEventsTabActivity) getActivity()).setKeyDownListener(this);
            return;
        }
        if (getActivity() instanceof DoorPushEventsTabActivity)
        {
            ((DoorPushEventsTabActivity) getActivity()).setKeyDownListener(this);
        }
    }

    /**
     * The view is built once and cached in rootView; later calls return the cached view without
     * creating a new adapter or starting a new query.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Arguments are read on every call, even when the cached view is returned.
        readArguments();
        if ((this.rootView == null) && (getActivity() != null))
        {
            this.rootView = createContentView(inflater, container);
            this.emptyText = (TextView) this.rootView.findViewById(R.id.video_null);
            this.emptyLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_video_null);
            this.refreshView = (PullToRefreshStickyListHeadersGridView) this.rootView.findViewById(R.id.pull_to_refresh_record_grid_view);
            this.refreshView.setVisibility(View.VISIBLE);
            this.refreshView.setOnRefreshListener(this);
            // The grid is the refreshable view inside the pull-to-refresh wrapper, so every
            // GridView call below configures that inner view.
            this.gridView = (GridView) this.refreshView.getRefreshableView();
            this.gridView.setId(520093713);
            // Four columns with 20 dp spacing both ways, converted to pixels for the current
            // screen density.
            this.gridView.setNumColumns(4);
            this.gridView.setCacheColorHint(0);
            this.gridView.setSelector(new ColorDrawable(0));
            this.gridView.setHorizontalSpacing(CommonUtility.dipToPx(getActivity(), 20));
            this.gridView.setVerticalSpacing(CommonUtility.dipToPx(getActivity(), 20));
            this.lastDayButton = (ImageView) this.rootView.findViewById(R.id.tv_last_day);
            this.nextDayButton = (ImageView) this.rootView.findViewById(R.id.tv_next_day);
            this.chooseDateText = (TextView) this.rootView.findViewById(R.id.tv_choose_date);
            this.dateSelectTitle = this.rootView.findViewById(R.id.rll_date_select_title);
            this.shareLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_video_record_social_share);
            this.downloadLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_video_record_down_load);
            this.deleteLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_video_record_delete);
            this.bottomBar = (LinearLayout) this.rootView.findViewById(R.id.ll_video_record_bottom_bar);
            // The adapter is created and hooked to this fragment before it is attached to the grid
            // and before the first query starts.
            this.adapter = createAdapter();
            registerAdapterCallback();
            this.gridView.setAdapter(this.adapter);
            bindListeners();
            // Starts the first load for the day held in calendar, which is the current day unless
            // it was changed before the view was created.
            setSelectedDate(this.calendar);
        }
        return this.rootView;
    }

    /**
     * Cancels pending requests and closes the dialog, so no callback or dialog outlives the
     * fragment.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        cancelPendingQueries();
        dismissDialog();
    }

    /**
     * Download events arrive on a background thread, so the adapter is updated on the UI thread
     * instead.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRecordDownloadState(final RecordDownloadEvent event)
    {
        if (getActivity() == null) {
            return;
        }
        // getActivity() is checked once before posting; the posted code checks the fragment state
        // again, because it may detach before the code runs.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                RecordFile recordFile = event.getRecordFile();
                // The adapter updates the matching record's download state by id, then redraws the
                // grid.
                if (BaseRecordQueryFragment_pad.this.isFragmentReady() && (BaseRecordQueryFragment_pad.this.adapter != null))
                {
                    BaseRecordQueryFragment_pad.this.adapter.updateDownloadState(recordFile.getRecordId());
                    BaseRecordQueryFragment_pad.this.adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Reloads with a wait dialog instead of the pull header whenever a cache-removal event
     * arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveCloudRecordCache(RemoveCacheEvent event)
    {
        reloadRecords(false);
    }

    /**
     * Runs each time the screen returns to the foreground.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // With no cloud storage id in the account service, a CloudStorageEvent is posted with the
        // storage-list flag in its bundle.
        if (TextUtils.isEmpty(AppSession.getAccountService().getCloudStorageId()))
        {
            Bundle bundle = new Bundle();
            bundle.putString("cloud_storage_2page_flag_key", "cloud_storage_storage_list_fragment_flag");
            new CloudStorageEvent("cloud_storage_2page_action", bundle).post();
        }
        // Reloads when the time-format mode changed while the screen was in the background, then
        // stores the new mode so the reload happens only once.
        if (this.lastMode != AppInfoUtils.getTimeFormatMode())
        {
            reloadRecords(true);
            this.lastMode = AppInfoUtils.getTimeFormatMode();
        }
    }

    /**
     * The identity and permission fields are added after the base class has written its own state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        saveStateParams(outState);
    }
}
