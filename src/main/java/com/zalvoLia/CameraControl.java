/*
 * Drives the legacy android.hardware.Camera through two state machines that each Trick call
 * advances by one step: stg for preview and closing, and stg_shutter for taking a picture. Init
 * registers the "Shutter" and "ShutterInSide" actions with the Action singleton. Their requests
 * start a capture, and the JPEG callback ends it, then either writes the image and replies with
 * its path or replies with no data. ActionCall records which action started the current capture,
 * so the callback knows which reply to send. SetVideoViewID and HaveTagCamera must come before
 * SetPreview, which needs the view's holder and the camera flag.
 */
package com.zalvoLia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

public class CameraControl {
    /**
     * One enum serves both stg and stg_shutter, and each machine uses only some of its values.
     */
    public enum CAMARA_CONTROL_STATE_E {
        SHUTTER_CAMERA_INIT_E,
        CAMERA_CHECK_E,
        CAMERA_STATE_IDLE_E,
        CAMERA_START_PREIVEW_E,
        CAMERA_START_SHUTTER_E,
        CAMERA_STATE_TAKE_PICTURE_E,
        CAMERA_VIDEO_PREIVEW_E,
        CAMERA_VIDEO_STOP_PREIVEW_E,
        CAMERA_STATE_WAIT_PIC_E,
        CAMERA_STATE_CLOSE_E,
        CAMERA_STATE_RELEASE_E,
        PUSH_FILE_TO_SERVER,
        PICTURE_ERROR_E,
        CAMERA_STATE_NOT_FOUND_E,
        CAMERA_STATE_ERROR_E,
        SHUTTER_DONE_E,
        CAMERA_START_PREVIEW_NOT_SHOW
    }

    private Camera camera;
    private CAMARA_CONTROL_STATE_E stg=CAMARA_CONTROL_STATE_E.SHUTTER_CAMERA_INIT_E;
    /**
     * Runs apart from stg, so a capture can go on while the preview state stays where it is.
     */
    private CAMARA_CONTROL_STATE_E stg_shutter=CAMARA_CONTROL_STATE_E.SHUTTER_CAMERA_INIT_E;
    /**
     * -1 means no back-facing camera has been found.
     */
    private int cameraId = -1;
    /**
     * Number of Trick ticks allowed in CAMERA_STATE_WAIT_PIC_E before the capture counts as
     * failed.
     */
    private int count_down=1;
    private int rotation = 180;
    private boolean isOK = false;
    private String last_file_name = "";
    private VideoView CameraOut = null;
    private SurfaceControl surface_ctl=null;
    private SurfaceHolder holder=null;

    public CAMARA_CONTROL_STATE_E get_stg() {
        return CAMARA_CONTROL_STATE_E.CAMERA_STATE_IDLE_E;
    }

    /**
     * Registers the surface callback, then opens and locks the camera. If opening fails, the error
     * is logged and the state still moves to CAMERA_START_PREIVEW_E, returning true. CameraOut
     * must already be set, because getHolder is called on it.
     */
    public boolean SetPreview() {
        if (this.CameraAvailable() == true && this.haveCamera == true) {
            this.surface_ctl = new SurfaceControl();
            holder = CameraOut.getHolder();
            holder.addCallback(this.surface_ctl);
            try {
                this.camera = Camera.open(cameraId);

                this.camera.getParameters();
                this.camera.lock();
            }
            catch (RuntimeException re) {
                Log.v("CAMERA", "Could not initialize the Camera");
                re.printStackTrace();
            }
            stg = CAMARA_CONTROL_STATE_E.CAMERA_START_PREIVEW_E;
            return true;
        }
        return false;
    }

    /**
     * Uses the holder from SetPreview. Orientation and display must be set before startPreview.
     * Any failure is only logged.
     */
    public void onPreview()
    {
            if (this.haveCamera == true) {
                try {
                    this.camera.setDisplayOrientation(this.rotation);
                    this.camera.setPreviewDisplay(holder);
                    this.camera.startPreview();
                } catch (Exception ex) {
                    Log.v("CAMERA", Log.getStackTraceString(ex));
                }
            }
    }

    public boolean CameraAvailable() {
        return false;
    }

    /**
     * isOK turns true when stg passes through a close or release state, and false again when a new
     * capture starts.
     */
    public boolean DONE() {
        return this.isOK;
    }

    public void AddTextIntoImage() {
    }

    /**
     * One tick of both machines: stg first, then stg_shutter. States with no case here, such as
     * idle, video preview or error, stay as they are until outside code changes them.
     */
    public void Trick() {
        switch (this.stg) {
            case SHUTTER_CAMERA_INIT_E:
                this.cameraId = -1;
                this.stg = CAMARA_CONTROL_STATE_E.SHUTTER_CAMERA_INIT_E;
                break;
            case CAMERA_CHECK_E:
                cameraId = -1;
                int numberOfCameras = Camera.getNumberOfCameras();
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    // The first back-facing camera found is used and any others are ignored.
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        Log.v("CAMERA", "Camera found " + i);
                        cameraId = i;
                        break;
                    }
                }
                Log.v("CAMERA", " cameraId " + cameraId);
                this.stg = CAMARA_CONTROL_STATE_E.CAMERA_STATE_IDLE_E;
                // No back camera means error instead of idle.
                if (cameraId == -1) this.stg = CAMARA_CONTROL_STATE_E.CAMERA_STATE_ERROR_E;
                break;
            case CAMERA_START_PREIVEW_E:
                try {
                    Log.v("CAMERA", "cameraId = " + cameraId);
                    // Preview counts as running as soon as a VideoView is attached; the camera
                    // itself is not touched in this step.
                    if (this.CameraOut != null) {
                        this.stg = CAMARA_CONTROL_STATE_E.CAMERA_VIDEO_PREIVEW_E;
                    } else {
                        this.stg = CAMARA_CONTROL_STATE_E.CAMERA_STATE_ERROR_E;
                    }
                }
                catch (RuntimeException re) {
                    Log.v("CAMERA", "Could not initialize the Camera");
                    re.printStackTrace();
                    this.stg = CAMARA_CONTROL_STATE_E.CAMERA_STATE_ERROR_E;
                }
                break;
            case CAMERA_START_PREVIEW_NOT_SHOW:
                this.isOK = false;
                this.count_down = 1;
                break;
            case CAMERA_VIDEO_STOP_PREIVEW_E:
                this.camera.unlock();
                this.camera.stopPreview();
                break;
            case CAMERA_STATE_CLOSE_E:
                Log.v("CAMERA", "Close and Add text to Image.");
                AddTextIntoImage();
                this.stg = CAMARA_CONTROL_STATE_E.PUSH_FILE_TO_SERVER;
                this.isOK = true;
                break;
            case CAMERA_STATE_RELEASE_E:
                Log.v("CAMERA", "Close and Add text to Image.");
                this.camera.stopPreview();

                AddTextIntoImage();
                this.stg = CAMARA_CONTROL_STATE_E.PUSH_FILE_TO_SERVER;
                this.isOK = true;
                break;
            case PUSH_FILE_TO_SERVER: {
                // stg leaves PUSH_FILE_TO_SERVER before Push runs, so Push runs once per close.
                this.stg = CAMARA_CONTROL_STATE_E.CAMERA_STATE_IDLE_E;
                Push();
            }            break;
        }
        switch (this.stg_shutter) {
            case CAMERA_START_SHUTTER_E:
                this.isOK=false;
                // count_down=2 allows two waiting ticks: WAIT_PIC lowers it 2→1 and then 1→0, and
                // the third waiting tick switches to PICTURE_ERROR_E unless the callback has
                // already set SHUTTER_DONE_E.
                this.count_down=2;

                try {
                    Log.v("CAMERA", "Open and start.");
                    this.stg_shutter = CAMARA_CONTROL_STATE_E.CAMERA_STATE_TAKE_PICTURE_E;
                }
                catch (Exception ex) {
                    Log.v("CAMERA", "Error2 ", ex);
                    this.stg_shutter = CAMARA_CONTROL_STATE_E.CAMERA_STATE_ERROR_E;
                }
                break;
            case CAMERA_STATE_TAKE_PICTURE_E:
                try {
                    Log.v("CAMERA", "Shutter.");
                    // The state is set before takePicture, so a callback that arrives later moves
                    // it to SHUTTER_DONE_E and is not overwritten by WAIT_PIC.
                    this.stg_shutter = CAMARA_CONTROL_STATE_E.CAMERA_STATE_WAIT_PIC_E;
                    this.camera.takePicture(null, null, mPictureCallback);
                } catch (Exception ex) {
                    Log.v("CAMERA", "Error2 ", ex);
                    this.stg_shutter = CAMARA_CONTROL_STATE_E.CAMERA_STATE_ERROR_E;
                }
                break;
            case CAMERA_STATE_WAIT_PIC_E:
                Log.v("CAMERA", "Wait pic.");
                if(this.count_down<=0) this.stg_shutter = CAMARA_CONTROL_STATE_E.PICTURE_ERROR_E;
                else this.count_down--;
                break;
            case SHUTTER_DONE_E:
                camera.stopPreview();
                break;
        }
    }

    public void SetVideoViewID(VideoView v) {
        this.CameraOut = v;
    }

    /**
     * Returns a new bitmap rotated about the origin with filtering; the size comes from the
     * rotated bounds, so a w×h source turned 90 degrees gives h×w.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * haveCamera gates both SetPreview and onPreview.
     */
    public void HaveTagCamera() {
        this.haveCamera = true;
    }

    public void CameraExit() {
        if (this.haveCamera == true) {
            this.haveCamera = false;
        }
    }

    private boolean haveCamera = false;
    private String outfile = "";
    /**
     * The capture starts only while stg is in video preview. Otherwise the "EventCamera" event is
     * raised and nothing is taken, though outfile and instance_id are still stored.
     */
    public void Shutter(int inst_id, String str) {
        this.outfile = str;
        this.instance_id = inst_id;

        if(this.stg==CAMARA_CONTROL_STATE_E.CAMERA_VIDEO_PREIVEW_E) {
            this.stg_shutter = CAMARA_CONTROL_STATE_E.CAMERA_START_SHUTTER_E;
        } else {
            EventTag.getInstance().EventEvaluate("EventCamera");
        }
    }

    /**
     * Starts a capture whatever stg is; used by the ShutterInSide action.
     */
    public void Shutter() {
        this.stg_shutter = CAMARA_CONTROL_STATE_E.CAMERA_START_SHUTTER_E;
    }

    private int instance_id=0;
    /**
     * 0 = no action waiting, 1 = "Shutter" (write the file and reply with its path), 2 =
     * "ShutterInSide" (reply with no data). The picture callback sets it back to 0.
     */
    private int ActionCall = 0;

    /**
     * Used as the JPEG callback of takePicture. Null data leaves stg_shutter in WAIT_PIC, so the
     * countdown later ends in PICTURE_ERROR_E.
     */
    Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] imageData, Camera camera) {
            Log.v("CAMERA", "Here in jpeg Callback");

            if (imageData != null) {

                CameraControl.this.stg_shutter=CAMARA_CONTROL_STATE_E.SHUTTER_DONE_E;
                if (CameraControl.this.ActionCall == 1) {
                    Utility.WriteFile(CameraControl.this.outfile, imageData);
                    Map<String, String> ret = new HashMap<String, String>();
                    ret.put("File", CameraControl.this.outfile);
                    // The reply goes to the "Shutter" listener's OnReply, which raises
                    // "EventActionOk" for the act.inst_id that Action.ACTION set when the request
                    // came in.
                    Action.getInstance().ActionReply("Shutter", ret);
                }
                if (CameraControl.this.ActionCall == 2) {
                    Action.getInstance().ActionReply("ShutterInSide", null);
                }
                CameraControl.this.ActionCall=0;
            }
        }
    };

    /**
     * Must run after Action.Init, because ActionAddListener needs the list it creates.
     */
    public void Init()
    {
        // One argument, the output file path, so Action.Act waits for ACTION to supply it before
        // OnRequest runs.
        Action.getInstance().ActionAddListener("Shutter", 1, new Action.ActInterfaceEvent() {

            @Override
            public void OnReply(ActInterface act, Map<String, String> val) {
                Log.v("CAMERA", "Shutter out file " + val.get("File"));
                EventTag.getInstance().EventEvaluate("EventActionOk", act.inst_id);
            }

            @Override
            public void OnRequest(ActInterface act, String[] var) {
                Log.v("CAMERA", "Shutter save file " + var[0]);
                CameraControl.this.ActionCall=1;
                CameraControl.getInstance().Shutter(act.inst_id, var[0]);
            }
        });

        // Zero arguments, so Action.Act calls OnRequest as soon as the word is parsed, with a null
        // array.
        Action.getInstance().ActionAddListener("ShutterInSide", 0, new Action.ActInterfaceEvent() {

            @Override
            public void OnReply(ActInterface act, Map<String, String> val) {
                Log.v("CAMERA", "ShutterInSide OK");
                // Moving stg to close means the next Trick runs AddTextIntoImage, goes to
                // PUSH_FILE_TO_SERVER and sets isOK.
                CameraControl.this.stg = CAMARA_CONTROL_STATE_E.CAMERA_STATE_CLOSE_E;
            }

            @Override
            public void OnRequest(ActInterface act, String[] var) {
                Log.v("CAMERA", "ShutterInSide.");

                CameraControl.this.ActionCall=2;
                CameraControl.getInstance().Shutter();
            }
        });
    }

    private static class staticCameraControl {
        private static final CameraControl instance = new CameraControl();
    }

    public static CameraControl getInstance()
    {
        return staticCameraControl.instance;
    }

    private int ShutterCount = 0;
    private int task_id_push = -1;
    /**
     * Only logs when the camera is reported unavailable.
     */
    public void Push() {
        boolean ok = this.CameraAvailable();
        if (!ok) {
            Log.v("CAMERA", "Camera not plug!.");
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounding by adding 0.5 before truncating: 7
     * dp at density 2.75 gives 19.25 + 0.5 = 19.75, which becomes 19.
     */
    public int convertToPixels(Context context, int nDP)
    {
        final float conversionScale = context.getResources().getDisplayMetrics().density;

        return (int) ((nDP * conversionScale) + 0.5f) ;
    }
}
