/*
 * Wraps one SDK play window: it creates an LCOpenSDK_PlayWindow for the given index and keeps the
 * SurfaceView that window returns. It tracks a playing flag and a focus flag. These decide whether
 * the surface is visible, how opaque its background is, and which background the parent's resource
 * applies to this container. Surface lifecycle events are relayed up to CellPlayWindow.
 */
package com.android.dahua.dhplaycomponent.windowcomponent.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.lechange.opensdk.LCOpenSDK_PlayWindow;

public class CellSurfaceView extends RelativeLayout {
    private Context mContext;
    private CellPlayWindow mParent;
    private int mIndex;
    private LCOpenSDK_PlayWindow mLCPlayWindow;
    private SurfaceView mSurfaceView;
    /**
     * mCellFocus picks the focus or normal background. mPlaying decides whether the SurfaceView is
     * shown with a transparent background.
     */
    boolean mCellFocus = false;
    boolean mPlaying;

    public CellSurfaceView(Context context, CellPlayWindow parent, int index) {
        super(context);
        mContext = context;
        mParent = parent;
        mIndex = index;
        initCellSurfaceView();
        SurfaceHolder holder = mSurfaceView.getHolder();
        // Runs after initCellSurfaceView, so mSurfaceView is already set when its holder is read.
        holder.setFormat(PixelFormat.RGBA_8888);
    }
    
    public void initCellSurfaceView() {
        mLCPlayWindow = new LCOpenSDK_PlayWindow();
        mLCPlayWindow.initPlayWindow(mContext, this, mIndex);
        mSurfaceView = (SurfaceView) mLCPlayWindow.getWindowView();
        // mParent is assigned before this point, which showBackGround needs to reach the resource.
        stopVideo();
        mPlaying = false;
    }
    
    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public void onSurfaceCreated(SurfaceHolder holder) {
        mParent.onSurfaceCreated(holder);
    }

    public void onSurfaceChanged(SurfaceHolder holder, int width, int height) {
        mParent.onSurfaceChanged(holder, width, height);
    }

    public void onSurfaceDestroyed(SurfaceHolder holder) {
        mParent.onSurfaceDestroyed(holder);

    }

    protected void hidePlayWindow() {
        mSurfaceView.setVisibility(View.GONE);
    }
    
    public LCOpenSDK_PlayWindow getLCPlayWindow() {
        return mLCPlayWindow;
    }

    public void playVideo() {
        mSurfaceView.setVisibility(View.VISIBLE);
        // Alpha 0 makes the surface's background drawable transparent so the video shows.
        // stopVideo restores 255.
        if(mSurfaceView.getBackground() != null) {
            mSurfaceView.getBackground().setAlpha(0);
        }
        mPlaying  = true;
    }

    protected void showBackGround() {
        // The background goes on this container, not on the SurfaceView. When not playing, the
        // SurfaceView is made INVISIBLE so that background shows through.
        if (mCellFocus) {
            mParent.getCusResource().setSurfaceFocusBackground(this);
        } else {
            mParent.getCusResource().setSurfaceNormalBackground(this);
        }
        if ((!mPlaying) && mSurfaceView != null) {
            mSurfaceView.setVisibility(View.INVISIBLE);
        }
    }

    public void lostFocus() {
        mCellFocus = false;
        showBackGround();
    }

    public void showFocus() {
        mCellFocus = true;
        showBackGround();
    }

    public void stopVideo() {
        mPlaying = false;
        if (mSurfaceView != null && mSurfaceView.getBackground() != null) {
            mSurfaceView.getBackground().setAlpha(255);
        }
        showBackGround();
    }

    protected void showCellWindow() {
        // Reveals the surface only while playing, and otherwise keeps it INVISIBLE.
        if(mPlaying) {
            mSurfaceView.setVisibility(View.VISIBLE);
            if(mSurfaceView.getBackground() != null) {
                mSurfaceView.getBackground().setAlpha(0);
            }
        }else {
            mSurfaceView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Forwards holder callbacks to the given CellSurfaceView, dropping the format argument.
     */
    public class SurfaceCallback implements SurfaceHolder.Callback {

        CellSurfaceView mPlayWin;

        SurfaceCallback(CellSurfaceView playWin) {
            mPlayWin = playWin;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mPlayWin.onSurfaceChanged(holder, width, height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mPlayWin.onSurfaceCreated(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mPlayWin.onSurfaceDestroyed(holder);
        }
    }
}
