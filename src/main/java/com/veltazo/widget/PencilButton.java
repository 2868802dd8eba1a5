/*
 * Drives a tap-cycled pencil icon whose state is kept in three boolean preference flags rather
 * than in the view: a turn flag for being off plain, a red-turn flag for being red, and an
 * already-was-red flag that tells the second green apart from the first. onClick reads the flags,
 * starts a rotation, rewrites the flags and reports a mode to the listener, while restoreState
 * rebuilds the pose from the same flags with zero-length rotations. Each pose exists only as a
 * filled-after view animation, so a rotation's start angle must match the pose the previous one
 * left. The icon colour changes only when a rotation ends.
 */
package com.veltazo.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.veltazo.R;
import com.veltazo.util.Utils;

/**
 * A pencil icon that cycles plain, green and red by rotating, and keeps its state in shared
 * preferences so the state outlives the view. The poses are 0° for plain, 45° for green and 90°
 * for red. Clicks move plain → green → red → green → plain. Listener modes are 1 plain, 2 green, 3
 * red, and 4 for a click without paid or trial access.
 */
public class PencilButton extends AppCompatImageView implements View.OnClickListener {
    /**
     * Receives the mode after each click or restore. While it is null, clicks and restores still
     * rotate and write the flags but report nothing, so a restoreState call made before
     * setOnPencilButtonClickListener reports nothing.
     */
    private OnPencilStateListener listener;
    /**
     * Private preferences file holding the three flags, opened once in the constructor. The
     * getters and setBtnTurn have no null check and rely on it being set there.
     */
    private SharedPreferences prefs;

    /**
     * Starts on the plain drawable with no rotation, whatever the stored flags say; the stored
     * pose shows only after restoreState. The view registers itself as its own click listener, so
     * an outside setOnClickListener call would replace onClick.
     */
    public PencilButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pencil));
        prefs = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        this.setOnClickListener(this);

    }

    /**
     * Each getter defaults to false, so a fresh install reads as plain with red never reached.
     */
    private boolean getAlreadyWasRed() {
        return prefs.getBoolean("red_btn_already_was_red", false);
    }

    private boolean getBtnRedTurn() {
        return prefs.getBoolean("project_btn_red_turn", false);
    }

    private boolean getBtnTurn() {
        return prefs.getBoolean("project_btn_turn", false);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so a getter called
     * right after a setter already sees the new value.
     */
    private void setAlreadyWasRed(boolean value) {
        if (prefs != null) {
            prefs.edit().putBoolean("red_btn_already_was_red", value).apply();
        }
    }

    private void setBtnRedTurn(boolean value) {
        if (prefs != null) {
            prefs.edit().putBoolean("project_btn_red_turn", value).apply();
        }
    }

    private void setBtnTurn(boolean value) {
        prefs.edit().putBoolean("project_btn_turn", value).apply();
    }

    /**
     * This re-applies the stored pose without animation and reports the matching mode. Red takes
     * precedence over green. Red also sets the turn and already-was-red flags, so the next clicks
     * continue red → green → plain. Without access all flags are cleared and mode 1 is reported.
     */
    public void restoreState(){
        // Access is checked on every restore, so an account that loses access comes back plain
        // even if red or green was stored.
        if (Utils.hasAccess(getContext())){
            if (getBtnRedTurn()) {
                rotateToRedInstant();
                setAlreadyWasRed(true);
                // The turn flag must be set alongside red-turn because onClick tests the turn flag
                // first, and without it a click from red would act as a click from plain.
                setBtnTurn(true);
                if (listener != null) listener.onStateChanged(3);
            } else if (getBtnTurn()) {
                rotateToGreenInstant();
                setBtnTurn(true);
                if (listener != null) listener.onStateChanged(2);
            } else {
                setBtnTurn(false);
                if (listener != null) listener.onStateChanged(1);
            }
        } else {
            // The turn flag is cleared before resetState runs, so resetState sees only the
            // red-turn flag: a stored red gets a 90° to 0° rotation and any other pose gets the
            // bare Animation.
            setBtnTurn(false);
            resetState();
            if (listener != null) listener.onStateChanged(1);
        }
    }

    /**
     * Zero-length rotation from 0° to 45°, for restoring green on a view with no rotation yet.
     * fillAfter keeps the 45° transform after it ends, and the end callback swaps in the green
     * drawable. The view's own rotation property stays 0, so the pose lasts only while this
     * animation is the view's current one.
     */
    public void rotateToGreenInstant() {
        Animation a = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(0);
        a.setFillAfter(true);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pencil_green));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(a);
    }

    /**
     * Half-second turn from 0° to 45°, used by the click from plain. Starting at 0° matches the
     * view after the constructor, resetState or rotateToPlain.
     */
    public void rotateToGreen() {
        Animation rotate = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(500);
        rotate.setFillAfter(true);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pencil_green));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(rotate);
    }

    /**
     * Turn from red back to green. It starts at 90° because the new animation replaces the
     * filled-after red transform, and any other start angle would make the icon jump.
     */
    public void rotateFromRightToGreen() {
        Animation rotate = new RotateAnimation(90, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(500);
        rotate.setFillAfter(true);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pencil_green));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(rotate);
    }

    /**
     * Returns to plain with a zero-length rotation, then clears all three flags. The start angle
     * comes from the flags before they are cleared: 90° for red, 45° for green. With neither flag
     * set, the bare Animation applies no rotation but still replaces any earlier one on the view,
     * and its end callback sets the plain drawable.
     */
    public void resetState() {
        Animation rotate = new Animation() {
        };
        if (getBtnRedTurn()) {
            rotate = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else if (getBtnTurn()) {
            rotate = new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        rotate.setDuration(0);
        rotate.setFillAfter(true);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pencil));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(rotate);
        // The flags are cleared only after the reads above have chosen the start angle. Each key
        // gets its own apply, which ends in the same state as a single edit.
        prefs.edit().putBoolean("project_btn_turn", false).apply();
        prefs.edit().putBoolean("project_btn_red_turn", false).apply();
        prefs.edit().putBoolean("red_btn_already_was_red", false).apply();
    }

    /**
     * Half-second turn from 45° to 0°. onClick calls it only from the green reached after red, and
     * the plain drawable appears when the turn ends.
     */
    public void rotateToPlain() {
        Animation rotate = new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(500);
        rotate.setFillAfter(true);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pencil));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(rotate);
    }

    /**
     * Zero-length turn from 0° straight to 90°, for restoring red on a view with no rotation yet.
     */
    public void rotateToRedInstant() {
        Animation a = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(0);
        a.setFillAfter(true);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pencil_red));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(a);
    }

    /**
     * Half-second turn from 45° to 90°. The red drawable appears only when the turn ends, so the
     * icon stays green while it is moving.
     */
    public void rotateToRed() {
        Animation rotate = new RotateAnimation(45, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(500);
        rotate.setFillAfter(true);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pencil_red));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(rotate);
    }

    /**
     * Trace from plain, with all flags false. The first click takes the outer else, turns to
     * green, sets turn and reports 2. The second click finds turn without red-turn or
     * already-was-red, sets both, turns to red and reports 3. The third click finds red-turn,
     * turns back to green, clears red-turn and reports 2. The fourth click finds turn with
     * already-was-red, turns to plain, clears both and reports 1. Each mode is reported as soon as
     * the rotation starts, not when it ends.
     */
    @Override
    public void onClick(View view) {
        if (Utils.hasAccess(getContext())) {
            if (getBtnTurn()) {
                if (getBtnRedTurn()) {
                    rotateFromRightToGreen();
                    setBtnRedTurn(false);
                    if (listener != null) listener.onStateChanged(2);
                } else {
                    // already-was-red separates the green reached from red, which goes on to
                    // plain, from the first green, which goes on to red.
                    if (getAlreadyWasRed()) {
                        rotateToPlain();
                        setBtnTurn(false);
                        setAlreadyWasRed(false);
                        if (listener != null) listener.onStateChanged(1);
                    } else {
                        // The flags change before the rotation starts, so a click during the
                        // half-second turn reads the new state and starts its own rotation, which
                        // replaces the running one.
                        setAlreadyWasRed(true);
                        setBtnRedTurn(true);
                        rotateToRed();
                        if (listener != null) listener.onStateChanged(3);
                    }
                }
            } else {
                rotateToGreen();
                setBtnTurn(true);
                if (listener != null) listener.onStateChanged(2);
            }
        } else {
            // Without access a click only reports mode 4. The stored flags and the current pose
            // stay as they are.
            if (listener != null) {
                listener.onStateChanged(4);
            }
        }
    }

    public interface OnPencilStateListener {
        void onStateChanged(int mode);
    }

    /**
     * Replaces any earlier listener. Passing null stops the reports without stopping the rotations
     * or the flag writes.
     */
    public void setOnPencilButtonClickListener(OnPencilStateListener listener) {
        this.listener = listener;
    }

}
