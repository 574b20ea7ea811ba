/*
 * Tree node that keeps its children as a doubly linked sibling list, reached through firstChild.
 * Each node holds a label with a wrapped layout, an expanded flag, a level and an index. addChild
 * appends at the end of the list and unlink removes a node from its parent's list. draw puts an
 * expand or collapse marker left of nodes that have children and hands the content to a
 * NodeRenderer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TreeNode {
   private String label;
   private TextBlock labelLayout;
   private boolean expanded;
   private TreeNode parent;
   private TreeNode firstChild;
   private TreeNode nextSibling;
   private TreeNode prevSibling;
   private int level;
   private int index;

   public TreeNode(String label, boolean expanded, int level, int index) {
      this.label = label;
      // The label is wrapped to two thirds of the screen width; for example, 240 gives 160 px.
      this.labelLayout = TextBlock.create(label, Fonts.font, (GameConfig.screenWidth << 1) / 3);
      this.expanded = expanded;
      this.level = level;
      this.index = index;
   }

   /**
    * Walks to the last sibling, so appending takes time linear in the number of children; the new
    * child's parent is set first.
    */
   public final void addChild(TreeNode child) {
      child.parent = this;
      if (this.firstChild == null) {
         this.firstChild = child;
      } else {
         for(TreeNode node = this.firstChild; node != null; node = node.nextSibling) {
            if (node.nextSibling == null) {
               node.nextSibling = child;
               child.prevSibling = node;
               break;
            }
         }
      }

   }

   public final void removeChildren() {
      // Only the head link is dropped; the former children keep their parent and sibling links.
      this.firstChild = null;
   }

   public final boolean isExpanded() {
      return this.expanded;
   }

   public final void setExpanded(boolean expanded) {
      this.expanded = expanded;
   }

   public final TreeNode getParent() {
      return this.parent;
   }

   public final TreeNode getFirstChild() {
      return this.firstChild;
   }

   public final TreeNode getNextSibling() {
      return this.nextSibling;
   }

   public final TreeNode getPrevSibling() {
      return this.prevSibling;
   }

   public final void setParent(TreeNode parent) {
      this.parent = parent;
   }

   public void draw(Graphics graphics, int x, int y, boolean selected, NodeRenderer renderer) {
      if (this.firstChild != null) {
         // Frame 0 marks an expanded node and frame 1 a collapsed one, drawn 14 px to the left of
         // the content.
         GraphicsUtil.getExpandSprites().drawFrame(graphics, x - 14, y + 5, this.expanded ? 0 : 1);
      }

      renderer.draw(graphics, x, y, selected, this);
   }

   public final int getLevel() {
      return this.level;
   }

   public final void setLabel(String label) {
      this.label = label;
      // The layout is rebuilt so its wrapped lines match the new label.
      this.labelLayout = TextBlock.create(label, Fonts.font, (GameConfig.screenWidth << 1) / 3);
   }

   public final void resetIndex(int index) {
      this.index = index;
   }

   public final void unlink() {
      // The node's parent must be non-null because it is dereferenced here. The node's own parent
      // and sibling fields keep their old values after the neighbours are relinked.
      if (this.parent.firstChild == this) {
         this.parent.firstChild = this.nextSibling;
      }

      if (this.prevSibling != null) {
         this.prevSibling.nextSibling = this.nextSibling;
      }

      if (this.nextSibling != null) {
         this.nextSibling.prevSibling = this.prevSibling;
      }

   }

   public final String getLabel() {
      return this.label;
   }

   public final int getIndex() {
      return this.index;
   }
}
