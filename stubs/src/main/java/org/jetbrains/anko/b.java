// Stand-in for the listener helpers of the Anko library (org.jetbrains.anko) under the shrunk
// name some pages call them by: onClick(view, function) runs the function with the clicked view,
// a(adapterView, function) runs it with (parent, view, position, id) of a clicked item.
package org.jetbrains.anko;

import android.view.View;
import android.widget.AdapterView;

public final class b {
    private b() {
    }

    public static void onClick(View view, final kotlin.jvm.functions.Function1<? super View, ?> handler) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.invoke(v);
            }
        });
    }

    public static void a(AdapterView<?> view, final kotlin.jvm.functions.Function4<? super AdapterView<?>, ? super View, ? super Integer, ? super Long, ?> handler) {
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                handler.invoke(parent, v, position, id);
            }
        });
    }
}
