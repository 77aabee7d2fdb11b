/*
 * Paints a filled background with curved corners behind the lines of a text Layout. onDraw first
 * builds one LineBounds per line through getRectF, which caches them in linesBounds. It then snaps
 * neighbouring lines of similar width to a common width and stacks their tops and bottoms, so each
 * run of non-empty lines forms one touching block. Next it picks drawLeft, drawCenter or drawRight
 * from the layout's alignment. Each of these reads the same cached, adjusted bounds and traces one
 * path per block, stepping in or out wherever the width changes. The cache is cleared at the start
 * of every onDraw, so the bounds are rebuilt on each draw.
 */
package com.norvotro.alligator.view.edit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.text.Layout;
import android.util.SparseArray;

/**
 * The paint colour and alpha persist between calls, while the per-line geometry and RADIUS are
 * recomputed on every onDraw.
 */
public class TextBackgroundDraw {

    /**
     * Fill paint used for every block path; it is red until setColor is called.
     */
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels added outside the left edge of each line wider than 1px; paddingRight does the same
     * on the right.
     */
    private final int paddingLeft;
    private final int paddingRight;
    /**
     * Per-line bounds keyed by line index. getRectF fills it lazily and onDraw mutates the entries
     * in place, so the draw methods see the snapped widths and stacked tops and bottoms.
     */
    final SparseArray<LineBounds> linesBounds = new SparseArray<>();
    /**
     * Divisor for the quadTo control point, which sits RADIUS / 10 in from the corner on each
     * axis; with RADIUS 12 that is 1.2px.
     */
    private static final float RADIUS_CONTROL = 10.0f;
    /**
     * Corner size in pixels. Each onDraw replaces the default with a quarter of the first line's
     * height.
     */
    protected float RADIUS = 20;
    /**
     * Two adjacent lines whose widths differ by less than checkWidthRate * RADIUS are snapped to
     * the wider one; with RADIUS 12 the threshold is 38.4px.
     */
    float checkWidthRate = 3.2f;

    public TextBackgroundDraw(int paddingLeft, int paddingRight) {
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.RED);
    }

    /**
     * With zero lines, both passes do nothing and the chosen draw method draws nothing.
     */
    protected void onDraw(Canvas canvas, Layout layout) {
        if (layout.getLineCount() > 0) {
            // The arithmetic is in int, so a first line from top 0 to bottom 50 gives 50 / 4 = 12,
            // not 12.5.
            RADIUS = (layout.getLineBottom(0) - layout.getLineTop(0)) / 4;
        }
        // Drops the bounds from the previous call so that getRectF re-reads this layout.
        linesBounds.clear();
        // First pass, horizontal: each line is compared with the line below it.
        for (int i = 0; i < layout.getLineCount(); i++) {
            LineBounds currentBounds = getRectF(layout, i);
            LineBounds nextBound = getRectF(layout, i + 1);
            // The last line has no successor; it was already handled as the successor of the line
            // above.
            if (nextBound == null) {
                continue;
            }
            // Near-equal widths are merged to the wider line. For example, with RADIUS 12, widths
            // 200 and 180 differ by 20, which is less than 38.4, so both take the 200-wide line's
            // left and right.
            if (Math.abs(nextBound.width() - currentBounds.width()) < checkWidthRate * RADIUS) {
                if (nextBound.width() < currentBounds.width()) {
                    nextBound.left = currentBounds.left;
                    nextBound.right = currentBounds.right;
                }else {
                    // When the lower line is wider, copyWidth widens the current line and walks up
                    // through the last links, so earlier lines that matched the old width follow.
                    currentBounds.copyWidth(nextBound);
                }
            }
            // Links each line to the one above it, for copyWidth and getMatch.
            nextBound.last = currentBounds;
        }
        // Text height from the paint metrics, without spacing. lineSpace is the extra gap added by
        // the spacing multiplier; for example, 40px lines with multiplier 1.13 give 5.2px.
        float lineHeight = layout.getPaint().descent() - layout.getPaint().ascent();
        float lineSpace = layout.getSpacingMultiplier() * lineHeight - lineHeight;
        // Second pass, vertical: index holds the first line of the current block. A line at most
        // 1px wide is empty (getRectF leaves it unpadded), so it ends a block and the following
        // line starts the next one.
        int index = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            LineBounds current = getRectF(layout, i);
            LineBounds nextBound = getRectF(layout, i + 1);
            if (current.width() <= 1) {
                index = i + 1;
            } else {
                if (i == index) {
                    // The first line of a block is raised by lineSpace, so the background extends
                    // above the text.
                    current.top -= lineSpace;
                    current.hasTopPadding = true;
                }
                if (nextBound != null && nextBound.width() > 1) {
                    // If this line is wider than the next, its own bottom takes the extra gap.
                    // Otherwise the gap is charged to the next line through hasTopPadding, which
                    // adds it to that line's bottom later.
                    if (current.width() > nextBound.width()) {
                        if (current.hasTopPadding) {
                            current.bottom = current.top + lineHeight + lineSpace * 2;
                        } else {
                            current.bottom = current.top + lineHeight + lineSpace;
                        }
                    } else {
                        if (current.hasTopPadding) {
                            current.bottom = current.top + lineHeight + lineSpace;
                        } else {
                            current.bottom = current.top + lineHeight;
                        }
                        nextBound.hasTopPadding = true;
                    }
                    // Starting the next line exactly at this bottom leaves no gap between stacked
                    // lines.
                    nextBound.top = current.bottom;
                }
                // The last line of a block gets lineSpace below the text, plus one more if it also
                // had top padding. When i is the last index, the first test succeeds, so a null
                // nextBound is never dereferenced.
                if (i == layout.getLineCount() - 1 || nextBound.width() <= 1) {
                    if (current.hasTopPadding) {
                        current.bottom = current.top + lineHeight + lineSpace * 2;
                    } else {
                        current.bottom = current.top + lineHeight + lineSpace;
                    }
                }
            }
        }
        Layout.Alignment alignment = layout.getAlignment();
        // Ordinals 3 and 4 are alignment constants beyond the three cases in the switch. They are
        // mapped to normal and opposite so those layouts still take a drawing path.
        if (alignment.ordinal() == 3) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (alignment.ordinal() == 4) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        switch (alignment) {
            case ALIGN_NORMAL:
                drawLeft(canvas, layout);
                break;
            case ALIGN_CENTER:
                drawCenter(canvas, layout);
                break;
            case ALIGN_OPPOSITE:
                drawRight(canvas, layout);
                break;
        }
    }

    /**
     * For each block, starts at the top-right corner, runs left across the top, then down the left
     * edge, stepping out or in at each width change. It then crosses the bottom and returns up the
     * right edge, filling the path at the block's last line.
     */
    private void drawRight(Canvas canvas, Layout layout) {
        Path bgPath = new Path();
        int index = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            RectF currentBounds = getRectF(layout, i);
            RectF nextBounds = getRectF(layout, i + 1);
            // An empty line makes the following line the start of a new block.
            if (currentBounds.width() <= 1) {
                index = i + 1;
            } else {
                if (i == index) {
                    // One Path object is reset and reused for every block.
                    bgPath.reset();
                    bgPath.moveTo(currentBounds.right, currentBounds.top + RADIUS);
                    bgPath.quadTo(currentBounds.right - RADIUS / RADIUS_CONTROL, currentBounds.top + RADIUS / RADIUS_CONTROL, currentBounds.right - RADIUS, currentBounds.top);
                    bgPath.lineTo(currentBounds.left + RADIUS, currentBounds.top);
                    bgPath.quadTo(currentBounds.left + RADIUS / RADIUS_CONTROL, currentBounds.top + RADIUS / RADIUS_CONTROL, currentBounds.left, currentBounds.top + RADIUS);
                }
                if (nextBounds != null && nextBounds.width() > 1) {
                    // Exact float equality holds for lines snapped in onDraw, because they share
                    // the same left and right; the edge then runs straight down to the next line's
                    // corner.
                    if (currentBounds.width() == nextBounds.width()) {
                        bgPath.lineTo(nextBounds.left, nextBounds.top + RADIUS);
                    } else if (currentBounds.width() < nextBounds.width()) {
                        bgPath.lineTo(currentBounds.left, currentBounds.bottom - RADIUS);
                        bgPath.quadTo(currentBounds.left - RADIUS / RADIUS_CONTROL, currentBounds.bottom - RADIUS / RADIUS_CONTROL, currentBounds.left - RADIUS, currentBounds.bottom);

                        bgPath.lineTo(nextBounds.left + RADIUS, nextBounds.top);
                        bgPath.quadTo(nextBounds.left + RADIUS / RADIUS_CONTROL, nextBounds.top + RADIUS / RADIUS_CONTROL, nextBounds.left, nextBounds.top + RADIUS);
                    } else if (currentBounds.width() > nextBounds.width()) {
                        bgPath.lineTo(currentBounds.left, currentBounds.bottom - RADIUS);
                        bgPath.quadTo(currentBounds.left + RADIUS / RADIUS_CONTROL, currentBounds.bottom - RADIUS / RADIUS_CONTROL, currentBounds.left + RADIUS, currentBounds.bottom);
                        bgPath.lineTo(nextBounds.left - RADIUS, nextBounds.top);
                        bgPath.quadTo(nextBounds.left - RADIUS / RADIUS_CONTROL, nextBounds.top + RADIUS / RADIUS_CONTROL, nextBounds.left, nextBounds.top + RADIUS);
                    }
                }
                // nextBounds is null only for the last line, and the first condition catches that
                // case first.
                if (i == layout.getLineCount() - 1 || nextBounds.width() <= 1) {
                    bgPath.lineTo(currentBounds.left, currentBounds.bottom - RADIUS);
                    bgPath.quadTo(currentBounds.left + RADIUS / RADIUS_CONTROL, currentBounds.bottom - RADIUS / RADIUS_CONTROL, currentBounds.left + RADIUS, currentBounds.bottom);

                    bgPath.lineTo(currentBounds.right - RADIUS, currentBounds.bottom);
                    bgPath.quadTo(currentBounds.right - RADIUS / RADIUS_CONTROL, currentBounds.bottom - RADIUS / RADIUS_CONTROL, currentBounds.right, currentBounds.bottom - RADIUS);
                    // close joins back to the start with a straight right edge.
                    bgPath.close();
                    canvas.drawPath(bgPath, bgPaint);
                }
            }
        }
    }


    /**
     * Mirror of drawRight: the path starts at the top-left, steps along the right edge at width
     * changes, and closes with a straight left edge.
     */
    private void drawLeft(Canvas canvas, Layout layout) {
        Path bgPath = new Path();
        int index = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            RectF currentBounds = getRectF(layout, i);
            RectF nextBounds = getRectF(layout, i + 1);
            // An empty line makes the following line the start of a new block.
            if (currentBounds.width() <= 1) {
                index = i + 1;
            } else {
                if (i == index) {
                    bgPath.reset();
                    bgPath.moveTo(currentBounds.left, currentBounds.top + RADIUS);
                    bgPath.quadTo(currentBounds.left + RADIUS / RADIUS_CONTROL, currentBounds.top + RADIUS / RADIUS_CONTROL, currentBounds.left + RADIUS, currentBounds.top);
                    bgPath.lineTo(currentBounds.right - RADIUS, currentBounds.top);
                    bgPath.quadTo(currentBounds.right - RADIUS / RADIUS_CONTROL, currentBounds.top + RADIUS / RADIUS_CONTROL, currentBounds.right, currentBounds.top + RADIUS);
                }
                if (nextBounds != null && nextBounds.width() > 1) {
                    // Snapped lines share the same right edge, so the edge runs straight down.
                    if (currentBounds.width() == nextBounds.width()) {
                        bgPath.lineTo(nextBounds.right, nextBounds.top + RADIUS);
                    } else if (currentBounds.width() < nextBounds.width()) {
                        bgPath.lineTo(currentBounds.right, currentBounds.bottom - RADIUS);
                        bgPath.quadTo(currentBounds.right + RADIUS / RADIUS_CONTROL, currentBounds.bottom - RADIUS / RADIUS_CONTROL, currentBounds.right + RADIUS, currentBounds.bottom);

                        bgPath.lineTo(nextBounds.right - RADIUS, nextBounds.top);
                        bgPath.quadTo(nextBounds.right - RADIUS / RADIUS_CONTROL, nextBounds.top + RADIUS / RADIUS_CONTROL, nextBounds.right, nextBounds.top + RADIUS);
                    } else if (currentBounds.width() > nextBounds.width()) {
                        bgPath.lineTo(currentBounds.right, currentBounds.bottom - RADIUS);
                        bgPath.quadTo(currentBounds.right - RADIUS / RADIUS_CONTROL, currentBounds.bottom - RADIUS / RADIUS_CONTROL, currentBounds.right - RADIUS, currentBounds.bottom);
                        bgPath.lineTo(nextBounds.right + RADIUS, nextBounds.top);
                        bgPath.quadTo(nextBounds.right + RADIUS / RADIUS_CONTROL, nextBounds.top + RADIUS / RADIUS_CONTROL, nextBounds.right, nextBounds.top + RADIUS);
                    }
                }
                // Closes the block at its last line or before an empty line, then fills it.
                if (i == layout.getLineCount() - 1 || nextBounds.width() <= 1) {
                    bgPath.lineTo(currentBounds.right, currentBounds.bottom - RADIUS);
                    bgPath.quadTo(currentBounds.right - RADIUS / RADIUS_CONTROL, currentBounds.bottom - RADIUS / RADIUS_CONTROL, currentBounds.right - RADIUS, currentBounds.bottom);
                    bgPath.lineTo(currentBounds.left + RADIUS, currentBounds.bottom);
                    bgPath.quadTo(currentBounds.left + RADIUS / RADIUS_CONTROL, currentBounds.bottom - RADIUS / RADIUS_CONTROL, currentBounds.left, currentBounds.bottom - RADIUS);
                    bgPath.close();
                    canvas.drawPath(bgPath, bgPaint);
                }
            }
        }
    }

    /**
     * Traces two halves per block from the top centre: the left half follows the left edges and
     * the right half follows the right edges. Both end at the bottom centre and are merged, so one
     * fill covers the whole block.
     */
    private void drawCenter(Canvas canvas, Layout layout) {
        Path bgLeftPath = new Path();
        Path bgRightPath = new Path();
        int index = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            RectF currentBounds = getRectF(layout, i);
            RectF nextBounds = getRectF(layout, i + 1);
            if (currentBounds.width() <= 1) {
                index = i + 1;
            } else {
                if (i == index) {
                    bgLeftPath.reset();
                    bgRightPath.reset();
                    // Horizontal centre of the block's first line.
                    bgLeftPath.moveTo(currentBounds.left + currentBounds.width() / 2, currentBounds.top);
                    bgLeftPath.lineTo(currentBounds.left + RADIUS, currentBounds.top);
                    bgLeftPath.quadTo(currentBounds.left + RADIUS / RADIUS_CONTROL, currentBounds.top + RADIUS / RADIUS_CONTROL, currentBounds.left, currentBounds.top + RADIUS);

                    bgRightPath.moveTo(currentBounds.left + currentBounds.width() / 2, currentBounds.top);
                    bgRightPath.lineTo(currentBounds.right - RADIUS, currentBounds.top);
                    bgRightPath.quadTo(currentBounds.right - RADIUS / RADIUS_CONTROL, currentBounds.top + RADIUS / RADIUS_CONTROL, currentBounds.right, currentBounds.top + RADIUS);
                }
                // Each width change adds a matching step to both halves.
                if (nextBounds != null && nextBounds.width() > 1) {
                    if (currentBounds.width() == nextBounds.width()) {
                        bgLeftPath.lineTo(nextBounds.left, nextBounds.top + RADIUS);
                        bgRightPath.lineTo(nextBounds.right, nextBounds.top + RADIUS);
                    } else if (currentBounds.width() < nextBounds.width()) {
                        bgLeftPath.lineTo(currentBounds.left, currentBounds.bottom - RADIUS);
                        bgLeftPath.quadTo(currentBounds.left - RADIUS / RADIUS_CONTROL, currentBounds.bottom - RADIUS / RADIUS_CONTROL, currentBounds.left - RADIUS, currentBounds.bottom);
                        bgLeftPath.lineTo(nextBounds.left + RADIUS, nextBounds.top);
                        bgLeftPath.quadTo(nextBounds.left + RADIUS / RADIUS_CONTROL, nextBounds.top + RADIUS / RADIUS_CONTROL, nextBounds.left, nextBounds.top + RADIUS);

                        bgRightPath.lineTo(currentBounds.right, currentBounds.bottom - RADIUS);
                        bgRightPath.quadTo(currentBounds.right + RADIUS / RADIUS_CONTROL, currentBounds.bottom - RADIUS / RADIUS_CONTROL, currentBounds.right + RADIUS, currentBounds.bottom);
                        bgRightPath.lineTo(nextBounds.right - RADIUS, nextBounds.top);
                        bgRightPath.quadTo(nextBounds.right - RADIUS / RADIUS_CONTROL, nextBounds.top + RADIUS / RADIUS_CONTROL, nextBounds.right, nextBounds.top + RADIUS);
                    } else if (currentBounds.width() > nextBounds.width()) {

                        bgLeftPath.lineTo(currentBounds.left, currentBounds.bottom - RADIUS);
                        bgLeftPath.quadTo(currentBounds.left + RADIUS / RADIUS_CONTROL, currentBounds.bottom - RADIUS / RADIUS_CONTROL, currentBounds.left + RADIUS, currentBounds.bottom);
                        bgLeftPath.lineTo(nextBounds.left - RADIUS, nextBounds.top);
                        bgLeftPath.quadTo(nextBounds.left - RADIUS / RADIUS_CONTROL, nextBounds.top + RADIUS / RADIUS_CONTROL, nextBounds.left, nextBounds.top + RADIUS);

                        bgRightPath.lineTo(currentBounds.right, currentBounds.bottom - RADIUS);
                        bgRightPath.quadTo(currentBounds.right - RADIUS / RADIUS_CONTROL, currentBounds.bottom - RADIUS / RADIUS_CONTROL, currentBounds.right - RADIUS, currentBounds.bottom);
                        bgRightPath.lineTo(nextBounds.right + RADIUS, nextBounds.top);
                        bgRightPath.quadTo(nextBounds.right + RADIUS / RADIUS_CONTROL, nextBounds.top + RADIUS / RADIUS_CONTROL, nextBounds.right, nextBounds.top + RADIUS);
                    }
                }
                if (i == layout.getLineCount() - 1 || nextBounds.width() <= 1) {
                    bgLeftPath.lineTo(currentBounds.left, currentBounds.bottom - RADIUS);
                    bgLeftPath.quadTo(currentBounds.left + RADIUS / RADIUS_CONTROL, currentBounds.bottom - RADIUS / RADIUS_CONTROL, currentBounds.left + RADIUS, currentBounds.bottom);
                    // Ends at the centre of the last line's bottom; close then joins this point to
                    // the top-centre start.
                    bgLeftPath.lineTo(currentBounds.left + currentBounds.width() / 2, currentBounds.bottom);

                    bgRightPath.lineTo(currentBounds.right, currentBounds.bottom - RADIUS);
                    bgRightPath.quadTo(currentBounds.right - RADIUS / RADIUS_CONTROL, currentBounds.bottom - RADIUS / RADIUS_CONTROL, currentBounds.right - RADIUS, currentBounds.bottom);
                    bgRightPath.lineTo(currentBounds.left + currentBounds.width() / 2, currentBounds.bottom);
                    bgLeftPath.close();
                    bgRightPath.close();
                    // addPath copies both closed halves into one path, so they are filled by a
                    // single drawPath call.
                    Path bgPath = new Path();
                    bgPath.addPath(bgLeftPath);
                    bgPath.addPath(bgRightPath);
                    canvas.drawPath(bgPath, bgPaint);
                }
            }
        }
    }

    /**
     * Returns the cached bounds for a line, or builds them from the layout's line extents; an
     * index past the last line yields null, which callers use to detect the end. For example, a
     * line spanning 10 to 110 with 6px padding becomes 4 to 116.
     */
    private LineBounds getRectF(Layout layout, int index) {
        // Checking the cache first makes later calls see the adjustments made by onDraw.
        if (linesBounds.get(index) != null) {
            return linesBounds.get(index);
        }
        if (index >= layout.getLineCount()) {
            return null;
        }
        float left = layout.getLineLeft(index);
        float right = layout.getLineRight(index);
        float top = layout.getLineTop(index);
        float bottom = layout.getLineBottom(index);
        if (right - left > 1) {
            left -= paddingLeft;
            right += paddingRight;
        }
        LineBounds rectF = new LineBounds();
        rectF.set(left, top, right, bottom);
        linesBounds.put(index, rectF);
        return rectF;
    }

    /**
     * A RectF that also records whether its top was raised (hasTopPadding) and which line lies
     * above it (last), both set by onDraw.
     */
    private class LineBounds extends RectF {
        boolean hasTopPadding;
        LineBounds last;

        /**
         * Takes src's horizontal extent. If a line lies above, getMatch may widen that line too,
         * and then this line and src both take the matched extent, so one widening can spread up a
         * chain of similar-width lines.
         */
        void copyWidth(LineBounds src) {
            this.left = src.left;
            this.right = src.right;

            if (last != null) {
                LineBounds match = getMatch(src);
                this.left = match.left;
                this.right = match.right;
                src.left = match.left;
                src.right = match.right;
            }
        }

        /**
         * Compares src with the line above. If their widths are close and src is narrower, the
         * upper line's extent is used. If they are close and src is not narrower, the upper line
         * is widened by copyWidth, which recurses further up, and then returned. Otherwise src is
         * kept. The recursion stops at the first line, whose last is null.
         */
        LineBounds getMatch(LineBounds src) {
            if (Math.abs(src.width() - last.width()) < checkWidthRate * RADIUS) {
                if (src.width() < last.width())
                    return last;
                else {
                    last.copyWidth(src);
                    return last;
                }
            }
            return src;
        }
    }

    /**
     * Paint.setColor also replaces the alpha, so setAlpha must come after it to take effect.
     */
    public void setColor(int color) {
        bgPaint.setColor(color);
    }


    /**
     * Maps 0..1 to 0..255 by truncation; for example, 0.5 gives 127 and 1 gives 255.
     */
    public void setAlpha(@FloatRange(from = 0, to = 1) float alpha) {
        bgPaint.setAlpha((int) (alpha * 255));
    }
}
