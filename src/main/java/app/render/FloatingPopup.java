package app.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tx.professional.R;

/**
 * Floating button shown while the push runs in the background. A tap opens or closes its popup of
 * items; a drag moves it. The views of its own layout are not clickable, so the drag reaches
 * FloatingView.
 */
public class FloatingPopup extends FloatingView {

    /** True while the button is added to the window manager. */
    public boolean attached = false;

    private PopupWindow popupWindow;
    private View popupView;

    public FloatingPopup(Context context, int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this);
    }

    public void setPopupWindow(int layoutId) {
        popupView = LayoutInflater.from(context).inflate(layoutId, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View getPopupView() {
        return popupView;
    }

    public void setOnPopupItemClickListener(View.OnClickListener listener) {
        popupView.findViewById(R.id.btn_return).setOnClickListener(listener);
        popupView.findViewById(R.id.btn_camera).setOnClickListener(listener);
        popupView.findViewById(R.id.btn_close).setOnClickListener(listener);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(this);
        }
        return true;
    }

    /**
     * Closes the popup and removes the button from the window manager.
     */
    public void detach() {
        popupWindow.dismiss();
        windowManager.removeView(this);
        attached = false;
    }
}
