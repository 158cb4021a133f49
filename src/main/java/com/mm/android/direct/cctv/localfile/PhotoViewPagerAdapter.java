/*
 * Backs a ViewPager with one ImageView per path. instantiateItem makes the view, adds it to the
 * pager and hands it to ThumbnailLoader with options built once; destroyItem takes it off again.
 * The view itself is the page's key object, which is why isViewFromObject compares identity.
 */
package com.mm.android.direct.cctv.localfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.gdmssphone.ThumbnailLoader;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/** The pages of the picture viewer: each picture file fills its page, fitted and centred. */
public class PhotoViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> paths;
    private final ViewPager pager;
    private final DisplayImageOptions options;

    public PhotoViewPagerAdapter(Context context, List<String> paths, ViewPager pager) {
        this.context = context;
        this.paths = paths;
        this.pager = pager;
        // Shared by all pages: a failed load shows the picture background drawable, and loaded
        // bitmaps are cached in memory and decoded as RGB_565, two bytes per pixel instead of
        // four.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.localfile_body_picturebg_n)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager rather than an error.
        return paths != null ? paths.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setTag(paths.get(position));
        // Views are added to and removed from the pager given to the constructor, not the
        // container argument.
        pager.addView(image, new ViewPager.LayoutParams());
        ThumbnailLoader.displayImage(image, paths.get(position), options);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pager.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
