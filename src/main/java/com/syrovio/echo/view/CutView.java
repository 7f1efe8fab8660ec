/*
 * Handles touch one gesture at a time: ACTION_DOWN picks a mode from where the finger lands, and
 * ACTION_MOVE applies that mode to the shared matrix. Drawing, handle hits and bitmap hits all map
 * bitmap coordinates through that one matrix, so they follow any move, scale or rotation together.
 * Deleting, duplicating and selecting are left to the owner through OperationListener, which must
 * be set before a touch lands on the bitmap or a handle.
 */
package com.syrovio.echo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker on the editor's canvas. It covers the whole canvas and draws its bitmap at a matrix of
 * its own, first centred. It takes only touches on its bitmap or, in edit, on its handles, and
 * lets every other touch through to the views below. In edit it draws a frame with three handles:
 * delete at the top left, duplicate at the top right, and scale and rotate at the bottom right.
 */
public class CutView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(CutView cutView);

        void onTop(CutView cutView);
    }

    /**
     * mode records the gesture chosen at ACTION_DOWN; NONE means this view declined or only fired
     * a handle.
     */
    private static final int NONE = 0, DRAG = 1, TRANSFORM = 2;

    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius and the frame stroke scale with density: at density 2 that is 28 px and 4 px.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    private boolean inEdit;
    private OperationListener listener;
    private int mode = NONE;
    /**
     * lastX and lastY hold the finger at the previous event; for TRANSFORM, lastDistance and
     * lastAngle hold its distance and angle from the bitmap centre then.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public CutView(Context context) {
        super(context);
        handleRadius = 14 * getResources().getDisplayMetrics().density;
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centred once, at the first layout; later size changes keep where the user put it.
        if (oldw == 0 && bitmap != null) {
            // Shrinks to fit but never enlarges: a 64 px bitmap in a 720 px view keeps scale 1 and
            // is shifted (720-64)/2 = 328 px on both axes.
            float scale = Math.min(1f, Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] p = corners();
            framePaint.setColor(Color.WHITE);
            // Joins each corner to the next, with % 8 wrapping the fourth back to the first, so
            // the frame closes at any rotation.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
            }
            // The handle order matches the hit tests in onTouchEvent: corner 0 deletes, corner 1
            // calls onTop, and corner 2 transforms.
            drawHandle(canvas, p[0], p[1], Color.RED);
            drawHandle(canvas, p[2], p[3], Color.BLUE);
            drawHandle(canvas, p[4], p[5], Color.GREEN);
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, int color) {
        framePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Returning false lets the touch reach the views below.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                // Reset so that an earlier gesture's mode never carries over into this one.
                mode = NONE;
                // Handles are tested before the bitmap body, so a handle that overlaps the bitmap
                // wins. Delete and onTop act on the down itself and leave mode NONE.
                if (inEdit && near(p, 0, x, y)) {
                    listener.onDeleteClick();
                    return true;
                }
                if (inEdit && near(p, 2, x, y)) {
                    listener.onTop(this);
                    return true;
                }
                if (inEdit && near(p, 4, x, y)) {
                    mode = TRANSFORM;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                    // A body drag also reports selection, so the owner can put this sticker in
                    // edit.
                    listener.onEdit(this);
                } else {
                    // Off both the bitmap and the handles, the down is declined, so the rest of
                    // the gesture goes to a view below even though this view spans the canvas.
                    return false;
                }
                float[] c = center();
                // Distance and angle from the mapped centre are the baseline that the first MOVE
                // compares against.
                lastDistance = (float) Math.hypot(x - c[0], y - c[1]);
                lastAngle = angle(c, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Moves by the finger's step since the previous event; lastX and lastY are
                    // refreshed at the end of each handled event.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == TRANSFORM) {
                    c = center();
                    float distance = (float) Math.hypot(x - c[0], y - c[1]);
                    float angle = angle(c, x, y);
                    // Skips scaling while the previous distance is zero, which avoids dividing by
                    // zero.
                    if (lastDistance > 0) {
                        // Both scale and rotation pivot on the mapped centre, so the centre stays
                        // put. Dragging a corner from 32 to 64 px away from the centre scales by
                        // 64/32 = 2.
                        matrix.postScale(distance / lastDistance, distance / lastDistance, c[0], c[1]);
                    }
                    // A step across ±180 degrees gives a difference near ±360, which is visually
                    // the same small turn.
                    matrix.postRotate(angle - lastAngle, c[0], c[1]);
                    lastDistance = distance;
                    lastAngle = angle;
                }
                invalidate();
                break;
            default:
                // UP, CANCEL and other actions are taken only while this view owns a drag or
                // transform; the next DOWN resets mode.
                return mode != NONE;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** The bitmap's corners on the view, clockwise from the top left: x0, y0, ... x3, y3. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    private float[] center() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    private static float angle(float[] center, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0]));
    }

    private boolean near(float[] points, int i, float x, float y) {
        // i is the x index of a corner in the corners array (0, 2 or 4), with y at i + 1.
        return Math.hypot(points[i] - x, points[i + 1] - y) <= handleRadius;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // The touch is tested in bitmap coordinates through the inverse matrix, so the hit area is
        // the bitmap's whole rectangle at any rotation, transparent pixels included.
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }
}
