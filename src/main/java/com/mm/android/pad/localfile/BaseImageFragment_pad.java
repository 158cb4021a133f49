/*
 * Lists the .jpg snapshots saved in three folders under external storage (snapshot, snapshot/door
 * and snapshot/alarmbox) in a tablet grid, building a cached thumbnail file for each photo and
 * offering a selection mode with delete and share. onCreate scans the folders and sorts the paths
 * by file name, onCreateView builds the view, adapter and popup menu once, and onResume rescans so
 * new photos appear. The fragment and its adapter share the imagePaths, selectedPaths and editMode
 * fields, and grid positions index directly into imagePaths. Subclasses supply the popup content
 * and react to edit and selection changes through the abstract callbacks. onCreateView must run
 * before onResume, setEditMode or toggleSelectAll, because those use the grid, adapter and
 * selection list it creates.
 */
package com.mm.android.pad.localfile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.event.ActionRouter2;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.mobilecommon.widget.CornerRectImageView;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.ThumbnailLoader;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Registers with the host activity as its key-down listener so the back key can leave edit mode.
 * Subclasses provide the popup menu view and the callbacks that update the select-all control, the
 * action buttons and the edit-state UI.
 */
public abstract class BaseImageFragment_pad extends BaseFragment implements CCTVMainActivity.KeyDownListener
{
    /**
     * Full paths of the listed photos, in grid order. The whole list is replaced by
     * onActivityResult and set to null in onDestroy.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Paths the user has checked. It is created in onCreateView, and every add is guarded by
     * contains, so it holds no duplicates. The size comparisons against imagePaths depend on that.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Root of external storage, read once when the fragment is constructed. All three scanned
     * folders and the thumbnail cache folders sit under it.
     */
    private final String storagePath = Environment.getExternalStorageDirectory().getPath();

    private GridView gridView;
    private ProgressDialog progressDialog = null;
    private BaseImageFragment_pad.PhotoGridAdapter adapter;
    /**
     * One options object shared by every thumbnail decode. getView overwrites inSampleSize and
     * inJustDecodeBounds before each use.
     */
    private BitmapFactory.Options decodeOptions;
    /**
     * Last thumbnail built by getView. It is recycled in onDestroy.
     */
    private Bitmap bitmap;

    /**
     * Set by computeItemSize from the current display shape. itemWidth and itemHeight are the
     * pixel size of each cached thumbnail.
     */
    private boolean portrait;
    private int itemWidth;
    private int itemHeight;
    /**
     * Bottom action menu shown while in edit mode. initMenu builds a new one on each onCreateView,
     * and it is nulled when the view or fragment is destroyed.
     */
    private PopupWindow menuPopup;
    private boolean editMode = false;
    private View cloudDiskLayout;

    private View rootView;
    private Activity activity;



    /**
     * Lists the .jpg entries of one folder into imagePaths, replacing its contents whenever the
     * folder can be listed. A subfolder is only visited if its own name ends in .jpg, and that
     * recursive call clears imagePaths again, so only the last listing survives.
     */
    private void scanDirectory(String path) {
        if (path != null) {
            // Only .jpg files are listed
            FileFilter fileFilter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().toLowerCase(Locale.US).endsWith(".jpg");
                }
            };

            // Get filtered list of photos
            File[] photoFiles = new File(path).listFiles(fileFilter);
            // listFiles returns null when the path is not a readable directory, and in that case
            // imagePaths is left untouched.
            if (photoFiles != null) {
                imagePaths.clear();
                for (File photoFile : photoFiles) {
                    if (photoFile.isDirectory()) {
                        scanDirectory(photoFile.getPath());
                    } else {
                        imagePaths.add(photoFile.getPath());
                    }
                }
                // The comparator compares t1 to o, giving reverse lexicographic order of the full
                // paths; for example "/s/b.jpg" comes before "/s/a.jpg".
                Collections.sort(imagePaths, new Comparator() {
                    @Override
                    public int compare(Object o, Object t1) {
                        return ((String) t1).compareTo(((String) o));
                    }
                });
            }
        }
    }
    /**
     * Rebuilds imagePaths from several folders in argument order. Folders that cannot be listed
     * are skipped. The final order is replaced by the file-name sort that onCreate and onResume
     * apply afterwards.
     */
    private void scanDirectories(String... paths) {
        if (paths != null) {
            imagePaths.clear();
            boolean firstDirectory = true;
            for (String path : paths) {
                // Only .jpg files are listed
                FileFilter fileFilter = new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.getName().toLowerCase(Locale.US).endsWith(".jpg");
                    }
                };

                // Get filtered list of photos
                File[] photoFiles = new File(path).listFiles(fileFilter);
                if (photoFiles != null) {
                    for (File photoFile : photoFiles) {
                        if (photoFile.isDirectory()) {
                            // A subfolder whose name passes the .jpg filter goes through
                            // scanDirectory, which clears imagePaths itself.
                            scanDirectory(photoFile.getPath());
                        } else {
                            // The list is emptied at the start and again just before the first file
                            // found in any of the folders, so results from all folders add up. If no
                            // folder yields a file, the previous contents are not kept.
                            if (firstDirectory) {
                                imagePaths.clear();
                                firstDirectory = false;
                            }
                            imagePaths.add(photoFile.getPath());
                        }
                    }

                    // The list is sorted again after each folder, in reverse order of full path.
                    Collections.sort(imagePaths, new Comparator() {
                        @Override
                        public int compare(Object o, Object t1) {
                            return ((String) t1).compareTo(((String) o));
                        }
                    });
                }
            }
        }
    }
    /**
     * Derives the cell size from the screen shape, with 48 px subtracted before dividing into
     * columns. For example, a 1280x800 display is landscape, giving (1280 - 48) / 3 = 410 wide and
     * 390 high, while an 800x1280 display gives (800 - 48) / 2 = 376 wide and 356 high.
     */
    private void computeItemSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        // A square display counts as portrait.
        portrait = (screenWidth <= display.getHeight());
        itemWidth = (screenWidth - 48) / (portrait ? 2 : 3);
        itemHeight = itemWidth - 20;
    }
    /**
     * The grid always has four columns stretched to fill the width. This does not depend on the
     * portrait flag or on itemWidth.
     */
    private void setGridColumns(){
        gridView.setNumColumns(4);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    }
    /**
     * The dialog reference is cleared only when it was showing. A dialog that is no longer showing
     * keeps its reference until the next call.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds the edit-mode popup. Its content comes from getContentView, its width is the screen
     * width minus the left menu width, and its height is the menu-height dimension. The cloud-disk
     * bar is then pinned to the parent's bottom edge at that same height.
     */
    private void initMenu() {
        LayoutInflater inflater = activity.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.localfile_manage_menu, null);
        View view = contentView.findViewById(R.id.localfile_manage_export);
        view.setVisibility(View.GONE);

        int menuHeight = activity.getResources().getDimensionPixelOffset(R.dimen.local_file_menu_height);
        int left = activity.getWindowManager().getDefaultDisplay().getWidth() - activity.getResources().getDimensionPixelSize(R.dimen.left_menu_width);
        menuPopup = new PopupWindow(getContentView(), left, menuHeight);
        menuPopup.setOutsideTouchable(false);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        RelativeLayout.LayoutParams disklayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, menuHeight);
        disklayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.cloudDiskLayout.setLayoutParams(disklayoutParams);

        // selectedPaths exists here because onCreateView creates it before calling initMenu.
        setActionsEnabled(!selectedPaths.isEmpty());
    }

    /**
     * View placed inside the edit-mode popup menu.
     */
    protected abstract View getContentView();
    /**
     * Messages delivered through this hook are ignored.
     */
    @Override
    public void handleMessage3(Message msg) {
    }

    /**
     * Orders paths by bare file name (text between the last "/" and the last "."), descending. For
     * example, "cam1_0010" sorts before "cam1_0002". The folder is ignored, so photos from all
     * three folders interleave by name. Each path needs a "." after its last "/", which the .jpg
     * filter guarantees.
     */
    private class FileNameComparator implements java.util.Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            String name1 = obj1.toString().
                    substring(obj1.toString().lastIndexOf("/") + 1, obj1.toString().lastIndexOf("."));
            String name2 = obj2.toString().
                    substring(obj2.toString().lastIndexOf("/") + 1, obj2.toString().lastIndexOf("."));
            return name2.compareTo(name1);
        }
    }

    /**
     * Serves one cell per entry of imagePaths and also handles taps and long presses on the grid.
     * Each item is identified only by its position.
     */
    private class PhotoGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
    {

        private LayoutInflater inflater;
        private DisplayImageOptions displayOptions;

        public PhotoGridAdapter(Context ctx)
        {
            super();
            this.inflater = LayoutInflater.from(ctx);
            // Cells show the placeholder drawable while loading and when loading fails. Decoded
            // images are kept in memory as RGB_565, which uses two bytes per pixel.
            displayOptions= new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.localfile_body_picturebg_n)
                    .showStubImage(R.drawable.localfile_body_picturebg_n)
                    .cacheInMemory()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount()
        {
            // imagePaths is null after onDestroy, and then the grid reports no items.
            return imagePaths != null ? imagePaths.size() : 0;
        }

        @Override
        public Object getItem(int pos)
        {
            // The item is the boxed position itself, not the path.
            return pos;
        }

        @Override
        public long getItemId(int pos)
        {
            return pos;
        }

        /**
         * Reuses the recycled cell's holder, sets the check mark from the selection state, and
         * then makes sure a cached thumbnail file exists for the photo before loading it into the
         * cell.
         */
        @Override
        public View getView(int pos, View cv, ViewGroup parent)
        {
            BaseImageFragment_pad.PhotoGridAdapter.ViewHolder holder;
            if (cv == null)
            {
                cv = inflater.inflate(R.layout.photo_item_pad, null);
                holder = new BaseImageFragment_pad.PhotoGridAdapter.ViewHolder();
                holder.image = (CornerRectImageView) cv.findViewById(R.id.photo_image);
                holder.checkedView = (ImageView)cv.findViewById(R.id.photo_checked);
                cv.setTag(holder);
            }
            else
            {
                holder = (BaseImageFragment_pad.PhotoGridAdapter.ViewHolder) cv.getTag();
            }

            // selectedPaths can be null before onCreateView or after onDestroy, and then no check
            // mark is shown.
            if (editMode && selectedPaths != null)
            {
                holder.checkedView.setVisibility(View.VISIBLE);
                if (selectedPaths.contains(imagePaths.get(pos))) {
                    holder.checkedView.setSelected(true);
                }
                else {
                    holder.checkedView.setSelected(false);
                }
            }
            else
            {
                holder.checkedView.setVisibility(View.GONE);
            }
            // The thumbnail keeps the photo's file name but goes into a .thumb folder chosen by a
            // substring test on the full path, with "door" checked before "alarmbox". For example,
            // "/s/snapshot/door/cam1.jpg" maps to "/s/snapshot/door/.thumb/cam1.jpg".
            int index = imagePaths.get(pos).lastIndexOf("/");
            String cachePath = storagePath + "/snapshot/.thumb/" + imagePaths.get(pos).substring(index + 1, imagePaths.get(pos).length());
            if(imagePaths.get(pos).contains("door")) {
                cachePath = storagePath + "/snapshot/door/.thumb/" + imagePaths.get(pos).substring(index + 1, imagePaths.get(pos).length());
            }
           else if(imagePaths.get(pos).contains("alarmbox")) {
                cachePath = storagePath + "/snapshot/alarmbox/.thumb/" + imagePaths.get(pos).substring(index + 1, imagePaths.get(pos).length());
            }
            File file = new File(cachePath);

            // Create and save the thumbnail when it is not cached yet
            if (!file.exists())
            {
                try {
                    // This first pass only reads the image dimensions into outWidth and outHeight.
                    // With inJustDecodeBounds set, no pixels are decoded and null is returned.
                    decodeOptions.inJustDecodeBounds = true;
                    bitmap = BitmapFactory.decodeFile(imagePaths.get(pos), decodeOptions);
                    if (decodeOptions.outWidth > itemWidth)
                    {
                        // inSampleSize is the integer ratio of source width to cell width, e.g.
                        // 1920 / 410 = 4. When the image is no wider than a cell, it is decoded
                        // at full size. decodeOptions is shared by all cells.
                        decodeOptions.inSampleSize = decodeOptions.outWidth / itemWidth;
                    }
                    else
                    {
                        decodeOptions.inSampleSize = 1;
                    }
                    decodeOptions.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(imagePaths.get(pos), decodeOptions);
                    if (bitmap != null) {
                        // The image is stretched to exactly itemWidth by itemHeight, so the aspect
                        // ratio is not kept, and the result is written to the cache file for later
                        // cells.
                        bitmap = Bitmap.createScaledBitmap(bitmap, itemWidth, itemHeight, false);
                        CommonUtility.saveBitmap(bitmap, cachePath);
                    }
                }catch (OutOfMemoryError e)
                {
                    // After running out of memory, the image is decoded again at one tenth of its
                    // width and height, then scaled and saved the same way.
                    decodeOptions.inSampleSize = 10;
                    bitmap = BitmapFactory.decodeFile(imagePaths.get(pos), decodeOptions);
                    if (bitmap != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, itemWidth, itemHeight, false);
                        CommonUtility.saveBitmap(bitmap, cachePath);
                    }
                }
            }
            try{
                // The image view's tag holds the cache path it last loaded. A recycled cell is
                // reloaded only when it now shows a different photo, which avoids restarting the
                // load on every rebind.
                Object display = holder.image.getTag();
                if ((display == null || !display.toString().equals(cachePath))) {
                    holder.image.setTag(cachePath);
                    ThumbnailLoader.displayImage(holder.image, cachePath, displayOptions);
                }
            }catch (OutOfMemoryError e){
                LogHelper.e("localfile", "OutOfMemoryError", null);
            }


            return cv;
        }

        /**
         * In edit mode a tap toggles the photo in the selection. Otherwise it posts a routing
         * event carrying the tapped index and the full path list, which lets the receiver page
         * through all photos.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (editMode)
            {
                ImageView checkedView = (ImageView) view.findViewById(R.id.photo_checked);
                if (!selectedPaths.contains(imagePaths.get(position)))
                {
                    selectedPaths.add(imagePaths.get(position));
                    checkedView.setSelected(true);
                }
                else
                {
                    selectedPaths.remove(imagePaths.get(position));
                    checkedView.setSelected(false);
                }
                // Passes true while at least one photo is unselected and false once all are.
                setSelectAllChecked(selectedPaths.size() != imagePaths.size());
                setActionsEnabled(!selectedPaths.isEmpty());
            }
            else
            {
                Bundle bundle = new Bundle();
                bundle.putInt("index", position);
                bundle.putSerializable("paths", imagePaths);
                bundle.putString("device_manager_2page_flag_key", "person_center_localfile_image_flag");
                new ActionRouter2("device_manager_2page_action", bundle).post();
            }
        }

        /**
         * A long press outside edit mode selects the pressed photo and enters edit mode, returning
         * true to consume the event. In edit mode it returns false so the normal tap handling
         * toggles the photo.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            if (!editMode)
            {
                if (!selectedPaths.contains(imagePaths.get(position)))
                {
                    selectedPaths.add(imagePaths.get(position));
                }
                setEditMode(true);
                setSelectAllChecked(selectedPaths.size() != imagePaths.size());
                setActionsEnabled(!selectedPaths.isEmpty());
                return true;
            }

            return false;
        }

        class ViewHolder
        {
            CornerRectImageView image;
            ImageView checkedView;
        }
    }

    /**
     * Receives the new edit state at the end of each setEditMode call.
     */
    protected abstract void updateEditState(boolean editable);

    /**
     * In edit mode the back key only leaves edit mode and returns false. Outside edit mode nothing
     * changes and it returns true.
     */
    @Override
    public boolean onBackKey(int keyCode, KeyEvent event) {
        boolean isEvent =false;
        if (editMode) {
            setEditMode(false);
        }
        else {
            isEvent = true;
        }
        return isEvent;
    }
    protected void toggleEditMode() {
        if (!editMode) {
            setEditMode(true);
        }
        else {
            setEditMode(false);
        }
    }
    protected abstract void setSelectAllChecked(boolean checked);
    /**
     * When every photo is selected the selection is cleared; otherwise the missing photos are
     * added to it. The size comparison works because selectedPaths is a duplicate-free subset of
     * imagePaths.
     */
    protected void toggleSelectAll() {
        if (selectedPaths.size() == imagePaths.size()) {
            selectedPaths.clear();
        }

        else
        {
            for (String file : imagePaths) {
                if (!selectedPaths.contains(file)) {
                    selectedPaths.add(file);
                }
            }
        }
        setSelectAllChecked(selectedPaths.size() != imagePaths.size());
        setActionsEnabled(!selectedPaths.isEmpty());
        adapter.notifyDataSetChanged();
    }
    protected abstract void setActionsEnabled(boolean enabled);
    /**
     * After the user confirms, the selected files are deleted on a background thread behind a
     * non-cancelable progress dialog, and the grid is updated on the UI thread.
     */
    protected void deleteSelected()
    {
        new CommonAlertDialog.Builder(activity).setMessage(R.string.common_msg_del_confirm).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener()
        {
            @Override
            public void onClick(CommonAlertDialog dialog, int which)
            {
                progressDialog = ProgressDialog.show(activity, activity.getString(R.string.common_msg_wait), activity.getString(R.string.common_msg_connecting));
                progressDialog.setCancelable(false);
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        final ArrayList<String> deletedPaths = new ArrayList<String>();
                        // Files that no longer exist or fail to delete stay in the grid, but the
                        // selection is still cleared afterwards.
                        for(int i =0; i<selectedPaths.size(); i++)
                        {
                            File file = new File(selectedPaths.get(i));
                            // A path is removed from the grid list only if its file existed and was
                            // deleted, and only its first match is removed.
                            if (file.exists())
                            {
                                if (file.delete())
                                {
                                    deletedPaths.add(selectedPaths.get(i));
                                }
                            }
                        }

                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                for (String path : deletedPaths)
                                {
                                    // ArrayList.remove(Object) drops the first entry equal to the
                                    // path.
                                    imagePaths.remove(path);
                                }
                                selectedPaths.clear();
                                setActionsEnabled(!selectedPaths.isEmpty());
                                adapter.notifyDataSetChanged();
                                gridView.invalidate();
                                gridView.postInvalidate();
                                // The empty placeholder replaces the grid once the last photo is
                                // gone.
                                if (imagePaths.isEmpty()) {
                                    emptyImage.setVisibility(View.VISIBLE);
                                    gridView.setVisibility(View.GONE);
                                }
                                else {
                                    emptyImage.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        // This runs on the worker thread right after the UI update is posted, not
                        // after that update has run.
                        dismissProgress();
                    }
                }.start();

                // Only the confirmation dialog closes here. The progress dialog stays up until the
                // worker thread dismisses it.
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener()
        {
            @Override
            public void onClick(CommonAlertDialog dialog, int which)
            {
                dialog.dismiss();
            }
        }).show();
    }
    /**
     * Placeholder image shown instead of the grid when there are no photos.
     */
    private ImageView emptyImage;

    /**
     * Entering edit mode shows the popup at the bottom left, offset by the left menu width, and
     * adds a bottom margin of the menu height so the last row is not covered. Leaving dismisses
     * the popup, clears the selection and removes the margin. Both paths refresh the cells and
     * then call the subclass callbacks in the same order.
     */
    void setEditMode(boolean flag)
    {
        if (true == flag)
        {
            editMode = true;
            if (menuPopup != null && !menuPopup.isShowing()) {
                int leftMenuResId = R.dimen.left_menu_width;
                int leftWidth = getResources().getDimensionPixelSize(leftMenuResId);
                menuPopup.showAtLocation(gridView, Gravity.LEFT | Gravity.BOTTOM, leftWidth, 0);

            }
            // set grid view bottom tool bar height
            RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
            gridParams.bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.local_file_menu_height);
            gridView.setLayoutParams(gridParams);

        }
        else
        {
            editMode = false;
            if (menuPopup.isShowing())
                menuPopup.dismiss();

            selectedPaths.clear();
            // set grid view bottom tool bar height
            RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
            gridParams.bottomMargin = 0;
            gridView.setLayoutParams(gridParams);

        }

        adapter.notifyDataSetChanged();
        updateEditState(flag);
        setActionsEnabled(!selectedPaths.isEmpty());
        setSelectAllChecked(selectedPaths.size() != imagePaths.size());
    }
    protected void shareSelected()
    {

        Intent shareIntent;
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        if (Build.VERSION.SDK_INT >= 24)
        {
            for (int i = 0; i < selectedPaths.size(); i++)
            {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                imageUris.add(Uri.parse("file://" + selectedPaths.get(i)));
            }
        }
        else
        {
            for (int i = 0; i < selectedPaths.size(); i++)
            {
                imageUris.add(Uri.parse("file://" + selectedPaths.get(i)));
            }
        }

        if (imageUris.size() == 1)
        {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
            startActivity(Intent.createChooser(shareIntent, "Share"));
        }
        else
        {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        }
    }

    /**
     * For result code 1 the whole list is replaced by the "paths" extra of the returned intent,
     * while the selection is left as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode == 1)
        {
            imagePaths = data.getStringArrayListExtra("paths");
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After a rotation the cell size is recomputed and every cell rebound. Thumbnails already
     * cached keep the size they were saved at.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        computeItemSize();
        setGridColumns();
        adapter.notifyDataSetChanged();
    }

    /**
     * Needs an attached activity. Only CCTVMainActivity and DoorActivity hosts get the back-key
     * listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this.getActivity();
        if(activity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) activity).setKeyDownListener(this);
        }
        else if(activity instanceof DoorActivity){
            ((DoorActivity) activity).setKeyDownListener(this);
        }
        scanDirectories(storagePath+"/snapshot/" , storagePath+"/snapshot/door/" ,storagePath+"/snapshot/alarmbox/");
        // Replaces the reverse full-path order left by scanning with reverse file-name order
        // across all three folders.
        Collections.sort(imagePaths, new FileNameComparator());
        computeItemSize();
    }

    /**
     * The root view is inflated and wired only once and then reused. It is detached from any
     * previous parent before it is returned, which avoids the error quoted below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // remove useless to avoid "The specified child already has a parent. You must call removeView() on the child's parent first."
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.localfile_photo_grid_pad, container, false);
            // 生成的在公共sd卡默认目录下面, 不要随意修改
            CommonUtility.createDirectories((File) null, storagePath + "/snapshot/");
            CommonUtility.createDirectories((File) null, storagePath + "/snapshot/door/");
            CommonUtility.createDirectories((File) null, storagePath + "/snapshot/alarmbox/");
            emptyImage = ((ImageView) rootView.findViewById(R.id.photo_grid_background));
            selectedPaths = new ArrayList<String>();
            decodeOptions = new BitmapFactory.Options();
            // This starting value is overwritten before every decode in getView.
            decodeOptions.inSampleSize = 5;
            gridView = (GridView) rootView.findViewById(R.id.photo_grid);
            if (imagePaths.isEmpty()) {
                emptyImage.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }
            else {
                emptyImage.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
            adapter = new BaseImageFragment_pad.PhotoGridAdapter(activity);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(adapter);
            gridView.setOnItemLongClickListener(adapter);
            setGridColumns();
            cloudDiskLayout = rootView.findViewById(R.id.login_cloud_disk_ll);
            cloudDiskLayout.setVisibility(View.GONE);
            TextView cloudDiskText = (TextView) rootView.findViewById(R.id.login_cloud_disk);
            cloudDiskText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        // initMenu runs on every view creation, because onDestroyView discards the previous popup.
        initMenu();
        return rootView;
    }

    /**
     * The listener is cleared only when the host is CCTVMainActivity. Nulling imagePaths here is
     * why getCount checks it for null.
     */
    @Override
    public void onDestroy() {
        if(activity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) activity).setKeyDownListener(null);
        }
        if (imagePaths != null){
            imagePaths.clear();
            imagePaths = null;
        }

        if (selectedPaths != null){
            selectedPaths.clear();
            selectedPaths = null;
        }
        if (adapter != null){
            adapter = null;
        }
        if (bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }
        dismissProgress();

        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }
        dismissProgress();
        super.onDestroyView();
    }

    /**
     * Rescans on every resume so photos saved while the fragment was hidden appear. It relies on
     * emptyImage, gridView and adapter from onCreateView.
     */
    @Override
    public void onResume() {
        scanDirectories(storagePath+"/snapshot/" , storagePath+"/snapshot/door/" ,storagePath+"/snapshot/alarmbox/");
        Collections.sort(imagePaths, new FileNameComparator());
        if (imagePaths.isEmpty()) {
            emptyImage.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
        else {
            emptyImage.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        super.onResume();
    }

}
