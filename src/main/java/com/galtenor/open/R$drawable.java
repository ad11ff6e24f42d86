/*
 * Integer constants naming the package's drawable resources, one per image or shape. Code and
 * layouts pass such an id to a resource lookup such as getDrawable. Each value must equal the id
 * the packaged resource table holds for that name; otherwise a lookup returns a different resource
 * or throws Resources.NotFoundException. Renaming a constant breaks every reference to it by name.
 */
package com.galtenor.open;

public final class R$drawable {
    public static final int icon = 2130837504;
    public static final int lebian_barcolor = 2130837505;
    public static final int lebian_btn_negative_normal = 2130837506;
    public static final int lebian_btn_negative_pressed = 2130837507;
    public static final int lebian_btn_positive_normal = 2130837508;
    public static final int lebian_btn_positive_pressed = 2130837509;
    public static final int lebian_center = 2130837510;
    public static final int lebian_check_box_bg = 2130837511;
    public static final int lebian_checkbox_bg_checked = 2130837512;
    public static final int lebian_checkbox_bg_normal = 2130837513;
    public static final int lebian_dialog_button_negative = 2130837514;
    public static final int lebian_dialog_button_positive = 2130837515;
    public static final int lebian_dialog_transparent_bg = 2130837516;
    public static final int lebian_down_center = 2130837517;
    public static final int lebian_download_cancel = 2130837518;
    public static final int lebian_download_pause = 2130837519;
    public static final int lebian_download_resume = 2130837520;
    public static final int lebian_footer = 2130837521;
    public static final int lebian_header = 2130837522;
    public static final int lebian_main_background_normal = 2130837523;
    public static final int lebian_progress_bar = 2130837524;
    public static final int lebian_progress_bar_bg = 2130837525;
}
