/*
 * Direction joystick panel that builds a Rudder in code, forwards each direction change to the
 * presenter, and supplies placement at the bottom right of a RelativeLayout parent.
 */
package com.mm.android.playpad.preview.camera.controlviews;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.BaseView;
import com.mm.android.playmodule.model.Ptz;
import com.mm.android.playmodule.preview.presenter.PreviewPresenter;
import com.mm.android.playmodule.views.rudder.Rudder;

public class RudderView extends BaseView {

    PreviewPresenter presenter;

    protected RelativeLayout.LayoutParams layoutParams;

    public RudderView(Context context) {
        super(context);
        initView(context);
    }

    public RudderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RudderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.setTag(false);
        Rudder rudder = new Rudder(context);
        rudder.setId(R.id.preview_rudder);
        // The listener reads presenter when an event arrives, so setPresenter must be called
        // before the rudder is touched.
        rudder.setRudderListener(new Rudder.RudderListener(){

            @Override
            public void onRudderChanged(int index, Ptz.Command command) {
                // An unknow command is sent with 1 as the second argument and every other
                // direction with 0; the command itself is passed through unchanged.
                if (command ==  Ptz.Command.unknow) {
                    presenter.controlDirection(command,1,false);
                }else
                presenter.controlDirection(command,0,false);
            }
        });
        addView(rudder);
        // The same converted value is used for width and height, giving a square rudder sized from
        // 200 via CommonUtility.dipToPx.
        int width = CommonUtility.dipToPx(context,200.0F);
        rudder.setLayoutParams(new LinearLayout.LayoutParams(width,width));
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setPresenter(PreviewPresenter presenter){
        this.presenter = presenter;
    }

    public ViewGroup.LayoutParams getViewParams(){
        Resources resources = getResources();
        int padding = resources.getDimensionPixelOffset(R.dimen.control_view_padding);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT , RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // The right margin is the padding dimension and the bottom is padding plus 24 raw pixels,
        // e.g. 16 px padding gives 16 and 40; left and top keep their current values.
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                padding, padding + 24);
        return layoutParams;
    }

}
