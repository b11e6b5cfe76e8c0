package tv.buka.android.view.room;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import tv.buka.android.R;

/**
 * Chat input bar at the bottom of the screen. Send hands the typed text to the listener; a
 * non-empty text is then cleared and the bar closes.
 */
public class InputTextDialog extends Dialog {
    private OnTextSendListener mOnTextSendListener;

    public InputTextDialog(Context context, int themeResId, int roomId, int role) {
        super(context, themeResId);
        setContentView(R.layout.dialog_input_text);
        getWindow().setGravity(Gravity.BOTTOM);
        final EditText etInput = (EditText) findViewById(R.id.et_input);
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = etInput.getText().toString();
                if (mOnTextSendListener != null) mOnTextSendListener.onTextSend(msg, false);
                if (!msg.isEmpty()) {
                    etInput.setText("");
                    dismiss();
                }
            }
        });
    }

    public void setmOnTextSendListener(OnTextSendListener onTextSendListener) {
        mOnTextSendListener = onTextSendListener;
    }

    public interface OnTextSendListener {
        void onTextSend(String msg, boolean tanmuOpen);
    }
}
