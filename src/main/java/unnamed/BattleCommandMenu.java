/*
 * Runs the command phase of a battle as a state machine keyed by currentMode. BATTLE_INIT applies
 * scripted hp, mp, buff and skill data to units and waits for their effects to drain. It then
 * opens the player's command menu: attack, skill, item, defend or escape, each followed by target
 * selection where needed. The partner's menu may follow, and both choices leave together in one
 * sendAction call. setState records the previous mode and runs dispatchState to build lists and
 * targets; handleKey routes input by mode; updateTick advances a countdown that forces an
 * automatic attack; paint and paintContent draw per mode. All of these read and write the
 * singleton's shared fields: options, cursor, skillPage, the defNum target grid and the chosen
 * action fields.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements RowPainter so the item screen calls paintRow for each row, and ItemFilter so the bag
 * filters call matches; both callbacks read this instance's current mode and lists.
 */
public final class BattleCommandMenu implements RowPainter, ItemFilter
{
	/**
	 * Single shared instance, created lazily by getInstance and dropped by reset.
	 */
	private static BattleCommandMenu		instance;

	/**
	 * Opening script for the round; loadBattleData reads it, and updateTick consumes its group and
	 * tail lists by zeroing their counts once applied.
	 */
	private ScriptData						battleData;
	/**
	 * Package-visible; several back-key paths assign it directly instead of calling setState, so
	 * they return to a menu without rebuilding its options or resetting its cursor.
	 */
	byte									currentMode;
	/**
	 * Written only by setState; the back key in target selection restores it to return to the
	 * screen that opened the target prompt.
	 */
	private byte							previousMode;

	/**
	 * Builds the instance on the first call and returns the same object until reset clears it.
	 */
	public static BattleCommandMenu getInstance()
	{
		if (instance == null)
		{
			instance = new BattleCommandMenu();
		}
		return instance;
	}

	private BattleCommandMenu()
	{
	}

	/**
	 * The next getInstance call creates a fresh instance, so every field returns to its declared
	 * initial value, including the cooldown tables and the empty message.
	 */
	public static void reset()
	{
		instance = null;
	}

	/**
	 * Modes 1 to 4 form the player's path and 5 to 8 mirror them for the partner; in mode 9
	 * handleKey ignores input and paintContent draws only the hint text.
	 */
	final static byte						BATTLE_INIT			= 0;
	private final static byte				MAIN_MENU_PLAYER	= 1;
	private final static byte				SKILL_INFO_PLAYER	= 2;
	private final static byte				ITEM_INFO_PLAYER	= 3;
	private final static byte				TARGET_SELECT_A		= 4;

	private final static byte				MAIN_MENU_PARTNER	= 5;
	private final static byte				SKILL_INFO_PARTNER	= 6;
	private final static byte				ITEM_INFO_PARTNER	= 7;
	private final static byte				TARGET_SELECT_B		= 8;

	private final static byte				ACTION_SUBMITTED	= 9;

	// 指令编号: 攻击、技能、道具、防御、逃跑
	private static byte[]					weights				= {
			0, 1, 2, 3, 4
	};

	/**
	 * dispatchState can call setState again, through canAutoTarget opening the partner menu or
	 * commitAction submitting, so after nesting previousMode holds the intermediate mode rather
	 * than the one this call left.
	 */
	final void setState(byte newState)
	{
		previousMode = currentMode;
		currentMode = newState;
		dispatchState();
		// The target prompt is set after dispatchState, so it replaces any message written during
		// dispatch, unless a nested setState has moved to another mode.
		if (currentMode == TARGET_SELECT_A || currentMode == TARGET_SELECT_B)
		{
			message = "Vui l\u00f2ng ch\u1ecdn m\u1ee5c ti\u00eau";
		}

	}

	/**
	 * Does the entry work for the mode setState just stored; modes without a case, including
	 * ACTION_SUBMITTED, need no setup.
	 */
	private void dispatchState()
	{
		switch (currentMode)
		{
			case BATTLE_INIT:
				loadBattleData();
				return;
			case MAIN_MENU_PLAYER:
			{
				// A null actor falls through with the message and countdown set but no options
				// built, so the menu list stays as it was.
				BattleUnit actor = BattleScreen.getInstance().getSelectedUnit();
				message = "h\u00e0nh \u0111\u1ed9ng c\u1ee7a ng\u01b0\u1eddi ch\u01a1i";
				// The answer countdown restarts from the screen's counter each time the player
				// menu opens; updateCountdown then drains it in milliseconds.
				countdown = BattleScreen.getInstance().getCounter();
				if (actor != null)
				{
					actor.selected = true;
					// Kind 0 rebuilds the player's skill states, item list and visible commands;
					// resetting the cursor makes the first visible command the highlighted one.
					buildCategoryList((byte) 0); // 设置主菜单
					cursor = 0;
					return;
				}
				break;
			}
			case SKILL_INFO_PLAYER:
				showSkillDetail((byte) 0);
				return;
			case ITEM_INFO_PLAYER:
				showHint();
				return;
			case TARGET_SELECT_A:
			{
				// The column index starts at zero before applyAction places the cursor on a
				// default target.
				idefNum = 0;
				// applyAction returns true when the target is fixed without input; canAutoTarget
				// then either opens the partner menu or fills partner defaults and reports that
				// the pair can be sent now.
				boolean done = applyAction();
				boolean autoTurn = false;
				if (done && currentMode == TARGET_SELECT_A)
				{
					autoTurn = canAutoTarget();
				}
				if (autoTurn)
				{
					commitAction();
					return;
				}
				break;
			}
			case MAIN_MENU_PARTNER:
				message = "Chi\u1ebfn d\u1ecbch \u0111\u00e1nh thu\u00ea";
				// Reached only through canAutoTarget, which checked that findCompanion returned a
				// unit, so the result is not null here.
				BattleScreen.getInstance().findCompanion().selected = true;
				buildCategoryList((byte) 3);
				cursor = 0; // 默认选取第一个子菜单选项
				return;
			case SKILL_INFO_PARTNER:
				showSkillDetail((byte) 3);
				return;
			case ITEM_INFO_PARTNER:
				showHint();
				return;
			case TARGET_SELECT_B:
			{
				// The partner is the last actor, so a target fixed without input is sent straight
				// away instead of handing over.
				boolean autoTurn = applyAction();
				if (autoTurn)
				{
					commitAction();
				}
				break;
			}
			default:
				break;
		}
	}

	// 伙伴可行动时转入伙伴菜单, 否则伙伴行动还原并直接提交
	private boolean canAutoTarget()
	{
		boolean autoTurn = false;
		BattleUnit partner;
		// The partner gets its own menu only when it exists, has state 0 and kind 3; otherwise its
		// choice is reset to the no-target defaults and the caller submits at once.
		if ((partner = BattleScreen.getInstance().findCompanion()) != null && partner.state == 0
						&& partner.kind == 3)
		{
			BattleScreen.getInstance().resetUnitHighlights();
			// Nested setState: the mode moves to MAIN_MENU_PARTNER before returning false, so the
			// caller does not submit yet.
			setState(MAIN_MENU_PARTNER);
		}
		else
		{
			resetSelection();
			autoTurn = true;
		}
		return autoTurn;
	}

	/**
	 * Writes the same action 4, skill -1, target -1 triple that the defend command stores for the
	 * partner in onConfirm.
	 */
	private void resetSelection()
	{
		partnerAction = 4;
		partnerSkillId = -1;
		partnerTarget = -1;
	}

	/**
	 * Applies the opening script: hp and mp per listed unit, then buff frames per group, then
	 * skills and further buffs; findUnit must return a unit for each key since results are used
	 * without checks.
	 */
	private void loadBattleData()
	{
		// =========================================== 加载图片 ============================================
		if (numberImage == null)
		{
			numberImage = GraphicsUtil.loadUiImage("shuzi");
		}
		// Restarts the five-tick settle count that updateTick runs before opening a menu.
		checkTimer = 0;
		// =========================================== 战斗开场 ============================================
		byte endPos = battleData.pairCount;
		for (byte i = 0; i < endPos; i++)
		{
			BattleUnit _temp;

			(_temp = BattleScreen.getInstance().findUnit(battleData.pairKeys[i])).hp = battleData.pairA[i];
			_temp.mp = battleData.pairB[i];
			// Bars are scaled to 0..18 with integer division, for example hp 50 of maxHp 100 gives
			// 50*18/100 = 9; maxHp must be non-zero.
			_temp.hpBar = _temp.hp * 18 / _temp.maxHp;
			// another player's unit carries no mana cap (only the own unit takes its stats'), so it has no bar
			if ((_temp.kind == 0 || _temp.kind == 3) && _temp.maxMp > 0)
			{
				_temp.mpBar = _temp.mp * 18 / _temp.maxMp;
			}
		}

		// Group i adds groupSub[i] frames to the unit keyed by groupKeys[i]; updateTick later uses
		// the same keys with frameFlags after the buffs finish.
		if (battleData.groupCount > 0)
		{
			for (int i = 0; i < battleData.groupCount; i++)
			{
				BattleUnit unit = BattleScreen.getInstance().findUnit(battleData.groupKeys[i]);
				for (int j = 0; j < battleData.groupSub[i]; j++)
				{
					unit.buffs.add(battleData.frames[i][j]);
				}
			}
		}

		// Entry i gives the unit keyed by bytes[i] shorts[i] skills and flagCounts[i] more buff
		// frames.
		if (battleData.size > 0)
		{
			for (int i = 0; i < battleData.size; i++)
			{
				BattleUnit unit = BattleScreen.getInstance().findUnit(battleData.bytes[i]);
				for (int j = 0; j < battleData.shorts[i]; j++)
				{
					unit.addSkill(battleData.shortMatrix[i][j]);
				}
				for (int j = 0; j < battleData.flagCounts[i]; j++)
				{
					unit.buffs.add(battleData.frameGroups[i][j]);
				}
			}
		}
	}

	//  ============================================= 技能逻辑 ==========================================
	private byte[][]						skillPageState		= new byte[20][2];
	/**
	 * Partner counterpart of skillPageState with twelve cells. In both tables [0] is 0 when
	 * usable, positive for remaining cooldown rounds, or a negative reason code from -1 to -7; [1]
	 * keeps the first cooldown value seen, which paintCooldownMask uses as the full length.
	 */
	private byte[][]						itemState			= new byte[12][2];

	// control info
	private byte							skillPage;
	/**
	 * While true, the skill detail popup takes every key in handleSkillKey and is painted over the
	 * slot grid.
	 */
	private boolean							showSkillInfo;
	/**
	 * Icon ids for the two skill rows, taken from the job table by player category; paintSlots
	 * draws them above each row.
	 */
	private int[]							skillBranches		= new int[2];
	private byte							confirmPage;

	// data
	private short[]							skillIds;
	/**
	 * List behind the item screen; paintRow and handleItemKey index it with the item screen's row
	 * numbers.
	 */
	private ItemList						skillList;
	private ItemScreen						itemScr;
	/**
	 * While true, the item tooltip popup takes every key in handleItemKey.
	 */
	private boolean							showItemInfo;

	// choice
	private byte							selectedAction;
	/**
	 * 999 marks a plain attack, which applyAction maps to target mode 2; -1 is stored for defend
	 * and escape.
	 */
	private short							skillItemId;
	/**
	 * Player's chosen target slot as sent to sendAction; -1 means no target, and escape sends 0.
	 */
	private byte							autoTarget;
	/**
	 * Partner's command code, using the same values as selectedAction: 1 attack or skill, 2 item,
	 * 4 defend.
	 */
	private byte							partnerAction;
	private short							partnerSkillId;
	private byte							partnerTarget;
	/**
	 * Target mode resolved by applyAction: 1 all four groups, 2 the side a plain attack aims at, 3
	 * the actor itself, 4 the actor's own side.
	 */
	private byte							actionKind;

	/**
	 * Player path: loads the branch icons and moves skillPage to the first usable cell, leaving 0
	 * if none is usable; both paths then place a key-help line near the bottom of itemScr, which
	 * buildCategoryList must have created.
	 */
	private void showSkillDetail(byte skillType)
	{
		skillPage = 0;
		if (skillType == 0)
		{
			skillBranches[0] = JobTable.branchIcons[GameContext.getInstance().getPlayer().getConfig().category - 1][0];
			skillBranches[1] = JobTable.branchIcons[GameContext.getInstance().getPlayer().getConfig().category - 1][1];

			for (int i = 0; i < 20; i++)
			{
				if (skillPageState[i][0] == 0)
				{
					skillPage = (byte) i;
					break;
				}
			}
		}

		StringBuffer sb = new StringBuffer();
		sb.append(GameConfig.starKeyLabel);
		sb.append("Hi\u1ec3n th\u1ecb m\u00f4 t\u1ea3 chi ti\u1ebft k\u1ef9 n\u0103ng,");
		sb.append(GameConfig.directionKeyLabel);
		sb.append("di chuy\u1ec3n con tr\u1ecf,");
		sb.append(GameConfig.centerKeyLabel).append("ch\u1ecdn,");
		sb.append(GameConfig.rightSoftKeyLabel).append("tr\u1edf l\u1ea1i");

		hintLabel = TextRenderer.getInstance();
		int x = itemScr.getBounds().x;
		int y = itemScr.getBounds().y;
		int width = itemScr.getBounds().width;
		// Reduces to y + height - 11, for example y 90 and height 100 give 179, which lies in the
		// band paintDetailPanel fills.
		int textY = y + (itemScr.getBounds().height + Fonts.lineHeight) - 11 - Fonts.lineHeight;
		hintLabel.setText(sb.toString(), x + 4, textY, width - 8, Fonts.lineHeight);
		hintLabel.setTextColor(16645816);
	}

	/**
	 * Places the item help line at the same spot as showSkillDetail, with the current command
	 * label embedded in the text.
	 */
	private void showHint()
	{
		confirmPage = 0;
		hintLabel = TextRenderer.getInstance();
		int x = itemScr.getBounds().x;
		int y = itemScr.getBounds().y;
		int width = itemScr.getBounds().width;
		int textY = y + (itemScr.getBounds().height + Fonts.lineHeight) - 11 - Fonts.lineHeight;
		StringBuffer sb = new StringBuffer("Nh\u1ea5n # \u0111\u1ec3 hi\u1ec3n th\u1ecb");
		sb.append(category);
		sb.append("M\u00f4 t\u1ea3 chi ti\u1ebft");
		hintLabel.setText(sb.toString(), x + 4, textY, width - 8, Fonts.lineHeight);
		hintLabel.setTextColor(16645816);
	}

	/**
	 * Runs when the countdown expires: the player attacks the last living unit in the slot list
	 * opposite its own side, since the scan keeps overwriting autoId, and slot 0 stays when no
	 * unit there lives.
	 */
	private void chooseAutoAction()
	{
		selectedAction = 1;
		skillItemId = 999;
		byte autoId = 0;
		// Actors below slot 50 scan backSlots, others frontSlots; the same 50 split separates the
		// two sides in updateTick.
		if (BattleScreen.getInstance().selectedIndex < 50)
		{
			for (int i = 0; i < BattleScreen.getInstance().backSlots.length; i++)
			{
				BattleUnit unit = BattleScreen.getInstance().units[BattleScreen.getInstance().backSlots[i]];
				if (unit != null && unit.state == 0)
				{
					autoId = unit.slot;
				}
			}

		}
		else
		{
			for (int i = 0; i < BattleScreen.getInstance().frontSlots.length; i++)
			{
				BattleUnit unit = BattleScreen.getInstance().units[BattleScreen.getInstance().frontSlots[i]];
				if (unit != null && unit.state == 0)
				{
					autoId = unit.slot;
				}
			}
		}
		autoTarget = autoId;

		// A living partner copies the player's plain attack and target; a missing or fallen one
		// gets the no-target defaults.
		BattleUnit partner = BattleScreen.getInstance().findCompanion();
		// 伙伴死亡 操作还原
		if (partner == null || partner.state != 0)
		{
			resetSelection();
		}
		else if (partner.state == 0)
		{
			partnerAction = 1;
			partnerSkillId = 999;
			partnerTarget = autoTarget;
		}
		commitAction();
	}

	/**
	 * Called each frame. In BATTLE_INIT it waits for effects to clear, applies end-of-effect
	 * flags, checks for a finished side and opens the next input; in other modes it ages the hint
	 * text and the countdown.
	 */
	final void updateTick()
	{
		if (currentMode == BATTLE_INIT)
		{
			boolean flagsClearAll = true;
			int length = BattleScreen.getInstance().units.length;
			for (int i = 0; i < length; i++)
			{
				BattleUnit _temp;
				// Any living unit with buffs still queued keeps the phase waiting; the check
				// repeats every tick.
				if ((_temp = BattleScreen.getInstance().units[i]).state == 0 && _temp.buffs.count() > 0)
				{
					// 等待所有单位的效果列表为空
					flagsClearAll = false;
					break;
				}
			}

			if (flagsClearAll)
			{
				for (int i = 0; i < battleData.groupCount; i++)
				{
					BattleUnit tempUnit;
					// Flagged groups mark their unit with flag 64, and living units carrying flag
					// 64 hold the phase below; groupCount is zeroed so this runs once.
					if (battleData.frameFlags[i] == 1
									&& (tempUnit = BattleScreen.getInstance().findUnit(battleData.groupKeys[i])).flags != 64)
					{
						tempUnit.flags = 64;
					}
				}
				battleData.groupCount = 0;
				// Tail units drop to state 2 and are hidden; tailCount is zeroed so a later tick
				// does not repeat it.
				for (int i = 0; i < battleData.tailCount; i++)
				{
					BattleUnit _temp2;
					(_temp2 = BattleScreen.getInstance().findUnit(battleData.tailValues[i])).state = 2;
					_temp2.visible = false;
				}
				battleData.tailCount = 0;

				for (int i = 0; i < length; i++)
				{
					if (BattleScreen.getInstance().units[i].state == 0 && BattleScreen.getInstance().units[i].flags == 64)
					{
						flagsClearAll = false;
						break;
					}
				}
			}

			if (flagsClearAll)
			{
				// Only the fifth consecutive settled tick decides, giving finished effects a short
				// pause before any menu appears.
				checkTimer++;
				if (checkTimer == 5)
				{
					// 判断一方是否已全部倒下
					boolean needAuto = true;
					// needAuto stays true when no unit below slot 50 has state 0 or less, or,
					// failing that, none above 49 does; for example slot 3 at state 2 and slot 51
					// at state 0 ends the phase through the first loop.
					for (int i = 0; i < length; i++)
					{
						BattleUnit tempUnit = BattleScreen.getInstance().units[i];
						if (tempUnit.slot < 50 && tempUnit.state <= 0)
						{
							needAuto = false;
							break;
						}
					}

					if (!needAuto)
					{
						needAuto = true;
						for (int i = 0; i < length; i++)
						{
							BattleUnit tempUnit = BattleScreen.getInstance().units[i];
							if (tempUnit.slot > 49 && tempUnit.state <= 0)
							{
								needAuto = false;
								break;
							}
						}
					}

					if (needAuto)
					{
						// Either side has no standing unit, so the screen switches mode with
						// pending action 0x1025 and no menu opens.
						BattleScreen.getInstance().pendingAction = 0x1025;
						BattleScreen.getInstance().setMode((byte) 2);
						return;
					}

					BattleScreen.getInstance().resetUnitHighlights();

					if (!BattleScreen.getInstance().isPhaseFour())
					{
						BattleUnit selectedUnit;
						// A selected unit in state 1 cannot choose, so both actors send the
						// no-target defend triple and the menu is skipped.
						if ((selectedUnit = BattleScreen.getInstance().getSelectedUnit()) != null && selectedUnit.state == 1)
						{
							BattleScreen.getInstance().sendAction((byte) 4, (short) -1, (byte) -1, (byte) 4,
											(short) -1, (byte) -1);
							// Assigned directly so dispatchState does not run for the submitted
							// mode.
							currentMode = ACTION_SUBMITTED;
							BattleScreen.getInstance().setMode((byte) 2);
							return;
						}

						setState(MAIN_MENU_PLAYER);
						checkTimer = 0;
						return;
					}
					// In phase four no menu opens; the countdown is reloaded and pending action
					// 0x1018 is handed to the screen.
					countdown = BattleScreen.getInstance().getCounter();
					currentMode = ACTION_SUBMITTED;
					BattleScreen.getInstance().pendingAction = 0x1018;
					BattleScreen.getInstance().setMode((byte) 2);
					return;
				}
			}
			return;
		}

		// 提示信息
		if (hintInfo != null)
		{
			// checkTimer is free outside BATTLE_INIT, so it times the hint: about 1000 ms of
			// summed frame time, restarted wherever hintInfo is set.
			if (checkTimer < 1000)
			{
				checkTimer += com.evrabex.GameLoop.frameTime;
			}
			else
			{
				hintInfo = null;
				checkTimer = 0;
			}
		}

		// Passing true lets the countdown trigger the automatic action; this runs in every mode
		// other than BATTLE_INIT.
		updateCountdown(true);
	}

	/**
	 * Subtracts the frame time while positive, so the trigger fires on the first tick at or below
	 * zero; for example 30 left with a 50 ms frame gives -20, and the next tick acts.
	 */
	protected final void updateCountdown(boolean execAction)
	{
		if (countdown > 0)
		{
			countdown -= com.evrabex.GameLoop.frameTime;
			return;
		}
		// 倒计时结束自动行动
		if (execAction)
		{
			// Closes the skill and item popups and resets the grid cursor before the automatic
			// choice is sent.
			skillPage = 0;
			confirmPage = 0;
			showSkillInfo = false;
			showItemInfo = false;
			chooseAutoAction();
		}
	}

	/**
	 * Returns the slots of group dataIndex whose units have state 0, in group order; null when the
	 * group is absent and an empty array when none are alive.
	 */
	private static byte[] collectAvailable(int dataIndex, byte[][] slotValues)
	{
		if (slotValues[dataIndex] != null)
		{
			// 只收集存活的单位
			Vector vector_0 = new Vector();
			for (int i = 0; i < slotValues[dataIndex].length; i++)
			{
				BattleUnit unit;
				if ((unit = BattleScreen.getInstance().findUnit(slotValues[dataIndex][i])).state == 0)
				{
					vector_0.addElement(unit);
				}
			}

			byte bArray_0[] = new byte[vector_0.size()];
			for (int i = 0; i < vector_0.size(); i++)
			{
				bArray_0[i] = ((BattleUnit) vector_0.elementAt(i)).slot;
			}

			return bArray_0;
		}
		return null;
	}

	// player select
	private byte[][]						defNum;
	/* 当前选中目标 */
	private byte							index;
	private byte							idefNum;
	private byte							targetCount;

	/**
	 * Rows are added only for groups with living units, so handleTargetKey never lands on an empty
	 * row. Types 2 and 4 take one pair of groups chosen by playertype, type 1 takes all four;
	 * callers pass only 1, 2 or 4.
	 */
	private void buildTargets(byte playertype, byte types)
	{
		targetCount = 0;
		byte[][] bArray_0 = BattleScreen.getInstance().slotValues;

		byte[][] slotValues = null;
		int targetTotal = 0;

		if (types != 2 && types != 4)
		{
			if (types == 1)
			{
				// Type 1 rows go in group order 0, 1, 3, 2; for example living groups 1 and 2 only
				// give rows {group 1, group 2}.
				byte[] first = null;
				byte[] second = null;
				byte[] fourth = null;
				byte[] third = null;
				if (bArray_0[0] != null)
					first = collectAvailable(0, bArray_0);
				if (bArray_0[1] != null)
					second = collectAvailable(1, bArray_0);
				if (bArray_0[2] != null)
					third = collectAvailable(2, bArray_0);
				if (bArray_0[3] != null)
					fourth = collectAvailable(3, bArray_0);

				if (first != null && first.length > 0)
				{
					targetTotal++;
				}
				if (second != null && second.length > 0)
				{
					targetTotal++;
				}
				if (fourth != null && fourth.length > 0)
				{
					targetTotal++;
				}
				if (third != null && third.length > 0)
				{
					targetTotal++;
				}
				// The array is sized by the first count, and p tracks the next free row so skipped
				// groups leave no gaps.
				slotValues = new byte[targetTotal][];
				int p = 0;
				if (first != null && first.length > 0)
				{
					p++;
					slotValues[0] = first;
				}
				if (second != null && second.length > 0)
				{
					slotValues[p++] = second;
				}
				if (fourth != null && fourth.length > 0)
				{
					slotValues[p++] = fourth;
				}
				if (third != null && third.length > 0)
				{
					slotValues[p] = third;
				}
			}
		}
		else
		{
			byte[] bArray = null;
			byte[] _temp = null;
			// Worked case: playertype 0 with group 2 living [51, 52] and group 3 empty gives
			// defNum {{51, 52}} and targetCount 2.
			if (playertype == 0)
			{
				if (bArray_0[2] != null)
					_temp = collectAvailable(2, bArray_0);
				if (bArray_0[3] != null)
					bArray = collectAvailable(3, bArray_0);
			}
			else
			{
				if (bArray_0[0] != null)
					_temp = collectAvailable(0, bArray_0);
				if (bArray_0[1] != null)
					bArray = collectAvailable(1, bArray_0);
			}

			if (_temp != null && _temp.length > 0)
			{
				targetTotal++;
			}
			if (bArray != null && bArray.length > 0)
			{
				targetTotal++;
			}
			slotValues = new byte[targetTotal][];
			int p = 0;
			if (_temp != null && _temp.length > 0)
			{
				p++;
				slotValues[0] = _temp;
			}
			if (bArray != null && bArray.length > 0)
			{
				slotValues[p] = bArray;
			}
		}

		for (int i = 0; i < slotValues.length; i++)
		{
			targetCount += slotValues[i].length;
		}
		defNum = slotValues;
	}

	/**
	 * Resolves how the current actor picks a target, using the player's fields in TARGET_SELECT_A
	 * and the partner's otherwise. Returns true when the target is fixed without input:
	 * self-target skills, no-target skill costs and single-target grids.
	 */
	private boolean applyAction()
	{
		BattleScreen.getInstance().resetUnitHighlights(); // 每次执行action 都会清除标记
		byte action_ = 0;
		// Items (selType 2) use target mode 4, the actor's own side.
		byte selType = currentMode == TARGET_SELECT_A ? selectedAction : partnerAction;
		short tempIndex = currentMode == TARGET_SELECT_A ? skillItemId : partnerSkillId;
		if (selType == 2)
		{
			action_ = 4;
		}
		else if (selType == 1)
		{
			if (tempIndex == 999)
			{
				action_ = 2;
			}
			else
			{
				if (currentMode == TARGET_SELECT_A)
				{
					//取该技能type
					action_ = SkillBar.getInstance().findSlotByCode(tempIndex).useType;
				}
				else
				{
					// Partner skills come from the mount's player, the same source initItemPanel
					// and handleSkillKey use.
					action_ = GameContext.getInstance().getMount().getPlayer().findSkill(tempIndex).useType;
				}

				int action = SkillTable.getInstance().indexOf(tempIndex);
				byte mode;
				// Skills whose cost mode is 2 or 4 take no target: -1 is stored and the caller may
				// submit at once.
				if ((mode = SkillTable.getInstance().costs[action]) == 2 || mode == 4)
				{
					if (currentMode == TARGET_SELECT_A)
					{
						autoTarget = -1;
					}
					else
					{
						partnerTarget = -1;
					}
					return true;
				}
			}
		}

		this.actionKind = action_;
		if (action_ == 2)
		{
			// Mode 2 and mode 4 take opposite group pairs for the same actor; for example
			// selectedIndex 10 makes mode 2 use groups 2 and 3, and mode 4 groups 0 and 1.
			if (BattleScreen.getInstance().selectedIndex > 49)
			{
				buildTargets((byte) 1, action_);
			}
			else
			{
				buildTargets((byte) 0, action_);
			}
			// Highlights the first cell, matching index and idefNum set to 0.
			BattleScreen.getInstance().findUnit(defNum[0][0]).selected = true;
			index = 0;
			idefNum = 0;
		}
		else if (action_ == 3)
		{
			if (currentMode == TARGET_SELECT_A)
			{
				autoTarget = BattleScreen.getInstance().selectedIndex;
			}
			else
			{
				// The partner's own slot is taken as the player's slot plus 4.
				partnerTarget = (byte) (BattleScreen.getInstance().selectedIndex + 4);
			}
			return true;
		}
		else if (action_ == 4)
		{
			if (BattleScreen.getInstance().selectedIndex > 49)
			{
				buildTargets((byte) 0, action_);
			}
			else
			{
				buildTargets((byte) 1, action_);
			}
			// Starts the cursor on the acting unit's own cell, found by scanning the grid for its
			// slot.
			if (currentMode == TARGET_SELECT_A)
			{
				BattleUnit _unit = BattleScreen.getInstance().getSelectedUnit();
				_unit.selected = true;
				for (byte i = 0; i < defNum.length; i++)
				{
					for (byte j = 0; j < defNum[i].length; j++)
					{
						if (defNum[i][j] == _unit.slot)
						{
							index = i;
							idefNum = j;
							break;
						}
					}
				}
			}
			else
			{
				BattleUnit _unit = BattleScreen.getInstance().findCompanion();
				_unit.selected = true;
				for (byte i = 0; i < defNum.length; i++)
				{
					for (byte j = 0; j < defNum[i].length; j++)
					{
						if (defNum[i][j] == _unit.slot)
						{
							index = i;
							idefNum = j;
							break;
						}
					}
				}
			}

		}
		else if (action_ == 1)
		{
			// Mode 1 spans all four groups and starts on the unit from getSelectedUnit for either
			// actor.
			buildTargets((byte) 1, action_);
			BattleUnit _unit = BattleScreen.getInstance().getSelectedUnit();
			_unit.selected = true;
			for (byte i = 0; i < defNum.length; i++)
			{
				for (byte j = 0; j < defNum[i].length; j++)
				{
					if (defNum[i][j] == _unit.slot)
					{
						index = i;
						idefNum = j;
						break;
					}
				}
			}
		}

		// 只有一个目标时直接选定
		if (targetCount == 1)
		{
			// A one-cell grid such as {{51}} stores 51 as the target and skips the prompt.
			if (currentMode == TARGET_SELECT_A)
				autoTarget = defNum[0][0];
			else
				partnerTarget = defNum[0][0];
			idefNum = 0;
			index = 0;
			return true;
		}
		if (actionKind == 4 || actionKind == 1)
		{
			// 当前选中目标
			for (int i = 0; i < defNum.length; i++)
			{
				for (int j = 0; j < defNum[i].length; j++)
				{
					if (currentMode == MAIN_MENU_PLAYER)
					{
						if (defNum[i][j] == BattleScreen.getInstance().selectedIndex)
						{
							idefNum = (byte) j;
							index = (byte) i;
							BattleScreen.getInstance().getSelectedUnit().selected = true;
							break;
						}
					}
					else if (currentMode == MAIN_MENU_PARTNER
									&& defNum[i][j] == BattleScreen.getInstance().selectedIndex + 4)
					{
						idefNum = (byte) j;
						index = (byte) i;
						BattleScreen.getInstance().findCompanion().selected = true;
						break;
					}
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Entries with equipSlot 1 need something in equipment slot 1, 2 or 3; a failure becomes state
	 * -3.
	 */
	private static boolean hasRequiredGear(ItemInfo skillTemplate)
	{
		boolean gearSatisfied = true;
		if (skillTemplate.equipSlot == 1 && EquipSlots.getInstance().getSlot((byte) 2) == null
						&& EquipSlots.getInstance().getSlot((byte) 3) == null
						&& EquipSlots.getInstance().getSlot((byte) 1) == null)
		{
			gearSatisfied = false;
		}
		return gearSatisfied;
	}

	/**
	 * Entries with stackLimit 1 need equipment slot 3 filled; a failure becomes state -4.
	 */
	private static boolean hasSecondaryGear(ItemInfo skillTemplate)
	{
		if (skillTemplate.stackLimit == 1)
		{
			if (EquipSlots.getInstance().getSlot((byte) 3) != null)
			{
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * A positive powerValue requires an equipped slot of that type; a failure becomes state -5.
	 */
	private static boolean meetsRequirement(ItemInfo skillEntries)
	{
		int p2;
		if ((p2 = skillEntries.powerValue) > 0)
		{
			// 是否需要该装备
			return EquipSlots.getInstance().hasSlotOfType(p2);
		}
		return true;
	}

	/**
	 * Rebuilds skillPageState for the player's 20 cells: clears [0], loads cooldowns from
	 * condition0, then sets reason codes. When an id repeats, [1] keeps the first kind and [0] the
	 * last.
	 */
	private void refreshSkillStates()
	{
		SkillBar skillBar = SkillBar.getInstance();
		EffectData2 data = BattleScreen.getInstance().battleData.condition0;
		for (int i = 0; i < skillPageState.length; i++)
		{
			skillPageState[i][0] = 0;
		}
		for (int i = 0; i < data.getSize(); i++)
		{
			int idx;
			if ((idx = skillBar.indexOfSlotCode(data.getIds()[i])) >= 0)
			{
				// [0] was cleared above, so [1] is written on an id's first appearance and gives
				// the mask its full length.
				if (skillPageState[idx][0] == 0)
				{
					skillPageState[idx][1] = data.getKinds()[i];
				}
				skillPageState[idx][0] = data.getKinds()[i];
			}
		}

		// With skillId 1 the first row is unusable (-6), and in the second row only bindType 3
		// entries with useType 3 or 4 pass to the gear and mana checks; row-one cell i maps to
		// cell i + 10.
		if (BattleScreen.getInstance().skillId == 1)
		{
			for (int i = 0; i < 10; i++)
			{
				skillPageState[i][0] = -6;
				skillPageState[i][1] = 0;
				ItemInfo skill;
				if ((skill = skillBar.getSlot(1, i)).sex > 0)
				{
					if (skill.bindType == 3)
					{
						if (skill.useType != 4 && skill.useType != 3)
						{
							skillPageState[i + 10][0] = -6;
						}
						else
						{
							boolean hasRightGear = hasRequiredGear(skill);
							if (hasRightGear)
							{
								boolean hasSecondGear = hasSecondaryGear(skill);
								if (hasSecondGear)
								{
									boolean satisfied = meetsRequirement(skill);
									if (satisfied)
									{
										// Only overwrites when there is no positive cooldown, so
										// remaining rounds survive the gear checks.
										if (skillPageState[i + 10][0] <= 0)
										{
											if (skill.sellPrice > BattleScreen.getInstance().getSelectedUnit().mp)
											{
												skillPageState[i + 10][0] = -7;
											}
											else
											{
												skillPageState[i + 10][0] = 0;
											}
										}

									}
									else
									{
										skillPageState[i + 10][0] = -5;
									}
								}
								else
								{
									skillPageState[i + 10][0] = -4;
								}
							}
							else
							{
								skillPageState[i + 10][0] = -3;
							}
						}
					}
					else if (skill.bindType == 0)
					{
						skillPageState[i + 10][0] = -1;
					}
					else
					{
						skillPageState[i + 10][0] = -6;
					}
				}
				else
				{
					skillPageState[i + 10][0] = -2;
				}
			}
			return;
		}

		for (int i = 0; i < 2; i++)
		{
			for (int j = 0; j < 10; j++)
			{
				ItemInfo entry = skillBar.getSlot(i, j);
				int kindsA = i * 10 + j;
				// Checks run in order: bindType 0 gives -1, sex of 0 or less gives -2, then gear
				// -3, -4, -5, then mana -7 when sellPrice exceeds the selected unit's mp.
				if (entry.bindType != 0)
				{
					if (entry.sex > 0)
					{
						boolean hasRightGear = hasRequiredGear(entry);
						if (hasRightGear)
						{
							boolean hasSecondGear = hasSecondaryGear(entry);
							if (hasSecondGear)
							{
								boolean satisfied = meetsRequirement(entry);
								if (satisfied)
								{
									if (skillPageState[kindsA][0] <= 0)
									{
										if (entry.sellPrice > BattleScreen.getInstance().getSelectedUnit().mp)
										{
											skillPageState[kindsA][0] = -7;
										}
										else
											skillPageState[kindsA][0] = 0;
									}
								}
								else
								{
									skillPageState[kindsA][0] = -5;
								}
							}
							else
							{
								skillPageState[kindsA][0] = -4;
							}
						}
						else
						{
							skillPageState[kindsA][0] = -3;
						}
					}
					else
					{
						skillPageState[kindsA][0] = -2;
					}
				}
				else
				{
					skillPageState[kindsA][0] = -1;
				}
			}
		}
	}

	/* 初始化玩家道具列表 */
	private void initSkillPanel()
	{
		// Passes this as filter, so matches decides which bag entries appear; skillIds keeps their
		// ids in list order.
		ItemList list = BagScreen.getInstance().filter(this);
		skillList = list;
		skillIds = new short[list.getCount()];
		for (int i = 0; i < skillIds.length; i++)
		{
			skillIds[i] = list.get(i).item.getId();
		}

		itemScr = new ItemScreen(list, false);
		itemScr.init(26, 90, 44, 33, 5, 7, list.getCount());
		itemScr.setHeaderVisible(false);
		itemScr.setClosable(true);
		// Row painting comes back to paintRow, which reads skillList and currentMode.
		itemScr.setRowPainter(this);
	}

	/* 计算伙伴技能格的可用状态 */
	private void initItemPanel()
	{
		// Same scheme as refreshSkillStates over the mount player's skills, skipping the last
		// five; that count must fit the twelve itemState rows, and mana is compared against the
		// companion's mp.
		EffectData2 data = BattleScreen.getInstance().battleData.condition3;
		PlayerCharacter player;
		ItemInfo[] pool = (player = GameContext.getInstance().getMount().getPlayer()).getSkills();
		for (int i = 0; i < pool.length - 5; i++)
		{
			itemState[i][0] = 0;
		}
		for (int i = 0; i < data.getSize(); i++)
		{
			int idx;
			if ((idx = player.indexOfSkill(data.getIds()[i])) >= 0)
			{
				if (itemState[idx][0] == 0)
				{
					// First occurrence of a cooldown id stores the full length, later ones only
					// the remaining value.
					itemState[idx][1] = data.getKinds()[i];
				}
				itemState[idx][0] = data.getKinds()[i];
			}
		}

		if (BattleScreen.getInstance().skillId == 1)
		{
			for (int i = 0; i < pool.length - 5; i++)
			{
				// Here only cells with no cooldown are reclassified; bindType 3 entries outside
				// useType 3 and 4 get -6, and bindType 0 or 7 gets -1.
				if (itemState[i][0] == 0)
				{
					if (pool[i].sex > 0)
					{
						if (pool[i].bindType == 3)
						{
							if (pool[i].useType != 4 && pool[i].useType != 3)
							{
								itemState[i][0] = -6;
							}
							else if (pool[i].sellPrice > BattleScreen.getInstance().findCompanion().mp)
							{
								itemState[i][0] = -7;
							}
							else
							{
								itemState[i][0] = 0;
							}
						}
						else if (pool[i].bindType != 0 && pool[i].bindType != 7)
						{
							itemState[i][0] = -6;
						}
						else
						{
							itemState[i][0] = -1;
						}
					}
					else
					{
						itemState[i][0] = -2;
					}
				}
			}
			return;
		}

		for (int i = 0; i < pool.length - 5; i++)
		{
			// Order differs from the player's table: bindType 0 or 7 gives -1, then shield slot
			// -4, required slot type -5, unlearned -2, mana -7.
			if (pool[i].bindType != 0 && pool[i].bindType != 7)
			{
				if (itemState[i][0] == 0)
				{
					boolean ok2 = pool[i].stackLimit == 1
									&& GameContext.getInstance().getMount().getPlayer().getBag().getSlot((byte) 3) == null ? false
									: true;
					if (!ok2)
					{
						itemState[i][0] = -4;
					}
					else
					{
						int kinds_;
						if (!((kinds_ = pool[i].powerValue) > 0 ? GameContext.getInstance().getMount().getPlayer()
										.getBag().hasSlotOfType(kinds_) : true))
						{
							itemState[i][0] = -5;
						}
						else if (pool[i].sex > 0)
						{
							if (pool[i].sellPrice > BattleScreen.getInstance().findCompanion().mp)
							{
								itemState[i][0] = -7;
							}
							else
							{
								itemState[i][0] = 0;
							}
						}
						else
						{
							itemState[i][0] = -2;
						}
					}
				}
			}
			else
			{
				itemState[i][0] = -1;
			}
		}
	}

	/* 初始化伙伴道具列表 */
	private void initMenuItemsUnused()
	{
		PlayerCharacter player;
		// Shares skillList, skillIds and itemScr with initSkillPanel, so whichever ran last serves
		// the item screen; buildCategoryList runs this one for the partner.
		ItemList list = (player = GameContext.getInstance().getMount().getPlayer()).getBag().filterSlots(this);
		skillList = list;
		skillIds = new short[list.getCount()];
		for (int i = 0; i < skillIds.length; i++)
		{
			skillIds[i] = list.get(i).item.getId();
		}

		itemScr = new ItemScreen(list, false);
		itemScr.init(26, 90, 44, 33, 5, 7, list.getCount());
		itemScr.setHeaderVisible(false);
		itemScr.setClosable(true);
		itemScr.setRowPainter(this);
	}

	@Override
	public final boolean matches(ItemView entry)
	{
		// Keeps only entries whose equip flag is 10.
		return entry.item.getEquipFlag() == 10;
	}

	// ================================================ 行为逻辑 ================================================
	private final static byte MOSTER_COUNT = 5;

	/**
	 * Builds options for the player (kind 0) or partner (kind 3). Defend, at index 3, is never
	 * hidden, so options holds at least one entry and options[0] is safe to read. Callers pass
	 * only 0 or 3, which ensures skillIds is set before the item rule reads it.
	 */
	private void buildCategoryList(byte kind)
	{
		boolean[] visible = new boolean[MOSTER_COUNT];

		for (int i = 0; i < MOSTER_COUNT; i++)
		{
			visible[i] = true;
		}
		byte rule = 0;
		if (kind == 0)
		{
			refreshSkillStates();
			initSkillPanel();
			boolean hasUsable = false;
			if (BattleScreen.getInstance().skillId == 1)
			{
				// With skillId 1 only the second row can be usable, so only cells 10 to 19 count
				// toward showing the skill command.
				for (int i = 10; i < skillPageState.length; i++)
				{
					if (skillPageState[i][0] == 0)
					{
						hasUsable = true;
						break;
					}
				}
			}
			else
			{
				for (int i = 0; i < skillPageState.length; i++)
				{
					if (skillPageState[i][0] == 0)
					{
						hasUsable = true;
						break;
					}
				}

			}
			visible[1] = hasUsable;
			rule = BattleScreen.getInstance().battleData.condition0.getStage();
		}
		else if (kind == 3)
		{
			initItemPanel();
			initMenuItemsUnused();

			boolean hasUsable = false;

			if (BattleScreen.getInstance().skillId == 1)
			{
				for (int i = 0; i < itemState.length; i++)
				{
					if (itemState[i][0] == 0)
					{
						hasUsable = true;
						break;
					}
				}

			}
			else
			{
				for (int i = 0; i < itemState.length; i++)
				{
					if (itemState[i][0] == 0)
					{
						hasUsable = true;
						break;
					}
				}
			}

			visible[1] = hasUsable;
			rule = BattleScreen.getInstance().battleData.condition3.getStage();
		}

		// Worked case: rule 0xA0 with items in the bag and skillId 1 hides attack and skill,
		// giving options {2, 3, 4}.
		if ((rule & 0x80) != 0) // 不可攻击
		{
			visible[0] = false;
		}

		if ((rule & 0x40) != 0 || skillIds.length == 0) // 不可使用物品
		{
			visible[2] = false;
		}

		if ((rule & 0x20) != 0) // 不可使用技能
		{
			visible[1] = false;
		}

		if ((rule & 0x10) != 0 || BattleScreen.getInstance().skillId == 0) // 不可逃跑
		{
			visible[4] = false;
		}

		int fi = 0;
		for (int i = 0; i < MOSTER_COUNT; i++)
		{
			if (visible[i])
				fi++;
		}
		options = new byte[fi];
		int k = 0;
		for (byte i = 0; i < MOSTER_COUNT; i++)
		{
			if (visible[i])
			{
				options[k++] = weights[i];
			}
		}

		// The label follows options[0] because dispatchState sets the cursor to 0 right after
		// this.
		switch (options[0])
		{
			case 0:
				category = "t\u1ea5n c\u00f4ng";
				break;
			case 1:
				category = "K\u1ef9 n\u0103ng";
				break;
			case 2:
				category = "\u0111\u1ea1o c\u1ee5";
				break;
			case 3:
				category = "ph\u00f2ng th\u1ee7";
				break;
			case 4:
				category = "ch\u1ea1y tr\u1ed1n";
				break;
			default:
				break;
		}
	}

	/**
	 * Maps the highlighted command to choice fields and the next mode, with selectedType 0 for the
	 * player and 3 for the partner. Defend and escape need no target and may submit at once; the
	 * partner has no escape handling.
	 */
	private void onConfirm(byte selectedType)
	{
		boolean isAutoTarget = false;

		switch (options[cursor])
		{
			// 普通攻击
			case 0:
				category = "t\u1ea5n c\u00f4ng";
				if (selectedType == 0)
				{
					selectedAction = 1;
					skillItemId = 999;
					setState(TARGET_SELECT_A);
				}
				else if (selectedType == 3)
				{
					partnerAction = 1;
					partnerSkillId = 999;
					setState(TARGET_SELECT_B);
				}
				break;

			// 技能
			case 1:
				category = "K\u1ef9 n\u0103ng";
				// The player's grid cursor jumps to the first usable cell; the partner's starts at
				// cell 0.
				skillPage = 0;
				if (selectedType == 0)
				{
					for (int i = 0; i < 20; i++)
					{
						if (skillPageState[i][0] == 0)
						{
							skillPage = (byte) i;
							break;
						}
					}
					selectedAction = 1;
					setState(SKILL_INFO_PLAYER);
				}
				else if (selectedType == 3)
				{
					partnerAction = 1;
					setState(SKILL_INFO_PARTNER);
				}
				break;

			// 道具
			case 2:
				category = "\u0111\u1ea1o c\u1ee5";
				if (selectedType == 0)
				{
					selectedAction = 2;
					setState(ITEM_INFO_PLAYER);
				}
				else if (selectedType == 3)
				{
					partnerAction = 2;
					setState(ITEM_INFO_PARTNER);
				}
				break;
			// 防御
			case 3:
				if (selectedType == 0)
				{
					selectedAction = 4;
					skillItemId = -1;
					autoTarget = -1;
					// Defend stores -1 as target and escape stores 0; canAutoTarget then opens the
					// partner menu or lets this call submit.
					isAutoTarget = canAutoTarget();
				}
				else if (selectedType == 3)
				{
					partnerAction = 4;
					partnerSkillId = -1;
					partnerTarget = -1;
					isAutoTarget = true;
				}
				break;
			// 逃跑
			case 4:
				if (selectedType == 0)
				{
					selectedAction = 3;
					skillItemId = -1;
					autoTarget = 0;
					isAutoTarget = canAutoTarget();
				}
				break;
			default:
				break;
		}
		// Set only by the defend and escape branches; other commands continue through setState.
		if (isAutoTarget)
		{
			commitAction();
		}
	}

	/**
	 * Refreshes the label shown in the item panel and help text as the cursor moves; code 3 gets a
	 * different string here than in buildCategoryList.
	 */
	private void updateCategoryName()
	{
		switch (options[cursor])
		{
			case 0:
				category = "t\u1ea5n c\u00f4ng";
				break;
			case 1:
				category = "K\u1ef9 n\u0103ng";
				break;
			case 2:
				category = "\u0111\u1ea1o c\u1ee5";
				break;
			case 3:
				category = "ch\u1ebf \u0111\u1ed9 ch\u1edd";
				break;
			case 4:
				category = "ch\u1ea1y tr\u1ed1n";
				break;
			default:
				break;
		}

	}

	private int counter = 0;
	/**
	 * Label of the highlighted command, drawn by paintLabel and embedded in showHint's text.
	 */
	private String category = "";
	/**
	 * Milliseconds left to answer; paint shows it as two-digit seconds.
	 */
	private int countdown = 0;

	// 指令项 攻防技等
	private byte[] options;
	/**
	 * Index into options for the highlighted command; navigation wraps it within
	 * 0..options.length-1.
	 */
	private byte cursor;

	/**
	 * Counts settle ticks during BATTLE_INIT and milliseconds of hint display in the other modes.
	 */
	private int checkTimer = 0;
	private TextRenderer hintLabel;
	/**
	 * Shared popup for skill detail and item tooltips; showSkillInfo or showItemInfo decides which
	 * path feeds it keys.
	 */
	private MessageBox popupInfo;
	/**
	 * Short warning drawn over any mode; updateTick clears it after about a second.
	 */
	private String hintInfo;
	/**
	 * Text drawn by paintMessage on the menu and target screens; setState overwrites it with the
	 * target prompt.
	 */
	private String message = "";

	//  ================================================ 键盘处理 ================================================

	final void handleKey(int key)
	{
		if (key == -1)
		{
			return;
		}

		switch (currentMode)
		{
			case MAIN_MENU_PLAYER:
				handleNavKey(key, (byte) 0);
				return;
			case SKILL_INFO_PLAYER:
				handleSkillKey(key, (byte) 0);
				return;
			case ITEM_INFO_PLAYER:
				handleItemKey(key, (byte) 0);
				return;
			case TARGET_SELECT_A:
				handleTargetKey(key, (byte) 0);
				return;
			case MAIN_MENU_PARTNER:
				handleNavKey(key, (byte) 3);
				return;
			case SKILL_INFO_PARTNER:
				handleSkillKey(key, (byte) 3);
				return;
			case ITEM_INFO_PARTNER:
				handleItemKey(key, (byte) 3);
				break;
			case TARGET_SELECT_B:
				handleTargetKey(key, (byte) 3);
				return;
			default:
				break;
		}
	}

	// 一级导航  MAIN_MENU 事件
	private void handleNavKey(int key, byte nType)
	{
		int hy;

		// 数字键 1~5 直接选择
		if ((hy = TouchInput.getHeadY()) > 48 && hy < 54)
		{
			// Values 49 to 53 give ty 1 to 5 and cursor 0 to 4, for example 51 picks cursor 2; a
			// value past the visible options, such as 53 with three options, is ignored.
			int ty;
			if ((ty = hy - 48) - 1 < options.length)
			{
				cursor = (byte) (ty - 1);
				onConfirm(nType);
				// Flushed after use so the same value is not handled again on the next key.
				TouchInput.flush();
			}
		}
		else
		{
			// Key 3 moves back and key 1 forward, both wrapping around; key 21 or 5 confirms.
			if (key == 3)
			{
				// 循环变化
				if (cursor > 0)
				{
					cursor--;
					updateCategoryName();
				}
				else
				{
					cursor = (byte) (options.length - 1);
					updateCategoryName();
				}

			}
			else if (key == 1)
			{
				if (cursor < options.length - 1)
				{
					cursor++;
					updateCategoryName();
				}
				else
				{
					cursor = 0;
					updateCategoryName();
				}

			}
			else if (key == 21 || key == 5)
			{
				onConfirm(nType);
			}
		}
	}

	// 技能选择 SKILL_INFO
	private void handleSkillKey(int key, byte nType)
	{
		if (showSkillInfo)
		{
			KeyResult result;
			if ((result = popupInfo.handleKey2(key)).code == 0 || result.code == 1)
			{
				showSkillInfo = false;
				return;
			}
		}
		else
		{
			int skillPageLen = 0;
			if (nType == 0)
			{
				skillPageLen = skillPageState.length;
			}
			else if (nType == 3)
			{
				skillPageLen = itemState.length;
			}

			if (key == 3)
			{
				if (nType == 0)
				{
					skillPage = findNextEmptySlot(skillPage, 3);
				}
				else if (skillPageLen > 5)
				{
					// Partner vertical moves jump by 5 and wrap; with 12 cells, cell 3 going up
					// gives 12 - 5 = 7, and cell 8 going down gives 8 - 7 = 1.
					if (skillPage < 5)
					{
						skillPage = (byte) (skillPageLen - 5);
					}
					else
					{
						skillPage -= 5;
					}
				}
			}
			else if (key == 1)
			{
				if (nType == 0)
				{
					skillPage = findNextEmptySlot(skillPage, 1);
				}
				else if (skillPageLen > 5)
				{
					if (skillPage > skillPageLen - 5 - 1)
					{
						skillPage -= (skillPageLen - 5);
					}
					else
					{
						skillPage += 5;
					}
				}
			}
			else if (key == 0)
			{
				if (nType == 0)
				{
					skillPage = findNextEmptySlot(skillPage, 0);
				}
				else if (skillPage > 0)
				{
					skillPage--;
				}
				else
				{
					skillPage = (byte) (skillPageLen - 1);
				}
			}
			else if (key == 2)
			{
				if (nType == 0)
				{
					skillPage = findNextEmptySlot(skillPage, 2);
				}
				else if (skillPage < skillPageLen - 1)
				{
					skillPage++;
				}
				else
				{
					skillPage = 0;
				}
			}
			else if (key == 5 || key == 21)
			{
				byte targetState = 0;
				short itemId = 0;
				if (nType == 0)
				{
					targetState = skillPageState[skillPage][0];
					itemId = SkillBar.getInstance().getSlotAt(skillPage).itemId;
				}
				else if (nType == 3)
				{
					targetState = itemState[skillPage][0];
					itemId = GameContext.getInstance().getMount().getPlayer().getSkill(skillPage).itemId;
				}
				// Unusable cells show a warning instead: positive values mean cooldown, negatives
				// map to one message per reason code; checkTimer restarts the one-second display.
				if (targetState != 0)
				{
					if (targetState > 0)
					{
						hintInfo = "K\u1ef9 n\u0103ng n\u00e0y v\u1eabn ch\u01b0a s\u1eb5n s\u00e0ng";
					}
					else
					{
						switch (targetState)
						{
							case -7:
								hintInfo = "Kh\u00f4ng \u0111\u1ee7 mana";
								break;
							case -6:
								hintInfo = "Kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c th\u1ef1c hi\u1ec7n trong v\u00f2ng chu\u1ea9n b\u1ecb";
								break;
							case -5:
								hintInfo = "Thi\u1ebft b\u1ecb kh\u00f4ng ph\u00f9 h\u1ee3p";
								break;
							case -4:
								hintInfo = "Kh\u00f4ng trang b\u1ecb l\u00e1 ch\u1eafn";
								break;
							case -3:
								hintInfo = "Kh\u00f4ng \u0111\u01b0\u1ee3c trang b\u1ecb v\u0169 kh\u00ed";
								break;
							case -2:
								hintInfo = "K\u1ef9 n\u0103ng n\u00e0y ch\u01b0a \u0111\u01b0\u1ee3c h\u1ecdc";
								break;
							case -1:
								hintInfo = "Kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng k\u1ef9 n\u0103ng b\u1ecb \u0111\u1ed9ng";
								break;
							default:
								break;
						}

					}
					checkTimer = 0;
					return;
				}
				// A usable cell stores the skill's item id and moves to target selection, where
				// applyAction reads it.
				if (nType == 0)
				{
					skillItemId = itemId;
					setState(TARGET_SELECT_A);
				}
				else if (nType == 3)
				{
					partnerSkillId = itemId;
					setState(TARGET_SELECT_B);
				}
			}
			else if (key == 22)
			{
				// Back to the menu by direct assignment, so options and cursor stay as they were.
				if (nType == 0)
				{
					currentMode = MAIN_MENU_PLAYER;
				}
				else if (nType == 3)
				{
					currentMode = MAIN_MENU_PARTNER;
				}
			}
			else if (key == 11 && !showSkillInfo)
			{
				// 技能详细描述信息
				showSkillInfo = true;

				StringBuffer sb = new StringBuffer();
				ItemInfo currentItem = null;
				if (nType == 0)
				{
					currentItem = SkillBar.getInstance().getSlotAt(skillPage);
				}
				else if (nType == 3)
				{
					currentItem = GameContext.getInstance().getMount().getPlayer().getSkill(skillPage);
				}
				short skillItemId_ = currentItem.itemId;
				int index = SkillTable.getInstance().indexOf(skillItemId_);
				sb.append(TextBlock.colorText(1622538, SkillTable.getInstance().names[index]));
				// "/m" separates lines in the popup text; the level block appears only when job is
				// above 0.
				sb.append("/m");//换行
				sb.append(SkillTable.getInstance().descriptions[index]);
				sb.append("/m");
				if (currentItem.job > 0)
				{
					sb.append("C\u1ea5p hi\u1ec7n t\u1ea1i:");
					sb.append(currentItem.job);
					sb.append('\u7ea7');
					sb.append("/m");
					sb.append(currentItem.name);
					sb.append("/m");
				}
				sb.append("c\u1ea5p ti\u1ebfp theo");
				sb.append("/m");
				sb.append(currentItem.description);

				popupInfo = MessageBox.getInstance();
				popupInfo.configure(sb.toString(), (byte) 0, 16777215, (byte) 0);
			}
		}

	}

	// 在技能格中按方向查找下一个可用格
	private byte findNextEmptySlot(byte startIndex, int direction)
	{
		byte startRow = (byte) (startIndex / 5);
		byte startCol = (byte) (startIndex % 5);
		int rowStart = 0;
		int colStart = 0;
		int rowSteps = 0;
		int colSteps = 0;
		int colStep = 0;
		int rowStep = 0;
		switch (direction)
		{
			case 0:
				rowStart = startRow;
				// Worked case: start 7 (row 1, column 2) in direction 2 checks 8, 9, 5, 6; in
				// direction 1 it checks 12, 13, 14, 10, 11, then 17 onward.
				colStart = startCol - 1 < 0 ? 4 : startCol - 1;
				rowSteps = 1;
				colSteps = 4;
				rowStep = 0;
				colStep = -1;
				break;
			case 1:
				rowStart = startRow + 1 > 3 ? 0 : startRow + 1;
				colStart = startCol;
				rowSteps = 3;
				colSteps = 5;
				rowStep = 1;
				colStep = 1;
				break;
			case 2:
				rowStart = startRow;
				colStart = startCol + 1 > 4 ? 0 : startCol + 1;
				rowSteps = 1;
				colSteps = 4;
				rowStep = 0;
				colStep = 1;
				break;
			case 3:
				rowStart = startRow - 1 < 0 ? 3 : startRow - 1;
				colStart = startCol;
				rowSteps = 3;
				colSteps = 5;
				rowStep = -1;
				colStep = -1;
				break;
			default:
				break;
		}

		int recIdx = rowStart;
		for (int i = 0; i < rowSteps; i++)
		{
			int recIdx2 = colStart;
			for (int j = 0; j < colSteps; j++)
			{
				byte slot = (byte) (recIdx * 5 + recIdx2);
				if (skillPageState[slot][0] == 0)
				{
					return slot;
				}
				int nextCol = recIdx2 + colStep;
				recIdx2 = nextCol >= 5 ? 0 : nextCol < 0 ? 4 : nextCol;
			}
			int nextRow = recIdx + rowStep;
			recIdx = nextRow >= 4 ? 0 : nextRow < 0 ? 3 : nextRow;
		}
		// unchanged
		return startIndex;
	}

	/**
	 * Without a popup the item screen handles every key first, so its selection moves before the
	 * checks below. Key 12 opens the tooltip, key 22 or result code 1 goes back, and result code 0
	 * uses the item.
	 */
	private void handleItemKey(int key, byte nType)
	{
		if (showItemInfo)
		{
			KeyResult result;
			if ((result = popupInfo.handleKey2(key)).code == 0 || result.code == 1)
			{
				showItemInfo = false;
				return;
			}

		}
		else
		{
			KeyResult result = itemScr.handleKey(key);
			if (key == 12)
			{
				if (!showItemInfo)
				{
					showItemInfo = true;

					popupInfo = MessageBox.getInstance();
					String msg = skillList.get(itemScr.getSelectedIndex()).item.getTooltip().toString();
					popupInfo.showText(msg);
				}
			}
			else if (key == 22)
			{
				if (nType == 0)
					currentMode = MAIN_MENU_PLAYER;
				else if (nType == 3)
					currentMode = MAIN_MENU_PARTNER;
			}
			else if (result != null)
			{
				if (result.code == 0)
				{
					int itemCode = skillList.get(itemScr.getSelectedIndex()).item.getId();
					// A non-negative value means the item is still recharging, so it is refused
					// with a hint.
					if (BattleScreen.getInstance().battleData.findValue(nType, itemCode) >= 0)
					{
						hintInfo = "M\u1eb7t h\u00e0ng ch\u01b0a c\u00f3 s\u1eb5n";
						checkTimer = 0;
						return;
					}
					if (nType == 0)
					{
						skillItemId = skillList.get(itemScr.getSelectedIndex()).item.getId();
						setState(TARGET_SELECT_A);
						return;
					}
					// The partner's item needs no target prompt: the partner's own slot, the
					// player's slot plus 4, is the target and the pair is submitted at once.
					if (nType == 3)
					{
						int cursorY = itemScr.getSelectedIndex();
						partnerSkillId = skillList.get(cursorY).item.getId();
						partnerTarget = (byte) (BattleScreen.getInstance().selectedIndex + 4);
						commitAction();
						return;
					}
				}
				else if (result.code == 1)
				{
					if (nType == 0)
					{
						currentMode = MAIN_MENU_PLAYER;
					}
					else if (nType == 3)
					{
						currentMode = MAIN_MENU_PARTNER;
					}

				}
			}
		}
	}

	// 选择目标
	private void handleTargetKey(int key, byte nType)
	{
		if (key == 1 || key == 3 || key == 0 || key == 2)
		{
			BattleUnit unit = BattleScreen.getInstance().findUnit(defNum[index][idefNum]);
			unit.selected = false;
			int rows = defNum.length;
			int cols = defNum[index].length;

			if (key == 1)
			{
				idefNum = (byte) ((idefNum + 1) % cols);
			}
			else if (key == 3)
			{
				idefNum = (byte) ((idefNum + cols - 1) % cols);
			}
			else if (key == 2)
			{
				index = (byte) ((index + 1) % rows);
			}
			else if (key == 0)
			{
				index = (byte) ((index + rows - 1) % rows);
			}

			int nextLen = defNum[index].length;
			// Worked case: defNum {{51, 52, 53}, {60}} at row 0, column 2, key 2 moves to row 1,
			// clamps column 2 to 0 and selects 60.
			if (idefNum >= nextLen)
			{
				idefNum = (byte) (nextLen - 1);
			}

			unit = BattleScreen.getInstance().findUnit(defNum[index][idefNum]);
			unit.selected = true;
		}
		else if (key == 5 || key == 21)
		{
			if (nType == 0)
			{
				autoTarget = defNum[index][idefNum];
				// After the player confirms, the partner may still need its own menu; only when it
				// does not are both choices sent.
				boolean canDirect = canAutoTarget();
				if (canDirect)
				{
					commitAction();
				}
			}
			else if (nType == 3)
			{
				partnerTarget = defNum[index][idefNum];
				commitAction();
			}
		}
		else if (key == 22)
		{
			BattleScreen.getInstance().resetUnitHighlights();
			// Returns to the screen that opened target selection without rerunning its setup;
			// highlights are cleared first.
			currentMode = previousMode;
		}

	}

	/**
	 * Marks the phase submitted before sending, so input and menus stop at once; both actors'
	 * fields go out in one call.
	 */
	private void commitAction()
	{
		BattleScreen.getInstance().resetUnitHighlights();
		setState(ACTION_SUBMITTED);
		BattleScreen.getInstance().sendAction(selectedAction, skillItemId, autoTarget, partnerAction,
						partnerSkillId, partnerTarget);
	}

	// 绘制
	private Image numberImage;

	/**
	 * Draws the countdown seconds as two digits cut from one strip image: each 12x17 clip window
	 * shows the digit whose cell is shifted under it. For example 27500 ms gives 27, drawing the
	 * strip at offsets -24 and -84. Anchor 20 is TOP|LEFT.
	 */
	public final void paint(Graphics g)
	{
		int c = countdown / 1000;
		int baseX = GameConfig.halfWidth + 3;
		int baseY = 11;
		final int numberWidth = 12;
		final int numberHeight = 17;
		int frameIdx = c / 10;
		int rightOffset = c % 10;
		g.setClip(baseX - 13, baseY, numberWidth, numberHeight);
		g.drawImage(numberImage, baseX - 13 - frameIdx * numberWidth, baseY, 20);
		g.setClip(baseX + 1, baseY, numberWidth, numberHeight);
		g.drawImage(numberImage, baseX + 1 - rightOffset * numberWidth, baseY, 20);

		UiRenderer.drawNumberBox(g, 0, BattleScreen.getInstance().skillId, BattleScreen.getInstance().getTimer(), 355, 14);

		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.fullRect.height);
		g.setColor(16777215);
		// Anchor 24 is TOP|RIGHT, so the label ends at x 320.
		g.drawString("tr\u00f2n", 320, 19 - Fonts.font.getHeight() / 2, 24);
	}

	/**
	 * Draws the widget for the current mode, then any hint text on top; in phase four the command
	 * box is skipped but the message still shows.
	 */
	final void paintContent(Graphics g)
	{
		switch (currentMode)
		{
			case MAIN_MENU_PLAYER:
			case MAIN_MENU_PARTNER:
			{
				if (!BattleScreen.getInstance().isPhaseFour())
				{
					int bw = 64;
					// Each command takes a 22-pixel row plus 2 pixels of border; three options
					// give a 68-pixel-high box centered on screen.
					int bh = options.length * 22 + 2;
					int bx = (GameConfig.screenWidth - bw) / 2;
					int by = (GameConfig.fullRect.height - bh) / 2;
					GraphicsUtil.drawNewBoxFrameAlpha(g, bx, by, bw, bh, 2696228);
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.fullRect.height);
					g.setColor(4869208);
					g.drawLine(bx + 1, by + 1, bx + 1, by + bh - 2);
					g.drawLine(bx + bw - 2, by + 1, bx + bw - 2, by + bh - 2);
					for (int h = 0; h < options.length + 1; h++)
					{
						g.drawLine(bx + 1, by + 1 + h * 22, bx + bw - 2, by + 1 + h * 22);
					}

					by += 6;
					for (int a = 0; a < options.length; a++)
					{
						g.setClip(0, 0, GameConfig.screenWidth, GameConfig.fullRect.height);
						int selected = 0;
						if (a == cursor)
						{
							selected = 1;
							g.setColor(6311019);
							g.fillRect(bx + 2, by - 2, 60, 16);
						}

						GraphicsUtil.drawNum(g, selected, a + 1, bx + 6, by);
						g.setClip(bx + 23, by - 2, 25, 13);
						// Icons come from one sheet: column options[a]*25, row 0 when selected and
						// 13 otherwise, since Math.abs(selected - 1) is 0 or 1.
						g.drawImage(BattleScreen.getInstance().battleMenuImage, bx + 23 - options[a] * 25,
										by - 2 - Math.abs(selected - 1) * 13, 20);
						by += 22;
					}
				}
				paintMessage(g);
				break;
			}

			case SKILL_INFO_PLAYER:
				paintSlots((byte) 0, g);
				if (showSkillInfo)
				{
					popupInfo.paint(g);
				}
				break;

			case ITEM_INFO_PLAYER:
			case ITEM_INFO_PARTNER:
				paintDetailPanel(g);
				itemScr.paint(g);
				if (showItemInfo)
				{
					popupInfo.paint(g);
				}
				break;

			case TARGET_SELECT_A:
			case TARGET_SELECT_B:
				paintMessage(g);
				break;

			case SKILL_INFO_PARTNER:
				paintSlots((byte) 3, g);
				if (showSkillInfo)
				{
					popupInfo.paint(g);
				}
				break;

			default:
				break;
		}

		if (hintInfo != null)
		{
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.fullRect.height);
			UiRenderer.drawOutlinedText(g, hintInfo, 4, GameConfig.halfWidth, 80, 65496, 0, 17);
		}
	}

	private void paintMessage(Graphics g)
	{
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.fullRect.height);
		UiRenderer.drawOutlinedText(g, message, 4, GameConfig.halfWidth, 55, 12713905, 15746, 17);
	}

	/**
	 * Draws a frame at 35,33 sized for the label plus one character, with text centered
	 * horizontally (anchor 17 is HCENTER|TOP).
	 */
	private static void paintLabel(Graphics g, int x, int y, String label)
	{
		int len = label.length() + 1;
		int labelWidth = len * Fonts.charWidth;
		GraphicsUtil.drawNewBoxFrameAlpha(g, 35, 33, len * Fonts.charWidth, Fonts.lineHeight + 4, 0);
		g.setColor(16777215);
		g.drawString(label, 35 + labelWidth / 2, 35, 17);
	}

	/**
	 * Panel covers itemScr plus one line height. The filled band starts 13 pixels above the bottom
	 * of itemScr and is one line tall; with height 100 and line height 16 it spans y+87 to y+103,
	 * holding the help text at y+89.
	 */
	private void paintDetailPanel(Graphics g)
	{
		int[] bounds_1 = new int[4];

		bounds_1[0] = itemScr.getBounds().x;
		bounds_1[1] = itemScr.getBounds().y;
		bounds_1[2] = itemScr.getBounds().width;
		bounds_1[3] = itemScr.getBounds().height + Fonts.lineHeight;
		UiRenderer.fillPattern(g, bounds_1[0], bounds_1[1], bounds_1[2], bounds_1[3], 2431533, 191);

		UiRenderer.drawNinePatch(g, bounds_1[0], bounds_1[1], bounds_1[2], bounds_1[3]);

		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.fullRect.height);
		g.setColor(3285309);

		g.drawLine(bounds_1[0] + 4, bounds_1[1] + bounds_1[3] - 12, bounds_1[0] + bounds_1[2] - 8, bounds_1[1]
						+ bounds_1[3] - 12);
		g.fillRect(bounds_1[0] + 4, bounds_1[1] + bounds_1[3] - 12 - 1 - Fonts.lineHeight, bounds_1[2] - 8,
						Fonts.lineHeight);
		g.drawLine(bounds_1[0] + 4, bounds_1[1] + bounds_1[3] - 12 - 1 - Fonts.lineHeight - 2, bounds_1[0]
						+ bounds_1[2] - 8, bounds_1[1] + bounds_1[3] - 12 - 1 - Fonts.lineHeight - 2);

		paintLabel(g, 35, 33, category);

		hintLabel.paint(g);
	}

	// 冷却遮罩: 负值为不可用, 正值为剩余回合
	private static void paintCooldownMask(Graphics g, byte[] state, int x, int y)
	{
		if (state[0] < 0)
		{
			GraphicsUtil.drawAlphaFill(g, x, y, 24, 24);
			return;
		}
		if (state[0] > 0)
		{
			// Shaded width is remaining over full cooldown; state {2, 4} shades 2*24/4 = 12 pixels
			// and prints 2.
			UiRenderer.fillPattern(g, x, y, state[0] * 24 / state[1], 24, 2696992, 153);
			GraphicsUtil.drawNum(g, 0, state[0], x + 9, y + 8);
		}

	}

	/**
	 * Player cells are two 5x2 blocks at y 98 and 190, spaced 40 pixels; partner cells run in rows
	 * of five from y 98, so twelve cells take three rows.
	 */
	private void paintSlots(byte nType, Graphics g)
	{
		if (BattleScreen.getInstance().isPhaseFour())
		{
			return;
		}
		paintDetailPanel(g);

		int sx;
		int sy;

		//====================================================  技能槽
		if (nType == 0)
		{
			GraphicsUtil.drawIcon(g, skillBranches[0], 81, 80, 0);

			for (int i = 0; i < 10; i++)
			{
				sx = 81 + i % 5 * 40;
				sy = 98 + i / 5 * 40;

				GraphicsUtil.drawItemsBox(g, sx, sy, 26, 26);
				g.setClip(sx + 1, sy + 1, 24, 24);
				g.drawImage(BattleScreen.getInstance().skillIcons[i], sx + 1, sy + 1, 20);

				UiRenderer.drawNumberRight(g, 7, SkillBar.getInstance().getSlotAt((byte) i).job, sx + 25, sy + 18);
				paintCooldownMask(g, skillPageState[i], sx + 1, sy + 1);
			}

			GraphicsUtil.drawIcon(g, skillBranches[1], 81, 172, 0);
			for (int i = 0; i < 10; i++)
			{
				sx = 81 + i % 5 * 40;
				sy = 190 + i / 5 * 40;

				GraphicsUtil.drawItemsBox(g, sx, sy, 26, 26);
				g.setClip(sx + 1, sy + 1, 24, 24);
				g.drawImage(BattleScreen.getInstance().skillIcons[i + 10], sx + 1, sy + 1, 20);

				UiRenderer.drawNumberRight(g, 7, SkillBar.getInstance().getSlotAt((byte) (i + 10)).job, sx + 25, sy + 18);
				paintCooldownMask(g, skillPageState[i + 10], sx + 1, sy + 1);
			}
		}
		else if (nType == 3)//====================================================  伙伴技能槽
		{
			for (byte i = 0; i < itemState.length; i++)
			{
				sx = 81 + i % 5 * 40;
				sy = 98 + i / 5 * 40;

				GraphicsUtil.drawItemsBox(g, sx, sy, 26, 26);
				g.setClip(sx + 1, sy + 1, 24, 24);
				g.drawImage(BattleScreen.getInstance().extraIcons[i], sx + 1, sy + 1, 20);

				UiRenderer.drawNumberRight(g, 7, GameContext.getInstance().getMount().getPlayer().getSkill(i).job, sx + 25, sy + 18);

				paintCooldownMask(g, itemState[i], sx + 1, sy + 1);
			}
		}

		paintSlotHighlight(nType, g);
	}

	/**
	 * Recomputes the selected cell's position the same way paintSlots does. For example, player
	 * cell 13 sits at 201,190 and partner cell 11 at 121,178. It then draws a name box, shifted
	 * left when it would pass the screen edge, with the name colored by whether the cell is
	 * usable.
	 */
	private void paintSlotHighlight(byte nType, Graphics g)
	{
		int sy;
		int sx;
		// 当前选中的格子
		if (skillPage < 10)
		{
			sx = 81 + skillPage % 5 * 40;
			sy = 98 + skillPage / 5 * 40;
		}
		else
		{
			sx = 81 + skillPage % 5 * 40;
			if (nType == 0)
			{
				sy = 190 + (skillPage - 10) / 5 * 40;
			}
			else
			{
				sy = 98 + skillPage / 5 * 40;
			}
		}

		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.fullRect.height);
		g.setColor(65395); // 选中框颜色
		g.drawRect(sx - 1, sy - 1, 26, 26);
		g.setColor(51199);
		g.drawRect(sx - 2, sy - 2, 28, 28);
		ItemInfo entry = null;
		byte state = 0;

		if (nType == 0)
		{
			entry = SkillBar.getInstance().getSlotAt(skillPage);
			state = skillPageState[skillPage][0];
		}
		else if (nType == 3)
		{
			entry = GameContext.getInstance().getMount().getPlayer().getSkill(skillPage);
			state = itemState[skillPage][0];
		}
		int skillIndex = SkillTable.getInstance().indexOf(entry.itemId);
		String skillName = SkillTable.getInstance().names[skillIndex];
		int boxY = sy + 3 + 15;
		int tempWidth = 12 + skillName.length() * Fonts.charWidth;
		int boxX = sx + tempWidth > GameConfig.screenWidth ? GameConfig.screenWidth - tempWidth : sx;
		GraphicsUtil.drawNewBoxFrameAlpha(g, boxX, boxY, tempWidth, 10 + Fonts.font.getBaselinePosition(), 0);

		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.fullRect.height);

		if (state != 0)
		{
			g.setColor(16527670);
		}
		else
		{
			g.setColor(16777215);
		}

		g.drawString(skillName, boxX + 5, boxY + 5, 20);
	}

	/**
	 * RowPainter callback for each visible item row; the actor comes from currentMode, and a
	 * non-negative recharge value adds a second line showing the rounds left.
	 */
	public final void paintRow(Graphics g, int index, int startX, int startY)
	{
		ItemView itemCache = skillList.get(index);
		String itemName = itemCache.item.getName();
		int itemWidth = Fonts.font.stringWidth(itemName);
		byte ichargeLeft = 0;

		// 冷却
		if (currentMode == ITEM_INFO_PLAYER)
		{
			ichargeLeft = BattleScreen.getInstance().battleData.findValue((byte) 0, itemCache.item.getId());
		}
		else if (currentMode == ITEM_INFO_PARTNER)
		{
			ichargeLeft = BattleScreen.getInstance().battleData.findValue((byte) 3, itemCache.item.getId());
		}

		int width = itemWidth;
		int lineCount = 1;
		String msg = null;
		if (ichargeLeft >= 0)
		{
			msg = new StringBuffer("H\u1ed3i:").append(ichargeLeft).append("tr\u00f2n").toString();
			width = Math.max(itemWidth, Fonts.font.stringWidth(msg));
			lineCount = 2;
		}
		Dialog dialog;
		(dialog = new Dialog(lineCount, startX, startY, width, 204)).paint(g);
		dialog.drawText(g, itemName, 16777215, 0);

		int xx = dialog.getBounds().x;
		int yy = dialog.getBounds().y + dialog.getLineHeight();

		GameUtil.setClipScreen(g);

		g.setColor(16777215);
		if (ichargeLeft >= 0)
		{
			g.drawString(msg, xx, yy, 20);
		}
	}

	/**
	 * Must run before setState(BATTLE_INIT), since loadBattleData and updateTick dereference this
	 * data.
	 */
	public final void setBattleData(ScriptData battleData)
	{
		this.battleData = battleData;
	}

}
