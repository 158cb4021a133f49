/*
 * Shows the About screen in the pad layout. Once the view exists, setupViews sets the title and
 * back arrow and links the declaration, user experience and user protection rows to their shared
 * click actions. It also fills in the app version and picks the icon for a fixed flavor. Views are
 * looked up through getCachedView, which keeps each findViewById result per id until onDestroyView
 * clears the cache.
 */
package com.mm.android.pad.personcenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.ResourceIds;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.indonesiaacepadLite.R;

import java.util.HashMap;

import org.jetbrains.anko.e;

public final class UniAboutFragment_pad extends BaseFragment {
    /**
     * Maps a view id to its looked-up View; it is created on first use and emptied when the view
     * is destroyed, so views from an old layout are not reused.
     */
    private HashMap viewCache;

    /**
     * Needs getView to be non-null, which is why onViewCreated calls it.
     */
    private final void setupViews() {
        TextView titleView = (TextView)getCachedView(ResourceIds.IdResources.title_center);
        e.b(titleView, R.string.help_title_about);
        ImageView leftImage = (ImageView)getCachedView(ResourceIds.IdResources.title_left_image);
        Function1<View, Unit> backAction = new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                this.onBackClick(view);
                return Unit.INSTANCE;
            }

            public final void onBackClick(View it) {
                getFragmentManager().popBackStack();
            }
        };
        org.jetbrains.anko.b.onClick(leftImage, backAction);
        // All three lookups return the same cached title_left_image view, so it ends up GONE after
        // its click action and drawable are set.
        ImageView backImage = (ImageView)getCachedView(ResourceIds.IdResources.title_left_image);
        e.a(backImage, R.drawable.title_btn_back);
        ImageView hiddenImage = (ImageView)getCachedView(ResourceIds.IdResources.title_left_image);
        hiddenImage.setVisibility(View.GONE);
        RelativeLayout declareLayout = (RelativeLayout)getCachedView(ResourceIds.IdResources.declare);
        org.jetbrains.anko.b.onClick(declareLayout, DeclareClickAction.INSTANCE);
        RelativeLayout userExperienceLayout = (RelativeLayout)getCachedView(ResourceIds.IdResources.user_experience);
        // The row is hidden but still gets its click action.
        userExperienceLayout.setVisibility(View.GONE);
        org.jetbrains.anko.b.onClick(userExperienceLayout, UserExperienceClickAction.INSTANCE);
        RelativeLayout userProtectLayout = (RelativeLayout)getCachedView(ResourceIds.IdResources.user_protect_guide);
        org.jetbrains.anko.b.onClick(userProtectLayout, UserProtectClickAction.INSTANCE);
        TextView versionView = (TextView)getCachedView(ResourceIds.IdResources.version);
        PackageInfo packageInfo;
        try {
            // A NameNotFoundException is rethrown as is through rethrow, without wrapping or
            // declaring it.
            packageInfo = versionView.getContext().getPackageManager().getPackageInfo(versionView.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            throw rethrow(ex);
        }
        String versionLabel = this.getString(R.string.help_version_code);
        // When the openLog preference in dss_config is true, a "V" goes between the version label
        // and versionName; otherwise the two are joined directly.
        String versionText = versionView.getContext().getSharedPreferences("dss_config", Context.MODE_PRIVATE).getBoolean("openLog", false) ? versionLabel + "V" + packageInfo.versionName : versionLabel + packageInfo.versionName;
        versionView.setText(versionText);
        // Icon depends on the build flavour
        String flavor = "Pad";
        int iconRes;
        // The switch matches on hashCode and confirms with equals, so a colliding string falls
        // through to base_plus. With flavor fixed to "Pad", the result is about_icon_base_plus.
        switch(flavor.hashCode()) {
            case 2368718:
                if(flavor.equals("Lite")) {
                    iconRes = R.drawable.about_icon_base_lite;
                    break;
                }

                iconRes = R.drawable.about_icon_base_plus;
                break;
            case 2490810:
                if(flavor.equals("Plus")) {
                    iconRes = R.drawable.about_icon_base_plus;
                    break;
                }

                iconRes = R.drawable.about_icon_base_plus;
                break;
            case 79987:
                if(flavor.equals("Pad")) {
                    iconRes = R.drawable.about_icon_base_plus;
                    break;
                }

                iconRes = R.drawable.about_icon_base_plus;
                break;
            case 1001418658:
                if(flavor.equals("EasyViewerLite")) {
                    iconRes = R.drawable.about_icon_oversea_lite;
                    break;
                }

                iconRes = R.drawable.about_icon_base_plus;
                break;
            case 1001540750:
                if(flavor.equals("EasyViewerPlus")) {
                    iconRes = R.drawable.about_icon_oversea_plus;
                    break;
                }

                iconRes = R.drawable.about_icon_base_plus;
                break;
            default:
                iconRes = R.drawable.about_icon_base_plus;
        }

        ImageView logEnterImage = (ImageView)getCachedView(ResourceIds.IdResources.log_enter);
        e.a(logEnterImage, iconRes);
        RelativeLayout newFunctionLayout = (RelativeLayout)getCachedView(ResourceIds.IdResources.new_fun_introduction);
        newFunctionLayout.setVisibility(View.GONE);
    }

    @Override
    public void handleMessage(Message message) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null inflater yields no view.
        return inflater != null ? inflater.inflate(R.layout.about_pad, container, false) : null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache here stops a recreated view from getting views from the destroyed
        // one.
        this.clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupViews();
    }

    /**
     * Returns null without caching when the fragment has no view. Otherwise the findViewById
     * result is stored under its id, and a null result is looked up again on the next call.
     */
    public View getCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cachedView = (View)this.viewCache.get(id);
        if(cachedView == null) {
            View view = this.getView();
            if(view == null) {
                cachedView = null;
            } else {
                cachedView = view.findViewById(id);
                this.viewCache.put(id, cachedView);
            }
        }
        return cachedView;
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    // Throws the given exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so it never fails; the RuntimeException return type
        // only lets callers write throw rethrow(ex).
        throw (T) thrown;
    }
}
