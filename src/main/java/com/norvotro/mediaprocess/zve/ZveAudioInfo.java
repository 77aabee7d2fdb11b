/*
 * Holds an audio file's path, volume and engine-probed duration, built through createAudio so
 * ZvePreview can loop it across the timeline on an audio track.
 */
package com.norvotro.mediaprocess.zve;

import com.zhihu.media.videoedit.ZveEditWrapper;

public class ZveAudioInfo {

    public String path;
    public long duration;
    public int volume;

    private ZveAudioInfo(String path) {
        this.path = path;
    }

    public static ZveAudioInfo createAudio(String path, int volume){
        ZveAudioInfo audio = new ZveAudioInfo(path);
        audio.duration = ZveEditWrapper.getAVFileInfoFromFile(path).duration;
        audio.volume = volume;
        return audio;
    }

}
