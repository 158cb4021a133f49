/*
 * Shows a month calendar for one device channel, marks the days that have recordings and reports
 * the day the user picks. Every month change goes through showDate, which moves the adapter,
 * updates the title and calls queryRecordMarks. That method starts up to three asynchronous mark
 * queries (public cloud, private cloud, local) against a counter set to 3. Each query that
 * completes or is skipped takes one count off, and the last decrement in countDownQuery ORs the
 * stored arrays and hands them to the adapter. Results that come back for a month other than the
 * one shown are ignored, and a loading tag of 1 blocks month changes while queries run.
 */
package com.mm.android.pad.cloudstorage;

import android.os.Bundle;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cloud.storage.CloudQueryCallback;
import com.mm.android.direct.cloud.storage.model.CloudRecordDay;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.entity.RecordEntity;
import com.mm.android.mobilecommon.entity.RecordEntity.RecordType;
import com.mm.android.mobilecommon.utils.AppInfoUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.service.AppSession;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordCalendarFragment_pad extends BaseFragment implements
        View.OnClickListener, CalendarAdapter.OnItemClickListener {
    public static final String TAG = RecordCalendarFragment_pad.class.getSimpleName();

    private View rootView;
    private GridView dateGrid;
    private ImageView titleBack;
    private TextView titleCenter;
    private ImageView lastMonthButton;
    private ImageView nextMonthButton;
    private TextView todayButton;
    private ImageView titleCloseButton;
    private LinearLayout loadingLayout;
    private CalendarAdapter adapter;
    private OnDateSelectedListener dateSelectedListener;
    /**
     * Chooses which queries run: the cloud alarm types ask the public cloud, and DeviceAll asks
     * the private cloud and local storage.
     */
    private RecordEntity.RecordType recordType;
    private String deviceSnCode;
    private String channelIndex;

    /**
     * OR of the three source arrays, built by mergeMasks; null when no source returned data.
     */
    private boolean[] mergedMarks = null;
    /**
     * Per-source results, one flag per day of month. Each stays null if its query was skipped,
     * failed or answered for another month.
     */
    private boolean[] publicCloudMarks = null;
    private boolean[] privateCloudMarks = null;
    private boolean[] localMarks = null;
    /**
     * Counts the queries still outstanding for the displayed month; see queryRecordMarks.
     */
    private final AtomicInteger pendingQueries = new AtomicInteger(0);

    /**
     * These default to true when the argument is missing. They decide which queries run and which
     * toast appears when nothing is marked.
     */
    private boolean hasLocalRecordAuthority = true;
    private boolean hasVideoRecordAuthority = true;
    private boolean hasCloudRecordManageAuthority = true;

    /**
     * Builds year-month-day with the month shifted to 1-based and no zero padding, so
     * Calendar.MONTH 0 and day 5 give year-1-5.
     */
    private StringBuffer formatDate(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        StringBuffer dateString = new StringBuffer();
        dateString.append(year);
        dateString.append("-");
        dateString.append(month + 1);
        dateString.append("-");
        dateString.append(day);
        return dateString;
    }

    /**
     * Reads the same keys that onSaveInstanceState writes; a missing bundle keeps the defaults.
     */
    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            recordType = (RecordEntity.RecordType) arguments.getSerializable("TYPE");
            channelIndex = arguments.getString("CHANNEL_INDEX");
            deviceSnCode = arguments.getString("DEVICE_SNCODE");

            hasLocalRecordAuthority = arguments.getBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", true);
            hasVideoRecordAuthority = arguments.getBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", true);
            hasCloudRecordManageAuthority = arguments.getBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", true);
        }
    }

    /**
     * Toasts are dropped unless the fragment is attached and visible, because query results can
     * arrive after it has left the screen.
     */
    @Override
    protected void showToastWithResId(int resId) {
        if (isAdded() && isVisible()) {
             super.showToastWithResId(resId);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and close both pop one back-stack entry if there is one.
        if (id == R.id.title_back || id == R.id.title_close) {
            int cnt = getFragmentManager().getBackStackEntryCount();
            LogUtils.debug("alarmrecord_." + "fragment", "backStackEntryCount = " + cnt);
            if (cnt > 0) {
                getFragmentManager().popBackStack();
            }
        } else if (id == R.id.iv_last_month) {
            changeMonth(-1);
        } else if (id == R.id.iv_next_month) {
            changeMonth(1);
        } else if (id == R.id.title_today) {
            goToToday();
        }
    }

    private void goToToday() {
        // Does nothing while a query is running (loading tag 1), for taps the helper treats as too
        // rapid, or before the adapter exists.
        if (isAdded() && isVisible() && getActivity() != null
                && (loadingLayout.getTag() == null || ((Integer) loadingLayout.getTag()).intValue() != 1)
                && !CommonUtility.isRapidTap() && adapter != null) {
            Calendar todayCalendar = Calendar.getInstance();

            int year = todayCalendar.get(Calendar.YEAR);
            int month = todayCalendar.get(Calendar.MONTH);
            int day = todayCalendar.get(Calendar.DATE);

            // Jumps to the 1st of the current month, the day the adapter needs to anchor its grid.
            showDate(year, month, 1);
        }
    }

    private void changeMonth(int change) {
        if (isAdded() && isVisible() && getActivity() != null
                && (loadingLayout.getTag() == null || ((Integer) loadingLayout.getTag()).intValue() != 1)
                && !CommonUtility.isRapidTap()) {
            if (adapter == null) {
                return;
            }
            // Cloned because a() returns the adapter's live calendar, and adding to it directly
            // would change the display before setDate runs. Calendar.add rolls the year, so going
            // back from January gives December of the previous year.
            Calendar calendar = (Calendar) adapter.a().clone();
            calendar.add(Calendar.MONTH, change);
            showDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        }
    }

    /**
     * Every month switch ends in a fresh mark query for the new month.
     */
    private void showDate(int year, int monthOfYear, int dayOfMonth) {
        adapter.setDate(year, monthOfYear, dayOfMonth);
        if (nextMonthButton != null) {
            // 当月的时候
            nextMonthButton.setEnabled(AppInfoUtils.isBeforeCurrentMonth(adapter.a()));
        }
        titleCenter.setText(formatDate(adapter.a()));

        queryRecordMarks();
    }

    /**
     * Today and close get their click listener here; the other title views wait for bindListeners,
     * which runs once the adapter exists.
     */
    private void bindViews(View v) {
        titleBack = (ImageView) v.findViewById(R.id.title_back);
        titleCenter = (TextView) v.findViewById(R.id.title_center);
        lastMonthButton = (ImageView) v.findViewById(R.id.iv_last_month);
        nextMonthButton = (ImageView) v.findViewById(R.id.iv_next_month);
        todayButton = (TextView) v.findViewById(R.id.title_today);
        titleCloseButton = (ImageView) v.findViewById(R.id.title_close);
        todayButton.setOnClickListener(this);
        titleCloseButton.setOnClickListener(this);
    }

    private void bindListeners() {
        adapter.setOnItemClickListener(this);
        titleBack.setOnClickListener(this);
        lastMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
        // titleCenter starts disabled in onViewCreated and is enabled when queryRecordMarks runs.
        titleCenter.setOnClickListener(this);
    }

    /**
     * position includes the header row, and getItem maps it back to a day. Days of the
     * neighbouring months are ignored. The fragment requests its own back-stack pop before
     * reporting the date.
     */
    @Override
    public void onItemClick(int position) {
        Object obj = adapter.getItem(position);
        if (obj != null) {
            Calendar date = ((CloudRecordDay)obj).getDate();

            if (date != null && adapter.isInCurrentMonth(date)) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                if (dateSelectedListener != null) {
                    dateSelectedListener.onDateSelected(date);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a dialog theme applied over the activity's context.
        LayoutInflater mLayoutInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),
                R.style.Theme_dialog));
        loadArguments();

        // The view is built once and cached in rootView, so a later call reuses the same widgets;
        // arguments are still re-read on every call.
        if (rootView == null && getActivity() != null) {
            rootView = mLayoutInflater.inflate(R.layout.play_module_view_calendar_recorder_pad, container, false);
            bindViews(rootView);
            dateGrid = (GridView) rootView.findViewById(R.id.grid_date);
            loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys mirror the ones loadArguments reads.
        outState.putSerializable("TYPE", recordType);
        outState.putString("DEVICE_SNCODE", deviceSnCode);
        outState.putString("CHANNEL_INDEX", channelIndex);

        outState.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", hasLocalRecordAuthority);
        outState.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", hasVideoRecordAuthority);
        outState.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", hasCloudRecordManageAuthority);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume all touch events on the root view
                return true;
            }
        });
        // Optional start month. When it is absent, the adapter shows the current month and no mark
        // query runs until the user changes month or taps today.
        Calendar date = (Calendar) (getArguments() == null ? null : getArguments()
                .getSerializable("calendar"));
        adapter = new CalendarAdapter(getActivity(), date);
        // Stays disabled until queryRecordMarks enables it.
        titleCenter.setEnabled(false);
        titleCenter.setText(formatDate(adapter.a()));
        bindListeners();

        if (date != null) {
            showDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1);
        }

        // Attached after showDate has already filled the adapter, so the grid's first draw shows
        // the chosen month.
        dateGrid.setAdapter(adapter);
    }

    /**
     * Year and 1-based month are captured at request time and stored in the callback, so the
     * result can be matched against the month shown when it arrives.
     */
    private void queryPublicCloudMask(String snCode, String channelId) {
        final String deviceSnCode = snCode;
        final String channelIndex = channelId;
        final int year = this.adapter.a().get(Calendar.YEAR);
        final int month = this.adapter.a().get(Calendar.MONTH) + 1;

        LogUtils.debug(TAG, "deviceSnCode:" + deviceSnCode
                + "channelIndex:" + channelIndex
                + ", year:" + year
                + ", month:" + month);

        AppSession.getCloudRecordService().queryRecordDays(deviceSnCode, channelIndex, year, month, this.recordType,
                new RecordQueryCallback(deviceSnCode, channelIndex, year, month) {
                    @Override
                    public void onQueryResult(Message msg) {
                        // Once detached, it returns without counting down.
                        if (getActivity() == null) {
                            LogUtils.warn(TAG, "getRecordPublicCloudMask Activity detached");
                            return;
                        }

                        int currentYear = adapter.a().get(Calendar.YEAR);
                        int currentMonth = adapter.a().get(Calendar.MONTH) + 1;
                        LogUtils.debug(TAG, "getRecordPublicCloudMask year:" + this.year
                                + ",old month:" + this.month
                                + ", new year:" + currentYear
                                + ", new month:" + currentMonth);

                        // A result for a month the user has already left is dropped without
                        // counting down; the newer round has already reset pendingQueries.
                        if (this.year == currentYear && this.month == currentMonth) {
                            // A what of 1 carries the per-day array in obj. Any other value leaves
                            // the mark null but still counts down, so the loading state can end.
                            if (msg.what == 1) {
                                boolean[] publicCloudMasks = (boolean[]) msg.obj;
                                LogUtils.debug(TAG, "getRecordPublicCloudMask get mark: " + (publicCloudMasks == null ? null : Arrays.toString(publicCloudMasks)));
                                publicCloudMarks = publicCloudMasks;
                            } else {
                                LogUtils.debug(TAG, "getRecordPublicCloudMask: msg.arg1:" + msg.arg1);
                            }
                            countDownQuery();
                        }
                    }
                });
    }

    /**
     * The result is as long as the longest non-null input, and each day is marked if any source
     * marks it. Example: public [T,F,F], private null and local [F,T] give [T,T,F]. If all inputs
     * are null or empty, mergedMarks stays null.
     */
    private void mergeMasks(boolean[] publicCloudMasks, boolean[] privateCloudMasks,
                            boolean[] localMasks) {
        LogUtils.debug(TAG, "getRecordPublicCloudMasks clound get mark: " + (publicCloudMasks == null ? null : Arrays.toString(publicCloudMasks)));
        LogUtils.debug(TAG, "getRecordPrivateCloudMasks clound get mark: " + (privateCloudMasks == null ? null : Arrays.toString(privateCloudMasks)));
        LogUtils.debug(TAG, "getRecordlocalMarks clound get mark: " + (localMasks == null ? null : Arrays.toString(localMasks)));
        int length = Math.max(publicCloudMasks == null ? 0 : publicCloudMasks.length,
          Math.max(privateCloudMasks == null ? 0 : privateCloudMasks.length,
          localMasks == null ? 0 : localMasks.length));

        if (length == 0) {
            mergedMarks = null;
            return;
        }

        if (mergedMarks != null) {
            mergedMarks = null;
        }

        mergedMarks = new boolean[length];

        // Public results are copied first; the later sources only turn false entries true.
        if (publicCloudMasks != null) {
            for (int i = 0; i < publicCloudMasks.length; i++) {
                mergedMarks[i] = publicCloudMasks[i];
            }
        }

        if (privateCloudMasks != null) {
            for (int i = 0; i < privateCloudMasks.length; i++) {
                if (!mergedMarks[i] && privateCloudMasks[i]) {
                    mergedMarks[i] = true;
                }
            }
        }

        if (localMasks != null) {
            for (int i = 0; i < localMasks.length; i++) {
                if (!mergedMarks[i] && localMasks[i]) {
                    mergedMarks[i] = true;
                }
            }
        }
    }


    /**
     * Called at the start of each round so arrays from the previous month cannot enter the merge.
     */
    private void resetMarks() {
        mergedMarks = null;
        publicCloudMarks = null;
        privateCloudMarks = null;
        localMarks = null;
    }

    private void queryPrivateCloudMask(String snCode, String channelId) {
        // In local mode the private cloud is not asked, and its slot is released at once.
        if (AppSession.getConfigProvider().isLocalMode()) {
            countDownQuery();
            return;
        }

        final String deviceSnCode = snCode;
        final int year = this.adapter.a().get(Calendar.YEAR);
        final int month = this.adapter.a().get(Calendar.MONTH) + 1;
        final String channelIndex = channelId;

        LogUtils.debug(TAG, "deviceSnCode:" + deviceSnCode + ", year:" + year
                + ", month:" + month);

        // This request takes only the serial code, year and month; the channel is kept in the
        // callback alone.
        AppSession.getCloudRecordService().getRecordPrivateCloudMask(deviceSnCode, year, month, new RecordQueryCallback(
                deviceSnCode, channelIndex, year, month) {
            @Override
            public void onQueryResult(Message msg) {
                if (getActivity() == null) {
                    LogUtils.warn(TAG, "queryPrivateCloudMask Activity detached");
                    return;
                }

                int currentYear = adapter.a().get(Calendar.YEAR);
                int currentMonth = adapter.a().get(Calendar.MONTH) + 1;

                LogUtils.debug(TAG, "getRecordPrivateCloudMask old year:"
                        + this.year + ",old month:" + this.month
                        + ", new year:" + currentYear
                        + ", new month:" + currentMonth);

                if (this.year == currentYear
                        && this.month == currentMonth) {
                    if (msg.what == 1) {
                        boolean[] privateCloudMasks = (boolean[]) msg.obj;
                        LogUtils.debug(TAG, "getRecordPrivateCloudMask clound get mark: "
                                + (privateCloudMasks == null ? null : Arrays.toString(privateCloudMasks)));
                        privateCloudMarks = privateCloudMasks;
                    } else {
                        LogUtils.debug(TAG, "getRecordPrivateCloudMask: msg.arg1:" + msg.arg1);
                    }
                    countDownQuery();
                }
            }
        });
    }

    /**
     * Counter walkthrough: it starts at 3, and a skipped public query takes it to 2. If DeviceAll
     * is skipped too, the direct decrement and countDownQuery take it to 0, and the merge runs at
     * once with no data. Otherwise each running query's callback lowers it by one, and the last
     * one to finish triggers the merge.
     */
    private void queryRecordMarks() {
        // Tag 1 marks a query in progress; changeMonth and goToToday refuse to act until
        // countDownQuery sets it back to 0.
        this.loadingLayout.setTag(Integer.valueOf(1));

        showProgressDialog(getString(R.string.common_msg_wait), false);

        this.resetMarks();

        titleCenter.setEnabled(true);

        String queryChannelIndex = this.channelIndex;
        String queryDeviceSnCode = this.deviceSnCode;

        // one slot each for the public cloud, private cloud and local queries
        pendingQueries.set(3);

        // The public cloud is asked only for the cloud alarm types, and only when the channel has
        // video-record or cloud-manage rights.
        if ((recordType == RecordType.CloudAlarmMsg || recordType == RecordType.CloudHeaderDetect)
                && (hasVideoRecordAuthority || hasCloudRecordManageAuthority)) {
            queryPublicCloudMask(queryDeviceSnCode, queryChannelIndex);
        } else {
            pendingQueries.decrementAndGet();
        }

        // DeviceAll with local rights starts two queries, which use two of the three slots.
        if (recordType == RecordType.DeviceAll && hasLocalRecordAuthority) {
            queryPrivateCloudMask(queryDeviceSnCode, queryChannelIndex);
            queryLocalMask(queryDeviceSnCode, queryChannelIndex);
        } else {
            pendingQueries.decrementAndGet();
            // Both slots are released here, one by the direct decrement and one by countDownQuery,
            // which also finishes the round if no public query is pending.
            countDownQuery();
        }
    }

    /**
     * Follows the same flow as the public query, with the result stored in localMarks.
     */
    private void queryLocalMask(String snCode, String channelId) {
        final String deviceSnCode = snCode;
        final String channelIndex = channelId;
        final int year = this.adapter.a().get(Calendar.YEAR);
        final int month = this.adapter.a().get(Calendar.MONTH) + 1;

        LogUtils.debug(TAG, "deviceSnCode:" + deviceSnCode
                + "channelIndex:" + channelIndex
                + ", year:" + year
                + ", month:" + month);

        AppSession.getCloudRecordService().getRecordLocalMask(deviceSnCode, channelIndex, year, month,
                new RecordQueryCallback(deviceSnCode, channelIndex, year, month) {
                    @Override
                    public void onQueryResult(Message msg) {
                        if (getActivity() == null) {
                            LogUtils.warn(TAG, "getRecordLocalMask Activity detached");
                            return;
                        }

                        int currentYear = adapter.a().get(Calendar.YEAR);
                        int currentMonth = adapter.a().get(Calendar.MONTH) + 1;
                        LogUtils.debug(TAG, "getRecordLocalMask old year:" + this.year
                                + ",old month:" + this.month
                                + ", new year:" + currentYear
                                + ", new month:" + currentMonth);

                        if (this.year == currentYear
                                && this.month == currentMonth) {
                            if (msg.what == 1) {
                                boolean[] localMasks = (boolean[]) msg.obj;
                                LogUtils.debug(TAG, "getRecordLocalMask get mark: " + (localMasks == null ? null : Arrays.toString(localMasks)));
                                localMarks = localMasks;
                            } else {
                                LogUtils.debug(TAG, "getRecordLocalMask: msg.arg1:" + msg.arg1);
                            }
                            countDownQuery();
                        }
                    }
                });
    }

    /**
     * Every completed or skipped query calls this. Only the call that brings the counter to 0 or
     * below merges and updates the grid, so the order in which the sources answer does not matter.
     */
    private void countDownQuery() {
        int finishedCount = pendingQueries.decrementAndGet();
        if (finishedCount > 0) {
            return;
        }

        LogHelper.d(TAG, "searchCountsDown: isAdded ==" + this.isAdded() + " isVisible ==" + this.isVisible(), null);

        mergeMasks(publicCloudMarks, privateCloudMarks, localMarks);

        if (this.adapter != null) {
            // mergedMarks is indexed by day of month minus one, as updateMarks expects.
            this.adapter.updateMarks(mergedMarks);

            // 没有录像
            if (!this.adapter.hasAnyMark()) {
                // When no day is marked, the toast says there is no authority if the relevant
                // query was skipped for lack of rights, and otherwise says there is no record.
                if ((recordType == RecordType.CloudAlarmMsg || recordType == RecordType.CloudHeaderDetect)
                    && !(hasVideoRecordAuthority || hasCloudRecordManageAuthority)) {
                    showToastWithResId(R.string.play_module_common_no_authority);
                } else if (recordType == RecordType.DeviceAll && !hasLocalRecordAuthority) {
                    showToastWithResId(R.string.play_module_common_no_authority);
                } else {
                    showToastWithResId(R.string.play_module_media_play_no_record_here);
                }
            }
        }

        titleCenter.setEnabled(true);
        // Unblocks month navigation and the today button.
        this.loadingLayout.setTag(Integer.valueOf(0));

        dismissProgressDialog();
    }

    /**
     * The listener receives the chosen day after the fragment has requested its own pop.
     */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.dateSelectedListener = listener;
    }

    public interface OnDateSelectedListener {
        public void onDateSelected(Calendar date);
    }

    /**
     * Carries the request's device, channel, year and 1-based month, so each anonymous callback
     * can compare them with the month shown when the result comes back.
     */
    private static abstract class RecordQueryCallback extends CloudQueryCallback{
        protected final String deviceSnCode;
        protected final String channelIndex;
        protected final int year;
        protected final int month;

        public RecordQueryCallback(String deviceSnCode, String channelIndex, int year, int month) {
            this.deviceSnCode = deviceSnCode;
            this.channelIndex = channelIndex;
            this.year = year;
            this.month = month;
        }
    }
}
