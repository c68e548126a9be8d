// Stand-in for the Material Dialogs library, used because no registry serves the version the
// app was built against. It is a plain android.app.AlertDialog, so its buttons are real
// AlertDialog buttons and Robolectric's ShadowAlertDialog sees it.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * The library's dialog lays out its own title, content and buttons; here they are the platform
 * AlertDialog's views, so their look follows the platform alert style.
 */
public class MaterialDialog extends android.app.AlertDialog {

    private Integer positiveColor;
    private Integer negativeColor;

    protected MaterialDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Sets the message; works after the dialog has been shown too. */
    public void setContent(CharSequence content) {
        setMessage(content);
    }

    @Override
    public void show() {
        super.show();
        applyColor(BUTTON_POSITIVE, positiveColor);
        applyColor(BUTTON_NEGATIVE, negativeColor);
    }

    private void applyColor(int which, Integer color) {
        Button button = getButton(which);
        if (button != null && color != null) {
            button.setTextColor(color);
        }
    }

    /** Old-style callback for both buttons; override what you need. */
    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    /** Callback for a single button. */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {

        private final Context context;
        private String title;
        private String content;
        private String positiveText;
        private String negativeText;
        private Integer positiveColor;
        private Integer negativeColor;
        private Theme theme;
        private boolean cancelable = true;
        private ButtonCallback callback;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder positiveText(int resId) {
            return positiveText(context.getString(resId));
        }

        public Builder negativeText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeText(int resId) {
            return negativeText(context.getString(resId));
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        /** Builds a new dialog from the current settings; each call gives a fresh dialog. */
        public MaterialDialog build() {
            // Theme here offers only LIGHT, unlike the library, which also has DARK; with none
            // set, 0 lets AlertDialog use the context's alert dialog theme.
            int themeResId = 0;
            if (theme == Theme.LIGHT) {
                themeResId = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
            }
            final MaterialDialog dialog = new MaterialDialog(context, themeResId);
            if (title != null) {
                dialog.setTitle(title);
            }
            // Never null, so the message view exists and setContent works after show().
            dialog.setMessage(content != null ? content : "");
            dialog.setCancelable(cancelable);
            dialog.positiveColor = positiveColor;
            dialog.negativeColor = negativeColor;
            // Captured now, so later changes to this Builder do not affect this dialog.
            final ButtonCallback buttonCallback = callback;
            final SingleButtonCallback positive = onPositive;
            final SingleButtonCallback negative = onNegative;
            // Only positive and negative buttons exist here; the library's Builder also has a
            // neutral button and an onAny callback.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (buttonCallback != null) {
                            buttonCallback.onPositive(dialog);
                        }
                        if (positive != null) {
                            positive.onClick(dialog, DialogAction.POSITIVE);
                        }
                    }
                });
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (buttonCallback != null) {
                            buttonCallback.onNegative(dialog);
                        }
                        if (negative != null) {
                            negative.onClick(dialog, DialogAction.NEGATIVE);
                        }
                    }
                });
            }
            return dialog;
        }

        /** Builds a new dialog, shows it and returns it. */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
