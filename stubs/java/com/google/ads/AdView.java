/*
 * Stand-in for the ad SDK's AdView, which is not rebuilt: a plain empty view in the main
 * screen's ad slot, with the destroy() that MainActivity calls.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
    }
}
