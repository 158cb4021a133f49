/*
 * Shows a list of push categories and lets the user pick, for each one, which of its children
 * should send push messages. Its arguments supply the title, the list of PushItem categories and
 * the alarm box indexes. Tapping a row does not open a picker directly: it posts a MessageEvent
 * asking another page to show a multi-select spinner for that row's children. The answer comes
 * back as a CommonSpinnerEvent with eventId 0 and is written onto the children of the row tapped
 * last, held in selectedItem. The adapter shares the same channels list, so edits show up after
 * notifyDataSetChanged. The back button posts the whole edited list and pops the fragment.
 */
package com.mm.android.pad.messagecenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.cctv.push.PushItem;
import com.mm.android.direct.commonmodule.event.CommonSpinnerEvent;
import com.mm.android.direct.commonmodule.event.MessageEvent;
import com.mm.android.direct.commonmodule.commonSpinner.SpinnerItem;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.messagecenter.adapter.PushSelectAdapter;

import java.util.ArrayList;

public class PushSelectFragment_pad extends BaseMvpFragment {

    private ListView listView;
    private PushSelectAdapter adapter;
    private ArrayList<PushItem> channels;
    private String title;
    /**
     * Row tapped last; onMessageEvent writes the spinner result onto this item's children, so it
     * must be set before a spinner reply arrives.
     */
    private PushItem selectedItem;
    /**
     * Child indexes that stay selectable in alarm box rows; when null, every child of such a row
     * is shown disabled.
     */
    private ArrayList<Integer> alarmBoxChannels;
    private ArrayList<Integer> alarmBoxChannelCount;

    @Override
    protected void initView(View contentView) {
        initTitleBar(contentView);
        listView = (ListView) contentView.findViewById(R.id.list);
        // The adapter gets the same list object, not a copy, so selection changes made in
        // applySelection appear after notifyDataSetChanged.
        adapter = new PushSelectAdapter(getActivity(), channels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = channels.get(position);
                if ("AlarmBoxAlarm".equals(selectedItem.getType())) {
                    // Both branches pass eventId 0, which is the only id onMessageEvent acts on,
                    // and ask for multi-select.
                    openSpinner(toSpinnerItemsWithAlarmBox(selectedItem.getChildren()), true, selectedItem.getName(), 0);
                } else {
                    openSpinner(toSpinnerItems(selectedItem.getChildren()), true, selectedItem.getName(), 0);
                }
            }
        });
    }

    /**
     * Builds spinner rows for an alarm box category and keeps each child's selected flag. A child
     * whose index is listed in alarmBoxChannels is renamed to the alarm box label plus its 1-based
     * index (index 2 gives label + "3"). The new name is stored back on the PushItem before the
     * row is built. Children that are not listed keep their names but are added disabled.
     */
    private ArrayList<SpinnerItem> toSpinnerItemsWithAlarmBox(ArrayList<PushItem> channels) {
        ArrayList<SpinnerItem> items = new ArrayList<>();
        for (PushItem channel : channels) {
            if (alarmBoxChannels != null && alarmBoxChannels.contains(channel.getIndex())) {
                String name = getResources().getString(R.string.fun_alarm_box) + (channel.getIndex() + 1);
                channel.setName(name);
                SpinnerItem newItem = new SpinnerItem(channel.getName(), channel.getId());
                newItem.selected = channel.isSelected();
                items.add(newItem);
            } else {
                SpinnerItem newItem = new SpinnerItem(channel.getName(), channel.getId());
                newItem.selected = channel.isSelected();
                newItem.enabled = false;
                items.add(newItem);
            }
        }
        return items;
    }

    private void initTitleBar(View contentView) {
        View title_layout = contentView.findViewById(R.id.title_layout);
        ((TextView) title_layout.findViewById(R.id.title_center)).setText(title);
        ImageView left = (ImageView) title_layout.findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_back_btn_s);
        // Leaving through the back button is the only path that sends the edited list back to the
        // caller.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit(-1);
            }
        });
    }

    /**
     * Posts the channels list, with all selections already changed in place, under "data" for the
     * "modify_local_push_select_config_action" listener, then removes this fragment from the back
     * stack.
     */
    private void saveAndExit(int id) {
        Bundle data = new Bundle();
        data.putSerializable("data", channels);
        new MessageEvent("modify_local_push_select_config_action", data).post();
        getFragmentManager().popBackStack();
    }

    @Override
    protected void initData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list_pad, container, false);
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, ahead of onCreateView, so that title and channels are filled
        // before the title bar and adapter use them.
        readArguments();
    }

    private void readArguments() {
        title = getArguments().getString("title");
        // Unchecked cast: the "data" argument must hold an ArrayList of PushItem.
        channels = (ArrayList<PushItem>) getArguments().getSerializable("data");
        alarmBoxChannels = getArguments().getIntegerArrayList("AlarmBoxChannels");
        alarmBoxChannelCount = getArguments().getIntegerArrayList("AlarmBoxChannelCount");
    }


    /**
     * The spinner is opened through an event. The flag key picks the common spinner page, and its
     * reply returns through onMessageEvent.
     */
    private void openSpinner(ArrayList<SpinnerItem> items, boolean isMutSelect, String title, int eventid) {
        Bundle bundle = createArgs(items, title, isMutSelect, eventid);
        bundle.putString("message_3page_flag_key", "message_commonspinner_flag");
        new MessageEvent("message_3page_action", bundle).post();
    }

    /**
     * Builds the bundle the spinner page reads; eventId travels with it and comes back in the
     * reply, so one reply can be told from another.
     */
    private Bundle createArgs(ArrayList<SpinnerItem> items, String title, boolean isMutSelect, int eventId) {
        Bundle args = new Bundle();
        args.putSerializable("items", items);
        args.putBoolean("isMutSelect", isMutSelect);
        args.putInt("eventId", eventId);
        args.putString("title", title);
        return args;
    }

    /**
     * Plain mapping of each child's name, id and selected flag, with every row enabled.
     */
    private ArrayList<SpinnerItem> toSpinnerItems(ArrayList<PushItem> channels) {
        ArrayList<SpinnerItem> items = new ArrayList<>();
        for (PushItem channel : channels) {
            SpinnerItem newItem = new SpinnerItem(channel.getName(), channel.getId());
            newItem.selected = channel.isSelected();
            items.add(newItem);
        }
        return items;
    }

    @Override
    protected void clearData() {

    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof CommonSpinnerEvent) {
            Bundle bundle = ((CommonSpinnerEvent) event).getBundle();
            int eventId = bundle.getInt("eventId");
            // Replies carrying any other eventId are ignored.
            if (eventId == 0) {
                ArrayList<Integer> ids = bundle.getIntegerArrayList("item_selected_ids");
                // For FaceOverHeating, the new selection is compared with the positions already
                // selected. A prompt is shown if the row had nothing selected and the reply
                // selects something. It is also shown if any returned position was not selected
                // before. For example, with {0} selected before, a reply of {0,2} prompts because
                // 2 is new, while a reply of {} does not.
                if ("FaceOverHeating".equals(selectedItem.getType())) {
                    ArrayList<Integer> hasSelectedIds = new ArrayList<>();
                    for (int i = 0; i < selectedItem.getChildren().size(); i++) {
                        if (selectedItem.getChildren().get(i).isSelected()) {
                            hasSelectedIds.add(i);
                        }
                    }
                    if (ids.size() > 0 && hasSelectedIds.size() == 0) {
                        //如果选择了一个并且尚未选择
                        new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.push_subscribe_face_fever_prompt).setPositiveButton(R.string.common_confirm, null).show();
                    } else {
                        //选择的是已经选择了的
                        for (int i = 0; i < ids.size(); i++) {
                            if (!hasSelectedIds.contains(ids.get(i))) {
                                new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.push_subscribe_face_fever_prompt).setPositiveButton(R.string.common_confirm, null).show();
                                break;
                            }
                        }

                    }
                }

                // The selection is applied whether or not the prompt was shown.
                applySelection(selectedItem.getChildren(), ids);
            }
        }
    }

    /**
     * The ids are list positions within items, not PushItem ids. Every flag is cleared first so
     * that entries missing from ids end up unselected. An empty ids list therefore clears the
     * whole category.
     */
    private void applySelection(ArrayList<PushItem> items, ArrayList<Integer> ids) {
        for (PushItem item : items) {
            item.setSelected(false);
        }
        for (Integer i : ids) {
            items.get(i).setSelected(true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        handleResume();
    }
}
