/*
 * Stores the text of an id element as the id of the item the shared reference holds; the reference
 * is read on each call and follows any reassignment.
 */
package com.mm.android.pad.personcenter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.sax.EndTextElementListener;

final class ItemIdListener implements EndTextElementListener {
    final Ref.ObjectRef<UniHelpListFragment_pad.HelpListItem> itemRef;

    ItemIdListener(Ref.ObjectRef<UniHelpListFragment_pad.HelpListItem> itemRef) {
        this.itemRef = itemRef;
    }

    @Override
    public final void end(String id) {
        UniHelpListFragment_pad.HelpListItem helpListItem = this.itemRef.element;
        Intrinsics.checkExpressionValueIsNotNull(id, "it");
        helpListItem.setItemId(id);
    }
}
