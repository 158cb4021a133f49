/*
 * Hosts the local-file page: a title bar and two tabs that swap a video grid or a photo grid into
 * the fragment_content container as child fragments. The back, select, manage and cancel views
 * live in this fragment's layout, but the child grids look them up through their parent and drive
 * them, so this fragment only resets them when it swaps grids. isVideoTab records which grid is
 * shown, so a click on the current tab does not rebuild it. The inflated root view is cached and
 * reused across onCreateView calls, and the Back key is passed on to whichever grid is in the
 * container.
 */
package com.mm.android.pad.localfile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mm.android.base.devicemain.DeviceMainNavigator;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

public class LocalFileFragment_pad extends BaseMvpFragment implements View.OnClickListener,
        CCTVMainActivity.KeyDownListener {
    private Button backButton;
    private View videoTab;
    private View photoTab;
    /**
     * True while the video grid is shown; onClick compares it so that only a change of tab
     * replaces the child.
     */
    private boolean isVideoTab = true;
    /**
     * Kept for the fragment's life, so onCreateView can return the same view tree instead of
     * inflating again.
     */
    private View rootView;

    private Button selectButton;
    private Button manageButton;
    private View cancelText;
    private TextView videoTabText;
    private TextView pictureTabText;
    private View videoUnderline;
    private View pictureUnderline;

    /**
     * Only finds and wires views; select, manage and cancel get no listener here because each
     * child grid attaches its own.
     */
    protected void initViews(View view) {
        backButton = (Button) view.findViewById(R.id.title_back);
        selectButton = (Button) view.findViewById(R.id.title_select);
        cancelText = view.findViewById(R.id.cancel_text);
        manageButton = (Button) view.findViewById(R.id.manage);
        videoTab = view.findViewById(R.id.tag_video);
        photoTab = view.findViewById(R.id.tag_photo);
        backButton.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        photoTab.setOnClickListener(this);

        videoTabText = (TextView) view.findViewById(R.id.video_tv);
        pictureTabText = (TextView) view.findViewById(R.id.picture_tv);
        videoUnderline = view.findViewById(R.id.video_underline);
        pictureUnderline = view.findViewById(R.id.pic_underline);
    }

    @Override
    protected void onViewShown() {
    }

    // Grids opened from the alarm screen get type 2 (alarm box files)
    private void setFragmentArguments(Fragment fragment) {
        // Outside AlarmActivity no arguments are set, so the grids keep their default type of -1.
        if (getActivity() == null || !(getActivity() instanceof AlarmActivity)) return;
        Bundle args = new Bundle();
        args.putInt("type", 2);
        fragment.setArguments(args);
    }

    @Override
    protected void initContent() {
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            // Clears keep-screen-on on the activity's window when the page's content is first set
            // up.
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The page always opens on the video tab.
        showVideoTab();
    }

    protected void showVideoTab() {
        setUnderlineVisible(true);
        showVideoGrid();
    }

    /**
     * true shows the video underline and hides the picture one; false does the opposite.
     */
    private void setUnderlineVisible(boolean videoTab) {
        if (videoTab) {
            videoUnderline.setVisibility(View.VISIBLE);
            pictureUnderline.setVisibility(View.GONE);
        } else {
            videoUnderline.setVisibility(View.GONE);
            pictureUnderline.setVisibility(View.VISIBLE);
        }
    }

    protected void showVideoGrid() {
        videoTab.setSelected(true);
        photoTab.setSelected(false);
        // Resets the shared title bar to its non-select look, since the grid being replaced may
        // have left it in select mode.
        backButton.setVisibility(View.VISIBLE);
        selectButton.setVisibility(View.GONE);
        cancelText.setVisibility(View.GONE);
        manageButton.setBackgroundResource(R.drawable.localfile_manage_btn);

        manageButton.setVisibility(View.VISIBLE);
        GridVideoFragment_pad gridVideoFragment = new GridVideoFragment_pad();
        setFragmentArguments(gridVideoFragment);

        // replace removes the previous grid from the container, and commit is asynchronous, so the
        // new grid builds its view after this method returns.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_content, gridVideoFragment);
        fragmentTransaction.commit();

        isVideoTab = true;
    }

    protected void showPhotoGrid() {
        // Mirrors showVideoGrid with the photo grid and the tab states swapped.
        videoTab.setSelected(false);
        photoTab.setSelected(true);
        backButton.setVisibility(View.VISIBLE);
        selectButton.setVisibility(View.GONE);
        cancelText.setVisibility(View.GONE);
        manageButton.setBackgroundResource(R.drawable.localfile_manage_btn);
        manageButton.setVisibility(View.VISIBLE);
        GridPhotoFragment_pad gridPhotoFragment = new GridPhotoFragment_pad();
        setFragmentArguments(gridPhotoFragment);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_content, gridPhotoFragment);
        fragmentTransaction.commit();

        isVideoTab = false;
    }

    @Override
    public void onClick(View v) {
        if (backButton == v) {
            // The title-bar back button navigates to the device user screen only outside
            // AlarmActivity; inside it, a click does nothing here.
            if (getActivity() == null || !(getActivity() instanceof AlarmActivity)) {
                DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.user);
            }
        } else if (videoTab == v) {
            // Clicking the tab already shown does nothing, so its grid and its selection are kept.
            if (!isVideoTab) {
                showVideoGrid();
                setUnderlineVisible(true);
            }
        } else if (photoTab == v) {
            if (isVideoTab) {
                showPhotoGrid();
                setUnderlineVisible(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentCreated = false;
        // reuse the already inflated view, detaching it from its previous parent
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // First creation only: the views are found and the video tab is shown once; later
            // calls reuse this tree and keep the current tab.
            rootView = inflater.inflate(R.layout.localfile_grid_pad, container, false);
            initViews(rootView);
            initContent();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    /** The main activity hands Back to this page; the grid on show takes it (to leave select mode). */
    @Override
    public boolean onBackKey(int keyCode, KeyEvent event) {
        // Looks up the grid now in the container; when it is absent or is not a KeyDownListener
        // this returns true, otherwise it returns the grid's own answer.
        Fragment grid = getChildFragmentManager().findFragmentById(R.id.fragment_content);
        return !(grid instanceof CCTVMainActivity.KeyDownListener)
                || ((CCTVMainActivity.KeyDownListener) grid).onBackKey(keyCode, event);
    }
}
