package com.edu.android.aikid.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asked when the forced-update dialog is closed: the app can only be used after the update, so
 * the choice is to update now or to leave the app.
 */
public class UpdateHitDialog extends AlertDialog {

    /**
     * The activity decides what each choice does: leaving the app or starting the update.
     */
    public interface UpdateHitDialogListener {
        void onCancel();

        void onUpdate();
    }

    private UpdateHitDialogListener listener;

    public UpdateHitDialog(Context context) {
        super(context);
        // Back and touches outside do not close it, so only the two buttons do.
        setCancelable(false);
        setMessage(context.getString(R.string.update_hit_message));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.update_hit_exit), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is read at click time, so it may be set after construction; without
                // one, a button only closes the dialog.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        setButton(BUTTON_POSITIVE, context.getString(R.string.update_now), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onUpdate();
                }
            }
        });
    }

    public void setListener(UpdateHitDialogListener listener) {
        this.listener = listener;
    }
}
