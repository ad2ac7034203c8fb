package org.garvivo.android.simplekaomoji.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * A dialog without a title frame that shows the view given to setDialogView.
 */
public class CustomDialog extends Dialog {
    public CustomDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setDialogView(View view) {
        setContentView(view);
    }
}
