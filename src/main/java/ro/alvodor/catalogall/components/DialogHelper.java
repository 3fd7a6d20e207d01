/*
 * Builds and shows AlertDialogs: a generic save/cancel dialog with an optional custom view, a
 * confirm dialog, and a non-cancelable error dialog. Each method creates the dialog, attaches an
 * optional show listener, calls show(), and only then replaces the button click handlers, because
 * AlertDialog buttons exist only after show(). Since the handlers are set directly on the buttons,
 * a click no longer dismisses the dialog by itself. A supplied DialogClickListener receives the
 * dialog and must dismiss it itself, while an absent one falls back to dismiss(). Each method
 * returns the dialog already showing.
 */
package ro.alvodor.catalogall.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.google.common.base.Optional;

import ro.alvodor.catalogall.R;

public class DialogHelper {

    public static AlertDialog showDialog(Context context, String title, String message,
            Optional<DialogInterface.OnShowListener> onShow, final Optional<DialogClickListener> onPos,
            final Optional<DialogClickListener> onNeg, Optional<View> view) {

        // Null button listeners are placeholders; the handlers attached after show() replace the
        // default auto-dismiss, so the dialog stays open until something dismisses it explicitly.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.button_save, null)
                .setNegativeButton(R.string.button_cancel, null);

        if (view.isPresent()) {
            builder.setView(view.get());
        }

        final AlertDialog dialog = builder.create();

        // The show listener has to be set before show(), otherwise it would not fire for this
        // showing.
        if (onShow.isPresent()) {
            dialog.setOnShowListener(onShow.get());
        }

        dialog.show();

        // getButton() returns null before the dialog is shown, so this must come after show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View clickedButton) {
                        // With a listener present nothing here dismisses the dialog; the listener
                        // alone decides whether it closes.
                        if (onPos.isPresent()) {
                            onPos.get().onClick(dialog, clickedButton);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View clickedButton) {
                        if (onNeg.isPresent()) {
                            onNeg.get().onClick(dialog, clickedButton);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

        return dialog;
    }

    public static AlertDialog showConfirmDialog(Context context, String content,
            Optional<DialogInterface.OnShowListener> onShow, final Optional<DialogClickListener> onPos,
            final Optional<DialogClickListener> onNeg) {

        // Same flow as showDialog, but with the confirm title, OK/Cancel labels and no custom
        // view.
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(
                context.getString(R.string.dialog_confirm_title)).setMessage(content)
                .setPositiveButton(R.string.dialog_confirm_btn_ok, null)
                .setNegativeButton(R.string.dialog_confirm_btn_cancel, null).create();

        if (onShow.isPresent()) {
            dialog.setOnShowListener(onShow.get());
        }

        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View clickedButton) {
                        if (onPos.isPresent()) {
                            onPos.get().onClick(dialog, clickedButton);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View clickedButton) {
                        if (onNeg.isPresent()) {
                            onNeg.get().onClick(dialog, clickedButton);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

        return dialog;
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public static AlertDialog showErrorDialog(Context context, int messageId) {
        return showErrorDialog(context, context.getString(messageId));
    }

    public static AlertDialog showErrorDialog(Context context, String content) {
        // setCancelable(false) blocks back-button and outside-touch dismissal, so the single
        // button is the only way to close the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(
                context.getString(R.string.dialog_error_title)).setMessage(content).setCancelable(false)
                .setPositiveButton(R.string.dialog_error_btn, null).create();

        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedButton) {
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
