/*
 * Shows a two-choice dialog where the user marks either the camera option or the vto option and
 * confirms with a save button. initView wires the views and applies the camera look by default.
 * initArguments must run after it because it uses the same views; it may switch the highlight to
 * the vto option, or dim and disable that option. The choice lives in sourceModule, which
 * applySourceModule keeps as one of the two constants. On save the choice is posted in a
 * BundleEvent with action close_device_type_select, and the dialog closes.
 */
package com.mm.android.pad.devicelist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;

public class DeviceTypeDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * These two values are all that sourceModule holds after a choice; the same strings travel in
     * and out under the bundle key sourceModule.
     */
    private static final String SOURCE_MODULE_CCTV = "sourcemodulecctv";
    private static final String SOURCE_MODULE_DOOR = "sourcemoduledoor";
    private ImageView cameraImg;
    private TextView cameraTxt;
    private ImageView vtoImg;
    private TextView vtoTxt;
    private RelativeLayout vtoContainer;
    /**
     * Current choice: null until initView runs, then one of the two constants unless initArguments
     * resets it.
     */
    private String sourceModule;
    /**
     * Caller-supplied origin; only the value playpitcure changes behavior.
     */
    private String source;

    /**
     * Binds the views and registers this fragment as click listener for both option containers and
     * for save. The title is the dev_type string with every colon removed, so "Type:" shows as
     * "Type"; an empty string leaves the layout's own title.
     */
    private void initView(View view) {
        TextView title = view.findViewById(R.id.title);
        String devType = getResources().getString(R.string.dev_type);
        if (!TextUtils.isEmpty(devType)) {
            title.setText(devType.replace(":", ""));
        }
        view.findViewById(R.id.device_type_camera_container).setOnClickListener(this);
        cameraImg = view.findViewById(R.id.device_type_camera_img);
        cameraTxt = view.findViewById(R.id.device_type_camera_txt);
        vtoImg = view.findViewById(R.id.device_type_vto_img);
        vtoTxt = view.findViewById(R.id.device_type_vto_txt);
        vtoContainer = view.findViewById(R.id.device_type_vto_container);
        vtoContainer.setOnClickListener(this);
        view.findViewById(R.id.device_type_save).setOnClickListener(this);
        // On first creation sourceModule is still null here, so the else branch gives the camera
        // default; arguments applied afterwards can override it.
        if (sourceModule != null && SOURCE_MODULE_DOOR.equals(sourceModule)) {
            cameraTxt.setTextColor(getResources().getColor(R.color.text_normal_color));
            cameraImg.setSelected(false);
            vtoTxt.setTextColor(getResources().getColor(R.color.colour_btn_blue));
            vtoImg.setSelected(true);
            cameraImg.setSelected(false);
            sourceModule = SOURCE_MODULE_DOOR;
        } else {
            cameraTxt.setTextColor(getResources().getColor(R.color.colour_btn_blue));
            cameraImg.setSelected(false);
            vtoTxt.setTextColor(getResources().getColor(R.color.text_normal_color));
            vtoImg.setSelected(false);
            cameraImg.setSelected(true);
            sourceModule = SOURCE_MODULE_CCTV;
        }


    }

    /**
     * Reads sourceModule and source from the arguments and reapplies them to the views built by
     * initView. A bundle without the sourceModule key sets the field back to null, and that null
     * is what save posts unless the user clicks an option first.
     */
    private void initArguments() {
        Bundle arg = getArguments();
        if (arg != null) {
            sourceModule = arg.getString("sourceModule");
            source = arg.getString("source");
            if (sourceModule != null) {
                // Any value other than the door constant selects the camera; for example "abc"
                // ends as SOURCE_MODULE_CCTV.
                applySourceModule(sourceModule);
            }
            if (source != null) {
                // From this source the vto option is disabled and drawn at half opacity, so its
                // clicks no longer arrive and only the camera choice remains.
                if ("playpitcure".equals(source)) {
                    vtoContainer.setEnabled(false);
                    vtoContainer.setAlpha(0.5f);
                }
            }
        }
    }

    /**
     * Sets both text colors and image selected states so exactly one option appears highlighted,
     * and stores the matching constant in the field rather than the raw argument.
     */
    private void applySourceModule(String sourceModule) {
        if (SOURCE_MODULE_DOOR.equals(sourceModule)) {
            cameraTxt.setTextColor(getResources().getColor(R.color.text_normal_color));
            cameraImg.setSelected(false);
            vtoTxt.setTextColor(getResources().getColor(R.color.colour_btn_blue));
            vtoImg.setSelected(true);
            cameraImg.setSelected(false);
            this.sourceModule = SOURCE_MODULE_DOOR;
        } else {
            cameraTxt.setTextColor(getResources().getColor(R.color.colour_btn_blue));
            cameraImg.setSelected(false);
            vtoTxt.setTextColor(getResources().getColor(R.color.text_normal_color));
            vtoImg.setSelected(false);
            cameraImg.setSelected(true);
            this.sourceModule = SOURCE_MODULE_CCTV;
        }
    }

    @Override
    public void onClick(View v) {
        // Option clicks only change the highlight and the field; nothing leaves the dialog until
        // save.
        switch (v.getId()) {
            case R.id.device_type_camera_container: {
                applySourceModule(SOURCE_MODULE_CCTV);
                break;
            }
            case R.id.device_type_vto_container: {
                applySourceModule(SOURCE_MODULE_DOOR);
                break;
            }
            case R.id.device_type_save: {
                // Listeners of this action read the choice from the bundle key sourceModule.
                BundleEvent bundleEvent = new BundleEvent("close_device_type_select");
                Bundle bundle = new Bundle();
                bundle.putString("sourceModule", sourceModule);
                bundleEvent.setBundle(bundle);
                bundleEvent.post();
                dismiss();
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.dialog_device_type, container, false);
        // Drops the dialog's title bar and sets its background shape; both go through getDialog(),
        // so this fragment must be shown as a dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.common_bg_shape);
        return parent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initArguments uses the views that initView assigns.
        initView(view);
        initArguments();
    }
}
