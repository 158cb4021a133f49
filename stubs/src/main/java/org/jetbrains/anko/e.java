// Stand-in for the view property helpers of the Anko library (org.jetbrains.anko) under the
// shrunk name some pages call them by: a(view, res) sets the background resource, a(textView,
// colour) the text colour, b(textView, res) the text from a string resource.
package org.jetbrains.anko;

import android.view.View;
import android.widget.TextView;

public final class e {
    private e() {
    }

    public static void a(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    public static void a(TextView view, int color) {
        view.setTextColor(color);
    }

    public static void b(TextView view, int resId) {
        view.setText(resId);
    }
}
