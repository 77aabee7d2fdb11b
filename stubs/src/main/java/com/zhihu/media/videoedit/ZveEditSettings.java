package com.zhihu.media.videoedit;

/**
 * Stand-in for the video-edit SDK's engine settings (the SDK is not served). The largest edge the
 * engine edits at is 1920 pixels (1080p).
 */
public class ZveEditSettings {

    public enum SettingKey {
        MAX_EDIT_RESOLUTION
    }

    public static long getCustomSetting(SettingKey key) {
        switch (key) {
            case MAX_EDIT_RESOLUTION:
                return 1920;
            default:
                return 0;
        }
    }
}
