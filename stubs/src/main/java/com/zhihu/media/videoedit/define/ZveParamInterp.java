package com.zhihu.media.videoedit.define;

/**
 * Stand-in for the video-edit SDK's key-frame interpolation kinds (the SDK is not served): each kind
 * carries the number the engine takes.
 */
public class ZveParamInterp {

    public enum Type {
        LINEAR(0), STEP(1);

        public final int value;

        Type(int value) {
            this.value = value;
        }
    }
}
