// Stands in for WebRTC's RendererCommon: the renderer event callback type and the scaling modes called.
package org.webrtc;

public class RendererCommon {

    public interface RendererEvents {
    }

    public enum ScalingType {
        SCALE_ASPECT_FIT
    }
}
