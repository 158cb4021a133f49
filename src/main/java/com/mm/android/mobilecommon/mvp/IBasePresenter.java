package com.mm.android.mobilecommon.mvp;

import android.content.Intent;
import android.os.Bundle;

/** A presenter of the MVP pages: it reads its page's intent or arguments. */
public interface IBasePresenter {
    void handleIntent(Intent intent);

    void restoreArguments(Bundle arguments);
}
