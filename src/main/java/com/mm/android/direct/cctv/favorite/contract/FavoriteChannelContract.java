package com.mm.android.direct.cctv.favorite.contract;

import android.os.Bundle;

import com.mm.android.direct.gdmssphone.DeviceNode;
import com.mm.android.mobilecommon.mvp.IBasePresenter;
import com.mm.android.mobilecommon.mvp.IBaseView;
import com.mm.data.FavoriteGroup;

import java.util.List;

/**
 * The page that picks channels for a favorite group: an existing group (argument "gruopId") gets
 * the picked channels added, a new group (no id) is made with its name and the picked channels.
 */
public interface FavoriteChannelContract {
    interface View extends IBaseView {
        /** The rows to show: the devices of the chosen source, with the channels of opened ones. */
        void showDeviceNodes(List<DeviceNode> nodes);

        /** Activity.RESULT_OK when the group was saved, RESULT_CANCELED when nothing changed. */
        void onResult(int resultCode);
    }

    interface Presenter extends IBasePresenter {
        void loadArguments(Bundle arguments);

        String getTitle();

        /** 3 the local devices, 2 the cloud devices. */
        void switchSource(int source);

        void saveSelection(List<DeviceNode> selected);

        /** Every device and channel row of both sources; the same list for the presenter's life. */
        List<DeviceNode> getDeviceNodes();

        FavoriteGroup getFavoriteGroup();

        /** The shown rows after a tap on position: a device opens or closes its channel rows. */
        List<DeviceNode> getNodeAt(List<DeviceNode> shown, int position);
    }
}
