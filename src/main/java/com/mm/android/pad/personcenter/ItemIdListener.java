package com.mm.android.pad.personcenter;

import a.c.b.f;
import a.c.b.k;

import android.sax.EndTextElementListener;

/**
 * Stores the <id> text on the shared current item, which the item's end listener then copies.
 */
final class ItemIdListener implements EndTextElementListener {
    final k.b itemRef;

    ItemIdListener(k.b bVar) {
        this.itemRef = bVar;
    }

    @Override
    public final void end(String str) {
        UniHelpListFragment_pad.HelpListItem helpListItem = (UniHelpListFragment_pad.HelpListItem) this.itemRef.a;
        f.a(str, "it");
        helpListItem.setItemId(str);
    }
}
