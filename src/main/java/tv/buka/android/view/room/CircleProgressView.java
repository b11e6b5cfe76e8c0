/*
 * Redraws on every setter through invalidate(). Each draw paints a grey full ring, then a blue arc
 * from the top going clockwise for progress/max of a turn, then the centred text.
 */
package tv.buka.android.view.room;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Ring filled by progress/max with a short text (the option letter) in its centre.
 */
public class CircleProgressView extends View {
    /**
     * A single Paint is shared; style and colour are set again on each draw.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private String mText = "";
    private int mMaxProgress = 100;
    private int mProgress;

    public CircleProgressView(Context context) {
        super(context);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public void setTextSize(int px) {
        mPaint.setTextSize(px);
        invalidate();
    }

    public void setMaxProgress(int max) {
        mMaxProgress = max;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side; for example, a 200x200 view gets a 20 px
        // stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        // The oval is inset by half a stroke so the stroke stays inside the view: 200 px gives 10
        // to 190.
        mRect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.parseColor("#dddddd"));
        canvas.drawOval(mRect, mPaint);
        // With a max of zero or less, no arc is drawn instead of dividing by it.
        if (mMaxProgress > 0) {
            mPaint.setColor(Color.parseColor("#3691e3"));
            // Starting at -90 means 12 o'clock; progress 25 of 100 sweeps 90 degrees.
            canvas.drawArc(mRect, -90, 360f * mProgress / mMaxProgress, false, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#3691e3"));
        // ascent is negative, so this centres the glyph box. For height 100, ascent -30 and
        // descent 8, the baseline is (100+30-8)/2 = 61.
        canvas.drawText(mText, getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
    }
}
