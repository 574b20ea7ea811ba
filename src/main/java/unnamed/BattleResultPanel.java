/*
 * Parses a battle result from a ReaderState and shows it in two timed phases: a small banner for
 * three seconds, then a full reward panel whose countdown leaves the battle after ten seconds.
 * read fills the fields for layout type 0 or 1, while other types carry only the title and bonus.
 * refresh must run before the panel is shown, because it resets the phase, timer and scroll and
 * builds the option text block. tick advances the timer from GameLoop.frameTime, onKey scrolls
 * that text block, and render picks its layout from phase and type. render stores visibleLines,
 * which onKey then uses to bound scrolling.
 */
package unnamed;

import com.evrabex.GameLoop;
import javax.microedition.lcdui.Graphics;

public final class BattleResultPanel {
	/**
	 * Layout selector: 0 and 1 read and draw their own reward rows; any other value reads nothing
	 * past the bonus and draws only icons and the bonus.
	 */
	private byte type;
	private int bonusCount;
	private byte displayStyle;
	private int value;
	private byte entryCount;
	private byte[] entryFlags;
	private String[] entryNames;
	private byte[] entryColors;
	private byte lineCount;
	private String[] lines;
	private byte[] lineColors;
	private String title;
	private int rewardValue;
	private int costValue;
	private int extraValue;
	private byte costMode;
	private int costValueAlt;
	private byte optionCount;
	private String[] optionLabels;
	private byte[] optionCosts;
	private byte[] optionIndices;
	private byte phase;
	/**
	 * Milliseconds spent in the current phase; tick adds frame time to it and clears it on the
	 * switch to phase 1.
	 */
	private int elapsed;
	/**
	 * Two-digit groups of costValue, filled by read only when costValue is positive and otherwise
	 * left at 0.
	 */
	private int costLow,  costMid,  costHigh;
	/**
	 * Same split for costValueAlt, drawn in that order from the right by render.
	 */
	private int altHigh,  altMid,  altLow;
	private int valueLow,  valueMid,  valueHigh;
	private int bonusValue;
	private TextBlock textBlock;
	private int scrollOffset;
	/**
	 * Rows of textBlock that fit below the reward rows. render sets it in phase 1 and it is 0
	 * until then, so before the first phase-1 render onKey bounds scrolling by the full line
	 * count.
	 */
	private int visibleLines;
	/**
	 * Hint drawn centred under the panel during phase 1.
	 */
	private String pressKeyHint = "Phím mềm bên phải để thoát khỏi trận chiến";

	/**
	 * Every field is read positionally: type, title and bonus, then a type-specific block, so the
	 * read order must match the stream exactly. A count of 0 or less leaves its arrays null;
	 * render and refresh test the same count before touching them.
	 */
	public static BattleResultPanel read(final ReaderState reader) {
		final BattleResultPanel panel = new BattleResultPanel();
		panel.type = reader.readByte();
		panel.title = reader.readString();
		panel.bonusValue = reader.readInt();
		int index;
		if (panel.type == 0) {
			panel.bonusCount = reader.readInt();
			panel.displayStyle = reader.readByte();
			panel.value = reader.readInt();
			// Amount split into three two-digit denominations
			if (panel.value > 0) {
				// For 1234567 this gives low 67, mid 45 and high 123; high is not capped, so
				// everything from 10000 upward lands in it.
				panel.valueLow = panel.value % 100;
				panel.valueMid = panel.value / 100 % 100;
				panel.valueHigh = panel.value / 10000;
			}

			// Each entry is a flag byte, a name and an index into ItemView.colorTable; render
			// appends "*flag" to the name when the flag is positive.
			panel.entryCount = reader.readByte();
			if (panel.entryCount > 0) {
				panel.entryFlags = new byte[panel.entryCount];
				panel.entryNames = new String[panel.entryCount];
				panel.entryColors = new byte[panel.entryCount];

				for (index = 0; index < panel.entryCount; ++index) {
					panel.entryFlags[index] = reader.readByte();
					panel.entryNames[index] = reader.readString();
					panel.entryColors[index] = reader.readByte();
				}
			}

			// Each text line carries its own colour index into ItemView.colorTable.
			panel.lineCount = reader.readByte();
			if (panel.lineCount > 0) {
				panel.lines = new String[panel.lineCount];
				panel.lineColors = new byte[panel.lineCount];

				for (index = 0; index < panel.lineCount; ++index) {
					panel.lines[index] = reader.readString();
					panel.lineColors[index] = reader.readByte();
				}
			}
		} else if (panel.type == 1) {
			// These two bytes, and the int after rewardValue, are read only to advance the stream;
			// their values are dropped.
			reader.readByte();
			reader.readByte();
			panel.rewardValue = reader.readInt();
			reader.readInt();
			panel.costValue = reader.readInt();
			panel.extraValue = reader.readInt();
			panel.costMode = reader.readByte();
			panel.costValueAlt = reader.readInt();
			if (panel.costValue > 0) {
				panel.costLow = panel.costValue % 100;
				panel.costMid = panel.costValue / 100 % 100;
				panel.costHigh = panel.costValue / 10000;
			}

			if (panel.costValueAlt > 0) {
				panel.altLow = panel.costValueAlt % 100;
				panel.altMid = panel.costValueAlt / 100 % 100;
				panel.altHigh = panel.costValueAlt / 10000;
			}

			// Each option is a label, a count byte and a colour index; refresh turns them into the
			// scrollable text block.
			panel.optionCount = reader.readByte();
			if (panel.optionCount > 0) {
				panel.optionLabels = new String[panel.optionCount];
				panel.optionCosts = new byte[panel.optionCount];
				panel.optionIndices = new byte[panel.optionCount];

				for (index = 0; index < panel.optionCount; ++index) {
					panel.optionLabels[index] = reader.readString();
					panel.optionCosts[index] = reader.readByte();
					panel.optionIndices[index] = reader.readByte();
				}
			}
		}
		return panel;
	}

	/**
	 * Resets the panel to the start of the banner phase, so it must run each time before the panel
	 * is shown. For type 1 with options it builds one string in which each label is coloured by
	 * TextBlock.colorText, prefixed with /c and, after the first, preceded by /m. The string is
	 * then wrapped to the screen width as a TextBlock.
	 */
	final void refresh() {
		phase = 0;
		elapsed = 0;
		textBlock = null;
		scrollOffset = 0;
		if (type == 1 && optionCount > 0) {
			final StringBuffer buffer = new StringBuffer();
			for (int index = 0; index < optionCount; ++index) {
				final int color = ItemView.colorTable[optionIndices[index]];
				String label = optionLabels[index];
				// A positive byte adds "*n" to the label, e.g. cost 3 turns a label L into "L*3";
				// 0 or less leaves it bare.
				if (optionCosts[index] > 0) {
					label = new StringBuffer(String.valueOf(label)).append("*").append(optionCosts[index]).toString();
				}

				final String colored = TextBlock.colorText(color, label);
				if (index > 0) {
					buffer.append("/m");
				}

				buffer.append("/c");
				buffer.append(colored);
			}

			textBlock = TextBlock.create(buffer.toString(), Fonts.font, GameConfig.screenWidth);
		}
	}

	/**
	 * Called once per frame. Phase 0 counts to 3000 ms. Types 2 and up with no positive bonus then
	 * send the cancel and switch the battle screen to mode 7 at once; other types enter phase 1
	 * with the timer cleared. Phase 1 counts to 10000 ms and then sends the same cancel and mode
	 * switch. Any other phase does nothing. The return in each transition skips the frame-time
	 * add, so a new phase starts exactly at 0.
	 */
	protected final void tick() {
		if (phase == 0) {
			if (elapsed >= 3000) {
				if (type >= 2 && bonusValue <= 0) {
					PacketDispatcher.getChallengeHandler().sendCancel();
					BattleScreen.getInstance().setMode((byte) 7);
				} else {
					phase = 1;
					elapsed = 0;
				}
				return;
			}
		} else if (phase != 1) {
			return;
		} else if (elapsed >= 10000) {
			PacketDispatcher.getChallengeHandler().sendCancel();
			BattleScreen.getInstance().setMode((byte) 7);
			elapsed = 0;
			return;
		}
		elapsed = (int) (elapsed + GameLoop.frameTime);
	}

	/**
	 * Acts only in phase 1. Key code 22 sends the cancel and mode switch but does not return, so
	 * the same key still reaches the scroll checks. Scrolling needs more text lines than
	 * visibleLines. Key code 3 moves up while scrollOffset is above 0, and key code 1 moves down
	 * while it is below lineTotal - visibleLines; for example, 7 lines with 4 visible allow
	 * offsets 0 to 3.
	 */
	protected final void onKey(final int key) {
		if (phase == 1) {
			if (key == 22) {
				PacketDispatcher.getChallengeHandler().sendCancel();
				BattleScreen.getInstance().setMode((byte) 7);
			}

			if (textBlock == null) {
				return;
			}

			int lineTotal;
			if ((lineTotal = textBlock.getLineCount()) > visibleLines) {
				if (key == 3) {
					if (scrollOffset > 0) {
						--scrollOffset;
					}
				} else if (key == 1 && scrollOffset < lineTotal - visibleLines) {
					++scrollOffset;
				}
			}
		}
	}

	/**
	 * The battle background and units are drawn first, then the overlay for the current phase; any
	 * phase other than 0 and 1 shows just the battle.
	 */
	protected final void render(final Graphics g) {
		BattleScreen.getInstance();
		BattleScreen.drawBackground(g);
		BattleScreen.getInstance().drawUnits(g);
		switch (phase) {
			case 0: {
				// The phase 0 box is 180 by 45, centred horizontally at y 110. The side images sit
				// four character widths either side of centre; they are 16 pixels wide for type 0
				// and 12 otherwise. The centre icon is 23 for type 0, 22 for type 1 and 26 for any
				// other type.
				final int left = GameConfig.screenWidth - 180 >> 1;
				UiRenderer.fillPattern(g, left, 110, 180, 45, 3285309, 191);
				UiRenderer.drawNinePatch(g, left, 110, 180, 45);
				g.setClip(left + 5, 119, 171, 26);
				g.drawImage(GraphicsUtil.pickBoxImage, GameConfig.halfWidth, 84, 17);
				g.setColor(3285309);
				g.fillRect(left + 5, 122, 171, 20);
				final int leftX = GameConfig.halfWidth - (Fonts.charWidth << 2);
				final int rightX = GameConfig.halfWidth + (Fonts.charWidth << 2);
				if (type == 0) {
					GraphicsUtil.drawClipImage(g, leftX, 122, 33, 0, 16, 20);
					GraphicsUtil.drawClipImage(g, rightX - 16, 122, 33, 0, 16, 20);
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
					GraphicsUtil.drawIcon(g, 23, GameConfig.halfWidth, 127, 0);
				} else if (type == 1) {
					GraphicsUtil.drawClipImage(g, leftX, 122, 20, 0, 12, 20);
					GraphicsUtil.drawClipImage(g, rightX - 12, 122, 20, 0, 12, 20);
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
					GraphicsUtil.drawIcon(g, 22, GameConfig.halfWidth, 127, 0);
				} else {
					GraphicsUtil.drawClipImage(g, leftX, 122, 20, 0, 12, 20);
					GraphicsUtil.drawClipImage(g, rightX - 12, 122, 20, 0, 12, 20);
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
					GraphicsUtil.drawIcon(g, 26, GameConfig.halfWidth, 127, 0);
				}
				break;
			}
			case 1: {
				// The phase 1 panel is 222 wide, centred, from y 62, with a separate 43-high
				// header strip from y 25 above it.
				final int left = GameConfig.halfWidth - 111;
				UiRenderer.fillPattern(g, left, 62, 222, 230, 3285309, 191);
				GameUtil.drawImageClipped(g, GraphicsUtil.pickBoxImage, 80, 241, 48, 35, 200, 5);
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
				g.setColor(3285309);
				g.fillRect(80, 246, 200, Fonts.lineHeight);
				g.setColor(16777215);
				g.drawString(pressKeyHint, GameConfig.halfWidth - 10, 247, 17);
				// Whole seconds left: (10999 - elapsed) / 1000 shows 10 at 0 ms and 1 at 9999 ms,
				// so it reaches 1, never 0, before tick ends the phase at 10000.
				g.drawString(String.valueOf((10999 - elapsed) / 1000), 275, 247, 24);
				UiRenderer.drawNinePatch(g, left, 62, 222, 230);
				GameUtil.drawImageClipped(g, GraphicsUtil.pickBoxImage, left, 30, 48, 30, 222, 34);
				UiRenderer.drawNinePatch(g, left, 25, 222, 43);
				GraphicsUtil.drawRoundOver(g, 38);
				GraphicsUtil.drawClipImage(g, GameConfig.halfWidth - 45 - 19, 38, 0, 0, 19, 16);
				GameUtil.drawImageFrame(g, GraphicsUtil.roundPromptImage, GameConfig.halfWidth + 45, 38, 19, 16, 0, 0, 2);
				GraphicsUtil.drawNewBoxFrame(g, left + 8, 79, 206, 201);
				GraphicsUtil.drawNewBoxFrameAlpha(g, GameConfig.halfWidth - 31, 70, 62, 22, 0);
				g.setColor(1973789);
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
				g.drawLine(94, 104, GameConfig.screenWidth - 94, 104);
				g.setColor(16446885);
				g.drawString(title, 100, 108, 20);
				int y;
				int x;
				if (type == 0) {
					GraphicsUtil.drawIcon(g, 20, GameConfig.halfWidth, 76, 0);
					GraphicsUtil.drawIcon(g, 24, 120, 89, 0);
					// Rows stack downward from y 125, each present row adding 18. The bonus-count
					// row itself uses a fixed y of 114, so when it is shown the coin row moves to
					// 143.
					y = 125;
					if (bonusCount > 0) {
						GraphicsUtil.drawRewardNumber(g, 2, bonusCount, 262, 114);
						y += 18;
					}

					if (value > 0) {
						// Style 0 draws the groups right to left from x 251. Each drawRewardCount
						// returns the x that the next group uses, after its coin frame is placed
						// 11 pixels further left. The low and mid groups are skipped when they are
						// 0, but the high group with coin frame 0 is always drawn. Any other style
						// draws the whole value once beside coin frame 3.
						if (displayStyle == 0) {
							x = 262;
							if (valueLow > 0) {
								GraphicsUtil.getCoinSprites().drawFrame(g, 252, y, 2);
								x = GraphicsUtil.drawRewardCount(g, valueLow, 251, y, (byte) 2);
							}

							if (valueMid > 0) {
								--x;
								GraphicsUtil.getCoinSprites().drawFrame(g, x - 10, y, 1);
								x -= 11;
								x = GraphicsUtil.drawRewardCount(g, valueMid, x, y, (byte) 2);
							}

							--x;
							GraphicsUtil.getCoinSprites().drawFrame(g, x - 10, y, 0);
							x -= 11;
							GraphicsUtil.drawRewardCount(g, valueHigh, x, y, (byte) 1);
						} else {
							GraphicsUtil.getCoinSprites().drawFrame(g, 252, y, 3);
							GraphicsUtil.drawRewardCount(g, value, 251, y, (byte) 1);
						}

						y += 18;
					}

					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
					if (bonusValue > 0) {
						// The bonus row is set 10 pixels below the rows above it.
						y += 10;
						GraphicsUtil.drawRewardNumber(g, 4, bonusValue, 262, y);
						y += 18;
					}

					if (lineCount > 0) {
						for (int index = 0; index < lineCount; ++index) {
							g.setColor(ItemView.colorTable[lineColors[index]]);
							g.drawString(lines[index], GameConfig.halfWidth, y, 17);
							y += Fonts.font.getBaselinePosition() + 2;
						}
					}

					if (entryCount > 0) {
						for (int index = 0; index < entryCount; ++index) {
							g.setColor(ItemView.colorTable[entryColors[index]]);
							StringBuffer buffer;
							(buffer = new StringBuffer()).append(entryNames[index]);
							if (entryFlags[index] > 0) {
								buffer.append('*');
								buffer.append(entryFlags[index]);
							}

							g.drawString(buffer.toString(), GameConfig.halfWidth, y, 17);
							y += Fonts.font.getBaselinePosition() + 2;
						}
					}
				} else if (type == 1) {
					GraphicsUtil.drawIcon(g, 21, GameConfig.halfWidth, 76, 0);
					GraphicsUtil.drawIcon(g, 25, 120, 89, 0);
					y = 125;
					if (rewardValue > 0) {
						GraphicsUtil.drawRewardNumber(g, 0, rewardValue, 262, 114);
						y += 18;
					}

					// Here all three groups are drawn whenever costValue is positive, including
					// groups equal to 0.
					if (costValue > 0) {
						GraphicsUtil.getCoinSprites().drawFrame(g, 252, y, 2);
						x = GraphicsUtil.drawRewardCount(g, costLow, 251, y, (byte) 2);
						--x;
						GraphicsUtil.getCoinSprites().drawFrame(g, x - 10, y, 1);
						x -= 11;
						x = GraphicsUtil.drawRewardCount(g, costMid, x, y, (byte) 2);
						--x;
						GraphicsUtil.getCoinSprites().drawFrame(g, x - 10, y, 0);
						x -= 11;
						GraphicsUtil.drawRewardCount(g, costHigh, x, y, (byte) 1);
						y += 18;
					}

					if (costValueAlt > 0) {
						// Mode 0 works like displayStyle 0 above, except that the high group is
						// also skipped when it is 0.
						if (costMode == 0) {
							x = 262;
							if (altLow > 0) {
								GraphicsUtil.getCoinSprites().drawFrame(g, 252, y, 2);
								x = GraphicsUtil.drawRewardCount(g, altLow, 251, y, (byte) 2);
							}

							if (altMid > 0) {
								--x;
								GraphicsUtil.getCoinSprites().drawFrame(g, x - 10, y, 1);
								x -= 11;
								x = GraphicsUtil.drawRewardCount(g, altMid, x, y, (byte) 2);
							}

							if (altHigh > 0) {
								--x;
								GraphicsUtil.getCoinSprites().drawFrame(g, x - 10, y, 0);
								x -= 11;
								GraphicsUtil.drawRewardCount(g, altHigh, x, y, (byte) 1);
							}
						} else {
							GraphicsUtil.getCoinSprites().drawFrame(g, 252, y, 3);
							GraphicsUtil.drawRewardCount(g, costValueAlt, 251, y, (byte) 1);
						}

						y += 18;
					}

					if (extraValue > 0) {
						GraphicsUtil.drawRewardNumber(g, 3, extraValue, 262, y);
						y += 18;
					}

					if (bonusValue > 0) {
						y += 10;
						GraphicsUtil.drawRewardNumber(g, 4, bonusValue, 262, y);
						y += 18;
					}

					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
					if (textBlock != null) {
						y += 5;
						// Fits whole rows of lineHeight + 2 between y and 240, with at least 1.
						// For example, with reward and cost rows y becomes 125 + 18 + 18 + 5 =
						// 166, and a lineHeight of 14 gives (240 - 166) / 16 = 4. The up arrow
						// shows once scrolled, and the down arrow while lines remain below.
						visibleLines = (240 - y) / (Fonts.lineHeight + 2);
						visibleLines = visibleLines <= 0 ? 1 : visibleLines;
						textBlock.draw(g, 0, y, scrollOffset, visibleLines, Fonts.lineHeight + 2, 16711680);
						if (scrollOffset > 0) {
							ScrollArrows.getInstance().drawUp(g, GameConfig.halfWidth, y - 5);
						}

						if (scrollOffset < textBlock.getLineCount() - visibleLines) {
							ScrollArrows.getInstance().drawDown(g, GameConfig.halfWidth, 235);
						}
					}
				} else {
					// Other types show icons 26 and 27 and, if positive, the bonus at a fixed y of
					// 135.
					GraphicsUtil.drawIcon(g, 26, GameConfig.halfWidth, 76, 0);
					GraphicsUtil.drawIcon(g, 27, 120, 89, 0);
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
					if (bonusValue > 0) {
						GraphicsUtil.drawRewardNumber(g, 5, bonusValue, 262, 135);
					}
				}
				break;
			}
			default:
				break;
		}

	}
}
