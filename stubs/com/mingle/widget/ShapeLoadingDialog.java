// Stand-in for the shape loading dialog library (served by no registry): a plain dialog that
// shows the loading text.
package com.mingle.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class ShapeLoadingDialog {

    private final Dialog dialog;

    private ShapeLoadingDialog(Builder builder) {
        dialog = new AlertDialog.Builder(builder.context).setMessage(builder.text).setCancelable(false).create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private CharSequence text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder loadText(CharSequence text) {
            this.text = text;
            return this;
        }

        public ShapeLoadingDialog build() {
            return new ShapeLoadingDialog(this);
        }
    }
}
