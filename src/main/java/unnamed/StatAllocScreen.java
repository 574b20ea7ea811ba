/*
 * Runs the character attribute page. It shows the player's stats, moves a cursor over four
 * allocatable attributes, a damage summary row and two auto-potion threshold rows, and sends the
 * pending allocation to the server. init loads a StatsCalculator snapshot and leaves the tab bar
 * focused. onKey routes each key by the byte state field, either handling it here or passing it
 * first to the top widget on WidgetStack. Pending points sit in allocated while statValues[17] is
 * moved in step, so their sum stays equal to the remaining count loaded by fillStats. update polls
 * the role handler's flags after a send, and paint draws the panel and then every stacked widget.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 属性点加点系统 - 负责"属性页面"的加点显示和交互
// 此类负责角色属性加点的所有UI处理
public final class StatAllocScreen extends Scene implements RowPainter {
    // 状态常量
    private final static byte STATE_IDLE        = 101;  // 101: 主菜单交互状态
    /**
     * While in this state the tab bar is drawn highlighted and keys go to handleIntroKey; init
     * finishes in this state.
     */
    private final static byte STATE_PRE_READY   = 102;  // 102: 标签栏选择状态
    /**
     * Entered from update once the server reply is shown in the message box; dispatch code 1 pops
     * it and returns to STATE_IDLE.
     */
    private final static byte STATE_CONFIRM_APPLY = 103;  // 103: 显示加点结果
    /**
     * Entered when the yes/no dialog is pushed from handleButton. It is kept while LoadingScreen
     * waits, so update keeps polling the reply flags.
     */
    private final static byte STATE_CONFIRM_RESET = 104;  // 104: 确认加点
    /**
     * Active while NumberInput edits a threshold row (cursor 5 or 7); code 0 stores the value,
     * code 1 cancels.
     */
    private final static byte STATE_SUBVIEW     = 108;  // 108: 子界面状态
    /**
     * Set by openDetailDialog while the skill list is open; closing it restores cursor from
     * savedCursor and state from phase.
     */
    private final static byte STATE_SUMMARY_VIEW = 7;
    /**
     * On any dispatch code other than 2 it pops the top widget and goes straight to STATE_IDLE,
     * without restoring the cursor.
     */
    private final static byte STATE_COMBAT_DETAIL = 8;
    /**
     * Set by buildAttributeText while its text box is open; closing it restores the saved cursor
     * and the previous state.
     */
    private final static byte STATE_EQUIP_DETAIL = 9;

    /**
     * Rows 0, 3, 4 and 6 are attributes, 1 is the damage summary, and 5 and 7 are the HP and MP
     * thresholds. Movement never lands on 2. Values 2 and 8 mark the skill list and the equipment
     * text while they are open, and paint and paintRow test for them.
     */
    private int cursor;  // 游标位置，表示当前选中的项

    private PlayerCharacter2 focus;  // 主角数据（用于显示属性和属性分配）
    /**
     * Holds statValues and equipValues. Every number this screen draws or changes is read from
     * these arrays by index.
     */
    private StatsCalculator statView;  // 属性计算对象，用于显示属性和属性分配
    /**
     * Cursor row before a popup set cursor to 2 or 8; written back when that popup closes.
     */
    private byte savedCursor;  // 保存的游标位置
    /**
     * Scan position in the skill bar that is shared across the paintRow calls of one frame. paint
     * sets it to 0 before paintAll so each frame starts from slot 0.
     */
    private byte iconIndex;
    /**
     * Pending points per attribute: [0] for cursor 0 (shown with statValues[7]), [1] for cursor 3
     * (statValues[8]), [2] for cursor 4 (statValues[10]), [3] for cursor 6 (statValues[9]).
     * sendRect receives them in the order 0, 1, 3, 2.
     */
    private short[] allocated;  // 临时分配的属性点
    /**
     * Skill list whose rows are painted by this screen's paintRow.
     */
    private ArrowListView dialog;
    /**
     * Set by left/right adjustments on any attribute row, even when no point moves. update replays
     * the held key only while it is true.
     */
    private boolean changed;

    /**
     * Handed to UiRenderer.setData in init.
     */
    public static final byte[] KEY_CODES = new byte[] { 18, 20, 21, 19, -42 };

    // 属性描述文字数组
    private String[] descriptions = new String[]{
    	" Sức mạnh thể hiện mức độ sức mạnh, giúp tăng nhẹ sát thương vật lý cơ bản khi cận chiến. Nếu đủ mạnh, bạn có thể trang bị những trang bị mạnh hơn.",
    	"",
	    "",
	    "    敏捷体现人物动作的灵敏效果，\t少许增加远程基础物理伤害、命中和防御，足够灵敏才能使用更强大的装备。",
	    "    Sức mạnh thể chất là phẩm chất thể chất của một người cao hơn có nghĩa là cuộc sống cao hơn.",
	    "Khi máu thấp hơn tỷ lệ phần trăm đã đặt, nhân vật sẽ tự động sử dụng thuốc hồi máu.",
	    " Tinh lực là sức mạnh ý chí của một người. Năng lượng càng cao thì mana càng cao. Đồng thời, sát thương của tất cả các phép thuật và kỹ năng sẽ tăng lên một chút.",
	    "Khi mana thấp hơn tỷ lệ phần trăm đã đặt, nhân vật sẽ tự động sử dụng mana potion.",
    };
    
    /**
     * X position of the right-hand cursor arrow. paint first sets it from the drawn attack range,
     * then overrides it for every row except row 1.
     */
    private int bottomY = 0;

    /**
     * 初始化属性加点页面
     */
    public final void init() {
        
    	// Starts with an empty widget stack, so dispatchKey and paintAll only see widgets pushed
    	// by this screen.
    	WidgetStack.getInstance().clear();  // 清空UI组件栈
    	
        // Builds the hint from the configured key labels for moving the cursor, adjusting values
        // and saving.
        StringBuffer sb = new StringBuffer();
        sb.append(GameConfig.upDownKeyLabel+"di chuyển con trỏ,");
        sb.append(GameConfig.leftRightKeyLabel+"điều chỉnh giá trị,");
        sb.append(GameConfig.leftSoftKeyLabel+"Lưu");
        
    	UiRenderer.showMessage(sb.toString()); // 显示提示消息

    	GameController.getInstance().setTransitioning(true);  // 设置切换状态
    	
        // Four zeroed counters, so the page opens with nothing pending.
        allocated = new short[4];  // 创建临时的分配属性点
        this.focus = GameContext.getInstance().getPlayer();  // 获取主角数据
        this.statView = new StatsCalculator(this.focus);  // 创建属性计算对象
        UiRenderer.setData(KEY_CODES);
        // The state passes through STATE_IDLE, but init returns with STATE_PRE_READY, so the first
        // key is handled by handleIntroKey.
        this.state = STATE_IDLE;
        cursor = 0;  // 初始化游标位置
        // Resets the GraphicsUtil animation counters that paint advances to make the cursor arrows
        // swing.
        GraphicsUtil.resetAnim(0, 3, 1, 0);

        // Must run after statView is created, because it fills statView's arrays.
        this.reloadStats();  // 重新加载属性
        this.state = STATE_PRE_READY;
	}

	/**
	 * 重新加载属性数据
	 */
	private void reloadStats() {
		// Clears one of the two flags update waits on after a send, so a stale value cannot count
		// as the reply.
		PacketDispatcher.getRoleHandler().hasSubValue = false;

		// Fills statValues. paint, handleButton and the summary builders all read it afterwards.
		this.statView.fillStats();  // 填充属性数据
		
		// Copies the freshly computed values back into the player record, so the shared player
		// object matches what this page shows.
		GameContext.getInstance().getPlayer().updateStats(this.statView.statValues);
		
		PacketDispatcher.getNotifyHandler().requestSnapshot();
	}

    /**
     * 更新状态，每帧调用
     * <p>处理长按连发和加点结果</p>
     */
    public final void update() {
        // 处理长按连发（头节点无下一个且超过200ms）
        TouchNode touchNode = TouchInput.getHead();
        // Long-press repeat: when the newest touch node has no successor, more than 200 ms have
        // passed since its time, and the last key adjusted an attribute, its touchX is fed back
        // into onKey on every frame. For example, holding right on cursor 0 with 5 points left
        // keeps moving points until statValues[17] reaches 0.
        if (!touchNode.hasNext
                && System.currentTimeMillis() - touchNode.timeMillis > 200L && changed) {
            onKey(touchNode.touchX);
        } else if (touchNode.hasNext) {
            // A newer touch node ends the repeat until another adjustment sets changed again.
            changed = false;
        }

        if (state == STATE_CONFIRM_RESET) {
	        // Only reacts while the top widget reports type 7 and both role-handler flags are set.
	        // sendRect's caller cleared hasCounter first, so this waits for a reply to that send.
	        if (WidgetStack.getInstance().getTopType() == 7) {
	            if (PacketDispatcher.getRoleHandler().hasCounter && PacketDispatcher.getRoleHandler().hasSubValue) {  // 检查属性加成是否成功
	                PacketDispatcher.getRoleHandler().hasCounter = false;
	                PacketDispatcher.getRoleHandler().hasSubValue = false;
	                // Reloads the server totals first and then zeroes the pending counters.
	                // Otherwise paint, which adds allocated to the base values, would count the
	                // applied points twice.
	                this.reloadStats();
	                for (int i = 0; i < this.allocated.length; ++i) {
	                    this.allocated[i] = 0;
	                }
	                // subType 0 shows the success text and 1 shows the not-enough-points text; any
	                // other value shows an empty message.
	                byte result = PacketDispatcher.getRoleHandler().subType;
	                StringBuffer buf = new StringBuffer();
	                if (result == 0) {
	                    buf.append("Cộng điểm thành công");
	                } else if (result == 1) {
	                    buf.append("Không đủ điểm thuộc tính");
	                }
	                MessageBox.getInstance().showText(buf.toString());
	                // Replaces the loading screen with the result box; STATE_CONFIRM_APPLY then
	                // waits for code 1 to pop it.
	                WidgetStack.getInstance().pop();
	                WidgetStack.getInstance().push(MessageBox.getInstance());

	                state = STATE_CONFIRM_APPLY;
	            }
	        }
        }
    }

    /**
     * 释放资源
     */
    private void releaseData() {
        // Called only right before pop, because paint dereferences both fields.
        this.focus = null;  // 释放主角数据
        this.statView = null;  // 释放属性计算对象
    }

    /**
     * 处理按键
     */
    public final void onKey(int key) {
        // 如果当前状态是标签栏状态或者空闲状态，处理按键
        if (state == STATE_PRE_READY || state == STATE_IDLE) {
            // Only on the tab bar or the main rows: key 12 opens the equipment stat text. phase
            // keeps the state to return to, and cursor 8 makes paint draw only the widget stack.
            if (key == 12) { // 命令：显示属性详情
                this.phase = this.state;
                this.buildAttributeText();
                savedCursor = (byte)this.cursor;
                this.cursor = 8;
                return;
            } 
            // Key 11 opens the skill list. cursor 2 tells paint to skip the arrows and tells
            // paintRow to draw skill rows.
            if (key == 11) { // 命令：显示技能列表
            	
                this.phase = this.state;
                this.openDetailDialog();
                savedCursor = (byte)this.cursor;
                this.cursor = 2;
                return;
            }
            
        	// A key whose setting maps to 0 leaves the page from either state.
        	if (SettingsScreen.settingForKey(key) == 0) {
                releaseData();
                this.pop();
                return;
        	}
        	
        }

        // Every key that reaches this point goes to the top widget first; the returned code then
        // drives the state switch below. This also happens in STATE_IDLE and STATE_PRE_READY.
        KeyResult dispatchKey = WidgetStack.getInstance().dispatchKey(key);
        
        switch (this.state) {
            case STATE_SUMMARY_VIEW:  // STATE_SUMMARY_VIEW: 返回主菜单（属性页面）
                // Code 2 keeps the list open unless the key is 11 again, so key 11 toggles it.
                if (dispatchKey.code == 2 && key != 11) {
                	return;
                }
                WidgetStack.getInstance().pop();
                this.cursor = savedCursor;
                this.state = phase;
                return;

            case STATE_COMBAT_DETAIL:
                if (dispatchKey.code != 2) {
                    WidgetStack.getInstance().pop();
                    this.state = STATE_IDLE;
                } 
                return;
                
            case STATE_EQUIP_DETAIL: 
                // Same toggle as the skill list, but with key 12 for the equipment text.
                if (dispatchKey.code == 2 && key != 12) { 
                	return;
                }
                WidgetStack.getInstance().pop();
                this.cursor = savedCursor;
                this.state = phase;
                return;                
            case STATE_IDLE:
                this.handleButton(key, dispatchKey); 
                return;

            case STATE_PRE_READY:
                this.handleIntroKey(key);
                return;

            case STATE_CONFIRM_APPLY:
                if (dispatchKey.code == 1) {
                    WidgetStack.getInstance().pop();
                    this.state = STATE_IDLE;
                }
                return;

            case STATE_CONFIRM_RESET:
                // Code 0 confirms the dialog. With all four counters at zero nothing is sent and
                // the dialog stays open.
                if (dispatchKey.code == 0) {
                    if (this.allocated[0] == 0 && this.allocated[1] == 0
                            && this.allocated[2] == 0 && this.allocated[3] == 0) {
                        return;
                    }
                    // Cleared before sending so update needs a new counter reply, not an old one,
                    // before it reloads.
                    PacketDispatcher.getRoleHandler().hasCounter = false;
                    // The third and fourth arguments are allocated[3] then allocated[2], i.e. the
                    // cursor-6 row before the cursor-4 row.
                    PacketDispatcher.getRoleHandler().sendRect(this.allocated[0], this.allocated[1], this.allocated[3], this.allocated[2]);  // 发送属性加点
                    WidgetStack.getInstance().pop();
                    // state stays STATE_CONFIRM_RESET so update keeps polling until the reply
                    // flags are set.
                    WidgetStack.getInstance().push(new LoadingScreen());
                } else if (dispatchKey.code == 1) {
                    WidgetStack.getInstance().pop();
                    this.state = STATE_IDLE;
                }
                return;

            case STATE_SUBVIEW:
                if (dispatchKey.code == 1) { // 取消
                    WidgetStack.getInstance().pop();
                    this.state = STATE_IDLE;
                    return;
                } 
                // Codes other than 0 and 1 leave NumberInput open.
                if (dispatchKey.code != 0) {
                    return;
                } 
	            WidgetStack.getInstance().pop();
	            
	            // cursor still holds the row that opened NumberInput: 5 writes the primary (HP)
	            // threshold and 7 the secondary (MP) one.
	            switch (this.cursor) {
		            case 5:
		                GameSettings.getInstance().setPrimaryPoints(dispatchKey.value);
		                break;
	
		            case 7:
		                GameSettings.getInstance().setSecondaryPoints(dispatchKey.value);
		                break;
	           }
	
	           this.state = STATE_IDLE;
            break;
        }
    }

    /**
	 * 处理标签栏状态下的按键
	 * @param key
	 */
    private void handleIntroKey(int key) {
    	
		// Key 22 on the tab bar closes the page. releaseData runs first because pop follows.
		if (key == 22) { // 关闭属性页面
            releaseData();
            this.pop();
            return;
        }
        
        // Keys 5, 21 and 1 move focus from the tab bar to the rows and keep the previous cursor
        // value.
        if (key == 5 || key == 21 || key == 1) { // 进入属性操作
            this.state = STATE_IDLE;
        } else if (key == 2) {
        	this.forward(new BattleEquipScreen());
        }
    }

    /**
     * 打开技能列表对话框
     */
    private void openDetailDialog() {
        this.dialog = new ArrowListView();
        // The list gets one row per skill-bar entry from getCount.
        this.dialog.setup(SkillBar.getInstance().getCount(), 300, false, false);
        // Each visible row calls back into paintRow.
        this.dialog.setItemPainter(this);
        WidgetStack.getInstance().push(this.dialog);
        this.state = STATE_SUMMARY_VIEW;
    }

    /**
     * 构建伤害属性文本
     */
    private void buildSummaryText() {
        StringBuffer sb = new StringBuffer();
        // Builds seven lines; every line after the first starts with the "/m" marker.
        for (int i = 0; i < 7; ++i) {
            switch (i) {
                case 0:
                	sb.append("Sát thương vật lý:");
                    break;
                case 1:
                	sb.append("/m");
                	sb.append(TextBlock.colorText(0xffeb72,"Thêm sát thương phép thuật:"));                   
                    break;
                case 2:
                	sb.append("/m");
                	sb.append("Sát thương tinh thần:");
                    break;
                case 3:
                	sb.append("/m");
                	sb.append("Sát thương hỏa:");
                    break;
                case 4:
                	sb.append("/m");
                	sb.append("Sát thương băng:");
                    break;
                case 5:
                	sb.append("/m");
                	sb.append("Sát thương sét:");
                    break;
                case 6:
                	sb.append("/m");
                	sb.append("Sát thương độc:");
                    break;
            }

            // Rows 0 and 2 to 5 show min-max from statValues[21 + i*3] and the next entry. For
            // example, i = 3 reads indexes 30 and 31 and colours them 0xe04700. Row 1 adds only
            // its label.
            if (i < 6) {
                if (i != 1) {
                    int index = 21 + i * 3;
                    String s = new StringBuffer().append(this.statView.statValues[index]).append("-").append(this.statView.statValues[index + 1]).toString();
                    if (i == 3) {
                    	sb.append(TextBlock.colorText(  0xe04700,s));
                    } else if (i == 5) {
                        sb.append(TextBlock.colorText(  0xe5a713,s));
                    } else {
                    	sb.append(s);
                    }
                }
            } else {
                // Row 6 reads index 39 as an amount per second and index 40 as a duration, both
                // coloured 0x27eb47.
                int index = 21 + i * 3;
                StringBuffer text = new StringBuffer();
                text.append(this.statView.statValues[index]);
                text.append('/');
                text.append("giây, kéo dài").append(this.statView.statValues[index +1]).append("Thứ hai");
                sb.append(TextBlock.colorText(  0x27eb47,text.toString()));
            }
        }

        // Only fills and pushes the box. state is not changed, so the STATE_IDLE handling in
        // handleButton closes it.
        MessageBox.getInstance().showText(sb.toString());
        WidgetStack.getInstance().push(MessageBox.getInstance());
    }

    /**
     * Build attribute text
     */
    private void buildAttributeText() {
        // result gathers the coloured lines, while esb holds the one line currently being built.
        StringBuffer result = new StringBuffer();
        StringBuffer esb = new StringBuffer();
        // Must run before the loop so that equipValues is filled.
        this.statView.fillEquipStats();
        // Stops 8 short of the array length. Entries beyond the displayed ones are read as extras:
        // i + 23 for rows 0 and 1, i + 22 for 3 to 5, and i + 13 for 15 to 17. For example, row 0
        // prints equipValues[0] and equipValues[23].
        for (int i = 0; i < this.statView.equipValues.length - 8; ++i) {
        	//判断部分是否可以隐藏
        	if((this.focus.getConfig().subtype==2||this.focus.getConfig().subtype==4)&&(i==0||(i>=2&&i<=3)||(i>=5&&i<=8))){
        		continue;
        	}
        	if(this.focus.getConfig().subtype==3&&(i==1||i==4||i==9)){
        		continue;
        	}
        	if(this.focus.getConfig().subtype==5&&(i==1||i==4)){//隐藏法术速度和命中
        		continue;
        	}
        	
    		switch (i) {
	        			case 0:
	        				esb.append("Tốc độ tấn công:");
	        				break;
	        			case 1:
	        				esb.append("Tốc độ phép:");
	        				break;
	        			case 2:
	        				esb.append("Ép vỡ:");
	        				break;
	        			case 3:
	        				esb.append("Chí mạng:");
	        				break;
	        			case 4:
	        				esb.append("Trúng đích:");
	        				break;
	        			case 5:
	        				esb.append("Xé rách:");
	        				break;
	        			case 6:
	        				esb.append("Hút HP:");
	        				break;
	        			case 7:
	        				esb.append("Hút MP:");
	        				break;
	        			case 8:
	        				esb.append("Giảm kháng vật lý của kẻ thù:");
	        				break;
	        			case 9:
	        				esb.append("Giảm kháng phép của kẻ địch:");
	        				break;
	        			case 10:
	        				esb.append("Tác dụng hồi máu:");
	        				break;
	        			case 11:
	        				esb.append("Kháng vật lý:");
	        				break;
	        			case 12:
	        				esb.append("Kháng phép:");
	        				break;
	        			case 13:
	        				esb.append("Giảm tất cả thiệt hại:");
	        				break;
	        			case 14:
	        				esb.append("Khả năng chống ép vỡ:");
	        				break;
	        			case 15:
	        				esb.append("Kháng sát thương chí mạng:");
	        				break;
	        			case 16:
	        				esb.append("Kháng sát thương phép thuật:");
	        				break;
	        			case 17:
	        				esb.append("Khả năng chống xé rách:");
	        				break;
	        			case 18:
	        				esb.append("Chống choáng:");
	        				break;
	        			case 19:
	        				esb.append("Chống đóng băng:");
	        				break;
	        			case 20:
	        				esb.append("Chống ngủ:");
	        				break;
	        			case 21:
	        				esb.append("Kháng trầm mặc:");
	        				break;
	        			case 22:
	        				esb.append("Kháng giam cầm:");
	        				break;
	        		}
    		
     	
    		// The branch chooses format and colour: rows 0 and 1 show value(+extra); row 2 shows a
    		// percentage; rows 3 to 5 show a percentage with an extra-damage percentage, e.g. row
    		// 3 uses equipValues[25].
    		if (i <= 1) {
    			esb.append(this.statView.equipValues[i]).append("(+").append(this.statView.equipValues[i + 23]).append(")");
    			result.append(TextBlock.colorText(0xffffff, esb.toString()));
    		} else if (i == 2) {//ÉP VỠ
    			esb.append(this.statView.equipValues[i]).append("%");
    			result.append(TextBlock.colorText(0xffffff, esb.toString()));
    		} else if (i <= 5) {
    			esb.append(this.statView.equipValues[i]).append("%(").append(this.statView.equipValues[i + 22]).append("% sát thương tăng thêm)");
    			result.append(TextBlock.colorText(0xffff00, esb.toString()));
    		} else if (i <= 7) {//HUT HP/MP
    			esb.append(this.statView.equipValues[i]).append("%");
    			result.append(TextBlock.colorText(0xff00ff, esb.toString()));
    		} else if (i <= 9) {
    			esb.append(this.statView.equipValues[i]);
    			result.append(TextBlock.colorText(0xffbb02, esb.toString()));
    		} else if (i == 10) {
    			esb.append("+").append(this.statView.equipValues[i]).append("%");
    			result.append(TextBlock.colorText(0xffbb02, esb.toString()));
    		} else if(i<=11){
    			// Row 11 adds the player's live physical reduction from getStats. Row 12 below
    			// prints a fixed 75 instead.
    			esb.append(this.statView.equipValues[i]).append("("+this.focus.getStats().getPhysicalReduction()+"% không bị thương)");
    			result.append(TextBlock.colorText(0x00ff00, esb.toString()));
    		} else if(i<=12){
    			esb.append(this.statView.equipValues[i]).append("(75"+"% không bị thương)");
    			result.append(TextBlock.colorText(0x00ff00, esb.toString()));
    		} else if (i <= 14) {
    			esb.append(this.statView.equipValues[i]).append("%");
    		
    			result.append(TextBlock.colorText(0x00ff00, esb.toString()));
    		} else if (i<=17) {
    			// Rows 15 to 17 pair their value with the entry 13 further on, e.g. row 15 uses
    			// equipValues[28].
    			esb.append(this.statView.equipValues[i]).append("%(").append(this.statView.equipValues[i + 13]).append("% không bị thương)");
    			result.append(TextBlock.colorText(0xffff00, esb.toString()));
    		} else {
    			esb.append(this.statView.equipValues[i]).append("%");
    			result.append(TextBlock.colorText(0xff6100, esb.toString()));
    		}
    		// Appends the separator and empties esb so the next row's label starts on a fresh
    		// buffer.
    		if(i!=this.statView.equipValues.length - 3){
    			result.append("/m");
    			esb.delete(0, esb.length());
    		}
        }

        MessageBox.getInstance().showText(result.toString());
        WidgetStack.getInstance().push(MessageBox.getInstance());
        // STATE_EQUIP_DETAIL makes onKey send the next keys to this box until it closes.
        state = STATE_EQUIP_DETAIL;
    }

    /**
     * 处理按键按下事件
     * @param key
     * @param event
     */
    private void handleButton(int key, KeyResult event) {
        // While a widget reporting type 0 is on top, code 1 pops it and every other key is
        // swallowed. This is how the text boxes pushed below get closed.
        if (WidgetStack.getInstance().getTopType() == 0) {
            if (event.code == 1) {
                WidgetStack.getInstance().pop();
            }
            return;
        }

        // Key 5 shows the summary for row 1 and otherwise the description at the cursor index.
        if (key == 5) {
            if (this.cursor == 1) {
                this.buildSummaryText(); 
                return;
            }
            MessageBox.getInstance().showText(this.descriptions[this.cursor]);
            WidgetStack.getInstance().push(MessageBox.getInstance()); 
            return;
        }

        if (key == 21) {
            if (this.cursor == 0 || this.cursor == 3 || this.cursor == 4 || this.cursor == 6) {
                // On attribute rows, the confirm dialog is skipped when the remaining count equals
                // the configured speedA value.
                if (this.statView.statValues[17] == this.focus.getConfig().speedA) {
                	return;
                }
                MessageBox.getSecondaryInstance().showConfirm("Cộng điểm theo cài đặt hiện tại không?"); 
                WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
                state = STATE_CONFIRM_RESET;
                return;
            }

            if (this.cursor == 1) {
                this.buildSummaryText();
                return;
            }

            // Threshold rows open NumberInput seeded with the current setting; the value is stored
            // in onKey's STATE_SUBVIEW branch.
            if (this.cursor == 5) {
                //HP points
                NumberInput.getInstance().open(GameSettings.getInstance().getPrimaryPoints(), 99, (byte)1); 
                WidgetStack.getInstance().push(NumberInput.getInstance()); 
                state = STATE_SUBVIEW;
                return;
            }
            if (this.cursor == 7) {
                //MP points
                NumberInput.getInstance().open(GameSettings.getInstance().getSecondaryPoints(), 99, (byte)1); 
                WidgetStack.getInstance().push(NumberInput.getInstance()); 
                state = STATE_SUBVIEW;
                return;
            }

            // Reached only when no row above matched. Values above 1 use the description one slot
            // lower.
            int cmd = this.cursor;
            StringBuffer sb = new StringBuffer();
            if (cmd <= 0) {
                sb.append(this.descriptions[cmd]);
            } else if (cmd > 1) {
                sb.append(this.descriptions[cmd - 1]);
            }
            MessageBox.getInstance().showText(sb.toString());
            WidgetStack.getInstance().push(MessageBox.getInstance());
            return;
        }

        // Key 22 resets the stored allocation setting and returns to the tab bar. allocated and
        // statValues[17] are left as they are.
        if (key == 22) {
            GameSettings.getInstance().resetAllocation();
            this.state = STATE_PRE_READY;
        } else if (key == 3) {
            if (this.cursor == 3) {
                this.cursor = 1;
            } else if (this.cursor > 0) {
                this.cursor--;
            } else {
                this.state = STATE_PRE_READY;
            }
        } else if (key == 1) {
            // Down: row 1 jumps to 3, and movement stops at row 7.
            if (this.cursor == 1) {
                this.cursor = 3;
            }
            else if (this.cursor < 7) {
                this.cursor++;
            }
        } else if (key == 0) {
            //Panel减
            if (this.cursor == 0) {
                // Returns a point to the pool only if this row has one pending, so allocated never
                // goes below zero. changed is set even when nothing moves, so a held key keeps
                // repeating harmlessly.
                this.changed = true;
                if (this.allocated[0] > 0) {
                    --this.allocated[0];
                    ++this.statView.statValues[17];
                    return;
                }
            } else if (this.cursor == 3) {
                this.changed = true;
                if (this.allocated[1] > 0) {
                    --this.allocated[1];
                    ++this.statView.statValues[17];
                    return;
                }
            } else if (this.cursor == 4) {
                this.changed = true;
                if (this.allocated[2] > 0) {
                    --this.allocated[2];
                    ++this.statView.statValues[17];
                    return;
                }
            } else if (this.cursor == 6) {
                this.changed = true;
                if (this.allocated[3] > 0) {
                    --this.allocated[3];
                    ++this.statView.statValues[17];
                    return;
                }
            } else {
                //HP points
                if (this.cursor == 5) {
                    int v = GameSettings.getInstance().getPrimaryPoints();
                    if (v > 10) {
                        GameSettings.getInstance().setPrimaryPoints(v - 10);
                    } else {
                        GameSettings.getInstance().setPrimaryPoints(0);
                    }
                } else if (this.cursor == 7) {
                    //MP points
                    int v = GameSettings.getInstance().getSecondaryPoints();
                    if (v > 10) {
                        GameSettings.getInstance().setSecondaryPoints(v - 10);
                    } else {
                        GameSettings.getInstance().setSecondaryPoints(0);
                    }
                }
            }
        } else if (key == 2) {
            //Panel增
            if (this.cursor == 0) {
                this.changed = true;
                // Takes a point from the pool only while statValues[17] is above zero, so the pool
                // never goes negative.
                if (this.statView.statValues[17] > 0) {
                    ++this.allocated[0];
                    --this.statView.statValues[17];
                    return;
                }
            } else if (this.cursor == 3) {
                this.changed = true;
                if (this.statView.statValues[17] > 0) {
                    ++this.allocated[1];
                    --this.statView.statValues[17];
                    return;
                }
            } else if (this.cursor == 4) {
                this.changed = true;
                if (this.statView.statValues[17] > 0) {
                    ++this.allocated[2];
                    --this.statView.statValues[17];
                    return;
                }
            } else if (this.cursor == 6) {
                this.changed = true;
                if (this.statView.statValues[17] > 0) {
                    ++this.allocated[3];
                    --this.statView.statValues[17];
                    return;
                }
            } else {
                //HP points
                if (this.cursor == 5) {
                    int v = GameSettings.getInstance().getPrimaryPoints();
                    // Thresholds step up by 10 and cap at 100: 85 becomes 95, and 95 becomes 100.
                    if (v < 90) {
                        GameSettings.getInstance().setPrimaryPoints(v + 10);
                    } else {
                        GameSettings.getInstance().setPrimaryPoints(100);
                    }
                } else if (this.cursor == 7) {
                    //MP points
                    int v = GameSettings.getInstance().getSecondaryPoints();
                    if (v < 90) {
                        GameSettings.getInstance().setSecondaryPoints(v + 10);
                    } else {
                        GameSettings.getInstance().setSecondaryPoints(100);
                    }
                }
            }
        }
    }

    /**
     * 绘制主界面 Paint
     */
    public final void paint(Graphics g) {
        Graphics g2 = g;
        int baseX = 0;
        int arrowY = 0;
        g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        
        // The tabs are drawn highlighted only while focus is on the tab bar.
        UiRenderer.drawTabs(g2, state == STATE_PRE_READY); 
        
        g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        
        String nameStr = this.focus.getConfig().name;  // 获取主角名字
        byte job = this.focus.getConfig().subtype;     // 获取主角职业
        
        //外框
        UiRenderer.drawNinePatch(g2, 8, 25, GameConfig.screenWidth - 15, 262); 
        GameUtil.fillColoredRect(g2, 9, 26, GameConfig.screenWidth - 17, 43, 0x19201d);
        
        UiRenderer.drawNinePatch(g2, 8, 25, GameConfig.screenWidth - 15, 45);//最上面信息栏
        //分隔线
        g2.setColor(0x131914);
        g2.drawLine(12, 111, GameConfig.screenWidth - 19, 111);
        g2.drawLine(12, 166, GameConfig.screenWidth - 19, 166);
        g2.drawLine(12, 223, GameConfig.screenWidth - 19, 223);
        // Level -1 draws only the name, centred at x 88 with Graphics TOP|HCENTER. Otherwise the
        // name is right-aligned to x 88 with TOP|RIGHT and the guild title starts there with
        // TOP|LEFT.
        if (PacketDispatcher.getGuildHandler().level == -1) {
	        GameUtil.drawStringColored(g2, nameStr, 88, 62 - Fonts.lineHeight, 17,CharacterData.getRankColor(job)); 
        } else{
        	GameUtil.drawStringColored(g2, nameStr, 88, 62 - Fonts.lineHeight, 24,CharacterData.getRankColor(job));
        	g2.setColor(0x3366ff);
        	StringBuffer title = new StringBuffer();
        	title.append(new StringBuffer("[公会:").append(PacketDispatcher.getGuildHandler().guildName).append("]").toString());
        	g2.drawString(title.toString(), 88, 62 - Fonts.lineHeight,
					20);
        }
        
        
        g2.setColor(0x232d28);  // 设置背景色
        g2.fillRect(61, 75, 55, 19);
        g2.fillRect(61, 115, 55, 19);
        g2.fillRect(61, 175, 55, 19);
        g2.fillRect(61, 197, 55, 19);
        g2.setColor(  0xc0b8ac  );
        g2.drawRect(61, 75, 55, 19);
        g2.drawRect(61, 115, 55, 19);
        g2.drawRect(61, 175, 55, 19);
        g2.drawRect(61, 197, 55, 19);
        
        //力量
        GraphicsUtil.drawFontChar(g2, 1, 66, 79);
        // Shows base plus pending, so each box previews the value before it is confirmed; the same
        // pairing from the allocated comment is used for all four boxes.
        UiRenderer.drawNumberRight(g2, 0, statView.statValues[7]+allocated[0], 113, 81);
        //敏捷
        GraphicsUtil.drawFontChar(g2, 0, 66, 119);
        UiRenderer.drawNumberRight(g2, 0, statView.statValues[8]+allocated[1], 113, 121);
        //体质
        GraphicsUtil.drawFontChar(g2, 6, 66, 179);
        UiRenderer.drawNumberRight(g2, 0, statView.statValues[10]+allocated[2], 113, 181);
        //精力
        GraphicsUtil.drawFontChar(g2, 7, 66, 201);
        UiRenderer.drawNumberRight(g2, 0, statView.statValues[9]+allocated[3], 113, 203);
        //职业
        if(focus.getConfig().isActive()){
        	GraphicsUtil.drawRaceIconZt(g2, this.focus.getConfig().count, 231, 35, 20);
        }else{
        	GraphicsUtil.drawTypeIcon(g2, job, 231, 35, 20);
        }
        // drawNumber returns the x after the last digit, and glyph 18 is drawn one pixel past it.
        GraphicsUtil.drawFontChar(g2, 18, 1+UiRenderer.drawNumber(g2, 0, this.statView.statValues[1], 305, 37), 35);
        GraphicsUtil.drawFontChar(g2, 11, 231, 52);
        UiRenderer.drawDecimal(g2, 0, this.statView.statValues[2], this.statView.statValues[3],
				305, 54, 0xffffff);
        GraphicsUtil.drawFontChar(g2, 12, 181, 76);
        // A style value of 0 or 1 draws the range in digit style 0, and any larger value uses
        // value - 1. bottomY is set from the drawn width plus 7.
        if (this.statView.statValues[20]==0||this.statView.statValues[20]==1) {
			this.bottomY = 7 + UiRenderer.drawNumberRange(g2, 0,
					this.statView.statValues[18],
					this.statView.statValues[19],
					223, 78);
		} else {
			this.bottomY = 7 + UiRenderer.drawNumberRange(g2, this.statView.statValues[20] - 1,
					this.statView.statValues[18],
					this.statView.statValues[19],
					223, 78);
		}
        
        

        GraphicsUtil.drawFontChar(g2, 19, 181, 93);
        GraphicsUtil.drawFontChar(g2, 13, 181, 133);
        UiRenderer.drawNumber(g2, 0, this.statView.statValues[4], 223, 135);
        GraphicsUtil.drawFontChar(g2, 8, 181, 118);
        UiRenderer.drawNumber(g2, 0, this.statView.statValues[5], 223, 120);
        GraphicsUtil.drawFontChar(g2, 9, 181, 148);
        GraphicsUtil.drawDigitAdvanceTiny(g2, 0, UiRenderer.drawNumber(g2, 0, this.statView.statValues[6], 223, 150), 150);
        //绘制Hp血条Mp蓝条
        g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        int maxHP = statView.statValues[15];
        int maxMP = statView.statValues[16];
        // Clamps the player's stored HP and MP to the maxima in statValues[15] and [16]. This
        // changes the player state during painting.
        if(focus.getCurrentHp()>maxHP){
        	focus.setCurrentHp(maxHP);
        }
        if(focus.getCurrentMp()>maxMP){
        	focus.setCurrentMp(maxMP);
        }
        int nowHP = focus.getCurrentHp();
        if(nowHP<0){
        	nowHP = 0;
        }
        int nowMP = focus.getMp();
        if(nowMP<0){
        	nowMP = 0;
        }
        GameController.drawHealthBar(g2, 181, 185, 100, nowHP, maxHP, true, true);
        // The threshold marker sits at 181 plus the setting on a 100-pixel bar, so 30 puts it at x
        // 211.
        drawArrow(g2, 0, 181+GameSettings.getInstance().getPrimaryPoints(), 185);
        GameController.drawManaBar(g2, 181, 207, 100, nowMP, maxMP, true, true);
        drawArrow(g2, 1, 181+GameSettings.getInstance().getSecondaryPoints(), 207);
        
        // Centres "now/max" in the 100-pixel bar at 7 pixels per character, counting the slash.
        // For 120/250 the width is 7 characters, or 49 pixels, so x = (100-49)/2 + 181 = 206.
        int width = Fonts.digitCount(nowHP)+Fonts.digitCount(statView.statValues[15])+1;
        int x = (100-width*7)/2+181;
        UiRenderer.drawNumberRangeAlt(g2,
        		0,
        		nowHP,
				statView.statValues[15],
				x,
				175);	
        width = Fonts.digitCount(nowMP)+Fonts.digitCount(statView.statValues[16])+1;
        x = (100-width*7)/2+181;
        UiRenderer.drawNumberRangeAlt(g2,
				0,
				nowMP,
				statView.statValues[16],
				x,
				197);
        g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        GraphicsUtil.drawFontChar(g2, 5, 181, 231);
        UiRenderer.drawNumberRight(g2, 0, statView.statValues[11], 231, 233);
        GraphicsUtil.drawFontChar(g2, 3, 238, 231);
        UiRenderer.drawNumberRight(g2, 0, statView.statValues[12], 280, 233);
        GraphicsUtil.drawFontChar(g2, 2,181,248);
        UiRenderer.drawNumberRight(g2, 0, statView.statValues[13],231,250);
        GraphicsUtil.drawFontChar(g2, 4, 238, 248);
        UiRenderer.drawNumberRight(g2, 0, statView.statValues[14], 280, 250);
        g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        g2.setColor(0x232d28);
        g2.fillRect(  61,  238, 54, 32);
        g2.setColor(  0xc0b8ac  );
        g2.drawRect(  61,  238, 54, 32);
        g2.setColor(0x19201d);
        g2.drawLine(70,  238,  68 , 238);
        GraphicsUtil.drawFontChar(g2, 10, 71, 234);
        //剩余属性点
        width = Fonts.digitCount(this.statView.statValues[17]);
        // Centres the remaining count in the 54-pixel box that starts at x 60. Two digits make 14
        // pixels, so x = 20 + 60 = 80.
        x = (54-width*7)/2+22+38;
        UiRenderer.drawNumber(g2, 0, this.statView.statValues[17], x, 254);
        g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        GraphicsUtil.drawClipBox(g2, 181, 266, 0, 74, 71, 11);
        UiRenderer.drawMessage(g);
        //游标与箭头动画
        if (this.state != STATE_PRE_READY) {
            if (this.cursor == 0) {
                baseX = 50; 
                arrowY = 81;
                // 箭头属性
                this.bottomY = 121;
            } else if (this.cursor == 3) {
                baseX = 50; 
                arrowY = 119;
                this.bottomY = 121;
            } else if (this.cursor == 4) {
                baseX = 50; 
                arrowY = 179;
                this.bottomY = 121;
            } else if (this.cursor == 6) {
                baseX = 50; 
                arrowY = 200;
                this.bottomY = 121;
            } else if (this.cursor == 1) {
                baseX = 171; 
                arrowY = 78;
            } else if (this.cursor == 5) {
                baseX = 171; 
                arrowY = 183;
                this.bottomY = 288;
            } else if (this.cursor == 7) {
                baseX = 171; 
                arrowY = 205;
                this.bottomY = 288;
            } else if (this.cursor == 2 || this.cursor == 8) {
                // 弹出详情时只绘制组件栈
            	iconIndex =0;
            	WidgetStack.getInstance().paintAll(g);
            	return;
            }

            // The two arrows move in opposite directions by animTick.
            GraphicsUtil.drawTooltipArrow(g2, 2, baseX - GraphicsUtil.animTick, arrowY);
            GraphicsUtil.drawTooltipArrow(g2, 3, this.bottomY + GraphicsUtil.animTick, arrowY);

            g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
            // animState counts frames up to animIndex, then flips the sign of animDirty. animTick
            // therefore swings back and forth instead of drifting.
            ++GraphicsUtil.animState;
            if (GraphicsUtil.animState == GraphicsUtil.animIndex) {
                GraphicsUtil.animDirty = (byte)(-GraphicsUtil.animDirty);
                GraphicsUtil.animState = 0; 
            }
            GraphicsUtil.animTick += GraphicsUtil.animDirty;
        }
        // Resets the skill-slot scan before paintAll so the list rows start from slot 0.
        iconIndex = 0;
        WidgetStack.getInstance().paintAll(g);
    }

    /**
     * 绘制箭头 Draw arrow
     * @param g
     * @param index
     * @param x
     * @param y
     */
    private static void drawArrow(Graphics g, int index, int x, int y) {

		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);

		// Each pass draws dots at column x on rows y and y+8 and a line one column right from y+1
		// to y+7, then moves right. The result is five columns wide and nine tall, going from the
		// index colour on the left to 0xffc600 in the rightmost line.
		int color = (index == 0) ? 0x3d0000 : 0x010642;
		for (int i = 0; i < 4; ++i) {
			if (i < 2) {
				g.setColor(color);
			} else if (i == 2) {
				g.setColor(0xaa5604);
			} else {
				g.setColor(0xffc600);
			}

			g.drawLine(x, y, x, y);
			g.drawLine(x + 1, y + 1, x + 1, y + 7);
			g.drawLine(x, y + 8, x, y + 8);
			++x;
		}
	}
    
    public final void paintRow(Graphics g, int rowIndex, int x, int y) {
        int itemIndex;
        Countdown item;
        // Rows are drawn only while cursor is 2, i.e. while the skill list opened by key 11 is
        // showing.
        if (this.cursor == 2) {
            g.setColor(0xffffff);
            x += 5;
            int frame = rowIndex;
            item = null;
            // 找到下一个已装备的技能
            while (item == null && iconIndex < 6) {
                item = SkillBar.getInstance().getEquipped(iconIndex);
            	iconIndex++;
            }
            if (item != null) {
                g.drawImage(SkillBar.getInstance().getSmallIcon(iconIndex - 1), x + 2, y + Fonts.lineHeight / 2  - 8, 20);
                int codeIndex = SkillTable.getInstance().indexOf(item.owner.kind);
                g.drawString(SkillTable.getInstance().names[codeIndex], x + 23, y, 20);
            }
            // Each list row owns three stat entries: a value, a second value and a digit style.
            // Row 0 uses 42, 43 and 44.
            itemIndex = 42 + frame * 3;
            x = x + 5 * Fonts.charWidth + 16;
            int y2 = y + Fonts.lineHeight / 2 - 5;
            // For skills whose first list kind is 3, the row reads as a per-second amount followed
            // by a duration, with the same 0/1 style rule as the attack range in paint.
            if (item.owner.listKinds.length > 0 && item.owner.listKinds[0] == 3) {
                if (statView.statValues[itemIndex] > 0) {
                	int indexWidth;
                	if(statView.statValues[itemIndex+2]==0||statView.statValues[itemIndex+2]==1){
                		indexWidth = UiRenderer.drawNumber(g, 0, statView.statValues[itemIndex], x, y2);
                	}else{
                		indexWidth = UiRenderer.drawNumber(g, statView.statValues[ itemIndex + 2]-1, statView.statValues[itemIndex], x, y2);
                	}
                	int indexWidth2;
                	if(statView.statValues[itemIndex+2]==0||statView.statValues[itemIndex+2]==1){
                		indexWidth2 = GraphicsUtil.drawDigitAdvanceWide(g, 0, indexWidth, y2);
                	}else{
                		indexWidth2 = GraphicsUtil.drawDigitAdvanceWide(g, statView.statValues[ itemIndex + 2]-1, indexWidth, y2);
                	}
                	g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
                	g.setColor(0x27eb47);
                	g.drawString("Thứ hai,", indexWidth2, y, 20);
                	int indexWidth3 = indexWidth2+2*Fonts.charWidth;
                	g.drawString("tiếp tục", indexWidth3, y, 20);
                	int indexWidth4 = indexWidth3+2*Fonts.charWidth;
                	int indexWidth5 = UiRenderer.drawNumber(g, (statView.statValues[itemIndex+2]==0||statView.statValues[itemIndex+2]==1) ? 0 : statView.statValues[ itemIndex + 2]-1, statView.statValues[itemIndex+1], indexWidth4, y2);
                	
                	g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
                	g.setColor(0x27eb47);
                	g.drawString("Thứ hai", indexWidth5+1, y, 20);
                }
            } else {
                // Other skills show the value, a separator glyph and the second value, spaced by
                // digitSize[0] on both sides of the glyph.
                if (this.statView.statValues[itemIndex] > 0) {
                	int indexWidth;
                	if(statView.statValues[itemIndex+2]==0||statView.statValues[itemIndex+2]==1){
                		indexWidth = UiRenderer.drawNumber(g, 0, statView.statValues[itemIndex], x, y2);
                	}else{
                		indexWidth = UiRenderer.drawNumber(g, statView.statValues[ itemIndex + 2]-1, statView.statValues[itemIndex], x, y2);
                	}
                    int xx2 = indexWidth + GraphicsUtil.digitSize[0] ;
                    if(statView.statValues[itemIndex+2]==0||statView.statValues[itemIndex+2]==1){
                    	xx2 = GraphicsUtil.drawDigitAdvance(g, 0, xx2, y2);
                	}else{
                		xx2 = GraphicsUtil.drawDigitAdvance(g, statView.statValues[ itemIndex + 2]-1, xx2, y2);
                	}
                    xx2 += GraphicsUtil.digitSize[0]	;
                    if(statView.statValues[itemIndex+2]==0||statView.statValues[itemIndex+2]==1){
                    	 UiRenderer.drawNumber(g, 0, statView.statValues[itemIndex + 1], xx2, y2);
                	}else{
                		 UiRenderer.drawNumber(g, statView.statValues[ itemIndex + 2]-1, statView.statValues[itemIndex + 1], xx2, y2);
                	}
                    
                }
            }
        }
    }
}
