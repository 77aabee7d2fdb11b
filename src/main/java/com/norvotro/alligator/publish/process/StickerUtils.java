/*
 * Renders editor widgets into transparent ARGB bitmaps of the output size and writes bitmaps to
 * PNG files. processStickers draws a whole list into one layer and processSticker draws one widget
 * into its own layer. Both shift drawing down by offsetTop so widget coordinates line up with a
 * taller framed output. The save methods resolve the target through DataCache.generateImagePath
 * and return the resolved path; one recycles the bitmap afterwards and the other leaves it usable.
 */
package com.norvotro.alligator.publish.process;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.norvotro.alligator.publish.exception.ProcessMediaException;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.utils.DataCache;
import com.norvotro.alligator.view.edit.WidgetBaseView;
import com.norvotro.core.utils.FileUtils;

import java.io.FileOutputStream;
import java.util.List;

public class StickerUtils {

    public static Bitmap processStickers(List<WidgetBaseView> stickList, Draft.Size size, int offsetTop) {

        // Returns null for a null or empty list so callers can skip compositing; widgets are drawn
        // in list order, so later ones cover earlier ones.
        if (stickList == null || stickList.size() == 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Turns on anti-aliasing and bitmap filtering for every draw on this canvas, smoothing
        // scaled or rotated widget edges.
        PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        // Moves the origin down by offsetTop, so a widget at y=100 with offsetTop 210 lands at
        // y=310.
        canvas.translate(0, offsetTop);
        for (WidgetBaseView widget : stickList) {
            widget.draw(canvas);
        }
        // Detaches the bitmap from the canvas before it is handed out.
        canvas.setBitmap(null);
        return bitmap;
    }

    public static Bitmap processSticker(WidgetBaseView sticker, Draft.Size size, int offsetTop) {

        if (sticker == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        canvas.translate(0, offsetTop);
        sticker.draw(canvas);
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * The bitmap is recycled after a successful write, so callers must not use it again; any
     * failure, including in path generation, becomes ProcessMediaException.
     */
    public static String saveBitmap(Bitmap bitmap, String path) throws ProcessMediaException {
        try {
            path = DataCache.generateImagePath(path);
            FileOutputStream out = FileUtils.getEmptyFileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            bitmap.recycle();
        } catch (Exception e) {
            throw new ProcessMediaException("导出失败", e);
        }

        return path;
    }

    /**
     * Performs the same write as saveBitmap but keeps the bitmap alive, so the caller can keep
     * drawing with it or reuse it.
     */
    public static String saveBitmapNoRecycle(Bitmap bitmap, String path) throws ProcessMediaException {
        try {
            path = DataCache.generateImagePath(path);
            FileOutputStream out = FileUtils.getEmptyFileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            throw new ProcessMediaException("导出失败", e);
        }

        return path;
    }
}
