/*
 * Integer ids of the package's views, passed to findViewById to reach a view inside a layout. Each
 * value must equal the id the packaged layouts give that view; otherwise the lookup returns null
 * or a different view.
 */
package com.galtenor.open;

public final class R$id {
    public static final int lebian_check_box = 2131099653;
    public static final int lebian_check_box_layout = 2131099652;
    public static final int lebian_content = 2131099650;
    public static final int lebian_dialog_layout = 2131099648;
    public static final int lebian_firstProgressBar = 2131099664;
    public static final int lebian_message = 2131099651;
    public static final int lebian_negativeButton = 2131099654;
    public static final int lebian_note_down_stop = 2131099660;
    public static final int lebian_note_down_tv = 2131099659;
    public static final int lebian_note_down_type = 2131099662;
    public static final int lebian_note_download_pb = 2131099663;
    public static final int lebian_note_image = 2131099656;
    public static final int lebian_note_progress_layout = 2131099657;
    public static final int lebian_note_progress_text = 2131099658;
    public static final int lebian_note_progress_bar = 2131099661;
    public static final int lebian_positiveButton = 2131099655;
    /**
     * LBMain casts this view to ProgressBar, so it must be one in lebian_main.
     */
    public static final int lebian_progressBar = 2131099667;
    public static final int lebian_text_first = 2131099665;
    public static final int lebian_text_progress = 2131099668;
    /**
     * LBMain casts this view to TextView and shows every status text in it.
     */
    public static final int lebian_text_status = 2131099666;
    public static final int lebian_title = 2131099649;
}
