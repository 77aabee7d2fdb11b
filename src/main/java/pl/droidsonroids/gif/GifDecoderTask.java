package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * The frames of a gif file one by one, for the video processor: {@link #seekToFrameAndGet} decodes a
 * frame into a bitmap of the gif's size (a new bitmap each call, as the caller hands it to GL to load).
 * Built on the library's {@link GifDecoder}.
 */
public class GifDecoderTask {

    private final GifDecoder decoder;

    public GifDecoderTask(String path) throws IOException {
        decoder = new GifDecoder(new InputSource.FileSource(path));
    }

    public Bitmap seekToFrameAndGet(int index) {
        Bitmap frame = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
        decoder.seekToFrame(index, frame);
        return frame;
    }

    public int getWidth() {
        return decoder.getWidth();
    }

    public int getHeight() {
        return decoder.getHeight();
    }

    public int getFrameCount() {
        return decoder.getNumberOfFrames();
    }

    public void recycle() {
        decoder.recycle();
    }
}
