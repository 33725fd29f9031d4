/*
 * Shows a list of DialogOption rows through DialogItemAdapter and reports which row was tapped. A
 * tap closes the dialog and passes the row position, together with the caller's opaque object, to
 * the IconDialogInterface. The caller maps that position back to its own option list.
 */
package com.zaldara.adviceapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldara.adviceapp.R;
import com.zaldara.adviceapp.adapters.DialogItemAdapter;
import com.zaldara.adviceapp.common.IconDialogInterface;
import com.zaldara.adviceapp.models.DialogOption;

import java.util.ArrayList;

public class IconOptionDialog extends Dialog {
    private Context context;
    /**
     * Positions sent to the callback are indexes into this list, in the adapter's order.
     */
    private ArrayList<DialogOption> dialogOptions;
    /**
     * Returned unchanged with the chosen position, so the caller knows which item the options
     * apply to.
     */
    private Object object;

    public IconOptionDialog() {
        super(null);
    }
    private IconDialogInterface iconDialogInterface;

    @SuppressWarnings("ConstantConditions")
    public IconOptionDialog(Context context, ArrayList<DialogOption> dialogOptions, IconDialogInterface iconDialogInterface, Object object) {
        super(context);
        this.context = context;
        this.dialogOptions = dialogOptions;
        this.iconDialogInterface = iconDialogInterface;
        this.object = object;
    }

    ListView lvDialogOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the dialog_update_post layout, which must contain lvDialogOption.
        setContentView(R.layout.dialog_update_post);

        lvDialogOption = (ListView) findViewById(R.id.lvDialogOption);
        DialogItemAdapter dialogItemAdapter = new DialogItemAdapter(context, dialogOptions);
        lvDialogOption.setAdapter(dialogItemAdapter);
        lvDialogOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before calling back, so the listener runs with the dialog closed.
                // Tapping the third row, for example, delivers position 2.
                dismiss();
                iconDialogInterface.onItemSelected(position, object);
            }
        });
    }
}
