/*
 * Copies the text of an htmlFile element into the help item that the shared reference holds, so
 * the parser fills the item it is reading; a null text fails the not-null check.
 */
package com.mm.android.pad.personcenter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.sax.EndTextElementListener;

final class ItemFileListener implements EndTextElementListener {
    final Ref.ObjectRef<UniHelpListFragment_pad.HelpListItem> itemRef;

    ItemFileListener(Ref.ObjectRef<UniHelpListFragment_pad.HelpListItem> itemRef) {
        this.itemRef = itemRef;
    }

    @Override
    public final void end(String htmlFile) {
        UniHelpListFragment_pad.HelpListItem helpListItem = this.itemRef.element;
        Intrinsics.checkExpressionValueIsNotNull(htmlFile, "it");
        helpListItem.setHelpFileName(htmlFile);
    }
}
