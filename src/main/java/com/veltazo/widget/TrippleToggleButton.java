/*
 * Three-segment toggle control. The constructor inflates a row of left, center and right buttons
 * and sends all their clicks to one shared listener. A click restyles the tapped segment as
 * selected through setSelectedButton, then reports its index to the optional
 * OnTrippleButtonClickListener. Selection exists only as styling, since no selected index is
 * stored, and calling setSelectedButton from code preselects a segment without notifying the
 * listener.
 */
package com.veltazo.widget;

import android.content.Context;
import android.graphics.Typeface;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veltazo.R;

/**
 * TrippleToggleButton consists of 3 buttons: LEFT, CENTER and RIGHT.
 */
public class TrippleToggleButton extends RelativeLayout {

	/**
	 * Receives the segment index after each click; while it is null, clicks only change the
	 * styling.
	 */
	private OnTrippleButtonClickListener listener = null;

	private Button leftButton;
	private Button centerButton;
	private Button rightButton;

	/**
	 * Index values shared by setSelectedButton and the listener callback.
	 */
	public static final int LEFT_BUTTON = 0;
	public static final int CENTER_BUTTON = 1;
	public static final int RIGHT_BUTTON = 2;


	/**
	 * Dispatches on the clicked view's id. The selection is restyled before the listener runs, so
	 * the new styling is already applied when the callback fires.
	 */
	View.OnClickListener buttonsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btn_left:
					setSelectedButton(LEFT_BUTTON);
					if (listener != null) {
						listener.OnClick(TrippleToggleButton.this, LEFT_BUTTON);
					}
					break;
				case R.id.btn_center:
					setSelectedButton(CENTER_BUTTON);
					if (listener != null) {
						listener.OnClick(TrippleToggleButton.this, CENTER_BUTTON);
					}
                    setVisibility(View.VISIBLE);
					break;
				case R.id.btn_right:
					setSelectedButton(RIGHT_BUTTON);
					if (listener != null) {
						listener.OnClick(TrippleToggleButton.this, RIGHT_BUTTON);
					}
					break;
			}
		}
	};

	public interface OnTrippleButtonClickListener {
		/**
		 * button is the whole toggle control rather than the tapped segment, and selectedButton is
		 * one of the three index constants.
		 */
		void OnClick(View button, int selectedButton);
	}


	/**
	 * Only the two-argument constructor exists, so the control can only be built with an attribute
	 * set, as layout inflation supplies.
	 */
	public TrippleToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// inflate is called with no parent, so the row is attached explicitly here at full width
		// and content height.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tripple_toggle_button, null, false);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		leftButton = (Button) layout.findViewById(R.id.btn_left);
		centerButton = (Button) layout.findViewById(R.id.btn_center);
		rightButton = (Button) layout.findViewById(R.id.btn_right);

		leftButton.setOnClickListener(buttonsOnClickListener);
		centerButton.setOnClickListener(buttonsOnClickListener);
		rightButton.setOnClickListener(buttonsOnClickListener);
	}

	/**
	 * Returns all three segments to the unselected look of transparent background, black text and
	 * normal weight. The left and right segments keep their rounded outer corners and the center
	 * stays square.
	 */
	private void resetSelectedButton() {
		leftButton.setBackgroundResource(R.drawable.transparent_shape_left_rounded_corners);
		leftButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
		leftButton.setTypeface(null, Typeface.NORMAL);

		centerButton.setBackgroundResource(R.drawable.transparent_shape_not_rounded_corners);
		centerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
		centerButton.setTypeface(null, Typeface.NORMAL);

		rightButton.setBackgroundResource(R.drawable.transparent_shape_right_rounded_corners);
		rightButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
		rightButton.setTypeface(null, Typeface.NORMAL);
	}

	/**
	 * Clears every segment first, so only one can look selected, and an index outside 0 to 2
	 * leaves all three unselected. For example, setSelectedButton(2) resets all three, then gives
	 * the right segment the green right-rounded background and white bold text.
	 */
	public void setSelectedButton(int aButton) {
		resetSelectedButton();
		switch (aButton) {
			case LEFT_BUTTON:
				leftButton.setBackgroundResource(R.drawable.green_shape_left_rounded_coners);
				leftButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
				leftButton.setTypeface(null, Typeface.BOLD);
				this.postInvalidate();
				break;
			case CENTER_BUTTON:
				centerButton.setBackgroundResource(R.drawable.green_shape_not_rounded_coners);
				centerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
				centerButton.setTypeface(null, Typeface.BOLD);
				this.postInvalidate();
				break;
			case RIGHT_BUTTON:
				rightButton.setBackgroundResource(R.drawable.green_shape_right_rounded_coners);
				rightButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
				rightButton.setTypeface(null, Typeface.BOLD);
				this.postInvalidate();
				break;
		}
	}

	public void setText(String leftText, String centerText, String rightText) {
		leftButton.setText(leftText);
		centerButton.setText(centerText);
		rightButton.setText(rightText);
	}

	public void setOnTrippleButtonClickListener(OnTrippleButtonClickListener aListener) {
		listener = aListener;
	}

}
