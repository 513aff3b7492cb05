/*
 * Holds two int ids assigned in a static initializer, so callers read them at run time.
 */
package unnamed;

public final class ViewTagIds {
   public static final int is_pooling_container_tag;
   public static final int pooling_container_listener_holder_tag;

   static {
      is_pooling_container_tag = 2131231093;
      pooling_container_listener_holder_tag = 2131231242;
   }
}
