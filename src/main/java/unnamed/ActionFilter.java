/*
 * Scroll list that, when it has items, answers keys 0 and 2, key 3 at the top and key 1 on the
 * last page with KeyResult(2) instead of scrolling.
 */
package unnamed;

final class ActionFilter extends ScrollList {
   private GuildIntroScreen owner;

   private ActionFilter(GuildIntroScreen owner) {
      this.owner = owner;
   }

   public final KeyResult handleKey2(int key) {
      return (itemCount > 0
              && (key == 3 && scrollOffset == 0
              || key == 1 && scrollOffset + pageSize == itemCount
              || key == 0
              || key == 2))
              ? new KeyResult(2)
              : super.handleKey2(key);
   }

   ActionFilter(GuildIntroScreen owner, byte marker) {
      this(owner);
   }
}
