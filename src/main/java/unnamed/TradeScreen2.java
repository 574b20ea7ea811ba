/*
 * Runs an NPC trade scene in five modes picked by kind: buying from a merchant list (0), selling
 * from the bag (1), buying from an offer list with prices split into coin units (2), and buying
 * entries back from a list shown on page 0 or 1 (3 and 4). init sends a request for the list and
 * sets state 100. update checks the flags the NPC service handler sets on a reply, and once the
 * list arrives it calls onLeave to build the list widget. onKey then walks the state codes,
 * pushing number inputs and confirm boxes onto the shared WidgetStack and sending the trade
 * request. paint and the paintRow callback draw each mode, and tab keys change kind and re-run
 * init.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * State codes used throughout: 100 waiting for the list, 101 picking a row, 102 list idle with
 * keys going to UiRenderer.keyAction, 103 showing a result, 104 confirming a trade, 106 waiting
 * for the trade reply, 110 confirming a bulk sale, and 113 showing an error that closes the scene
 * on any confirm or cancel.
 */
public final class TradeScreen2 extends Scene implements RowPainter, ItemFilter
{

	/**
	 * Only kinds 0 to 4 are handled anywhere; onKey rewrites kind when the player switches tabs
	 * and then calls init again.
	 */
	public TradeScreen2(byte kind)
	{
		this.kind = kind;
	}

	/**
	 * Called again by onKey after kind changes, so each branch resets the list fields that later
	 * code tests against null.
	 */
	public final void init()
	{
		if (this.kind == 0)
		{
			// Clearing the stack drops widgets left by the previous kind before the new list is
			// pushed.
			WidgetStack.getInstance().clear();
			UiRenderer.setData(sceneMusicA);
			this.itemList = null;
			// menuItems and menuList are only painted while state is 100, as an empty placeholder
			// under the loading indicator.
			this.menuItems = new ItemList((short) 42);
			this.menuList = new ItemScreen(this.menuItems, true);
			// The flag is cleared before the request goes out so that update, polling in state
			// 100, reacts to the reply to this request and not to an earlier one.
			PacketDispatcher.getNpcServiceHandler().unitLoaded = false;
			Connection2 handler = PacketDispatcher.getNpcServiceHandler();
			byte posX = Scene.context.getGroupId();
			byte posY = Scene.context.getSlotId();
			// request the goods list from the server
			ReaderState request;
			(request = new ReaderState()).setIndex(1280);
			// Payload of message 1280: two zero bytes, then the context's group id and slot id.
			request.writeBytes(new byte[2]);
			request.writeByte(posX);
			request.writeByte(posY);
			handler.writeTo(request);
			// State 100 makes update poll unitLoaded and makes paint show the loading indicator.
			this.state = 100;
		}
		else if (this.kind == 1)
		{
			UiRenderer.setData(sceneMusicB);
			UiRenderer.setPageIndex(0);
			// filter calls matches on this scene, which accepts every view, so inventory ends up
			// holding every item the bag's filter passes on.
			this.inventory = BagScreen.getInstance().filter(this);
			// The grid is sized to the bag capacity and starts with selection off; selection is
			// turned on only when a list tab is picked in state 102.
			this.tradeGrid = new ItemListView(this.inventory, true, BagScreen.getInstance().getCapacity(), (byte) 0, true);
			this.tradeGrid.setRowPainter(this);
			this.tradeGrid.setSelectionActive(false);
			WidgetStack.getInstance().push(this.tradeGrid);
			// The hint joins GameConfig key labels with fixed phrases and is handed to
			// UiRenderer.showMessage; paint draws it through drawMessage for kind 1 only.
			StringBuffer hint = new StringBuffer();
			hint.append("theo");
			hint.append(GameConfig.digitOneLabel);
			hint.append("B\u00e1n nhanh, nh\u1ea5n");
			hint.append(GameConfig.zeroKeyLabel);
			hint.append("Ch\u1ecdn, nh\u1ea5n");
			hint.append(GameConfig.digitSevenLabel)
					.append("B\u00e1n thi\u1ebft b\u1ecb th\u00f4ng th\u01b0\u1eddng ch\u1ec9 b\u1eb1ng m\u1ed9t c\u00fa nh\u1ea5p chu\u1ed9t,");
			hint.append("theo");
			hint.append(GameConfig.digitEightLabel)
					.append("B\u00e1n thi\u1ebft b\u1ecb ma thu\u1eadt ch\u1ec9 b\u1eb1ng m\u1ed9t c\u00fa nh\u1ea5p chu\u1ed9t,");
			hint.append("theo");
			hint.append(GameConfig.digitNineLabel)
					.append("B\u00e1n thi\u1ebft b\u1ecb qu\u00fd hi\u1ebfm ch\u1ec9 b\u1eb1ng m\u1ed9t c\u00fa nh\u1ea5p chu\u1ed9t,");
			UiRenderer.showMessage(hint.toString());
			// Selling needs no list from the server, so kind 1 skips state 100 and goes straight
			// to 102.
			this.state = 102;
		}
		else if (this.kind == 2)
		{
			WidgetStack.getInstance().clear();
			this.itemList = null;
			// offerLoaded is cleared before message 1328, whose payload is just the group id and
			// slot id.
			this.player.offerLoaded = false;
			Connection2 handler = this.player;
			byte posX = Scene.context.getGroupId();
			byte posY = Scene.context.getSlotId();
			ReaderState request;
			(request = new ReaderState()).setIndex(1328);
			request.writeByte(posX);
			request.writeByte(posY);
			handler.writeTo(request);
			this.state = 100;
		}
		else if (this.kind == 3 || this.kind == 4)
		{
			WidgetStack.getInstance().clear();
			this.itemList = null;
			// Kinds 3 and 4 send the same message 1376; they differ only in the UiRenderer data
			// and page index that onLeave picks.
			this.player.rewardLoaded = false;
			Connection2 handler = this.player;
			byte posX = Scene.context.getGroupId();
			byte posY = Scene.context.getSlotId();
			ReaderState request;
			(request = new ReaderState()).setIndex(1376);
			request.writeByte(posX);
			request.writeByte(posY);
			handler.writeTo(request);
			this.state = 100;
		}
	}

	/**
	 * Builds the list widget from data the handler has received; update calls it once the list has
	 * loaded, and kind 2 also calls it after a purchase reply. When state is 101 or 103 it only
	 * re-applies the kind's UiRenderer data and page.
	 */
	public final void onLeave()
	{
		if (this.kind == 0 || this.kind == 1)
		{
			if (this.state != 101 && this.state != 103)
			{
				// unitStatus 0 means the list is available; 1 and 2 show a fixed error and move to
				// 113, where the next confirm or cancel closes the scene. Any other value changes
				// nothing here.
				if (this.player.unitStatus == 0)
				{
					if (this.kind == 0)
					{
						UiRenderer.setData(sceneMusicA);
					}
					else if (this.kind == 1)
					{
						UiRenderer.setData(sceneMusicB);
					}

					// unitSlot is shown divided by ten: 85 shows 8.5 through float division, while
					// 80 takes the integer branch and shows 8 rather than 8.0. A value of 100 or
					// more shows the fixed text with no figure.
					this.infoBox = new TextPanel(25);
					if (this.player.unitSlot < 100)
					{
						if (this.player.unitSlot % 10 > 0)
						{
							this.infoBox.setText(TextBlock.colorText(65280,
									(new StringBuffer()).append("Gi\u1ea3m gi\u00e1 hi\u1ec7n t\u1ea1i:")
											.append(this.player.unitSlot / 10.0F).append("n\u1ebfp g\u1ea5p").toString()));
						}
						else
						{
							this.infoBox.setText(TextBlock.colorText(65280,
									(new StringBuffer()).append("Gi\u1ea3m gi\u00e1 hi\u1ec7n t\u1ea1i:")
											.append(this.player.unitSlot / 10).append("n\u1ebfp g\u1ea5p").toString()));
						}
					}
					else
					{
						this.infoBox.setText(TextBlock.colorText(65280, "Gi\u1ea3m gi\u00e1 hi\u1ec7n t\u1ea1i: Kh\u00f4ng c\u00f3"));
					}

					this.inventory = PacketDispatcher.getNpcServiceHandler().unitInfo;
					// The existing ItemScreen is kept if there is one; init sets itemList to null
					// for kind 0, so every load there builds a new one.
					if (this.itemList == null)
					{
						this.itemList = new ItemScreen(this.inventory, true);
					}

					// This scene paints each row through paintRow, so prices come from the handler
					// arrays, and selection stays off until state 102 turns it on.
					this.itemList.setRowPainter(this);
					this.itemList.setSelectionActive(false);
					WidgetStack.getInstance().push(this.itemList);
					this.state = 102;
				}
				else if (this.player.unitStatus == 1)
				{
					MessageBox.getInstance().showText("Kh\u00f4ng c\u00f3 NPC t\u1ea1i v\u1ecb tr\u00ed n\u00e0y");
					this.state = 113;
				}
				else if (this.player.unitStatus == 2)
				{
					MessageBox.getInstance().showText("NPC n\u00e0y kh\u00f4ng ph\u1ea3i l\u00e0 th\u01b0\u01a1ng gia");
					this.state = 113;
				}
			}
			else if (this.kind == 0)
			{
				UiRenderer.setData(sceneMusicA);
			}
			else if (this.kind == 1)
			{
				UiRenderer.setData(sceneMusicB);
			}
		}
		else if (this.kind == 2)
		{
			if (this.state != 101 && this.state != 103)
			{
				if (this.player.offerCount == 0)
				{
					UiRenderer.setData(waitMusic);
					this.inventory = this.player.offerUnit;

					// Every view's item has its slot byte set to 0 before the list is shown; the
					// loop runs up to getCapacity, not getCount.
					for (int index = 0; index < this.inventory.getCapacity(); ++index)
					{
						this.inventory.get(index).item.setSlot((byte) 0);
					}

					this.itemList = new ItemScreen(this.inventory, true);
					this.itemList.setRowPainter(this);
					this.itemList.setSelectionActive(false);
					// The widget on top is popped before the new list is pushed, so when this runs
					// again after a purchase reply the previous list is replaced instead of
					// stacked.
					WidgetStack.getInstance().pop();
					WidgetStack.getInstance().push(this.itemList);
					this.state = 102;
				}
				else if (this.player.offerCount > 0)
				{
					// A positive offerCount is treated as a refusal, and the handler's offerText
					// is shown as the error.
					MessageBox.getInstance().showText(this.player.offerText);
					this.state = 113;
				}
			}
			else
			{
				UiRenderer.setData(waitMusic);
			}
		}
		else if (this.kind == 3 || this.kind == 4)
		{
			if (this.state != 101 && this.state != 103)
			{
				// Kind 3 uses merchantMusicA with page 0 and kind 4 uses merchantMusicB with page
				// 1; the else branch for states 101 and 103 repeats the same choice.
				if (this.player.rewardStatus == 0)
				{
					if (this.kind == 3)
					{
						UiRenderer.setData(merchantMusicA);
						UiRenderer.setPageIndex(0);
					}
					else
					{
						UiRenderer.setData(merchantMusicB);
						UiRenderer.setPageIndex(1);
					}

					this.inventory = this.player.rewardUnit;
					this.itemList = new ItemScreen(this.inventory, true);
					this.itemList.setRowPainter(this);
					this.itemList.setSelectionActive(false);
					WidgetStack.getInstance().pop();
					WidgetStack.getInstance().push(this.itemList);
					this.state = 102;
				}
				else if (this.player.rewardStatus > 0)
				{
					MessageBox.getInstance().showText(this.player.rewardText);
					this.state = 113;
				}
			}
			else if (this.kind == 3)
			{
				UiRenderer.setData(merchantMusicA);
				UiRenderer.setPageIndex(0);
			}
			else
			{
				UiRenderer.setData(merchantMusicB);
				UiRenderer.setPageIndex(1);
			}
		}
	}

	/**
	 * Draws in layers: background and tabs first, then the WidgetStack, then any overlay, so the
	 * result box or the loading indicator ends up on top.
	 */
	public final void paint(Graphics graphics)
	{
		if (this.kind == 1)
		{
			// Tabs are drawn highlighted only in state 102. Kind 1 never paints the scene's own
			// messageBox, because its results go through MessageBox.getInstance pushed onto the
			// stack.
			UiRenderer.drawTabs(graphics, this.state == 102);
			GameUtil.drawHeader(graphics);
			UiRenderer.drawMessage(graphics);
			WidgetStack.getInstance().paintAll(graphics);
		}
		else if (this.kind == 0)
		{
			// In state 113 the shared MessageBox is the only thing drawn.
			if (this.state == 113)
			{
				MessageBox.getInstance().paint(graphics);
			}
			else
			{
				// While the list loads, the empty placeholder menuList is drawn under the loading
				// indicator.
				if (this.state == 100)
				{
					UiRenderer.drawTabs(graphics, false);
					UiRenderer.drawMenuHint(graphics);
					this.menuList.paint(graphics);
					UiRenderer.drawLoading(graphics);
				}
				else
				{
					this.drawWorld(graphics);
				}

				WidgetStack.getInstance().paintAll(graphics);
				// The early return skips the loading indicator in every state except 106; state
				// 103 adds the scene's messageBox above the stack.
				if (this.state != 106)
				{
					if (this.state == 103)
					{
						this.messageBox.paint(graphics);
					}

					return;
				}

				UiRenderer.drawLoading(graphics);
			}
		}
		else if (this.kind == 2)
		{
			if (this.state == 113)
			{
				MessageBox.getInstance().paint(graphics);
			}
			else
			{
				// In state 100 the background is skipped, and only the stack and the loading
				// indicator are drawn.
				if (this.state != 100)
				{
					this.drawWorld(graphics);
					UiRenderer.drawMenuHint(graphics);
				}

				WidgetStack.getInstance().paintAll(graphics);
				if (this.state == 103)
				{
					this.messageBox.paint(graphics);
				}

				if (this.state == 100 || this.state == 106)
				{
					UiRenderer.drawLoading(graphics);
				}
			}
		}
		else if (this.kind == 3 || this.kind == 4)
		{
			if (this.state == 113)
			{
				MessageBox.getInstance().paint(graphics);
			}
			else
			{
				if (this.state != 100)
				{
					this.drawWorld(graphics);
					UiRenderer.drawMenuHint(graphics);
				}

				WidgetStack.getInstance().paintAll(graphics);
				if (this.state == 103)
				{
					this.messageBox.paint(graphics);
				}

				if (this.state == 100 || this.state == 106)
				{
					UiRenderer.drawLoading(graphics);
				}
			}
		}
	}

	/**
	 * Accepts every view, so BagScreen.filter in init keeps the whole bag.
	 */
	public final boolean matches(ItemView view)
	{
		return true;
	}

	/**
	 * Routes each key by kind and then by state. In the branches below, a widget result code of 0
	 * moves forward and code 1 moves back; value carries the chosen number or the tab id.
	 */
	public final void onKey(int key)
	{
		KeyResult result;
		int code;
		if (this.kind == 1)
		{
			// Kind 1 forwards the key to the stack in every state, so the grid, boxes and number
			// input have already seen it before the state checks read topResult.
			KeyResult topResult = WidgetStack.getInstance().dispatchKey(key);
			if (this.state == 101)
			{
				// In this state, top type 5 is the NumberInput that sellItem pushes, and type 1 is
				// the detail box pushed further down.
				if (WidgetStack.getInstance().getTopType() == 5)
				{
					if (topResult.code == 0)
					{
						WidgetStack.getInstance().pop();
						// The chosen amount is cast to a byte, so values above 127 wrap. A nonzero
						// amount makes sellItem go straight to the confirm box; 0 makes it open
						// the number input again for a stackable item.
						this.quantity = (byte) topResult.value;
						this.sellItem((byte) topResult.value);
					}
					else if (topResult.code == 1)
					{
						WidgetStack.getInstance().pop();
						this.state = 101;
					}
				}
				else if (WidgetStack.getInstance().getTopType() == 1)
				{
					if (topResult.code == 0)
					{
						WidgetStack.getInstance().pop();
						// Confirming the detail box calls sellItem with 0: a stackable item then
						// asks for an amount, and any other item goes to the sale confirm with
						// quantity 1.
						this.sellItem((byte) 0);
					}
					else if (topResult.code == 1)
					{
						WidgetStack.getInstance().pop();
					}
				}
				else if (topResult.code == 0)
				{
					// Code 0 from the grid shows the tooltip of the row under the cursor in the
					// secondary box, which becomes top type 1 for the next key.
					ItemView view = this.inventory.get(this.tradeGrid.getSelectedIndex());
					MessageBox detailBox = MessageBox.getSecondaryInstance();
					detailBox.showConfirmStyled(view.item.getTooltip().toString(), (byte) 1);
					WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
				}
				else if (topResult.code == 1)
				{
					this.tradeGrid.setSelectionActive(false);
					this.state = 102;
				}
				else
				{
					// Keys 7 and 9, and a TouchInput.getHeadY() of 56, each ask to sell a whole
					// class of items at once. They record action 7, 8 or 9 in pendingAction so the
					// 110 branch and update know which was asked. None of them runs while the grid
					// is locked.
					if (key == 7 && !this.tradeGrid.isLocked())
					{
						MessageBox.getSecondaryInstance()
								.showConfirm(
										"B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n b\u00e1n t\u1ea5t c\u1ea3 c\u00e1c thi\u1ebft b\u1ecb th\u00f4ng d\u1ee5ng (m\u00e0u tr\u1eafng) ch\u1ec9 b\u1eb1ng m\u1ed9t c\u00fa nh\u1ea5p chu\u1ed9t? (Nh\u1ea5n ph\u00edm s\u1ed1 5 \u0111\u1ec3 x\u00e1c nh\u1eadn)");
						WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
						this.pendingAction = 7;
						this.state = 110;
					}
					else if (TouchInput.getHeadY() == 56 && !this.tradeGrid.isLocked())
					{
						MessageBox.getSecondaryInstance()
								.showConfirm(
										"B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n b\u00e1n t\u1ea5t c\u1ea3 <COL=0x99CCFF|Trang b\u1ecb ma thu\u1eadt (Xanh)> ch\u1ec9 b\u1eb1ng m\u1ed9t c\u00fa nh\u1ea5p chu\u1ed9t kh\u00f4ng? (Nh\u1ea5n ph\u00edm s\u1ed1 5 \u0111\u1ec3 x\u00e1c nh\u1eadn)");
						WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
						this.pendingAction = 8;
						this.state = 110;
					}
					else if (key == 9 && !this.tradeGrid.isLocked())
					{
						MessageBox.getSecondaryInstance()
								.showConfirm(
										"B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n b\u00e1n t\u1ea5t c\u1ea3 <COL=0xfcfc8d|Trang b\u1ecb hi\u1ebfm (V\u00e0ng)> ch\u1ec9 b\u1eb1ng m\u1ed9t c\u00fa nh\u1ea5p chu\u1ed9t kh\u00f4ng? (Nh\u1ea5n ph\u00edm s\u1ed1 5 \u0111\u1ec3 x\u00e1c nh\u1eadn)");
						WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
						this.pendingAction = 9;
						this.state = 110;
					}
					else if (key == 6 && !this.tradeGrid.isLocked())
					{
						// Key 6 sells every row whose mark is 1, or the row under the cursor if
						// none is marked.
						this.selectedCount = 0;

						for (int index = 0; index < this.tradeGrid.getMarks().length; ++index)
						{
							if (this.tradeGrid.getMarks()[index] == 1)
							{
								++this.selectedCount;
							}
						}

						if (this.selectedCount == 0)
						{
							// nothing marked: sell the item under the cursor
							ItemView view = this.inventory.get(this.tradeGrid.getSelectedIndex());
							// A LoadingScreen is pushed and upgradeLoaded is cleared, so update's
							// 106 branch waits for this reply and later pops the LoadingScreen.
							WidgetStack.getInstance().push(new LoadingScreen());
							PacketDispatcher.getNpcServiceHandler().upgradeLoaded = false;
							Player2 slot = Scene.context;
							short[] ids = new short[1];
							ids[0] = view.item.getId();
							this.selectedItemIds = ids;
							// The byte sent with each id is the amount update later passes to
							// reduceById. Here it is the view's getTier(); in state 104 it is the
							// chosen quantity.
							this.selectedItemSlots = new byte[]
									{view.getTier()};
							PacketDispatcher.getNpcServiceHandler().sendUnitBin3(slot.getGroupId(), slot.getSlotId(), (short) 1, this.selectedItemIds,
									this.selectedItemSlots);
							this.state = 106;
						}
						else
						{
							// The new byte array starts all zero, and an entry counts as free
							// while its slot byte is still 0, so marked rows fill entries in grid
							// order. Example: marks {0,1,0,1} give selectedCount 2; row 1 fills
							// entry 0 and row 3 fills entry 1.
							this.selectedItemIds = new short[this.selectedCount];
							this.selectedItemSlots = new byte[this.selectedCount];

							for (int index = 0; index < this.tradeGrid.getMarks().length; ++index)
							{
								if (this.tradeGrid.getMarks()[index] == 1)
								{
									for (int entry = 0; entry < this.selectedItemIds.length; ++entry)
									{
										if (this.selectedItemSlots[entry] == 0)
										{
											this.selectedItemIds[entry] = this.inventory.get(index).item.getId();
											this.selectedItemSlots[entry] = this.inventory.get(index).getTier();
											break;
										}
									}
								}
							}

							WidgetStack.getInstance().push(new LoadingScreen());
							PacketDispatcher.getNpcServiceHandler().upgradeLoaded = false;
							Player2 slot = Scene.context;
							PacketDispatcher.getNpcServiceHandler().sendUnitBin3(slot.getGroupId(), slot.getSlotId(), this.selectedCount, this.selectedItemIds,
									this.selectedItemSlots);
							this.state = 106;
						}
					}
				}
			}
			else
			{
				// Confirming a bulk sale sends message 6 with pendingAction as its type code,
				// followed by the group id and slot id. The confirm box is then replaced by a
				// LoadingScreen, which update pops when the reply arrives.
				if (this.state == 110)
				{
					if (topResult.code == 0)
					{
						PacketDispatcher.getNpcServiceHandler().upgradeLoaded = false;
						Connection2 handler = PacketDispatcher.getNpcServiceHandler();
						byte posX = Scene.context.getGroupId();
						byte posY = Scene.context.getSlotId();
						byte action = this.pendingAction;
						// sell every item of the chosen grade at once
						ReaderState request;
						(request = new ReaderState()).setIndex(6);
						request.setTypeCode(action);
						request.writeByte(posX);
						request.writeByte(posY);
						handler.writeTo(request);
						WidgetStack.getInstance().pop();
						WidgetStack.getInstance().push(new LoadingScreen());
						this.state = 106;
					}
					else if (topResult.code == 1)
					{
						WidgetStack.getInstance().pop();
						this.state = 101;
					}
				}
				else if (this.state == 104)
				{
					// This confirms a single sale: one id is sent, paired with the quantity chosen
					// through sellItem.
					if (topResult.code == 0)
					{
						WidgetStack.getInstance().pop();
						WidgetStack.getInstance().push(new LoadingScreen());
						PacketDispatcher.getNpcServiceHandler().upgradeLoaded = false;
						Player2 slot = Scene.context;
						ItemView view = this.inventory.get(this.tradeGrid.getSelectedIndex());
						short[] ids = new short[1];
						ids[0] = view.item.getId();
						this.selectedItemIds = ids;
						this.selectedItemSlots = new byte[]
								{this.quantity};
						PacketDispatcher.getNpcServiceHandler().sendUnitBin3(slot.getGroupId(), slot.getSlotId(), (short) 1, this.selectedItemIds,
								this.selectedItemSlots);
						this.state = 106;
					}
					else if (topResult.code == 1)
					{
						WidgetStack.getInstance().pop();
						this.state = 101;
					}
				}
				else if (this.state == 103)
				{
					// The result box that update pushed closes on any real key (-1 is ignored),
					// and the grid returns to row picking.
					if (key != -1)
					{
						WidgetStack.getInstance().pop();
						this.state = 101;
					}
				}
				else if (this.state == 102)
				{
					// Tab value 97 or 101 enables row picking if the bag has items. 99 switches to
					// kind 4 and any other value switches to kind 0; each switch clears the stack
					// and drops the grid and inventory before init runs again.
					switch ((result = UiRenderer.keyAction(key)).code)
					{
						case 0:
							if (result.value != 97 && result.value != 101)
							{
								if (result.value == 99)
								{
									WidgetStack.getInstance().clear();
									this.tradeGrid = null;
									this.inventory = null;
									this.kind = 4;
									this.init();
								}
								else
								{
									WidgetStack.getInstance().clear();
									this.tradeGrid = null;
									this.inventory = null;
									this.kind = 0;
									this.init();
								}
							}
							else if (this.inventory.getCount() > 0)
							{
								this.state = 101;
								this.tradeGrid.setSelectionActive(true);
							}
							break;
						// Cancel from the tab bar empties the stack before the scene pops itself.
						case 1:
							WidgetStack.getInstance().clear();
							pop();
							return;
					}
				}
			}
		}
		else if (this.kind == 0)
		{
			KeyResult keyResult;
			// Kind 0 forwards keys to the stack only in states 101, 104 and 102; states 103 and
			// 113 read their message boxes directly.
			if (this.state == 101)
			{
				keyResult = WidgetStack.getInstance().dispatchKey(key);
				if (WidgetStack.getInstance().getTopType() == 5)
				{
					if (keyResult.code == 0)
					{
						WidgetStack.getInstance().pop();
						this.quantity = (byte) keyResult.value;
						// buyItem follows the same amount-then-confirm path as sellItem, but works
						// on itemList.
						this.buyItem((byte) keyResult.value);
					}
					else if (keyResult.code == 1)
					{
						WidgetStack.getInstance().pop();
						this.state = 101;
					}
				}
				else if (WidgetStack.getInstance().getTopType() == 1)
				{
					if (keyResult.code == 0)
					{
						WidgetStack.getInstance().pop();
						this.buyItem((byte) 0);
					}
					else if (keyResult.code == 1)
					{
						WidgetStack.getInstance().pop();
					}
				}
				else if (keyResult.code == 0)
				{
					ItemView view = this.inventory.get(this.itemList.getSelectedIndex());
					// Kind 0 builds its detail text with buildTooltip(null, -1, true), while kinds
					// 1, 3 and 4 use getTooltip.
					String details = view.item.buildTooltip(null, (byte) -1, true).toString();
					MessageBox detailBox = MessageBox.getSecondaryInstance();
					detailBox.showConfirmStyled(details, (byte) 1);
					WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
				}
				else if (keyResult.code == 1)
				{
					this.itemList.setSelectionActive(false);
					this.state = 102;
				}
			}
			else if (this.state == 104)
			{
				keyResult = WidgetStack.getInstance().dispatchKey(key);
				if (keyResult.code == 0)
				{
					WidgetStack.getInstance().pop();
					// itemLoaded is cleared before message 1282 goes out. Its payload is five zero
					// bytes, the group id and slot id, the item id as a short and the quantity
					// byte. No LoadingScreen is pushed, because paint draws the loading indicator
					// while state is 106.
					PacketDispatcher.getNpcServiceHandler().itemLoaded = false;
					ItemView view = this.inventory.get(this.itemList.getSelectedIndex());
					Connection2 handler = PacketDispatcher.getNpcServiceHandler();
					byte posX = Scene.context.getGroupId();
					byte posY = Scene.context.getSlotId();
					short itemId = view.item.getId();
					byte count = this.quantity;
					// buy the selected item
					ReaderState request;
					(request = new ReaderState()).setIndex(1282);
					request.writeBytes(new byte[5]);
					request.writeByte(posX);
					request.writeByte(posY);
					request.writeShort(itemId);
					request.writeByte(count);
					handler.writeTo(request);
					this.state = 106;
				}
				else if (keyResult.code == 1)
				{
					WidgetStack.getInstance().pop();
					this.state = 101;
				}
			}
			else if (this.state == 102)
			{
				// The key reaches both the stack and keyAction. Any tab value other than 97 or 101
				// switches this scene to kind 1.
				WidgetStack.getInstance().dispatchKey(key);
				switch ((result = UiRenderer.keyAction(key)).code)
				{
					case 0:
						if (result.value != 97 && result.value != 101)
						{
							WidgetStack.getInstance().clear();
							this.itemList = null;
							this.inventory = null;
							this.kind = 1;
							this.init();
						}
						else if (this.inventory.getCount() > 0)
						{
							this.state = 101;
							this.itemList.setSelectionActive(true);
						}
						break;
					case 1:
						WidgetStack.getInstance().clear();
						pop();
						return;
				}
			}
			else if (this.state == 103)
			{
				// State 103 here uses the scene's own messageBox created by update, not a widget
				// on the stack, so nothing is popped.
				keyResult = this.messageBox.handleKey2(key);
				if (keyResult.code == 0 || keyResult.code == 1)
				{
					this.state = 101;
				}
			}
			else if (this.state == 113 && ((code = MessageBox.getInstance().handleKey2(key).code) == 1
					|| code == 0))
			{
				// Any confirm or cancel on the error box closes the scene.
				pop();
			}
		}
		else if (this.kind == 2)
		{
			// Kind 2 handles state 102 in the final else; all other states are handled in this
			// branch.
			if (this.state != 102)
			{
				if (this.state == 101)
				{
					result = WidgetStack.getInstance().dispatchKey(key);
					if (WidgetStack.getInstance().getTopType() == 5)
					{
						// Once an amount is chosen, the confirm text is built for that amount, and
						// quantity keeps it for the purchase sent from state 104.
						if (result.code == 0)
						{
							WidgetStack.getInstance().pop();
							MessageBox.getSecondaryInstance().showConfirm(this.buildConfirmMessage(this.itemList.getSelectedIndex(), result.value));
							WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
							this.quantity = (byte) result.value;
							this.state = 104;
						}
						else if (result.code == 1)
						{
							WidgetStack.getInstance().pop();
							this.state = 101;
						}
					}
					else if (result.code == 1)
					{
						this.itemList.setSelectionActive(false);
						this.state = 102;
					}
					else if (result.code == 0)
					{
						ItemView view;
						// A stackable item opens NumberInput with 1 and the view's getTier() as
						// its two arguments (buyItem and sellItem pass getTier() twice). Any other
						// item goes straight to a confirm for one unit.
						if ((view = this.inventory.get(this.itemList.getSelectedIndex())).item.isStackable())
						{
							NumberInput.getInstance().openSimple(1, view.getTier());
							WidgetStack.getInstance().push(NumberInput.getInstance());
						}
						else
						{
							MessageBox.getSecondaryInstance().showConfirm(this.buildConfirmMessage(this.itemList.getSelectedIndex(), 1));
							WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
							this.state = 104;
						}
					}
				}
				else if (this.state == 103)
				{
					if ((code = this.messageBox.handleKey2(key).code) == 0 || code == 1)
					{
						this.state = 101;
					}
				}
				else if (this.state == 104)
				{
					result = WidgetStack.getInstance().dispatchKey(key);
					if (result.code == 0)
					{
						WidgetStack.getInstance().pop();
						Connection2 handler = this.player;
						byte posX = Scene.context.getGroupId();
						byte posY = Scene.context.getSlotId();
						// Message 1330 carries the group id and slot id, the row's entry in
						// offerIds, the item id and the quantity; offerIds is indexed by row, like
						// offerPrices.
						short slotId = this.player.offerIds[this.itemList.getSelectedIndex()];
						short itemId = this.inventory.get(this.itemList.getSelectedIndex()).item.getId();
						byte count = this.quantity;
						ReaderState request;
						(request = new ReaderState()).setIndex(1330);
						request.writeByte(posX);
						request.writeByte(posY);
						request.writeShort(slotId);
						request.writeShort(itemId);
						request.writeByte(count);
						handler.writeTo(request);
						this.state = 106;
					}
					else if (result.code == 1)
					{
						WidgetStack.getInstance().pop();
						this.state = 101;
					}
				}
				else if (this.state == 113 && ((code = MessageBox.getInstance().handleKey2(key).code) == 1
						|| code == 0))
				{
					pop();
				}
			}
			else
			{
				// Kind 2 has a single tab, so code 0 only enables row picking when there are rows,
				// and code 1 closes the scene.
				result = UiRenderer.keyAction(key);
				if (result.code == 0 && this.inventory.getCount() > 0)
				{
					this.state = 101;
					this.itemList.setSelectionActive(true);
				}

				if (result.code != 1)
				{
					return;
				}

				WidgetStack.getInstance().clear();
				pop();
			}
		}
		else if (this.kind == 3 || this.kind == 4)
		{
			if (this.state == 102)
			{
				// Values 97 and 101 enable row picking. 98 switches to kind 1 only from kind 4;
				// other values do nothing in these kinds.
				result = UiRenderer.keyAction(key);
				if (result.code == 0)
				{
					if (result.value != 97 && result.value != 101)
					{
						if (result.value == 98 && this.kind == 4)
						{
							WidgetStack.getInstance().clear();
							this.tradeGrid = null;
							this.inventory = null;
							this.kind = 1;
							this.init();
						}
					}
					else if (this.inventory.getCount() > 0)
					{
						this.state = 101;
						this.itemList.setSelectionActive(true);
					}
				}

				if (result.code != 1)
				{
					return;
				}

				WidgetStack.getInstance().clear();
				pop();
			}
			else if (this.state == 101)
			{
				result = WidgetStack.getInstance().dispatchKey(key);
				// Top type 1 is the detail box pushed below. Confirming it asks to buy the row
				// back with its coloured name, and cancelling just closes it.
				if (WidgetStack.getInstance().getTopType() == 1)
				{
					if (result.code == 0)
					{
						WidgetStack.getInstance().pop();
						ItemView view = this.inventory.get(this.itemList.getSelectedIndex());
						MessageBox.getSecondaryInstance()
								.showConfirm((new StringBuffer()).append("X\u00e1c nh\u1eadn mua l\u1ea1i").append(view.getColoredName())
										.append("\u300f?").toString());
						WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
						this.state = 104;
					}
					else if (result.code == 1)
					{
						WidgetStack.getInstance().pop();
					}
				}
				else if (result.code == 1)
				{
					this.itemList.setSelectionActive(false);
					this.state = 102;
				}
				else if (result.code == 0)
				{
					ItemView view = this.inventory.get(this.itemList.getSelectedIndex());
					MessageBox detailBox = MessageBox.getSecondaryInstance();
					detailBox.showConfirmStyled(view.item.getTooltip().toString(), (byte) 1);
					WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
				}
			}
			else if (this.state == 103)
			{
				if ((code = this.messageBox.handleKey2(key).code) == 0 || code == 1)
				{
					// A successful buy-back removes its row in update, so the scene returns to row
					// picking only if rows remain, and otherwise to the idle tab.
					if (this.inventory.getCount() != 0)
					{
						this.state = 101;
					}
					else
					{
						this.state = 102;
					}
				}
			}
			else if (this.state == 104)
			{
				result = WidgetStack.getInstance().dispatchKey(key);
				if (result.code == 0)
				{
					WidgetStack.getInstance().pop();
					// Keys are ignored in state 106 for these kinds, so the cursor still points at
					// this row when update removes it after the reply.
					Connection2 handler = this.player;
					byte posX = Scene.context.getGroupId();
					byte posY = Scene.context.getSlotId();
					short itemId = this.inventory.get(this.itemList.getSelectedIndex()).item.getId();
					// buy the selected item back
					ReaderState request;
					(request = new ReaderState()).setIndex(1378);
					request.writeByte(posX);
					request.writeByte(posY);
					request.writeShort(itemId);
					handler.writeTo(request);
					this.state = 106;
				}
				else if (result.code == 1)
				{
					WidgetStack.getInstance().pop();
					this.state = 101;
				}
			}
			else if (this.state == 113 && ((code = MessageBox.getInstance().handleKey2(key).code) == 1
					|| code == 0))
			{
				pop();
			}
		}
	}

	/**
	 * Checks the handler's reply flags for the current kind and state, then turns the reply either
	 * into the list, through onLeave, or into a result message in state 103.
	 */
	public final void update()
	{
		if (this.kind == 0)
		{
			if (this.state == 100)
			{
				// unitLoaded is not cleared here; onLeave moves the state off 100 when unitStatus
				// is 0, 1 or 2, so for those values this branch runs once.
				if (PacketDispatcher.getNpcServiceHandler().unitLoaded)
				{
					this.onLeave();
				}
			}
			else if (this.state == 106)
			{
				UnitCommandMessage handler;
				if ((handler = PacketDispatcher.getNpcServiceHandler()).itemLoaded)
				{
					handler.itemLoaded = false;
					// Status 0 means success, and 4 and 5 have fixed texts; any other status is
					// shown as "option = " followed by the number.
					byte flags = handler.itemStatus;
					StringBuffer text = new StringBuffer();
					if (flags == 0)
					{
						text.append("Mua h\u00e0ng th\u00e0nh c\u00f4ng.");
					}
					else if (flags == 4)
					{
						text.append("B\u1ea1n kh\u00f4ng c\u00f3 nhi\u1ec1u ti\u1ec1n nh\u01b0 v\u1eady.");
					}
					else if (flags == 5)
					{
						text.append("Ba l\u00f4 c\u1ee7a b\u1ea1n \u0111\u00e3 \u0111\u1ea7y, vui l\u00f2ng ch\u1eeba \u0111\u1ee7 ch\u1ed7.");
					}
					else
					{
						text.append("option = " + flags);
					}

					this.messageBox = new MessageBox();
					this.messageBox.showText(text.toString());
					this.state = 103;
				}
			}
		}
		else if (this.kind == 1)
		{
			if (this.state == 106)
			{
				UnitCommandMessage handler;
				if ((handler = PacketDispatcher.getNpcServiceHandler()).upgradeLoaded)
				{
					// The pop removes the LoadingScreen pushed before the request.
					WidgetStack.getInstance().pop();
					handler.upgradeLoaded = false;
					byte mode = handler.upgradeStatus;
					StringBuffer text = new StringBuffer();
					if (mode == 0)
					{
						// For a multi-row sale, the success text is used if any entry's level is
						// 0, with a note appended if any level is 2. Example: levels {0,2} give
						// success plus the note, while {2,2} leave the text empty, so only the
						// fallback line is shown.
						if (this.selectedCount > 1)
						{
							for (int index = 0; index < handler.upgradeLevels.length; ++index)
							{
								if (handler.upgradeLevels[index] == 0)
								{
									text.append("M\u1eb7t h\u00e0ng \u0111\u00e3 \u0111\u01b0\u1ee3c b\u00e1n th\u00e0nh c\u00f4ng.");

									for (int other = 0; other < handler.upgradeLevels.length; ++other)
									{
										if (handler.upgradeLevels[other] == 2)
										{
											text.append(
													"(L\u01b0u \u00fd: nh\u1eefng m\u1eb7t h\u00e0ng v\u00f4 gi\u00e1 tr\u1ecb kh\u00f4ng th\u1ec3 b\u00e1n \u0111\u01b0\u1ee3c.)");
											break;
										}
									}
									break;
								}
							}

							if (text.length() == 0)
							{
								text.append("Nh\u1eefng m\u00f3n \u0111\u1ed3 v\u00f4 gi\u00e1 tr\u1ecb kh\u00f4ng th\u1ec3 b\u00e1n \u0111\u01b0\u1ee3c.");
							}
						}
						else if (this.pendingAction != 7 && this.pendingAction != 8 && this.pendingAction != 9)
						{
							// A single sale maps levels[0] values 0 to 3 to four messages; any
							// other value leaves the text empty.
							if (handler.upgradeLevels[0] == 0)
							{
								text.append("M\u1eb7t h\u00e0ng \u0111\u00e3 \u0111\u01b0\u1ee3c b\u00e1n th\u00e0nh c\u00f4ng.");
							}
							else if (handler.upgradeLevels[0] == 1)
							{
								text.append("Kh\u00f4ng c\u00f3 m\u1eb7t h\u00e0ng n\u00e0o \u1edf v\u1ecb tr\u00ed n\u00e0y.");
							}
							else if (handler.upgradeLevels[0] == 2)
							{
								text.append("M\u00f3n \u0111\u1ed3 \u0111\u00f3 kh\u00f4ng c\u00f3 gi\u00e1 tr\u1ecb.");
							}
							else if (handler.upgradeLevels[0] == 3)
							{
								text.append("M\u1eb7t h\u00e0ng n\u00e0y kh\u00f4ng th\u1ec3 b\u00e1n \u0111\u01b0\u1ee3c.");
							}
						}
						else
						{
							text.append("M\u1eb7t h\u00e0ng \u0111\u00e3 \u0111\u01b0\u1ee3c b\u00e1n th\u00e0nh c\u00f4ng.");
						}

						// Each entry with level 0 is reduced by the amount sent with it, in both
						// the scene list and the bag. upgradeIds[index] is paired with
						// selectedItemSlots[index], so the reply's entries must follow the order
						// of the request.
						if (this.selectedItemIds != null)
						{
							for (int index = 0; index < handler.upgradeCount; ++index)
							{
								if (handler.upgradeLevels[index] == 0)
								{
									this.inventory.reduceById(handler.upgradeIds[index], this.selectedItemSlots[index]);
									BagScreen.getInstance().reduceById(handler.upgradeIds[index], this.selectedItemSlots[index]);
									this.tradeGrid.setItemCount(this.inventory.getCount());
								}
							}

							this.selectedItemIds = null;
							this.selectedItemSlots = null;
							this.selectedCount = 0;
						}

						// A bulk sale sends no per-item amounts, so each sold id is removed
						// outright from both lists.
						if (this.pendingAction == 7 || this.pendingAction == 8 || this.pendingAction == 9)
						{
							for (int index = 0; index < handler.upgradeCount; ++index)
							{
								if (handler.upgradeLevels[index] == 0)
								{
									this.inventory.removeById(handler.upgradeIds[index]);
									BagScreen.getInstance().removeById(handler.upgradeIds[index]);
									this.tradeGrid.setItemCount(this.inventory.getCount());
								}
							}

							this.pendingAction = -1;
						}

						// All marks are cleared after a successful reply so the next key 6 starts
						// with no rows selected.
						for (int index = 0; index < this.tradeGrid.getMarks().length; ++index)
						{
							this.tradeGrid.getMarks()[index] = 0;
						}

						this.tradeGrid.setItemCount(this.inventory.getCount());
					}
					else if (mode == 1)
					{
						text.append("Kh\u00f4ng c\u00f3 NPC t\u1ea1i v\u1ecb tr\u00ed n\u00e0y");
					}
					else if (mode == 2)
					{
						text.append("NPC n\u00e0y kh\u00f4ng ph\u1ea3i l\u00e0 th\u01b0\u01a1ng gia");
					}

					// The text goes in the shared MessageBox pushed onto the stack; kind 1's state
					// 103 pops it on the next key.
					MessageBox.getInstance().showText(text.toString());
					WidgetStack.getInstance().push(MessageBox.getInstance());
					this.state = 103;
				}
			}
		}
		else if (this.kind == 2)
		{
			if (this.state == 100)
			{
				if (this.player.offerLoaded)
				{
					this.player.offerLoaded = false;
					this.onLeave();
				}
			}
			else if (this.state == 106)
			{
				// The repair branch runs first, so if both flags are set in one call, onLeave sees
				// state 103 and only re-applies the UI data.
				if (this.player.repairLoaded)
				{
					this.player.repairLoaded = false;
					this.messageBox = new MessageBox();
					this.messageBox.showText(this.player.repairText);
					this.state = 103;
				}

				if (this.player.offerLoaded)
				{
					this.player.offerLoaded = false;
					this.onLeave();
				}
			}
		}
		else if (this.kind == 3 || this.kind == 4)
		{
			if (this.state == 100)
			{
				if (this.player.rewardLoaded)
				{
					this.player.rewardLoaded = false;
					this.onLeave();
				}
			}
			else if (this.state == 106 && this.player.exchangeLoaded)
			{
				this.player.exchangeLoaded = false;
				// On success, the row under the cursor is removed by its item id, and the list
				// widget's count is updated to match.
				if (this.player.exchangeStatus == 0)
				{
					this.inventory.removeById(this.inventory.get(this.itemList.getSelectedIndex()).item.getId());
					this.itemList.setItemCount(this.inventory.getCount());
				}

				this.messageBox = new MessageBox();
				this.messageBox.showText(this.player.exchangeText);
				this.state = 103;
			}
		}
	}

	/**
	 * Mode 0 means no amount has been chosen yet. A stackable item then opens the number input and
	 * stays in state 101. Otherwise the confirm box goes up and state becomes 104: a non-stackable
	 * item forces quantity to 1, while a stackable one keeps the quantity the caller stored.
	 */
	private void buyItem(byte mode)
	{
		ItemView view = this.inventory.get(this.itemList.getSelectedIndex());
		ItemView selected = view;
		if (view.item.isStackable())
		{
			if (mode == 0)
			{
				NumberInput.getInstance().openSimple(selected.getTier(), selected.getTier());
				WidgetStack.getInstance().push(NumberInput.getInstance());
				return;
			}
		}
		else
		{
			this.quantity = 1;
		}

		MessageBox.getSecondaryInstance()
				.showConfirm("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n mua kh\u00f4ng?");
		WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
		this.state = 104;
	}

	/**
	 * Mirrors buyItem for the sell grid; the confirm box it pushes is answered in kind 1's state
	 * 104 branch.
	 */
	private void sellItem(byte mode)
	{
		ItemView view = this.inventory.get(this.tradeGrid.getSelectedIndex());
		ItemView selected = view;
		if (view.item.isStackable())
		{
			if (mode == 0)
			{
				NumberInput.getInstance().openSimple(selected.getTier(), selected.getTier());
				WidgetStack.getInstance().push(NumberInput.getInstance());
				return;
			}
		}
		else
		{
			this.quantity = 1;
		}

		MessageBox.getSecondaryInstance()
				.showConfirm("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n b\u00e1n kh\u00f4ng?");
		WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
		this.state = 104;
	}

	/**
	 * Row callback for the list widgets; index is a row in inventory, and each kind reads its
	 * price from a different source.
	 */
	public final void paintRow(Graphics graphics, int index, int x, int y)
	{
		ItemView view = this.inventory.get(index);
		switch (this.kind)
		{
			case 0:
			{
				String name = view.item.getName();
				// Kind 0 passes the handler's unitSlot, the same value shown in the info box.
				byte discount = this.player.unitSlot;
				int price = view.item.getValue();
				BaseScreen2.drawPriceRow(graphics, name, discount, (byte) 0, price, x, y, view.item.getSlot());
				break;
			}
			case 1:
				ItemScreen.drawPriceBox(graphics, view, x, y, true);
				break;
			case 2:
				// The byte argument is 0 when the row's offerAmounts entry is 0 and 1 otherwise;
				// the level comes from getUpgrade1() when present, and is 0 when it is absent.
				if (view.item.getUpgrade1() != null)
				{
					if (this.player.offerAmounts[index] == 0)
					{
						BaseScreen2.drawShopRow(graphics, view.item.getName(), "Gi\u00e1:", (byte) 0,
								this.player.offerPrices[index], "Kh\u00f4ng x\u00e1c \u0111\u1ecbnh",
								view.item.getUpgrade1().level, x, y);
					}
					else
					{
						BaseScreen2.drawShopRow(graphics, view.item.getName(), "Gi\u00e1:", (byte) 1,
								this.player.offerPrices[index], "Kh\u00f4ng x\u00e1c \u0111\u1ecbnh",
								view.item.getUpgrade1().level, x, y);
					}
				}
				else if (this.player.offerAmounts[index] == 0)
				{
					BaseScreen2.drawShopRow(graphics, view.item.getName(), "Gi\u00e1:", (byte) 0,
							this.player.offerPrices[index], "Kh\u00f4ng x\u00e1c \u0111\u1ecbnh", (byte) 0, x,
							y);
				}
				else
				{
					BaseScreen2.drawShopRow(graphics, view.item.getName(), "Gi\u00e1:", (byte) 1,
							this.player.offerPrices[index], "Kh\u00f4ng x\u00e1c \u0111\u1ecbnh", (byte) 0, x,
							y);
				}
				break;
			case 3:
			{
				String name = view.item.getName();
				int price = this.player.rewardValues[index];
				// Kinds 3 and 4 take prices from rewardValues and pass 101 where kind 0 passes
				// unitSlot; onLeave's info box treats values of 100 or more as having no figure to
				// show.
				BaseScreen2.drawPriceRow(graphics, name, (byte) 101, (byte) 0, price,
						x, y, view.item.getSlot());
				break;
			}
			case 4:
			{
				String name = view.item.getName();
				int price = this.player.rewardValues[index];
				BaseScreen2.drawPriceRow(graphics, name, (byte) 101, (byte) 0, price,
						x, y, view.item.getSlot());
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Builds the purchase confirm text for count units of the row at index.
	 */
	private String buildConfirmMessage(int index, int count)
	{
		StringBuffer text = new StringBuffer();
		int copper;
		int silver;
		int gold;
		if (this.player.offerAmounts[index] == 0)
		{
			// price is packed as gold * 10000 + silver * 100 + copper
			copper = count * (this.player.offerPrices[index] % 100);
			// Each unit is split out before it is multiplied by count. Example: price 12345 with
			// count 2 gives copper 90, silver 46 and gold 2, and the first branch names all three.
			silver = count * (this.player.offerPrices[index] / 100 % 100);
			if ((gold = count * (this.player.offerPrices[index] / 10000)) > 0 && silver > 0 && copper > 0)
			{
				text.append(
						(new StringBuffer()).append("X\u00e1c nh\u1eadn v\u1edbi").append(gold).append("v\u00e0ng").append(silver)
								.append("b\u1ea1c").append(copper).append("mua \u0111\u1ed3ng").append(count)
								.append("M\u1ed9t m\u1eb7t h\u00e0ng nh\u01b0 v\u1eady c\u00f3 thu\u1ed9c t\u00ednh kh\u00f4ng x\u00e1c \u0111\u1ecbnh?")
								.toString());
			}
			else if (gold > 0 && silver > 0 && copper == 0)
			{
				text.append(
						(new StringBuffer()).append("X\u00e1c nh\u1eadn v\u1edbi").append(gold).append("v\u00e0ng").append(silver)
								.append("mua b\u1ea1c").append(count)
								.append("M\u1ed9t m\u1eb7t h\u00e0ng nh\u01b0 v\u1eady c\u00f3 thu\u1ed9c t\u00ednh kh\u00f4ng x\u00e1c \u0111\u1ecbnh?")
								.toString());
			}
			else if (gold > 0 && silver == 0 && copper == 0)
			{
				text.append(
						(new StringBuffer()).append("X\u00e1c nh\u1eadn v\u1edbi").append(gold).append("mua v\u00e0ng")
								.append(count)
								.append("M\u1ed9t m\u1eb7t h\u00e0ng nh\u01b0 v\u1eady c\u00f3 thu\u1ed9c t\u00ednh kh\u00f4ng x\u00e1c \u0111\u1ecbnh?")
								.toString());
			}
			else if (gold > 0 && silver == 0 && copper > 0)
			{
				text.append(
						(new StringBuffer()).append("X\u00e1c nh\u1eadn v\u1edbi").append(gold).append("v\u00e0ng").append(copper)
								.append("mua \u0111\u1ed3ng").append(count)
								.append("M\u1ed9t m\u1eb7t h\u00e0ng nh\u01b0 v\u1eady c\u00f3 thu\u1ed9c t\u00ednh kh\u00f4ng x\u00e1c \u0111\u1ecbnh?")
								.toString());
			}
			else if (gold == 0 && silver > 0 && copper > 0)
			{
				text.append(
						(new StringBuffer()).append("X\u00e1c nh\u1eadn v\u1edbi").append(silver).append("b\u1ea1c").append(copper)
								.append("mua \u0111\u1ed3ng").append(count)
								.append("M\u1ed9t m\u1eb7t h\u00e0ng nh\u01b0 v\u1eady c\u00f3 thu\u1ed9c t\u00ednh kh\u00f4ng x\u00e1c \u0111\u1ecbnh?")
								.toString());
			}
			else if (gold == 0 && silver > 0 && copper == 0)
			{
				text.append(
						(new StringBuffer()).append("X\u00e1c nh\u1eadn v\u1edbi").append(silver).append("mua b\u1ea1c")
								.append(count)
								.append("M\u1ed9t m\u1eb7t h\u00e0ng nh\u01b0 v\u1eady c\u00f3 thu\u1ed9c t\u00ednh kh\u00f4ng x\u00e1c \u0111\u1ecbnh?")
								.toString());
			}
			else if (gold == 0 && silver == 0)
			{
				// Gold and silver both 0 always lands here, even if copper is 0 as well.
				text.append(
						(new StringBuffer()).append("X\u00e1c nh\u1eadn v\u1edbi").append(copper).append("mua \u0111\u1ed3ng")
								.append(count)
								.append("M\u1ed9t m\u1eb7t h\u00e0ng nh\u01b0 v\u1eady c\u00f3 thu\u1ed9c t\u00ednh kh\u00f4ng x\u00e1c \u0111\u1ecbnh?")
								.toString());
			}
		}
		else
		{
			// When offerAmounts is nonzero, the raw price is shown without being split into units.
			text.append(
					(new StringBuffer()).append("X\u00e1c nh\u1eadn v\u1edbi").append(this.player.offerPrices[index])
							.append("Mua phi\u1ebfu gi\u1ea3m gi\u00e1 v\u00e0ng").append(count)
							.append("M\u1ed9t m\u1eb7t h\u00e0ng nh\u01b0 v\u1eady c\u00f3 thu\u1ed9c t\u00ednh kh\u00f4ng x\u00e1c \u0111\u1ecbnh?")
							.toString());
		}

		return text.toString();
	}

	/**
	 * infoBox is only set by onLeave for kinds 0 and 1, so for the other kinds the null check
	 * skips it.
	 */
	private void drawWorld(Graphics graphics)
	{
		UiRenderer.drawTabs(graphics, this.state == 102);
		if (this.infoBox != null)
		{
			this.infoBox.paint(graphics);
		}

		GameUtil.drawHeader(graphics);
		UiRenderer.drawMenuHint(graphics);
	}

	/**
	 * Byte data passed to UiRenderer.setData for kind 0; this class does not read its contents.
	 */
	private static byte[] sceneMusicA =
			{49};
	/**
	 * UiRenderer data for kind 1; it holds the same values as merchantMusicB.
	 */
	private static byte[] sceneMusicB =
			{50, -44};
	/**
	 * UiRenderer data for kind 2.
	 */
	private static byte[] waitMusic =
			{49};
	/**
	 * UiRenderer data for kind 3.
	 */
	private static byte[] merchantMusicA =
			{-44};
	/**
	 * UiRenderer data for kind 4.
	 */
	private static byte[] merchantMusicB =
			{50, -44};
	/**
	 * The handler is fetched once, when the scene is built. Kinds 2 to 4 read their flags, lists
	 * and texts from it, while kinds 0 and 1 usually call getNpcServiceHandler() again.
	 */
	private UnitCommandMessage player = PacketDispatcher.getNpcServiceHandler();
	/**
	 * -1 when no bulk sale is pending, otherwise the action 7, 8 or 9 chosen in kind 1; update
	 * resets it to -1 after a bulk reply.
	 */
	private byte pendingAction = -1;
	/**
	 * The amount sent in a trade request; as a byte it holds -128 to 127.
	 */
	private byte quantity = 1;
	/**
	 * The scene's own result box, created anew for each reply in kinds 0, 2, 3 and 4; kind 1 uses
	 * the shared MessageBox instead.
	 */
	private MessageBox messageBox;
	/**
	 * The list widget for kinds 0, 2, 3 and 4; kind 1 uses tradeGrid instead.
	 */
	private ItemScreen itemList;
	private ItemScreen menuList;
	/**
	 * The rows of the current kind; paintRow and the key handlers index into it using the widget's
	 * selected row.
	 */
	private ItemList inventory;
	private ItemList menuItems;
	private ItemListView tradeGrid;
	/**
	 * Parallel to selectedItemSlots: ids and amounts of one single or marked-row sale, reset to
	 * null after update handles the reply.
	 */
	private short[] selectedItemIds;
	private byte[] selectedItemSlots;
	/**
	 * The number of marked rows sent; a value above 1 selects the multi-row result text in update.
	 */
	private short selectedCount;
	private TextPanel infoBox;
}
