package os.priberen.widgets;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class color {
        public static final int black=0x7f060000;
        public static final int floating_dialog_background_color=0x7f060004;
        public static final int floating_dialog_border_color=0x7f060003;
        public static final int floating_dialog_item_color=0x7f060002;
        public static final int transparent=0x7f060001;
    }
    public static final class dimen {
        public static final int button_flat_margin_big=0x7f070000;
        public static final int floating_dialog_round=0x7f070001;
    }
    public static final class drawable {
        public static final int btn_check_holo_dark=0x7f020001;
        public static final int btn_check_holo_light=0x7f020002;
        public static final int btn_check_off_disabled_focused_holo_dark=0x7f020003;
        public static final int btn_check_off_disabled_focused_holo_light=0x7f020004;
        public static final int btn_check_off_disabled_holo_dark=0x7f020005;
        public static final int btn_check_off_disabled_holo_light=0x7f020006;
        public static final int btn_check_off_focused_holo_dark=0x7f020007;
        public static final int btn_check_off_focused_holo_light=0x7f020008;
        public static final int btn_check_off_holo_dark=0x7f020009;
        public static final int btn_check_off_holo_light=0x7f02000a;
        public static final int btn_check_off_pressed_holo_dark=0x7f02000b;
        public static final int btn_check_off_pressed_holo_light=0x7f02000c;
        public static final int btn_check_on_disabled_focused_holo_dark=0x7f02000d;
        public static final int btn_check_on_disabled_focused_holo_light=0x7f02000e;
        public static final int btn_check_on_disabled_holo_dark=0x7f02000f;
        public static final int btn_check_on_disabled_holo_light=0x7f020010;
        public static final int btn_check_on_focused_holo_dark=0x7f020011;
        public static final int btn_check_on_focused_holo_light=0x7f020012;
        public static final int btn_check_on_holo_dark=0x7f020013;
        public static final int btn_check_on_holo_light=0x7f020014;
        public static final int btn_check_on_pressed_holo_dark=0x7f020015;
        public static final int btn_check_on_pressed_holo_light=0x7f020016;
        public static final int btn_default_disabled_focused_holo_light=0x7f020017;
        public static final int btn_default_disabled_holo_light=0x7f020018;
        public static final int btn_default_focused_holo_light=0x7f020019;
        public static final int btn_default_holo_light=0x7f02001a;
        public static final int btn_default_normal_holo_light=0x7f02001b;
        public static final int btn_default_pressed_holo_light=0x7f02001c;
        public static final int btn_radio_holo_dark=0x7f02001d;
        public static final int btn_radio_holo_light=0x7f02001e;
        public static final int btn_radio_off_disabled_focused_holo_dark=0x7f02001f;
        public static final int btn_radio_off_disabled_focused_holo_light=0x7f020020;
        public static final int btn_radio_off_disabled_holo_dark=0x7f020021;
        public static final int btn_radio_off_disabled_holo_light=0x7f020022;
        public static final int btn_radio_off_focused_holo_dark=0x7f020023;
        public static final int btn_radio_off_focused_holo_light=0x7f020024;
        public static final int btn_radio_off_holo_dark=0x7f020025;
        public static final int btn_radio_off_holo_light=0x7f020026;
        public static final int btn_radio_off_pressed_holo_dark=0x7f020027;
        public static final int btn_radio_off_pressed_holo_light=0x7f020028;
        public static final int btn_radio_on_disabled_focused_holo_dark=0x7f020029;
        public static final int btn_radio_on_disabled_focused_holo_light=0x7f02002a;
        public static final int btn_radio_on_disabled_holo_dark=0x7f02002b;
        public static final int btn_radio_on_disabled_holo_light=0x7f02002c;
        public static final int btn_radio_on_focused_holo_dark=0x7f02002d;
        public static final int btn_radio_on_focused_holo_light=0x7f02002e;
        public static final int btn_radio_on_holo_dark=0x7f02002f;
        public static final int btn_radio_on_holo_light=0x7f020030;
        public static final int btn_radio_on_pressed_holo_dark=0x7f020031;
        public static final int btn_radio_on_pressed_holo_light=0x7f020032;
        public static final int dialog_floating_bottom_buttons=0x7f020033;
        public static final int dialog_floating_bottom_rounded=0x7f020034;
        public static final int dialog_floating_full_rounded=0x7f020035;
        public static final int dialog_floating_title=0x7f020036;
        public static final int edit_text_holo_dark=0x7f020037;
        public static final int edit_text_holo_light=0x7f020038;
        public static final int list_focused_holo=0x7f02003c;
        public static final int list_longpressed_holo=0x7f02003d;
        public static final int list_pressed_holo_dark=0x7f02003e;
        public static final int list_pressed_holo_light=0x7f02003f;
        public static final int list_selector_background_transition_holo_dark=0x7f020040;
        public static final int list_selector_background_transition_holo_light=0x7f020041;
        public static final int list_selector_disabled_holo_dark=0x7f020042;
        public static final int list_selector_disabled_holo_light=0x7f020043;
        public static final int list_selector_holo_dark=0x7f020044;
        public static final int list_selector_holo_light=0x7f020045;
        public static final int menu_dropdown_panel_holo_dark=0x7f020047;
        public static final int menu_dropdown_panel_holo_light=0x7f020048;
        public static final int spinner_background_holo_dark=0x7f020049;
        public static final int spinner_default_holo_dark=0x7f02004a;
        public static final int spinner_default_holo_light=0x7f02004b;
        public static final int spinner_disabled_holo_dark=0x7f02004c;
        public static final int spinner_disabled_holo_light=0x7f02004d;
        public static final int spinner_focused_holo_dark=0x7f02004e;
        public static final int spinner_focused_holo_light=0x7f02004f;
        public static final int spinner_pressed_holo_dark=0x7f020050;
        public static final int spinner_pressed_holo_light=0x7f020051;
        public static final int textfield_activated_holo_dark=0x7f020054;
        public static final int textfield_activated_holo_light=0x7f020055;
        public static final int textfield_default_holo_dark=0x7f020056;
        public static final int textfield_default_holo_light=0x7f020057;
        public static final int textfield_disabled_focused_holo_dark=0x7f020058;
        public static final int textfield_disabled_focused_holo_light=0x7f020059;
        public static final int textfield_disabled_holo_dark=0x7f02005a;
        public static final int textfield_disabled_holo_light=0x7f02005b;
        public static final int textfield_focused_holo_dark=0x7f02005c;
        public static final int textfield_focused_holo_light=0x7f02005d;
        public static final int textfield_multiline_activated_holo_dark=0x7f02005e;
        public static final int textfield_multiline_activated_holo_light=0x7f02005f;
        public static final int textfield_multiline_default_holo_dark=0x7f020060;
        public static final int textfield_multiline_default_holo_light=0x7f020061;
        public static final int textfield_multiline_disabled_focused_holo_dark=0x7f020062;
        public static final int textfield_multiline_disabled_focused_holo_light=0x7f020063;
        public static final int textfield_multiline_disabled_holo_dark=0x7f020064;
        public static final int textfield_multiline_disabled_holo_light=0x7f020065;
        public static final int textfield_multiline_focused_holo_dark=0x7f020066;
        public static final int textfield_multiline_focused_holo_light=0x7f020067;
    }
    public static final class id {
        public static final int alertTitle=0x7f0b0011;
        public static final int buttonPanel=0x7f0b0018;
        public static final int contentPanel=0x7f0b0014;
        public static final int customPanel=0x7f0b0017;
        public static final int icon=0x7f0b0010;
        public static final int items=0x7f0b0015;
        public static final int leftSpacer=0x7f0b0019;
        public static final int mensaje=0x7f0b0012;
        public static final int message=0x7f0b0013;
        public static final int rightSpacer=0x7f0b001a;
        public static final int root_view=0x7f0b000c;
        public static final int scrollcustomPanel=0x7f0b0016;
        public static final int sizecontroler=0x7f0b000d;
        public static final int titulo=0x7f0b000e;
        public static final int title_template=0x7f0b000f;
    }
    public static final class layout {
        public static final int floating_dialog=0x7f030001;
        public static final int floating_dialog_item=0x7f030002;
        public static final int floating_dialog_largeitem=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int little_dialog=0x7f090002;
    }
}
