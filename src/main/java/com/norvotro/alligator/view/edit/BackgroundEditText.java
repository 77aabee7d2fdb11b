package com.norvotro.alligator.view.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.norvotro.core.utils.STools;

/**
 * The text box of the text editor. With the background on ({@link #enableBackground}) each line of
 * text sits on a rounded colour block, drawn as the finished text item draws it
 * ({@link TextBackgroundDraw}); {@link #setBackgroundColor} and {@link #setBackgroundAlpha} set that
 * block's colour, not the view's background.
 */
public class BackgroundEditText extends AppCompatEditText {

    private final TextBackgroundDraw backgroundDraw = new TextBackgroundDraw(STools.dip2px(6), STools.dip2px(6));
    private boolean backgroundEnabled;

    public BackgroundEditText(Context context) {
        super(context);
    }

    public BackgroundEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableBackground(boolean enable) {
        backgroundEnabled = enable;
        invalidate();
    }

    /** The line blocks' colour; call {@link #setBackgroundAlpha} after it, as the colour resets alpha. */
    @Override
    public void setBackgroundColor(int color) {
        backgroundDraw.setColor(color);
        invalidate();
    }

    public void setBackgroundAlpha(float alpha) {
        backgroundDraw.setAlpha(alpha);
        invalidate();
    }

    /** Line spacing: {@code add} pixels plus {@code mult} times the font's line height. */
    public void setLineSpacingReal(float add, float mult) {
        setLineSpacing(add, mult);
    }

    /** The largest the box grows to, in pixels. */
    public void setMaxSize(int width, int height) {
        setMaxWidth(width);
        setMaxHeight(height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundEnabled && getLayout() != null) {
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            backgroundDraw.onDraw(canvas, getLayout());
            canvas.restore();
        }
        super.onDraw(canvas);
    }
}
