package com.mm.android.direct.menu.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mm.android.direct.gdmssphone.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the order the user dragged the left menu into, as the ids of its rows, and puts the rows
 * of the menu file back in that order.
 */
public class MenuOrderManager {
    private static final String PREFS = "menu_order";
    private static final String KEY_ORDER = "order";
    private static MenuOrderManager instance;
    private final SharedPreferences prefs;

    private MenuOrderManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized MenuOrderManager getInstance(Context context) {
        if (instance == null) {
            instance = new MenuOrderManager(context);
        }
        return instance;
    }

    /**
     * The rows in the stored order. Rows that the stored order does not name (new in the menu
     * file) follow in their file order; stored ids that the menu no longer has are skipped.
     */
    public List<MenuItem> sortByStoredOrder(List<MenuItem> items) {
        List<MenuItem> rest = new ArrayList<MenuItem>(items);
        List<MenuItem> sorted = new ArrayList<MenuItem>();
        String order = prefs.getString(KEY_ORDER, "");
        if (!TextUtils.isEmpty(order)) {
            for (String id : order.split(",")) {
                for (int i = 0; i < rest.size(); i++) {
                    if (String.valueOf(rest.get(i).getId()).equals(id)) {
                        sorted.add(rest.remove(i));
                        break;
                    }
                }
            }
        }
        sorted.addAll(rest);
        return sorted;
    }

    public void saveOrder(List<MenuItem> items) {
        StringBuilder order = new StringBuilder();
        for (MenuItem item : items) {
            if (order.length() > 0) {
                order.append(',');
            }
            order.append(item.getId());
        }
        prefs.edit().putString(KEY_ORDER, order.toString()).apply();
    }
}
