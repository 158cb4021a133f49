/*
 * Builds the preview's bottom configuration bar from one inflated layout that holds five panels: a
 * top-level menu and four sub-panels for smooth (focus and zoom), rotate, color and network
 * adaptation. Each constructor inflates the layout and then runs initViews, which connects every
 * button to this view's onClick. Taps on the top-level menu call selectTab to swap panels. Back
 * goes from a sub-panel to the top level, and from the top level it closes the bar. Adjust buttons
 * dispatch SHOW_ADJUST_VIEW with an integer code, while the rotation, default-color and network
 * buttons call the inherited listener directly.
 */
package com.mm.android.playpad.preview.camera.controlviews;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mm.android.playmodule.R;
import com.mm.android.playmodule.event.ActionCodes;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playpad.views.PlayBottomBaseView;

public class PlayBottomConfigView extends PlayBottomBaseView {
    ImageView defaultImg;

    ImageView autoImg;
    ImageView hdImg;

    ImageView sdImg;
    /**
     * Button from the previous click. onClick clears its selected state before it handles the next
     * click, so at most one adjust button stays highlighted.
     */
    View lastClickedView;
    View parentView;
    View smoothView;
    View rotateView;
    View colorView;
    View netadaptView;
    /**
     * Panel currently shown, and null until selectTab first runs. handleBack compares it with
     * parentView to choose between closing the bar and returning to the top level.
     */
    View selectedTabView;

    ImageView smoothImg;
    ImageView rotateImg;
    ImageView colorImg;
    ImageView netadaptImg;

    ImageView focusImg;
    ImageView zoomImg;

    ImageView mirrorImg;
    ImageView left180Img;
    ImageView left90Img;
    ImageView right90Img;
    ImageView right180Img;

    ImageView brightImg;
    ImageView contrastImg;
    ImageView imgadjustImg;
    ImageView saturationImg;

    /**
     * Tab indexes for selectTab. These are final fields with constant initializers, so they are
     * compile-time constants and can serve as switch case labels.
     */
    public final int parentTabIndex = 0;
    public final int smoothTabIndex = 1;
    public final int rotateTabIndex = 2;
    public final int colorTabIndex = 3;
    public final int netadaptTabIndex = 4;

    public PlayBottomConfigView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public PlayBottomConfigView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public PlayBottomConfigView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * Hides all five panels, shows the panel for index and records it in selectedTabView. The back
     * icon uses one drawable at index 0 and another at every other index. An index outside 0 to 4
     * leaves every panel hidden and selectedTabView unchanged.
     */
    private void selectTab(int index) {
        parentView.setVisibility(View.GONE);
        colorView.setVisibility(View.GONE);
        smoothView.setVisibility(View.GONE);
        rotateView.setVisibility(View.GONE);
        netadaptView.setVisibility(View.GONE);

        if (0 == index) {
            backButton.setImageResource(R.drawable.preview_back_btn_background);
        } else {
            backButton.setImageResource(R.drawable.preview_back1_btn_background);
        }
        switch (index) {
            case parentTabIndex:
                parentView.setVisibility(View.VISIBLE);
                selectedTabView = parentView;
                break;
            case smoothTabIndex:
                smoothView.setVisibility(View.VISIBLE);
                selectedTabView = smoothView;
                break;
            case rotateTabIndex:
                rotateView.setVisibility(View.VISIBLE);
                selectedTabView = rotateView;
                break;
            case colorTabIndex:
                colorView.setVisibility(View.VISIBLE);
                selectedTabView = colorView;
                break;
            case netadaptTabIndex:
                netadaptView.setVisibility(View.VISIBLE);
                selectedTabView = netadaptView;
                break;
        }

    }

    private void inflateLayout(Context context) {
        // Inflating with this as root attaches the panels as children, so the lookups in initViews
        // only succeed after this line.
        LayoutInflater.from(context).inflate(R.layout.play_preview_bottom_config, this);
        initViews();
    }

    /**
     * Each init method finds its panel first and then searches only inside that panel, so each
     * button id resolves within its own panel.
     */
    private void initParentViews() {
        parentView = findViewById(R.id.parent_view);
        smoothImg = (ImageView) parentView.findViewById(R.id.smooth_img);
        rotateImg = (ImageView) parentView.findViewById(R.id.rotate_img);
        colorImg = (ImageView) parentView.findViewById(R.id.color_img);
        netadaptImg = (ImageView) parentView.findViewById(R.id.netadapt_img);
        smoothImg.setOnClickListener(this);
        rotateImg.setOnClickListener(this);
        colorImg.setOnClickListener(this);
        netadaptImg.setOnClickListener(this);
    }

    private void initSmoothViews() {
        smoothView = findViewById(R.id.smooth_view);
        focusImg = (ImageView) smoothView.findViewById(R.id.focus_img);
        zoomImg = (ImageView) smoothView.findViewById(R.id.zoom_img);
        focusImg.setOnClickListener(this);
        zoomImg.setOnClickListener(this);
    }

    private void initRotateViews() {
        rotateView = findViewById(R.id.rotate_view);
        mirrorImg = (ImageView) rotateView.findViewById(R.id.mirror_img);
        left180Img = (ImageView) rotateView.findViewById(R.id.left180_img);
        right180Img = (ImageView) rotateView.findViewById(R.id.right180_img);
        left90Img = (ImageView) rotateView.findViewById(R.id.left90_img);
        right90Img = (ImageView) rotateView.findViewById(R.id.right90_img);
        mirrorImg.setOnClickListener(this);
        left180Img.setOnClickListener(this);
        right180Img.setOnClickListener(this);
        right90Img.setOnClickListener(this);
        left90Img.setOnClickListener(this);
    }

    private void initColorViews() {
        colorView = findViewById(R.id.color_view);
        brightImg = (ImageView) colorView.findViewById(R.id.bright_img);
        contrastImg = (ImageView) colorView.findViewById(R.id.contrast_img);
        imgadjustImg = (ImageView) colorView.findViewById(R.id.imgadjust_img);
        saturationImg = (ImageView) colorView.findViewById(R.id.saturation_img);
        defaultImg = (ImageView) colorView.findViewById(R.id.default_img);

        brightImg.setOnClickListener(this);
        contrastImg.setOnClickListener(this);
        imgadjustImg.setOnClickListener(this);
        saturationImg.setOnClickListener(this);
        defaultImg.setOnClickListener(this);
    }

    private void initNetadaptViews() {
        netadaptView = findViewById(R.id.netadapt_view);
        autoImg = (ImageView) netadaptView.findViewById(R.id.auto_img);
        sdImg = (ImageView) netadaptView.findViewById(R.id.sd_img);
        hdImg = (ImageView) netadaptView.findViewById(R.id.hd_img);
        autoImg.setOnClickListener(this);
        sdImg.setOnClickListener(this);
        hdImg.setOnClickListener(this);
    }

    /**
     * Back has two results. It closes the bar from the top-level panel. From any other panel,
     * including the null state before the first selectTab, it reports the sub-panel exit and shows
     * the top level.
     */
    private void handleBack() {
        if(selectedTabView == parentView){
            ActionDispatcher.dispatch(ActionCodes.CLOSE_CONFIG_VIEW);
        } else{
            // leave a sub tab and return to the top level of the config view
            Bundle param = new Bundle();
            // Fixed value carried under the integer_param key, the same key that the adjust
            // actions in onClick use.
            param.putInt("integer_param", 5);
            ActionDispatcher.dispatch(ActionCodes.CONFIG_SUB_BACK,param);
            selectTab(parentTabIndex);
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        initParentViews();
        initSmoothViews();
        initRotateViews();
        initColorViews();
        initNetadaptViews();
    }

    /**
     * Returns to the top-level panel without dispatching CONFIG_SUB_BACK, unlike handleBack.
     */
    public void resetTab() {
        selectTab(parentTabIndex);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Runs on every click, including back and tab switches, so a highlighted adjust button
        // loses its state as soon as anything else in the bar is pressed.
        if (lastClickedView != null) {
            lastClickedView.setSelected(false);
        }

        if(id == R.id.back){
            handleBack();
        } else if(id == R.id.smooth_img){
            selectTab(smoothTabIndex);
        } else if(id == R.id.rotate_img){
            selectTab(rotateTabIndex);
        } else if(id == R.id.color_img){
            selectTab(colorTabIndex);
        } else if(id == R.id.netadapt_img){
            selectTab(netadaptTabIndex);
        } else if(id == R.id.bright_img || id == R.id.saturation_img || id == R.id.contrast_img ||
                id == R.id.imgadjust_img || id == R.id.focus_img || id == R.id.zoom_img){
            // open the adjust popup for the chosen value type
            Bundle scene = new Bundle();
            // Starts at the bright code so the variable is always initialised. Each branch below
            // overwrites it with the code for the pressed button, so a saturation tap sends 7.
            int integerParam = 4;
            if(id == R.id.bright_img){
                integerParam = 4;
            } else if(id == R.id.saturation_img){
                integerParam = 7;
            } else if(id == R.id.contrast_img){
                integerParam = 5;
            } else if(id == R.id.imgadjust_img){
                integerParam = 6;
            } else if(id == R.id.focus_img){
                integerParam = 2;
            } else if(id == R.id.zoom_img){
                integerParam = 1;
            }
            scene.putInt("integer_param",integerParam);
            ActionDispatcher.dispatch(ActionCodes.SHOW_ADJUST_VIEW,scene);
            // Only adjust buttons are marked selected, and the next click clears the mark through
            // lastClickedView. Tapping the same button twice clears it and then sets it again, so
            // it stays highlighted.
            v.setSelected(true);
        } else if(id == R.id.default_img){
            // The default, rotation and network buttons bypass the action dispatcher and call the
            // inherited listener with fixed codes.
            listener.setOption(8,true);
        } else if(R.id.mirror_img == id){
            listener.setRotation(9);
        } else if(R.id.left180_img == id){
            listener.setRotation(10);
        } else if(R.id.left90_img == id){
            listener.setRotation(13);
        } else if(R.id.right90_img == id){
            listener.setRotation(12);
        }else if(R.id.right180_img == id){
            listener.setRotation(14);
        }else if(R.id.auto_img == id){
            listener.setNetadapt(0);
        }else if(R.id.sd_img == id){
            listener.setNetadapt(1);
        } else if(R.id.hd_img ==  id){
            listener.setNetadapt(2);
        }

        lastClickedView = v;
    }
}
