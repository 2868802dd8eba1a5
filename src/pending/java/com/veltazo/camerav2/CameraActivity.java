/*
 * A capture activity built on the material camera library's base activity, set up for still shots
 * with this package's CameraFragment. getInteractor lazily builds the CameraInteractor and
 * CameraPresenter and wires the presenter to a fresh CameraModel and to the fragment found under
 * the tag "fragment". The presenter only exists after getInteractor has run, so onShowStillShot
 * relies on that call having come first; it passes each saved photo's path through the presenter
 * to the interactor.
 */
package com.veltazo.camerav2;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.afollestad.materialcamera.internal.BaseCaptureActivity;
import com.veltazo.architecture.CameraInteractor;
import com.veltazo.architecture.ViewInterface;

public class CameraActivity extends BaseCaptureActivity{

    private Fragment fragment;
    private CameraInteractor interactor;
    private CameraPresenter cameraPresenter;

    private long mLengthLimit = -1;
    private boolean mAllowRetry = true;
    private boolean mAutoSubmit = false;
    private boolean mShowPortraitWarning = true;
    private boolean mAllowChangeCamera = true;
    private boolean mDefaultToFrontFacing = false;
    private boolean mCountdownImmediately = false;
    private boolean mRetryExists = false;
    private boolean mRestartTimerOnRetry = false;
    private boolean mContinueTimerInPlayback = true;
    private boolean mAudioDisabled = false;
    private long mAutoRecord = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Fragment getFragment() {
        // Each call creates a new CameraFragment and replaces the stored reference.
        fragment = new CameraFragment();
        return fragment;
    }

    @Override
    public Intent getIntent() {
        // Each call builds a fresh Intent carrying the capture options from the fields as extras,
        // with still_shot always true, rather than returning the Intent that started the activity.
        return new Intent(this, getClass())
                .putExtra("length_limit", mLengthLimit)
                .putExtra("allow_retry", mAllowRetry)
                .putExtra("auto_submit", mAutoSubmit)
                .putExtra("show_portrait_warning", mShowPortraitWarning)
                .putExtra("allow_change_camera", mAllowChangeCamera)
                .putExtra("default_to_front_facing", mDefaultToFrontFacing)
                .putExtra("countdown_immediately", mCountdownImmediately)
                .putExtra("retry_exits", mRetryExists)
                .putExtra("restart_timer_on_retry", mRestartTimerOnRetry)
                .putExtra("continue_timer_in_playback", mContinueTimerInPlayback)
                .putExtra("still_shot", true)
                .putExtra("auto_record", mAutoRecord)
                .putExtra("audio_disabled", mAudioDisabled);
    }

    @Override
    public void onShowStillShot(String outputFile) {
        cameraPresenter.onPhotoTaken(outputFile);
    }

    public CameraInteractor getInteractor() {
        if (interactor == null) {
            interactor = new CameraInteractor();
            Log.d("Interactor", "interactor created");
            cameraPresenter = new CameraPresenter(this, interactor);
            // The view is looked up by the tag "fragment"; if no fragment was added under that
            // tag, null is handed to initMVP as the view.
            Fragment fragment = getFragmentManager().findFragmentByTag("fragment");
            cameraPresenter.initMVP(new CameraModel(), (ViewInterface) fragment);
        }

        return interactor;
    }


}
