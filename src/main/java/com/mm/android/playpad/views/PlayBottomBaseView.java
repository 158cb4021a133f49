/*
 * Base for bottom bars that share a back button. A click on the back button dispatches
 * ActionCodes.BACK through ActionDispatcher, and every click also goes to BaseView's handler
 * first.
 */
package com.mm.android.playpad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.mm.android.playmodule.R;
import com.mm.android.playmodule.event.ActionCodes;
import com.mm.android.playmodule.base.BaseView;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.preview.presenter.PreviewPresenter;

public class PlayBottomBaseView extends BaseView implements View.OnClickListener {


    protected PreviewPresenter listener;
    protected ImageView backButton;


    public PlayBottomBaseView(Context context) {
        super(context);
    }

    public PlayBottomBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayBottomBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The constructors neither inflate a layout nor call this, so backButton stays null until
     * initViews runs on a view holding the back id.
     */
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.back);

        backButton.setOnClickListener(this);
    }

    /**
     * Keeps the presenter in the protected listener field.
     */
    public void setListener(PreviewPresenter listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, the back button included.
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.back) {
            // Dispatched with no bundle.
            ActionDispatcher.dispatch(ActionCodes.BACK);
        } 
    }


}
