/*
 * A text view that always renders in the ConnectCode39 font from the app assets, ignoring the
 * typeface it is given. In the layout editor it keeps the passed typeface, so previews still
 * render.
 */
package com.norrator.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BarcodeTextView extends AppCompatTextView {

	public BarcodeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setTypeface(Typeface tf) {
		if (isInEditMode()) {
			super.setTypeface(tf);
        } else {
            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "ConnectCode39.ttf");
		    super.setTypeface(tf);
        }
	}
}
