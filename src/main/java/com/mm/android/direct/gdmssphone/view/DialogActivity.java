package com.mm.android.direct.gdmssphone.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.service.AppSession;
import com.mm.android.service.FavoriteService;
import com.mm.data.FavoriteGroup;

/**
 * A small dialog page started for a result; the extra "type" says what it asks. Type 6 renames
 * the favorite group named by the extra "groupName": the new name must not be blank nor another
 * group's name. It ends with RESULT_OK once the change is stored, else RESULT_CANCELED.
 */
public class DialogActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final int TYPE_RENAME_GROUP = 6;

    private EditText nameEdit;
    private FavoriteGroup group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
        int type = getIntent().getIntExtra("type", -1);
        if (type == TYPE_RENAME_GROUP) {
            group = AppSession.getFavoriteService().getGroupByName(getIntent().getStringExtra("groupName"));
        }
        if (group == null) {
            finish();
            return;
        }
        setContentView(R.layout.dialog_group_name);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.fav_group_rename);
        nameEdit = (EditText) findViewById(R.id.dialog_edit);
        nameEdit.setText(group.getName());
        nameEdit.setSelection(nameEdit.getText().length());
        findViewById(R.id.dialog_confirm).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_confirm) {
            FavoriteService service = AppSession.getFavoriteService();
            String name = nameEdit.getText().toString();
            int check = service.checkGroupName(name, group.getId());
            if (check != FavoriteService.NAME_OK) {
                Toast.makeText(this, check == FavoriteService.NAME_EMPTY ? R.string.fav_group_name_empty
                        : R.string.fav_group_name_exists, Toast.LENGTH_SHORT).show();
                return;
            }
            service.renameGroup(group, name);
            setResult(Activity.RESULT_OK);
        }
        finish();
    }
}
