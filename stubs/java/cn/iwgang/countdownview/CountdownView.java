// Stand-in for CountdownView of the countdownview library (com.github.iwgang:countdownview), not served by Maven Central:
// counts the given milliseconds down to zero, showing hh:mm:ss or mm:ss.
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * This stub extends TextView and shows the remaining time as its text, unlike the library's
 * CountdownView, which extends View and draws the digits itself.
 */
public class CountdownView extends TextView {
    private boolean mShowHour;
    private CountDownTimer mTimer;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void dynamicShow(DynamicConfig config) {
        if (config.showHour != null) mShowHour = config.showHour;
    }

    public void start(long millis) {
        stop();
        show(millis);
        mTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long left) {
                show(left);
            }

            @Override
            public void onFinish() {
                show(0);
            }
        }.start();
    }

    public void stop() {
        if (mTimer != null) mTimer.cancel();
        mTimer = null;
    }

    private void show(long millis) {
        long s = (millis + 999) / 1000;
        setText(mShowHour ? String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60));
    }
}
