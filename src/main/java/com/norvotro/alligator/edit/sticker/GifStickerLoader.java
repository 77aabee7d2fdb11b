/*
 * Loads sticker images into ImageViews from http(s) URLs, file: URIs or plain paths, playing GIFs
 * with GifDrawable and drawing other images as bitmaps through Glide. Each view's state is kept in
 * its tags: the requested remote URL, the resolved local file path, the media type and the
 * in-flight FutureTarget. Callers read the path and type back when a cell is tapped. Remote files
 * are downloaded on an IO thread and applied on the main thread; their disposables are kept in
 * netLoads so that clearTag, onStop and onStart can cancel or restart them. Started GIFs are held
 * weakly so they can be stopped and restarted without being kept alive.
 */
package com.norvotro.alligator.edit.sticker;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.album.MimeType;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.utils.MediaUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class GifStickerLoader {


    /**
     * Every Glide call goes through Glide.with(fragment), so requests follow this fragment's
     * lifecycle and onStop/onStart pause and resume only its requests.
     */
    private final Fragment fragment;

    GifStickerLoader(Fragment fragment) {
        this.fragment = fragment;
    }

    public void into(ImageView imageView, String res) {
        // Cancels whatever the view was loading before, so two loads never race for the same view.
        clearTag(imageView);
        if (res.startsWith("https://") || res.startsWith("http://")) {
            loadByNet(imageView, res);
        } else if (res.startsWith("file:/")) {
            loadByLocal(imageView, Uri.parse(res).getPath());
        } else {
            loadByLocal(imageView, res);
        }
    }


    /**
     * Entries are never removed; references whose drawable has already been collected return null
     * and are skipped.
     */
    private final List<WeakReference<GifDrawable>> gifDrawableList = new ArrayList<>();

    /** Downloads still in progress, keyed by the view they load into. */
    private final Map<ImageView, Disposable> netLoads = new HashMap<>();

    /**
     * The URL tag is set before the download starts so that onNext can later check whether the
     * view still wants this URL.
     */
    private void loadByNet(ImageView imageView, String imagePath) {
        imageView.setTag(R.id.image_remote_url, imagePath);
        Observable.just(imagePath)
                .map(path -> {
                    // DiskCacheStrategy.DATA caches the undecoded source bytes, so the returned
                    // File is the original download and GifDrawable can read it directly.
                    FutureTarget<File> futureTarget = Glide.with(fragment)
                            .asFile()
                            .load(imagePath)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                            .submit();
                    // Stored so that clearTag can cancel the request while get() is still
                    // blocking.
                    imageView.setTag(R.id.image_tag, futureTarget);
                    // Blocks the IO thread until the download completes; cancelling or failing
                    // makes it throw, which ends in onError.
                    return futureTarget.get();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // onSubscribe runs on the subscribing thread before any work starts, so
                        // the entry already exists when loadByNet returns.
                        netLoads.put(imageView, d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the view keeps the empty tags from clearTag, so taps on it
                        // are ignored.
                        netLoads.remove(imageView);
                    }

                    @Override
                    public void onNext(File file) {
                        netLoads.remove(imageView);
                        // A recycled view may have been given a different URL since this download
                        // began; only a matching tag lets the result through.
                        if (imagePath.equals(imageView.getTag(R.id.image_remote_url))) {
                            imageView.setTag(R.id.image_local_cache, file.getAbsolutePath());
                            Uri uri = Uri.parse(imagePath);
                            String path = uri.getLastPathSegment();
                            // GIF or not is decided from the URL's last segment, not from the
                            // downloaded bytes; for example, ".../200.gif" is treated as a GIF.
                            if (MediaUtils.isGif(path)) {
                                imageView.setTag(R.id.image_type, MimeType.GIF.toString());
                                try {
                                    GifDrawable drawable = new GifDrawable(file);
                                    imageView.setImageDrawable(drawable);
                                    drawable.start();
                                    gifDrawableList.add(new WeakReference<>(drawable));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                imageView.setTag(R.id.image_type, MimeType.PNG.toString());
                                Glide.with(fragment)
                                        .asBitmap()
                                        .load(file)
                                        .into(imageView);
                            }
                        }
                    }
                });
    }

    /**
     * Tags are set synchronously, so the path is available for a tap at once, even if the decode
     * below fails and the view stays blank. GIF decoding runs on the calling thread.
     */
    private void loadByLocal(ImageView imageView, String imagePath) {
        imageView.setTag(R.id.image_local_cache, imagePath);
        if (MediaUtils.isGif(imagePath)) {
            imageView.setTag(R.id.image_type, MimeType.GIF.toString());
            try {
                GifDrawable drawable = new GifDrawable(new File(imagePath));
                imageView.setImageDrawable(drawable);
                drawable.start();
                gifDrawableList.add(new WeakReference<>(drawable));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            imageView.setTag(R.id.image_type, MimeType.PNG.toString());
            Glide.with(fragment)
                    .asBitmap()
                    .load(imagePath)
                    .into(imageView);
        }
    }

    /**
     * Tags are reset to empty strings rather than null, so callers' TextUtils.isEmpty checks read
     * them as "nothing loaded".
     */
    public void clearTag(ImageView imageView) {
        imageView.setTag(R.id.image_remote_url, "");
        imageView.setTag(R.id.image_local_cache, "");
        imageView.setTag(R.id.image_type, "");

        Object o = imageView.getTag(R.id.image_tag);
        if (o instanceof FutureTarget) {
            ((FutureTarget) o).cancel(true);
        }
        imageView.setTag(R.id.image_tag, null);
        // Removing the entry, not just disposing it, keeps onStart from restarting a download that
        // this view no longer wants.
        Disposable pending = netLoads.remove(imageView);
        if (pending != null) {
            pending.dispose();
        }
        Glide.with(fragment).clear(imageView);
    }



    /**
     * Pauses this fragment's Glide requests, stops every live GIF and disposes pending downloads.
     * onStart reverses all three.
     */
    public void onStop() {
        Glide.with(fragment).pauseAllRequests();
        // Disposed entries stay in the map, and that is how onStart finds the downloads to
        // restart; completed or failed downloads have already removed themselves.
        for (Disposable d : netLoads.values()) {
            d.dispose();
        }
        for (WeakReference<GifDrawable> reference : gifDrawableList) {
            GifDrawable drawable = reference.get();
            if (drawable != null) {
                drawable.stop();
            }
        }
    }

    public void onStart() {
        // Resumes requests for this fragment and its child fragments.
        Glide.with(fragment).resumeRequestsRecursive();
        // Iterates over a copy because loadByNet's onSubscribe puts a new entry for the same view
        // into netLoads. The restart reuses the URL tag, which is still set because clearTag has
        // not run.
        for (ImageView view : new ArrayList<>(netLoads.keySet())) {
            if (netLoads.get(view).isDisposed()) {
                loadByNet(view, (String) view.getTag(R.id.image_remote_url));
            }
        }
        for (WeakReference<GifDrawable> reference : gifDrawableList) {
            GifDrawable drawable = reference.get();
            if (drawable != null) {
                drawable.start();
            }
        }
    }
}
