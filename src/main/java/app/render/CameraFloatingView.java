package app.render;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Floating window with the camera preview, shown over other apps while the screen is pushed. The
 * callers release camera and unregister receiver when they are done with the view.
 */
public class CameraFloatingView extends FloatingView implements TextureView.SurfaceTextureListener {

    public Camera camera;
    public BroadcastReceiver receiver;

    private final TextureView preview;
    private int cameraId;

    public CameraFloatingView(Context context) {
        super(context);
        preview = new TextureView(context);
        preview.setSurfaceTextureListener(this);
        addView(preview);
    }

    /**
     * Opens the front camera, or the first one, and shows its preview at savedX/savedY, sized
     * savedWidth×savedHeight when both are set. False when there is no camera or it cannot be opened.
     */
    public boolean openCamera() {
        if (camera == null) {
            if (Camera.getNumberOfCameras() == 0) {
                return false;
            }
            cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                // In use by another app, or the permission is missing.
                return false;
            }
        }
        if (savedWidth != -1 && savedHeight != -1) {
            preview.setLayoutParams(new FrameLayout.LayoutParams(savedWidth, savedHeight));
        }
        attachView(this);
        updateDisplayOrientation();
        // The preview must turn with the screen, so rotations are listened for while it shows.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateDisplayOrientation();
                }
            };
        }
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        if (preview.isAvailable()) {
            onSurfaceTextureAvailable(preview.getSurfaceTexture(), preview.getWidth(), preview.getHeight());
        }
        return true;
    }

    /**
     * Stops the preview and removes the window; the camera stays open until the caller releases it.
     */
    public void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
        windowManager.removeView(this);
    }

    private void updateDisplayOrientation() {
        if (camera == null || windowManager == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (camera != null) {
            camera.stopPreview();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
