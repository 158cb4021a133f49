package com.mm.android.direct.gdmssphone.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.gdmssphone.contract.CountrySelectContract;
import com.mm.android.mobilecommon.utils.CountryUtils;

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The countries and regions of the select page, sorted by name with a letter header before each
 * first letter; a change keeps the new code and points the relay service and the OEM settings at
 * it, as the first setup does.
 */
public class CountrySelectPresenter<T extends CountrySelectContract.View> implements CountrySelectContract.Presenter {
    /** The relay strategy host the country code is handed to (a setting of the build). */
    public static final String RELAY_HOST = "strategy.cloud.example:443";
    private final T view;

    public CountrySelectPresenter(T view) {
        this.view = view;
    }

    private Context context() {
        return view instanceof Fragment ? ((Fragment) view).getActivity() : (Context) view;
    }

    @Override
    public void loadCountries() {
        List<Map<String, String>> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            Map<String, String> row = new HashMap<>();
            row.put("name", getCountryName(code));
            row.put("value", code);
            countries.add(row);
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return collator.compare(a.get("name"), b.get("name"));
            }
        });
        List<Map<String, String>> rows = new ArrayList<>();
        String letter = null;
        for (Map<String, String> country : countries) {
            // "Åland" files under A, as the letter index has the plain letters only.
            String first = Normalizer.normalize(country.get("name").substring(0, 1), Normalizer.Form.NFD)
                    .replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT);
            if (!first.equals(letter)) {
                letter = first;
                Map<String, String> header = new HashMap<>();
                header.put("name", letter);
                header.put("value", "title");
                rows.add(header);
            }
            rows.add(country);
        }
        view.showCountries(rows);
    }

    @Override
    public String getCountryName(String countryCode) {
        return CountryUtils.getCountryName(countryCode);
    }

    @Override
    public void changeCountry(String countryCode) {
        Context context = context();
        RegionHelper.saveCountry(context, countryCode);
        INameSolution.instance().setTcpRelayInfo(RELAY_HOST, countryCode);
        CommonUtility.configureOEM(context);
    }
}
