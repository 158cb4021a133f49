/*
 * Builds the help topic list for the help view and turns a tap into a page request. loadData takes
 * the view's context, parses R.raw.help_listitems on the calling thread, appends the fixed topics
 * and passes the result to showItems. onItemClick receives the list back from the view and hands
 * the tapped topic's file and title to openHelpPage. Both methods do nothing once the view
 * reference is cleared.
 */
package com.mm.android.direct.more.presenter;

import android.content.Context;
import android.util.Xml;

import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.more.contract.HelpContract;
import com.mm.android.direct.more.model.HelpItem;
import com.mm.android.mobilecommon.mvp.BasePresenter;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The help topics of the phone help list: the general topics (ids -1 to -4) and the topics of the
 * functions this edition has (CommonUtility.getAlarmTypes) from R.raw.help_listitems, then door
 * and alarm box when the door and alarm functions are on, then the FAQ. The cloud topics (-3, -4)
 * are left out where the app runs without the cloud (US, CA, the lite edition).
 */
public class HelpPresenterImpl<T> extends BasePresenter<HelpContract.HelpView> implements HelpContract.HelpPresenter {

    public HelpPresenterImpl(HelpContract.HelpView view) {
        super(view);
    }

    @Override
    public void loadData() {
        HelpContract.HelpView view = mViewRef.get();
        if (view != null) {
            view.showItems(loadItems(view.getContextInfo()));
        }
    }

    @Override
    public void onItemClick(int position, List<HelpItem> items) {
        HelpContract.HelpView view = mViewRef.get();
        // Positions outside the list, such as -1 or items.size(), are ignored rather than
        // throwing.
        if (view != null && items != null && position >= 0 && position < items.size()) {
            HelpItem item = items.get(position);
            view.openHelpPage(item.getHelpFileName(), item.getTitleId());
        }
    }

    private static List<HelpItem> loadItems(Context context) {
        List<HelpItem> items = new ArrayList<>();
        String[] alarmTypes = CommonUtility.getAlarmTypes(context);
        List<String> functions = alarmTypes == null ? null : Arrays.asList(alarmTypes);
        try {
            InputStream in = context.getResources().openRawResource(R.raw.help_listitems);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                String id = "";
                String title = "";
                String file = "";
                // Pull parse: each item tag starts a fresh record, the id, title and htmlFile
                // texts are collected, and the end of the item decides whether the record is kept.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                        // Cleared at each item start, so a field missing from one item stays empty
                        // instead of carrying over the value from the previous item.
                        id = "";
                        title = "";
                        file = "";
                    } else if (event == XmlPullParser.START_TAG && "id".equals(parser.getName())) {
                        id = parser.nextText().trim();
                    } else if (event == XmlPullParser.START_TAG && "title".equals(parser.getName())) {
                        title = parser.nextText().trim();
                    } else if (event == XmlPullParser.START_TAG && "htmlFile".equals(parser.getName())) {
                        file = parser.nextText().trim();
                    } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                        if (functions != null && (isGeneralTopic(id) || functions.contains(id))) {
                            // With a null type, the title text must name its type as well, for
                            // example "string/name". getIdentifier returns 0 when no such resource
                            // exists.
                            int titleId = context.getResources().getIdentifier(title, null, context.getPackageName());
                            items.add(new HelpItem(id, titleId, file));
                        }
                    }
                }
            } finally {
                // Closed in the finally block so the stream is released even when parsing fails.
                in.close();
            }
        } catch (Exception e) {
            // Any read or parse error becomes an unchecked exception rather than a partial list.
            throw new IllegalStateException("help_listitems can't be read", e);
        }
        if (OEMMoudle.instance().isEnableDoorAlarm()) {
            items.add(new HelpItem("8", R.string.mian_menu_door, "help_Door.html"));
            items.add(new HelpItem("9", R.string.fun_alarm_box, "help_Alarm.html"));
        }
        // The FAQ always comes last, after the door and alarm box topics.
        items.add(new HelpItem("10", R.string.faq_text, "help_FAQ.html"));
        String country = RegionHelper.getCountryCode(context);
        // Applied after the whole list is built, so only ids -3 and -4 are removed, wherever they
        // came from. For example, a US list of -1, -2, -3, -4, 10 becomes -1, -2, 10.
        if ("US".equals(country) || "CA".equals(country) || CommonUtility.isPadLite()) {
            for (Iterator<HelpItem> it = items.iterator(); it.hasNext(); ) {
                String id = it.next().getId();
                if ("-3".equals(id) || "-4".equals(id)) {
                    it.remove();
                }
            }
        }
        return items;
    }

    /**
     * These four ids are kept from the file even when they are not in the edition's function list.
     */
    private static boolean isGeneralTopic(String id) {
        return "-1".equals(id) || "-2".equals(id) || "-3".equals(id) || "-4".equals(id);
    }
}
