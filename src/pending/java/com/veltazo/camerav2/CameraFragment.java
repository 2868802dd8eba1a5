/*
 * A camera screen fragment that extends the material camera library's fragment and carries out the
 * CameraView operations on its inherited mCamera and preview frame. Calls arrive through
 * CameraPresenter. Most methods first check mCamera for null and catch runtime errors from the
 * camera driver. Settings follow one pattern: read the camera's Parameters, change them, then
 * write them back with setParameters. Picture size and camera switches stop the preview, call the
 * inherited change and restart it.
 */
package com.veltazo.camerav2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.common.collect.Lists;
import com.veltazo.R;
import com.veltazo.architecture.PresenterInterface;

import java.util.List;

public class CameraFragment extends com.afollestad.materialcamera.internal.CameraFragment implements CameraView {

    private CameraPresenter presenter;
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_v2, container, false);
    }

    @Override
    public void changeColorCamera(int exposure) {
        // The value is applied only when the device supports compensation (max above 0) and the
        // value lies in min..max. With a range of -3..3, a request of 5 is silently ignored.
        Camera.Parameters params = mCamera.getParameters();
        int minExposure = params.getMinExposureCompensation();
        int maxExposure = params.getMaxExposureCompensation();
        if (maxExposure > 0){
            //  Check the limit before using the new value
            if (exposure <= maxExposure && exposure >= minExposure) {
                params.setExposureCompensation(exposure);
                mCamera.setParameters(params);
            }
        }
    }

    @Override
    public void getExposureCompensationCamera() {
        // Stores the supported range under "min_exp_com" and "max_exp_com" in "MY_SHARED_PREF", as
        // two separate edits that apply asynchronously.
        sharedPreferences = getActivity().getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        Camera.Parameters params = mCamera.getParameters();
        int minExposure = params.getMinExposureCompensation();
        int maxExposure = params.getMaxExposureCompensation();
        sharedPreferences.edit().putInt("min_exp_com", minExposure).apply();
        sharedPreferences.edit().putInt("max_exp_com", maxExposure).apply();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // hide flash button
        view.findViewById(R.id.flash).setVisibility(View.GONE);
    }

    @Override
    protected void setupFlashMode() {
        // Both branches hide the button. The icon is still chosen: mode 2 shows auto, 1 shows on,
        // anything else shows off.
        if (mInterface.shouldHideFlash()) {
            mButtonFlash.setVisibility(View.GONE);
        } else {
            mButtonFlash.setVisibility(View.GONE);
            int img;
            switch (mInterface.getFlashMode()) {
                default:
                    img = mInterface.iconFlashOff();
                    break;
                case 2:
                    img = mInterface.iconFlashAuto();
                    break;
                case 1:
                    img = mInterface.iconFlashOn();
                    break;
            }
            setImageRes(mButtonFlash, img);
        }
    }

    @Override
    public void takePhoto() {
        takeStillshot();
    }

    @Override
    public void focus(MotionEvent event) {
        if (mCamera!=null) {
            // Cancels any running autofocus, puts a 20 px area around the tap with weight 10 in
            // auto focus mode, then starts a new autofocus pass whose callback only logs.
            mCamera.cancelAutoFocus();
            Rect focusRect = calculateTapArea( event.getX(), event.getY(), 1f );
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            parameters.setFocusAreas( Lists.newArrayList( new Camera.Area( focusRect, 10 ) ) );
            mCamera.setParameters(parameters);
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    Log.d("CameraFragment","onAutoFocus");
                }
            });
        }
    }

    @Override
    public void lesserZoom() {
        if (mCamera!=null) {
            if (mCamera.getParameters().isZoomSupported()){
                // Zoom moves in steps of 2 and never goes below 0 going down, so zoom 3 becomes 1
                // and zoom 2 becomes 0.
                if (mCamera.getParameters().getZoom()-2>=0) {
                    try {
                        Camera.Parameters param = mCamera.getParameters();
                        param.setZoom(mCamera.getParameters().getZoom() - 2);
                        mCamera.setParameters(param);
                    } catch (RuntimeException e) {
                        Log.d("CameraFragment", "lesserZoom" + e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void moreZoom() {
        if (mCamera!=null) {
            if (mCamera.getParameters().isZoomSupported()){
                // The check is strict, so a step happens only when zoom + 2 is below the max. With
                // max 30, zoom 27 steps to 29, but zoom 28 stays put.
                if (mCamera.getParameters().getMaxZoom()>mCamera.getParameters().getZoom()+2) {
                    try {
                        Camera.Parameters param = mCamera.getParameters();
                        param.setZoom(mCamera.getParameters().getZoom() + 2);
                        mCamera.setParameters(param);
                    } catch (RuntimeException e) {
                        Log.d("CameraFragment", "moreZoom" + e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void stopPreview() {
        if (mCamera != null){
            try {
                // Errors are logged and swallowed, and the preview frame is hidden whether or not
                // the stop succeeded.
                mCamera.stopPreview();
            } catch (Exception e) {
                //ignore: tried to stop a non-existent preview
                Log.d("CameraFragment", "stopPreview: " + e.getMessage());
            }
        }

        if (mPreviewFrame != null){
            mPreviewFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void startPreview() {
        if (mCamera!=null) {
            try {
                // As in stopPreview, failures are only logged and the frame is shown regardless.
                mCamera.startPreview();
            } catch (Exception e) {
                //ignore: preview could not be started
                Log.d("CameraFragment", "startPreview: " + e.getMessage());
            }
        }

        if (mPreviewFrame != null){
            mPreviewFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setFlashMode(int flashMode) {
        if (mCamera != null) {
            try {
                final Camera.Parameters params = mCamera.getParameters();
                List<String> flashModes = params.getSupportedFlashModes();
                if (flashModes != null) {
                    // 0 asks for auto and 1 for on, each falling back to off if unsupported; 2 is
                    // off; other values leave the mode unchanged. When the flash list is null a
                    // toast is shown, but the parameters are still written back.
                    switch (flashMode) {

                        case 0:
                            params.setFlashMode(flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO) ? Camera.Parameters.FLASH_MODE_AUTO : Camera.Parameters.FLASH_MODE_OFF);
                            break;
                        case 1:
                            params.setFlashMode(flashModes.contains(Camera.Parameters.FLASH_MODE_ON) ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
                            break;
                        case 2:
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(getActivity(), "Flash modes not found", Toast.LENGTH_LONG).show();
                }
                mCamera.setParameters(params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public Camera.Parameters getCameraParameters() {
        // Needs an open camera, since mCamera is used directly.
        return mCamera.getParameters();
    }

    @Override
    public void applyPresenter(PresenterInterface newPresenter) {
        // The presenter passed in must be a CameraPresenter, or the cast throws
        // ClassCastException.
        this.presenter = (CameraPresenter) newPresenter;
    }

    /**
     * With coefficient 1 and a tap at (5, 300) in a 1080 px wide view: left = clamp(-5, 0, 1040) =
     * 0 and top = 290, giving a 20 px square that is then scaled into the camera's -1000..1000
     * area space. The upper bound subtracts twice the area size.
     */
    private Rect calculateTapArea(float x, float y, float coefficient)
    {
        float focusAreaSize = 20;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int left = clamp((int) x - areaSize / 2, 0, getView().getWidth() - areaSize * 2);
        int top = clamp((int) y - areaSize / 2, 0, getView().getHeight() - areaSize * 2);

        RectF rectF = new RectF( left, top, left + areaSize, top + areaSize );
        // Maps pixels to the camera's -1000..1000 range as p * 2000 / size - 1000. In a 1080 px
        // wide view, left 0 becomes -1000 and right 20 becomes round(37.04 - 1000) = -963.
        return new Rect( Math.round( rectF.left * 2000f / getView().getWidth() - 1000 ), Math.round( rectF.top * 2000f / getView().getHeight() - 1000 ),
                Math.round( rectF.right * 2000f / getView().getWidth() - 1000 ), Math.round( rectF.bottom * 2000f / getView().getHeight() - 1000 ) );
    }

    @Override
    public void setPictureSize() {
        // The preview is stopped before the inherited size change and restarted afterwards, so the
        // new size is set while no preview is running.
        stopPreview();
        changePictureSize();
        startPreview();
    }

    @Override
    public void changeCameraMode() {
        stopPreview();
        // Same stop, change and restart order as setPictureSize, around the inherited camera
        // direction switch.
        changeCameraDirection();
        startPreview();
    }

    /**
     * max is tested first, so if max is below min (a view under 40 px wide for a 20 px area), any
     * x above max returns max.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }

        if (x < min) {
            return min;
        }

        return x;
    }


}
