/*
 * Checks and downloads game resources at startup. init loads sprites and settings, sends request 0
 * with the grid size and the last saved id, and waits in state 100. update reads the reply type
 * and moves through states: 0 writes 21 built-in resources, 2 loads each queued AssetData one at a
 * time until netData.ready, and 1 registers the server's sub-groups. Error replies open message
 * boxes whose confirm stops the game loop. goToNext hands over to state 7 of the network setup
 * screen, and paint draws the logo, a progress bar and a text followed by 0 to 3 animated dots.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.evrabex.GameLoop;

public final class ResourceUpdateScreen extends Scene {
	private ResourceSession netData;
	private GameSettings settings;
	private ScreenSwitcher gameData;
	private byte state; // 当前状态：100等待服务器 0写入内置资源 1登记资源组 2加载资源 3连接超时 4错误提示 103版本过期
	/**
	 * This is the position in fileList, the built-in write step or the sub-group index, depending
	 * on the state. It is reset to 0 at each state change.
	 */
	private int index;
	private boolean awaitingAck; // 是否等待服务器确认
	private Vector fileList;
	private byte frameTick = 0; // 逐帧轮询计数器，用于确定更新点的动画帧点位
	private byte dotCount = 0; // 逐帧轮询计数器，用于确定更新点的点的数量
	private short textWidth = 0;
	private int textX = 0;
	private int textY = 0;
	private byte dotWidth = 0;
	/**
	 * When true, the loading pass ends in goToNext; when false, it continues to state 1 to
	 * register sub-groups.
	 */
	private boolean autoAdvance;
	/**
	 * Base names of ten resources that are needed locally. Each is joined with the first image
	 * suffix to make its path.
	 */
	private static final String[] SERVER_IDS = new String[] {
			"1000", "1001", "2001", "10011",
			"1002", "2002", "1004", "10041",
			"2004", "20041"
	};
	
	public final void update() {
		if (this.state == 100) {
			// When isReady returns true while waiting, the check stops with a message in state 3.
			// Key 5 then sends setup back to state 2.
			if (PacketDispatcher.isReady()) {
				this.state = 3;
				final String showText = "Đã hết thời gian kết nối, vui lòng quay lại và thử lại!";
				final MessageBox messageBox = MessageBox.getInstance();
				messageBox.showText(showText);
				return;
			}
			// initialized is cleared at once, so each reply is handled only once. A reply type
			// outside 0 to 4 is ignored and the screen keeps waiting.
			if (this.netData.initialized) {
				this.netData.initialized = false;
				final byte resultType = this.netData.resultType;
				// Type 0 checks only the ten base files. If any is missing, they are queued and
				// loaded in state 2 with autoAdvance on; if none is missing, the screen goes on at
				// once.
				if (resultType == 0) {
					this.fileList = new Vector(10, 3);
					boolean flag = true;
					for (int i = 0; i < 10; ++i) {
						final AssetData checkRes = AssetStore.loadSaved((byte) 14, new StringBuffer().append(ResourceUpdateScreen.SERVER_IDS[i]).append(LabelTable.IMAGE_SUFFIXES[0]).toString());
						if (checkRes == null) {
							final AssetData assetData = new AssetData((byte) 14);
							assetData.setPath(new StringBuffer().append(ResourceUpdateScreen.SERVER_IDS[i]).append(LabelTable.IMAGE_SUFFIXES[0]).toString());
							this.fileList.addElement(assetData);
							flag = false;
						}
					}
					if (!flag) {
						this.gameData = ScreenSwitcher.getInstance();
						// The progress target is the queued files plus the sub-group count.
						// Example: 3 missing files and 2 sub-groups give a target of 5.
						final int n = this.fileList.size() + this.netData.subGroupCount;
						this.gameData.init(n, GameConfig.screenWidth - 50);
						this.gameData.setProgress(0);
						this.index = 0;
						super.overlay = null;
						this.autoAdvance = true;
						this.state = 2;
						return;
					}
					this.goToNext();
				}
				else if (resultType == 1) {
					this.autoAdvance = false;
					final byte groupMode = this.netData.groupMode;
					// groupMode 1 queues all ten base files whether or not they are stored, and
					// first rewrites the 21 built-ins in state 0. That gives 21 + 10 = 31 progress
					// steps.
					if (groupMode == 1) {
						this.autoAdvance = true;
						this.fileList = new Vector(10, 3);
						for (int j = 0; j < 10; ++j) {
							final AssetData assetData2 = new AssetData((byte) 14);
							assetData2.setPath(new StringBuffer().append(ResourceUpdateScreen.SERVER_IDS[j]).append(LabelTable.IMAGE_SUFFIXES[0]).toString());
							this.fileList.addElement(assetData2);
						}
						this.gameData = ScreenSwitcher.getInstance();
						final ScreenSwitcher gameData = this.gameData;
						final byte[] flags = AssetStore.flags;
						gameData.init(21 + this.fileList.size(), GameConfig.screenWidth - 50);
						this.gameData.setProgress(0);
						this.index = 0;
						super.overlay = null;
						this.state = 0;
						return;
					}
					// Otherwise, the missing base files and every name in every server group are
					// queued. State 2 loads them and state 1 then registers the sub-groups.
					this.fileList = new Vector(10, 3);
					for (int k = 0; k < 10; ++k) {
						final AssetData checkRes2 = AssetStore.loadSaved((byte) 14, new StringBuffer().append(ResourceUpdateScreen.SERVER_IDS[k]).append(LabelTable.IMAGE_SUFFIXES[0]).toString());
						if (checkRes2 == null) {
							final AssetData assetData3 = new AssetData((byte) 14);
							assetData3.setPath(new StringBuffer().append(ResourceUpdateScreen.SERVER_IDS[k]).append(LabelTable.IMAGE_SUFFIXES[0]).toString());
							this.fileList.addElement(assetData3);
						}
					}
					for (int l = 0; l < this.netData.groupCount; ++l) {
						final ResEntry resEntry = this.netData.groups[l];
						for (int n2 = 0; n2 < resEntry.count; ++n2) {
							final AssetData assetData4 = new AssetData(resEntry.type);
							assetData4.setPath(resEntry.names[n2]);
							this.fileList.addElement(assetData4);
						}
					}
					this.gameData = ScreenSwitcher.getInstance();
					final int n3 = this.fileList.size() + this.netData.subGroupCount;
					this.gameData.init(n3, GameConfig.screenWidth - 50);
					this.gameData.setProgress(0);
					this.index = 0;
					super.overlay = null;
					this.state = 2;
				}
				else if (resultType == 2) {
					// Type 2 uses the secondary box with a confirm. Its key handling in state 103
					// stops the game.
					final String showConfirm = "Phiên bản client hiện tại đã hết hạn và bạn chỉ có thể vào trò chơi sau khi cập nhật client. Vui lòng tải xuống và cài đặt lại.";
					final MessageBox secondaryInstance = MessageBox.getSecondaryInstance();
					secondaryInstance.showConfirm(showConfirm);
					this.state = 103;
				}
				else if (resultType == 3) {
					final String showText2 = "Không thể kết nối với máy chủ thế giới";
					final MessageBox messageBox2 = MessageBox.getInstance();
					messageBox2.showText(showText2);
					this.state = 4;
				}
				else if (resultType == 4) {
					final String showText3 = "Phiên bản máy khách của bạn đã là phiên bản mới nhất, vui lòng đợi máy chủ cập nhật trước khi đăng nhập.";
					final MessageBox messageBox3 = MessageBox.getInstance();
					messageBox3.showText(showText3);
					this.state = 4;
				}
			}
		}
		else {
			// One built-in is written per update for index 0 to 20. At index 21 nothing is
			// written, and the index moves past 21, so the id is saved and loading starts. From 0,
			// that takes 22 updates for 21 writes.
			if (this.state == 0) {
				final int n4 = this.index;
				final byte[] flags2 = AssetStore.flags;
				if (n4 < 21) {
					AssetStore.write((byte) this.index);
					this.gameData.setProgress(this.gameData.getTarget() + 1);
				}
				++this.index;
				final int n5 = this.index;
				final byte[] flags3 = AssetStore.flags;
				if (n5 > 21) {
					this.saveProgress();
					this.index = 0;
					this.state = 2;
				}
				this.gameData.update();
				return;
			}
			if (this.state == 2) {
				// Only one file is in flight at a time. The bar and the index advance only after
				// the session sets ready for the load just started.
				if (this.awaitingAck) {
					if (this.netData.ready) {
						this.netData.ready = false;
						this.gameData.setProgress(this.gameData.getTarget() + 1);
						++this.index;
						this.awaitingAck = false;
					}
				}
				else if (this.index < this.fileList.size()) {
					// ready is cleared before each load, so an earlier signal is not counted for
					// this file.
					this.netData.ready = false;
					final AssetData assetData5 = (AssetData) this.fileList.elementAt(this.index);
					// Resources whose AssetStore.flags entry is 1 load through a SpriteHolder; all
					// others use AssetData.load.
					if (AssetStore.flags[assetData5.getId()] == 1) {
						final SpriteHolder holder = new SpriteHolder(true, assetData5.getId(), assetData5.getValue());
						holder.load();
					}
					else {
						assetData5.load();
					}
					this.awaitingAck = true;
				}
				else {
					this.index = 0;
					if (this.autoAdvance) {
						this.goToNext();
					}
					else {
						this.state = 1;
					}
				}
				this.gameData.update();
				return;
			}
			// One sub-group's names are registered per update. One extra update then saves the id
			// and calls goToNext, so 2 sub-groups take 3 updates.
			if (this.state == 1) {
				final byte subGroupCount = this.netData.subGroupCount;
				if (this.index < subGroupCount) {
					for (int n6 = 0; n6 < this.netData.subGroups[this.index].count; ++n6) {
						AssetStore.register(this.netData.subGroups[this.index].type, this.netData.subGroups[this.index].names[n6]);
					}
					this.gameData.setProgress(this.gameData.getTarget() + 1);
				}
				++this.index;
				if (this.index > subGroupCount) {
					this.saveProgress();
					this.goToNext();
				}
				this.gameData.update();
			}
		}
	}
	
	/**
	 * Stores the server's resultCode as lastId, so the next init sends it in request 0.
	 */
	private void saveProgress() {
		final short resultCode = this.netData.resultCode;
		this.settings.lastId = resultCode;
		this.settings.save();
	}
	
	/**
	 * Detaches the overlay and the session and switches setup to state 7. It then puts this screen
	 * on the new current screen, which must be a Scene for the cast to succeed.
	 */
	private void goToNext() {
		super.overlay = null;
		this.netData = null;
		NetworkSetupScreen.getInstance().changeState((byte) 7);
		((Scene) NetworkSetupScreen.getInstance().getCurrentScreen()).setOverlay(this);
	}
	
	@Override
	public final void init() {
		GraphicsUtil.unloadCover();
		GraphicsUtil.loadGameLogo();
		GraphicsUtil.loadMapItemSelect();
		GraphicsUtil.loadNpcSelect();
		GraphicsUtil.loadSkillNum();
		GraphicsUtil.loadItemNone();
		GraphicsUtil.loadShadow();
		this.settings = GameSettings.getInstance();
		this.settings.load();
		this.settings.applyDefaults();
		this.netData = PacketDispatcher.getExtHandler();
		// initialized is cleared before the request, so update reads only the reply to it.
		this.netData.initialized = false;
		final Connection2 packet = this.netData;
		final short lastId = this.settings.lastId;
		// Request 0 holds 20 zero bytes, then one byte each for the column and row counts, then
		// lastId as a short.
		final ReaderState request = new ReaderState();
		request.setIndex(0);
		final byte[] header = new byte[20];
		request.writeBytes(header);
		request.writeByte(GameConfig.columnCount);
		request.writeByte(GameConfig.rowCount);
		request.writeShort(lastId);
		packet.writeTo(request);
		this.state = 100;
		this.frameTick = 0;
		this.dotCount = 0;
		// The text width and dot width are cached, so paint can centre the text and place the dots
		// right after it.
		this.textWidth = (short) Fonts.font.stringWidth("Tài nguyên đang được cập nhật, vui lòng chờ.");
		this.dotWidth = (byte) Fonts.font.charWidth('.');
		this.textX = (GameConfig.screenWidth - this.textWidth) / 2;
		// The text sits one line height plus 4 pixels above the progress bar, which paint draws at
		// topRect.height - 70.
		this.textY = GameConfig.topRect.height - 70 - Fonts.lineHeight - 4;
	}
	
	@Override
	public final void onKey(final int n) {
		if (this.state == 103) {
			final MessageBox secondaryInstance = MessageBox.getSecondaryInstance();
			final KeyResult handleKey2 = secondaryInstance.handleKey2(n);
			// Result code 1 on either message box clears the cache and stops the game loop.
			if (handleKey2.code != 0 && handleKey2.code == 1) {
				PacketDispatcher.clearCacheAndReset();
				GameLoop.running = false;
			}
		}
		else if (this.state == 4) {
			final MessageBox messageBox = MessageBox.getInstance();
			final KeyResult handleKey3 = messageBox.handleKey2(n);
			if (handleKey3.code == 1) {
				PacketDispatcher.clearCacheAndReset();
				GameLoop.running = false;
			}
		}
		else if (this.state == 3 && n == 5) {
			super.overlay = null;
			this.netData = null;
			NetworkSetupScreen.getInstance().changeState((byte) 2);
		}
	}
	
	@Override
	public final void paint(final Graphics graphics) {
		final Graphics g = graphics;
		GameUtil.fillColoredRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.topRect.height, 0);
		GraphicsUtil.drawGameLogo(g);
		if (this.state == 100) {
			// While waiting, any overlay is painted under the loading indicator.
			if (super.overlay != null) {
				super.overlay.paint(graphics);
			}
			UiRenderer.drawLoading(g);
		}
		else if (this.state == 103) {
			final MessageBox secondaryInstance = MessageBox.getSecondaryInstance();
			secondaryInstance.paint(g);
		}
		else if (this.state == 0 || this.state == 1 || this.state == 2) {
			// frameTick advances dotCount every 3 paints, and dotCount wraps at 4, so the dots
			// cycle through 0 to 3. Anchor 20 is Graphics.TOP|LEFT.
			++this.frameTick;
			if (this.frameTick % 3 == 0) {
				this.frameTick = 0;
				++this.dotCount;
			}
			if (this.dotCount == 4) {
				this.dotCount = 0;
			}
			g.setColor(1622538);
			g.drawString("Tài nguyên đang được cập nhật, vui lòng chờ.", this.textX, this.textY, 20);
			int n = this.textX + this.textWidth;
			for (int i = 0; i < this.dotCount; ++i) {
				g.drawChar('.', n, this.textY, 20);
				n += this.dotWidth;
			}
			this.gameData.paint(g, GameConfig.topRect.height - 70);
		}
		else if (this.state == 3 || this.state == 4) {
			final MessageBox messageBox = MessageBox.getInstance();
			messageBox.paint(g);
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
	}
}
