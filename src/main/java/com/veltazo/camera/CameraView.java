/*
 * View contract for the camera screen, adding three photo-related callbacks to ViewInterface.
 */
package com.veltazo.camera;

import com.veltazo.architecture.ViewInterface;
import com.veltazo.model.Photo;

public interface CameraView extends ViewInterface {


    public void fillPhoto(Photo photo);

    public void getPhotoInfo();

    public void showLastPhoto(Photo photo);
}
