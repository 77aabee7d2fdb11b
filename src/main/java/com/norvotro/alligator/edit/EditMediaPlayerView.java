/*
 * Plays one video file on a loop inside a resizable TextureView, using an IjkPlayer with
 * MediaCodec enabled. The player is set up in the constructor and draws to a Surface built when
 * the view's SurfaceTexture becomes available. That Surface is detached and released when the
 * texture is destroyed. Size changes reported by the player go to setVideoSize so the view can fit
 * the video.
 */
package com.norvotro.alligator.edit;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.norvotro.alligator.framework.story.video.ResizeTextureView;
import com.norvotro.alligator.framework.story.video.listener.PlayerEventListener;
import com.norvotro.alligator.framework.story.video.player.AbstractPlayer;
import com.norvotro.alligator.framework.story.video.player.IjkPlayer;

public class EditMediaPlayerView extends ResizeTextureView implements TextureView.SurfaceTextureListener, PlayerEventListener {

    AbstractPlayer videoPlayer;

    private Surface playerSurface;

    public EditMediaPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public EditMediaPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Created and set up once per view. The view registers itself as the texture listener
        // last, so the player exists before any surface callback.
        videoPlayer = new IjkPlayer(getContext());
        videoPlayer.initPlayer();
        videoPlayer.setEnableMediaCodec(true);
        videoPlayer.setLooping(true);
        videoPlayer.bindVideoView(this);
        setSurfaceTextureListener(this);
    }

    /**
     * prepareAsync returns at once. Its completion arrives through onPrepared, which does nothing
     * here.
     */
    public void setVideoPath(String filePath) {
        videoPlayer.setDataSource(filePath, null);
        videoPlayer.prepareAsync();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Kept in a field so that onSurfaceTextureDestroyed can detach and release the same
        // Surface.
        playerSurface = new Surface(surface);
        videoPlayer.setSurface(playerSurface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the view release the SurfaceTexture; the Surface wrapping it is
        // released here.
        videoPlayer.setSurface(null);
        if (playerSurface != null) {
            playerSurface.release();
            playerSurface = null;
        }
        return true;
    }

    /**
     * Frames need no handling here; the player draws straight to the Surface.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        setVideoSize(width, height);
    }

    @Override
    public void onError() {

    }


    @Override
    public void onCompletion() {

    }

    @Override
    public void onInfo(int what, int extra) {

    }
}
