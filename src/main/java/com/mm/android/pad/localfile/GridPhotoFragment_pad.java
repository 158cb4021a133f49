/*
 * Shows the photo grid inside the local-file page and binds the parent page's title-bar controls
 * to the grid's selection actions. The select and manage buttons and the cancel text belong to the
 * parent fragment's view, so they are looked up through getParentFragment() and all share one
 * click listener. The share and delete icons come from a menu layout inflated here, with its
 * export icon hidden. The base class calls back into updateEditState, setSelectAllChecked and
 * setActionsEnabled, which only change the visibility, selected state and enabled fade of those
 * views.
 */
package com.mm.android.pad.localfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.indonesiaacepadLite.R;

public class GridPhotoFragment_pad extends BaseImageFragment_pad {
    private int fragmentType = -1;
    private Button selectButton;
    private Button manageButton;
    private TextView cancelText;
    private ImageView messageView;
    private ImageView deleteView;

    /**
     * Looks up the parent's select and manage buttons and attaches the shared listener; the
     * parent's view must already exist here, or getView() returns null.
     */
    private void computeItemSize() {
        // get select button
        selectButton = (Button) getParentFragment().getView().findViewById(R.id.title_select);
        selectButton.setOnClickListener(clickListener);
        // get manage button
        manageButton = (Button) getParentFragment().getView().findViewById(R.id.manage);
        manageButton.setOnClickListener(clickListener);
    }

    @Override
    protected View getContentView() {
        // Inflated with no root view, so the menu is returned unattached and the caller has to
        // place it.
        View view = getActivity().getLayoutInflater().inflate(R.layout.localfile_manage_menu,
                null);
        // Photos offer only share and delete, so the export icon of the shared menu layout is
        // removed from layout.
        view.findViewById(R.id.localfile_manage_export).setVisibility(View.GONE);
        messageView = (ImageView) view.findViewById(R.id.localfile_manage_message);
        deleteView = (ImageView) view.findViewById(R.id.localfile_manage_delete);
        messageView.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);

        // The cancel text also lives in the parent's title bar, so the parent's view must already
        // be created when this menu is built.
        cancelText = (TextView) getParentFragment().getView().findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(clickListener);

        return view;
    }

    @Override
    protected void updateEditState(boolean selectMode) {
        // Select mode swaps the manage and back buttons for select-all and cancel; leaving it
        // restores the manage button with its normal drawable and shows the back button again.
        if (selectMode) {
            selectButton.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.VISIBLE);
            manageButton.setVisibility(View.GONE);
            // The cancel drawable is set while the button is hidden; the else branch puts the
            // manage drawable back before showing it.
            manageButton
                    .setBackgroundResource(R.drawable.door_palyback_title_cancel);
            getParentFragment().getView().findViewById(R.id.title_back)
                    .setVisibility(View.GONE);
        } else {
            cancelText.setVisibility(View.GONE);
            selectButton.setVisibility(View.GONE);
            manageButton.setVisibility(View.VISIBLE);
            manageButton.setBackgroundResource(R.drawable.localfile_manage_btn);
            getParentFragment().getView().findViewById(R.id.title_back)
                    .setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setSelectAllChecked(boolean isAllChecked) {
        selectButton.setSelected(isAllChecked);
    }

    @Override
    protected void setActionsEnabled(boolean isEnabled) {
        // Share and delete follow the same flag, so both are enabled or faded together.
        CommonUtility.setViewEnabledWithFade(messageView, isEnabled);
        CommonUtility.setViewEnabledWithFade(deleteView, isEnabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent sets arguments only when it is hosted in AlarmActivity, giving type 2;
        // otherwise fragmentType keeps -1.
        if (getArguments() != null) {
            fragmentType = getArguments().getInt("type", -1);
        }

        super.onCreate(savedInstanceState);
        super.setInitialState(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Title-bar wiring waits until super.onCreateView has built this fragment's view.
        computeItemSize();

        return view;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // Views are matched by identity; the manage button and the cancel text both toggle
            // edit mode, so either one enters or leaves it.
            if (messageView == v) {
                shareSelected();
            } else if (deleteView == v) {
                deleteSelected();
            } else if (selectButton == v) {
                toggleSelectAll();
            } else if (manageButton == v) {
                toggleEditMode();
            }
            else if (cancelText == v)
            {
                toggleEditMode();
            }
        }
    };
}
