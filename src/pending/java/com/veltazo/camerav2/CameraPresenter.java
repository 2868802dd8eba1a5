/*
 * A presenter for the camera screen. onPhotoTaken hands a saved photo's path on to the
 * CameraInteractor, and every other method forwards straight to the CameraView returned by
 * getView, without changing any state.
 */
package com.veltazo.camerav2;

import android.app.Activity;
import android.hardware.Camera;
import android.view.MotionEvent;

import com.veltazo.architecture.BasePresenter;
import com.veltazo.architecture.CameraInteractor;

public class CameraPresenter extends BasePresenter<CameraView>{

    private CameraInteractor interactor;

    public CameraPresenter(Activity activity, CameraInteractor interactor) {
        super(activity);
        this.interactor = interactor;
        // Registers itself with the interactor so calls can go back from the interactor to this
        // presenter; CameraActivity.getInteractor creates the two together.
        interactor.setCameraPresenter(this);
    }

    public void onPhotoTaken(String outputFile) {
        interactor.onPhotoTaken(outputFile);
    }

    public void takePhoto() {
        getView().takePhoto();
    }

    public void focus(MotionEvent event) {
        getView().focus(event);
    }

    public void lesserZoom() {
        getView().lesserZoom();
    }

    public void moreZoom() {
        getView().moreZoom();
    }

    public void startPreview() {
        getView().startPreview();
    }

    public void stopPreview() {
        getView().stopPreview();
    }

    public void setFlashMode(int mode) {
        getView().setFlashMode(mode);
    }

    public Camera.Parameters getCameraParameters() {
        return getView().getCameraParameters();
    }

    public void setPictureSize() {
        getView().setPictureSize();
    }

    public void changeCameraMode() {
        getView().changeCameraMode();
    }

    public void getExposureCompensationCamera() {
        getView().getExposureCompensationCamera();
    }

    public void changeColorCamera(int exp) {
        getView().changeColorCamera(exp);
    }
}
