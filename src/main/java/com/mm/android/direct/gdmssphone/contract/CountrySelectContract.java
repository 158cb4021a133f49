package com.mm.android.direct.gdmssphone.contract;

import java.util.List;
import java.util.Map;

/** The country or region select page. */
public interface CountrySelectContract {

    interface View {
        /**
         * Rows with "name" and "value": a country (its name and ISO code) or a letter header
         * (the letter and "title").
         */
        void showCountries(List<Map<String, String>> list);

        void scrollToCity(String letter);
    }

    interface Presenter {
        void loadCountries();

        /** The name of a country code in the app's language. */
        String getCountryName(String countryCode);

        /** Makes the code the app's country or region. */
        void changeCountry(String countryCode);
    }
}
