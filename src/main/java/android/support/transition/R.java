package android.support.transition;

/**
 * Generated resource ID holder. The values must match the IDs the resource compiler assigned, so
 * they are not edited by hand.
 */
public final class R
{
  /**
   * View and tag IDs used by support-library notification, transition and key-event code. Every
   * value lies in the same 0x7f08xxxx block that aapt assigns to the id type.
   */
  public static final class id
  {
    public static final int action_container = 2131230734;
    public static final int action_divider = 2131230736;
    public static final int action_image = 2131230737;
    public static final int action_text = 2131230743;
    public static final int actions = 2131230744;
    public static final int async = 2131230752;
    public static final int blocking = 2131230756;
    public static final int chronometer = 2131230770;
    public static final int forever = 2131230804;
    public static final int ghost_view = 2131230805;
    public static final int icon = 2131230810;
    public static final int icon_group = 2131230811;
    public static final int info = 2131230834;
    public static final int italic = 2131230835;
    public static final int line1 = 2131230841;
    public static final int line3 = 2131230842;
    public static final int normal = 2131230862;
    public static final int notification_background = 2131230863;
    public static final int notification_main_column = 2131230864;
    public static final int notification_main_column_container = 2131230865;
    public static final int parent_matrix = 2131230870;
    public static final int right_icon = 2131230884;
    public static final int right_side = 2131230885;
    public static final int save_image_matrix = 2131230886;
    public static final int save_non_transition_alpha = 2131230887;
    public static final int save_scale_type = 2131230888;
    public static final int tag_transition_group = 2131230933;
    public static final int tag_unhandled_key_event_manager = 2131230934;
    public static final int tag_unhandled_key_listeners = 2131230935;
    public static final int text = 2131230936;
    public static final int text2 = 2131230937;
    public static final int time = 2131230948;
    public static final int title = 2131230949;
    public static final int transition_current_scene = 2131230955;
    public static final int transition_layout_save = 2131230956;
    public static final int transition_position = 2131230957;
    public static final int transition_scene_layoutid_cache = 2131230958;
    public static final int transition_transform = 2131230959;
  }
}
