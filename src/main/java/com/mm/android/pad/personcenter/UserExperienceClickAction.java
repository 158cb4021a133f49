/*
 * Handles a tap on the user experience row by posting the routed page action with the
 * user-experience flag. Unlike the web-view actions, it passes no title or URL, and its single
 * INSTANCE is shared as a Kotlin Function1.
 */
package com.mm.android.pad.personcenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import android.os.Bundle;
import android.view.View;

import com.mm.android.direct.commonmodule.event.ActionRouter2;

final class UserExperienceClickAction extends Lambda<Unit> implements Function1<View, Unit> {
    public static final UserExperienceClickAction INSTANCE = new UserExperienceClickAction();

    UserExperienceClickAction() {
        super(1);
    }

    @Override
    public Unit invoke(View view) {
        this.onClick(view);
        return Unit.INSTANCE;
    }

    public final void onClick(View it) {
        Bundle bundle = new Bundle();
        // The flag alone tells the receiver which page to open.
        bundle.putString("device_manager_3page_flag_key", "person_center_user_experience_flag");
        (new ActionRouter2("device_manager_3page_action", bundle)).post();
    }
}
