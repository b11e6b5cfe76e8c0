package tv.buka.android.view.webView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView whose page gets the user's touches only while click is on; every touch is first offered
 * to the OnTouchScreenListener, which consumes it by returning true.
 */
public class MyWebView extends WebView {

    private boolean mClick = true;
    private OnTouchScreenListener mOnTouchScreenListener;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClick(boolean click) {
        mClick = click;
    }

    public void setOnTouchScreenListener(OnTouchScreenListener listener) {
        mOnTouchScreenListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnTouchScreenListener != null && mOnTouchScreenListener.onTouchScreen()) {
            return true;
        }
        return mClick && super.onTouchEvent(event);
    }

    public interface OnTouchScreenListener {
        boolean onTouchScreen();
    }
}
