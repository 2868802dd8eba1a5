/*
 * Mutable record for one captured photo: identity, timestamp, name, camera mode, location,
 * bearing, altitude and user text, plus preformatted display strings. Every field is read and
 * written only through plain getter and setter pairs with no validation, so any value, including
 * null, is stored as given. Instances are Serializable, so the class can be passed whole wherever
 * Java serialization is used.
 */
package com.veltazo.common.data;

import android.graphics.drawable.Drawable;

import com.veltazo.camera.CameraMode;

import java.io.Serializable;

public class Photo implements Serializable {

    private int mId;
    private long mDate;
    private String mPhotoName;
    private CameraMode mCameraMode;
    /**
     * Coordinates, bearing and altitude are floats defaulting to 0, so a photo whose location was
     * never set cannot be told apart from one at latitude 0, longitude 0.
     */
    private float mLatitude;
    private float mLongitude;
    private float mBearing;
    private Drawable mDrwbl;

    /**
     * The text fields start as empty strings, so their getters and toString yield "" rather than
     * null unless a setter is given null.
     */
    private String mProjectName = "";
    private String mDescription = "";
    private String mCity = "";
    private String mAddress = "";
    private float mAltitude;
    private boolean isCheched = false;
    /**
     * Preformatted text versions of position, altitude, bearing and location kept beside the
     * numeric fields; nothing here derives them, so they change only through their setters and can
     * drift from the numbers.
     */
    private String latlongString = "";
    private String altString = "";
    private String bearString = "";
    private String locationString = "";

    public void setId(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public String getPhotoName() {
        return mPhotoName;
    }

    public void setPhotoName(String photoName) {
        this.mPhotoName = photoName;
    }

    public CameraMode getCameraMode() {
        return mCameraMode;
    }

    public void setCameraMode(CameraMode cameraMode) {
        this.mCameraMode = cameraMode;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public void setLatitude(float latitude) {
        this.mLatitude = latitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public void setLongitude(float longitude) {
        this.mLongitude = longitude;
    }

    public float getBearing() {
        return mBearing;
    }

    public void setBearing(float bearing) {
        this.mBearing = bearing;
    }

    public Drawable getDrwbl() {
        return mDrwbl;
    }

    public void setDrwbl(Drawable drwbl) {
        this.mDrwbl = drwbl;
    }

    public String getProjectName() {
        return mProjectName;
    }

    public void setProjectName(String mProjectName) {
        this.mProjectName = mProjectName;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public float getAltitude() {
        return mAltitude;
    }

    public void setAltitude(float mAltitude) {
        this.mAltitude = mAltitude;
    }

    /**
     * Summary with project, city, description, latitude, longitude and address in that order; id,
     * date, name, mode, bearing, altitude and the display strings are left out, and a null text
     * field prints as null.
     */
    @Override
    public String toString() {
        return " project " + mProjectName + "; city " + mCity + "; description " +
                mDescription + "; lat " + mLatitude + "; lon " + mLongitude + "; address " + mAddress;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public boolean isCheched() {
        return isCheched;
    }

    public void setCheched(boolean isCheched) {
        this.isCheched = isCheched;
    }

    public String getLatlongString() {
        return latlongString;
    }

    public void setLatlongString(String latlongString) {
        this.latlongString = latlongString;
    }

    public String getAltString() {
        return altString;
    }

    public void setAltString(String altString) {
        this.altString = altString;
    }

    public String getBearString() {
        return bearString;
    }

    public void setBearString(String bearString) {
        this.bearString = bearString;
    }

    public String getLocationString() {
        return locationString;
    }

    public void setLocationString(String locationString) {
        this.locationString = locationString;
    }
}
