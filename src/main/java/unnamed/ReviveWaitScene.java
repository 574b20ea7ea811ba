/*
 * Shows a timed revival-wait panel whose countdown lives in the shared Notifier fields set by the
 * constructor. update clears those fields once channel reaches startTime, and when the static
 * resumeRequested flag is set it leaves the scene, revives the player, re-arms a qualifying mount
 * and clears the flag. A key can push the chat screen while waiting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ReviveWaitScene extends Scene {
   public static boolean resumeRequested = false;
   public ReviveWaitScene(int waitSeconds) {
      Notifier.getInstance().active = true;
      Notifier.getInstance().channel = waitSeconds;
      // For 10 seconds endTime is 10999 and startTime 10000, while channel starts at 10.
      Notifier.getInstance().endTime = waitSeconds * 1000 + 999;
      Notifier.getInstance().startTime = waitSeconds * 1000;
   }

   public void init() {
      DialogManager.getInstance().setMode((byte)1);
      GraphicsUtil.loadTombstone();
      // Sets introFrame to a value at which DeathScene's state 1 check counts the tombstone frames
      // as done.
      GameContext.getInstance().getPlayer().introFrame = (byte)(GraphicsUtil.tombstoneAction.frames[0].length * 3);
      this.state = 0;
   }

   public void onKey(int k) {
      if (!resumeRequested && this.state == 0 && TouchInput.getHeadY() == 48) {
         this.push(ChatScreen3.getInstance());
      }

   }

   public void update() {
      if (Notifier.getInstance().active && Notifier.getInstance().channel >= Notifier.getInstance().startTime) {
         Notifier.getInstance().channel = 0;
         Notifier.getInstance().endTime = 0;
         Notifier.getInstance().startTime = 0;
         Notifier.getInstance().active = false;
      }

      if (resumeRequested) {
         this.pop();
         PlayerCharacter2 player = GameContext.getInstance().getPlayer();
         player.refreshBars();
         player.setDead(false);
         Notifier.getInstance().channel = 0;
         Notifier.getInstance().endTime = 0;
         Notifier.getInstance().startTime = 0;
         Notifier.getInstance().active = false;
         if (GameContext.getInstance().getMount() != null && GameContext.getInstance().getMount().getCharacter().getType() == 1 && GameContext.getInstance().getMount().getCharacter().deadState == 0 && !GameContext.getInstance().getMount().isDead()) {
            GameContext.getInstance().getMount().setBusy(true);
            GameContext.getInstance().getMount().getSkillController().arrangeSlots();
         }

         // Clearing the flag last makes the resume run only once.
         resumeRequested = false;
      }

   }

   public void paint(Graphics g) {
      if (this.state == 0) {
         UiRenderer.drawFramedPanel(g, GameConfig.halfWidth - 101, 90, 202, 140, 3285309, 191);
         Image backgroundImage = GraphicsUtil.pickBoxImage;
         g.setClip(90, 135, 171, 26);
         g.drawImage(backgroundImage, 90, 100, 0);
         g.setClip(261, 135, 9, 26);
         g.drawImage(backgroundImage, 261, 100, 0);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         g.setColor(3285309);
         g.fillRect(90, 140, 180, Fonts.lineHeight);
         g.setColor(16777215);
         // With endTime 10999 and channel 2500 this shows (10999 - 2500) / 1000 = 8 seconds.
         int secondsLeft = (Notifier.getInstance().endTime - Notifier.getInstance().channel) / 1000;
         StringBuffer countdownText = new StringBuffer();
         countdownText.append("等待复活时间").append(String.valueOf(secondsLeft)).append("秒");
         int x = GameConfig.halfWidth;
         // 1 | 16 is Graphics.HCENTER | TOP, centring each string horizontally on x with its top
         // at the given y.
         g.drawString(countdownText.toString(), x, 141, 1 | 16);
         g.drawString("按0键进入聊天界面", GameConfig.halfWidth, 180, 1 | 16);
      }
   }
}
