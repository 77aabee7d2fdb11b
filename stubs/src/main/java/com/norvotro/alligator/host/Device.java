/*
 * Stand-in for the parts of the host device that Robolectric starts empty in each test, put in place
 * the way the start command and the tests start the app: the media codecs (the device's H.264 and AAC
 * codecs are not to be had: the stand-in H.264 encoder deflates a YUV frame and its decoder inflates it,
 * the AAC ones carry the PCM as it is), a microphone that hears a 440 Hz tone in real time, the media
 * store (MediaStoreProvider), free room on the storage (Robolectric's has none), and the soft keyboard's
 * showing and hiding, after which the windows lay themselves out again (see ShadowKeyboardViewGroup); and
 * (useSharedStorage) the public folders in the shared storage. The camera, muxer, extractor, retriever and
 * download manager stand-ins are shadows that robolectric.properties registers.
 */
package com.norvotro.alligator.host;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.Deflater;

public final class Device {

    private static final int FRAME_BYTES = 1280 * 720 * 3 / 2;
    private static final int PCM_BYTES = 128 * 1024;
    private static final int SAMPLE_RATE = 44100;

    private static Path sharedStorage;

    private Device() {
    }

    public static void install(Context context) {
        codec("video/avc", true, FRAME_BYTES, Device::deflate);
        codec("video/avc", false, FRAME_BYTES, (in, out) -> out.put(DeviceMediaFile.inflate(bytes(in))));
        codec("audio/mp4a-latm", true, PCM_BYTES, (in, out) -> out.put(in));
        codec("audio/mp4a-latm", false, PCM_BYTES, (in, out) -> out.put(in));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long samples;

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                int count = Math.min(buffer.remaining(), size) / 2;
                for (int i = 0; i < count; i++, samples++) {
                    buffer.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * samples / SAMPLE_RATE)));
                }
                try {
                    Thread.sleep(count * 1000L / SAMPLE_RATE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return count * 2;
            }
        });
        InputMethodManager input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        ((ShadowInputMethodManager) Shadow.extract(input)).setSoftInputVisibilityHandler(shown -> {
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                window.requestLayout();
            }
        });
        MediaStoreProvider mediaStore = new MediaStoreProvider();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        mediaStore.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        // 4 GB, half of it free
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
    }

    /**
     * Puts the public folders in the shared storage, as on a device (Robolectric keeps them apart,
     * and makes a new pair for each test): one storage for a run, as FileManager keeps its folder
     * in a static.
     */
    public static void useSharedStorage() throws IOException {
        if (sharedStorage == null) {
            sharedStorage = Files.createTempDirectory("shared-storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(sharedStorage);
        ShadowEnvironment.setExternalStoragePublicDirectory(sharedStorage);
    }


    /**
     * A music file as the device's AAC encoder writes it: ADTS frames of 1024 stereo samples at
     * 44.1 kHz, here a tone rising by a semitone a second, ms long.
     */
    public static byte[] music(long ms) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long samples = ms * SAMPLE_RATE / 1000;
        for (long first = 0; first < samples; first += 1024) {
            int count = (int) Math.min(1024, samples - first);
            int length = 7 + count * 4;
            out.write(0xff);
            out.write(0xf1);
            out.write((1 << 6) | (4 << 2));
            out.write((2 << 6) | (length >> 11));
            out.write((length >> 3) & 0xff);
            out.write(((length & 7) << 5) | 0x1f);
            out.write(0xfc);
            for (long i = first; i < first + count; i++) {
                double pitch = 440 * Math.pow(2, (i / SAMPLE_RATE) / 12.0);
                short value = (short) (6000 * Math.sin(2 * Math.PI * pitch * i / SAMPLE_RATE));
                for (int channel = 0; channel < 2; channel++) {
                    out.write(value & 0xff);
                    out.write((value >> 8) & 0xff);
                }
            }
        }
        return out.toByteArray();
    }

    private static void codec(String mime, boolean encoder, int bufferSize, ShadowMediaCodec.CodecConfig.Codec work) {
        MediaFormat format = mime.startsWith("video/")
                ? MediaFormat.createVideoFormat(mime, 1280, 720) : MediaFormat.createAudioFormat(mime, SAMPLE_RATE, 2);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("stand-in." + mime + (encoder ? ".encoder" : ".decoder"))
                .setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(encoder)
                        .setColorFormats(mime.startsWith("video/")
                                ? new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar} : new int[0])
                        .build())
                .build());
        ShadowMediaCodec.CodecConfig config = new ShadowMediaCodec.CodecConfig(bufferSize, bufferSize, work);
        if (encoder) {
            ShadowMediaCodec.addEncoder(mime, config);
        } else {
            ShadowMediaCodec.addDecoder(mime, config);
        }
    }

    static void deflate(ByteBuffer in, ByteBuffer out) {
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        deflater.setInput(bytes(in));
        deflater.finish();
        byte[] buffer = new byte[64 * 1024];
        while (!deflater.finished()) {
            out.put(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
    }

    private static byte[] bytes(ByteBuffer in) {
        byte[] bytes = new byte[in.remaining()];
        in.get(bytes);
        return bytes;
    }
}
