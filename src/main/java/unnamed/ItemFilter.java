/*
 * A single test that decides whether an ItemView matches.
 */
package unnamed;

public interface ItemFilter {
   boolean matches(ItemView item);
}
