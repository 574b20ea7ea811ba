/*
 * Growable array of objects with identity lookups. Removals shift later items left and null the
 * vacated slot, so the array keeps no stale reference past size.
 */
package unnamed;

public final class ObjectList {
   private Object[] items;
   private int capacity;
   private int growStep;
   private int size;

   /**
    * Starts with room for 3 items and grows by 1 on each overflow.
    */
   public ObjectList() {
      this(3, 1);
   }

   public ObjectList(int capacity, int growStep) {
      this.capacity = capacity;
      this.growStep = growStep;
      this.items = new Object[capacity];
   }

   public final int indexOf(Object item) {
      int result = -1;

      for(int i = 0; i < this.size; ++i) {
         if (this.items[i] == item) {
            result = i;
            break;
         }
      }

      return result;
   }

   /**
    * get and set check only the array bounds, not size.
    */
   public final Object get(int index) {
      return this.items[index];
   }

   public final void set(Object item, int index) {
      this.items[index] = item;
   }

   public final void add(Object item) {
      if (this.size == this.capacity) {
         this.grow(this.size + 1);
      }

      this.items[this.size++] = item;
   }

   /**
    * Items from index on shift right by one, so index may equal size to append.
    */
   public final void insert(int index, Object item) {
      if (this.size == this.capacity) {
         this.grow(this.size + 1);
      }

      System.arraycopy(this.items, index, this.items, index + 1, this.size - index);
      this.items[index] = item;
      ++this.size;
   }

   public final void removeAt(int index) {
      --this.size;
      if (index != this.size) {
         System.arraycopy(this.items, index + 1, this.items, index, this.size - index);
      }

      this.items[this.size] = null;
   }

   /**
    * Compares with equals, unlike remove, which needs the same reference; only the first match is
    * removed.
    */
   public final void removeByValue(String value) {
      for(int i = 0; i < this.size; ++i) {
         if (this.items[i].equals(value)) {
            this.removeAt(i);
            return;
         }
      }

   }

   public final void remove(Object item) {
      for(int i = 0; i < this.size; ++i) {
         if (this.items[i] == item) {
            this.removeAt(i);
            return;
         }
      }

   }

   public final int size() {
      return this.size;
   }

   public final void clear() {
      if (this.size > 0) {
         for(int i = 0; i < this.size; ++i) {
            this.items[i] = null;
         }

         this.size = 0;
      }

   }

   /**
    * Capacity rises by growStep once per call, so add and insert need growStep to be at least 1.
    * With the defaults, a fourth add makes capacity 4 and copies the 3 existing items.
    */
   private void grow(int required) {
      if (this.capacity < required) {
         this.capacity += this.growStep;
         Object[] grown = new Object[this.capacity];
         System.arraycopy(this.items, 0, grown, 0, this.size);
         this.items = grown;
      }

   }
}
