/*
 * Handles a tap on the user protection guide row by opening a data-protection page in a web view.
 * Each click puts the guide title, a locale-chosen local asset URL and the web-view flag in a
 * Bundle and posts the routed page action; the single INSTANCE is shared as a Kotlin Function1.
 */
package com.mm.android.pad.personcenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import android.os.Bundle;
import android.view.View;

import com.mm.android.direct.commonmodule.event.ActionRouter2;
import com.mm.android.direct.indonesiaacepadLite.R;

import java.util.Locale;

final class UserProtectClickAction extends Lambda<Unit> implements Function1<View, Unit> {
    public static final UserProtectClickAction INSTANCE = new UserProtectClickAction();

    UserProtectClickAction() {
        super(1);
    }

    @Override
    public Unit invoke(View view) {
        this.onClick(view);
        return Unit.INSTANCE;
    }

    public final void onClick(View it) {
        Bundle bundle = new Bundle();
        bundle.putInt("title_center", R.string.user_protect_guide);
        StringBuilder builder = (new StringBuilder()).append("file:///android_asset/declare/");
        String fileName = Locale.getDefault().getCountry().equals("CN")?"Data_Protection_Guideline_CN.html":"Data_Protection_Guideline.html";
        builder = builder.append(fileName);
        String url = builder.toString();
        bundle.putString("URL", url);
        bundle.putString("device_manager_3page_flag_key", "person_center_webview_flag");
        (new ActionRouter2("device_manager_3page_action", bundle)).post();
    }
}
