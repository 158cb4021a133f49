/*
 * Shows the pad's local settings screen. onActivityCreated first reads six stored values from
 * LocalConfigManager and then fills the rows, because most of those values are used as positions
 * into string arrays that are read lazily from resources. A tap on the hard-decoding toggle writes
 * its new state straight back to LocalConfigManager. The push tip posts an event of its own. Every
 * other row builds a picker bundle holding a title, item labels, the selected position and an
 * event id, and posts it as a "local_config_setting" SettingEvent. Views are looked up once and
 * cached by id until onDestroyView clears the cache.
 */
package com.mm.android.pad.personcenter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.event.SettingEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.manager.config.LocalConfigManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class UniLocalSettingFragment_pad extends BaseFragment implements View.OnClickListener {
    /**
     * Each option list is read from its string array on the first getValue and reused afterwards,
     * so the first read needs the fragment attached to get resources.
     */
    private final Lazy captureModes = LazyKt.lazy(new CaptureModesProvider());
    private final Lazy denoiseOptions = LazyKt.lazy(new DenoiseOptionsProvider());
    /**
     * Maps a view id to its view for the current view hierarchy; it is created on first use and
     * emptied in onDestroyView.
     */
    private HashMap viewCache;
    private int captureModeIndex;
    private boolean hardDecodingEnabled;
    /**
     * These starting values are all overwritten by loadSettings before initViews reads them.
     */
    private int preplaybackTimeIndex = 2;
    private int ptzStep = 5;
    private int pushTimeIndex = 1;
    private final Lazy pushTimes = LazyKt.lazy(new PushTimesProvider());
    private final Lazy preplaybackTimes = LazyKt.lazy(new PrePlaybackTimesProvider());
    private int denoiseIndex = 5;

    /**
     * Lazy initializer for the capture mode labels; the other three providers below work the same
     * way with their own arrays.
     */
    final class CaptureModesProvider extends Lambda<String[]> implements Function0<String[]> {
        CaptureModesProvider() {
            super(0);
        }

        @Override
        public final String[] invoke() {
            return UniLocalSettingFragment_pad.this.getResources().getStringArray(R.array.local_cfg_capture_mode);
        }
    }

    final class DenoiseOptionsProvider extends Lambda<String[]> implements Function0<String[]> {
        DenoiseOptionsProvider() {
            super(0);
        }

        @Override
        public final String[] invoke() {
            return UniLocalSettingFragment_pad.this.getResources().getStringArray(R.array.local_setting_deniose);
        }
    }

    final class PrePlaybackTimesProvider extends Lambda<String[]> implements Function0<String[]> {
        PrePlaybackTimesProvider() {
            super(0);
        }

        @Override
        public final String[] invoke() {
            return UniLocalSettingFragment_pad.this.getResources().getStringArray(R.array.local_cfg_preplayback_time);
        }
    }

    final class PushTimesProvider extends Lambda<String[]> implements Function0<String[]> {
        PushTimesProvider() {
            super(0);
        }

        @Override
        public final String[] invoke() {
            return UniLocalSettingFragment_pad.this.getResources().getStringArray(R.array.local_cfg_push_time);
        }
    }

    /**
     * Back arrow handler that pops the fragment back stack, returning to the previous screen.
     */
    final class BackClickListener extends Lambda<Unit> implements Function1<View, Unit> {
        BackClickListener() {
            super(1);
        }

        @Override
        public Unit invoke(View view) {
            UniLocalSettingFragment_pad.this.getFragmentManager().popBackStack();
            return Unit.INSTANCE;
        }
    }

    /**
     * Returns the cached view when there is one. When the fragment has no root view it returns
     * null and caches nothing. A lookup that finds no view stores null, so the next call searches
     * again.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Without this, a recreated view hierarchy would get views from the destroyed one.
     */
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void handleMessage(Message message) {
    }

    private final String[] getCaptureModes() {
        return (String[]) this.captureModes.getValue();
    }

    private final String[] getPushTimes() {
        return (String[]) this.pushTimes.getValue();
    }

    private final String[] getPrePlaybackTimes() {
        return (String[]) this.preplaybackTimes.getValue();
    }

    private final String[] getDenoiseOptions() {
        return (String[]) this.denoiseOptions.getValue();
    }

    /**
     * The capture mode, push time, pre-playback time and denoise values are positions into their
     * label arrays, while ptzStep holds the step number itself.
     */
    private final void loadSettings() {
        this.ptzStep = LocalConfigManager.getInstance(getContext()).getPtzStep();
        this.captureModeIndex = LocalConfigManager.getInstance(getContext()).getCaptureMode();
        this.pushTimeIndex = LocalConfigManager.getInstance(getContext()).getPushTime();
        this.preplaybackTimeIndex = LocalConfigManager.getInstance(getContext()).getPrePlaybackTime();
        this.hardDecodingEnabled = LocalConfigManager.getInstance(getContext()).isHardDecoding();
        this.denoiseIndex = LocalConfigManager.getInstance(getContext()).getDenoise();
    }

    /**
     * onActivityCreated runs after onCreateView, so getView is set by now; the settings must load
     * first because initViews indexes the arrays with them.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        loadSettings();
        initViews();
    }

    private final void initViews() {
        // Sets the title text and turns the hidden left image into a back button.
        org.jetbrains.anko.e.b((TextView) findCachedView(com.mm.android.direct.gdmssphone.R.id.title_center), R.string.fun_local_config);
        ImageView imageView = (ImageView) findCachedView(com.mm.android.direct.gdmssphone.R.id.title_left_image);
        imageView.setVisibility(View.VISIBLE);
        org.jetbrains.anko.e.a(imageView, R.drawable.title_btn_back);
        org.jetbrains.anko.b.onClick(imageView, new BackClickListener());
        ((TextView) findCachedView(com.mm.android.direct.gdmssphone.R.id.setting_ptz_value)).setText(String.valueOf(this.ptzStep));
        ((TextView) findCachedView(com.mm.android.direct.gdmssphone.R.id.setting_capture_mode_value)).setText(getCaptureModes()[this.captureModeIndex]);
        ((TextView) findCachedView(com.mm.android.direct.gdmssphone.R.id.setting_push_time_value)).setText(getPushTimes()[this.pushTimeIndex]);
        ((TextView) findCachedView(com.mm.android.direct.gdmssphone.R.id.setting_preplayback_time_value)).setText(getPrePlaybackTimes()[this.preplaybackTimeIndex]);
        ((TextView) findCachedView(com.mm.android.direct.gdmssphone.R.id.setting_denoise_value)).setText(getDenoiseOptions()[this.denoiseIndex]);
        ((ImageView) findCachedView(com.mm.android.direct.gdmssphone.R.id.local_cfg_hard_decoding_checkbox)).setSelected(this.hardDecodingEnabled);
        ((LinearLayout) findCachedView(com.mm.android.direct.gdmssphone.R.id.setting_ptz)).setOnClickListener(this);
        ((LinearLayout) findCachedView(com.mm.android.direct.gdmssphone.R.id.setting_capture_mode)).setOnClickListener(this);
        LinearLayout linearLayout = (LinearLayout) findCachedView(com.mm.android.direct.gdmssphone.R.id.setting_push_time);
        // The push-time row is visible only for the "plus" edition and gone otherwise. It keeps its
        // click listener either way.
        linearLayout.setVisibility(!CommonUtility.getEditionName(linearLayout.getContext()).equals("plus") ? View.GONE : View.VISIBLE);
        linearLayout.setOnClickListener(this);
        ((LinearLayout) findCachedView(com.mm.android.direct.gdmssphone.R.id.setting_preplayback_time)).setOnClickListener(this);
        ((LinearLayout) findCachedView(com.mm.android.direct.gdmssphone.R.id.setting_denoise)).setOnClickListener(this);
        ((ImageView) findCachedView(com.mm.android.direct.gdmssphone.R.id.local_cfg_hard_decoding_checkbox)).setOnClickListener(this);
        ((LinearLayout) findCachedView(com.mm.android.direct.gdmssphone.R.id.setting_push_tip)).setOnClickListener(this);
        ((LinearLayout) findCachedView(com.mm.android.direct.gdmssphone.R.id.setting_push_tip)).setVisibility(Build.VERSION.SDK_INT >= 23 ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is inflated without a parent, and no view is returned when the inflater is
        // null.
        return layoutInflater != null ? layoutInflater.inflate(R.layout.setting_layout_pad, null) : null;
    }

    @Override
    public void onClick(View view) {
        // Flips the toggle: selected starts as true and becomes false when the view is already
        // selected. The new state is then saved. For example, a selected checkbox becomes
        // unselected and setHardDecoding(false) is stored.
        boolean selected = true;
        if (view != null) {
            if (view.getId() == R.id.local_cfg_hard_decoding_checkbox) {
                if (view.isSelected()) {
                    selected = false;
                }
                view.setSelected(selected);
                LocalConfigManager.getInstance(view.getContext()).setHardDecoding(view.isSelected());
            } else if (view.getId() == R.id.setting_push_tip) {
                // Posts the push-tip event with no bundle.
                new SettingEvent("android_push_tip").post();
            } else {
                // All remaining ids go to the picker; an id it does not handle falls into its
                // default branch.
                showOptionPicker(view.getId());
            }
        }
    }

    /**
     * Builds the picker for one row from that row's title, its labels, the current position as the
     * only selected id, and a fixed event id per row. It then posts all of these in one bundle for
     * a listener to show.
     */
    private final void showOptionPicker(int i) {
        // The label list sits in a Ref holder, and every branch adds to the same list.
        Ref.ObjectRef titles = new Ref.ObjectRef();
        titles.element = new ArrayList();
        ArrayList<Integer> selectedIds = new ArrayList<>();
        int eventId;
        String title;
        switch (i) {
            case R.id.setting_capture_mode:
                eventId = 134;
                title = getString(R.string.local_cfg_snapshot_mode);
                selectedIds.add(Integer.valueOf(this.captureModeIndex));
                CollectionsKt.addAll((Collection) (ArrayList) titles.element, getCaptureModes());
                break;
            case R.id.setting_denoise:
                eventId = 139;
                title = getString(R.string.local_setting_denoise);
                selectedIds.add(Integer.valueOf(this.denoiseIndex));
                CollectionsKt.addAll((Collection) (ArrayList) titles.element, getDenoiseOptions());
                break;
            case R.id.setting_preplayback_time:
                eventId = 138;
                title = getString(R.string.local_cfg_preplayback_time);
                selectedIds.add(Integer.valueOf(this.preplaybackTimeIndex));
                CollectionsKt.addAll((Collection) (ArrayList) titles.element, getPrePlaybackTimes());
                break;
            case R.id.setting_push_time:
                eventId = 136;
                title = getString(R.string.local_cfg_push_time);
                selectedIds.add(Integer.valueOf(this.pushTimeIndex));
                CollectionsKt.addAll((Collection) (ArrayList) titles.element, getPushTimes());
                break;
            case R.id.setting_ptz:
                eventId = 132;
                title = getString(R.string.local_cfg_ptz_step);
                // IntRange(1, 8) includes both ends, giving eight labels "1" to "8"; a stored
                // ptzStep of 5 selects position 4.
                for (int step : new IntRange(1, 8)) {
                    ((ArrayList) titles.element).add(String.valueOf(step));
                }
                // Steps are listed from 1, so the selected position is one less.
                selectedIds.add(Integer.valueOf(this.ptzStep - 1));
                break;
            // An unknown id still posts the event, with an empty title, event id 0 and empty
            // lists.
            default:
                title = "";
                eventId = 0;
                break;
        }
        // The keys "title", "item_titles", "item_selected_ids", "eventId" and "fromLocalSetting"
        // make up the bundle that the receiver of "local_config_setting" reads.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putStringArrayList("item_titles", (ArrayList) titles.element);
        bundle.putIntegerArrayList("item_selected_ids", selectedIds);
        bundle.putInt("eventId", eventId);
        bundle.putBoolean("fromLocalSetting", true);
        SettingEvent settingEvent = new SettingEvent("local_config_setting");
        settingEvent.setBundle(bundle);
        settingEvent.post();
    }

    /**
     * Clears the view cache together with the view hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
