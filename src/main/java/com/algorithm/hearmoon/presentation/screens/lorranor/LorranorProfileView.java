/*
 * Custom view that draws a 10-row by 4-column grid inset by margin, volume labels 10–90 on the
 * left and frequency labels 0k–8k below. It also draws one marker at (frequencyMarker,
 * volumeMarker): a vertical bar from the bottom edge plus three concentric circles. The
 * constructor converts every size to pixels with the screen density and creates the paints.
 * onLayout stores the view's width and height, which onDraw reads on every pass.
 */
package com.algorithm.hearmoon.presentation.screens.lorranor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.media.hearmoon.R;

import androidx.core.content.res.ResourcesCompat;

public class LorranorProfileView extends View {
    public Paint dotPaint;
    public Paint gridPaint;
    public Paint haloPaint;
    public Paint textPaint;
    /**
     * Reused by onDraw for label measurement so no Rect is allocated per frame.
     */
    public final Rect textBounds = new Rect();
    public float margin = 36.0f;
    public float width = 200.0f;
    public float height = 300.0f;
    /**
     * maxVolume, maxFrequency and both markers are all multiplied by density, so that factor
     * cancels and positions depend only on the ratios, e.g. 4000/8000 puts the marker halfway
     * across the plot.
     */
    public float maxVolume = 100.0f;
    public float maxFrequency = 8000.0f;
    public float volumeMarker = 50.0f;
    public float frequencyMarker = 4000.0f;
    public float haloRadius = 24.0f;
    public float dotRadius = 16.0f;
    public float dotOffset = 8.0f;
    public float density;


    public LorranorProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Pixels per dp; the fields below start in dp and become pixels here.
        density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        margin *= density;
        maxVolume *= density;
        maxFrequency *= density;
        volumeMarker *= density;
        frequencyMarker *= density;
        haloRadius *= density;
        dotRadius *= density;
        dotOffset *= density;

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(density);
        gridPaint.setColor(ResourcesCompat.getColor(this.getResources(), R.color.white, null));

        textPaint = new Paint();
        textPaint.setColor(ResourcesCompat.getColor(this.getResources(), R.color.white, null));
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);

        haloPaint = new Paint();
        haloPaint.setAntiAlias(true);
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int i;
        canvas.drawRect(margin, margin, width - margin, height - margin, gridPaint);
        // Plot height split into ten rows; the loop draws only the nine interior lines because the
        // frame rectangle supplies the top and bottom edges.
        float volumeLineDY = (height - margin * 2f) / 10;
        for (i = 1; i < 10; i++) {
            gridPaint.setStrokeWidth(density * 0.5f);
            canvas.drawLine(margin, margin + i * volumeLineDY, width - margin, margin + i * volumeLineDY, gridPaint);
        }
        // Plot width split into four columns, so each column spans 2k on the 0k–8k scale labelled
        // below.
        float frequencyLineDX = (width - margin * 2f) / 4;
        for (i = 1; i < 4; i++) {
            gridPaint.setStrokeWidth(density * 0.5f);
            canvas.drawLine(margin + i * frequencyLineDX, margin, margin + i * frequencyLineDX, height - margin, gridPaint);
        }

        textPaint.setTextSize(density * 14);

        String leftMarker;
        int leftLabelHeight;
        String bottomMarker;
        float bottomLabelWidth;
        // Volume labels from 90 at the top down to 10 at the bottom
        for (i = 9; i >= 1; i--) {
            leftMarker = "" + i * 10;
            textPaint.getTextBounds(leftMarker, 0, leftMarker.length(), textBounds);
            // Adding half the text height to the baseline centres each label on its grid line,
            // e.g. i = 9 sits one row below the top and reads "90".
            leftLabelHeight = textBounds.height() / 2;
            canvas.drawText(leftMarker, margin * 0.4f, margin + (10 - i) * volumeLineDY + leftLabelHeight, textPaint);
        }
        // Unit label placed just above the top-left corner of the frame.
        canvas.drawText("дБ", margin * 0.4f, margin - 5 * density, textPaint);

        // Five labels cover both edges and the three interior lines; subtracting half the measured
        // width centres each label on its line.
        for (i = 0; i < 5; i++) {
            gridPaint.setStrokeWidth(density);
            bottomMarker = i * 2 + "k";
            bottomLabelWidth = textPaint.measureText(bottomMarker);
            canvas.drawText(bottomMarker, margin + i * frequencyLineDX - bottomLabelWidth / 2f, height - margin * 0.4f, textPaint);
        }

        // Pixels per unit on each axis, e.g. a 200 px plot width over 8000 gives 0.025 px per
        // unit.
        float frequencyToDX = (width - margin * 2f) / maxFrequency;
        float volumeToDY = (height - margin * 2f) / maxVolume;
        gridPaint.setStrokeWidth(density * 4);
        // Bar rises from the bottom edge to the marker height; stroke width is set to four dp just
        // before this draw.
        canvas.drawLine(margin + frequencyMarker * frequencyToDX, height - margin,
                margin + frequencyMarker * frequencyToDX, height - margin - volumeMarker * volumeToDY, gridPaint);

        haloPaint.setColor(ResourcesCompat.getColor(this.getResources(), R.color.white_alpha_20, null));
        dotPaint.setColor(ResourcesCompat.getColor(this.getResources(), R.color.white_alpha_30, null));
        dotPaint.setStrokeWidth(density * 6);
        // Widest circle, radius haloRadius, centred dotOffset below the marker point; haloPaint
        // keeps the default fill style, so this is a translucent disc.
        canvas.drawOval(margin + frequencyMarker * frequencyToDX - haloRadius,
                height - margin - volumeMarker * volumeToDY - haloRadius + dotOffset,
                margin + frequencyMarker * frequencyToDX + haloRadius, height - margin - volumeMarker * volumeToDY + haloRadius + dotOffset, haloPaint);
        // Same bounds as the halo but stroked six dp wide, giving the disc a translucent rim.
        canvas.drawOval(margin + frequencyMarker * frequencyToDX - haloRadius,
                height - margin - volumeMarker * volumeToDY - haloRadius + dotOffset,
                margin + frequencyMarker * frequencyToDX + haloRadius,
                height - margin - volumeMarker * volumeToDY + haloRadius + dotOffset, dotPaint);

        haloPaint.setColor(ResourcesCompat.getColor(this.getResources(), R.color.white_alpha_20, null));
        dotPaint.setStrokeWidth(density * 2);
        dotPaint.setColor(0xffffffff);
        // Second, smaller circle of radius dotRadius, shares the halo's centre and is filled, then
        // outlined in opaque white.
        canvas.drawOval(margin + frequencyMarker * frequencyToDX - dotRadius,
                height - margin - volumeMarker * volumeToDY - dotRadius + dotOffset,
                margin + frequencyMarker * frequencyToDX + dotRadius, height - margin - volumeMarker * volumeToDY + dotRadius + dotOffset, haloPaint);
        canvas.drawOval(margin + frequencyMarker * frequencyToDX - dotRadius,
                height - margin - volumeMarker * volumeToDY - dotRadius + dotOffset,
                margin + frequencyMarker * frequencyToDX + dotRadius,
                height - margin - volumeMarker * volumeToDY + dotRadius + dotOffset, dotPaint);


        haloPaint.setColor(0xff00ff00);
        dotPaint.setColor(0xffffffff);
        dotPaint.setStrokeWidth(density * 2);
        // Innermost circle has diameter 2 × dotOffset with its top at the marker height, so its
        // centre matches the rings above; it is filled green and outlined white.
        canvas.drawOval(margin + frequencyMarker * frequencyToDX - dotOffset,
                height - margin - volumeMarker * volumeToDY,
                margin + frequencyMarker * frequencyToDX + dotOffset,
                height - margin - volumeMarker * volumeToDY + 2 * dotOffset, haloPaint);
        canvas.drawOval(margin + frequencyMarker * frequencyToDX - dotOffset,
                height - margin - volumeMarker * volumeToDY,
                margin + frequencyMarker * frequencyToDX + dotOffset,
                height - margin - volumeMarker * volumeToDY + 2 * dotOffset,
                dotPaint);

    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width and height in pixels from the layout bounds; before the first layout onDraw uses
        // the unscaled defaults 200 and 300.
        width = (right - left);
        height = (bottom - top);
    }
}
