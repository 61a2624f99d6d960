/*
 * Names three integer view-tag identifiers as static constants; the private constructor blocks
 * instances.
 */
package androidx.fragment;

public final class R$id {
  public static final int fragment_container_view_tag = 2131362278;
  
  public static final int special_effects_controller_view_tag = 2131362724;
  
  public static final int visible_removing_fragment_view_tag = 2131362865;
  
  private R$id() {}
}
