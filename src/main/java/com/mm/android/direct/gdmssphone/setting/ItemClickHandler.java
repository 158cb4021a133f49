/*
 * Handles a tap on a help list row by opening WebViewActivity on the matching bundled HTML page.
 * It reads the tapped item from the activity's shared help list. When the region check passes, it
 * first swaps in region-specific file names for three rows, then starts the page with a slide
 * transition.
 */
package com.mm.android.direct.gdmssphone.setting;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.more.WebViewActivity;

import org.jetbrains.anko.a.a_2;

/**
 * Holds the list and the activity it was built for; invoke lets it be passed where a four-argument
 * Kotlin function is expected.
 */
final class ItemClickHandler implements Function4<AdapterView<?>, View, Integer, Long, Unit> {
    final ListView listView;
    final UniHelpListActivity activity;

    ItemClickHandler(ListView listView, UniHelpListActivity activity) {
        this.listView = listView;
        this.activity = activity;
    }

    @Override
    public Unit invoke(AdapterView<?> parent, View view, Integer position, Long id) {
        // position and id are unboxed here, so neither may be null.
        onItemClick(parent, view, position, id);
        return Unit.INSTANCE;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogHelper.d("blue", "i = " + position, null);
        String countryCode = RegionHelper.getCountryCode(listView.getContext());
        // This is the same region test that removes items -3 and -4 in loadHelpItems, so positions
        // 3, 9 and 0 index the shortened list. The new file name is written into the shared item,
        // so it stays for later taps.
        if ("US".equals(countryCode) || "CA".equals(countryCode) || CommonUtility.isPadLite()) {
            if (position == 3) {
                UniHelpListActivity.getMDataOf(activity).get(position).setHelpFileName("help_Device_us.html");
            } else if (position == 9) {
                UniHelpListActivity.getMDataOf(activity).get(position).setHelpFileName("help_FAQ_us.html");
            } else if (position == 0) {
                UniHelpListActivity.getMDataOf(activity).get(position).setHelpFileName("help_Newfeature_us.html");
            }
        }
        Class targetClass = WebViewActivity.class;
        // The file name is appended to the bundled help-asset folder, and the title is passed as
        // the item's string resource id.
        a_2.b(activity, targetClass, new Pair[]{TuplesKt.to("URL", "file:///android_asset/help/html-en/" + UniHelpListActivity.getMDataOf(activity).get(position).getHelpFileName()), TuplesKt.to("title_center", UniHelpListActivity.getMDataOf(activity).get(position).getTitleId())});
        activity.overridePendingTransition(com.mm.android.direct.indonesiaacepadLite.R.anim.activity_right,
                com.mm.android.direct.indonesiaacepadLite.R.anim.activity_left);
    }
}
