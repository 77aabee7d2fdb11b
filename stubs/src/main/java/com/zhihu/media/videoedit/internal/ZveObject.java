package com.zhihu.media.videoedit.internal;

/**
 * Stand-in for the video-edit SDK's base of its native-backed objects (the SDK is not served): it holds
 * the handle that the engine stand-in ({@link ZveEngine}) gives out, 0 once the object is gone.
 */
public class ZveObject {

    protected long m_internalObject;

    public long getInternalObject() {
        return m_internalObject;
    }

    public boolean invalidObject() {
        return m_internalObject == 0;
    }
}
