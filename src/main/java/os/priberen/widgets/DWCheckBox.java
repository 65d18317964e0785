/*
 * CheckBox whose check indicator and text color come from ResourceConstants; each constructor
 * calls the superclass first and then commonInit.
 */
package os.priberen.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import os.priberen.widgets.utils.ResourceConstants;

public class DWCheckBox extends CheckBox implements ResourceConstants {

	public DWCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		commonInit(context);
	}

	
	public DWCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		commonInit(context);
	}

	
	public DWCheckBox(Context context) {
		super(context);
		commonInit(context);
	}

	/**
	 * setButtonDrawable swaps the check indicator itself, not the background; running last
	 * overrides any button or textColor set in XML.
	 */
	private void commonInit(Context context) {
		this.setButtonDrawable(CHECKBOX_DRAWABLE);
		this.setTextColor(context.getResources().getColor(CHECKBOX_TEXT_COLOR));	
	}

}
