/*
 * Button whose background and text color come from ResourceConstants; each constructor calls the
 * superclass first and then commonInit.
 */
package os.priberen.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import os.priberen.widgets.utils.ResourceConstants;

public class DWButton extends Button implements ResourceConstants {


	public DWButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		commonInit(context);
	}

	
	public DWButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		commonInit(context);
	}

	
	public DWButton(Context context) {
		super(context);
		commonInit(context);
	}

	/**
	 * Runs after the superclass has read the XML attributes, so it overrides any background or
	 * textColor given there.
	 */
	private void commonInit(Context context) {
		this.setBackgroundResource(BUTTON_DRAWABLE);
		this.setTextColor(context.getResources().getColor(BUTTON_TEXT_COLOR));	
	}

}
