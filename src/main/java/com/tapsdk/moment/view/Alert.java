/*
 * Builds a two-button confirm dialog whose texts travel in the fragment arguments, while the click
 * handling lives in a ClickStub. newInstance links the alert and its stub both ways, which lets
 * the stub's default handlers dismiss the alert they belong to. Subclasses of ClickStub override
 * the handlers to add what each button does.
 */
package com.tapsdk.moment.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Confirm window with a title, a message and two buttons, reported to its ClickStub.
 */
public class Alert extends DialogFragment {
    public static final String TAG = "TapMomentAlert";

    private ClickStub clickStub;

    public static Alert newInstance(String title, String content, String confirm, String cancel,
                                    boolean cancelable, ClickStub clickStub) {
        Alert alert = new Alert();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        args.putString("confirm", confirm);
        args.putString("cancel", cancel);
        alert.setArguments(args);
        // Cancelable decides whether back or a touch outside closes the alert without either
        // button.
        alert.setCancelable(cancelable);
        alert.clickStub = clickStub;
        // The stub needs this back link, since its default handlers dismiss through it.
        clickStub.alert = alert;
        return alert;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The texts come from the arguments set in newInstance; the click listeners only forward
        // to the stub.
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("content"))
                .setPositiveButton(args.getString("confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clickStub.onPositive();
                    }
                })
                .setNegativeButton(args.getString("cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clickStub.onNegative();
                    }
                })
                .create();
    }

    /**
     * Both buttons dismiss the alert; subclasses add what the button does.
     */
    public static class ClickStub {
        private Alert alert;

        public void onPositive() {
            // dismissAllowingStateLoss lets the dismissal go through even after the activity has
            // saved its state.
            alert.dismissAllowingStateLoss();
        }

        public void onNegative() {
            alert.dismissAllowingStateLoss();
        }
    }
}
