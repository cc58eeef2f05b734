/*
 * Shows the live preview of the device camera in a SurfaceView, using the legacy
 * android.hardware.Camera API. The surface callbacks drive the camera: surfaceCreated opens it,
 * surfaceChanged chooses a preview size and orientation and binds the preview to this surface, and
 * surfaceDestroyed stops and releases it. The preview itself only runs after startPreview is
 * called, and both preview methods do nothing while no camera is open.
 */
package com.velritix.basiccore.engine;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public final class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private Context context;

	private Camera camera;

	@SuppressWarnings("deprecation")
	public CameraView(Context inContext) {
		super(inContext);
		context = inContext;
		SurfaceHolder holder = getHolder();
		// Registers this view so the three surface callbacks below are called.
		holder.addCallback(this);
	}
	
	public final void startPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}
	
	public final void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if ( camera != null ) {
			Camera.Parameters params = camera.getParameters();
			final double ASPECT_TOLERANCE = 0.2;

			List<Camera.Size> sizeList = params.getSupportedPreviewSizes();

			if (width < height) {
				int tmp = width;
				width = height;
				height = tmp;
			}
			double desiredRatio = (double) width / (double) height;
			Camera.Size selectedSize = null;

			if (sizeList != null) {
				double minDiff = Double.MAX_VALUE;
				for (Camera.Size size : sizeList) {
					Log.d("GeCameraView", "Checking size " + size.width + "w " + size.height + "h");
					double actualRatio = (double) size.width / (double) size.height;
					if (Math.abs(actualRatio - desiredRatio) > ASPECT_TOLERANCE) continue;
					if (Math.abs(size.height - height) < minDiff) {
						selectedSize = size;
						minDiff = Math.abs(size.height - height);
					}																		
				}

				// Valores por defecto si no ajusta a la relacion de aspecto
				if (selectedSize == null) {
					minDiff = Double.MAX_VALUE;
					for (Camera.Size size : sizeList) {
						if (Math.abs(size.height - height) < minDiff) {
							selectedSize = size;
							minDiff = Math.abs(size.height - height);
						}
					}
				}
			}

			if ( selectedSize != null ) {
				try {
			        params.setPreviewSize(selectedSize.width, selectedSize.height);
	
			        // rotation is 90 in both cases; only the display orientation differs, 0 for
			        // landscape and 90 for portrait. Errors while applying are ignored, leaving
			        // the driver's settings.
			        if (GameEngine.isLandscape()) {
			        	params.set("orientation", "landscape");
						params.set("rotation", 90);
						camera.setDisplayOrientation(0);
			        } else {
			        	params.set("orientation", "portrait");
						params.set("rotation", 90);
			        	camera.setDisplayOrientation(90);
			        }
	
			        camera.setParameters(params);
				} catch (Exception e) {}
			}

			try {
				// Binding happens even when no size was chosen; a failure leaves the camera
				// without a display.
				camera.setPreviewDisplay(holder);
			} catch ( Exception e ) {}
		}
	}
	
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() gives the first back-facing camera or null when there is none; then
			// camera id 0 is tried on API level 9 and later. Any exception leaves camera null.
			camera = Camera.open();
            if (camera == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                    camera = Camera.open(0);
	
			}
		} catch ( Exception e ) {
			camera = null;
		}
	}
	
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing frees the camera for other apps, and nulling it makes the preview methods
		// no-ops.
		if (camera != null) {
			camera.stopPreview();			
			camera.release();
			camera = null;
		}
	}
}
