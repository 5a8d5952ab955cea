import java.util.Vector;

public final class GameScreen extends BaseScreen {
	// 震屏偏移
	private static int[] shakeOffsetsX = {-1, 2, 1, -2};
	private static int[] shakeOffsetsY = {-3, 2, -1, 1};
	public static int shakeStep = -1;
	public static int countdownSeconds = 0;
	public short countdownElapsed = 0;
	public static long countdownStart = 0L;
	public static String tickerText;
	public static String[] messageLines;
	public static int tickerOffset = 0;
	public static int messageOffset = 0;
	public static int messageIndex;
	public static Vector characters = new Vector<>();
	public static Vector entries = new Vector<>();
	public static Vector auxEntries;
	public int scrollX;
	public int scrollY;
	private int scrollFracX;
	private int scrollFracY;
	private int scrollStepX;
	private int scrollStepY;
	public int targetScrollX;
	public int targetScrollY;
	private int maxScrollX;
	private int maxScrollY;
	public int firstTileX;
	public int firstTileY;
	public int lastTileX;
	public int lastTileY;
	private int tileSpanX;
	private int tileSpanY;
	public boolean ended;
	public boolean ending;
	public MenuCommand btnPrimary;
	public MenuCommand btnThird;
	public int screenState = -1;
	public int tabIndex;
	public int selectedRow;
	public int pageIndex;
	public Popup mainPopup;
	public Popup noticePopup;
	public int[] quickSlots = {-1, -1, -1, -1, -1, -1};
	public Vector activeItems = new Vector<>();
	public boolean resting;
	public static Vector sprites = new Vector<>();
	public static Vector buffs = new Vector<>();
	public static int pendingQuickSlot = -1;
	public static Sprite[][] grid;
	public static Sprite[] listItems;
	public MenuCommand btnCancel;
	public MenuCommand buttonSelect;
	public MenuCommand btnAccept;
	public MenuCommand buttonInfo;
	public MenuCommand[] cursors = new MenuCommand[4];
	public ItemSlot[] slots;
	public static Monster[] monsters;
	public boolean noticeVisible;
	public static int quickSlotMode = -1;
	private Popup firstPopup;
	private Popup secondPopup;

	/**
	 * 平滑移动镜头到目标位置，并处理震屏
	 */
	public final void updateScroll() {
		if (scrollX != targetScrollX || scrollY != targetScrollY) {
			scrollStepX = targetScrollX - scrollX << 2;
			scrollStepY = targetScrollY - scrollY << 2;
			// 低4位为小数部分
			scrollFracX += scrollStepX;
			scrollX += scrollFracX >> 4;
			scrollFracX &= 0xf;
			scrollFracY += scrollStepY;
			scrollY += scrollFracY >> 4;
			scrollFracY &= 0xf;
			if (scrollX < 0) {
				scrollX = 0;
			}
			if (scrollX > maxScrollX) {
				scrollX = maxScrollX;
			}
			if (scrollY < 0) {
				scrollY = 0;
			}
			if (scrollY > maxScrollY) {
				scrollY = maxScrollY;
			}
		}
		if (shakeStep >= 0) {
			scrollX += shakeOffsetsX[shakeStep];
			scrollY += shakeOffsetsY[shakeStep];
			if (++shakeStep == 4) {
				shakeStep = -1;
			}
			if (scrollX < 0) {
				scrollX = 0;
			}
			if (scrollX > maxScrollX) {
				scrollX = maxScrollX;
			}
			if (scrollY < 0) {
				scrollY = 0;
			}
			if (scrollY > maxScrollY) {
				scrollY = maxScrollY;
			}
		}
		// 可见的图块范围（每块32像素）
		firstTileX = scrollX / 32;
		lastTileX = firstTileX + tileSpanX;
		if (firstTileX < 0) {
			firstTileX = 0;
		}
		if (lastTileX > GameMap.getInstance().width) {
			lastTileX = GameMap.getInstance().width;
		}
		firstTileY = scrollY / 32;
		lastTileY = firstTileY + tileSpanY;
		if (firstTileY < 0) {
			firstTileY = 0;
		}
		if (lastTileY > GameMap.getInstance().height) {
			lastTileY = GameMap.getInstance().height;
		}
	}

	/**
	 * 每帧更新
	 */
	public final void update() {
		GameMap.beginFrame();
		if (ending) {
			selectedRow += 3;
			if (selectedRow >= BaseScreen.fadeLimit) {
				selectedRow = 0;
				ended = true;
				Client.getInstance().sendState(1);
			}
		}
		if (Overlay.mode == 0 && !ended) {
			// 倒计时（秒）
			if (countdownSeconds > 0) {
				if (countdownElapsed >= countdownSeconds) {
					countdownElapsed = 0;
					countdownSeconds = 0;
					countdownStart = 0L;
					Client.getInstance().sendRequest(8, -1, -1);
				} else {
					countdownElapsed = (short) (int) ((System.currentTimeMillis() - countdownStart) / 1000L);
				}
			}
			if (countdownSeconds == 0 && countdownStart >= 10L && (countdownStart += 1L) == 20L) {
				countdownStart = 0L;
			}
			// 滚动字幕
			if (tickerText != null) {
				if (tickerOffset > 0) {
					int available = BaseScreen.screenWidth - 10
							- Fonts.small.stringWidth(new StringBuffer(String.valueOf(GameMap.getInstance().name)).append(": kv").append(GameCanvas.channel).toString());
					int overflow = Fonts.small.stringWidth(tickerText) <= available ? 0 : 1;
					if ((tickerOffset += overflow != 0 ? 3 : 6) >= (overflow != 0 ? tickerText.length() * 5 + BaseScreen.screenWidth : available)) {
						tickerOffset = overflow != 0 ? 0 : -50;
					}
				} else if (tickerOffset < 0) {
					tickerOffset++;
				} else {
					tickerText = null;
				}
			}
			if (messageOffset != 0) {
				if (messageOffset > 0) {
					if ((messageOffset += 10) >= BaseScreen.screenWidth) {
						messageOffset = -50;
					}
				} else if (messageOffset < 0 && ++messageOffset >= -1) {
					if (messageIndex < messageLines.length - 1) {
						messageIndex++;
						messageOffset = 1;
					} else {
						messageOffset = 0;
					}
				}
			}
			Ticker.getInstance().tick();
			// 休息到生命和魔法全满为止
			if (resting && Player.getInstance().hp >= Player.getInstance().maxHp && Player.getInstance().mp >= Player.getInstance().maxMp) {
				setResting(false);
			}
			GameMap.updateTiles();
			updateScroll();
			if (Effect.active != null) {
				for (short index = 0; index < Effect.active.size(); index++) {
					((Effect) Effect.active.elementAt(index)).update();
				}
			}
			Player.getInstance().update();
			for (short index = 0; index < sprites.size(); index++) {
				((Sprite) sprites.elementAt(index)).update();
			}
			for (short index = 0; index < buffs.size(); index++) {
				((Buff) buffs.elementAt(index)).update();
			}
			if (grid != null) {
				int length = grid.length;
				for (byte row = 0; row < length; row++) {
					int length1 = grid[row].length;
					for (byte col = 0; col < length1; col++) {
						grid[row][col].update();
					}
				}
			}
			if (listItems != null) {
				int length = listItems.length;
				for (byte index = 0; index < length; index++) {
					listItems[index].update();
				}
			}
			// 只更新屏幕附近的角色
			for (short index = 0; index < characters.size(); index++) {
				Player other = (Player) characters.elementAt(index);
				int rangeX = BaseScreen.screenWidth + 32;
				int rangeY = BaseScreen.screenHeight + 32;
				if (other.posX > Player.getInstance().posX - rangeX && other.posX < Player.getInstance().posX + rangeX && other.posY > Player.getInstance().posY - rangeY && other.posY < Player.getInstance().posY + rangeY) {
					other.update();
				} else {
					other.target = null;
					if (other.path.size() > 0) {
						other.moving = false;
						other.path.removeAllElements();
					}
				}
			}
			if (GameMap.getInstance().objects != null) {
				int length = GameMap.getInstance().objects.length;
				for (byte index = 0; index < length; index++) {
					GameMap.getInstance().objects[index].update();
				}
			}
			GameMap.updateObjects();
			int length = monsters.length;
			for (int index = 0; index < length; index++) {
				monsters[index].update();
			}
			if ((GameMap.getInstance().width << 2 >= GameMap.cacheWidth || GameMap.getInstance().height << 2 >= GameMap.cacheHeight) && System.currentTimeMillis() / 100L > 20L) {
				GameMap.rebuildCache();
			}
			if (screenState == 2) {
				mainPopup.update();
				if (GameCanvas.softkeysEnabled && mainPopup.visible) {
					pageIndex = 0;
					rightCommand = mainPopup.command;
					leftCommand = btnAccept;
				}
			}
			if (screenState == 8) {
				if (firstPopup.visible) {
					firstPopup.update();
				} else if (secondPopup.visible) {
					secondPopup.update();
				}
			}
			if (noticeVisible && noticePopup.visible) {
				noticePopup.update();
			}
			Sprite.updateAll();
			// 物品栏计时
			int length1 = getInstance().slots.length;
			for (byte index = 0; index < length1; index++) {
				if (getInstance().slots[index].startTime > 0L && getInstance().slots[index].duration != 0) {
					getInstance().slots[index].elapsed = (int) (System.currentTimeMillis() - getInstance().slots[index].startTime);
					if (getInstance().slots[index].elapsed >= getInstance().slots[index].duration * 1000) {
						getInstance().slots[index].startTime = 0L;
						getInstance().slots[index].elapsed = 0;
					}
				}
			}
			// 技能冷却
			if (Player.getInstance().skills != null) {
				int length2 = Player.getInstance().skills.length;
				for (byte index = 0; index < length2; index++) {
					if (Player.getInstance().skills[index].type == 8 && Player.getInstance().skills[index].mode == 0 && Player.getInstance().skills[index].castStart != 0L) {
						Player.getInstance().skills[index].elapsed = (int) (System.currentTimeMillis() - Player.getInstance().skills[index].castStart);
						if (Player.getInstance().skills[index].elapsed >= Player.getInstance().skills[index].cooldown * 1000) {
							Player.getInstance().skills[index].elapsed = 0;
							Player.getInstance().skills[index].castStart = 0L;
						}
					}
				}
			}
			// 快捷栏就绪后模拟按键
			if (pendingQuickSlot != -1 && getInstance().slots[quickSlots[pendingQuickSlot]].startTime == 0L && Player.getInstance().actionState == 0) {
				if (quickSlotMode == 2) {
					pendingQuickSlot = -1;
				} else {
					GameCanvas.pressedKeys[pendingQuickSlot + 1] = true;
					if (ended || ChatPanel.visible || GameCanvas.textInput.active || screenState != -1) {
						resetMenus();
					}
				}
			}
			super.update();
			return;
		}
	}

	/**
	 * 取出物品的值，consume 为 true 时从列表移除
	 */
	public final int takeItem(int itemId, boolean consume) {
		for (byte index = 0; index < activeItems.size(); index++) {
			ItemSlot item;
			if ((item = (ItemSlot) activeItems.elementAt(index)).id == itemId) {
				int value = item.value;
				if (consume) {
					activeItems.removeElementAt(index);
					Buff.remove(value, Player.getInstance().id);
					if (itemId == 90 || itemId == 91 || itemId == 92 || itemId == 93 || itemId == 94) {
						slots[slotIndexOf(itemId)].startTime = 0L;
					}
				} else if (item.duration == 0) {
					Client.getInstance().sendItemUse(item.id);
				}
				return value;
			}
		}
		return -1;
	}

	/**
	 * 处理玩家按键输入，用于菜单导航和交互。
	 */
	private void handleMenuKeys() {
		// 向左键：切换到上一个标签页
		if (GameCanvas.pressedKeys[GameCanvas.KEY_LEFT]) {
			GameCanvas.pressedKeys[GameCanvas.KEY_LEFT] = false;
			tabIndex--;
			if (tabIndex < 0) {
				tabIndex = 3; // 循环到最后一个标签页
			}
			MenuCommand.execute(cursors[tabIndex]);
			centerCommand = null;
			leftCommand = null;
			selectedRow = -1;
			return;
		}

		// 向右键：切换到下一个标签页
		if (GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT]) {
			GameCanvas.pressedKeys[GameCanvas.KEY_RIGHT] = false;
			tabIndex++;
			if (tabIndex > 3) {
				tabIndex = 0; // 循环到第一个标签页
			}
			MenuCommand.execute(cursors[tabIndex]);
			selectedRow = -1;
			centerCommand = null;
			leftCommand = null;
			return;
		}

		// 向下键：根据当前标签页设置命令按钮
		if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
			GameCanvas.pressedKeys[GameCanvas.KEY_DOWN] = false;
			selectedRow = 0;
			if (screenState == 0) {
				switch (tabIndex) {
					case 1:
						centerCommand = buttonInfo;
						leftCommand = null;
						break;
					case 2:
						leftCommand = btnThird;
						centerCommand = new MenuCommand(-1, 169, -1);
						break;
					case 3:
						if (entries.size() == 0) {
							return;
						}
						final Entry entry = (Entry) entries.elementAt(selectedRow);
						if (entry.status != 2) {
							leftCommand = btnCancel;
						}
						if (!entry.locked) {
							centerCommand = buttonSelect;
						}
						break;
				}
			}
		}
	}
}
