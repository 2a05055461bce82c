package androidx.kotlin;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int font = 0x7f03018d;
    public static final int fontProviderAuthority = 0x7f03018f;
    public static final int fontProviderCerts = 0x7f030190;
    public static final int fontProviderFetchStrategy = 0x7f030191;
    public static final int fontProviderFetchTimeout = 0x7f030192;
    public static final int fontProviderPackage = 0x7f030193;
    public static final int fontProviderQuery = 0x7f030194;
    public static final int fontStyle = 0x7f030195;
    public static final int fontWeight = 0x7f030197;
  }

  public static final class bool {
    private bool() {}

    public static final int abc_action_bar_embed_tabs = 0x7f040000;
  }

  public static final class color {
    private color() {}

    public static final int notification_action_color_filter = 0x7f05010c;
    public static final int notification_icon_bg_color = 0x7f05010d;
    public static final int ripple_material_light = 0x7f05011c;
    public static final int secondary_text_default_material_light = 0x7f05011e;
  }

  public static final class dimen {
    private dimen() {}

    public static final int compat_button_inset_horizontal_material = 0x7f06006b;
    public static final int compat_button_inset_vertical_material = 0x7f06006c;
    public static final int compat_button_padding_horizontal_material = 0x7f06006d;
    public static final int compat_button_padding_vertical_material = 0x7f06006e;
    public static final int compat_control_corner_material = 0x7f06006f;
    public static final int notification_action_icon_size = 0x7f06015a;
    public static final int notification_action_text_size = 0x7f06015b;
    public static final int notification_big_circle_margin = 0x7f06015c;
    public static final int notification_content_margin_start = 0x7f06015d;
    public static final int notification_large_icon_height = 0x7f06015e;
    public static final int notification_large_icon_width = 0x7f06015f;
    public static final int notification_main_column_padding_top = 0x7f060160;
    public static final int notification_media_narrow_margin = 0x7f060161;
    public static final int notification_right_icon_size = 0x7f060162;
    public static final int notification_right_side_padding_top = 0x7f060163;
    public static final int notification_small_icon_background_padding = 0x7f060164;
    public static final int notification_small_icon_size_as_large = 0x7f060165;
    public static final int notification_subtext_size = 0x7f060166;
    public static final int notification_top_pad = 0x7f060167;
    public static final int notification_top_pad_large_text = 0x7f060168;
  }

  public static final class drawable {
    private drawable() {}

    public static final int notification_action_background = 0x7f07012f;
    public static final int notification_bg = 0x7f070130;
    public static final int notification_bg_low = 0x7f070131;
    public static final int notification_bg_low_normal = 0x7f070132;
    public static final int notification_bg_low_pressed = 0x7f070133;
    public static final int notification_bg_normal = 0x7f070134;
    public static final int notification_bg_normal_pressed = 0x7f070135;
    public static final int notification_icon_background = 0x7f070136;
    public static final int notification_template_icon_bg = 0x7f070137;
    public static final int notification_template_icon_low_bg = 0x7f070138;
    public static final int notification_tile_bg = 0x7f070139;
    public static final int notify_panel_notification_icon_bg = 0x7f07013a;
  }

  public static final class id {
    private id() {}

    public static final int action_container = 0x7f08003e;
    public static final int action_divider = 0x7f080040;
    public static final int action_image = 0x7f080041;
    public static final int action_text = 0x7f080049;
    public static final int actions = 0x7f08004a;
    public static final int async = 0x7f080062;
    public static final int blocking = 0x7f080072;
    public static final int chronometer = 0x7f0800b7;
    public static final int forever = 0x7f08013a;
    public static final int icon = 0x7f080169;
    public static final int icon_group = 0x7f08016a;
    public static final int info = 0x7f080193;
    public static final int italic = 0x7f080195;
    public static final int line1 = 0x7f0801d2;
    public static final int line3 = 0x7f0801d3;
    public static final int normal = 0x7f080220;
    public static final int notification_background = 0x7f080222;
    public static final int notification_main_column = 0x7f080223;
    public static final int notification_main_column_container = 0x7f080224;
    public static final int right_icon = 0x7f080272;
    public static final int right_side = 0x7f080273;
    public static final int tag_transition_group = 0x7f0802d8;
    public static final int text = 0x7f0802e1;
    public static final int text2 = 0x7f0802e2;
    public static final int time = 0x7f08032e;
    public static final int title = 0x7f08032f;
  }

  public static final class integer {
    private integer() {}

    public static final int status_bar_notification_info_maxnum = 0x7f090025;
  }

  public static final class layout {
    private layout() {}

    public static final int notification_action = 0x7f0b0087;
    public static final int notification_action_tombstone = 0x7f0b0088;
    public static final int notification_template_custom_big = 0x7f0b008f;
    public static final int notification_template_icon_group = 0x7f0b0090;
    public static final int notification_template_part_chronometer = 0x7f0b0094;
    public static final int notification_template_part_time = 0x7f0b0095;
  }

  public static final class string {
    private string() {}

    public static final int status_bar_notification_info_overflow = 0x7f100250;
  }

  public static final class style {
    private style() {}

    public static final int TextAppearance_Compat_Notification = 0x7f1101a7;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f1101a8;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f1101aa;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f1101ad;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f1101af;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f1102a6;
    public static final int Widget_Compat_NotificationActionText = 0x7f1102a7;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] FontFamily = {
      0x7f03018f, 0x7f030190, 0x7f030191, 0x7f030192, 0x7f030193, 0x7f030194
    };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] FontFamilyFont = {
      0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f03018d,
      0x7f030195, 0x7f030196, 0x7f030197, 0x7f0303d7
    };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
  }
}
