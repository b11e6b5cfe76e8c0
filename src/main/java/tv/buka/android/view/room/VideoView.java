/*
 * A tile for one participant's video. It inflates a layout with a frame for a WebRTC
 * SurfaceViewRenderer, a no-video placeholder image and a name label that can carry an icon.
 * addSurfaceView moves a renderer into the frame and hides the placeholder, and showNoVideo
 * toggles the placeholder directly. The last renderer placed is kept for getSurfaceView.
 */
package tv.buka.android.view.room;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.webrtc.SurfaceViewRenderer;

import tv.buka.android.R;

public class VideoView extends RelativeLayout {
    private Context mContext;
    private FrameLayout mFlView;
    private ImageView mIvNoVideo;
    private TextView mTvUser;

    private SurfaceViewRenderer mSurfaceView;

    public VideoView(@NonNull Context context) {
        super(context);
        this.mContext = context;
        init(context);
    }

    private void init(@NonNull Context context) {
        View.inflate(context, R.layout.layout_video_view, this);
        mIvNoVideo = (ImageView) findViewById(R.id.iv_no_video);
        mTvUser = (TextView) findViewById(R.id.tv_user);
        mFlView = (FrameLayout) findViewById(R.id.fl_view);
    }

    public void showNoVideo(@NonNull boolean show) {
        if (show) {
            mIvNoVideo.setVisibility(View.VISIBLE);
        } else {
            mIvNoVideo.setVisibility(View.GONE);
        }
    }

    public void setUserName(@NonNull String value) {
        mTvUser.setText(value);
    }

    public void setUserDrawable(@NonNull int drawableId) {
        // The bounds are set because setCompoundDrawables draws with the drawable's own bounds;
        // here they are its minimum size. Context.getDrawable(int) requires API 21.
        Drawable drawable = mContext.getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvUser.setCompoundDrawables(drawable, null,null,null);
    }

    public void addSurfaceView(@NonNull SurfaceViewRenderer svr, int width, int height) {
        // A view can have only one parent, so the renderer is detached from any earlier tile
        // first; otherwise addView would throw.
        if (svr.getParent() != null) {
            ((ViewGroup) svr.getParent()).removeView(svr);
        }
        // Clears the frame so it holds at most one renderer at a time.
        mFlView.removeAllViews();
        mFlView.addView(svr, width, height);
        mSurfaceView = svr;
        mIvNoVideo.setVisibility(View.GONE);
    }

    public SurfaceViewRenderer getSurfaceView() {
        return mSurfaceView;
    }

    /**
     * Only updates the stored reference. It does not add the renderer to the frame or change the
     * placeholder.
     */
    public void setSurfaceView(SurfaceViewRenderer surfaceView) {
        mSurfaceView = surfaceView;
    }
}
