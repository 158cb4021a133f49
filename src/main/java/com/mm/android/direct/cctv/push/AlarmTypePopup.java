/*
 * Shows a PopupWindow whose content is a ListView of the items' titles, in the same order as
 * items, so a tapped position indexes straight into items. The listener may be set after
 * construction: both callbacks read the field when they fire and skip a null listener. A tap calls
 * onClick before dismiss, so onClick comes before onDismiss.
 */
package com.mm.android.direct.cctv.push;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of alarm type filters. A tap picks a type, tells the listener and closes the
 * popup; closing it in any way tells the listener too.
 */
public class AlarmTypePopup extends PopupWindow {
    public interface OnTypeSelectListener {
        void onDismiss();

        void onClick(AlarmTypeItem item);
    }

    private final List<AlarmTypeItem> items;
    private final ListView listView;
    private OnTypeSelectListener listener;

    /** selected is the position shown as picked (-1 for none); height is the list's height in pixels. */
    public AlarmTypePopup(Context context, ArrayList<AlarmTypeItem> items, int selected, int height) {
        // Passing true for focusable lets the popup take touches and the back key while it is
        // shown.
        super(new ListView(context), ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        this.items = items;
        listView = (ListView) getContentView();
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        List<String> titles = new ArrayList<>();
        for (AlarmTypeItem item : items) {
            titles.add(item.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, titles));
        // A selected value out of range, such as -1, leaves no row checked.
        if (selected >= 0 && selected < items.size()) {
            listView.setItemChecked(selected, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is checked at once, so the single choice mark moves before the
                // popup closes.
                listView.setItemChecked(position, true);
                if (listener != null) {
                    listener.onClick(AlarmTypePopup.this.items.get(position));
                }
                dismiss();
            }
        });
        // A background drawable lets outside touches dismiss the popup, and ColorDrawable(0) keeps
        // it transparent.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setOnTypeSelectListener(OnTypeSelectListener listener) {
        this.listener = listener;
    }
}
