/*
 * Callback that TreeNode.draw uses to paint a node's own content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface NodeRenderer {
   void draw(Graphics graphics, int x, int y, boolean selected, TreeNode node);
}
