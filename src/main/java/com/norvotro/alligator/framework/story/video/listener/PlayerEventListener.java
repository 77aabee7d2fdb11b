package com.norvotro.alligator.framework.story.video.listener;

/**
 * 播放器事件回调
 */
public interface PlayerEventListener {

    /**
     * 初始化之后调用
     */
    void onPrepared();

    /**
     * 播放出错后调用
     */
    void onError();

    /**
     * 播放结束后调用
     */
    void onCompletion();

    /**
     * Called with the player's info code and its extra value.
     */
    void onInfo(int what,int extra);

    /**
     * 分辨率改变时调用
     *
     * @param width         视频宽
     * @param height        视频高
     */
    void onVideoSizeChanged(int width, int height);
}
