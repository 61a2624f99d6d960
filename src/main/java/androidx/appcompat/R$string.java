/*
 * Holds integer identifiers for the text resources of the appcompat library, covering action bar,
 * menu shortcut, search view and share labels, as constants that calling code passes to resource
 * lookups to fetch the text.
 */
package androidx.appcompat;

/**
 * Final with only static members, so it acts as a namespace of constants and cannot be subclassed.
 */
public final class R$string
{

    /**
     * Each value is a compile-time constant that Java inlines into callers, so changing one here
     * only takes effect in code recompiled against it.
     */
    public static final int abc_action_bar_home_description = 0x7f12002c;
    public static final int abc_action_bar_up_description = 0x7f12002d;
    public static final int abc_action_menu_overflow_description = 0x7f12002e;
    public static final int abc_action_mode_done = 0x7f12002f;
    public static final int abc_activity_chooser_view_see_all = 0x7f120030;
    public static final int abc_activitychooserview_choose_application = 0x7f120031;
    public static final int abc_capital_off = 0x7f120032;
    public static final int abc_capital_on = 0x7f120033;
    public static final int abc_menu_alt_shortcut_label = 0x7f120034;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f120035;
    public static final int abc_menu_delete_shortcut_label = 0x7f120036;
    public static final int abc_menu_enter_shortcut_label = 0x7f120037;
    public static final int abc_menu_function_shortcut_label = 0x7f120038;
    public static final int abc_menu_meta_shortcut_label = 0x7f120039;
    public static final int abc_menu_shift_shortcut_label = 0x7f12003a;
    public static final int abc_menu_space_shortcut_label = 0x7f12003b;
    public static final int abc_menu_sym_shortcut_label = 0x7f12003c;
    public static final int abc_prepend_shortcut_label = 0x7f12003d;
    public static final int abc_search_hint = 0x7f12003e;
    public static final int abc_searchview_description_clear = 0x7f12003f;
    public static final int abc_searchview_description_query = 0x7f120040;
    public static final int abc_searchview_description_search = 0x7f120041;
    public static final int abc_searchview_description_submit = 0x7f120042;
    public static final int abc_searchview_description_voice = 0x7f120043;
    public static final int abc_shareactionprovider_share_with = 0x7f120044;
    public static final int abc_shareactionprovider_share_with_application = 0x7f120045;
    public static final int abc_toolbar_collapse_description = 0x7f120046;
    /**
     * Unlike the consecutive abc_ block above, this identifier sits well past that run.
     */
    public static final int search_menu_title = 0x7f12023a;

    /**
     * The private constructor blocks instantiation.
     */
    private R$string()
    {
    }
}
