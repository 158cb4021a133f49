/*
 * Shows a pad help screen: a list of help topics that open bundled help pages, with a feedback
 * button in the title bar. The topic list is built once per fragment on first use by parsing a raw
 * XML resource through element listeners, filtering by allowed ids, appending fixed entries and
 * dropping some for certain regions. The adapter and the row click listener read that same list,
 * so row positions match. Views are found through an id-keyed cache that is cleared when the view
 * is destroyed, and setup runs in onViewCreated, once the layout exists.
 */
package com.mm.android.pad.personcenter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import android.os.Bundle;
import android.os.Message;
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
import com.mm.android.direct.gdmssphone.ResourceIds;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.indonesiaacepadLite.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UniHelpListFragment_pad extends BaseFragment {
    /**
     * Maps view id to the found view; it is created on the first lookup and emptied in
     * onDestroyView.
     */
    private HashMap viewCache;
    /**
     * Built by HelpItemsLoader on the first getMData call and then kept for this fragment
     * instance, so later calls return the same list.
     */
    private final Lazy<List<HelpListItem>> lazyItems = LazyKt.lazy(new HelpItemsLoader());

    // Builds the help item list on first access.
    private final class HelpItemsLoader extends Lambda<List<HelpListItem>> implements Function0<List<HelpListItem>> {
        HelpItemsLoader() {
            super(0);
        }

        @Override
        public List<HelpListItem> invoke() {
            return load();
        }

        public final List<HelpListItem> load() {
            return UniHelpListFragment_pad.buildHelpItemsOf(UniHelpListFragment_pad.this);
        }
    }

    /**
     * Adapts the help item list to rows; the row id is the position, and each row shows the item's
     * id text and its title resource.
     */
    public static final class HelpListAdapter extends BaseAdapter {
        private List<HelpListItem> items;
        private LayoutInflater inflater;

        public HelpListAdapter(List<HelpListItem> items, LayoutInflater inflater) {
            Intrinsics.checkParameterIsNotNull(items, "mData");
            Intrinsics.checkParameterIsNotNull(inflater, "mInflater");
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View view_convert, ViewGroup parent) {
            View contentView = this.inflater.inflate(R.layout.device_item, null);
            TextView deviceAlias = (TextView) contentView.findViewById(R.id.device_item_id);
            TextView deviceName = (TextView) contentView.findViewById(R.id.device_item_desc);
            ImageView deviceOnline = (ImageView) contentView.findViewById(R.id.device_icon);
            ImageView imageView_mark = (ImageView) contentView.findViewById(R.id.device_arrow);
            View v_line = contentView.findViewById(R.id.line);
            org.jetbrains.anko.e.a((View) contentView.findViewById(R.id.root), R.color.pad_level3_screen_bg);
            org.jetbrains.anko.e.a(imageView_mark, R.drawable.common_body_next_n);
            v_line.setVisibility(View.VISIBLE);
            HelpListItem item = this.items.get(position);
            // setText receives a String, so the id shows as its literal text, for example "10".
            deviceAlias.setText(item.getId());
            org.jetbrains.anko.e.b(deviceName, item.getTitleId());
            deviceOnline.setVisibility(View.GONE);
            imageView_mark.setVisibility(View.VISIBLE);
            Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
            return contentView;
        }
    }

    /**
     * Mutable help topic holding id text, a string resource id for the title and a help page file
     * name; equality and hashing use all three fields, which the removeAll call in buildHelpItems
     * relies on.
     */
    public static final class HelpListItem {
        private String id;
        private int titleID;
        private String helpFileName;

        public HelpListItem() {
            // Mask 7 sets bits 1, 2 and 4, so the defaulting constructor replaces every argument
            // and gives id "", titleID 0 and helpFileName "".
            this(null, 0, null, 7, null);
        }

        public HelpListItem(String id, int titleID, String helpFileName) {
            Intrinsics.checkParameterIsNotNull(id, "id");
            Intrinsics.checkParameterIsNotNull(helpFileName, "helpFileName");
            this.id = id;
            this.titleID = titleID;
            this.helpFileName = helpFileName;
        }

        public final String getId() {
            return this.id;
        }

        public final void setTitleId(int titleID) {
            this.titleID = titleID;
        }

        public final void setItemId(String id) {
            Intrinsics.checkParameterIsNotNull(id, "<set-?>");
            this.id = id;
        }

        public final int getTitleId() {
            return this.titleID;
        }

        public final void setHelpFileName(String helpFileName) {
            Intrinsics.checkParameterIsNotNull(helpFileName, "<set-?>");
            this.helpFileName = helpFileName;
        }

        public final String getHelpFileName() {
            return this.helpFileName;
        }

        /**
         * Each mask bit keeps one field of item in place of the argument: 1 for id, 2 for titleID,
         * 4 for helpFileName. Mask 5, for example, keeps id and helpFileName and takes titleID
         * from the call.
         */
        public static HelpListItem copyKeeping(HelpListItem item, String id, int titleID, String helpFileName, int mask, Object marker) {
            return item.copy((mask & 1) != 0 ? item.id : id, (mask & 2) != 0 ? item.titleID : titleID, (mask & 4) != 0 ? item.helpFileName : helpFileName);
        }

        public final HelpListItem copy(String id, int titleID, String helpFileName) {
            Intrinsics.checkParameterIsNotNull(id, "id");
            Intrinsics.checkParameterIsNotNull(helpFileName, "helpFileName");
            return new HelpListItem(id, titleID, helpFileName);
        }

        @Override
        public int hashCode() {
            // Combines the fields as (idHash * 31 + titleID) * 31 + fileNameHash, using 0 for a
            // null string; a null id, titleID 2 and a null file give (0 * 31 + 2) * 31 + 0 = 62.
            int fileNameHash = 0;
            String itemId = this.id;
            int hashCode = ((itemId != null ? itemId.hashCode() : 0) * 31) + this.titleID;
            String fileName = this.helpFileName;
            if (fileName != null) {
                fileNameHash = fileName.hashCode();
            }
            return (hashCode * 31) + fileNameHash;
        }

        @Override
        public boolean equals(Object obj) {
            // The same reference is equal at once; otherwise every field must match.
            if (this != obj) {
                if (!(obj instanceof HelpListItem)) {
                    return false;
                }
                HelpListItem helpListItem = (HelpListItem) obj;
                if (!Intrinsics.areEqual(this.id, helpListItem.id)) {
                    return false;
                }
                if (this.titleID != helpListItem.titleID) {
                    return false;
                }
                if (!Intrinsics.areEqual(this.helpFileName, helpListItem.helpFileName)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString() {
            return "HelpListItem(id=" + this.id + ", titleID=" + this.titleID + ", helpFileName=" + this.helpFileName + ")";
        }

        /**
         * Uses the same bits as copyKeeping, but a set bit substitutes the default "", 0 or ""
         * instead of a kept value.
         */
        public HelpListItem(String id, int titleID, String helpFileName, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? "" : id, (mask & 2) != 0 ? 0 : titleID, (mask & 4) != 0 ? "" : helpFileName);
        }
    }

    /**
     * Static bridge that lets the click listener in this package read the private lazy list;
     * calling it runs the parse if the list is not built yet.
     */
    public static final List<HelpListItem> getMDataOf(UniHelpListFragment_pad fragment) {
        return fragment.getMData();
    }

    private final List<HelpListItem> getMData() {
        return this.lazyItems.getValue();
    }

    /**
     * Static bridge through which HelpItemsLoader reaches the private builder.
     */
    public static final List<HelpListItem> buildHelpItemsOf(UniHelpListFragment_pad fragment) {
        return fragment.buildHelpItems();
    }

    /**
     * Back navigation that pops this fragment manager's back stack.
     */
    private final class BackClickListener extends Lambda<Unit> implements Function1<View, Unit> {
        BackClickListener() {
            super(1);
        }

        @Override
        public Unit invoke(View view) {
            onBackClick(view);
            return Unit.INSTANCE;
        }

        public final void onBackClick(View view) {
            UniHelpListFragment_pad.this.getFragmentManager().popBackStack();
        }
    }

    /**
     * Configures the title bar and the list; it needs the fragment's view, because findViewCached
     * returns null before the view exists.
     */
    private final void setupViews() {
        org.jetbrains.anko.e.b((TextView) findViewCached(ResourceIds.IdResources.title_center), R.string.fun_help);
        ImageView backImage = (ImageView) findViewCached(ResourceIds.IdResources.title_left_image);
        org.jetbrains.anko.e.a(backImage, R.drawable.title_back_btn_s);
        org.jetbrains.anko.b.onClick(backImage, new BackClickListener());
        ((ImageView) findViewCached(ResourceIds.IdResources.title_left_image)).setVisibility(View.GONE);
        ImageView imageView = (ImageView) findViewCached(ResourceIds.IdResources.title_right_image);
        org.jetbrains.anko.e.a(imageView, R.drawable.common_nav_feedback);
        org.jetbrains.anko.b.onClick(imageView, new FeedbackClickListener(imageView, this));
        // Row taps go to ItemClickListener, which indexes the same lazy list that setupList hands
        // to the adapter.
        ListView listView = (ListView) findViewCached(ResourceIds.IdResources.list);
        org.jetbrains.anko.e.a(listView, R.color.pad_level3_screen_bg);
        org.jetbrains.anko.b.a(listView, new ItemClickListener(listView, this));
    }

    private final void setupList() {
        ListView listView = (ListView) findViewCached(ResourceIds.IdResources.list);
        // In the normal call order this is the first getMData call, so the XML is parsed here, on
        // the main thread.
        List<HelpListItem> items = getMData();
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        Intrinsics.checkExpressionValueIsNotNull(layoutInflater, "activity.layoutInflater");
        listView.setAdapter(new HelpListAdapter(items, layoutInflater));
    }

    // Reads the bundled help item list, then adds the fixed entries and drops region-specific ones.
    private final List<HelpListItem> buildHelpItems() {
        // Ref.ObjectRef holders let the anonymous listeners below share and update these locals.
        final Ref.ObjectRef<List<HelpListItem>> items = new Ref.ObjectRef<>();
        items.element = new ArrayList<>();
        final Ref.ObjectRef<HelpListItem> current = new Ref.ObjectRef<>();
        // One item object is reused for every item element and never reset, so the end listener
        // stores a copy; mask 7 starts it with id "", titleID 0 and file "".
        current.element = new HelpListItem(null, 0, null, 7, null);
        final Ref.ObjectRef<String[]> allowedIds = new Ref.ObjectRef<>();
        allowedIds.element = CommonUtility.getAlarmTypes(getContext());
        RootElement rootElement = new RootElement("items");
        Element itemElement = rootElement.getChild("item");
        // Ids -1 to -4 are always kept; any other id must be listed in allowedIds.
        itemElement.setEndElementListener(new EndElementListener() {
            @Override
            public final void end() {
                // When allowedIds is null, no parsed item is added, not even ids -1 to -4.
                if (allowedIds.element != null) {
                    boolean shown = false;
                    HelpListItem item = current.element;
                    if (!item.getId().equals("-1") && !item.getId().equals("-2") && !item.getId().equals("-3")
                            && !item.getId().equals("-4")) {
                        String[] ids = allowedIds.element;
                        for (int index = 0; index < ids.length; index++) {
                            if (ids[index].equals(item.getId())) {
                                shown = true;
                                break;
                            }
                        }
                    } else {
                        shown = true;
                    }
                    if (shown) {
                        // Mask 7 keeps every field, so this stores a snapshot; without it every
                        // entry would be the same object holding the last item's values.
                        items.element.add(HelpListItem.copyKeeping(item, null, 0, null, 7, null));
                    }
                }
            }
        });
        // The title text is resolved to a resource id in this app's package; because no default
        // type is passed, the text must carry the type itself, and a name that matches nothing
        // yields 0.
        itemElement.getChild("title").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public final void end(String name) {
                current.element.setTitleId(UniHelpListFragment_pad.this.getResources()
                        .getIdentifier(name, null, UniHelpListFragment_pad.this.getContext().getPackageName()));
            }
        });
        itemElement.getChild("id").setEndTextElementListener(new ItemIdListener(current));
        itemElement.getChild("htmlFile").setEndTextElementListener(new ItemFileListener(current));
        // try-with-resources closes the stream whether or not parsing succeeds; any read or parse
        // failure is rethrown unchecked, so the lazy list is not built and getMData throws.
        try (InputStream helpStream = getResources().openRawResource(R.raw.help_listitems)) {
            Xml.parse(helpStream, Xml.Encoding.UTF_8, rootElement.getContentHandler());
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        // Fixed entries are appended after the parsed ones and skip the allowed-id filter: door
        // and alarm box only when the OEM module enables the door alarm, FAQ always.
        if (OEMMoudle.instance().isEnableDoorAlarm()) {
            items.element.add(new HelpListItem("8", R.string.mian_menu_door, "help_Door.html"));
            items.element.add(new HelpListItem("9", R.string.fun_alarm_box, "help_Alarm.html"));
        }
        items.element.add(new HelpListItem("10", R.string.faq_text, "help_FAQ.html"));
        String regionCode = RegionHelper.getCountryCode(getContext());
        // For region US or CA, or when isPadLite is true, every item with id -3 or -4 is dropped;
        // removeAll matches by equals, so equal duplicates go too.
        if ("US".equals(regionCode) || "CA".equals(regionCode) || CommonUtility.isPadLite()) {
            // Matches are gathered first and removed afterwards, because removing inside the
            // for-each loop would throw ConcurrentModificationException.
            List<HelpListItem> removed = new ArrayList<>();
            for (HelpListItem helpListItem : items.element) {
                if (!helpListItem.getId().equals("-3") && !helpListItem.getId().equals("-4")) {
                    continue;
                }
                removed.add(helpListItem);
            }
            items.element.removeAll(removed);
        }
        return items.element;
    }

    /**
     * Returns the cached view for id, or finds it in the current view and caches it; while the
     * fragment has no view it returns null and caches nothing. A null lookup result is stored, but
     * the next call treats it as a miss and looks it up again.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void handleMessage(Message message) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // With a null inflater no view is created, so onViewCreated is not called.
        if (inflater == null) {
            return null;
        }
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.listtree_fragment_pad, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is destroyed so that a recreated view is looked up afresh rather
        // than served from the old hierarchy.
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // setupViews runs before setupList, and both need the view created here.
        setupViews();
        setupList();
    }
}
