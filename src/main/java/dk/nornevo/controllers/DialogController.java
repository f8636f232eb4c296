/*
 * Abstract base that pairs an AlertDialog with an Activity for subclasses to work with.
 */
package dk.nornevo.controllers;

import android.app.Activity;
import android.app.AlertDialog;

public abstract class  DialogController {

    protected AlertDialog mDialog;
    protected Activity mContext;

    public DialogController(Activity context, AlertDialog dialog) {
        super();
        mDialog = dialog;
        mContext = context;
    }

    public AlertDialog getDialog() {
        return mDialog;
    }
}
