/*
 * Lets the user pick a country from a lettered list, a recommended entry, or a name-prefix search,
 * and then commits the choice. The presenter loads countries into showCountries, which stores the
 * rows, indexes the letter header rows and fills the adapter; touching a letter scrolls through
 * that index. The current pick lives in selectedName and selectedValue, is highlighted through the
 * adapter, and enables the complete button. In Change mode, completing asks for confirmation
 * before presenter.changeCountry and a change_country_action event; otherwise the country is saved
 * locally and the fragment is popped.
 */
package com.mm.android.pad.personcenter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.commonmodule.event.ActionRouter2;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.widget.CountryLetterListView;
import com.mm.android.direct.gdmssphone.adapter.CountryAdapter;
import com.mm.android.direct.gdmssphone.contract.CountrySelectContract;
import com.mm.android.direct.gdmssphone.presenter.CountrySelectPresenter;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SplashCountrySelectFragment_pad<T extends CountrySelectContract.Presenter> extends BaseMvpFragment<T> implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        CountryLetterListView.OnTouchingLetterChangedListener,
        CountrySelectContract.View {

    /**
     * Assigned in initPresenter; loading, name lookups and the country change all go through it.
     */
    protected CountrySelectContract.Presenter presenter;

    private View titleView;
    private ImageView leftImage;
    private TextView completeView;
    private TextView cityRecommendView;
    private ListView cityListView;
    private CountryLetterListView letterListView;
    protected CountryAdapter adapter;
    /**
     * The display name used for highlighting; an empty string means nothing is chosen yet, which
     * keeps the complete button disabled.
     */
    private String selectedName = "";
    /**
     * The country code that is saved or passed to changeCountry when the choice is completed.
     */
    private String selectedValue = "";
    /**
     * The full list from the last showCountries call, header rows included. Its indexes match list
     * rows whenever the adapter shows the full list.
     */
    private List<Map<String, String>> allCountries;

    /**
     * True from a tap on the search box until resetSearch. It decides whether text changes filter
     * the list and which list an item click indexes into.
     */
    private boolean searching = false;
    private View searchNormalView;
    private View searchActiveView;
    private View searchCancelView;
    private EditText searchEdit;
    /**
     * Current search results, cleared and reused rather than replaced. Its positions match list
     * rows while search results are shown.
     */
    private List<Map<String, String>> filteredCountries;
    // Letter title -> its position in the country list
    private HashMap<String, Integer> titleIndexMap;

    /**
     * Taken from the SIM country, or from the locale when the SIM reports none, in initData.
     */
    private String recommendName;
    private String recommendValue;
    /**
     * Read from the "type" argument in initData; "Change" shows the back arrow and routes
     * completion through a confirmation dialog.
     */
    private String pageType = "";

    @Override
    public void scrollToCity(String cityStr) {
        // Letters without a header row are ignored; checking for null first avoids unboxing a
        // missing entry.
        if (titleIndexMap.get(cityStr) != null) {
            int index = titleIndexMap.get(cityStr);
            cityListView.setSelection(index);
        }
    }

    @Override
    public void showCountries(List<Map<String, String>> list) {
        if (allCountries == null){
            allCountries = new ArrayList<>();
        }
        allCountries = list;
        // The map is never cleared, so a letter indexed by an earlier list keeps its old position
        // unless the new list has the same letter.
        if (titleIndexMap == null) {
            titleIndexMap = new HashMap<>();
        }
        // Header rows carry "title" as their value and the letter as their name; for rows [A
        // header, Albania, B header], B maps to 2. Each row needs a non-null "value" here.
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).get("value").equals("title")){
                titleIndexMap.put(list.get(i).get("name"), i);
            }
        }
        // The adapter is created lazily on the first delivery; later calls reuse it and replace
        // its data.
        if (adapter == null) {
            createAdapter();
            adapter.setData(list);
            cityListView.setAdapter(adapter);
        }else {
            adapter.setData(list);
            cityListView.setAdapter(adapter);
        }
    }

    /**
     * A hook for subclasses to supply another adapter or row layout; it must assign adapter, since
     * showCountries uses it right after the call.
     */
    protected void createAdapter(){
        adapter = new CountryAdapter(getActivity(), R.layout.splash_country_item);
    }

    @Override
    protected void initView(View view) {
        titleView = view.findViewById(R.id.splash_country_select_title);
        leftImage = (ImageView) view.findViewById(R.id.splash_title_left_image);
        leftImage.setOnClickListener(this);
        completeView = (TextView) view.findViewById(R.id.splash_country_select_complete);
        completeView.setOnClickListener(this);
        // The complete button is dimmed to a third of full opacity and made unclickable until a
        // name is selected.
        if(!"".equals(selectedName)){
            completeView.setClickable(true);
            completeView.setAlpha(1);
        }else {
            completeView.setClickable(false);
            completeView.setAlpha(0.33f);
        }

        view.findViewById(R.id.city_recommend_layout).setOnClickListener(this);
        cityListView = (ListView) view.findViewById(R.id.city_list);

        letterListView = (CountryLetterListView) view.findViewById(R.id.cityLetterListView);
        letterListView.setOnTouchingLetterChangedListener(this);
        cityListView.setOnItemClickListener(this);

        searchNormalView = view.findViewById(R.id.device_search_normal);
        searchNormalView.setOnClickListener(this);
        searchActiveView = view.findViewById(R.id.device_search_search);
        searchCancelView = view.findViewById(R.id.device_search_cancel);
        searchCancelView.setOnClickListener(this);
        searchEdit = (EditText) view.findViewById(R.id.device_search_search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Outside search mode edits are ignored; resetSearch clears searching before
                // emptying the text, so clearing does not refilter.
                if(searching){
                    // An empty query shows an empty list rather than every country.
                    if("".equals(s.toString())){
                        adapter.setData(new ArrayList<Map<String,String>>());
                    }else {
                        if (filteredCountries != null){
                            filteredCountries.clear();
                        }else {
                            filteredCountries = new ArrayList<>();
                        }
                        // Countries whose name starts with the typed text, letter titles excluded
                        for (Map<String,String> item : allCountries){
                            // The match is a case-insensitive prefix: typing "ger" keeps Germany
                            // but not Algeria, and header rows are skipped.
                            if (item.get("name").toLowerCase().startsWith(s.toString().toLowerCase()) && !"title".equals(item.get("value").toLowerCase())){
                                filteredCountries.add(item);
                            }
                        }
                        adapter.setData(filteredCountries);
                        // The view jumps back to the top of the results after each keystroke.
                        cityListView.setSelection(0);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cityRecommendView = (TextView)view.findViewById(R.id.city_recommend);

        if(pageType == null || !pageType.equals("Change")){
            new CommonAlertDialog.Builder(getActivity())
                    .setMessage(R.string.splash_country_tips)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener(){
                        @Override
                        public void onClick(CommonAlertDialog dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }

    }

    @Override
    protected void initData() {
        presenter.loadCountries();
        // getArguments must be non-null here; a missing "type" leaves pageType null, which counts
        // as not Change.
        this.pageType = getArguments().getString("type");
        if (pageType != null && pageType.equals("Change")){
            leftImage.setVisibility(View.VISIBLE);
        }

        TelephonyManager mTm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM ISO code is upper-cased so it matches locale codes such as "ID"; an empty code
        // falls back to the default locale's country.
        String iso = mTm.getSimCountryIso().toUpperCase();
        if (iso.length() == 0){
            iso = Locale.getDefault().getCountry();
        }
        recommendValue = iso;
        recommendName = presenter.getCountryName(iso);
        cityRecommendView.setText(recommendName);

        // Preselects a previously saved country; an empty code means none has been saved, and the
        // button stays as initView set it.
        String tmpCountry = RegionHelper.getCountryCode(getActivity());
        if (!"".equals(tmpCountry)){
            selectedValue = tmpCountry;
            selectedName = presenter.getCountryName(tmpCountry);
            // The adapter exists only once showCountries has run, so this relies on loadCountries
            // above having already delivered the list.
            adapter.setSelectedName(selectedName);
            adapter.notifyDataSetChanged();
            completeView.setClickable(true);
            completeView.setAlpha(1);
        }
    }

    @Override
    protected void initPresenter() {
        presenter = new CountrySelectPresenter<>(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Selects the recommended country and scrolls the full list to it.
        if (i == R.id.city_recommend_layout) {//点击城市综合栏
            selectedName = recommendName;
            selectedValue = recommendValue;
            int selectPosition = -1;
            // The scan keeps the last row whose name matches; if no row matches, selectPosition
            // stays -1.
            for(int index = 0;index < allCountries.size();index++){
                if(allCountries.get(index).get("name").equals(selectedName)){
                    selectPosition = index;
                }
            }
            adapter.setSelectedName(selectedName);
            adapter.setData(allCountries);
            cityListView.requestFocusFromTouch();
            cityListView.setSelection(selectPosition);
            if(searching){
                resetSearch();
            }
            completeView.setClickable(true);
            completeView.setAlpha(1);
        } else if (i == R.id.splash_title_left_image) {
            getFragmentManager().popBackStack();
        } else if (i == R.id.splash_country_select_complete) {
            // In Change mode nothing is applied until the dialog is confirmed; cancel only closes
            // the dialog and keeps the current pick.
            if (pageType != null && pageType.equals("Change")){
                new CommonAlertDialog.Builder(getActivity())
                        .setMessage(R.string.splash_country_tips)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener(){
                            @Override
                            public void onClick(CommonAlertDialog dialog, int which) {
                                presenter.changeCountry(selectedValue);
                                getFragmentManager().popBackStack();
                                new ActionRouter2("change_country_action")
                                        .post();
                            }
                        })
                        .setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener(){
                            @Override
                            public void onClick(CommonAlertDialog dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }else {
                // Outside Change mode the choice is applied at once: it is saved, the relay info
                // is set for that country, OEM settings are configured and the screen closes.
                hideKeyboard();
                RegionHelper.saveCountry(getActivity(), selectedValue);
                INameSolution.instance().setTcpRelayInfo("strategy.cloud.example:443", selectedValue);
                CommonUtility.configureOEM(getActivity());
                getFragmentManager().popBackStack();
            }
        } else if (i == R.id.device_search_normal) {
            // Entering search mode hides the title and shows an empty list until text is typed.
            // filteredCountries is seeded with every country, so clicks index into it while
            // searching.
            searching = true;
            searchActiveView.setVisibility(View.VISIBLE);
            searchNormalView.setVisibility(View.GONE);
            searchCancelView.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            showKeyboard();
            if(filteredCountries != null){
                filteredCountries.clear();
            }else {
                filteredCountries = new ArrayList<>();
            }
            filteredCountries.addAll(allCountries);
            adapter.setData(new ArrayList<Map<String, String>>());
            titleView.setVisibility(View.GONE);
        } else if (i == R.id.device_search_cancel) {
            resetSearch();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash_country_select_pad, container, false);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // When not searching, or when the search has no results, the position indexes
        // allCountries; header rows are ignored as picks.
        if (!searching || filteredCountries.size() <= 0){
            if(!allCountries.get(position).get("value").equals("title")){
                selectedName = allCountries.get(position).get("name");
                selectedValue = allCountries.get(position).get("value");
                adapter.setSelectedName(selectedName);
                adapter.setData(allCountries);
            }
        }else {
            // A search result was picked: select it in the full list and leave search mode
            selectedName = filteredCountries.get(position).get("name");
            selectedValue = filteredCountries.get(position).get("value");
            int selectPosition = -1;
            // This locates the picked country's row in the full list so the list can scroll to it
            // once search mode is left.
            for(int index = 0;index < allCountries.size();index++){
                if(allCountries.get(index).get("name").equals(selectedName)){
                    selectPosition = index;
                }
            }
            adapter.setSelectedName(selectedName);
            adapter.setData(allCountries);
            cityListView.requestFocusFromTouch();
            cityListView.setSelection(selectPosition);
            resetSearch();
        }

        // This is reached after any row click.
        completeView.setClickable(true);
        completeView.setAlpha(1);
    }

    /**
     * Leaves search mode and restores the full list and title. searching is cleared before setText
     * so the watcher does not react to the cleared text.
     */
    private void resetSearch() {
        searching = false;
        searchActiveView.setVisibility(View.GONE);
        searchNormalView.setVisibility(View.VISIBLE);
        searchCancelView.setVisibility(View.GONE);
        searchEdit.setText("");
        hideKeyboard();
        adapter.setData(allCountries);
        titleView.setVisibility(View.VISIBLE);
    }
}
