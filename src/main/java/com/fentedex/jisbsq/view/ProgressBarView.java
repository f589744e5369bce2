/*
 * Draws a horizontal progress bar whose fill width tracks getProgress() against getMax(), with the
 * percentage painted in white. onMeasure() takes the full width and computes a height, then
 * derives barWidth, which onDraw() needs to scale the fill and place the text. onDraw() reuses one
 * Paint and sets its style and colour again before each shape.
 */
package com.fentedex.jisbsq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.fentedex.jisbsq.R;

public class ProgressBarView extends ProgressBar {

    /**
     * Thickness of the outline and the fill, in pixels.
     */
    protected int barHeight = getResources().getDimensionPixelSize(R.dimen.dp_15);
    protected int barWidth;
    protected int minFillWidth = 10;

    protected Paint paint;

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(AttributeSet attributeSet) {


    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        paint = new Paint();
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.dp_16));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // All shapes are drawn relative to the left padding and the vertical centre of the view.
        canvas.translate(getPaddingLeft(), getHeight() / 2);
        float progressScale = getProgress() * 1.0f / getMax();
        float fillWidth = progressScale * barWidth;
        float textOffset = progressScale * barWidth;

        String s = getProgress()  + "%";

        int fontWidth = (int) paint.measureText(s);
        // Keeps the label inside the bar: with barWidth 300, progress 95 and a text width of 40,
        // 285+40 exceeds 300, so the text starts at 260.
        if (fillWidth + fontWidth > barWidth) {
            textOffset = barWidth - fontWidth;
        }


        RectF bgRectF = new RectF(0, barHeight, barWidth, 0);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.color_3BB370));

        canvas.drawRoundRect(bgRectF, getResources().getDimensionPixelSize(R.dimen.dp_15), getResources().getDimensionPixelSize(R.dimen.dp_15), paint);


        paint.setStyle(Paint.Style.FILL);

        if (fillWidth > 0) {

            RectF proRectF;

            // Small fills are widened to 20 px so the rounded shape stays visible.
            if (fillWidth > 20) {
                proRectF = new RectF(0, barHeight, fillWidth, 0);

            } else {
                proRectF = new RectF(0, barHeight, 20, 0);

            }
            canvas.drawRoundRect(proRectF, getResources().getDimensionPixelSize(R.dimen.dp_15), getResources().getDimensionPixelSize(R.dimen.dp_15), paint);
        }

        if (getProgress() != 0) {

            // Vertical shift that centres the text glyphs on the baseline.
            int textOffsetY = (int) (-(paint.descent() + paint.ascent()) / 2);

            paint.setColor(getResources().getColor(R.color.white));
            paint.setStrokeWidth(1);
            canvas.drawText(s, textOffset, textOffsetY - getResources().getDimensionPixelSize(R.dimen.dp_15), paint);
        }
        canvas.restore();
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int val = MeasureSpec.getSize(measureSpec);
        // An EXACTLY height is returned unchanged; otherwise the height is the larger of barHeight
        // and the text height plus padding, capped by an AT_MOST limit, then extended by dp_35.
        if (mode != MeasureSpec.EXACTLY) {
            int desired = (int) (paint.descent() - paint.ascent());
            desired = Math.max(barHeight, Math.abs(desired));
            desired = desired + getPaddingBottom() + getPaddingTop();
            if (mode == MeasureSpec.AT_MOST) {
                val = desired < val ? desired : val;
            } else {
                val = desired;
            }
            val = val + getResources().getDimensionPixelSize(R.dimen.dp_35);
        }

        return val;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measureHeight(heightMeasureSpec));
        // barWidth must be updated after each measure, since onDraw() scales the fill and the text
        // position by it.
        this.barWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }
}
