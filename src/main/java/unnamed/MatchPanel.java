/*
 * Lets the player pick one item from an ItemList; getSelected then returns a copy whose tier field
 * holds the chosen amount. Keys pass through three phases: the ItemScreen list, a confirm box
 * showing the item's tooltip (dialogOpen), and, for stackable items, a NumberInput prompt
 * (waiting). autoSelect decides whether a stackable item gets the prompt or a fixed tier of 1, and
 * ready decides which arguments the prompt is opened with.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MatchPanel extends Panel {
   protected ItemList screen;
   protected ItemScreen view;
   protected MessageBox dialog;
   /**
    * True while the tooltip confirm box receives keys; onKey tests it before waiting.
    */
   protected boolean dialogOpen;
   /**
    * True while NumberInput receives keys.
    */
   private boolean waiting;
   /**
    * Stays null until a pick is confirmed.
    */
   private ItemView selected;
   private boolean ready;
   /**
    * When false, the amount prompt is skipped and a stackable item is selected with tier 1.
    */
   private boolean autoSelect;

   public final ItemList getScreen() {
      return this.screen;
   }

   public final void resetView() {
      this.view.setHeaderVisible(false);
   }

   public final void setReady(boolean ready) {
      this.ready = ready;
   }

   public void update() {
   }

   /**
    * Returns an inner result only when a selection is made or the list reports code 1; every other
    * path returns code 2.
    */
   public KeyResult onKey(int key) {
      KeyResult result;
      if (this.dialogOpen) {
         if ((result = this.dialog.handleKey2(key)).code == 0) {
            ItemView entry = this.screen.get(this.view.getSelectedIndex());
            // A non-stackable item is copied as it is and keeps its own tier.
            if (!entry.item.isStackable()) {
               this.selected = this.screen.get(this.view.getSelectedIndex()).copy();
               return result;
            }

            if (!this.autoSelect) {
               this.selected = this.screen.get(this.view.getSelectedIndex()).copy();
               this.selected.tier = (byte)1;
               return result;
            }

            if (this.ready) {
               // With ready set, both arguments are the entry's tier; otherwise they are 1 and the
               // tier.
               NumberInput.getInstance().openSimple(entry.getTier(), entry.getTier());
            } else {
               NumberInput.getInstance().openSimple(1, entry.getTier());
            }

            // Hands keys over from the confirm box to NumberInput.
            this.dialogOpen = false;
            this.waiting = true;
         } else if (result.code == 1) {
            this.dialogOpen = false;
         }
      } else if (this.waiting) {
         if ((result = NumberInput.getInstance().handleKey2(key)).code == 0) {
            int value;
            // A value of 0 or less leaves selected unchanged.
            if ((value = NumberInput.getInstance().getValue()) > 0) {
               this.selected = this.screen.get(this.view.getSelectedIndex()).copy();
               this.selected.tier = (byte)value;
               return result;
            }
         } else if (result.code == 1) {
            this.waiting = false;
         }
      } else if ((result = this.view.handleKey(key)).code == 0) {
         ItemView entry = this.screen.get(this.view.getSelectedIndex());
         this.dialog = new MessageBox();
         // The confirm box shows the highlighted entry's tooltip.
         this.dialog.showConfirmStyled(entry.item.getTooltip().toString(), (byte)1);
         this.dialogOpen = true;
      } else if (result.code == 1) {
         return result;
      }

      return new KeyResult(2);
   }

   public MatchPanel(ItemList screen, boolean autoSelect) {
      this.screen = screen;
      this.view = new ItemScreen(screen, false);
      this.view.setSelectionActive(true);
      this.dialogOpen = false;
      this.autoSelect = autoSelect;
   }

   /**
    * Defaults autoSelect to true, so stackable items get the amount prompt.
    */
   public MatchPanel(ItemList screen) {
      this(screen, true);
   }

   public void render(Graphics g) {
      this.view.paint(g);
      // The list is painted first; the confirm box or the number input is drawn over it, with the
      // box taking priority.
      if (this.dialogOpen) {
         this.dialog.paint(g);
         return;
      }

      if (this.waiting) {
         NumberInput.getInstance().paint(g);
      }

   }

   public final ItemView getSelected() {
      return this.selected;
   }
}
