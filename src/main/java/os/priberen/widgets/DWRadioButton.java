/*
 * RadioButton whose radio indicator and text color come from ResourceConstants; each constructor
 * calls the superclass first and then commonInit.
 */
package os.priberen.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import os.priberen.widgets.utils.ResourceConstants;

public class DWRadioButton extends RadioButton implements ResourceConstants {

	
	public DWRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		commonInit(context);
	}

	
	public DWRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		commonInit(context);
	}

	
	public DWRadioButton(Context context) {
		super(context);
		commonInit(context);
	}
	
	/**
	 * setButtonDrawable replaces the radio indicator, not the background; because it runs last,
	 * any button or textColor from XML is overwritten.
	 */
	private void commonInit(Context context) {
		this.setButtonDrawable(RADIOBUTTON_DRAWABLE);
		this.setTextColor(context.getResources().getColor(RADIOBUTTON_TEXT_COLOR));	
	}

}
