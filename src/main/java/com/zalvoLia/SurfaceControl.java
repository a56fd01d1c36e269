/*
 * Handles surface callbacks by logging each change and starting the camera preview once the
 * surface exists.
 */
package com.zalvoLia;

import android.util.Log;
import android.view.SurfaceHolder;

public class SurfaceControl implements SurfaceHolder.Callback{
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		Log.v("CAMERA", "surfaceChanged");
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		Log.v("CAMERA", "surfaceDestroyed");
	}
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		Log.v("CAMERA", "in surfaceCreated");
		// A preview failure is logged and printed here rather than thrown back to the surface
		// holder.
		try{
			CameraControl.getInstance().onPreview();
		}catch(Exception ex){
			Log.v("CAMERA", "Could not start the preview");
			ex.printStackTrace();
		}
	}
}
