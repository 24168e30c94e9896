/*
 * Collects a title, message, button texts and callbacks through chained setters, then show()
 * builds one AlertDialog from them. Each setter returns the same object, so the calls can come in
 * any order before show(). The texts are read when show() runs. The callbacks are read only when a
 * button is clicked or the dialog is cancelled, so a later setCallBack still takes effect on a
 * dialog already shown.
 */
package com.welrovel.aioc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds a dialog with up to two buttons: setButtons(yes, no) names them (a null text leaves the
 * button out) and setCallBack(yes, no, cancel) gives what each button, and cancelling the dialog,
 * runs.
 */
public class MyDialogs {
    private String title;
    private String message;
    private String yesText;
    private String noText;
    private CallBack cbYes;
    private CallBack cbNo;
    private CallBack cbCancel;

    public MyDialogs setTitle(String title) {
        this.title = title;
        return this;
    }

    public MyDialogs setMessage(String message) {
        this.message = message;
        return this;
    }

    public MyDialogs setButtons(String yes, String no) {
        yesText = yes;
        noText = no;
        return this;
    }

    public MyDialogs setCallBack(CallBack yes, CallBack no, CallBack cancel) {
        cbYes = yes;
        cbNo = no;
        cbCancel = cancel;
        return this;
    }

    /**
     * A null title or message goes straight to the builder. The cancel listener is always
     * installed, even when both buttons are left out, so cancelling still reaches cbCancel.
     */
    public void show(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (yesText != null) {
            builder.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    run(cbYes);
                }
            });
        }
        if (noText != null) {
            builder.setNegativeButton(noText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    run(cbNo);
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                run(cbCancel);
            }
        });
        builder.show();
    }

    /**
     * Null guard shared by all three listeners, so any callback can be left unset.
     */
    private void run(CallBack cb) {
        if (cb != null)
            cb.execute();
    }
}
