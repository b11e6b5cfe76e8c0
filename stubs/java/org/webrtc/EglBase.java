// Stands in for WebRTC's EglBase (the GL context renderers share); no GL here, the context is a plain token.
package org.webrtc;

public class EglBase {

    public interface Context {
    }

    private final Context mContext = new Context() {
    };

    public Context getEglBaseContext() {
        return mContext;
    }
}
