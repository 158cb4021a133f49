/*
 * Collects an account name to share the device with. The confirm button is enabled only while the
 * trimmed input is non-empty, and pressing it sends the trimmed text and the activity to addShare.
 * onAddShareFinished posts "add_share_account_action" on the default EventBus and pops the page.
 * The back button calls it as well, so that event is posted even when no share was added.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.cctv.devicemanager.contract.AddShareContract;
import com.mm.android.direct.cctv.devicemanager.presenter.AddSharePresenter;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.widget.PasswordEditTextEasy4Ip;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import org.greenrobot.eventbus.EventBus;

public class CloudDeviceAddShareFragment_pad<T extends AddShareContract.Presenter> extends BaseMvpFragment<T> implements TextWatcher, View.OnClickListener, AddShareContract.View {
    private PasswordEditTextEasy4Ip shareEditText;
    private TextView confirmButton;

    @Override
    protected void initView(View v) {
        ((ImageView) v.findViewById(R.id.title_left_image)).setOnClickListener(this);
        this.confirmButton = (TextView) v.findViewById(R.id.title_right_text);
        this.confirmButton.setOnClickListener(this);
        // Disabled and half transparent until afterTextChanged sees some text.
        this.confirmButton.setEnabled(false);
        this.confirmButton.setAlpha(0.5F);
        this.shareEditText = (PasswordEditTextEasy4Ip) v.findViewById(R.id.device_function_add_share_edittext);
        // Input is capped at 64 characters.
        this.shareEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        this.shareEditText.setHint(this.getResources().getString(R.string.device_function_add_share_hint));
        this.shareEditText.addTextChangedListener(this);
        this.shareEditText.setNeedEye(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trims first, so input made only of spaces keeps the button disabled.
        if (this.shareEditText.getText().toString().trim().length() != 0) {
            this.confirmButton.setEnabled(true);
            this.confirmButton.setAlpha(1.0F);
        } else {
            this.confirmButton.setEnabled(false);
            this.confirmButton.setAlpha(0.5F);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onAddShareFinished() {
        // Posted before the page is popped, so listeners hear about it whichever way the user
        // leaves.
        EventBus.getDefault().post(new ActionEvent("add_share_account_action"));
        this.getFragmentManager().popBackStack();
    }

    @Override
    protected void initPresenter() {
        this.presenter = new AddSharePresenter<>(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                // Back reuses the finish path, which posts the event and pops the page.
                this.onAddShareFinished();
                break;
            case R.id.title_right_text:
                ((AddShareContract.Presenter) this.presenter).addShare(this.shareEditText.getText().toString().trim(), this.getActivity());
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_function_add_share_pad, container, false);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Only passes the fragment arguments to the presenter; no data is loaded here.
     */
    @Override
    protected void initData() {
        ((AddShareContract.Presenter) this.presenter).initArguments(this.getArguments());
    }
}
