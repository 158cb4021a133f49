/*
 * Builds the tab row, the category row and the subscribe button, then shows one child list under a
 * fixed tag in push_center_content. showTab adds each child the first time its tab is chosen and
 * afterwards only hides or shows it, so each list keeps its state across switches. The category is
 * kept in the field and in the shared SelectionHolder; setCategory hands it to the device list
 * directly but rebuilds the cloud page, which reads it only from its arguments.
 */
package com.mm.android.pad.messagecenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.base.selection.SelectionHolder;
import com.mm.android.direct.commonmodule.event.MessageEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.messagemodulepad.ui.MessageCenterFragment_pad;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.service.AppSession;

/**
 * The menu's message page. Its tabs are the device messages (the pushes stored on this tablet,
 * PushFragment_pad) and the cloud messages (the newest cloud alarm of each channel,
 * MessageCenterFragment_pad); without a signed-in cloud account, or with "usca" (a region or
 * build without cloud accounts), only the device messages are offered. A row of categories (all,
 * cameras, door stations, alarm boxes) chooses the devices of both lists, and a subscribe button
 * opens the alarm push subscriptions of the tab's devices. A cloud push opens on the cloud tab,
 * anything else on the device tab; the page's arguments go on to the device messages, which open
 * the push they name.
 */
public class PushCenterFragment_pad extends BaseMvpFragment implements View.OnClickListener {
    public static final int TAB_LOCAL = 0;
    public static final int TAB_CLOUD = 1;
    private static final String LOCAL_TAG = "push_center_local";
    private static final String CLOUD_TAG = "push_center_cloud";

    private View localTab;
    private View cloudTab;
    private View subscribeButton;
    private final View[] categoryViews = new View[4];
    /**
     * -1 before the first showTab, so that call never hits the early return and always builds the
     * first child.
     */
    private int tab = -1;
    private int category;
    private boolean cloudOffered;
    /**
     * Last visibility the device list asked for through show_subscribe_action; true until it says
     * otherwise.
     */
    private boolean localSubscribeShown = true;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_center_fragment_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // Read once here; without it the tab row is hidden and showTab refuses TAB_CLOUD, so the
        // page stays on the device list.
        cloudOffered = !args.getBoolean("usca", false) && AppSession.getAccountService().isLogin();
        localTab = view.findViewById(R.id.push_center_tab_local);
        cloudTab = view.findViewById(R.id.push_center_tab_cloud);
        localTab.setOnClickListener(this);
        cloudTab.setOnClickListener(this);
        view.findViewById(R.id.push_center_tabs).setVisibility(cloudOffered ? View.VISIBLE : View.GONE);
        subscribeButton = view.findViewById(R.id.push_center_subscribe);
        subscribeButton.setOnClickListener(this);
        categoryViews[0] = view.findViewById(R.id.push_center_category_all);
        categoryViews[1] = view.findViewById(R.id.push_center_category_camera);
        categoryViews[2] = view.findViewById(R.id.push_center_category_door);
        categoryViews[3] = view.findViewById(R.id.push_center_category_box);
        for (View categoryView : categoryViews) {
            categoryView.setOnClickListener(this);
        }
        // Starts from the category held by SelectionHolder, so a choice made on an earlier visit
        // is restored and marked.
        category = SelectionHolder.getInstance().getIndex();
        updateCategoryViews();
        // A push opens the cloud tab only when isPushEvent is set and isGoToPushTab is not; for
        // example, both true gives the device tab.
        boolean cloudPush = args.getBoolean("isPushEvent", false) && !args.getBoolean("isGoToPushTab", false);
        showTab(cloudOffered && cloudPush ? TAB_CLOUD : TAB_LOCAL);
    }

    /** The tab on show: TAB_LOCAL or TAB_CLOUD. */
    public int getTab() {
        return tab;
    }

    public void showTab(int which) {
        // Ignores a cloud request without the cloud and a repeat of the tab on show, so clicking
        // the current tab posts no event again.
        if (which == TAB_CLOUD && !cloudOffered || which == tab) {
            return;
        }
        tab = which;
        localTab.setSelected(tab == TAB_LOCAL);
        cloudTab.setSelected(tab == TAB_CLOUD);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment local = getChildFragmentManager().findFragmentByTag(LOCAL_TAG);
        Fragment cloud = getChildFragmentManager().findFragmentByTag(CLOUD_TAG);
        if (tab == TAB_LOCAL) {
            if (cloud != null) {
                transaction.hide(cloud);
            }
            if (local == null) {
                local = new PushFragment_pad();
                // The device list gets a clone of this page's arguments, so the push they name
                // reaches it without sharing this fragment's Bundle.
                local.setArguments(getArguments() == null ? new Bundle() : (Bundle) getArguments().clone());
                transaction.add(R.id.push_center_content, local, LOCAL_TAG);
            } else {
                transaction.show(local);
            }
        } else {
            if (local != null) {
                transaction.hide(local);
            }
            if (cloud == null) {
                transaction.add(R.id.push_center_content, newCloudPage(), CLOUD_TAG);
            } else {
                transaction.show(cloud);
            }
        }
        // commitNow applies the change at once, so later findFragmentByTag calls, for example in
        // setCategory, already see the added child.
        transaction.commitNow();
        // The cloud tab always shows the button; the device tab shows it only while
        // localSubscribeShown is true.
        subscribeButton.setVisibility(tab == TAB_CLOUD || localSubscribeShown ? View.VISIBLE : View.GONE);
        // Posted on every switch to the cloud tab, never for the device tab, with
        // message_cloud_push_empty_fragment_flag under message_3page_flag_key.
        if (tab == TAB_CLOUD) {
            Bundle bundle = new Bundle();
            bundle.putString("message_3page_flag_key", "message_cloud_push_empty_fragment_flag");
            new MessageEvent("message_3page_action", bundle).post();
        }
    }

    private Fragment newCloudPage() {
        Fragment page = new MessageCenterFragment_pad();
        Bundle bundle = new Bundle();
        bundle.putInt("from", category);
        page.setArguments(bundle);
        return page;
    }

    /** Chooses the devices (0 all, 1 cameras, 2 door stations, 3 alarm boxes) of both lists. */
    public void setCategory(int index) {
        if (index == category) {
            return;
        }
        category = index;
        SelectionHolder.getInstance().setIndex(index);
        updateCategoryViews();
        Fragment local = getChildFragmentManager().findFragmentByTag(LOCAL_TAG);
        if (local != null) {
            ((PushFragment_pad) local).setCategory(index);
        }
        // An existing cloud page is swapped for a new one in one transaction; it is hidden when
        // the device tab is on show so it does not cover the device list.
        Fragment cloud = getChildFragmentManager().findFragmentByTag(CLOUD_TAG);
        if (cloud != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(cloud);
            Fragment page = newCloudPage();
            transaction.add(R.id.push_center_content, page, CLOUD_TAG);
            if (tab != TAB_CLOUD) {
                transaction.hide(page);
            }
            transaction.commitNow();
        }
    }

    private void updateCategoryViews() {
        for (int i = 0; i < categoryViews.length; i++) {
            categoryViews[i].setSelected(i == category);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.push_center_tab_local) {
            showTab(TAB_LOCAL);
        } else if (id == R.id.push_center_tab_cloud) {
            showTab(TAB_CLOUD);
        } else if (id == R.id.push_center_subscribe) {
            Bundle bundle = new Bundle();
            // Type 0 asks for the subscriptions of the device messages, 1 for the cloud ones; tab
            // is never -1 here because initView already called showTab.
            bundle.putInt("type", tab == TAB_LOCAL ? 0 : 1);
            bundle.putString("message_3page_flag_key", "message_subscribe_flag");
            new MessageEvent("message_3page_action", bundle).post();
        } else {
            for (int i = 0; i < categoryViews.length; i++) {
                if (categoryViews[i] == v) {
                    setCategory(i);
                }
            }
        }
    }

    /** The device messages tell whether subscribing is offered beside them ("show_subscribe_action"). */
    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        // Only show_subscribe_action events carrying a bundle are used; the flag is read from the
        // key of the same name and defaults to true.
        if (event instanceof MessageEvent && "show_subscribe_action".equals(event.getAction()) && event.getBundle() != null) {
            localSubscribeShown = event.getBundle().getBoolean("show_subscribe_action", true);
            // On the cloud tab the value is only stored and showTab applies it on the way back;
            // the null check covers events arriving before initView.
            if (tab == TAB_LOCAL && subscribeButton != null) {
                subscribeButton.setVisibility(localSubscribeShown ? View.VISIBLE : View.GONE);
            }
        }
    }
}
