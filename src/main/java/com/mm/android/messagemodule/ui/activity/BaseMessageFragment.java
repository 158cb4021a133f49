package com.mm.android.messagemodule.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.messagemodule.MessageModuleResource;
import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.helper.MessageLoader;
import com.mm.android.mobilecommon.base.adapter.CommonSwipeAdapter;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A pull-to-refresh message list: pull down for newer messages, pull up for older ones. The page's
 * layout (getLayoutId) holds the list (message_refresh_list), an empty view (message_empty_layout)
 * and a loading view (message_loading_layout). Results come back as messages: what 1 with the
 * list to show in obj, what 2 with arg1 4003 when there is nothing (more), what 0 with an error
 * code in arg1.
 */
public abstract class BaseMessageFragment<T> extends BaseMvpFragment {
    /** arg1 of a what-2 result: no (more) messages. */
    public static final int NO_MORE = 4003;

    protected PullToRefreshListView refreshView;
    protected CommonSwipeAdapter<T> adapter;
    protected MessageLoader messageLoader = new MessageLoader();
    private View emptyView;
    private View loadingView;

    protected abstract int getLayoutId();

    protected abstract CommonSwipeAdapter<T> createAdapter(ArrayList<T> messages);

    protected abstract void onPullDownToRefresh();

    protected abstract void onPullUpToRefresh();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        refreshView = (PullToRefreshListView) view.findViewById(R.id.message_refresh_list);
        emptyView = view.findViewById(R.id.message_empty_layout);
        loadingView = view.findViewById(R.id.message_loading_layout);
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                BaseMessageFragment.this.onPullDownToRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                BaseMessageFragment.this.onPullUpToRefresh();
            }
        });
        return view;
    }

    /** Shows the messages of a result (obj); pages that add to their adapter in their own way override it. */
    protected void updateMessages(Message msg) {
        if (adapter != null) {
            adapter.addData((List<T>) msg.obj);
            adapter.notifyDataSetChanged();
        }
    }

    protected void handleNewerMessages(Message msg) {
        handleResult(msg, false);
    }

    protected void handleOlderMessages(Message msg) {
        handleResult(msg, true);
    }

    private void handleResult(Message msg, boolean older) {
        refreshView.onRefreshComplete();
        hideLoadingView();
        if (msg.what == 1) {
            if (adapter == null) {
                adapter = createAdapter(new ArrayList<T>((List<T>) msg.obj));
                refreshView.setAdapter(adapter);
            } else {
                // the result is the whole range, so it takes the place of what is shown
                adapter.clearData();
                updateMessages(msg);
            }
            if (adapter.getCount() > 0) {
                showListView();
            } else {
                showEmptyView();
            }
        } else if (msg.what == 2 && msg.arg1 == NO_MORE) {
            if (older) {
                showToast(MessageModuleResource.StringRes.message_message_nomore, 0);
            } else if (adapter == null || adapter.getCount() == 0) {
                showEmptyView();
            }
        } else if (msg.what == 0 && msg.arg1 != 0) {
            showToast(ErrorMessages.getErrorMessage(msg.arg1, getActivity()), 0);
        } else {
            showToast(MessageModuleResource.StringRes.message_message_loadfailed, 0);
        }
    }

    protected void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected void showListView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    protected void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /** Ends a refresh still running, before a new one is asked for. */
    protected void prepareRefresh() {
        if (refreshView != null) {
            refreshView.onRefreshComplete();
        }
    }

    /** Scrolls back to the newest message. */
    protected void resetListState() {
        if (refreshView != null) {
            refreshView.getRefreshableView().setSelection(0);
        }
    }

    /** The progress dialog of the base with this layout as its content. */
    protected void showProgressDialog(int layoutId) {
        showProgressLayout(layoutId);
    }

    @Override
    protected void dismissProgressDialog() {
        super.dismissProgressDialog();
        cancelProgress();
    }
}
