// Stand-in for the routing library ARouter (com.alibaba.android.arouter.facade.Postcard): a route
// path with the extras and flags to start its activity with. The activity is the one whose
// manifest entry has <meta-data android:name="arouter.path"> equal to the path; a path nothing
// declares starts nothing (navigation returns null), as with the real library.
package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;

public final class Postcard {
    public static final String ROUTE_META_DATA = "arouter.path";

    private final String path;
    private final Bundle extras = new Bundle();
    private int flags;
    private int enterAnim = -1;
    private int exitAnim = -1;

    public Postcard(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Postcard withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public Postcard withBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public Postcard withSerializable(String key, Serializable value) {
        extras.putSerializable(key, value);
        return this;
    }

    public Postcard withBundle(String key, Bundle value) {
        extras.putBundle(key, value);
        return this;
    }

    public Postcard withFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public Postcard withTransition(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    /** Skips the interceptors, of which the stand-in has none. */
    public Postcard greenChannel() {
        return this;
    }

    /** Starts the route's activity from the application (as a new task). */
    public Object navigation() {
        return navigation(currentApplication());
    }

    public Object navigation(Context context) {
        return navigation(context, -1);
    }

    /** With an activity and a request code of 0 or more, the activity gets the result back. */
    public Object navigation(Context context, int requestCode) {
        if (context == null) {
            return null;
        }
        String activity = findActivity(context);
        if (activity == null) {
            Log.w("ARouter", "There is no route matched: " + path);
            return null;
        }
        Intent intent = new Intent().setClassName(context, activity).putExtras(extras);
        intent.setFlags(flags);
        if (context instanceof Activity) {
            if (requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            if (enterAnim != -1 && exitAnim != -1) {
                ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
            }
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return null;
    }

    private String findActivity(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            if (info.activities == null) {
                return null;
            }
            for (ActivityInfo a : info.activities) {
                if (a.metaData != null && path.equals(a.metaData.getString(ROUTE_META_DATA))) {
                    return a.name;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("ARouter", "no package info", e);
        }
        return null;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
