/*
 * Stand-in for the native half of android-gif-drawable (libpl_droidsonroids_gif, built for Android
 * only): the natives of GifInfoHandle, which keep an open gif by handle, decoded in Java by Glide's
 * served StandardGifDecoder. renderFrame draws the next frame into the drawable's buffer and returns
 * how long it shows (-1 for a still gif). robolectric.properties instruments pl.droidsonroids.gif (so
 * its System.loadLibrary does nothing) and registers this shadow.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.ToIntFunction;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle")
public class ShadowGifInfoHandle {

    private static final Map<Long, Gif> OPEN = new HashMap<>();
    private static long lastHandle;

    private static final class Gif implements GifDecoder.BitmapProvider {
        final StandardGifDecoder decoder = new StandardGifDecoder(this);
        final int length;
        int shown = -1;

        Gif(byte[] bytes) {
            length = bytes.length;
            decoder.read(bytes);
        }

        /** Draws frame index (the frames before it composed in order) into the buffer. */
        void draw(int index, Bitmap buffer) {
            if (index <= decoder.getCurrentFrameIndex() || decoder.getCurrentFrameIndex() < 0) {
                decoder.resetFrameIndex();
            }
            Bitmap frame = null;
            while (decoder.getCurrentFrameIndex() < index) {
                decoder.advance();
                frame = decoder.getNextFrame();
            }
            if (frame != null) {
                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                new Canvas(buffer).drawBitmap(frame, 0, 0, paint);
            }
            shown = index;
        }

        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }

    @Implementation
    protected static synchronized long openFile(String path) throws GifIOException {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new GifIOException(GifError.OPEN_FAILED.errorCode, path);
        }
        return open(bytes);
    }

    @Implementation
    protected static synchronized long openByteArray(byte[] bytes) throws GifIOException {
        return open(bytes);
    }

    private static long open(byte[] bytes) throws GifIOException {
        Gif gif = new Gif(bytes);
        if (gif.decoder.getStatus() != GifDecoder.STATUS_OK || gif.decoder.getFrameCount() == 0) {
            throw new GifIOException(GifError.NOT_GIF_FILE.errorCode, null);
        }
        OPEN.put(++lastHandle, gif);
        return lastHandle;
    }

    private static synchronized Gif gif(long handle) {
        return OPEN.get(handle);
    }

    @Implementation
    protected static long renderFrame(long handle, Bitmap buffer) {
        Gif gif = gif(handle);
        if (gif == null) {
            return -1;
        }
        int count = gif.decoder.getFrameCount();
        if (count == 1 && gif.shown == 0) {
            return -1;
        }
        // The index wraps back to frame 0 however many loops have played, so the gif's loop count
        // is never applied here; the native side stops animating once that count is reached.
        int next = (gif.shown + 1) % count;
        gif.draw(next, buffer);
        return count == 1 ? -1 : gif.decoder.getDelay(next);
    }

    @Implementation
    protected static void seekToFrame(long handle, int index, Bitmap buffer) {
        Gif gif = gif(handle);
        if (gif != null) {
            gif.draw(index, buffer);
        }
    }

    @Implementation
    protected static boolean reset(long handle) {
        Gif gif = gif(handle);
        if (gif != null) {
            gif.shown = -1;
        }
        return gif != null;
    }

    @Implementation
    protected static synchronized void free(long handle) {
        OPEN.remove(handle);
    }

    @Implementation
    protected static int getWidth(long handle) {
        return number(handle, gif -> gif.decoder.getWidth());
    }

    @Implementation
    protected static int getHeight(long handle) {
        return number(handle, gif -> gif.decoder.getHeight());
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return number(handle, gif -> gif.decoder.getFrameCount());
    }

    @Implementation
    protected static int getCurrentFrameIndex(long handle) {
        return number(handle, gif -> Math.max(gif.shown, 0));
    }

    @Implementation
    protected static int getFrameDuration(long handle, int index) {
        return number(handle, gif -> gif.decoder.getDelay(index));
    }

    @Implementation
    protected static int getDuration(long handle) {
        int duration = 0;
        for (int i = 0; i < getNumberOfFrames(handle); i++) {
            duration += getFrameDuration(handle, i);
        }
        return duration;
    }

    @Implementation
    protected static int getLoopCount(long handle) {
        return number(handle, gif -> Math.max(gif.decoder.getNetscapeLoopCount(), 0));
    }

    @Implementation
    protected static long getSourceLength(long handle) {
        return number(handle, gif -> gif.length);
    }

    @Implementation
    protected static long getAllocationByteCount(long handle) {
        return 4L * getWidth(handle) * getHeight(handle);
    }

    /** What the open gif of this handle says, 0 for a handle that is not open. */
    private static int number(long handle, ToIntFunction<Gif> value) {
        Gif gif = gif(handle);
        return gif == null ? 0 : value.applyAsInt(gif);
    }

    /**
     * Always -1 in this shadow, so no saved position is ever restored; the native side returns the
     * remaining delay of the frame when one was saved.
     */
    @Implementation
    protected static long restoreRemainder(long handle) {
        return -1;
    }
}
