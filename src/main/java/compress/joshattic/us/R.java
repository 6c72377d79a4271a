package compress.joshattic.us;

public final class R {
  private R() {}

  public static final class bool {
    private bool() {}

    public static int is_tablet = 0x7f020000;
  }

  public static final class color {
    private color() {}

    public static int black = 0x7f030002;

    public static int ic_launcher_background = 0x7f030005;

    public static int ic_launcher_gradient_end = 0x7f030006;

    public static int ic_launcher_gradient_end_default = 0x7f030007;

    public static int ic_launcher_gradient_start = 0x7f030008;

    public static int ic_launcher_gradient_start_default = 0x7f030009;

    public static int purple_200 = 0x7f03000c;

    public static int purple_500 = 0x7f03000d;

    public static int purple_700 = 0x7f03000e;

    public static int teal_200 = 0x7f03000f;

    public static int teal_700 = 0x7f030010;

    public static int white = 0x7f030013;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 0x7f050009;

    public static int ic_launcher_foreground = 0x7f05000a;

    public static int ic_launcher_monochrome = 0x7f05000b;
  }

  public static final class font {
    private font() {}

    public static int google_sans_flex = 0x7f060000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0a0000;

    public static int ic_launcher_background = 0x7f0a0001;

    public static int ic_launcher_foreground = 0x7f0a0002;

    public static int ic_launcher_round = 0x7f0a0003;
  }

  public static final class raw {
    private raw() {}

    public static int aboutlibraries = 0x7f0b0000;
  }

  public static final class string {
    private string() {}

    public static int about_compressor_title = 0x7f0c0000;

    public static int accept_all = 0x7f0c0001;

    public static int accept_suggestion = 0x7f0c0002;

    public static int add_preset = 0x7f0c0003;

    public static int add_size_preset_title = 0x7f0c0004;

    public static int add_video_desc = 0x7f0c0005;

    public static int advanced_options = 0x7f0c0006;

    public static int app_name = 0x7f0c000a;

    public static int are_you_sure = 0x7f0c000b;

    public static int audio_bitrate = 0x7f0c000c;

    public static int audio_options = 0x7f0c000d;

    public static int auto_save_photos_subtitle = 0x7f0c000e;

    public static int auto_save_photos_title = 0x7f0c000f;

    public static int av1_high_efficiency = 0x7f0c0010;

    public static int back = 0x7f0c0011;

    public static int basic_info_header = 0x7f0c0012;

    public static int bitrate_unit_kbps_subtitle = 0x7f0c0013;

    public static int bitrate_unit_mbps = 0x7f0c0014;

    public static int bitrate_unit_mbps_subtitle = 0x7f0c0015;

    public static int buy_coffee = 0x7f0c0016;

    public static int buy_me_a_coffee = 0x7f0c0017;

    public static int cancel = 0x7f0c001f;

    public static int category_audio_subtitle = 0x7f0c0020;

    public static int category_display_subtitle = 0x7f0c0021;

    public static int category_general_subtitle = 0x7f0c0022;

    public static int category_presets_subtitle = 0x7f0c0023;

    public static int category_video_subtitle = 0x7f0c0024;

    public static int clear_search_desc = 0x7f0c0025;

    public static int close = 0x7f0c0026;

    public static int codecs_supported_count = 0x7f0c0029;

    public static int compress_another_video = 0x7f0c002a;

    public static int compressing_video_label = 0x7f0c002b;

    public static int compression_complete = 0x7f0c002c;

    public static int compression_failed_title = 0x7f0c002d;

    public static int compression_larger_error = 0x7f0c002e;

    public static int copy_logs = 0x7f0c002f;

    public static int decline_permission = 0x7f0c0030;

    public static int default_audio_bitrate = 0x7f0c0031;

    public static int default_audio_volume = 0x7f0c0032;

    public static int default_framerate = 0x7f0c0034;

    public static int default_mute_audio = 0x7f0c0035;

    public static int default_mute_audio_desc = 0x7f0c0036;

    public static int default_preset_desc = 0x7f0c0038;

    public static int default_preset_none = 0x7f0c0039;

    public static int default_preset_title = 0x7f0c003a;

    public static int default_resolution = 0x7f0c003b;

    public static int default_size_ratio = 0x7f0c003c;

    public static int default_video_codec = 0x7f0c003d;

    public static int default_video_codec_desc = 0x7f0c003e;

    public static int delete_action = 0x7f0c003f;

    public static int delete_confirm_title = 0x7f0c0040;

    public static int delete_original = 0x7f0c0041;

    public static int delete_original_confirm_message = 0x7f0c0042;

    public static int delete_original_confirm_unsaved_message = 0x7f0c0043;

    public static int delete_original_failed = 0x7f0c0044;

    public static int delete_original_success = 0x7f0c0045;

    public static int deleting_original = 0x7f0c0046;

    public static int dismiss = 0x7f0c0047;

    public static int display_settings_title = 0x7f0c0048;

    public static int edit_size_preset_title = 0x7f0c004a;

    public static int enable_all_codecs = 0x7f0c004b;

    public static int enable_all_codecs_warn_dialog = 0x7f0c004c;

    public static int encoding = 0x7f0c004d;

    public static int error_codec_unsupported = 0x7f0c004e;

    public static int error_decoder_config_unsupported = 0x7f0c004f;

    public static int error_decoder_config_unsupported_details = 0x7f0c0050;

    public static int error_details = 0x7f0c0051;

    public static int error_encoder_config_unsupported = 0x7f0c0052;

    public static int error_encoder_config_unsupported_details = 0x7f0c0053;

    public static int error_export_failed = 0x7f0c0054;

    public static int error_file_lost = 0x7f0c0055;

    public static int error_gallery_entry = 0x7f0c0056;

    public static int error_huawei_muxer = 0x7f0c0057;

    public static int error_prefix = 0x7f0c0058;

    public static int error_save_failed = 0x7f0c0059;

    public static int error_unknown = 0x7f0c005a;

    public static int estimated = 0x7f0c005b;

    public static int extra_size_cushion_desc = 0x7f0c0065;

    public static int extra_size_cushion_title = 0x7f0c0066;

    public static int filename_active_tokens_title = 0x7f0c0067;

    public static int filename_all_chips_added = 0x7f0c0068;

    public static int filename_available_chips_title = 0x7f0c0069;

    public static int filename_available_tokens_title = 0x7f0c006a;

    public static int filename_builder_subtitle = 0x7f0c006b;

    public static int filename_builder_title = 0x7f0c006c;

    public static int filename_drag_into_area = 0x7f0c006d;

    public static int filename_drag_over_reorder = 0x7f0c006e;

    public static int filename_drag_release_add = 0x7f0c006f;

    public static int filename_drag_release_remove = 0x7f0c0070;

    public static int filename_placeholder_prefix = 0x7f0c0071;

    public static int filename_placeholder_suffix = 0x7f0c0072;

    public static int filename_prefix_label = 0x7f0c0073;

    public static int filename_prefix_placeholder = 0x7f0c0074;

    public static int filename_preview_label = 0x7f0c0075;

    public static int filename_reset_button = 0x7f0c0076;

    public static int fps_30 = 0x7f0c0077;

    public static int fps_60 = 0x7f0c0078;

    public static int framerate = 0x7f0c0079;

    public static int general_settings_title = 0x7f0c007a;

    public static int grant_permission = 0x7f0c007b;

    public static int h264_compat = 0x7f0c007c;

    public static int h265_efficient = 0x7f0c007d;

    public static int header_basic_info = 0x7f0c007e;

    public static int header_default_audio_options = 0x7f0c007f;

    public static int header_default_video_options = 0x7f0c0080;

    public static int header_device_workarounds = 0x7f0c0081;

    public static int header_display_options = 0x7f0c0082;

    public static int header_general_options = 0x7f0c0083;

    public static int header_hardware_codecs = 0x7f0c0084;

    public static int header_links_actions = 0x7f0c0085;

    public static int header_quality_presets = 0x7f0c0086;

    public static int info_android = 0x7f0c0089;

    public static int info_app_name = 0x7f0c008a;

    public static int info_app_version = 0x7f0c008b;

    public static int info_chipset = 0x7f0c008c;

    public static int info_content_desc = 0x7f0c008d;

    public static int info_copied = 0x7f0c008e;

    public static int info_copy_clipboard = 0x7f0c008f;

    public static int info_device = 0x7f0c0090;

    public static int info_gpu = 0x7f0c0091;

    public static int info_ram = 0x7f0c0092;

    public static int info_supported_codecs = 0x7f0c0093;

    public static int info_title = 0x7f0c0094;

    public static int next = 0x7f0c00d8;

    public static int no_settings_found = 0x7f0c00d9;

    public static int open_issue_tracker = 0x7f0c00db;

    public static int open_source_licenses = 0x7f0c00dc;

    public static int original = 0x7f0c00dd;

    public static int original_deleted = 0x7f0c00de;

    public static int output_location_default = 0x7f0c00df;

    public static int output_location_reset_subtitle = 0x7f0c00e0;

    public static int output_location_reset_title = 0x7f0c00e1;

    public static int output_location_subtitle = 0x7f0c00e2;

    public static int output_location_title = 0x7f0c00e3;

    public static int permission_card_network_desc = 0x7f0c00e4;

    public static int permission_card_network_title = 0x7f0c00e5;

    public static int permission_card_storage_desc = 0x7f0c00e6;

    public static int permission_card_storage_title = 0x7f0c00e7;

    public static int permission_card_videos_desc = 0x7f0c00e8;

    public static int permission_card_videos_title = 0x7f0c00e9;

    public static int permission_screen_footer = 0x7f0c00ea;

    public static int permission_screen_subtitle = 0x7f0c00eb;

    public static int permission_screen_title = 0x7f0c00ec;

    public static int placeholder_audio_desc = 0x7f0c00ed;

    public static int placeholder_presets_desc = 0x7f0c00ee;

    public static int placeholder_video_desc = 0x7f0c00ef;

    public static int preset_high = 0x7f0c00f0;

    public static int preset_high_desc = 0x7f0c00f1;

    public static int preset_label_hint = 0x7f0c00f2;

    public static int preset_low = 0x7f0c00f3;

    public static int preset_low_desc = 0x7f0c00f4;

    public static int preset_medium = 0x7f0c00f5;

    public static int preset_medium_desc = 0x7f0c00f6;

    public static int preset_summary_format = 0x7f0c00f7;

    public static int quality_preset = 0x7f0c00f8;

    public static int remove_audio = 0x7f0c00fb;

    public static int report_error = 0x7f0c00fc;

    public static int res_1080p = 0x7f0c00fd;

    public static int res_2k = 0x7f0c00fe;

    public static int res_480p = 0x7f0c00ff;

    public static int res_4k = 0x7f0c0100;

    public static int res_540p = 0x7f0c0101;

    public static int res_720p = 0x7f0c0102;

    public static int res_8k = 0x7f0c0103;

    public static int res_half = 0x7f0c0104;

    public static int res_quarter = 0x7f0c0105;

    public static int res_three_quarters = 0x7f0c0106;

    public static int reset_audio_defaults = 0x7f0c0107;

    public static int reset_presets_confirm_message = 0x7f0c0108;

    public static int reset_presets_confirm_title = 0x7f0c0109;

    public static int reset_presets_to_default = 0x7f0c010a;

    public static int reset_to_default = 0x7f0c010b;

    public static int reset_video_defaults = 0x7f0c010c;

    public static int resolution = 0x7f0c010d;

    public static int save_action = 0x7f0c010e;

    public static int save_anyway = 0x7f0c010f;

    public static int save_to_folder = 0x7f0c0110;

    public static int save_to_photos = 0x7f0c0111;

    public static int saved = 0x7f0c0112;

    public static int saving = 0x7f0c0113;

    public static int search_icon_desc = 0x7f0c0114;

    public static int search_settings_hint = 0x7f0c0115;

    public static int select_gallery_app = 0x7f0c0116;

    public static int select_video = 0x7f0c0117;

    public static int settings_content_desc = 0x7f0c0119;

    public static int settings_title = 0x7f0c011a;

    public static int share = 0x7f0c011b;

    public static int share_error = 0x7f0c011c;

    public static int share_video_title = 0x7f0c011d;

    public static int show_bitrate = 0x7f0c011e;

    public static int show_bitrate_subtitle = 0x7f0c011f;

    public static int show_storage_saved_subtitle = 0x7f0c0120;

    public static int show_storage_saved_title = 0x7f0c0121;

    public static int show_target_size_preset_subtitle = 0x7f0c0122;

    public static int show_target_size_preset_title = 0x7f0c0123;

    public static int size_discord = 0x7f0c0124;

    public static int size_email = 0x7f0c0125;

    public static int size_github = 0x7f0c0126;

    public static int size_messenger = 0x7f0c0127;

    public static int size_nitro = 0x7f0c0128;

    public static int size_stories = 0x7f0c0129;

    public static int size_tg_premium = 0x7f0c012a;

    public static int size_twitter = 0x7f0c012b;

    public static int size_whatsapp = 0x7f0c012c;

    public static int size_x_premium = 0x7f0c012d;

    public static int slider_balanced = 0x7f0c012e;

    public static int slider_high_quality = 0x7f0c012f;

    public static int slider_less_space = 0x7f0c0130;

    public static int software_encoding = 0x7f0c0132;

    public static int start_compression = 0x7f0c0133;

    public static int step_away_codecs = 0x7f0c0138;

    public static int tab_audio = 0x7f0c013b;

    public static int tab_presets = 0x7f0c013c;

    public static int tab_video = 0x7f0c013d;

    public static int target_size = 0x7f0c013e;

    public static int target_size_limits = 0x7f0c013f;

    public static int target_size_mb_hint = 0x7f0c0140;

    public static int target_size_warning = 0x7f0c0141;

    public static int target_size_warning_details = 0x7f0c0142;

    public static int target_size_warning_title = 0x7f0c0143;

    public static int title_compressor = 0x7f0c0145;

    public static int token_audio_bitrate = 0x7f0c0146;

    public static int token_audio_status = 0x7f0c0147;

    public static int token_bitrate = 0x7f0c0148;

    public static int token_compressed = 0x7f0c0149;

    public static int token_date = 0x7f0c014a;

    public static int token_encoding = 0x7f0c014b;

    public static int token_framerate = 0x7f0c014c;

    public static int token_original_name = 0x7f0c014d;

    public static int token_preset = 0x7f0c014e;

    public static int token_random = 0x7f0c014f;

    public static int token_resolution = 0x7f0c0150;

    public static int token_time = 0x7f0c0151;

    public static int total_saved = 0x7f0c0154;

    public static int try_again = 0x7f0c0155;

    public static int unit_gb = 0x7f0c0156;

    public static int unit_kb = 0x7f0c0157;

    public static int unit_mb = 0x7f0c0158;

    public static int version_format = 0x7f0c0159;

    public static int video_picker_dialog_title = 0x7f0c015a;

    public static int video_picker_mode_gallery_app = 0x7f0c015b;

    public static int video_picker_mode_gallery_app_desc = 0x7f0c015c;

    public static int video_picker_mode_photo_picker = 0x7f0c015d;

    public static int video_picker_mode_photo_picker_desc = 0x7f0c015e;

    public static int video_picker_setting_subtitle = 0x7f0c015f;

    public static int video_picker_setting_title = 0x7f0c0160;

    public static int view_on_github = 0x7f0c0161;

    public static int volume = 0x7f0c0162;

    public static int warn_battery_life = 0x7f0c0163;

    public static int warn_bug_reports = 0x7f0c0164;

    public static int warn_crashes = 0x7f0c0165;

    public static int warn_hands_melt = 0x7f0c0166;

    public static int warn_time = 0x7f0c0167;

    public static int warning_codec_fallback_h264 = 0x7f0c0168;

    public static int warning_count = 0x7f0c0169;

    public static int warning_details = 0x7f0c016a;

    public static int warning_hdr_tone_mapped = 0x7f0c016b;

    public static int warning_quality_fallback = 0x7f0c016c;

    public static int whats_new_1_desc = 0x7f0c016d;

    public static int whats_new_1_title = 0x7f0c016e;

    public static int whats_new_2_desc = 0x7f0c016f;

    public static int whats_new_2_title = 0x7f0c0170;

    public static int whats_new_3_desc = 0x7f0c0171;

    public static int whats_new_3_title = 0x7f0c0172;

    public static int whats_new_4_desc = 0x7f0c0173;

    public static int whats_new_4_title = 0x7f0c0174;

    public static int whats_new_button = 0x7f0c0175;

    public static int whats_new_title = 0x7f0c0176;

    public static int whats_new_version = 0x7f0c0177;

    public static int workaround_huawei_muxer = 0x7f0c0178;

    public static int workaround_mediatek_vbr = 0x7f0c0179;

    public static int workaround_none = 0x7f0c017a;

    public static int workaround_pixel10_hdr = 0x7f0c017b;
  }

  public static final class style {
    private style() {}

    public static int Theme_Compressor = 0x7f0d0009;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f0f0000;

    public static int data_extraction_rules = 0x7f0f0001;

    public static int provider_paths = 0x7f0f0002;
  }
}
