// Stand-in for the intent helpers of the Anko library (org.jetbrains.anko.internals) under the
// shrunk name some pages call them by: b(context, activity class, pairs) starts the activity with
// each pair as an extra (name to value).
package org.jetbrains.anko.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

import kotlin.Pair;

public final class a_2 {
    private a_2() {
    }

    public static void b(Context context, Class<? extends Activity> activity, Pair<String, ?>[] params) {
        Intent intent = new Intent(context, activity);
        for (Pair<String, ?> pair : params) {
            String name = pair.getFirst();
            Object value = pair.getSecond();
            if (value == null) {
                intent.putExtra(name, (Serializable) null);
            } else if (value instanceof Integer) {
                intent.putExtra(name, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(name, (Long) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(name, (Boolean) value);
            } else if (value instanceof CharSequence) {
                intent.putExtra(name, (CharSequence) value);
            } else if (value instanceof Bundle) {
                intent.putExtra(name, (Bundle) value);
            } else if (value instanceof Parcelable) {
                intent.putExtra(name, (Parcelable) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(name, (Serializable) value);
            } else {
                throw new IllegalArgumentException("Intent extra " + name + " has wrong type " + value.getClass().getName());
            }
        }
        context.startActivity(intent);
    }
}
