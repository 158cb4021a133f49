/*
 * Shows a screen of help topics, each opening a bundled HTML page in WebViewActivity when tapped.
 * onCreate sets the layout, then setupViews wires the title bar and the row click handler, and
 * setupList attaches HelpListAdapter. loadHelpItems builds the topic list once, on first access
 * through mDataDelegate: it parses a raw XML resource with android.sax listeners, keeps entries
 * that pass the alarm-type filter, appends fixed entries and, in some regions, drops two ids. The
 * adapter and ItemClickHandler (through getMDataOf) read that same list instance, so changes to
 * its items are seen by both.
 */
package com.mm.android.direct.gdmssphone.setting;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.graphics.Color;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.more.WebViewActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class UniHelpListActivity extends BaseActivity {
    /**
     * Maps view ids to the views found so far; it is created on the first findCachedView call.
     */
    private HashMap viewCache;
    // Help items are read lazily on first access.
    private final Lazy<List<HelpListItem>> mDataDelegate = LazyKt.lazy(new Function0<List<HelpListItem>>() {
        @Override
        public List<HelpListItem> invoke() {
            // Kotlin's default lazy is synchronized, so the XML is parsed at most once per
            // activity and later reads return the same mutable list.
            return loadHelpItems();
        }
    });

    private final List<HelpListItem> getMData() {
        return this.mDataDelegate.getValue();
    }

    // Gives ItemClickHandler access to the help items.
    public static final List<HelpListItem> getMDataOf(UniHelpListActivity activity) {
        return activity.getMData();
    }

    /**
     * Must run after setContentView, because every lookup goes through findCachedView, which would
     * otherwise cache null for each id.
     */
    private final void setupViews() {
        TextView titleView = (TextView) this.findCachedView(com.mm.android.direct.gdmssphone.ResourceIds.IdResources.title_center);
        org.jetbrains.anko.e.b(titleView, com.mm.android.direct.indonesiaacepadLite.R.string.fun_help);
        ImageView backButton = (ImageView) this.findCachedView(com.mm.android.direct.gdmssphone.ResourceIds.IdResources.title_left_image);
        org.jetbrains.anko.e.a(backButton, com.mm.android.direct.indonesiaacepadLite.R.drawable.title_back_btn_s);
        // A local class so it can reach the enclosing activity; invoke adapts the Kotlin function
        // call to onClick.
        final class BackClickListener implements Function1<View, Unit> {
            @Override
            public Unit invoke(View view) {
                this.onClick(view);
                return Unit.INSTANCE;
            }

            public final void onClick(View view) {
                // finish comes first and the back animations are set after it, so they apply to
                // this exit.
                UniHelpListActivity.this.finish();
                UniHelpListActivity.this.overridePendingTransition(com.mm.android.direct.indonesiaacepadLite.R.anim.activity_right_back,
                        com.mm.android.direct.indonesiaacepadLite.R.anim.activity_left_back);
            }
        }

        org.jetbrains.anko.b.onClick(backButton, new BackClickListener());
        ImageView feedbackButton = (ImageView) this.findCachedView(com.mm.android.direct.gdmssphone.ResourceIds.IdResources.title_right_image);
        org.jetbrains.anko.e.a(feedbackButton, com.mm.android.direct.indonesiaacepadLite.R.drawable.common_nav_feedback);
        final class FeedbackClickListener implements Function1<View, Unit> {
            @Override
            public Unit invoke(View view) {
                this.onClick(view);
                return Unit.INSTANCE;
            }

            public final void onClick(View view) {
                UniHelpListActivity activity = UniHelpListActivity.this;
                // Only a default locale with country CN adds the lang=cn query; this uses the
                // locale, not the RegionHelper country check used for the help list.
                String url = Locale.getDefault().getCountry().equals("CN")
                        ? "https://feedback.example/feedback/feedback.jsp?lang=cn"
                        : "https://feedback.example/feedback/feedback.jsp";
                Class targetClass = WebViewActivity.class;
                // Uses the same URL and title_center keys as ItemClickHandler, here with a string
                // resource id as the title.
                Pair[] params = new Pair[]{TuplesKt.to("URL", url),
                        TuplesKt.to("title_center", com.mm.android.direct.indonesiaacepadLite.R.string.fun_feedback)};
                org.jetbrains.anko.a.a_2.b(activity, targetClass, params);
                UniHelpListActivity.this.overridePendingTransition(com.mm.android.direct.indonesiaacepadLite.R.anim.activity_right,
                        com.mm.android.direct.indonesiaacepadLite.R.anim.activity_left);
            }
        }

        org.jetbrains.anko.b.onClick(feedbackButton, new FeedbackClickListener());
        ListView listView = (ListView) this.findCachedView(com.mm.android.direct.gdmssphone.ResourceIds.IdResources.list);
        org.jetbrains.anko.e.a(listView, com.mm.android.direct.indonesiaacepadLite.R.color.colour_all_background_n);
        // The handler keeps this activity so it can reach the shared help list when a row is
        // tapped.
        org.jetbrains.anko.b.a(listView, new ItemClickHandler(listView, this));
    }

    private final void setupList() {
        ListView listView = (ListView) this.findCachedView(com.mm.android.direct.gdmssphone.ResourceIds.IdResources.list);
        // The first call here triggers loadHelpItems through the lazy delegate.
        List<HelpListItem> items = getMData();
        LayoutInflater layoutInflater = this.getLayoutInflater();
        listView.setAdapter(new UniHelpListActivity.HelpListAdapter(items, layoutInflater));
    }

    /**
     * Builds the topic list in display order: kept XML items, then the optional door and alarm-box
     * items, then FAQ, then the region removals. currentItem is a single scratch object that the
     * child listeners fill and that is copied at each item end. It is never reset, so a child
     * element missing from one item keeps the previous item's value.
     */
    private final List<HelpListItem> loadHelpItems() {
        final List<HelpListItem> items = new ArrayList<>();
        final HelpListItem currentItem = new HelpListItem();
        // If this returns null, the end listener keeps no XML items, leaving only the entries
        // added after parsing.
        final String[] alarmTypes = CommonUtility.getAlarmTypes(this.getBaseContext());
        RootElement root = new RootElement("items");
        Element itemElement = root.getChild("item");
        itemElement.setEndElementListener(new EndElementListener() {
            @Override
            public final void end() {
                if (alarmTypes != null) {
                    boolean matched = false;
                    // Items -1 to -4 are always kept; the others only if their id is in the list.
                    if (!currentItem.getId().equals("-1") && !currentItem.getId().equals("-2")
                            && !currentItem.getId().equals("-3") && !currentItem.getId().equals("-4")) {
                        // Linear search with an exact string match; for example, alarm types "1"
                        // and "5" keep an item with id 5 and drop one with id 2.
                        for (String alarmType : alarmTypes) {
                            if (alarmType.equals(currentItem.getId())) {
                                matched = true;
                                break;
                            }
                        }
                    } else {
                        matched = true;
                    }
                    if (matched) {
                        // Mask 7 sets bits 1, 2 and 4, so id, title and file name all come from
                        // currentItem. The copy is needed because the next item overwrites
                        // currentItem.
                        items.add(HelpListItem.copyKeeping(currentItem, null, 0, null, 7, null));
                    }
                }
            }
        });
        itemElement.getChild("title").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public final void end(String title) {
                // With no default type, the text must carry its type, for example string/name;
                // getIdentifier returns 0 when nothing matches.
                currentItem.setTitleId(UniHelpListActivity.this.getResources()
                        .getIdentifier(title, null, UniHelpListActivity.this.getBaseContext().getPackageName()));
            }
        });
        itemElement.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public final void end(String id) {
                currentItem.setItemId(id);
            }
        });
        itemElement.getChild("htmlFile").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public final void end(String htmlFile) {
                currentItem.setHelpFileName(htmlFile);
            }
        });
        // try-with-resources closes the stream. parse drives the listeners above, and any failure
        // is rethrown unchecked, so it surfaces on first access of the list.
        try (InputStream in = this.getResources().openRawResource(com.mm.android.direct.indonesiaacepadLite.R.raw.help_listitems)) {
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        // These ids skip the alarm-type filter and are added only when the OEM door alarm flag is
        // on.
        if (OEMMoudle.instance().isEnableDoorAlarm()) {
            items.add(new HelpListItem("8", com.mm.android.direct.indonesiaacepadLite.R.string.mian_menu_door, "help_Door.html"));
            items.add(new HelpListItem("9", com.mm.android.direct.indonesiaacepadLite.R.string.fun_alarm_box, "help_Alarm.html"));
        }

        // FAQ is always present; with no door items and a null alarm type list, it is the only
        // entry.
        items.add(new HelpListItem("10", com.mm.android.direct.indonesiaacepadLite.R.string.faq_text, "help_FAQ.html"));
        String countryCode = RegionHelper.getCountryCode(this.getBaseContext());
        // Matching ids are collected first and removed afterwards, because removing inside the
        // for-each loop would throw ConcurrentModificationException. ItemClickHandler repeats this
        // region test and relies on the shortened indexes.
        if ("US".equals(countryCode) || "CA".equals(countryCode) || CommonUtility.isPadLite()) {
            List<HelpListItem> toRemove = new ArrayList<>();
            for (HelpListItem item : items) {
                if (item.getId().equals("-3") || item.getId().equals("-4")) {
                    toRemove.add(item);
                }
            }
            items.removeAll(toRemove);
        }

        return items;
    }

    /**
     * Lookups are keyed by the boxed id. A null result is stored too, but a later get still
     * returns null and searches again.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before both setup steps because they look up views in it.
        this.setContentView(com.mm.android.direct.indonesiaacepadLite.R.layout.listtree_fragment);
        this.setupViews();
        this.setupList();
    }

    /**
     * Mutable holder for one topic: an id string, a title string-resource id and an HTML file
     * name. Equality and hash cover all three fields.
     */
    public static final class HelpListItem {
        private String id;
        private int titleId;
        private String helpFileName;

        public final String getId() {
            return this.id;
        }

        public final void setItemId(String id) {
            this.id = id;
        }

        public final int getTitleId() {
            return this.titleId;
        }

        public final void setTitleId(int titleId) {
            this.titleId = titleId;
        }

        public final String getHelpFileName() {
            return this.helpFileName;
        }

        public final void setHelpFileName(String helpFileName) {
            this.helpFileName = helpFileName;
        }

        public HelpListItem(String id, int titleId, String helpFileName) {
            this.id = id;
            this.titleId = titleId;
            this.helpFileName = helpFileName;
        }

        public HelpListItem() {
            // Empty strings and 0 mark an item not yet filled, used as the parse scratch object.
            this("", 0, "");
        }

        // Copies the item; each bit of mask keeps the item's own value for that field.
        public static UniHelpListActivity.HelpListItem copyKeeping(UniHelpListActivity.HelpListItem item, String id, int titleId, String helpFileName, int mask, Object marker) {
            // Example: mask 7 takes all three fields from item, mask 0 takes all of them from the
            // arguments, and mask 5 keeps id and file name but uses the given titleId.
            if ((mask & 1) != 0) {
                id = item.id;
            }

            if ((mask & 2) != 0) {
                titleId = item.titleId;
            }

            if ((mask & 4) != 0) {
                helpFileName = item.helpFileName;
            }

            return item.copy(id, titleId, helpFileName);
        }

        public final UniHelpListActivity.HelpListItem copy(String id, int titleId, String helpFileName) {
            return new UniHelpListActivity.HelpListItem(id, titleId, helpFileName);
        }

        @Override
        public String toString() {
            return "HelpListItem(id=" + this.id + ", titleId=" + this.titleId + ", helpFileName=" + this.helpFileName + ")";
        }

        @Override
        public int hashCode() {
            String value = this.id;
            // Combines the fields with multiplier 31, counting null fields as 0; for id "",
            // titleId 0 and file "" the hash is 0.
            int result = (value != null ? value.hashCode() : 0) * 31 + this.titleId;
            value = this.helpFileName;
            return result * 31 + (value != null ? value.hashCode() : 0);
        }

        @Override
        public boolean equals(Object o) {
            // The same reference is equal at once; otherwise another HelpListItem must match every
            // field, with null equal only to null.
            if (this != o) {
                if (o instanceof UniHelpListActivity.HelpListItem) {
                    UniHelpListActivity.HelpListItem other = (UniHelpListActivity.HelpListItem) o;
                    if ((this.id == null ? other.id == null : this.id.equals(other.id)) && this.titleId == other.titleId
                            && (this.helpFileName == null ? other.helpFileName == null : this.helpFileName.equals(other.helpFileName))) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Row ids equal positions, so the id passed to the click handler matches the index into the
     * shared list.
     */
    public static final class HelpListAdapter extends BaseAdapter {
        private List<UniHelpListActivity.HelpListItem> mData;
        private LayoutInflater mInflater;

        @Override
        public int getCount() {
            return this.mData.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not used; each call inflates a new row with no parent.
            View contentView = this.mInflater.inflate(com.mm.android.direct.indonesiaacepadLite.R.layout.device_item, null);
            TextView idText = (TextView) contentView.findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_item_id);
            TextView descText = (TextView) contentView.findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_item_desc);
            ImageView icon = (ImageView) contentView.findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_icon);
            ImageView arrow = (ImageView) contentView.findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_arrow);
            View line = contentView.findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.line);
            org.jetbrains.anko.e.a(contentView, com.mm.android.direct.indonesiaacepadLite.R.color.colour_title_background_n);
            org.jetbrains.anko.e.a(arrow, com.mm.android.direct.indonesiaacepadLite.R.drawable.common_body_next_n);
            org.jetbrains.anko.e.a(descText, Color.WHITE);
            // The divider and arrow show and the icon is hidden.
            line.setVisibility(View.VISIBLE);
            UniHelpListActivity.HelpListItem item = this.mData.get(position);
            // The row shows the raw id string, such as -1 or 10, next to the title.
            idText.setText(item.getId());
            org.jetbrains.anko.e.b(descText, item.getTitleId());
            icon.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            return contentView;
        }

        public HelpListAdapter(List<UniHelpListActivity.HelpListItem> mData, LayoutInflater mInflater) {
            super();
            // The list is held by reference, so edits to its items, such as those ItemClickHandler
            // makes, show on the next getView.
            this.mData = mData;
            this.mInflater = mInflater;
        }
    }
}
