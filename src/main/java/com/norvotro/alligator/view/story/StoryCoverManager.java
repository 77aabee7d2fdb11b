/*
 * Prefetches and decodes story thumbnails for a window of snaps around the one being viewed,
 * keeping one ThumbInflateTask per thumbnail URI. forceLoad records the current snap and up to
 * five neighbours on each side in downLoadSnap, keyed by list position, and starts a task on the
 * executor for each URI not yet in coverMap. It then trims entries more than five positions away
 * and drops their tasks from the map. Each task downloads the file through Glide, decodes it at
 * reduced size, letterboxes wide images onto a colour-filled half-screen bitmap, and hands the
 * result through Platform to whatever ImageView or Func is attached. update must supply a story
 * before forceLoad is called.
 */
package com.norvotro.alligator.view.story;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.feed.model.UploadingSnap;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.core.utils.Func;
import com.norvotro.alligator.view.story.loader.Platform;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class StoryCoverManager {
    /**
     * Set only by update; forceLoad reads its snap list, so a call before update fails on null.
     */
    Story story;
    /**
     * Keys are positions in story.getSnaps(); SparseArray keeps keys sorted, so keyAt(0) and
     * keyAt(size() - 1) are the lowest and highest tracked positions.
     */
    private SparseArray<Snap> downLoadSnap = new SparseArray<>();
    /**
     * Keyed by thumbnail URI, so snaps sharing a URI share one task; entries are added by
     * prepareCover and removed by removeCover.
     */
    private final Map<String, ThumbInflateTask> coverMap = new ConcurrentHashMap<>();
    private Executor executor = Executors.newScheduledThreadPool(10);


    public void update(Story story) {
        this.story = story;
    }

    /**
     * Example: with 20 snaps and the snap at index 8, positions 3 to 13 are tracked and prepared.
     * A snap missing from the list gives index -1, so key -1 is stored, the backward loop does
     * nothing and positions 0 to 4 are prepared.
     */
    public void forceLoad(Snap snap) {
        List<Snap> snaps = story.getSnaps();
        int index = snaps.indexOf(snap);
        int count = 0;
        downLoadSnap.put(index, snap);
        prepareCover(snap);
        // count is checked before it is incremented, so exactly five earlier snaps are taken when
        // that many exist.
        for (int i = index - 1; i >= 0; i--) {
            if (count == 5) {
                break;
            }
            count++;
            Snap s = snaps.get(i);
            prepareCover(s);
            downLoadSnap.put(i, s);
        }
        count = 0;
        for (int i = index + 1; i < snaps.size(); i++) {
            if (count == 5) {
                break;
            }
            count++;
            Snap s = snaps.get(i);
            prepareCover(s);
            downLoadSnap.put(i, s);
        }
        trimDownloadSize(index);
        // prepareCover returns early for URIs still in coverMap, so this only restarts a task
        // whose URI was removed during trimming because a dropped snap shared it with one still
        // tracked.
        for (int i = 0; i < downLoadSnap.size(); i++) {
            prepareCover(downLoadSnap.valueAt(i));
        }
    }

    // Keeps only the covers within five snaps on either side of the current one.
    private void trimDownloadSize(int mCurrent) {
        // Trimming starts only above eleven tracked entries. With current 20 the kept range is 15
        // to 25: the first loop walks down from 14 to the lowest key, the second walks up from 26
        // to the highest key.
        if (downLoadSnap.size() > 5 * 2 + 1) {
            for (int i = mCurrent - 5 - 1; i >= downLoadSnap.keyAt(0); i--) {
                Snap snap = downLoadSnap.get(i);
                if (snap != null) {
                    downLoadSnap.remove(i);
                    removeCover(snap);
                }
            }
            for (int i = mCurrent + 5 + 1; i <= downLoadSnap.keyAt(downLoadSnap.size() - 1); i++) {
                Snap snap = downLoadSnap.get(i);
                if (snap != null) {
                    downLoadSnap.remove(i);
                    removeCover(snap);
                }
            }
        }

    }

    /**
     * Only the map entry is dropped; a task already on the executor keeps running, and any caller
     * holding it can still use it.
     */
    private void removeCover(Snap snap) {
        if (snap == null) {
            return;
        }
        if (snap instanceof UploadingSnap) {
            return;
        }
        if (TextUtils.isEmpty(snap.getThumbnail())) {
            return;
        }
        coverMap.remove(snap.getThumbnail());
    }

    /**
     * Putting the task in coverMap before executing it makes it reachable through getCoverTask
     * while it is still downloading, and blocks a duplicate task for the same URI.
     */
    private void prepareCover(Snap snap) {
        if (snap instanceof UploadingSnap) {
            return;
        }
        if (snap == null) {
            return;
        }
        if (TextUtils.isEmpty(snap.getThumbnail()) || coverMap.containsKey(snap.getThumbnail())) {
            return;
        }
        ThumbInflateTask thumbInflateTask = new ThumbInflateTask(snap.getThumbnail());
        coverMap.put(snap.getThumbnail(), thumbInflateTask);
        executor.execute(thumbInflateTask);
    }

    /**
     * Returns null for an empty URI and for snaps with no prepared task, such as uploading snaps
     * or snaps outside the window; snap must be non-null.
     */
    public ThumbInflateTask getCoverTask(Snap snap) {
        if (TextUtils.isEmpty(snap.getThumbnail())) {
            return null;
        }
        return coverMap.get(snap.getThumbnail());
    }

    public static class ThumbInflateTask implements Runnable {

        private final String thumbUri;

        /**
         * Weak references keep the task from holding a view or callback alive; each into call
         * replaces the previous target of that kind.
         */
        private WeakReference<ImageView> imageViewWeak;
        private WeakReference<Func<Bitmap>> bitmapFuncWeak;

        /**
         * Null until doFinish runs, so into before completion only stores the target and doFinish
         * delivers to it later.
         */
        private Bitmap bitmap;

        /**
         * Stays opaque black for images narrower than 16:9, which skip colour picking.
         */
        int dominantColor = 0xff000000;

        ThumbInflateTask(String thumbUri) {
            this.thumbUri = thumbUri;
        }

        @Override
        public void run() {
            // submit().get() blocks this executor thread until Glide has downloaded the file.
            final FutureTarget<File> submit = Glide.with(AlligatorApplication.getApplication())
                    .downloadOnly()
                    .load(thumbUri)
                    .submit();
            try {
                File file = submit.get();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves each dimension, and RGB_565 uses two bytes per pixel,
                // cutting memory to about one eighth of a full ARGB_8888 decode.
                options.inSampleSize = 2;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // A failed decode delivers nothing, so bitmap stays null and attached targets keep
                // their current image.
                if (b == null) {
                    return;
                }

                int rgb = 0xff000000;


                // A 1920x1080 image gives 1.777, which passes and is letterboxed; a 1080x1920
                // portrait gives 0.5625 and is shown as decoded.
                if (b.getWidth() * 1f / b.getHeight() >= 16f / 9) {
                    b = mapToColorBg(b, DisplayUtils.getScreenWidth() / 2,
                            DisplayUtils.getScreenHeight() / 2);
                    // The colour is picked from the letterboxed bitmap, whose fill is itself the
                    // source's picked colour.
                    rgb = pickDominantColor(b);
                }
                final Bitmap finalB = b;
                final int finalRgb = rgb;
                Platform.get().execute(() -> doFinish(finalB, finalRgb));
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        /**
         * Example: screen 1080x1920 gives a 540x960 destination; a 960x540 source gets scale
         * min(0.5625, 1.78) = 0.5625, drawing 540x303.75 at left 0, top 328.125, with the bands
         * filled by the source's picked colour.
         */
        private Bitmap mapToColorBg(Bitmap srcBitmap, int destWidth, int destHeight) {
            Bitmap newBmp = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.RGB_565);
            newBmp.setHasAlpha(true);
            float scale = Math.min(destWidth * 1f / srcBitmap.getWidth(), destHeight * 1f / srcBitmap.getHeight());
            float resultWidth = srcBitmap.getWidth() * scale;
            float resultHeight = srcBitmap.getHeight() * scale;
            float left = (destWidth - resultWidth) / 2f;
            float top = (destHeight - resultHeight) / 2f;
            RectF targetRect = new RectF(left, top, left + resultWidth, top + resultHeight);
            Canvas canvas = new Canvas(newBmp);
            canvas.drawColor(pickDominantColor(srcBitmap));
            canvas.drawBitmap(srcBitmap, null, targetRect, null);
            return newBmp;
        }

        /**
         * Stores the result before notifying, so later into calls receive the same bitmap and
         * colour.
         */
        private void doFinish(final Bitmap srcBitmap, int rgb) {
            bitmap = srcBitmap;
            this.dominantColor = rgb;
            onResult(srcBitmap);
            onResultFunc(srcBitmap);
        }

        private void onResult(Bitmap b) {
            if (b == null) {
                return;
            }
            if (imageViewWeak != null && imageViewWeak.get() != null) {
                imageViewWeak.get().setImageBitmap(b);
            }
        }

        private void onResultFunc(Bitmap b) {
            if (b == null) {
                return;
            }
            if (bitmapFuncWeak != null && bitmapFuncWeak.get() != null) {
                bitmapFuncWeak.get().run(b);
            }
        }

        /**
         * Delivers at once if the task has already finished; otherwise doFinish delivers when it
         * does.
         */
        public void into(ImageView imageView) {
            imageViewWeak = new WeakReference<>(imageView);
            onResult(bitmap);
        }

        public void into(Func<Bitmap> func) {
            bitmapFuncWeak = new WeakReference<>(func);
            onResultFunc(bitmap);
        }


        /**
         * Clears only the ImageView target; a Func attached through into keeps receiving the
         * result.
         */
        public void cancel() {
            imageViewWeak = null;
        }

        public void getColor(Func<Integer> func) {
        }

        /**
         * Sorts the list in place by population, largest first, so the caller's first element is
         * the most common swatch.
         */
        static void getDominantColor(List<Palette.Swatch> swatches) {
            Collections.sort(swatches, (lhs, rhs) -> {
                // Largest population first
                return rhs.getPopulation() - lhs.getPopulation();
            });
            swatches.size();
        }

        /**
         * Preference order is vibrant, then light vibrant, then dark vibrant, moved to the front;
         * without any of those the most populous swatch wins, and black is returned when the
         * palette has no swatches.
         */
        private int pickDominantColor(Bitmap bitmap) {
            Palette palette = Palette.from(bitmap).generate();
            Palette.Swatch vibrant = palette.getVibrantSwatch();
            if (vibrant == null) {
                vibrant = palette.getLightVibrantSwatch();
            }

            if (vibrant == null) {
                vibrant = palette.getDarkVibrantSwatch();
            }
            List<Palette.Swatch> swatches = new ArrayList<>(palette.getSwatches());
            getDominantColor(swatches);
            if (vibrant != null) {
                swatches.remove(vibrant);
                swatches.add(0, vibrant);
            }
            if (swatches.size() > 0) {
                return swatches.get(0).getRgb();
            } else {
                return 0xff000000;
            }
        }
    }
}
