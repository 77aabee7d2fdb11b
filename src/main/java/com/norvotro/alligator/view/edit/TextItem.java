/*
 * Shows one piece of configured text as a transformable widget. The constructor styles a TextPaint
 * and a TextBackgroundDraw from an EditTextConfig. initMatrix lays the text out in a StaticLayout
 * fitted to the parent, then places it, and if needed shrinks it, through mBaseMatrix. The draw
 * methods paint the optional background and then the text under a matrix. initMatrix must run
 * before any draw, because layout is unset until then.
 */
package com.norvotro.alligator.view.edit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;

import com.norvotro.alligator.edit.EditTextConfig;
import com.norvotro.core.utils.STools;

import java.util.UUID;

public class TextItem extends WidgetBaseView {
    private String text;
    private StaticLayout layout;
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int baseWidth = 0;
    private int baseHeight = 0;
    private boolean isHide;
    final String uniqueCode;
    public final EditTextConfig textConfig;
    private TextBackgroundDraw backgroundDraw;

    public TextItem(EditTextConfig editTextConfig) {
        super();
        this.textConfig = editTextConfig;
        // Each item gets a fresh random id, which is also written into its config.
        uniqueCode = UUID.randomUUID().toString();
        textConfig.uniqueCode = uniqueCode;
        text = editTextConfig.message;
        textPaint.setColor(this.textConfig.textColor);
        textPaint.setTextSize(this.textConfig.textScale * EditTextConfig.BASE_TEXT_SIZE);
        textPaint.setFakeBoldText(true);
        if (this.textConfig.needShadow()) {
            // Shadow with a 2px blur, offset 2px down, in black at alpha 0x33.
            textPaint.setShadowLayer(2, 0, 2, 0x33000000);
        }
        textPaint.setLetterSpacing(0f);
        // Adds 6dp of background outside each side of every non-empty line.
        backgroundDraw = new TextBackgroundDraw(STools.dip2px(6), STools.dip2px(6));
        backgroundDraw.setColor(this.textConfig.backGroundColor);
        // Called after setColor, because setColor would otherwise reset the alpha.
        backgroundDraw.setAlpha(this.textConfig.backgroundAlpha);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void initMatrix() {
        // Leaves 36dp on each side, matching the 36dp offsets used below.
        baseWidth = parentRect.width() - STools.dip2px(72);
        int maxHeight = parentRect.height() - STools.dip2px(154);

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

        // Gravities not listed keep the centre alignment.
        switch (textConfig.gravity) {
            case Gravity.LEFT:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case Gravity.CENTER_HORIZONTAL:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case Gravity.RIGHT:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }

        // The first layout, at the full available width, measures the height and the widest
        // wrapped line. The second layout uses that width, so the layout box is no wider than the
        // text.
        layout = new StaticLayout(text, textPaint, baseWidth, alignment, 1.13f, 0, false);
        baseHeight = layout.getHeight();
        baseWidth = findMaxWidth(layout);
        layout = new StaticLayout(text, textPaint, baseWidth, alignment, 1.13f, 0, false);
        switch (textConfig.gravity) {
            case Gravity.LEFT:
                mBaseMatrix.setTranslate(STools.dip2px(36), (parentRect.height() - baseHeight) / 2);
                break;
            case Gravity.RIGHT:
                mBaseMatrix.setTranslate(parentRect.width() - STools.dip2px(36) - baseWidth, (parentRect.height() - baseHeight) / 2);
                break;
            case Gravity.CENTER:
                mBaseMatrix.setTranslate((parentRect.width() - baseWidth) / 2, (parentRect.height() - baseHeight) / 2);
                break;
        }
        // Shrinks uniformly about the parent's centre when the text is too tall; for example,
        // maxHeight 900 and height 1200 give a scale of 0.75.
        if (layout.getHeight() > maxHeight) {
            float scale = maxHeight * 1.0f / layout.getHeight();
            mBaseMatrix.postScale(scale, scale, parentRect.centerX(), parentRect.centerY());
        }
    }

    /**
     * Width of the widest line, rounded up to int.
     */
    private int findMaxWidth(StaticLayout layout) {
        float max = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            float width = layout.getLineWidth(i);
            if (max < width) {
                max = width;
            }
        }
        // Rounding up keeps the widest line within the second layout's width.
        return (int) Math.ceil(max);
    }


    Paint paint = new Paint();

    @Override
    public void draw(Canvas canvas) {
        if (isHide) {
            return;
        }
        canvas.save();
        // The background is drawn first, so the text sits on top of it.
        canvas.concat(getDrawMatrix());
        if (textConfig.isBackgroundMode) {
            backgroundDraw.onDraw(canvas, layout);
        }
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        if (isHide) {
            return;
        }
        canvas.save();
        // Uses the caller's matrix in place of getDrawMatrix.
        canvas.concat(matrix);
        if (textConfig.isBackgroundMode) {
            backgroundDraw.onDraw(canvas, layout);
        }
        layout.draw(canvas);
        canvas.restore();
    }


    /**
     * isHide is private and nothing in this class clears it.
     */
    public void hide() {

        isHide = true;
    }

    @Override
    public int getIntrinsicWidth() {
        return baseWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return baseHeight;
    }

    /**
     * Copies the extra transform only when the gravities match, because mBaseMatrix places the
     * text differently for each gravity.
     */
    public void cloneConfig(TextItem oldItem) {
        if (oldItem.textConfig.gravity == this.textConfig.gravity) {
            mSuppMatrix.set(oldItem.mSuppMatrix);
        }
    }

}
