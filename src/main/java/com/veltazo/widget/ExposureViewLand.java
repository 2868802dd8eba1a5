/*
 * Landscape counterpart of the exposure view. Each constructor runs init, which inflates the
 * landscape exposure layout into this LinearLayout as its children.
 */
package com.veltazo.widget;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.veltazo.R;

public class ExposureViewLand extends LinearLayout {

	public ExposureViewLand(Context context) {
		super(context);
		init(context, null);
	}

	public ExposureViewLand(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ExposureViewLand(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	/**
	 * attrs is not read here, and it is null when the view is built from code.
	 */
	public void init(Context context, AttributeSet attrs) {
		inflate(context, R.layout.layout_exposure_land, this);
	}
}
