/*
 * Modal dialog built from a loading layout, with a message line that callers can replace before or
 * after showing it.
 */
package tv.buka.android.view.loadingview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.buka.android.R;

public class LoadingDialog extends Dialog {
    private TextView mTvMsg;

    public LoadingDialog(@NonNull Context context) {
        super(context);

        // A transparent window background shows only the inflated layout, without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null, false);
        setContentView(view);

        mTvMsg = (TextView) view.findViewById(R.id.tv_msg);

        // Outside touches do not close it, but cancelable keeps its default, so Back still can.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns this so calls can chain, as in new LoadingDialog(ctx).setMessage(text).show().
     */
    public LoadingDialog setMessage(String message) {
        mTvMsg.setText(message);
        return this;
    }
}
