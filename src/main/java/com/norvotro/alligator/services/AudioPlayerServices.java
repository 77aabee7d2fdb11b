package com.norvotro.alligator.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.norvotro.resdownloadv3.AgDownloadManager;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class AudioPlayerServices extends Service {

    public static final String ACTION_RESUME = "resume";
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_STOP = "stop";
    private IjkMediaPlayer mediaPlayer;
    public static final String MUSIC_PATH = "music_path";
    public static final String MUSIC_STATE = "MUSIC_STATE";
    private String mCurrentPath;
    public static final String BROADCAST_PLAYING_FILTER = "AUDIO_PLAYER_PLAYING";

    public AudioPlayerServices() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new IjkMediaPlayer();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action == null)
            return START_NOT_STICKY;
        switch (action) {
            case ACTION_PLAY:
                startPlay(intent);
                break;
            case ACTION_PAUSE:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                break;
            case ACTION_RESUME:
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                break;
            case ACTION_STOP:
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                sendStopMusicEvent();
                stopSelf();
                break;
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                sendStopMusicEvent();
            }
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }


    private void startPlay(Intent intent) {
        mCurrentPath = intent.getStringExtra(MUSIC_PATH);
        if (TextUtils.isEmpty(mCurrentPath)) {
            return;
        }
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        AgDownloadManager.proxy(mCurrentPath, proxyPath -> {
            try {
                mediaPlayer.setDataSource(proxyPath, null);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                sendStopMusicEvent();
            }
        });
        mediaPlayer.setOnPreparedListener(iMediaPlayer -> {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            Intent broadcastIntent = new Intent(BROADCAST_PLAYING_FILTER);
            broadcastIntent.putExtra(MUSIC_PATH,mCurrentPath);
            broadcastIntent.putExtra(MUSIC_STATE, ACTION_PLAY);
            localBroadcastManager.sendBroadcast(broadcastIntent);
        });
        mediaPlayer.setOnCompletionListener(iMediaPlayer -> sendStopMusicEvent());
    }

    private void sendStopMusicEvent() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent broadcastIntent = new Intent(BROADCAST_PLAYING_FILTER);
        broadcastIntent.putExtra(MUSIC_PATH,mCurrentPath);
        broadcastIntent.putExtra(MUSIC_STATE, ACTION_STOP);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
}
