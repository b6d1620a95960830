/*
 * A TextView that, after its normal text drawing, draws a horizontal stroke across its vertical
 * middle, giving a strike-through look in the oldprice color resource with a width of 5 set once
 * at construction.
 */
package ucar.app.widget.textView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import ucar.app.R;

/**
 * 显示删除线的TextView
 */
public class LineTextView extends TextView {
    private int lineColor;
    private int lineWidth;
    private Paint linePaint;

    public LineTextView(Context context) {
        this(context, null);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        lineColor = getResources().getColor(R.color.oldprice); // 纯色
        lineWidth = 5;

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first so that the line is painted on top of it.
        super.onDraw(canvas);

        // The line runs from minus the left padding to the full width; integer division sets its
        // y, so a height of 41 puts it at 20.
        canvas.drawLine(-getPaddingLeft(), getHeight() / 2, getWidth(),getHeight() / 2,linePaint);
    }
}
