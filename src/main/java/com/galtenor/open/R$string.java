/*
 * Integer ids of the package's strings, passed to getString, setText, setTitle, setMessage and
 * button setters to show the localized text. Each value must equal the id the packaged resource
 * table holds for that name; otherwise the wrong text shows or the lookup throws
 * Resources.NotFoundException. Some of these are format strings whose arguments the caller must
 * supply in order.
 */
package com.galtenor.open;

public final class R$string {
    public static final int lebian_Download_Error = 2130968645;
    public static final int lebian_MD5_mismatch = 2130968639;
    public static final int lebian_MD5_of_original_file_mismatch = 2130968640;
    public static final int lebian_app_name = 2130968576;
    public static final int lebian_apply_patch_failed = 2130968642;
    public static final int lebian_button_cancel = 2130968653;
    public static final int lebian_button_ok = 2130968652;
    public static final int lebian_cur_version_no_prompt = 2130968647;
    public static final int lebian_dl_ask_update = 2130968622;
    public static final int lebian_dl_dl_background = 2130968615;
    public static final int lebian_dl_dl_failed = 2130968616;
    public static final int lebian_dl_dl_without_wifi = 2130968617;
    public static final int lebian_dl_dl_without_wifi_background = 2130968618;
    public static final int lebian_dl_force_update_without_wifi = 2130968633;
    /**
     * MainReceiver sets this as arg1 of message 7 for a "space" error, and handleMessage compares
     * arg1 with it to decide whether the error can be silenced.
     */
    public static final int lebian_dl_space_not_enough = 2130968621;
    /**
     * Status text while refresh checks.
     */
    public static final int lebian_dl_status_connecting = 2130968623;
    public static final int lebian_dl_status_downloaded = 2130968627;
    public static final int lebian_dl_status_downloading = 2130968625;
    public static final int lebian_dl_status_extract = 2130968629;
    /**
     * Status text of message 5.
     */
    public static final int lebian_dl_status_no_network = 2130968628;
    public static final int lebian_dl_status_reconnecting = 2130968624;
    public static final int lebian_dl_status_updating = 2130968626;
    public static final int lebian_dl_unfinished_dl = 2130968630;
    public static final int lebian_dl_unfinished_dl_without_wifi = 2130968631;
    public static final int lebian_dl_update_wifi = 2130968620;
    public static final int lebian_dl_update_without_wifi = 2130968619;
    /**
     * Appended after a newline to the reason text of the download error dialog.
     */
    public static final int lebian_do_you_want_to_retry = 2130968651;
    public static final int lebian_download_background = 2130968659;
    /**
     * Status text once message 6 opens the installer.
     */
    public static final int lebian_download_complete = 2130968600;
    /**
     * Question of the dialog the "onResume" event shows.
     */
    public static final int lebian_download_complete_install_now = 2130968601;
    public static final int lebian_download_finished = 2130968582;
    public static final int lebian_download_later = 2130968584;
    public static final int lebian_download_now = 2130968585;
    /**
     * Formatted with the progress integer from a download broadcast.
     */
    public static final int lebian_download_progress = 2130968592;
    public static final int lebian_downloading = 2130968581;
    /**
     * Status text at progress 0 when startUpdate begins a download.
     */
    public static final int lebian_downloading_new_ver = 2130968586;
    public static final int lebian_ds_error_create_dir_failed = 2130968649;
    /**
     * arg1 of message 7 for any download error other than "space".
     */
    public static final int lebian_ds_error_dload_failed = 2130968650;
    public static final int lebian_enable_internet_access = 2130968594;
    public static final int lebian_enable_now = 2130968595;
    /**
     * Used both as status text and as the message of the message 3 dialog.
     */
    public static final int lebian_err_connect_to_server = 2130968638;
    public static final int lebian_error = 2130968637;
    public static final int lebian_exit_dialog_no = 2130968580;
    public static final int lebian_exit_dialog_titile = 2130968577;
    public static final int lebian_exit_dialog_titile2 = 2130968578;
    public static final int lebian_exit_dialog_yes = 2130968579;
    public static final int lebian_first_time_start = 2130968635;
    public static final int lebian_hint = 2130968583;
    public static final int lebian_install_next_time = 2130968603;
    public static final int lebian_install_yes = 2130968602;
    public static final int lebian_internet_access_warning = 2130968604;
    public static final int lebian_internet_access_warning_no = 2130968606;
    public static final int lebian_internet_access_warning_reminder_later = 2130968608;
    public static final int lebian_internet_access_warning_title = 2130968605;
    /**
     * Label of the retry buttons of the server-error, no-network and download error dialogs.
     */
    public static final int lebian_internet_access_warning_yes = 2130968607;
    public static final int lebian_loading = 2130968597;
    public static final int lebian_loading_data = 2130968591;
    public static final int lebian_loading_pls_wait = 2130968636;
    public static final int lebian_network_error = 2130968593;
    public static final int lebian_new_file_md5_mismatch = 2130968643;
    public static final int lebian_new_lang_detected = 2130968599;
    /**
     * Text of the don't-ask-again check box that noPromptBox builds.
     */
    public static final int lebian_next_no_prompt = 2130968646;
    public static final int lebian_no_update = 2130968632;
    public static final int lebian_not_enought_space = 2130968610;
    public static final int lebian_please_wait = 2130968587;
    public static final int lebian_process_ongoing = 2130968609;
    public static final int lebian_quit_game = 2130968596;
    public static final int lebian_rename_file_failed = 2130968644;
    public static final int lebian_space_not_enough_error = 2130968648;
    public static final int lebian_space_not_enough_for_generating_new_apk_file = 2130968641;
    public static final int lebian_starting = 2130968598;
    public static final int lebian_storage_phone = 2130968614;
    public static final int lebian_storage_sd = 2130968613;
    public static final int lebian_storage_space_requirement = 2130968611;
    public static final int lebian_storage_space_requirement_dload = 2130968612;
    public static final int lebian_switch_to_bg = 2130968590;
    /**
     * The upgrade dialog appends the new version name after a space.
     */
    public static final int lebian_thanks_for_upgrade = 2130968589;
    public static final int lebian_uninstall_dialog_titile = 2130968634;
    public static final int lebian_update_available = 2130968658;
    public static final int lebian_update_available_force_update_hint = 2130968654;
    /**
     * Format string with two arguments in order: the version name, then the formatted size; used
     * for a forced update.
     */
    public static final int lebian_update_available_force_update_hint_size = 2130968656;
    public static final int lebian_update_available_update_hint = 2130968655;
    /**
     * Same two arguments as the forced variant; used for an optional update.
     */
    public static final int lebian_update_available_update_hint_size = 2130968657;
    public static final int lebian_version_size = 2130968588;
}
