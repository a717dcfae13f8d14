// Stand-in for com.simplify.ink.InkView, the signature pad (the versions served lack
// isViewEmpty()). A small working view: it records the strokes drawn on it by touch, draws them,
// and answers isViewEmpty(), clear() and getBitmap(backgroundColor), the members the app calls.
package com.simplify.ink;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class InkView extends View {

    private static final float STROKE_WIDTH_DP = 3f;

    private final List<Path> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path currentStroke;

    public InkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                currentStroke = new Path();
                currentStroke.moveTo(x, y);
                // A tap leaves a dot.
                currentStroke.lineTo(x + 0.1f, y);
                strokes.add(currentStroke);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke == null) return false;
                for (int i = 0; i < event.getHistorySize(); i++) {
                    currentStroke.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                currentStroke.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke == null) return false;
                currentStroke.lineTo(x, y);
                currentStroke = null;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
    }

    /** True while no stroke has been drawn since creation or the last clear(). */
    public boolean isViewEmpty() {
        return strokes.isEmpty();
    }

    public void clear() {
        strokes.clear();
        currentStroke = null;
        invalidate();
    }

    /** The strokes drawn on the given background colour, at the view's size. */
    public Bitmap getBitmap(int backgroundColor) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
        return bitmap;
    }
}
