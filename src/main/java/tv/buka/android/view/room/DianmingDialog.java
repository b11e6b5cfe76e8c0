/*
 * Shows a cancelable check-in dialog as soon as it is constructed, with a 30-second countdown that
 * closes it when time runs out. qiandao attaches the button handler: a tap closes the dialog,
 * stops the countdown and hands 0 to the caller's consumer. cancleTimer lets the owner stop the
 * countdown without closing the dialog.
 */
package tv.buka.android.view.room;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import tv.buka.android.R;

public class DianmingDialog {

    private AlertDialog mAlertDialog;
    private int callId;
    private int roomid;
    private CountDownTimer mCountDownTimer;
    private TextView btn;
    private TextView time;

    public DianmingDialog(Context context, int callId, int roomid) {
        this.callId = callId;
        this.roomid = roomid;
        mAlertDialog = new AlertDialog.Builder(context, R.style.DescriptionDialog).setCancelable(true).setView(R.layout.qiandao_dialog_layout).create();
        mAlertDialog.show();
        // Views are looked up only after show, since a layout given by resource id is installed
        // when the dialog is created on show.
        init();
    }


    private void init() {
        Window window = mAlertDialog.getWindow();
        btn = (TextView) window.findViewById(R.id.tv_qiandao);
        time = (TextView) window.findViewById(R.id.tv_time);
        // Counts down 30,000 ms with a tick each second, refreshing the seconds label.
        mCountDownTimer = new CountDownTimer(30 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated: 29,400 ms shows 29.
                int second = (int) (millisUntilFinished / 1000);
                time.setText(String.valueOf(second));
            }

            @Override
            public void onFinish() {
                mAlertDialog.dismiss();
            }
        }.start();
    }

    public void cancleTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Needs btn, so call it only after construction. Any exception from the consumer is logged,
     * not rethrown.
     */
    public void qiandao(final Consumer<Integer> qiandap) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                try {
                    qiandap.accept(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
