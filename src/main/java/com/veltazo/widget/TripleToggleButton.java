/*
 * Builds a segmented row of up to four buttons from an inflated layout and tracks the selection as
 * an index: 0 left, 1 center, 2 right, 3 additional. Two styled boolean attributes decide whether
 * the additional and right buttons show, and the container's weight sum is set to the number of
 * visible buttons. A click goes through onButtonClick to setSelectedButton, which records the
 * previous and current index, resets every button's style and highlights one. onButtonClick then
 * passes the new and previous indices to the listener. Calling setSelectedButton directly changes
 * the selection without notifying anyone.
 */
package com.veltazo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.veltazo.R;
import com.veltazo.StyleableAttrIds;

public class TripleToggleButton extends RelativeLayout {

    private static final String TAG = TripleToggleButton.class.getSimpleName();
    private Button leftButton;
    private Button rightButton;
    private Button centerButton;
    private Button additionalButton;
    private LinearLayout buttonContainer;
    private View firstDivider, middleDivider, additionalDivider;
    /**
     * -1 marks that no selection has been recorded yet; recordSelection tests for it.
     */
    private int previousButton = -1;
    /**
     * Starts at 0, so getCurrentSelectedButton returns 0 before any call to setSelectedButton,
     * even though no button has been highlighted.
     */
    private int selectedButton = 0;
    private OnTripleButtonClickListener toggleListener = null;
    private boolean additionalVisible = false;
    /**
     * A single listener shared by all four buttons; onButtonClick tells them apart by view id. As
     * a field initializer it is ready before the constructor body runs.
     */
    OnClickListener clickListener = this::onButtonClick;

    public TripleToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root drops the layout root's own layout params, so addView
        // supplies match-parent width and wrap-content height.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.tripple_toggle_button, null, false);
        addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        leftButton = view.findViewById(R.id.btn_left);
        centerButton = view.findViewById(R.id.btn_center);
        rightButton = view.findViewById(R.id.btn_right);
        firstDivider = view.findViewById(R.id.dividerFirst);
        additionalButton = view.findViewById(R.id.btn_additional);
        additionalDivider = view.findViewById(R.id.dividerAdditional);
        buttonContainer = view.findViewById(R.id.tripple_toggle_button);
        middleDivider = view.findViewById(R.id.dividerMiddle);
        // Attributes must be applied after every child has been looked up, because applyAttributes
        // sets their visibility and counts the visible buttons.
        applyAttributes(context, attrs);
        leftButton.setOnClickListener(clickListener);
        centerButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        additionalButton.setOnClickListener(clickListener);

    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        boolean rightButtonVisible = true;
        // Index 0 of this attribute set is read as the additional-button flag and index 1 as the
        // right-button flag, so the order of entries in pairedAttrs matters.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrIds.pairedAttrs);

        try {
            additionalVisible = typedArray.getBoolean(0, false);
            rightButtonVisible = typedArray.getBoolean(1, true);
        } catch (Exception e) {
            Log.e(TAG, "handleAdditionalButton: " + e.getMessage());
        } finally {
            typedArray.recycle();
        }
        this.additionalButton.setVisibility(additionalVisible ? VISIBLE : GONE);
        this.rightButton.setVisibility(rightButtonVisible ? VISIBLE : GONE);
        this.additionalDivider.setVisibility(additionalVisible ? VISIBLE : GONE);
        // The middle divider follows the right button and the additional divider follows the
        // additional button. The first divider's visibility is not changed here.
        this.middleDivider.setVisibility(rightButtonVisible ? VISIBLE : GONE);
        this.buttonContainer.setWeightSum(getVisibleButtonsCount());
    }

    /**
     * Reads previousButton after setSelectedButton has updated it, so it must be called after that
     * step. On the very first selection, the previous index equals the new one.
     */
    private void notifySelection(int position) {
        if (toggleListener != null) {
            toggleListener.onSelectionChanged(this, position, previousButton);
        }
    }

    /**
     * Buttons are matched by id rather than by reference, and a view with none of the four ids
     * changes nothing.
     */
    private void onButtonClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_left) {
            setSelectedButton(0);
            notifySelection(0);
        } else if (viewId == R.id.btn_center) {
            setSelectedButton(1);
            notifySelection(1);
        } else if (viewId == R.id.btn_right) {
            setSelectedButton(2);
            notifySelection(2);
        } else if (viewId == R.id.btn_additional) {
            setSelectedButton(3);
            notifySelection(3);
        }
    }

    /**
     * Puts all four buttons back to the unselected look, with a transparent shape that matches
     * their position and black normal-weight text, so setSelectedButton only has to style the
     * button it picks.
     */
    private void resetButtonStyles() {
        leftButton.setBackgroundResource(R.drawable.transparent_shape_left_rounded_corners);
        leftButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        leftButton.setTypeface(null, Typeface.NORMAL);

        centerButton.setBackgroundResource(R.drawable.transparent_shape_not_rounded_corners);
        centerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        centerButton.setTypeface(null, Typeface.NORMAL);

        rightButton.setBackgroundResource(R.drawable.transparent_shape_right_rounded_corners);
        rightButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        rightButton.setTypeface(null, Typeface.NORMAL);

        additionalButton.setBackgroundResource(R.drawable.transparent_shape_not_rounded_corners);
        additionalButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        additionalButton.setTypeface(null, Typeface.NORMAL);
    }

    // the first selection also becomes the "previous" one
    private void recordSelection(int position) {
        if (previousButton == -1) {
            previousButton = position;
            selectedButton = position;
        } else {
            // Example: selecting 0 and then 2 gives previous 0 and current 2. Selecting 2 again
            // gives previous 2 and current 2, so a repeat click is reported with equal indices.
            previousButton = selectedButton;
            selectedButton = position;
        }
    }

    private void setButtonEnabledAlpha(boolean enabled, Button button) {
        if (enabled) {
            button.setAlpha(1f);
        } else {
            // Disabled buttons are drawn at half opacity and enabled ones fully opaque.
            button.setAlpha(0.5f);
        }
    }

    /**
     * Counts only direct children of the container that are Button instances and VISIBLE. Example:
     * with the additional button hidden and the right button shown, the left, center and right
     * buttons count and the sum is 3.
     */
    private int getVisibleButtonsCount() {
        int buttons = 0;
        for (int i = 0; i < buttonContainer.getChildCount(); i++) {
            View buttonView = buttonContainer.getChildAt(i);
            if (buttonView instanceof Button) {
                if (buttonView.getVisibility() == VISIBLE) {
                    buttons++;
                }
            }
        }
        return buttons;
    }

    private void setDividerEnabled(boolean enabled, View divider) {
        if (enabled) {
            // Enabled dividers use the solid green and disabled ones the semi-transparent green.
            divider.setBackgroundResource(R.color.app_green);
        } else {
            divider.setBackgroundResource(R.color.app_green_semi_transparent);
        }
    }

    public int getCurrentSelectedButton() {
        return selectedButton;
    }

    /**
     * Leaves the additional button's text as it is; setLabelsWithAdditional sets all four.
     */
    public void setLabels(String leftLabel, String centerLabel, String rightLabel) {
        leftButton.setText(leftLabel);
        centerButton.setText(centerLabel);
        rightButton.setText(rightLabel);
    }

    public void setLabelsWithAdditional(String leftLabel, String centerLabel,
                                        String rightLabel, String additionalLabel) {
        leftButton.setText(leftLabel);
        centerButton.setText(centerLabel);
        rightButton.setText(rightLabel);
        additionalButton.setText(additionalLabel);
    }

    public void setOnTripleButtonClickListener(OnTripleButtonClickListener listener) {
        this.toggleListener = listener;
    }

    /**
     * A position outside 0 to 3 still shifts the previous and current indices and clears every
     * highlight, which leaves no button selected.
     */
    public void setSelectedButton(int position) {
        recordSelection(position);
        resetButtonStyles();
        switch (position) {
            case 0:
                leftButton.setBackgroundResource(R.drawable.bg_btn_toggle_green_left_rounded);
                leftButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                leftButton.setTypeface(null, Typeface.BOLD);
                postInvalidate();
                break;
            case 1:
                centerButton.setBackgroundResource(R.drawable.bg_btn_toggle_green);
                centerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                centerButton.setTypeface(null, Typeface.BOLD);
                postInvalidate();
                break;
            case 2:
                rightButton.setBackgroundResource(R.drawable.bg_btn_toggle_green_right_rounded);
                rightButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                rightButton.setTypeface(null, Typeface.BOLD);
                postInvalidate();
                break;
            case 3:
                additionalButton.setBackgroundResource(R.drawable.bg_btn_toggle_green);
                additionalButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                additionalButton.setTypeface(null, Typeface.BOLD);
                postInvalidate();
                break;
        }
    }

    /**
     * Does not change the additional button. The value is in sp, as TextView.setTextSize(float)
     * takes it.
     */
    public void setTextSize(Float sp) {
        leftButton.setTextSize(sp);
        centerButton.setTextSize(sp);
        rightButton.setTextSize(sp);
    }


    /**
     * Enables or dims the left, center and right buttons only. The additional button keeps its
     * enabled state and alpha, although its divider is dimmed along with the others.
     */
    public void setViewEnabled(boolean isVideoOn) {
        leftButton.setEnabled(isVideoOn);
        rightButton.setEnabled(isVideoOn);
        centerButton.setEnabled(isVideoOn);
        setButtonEnabledAlpha(isVideoOn, leftButton);
        setButtonEnabledAlpha(isVideoOn, rightButton);
        setButtonEnabledAlpha(isVideoOn, centerButton);
        if (isVideoOn) {
            buttonContainer.setBackgroundResource(R.drawable.section_background);
        } else {
            buttonContainer.setBackgroundResource(R.drawable.section_background_transparent);
        }
        setDividerEnabled(isVideoOn, firstDivider);
        setDividerEnabled(isVideoOn, middleDivider);
        setDividerEnabled(isVideoOn, additionalDivider);
    }


    public interface OnTripleButtonClickListener {
        /**
         * previousButtonIndex equals newButtonIndex on the first selection and on a repeat click
         * of the same button.
         */
        void onSelectionChanged(TripleToggleButton view, int newButtonIndex, int previousButtonIndex);
    }
}
