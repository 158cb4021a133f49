/*
 * Dialog for choosing SD or HD stream quality. It reads the current type from the PreviewPresenter
 * and highlights that option in blue. Taps on SD and HD only change a pending selection, and a tap
 * on the confirm text alone passes it to the presenter's setStreamType. listener must be set
 * before onViewCreated, because initViews reads it through updateColors.
 */
package com.mm.android.playpad.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.constant.StreamType;
import com.mm.android.playmodule.preview.presenter.PreviewPresenter;
import com.mm.android.playmodule.views.wheel.WheelView;

public class StreamConfigDialogFragment extends BaseDialogFragment implements View.OnClickListener{

      View configContainer;
      TextView confirmText, sdText, hdText;
      WheelView wheelResolution, wheelFrameRate, wheelBitRate;
      PreviewPresenter listener;

    /**
     * Pending choice as a StreamType value. The SD and HD taps change it, and it is sent only on
     * confirm.
     */
    int selectedResolution;


    private void initViews(View view) {
        wheelResolution = (WheelView)view.findViewById(R.id.wheel_resolution);
        wheelFrameRate = (WheelView)view.findViewById(R.id.wheel_fream_rate);
        wheelBitRate = (WheelView)view.findViewById(R.id.wheel_bit_rate);
        wheelResolution.setValuePaintColor(100);
        wheelFrameRate.setValuePaintColor(100);
        wheelBitRate.setValuePaintColor(100);
        sdText = (TextView)view.findViewById(R.id.sd_txt);
        hdText = (TextView)view.findViewById(R.id.hd_txt);
        confirmText = (TextView) view.findViewById(R.id.conform);
        configContainer = view.findViewById(R.id.config_container);
        sdText.setOnClickListener(this);
        hdText.setOnClickListener(this);
        confirmText.setOnClickListener(this);

        // Seeds selectedResolution from the presenter, so confirming without a tap sends the
        // current type again.
        updateColors();

    }

   /**
    * Any type other than SD highlights HD. The highlighted option is drawn in colour_btn_blue and
    * the other in white.
    */
   public void updateColors() {
       selectedResolution = listener.getStreamType();
       if(selectedResolution == StreamType.SD) {
           sdText.setTextColor(getResources().getColor(R.color.colour_btn_blue));
           hdText.setTextColor(getResources().getColor(R.color.white));
       } else {
           sdText.setTextColor(getResources().getColor(R.color.white));
           hdText.setTextColor(getResources().getColor(R.color.colour_btn_blue));
       }
   }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The SD and HD taps only record and recolour; the presenter is unchanged until confirm.
        if(id == R.id.sd_txt) {
            selectedResolution = StreamType.SD;
            sdText.setTextColor(getResources().getColor(R.color.colour_btn_blue));
            hdText.setTextColor(getResources().getColor(R.color.white));
        } else if( id == R.id.hd_txt) {
            selectedResolution = StreamType.HD;
            sdText.setTextColor(getResources().getColor(R.color.white));
            hdText.setTextColor(getResources().getColor(R.color.colour_btn_blue));
        } else if(id == R.id.conform) {
            // Nothing here dismisses the dialog, so it stays open after confirming.
            listener.setStreamType(selectedResolution);

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_preview_stream_config, container, false);
        // Requested before the content is shown, as Android requires; the window also gets the
        // common_bg_shape background.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.common_bg_shape);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
