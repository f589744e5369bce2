/*
 * Draws one multi-digit number as a vertical strip of text cells, from "0" to "30", and animates a
 * scroll from one value to another. The constructor reads sizes and colour from resources, which
 * layout attributes can override, and wires the animator listeners. rollTo() jumps to the start
 * value through setContent(), then a ValueAnimator moves offsetY between the two cell offsets.
 * onDraw() shifts the canvas by offsetY and paints only the cells near the visible window.
 * Measured height is the height of one cell, so offsets are computed from it; onSizeChanged()
 * re-applies the offset once the height is known.
 */
package com.fentedex.jisbsq.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import com.fentedex.jisbsq.R;

import java.util.ArrayList;
import java.util.List;

public class NumberRollView extends View {

    private int cellWidth;
    private int cellMargin = 0;
    private int cellTextSize = 0;
    private int cellTextColor = 0;

    private final Paint paint = new Paint();

    /**
     * Cell i holds the text of i, so the index of a number's cell equals the number itself.
     */
    private final List<String> cells = new ArrayList<>();

    public NumberRollView(Context context) {
        this(context, null);
    }

    public NumberRollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberRollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        cellTextSize = context.getResources().getDimensionPixelSize(R.dimen.dp_53);
        cellTextColor = context.getResources().getColor(R.color.color_FF001E);
        cellWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_40);


        for (int i = 0; i <= 30; i++) {
            cells.add("" + i);
        }

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NumberRollView);
            cellWidth = ta.getDimensionPixelSize(R.styleable.NumberRollView_cellWidth, cellWidth);
            cellMargin = ta.getDimensionPixelSize(R.styleable.NumberRollView_cellMargin, cellMargin);
            cellTextColor = ta.getColor(R.styleable.NumberRollView_cellTextColor, cellTextColor);
            cellTextSize = ta.getDimensionPixelSize(R.styleable.NumberRollView_cellTextSize, cellTextSize);
            ta.recycle();
        }
        paint.setTextSize(cellTextSize);
        paint.setColor(cellTextColor);
        paint.setFakeBoldText(true);
        // The animator field is initialised before this constructor body runs, even though it is
        // declared further down.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(this::updateOffset);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing rollListener before calling it means each listener fires at most once;
                // a cancelled run never fires it.
                if (!cancelled && rollListener != null) {
                    RollEndListener listener = rollListener;
                    rollListener = null;
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }
        });

    }


    private int content;
    private int value;

    private RollEndListener rollListener;

    /**
     * Runs from 0 to 1 and serves as a progress fraction; updateOffset() maps it onto
     * startOffset..endOffset.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private int offsetY;
    private int startOffset;
    private int endOffset;
    private boolean cancelled;

    private void drawCells(Canvas canvas) {
        final float cellHeight = getMeasuredHeight();
        if (cellHeight == 0) {
            return;
        }
        // Draws only about four cells around the visible one; with height 100 and offsetY -500,
        // start is floor(5)-1=4 and end is 7.
        int start = Math.max(0, (int) Math.floor(-offsetY / cellHeight) - 1);
        int end = Math.min(cells.size() - 1, start + 3);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Shifts the baseline so the glyphs are centred vertically on each cell's midpoint.
        final float offset = (fm.descent - fm.ascent) / 2 - fm.descent;

        for (int i = start; i <= end; i++) {
            String cellText = cells.get(i);
            float cellX = 0f;


            // A single-digit value is centred in one cell; otherwise one-digit texts sit in the
            // second cell and two-digit texts straddle both cells.
            if (String.valueOf(value).length() == 1) {
                cellX = cellWidth / 2f;
            } else if (cellText.length() == 1) {
                cellX = cellWidth + cellWidth / 2f - 6;
            } else {
                cellX = cellWidth + 5;
            }


            canvas.drawText(cellText, cellX, getMeasuredHeight() * i + (getMeasuredHeight() / 2f) + offset, paint);
        }
    }

    private void updateOffset(ValueAnimator animation) {
        final float current = (Float) animation.getAnimatedValue();
        // Linear interpolation on the decelerated fraction; for example start 0, end -1000 and
        // fraction 0.5 give offsetY -500.
        offsetY = (int) (startOffset + ((float) endOffset - (float) startOffset) * current);
        postInvalidateOnAnimation();
    }

    private int offsetOf(int value) {
        // A number with no cell gives index -1, which yields a positive offset equal to one cell
        // height.
        int indexOf = cells.indexOf("" + value);
        return -getMeasuredHeight() * indexOf;
    }


    public void rollTo(int from, int to, int duration, RollEndListener listener) {
        // The new listener is stored before the old run is cancelled, so that cancel ends the old
        // run without calling it, and start() clears the cancelled flag again.
        rollListener = listener;
        if (animator.isRunning()) {
            animator.cancel();
        }
        setContent(from);
        endOffset = offsetOf(to);
        // value was just set to from by setContent(), so the roll starts exactly at the cell
        // already shown.
        startOffset = offsetOf(value);
        animator.setDuration(duration);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(0, offsetY);
        drawCells(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width grows with the number of digits in value, one cellWidth each.
        setMeasuredDimension(String.valueOf(value).length() * cellWidth, MeasureSpec.getSize(heightMeasureSpec));//设置滚动个数
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Offsets depend on the measured height, so a resize recomputes the resting position
        // unless a roll is in progress or value is not positive.
        if (this.value > 0 && !animator.isRunning()) {
            setContent(content);
        }
    }

    public void setContent(int content) {
        this.value = this.content = content;
        offsetY = offsetOf(this.content);
        // requestLayout() is needed because the digit count, and so the width, may change.
        requestLayout();
        postInvalidateOnAnimation();
    }

    public interface RollEndListener {
        void onEnd();
    }
}
