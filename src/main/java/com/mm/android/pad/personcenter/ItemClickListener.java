/*
 * Opens the help page for a tapped row. invoke unboxes the Kotlin four-argument call into
 * onItemClick, which reads the row's item from the fragment's lazily built list and starts
 * WebViewActivity with that item's title resource and an asset address made of a language folder
 * plus the item's help file name.
 */
package com.mm.android.pad.personcenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.more.WebViewActivity;

import java.util.Locale;

/**
 * The position indexes getMData directly, so rows must map one to one onto that list in the
 * adapter's order.
 */
final class ItemClickListener extends Lambda<Unit> implements Function4<AdapterView<?>, View, Integer, Long, Unit> {
    final ListView listView;
    final UniHelpListFragment_pad fragment;

    ItemClickListener(ListView listView, UniHelpListFragment_pad fragment) {
        // Arity 4 matches parent, view, position and id.
        super(4);
        this.listView = listView;
        this.fragment = fragment;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogHelper.d("blue", "i = " + position, null);
        Intent intent = new Intent(this.listView.getContext(), WebViewActivity.class)
                .putExtra("title_center", UniHelpListFragment_pad.getMDataOf(this.fragment).get(position).getTitleId());
        // Only the language picks the folder; de, fr and pl get their own folders and any other
        // language falls back to html-en.
        String language = Locale.getDefault().getLanguage();
        String helpFolder = "file:///android_asset/help/html-en/";
        if (language != null) {
            switch (language) {
                case "de":
                    helpFolder = "file:///android_asset/help/html-de/";
                    break;
                case "fr":
                    helpFolder = "file:///android_asset/help/html-fr/";
                    break;
                case "pl":
                    helpFolder = "file:///android_asset/help/html-pl/";
                    break;
                default:
                    break;
            }
        }
        // For example, a French locale and the file help_FAQ.html give the html-fr folder followed
        // by help_FAQ.html.
        this.fragment.startActivity(intent.putExtra("URL", helpFolder + UniHelpListFragment_pad.getMDataOf(this.fragment).get(position).getHelpFileName()));
    }

    @Override
    public Unit invoke(AdapterView<?> parent, View view, Integer position, Long id) {
        // Position and id arrive boxed, so a null one would fail on unboxing.
        onItemClick(parent, view, position, id);
        return Unit.INSTANCE;
    }
}
