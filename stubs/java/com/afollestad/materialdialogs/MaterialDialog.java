// Stand-in for material-dialogs 0.9.x (its support-library dependencies are not served): a dialog
// with a spinner and a message; Builder.show() builds, shows and returns it.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MaterialDialog extends Dialog {
    private final TextView content;

    MaterialDialog(Builder builder) {
        super(builder.context);
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setPadding(48, 48, 48, 48);
        if (builder.progress) layout.addView(new ProgressBar(builder.context));
        content = new TextView(builder.context);
        content.setText(builder.content);
        content.setPadding(32, 0, 0, 0);
        layout.addView(content);
        setContentView(layout);
        setCancelable(builder.cancelable);
    }

    public TextView getContentView() {
        return content;
    }

    public static class Builder {
        final Context context;
        CharSequence content = "";
        boolean progress;
        boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /**
         * Both arguments are ignored in this stub, which always adds a spinner, unlike
         * material-dialogs, where a false first argument gives a determinate bar with the given
         * maximum.
         */
        public Builder progress(boolean indeterminate, int max) {
            progress = true;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
