/*
 * Shows the video grid inside the local-file page and binds the parent page's title-bar controls
 * to the grid's selection actions. The select, manage and cancel views are found in the parent
 * fragment's view after this fragment's own view is built. Share, export and delete come from a
 * menu layout inflated here, and all six views share one click listener that maps each view to a
 * base-class action. The base class reports select mode, select-all and selection state through
 * three callbacks that only change visibility, selected state and enabled fade, and the "type"
 * argument picks the snapshot sub-directory.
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

public class GridVideoFragment_pad extends BaseVideoFragment_pad {

    private int fragmentType = -1;
    private Button selectButton;
    private Button manageButton;
    private TextView cancelText;
    private ImageView messageView;
    private ImageView exportView;
    private ImageView deleteView;

    /**
     * Looks up the select, manage and cancel views in the parent's title bar and attaches the
     * shared listener; the parent's view must already exist, or getView() returns null.
     */
    private void dismissWaitDialog() {
        // get select button
        selectButton = (Button) getParentFragment().getView().findViewById(R.id.title_select);
        selectButton.setOnClickListener(clickListener);
        // get manage button
        manageButton = (Button) getParentFragment().getView().findViewById(R.id.manage);
        manageButton.setOnClickListener(clickListener);

        cancelText = (TextView) getParentFragment().getView().findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(clickListener);
    }

    @Override
    protected View createMenuView() {
        // Inflated with no root view, so the menu is returned unattached for the caller to place.
        View view = getActivity().getLayoutInflater().inflate(R.layout.localfile_manage_menu,
                null);
        messageView = (ImageView) view.findViewById(R.id.localfile_manage_message);
        exportView = (ImageView) view.findViewById(R.id.localfile_manage_export);
        deleteView = (ImageView) view.findViewById(R.id.localfile_manage_delete);
        messageView.setOnClickListener(clickListener);
        exportView.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);
        // export is only offered in the "plus" edition
        if (!CommonUtility.getEditionName(getActivity().getApplicationContext())
                .equals("plus")) {
            // Any edition name other than "plus" hides export; the icon is still wired to the
            // listener and faded along with the others.
            exportView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    protected void onSelectModeChanged(boolean selectMode) {
        // Unlike the photo grid, entering select mode leaves the manage drawable as it is; leaving
        // select mode resets that drawable and shows the back button again.
        if (selectMode) {
            selectButton.setVisibility(View.VISIBLE);
            manageButton.setVisibility(View.GONE);
            cancelText.setVisibility(View.VISIBLE);
            getParentFragment().getView().findViewById(R.id.title_back)
                    .setVisibility(View.GONE);
        } else {
            selectButton.setVisibility(View.GONE);
            cancelText.setVisibility(View.GONE);
            manageButton.setVisibility(View.VISIBLE);
            manageButton.setBackgroundResource(R.drawable.localfile_manage_btn);
            getParentFragment().getView().findViewById(R.id.title_back)
                    .setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getSnapshotSubDir() {
        // The parent sets type 2 only when hosted in AlarmActivity, so there this returns
        // "alarmbox/", while the default -1 returns an empty sub-directory.
        return (fragmentType == 2) ? "alarmbox/" : "";
    }

    @Override
    protected void onAllSelectedChanged(boolean allSelected) {
        selectButton.setSelected(allSelected);
    }

    @Override
    protected void onHasSelectionChanged(boolean hasSelection) {
        // All three actions follow hasSelection: with nothing selected they are disabled and
        // faded.
        CommonUtility.setViewEnabledWithFade(messageView, hasSelection);
        CommonUtility.setViewEnabledWithFade(exportView, hasSelection);
        CommonUtility.setViewEnabledWithFade(deleteView, hasSelection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // getInt falls back to -1 when the key is missing; fragmentType is set before
            // super.onCreate, so any base-class use of getSnapshotSubDir during creation already
            // sees it.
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
        dismissWaitDialog();

        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are matched by identity; manage and cancel both toggle select mode, so either
            // one enters or leaves it.
            if (messageView == v) {
                shareSelected();
            } else if (exportView == v) {
                startExport();
            } else if (deleteView == v) {
                deleteSelected();
            } else if (selectButton == v) {
                toggleSelectAll();
            } else if (manageButton == v) {
                toggleSelectMode();
            } else if (cancelText == v) {
                toggleSelectMode();
            }
        }
    };
}
