/*
 * Failure page of the pad cancellation flow. It shows why the account cannot be cancelled, based
 * on the hasBindDev and isOpenPlatformUser argument flags, and its back button pops it off the
 * host's back stack.
 */
package com.mm.android.usermodule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.BaseFragment;

public class CancellationFailedFragment_pad extends BaseFragment {
    private RelativeLayout hasBindDevLayout;
    private RelativeLayout openPlatformLayout;
    private TextView numTwoText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        View view = inflater.inflate(R.layout.user_module_account_cancellation_failed_fragment_pad, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        initTitleBar(view);

        hasBindDevLayout = (RelativeLayout) view.findViewById(R.id.has_bind_dev_rl);
        openPlatformLayout = (RelativeLayout) view.findViewById(R.id.is_open_platform_user_rl);
        numTwoText = (TextView) view.findViewById(R.id.num_two);

        // Without arguments, both reason rows keep the visibility set in the layout.
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean hasBindDev = bundle.getBoolean("hasBindDev", false);
            boolean isOpenPlatformUser = bundle.getBoolean("isOpenPlatformUser", false);
            hasBindDevLayout.setVisibility(hasBindDev ? View.VISIBLE : View.GONE);
            openPlatformLayout.setVisibility(isOpenPlatformUser ? View.VISIBLE : View.GONE);
            // When the open-platform row is the only reason shown, its number label is set to "1."
            // so the visible list starts at one.
            if(!hasBindDev&&isOpenPlatformUser){
                numTwoText.setText("1.");
            }
        }
    }

    private void initTitleBar(View view) {
        view.findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFragmentManager returns the manager this page was added to, the host dialog's
                // child manager, so this goes back to the previous page inside the dialog.
                getFragmentManager().popBackStack();
            }
        });
        TextView title = (TextView) view.findViewById(R.id.title_center);
        title.setText(R.string.user_account_cancellation);
    }
}
