/*
 * Presents the camera screen: camera commands go through the shared CameraInteractor, and a
 * capture moves through a fixed chain. takePhoto asks the interactor; photoTaken stores the
 * returned URL and asks the view for details; onDescriptionLoaded attaches the URL and has the
 * view fill the photo; photoFilled saves the record, then on a worker thread renames the file
 * after the project, hands the photo to Photo's save methods and shows it. A static OnPhotoSaved
 * listener receives Photo's save notice.
 */
package com.veltazo.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.veltazo.architecture.BasePresenter;
import com.veltazo.architecture.CameraInteractor;
import com.veltazo.db.HelperFactory;
import com.veltazo.model.Photo;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class CameraGUIPresenter extends BasePresenter<CameraView> implements Photo.PhotoSavedListener {

    private String uri;

    private CameraInteractor interactor;

    private static OnPhotoSaved listener;

    public CameraGUIPresenter(Activity activity, CameraInteractor interactor){
        super(activity);
        Log.d("CameraGUIPresenter", "Interactor was set to the CameraGuiPresenter");
        this.interactor = interactor;

        // Registering with the interactor is what routes capture results back to photoTaken.
        interactor.setUiPresenter(this);
    }

    public synchronized void takePhoto() {
        Log.d("CameraGUIPresenter", "takePhoto");
        interactor.takePhoto();
    }

    public void photoTaken(String url) {
        // The URL is kept until onDescriptionLoaded applies it to the photo the view supplies.
        this.uri = url;
        getView().getPhotoInfo();
    }

    public void onDescriptionLoaded(Photo photo){
        photo.setUrl(uri);
        getView().fillPhoto(photo);
    }

    public void onUiCreated() {
        try {
            // Fetches the newest photo by descending id, limited to one row; an empty table leaves
            // the view unchanged.
            QueryBuilder<Photo, Integer> queryBuilder = HelperFactory.getHelper().getPhotoDao()
                    .queryBuilder();
            queryBuilder.limit(1L);
            queryBuilder.orderBy("id", false);
            PreparedQuery<Photo> preparedQuery = queryBuilder.prepare();
            List<Photo> results = HelperFactory.getHelper().getPhotoDao().query(preparedQuery);

            if(results.size() == 1){
                getView().showLastPhoto(results.get(0));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void photoFilled(final Context context, final Photo photo, final Bitmap bitmap, final boolean saveStamped, final Boolean saveOriginal) {
        // Registering before the save routes Photo's save notice through onSave to the static
        // listener.
        Photo.setListener(this);
        try {
            // The row is inserted synchronously, so a failed insert skips the file work and the
            // thread never starts.
            HelperFactory.getHelper().getPhotoDao().create(photo);
            (new Thread(new Runnable() {
                @Override
                public void run() {

                    // A project name that is empty or a single space keeps the default file name.
                    if(!photo.getProjectName().isEmpty() && !photo.getProjectName().equals(" ")) {
                        // Stripping the URI scheme gives a file path; every occurrence of "image"
                        // is replaced, so /sdcard/image/image_1.jpg with project Site becomes
                        // /sdcard/Site/Site_1.jpg.
                        File currentFile = new File(photo.getUrl().replaceFirst("file://", ""));
                        File newFile = new File(photo.getUrl().replaceFirst("file://", "").replace("image", photo.getProjectName()));

                        // The URL and the stored row change only after a successful rename.
                        if (currentFile.exists() && currentFile.renameTo(newFile)) {
                            currentFile.delete();
                            String url = photo.getUrl();
                            url = url.replace("image", photo.getProjectName());
                            photo.setUrl(url);

                            try {
                                HelperFactory.getHelper().getPhotoDao().update(photo);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // saveOriginal is unboxed here, so it must not be null.
                    if(saveOriginal) {
                        photo.saveOriginalPhoto(photo, context);
                    }
                    photo.addHeader(bitmap, context);
                    // A single-space project name skips the rename but still takes this gallery
                    // path.
                    if(!photo.getProjectName().isEmpty()) {
                        photo.saveToGallery(context, photo, saveStamped);
                    }
                    else {
                        photo.saveUnsignedPhotoToGallery(context, photo, bitmap, saveStamped);
                    }
                    getView().showLastPhoto(photo);
                }
            })).start();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void focus(MotionEvent event){
        interactor.focus(event);
    }

    public void lesserZoom(){
        interactor.lesserZoom();
    }

    public void moreZoom(){
        interactor.moreZoom();
    }

    public void stopPreview() {
        if(interactor != null) {
            interactor.stopPreview();
        }
    }

    public void startPreview() {
        interactor.startPreview();
    }

    public void setCameraFragment(Fragment cameraFragment) {
        interactor.setCameraFragment(cameraFragment);
    }

    public void setFlashMode(int mode) {
        interactor.setFlashMode(mode);
    }

    public Camera.Parameters getCameraParameters(){
        return interactor.getCameraParametr();
    }

    public void setPictureSize(){
        interactor.setPictureSize();
    }

    public void changeCameraMode(){
        interactor.changeCameraMode();
    }

    @Override
    public void onSave() {
        // The listener is static and shared by every instance; it must be set through setListener
        // before a photo is saved.
        listener.onPhotoSaved();
    }

    public interface OnPhotoSaved{
        public void onPhotoSaved();
    }

    public static void setListener(OnPhotoSaved newListener) {
        listener = newListener;
    }

    public void getExposureCompensationCamera(){
        interactor.getExposureCompensationCamera();
    }

    public void changeColorCamera(int index){
        interactor.changeColorCamera(index);
    }
}
