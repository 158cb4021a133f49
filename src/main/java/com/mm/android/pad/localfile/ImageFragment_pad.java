/*
 * Shows a full-screen pager of local images, built from a list of file paths and opened at a given
 * position. onCreate reads the "paths" list and the "index" from the arguments and clamps the
 * index. initView builds the pager with a stacked, fading transition over those paths and moves to
 * that index, and onPageSelected keeps the index in step as the user swipes. The back image in the
 * title bar pops this fragment off the fragment back stack.
 */
package com.mm.android.pad.localfile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.cctv.localfile.PhotoViewPagerAdapter;
import com.mm.android.direct.commonmodule.widget.jazzyviewpager.JazzyViewPager;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import java.util.ArrayList;

public class ImageFragment_pad extends BaseMvpFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    private JazzyViewPager viewPager;
    private int currentIndex;
    private PhotoViewPagerAdapter adapter;
    /**
     * Replaced in onCreate by the argument list, or by a new empty list when none is passed.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    private void initTitleBar(View view) {
        View title_layout = view.findViewById(R.id.title_layout);
        ImageView leftImage = (ImageView) title_layout.findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_btn_back);
        leftImage.setOnClickListener(this);
        // The title is the second entry of the push_display_type string array, so that array must
        // hold at least two items.
        String[] fileList = getResources().getStringArray(R.array.push_display_type);
        TextView titleTv = (TextView) title_layout.findViewById(R.id.title_center);
        titleTv.setText(fileList[1]);
    }

    private void goBack() {
        getFragmentManager().popBackStack();
    }

    @Override
    protected void initView(View view) {
        initTitleBar(view);
        viewPager = (JazzyViewPager) view.findViewById(R.id.viewpager);
        viewPager.setFadeEnabled(true);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
        // The adapter gets the list that onCreate filled, so the view must be built after
        // onCreate.
        adapter = new PhotoViewPagerAdapter(getActivity(), imagePaths, viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // Uses the clamped index from onCreate, or the page last shown if the view is built again,
        // since onPageSelected updates currentIndex.
        viewPager.setCurrentItem(currentIndex);

    }

    @Override
    protected void onViewShown() {

    }

    @Override
    protected void initContent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before this runs; a missing "index" opens the first image.
        currentIndex = getArguments().getInt("index", 0);

        imagePaths = getArguments().getStringArrayList("paths");
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        // An index past the end moves to the last path, e.g. index 5 with 3 paths becomes 2; with
        // no paths it becomes -1.
        if (currentIndex >= imagePaths.size()) {
            currentIndex = imagePaths.size() - 1;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.loaclfile_image_layout_pad, container, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored so a rebuilt view reopens on the page last shown.
        this.currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
