package com.mm.android.pad.personcenter;

import a.c.b.f;
import a.c.b.k;

import android.sax.EndTextElementListener;

/**
 * Stores the <htmlFile> text on the shared current item, which ItemClickListener appends to the
 * language folder.
 */
final class ItemFileListener implements EndTextElementListener {
    final k.b itemRef;

    ItemFileListener(k.b bVar) {
        this.itemRef = bVar;
    }

    @Override
    public final void end(String str) {
        UniHelpListFragment_pad.HelpListItem helpListItem = (UniHelpListFragment_pad.HelpListItem) this.itemRef.a;
        f.a(str, "it");
        helpListItem.setHelpFileName(str);
    }
}
