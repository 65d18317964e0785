/*
 * Builds a dialog from one fixed layout whose sections (title, message, icon, item list, custom
 * view, buttons) start hidden and are shown by the setters. Each setter that adds content also
 * raises mMinWidthPX to fit the widest title, list row or button row, while the height setters
 * record mMinHeightPX. onCreate then caps the width to the screen and applies both minimums, so
 * sizing done after the dialog is first created has no effect on them. Button and list clicks are
 * ignored while the dialog is not showing; otherwise they report to the caller's
 * DialogInterface.OnClickListener and then dismiss.
 */
package os.priberen.widgets.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import os.priberen.widgets.R;
import com.priberen.amldonkey.utils.Misc;

/**
 * A mutable Dialog, whose contents can be set dynamically
 */
public class floatingDialog extends Dialog implements View.OnClickListener {
	private static final String LOG_TAG = floatingDialog.class.getName();
	private TextView title = null;
	private TextView message = null;
	private ImageView icon = null;
	private ListView items = null;
	
	private LinearLayout buttonPanel = null;
	private Button btNegative = null;
	private Button btPositive;
	private Button btNeutral;
	
	/**
	 * Read by onClick when a button routed through this dialog is pressed; a null listener means
	 * the button only dismisses.
	 */
	DialogInterface.OnClickListener positiveListener = null;
	DialogInterface.OnClickListener negativeListener = null;
	DialogInterface.OnClickListener neutralListener = null;
	/**
	 * Expressed in dip and converted to pixels in the constructor.
	 */
	private static final float MIN_WIDTH = 140f;
	
	/**
	 * Running minimum width in pixels; setters only ever raise it with Math.max, and onCreate is
	 * the only place that lowers it.
	 */
	private int mMinWidthPX;
	public floatingDialog(final Context context) {
		super(context, R.style.little_dialog);
		setContentView(R.layout.floating_dialog);

		title = (TextView) findViewById(R.id.alertTitle);
		icon = (ImageView) findViewById(R.id.icon);
		message = (TextView) findViewById(R.id.message);
		items = (ListView) findViewById(R.id.items);
		buttonPanel = (LinearLayout) findViewById(R.id.buttonPanel);
		// Stays hidden until setButton reveals it for the first button.
		buttonPanel.setVisibility(View.GONE);
		
		btPositive = (Button) findViewById(android.R.id.button1);
		btNeutral = (Button) findViewById(android.R.id.button3);
		btNegative = (Button) findViewById(android.R.id.button2);
		btPositive.setVisibility(View.GONE);
		btNegative.setVisibility(View.GONE);
		btNeutral.setVisibility(View.GONE);
		
		// For example, at a density of 2.0 the 140 dip floor becomes 280 px.
		mMinWidthPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_WIDTH, getContext().getResources().getDisplayMetrics());
		// A value of -1 means no minimum height; onCreate applies a height only when this is above
		// zero.
		mMinHeightPX = -1;
	}

	@Override
	public void setTitle(int id) {
		// The title container is shown here, and its visibility later decides which background
		// onCreate picks.
		findViewById(R.id.titulo).setVisibility(View.VISIBLE);
		title.setText(id);
		// Measures the raw text with the title's own paint, so padding is not included in the
		// width.
		mMinWidthPX = Math.max(mMinWidthPX, (int) title.getPaint().measureText(title.getText().toString()));
	}

	@Override
	public void setTitle(CharSequence text) {
		findViewById(R.id.titulo).setVisibility(View.VISIBLE);
		title.setText(text);
		mMinWidthPX = Math.max(mMinWidthPX, (int) title.getPaint().measureText(title.getText().toString()));
	}

	public floatingDialog setMessage(int id) {
		findViewById(R.id.mensaje).setVisibility(View.VISIBLE);
		message.setText(id);
		
		return this;
	}

	public floatingDialog setMessage(CharSequence text) {
		findViewById(R.id.mensaje).setVisibility(View.VISIBLE);
		message.setText(text);
		
		return this;
	}
	public floatingDialog setIcon(int id) {
		icon.setVisibility(View.VISIBLE);
		icon.setImageResource(id);
		return this;
	}
	public floatingDialog setIcon(Drawable iconoDrawable) {
		icon.setVisibility(View.VISIBLE);
		icon.setImageDrawable(iconoDrawable);
		return this;
	}
	public void setItemEnabled(int idx, boolean enabled) {
		// Works only after setItems or setItemsLarge, because only they install a scriptsAdapter;
		// idx must lie inside the item array.
		scriptsAdapter adapter= (scriptsAdapter) items.getAdapter();
		adapter.setEnabled(idx, enabled);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	View rv=findViewById(R.id.root_view);
    	// The root gets a bottom-only rounded background when the title block is shown, and a
    	// fully rounded one otherwise.
    	rv.setBackgroundResource(findViewById(R.id.titulo).getVisibility()!=View.GONE?R.drawable.dialog_floating_bottom_rounded:R.drawable.dialog_floating_full_rounded);
    	rv=findViewById(R.id.sizecontroler);
    	// The screen width goes through Misc's pixel-to-dip conversion, loses 40, and comes back
    	// in pixels; the smaller value wins, so a width grown by long text is capped.
    	int ancho=((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)) .getDefaultDisplay().getWidth();
    	ancho=Misc.getPixelToDip(getContext(), ancho)-40;
    	mMinWidthPX = Math.min(mMinWidthPX, Misc.getDipToPixel(getContext(), ancho));
    	rv.setMinimumWidth(mMinWidthPX);
    	// mMinHeightPX covers only the content, so the unconstrained heights of the title and
    	// button panel are added; for example, 200 + 48 + 56 gives 304 px.
    	if (mMinHeightPX>0) {
    		rv=findViewById(R.id.root_view);
    		int size=mMinHeightPX;
    		View v= findViewById(R.id.titulo);
    		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    		size+= v.getMeasuredHeight();
    		v= findViewById(R.id.buttonPanel);
    		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    		size+= v.getMeasuredHeight();
    		rv.measure(View.MeasureSpec.UNSPECIFIED, size);
    		
    		rv.setMinimumHeight(size);
    	}
    	
    }    
	public void setItemsLarge(CharSequence[] items,final OnClickListener listener, boolean[] enabled) {
		setItems(R.layout.floating_dialog_largeitem, items, listener,enabled);
	}
	
	public void setItems(CharSequence[] items,final OnClickListener listener) {		
		setItems(R.layout.floating_dialog_item, items, listener, null);
	}
	public void setItemsLarge(CharSequence[] items,final OnClickListener listener) {
		setItems(R.layout.floating_dialog_largeitem, items, listener, null);
	}
	private void setItems(int layoutdef, CharSequence[] items,final OnClickListener listener, boolean[] enabled) {
		
		findViewById(R.id.items).setVisibility(View.VISIBLE);
		findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
		// A throwaway row inflated from the same layout supplies the paint, so each item is
		// measured in the font the list will use.
		TextView v = (TextView) getLayoutInflater().inflate(layoutdef,null).findViewById(android.R.id.text1);
    	// An empty array leaves the width unchanged.
    	for (int i=0; i < items.length; i++) {
    		mMinWidthPX = Math.max(mMinWidthPX, (int) v.getPaint().measureText(items[i].toString()));
    	}
    	final scriptsAdapter adapter= new scriptsAdapter(getContext(), layoutdef, items, enabled);
    	AdapterView.OnItemClickListener listener2=new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Ignores a late click that arrives after the dialog was dismissed.
				if (!isShowing()) { Log.w(LOG_TAG,"Dialog not showing, SKipping ClickEvent0"); return;  }
				// The row position is passed as the which argument, and the dialog dismisses after
				// the callback returns.
				listener.onClick(floatingDialog.this, position);
				dismiss();
			}
		};
		this.items.setOnItemClickListener(listener2);
    	this.items.setAdapter(adapter);	
	}

	//Setup buttons
	private void setButton(final Button bt, final Object listener) {
		buttonPanel.setVisibility(View.VISIBLE);
		bt.setVisibility(View.VISIBLE);
		// A null or DialogInterface listener is routed through onClick, which dismisses
		// afterwards; a View.OnClickListener from the NoDismiss variants is installed directly, so
		// it skips both the showing check and the dismiss.
		if (listener == null || listener instanceof OnClickListener) bt.setOnClickListener(this);
		else if(listener instanceof View.OnClickListener) bt.setOnClickListener((View.OnClickListener) listener);
		else throw new RuntimeException("Unexpected " + listener.getClass());
		// Counts the buttons that are visible, including the one just shown; with one button the
		// spacers appear, and with two or more they are hidden.
		int nButs=0;
		if (btPositive.getVisibility()== View.VISIBLE) nButs++;
		if (btNeutral.getVisibility()== View.VISIBLE) nButs++;
		if (btNegative.getVisibility()== View.VISIBLE) nButs++;
		// spacers are only shown when a single button is visible
		nButs=nButs>1?View.GONE:View.VISIBLE;
		findViewById(R.id.rightSpacer).setVisibility(nButs);
		findViewById(R.id.leftSpacer).setVisibility(nButs);
		// Measures the whole panel so the dialog is at least as wide as every visible button.
		buttonPanel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		mMinWidthPX = Math.max(mMinWidthPX, buttonPanel.getMeasuredWidth());
	}
	private void setButton(final Button bt, final int textId, final Object listener) {
		bt.setText(textId);
		setButton(bt, listener);
	}
	private void setButton(final Button bt, final CharSequence text, final Object listener) {
		bt.setText(text);
		setButton(bt, listener);
	}
    	
    public void setPositiveButton(final int id, final OnClickListener listener) {
    	// Stored before setButton so that onClick can find the listener when this button is
    	// pressed.
    	this.positiveListener = listener;
    	setButton(btPositive, id, listener);
    }
    public void setNegativeButton(final int id, final OnClickListener listener) {
    	this.negativeListener = listener;
    	setButton(btNegative, id, listener);
    }
    public void setNeutralButton(final int id, final OnClickListener listener) {
    	this.neutralListener = listener;
    	setButton(btNeutral, id, listener);
    }
    public void setPositiveButton(final CharSequence text, final OnClickListener listener) {
    	this.positiveListener = listener;
    	setButton(btPositive, text, listener);
    }
    public void setNegativeButton(final CharSequence text, final OnClickListener listener) {
    	this.negativeListener = listener;
    	setButton(btNegative, text, listener);
    }
    protected void setNeutralButton(final CharSequence text, final OnClickListener listener) {
    	this.neutralListener = listener;
    	setButton(btNeutral, text, listener);
    }
    /**
     * The NoDismiss variants leave the stored listener fields untouched; the caller's view
     * listener replaces this dialog as the button's click handler.
     */
    protected void setPositiveButtonNoDismiss(final int id, final View.OnClickListener listener) {
    	setButton(btPositive, id, listener);
    }
    public void setNeutralButtonNoDismiss(final int id, final View.OnClickListener listener) {
    	setButton(btNeutral, id, listener);
	}
	public void setNegativeButtonNoDismiss(final int id, final View.OnClickListener listener) {
    	setButton(btNegative, id, listener);
    }
    
    /**
     * Handle custom click behaviour
     * 
     * @param v The view that was clicked
     * @return true if click was handled, automatic dismiss will be skipped
     */
    public boolean onClickCustom(View v) {
    	// Returns false by default, so every click falls through to the listener and dismiss; an
    	// override returns true to keep the dialog open.
    	return false;
    }

    
	/** {@inheritDoc} */
	@Override
    public final void onClick(final View v) {
		// The order of steps is: check that the dialog is showing, run the custom hook, dispatch
		// by button id, then dismiss.
		if (!isShowing()) { Log.w(LOG_TAG,"Dialog not showing, SKipping ClickEvent1"); return;  }
		if (onClickCustom(v)) return;
		switch (v.getId()) {
		case android.R.id.button1:
			if (positiveListener!=null) positiveListener.onClick(this, BUTTON_POSITIVE);
			break;
		case android.R.id.button2:
			if (negativeListener!=null) negativeListener.onClick(this, BUTTON_NEGATIVE);
			break;
		case android.R.id.button3:
			if (neutralListener!=null) neutralListener.onClick(this, BUTTON_NEUTRAL);
			break;
		default:
			// Only the three button ids use this dialog as their click listener; any other id
			// reaching here throws.
			throw new RuntimeException("Unexpected");
		}
		dismiss();
	}
    
    
    protected void setAdapter(final ListAdapter adapter, final OnClickListener listener) {
		findViewById(R.id.items).setVisibility(View.VISIBLE);
		findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
    	items.setAdapter(adapter);
    	// Each row is built with getView(i, null, null) and measured, so the adapter's getView
    	// must accept a null parent.
    	for (int i=0; i<adapter.getCount();i++) {
    		View v=adapter.getView(i, null, null); 
    		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    		mMinWidthPX = Math.max(mMinWidthPX, v.getMeasuredWidth());
    	}
    	// Without a listener, item clicks neither call back nor dismiss the dialog.
    	if (listener != null) {
    		AdapterView.OnItemClickListener listener2=new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					if (!isShowing()) { Log.w(LOG_TAG,"Dialog not showing, SKipping ClickEvent2"); return;  }
					listener.onClick(floatingDialog.this, position);
					dismiss();
				}
			};
    		items.setOnItemClickListener(listener2);
    	}
    }
    /**
     * Redraws the rows, which is needed after setItemEnabled so the row colours rebuilt in getView
     * pick up the new flags.
     */
    public void invalidateViews() { items.invalidateViews(); }
    
    public void setView(final View view) {
    	LinearLayout customPanel = (LinearLayout) findViewById(R.id.customPanel);
    	findViewById(R.id.scrollcustomPanel).setVisibility(View.VISIBLE);
    	customPanel.setVisibility(View.VISIBLE);
    	// The view's width is fixed at the current mMinWidthPX, not at the value onCreate may cap
    	// later.
    	customPanel.addView(view, mMinWidthPX, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
public void setViewMeasuring(final View view, boolean centered) {
	LinearLayout customPanel = (LinearLayout) findViewById(R.id.customPanel);
	findViewById(R.id.scrollcustomPanel).setVisibility(View.VISIBLE);
	customPanel.setVisibility(View.VISIBLE);
	view.measure(mMinWidthPX, View.MeasureSpec.UNSPECIFIED);
	// Raises the dialog width so the measured custom view fits.
	mMinWidthPX = Math.max(mMinWidthPX, view.getMeasuredWidth());
	customPanel.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	if (centered) customPanel.setGravity(Gravity.CENTER_HORIZONTAL);
}
public void setViewWeight(int weight) {
	View v=findViewById(R.id.scrollcustomPanel);
	// Casting to LinearLayout.LayoutParams requires the scroll container's parent to be a
	// LinearLayout.
	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.getLayoutParams();
	lp.weight = weight;
	v.setLayoutParams(lp);
}

/**
 * Both variants only raise the minimum; the dip variant converts through Misc first.
 */
public void setMinimumWidthDip(int size) { mMinWidthPX = Math.max(mMinWidthPX, Misc.getDipToPixel(getContext(), size)); }
public void setMinimumWidth(int size) { mMinWidthPX = Math.max(mMinWidthPX, size); }

private int mMinHeightPX;
/**
 * Because the field starts at -1, the first positive value replaces it; zero or negative input
 * leaves it unused by onCreate.
 */
public void setMinimumHeightDip(int size) { mMinHeightPX = Math.max(mMinHeightPX, Misc.getDipToPixel(getContext(), size)); }
public void setMinimumHeight(int size) {mMinHeightPX = Math.max(mMinHeightPX, size);}

public ListView getItems() {return items;  }
 
/**
 * Keeps one enabled flag per position; disabled rows are not clickable through isEnabled and are
 * drawn in dark grey.
 */
private static class scriptsAdapter extends ArrayAdapter<CharSequence> {

	private final CharSequence objts[];
	private final int resId;
	private final boolean[] enabled;
	public scriptsAdapter(Context context, int textViewResourceId,
			CharSequence[] objects, boolean[] enabled) {
		super(context, textViewResourceId, objects);
		this.objts = objects;
		this.resId = textViewResourceId;
		// A null array means every item is enabled; otherwise the caller's array is kept as the
		// same reference, so setEnabled writes into it, and it must be at least as long as
		// objects.
		if (enabled == null) {
			enabled = new boolean[objects.length];
			for (int i=0; i<objects.length; i++) enabled[i] = true;
		}
		this.enabled = enabled;
	}
	public void setEnabled(int idx, boolean value) {
		enabled[idx] = value;
	}
	@Override
	public boolean areAllItemsEnabled() { return false; }

	@Override
	public boolean isEnabled(int position) {
		return enabled[position];
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates a new one only when none is.
        if (convertView == null) {
        	LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        	convertView = mInflater.inflate(resId, null);
        }
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        // Light grey marks an enabled row and dark grey a disabled one.
        text.setTextColor(isEnabled(position)?Color.LTGRAY: Color.DKGRAY);
		text.setText(objts[position]);
		return convertView;
	}
}
public void setButtonEnabled(final int which, final boolean enabled) {
	// Takes the AlertDialog button constants; it only toggles the enabled state, does not show a
	// hidden button, and ignores any other value.
	switch (which) {
	case AlertDialog.BUTTON_POSITIVE:
		btPositive.setEnabled(enabled);
		break;	
	case AlertDialog.BUTTON_NEUTRAL:
		btNeutral.setEnabled(enabled);
		break;
	case AlertDialog.BUTTON_NEGATIVE:
		btNegative.setEnabled(enabled);
		break;
	}
}
/**
 * After onCreate this returns the screen-capped width; before it, the uncapped running maximum.
 */
public int getMinWidthPX() { return mMinWidthPX; }
}
