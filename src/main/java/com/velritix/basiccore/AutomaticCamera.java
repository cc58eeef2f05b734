package com.velritix.basiccore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

/**
 * Activity that opens the camera once its surface exists, waits photoDelay ms after the preview
 * starts, takes one picture and saves it to the filename extra. Returns RESULT_OK after any
 * capture attempt, even if saving failed, and RESULT_CANCELED when setup fails.
 */
public class AutomaticCamera extends Activity implements SurfaceHolder.Callback {
	
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private boolean previewStarted = false;
	private Camera camera;
	
	private Context context;
	private String filename = null;
	private String flashMode = null;
	private int photoDelay = 2000;
	private int quality = 100;
	private Resources resources = null;

	private void setCanceledResult() {
		Intent intent = getIntent();
		setResult(Activity.RESULT_CANCELED, intent);
	}
	
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        	File file = new File(filename);
    		try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        	
        		FileOutputStream out = new FileOutputStream(file);
        		
        		// The extension is matched case-insensitively; a name without .jpg, .jpeg or .png
        		// writes nothing, yet the stream is still created, leaving an empty file.
        		if (filename.toLowerCase(Locale.US).endsWith(".jpg") || filename.toLowerCase(Locale.US).endsWith(".jpeg")) {
        			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        		} else if (filename.toLowerCase(Locale.US).endsWith(".png")) {
        			// PNG is lossless, so quality has no effect on it.
        			bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        		}
        		
    		    Toast.makeText(context, resources.getString(R.string.photo_saved), Toast.LENGTH_LONG).show();
    		} catch (Exception e) {
	            Toast.makeText(context, resources.getString(R.string.error_saving_photo) + " - " + e.getMessage(), Toast.LENGTH_LONG).show();
    		}

    		// The camera is released in the callback, after the picture data has arrived, and the
    		// activity finishes with RESULT_OK whether or not saving succeeded.
    		camera.stopPreview(); 
            camera.release();
            Intent intent = getIntent();
            setResult(Activity.RESULT_OK, intent);
            finish();
	    }
	};
	
	private Handler handler = new Handler();
	private Runnable captureRunnable = new Runnable() {
	    @Override
		public void run() {
	        camera.takePicture(null, null, null, pictureCallback);
		    Toast.makeText(context, resources.getString(R.string.taking_photo), Toast.LENGTH_LONG).show();
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.autocamera);

	    context = this;
	    resources = this.getResources();

	    Intent intent = getIntent();
	    // A missing filename cancels at once. A missing quality or delay cancels too, but a
	    // non-numeric value makes parseInt throw, which is not caught here.
	    filename = intent.getStringExtra("com.velritix.basic.AutoCamera.Filename");
	    
	    if (filename == null) {
			setCanceledResult();
		    finish();
	    } else {
		    flashMode = intent.getStringExtra("com.velritix.basic.AutoCamera.FlashMode");

		    if (flashMode == null) {
		    	// With no flash extra the mode is AUTO; a given value is upper-cased, so "on"
		    	// means ON.
		    	flashMode = "AUTO";
		    } else {
		    	flashMode = flashMode.toUpperCase(Locale.US);
		    }
		    
		    String quality_string = intent.getStringExtra("com.velritix.basic.AutoCamera.Quality");
		    if (quality_string != null) {
		    	quality  = Integer.parseInt(quality_string);
		    } else {
				setCanceledResult();
			    finish();

			    return;
		    }

		    String photoDelay_string = intent.getStringExtra("com.velritix.basic.AutoCamera.PhotoDelay");
		    if (photoDelay_string != null) {
		    	photoDelay  = Integer.parseInt(photoDelay_string);
		    } else {
				setCanceledResult();
			    finish();

			    return;
		    }

		    previewStarted = false;
		    camera = null;
		    
		    surfaceView = (SurfaceView) this.findViewById(R.id.surface_camera);
	        surfaceHolder = surfaceView.getHolder();
	        surfaceHolder.addCallback(this);
	        // Before API 11, the preview surface needs the push-buffer type; later versions set it
	        // on their own.
	        if (Build.VERSION.SDK_INT < 11) {
	        	surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	        }
	    }
    }
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height ) {
		// surfaceChanged can fire several times; this guard keeps the preview and the delayed
		// capture from being set up twice.
		if (previewStarted) {
			return;
		}
		
		if (camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
				// Uses the first listed preview size and assumes the list is not empty; an empty
				// list throws and takes the cancel path below.
				Camera.Size size = supportedPreviewSizes.get(0);
				parameters.setPreviewSize(size.width, size.height);
				camera.setParameters(parameters);
				
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception e) {
	            Log.e("AutomaticCamera", "surfaceChanged - " + e.toString());
	            Toast.makeText(context, resources.getString(R.string.error_camera_preview) + " - " + e.getMessage(), Toast.LENGTH_LONG).show();
	            
	            camera.release();
	            camera = null;
				setCanceledResult();
			    finish();

	            return;
			}
			
			// Removing any pending capture first means at most one capture is ever queued.
			handler.removeCallbacks(captureRunnable);
            handler.postDelayed(captureRunnable, photoDelay);
            
			previewStarted = true;
		}
    }
    
	@Override
    public void surfaceCreated(SurfaceHolder holder) {
	    try {
	    	camera = Camera.open();
	    	// open() gives null on a device with no back-facing camera.
	    	if (camera == null)
	    		throw new RuntimeException("no back-facing camera");
	    } catch (Exception e) {
            Toast.makeText(context, resources.getString(R.string.could_not_open_camera) + " - " + e.getMessage(), Toast.LENGTH_LONG).show();
            
            camera = null;
			setCanceledResult();
		    finish();

            return;
	    }
	    
		try {
            Camera.Parameters parameters = camera.getParameters();
            
        	// Any value other than ON, OFF or AUTO leaves the camera's own flash setting
        	// unchanged.
        	if (flashMode.equals("ON")) {
        		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        	} else if (flashMode.equals("OFF")) {
        		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        	} else if (flashMode.equals("AUTO")) {
        		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        	}

            // These string keys go straight to the driver; a device that rejects them fails in
            // setParameters and the activity cancels.
            parameters.set("focus-mode", "infinity");
            parameters.set("jpeg-quality", "100");
            
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            
            // Returning here skips the release and cancel steps below, which run only after a
            // parameter error.
            return;
		} catch (Exception e) {
            Log.e("AutomaticCamera", "surfaceCreated - " + e.toString());
            Toast.makeText(context, resources.getString(R.string.bad_camera_parameters) + " - " + e.getMessage(), Toast.LENGTH_LONG).show();
		} 
		
		camera.release();
        camera = null;
		setCanceledResult();
	    finish();
    }

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A capture still pending is dropped and the camera let go; a new surface opens the camera
		// and starts the preview and the delayed capture again.
		handler.removeCallbacks(captureRunnable);
		if (camera != null) {
			camera.release();
			camera = null;
		}
		previewStarted = false;
	}
}
