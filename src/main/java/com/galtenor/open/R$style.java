/*
 * Integer ids of the package's style and theme resources; each value must equal the id the
 * packaged resource table holds for that name, or a lookup finds another style or none.
 */
package com.galtenor.open;

public final class R$style {
    public static final int lebian_DialogText = 2131034115;
    public static final int lebian_DialogText_Button = 2131034117;
    public static final int lebian_DialogText_Title = 2131034116;
    public static final int lebian_activity_proxy = 2131034113;
    public static final int lebian_activity_proxy_t = 2131034114;
    public static final int lebian_checkbox = 2131034118;
    public static final int lebian_dialog_theme = 2131034119;
    public static final int lebian_main_app_theme = 2131034112;
}
