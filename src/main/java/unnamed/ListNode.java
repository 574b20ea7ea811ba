/*
 * Node holding the previous and next links that NodeList rewrites.
 */
package unnamed;

public class ListNode {
   public ListNode next;
   public ListNode prev;
}
