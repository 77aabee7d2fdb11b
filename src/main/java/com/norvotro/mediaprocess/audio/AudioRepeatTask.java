/*
 * Extends an audio file to a target length by repeating its decoded PCM. run decodes the input
 * into a PCM file on the same thread and works out how many whole copies and what remainder fit
 * into maxDuration. It appends those bytes to a ".out" file, writes a WAV copy of that file and
 * hands the ".out" path to an AACAudioEncoder. start stores the listener and runs all of this on a
 * new thread.
 */
package com.norvotro.mediaprocess.audio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioRepeatTask extends BaseAudioEdit implements Runnable {
    private final PcmDataProcess dataProcess;
    private final long maxDuration;
    private final AudioDecoder decoder;
    private final PcmDataProcess temp;
    private AACAudioEncoder encoder;

    AudioRepeatTask(String path, long maxDuration, String outFile) throws FileNotFoundException {
        super(outFile);
        // Scaled by 1000 here; run() divides it directly by the decoded duration, so the two must
        // be in the same unit.
        this.maxDuration = maxDuration * 1000;
        dataProcess = new PcmDataProcess(createPcmTemp(path));
        temp = new PcmDataProcess(createPcmTemp(path) + "copy");
        decoder = new AudioDecoder(path, -1, -1, dataProcess);
    }

    @Override
    public void start(OnProcessListener listener) {
        super.start(listener);
        new Thread(this).start();
    }

    private static String createPcmTemp(String path) {
        File file = new File(path);
        return new File(file.getParent(), file.getName() + ".pcm").getAbsolutePath();
    }

    @Override
    public void run() {
        // Called directly rather than on a new thread, so decoding finishes before the checks
        // below.
        decoder.run();
        if (dataProcess.error != null) {
            onError("写入PCM失败" + dataProcess.error.getMessage());
            return;
        }
        long d = dataProcess.audioInfo.getDuration();
        // A d of 0 means decoding failed or the input holds no audio.
        if (d == 0) {
            onError("解码音频失败或音频为空");
            return;
        }
        // e.g. maxDuration 25000 and d 10000 give 2 full copies plus a 5000 remainder.
        long num = maxDuration / d;
        long rem = maxDuration % d;
        temp.setAudioInfo(dataProcess.audioInfo);

        try (RandomAccessFile ran1 = new RandomAccessFile(dataProcess.path, "rw");
             RandomAccessFile ranTemp = new RandomAccessFile(dataProcess.path + ".out", "rw")) {
            ranTemp.setLength(0);
            while (num > 0) {
                // Each whole copy rewinds to the start and copies the entire PCM file.
                ran1.seek(0);
                final int size = (int) (ran1.length());
                copyData(ran1, ranTemp, size);
                num--;
            }
            if (rem > 0) {
                // dataProcess turns the remainder into a byte offset, and that many bytes from the
                // start are appended.
                long position = dataProcess.getPostionFromTime(rem);
                ran1.seek(0);
                copyData(ran1, ranTemp, (int) position);
            }
            AudioMixTask.DataToPcm.convertPcm2Wav(dataProcess.path + ".out", dataProcess.path + ".out.wav",
                    dataProcess.audioInfo.getSampleRate(), dataProcess.audioInfo.getChannelCount(), dataProcess.audioInfo.getBitNumber());
            encoder = new AACAudioEncoder(dataProcess.path + ".out");
            // Both files are closed before encoding; the second close by try-with-resources then
            // has no effect.
            ran1.close();
            ranTemp.close();
            encoder.encodeToFile(this);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copyData(RandomAccessFile ran1, RandomAccessFile ranTemp, int max) {
        // For positive max, the buffer shrinks to what is left so the total copied never exceeds
        // max, e.g. max 5000 reads 2048, 2048, then 904. Copying also stops at end of file.
        byte[] temp = new byte[Math.min(2048, max)];
        int readSize = 0;
        try {
            while ((readSize = ran1.read(temp)) != -1) {
                ranTemp.write(temp, 0, readSize);
                max -= readSize;
                if (max <= 0) {
                    break;
                }
                if (max < temp.length) {
                    temp = new byte[max];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] changeDataWithVolume(byte[] bytes, float volume) {
        for (int i = 0; i < bytes.length; i += 2) {
            int j = (i + 1);
            final short sample = AudioEditUtils.byte2Short(bytes[j], bytes[i]);
            int num = (int) (sample * volume);
            if (num > Short.MAX_VALUE) {
                num = Short.MAX_VALUE;
            }
            if (num < Short.MIN_VALUE) {
                num = Short.MIN_VALUE;
            }
            byte[] bt = AudioEditUtils.short2Byte((short) num);
            bytes[j] = bt[0];
            bytes[i] = bt[1];
        }
        return bytes;
    }
}
