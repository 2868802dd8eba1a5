/*
 * Composite view that inflates the exposure layout into this LinearLayout as its children. Every
 * constructor calls init, so creation from XML and from code gives the same content.
 */
package com.veltazo.widget;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.veltazo.R;

public class ExposureView extends LinearLayout {

	public ExposureView(Context context) {
		super(context);
		init(context);
	}

	public ExposureView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExposureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void init(Context context) {
		inflate(context, R.layout.layout_exposure, this);
	}
}
