/*
 * Dialog that lets the user pick one of two door locks. The first lock button opens lock 0 and the
 * second opens lock 1 through the PreviewListener, and then the dialog closes. onCreateView
 * inflates the layout and drops the dialog title, and onViewCreated then wires the buttons.
 */
package com.mm.android.playpad.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.preview.presenter.PreviewListener;

public class DoorLockDialogFragment extends BaseDialogFragment implements View.OnClickListener{

    ImageView lock1Button, lock2Button;
    PreviewListener listener;


    /**
     * Called from onViewCreated, so the inflated view already contains both lock ids.
     */
    private void initViews(View view) {
        lock1Button = (ImageView)view.findViewById(R.id.lock1);
        lock2Button = (ImageView)view.findViewById(R.id.lock2);

        lock1Button.setOnClickListener(this);
        lock2Button.setOnClickListener(this);
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // listener is used without a check, so it must be set before a lock is tapped.
        int id = v.getId();
        if(id == R.id.lock1) {
            listener.openLock(0);
        } else if(id == R.id.lock2) {
            listener.openLock(1);
        }
        // Dismisses after every click, so each showing of the dialog opens at most one lock.
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_door_lock_select, container, false);
        // Android only accepts a window feature request before the dialog's content is shown,
        // which is why it is done while the view is created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.common_bg_shape);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
