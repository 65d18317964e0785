/*
 * Constant resource IDs and sizes that widgets read for their text colors, drawables and dropdown
 * spacing; as interface fields they are implicitly public, static and final.
 */
package os.priberen.widgets.utils;

import os.priberen.widgets.R;

/**
 * The Interface ResourceConstants. Holds UI related constants.
 */
public interface ResourceConstants {

    /** Widget resources */
    final int BUTTON_TEXT_COLOR = android.R.color.primary_text_dark;
    /**
     * Every text color points at the same platform color, so one widget's color can change without
     * affecting the others.
     */
    final int CHECKBOX_TEXT_COLOR = android.R.color.primary_text_dark;
    final int DROPDOWN_ITEM_SELECTOR_TEXT_COLOR = android.R.color.primary_text_dark;
    final int DROPDOWN_TEXT_COLOR = android.R.color.primary_text_dark;
    final int EDITTEXT_TEXT_COLOR = android.R.color.primary_text_dark;
    final int RADIOBUTTON_TEXT_COLOR = android.R.color.primary_text_dark;

    /**
     * Left and right blank space are equal, both 8.
     */
    final int DROPDOWN_WINDOW_BACKGROUND_BLANK_LEFT_SPACE_DIP = 8;
    final int DROPDOWN_WINDOW_BACKGROUND_BLANK_RIGHT_SPACE_DIP = 8;

    /** Widget drawables */
    final int BUTTON_DRAWABLE = R.drawable.btn_default_holo_light;
    /**
     * Drawables come from this app's own generated R class, while the text colors come from
     * android.R.
     */
    final int EDITTEXT_DRAWABLE = R.drawable.edit_text_holo_dark;
    final int CHECKBOX_DRAWABLE = R.drawable.btn_check_holo_light;
    final int RADIOBUTTON_DRAWABLE = R.drawable.btn_radio_holo_dark;
    final int DROPDOWN_WINDOW_BACKGROUND = R.drawable.menu_dropdown_panel_holo_dark;
    final int DROPDOWN_ITEM_SELECTOR = R.drawable.list_selector_holo_light;
    final int DROPDOWN_DRAWABLE = R.drawable.spinner_background_holo_dark;
}
