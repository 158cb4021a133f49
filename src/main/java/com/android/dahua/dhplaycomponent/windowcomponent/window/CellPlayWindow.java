/*
 * Builds one video cell as a RelativeLayout that stacks a video surface, an open button, refresh
 * and replay buttons, a progress spinner, a background image and ten cloud-control images, and
 * relays surface and click events up to its CellWindow parent. The constructor only creates these
 * views. The first initCellPlayWindow call attaches them, and later calls only reset their layout
 * and visibility. Fling and zoom gestures briefly show one direction or zoom image, guarded by
 * bShowImageFlag so that only one is on screen at a time. Playing and focus state live in
 * CellSurfaceView, and this class toggles its visibility and delegates play, stop and focus to it.
 */
package com.android.dahua.dhplaycomponent.windowcomponent.window;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.dahua.dhplaycomponent.windowcomponent.entity.ControlType;
import com.android.dahua.dhplaycomponent.windowcomponent.entity.Direction;
import com.android.dahua.dhplaycomponent.windowcomponent.entity.ResourceType;
import com.android.dahua.dhplaycomponent.windowcomponent.entity.ZoomType;
import com.android.dahua.dhplaycomponent.windowcomponent.listener.IMessage;
import com.android.dahua.dhplaycomponent.windowcomponent.listener.IResource;
import com.android.dahua.dhplaycomponent.windowcomponent.utils.CustomBaseView;
import com.lechange.opensdk.LCOpenSDK_PlayWindow;

public class CellPlayWindow extends RelativeLayout {
    private CellWindow mParent;
    private CellSurfaceView mCellSurfaceView;
    private ImageView mOpenView;
	private ImageView mWindowImage;
    private ImageView mReflashView;
    private ImageView mReplayView;
    private ProgressBar mProgressBar;
    private IResource mResource;
    private IMessage mMessage;
    /**
     * Set by the first initCellPlayWindow call. It decides whether children are added or only
     * reset, and showDefaultView does nothing while it is false.
     */
    private boolean mInitFlag = false;
    
    private ImageView mDownImage, mUpImage, mRightUpImage, mRightImage, mRightDownImage;
    private ImageView mLeftDownImage, mLeftImage, mLeftUpImage, mInImage, mOutImage;
    
    private CustomBaseView mCustomView;
    
    /**
     * Creates the child views and wires the three button clicks to onControlClick. Nothing is
     * attached or laid out until initCellPlayWindow runs. The event handler is read from windows,
     * so windows must not be null.
     */
    public CellPlayWindow(Context context, IResource resource, CellWindow windows, int index) {
        super(context);
        mResource = resource;
        mParent = windows;
        mMessage = windows.getEventHandle();
        
        mOutImage = new ImageView(getContext());
        mInImage = new ImageView(getContext());
        
        mLeftImage = new ImageView(getContext());
        mLeftUpImage = new ImageView(getContext());
        mLeftDownImage = new ImageView(getContext());
        
        mRightImage = new ImageView(getContext());
        mRightUpImage = new ImageView(getContext());
        mRightDownImage = new ImageView(getContext());
        
        mUpImage = new ImageView(getContext());
        mDownImage = new ImageView(getContext());
        
		mWindowImage = new ImageView(getContext());
		
        mReflashView = new ImageView(getContext());
        mReflashView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onControlClick(ControlType.Control_Reflash);
            }
        });
		
        mReplayView = new ImageView(getContext());
        mReplayView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onControlClick(ControlType.Control_Replay);
            }
        });

        mOpenView = new ImageView(getContext());
        mOpenView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onControlClick(ControlType.Control_Open);
            }
        });

        // index is handed to the SDK play window built inside CellSurfaceView.
        mCellSurfaceView = new CellSurfaceView(getContext(), this, index);
        mProgressBar = new ProgressBar(getContext());
    }
   
    public void initCellPlayWindow() {
        // The first call builds the view tree and applies resource images. Later calls, for
        // example through reInit, take the else branch.
        if(mInitFlag == false) {
            mInitFlag = true;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mCellSurfaceView.setLayoutParams(params);
            // The surface fills the cell but starts GONE until playVideo, showFocus or
            // showCellWindow makes it visible.
            mCellSurfaceView.setVisibility(View.GONE);
           
            mOpenView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Sized from the current width and height. Before the view has been laid out, both are
            // 0.
            restOpenImageView(getWidth(), getHeight());
            mOpenView.setVisibility(View.VISIBLE);
            mResource.setControlImage(ResourceType.Open_Image, mOpenView);
 
            // One shared params object centres refresh, replay and the progress bar, so all three
            // stack in the middle of the cell.
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mReflashView.setLayoutParams(params);
            mReflashView.setVisibility(View.GONE);
            mResource.setControlImage(ResourceType.Reflash_Image, mReflashView);

            mReplayView.setLayoutParams(params);
            mReplayView.setVisibility(View.GONE);
            mResource.setControlImage(ResourceType.Replay_Image, mReplayView);
 
            mProgressBar.setVisibility(View.GONE);
            mProgressBar.setLayoutParams(params);
			
			RelativeLayout.LayoutParams windowParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mWindowImage.setLayoutParams(windowParam );
            // The resource background goes on mWindowImage here, and later on this layout itself.
            mResource.setPlayWinBackground(mWindowImage);
			mWindowImage.setVisibility(View.GONE);
			
            // Add order sets the initial z-order, with later children drawn above earlier ones,
            // until bringToFront reorders them.
            addView(mCellSurfaceView);
            addView(mProgressBar);
            addView(mOpenView);
            addView(mReplayView);
            addView(mReflashView);
			addView(mWindowImage);
			
            mResource.setPlayWinBackground(this);
            // The ten cloud images are added last, so they sit above the rest, but they start
            // INVISIBLE.
            initCloudControl();
            mOpenView.bringToFront();
        } else {
            // Re-entry only resets layout and visibility. No views are added, resource images are
            // not reapplied and the surface visibility is left as it is.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mCellSurfaceView.setLayoutParams(params);

            mOpenView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            restOpenImageView(getWidth(), getHeight());
            mOpenView.setVisibility(View.VISIBLE);

            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mReflashView.setLayoutParams(params);
            mReflashView.setVisibility(View.GONE);

            mReplayView.setLayoutParams(params);
            mReplayView.setVisibility(View.GONE);

            mProgressBar.setVisibility(View.GONE);
            mProgressBar.setLayoutParams(params);
            mOpenView.bringToFront();
        }

        // A 1-pixel padding insets all children, leaving an edge where this layout's own
        // background shows.
        setPadding(1, 1, 1, 1);
        
        // Puts the surface into the stopped state, which makes the inner SurfaceView invisible and
        // its background opaque.
        mCellSurfaceView.stopVideo();
    }

    /**
     * The two zoom images fill the whole cell, while the eight direction images use WRAP_CONTENT
     * anchored to their edge or corner. Each add method must run only once per view, because
     * adding a view that already has a parent throws IllegalStateException.
     */
    public void addCloudOutImage( ) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mOutImage.setLayoutParams(params);
        mOutImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_OutImage, mOutImage);
        addView(mOutImage);
    }
    
    public void addCloudInImage( ) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mInImage.setLayoutParams(params);
        mInImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_InImage, mInImage);
        addView(mInImage);
    }
    
    public void addCloudUpImage( ) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mUpImage.setLayoutParams(params);
        mUpImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_UpImage, mUpImage);
        addView(mUpImage);
    }
    
    public void addCloudDownImage( ) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mDownImage.setLayoutParams(params);
        mDownImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_DownImage, mDownImage);
        addView(mDownImage);
    }
    
    public void addCloudLeftImage( ) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mLeftImage.setLayoutParams(params);
        mLeftImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_LeftImage, mLeftImage);
        addView(mLeftImage);
    }
    
    public void addCloudRightImage( ) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRightImage.setLayoutParams(params);
        mRightImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_RightImage, mRightImage);
        addView(mRightImage);
    }
    
    /**
     * Corner images combine two ALIGN_PARENT rules, for example left plus top.
     */
    public void addCloudLeftUpImage( ) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mLeftUpImage.setLayoutParams(params);
        mLeftUpImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_LeftUpImage, mLeftUpImage);
        addView(mLeftUpImage);
    }
    
    public void addCloudRightUpImage( ) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRightUpImage.setLayoutParams(params);
        mRightUpImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_RightUpImage, mRightUpImage);
        addView(mRightUpImage);
    }

    public void addCloudLeftDownImage( ) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLeftDownImage.setLayoutParams(params);
        mLeftDownImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_LeftDownImage, mLeftDownImage);
        addView(mLeftDownImage);
    }
    
    public void addCloudRightDownImage( ) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRightDownImage.setLayoutParams(params);
        mRightDownImage.setVisibility(View.INVISIBLE);
        mResource.setControlImage(ResourceType.Cloud_RightDownImage, mRightDownImage);
        addView(mRightDownImage);
    }
    
    /**
     * Squares item to getImageSize and only reassigns its params when the size differs, which
     * avoids a needless relayout. item must already carry RelativeLayout params, as every add
     * method gives its image.
     */
    public void setImageViewSize(ImageView item) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.getLayoutParams();
        if(params.width != getImageSize() || params.height != getImageSize()) {
            params.width = getImageSize();
            params.height = getImageSize();
            item.setLayoutParams(params);
        }
    }
    
    /**
     * Returns one sixth of the shorter side using integer division. For example, a 600x400 cell
     * gives 400 / 6 = 66.
     */
    public int getImageSize() {
        if(getHeight() > getWidth()) {
            return getWidth() / 6;
        } else {
            return getHeight() / 6;
        }
    }
    
    /**
     * Called only from the first-init branch, so each cloud image is attached exactly once. The
     * order here fixes their relative z-order.
     */
    public void initCloudControl() {
        addCloudLeftImage();
        addCloudDownImage();
        addCloudInImage();
        addCloudLeftDownImage();
        addCloudLeftUpImage();
        addCloudRightImage();
        addCloudRightUpImage();
        addCloudRightDownImage();
        addCloudUpImage();
        addCloudOutImage();
    }

    /**
     * Performs the same reset as the re-entry branch of initCellPlayWindow. Unlike that method, it
     * does not stop the video or set padding.
     */
    public void showDefaultView() {
        if(mInitFlag == true) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mCellSurfaceView.setLayoutParams(params);

            mOpenView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            restOpenImageView(getWidth(), getHeight());
            mOpenView.setVisibility(View.VISIBLE);

            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mReflashView.setLayoutParams(params);
            mReflashView.setVisibility(View.GONE);

            mReplayView.setLayoutParams(params);
            mReplayView.setVisibility(View.GONE);

            mProgressBar.setVisibility(View.GONE);
            mProgressBar.setLayoutParams(params);
            mOpenView.bringToFront();
        }
    }
    
    /**
     * Each show method raises its view with bringToFront so it draws above the surface and other
     * overlays. The hide methods use GONE.
     */
    public void showOpenBtn() {
        mOpenView.setVisibility(View.VISIBLE);
        mOpenView.bringToFront();
    }
    
    public void hideOpenBtn() {
        mOpenView.setVisibility(View.GONE);
    }
    
    public void showRefreshBtn() {
        mReflashView.setVisibility(View.VISIBLE);
        mReflashView.bringToFront();
    }

    public void hideRefreshBtn() {
        mReflashView.setVisibility(View.GONE);
    }
    
    public void showReplayBtn() {
        mReplayView.setVisibility(View.VISIBLE);
        mReplayView.bringToFront();
    }

    public void hideReplayBtn() {
        mReplayView.setVisibility(View.GONE);
    }
    
    /**
     * The window image is raised first and the spinner second, so the spinner draws on top of the
     * background image.
     */
    public void showWaitProgress() {
		mWindowImage.setVisibility(View.VISIBLE);
        mWindowImage.bringToFront();
		
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();
    }
    
    public void hideWaitProgress() {
        mProgressBar.setVisibility(View.GONE);
		mWindowImage.setVisibility(View.GONE);
    }
    
    /**
     * With a scaling factor in (0, 1], the button becomes a centred square whose side is that
     * fraction of the smaller dimension. For example, 800x600 with 0.25 gives 200 and 150, so the
     * side is 150. Any other factor, including 0 or a value above 1, falls back to WRAP_CONTENT.
     */
    public void restOpenImageView(int parentWidth, int parentHeight) {
        double scale = mResource.getOpenImageScaling();
        if (scale > 0 && scale <= 1) {
            int iW = (int) (parentWidth * scale);
            int ih = (int) (parentHeight * scale);
            // Clamping to the smaller value keeps the square inside both dimensions.
            if (iW > ih) {
                iW = ih;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iW, iW);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mOpenView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mOpenView.setLayoutParams(params);
        }
    }
    
    public LCOpenSDK_PlayWindow getLCPlayWindow() {
        return mCellSurfaceView.getLCPlayWindow();
    }
    
    public SurfaceView getSurfaceView() {
        return mCellSurfaceView.getSurfaceView();
    }

    /**
     * Changes only view state and the playing flag: the open button hides, and the surface becomes
     * visible with a transparent background.
     */
    public void playVideo() {
        hideOpenBtn();
        mCellSurfaceView.setVisibility(View.VISIBLE);
        mCellSurfaceView.playVideo();
    }

    /**
     * Also hides the window image that showWaitProgress may have left visible. The spinner itself
     * is not hidden here.
     */
    public void stopVideo() {
        mCellSurfaceView.stopVideo();
		mWindowImage.setVisibility(View.GONE);
    }
    
    /**
     * Switches the surface container to its normal background. The inner SurfaceView stays hidden
     * if it is not playing.
     */
    protected void lostFocus() {
        mCellSurfaceView.lostFocus();
    }
    
    /**
     * Shows the container, reapplies the playing or not-playing surface visibility, then applies
     * the focus background.
     */
    protected void showFocus() {
        mCellSurfaceView.setVisibility(View.VISIBLE);
        mCellSurfaceView.showCellWindow();
        mCellSurfaceView.showFocus();
        
        // Before KITKAT the four overlays are raised again in this order, which leaves the replay
        // button topmost.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mReflashView.bringToFront();
            mOpenView.bringToFront();
            mProgressBar.bringToFront();
            mReplayView.bringToFront();
        }
    }
    
    /**
     * Hides both the container and the inner SurfaceView. showCellWindow restores the inner
     * surface only while it is playing.
     */
    protected void hidPlayWindow() {
        mCellSurfaceView.setVisibility(View.GONE);
        mCellSurfaceView.hidePlayWindow();
    }

    protected void showCellWindow() {
        mCellSurfaceView.setVisibility(View.VISIBLE);
        mCellSurfaceView.showCellWindow();
    }
    
    /**
     * Through hideWaitProgress this also hides the window image.
     */
    public void hideAllBtn() {
        hideReplayBtn();
        hideRefreshBtn();
        hideWaitProgress();
        hideOpenBtn();
    }
    
    public IResource getCusResource () {
        return mResource;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
    }

    /**
     * The three surface callbacks pass straight from CellSurfaceView to the parent window, and
     * this layer adds nothing.
     */
    public void onSurfaceCreated(SurfaceHolder holder) {
        mParent.onSurfaceCreated(holder);
    }

    public void onSurfaceChanged(SurfaceHolder holder, int width, int height) {
        mParent.onSurfaceChanged(holder, width, height);
    }

    public void onSurfaceDestroyed(SurfaceHolder holder) {
        mParent.onSurfaceDestroyed(holder);
    }

    /**
     * Button clicks from the constructor's listeners reach the parent window here.
     */
    public void onControlClick(ControlType type) {
        mParent.onControlClick(type);
    }
    
    public void onFling(Direction dir) {
        // A gesture image is shown only when none is on screen. The flag is set here and cleared
        // by the delayed runnable in showImage, so flings within mImageShowTime are dropped.
        if(bShowImageFlag == false) {
            bShowImageFlag = true;
            switch(dir) {
            case Left:
                showImage(ResourceType.Cloud_LeftImage, mLeftImage);
                break;
            case Left_down:
                showImage(ResourceType.Cloud_LeftDownImage, mLeftDownImage);
                break;
            case Left_up:
                showImage(ResourceType.Cloud_LeftUpImage, mLeftUpImage);
                break;
            case Right:
                showImage(ResourceType.Cloud_RightImage, mRightImage);
                break;
            case Right_down:
                showImage(ResourceType.Cloud_RightDownImage, mRightDownImage);
                break;
            case Right_up:
                showImage(ResourceType.Cloud_RightUpImage, mRightUpImage);
                break;
            case Up:
                showImage(ResourceType.Cloud_UpImage, mUpImage);
                break;
            case Down:
                showImage(ResourceType.Cloud_DownImage, mDownImage);
                break;
            default:
                break;
            }
        }
    }
    
    public void onZoom( ZoomType type) {
        // Uses the same guard as onFling. ZOOM_IN shows the in image and ZOOM_OUT shows the out
        // image.
        if(bShowImageFlag == false) {
            bShowImageFlag = true;
            if(type == ZoomType.ZOOM_IN) {
                showCloudInImage();
            } else if(type == ZoomType.ZOOM_OUT) {
                showCloudOutImage();
            }
        }
    }
    
    /**
     * Bound to the looper of the thread that constructs this view, so the delayed hide runnables
     * run on that thread.
     */
    final Handler handler = new Handler();
    /**
     * Milliseconds a gesture image stays visible before its runnable hides it and clears
     * bShowImageFlag.
     */
    private int mImageShowTime = 500;
    /**
     * Re-fetches the image from the resource before each show. Unlike showImage, it does not hide
     * other cloud images first.
     */
    public void showCloudInImage() {
        mResource.setControlImage(ResourceType.Cloud_InImage, mInImage);
        mInImage.setVisibility(View.VISIBLE);
        mInImage.bringToFront();
        handler.postDelayed( new Runnable() {
            
            @Override
            public void run() {
                mInImage.setVisibility(View.INVISIBLE);
                bShowImageFlag = false;
            }
        },mImageShowTime);
    }
    
    public void showCloudOutImage() {
        mResource.setControlImage(ResourceType.Cloud_OutImage, mOutImage);
        mOutImage.setVisibility(View.VISIBLE);
        mOutImage.bringToFront();
        handler.postDelayed( new Runnable() {
            
            @Override
            public void run() {
                mOutImage.setVisibility(View.INVISIBLE);
                bShowImageFlag = false;
            }
        },mImageShowTime);
    }
    
    /**
     * Swaps the resource and message handler, then reruns init, which takes the reset branch after
     * the first call. The new resource is then used for open-button scaling and for gesture
     * images, which re-fetch on every show. The button images applied at first init are not
     * reapplied.
     */
    public void  reInit (IResource resource, IMessage message) {
        mResource = resource;
        mMessage = message;
        initCellPlayWindow();
    }
    
    /**
     * The custom view fills the cell, and each rule is a RelativeLayout verb added without an
     * anchor. Passing null only clears the reference, and no call here removes an earlier custom
     * view from the layout.
     */
    public void setCustomView(CustomBaseView baseView, int... rule) {
        mCustomView = baseView;
        if(mCustomView != null){
            RelativeLayout.LayoutParams lyp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            for(int i: rule) {
                lyp.addRule(i);
            }
            mCustomView.setLayoutParams(lyp);
            addView(mCustomView);
        }
    }
    
    /**
     * Clears any visible direction image and shows this one on top. After mImageShowTime it hides
     * the image and releases bShowImageFlag for the next gesture.
     */
    public void showImage(final ResourceType type, final ImageView image) {
        hideAllCloudImage();
        mResource.setControlImage(type, image);
        image.setVisibility(View.VISIBLE);
        image.bringToFront();
        handler.postDelayed( new Runnable() {
            
            @Override
            public void run() {
                image.setVisibility(View.INVISIBLE);
                bShowImageFlag = false;
            }

        },mImageShowTime);
    }
    
    /**
     * Covers only the eight direction images. The two zoom images are left as they are.
     */
    public void hideAllCloudImage() {
        if(mLeftImage.getVisibility() == View.VISIBLE) {
            mLeftImage.setVisibility(View.INVISIBLE);
        }
        if(mLeftDownImage.getVisibility() == View.VISIBLE) {
            mLeftDownImage.setVisibility(View.INVISIBLE);
        }
        if(mLeftUpImage.getVisibility() == View.VISIBLE) {
            mLeftUpImage.setVisibility(View.INVISIBLE);
        }
        if(mRightImage.getVisibility() == View.VISIBLE) {
            mRightImage.setVisibility(View.INVISIBLE);
        }
        if(mRightDownImage.getVisibility() == View.VISIBLE) {
            mRightDownImage.setVisibility(View.INVISIBLE);
        }
        if(mRightUpImage.getVisibility() == View.VISIBLE) {
            mRightUpImage.setVisibility(View.INVISIBLE);
        }
        if(mUpImage.getVisibility() == View.VISIBLE) {
            mUpImage.setVisibility(View.INVISIBLE);
        }
        if(mDownImage.getVisibility() == View.VISIBLE) {
            mDownImage.setVisibility(View.INVISIBLE);
        }
    }
 
    public void showCustomView() {
        if(mCustomView != null) {
            mCustomView.setVisibility(View.VISIBLE);
        }
    }
    
    public void hideCutomView() {
        if(mCustomView != null) {
            mCustomView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the custom view and drops the reference. The view itself stays a child of this layout.
     */
    public void releaseCutomView() {
        if(mCustomView != null) {
            mCustomView.setVisibility(View.GONE);
            mCustomView = null;
        }
    }
    
    public CustomBaseView getCustomView() {
        return mCustomView;
    }
    
    public void resetCustomVieLayout (float scaleX, float scaleY) {
        // Scales only when the custom view exists and is VISIBLE. A hidden or GONE custom view is
        // left untouched.
        if(mParent != null && mCustomView != null && mCustomView.getVisibility() == View.VISIBLE) {
            mCustomView.doScaleChildView (scaleX, scaleY);
        }
    }
    /**
     * True while a gesture image is on screen. It is set in onFling and onZoom and cleared only by
     * the delayed runnables.
     */
    boolean bShowImageFlag = false;
}
