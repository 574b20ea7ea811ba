/*
 * Runs the in-game menu as a small state machine over one SlotPanel. init shows the top-level
 * list. onKey swaps the panel's option array and the state field as the user moves between the top
 * list, its submenus, the guild list, the mercenary list and the instance-settings list, and
 * pushes other scenes for leaf options. Server requests are sent from onKey, which then sets
 * awaitingReply; update polls the dispatcher handlers' done flags each frame, applies the result
 * or opens an error box, then clears the flags. onKey and paint give errorShown first priority,
 * then confirmPending, then awaitingReply.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏内主菜单界面
 */
public final class MercenaryMenuScreen extends Scene {

	//#region 状态常量
	/** 默认状态 */
	private byte stateDefault = 0;
	/** 主菜单状态 */
	private byte stateMenu = 1;
	/** 子菜单状态（gatherBytes） */
	private byte stateRecruit = 3;
	/** 雇佣兵子菜单状态 */
	private byte stateBuy = 4;
	/** 副本设置子菜单状态 */
	private byte stateCopy = 5;
	/** 公会菜单状态 */
	private byte stateGuild = 6;
	//#endregion

	//#region 预定义数据缓冲区
	/** 主菜单数据模板 [0-5] */
	private byte[] menuBytes = new byte[] { 0, 1, 90, 77, 4, 88 };
	/** 子菜单缓冲区 [0-5] */
	private byte[] hostBytes = new byte[] { 28, 25, 31, 10, 11, 5 };
	/** 子菜单选项 [0-5] */
	private byte[] gatherBytes = new byte[] { 18, 20, 21, 19, -42, 84 };
	/** 雇佣兵子菜单选项模板 [0-8] */
	private final byte[] templateBytes = new byte[] {
		18, 80, 82, 83, 79, 19, 123, 21, -42
	};
	/** 副本设置子菜单选项 [0-2] */
	private byte[] guardBytes = new byte[] { 85, 123, 90 };
	/** 普通成员 [0-5] */
	private byte[] memberBytes = new byte[] { -11, 25, -9, 6, 103, 34 };
	/** 领袖 [0-4] */
	private byte[] leaderBytes = new byte[] { -11, 25, -9, 6, 34 };
	//#endregion

	//#region 组件和状态
	/** 菜单面板 */
	private SlotPanel packetCodec;
	/** 初始选中项 */
	private byte pendingFlag;
	/** 保存的主索引 */
	private byte savedIndex;
	/** 进入副本设置子菜单前的选中项 */
	private byte savedCopyIndex;
	/** 选中的选项代码 */
	private byte selectedOption;
	/** 加载标志 */
	private boolean ready;
	/** 发送给服务器的雇佣兵模式 */
	private byte targetIndex;
	//#endregion

	//#region 布尔标志
	/** 错误显示标志 */
	private boolean errorShown;
	/** 等待回复标志 */
	private boolean awaitingReply;
	/** 确认对话框标志 */
	private boolean confirmPending;
	/** 副本模式切换等待标志 */
	private boolean copyModePending;
	//#endregion

	/** 唯一实例 */
	private static MercenaryMenuScreen instance;

	/**
	 * 私有构造函数。
	 */
	private MercenaryMenuScreen() {
	}

	/**
	 * 获取单例实例。
	 */
	public static MercenaryMenuScreen getInstance() {
		// The instance is created on the first call and the same object is returned afterwards, so
		// every field (selection, flags, pending mode) persists between visits to the menu.
		if (instance == null) {
			instance = new MercenaryMenuScreen();
		}
		return instance;
	}

	/**
	 * 更新等待操作。
	 */
	public final void update() {
		// 副本设置响应处理
		if (awaitingReply && state == stateCopy) {
			// 检查是否有错误
			if (PacketDispatcher.getNotifyHandler().resetDone) {
				// resetDone signals that the reset request sent with packet index 34 from onKey
				// has been answered; resetStatus 0 is success and 1 to 3 each pick an error text.
				byte errorCode = PacketDispatcher.getNotifyHandler().resetStatus;
				StringBuffer buffer = new StringBuffer();
				if (errorCode == 0) {
					// On success only the controller's transitioning flag is cleared; no message
					// is shown.
					GameController.getInstance().setTransitioning(false);
				} else {
					switch (errorCode) {
					case 1:
						buffer.append("B\u1ea1n kh\u00f4ng th\u1ec3 \u0111\u1eb7t l\u1ea1i b\u1ea3n sao trong b\u1ea3n sao.");
						break;
					case 2:
						buffer.append("N\u1ebfu b\u1ea1n kh\u00f4ng ph\u1ea3i l\u00e0 \u0111\u1ed9i tr\u01b0\u1edfng, b\u1ea1n kh\u00f4ng th\u1ec3 thi\u1ebft l\u1eadp l\u1ea1i.");
						break;
					case 3:
						buffer.append("V\u1eabn c\u00f2n th\u00e0nh vi\u00ean trong nh\u00f3m trong ng\u1ee5c t\u1ed1i v\u00e0 kh\u00f4ng th\u1ec3 thi\u1ebft l\u1eadp l\u1ea1i.");
						break;
					}
					MessageBox.getInstance().showText(buffer.toString());
					// Setting errorShown routes later keys to this message box in onKey and makes
					// paint draw it, until the box reports code 1.
					errorShown = true;
				}
				// The done flag and awaitingReply are cleared on both outcomes, and the return
				// means the copy-mode check below is not reached in the same frame.
				PacketDispatcher.getNotifyHandler().resetDone = false;
				awaitingReply = false;
				return;
			}

			// 副本模式切换的回复
			if (copyModePending && awaitingReply
					&& PacketDispatcher.getNotifyHandler().copyDone) {
				// copyModePending is set only when the mode-switch request (packet index 36) was
				// sent, so a reset reply and a mode reply are told apart by which flag is raised;
				// a copyModeStatus above 0 is an error code from 1 to 3.
				byte copyErrorCode = PacketDispatcher.getNotifyHandler().copyModeStatus;
				if (copyErrorCode > 0) {
					// 显示副本模式错误
					StringBuffer buffer = new StringBuffer();
					switch (copyErrorCode) {
					case 1:
						buffer.append("B\u1ea1n kh\u00f4ng th\u1ec3 \u0111\u1eb7t ch\u1ebf \u0111\u1ed9 b\u1ea3n sao trong b\u1ea3n sao.");
						break;
					case 2:
						buffer.append("N\u1ebfu b\u1ea1n kh\u00f4ng ph\u1ea3i l\u00e0 \u0111\u1ed9i tr\u01b0\u1edfng, b\u1ea1n kh\u00f4ng th\u1ec3 \u0111\u1eb7t ch\u1ebf \u0111\u1ed9 sao ch\u00e9p.");
						break;
					case 3:
						buffer.append("V\u1eabn c\u00f2n th\u00e0nh vi\u00ean trong nh\u00f3m trong ng\u1ee5c t\u1ed1i n\u00ean kh\u00f4ng th\u1ec3 \u0111\u1eb7t ch\u1ebf \u0111\u1ed9 ng\u1ee5c t\u1ed1i.");
						break;
					}
					MessageBox.getInstance().showText(buffer.toString());
					errorShown = true;
				} else {
					// 成功：更新消息日志
					StringBuffer buffer = new StringBuffer();
					buffer.append("Ch\u1ebf \u0111\u1ed9 sao ch\u00e9p hi\u1ec7n t\u1ea1i l\u00e0");
					
					String modeName = null;
					// Name and colour follow the player's copyMode as read now: 0 gives the first
					// name in 0xffff, any other value the second name in 0xd60093, the same
					// pairing the confirm text in onKey uses.
					if (GameContext.getInstance().getPlayer().getConfig().copyMode == 0) {
						modeName = "b\u00ecnh th\u01b0\u1eddng";
					} else {
						modeName = "anh h\u00f9ng";
					}
					
					buffer.append(TextBlock.colorText(
							(GameContext.getInstance().getPlayer().getConfig().copyMode == 0) ? 0xffff : 0xd60093,
							modeName));
					// Success goes to the message log, not a box, so errorShown stays false and
					// the panel keeps taking keys.
					MessageLog.getInstance().append(buffer.toString());
				}
				PacketDispatcher.getNotifyHandler().copyDone = false;
				copyModePending = false;
				awaitingReply = false;
				return;
			}
		} else {
			// 雇佣兵子菜单回复处理
			if (awaitingReply
					&& PacketDispatcher.getMercenaryHandler().extraSet) {
				// This branch runs when a reply is awaited outside stateCopy; the only request
				// sent there is the mode switch from the mercenary list (packet index 56).
				// extraValue 0 is success, 1 and 2 are error codes.
				byte replyCode = PacketDispatcher.getMercenaryHandler().extraValue;
				if (replyCode == 0) {
					// 成功：应用新模式
					PlayerCharacter character = GameContext.getInstance().getMount()
					.getCharacter();
					// targetIndex was stored when the request was sent, so the type becomes 0 or 1
					// and the mount is set up to match: 0 resets its mode, 1 activates it and
					// rearranges its skill slots.
					character.setType(targetIndex);
					
					if (targetIndex == 0) {
						GameContext.getInstance().getMount().resetMode();
					} else if (targetIndex == 1) {
						GameContext.getInstance().getMount().setActive(true);
						GameContext.getInstance().getMount().getSkillController().arrangeSlots();
					}
					PacketDispatcher.getMercenaryHandler().extraSet = false;
					// 重建子菜单选项
					byte[] newData = buildPacket();
					// The list is rebuilt because buildPacket offers the opposite mode of the
					// current type, e.g. after switching to type 1 the last entry changes from 83
					// to 82.
					packetCodec.setData(newData);
				} else {
					// 显示错误
					StringBuffer buffer = new StringBuffer();
					switch (replyCode) {
					case 1:
						buffer.append("Hi\u1ec7n t\u1ea1i b\u1ea1n kh\u00f4ng c\u00f3 l\u00ednh \u0111\u00e1nh thu\u00ea.");
						break;
					case 2:
						buffer.append("L\u00ednh \u0111\u00e1nh thu\u00ea c\u1ee7a b\u1ea1n \u0111\u00e3 ch\u1ebft.");
						break;
					}
					MessageBox.getInstance().showText(buffer.toString());
					errorShown = true;
				}
				// These steps run after any storage reply, success or error: the mount's target is
				// cleared and it stops moving and walking.
				Mount mount = GameContext.getInstance().getMount();
				GameContext.getInstance().removeTarget((int) mount.getId());
				mount.moving = false;
				mount.stop();
				// extraSet is cleared here for the error path too, so one reply is never handled
				// twice.
				PacketDispatcher.getMercenaryHandler().extraSet = false;
				awaitingReply = false;
			}
		}
	}

	/**
	 * 初始化屏幕状态并显示主菜单面板。
	 */
	public final void init() {
		// next is reset to null; onLeave treats a null next as the case where this panel should
		// take the cursor back.
		next = null;
		GameContext.getInstance().getPlayer().stopMove();

		// 根据自动战斗状态更新主菜单最后一项
		if (GameContext.getInstance().getPlayer().isAutoPlay()) {
			// Index 5 of menuBytes is the last top-level entry; its code is chosen from the
			// auto-play flag each time the menu opens, and the auto-play toggle in onKey also
			// rewrites it.
			menuBytes[5] = 91;
		} else {
			menuBytes[5] = 81;
		}

		// 创建主菜单面板
		packetCodec = new SlotPanel(menuBytes, menuBytes.length);

		// The panel is activated, given the remembered selection, then slid in; onKey drops keys
		// until isSlideDone reports that the slide has finished.
		packetCodec.activate();

		// 恢复主菜单面板索引
		packetCodec.setSelected(pendingFlag);
		
		packetCodec.slideIn();
		// Registers the panel with the controller as its cursor handler; onLeave registers it
		// again when no next scene is set.
		GameController.getInstance().setCursorHandler(packetCodec);

		// 初始化主菜单状态
		state = stateDefault;
		ready = false;
	}

	/**
	 * 处理按键事件。
	 */
	public final void onKey(int keyCode) {
		// 错误对话框处理
		if (errorShown) {
			// While an error box is open every key goes to it; result code 1 closes it and clears
			// transitioning. TouchInput.flush and the return keep the key from also reaching the
			// panel.
			MessageBox msgBox = MessageBox.getInstance();
			KeyResult result = msgBox.handleKey2(keyCode);
			if (result.code == 1) {
				GameController.getInstance().setTransitioning(false);
				errorShown = false;
			}
			TouchInput.flush();
			return;
		}

		// 确认对话框处理
		if (confirmPending) {
			// The confirm box is the secondary MessageBox, separate from the error box. Code 0
			// confirms and sends the request picked in stateCopy through selectedOption, code 1
			// cancels, and any other code leaves the dialog open.
			MessageBox msgBox = MessageBox.getSecondaryInstance();
			KeyResult result = msgBox.handleKey2(keyCode);
			if (result.code == 0) {
				// 向服务器发送副本设置请求
				int selectedIdx = selectedOption;
				switch (selectedIdx) {
				case 0:
					// 全部重置并接收回复
					PacketDispatcher.getNotifyHandler().resetDone = false;
					// resetDone is cleared before the send so update cannot take a stale flag as
					// the answer to this request.
					PacketDispatcher.getNotifyHandler().writeTo(new ReaderState(34));
					break;
				case 1:
					// 副本模式
					byte newMode = (byte) (GameContext.getInstance().getPlayer()
							.getConfig().copyMode == 0 ? 1 : 0);
					// newMode flips copyMode: 0 requests 1, any other value requests 0. copyDone
					// is cleared before sending, and copyModePending tells update to wait for
					// copyDone rather than resetDone.
					PacketDispatcher.getNotifyHandler().copyDone = false;
					ReaderState packet = new ReaderState();
					packet.setIndex(36);
					packet.setTypeCode(newMode);
					PacketDispatcher.getNotifyHandler().writeTo(packet);
					copyModePending = true;
					break;
				}
				// awaitingReply makes update poll for the answer, makes paint draw the loading
				// indicator, and blocks the panel branches below until update clears it.
				awaitingReply = true;
				confirmPending = false;
			} else if (result.code == 1) {
				GameController.getInstance().setTransitioning(false);
				confirmPending = false;
			}
			TouchInput.flush();
			return;
		}

		// 面板未就绪时忽略按键
		if (!packetCodec.isSlideDone()) {
			// Keys that arrive while the panel is still sliding are dropped, not queued.
			return;
		}

		if (!awaitingReply) {
			// Each branch below handles one value of state and passes the key to handleKey2 for
			// that state's option array.
			if (state == stateDefault) {
				// 主面板激活状态
				if (packetCodec.isActive()) {
					// Key code 22 acts as back in every state; at the top level it hides the
					// panel, pops this scene and slides the panel out.
					if (keyCode == 22) {
						packetCodec.setVisible(false);
						pop();
						packetCodec.slideOut();
						return;
					}

					// handleKey2 returns -1 when the key made no choice; any other value is the
					// chosen index, which the switches read by position, except in the mercenary
					// list, where it is first mapped to an option code.
					byte selection = packetCodec.handleKey2(keyCode);
					if (selection != (byte) -1) {
						TouchInput.consumeHead();
						switch (selection) {
						case 0:
							// 任务
							TaskTreeScreen questScr = new TaskTreeScreen();
							push(questScr);
							break;
						case 1:
							// 打开子菜单
							savedIndex = packetCodec.getPageCount();
							packetCodec.setData(gatherBytes);
							packetCodec.setSelected((byte) 0);
							state = stateRecruit;
							break;
						case 2:
							// 战团
							CharacterPanelScreen propScr = new CharacterPanelScreen();
							push(propScr);
							break;
						case 3:
							// 雇佣兵
							if (GameContext.getInstance().getMount() == null) {
								// 没有雇佣兵 - 显示错误
								MessageBox msgBox = MessageBox.getInstance();
								msgBox.showText("B\u1ea1n hi\u1ec7n kh\u00f4ng c\u00f3 l\u00ednh \u0111\u00e1nh thu\u00ea n\u00e0o theo sau b\u1ea1n!");
								errorShown = true;
							} else {
								// 有雇佣兵 - 打开子菜单
								savedIndex = packetCodec.getPageCount();
								// buildPacket builds the list from the mount's current state;
								// update rebuilds it after a successful mode switch.
								byte[] packetData = buildPacket();
								packetCodec.setData(packetData);
								packetCodec.setSelected((byte) 0);
								state = stateBuy;
							}
							break;
						case 4:
							// 地图
							MapScene mapScr = new MapScene();
							push(mapScr);
							break;
						case 5:
							// 战斗辅助
							PlayerCharacter2 player = GameContext.getInstance()
							.getPlayer();
							// Three outcomes: a dead player gets only a log line; with auto-play
							// on, a request goes out through the role handler and auto-play is
							// turned off locally at once, with no reply awaited; otherwise the
							// auto-fight screen is pushed.
							if (player.isDead()) {
								// 角色已死亡
								MessageLog.getInstance()
								.append(
										"B" +
										"\u1ea1" +
										"n " +
										"\u0111" +
										"\u00e3" +
										" ch" +
										"\u1ebf" +
										"t v" +
										"\u00e0" +
										" kh" +
										"\u00f4" +
										"ng th" +
										"\u1ec3" +
										" s" +
										"\u1eed" +
										" d" +
										"\u1ee5" +
										"ng ch" +
										"\u1ee9" +
										"c n" +
										"\u0103" +
										"ng c" +
										"\u00fa" +
										"p m" +
										"\u00e1" +
										"y t" +
										"\u1ef1" +
										" " +
										"\u0111" +
										"\u1ed9" +
										"ng");
							} else if (player.isAutoPlay()) {
								// 关闭战斗辅助
								PacketDispatcher.getRoleHandler().hasMap = false;
								PacketDispatcher.getRoleHandler().sendValues(
										(byte) 1, (byte) 0, null, null);
								player.setAutoPlay(false);
								player.setTargetId((short) -1);
								
								// 状态不为2时重置模式
								if (player.getBrain().getMode() != 2) {
									// Brain mode 2 is left as it is; any other mode is reset to 0.
									player.getBrain().setMode((byte) 0);
								}
								
								// A walk in one of the four directions (states 0 to 3) is stopped to idle (-1).
								switch (player.getState()) {
								case 0:
								case 1:
								case 2:
								case 3:
									player.changeState((byte) -1);
									break;
								}
								MessageLog.getInstance().append(
										"T" +
										"\u00ed" +
										"nh n" +
										"\u0103" +
										"ng t" +
										"\u1ef1" +
										" " +
										"\u0111" +
										"\u1ed9" +
										"ng " +
										"\u0111" +
										"\u00e3" +
										" t" +
										"\u1eaf" +
										"t");
								// 自动战斗已关闭
								menuBytes[5] = 81;
							} else {
								// 打开战斗辅助屏幕
								AutoFightScreen afScr = new AutoFightScreen();
								push(afScr);
							}
							break;
						}
						phase = state;
					}
				}
			} else if (state == stateMenu) {
				// 子菜单状态
				if (keyCode == 22) {
					// In stateMenu back pops the scene, and the same key is still passed to
					// handleKey2 below.
					pop();
				}
				byte selection = packetCodec.handleKey2(keyCode);
				if (selection != (byte) -1) {
					switch (selection) {
					case 0:
						// 自定义
						RechargeScreen2 customScr = new RechargeScreen2();
						push(customScr);
						break;
					case 1:
						// 频道（打开聊天）
						ChatScreen3 chatScr = ChatScreen3.getInstance();
						push(chatScr);
						break;
					case 2:
						// 社交菜单
						GameController.getInstance().setTransitioning(true);
						SocialMenuScreen socialScr = new SocialMenuScreen();
						push(socialScr);
						break;
					case 3:
						// 队伍
						TeamMenu teamMenu = new TeamMenu();
						push(teamMenu);
						break;
					case 4:
						// 公会
						if (PacketDispatcher.getGuildHandler().level == -1) {
							// 不在公会
							MessageBox msgBox = MessageBox.getInstance();
							msgBox.showText(
									"Kh" +
									"\u00f4" +
									"ng " +
									"\u1edf " +
									"trong bang h" +
									"\u1ed9" +
									"i");
							errorShown = true;
						} else {
							// 在公会 - 启动公会子菜单
							savedIndex = packetCodec.getPageCount();
							// refresh runs before level is read again, so the member or leader
							// list is picked from the refreshed value; NoticeScreen is then pushed
							// over the guild list at once.
							PacketDispatcher.getGuildHandler().refresh();
							
							if (PacketDispatcher.getGuildHandler().level == 0) {
								// 普通成员
								packetCodec.setData(memberBytes);
								packetCodec.setSelected((byte) 0);
							} else {
								// 领袖
								packetCodec.setData(leaderBytes);
								packetCodec.setSelected((byte) 0);
							}
							state = stateGuild;
							NoticeScreen noticeScr = new NoticeScreen();
							push(noticeScr);
						}
						break;
					case 5:
						// 系统
						MenuScreen sysScr = new MenuScreen();
						push(sysScr);
						break;
					}
					phase = state;
				}
			} else if (state == stateGuild) {
				// 公会菜单状态
				if (keyCode == 22) {
					// 返回上级菜单
					packetCodec.setData(hostBytes);
					// Back from the guild list restores hostBytes and the index saved when the
					// guild entry was chosen.
					packetCodec.setSelected(savedIndex);
					state = stateMenu;
				}
				byte selection = packetCodec.handleKey2(keyCode);
				if (selection != (byte) -1) {
					GuildScreen guildScr;
					// The layout depends on level at the moment of choosing: level 0 reads the six
					// member positions and any other value the five leader positions, so one index
					// can mean different actions, e.g. index 4 pushes GuildMenuState with 2 for a
					// member and with 3 for a leader.
					if (PacketDispatcher.getGuildHandler().level == 0) {
						// 普通成员选项
						switch (selection) {
						case 0:
							// 信息
							GameController.getInstance().setTransitioning(true);
							guildScr = new GuildScreen((byte) 0);
							push(guildScr);
							break;
						case 1:
							// 聊天
							GameController.getInstance().setTransitioning(true);
							ChatScreen3 chatScr = ChatScreen3.getInstance();
							push(chatScr);
							// The tab is selected after the push, on the shared ChatScreen3
							// instance.
							ChatScreen3.getInstance().selectTab((byte) 5);
							break;
						case 2:
							// 创建
							GuildCreateScene createScene = new GuildCreateScene((byte) 9);
							push(createScene);
							break;
						case 3:
							// 介绍
							GameController.getInstance().setTransitioning(true);
							GuildIntroScreen introScr = new GuildIntroScreen();
							push(introScr);
							break;
						case 4:
							// 退出
							GuildMenuState leaveScr = new GuildMenuState((byte) 2);
							push(leaveScr);
							break;
						case 5:
							// 解散
							GuildMenuState disbandScr = new GuildMenuState((byte) 3);
							push(disbandScr);
							break;
						}
					} else {
						//领袖选项
						switch (selection) {
						case 0:
							// 信息
							if (PacketDispatcher.getGuildHandler().level == -1) {
								MessageBox msgBox = MessageBox.getInstance();
								msgBox.showText(
										"B" +
										"\u1ea1" +
										"n " +
										"\u0111" +
										"\u00e3" +
										" b" +
										"\u1ecb" +
										" " +
										"\u0111u" +
										"\u1ed5" +
										"i kh" +
										"\u1ecf" +
										"i bang h" +
										"\u1ed9" +
										"i");
								errorShown = true;
							} else {
								GameController.getInstance().setTransitioning(true);
								guildScr = new GuildScreen((byte) 0);
								push(guildScr);
							}
							break;
						case 1:
							// 聊天
							if (PacketDispatcher.getGuildHandler().level == -1) {
								MessageBox msgBox = MessageBox.getInstance();
								msgBox.showText(
										"B" +
										"\u1ea1" +
										"n " +
										"\u0111" +
										"\u00e3" +
										" b" +
										"\u1ecb" +
										" " +
										"\u0111u" +
										"\u1ed5" +
										"i kh" +
										"\u1ecf" +
										"i bang h" +
										"\u1ed9" +
										"i");
								errorShown = true;
							} else {
								GameController.getInstance().setTransitioning(true);
								ChatScreen3 chatScr = ChatScreen3.getInstance();
								push(chatScr);
								ChatScreen3.getInstance().selectTab((byte) 5);
							}
							break;
						case 2:
							// 创建
							GuildCreateScene createScene = new GuildCreateScene((byte) 9);
							push(createScene);
							break;
						case 3:
							// 介绍
							if (PacketDispatcher.getGuildHandler().level == -1) {
								MessageBox msgBox = MessageBox.getInstance();
								msgBox.showText(
										"B" +
										"\u1ea1" +
										"n " +
										"\u0111" +
										"\u00e3" +
										" b" +
										"\u1ecb" +
										" " +
										"\u0111u" +
										"\u1ed5" +
										"i kh" +
										"\u1ecf" +
										"i bang h" +
										"\u1ed9" +
										"i");
								errorShown = true;
							} else {
								GameController.getInstance().setTransitioning(true);
								GuildIntroScreen introScr = new GuildIntroScreen();
								push(introScr);
							}
							break;
						case 4:
							// 解散
							if (PacketDispatcher.getGuildHandler().level == -1) {
								MessageBox msgBox = MessageBox.getInstance();
								msgBox.showText(
										"B" +
										"\u1ea1" +
										"n " +
										"\u0111" +
										"\u00e3" +
										" b" +
										"\u1ecb" +
										" " +
										"\u0111u" +
										"\u1ed5" +
										"i kh" +
										"\u1ecf" +
										"i bang h" +
										"\u1ed9" +
										"i");
								errorShown = true;
							} else {
								GuildMenuState disbandScr = new GuildMenuState((byte) 3);
								push(disbandScr);
							}
							break;
						}
					}
				}
			} else if (state == stateRecruit) {
				// 子菜单状态（gatherBytes）
				if (keyCode == 22) {
					// 返回主面板
					packetCodec.setData(menuBytes);
					packetCodec.setSelected(savedIndex);
					state = stateDefault;
				}
				byte selection = packetCodec.handleKey2(keyCode);
				if (selection != (byte) -1) {
					// 除副本设置外都进入过渡状态
					if (selection != 5) {
						GameController.getInstance().setTransitioning(true);
					}
					switch (selection) {
					case 0:
						// 卡片镶嵌
						CardEquipPanel cardEquipScr = new CardEquipPanel();
						push(cardEquipScr);
						break;
					case 1:
						ItemActionScreen itemScr = new ItemActionScreen();
						push(itemScr);
						break;
					case 2:
						BattleEquipScreen battleScr = new BattleEquipScreen();
						push(battleScr);
						break;
					case 3:
						BattlefieldScreen battlefieldScr = new BattlefieldScreen((byte) 0);
						push(battlefieldScr);
						break;
					case 4:
						// 卡片合成
						CardCombineScreen combineScr = new CardCombineScreen();
						push(combineScr);
						break;
					case 5:
						// 副本设置
						savedCopyIndex = packetCodec.getPageCount();
						packetCodec.setData(guardBytes);
						packetCodec.setSelected((byte) 0);
						PacketDispatcher.getNotifyHandler().copyDone = false;
						state = stateCopy;
						break;
					}
				}
			} else if (state == stateBuy) {
				// 雇佣兵子菜单状态
				if (keyCode == 22) {
					// 返回主面板
					packetCodec.setData(menuBytes);
					packetCodec.setSelected(savedIndex);
					state = stateDefault;
				}
				byte selection = packetCodec.handleKey2(keyCode);
				if (selection != (byte) -1) {
					GameController.getInstance().setTransitioning(false);
					// 处理选项
					byte selCode = packetCodec.handleKey(selection);
					switch (selCode) {
					case -42:
						// Most mercenary options are refused while the mercenary's dead flag `element` is
						// 1. The mode switch, dismiss and revive options skip this check.
						if (GameContext.getInstance().getMount().getCharacter().element == 1) {
							// 雇佣兵已死亡
							MessageBox msgBox = MessageBox.getInstance();
							msgBox.showText(
									"L" +
									"\u00ed" +
									"nh " +
									"\u0111" +
									"\u00e1" +
									"nh thu" +
									"\u00ea" +
									" c" +
									"\u1ee7" +
									"a b" +
									"\u1ea1" +
									"n " +
									"\u0111" +
									"\u00e3" +
									" ch" +
									"\u1ebf" +
									"t. H" +
									"\u00e3" +
									"y " +
									"\u0111" +
									"\u1ebf" +
									"n g" +
									"\u1eb7" +
									"p \u0111" +
									"\u1ed9" +
									"i tr" +
									"\u01b0" +
									"\u1edf" +
									"ng l" +
									"\u00ed" +
									"nh \u0111" +
									"\u00e1" +
									"nh thu" +
									"\u00ea" +
									" " +
									"\u0111" +
									"\u1ec3" +
									" h" +
									"\u1ed3" +
									"i sinh anh ta.");
							errorShown = true;
						} else {
							ProfessionChangeScreen detailScreen = new ProfessionChangeScreen();
							push(detailScreen);
						}
						break;

					case 18:
						if (GameContext.getInstance().getMount().getCharacter().element == 1) {
							// 雇佣兵已死亡
							MessageBox msgBox = MessageBox.getInstance();
							msgBox.showText(
									"L" +
									"\u00ed" +
									"nh " +
									"\u0111" +
									"\u00e1" +
									"nh thu" +
									"\u00ea" +
									" c" +
									"\u1ee7" +
									"a b" +
									"\u1ea1" +
									"n " +
									"\u0111" +
									"\u00e3" +
									" ch" +
									"\u1ebf" +
									"t. H" +
									"\u00e3" +
									"y " +
									"\u0111" +
									"\u1ebf" +
									"n g" +
									"\u1eb7" +
									"p \u0111" +
									"\u1ed9" +
									"i tr" +
									"\u01b0" +
									"\u1edf" +
									"ng l" +
									"\u00ed" +
									"nh \u0111" +
									"\u00e1" +
									"nh thu" +
									"\u00ea" +
									" " +
									"\u0111" +
									"\u1ec3" +
									" h" +
									"\u1ed3" +
									"i sinh anh ta.");
							errorShown = true;
						} else {
							push(new MercenaryScreen2((byte) 0));
						}
						break;

					case 19:
						if (GameContext.getInstance().getMount().getCharacter().element == 1) {
							// 雇佣兵已死亡
							MessageBox msgBox = MessageBox.getInstance();
							msgBox.showText(
									"L" +
									"\u00ed" +
									"nh " +
									"\u0111" +
									"\u00e1" +
									"nh thu" +
									"\u00ea" +
									" c" +
									"\u1ee7" +
									"a b" +
									"\u1ea1" +
									"n " +
									"\u0111" +
									"\u00e3" +
									" ch" +
									"\u1ebf" +
									"t. H" +
									"\u00e3" +
									"y " +
									"\u0111" +
									"\u1ebf" +
									"n g" +
									"\u1eb7" +
									"p \u0111" +
									"\u1ed9" +
									"i tr" +
									"\u01b0" +
									"\u1edf" +
									"ng l" +
									"\u00ed" +
									"nh \u0111" +
									"\u00e1" +
									"nh thu" +
									"\u00ea" +
									" " +
									"\u0111" +
									"\u1ec3" +
									" h" +
									"\u1ed3" +
									"i sinh anh ta.");
							errorShown = true;
						} else {
							push(new MercenaryScreen2((byte) 2));
						}
						break;
					case 21:
						if (GameContext.getInstance().getMount().getCharacter().element == 1) {
							// 雇佣兵已死亡
							MessageBox msgBox = MessageBox.getInstance();
							msgBox.showText(
									"L" +
									"\u00ed" +
									"nh " +
									"\u0111" +
									"\u00e1" +
									"nh thu" +
									"\u00ea" +
									" c" +
									"\u1ee7" +
									"a b" +
									"\u1ea1" +
									"n " +
									"\u0111" +
									"\u00e3" +
									" ch" +
									"\u1ebf" +
									"t. H" +
									"\u00e3" +
									"y " +
									"\u0111" +
									"\u1ebf" +
									"n g" +
									"\u1eb7" +
									"p \u0111" +
									"\u1ed9" +
									"i tr" +
									"\u01b0" +
									"\u1edf" +
									"ng l" +
									"\u00ed" +
									"nh \u0111" +
									"\u00e1" +
									"nh thu" +
									"\u00ea" +
									" " +
									"\u0111" +
									"\u1ec3" +
									" h" +
									"\u1ed3" +
									"i sinh anh ta.");
							errorShown = true;
						} else {
							push(new MercenaryScreen2((byte) 1));
						}
						break;

					case 79: // 解雇雇佣兵确认
						MessageBox msgBox = MessageBox.getSecondaryInstance();
						msgBox
						.showConfirm(
								"N" +
								"\u1ebf" +
								"u b" +
								"\u1ea1" +
								"n sa th" +
								"\u1ea3" +
								"i m" +
								"\u1ed9" +
								"t l" +
								"\u00ed" +
								"nh \u0111" +
								"\u00e1" +
								"nh thu" +
								"\u00ea" +
								", trang b" +
								"\u1ecb" +
								" v" +
								"\u00e0" +
								" thu" +
								"\u1ed1" +
								"c men c" +
								"\u1ee7" +
								"a l" +
								"\u00ed" +
								"nh \u0111" +
								"\u00e1" +
								"nh thu" +
								"\u00ea" +
								" s" +
								"\u1ebd" +
								" b" +
								"\u1ecb" +
								" ph" +
								"\u00e1" +
								" h" +
								"\u1ee7" +
								"y. B" +
								"\u1ea1" +
								"n c" +
								"\u00f3" +
								" ch" +
								"\u1eaf" +
								"c ch" +
								"\u1eaf" +
								"n mu" +
								"\u1ed1" +
								"n sa th" +
								"\u1ea3" +
								"i anh ta kh" +
								"\u00f4" +
								"ng?");
						break;

					case 82: // 切换雇佣兵模式
					case 83:
						// Codes 82 and 83 become modes 0 and 1 by subtracting 82, and the mode is
						// kept in targetIndex for update to apply on success. Example: while the
						// type is 0 the list offers 83, giving levIdx 1.
						byte healLock = selCode;
						if (!awaitingReply) {
							TouchInput.consumeHead();
							byte levIdx = (byte) (healLock - 82);
							targetIndex = levIdx;
							ReaderState packet2 = new ReaderState();
							packet2.setTypeCode(levIdx);
							packet2.setIndex(56);
							PacketDispatcher.getMercenaryHandler().writeTo(packet2);
							awaitingReply = true;
						}
						break;

					case 123:
						if (GameContext.getInstance().getMount().getCharacter().element == 1) {
							// 雇佣兵已死亡
							MessageBox deadMsgBox = MessageBox.getInstance();
							deadMsgBox.showText(
									"L" +
									"\u00ed" +
									"nh " +
									"\u0111" +
									"\u00e1" +
									"nh thu" +
									"\u00ea" +
									" c" +
									"\u1ee7" +
									"a b" +
									"\u1ea1" +
									"n " +
									"\u0111" +
									"\u00e3" +
									" ch" +
									"\u1ebf" +
									"t. H" +
									"\u00e3" +
									"y " +
									"\u0111" +
									"\u1ebf" +
									"n g" +
									"\u1eb7" +
									"p \u0111" +
									"\u1ed9" +
									"i tr" +
									"\u01b0" +
									"\u1edf" +
									"ng l" +
									"\u00ed" +
									"nh \u0111" +
									"\u00e1" +
									"nh thu" +
									"\u00ea" +
									" " +
									"\u0111" +
									"\u1ec3" +
									" h" +
									"\u1ed3" +
									"i sinh anh ta.");
							errorShown = true;
						} else {
							push(new MercenaryScreen2((byte) 4));
						}
						break;

					case 80: // 复活雇佣兵确认
						// The revive cost from the mount's stats is formatted by GameUtil.getLabel
						// and placed between the two parts of the confirm text.
						int expCost = GameContext.getInstance()
								.getMount().getStats()
								.reviveCost;
						StringBuffer costBuffer = new StringBuffer();
						costBuffer.append("Chi ph" +
								"\u00ed" +
								" " +
								"\u0111" +
								"\u1ec3" +
								" h" +
								"\u1ed3" +
								"i sinh m" +
								"\u1ed9" +
								"t l" +
								"\u00ed" +
								"nh \u0111" +
								"\u00e1" +
								"nh thu" +
								"\u00ea");
						costBuffer.append(GameUtil.getLabel(0, expCost));
						costBuffer.append(',');
						costBuffer.append("B" +
								"\u1ea1" +
								"n c" +
								"\u00f3" +
								" ch" +
								"\u1eaf" +
								"c ch" +
								"\u1eaf" +
								"n v" +
								"\u1ec1" +
								" s" +
								"\u1ef1" +
								" h" +
								"\u1ed3" +
								"i sinh?");
						MessageBox msgBox2 = MessageBox.getSecondaryInstance();
						msgBox2.showConfirm(costBuffer.toString());
						break;
					}
				}
			} else if (state == stateCopy) {
				// 副本设置子菜单
				if (keyCode == 22) {
					// 返回上级子菜单
					packetCodec.setData(gatherBytes);
					packetCodec.setSelected(savedCopyIndex);
					state = stateRecruit;
				}
				byte selection = packetCodec.handleKey2(keyCode);
				if (selection != (byte) -1) {
					// 处理选项
					GameController.getInstance().setTransitioning(false);
					// selectedOption remembers which option was chosen, because its request is
					// sent only later, when the confirm box returns code 0.
					selectedOption = (byte) selection;
					switch (selection) {
					case 0:
						// 确认全部重置
						MessageBox msgBox = MessageBox.getSecondaryInstance();
						msgBox
						.showConfirm("\u0110\u1eb7t l\u1ea1i t\u1ea5t c\u1ea3 c\u00e1c b\u1ea3n sao?");
						confirmPending = true;
						break;
					case 1:
						// 确认模式切换
						byte currentMode = GameContext.getInstance()
						.getPlayer().getConfig().copyMode;
						// Current and new names are swapped pairs and their colours swap with
						// them: the current name uses 0xffff when copyMode is 0 and 0xd60093
						// otherwise, the new name the reverse; the red note follows a "/m" in the
						// same text.
						String curModeName = (currentMode == 0) ? "b" +
								"\u00ec" +
								"nh th" +
								"\u01b0" +
								"\u1edd" +
								"ng" : "anh h" +
								"\u00f9" +
								"ng";
						String newModeName = (currentMode == 0) ? "anh h" +
								"\u00f9" +
								"ng" : "b" +
								"\u00ec" +
								"nh th" +
								"\u01b0" +
								"\u1edd" +
								"ng";
						StringBuffer modeBuffer = new StringBuffer();
						modeBuffer.append("Ch" +
								"\u1ebf" +
								" " +
								"\u0111" +
								"\u1ed9" +
								" sao ch" +
								"\u00e9" +
								"p hi" +
								"\u1ec7" +
								"n t" +
								"\u1ea1" +
								"i c" +
								"\u1ee7" +
								"a b" +
								"\u1ea1" +
								"n l" +
								"\u00e0");
						modeBuffer
						.append(TextBlock
								.colorText(
										(currentMode == 0) ? 0xffff
												: 0xd60093,
												curModeName));
						modeBuffer.append(',');
						modeBuffer.append("C" +
								"\u00f3" +
								" n" +
								"\u00ea" +
								"n " +
								"\u0111" +
								"\u1eb7" +
								"t ch" +
								"\u1ebf" +
								" " +
								"\u0111" +
								"\u1ed9" +
								" th" +
								"\u00e0" +
								"nh");
						modeBuffer.append(TextBlock
								.colorText(
										(currentMode == 0) ? 0xd60093
												: 0xffff,
												newModeName));
						modeBuffer.append('?');
						modeBuffer
						.append("/m")
						.append(
								TextBlock
								.colorText(
										0xff0000,
										"(Thao t\u00e1c n\u00e0y s\u1ebd thi\u1ebft l\u1eadp l\u1ea1i ti\u1ebfn tr\u00ecnh c\u1ee7a t\u1ea5t c\u1ea3 c\u00e1c ph\u1ee5 b\u1ea3n)"));
						MessageBox msgBox2 = MessageBox
						.getSecondaryInstance();
						msgBox2.showConfirm(modeBuffer.toString());
						confirmPending = true;
						break;
					case 2:
						FriendBlockScreen friend = new FriendBlockScreen((byte) 2);
						push(friend);
						break;
					}
				}
			}
		}
	}

	/**
	 * 绘制屏幕。
	 */
	public final void paint(Graphics g) {
		// The error box takes priority over the confirm box; the loading indicator is drawn on top
		// whenever a reply is awaited, whichever box is showing.
		if (errorShown) {
			MessageBox msgBox = MessageBox.getInstance();
			msgBox.paint(g);
		} else if (confirmPending) {
			MessageBox msgBox2 = MessageBox.getSecondaryInstance();
			msgBox2.paint(g);
		}
		if (awaitingReply) {
			UiRenderer.drawLoading(g);
		}
	}

    /**
     * 重置初始选中项。
     */
    public final void clearPendingFlag(byte flag) {
        // Resets pendingFlag so the next init opens the top list at its first entry.
        this.pendingFlag = 0;
    }

	/**
	 * 返回主菜单。
	 */
	public final void returnToMainMenu() {
		// Drops to the hostBytes list at its first entry in stateMenu; next is cleared as in init.
		next = null;
		packetCodec.setData(hostBytes);
		packetCodec.setSelected((byte) 0);
		state = stateMenu;
	}

	/**
	 * 从模板数据构建雇佣兵子菜单选项。
	 */
	private byte[] buildPacket() {
		// Worked cases: a mount of type 0 gives {18, 21, 19, -42, 123, 83}, a mount of any other
		// type ends in 82 instead, and with no mount slots 2 to 5 stay 0, so only {18, 21} is
		// returned.
		byte[] word0Data = new byte[6];
		word0Data[0] = templateBytes[0];
		word0Data[1] = templateBytes[7];
		Mount mount = GameContext.getInstance().getMount();
		if (mount != null) {
			word0Data[2] = templateBytes[5];
			word0Data[3] = templateBytes[8];
			PlayerCharacter info = mount.getCharacter();
			word0Data[4] = templateBytes[6];
			if (info.getType() == 0) {
				word0Data[5] = templateBytes[3];
			} else {
				word0Data[5] = templateBytes[2];
			}
		}
		// 有雇佣兵时6项，否则2项
		byte[] resultData;
		// Slot 2 is filled only when a mount exists, and then with templateBytes[5], which is 19
		// and never 0, so it serves as the mount test.
		resultData = new byte[(word0Data[2] != 0) ? 6 : 2];
		byte resultIndex = 0;
		for (int ri = 0; ri < resultData.length; ri++) {
			resultData[resultIndex++] = word0Data[ri];
		}
		return resultData;
	}

	/**
	 * 屏幕转场处理。
	 */
	public final void onLeave() {
		// transitioning is cleared on every call; when no next scene is set, the panel takes the
		// cursor back.
		GameController.getInstance().setTransitioning(false);
		if (next == null) {
			GameController.getInstance().setCursorHandler(packetCodec);
			GameController.getInstance().setTransitioning(false);
		}
		if (state == stateGuild) {
			// In the guild list, a pending refresh drops back to the hostBytes list; otherwise a
			// nonzero level rebuilds the list and puts back the previous selection.
			if (PacketDispatcher.getGuildHandler().refreshPending) {
				// 刷新待处理，返回菜单
				PacketDispatcher.getGuildHandler().refreshPending = false;
				returnToMainMenu();
			} else if (PacketDispatcher.getGuildHandler().level != 0) {
				// 重建公会菜单并恢复索引
				byte currentIndex = packetCodec.getPageCount();
				next = null;

				if (PacketDispatcher.getGuildHandler().level == 0) {
					packetCodec.setData(memberBytes);
					packetCodec.setSelected((byte) 0);
				} else {
					// 领袖
					packetCodec.setData(leaderBytes);
					packetCodec.setSelected((byte) 0);
				}
				state = stateGuild;
				packetCodec.setSelected(currentIndex);
			}
		}
	}

	/**
	 * 重置主菜单最后一项。
	 */
	public final void setAutoOff(int unused, byte targetCode) {
		// Puts code 88 back in the last top-level entry, the value menuBytes starts with; init
		// replaces it with 91 or 81 when the menu next opens.
		menuBytes[5] = 88;
	}
}
