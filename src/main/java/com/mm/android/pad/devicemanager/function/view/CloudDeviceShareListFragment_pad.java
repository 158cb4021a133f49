/*
 * Shows the accounts a device is shared with, lets the user cancel a share after a confirmation,
 * and opens the add-share page. The list is loaded through ShareListPresenter on every resume and
 * again when an add_share_account_action event arrives, and it comes back through showShareList.
 * Leaving by the back button posts the current share count so the earlier page can update.
 * Navigation to other pages happens only by posting ActionEvents, never by calling them directly.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.db.entity.SharedAccountEntity;
import com.mm.android.direct.cctv.devicemanager.adapter.ShareListAdapter;
import com.mm.android.direct.cctv.devicemanager.contract.ShareListContract;
import com.mm.android.direct.cctv.devicemanager.presenter.ShareListPresenter;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import java.util.List;

public class CloudDeviceShareListFragment_pad<T extends ShareListContract.Presenter> extends BaseMvpFragment<T>
        implements View.OnClickListener, ShareListAdapter.OnCancelShareListener, ShareListContract.IView {

    /**
     * Created in initData but only attached to the list in showShareList, so the list stays empty
     * until the presenter delivers data.
     */
    private ShareListAdapter adapter;
    private ListView shareList;
    private TextView sharedUserText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_function_share_list_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        TextView nameTv = (TextView) view.findViewById(R.id.title_center);
        nameTv.setText(R.string.device_function_share);
        ImageView backIv = (ImageView) view.findViewById(R.id.title_left_image);
        backIv.setBackgroundResource(R.drawable.title_btn_back);
        backIv.setOnClickListener(this);
        ImageView addIv = (ImageView) view.findViewById(R.id.title_right_image);
        addIv.setBackgroundResource(R.drawable.title_add_btn);
        addIv.setVisibility(View.VISIBLE);
        addIv.setOnClickListener(this);
        sharedUserText = (TextView) view.findViewById(R.id.share_shared_user);
        shareList = (ListView) view.findViewById(R.id.share_list);
    }

    @Override
    protected void initData() {
        // The arguments are handed over before anything asks the presenter for the device or its
        // share list.
        mPresenter.dispatchIntentData(getArguments());
        adapter = new ShareListAdapter(getActivity(), R.layout.device_function_share_list_item_pad, this);
    }

    @Override
    protected void initPresenter() {
        mPresenter = (T) new ShareListPresenter<>(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                goBackWithShareCount();
                break;
            case R.id.title_right_image:
                Bundle args = new Bundle();
                // The add page is opened indirectly: an event carries the device SN, the current
                // share users and a flag that names which page to show.
                args.putString("deviceSN", mPresenter.getDevice().getSN());
                args.putSerializable("shareUsers", mPresenter.getShareUsers());
                args.putString("device_manager_3page_flag_key", "device_manager_cloud_device_add_share_fragment_flag");
                new ActionEvent("device_manager_3page_action", args).post();
                break;
        }
    }

    @Override
    public void onCancelShare(final SharedAccountEntity account) {
        // The dialog cannot be dismissed by back or by an outside touch. Only the confirm button
        // calls cancelShare, with the account captured from this call.
        new CommonAlertDialog.Builder(getActivity())
                .setMessage(R.string.device_function_cancel_share_tips)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int whichButton) {
                        mPresenter.cancelShare(account);
                    }
                })
                .setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int whichButton) {
                    }
                }).show();
    }

    @Override
    public void showShareList(List<SharedAccountEntity> accounts) {
        // The adapter is re-attached on every refresh. The header shows the count out of 6, so two
        // accounts give the label followed by (2/6).
        adapter.setData(accounts);
        shareList.setAdapter(adapter);
        sharedUserText.setText(getString(R.string.device_function_shared_user) + "(" + accounts.size() + "/6)");
    }

    // Reports the current share count to the previous page before leaving
    protected void goBackWithShareCount() {
        // The count comes from the adapter's data, which is the last list shown, and is sent under
        // the key CurrentShareNum.
        Bundle bundle = new Bundle();
        bundle.putInt("CurrentShareNum", adapter.getData().size());
        new ActionEvent("modify_sharelist_size_action", bundle).post();
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the base class tears the fragment down.
        mPresenter.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the list when the user returns from another page,
        // such as the add-share page.
        mPresenter.loadShareList();
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        // super runs first so base event handling is kept; only add_share_account_action triggers
        // a reload here, so a newly added account appears.
        super.onMessageEvent(event);
        if (event instanceof ActionEvent) {
            if ("add_share_account_action".equals(event.getAction())) {
                mPresenter.loadShareList();
            }
        }
    }
}
