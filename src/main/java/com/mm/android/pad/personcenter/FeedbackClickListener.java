/*
 * Opens the feedback web page when the bound view is clicked. invoke adapts the Kotlin
 * one-argument call to onFeedbackClick, which starts WebViewActivity from the fragment with the
 * feedback title resource and a page address chosen by the device's default country.
 */
package com.mm.android.pad.personcenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.more.WebViewActivity;

import java.util.Locale;

final class FeedbackClickListener extends Lambda<Unit> implements Function1<View, Unit> {
    final ImageView imageView;
    final UniHelpListFragment_pad fragment;

    FeedbackClickListener(ImageView imageView, UniHelpListFragment_pad fragment) {
        // Arity 1 matches the single View argument of Function1.
        super(1);
        this.imageView = imageView;
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(View view) {
        onFeedbackClick(view);
        return Unit.INSTANCE;
    }

    public final void onFeedbackClick(View view) {
        // Only country code CN gets the address with the Chinese language query; every other
        // country, including an empty one, gets the plain address.
        this.fragment.startActivity(new Intent(this.imageView.getContext(), WebViewActivity.class)
                .putExtra("title_center", R.string.fun_feedback)
                .putExtra("URL", Locale.getDefault().getCountry().equals("CN")
                        ? "https://mobile.vendor.example/feedback/feedback.jsp?lang=cn"
                        : "https://mobile.vendor.example/feedback/feedback.jsp"));
    }
}
