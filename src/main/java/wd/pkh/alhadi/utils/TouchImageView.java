/*
 * Zooms the image through its matrix between 1x and 3x and pans it while zoomed. Each touch goes
 * first to the scale and gesture detectors, whose callbacks call zoomBy, and then to the pan step.
 * scale mirrors the matrix's zoom, so panning and the double tap know whether the image is zoomed.
 */
package wd.pkh.alhadi.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch or a double tap and pans while zoomed. After each touch it
 * stores "ya" (zoomed) or "tidak" under "zoom" in the "Al-QUR'AN AL-HADI" preferences, then calls
 * the listener, which reads that value.
 */
public class TouchImageView extends ImageView {

    private static final String PREFS = "Al-QUR'AN AL-HADI";
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final Matrix matrix = new Matrix();
    private float scale = MIN_SCALE;
    private float lastX, lastY;
    private OnTouchImageViewListener listener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public interface OnTouchImageViewListener {
        void onMove();
    }

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom. When zoomed, the factor MIN_SCALE/scale returns the image to
                // 1x (scale 2.5 gives 0.4). At 1x the factor is 2, which zooms to 2x around the
                // tapped point.
                zoomBy((scale > MIN_SCALE ? MIN_SCALE : 2f) / scale, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.listener = listener;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the new scale. For example, 2.5 times a pinch factor of 1.5 is 3.75, which is
        // held at 3.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        if (target == MIN_SCALE) {
            // At 1x, any scaling and panning left in the matrix is dropped.
            matrix.reset();
        } else {
            // Scales by the allowed ratio rather than the raw factor. Going from 2.5 to 3, the
            // matrix grows by 1.2 around the focus point.
            matrix.postScale(target / scale, target / scale, focusX, focusY);
        }
        scale = target;
        // The image matrix applies only in MATRIX mode. Switching to FIT_XY at 1x makes the
        // unzoomed image fill the view again.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        if (scale == MIN_SCALE) {
            setScaleType(ScaleType.FIT_XY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > MIN_SCALE
                && !scaleDetector.isInProgress()) {
            // Runs only while zoomed and not mid-pinch. Because lastX and lastY advance on each
            // move, each move adds just its own delta.
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
            lastX = event.getX();
            lastY = event.getY();
        }
        // commit writes synchronously, so the listener called next reads the new value.
        getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("zoom", scale > MIN_SCALE ? "ya" : "tidak").commit();
        if (listener != null) {
            listener.onMove();
        }
        // Keeps the whole gesture, so a double tap or a pinch reaches the detectors; the flip view
        // around it still sees every touch.
        return true;
    }
}
