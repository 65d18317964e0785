/*
 * EditText whose background and text color come from ResourceConstants; every constructor ends by
 * calling commonInit after the superclass setup.
 */
package os.priberen.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import os.priberen.widgets.utils.ResourceConstants;

public class DWEditText extends EditText implements ResourceConstants {

	public DWEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		commonInit(context);
	}

	
	public DWEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		commonInit(context);
	}

	
	public DWEditText(Context context) {
		super(context);
		commonInit(context);
	}

	/**
	 * Because these calls come after super, they replace any background or textColor set in the
	 * layout XML or a style.
	 */
	private void commonInit(Context context) {
		this.setBackgroundResource(EDITTEXT_DRAWABLE);
		this.setTextColor(context.getResources().getColor(EDITTEXT_TEXT_COLOR));	
	}

}
