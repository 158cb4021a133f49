/*
 * Handles a tap on the declaration row by opening a help page in a web view. Each click builds a
 * Bundle with the title string, a local asset URL and a page flag, then posts it as a routed
 * action. The single shared INSTANCE is passed as a Kotlin Function1 when registering click
 * listeners.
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

final class DeclareClickAction extends Lambda<Unit> implements Function1<View, Unit> {
    public static final DeclareClickAction INSTANCE = new DeclareClickAction();

    DeclareClickAction() {
        // The arity is 1, matching the single View argument that invoke takes.
        super(1);
    }

    @Override
    public Unit invoke(View view) {
        this.onClick(view);
        return Unit.INSTANCE;
    }

    public final void onClick(View it) {
        Bundle bundle = new Bundle();
        bundle.putInt("title_center", R.string.help_declare);
        String helpRoot = "file:///android_asset/help/";
        String country = Locale.getDefault().getCountry();
        String language;
        if(country.equals("CN")) {
            language = "html-zh/";
        } else {
            language = "html-en/";
        }

        String fileName = "help_declare" + ".html";
        bundle.putString("URL", helpRoot + language + fileName);
        bundle.putString("device_manager_3page_flag_key", "person_center_webview_flag");
        (new ActionRouter2("device_manager_3page_action", bundle)).post();
    }
}
