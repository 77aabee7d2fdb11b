/*
 * Cuts the span from startMillis to endMillis out of a file. The decoder feeds its decoded PCM
 * into the encoder, which is given the span length and this task, and start runs encoder and
 * decoder on two separate threads at the same time.
 */
package com.norvotro.mediaprocess.audio;

import java.io.FileNotFoundException;

/**
 * 对一段音频切割，保存为指定的音频文件
 */
public class AudioCutTask extends BaseAudioEdit {

    private final AudioEncoder encoder;
    private final AudioDecoder decoder;

    /**
     * @param audioPath   音频路径
     * @param outputPath  输出路径
     * @param startMillis 开始切割时间（毫秒）
     * @param endMillis   结束切割时间（毫秒）
     */
    AudioCutTask(String audioPath, String outputPath, long startMillis, long endMillis) throws FileNotFoundException {
        super(outputPath);
        encoder = new AudioEncoder(this, endMillis - startMillis);
        decoder = new AudioDecoder(audioPath, startMillis, endMillis, encoder);
    }


    @Override
    public void start(OnProcessListener listener) {
        super.start(listener);
        new Thread(encoder).start();
        new Thread(decoder).start();
    }
}
