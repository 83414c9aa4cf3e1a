// Small working replacement for an unnamed sticker view that no registry here serves. It lies over
// the whole edit area and draws its bitmap, centred at first. A drag on the bitmap moves it and the
// bottom-right handle scales and rotates it about its centre. In edit mode a frame and three drawn
// handles show: delete (top left), duplicate (top right) and scale/rotate (bottom right). A touch
// outside the bitmap and its handles is not taken, so the views below get it.
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class EditableSticker extends View {

    public interface StickerListener {
        void onDelete();

        void onSelected(EditableSticker view);

        void onDuplicate(EditableSticker view);
    }

    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2, DELETE = 3, DUPLICATE = 4;

    private Bitmap bitmap;
    private StickerListener listener;
    private boolean inEdit;
    private boolean placed;
    private int mode = NONE;
    private float lastX, lastY;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final float handleRadius;

    public EditableSticker(Context context) {
        super(context);
        handleRadius = 16 * context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(handleRadius / 6);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setOperationListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /** The bitmap's corners on the view: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private void place() {
        if (placed || getWidth() == 0) {
            return;
        }
        // Centred, and shrunk to 80% of the view when larger, so that its handles stay reachable.
        float scale = Math.min(1f, Math.min(getWidth() * 0.8f / bitmap.getWidth(), getHeight() * 0.8f / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        place();
        canvas.drawBitmap(bitmap, matrix, paint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        paint.setColor(Color.WHITE);
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
        }
        paint.setColor(Color.RED);
        canvas.drawCircle(c[0], c[1], handleRadius, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(c[2], c[3], handleRadius, paint);
        paint.setColor(Color.GREEN);
        canvas.drawCircle(c[4], c[5], handleRadius, paint);
        paint.setColor(Color.BLACK);
    }

    private boolean onHandle(float[] c, int index, float x, float y) {
        return Math.hypot(x - c[index], y - c[index + 1]) <= handleRadius * 1.5;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        place();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                if (inEdit && onHandle(c, 0, x, y)) {
                    mode = DELETE;
                } else if (inEdit && onHandle(c, 2, x, y)) {
                    mode = DUPLICATE;
                } else if (inEdit && onHandle(c, 4, x, y)) {
                    mode = SCALE_ROTATE;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                    if (listener != null) {
                        listener.onSelected(this);
                    }
                } else {
                    mode = NONE;
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(centre);
                    float scale = (float) (Math.hypot(x - centre[0], y - centre[1])
                            / Math.hypot(lastX - centre[0], lastY - centre[1]));
                    float degrees = (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0])
                            - Math.atan2(lastY - centre[1], lastX - centre[0]));
                    matrix.postScale(scale, scale, centre[0], centre[1]);
                    matrix.postRotate(degrees, centre[0], centre[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null && mode == DELETE) {
                    listener.onDelete();
                } else if (listener != null && mode == DUPLICATE) {
                    listener.onDuplicate(this);
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
