/*
 * Lists the rings related to a device and offers three actions: cancel one relation, open the
 * add-ring page, or open the sound settings page. The presenter reloads the rings on each
 * onResume, so the list refreshes when the user comes back from another page. showRingList turns
 * serial numbers into ConnectBellInfo items, with names taken from the current account's
 * DeviceDao. To move to another page, the fragment posts an ActionEvent
 * "device_manager_3page_action" whose bundle names the target page under
 * "device_manager_3page_flag_key".
 */
package com.mm.android.pad.devicemanager.function.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.bean.ConnectBellInfo;
import com.cloud.db.dao.DeviceDao;
import com.mm.android.direct.cctv.devicemanager.adapter.RingAdapter;
import com.mm.android.direct.cctv.devicemanager.contract.AboutRingContract;
import com.mm.android.direct.cctv.devicemanager.presenter.AboutRingPresenter;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.service.AppSession;

import java.util.ArrayList;
import java.util.List;

public class CloudDeviceAboutRingFragment_pad<T extends AboutRingContract.Presenter> extends BaseMvpFragment<T> implements View.OnClickListener, RingAdapter.OnCancelRelationListener, AboutRingContract.View {
    private RingAdapter ringAdapter;
    private ListView ringListView;

    @Override
    protected void initView(View v) {
        ImageView image = (ImageView) v.findViewById(R.id.title_left_image);
        image.setBackgroundResource(R.drawable.title_btn_back);
        image.setOnClickListener(this);
        TextView view = (TextView) v.findViewById(R.id.title_center);
        view.setText(R.string.devcei_function_about_ring);
        v.findViewById(R.id.device_function_ring_sound_config).setOnClickListener(this);
        v.findViewById(R.id.device_function_ring_add_ring).setOnClickListener(this);
        this.ringListView = (ListView) v.findViewById(R.id.device_function_ring_list);
    }

    /**
     * RingAdapter calls this method, because it received this fragment as its listener in
     * initData. Confirming sends a one-element list holding this bell's serial to cancelRelation,
     * and cancelling only closes the dialog.
     */
    @Override
    public void onCancelRelation(final ConnectBellInfo bellInfo) {
        (new CommonAlertDialog.Builder(this.getActivity())).setMessage(R.string.device_function_about_ring_cancel_tips).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                List<String> bells = new ArrayList<>();
                bells.add(bellInfo.getBellSN());
                ((AboutRingContract.Presenter) CloudDeviceAboutRingFragment_pad.this.presenter).cancelRelation(bells);
            }
        }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void showRingList(List<String> bells) {
        // Blank serials are skipped. An empty input still sets an empty list, so the adapter
        // clears.
        List<ConnectBellInfo> loads = new ArrayList<>();
        if (bells.size() > 0) {
            for (int i = 0; i < bells.size(); ++i) {
                ConnectBellInfo bell = new ConnectBellInfo();
                if (!TextUtils.isEmpty(bells.get(i))) {
                    // Looks up each serial in the device database of the current account to get
                    // the name to show.
                    DeviceDao dao = DeviceDao.getInstance(this.getActivity(), AppSession.getAccountService().getUsername(3));
                    bell.setBellSN(bells.get(i));
                    bell.setBellName(dao.getDeviceBySN(bells.get(i)).getDeviceName());
                    loads.add(bell);
                }
            }
        }

        // The adapter comes from initData and the rings load in onResume, so it exists by the time
        // this runs.
        this.ringAdapter.setData(loads);
        this.ringListView.setAdapter(this.ringAdapter);
    }

    @Override
    protected void initPresenter() {
        this.presenter = new AboutRingPresenter<>(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                this.getFragmentManager().popBackStack();
                break;
            case R.id.device_function_ring_add_ring:
                // Passes the device serial and the rings that are already related under
                // "aboutedRingList" to the add-ring page.
                Bundle addRingBundle = new Bundle();
                addRingBundle.putString("devSN", ((AboutRingContract.Presenter) this.presenter).getDevice().getSN());
                addRingBundle.putStringArrayList("aboutedRingList", ((AboutRingContract.Presenter) this.presenter).getRelatedRingList());
                // This flag value picks which page handles the event.
                addRingBundle.putString("device_manager_3page_flag_key", "device_manager_cloud_device_add_ring_fragment_flag");
                (new ActionEvent("device_manager_3page_action", addRingBundle)).post();
                break;
            case R.id.device_function_ring_sound_config:
                Bundle bundle = new Bundle();
                // The sound settings page only needs the device serial.
                bundle.putString("devSN", ((AboutRingContract.Presenter) this.presenter).getDevice().getSN());
                bundle.putString("device_manager_3page_flag_key", "device_manager_cloud_device_ring_sound_config_fragment_flag");
                ActionEvent event = new ActionEvent("device_manager_3page_action", bundle);
                event.post();
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_function_about_ring_pad, container, false);
    }

    @Override
    public void onResume() {
        // Reloads on each resume, including a return from the add-ring page, so new relations show
        // up.
        super.onResume();
        ((AboutRingContract.Presenter) this.presenter).loadRings();
    }

    @Override
    protected void initData() {
        ((AboutRingContract.Presenter) this.presenter).initArguments(this.getArguments());
        // Passing this fragment as the listener is what sends the adapter's cancel actions to
        // onCancelRelation.
        this.ringAdapter = new RingAdapter(this.getActivity(), R.layout.device_function_about_ring_list_item_pad, this);
    }
}
