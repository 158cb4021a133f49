package com.mm.android.pad.personcenter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.sax.EndTextElementListener;

/**
 * Stores the <id> text on the shared current item, which the item's end listener then copies.
 */
final class ItemIdListener implements EndTextElementListener {
    final Ref.ObjectRef itemRef;

    ItemIdListener(Ref.ObjectRef bVar) {
        this.itemRef = bVar;
    }

    @Override
    public final void end(String str) {
        UniHelpListFragment_pad.HelpListItem helpListItem = (UniHelpListFragment_pad.HelpListItem) this.itemRef.element;
        Intrinsics.checkExpressionValueIsNotNull(str, "it");
        helpListItem.setItemId(str);
    }
}
