/*
 * Factory for audio edit tasks: each method builds a cut, mix or repeat task. If the task
 * constructor throws an IO error, it returns an IAudioEdit whose start only passes the exception
 * message to listener.onFail. Callers therefore always receive a non-null object and learn of
 * setup failures only after calling start.
 */
package com.norvotro.mediaprocess.audio;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCreator {


    /**
     * Only FileNotFoundException is caught here; unchecked exceptions from the AudioCutTask
     * constructor reach the caller.
     */
    public static IAudioEdit createCutTask(String audioPath, String outputPath, long startTime, long endTime) {
        IAudioEdit iAudioEdit;
        try {
            iAudioEdit = new AudioCutTask(audioPath, outputPath, startTime, endTime);
        } catch (FileNotFoundException e) {
            iAudioEdit = new IAudioEdit() {
                @Override
                public void start(OnProcessListener listener) {
                    listener.onFail("创建AudioEdit失败" + e.getMessage());
                }
            };
        }
        return iAudioEdit;
    }

    public static IAudioEdit createMixTask(String audioPath, String audioPath2, float volume, float volume2, String outputPath) {

        IAudioEdit iAudioEdit;
        try {
            iAudioEdit = new AudioMixTask(audioPath, audioPath2, volume, volume2, outputPath);
        } catch (IOException e) {
            iAudioEdit = new IAudioEdit() {
                @Override
                public void start(OnProcessListener listener) {
                    listener.onFail("创建AudioEdit失败" + e.getMessage());
                }
            };
        }
        return iAudioEdit;
    }


    public static IAudioEdit createRepeatTask(String audioPath, String outputPath, long toTime) {
        IAudioEdit iAudioEdit;
        try {
            // toTime is passed to AudioRepeatTask before outputPath, the reverse of this method's
            // parameter order.
            iAudioEdit = new AudioRepeatTask(audioPath, toTime, outputPath);
        } catch (IOException e) {
            iAudioEdit = new IAudioEdit() {
                @Override
                public void start(OnProcessListener listener) {
                    listener.onFail("创建AudioEdit失败" + e.getMessage());
                }
            };
        }
        return iAudioEdit;
    }


}
