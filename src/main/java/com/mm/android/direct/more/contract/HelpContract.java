package com.mm.android.direct.more.contract;

import com.mm.android.direct.more.model.HelpItem;
import com.mm.android.mobilecommon.mvp.IBaseView;

import java.util.List;

/** The phone help list. */
public interface HelpContract {

    interface HelpView extends IBaseView {
        void showItems(List<HelpItem> items);

        /** Opens the help page of that file name in the language folder of the view's choice. */
        void openHelpPage(String path, int title);
    }

    interface HelpPresenter {
        void loadData();

        void onItemClick(int position, List<HelpItem> items);
    }
}
