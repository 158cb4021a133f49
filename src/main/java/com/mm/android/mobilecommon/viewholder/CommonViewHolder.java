package com.mm.android.mobilecommon.viewholder;

import android.util.SparseArray;
import android.view.View;

/** Holds a list row and the child views found in it, so each id is looked up once. */
public class CommonViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private View convertView;

    public CommonViewHolder() {
    }

    public CommonViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public View getConvertView() {
        return convertView;
    }
}
