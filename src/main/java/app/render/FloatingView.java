/*
 * Base class for a draggable overlay window. attachView gets the WindowManager, builds
 * non-focusable, translucent, wrap-content layout params anchored at the top left, picks an
 * overlay window type by API level, restores savedX/savedY if set, and adds the given view.
 * Touches on this view go to a GestureDetector whose callbacks are this class. onDown records the
 * raw pointer position and onScroll moves the window by the pointer's movement since the last
 * event. attachView must run before any drag, because onScroll uses the window manager and params
 * it sets.
 */
package app.render;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

// 悬浮侧边栏View
public abstract class FloatingView extends FrameLayout implements GestureDetector.OnGestureListener {

    public final Context context;
    public GestureDetector gestureDetector;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    /**
     * Raw screen coordinates of the last pointer position, updated on each down and scroll, so
     * each move applies only the step since the previous event.
     */
    public float lastRawX;
    public float lastRawY;

    /**
     * -1 means no saved position, and attachView then leaves that offset at the layout params
     * default of 0.
     */
    public int savedX = -1;
    public int savedY = -1;

    public int savedWidth = -1;
    public int savedHeight = -1;

    public FloatingView(Context context) {
        super(context);
        this.context = context;
        gestureDetector = new GestureDetector(context, this);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        lastRawX = e.getRawX();
        lastRawY = e.getRawY();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float rawX = e2.getRawX();
        float rawY = e2.getRawY();

        // Deltas are taken from the previous event, not from the start of the gesture. For
        // example, a last X of 100 and a current X of 112.5 give dx 12.5, and the compound add
        // into the int x truncates it, so an x of 40 becomes 52.
        float dx = rawX - lastRawX;
        float dy = rawY - lastRawY;
        layoutParams.x += dx;
        layoutParams.y += dy;
        // Only this view's window layout is updated, so dragging moves a window only when
        // attachView was given this view.
        windowManager.updateViewLayout(FloatingView.this, layoutParams);
        lastRawX = rawX;
        lastRawY = rawY;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes through the detector, and the detector's result becomes this view's
        // result.
        return gestureDetector.onTouchEvent(event);
    }

    public void attachView(View attachedView) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int type = 0;
        // O and above use TYPE_APPLICATION_OVERLAY. The next branch, SDK above N but below O,
        // covers only API 25 with TYPE_PHONE. N and below use TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams = new WindowManager.LayoutParams(type);
        // The window takes no focus, so keys go to the app behind, and touches outside it arrive as
        // ACTION_OUTSIDE.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // TOP|LEFT gravity makes x and y offsets from the screen's top-left corner, so the drag
        // deltas add to them directly.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        if (savedX != -1)
            layoutParams.x = savedX;
        if (savedY != -1)
            layoutParams.y = savedY;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        windowManager.addView(attachedView, layoutParams);
    }
}
