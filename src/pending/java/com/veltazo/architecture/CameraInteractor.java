/*
 * Mediator between the camera UI presenter and the camera presenter: UI requests are forwarded to
 * the camera side, and a finished photo is reported back to the UI.
 */
package com.veltazo.architecture;

import android.app.Fragment;
import android.hardware.Camera;
import android.view.MotionEvent;

import com.veltazo.camera.CameraGUIPresenter;
import com.veltazo.camerav2.CameraPresenter;

public class CameraInteractor {

    private CameraPresenter cameraPresenter;
    private CameraGUIPresenter uiPresenter;

    /**
     * Set by takePhoto and cleared by onPhotoTaken, so a second capture request is ignored until
     * the first result arrives, and a result with no pending request is dropped.
     */
    private boolean lock = false;

    public void takePhoto() {
        if (!lock) {
            lock = true;
            cameraPresenter.takePhoto();
        }
    }

    /**
     * The URL passed here is what the UI presenter later attaches to the photo.
     */
    public void onPhotoTaken(String url) {
        if (lock) {
            lock = false;
            uiPresenter.photoTaken(url);
        }
    }

    /**
     * Both presenters must be set before any forwarding call.
     */
    public void setCameraPresenter(CameraPresenter cameraPresenter) {
        this.cameraPresenter = cameraPresenter;
    }

    public void setUiPresenter(CameraGUIPresenter uiPresenter) {
        this.uiPresenter = uiPresenter;
    }

    public void focus(MotionEvent event) {
        cameraPresenter.focus(event);
    }

    public void lesserZoom(){
        cameraPresenter.lesserZoom();
    }

    public void moreZoom(){
        cameraPresenter.moreZoom();
    }

    public void startPreview() {
        cameraPresenter.startPreview();
    }

    public void stopPreview(){
        cameraPresenter.stopPreview();
    }

    public void setCameraFragment(Fragment cameraFragment) {
        // The fragment must implement ViewInterface, or this cast throws ClassCastException.
        cameraPresenter.applyView((ViewInterface)cameraFragment);
    }

    public void setFlashMode(int mode) {
        cameraPresenter.setFlashMode(mode);
    }

    public Camera.Parameters getCameraParametr(){
        return cameraPresenter.getCameraParameters();
    }

    public void setPictureSize(){
        cameraPresenter.setPictureSize();
    }

    public void changeCameraMode(){
        cameraPresenter.changeCameraMode();
    }

    public void getExposureCompensationCamera(){
        cameraPresenter.getExposureCompensationCamera();
    }

    public void changeColorCamera(int index){
        cameraPresenter.changeColorCamera(index);
    }
}
