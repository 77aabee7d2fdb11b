/*
 * Mixes two audio files into one encoded output. The constructor builds a DataToPcm sink for each
 * input and an AudioDecoder that feeds it, and both sinks share one CountDownLatch of count 2.
 * start stores the listener and calls run() on a new thread, which launches both decoders on their
 * own threads. Each sink's endDecoder closes its PCM file and counts the latch down. When both are
 * done, run starts the encoder thread, reads the two PCM files in step, converts each chunk to
 * 16-bit stereo, sums the scaled samples with clamping, passes each chunk to the encoder and then
 * signals the end.
 */
package com.norvotro.mediaprocess.audio;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes both inputs to PCM files on separate threads, waits for both, then streams path1's PCM
 * into the encoder, each sample mixed with path2's at their volumes while path2 lasts.
 */
public class AudioMixTask extends BaseAudioEdit implements Runnable {
    private final DataToPcm audio1DataToPcm;
    private final DataToPcm audio2DataToPcm;
    private final float srcVolume;
    private final float overlayVolume;
    private final AudioDecoder audio1Decoder;
    private final AudioDecoder audio2Decoder;
    private final AudioEncoder audioEncoder;
    /**
     * Each sink's endDecoder counts this down once, and run() waits on it so neither PCM file is
     * read before its decoder has finished writing it.
     */
    private final CountDownLatch downLatch = new CountDownLatch(2);

    /**
     * @param path1 原音频
     * @param path2 叠加音频
     * @param volume1    原音频音量
     * @param volume2    叠加音频音量
     * @throws IOException
     */
    AudioMixTask(String path1, String path2, float volume1, float volume2, String outFile) throws IOException {
        super(outFile);
        // Only the first input's info is read up front, and its duration is what the encoder is
        // given; the first PCM stream alone decides when the mix ends.
        AudioInfo audio1Info = AudioInfo.createAudioInfo(path1);
        // Both sinks share downLatch, and building them opens their PCM files for writing at once.
        audio1DataToPcm = new DataToPcm(createPcmTemp(path1), downLatch);
        audio2DataToPcm = new DataToPcm(createPcmTemp(path2), downLatch);
        this.srcVolume = volume1;
        this.overlayVolume = volume2;
        audio1Decoder = new AudioDecoder(path1, -1, -1, audio1DataToPcm);
        audio2Decoder = new AudioDecoder(path2, -1, -1, audio2DataToPcm);
        audioEncoder = new AudioEncoder(this, audio1Info.getDuration());
    }

    @Override
    public void start(OnProcessListener listener) {
        // The listener is stored first so that callbacks from the worker thread can reach it; the
        // call then returns while the work runs on a new thread.
        super.start(listener);
        new Thread(this).start();
    }

    private static String createPcmTemp(String path) {
        // Places the PCM file in the input's directory with ".pcm" appended, e.g. "song.mp3"
        // becomes "song.mp3.pcm".
        File file = new File(path);
        return new File(file.getParent(), file.getName() + ".pcm").getAbsolutePath();
    }

    @Override
    public void run() {
        // The two decoders run concurrently, and each writes its own PCM file through its own
        // sink.
        new Thread(audio1Decoder).start();
        new Thread(audio2Decoder).start();
        try {
            // If the thread is interrupted, the stack trace is printed and execution goes on
            // without waiting further.
            downLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // setAudioInfo has copied the decoder's sample rate, channel count and bit depth into each
        // sink's AudioInfo, which keeps the path it was built with.
        AudioInfo info1 = audio1DataToPcm.audioInfo;
        AudioInfo info2 = audio2DataToPcm.audioInfo;
        // The encoder starts only after both PCM files are complete.
        new Thread(audioEncoder).start();
        try (FileInputStream fis = new FileInputStream(info1.getPath());
             FileInputStream fis2 = new FileInputStream(info2.getPath())) {
            // 1024 frames of each input at a time, 4096 bytes once in the encoder's 16-bit stereo.
            byte[] b = new byte[1024 * info1.getChannelCount() * info1.getBitNumber() / 8];
            // Each input gets its own frame-sized buffer, so both advance by 1024 frames per pass
            // and stay time-aligned even when their channel counts or bit depths differ.
            byte[] b2 = new byte[1024 * info2.getChannelCount() * info2.getBitNumber() / 8];
            // 4096 bytes is the largest converted chunk, 1024 frames of 16-bit stereo; 8-bit or
            // mono input grows to at most this size after conversion.
            ByteBuffer in_buf = ByteBuffer.allocate(4096);
            boolean iseof = false;
            int len;
            // The loop runs until the first file is exhausted; the second may end earlier, and any
            // part of it beyond that point is never read.
            while (!iseof) {
                if ((len = fis.read(b)) == -1) {
                    iseof = true;
                } else {
                    // copyOf trims a short read, so conversion sees only the bytes actually read.
                    byte[] pcm = toStereo16(info1, Arrays.copyOf(b, len));
                    // Once the second file is exhausted, read returns -1, which is clamped to 0,
                    // so pcm2 is empty and the loop below adds no overlay.
                    byte[] pcm2 = toStereo16(info2, Arrays.copyOf(b2, Math.max(fis2.read(b2), 0)));
                    // Walks 16-bit samples two bytes at a time without regard to channel; an odd
                    // trailing byte is left unchanged.
                    for (int i = 0; i + 1 < pcm.length; i += 2) {
                        // Samples are read little-endian; where pcm2 is shorter than pcm, the
                        // remaining positions get only the scaled source sample.
                        int num = (int) (DataToPcm.GetShort(pcm[i], pcm[i + 1], false) * srcVolume
                                + (i + 1 < pcm2.length ? DataToPcm.GetShort(pcm2[i], pcm2[i + 1], false) * overlayVolume : 0));
                        // For example, volumes 1.0 and 0.5 with samples 20000 and 30000 give 20000
                        // + 15000 = 35000, which is clamped to 32767 instead of wrapping when cast
                        // to short.
                        if (num > Short.MAX_VALUE) {
                            num = Short.MAX_VALUE;
                        }
                        if (num < Short.MIN_VALUE) {
                            num = Short.MIN_VALUE;
                        }
                        // The clamped sum overwrites the source sample in place, so pcm becomes
                        // the mixed chunk.
                        byte[] bt = DataToPcm.GetBytes((short) num, false);
                        pcm[i] = bt[0];
                        pcm[i + 1] = bt[1];
                    }
                    // clear, put and flip leave the buffer holding exactly pcm.length bytes from
                    // position 0 for the encoder.
                    in_buf.clear();
                    in_buf.put(pcm);
                    in_buf.flip();
                    //输出一次
                    audioEncoder.putDecoderData(in_buf, pcm.length);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached even after an IOException, so the encoder is still told that no more data
        // follows.
        audioEncoder.endDecoder();
    }

    /** The PCM in the encoder's 16-bit stereo; info's bitNumber counts bits. */
    private static byte[] toStereo16(AudioInfo info, byte[] pcm) {
        // Bit depth is converted first so that channel conversion can be told 2 bytes per sample;
        // e.g. 8-bit mono becomes 16-bit mono, and then each sample is duplicated into stereo.
        // Unsupported depths or channel counts pass through unchanged.
        byte[] bytes = DataToPcm.convertByteNumber(info.getBitNumber() / 8, 2, pcm);
        return DataToPcm.convertChannelNumber(info.getChannelCount(), 2, 2, bytes);
    }


    /**
     * Decoder sink that buffers decoded bytes into the PCM file at path and records the decoder's
     * format. When decoding ends, it writes a WAV copy and releases the shared latch.
     */
    static class DataToPcm implements IAudioProcessData {
        /**
         * Built from the PCM path; setAudioInfo fills in the format fields later.
         */
        final AudioInfo audioInfo;
        final BufferedOutputStream bos;
        final CountDownLatch downLatch;
        final String path;

        /**
         * Opens and truncates the PCM file at once, so a bad path fails here with
         * FileNotFoundException.
         */
        DataToPcm(String path, CountDownLatch downLatch) throws FileNotFoundException {
            this.path = path;
            FileOutputStream os = new FileOutputStream(path);
            audioInfo = new AudioInfo(path);
            bos = new BufferedOutputStream(os);
            this.downLatch = downLatch;
        }


        @Override
        public void setAudioInfo(AudioInfo audioInfo) {
            // Copies the fields rather than keeping the decoder's object, so audioInfo keeps this
            // sink's PCM path.
            this.audioInfo.setSampleRate(audioInfo.getSampleRate());
            this.audioInfo.setChannelCount(audioInfo.getChannelCount());
            this.audioInfo.setBitNumber(audioInfo.getBitNumber());
        }

        @Override
        public void putDecoderData(ByteBuffer bb, int size) {
            // Takes size bytes from the buffer's current position, which throws
            // BufferUnderflowException if fewer remain; clear() then resets position and limit so
            // the caller can refill the same buffer.
            final byte[] bytes = new byte[size];
            bb.get(bytes);
            bb.clear();
            // 每次取出size大小的数据，写到bos中
            try {
                // A write failure is only logged, so the PCM file can end up shorter than the
                // decoded stream.
                bos.write(bytes);
            } catch (Exception e) {
                Log.e("AudioMixTask", "输出解压音频数据异常" + e);
            }
        }

        @Override
        public void endDecoder() {
            // Flushing and closing must finish before the WAV copy reads the file's size.
            try {
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Writes path plus ".wav" next to the PCM file, using the format recorded by
            // setAudioInfo.
            convertPcm2Wav(path, path + ".wav", audioInfo.getSampleRate(), audioInfo.getChannelCount(), audioInfo.getBitNumber());
            // Counted down last, and even when closing failed, so run() goes on once both sinks
            // are done and their files are finished.
            downLatch.countDown();
        }

        /**
         * 将数据转化为另一个采样位宽
         *
         * @param inByteNumber  输入数据的位宽
         * @param outByteNumber 输出数据的位宽
         * @param inByte        输入数据
         * @return 转换后的数据
         */
        public static byte[] convertByteNumber(int inByteNumber, int outByteNumber, byte[] inByte) {
            // Equal widths return the input array itself, not a copy; only 1-to-2 and 2-to-1 bytes
            // are converted, and every other pair also returns the input.
            if (inByteNumber == outByteNumber)
                return inByte;

            byte[] outByte;
            int inLen = inByte.length;
            switch (inByteNumber) {
                case 1: {
                    switch (outByteNumber) {
                        case 2: {
                            outByte = new byte[inLen * 2];
                            for (int i = 0; i < inLen; i++) {
                                // Scales by 256, e.g. -128 becomes -32768 and 127 becomes 32512.
                                // The result is written little-endian.
                                short se = (short) (inByte[i] * 256);
                                byte[] bb = GetBytes(se, false);
                                outByte[2 * i] = bb[0];
                                outByte[2 * i + 1] = bb[1];
                            }

                            return outByte;
                        }
                        default:
                            return inByte;
                    }
                }
                case 2: {
                    switch (outByteNumber) {
                        case 1: {
                            // Dividing by 256 truncates toward zero, e.g. 32767 becomes 127 and
                            // -32768 becomes -128; an odd trailing byte is dropped.
                            outByte = new byte[inLen / 2];
                            for (int i = 0; i < outByte.length; i++) {
                                short si = GetShort(inByte[2 * i], inByte[2 * i + 1], false);
                                si = (short) (si / 256);
                                byte b = (byte) si;
                                outByte[i] = b;
                            }
                            return outByte;
                        }
                        default:
                            return inByte;
                    }
                }
                default:
                    return inByte;
            }
        }

        /**
         * 将数据转化为另一个声道的数据
         *
         * @param inChannelNumber  输入数据的声道数
         * @param outChannelNumber 输出数据的声道数
         * @param byteNumber       采样位宽
         * @param inByte           输入数据
         * @return 转换后的数据
         */
        public static byte[] convertChannelNumber(int inChannelNumber, int outChannelNumber, int byteNumber, byte[] inByte) {
            // Equal counts return the input array itself; only mono-to-stereo and stereo-to-mono
            // at 1 or 2 bytes per sample are converted, and anything else comes back unchanged.
            if (inChannelNumber == outChannelNumber)
                return inByte;

            byte[] outBytes;
            int length;

            switch (byteNumber) {
                case 1:
                case 2:
                    length = inByte.length;
                    break;
                default:
                    return inByte;
            }
            switch (inChannelNumber) {
                case 1:
                    switch (outChannelNumber) {
                        case 2: {
                            // Mono to stereo duplicates each sample into left and right, so the
                            // length doubles.
                            outBytes = new byte[length * 2];
                            switch (byteNumber) {
                                case 1:
                                    for (int i = 0; i < length; i++) {
                                        byte re = inByte[i];
                                        outBytes[2 * i] = re;
                                        outBytes[2 * i + 1] = re;
                                    }
                                    break;
                                case 2: {
                                    // i steps by 2, so the input sample at i is written at output
                                    // 2i and 2i+2, e.g. i=2 fills bytes 4 to 7.
                                    for (int i = 0; i < length; i += byteNumber) {
                                        byte re = inByte[i];
                                        byte im = inByte[i + 1];
                                        outBytes[2 * i] = re;
                                        outBytes[2 * i + 1] = im;
                                        outBytes[2 * i + 2] = re;
                                        outBytes[2 * i + 3] = im;
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            return outBytes;
                        }
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (outChannelNumber) {
                        case 1: {
                            outBytes = new byte[length / 2];
                            switch (byteNumber) {
                                case 1:
                                    for (int i = 0; i < outBytes.length; i += byteNumber) {
                                        // For 8-bit stereo, each left/right pair of signed bytes
                                        // is averaged into one mono byte.
                                        short suml = inByte[i * 2];
                                        short sumr = inByte[i * 2 + 1];
                                        short sum = (short) ((suml + sumr) >> 1);
                                        outBytes[i] = (byte) (sum);
                                    }
                                    break;
                                case 2: {
                                    // i steps by 2 through the output while reading four input
                                    // bytes at 2i, e.g. i=2 averages input bytes 4 to 7 into
                                    // output bytes 2 and 3.
                                    for (int i = 0; i < outBytes.length; i += byteNumber) {
                                        byte[] bite = AverageShortByteArray(inByte[i * 2], inByte[i * 2 + 1],
                                                inByte[i * 2 + 2], inByte[i * 2 + 3], false);
                                        outBytes[i] = bite[0];
                                        outBytes[i + 1] = bite[1];
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            return outBytes;
                        }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            return inByte;
        }

        /**
         * false gives little-endian, e.g. 0x1234 becomes {0x34, 0x12}; true gives big-endian
         * {0x12, 0x34}.
         */
        public static byte[] GetBytes(short shortValue, boolean bBigEnding) {
            byte[] buffer = new byte[2];
            if (bBigEnding) {
                buffer[1] = (byte) (shortValue & 0xff);
                buffer[0] = (byte) ((shortValue >> 8) & 0xff);
            } else {
                buffer[0] = (byte) (shortValue & 0xff);
                buffer[1] = (byte) ((shortValue >> 8) & 0xff);
            }
            return buffer;
        }

        public static byte[] AverageShortByteArray(byte buffer0, byte buffer1, byte buffer2, byte buffer3, boolean bBigEnding) {
            short short0 = GetShort(buffer0, buffer1, bBigEnding);
            short short1 = GetShort(buffer2, buffer3, bBigEnding);

            // Halving each value before adding keeps the sum inside the short range, e.g. 32767
            // and 32767 give 16383 + 16383 = 32766; each half truncates toward zero.
            short average = (short) (short0 / 2 + short1 / 2);
            return GetBytes(average, bBigEnding);
        }

        /**
         * Writes a 44-byte header sized from the PCM file's length, then copies the PCM after it
         * in 1024-byte reads; exceptions are printed, and both streams are closed in finally.
         */
        public static void convertPcm2Wav(String inFileName, String outFileName, int sampleRate, int channels, int bitDepth) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                byte[] data = new byte[1024];
                fis = new FileInputStream(inFileName);
                fos = new FileOutputStream(outFileName);
                // The size is taken before any data is copied, so the header's data length matches
                // the copied bytes as long as the PCM file is not changed meanwhile.
                writeWaveFileHeader(fos, fis.getChannel().size(), sampleRate, channels, bitDepth);
                int len;  //读取PCM文件数据
                while ((len = fis.read(data)) > 0) {
                    fos.write(data, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        /**
         * 加入wav文件头
         */
        private static void writeWaveFileHeader(FileOutputStream fos, long fileLength, int sampleRate, int channels, int bitDepth) throws IOException {
            byte[] wavehead = getWaveHeader(fileLength, sampleRate, channels, bitDepth);
            fos.write(wavehead, 0, 44);
        }

        public static byte[] getWaveHeader(long fileLength, int sampleRate, int channels, int bitDepth) throws IOException {
            // 为wav文件头准备一个byte[44]的buffer
            byte[] header = new byte[44];
            // The RIFF size leaves out the 8 bytes before it, so it is the 36 remaining header
            // bytes plus the data, e.g. 1000 bytes of PCM give 1036.
            long totalDataLen = fileLength + 36;
            long longSampleRate = sampleRate;
            // Byte rate below is computed in int, e.g. 44100 * 2 * 16 / 8 = 176400.
            // 每秒字节数：采样率 * 通道数 * 采样位深 / 8
            long byteRate = sampleRate * channels * bitDepth / 8;
            // 前4个字节为："RIFF"，标签头
            header[0] = 'R';
            header[1] = 'I';
            header[2] = 'F';
            header[3] = 'F';
            // 接下来4个字节为（wav文件大小 - 8），还要计算头文件44字节
            header[4] = (byte) (totalDataLen & 0xff);
            header[5] = (byte) ((totalDataLen >> 8) & 0xff);
            header[6] = (byte) ((totalDataLen >> 16) & 0xff);
            header[7] = (byte) ((totalDataLen >> 24) & 0xff);
            // "WAVEfmt空格"，标识和格式块标志
            header[8] = 'W';
            header[9] = 'A';
            header[10] = 'V';
            header[11] = 'E';
            header[12] = 'f';
            header[13] = 'm';
            header[14] = 't';
            header[15] = ' ';
            // 格式块长度（一般16）
            header[16] = 16; // 4 bytes: size of 'fmt ' chunk
            header[17] = 0;
            header[18] = 0;
            header[19] = 0;
            // WAV格式代码
            header[20] = 1; // format = 1
            header[21] = 0;
            // wav通道数
            header[22] = (byte) channels;
            header[23] = 0;
            // 采样率
            header[24] = (byte) (longSampleRate & 0xff);
            header[25] = (byte) ((longSampleRate >> 8) & 0xff);
            header[26] = (byte) ((longSampleRate >> 16) & 0xff);
            header[27] = (byte) ((longSampleRate >> 24) & 0xff);
            // 每秒字节数
            header[28] = (byte) (byteRate & 0xff);
            header[29] = (byte) ((byteRate >> 8) & 0xff);
            header[30] = (byte) ((byteRate >> 16) & 0xff);
            header[31] = (byte) ((byteRate >> 24) & 0xff);
            // 帧块对齐
            header[32] = (byte) (channels * bitDepth / 8); // block align
            header[33] = 0;
            // 采样精度
            header[34] = (byte) (bitDepth); // bits per sample
            header[35] = 0;
            // "data"
            header[36] = 'd';
            header[37] = 'a';
            header[38] = 't';
            header[39] = 'a';
            // 数据大小
            header[40] = (byte) (fileLength & 0xff);
            header[41] = (byte) ((fileLength >> 8) & 0xff);
            header[42] = (byte) ((fileLength >> 16) & 0xff);
            header[43] = (byte) ((fileLength >> 24) & 0xff);
            return header;
        }

        /**
         * 返回有2个字节组成的short值
         *
         * @param bHigh      高字节
         * @param bLow       低字节
         * @param bBigEnding 是否为大端
         * @return short
         */
        public static short GetShort(byte bHigh, byte bLow, boolean bBigEnding) {
            int iHigh, iLow;
            short shortValue;
            // With bBigEnding false, the first argument is the low byte, so (0x34, 0x12) gives
            // 0x1234, which matches the little-endian order of GetBytes.
            if (bBigEnding) {
                iHigh = bHigh & 0xff;
                iLow = bLow & 0xff;
            } else {
                //low byte is high byte
                iLow = bHigh & 0xff;
                //high byte is low byte
                iHigh = bLow & 0xff;
            }
            // The cast makes a high byte of 0x80 or more give a negative value, e.g. little-endian
            // (0x00, 0xFF) gives -256.
            shortValue = (short) ((iHigh << 8) | iLow);
            return shortValue;
        }

    }
}
