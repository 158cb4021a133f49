package com.mm.android.pad.personcenter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.sax.EndTextElementListener;

/**
 * Stores the <htmlFile> text on the shared current item, which ItemClickListener appends to the
 * language folder.
 */
final class ItemFileListener implements EndTextElementListener {
    final Ref.ObjectRef<UniHelpListFragment_pad.HelpListItem> itemRef;

    ItemFileListener(Ref.ObjectRef<UniHelpListFragment_pad.HelpListItem> bVar) {
        this.itemRef = bVar;
    }

    @Override
    public final void end(String str) {
        UniHelpListFragment_pad.HelpListItem helpListItem = this.itemRef.element;
        Intrinsics.checkExpressionValueIsNotNull(str, "it");
        helpListItem.setHelpFileName(str);
    }
}
