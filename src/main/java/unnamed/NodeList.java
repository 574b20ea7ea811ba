/*
 * Doubly linked list over nodes that carry their own links. append, insertBefore and unlink keep
 * head, tail and count consistent with each other.
 */
package unnamed;

public final class NodeList {
   private ListNode head;
   private ListNode tail;
   private int count;

   /**
    * The node must belong to this list: count drops by one regardless, and the node's own links
    * are left as they were.
    */
   public final void unlink(ListNode node) {
      ListNode prev = node.prev;
      ListNode next = node.next;
      if (prev != null) {
         prev.next = next;
      }

      if (next != null) {
         next.prev = prev;
      }

      if (node == this.head) {
         this.head = this.head.next;
      }

      if (node == this.tail) {
         this.tail = this.tail.prev;
      }

      --this.count;
   }

   public final ListNode getHead() {
      return this.head;
   }

   /**
    * On an empty list, before is ignored and node is appended. Otherwise node becomes the head
    * when before has no predecessor.
    */
   public final void insertBefore(ListNode node, ListNode before) {
      if (this.count == 0) {
         node.prev = null;
         node.next = null;
         this.append(node);
      } else {
         ListNode prev;
         if ((prev = before.prev) == null) {
            this.head = node;
         } else {
            prev.next = node;
         }

         node.prev = prev;
         node.next = before;
         before.prev = node;
         ++this.count;
      }
   }

   public final void append(ListNode node) {
      if (this.count == 0) {
         this.tail = node;
         this.head = node;
         node.prev = null;
         node.next = null;
      } else {
         this.tail.next = node;
         node.prev = this.tail;
         node.next = null;
         this.tail = node;
      }

      ++this.count;
   }

   /**
    * Only the list's ends and count are reset; the nodes keep their links.
    */
   public final void clear() {
      this.head = null;
      this.tail = null;
      this.count = 0;
   }
}
