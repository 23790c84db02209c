/*
 * Progress dialog whose back-key cancelling is chosen by the caller, while touches outside it
 * never dismiss it.
 */
package com.talbevel.android.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中提示框
 */
public class LoadProgressDialog extends ProgressDialog {

    public LoadProgressDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }
}
