/*
 * Square touch pad that draws a grid, axis labels and an indicator bitmap at the point (balanceX,
 * balanceY). onLayout makes size the shorter side of the view and places the indicator from
 * leftVolume and rightVolume. onTouch moves the point, clamps it to the padded square, redraws and
 * reports normalised coordinates to the listener. getBalance turns the same point into a balance
 * in -1..1 and a level in 0..1, so both paths depend on size being set by layout first.
 */
package com.algorithm.hearmoon.presentation.screens.lorranor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.media.hearmoon.R;

import androidx.core.content.res.ResourcesCompat;

public class LorranorTestView extends View implements View.OnTouchListener {
    public Paint bitmapPaint;
    public float density;
    public Bitmap indicatorBitmap;
    public Paint linePaint;
    public Paint textPaint;
    public final Rect textBounds = new Rect();
    /**
     * padding and indicatorSize are converted to pixels in the constructor, while size is replaced
     * by a pixel value in onLayout.
     */
    public float padding = 20;
    public float size = 300;
    public float indicatorSize = 30;
    public int countOfLines = 10;
    public int maxFrequency = 1;
    public int minFrequency = 0;
    public int lineColor = 0;
    public boolean oneEar = false;
    public LorranorListener listener = null;
    public float balanceX;
    public float balanceY;
    /**
     * Ear volumes read only by onLayout; 0 maps to the top of the pad and -60 to the bottom.
     */
    public float leftVolume = -53;
    public float rightVolume = -53;
    public boolean showIndicator;


    public LorranorTestView(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        padding *= density;
        indicatorSize *= density;
        balanceX *= density;
        balanceY *= density;

        lineColor = ResourcesCompat.getColor(this.getResources(), R.color.white_alpha_20, null);

        indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lorranor_indicator);
        // The bitmap is scaled once to an indicatorSize-pixel square, so onDraw can blit it
        // without scaling.
        indicatorBitmap = Bitmap.createScaledBitmap(indicatorBitmap, (int) indicatorSize, (int) indicatorSize, false);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        linePaint.setColor(lineColor);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(ResourcesCompat.getColor(this.getResources(), R.color.white, null));
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);

        // The view handles its own touches through onTouch below.
        setOnTouchListener(this);
    }

    /**
     * Returns the left/right balance in x (-1..1) and the volume level in y (0..1).
     */
    public PointF getBalance() {
        float dx, dy;
        // Worked example with size 300 and padding 20 (inner side 260): balanceY 20 gives dy 1 and
        // balanceY 280 gives 0; balanceX 150 gives dx 2·130/260 − 1 = 0.
        dy = (size - padding - balanceY) / (size - padding * 2);
        dx = 2 * (balanceX - padding) / (size - padding * 2) - 1;
        return new PointF(dx, dy);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Offsetting by half the bitmap size puts the bitmap's centre on the balance point.
        float x = balanceX - indicatorSize / 2;
        float y = balanceY - indicatorSize / 2;

        float depth = size - padding * 2;
        // Width of one grid cell; the loop draws only the interior lines, and each pass draws one
        // horizontal and one vertical line at the same offset, so the cells are square.
        float interval = depth / countOfLines;
        linePaint.setColor(lineColor);
        for (int i = 1; i < countOfLines; i++) {
            if (i == countOfLines / 2) {
                linePaint.setStrokeWidth(density);
            }
            if (i == countOfLines / 2 + 1) {
                linePaint.setStrokeWidth(density);
            }
            canvas.drawLine(padding, padding + i * interval, size - padding, padding + i * interval, linePaint);
            canvas.drawLine(padding + i * interval, padding, padding + i * interval, size - padding, linePaint);
        }

        // The indicator is drawn only while showIndicator is true; the grid and labels are always
        // drawn.
        if (showIndicator) {
            bitmapPaint.setAlpha(255);
            canvas.drawBitmap(indicatorBitmap, x, y, bitmapPaint);
        }

        String text;
        textPaint.setTextSize(density * 14);
        text = "+";
        canvas.drawText(text, size / 2 - textPaint.measureText(text) / 2f, padding - 5 * density, textPaint);
        text = "_";
        canvas.drawText(text, size / 2 - textPaint.measureText(text) / 2f, size - padding + 10 * density, textPaint);
        textPaint.setTextSize(density * 12);
        // Volume caption centred on the left inner edge, above the grid.
        text = getResources().getString(R.string.lorranor_vol);
        canvas.drawText(text, padding - textPaint.measureText(text) / 2f, padding - 10 * density, textPaint);
        // The frequency labels are centred under the left and right inner edges, lowered by their
        // own text height so they clear the "_" mark.
        text = minFrequency + "Hz";
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int textHeight = textBounds.height();
        canvas.drawText(text, padding - textPaint.measureText(text) / 2f, size - padding + 10 * density + textHeight, textPaint);
        text = maxFrequency + "Hz";
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        textHeight = textBounds.height();
        canvas.drawText(text, size - padding - textPaint.measureText(text) / 2f, size - padding + 10 * density + textHeight, textPaint);
        // Rotated "+" marks the right side of the horizontal axis
        canvas.rotate(90, size / 2f, size / 2f);
        text = "+";
        canvas.drawText(text, size / 2 - textPaint.measureText(text) / 2f, padding - 5 * density, textPaint);
        // Undoing the rotation restores the canvas, so the final dash is drawn upright.
        canvas.rotate(-90, size / 2f, size / 2f);
        text = "—";
        // Dash near the left edge at mid-height, opposite the rotated "+" on the right.
        canvas.drawText(text, textPaint.measureText(text) / 2f, size / 2f + textPaint.measureText(text) / 2f, textPaint);

    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The shorter side is used, so the pad stays square and anchored at the top-left.
        size = Math.min((right - left), (bottom - top));

        // Place the indicator from the stored ear volumes: louder goes up, imbalance shifts sideways
        if (!(size <= 0)) {
            float ky = padding;
            // The louder ear sets the height, e.g. −53/−60 ≈ 0.883 of a 260 px inner side ≈ 230 px
            // below padding; nothing here clamps values outside −60..0.
            float my = Math.max(leftVolume, rightVolume) / -60;
            float dy =  my * (size - this.padding * 2);
            ky += dy;
            float kx = size / 2;
            // Imbalance over 30 dB spans half the inner side: left −53 and right −38 give 0.5 ×
            // 260 / 2 = 65 px right of centre; equal volumes stay centred.
            float dx = ((leftVolume - rightVolume) / -30 * (size - this.padding * 2)) / 2;

            balanceY = ky;
            balanceX = kx + dx;
            invalidate();
        }


    }


    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // With one ear only the vertical position follows the touch
        if (!oneEar) {
            // The touch is clamped to the padded square, so the indicator never leaves the grid.
            if (x < padding) {
                x = padding;
            } else if (x > size - padding) {
                x = size - padding;
            }
            balanceX = x;
        }

        if (y < padding) {
            y = padding;
        } else if (y > size - padding) {
            y = size - padding;
        }
        balanceY = y;

        invalidate();
        if (listener != null) {
            // Unlike getBalance, x is reported as 0..1 from the left edge, not -1..1; y is 1 at
            // the top and 0 at the bottom.
            listener.onBalanceChanged((balanceX - padding) / (size - padding * 2), (size - padding - balanceY) / (size - padding * 2));
        }

        // Returning true consumes the gesture, so move events keep arriving and the indicator
        // follows the finger.
        return true;
    }

    /**
     * No redraw is requested; the new count appears at the next invalidate.
     */
    public void setCountOfLines(int countOfLines) {
        this.countOfLines = countOfLines;
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    public void setMaxFrequency(int maxFrequency) {
        this.maxFrequency = maxFrequency;
        invalidate();
    }

    public void setMinFrequency(int minFrequency) {
        this.minFrequency = minFrequency;
        invalidate();
    }

    public void setMaxVolume(int maxVolume) {
        invalidate();
    }

    public void setOnLorranorListener(LorranorListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect from the next touch; the current position and drawing are unchanged.
     */
    public void setOneEar(boolean oneEar) {
        this.oneEar = oneEar;
    }


    /**
     * Called on every handled touch with the normalised coordinates computed in onTouch.
     */
    public interface LorranorListener {
        void onBalanceChanged(double balanceX, double balanceY);
    }
}
