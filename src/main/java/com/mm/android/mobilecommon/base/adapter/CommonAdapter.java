/*
 * Holds a list of items and feeds it to a list view, one row per item, inflating the row layout
 * only for a new row and reusing recycled rows through the holder kept in their tag. getView then
 * hands each row and its item to convert. The list is never null: a null list given to a
 * constructor or setData becomes a new empty one.
 */
package com.mm.android.mobilecommon.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mm.android.mobilecommon.viewholder.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over a list of items, one row layout each; subclasses fill a row in convert. */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> dataList;
    private final int layoutId;

    public CommonAdapter(Context context, int layoutId) {
        this(layoutId, null, context);
    }

    public CommonAdapter(int layoutId, List<T> dataList, Context context) {
        this.layoutId = layoutId;
        this.context = context;
        // The given list is kept, not copied, so addData and clearData also change the caller's
        // list.
        this.dataList = dataList != null ? dataList : new ArrayList<T>();
    }

    public List<T> getData() {
        return dataList;
    }

    /** Replaces the rows; the list shows them at once. */
    public void setData(List<T> data) {
        this.dataList = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /**
     * Appends to the held list without a notify; the list view shows the new rows only after
     * notifyDataSetChanged, and the same holds for clearData.
     */
    public void addData(List<T> data) {
        if (data != null) {
            dataList.addAll(data);
        }
    }

    public void clearData() {
        dataList.clear();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    /** Null outside the list. */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow items when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means a new row: it is inflated against parent for its layout params
        // but not attached, since the list view attaches it itself.
        CommonViewHolder holder = convertView == null
                ? new CommonViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
                : (CommonViewHolder) convertView.getTag();
        convert(holder, getItem(position), position, parent);
        return holder.getConvertView();
    }

    public abstract void convert(CommonViewHolder holder, T item, int position, ViewGroup parent);
}
