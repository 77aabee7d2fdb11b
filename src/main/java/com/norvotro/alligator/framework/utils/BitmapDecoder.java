/*
 * Decodes image files into bitmaps and straightens them using the EXIF orientation stored in the
 * file. A lazily built singleton holds the Glide header parsers and a byte-array pool that
 * getOrientation hands to ImageHeaderParserUtils. Both decoder overloads decode with
 * BitmapFactory, read the orientation from a fresh stream, and pass the bitmap through
 * rotateImageExif. That method builds a Matrix for the orientation, sizes a new bitmap from the
 * transformed bounds, and draws the source into it.
 */
package com.norvotro.alligator.framework.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.ExifInterfaceImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.norvotro.core.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BitmapDecoder {

    /**
     * The field is volatile so that the double-checked locking in get publishes a fully built
     * instance to other threads.
     */
    @SuppressLint("VisibleForTests")
    static volatile BitmapDecoder decoder;

    /**
     * Scratch buffers for the header parsers come from this pool and return to it, which avoids
     * reallocating them on every call.
     */
    private ArrayPool arrayPool = new LruArrayPool();
    private List<ImageHeaderParser> headerParserList = new ArrayList<>();

    public static BitmapDecoder get() {
        if (decoder == null) {
            synchronized (BitmapDecoder.class) {
                if (decoder == null) {
                    decoder = new BitmapDecoder();
                }
            }
        }
        return decoder;
    }

    private BitmapDecoder() {
        // The EXIF-based parser is added only on API 27 and above; the default parser is always
        // added last and serves as the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            headerParserList.add(new ExifInterfaceImageHeaderParser());
        }
        headerParserList.add(new DefaultImageHeaderParser());
    }


    /**
     * If reading the orientation throws IOException, the decoded bitmap is returned without
     * rotation.
     */
    public Bitmap decoder(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        try {
            bitmap = rotateImageExif(bitmap, getOrientation(new File(path)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public Bitmap decoder(String path, BitmapFactory.Options options) {
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        try {
            bitmap = rotateImageExif(bitmap, getOrientation(new File(path)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The stream is closed by try-with-resources whether or not parsing succeeds.
     */
    public int getOrientation(@Nullable File file) throws IOException {
        try (FileInputStream inputStream = FileUtils.getFileInputStream(file)) {
            return ImageHeaderParserUtils.getOrientation(headerParserList, inputStream, this.arrayPool);
        }
    }

    /**
     * @param toTransform
     * @param exifOrientation
     * @return Bitmap
     */
    public static Bitmap rotateImageExif(@NonNull Bitmap toTransform, int exifOrientation) {
        // Orientations that need no change return the same Bitmap object, so callers cannot assume
        // a new bitmap was made.
        if (!TransformationUtils.isExifOrientationRequired(exifOrientation)) {
            return toTransform;
        } else {
            Matrix matrix = new Matrix();
            initializeMatrixForRotation(exifOrientation, matrix);
            // Mapping the source bounds through the matrix gives the output size. Example: a
            // 400x300 bitmap rotated 90 degrees maps to the rect (-300, 0, 0, 400), giving a
            // 300x400 output.
            RectF newRect = new RectF(0.0F, 0.0F, toTransform.getWidth(), toTransform.getHeight());
            matrix.mapRect(newRect);
            int outWidth = Math.round(newRect.width());
            int outHeight = Math.round(newRect.height());
            Bitmap result = Bitmap.createBitmap(outWidth, outHeight, getNonNullConfig(toTransform));
            // The translation moves the mapped rect back to the origin; in the example above it
            // shifts by +300 on x, otherwise the drawn image would fall outside the new bitmap.
            matrix.postTranslate(-newRect.left, -newRect.top);
            Canvas canvas = new Canvas(result);
            // The flags set anti-aliasing and bitmap filtering for smoother resampling.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(toTransform, matrix, null);
            // Detaching the bitmap from the canvas leaves the result owned only by the caller.
            canvas.setBitmap(null);
            return result;
        }
    }

    /**
     * getConfig can return null for some bitmap formats, so ARGB_8888 is used for the new bitmap
     * in that case.
     */
    private static Bitmap.Config getNonNullConfig(@NonNull Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    /**
     * The cases are EXIF orientation values. A flip is applied after the rotation. Any other
     * value leaves the matrix unchanged.
     */
    private static void initializeMatrixForRotation(int exifOrientation, Matrix matrix) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1.0F, 1.0F);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180.0F);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180.0F);
                matrix.postScale(-1.0F, 1.0F);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90.0F);
                matrix.postScale(-1.0F, 1.0F);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90.0F);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90.0F);
                matrix.postScale(-1.0F, 1.0F);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90.0F);
        }
    }


}
