/*
 * ImageButton that uses the same BUTTON_DRAWABLE background as DWButton; each constructor calls
 * commonInit after the superclass.
 */
package os.priberen.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import os.priberen.widgets.utils.ResourceConstants;

public class DWImageButton extends ImageButton implements ResourceConstants {

	public DWImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		commonInit(context);
	}

	public DWImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		commonInit(context);
	}

	
	public DWImageButton(Context context) {
		super(context);
		commonInit(context);
	}

	/**
	 * Only the background is set, since an ImageButton shows an image rather than text; any XML
	 * background is overridden.
	 */
	private void commonInit(Context context) {
		this.setBackgroundResource(BUTTON_DRAWABLE);
	}

}
