/*
 * Takes a new name for a cloud device passed in the arguments and checks it on the device first.
 * It then sends the name with the device's serial as a "modifyDevice" call. Only after the cloud
 * confirms does it write the name to the cached database row and to the held entity, and then
 * leave the page. The reply callback touches the screen only while the fragment is still attached
 * to an activity.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cloud.devicemanager.DeviceConfigCall;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.service.AppSession;

/**
 * Renames an owned cloud device ("device") on the cloud. A saved name goes into the account's
 * device cache and "modify_cloud_device_info_action" tells the pages showing the device.
 */
public class CloudDeviceNameFragment_pad extends BaseMvpFragment implements View.OnClickListener {
    private DeviceEntity device;
    private EditText nameEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_function_cloud_name_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        ImageView backIv = (ImageView) view.findViewById(R.id.title_left_image);
        backIv.setBackgroundResource(R.drawable.title_btn_back);
        backIv.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.cloud_device_name_title);
        ImageView saveIv = (ImageView) view.findViewById(R.id.title_right_image);
        saveIv.setBackgroundResource(R.drawable.title_save_btn);
        saveIv.setVisibility(View.VISIBLE);
        saveIv.setOnClickListener(this);
        nameEdit = (EditText) view.findViewById(R.id.cloud_device_name_edit);
        // Typing stops at 32 characters, and pasted text is cut to the same length.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
    }

    @Override
    protected void initData() {
        // Precondition: the arguments carry a DeviceEntity under "device"; without it the next
        // line fails.
        device = (DeviceEntity) getArguments().getSerializable("device");
        nameEdit.setText(device.getDeviceName());
        // Puts the cursor after the last character, so typing extends the current name.
        nameEdit.setSelection(nameEdit.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                hideSoftKeyboard();
                getFragmentManager().popBackStack();
                break;
            case R.id.title_right_image:
                hideSoftKeyboard();
                // The name is trimmed before any check, so "   " counts as empty and "  Door  " is
                // saved as "Door".
                save(nameEdit.getText().toString().trim());
                break;
        }
    }

    private void save(final String name) {
        if (name.length() == 0) {
            showToast(R.string.cloud_device_name_empty, 0);
            return;
        }
        // Emptiness is tested first, so an empty name gets its own message rather than the
        // invalid-name one.
        if (!CommonUtility.isNameValid(name)) {
            showToast(R.string.cloud_device_name_invalid, 0);
            return;
        }
        showProgressDialog(R.string.common_msg_wait, false);
        // The serial identifies the device; the callback gets a result code and a JSON body that
        // may be null.
        DeviceConfigCall.send("modifyDevice", DeviceConfigCall.params("sn", device.getSN(), "name", name), (code, data) -> {
            // A reply that arrives after the fragment has left its activity is dropped entirely,
            // so nothing is written to the cache.
            if (getActivity() == null) {
                return;
            }
            dismissProgressDialog();
            // Only 20000 counts as success; any other code is turned into an error text and also
            // passed to the toast.
            if (code != 20000) {
                showToast(ErrorMessages.getErrorMessage(code, getActivity()), code);
                return;
            }
            // A success code is not enough: the body must also report "modified" as true,
            // otherwise the user sees no-permission and nothing is stored.
            if (data == null || !data.optBoolean("modified")) {
                showToast(R.string.common_msg_no_permission, 0);
                return;
            }
            DeviceDao dao = DeviceDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3));
            // The cached row is found by serial in the current account's database; if it is
            // absent, only the held entity changes.
            DeviceEntity cached = dao.getDeviceBySN(device.getSN());
            if (cached != null) {
                cached.setDeviceName(name);
                dao.updateDevice(cached);
            }
            device.setDeviceName(name);
            showToast(R.string.common_msg_save_cfg_success, 20000);
            // The device manager reloads its lists on this action, so the new name shows there.
            new ActionEvent("modify_cloud_device_info_action").post();
            getFragmentManager().popBackStack();
        });
    }
}
