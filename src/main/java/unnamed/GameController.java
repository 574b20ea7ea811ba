/*
 * Runs the game's top-level state machine from one shared instance: a state byte (loading, in
 * game, interface, battle, disconnected) picks what update, onKeyEvent and paint do on each call.
 * update first drains quest and map notices left by the packet handlers, then advances the current
 * state; loading walks updateLoading step by step until changeState switches to in game. In game,
 * collectVisibleObjects fills a y-sorted list of pooled GameEvent records, and paintEvents draws
 * it in shadow, body and top passes, with the HUD, minimap, team list and bars painted over it.
 * Screens opened in the interface state sit on the EventBus2 stack, and the disconnected state
 * tears the session down in steps timed by the ScreenSwitcher value. recordAction batches action
 * bytes into a packet that is sent once the buffer fills.
 */
package unnamed;

import com.evrabex.GameLoop;
import com.evrabex.MainCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor is private, so getInstance is the only way to obtain the controller. The public
 * static overlayHidden and the private static heroImage are shared across that single instance.
 */
public final class GameController
{

    /**
     * Sub-state values: SUB_NORMAL routes keys to the player and world shortcuts; SUB_ACTION_MENU
     * hands both keys and update to the TradeController.
     */
    public static final int SUB_NORMAL = 0;
    public static final int SUB_ACTION_MENU = 4;
    /**
     * Load mode 0 means entering a map. In updateLoading any other value takes the alternate path:
     * an error popup instead of a game-loop reset, WaitForSlotsTask(true), and no wait for skill
     * data at step 5.
     */
    public static final int LOAD_ENTER_MAP = 0;
    /**
     * These codes also appear as the bare case labels 0 to 4 in enterState.
     */
    public static final byte STATE_LOADING = 0;
    public static final byte STATE_IN_GAME = 1;
    public static final byte STATE_INTERFACE = 2;
    public static final byte STATE_BATTLE = 3;
    public static final byte STATE_DISCONNECTED = 4;
    /**
     * Current top-level state, one of the STATE_ constants. enterState and changeState write it
     * and then run that state's entry work; update, onKeyEvent and paint switch on it.
     */
    private byte state;
    /**
     * Panel that update slides on each call and paintWorld draws over the world unless
     * overlayHidden is set. setCursorHandler sets it; it is cleared when loading finishes and at
     * teardown step 3.
     */
    private SlotPanel overlay;
    /**
     * World draw list kept sorted by y through addEvent. collectVisibleObjects rebuilds it,
     * removeStaleEvents prunes it, and paintEvents walks it three times.
     */
    private NodeList eventList;
    /**
     * Reusable GameEvent records handed out in index order by obtainEvent; pendingCount counts how
     * many are currently in use.
     */
    private ObjectList objectPool;
    private EventBus taskQueue;
    private MessageLog hud;
    private MenuPanel menu;
    private DialogPanel dialog;
    private GameContext entityManager;
    private Session world;
    private DialogManager effectManager;
    private Notifier popupManager;
    private ServerList itemMenu;
    private HintManager hintManager;
    private Tooltip tooltip;
    /**
     * Set by startGame and exposed through isReady and setReady; nothing in this class reads it
     * except the getter.
     */
    private boolean ready;
    /**
     * Gates the notice draining at the top of update; only that part of update checks it.
     */
    private boolean dataLoaded;
    private BattleScreen scene;
    /**
     * Step-by-step loader created at load step 0. Step 6 waits for its isDone before finishing,
     * and resetLoading drops it.
     */
    private StepwiseLoadTask loadingTask;
    /**
     * Second loader created at load step 2. Its boolean is false when entering a map and true
     * otherwise; step 6 also waits for it.
     */
    private WaitForSlotsTask secondaryLoadingTask;
    /**
     * Created the first time key 21 finds something nearby, then reused and re-targeted on each
     * later use.
     */
    private TradeController actionMenu;
    /**
     * Assigned whenever the interface state is entered. update, onKeyEvent and paint use it only
     * in that state, so it must be set before the state becomes STATE_INTERFACE.
     */
    private EventBus2 sceneStack;
    /**
     * The player as fetched by changeState(STATE_IN_GAME). Key handling and the HUD read this
     * field, so that state must be entered once before they run.
     */
    private PlayerCharacter2 player;
    /**
     * Number of pooled events handed out since the last resetLoadingTasks; obtainEvent uses it as
     * the next pool index.
     */
    private short pendingCount;
    /**
     * Set to 2 by handleDisconnect. A nonzero value closes the session at teardown step 0 and is
     * passed to releaseAll and showDisconnect.
     */
    public int disconnectReason;
    private static GameController instance;
    /**
     * Four single digits filled by setMapCoordinates, tens and ones of x then of y, drawn by
     * paintHud when timeSwitchSetting is 1.
     */
    private byte[] coordDigits = new byte[4];
    /**
     * When true, in-game logic, dialog updates and the menu and dialog paint are all skipped; only
     * effectManager keeps updating in that case.
     */
    private boolean transitioning;
    /**
     * False until the map handler reports mapReady. Until then paint shows the plain loading
     * screen and updateLoading returns early.
     */
    private boolean mapShown;
    private byte loadMode;
    /**
     * Progress through updateLoading, from 0 to 9. resetLoading sets it back to 0, and each step's
     * block raises it only when that step's conditions hold.
     */
    private int loadStep;
    private byte subState;
    /**
     * Makes sure the interface is re-entered only once after the scene stack becomes hidden;
     * changeState(STATE_IN_GAME) clears it.
     */
    private boolean requested;
    /**
     * When true, the interface state paints the world behind the scene stack.
     */
    private boolean showBattle;
    /**
     * Delay value most recently given to recordAction. It starts from Fonts.random(5, 555) and is
     * exposed through getBaseDelay.
     */
    private int baseDelay;
    /**
     * Delay that opened the current recordAction batch. It is sent as the first int of each
     * flushed packet and then replaced by the newest delay.
     */
    private int lastDelay;
    /**
     * Number of bytes stored in packetBuffer in the current batch, from 0 to 9 between flushes.
     */
    private int recordedCount;
    /**
     * Count of action byte 3 in the current batch; a fourth one forces an early flush.
     */
    private int moveCount;
    /**
     * Ten-slot batch buffer for recordAction; its length is also the full-batch threshold and the
     * length byte in the packet.
     */
    private byte[] packetBuffer;
    /**
     * Time in milliseconds of the last acknowledged position sync. Zero makes the first sync after
     * entering the game fire at once, because the current time minus 0 exceeds 3000.
     */
    private long lastActionTime;
    /**
     * Public switch that lets other code hide the overlay panel while it keeps updating.
     */
    public static boolean overlayHidden = false;
    /**
     * Position-sync handshake: 0 means idle and waiting for the 3-second gap, 1 means a sync
     * packet is out and moveAcked is awaited.
     */
    private int actionState;
    /**
     * Loaded lazily by paintHud the first time it is needed. That first frame only loads the
     * image; later frames draw it.
     */
    private static Image heroImage;

    /**
     * Creates the controller on the first call and returns the same object afterwards.
     * Construction pulls in the other singletons and the common images.
     */
    public static final GameController getInstance()
    {
        
        if (instance == null)
        {
            instance = new GameController();
        }
        return instance;
    }

    /**
     * Caches the manager singletons used every frame, seeds the delay batching, and pre-fills the
     * event pool with 20 records so that the first collectVisibleObjects calls need no new
     * allocations.
     */
    private GameController()
    {
        eventList = new NodeList();
        objectPool = new ObjectList(40, 5);
        baseDelay = Fonts.random(5, 555);
        // Both delays start equal, so the first flushed batch reports the random seed as its
        // opening delay.
        lastDelay = baseDelay;
        packetBuffer = new byte[10];
        taskQueue = EventBus.getInstance();
        hud = MessageLog.getInstance();
        menu = MenuPanel.getInstance();
        dialog = DialogPanel.getInstance();
        entityManager = GameContext.getInstance();
        world = Session.getInstance();
        effectManager = DialogManager.getInstance();
        popupManager = Notifier.getInstance();
        itemMenu = ServerList.getInstance();
        hintManager = HintManager.getInstance();
        tooltip = Tooltip.getInstance();
        GraphicsUtil.loadCommonImages();
        // Twenty records are pooled up front; obtainEvent appends more when a frame needs over
        // twenty.
        for (int i = 0; i < 20; i++)
        {
            GameEvent event = new GameEvent();
            objectPool.add(event);
        }
    }

    /**
     * Prepares the in-game session: loads HUD, icon and effect images, clears every panel and
     * queue, and builds the buff icon tables once. It sets state directly without changeState, so
     * none of the in-game entry work runs here.
     */
    public final void startGame()
    {
        
        GraphicsUtil.loadHudImages();
        GraphicsUtil.loadIconImages();
        GraphicsUtil.loadEffectImages();
        state = STATE_IN_GAME;
        BagScreen.reset();
        dialog.clear();
        Notifier.getInstance().clear();
        ServerList.getInstance().clear();
        Tooltip.getInstance().clear();
        HintManager.getInstance().clear();
        // The null check means icons, labels and values are built only by the first startGame;
        // later games reuse them.
        if (BuffManager.icons == null)
        {
            BuffManager.icons = new Image[33];
            // Icons are numbered from 1, so array slot i holds image number i + 1, from 1 to 33.
            for (int i = 0; i < BuffManager.icons.length; i++)
            {
                BuffManager.icons[i] = GraphicsUtil.loadIndexedUiImage("buff", i + 1);
            }

            BuffManager.labels = new Effect2[3];
            BuffManager.values = new SpriteHolder[3];
            for (int i = 0; i < 3; i++)
            {
                // Labels and values use the numbers 6, 7 and 8, built from i + 6; each label name
                // also carries the first entry of LabelTable.IMAGE_SUFFIXES.
                BuffManager.labels[i] = new Effect2(true, (byte) 17, (new StringBuffer()).append(i + 6).append(LabelTable.IMAGE_SUFFIXES[0]).toString());
                BuffManager.values[i] = new SpriteHolder(true, (byte) 16, (new StringBuffer()).append(i + 6).toString());
                BuffManager.labels[i].execute();
                BuffManager.values[i].load();
            }

        }
        ready = true;
        dataLoaded = true;
        // Resets the task queue last, after the panels are cleared, so no task from an earlier
        // session runs in the new one.
        taskQueue.reset();
    }

    /**
     * Sets the state and runs lighter entry work than changeState. Loading keeps the caller's
     * loadMode instead of forcing LOAD_ENTER_MAP; the interface state either starts a fresh
     * TeamInvite or resumes the pending one.
     */
    public final void enterState(byte state, byte loadMode)
    {
        this.state = state;
        switch (this.state)
        {
            case 0: // '\0'
                // Any battle screen is released before loading begins, and resetLoading restarts
                // the progress bar at step 0.
                BattleScreen.release();
                resetLoading();
                this.loadMode = loadMode;
                break;

            case 1: // '\001'
                break;

            case 2: // '\002'
                sceneStack = EventBus2.getInstance();
                EventBus2.reset();
                // Mode 0 pushes a new TeamInvite with the world hidden and transitioning set. Any
                // other mode resumes TeamInvite.pending with the world painted behind it; update
                // uses mode 1 for that.
                if (loadMode == 0)
                {
                    showBattle = false;
                    transitioning = true;
                    TeamInvite.pending = new TeamInvite();
                    sceneStack.push(TeamInvite.pending);
                } else
                {
                    showBattle = true;
                    transitioning = false;
                    sceneStack.resume(TeamInvite.pending);
                }
                break;

            case 3: // '\003'
                break;

            case 4: // '\004'
                break;
            
        }
    }

    /**
     * Returns to in-game play without changeState's entry work: input is flushed and transitioning
     * cleared, while player, subState and the sync handshake stay as they were.
     */
    public final void resumeWorld(byte param)
    {
        state = GameController.STATE_IN_GAME;
        if (state == GameController.STATE_IN_GAME)
        {
            TouchInput.flush();
            transitioning = false;
        }
    }

    /**
     * Sets the state and runs its full entry work. Callers depend on these side effects, for
     * example the interface branch that fetches the scene stack before anything is pushed on it.
     */
    public final void changeState(byte newState)
    {
        state = newState;
        switch (state)
        {
            // Unlike enterState, loading here always means entering a map, and transitioning is
            // raised so dialog updates stop during the load.
            case STATE_LOADING:
                transitioning = true;
                resetLoading();
                loadMode = LOAD_ENTER_MAP;
                break;
            case STATE_IN_GAME:
                transitioning = false;
                // Refreshes the cached player; the key handling and HUD code read only this field.
                player = entityManager.getPlayer();
                GraphicsUtil.prepareWorldImages();
                requested = false;
                entityManager.setActive(true);
                // Resetting the handshake and timestamp makes the next update send a position sync
                // at once.
                actionState = 0;
                lastActionTime = 0L;
                int zoneId = 0;
                // configA may be null; the start prompt is shown only when its rowCount is above
                // zero.
                if (PacketDispatcher.getLoginHandler().configA != null)
                {
                    zoneId = PacketDispatcher.getLoginHandler().configA.rowCount;
                }
                if (zoneId > 0)
                {
                    Popup reward = Popup.createStartPrompt();
                    effectManager.show(reward);
                }
                subState = SUB_NORMAL;
                if (GameContext.getInstance().getPlayer() != null)
                {
                    GameContext.getInstance().getPlayer().getState();
                }
                break;
            case STATE_INTERFACE:
                transitioning = false;
                showBattle = true;
                // The stack is fetched and reset here, so callers push their screen only after
                // changeState(STATE_INTERFACE) returns.
                sceneStack = EventBus2.getInstance();
                EventBus2.reset();
                break;
            case STATE_BATTLE:
                transitioning = true;
                scene = BattleScreen.getInstance();
                scene.startBattle();
                break;
            case STATE_DISCONNECTED:
                DialogManager.getInstance().clear();
                // The switcher runs to 13; update maps its odd values 1, 3 through 13 to teardown
                // steps 0 through 6.
                ScreenSwitcher.getInstance().init(13, GameConfig.screenWidth - 16);
                break;
        }
    }

    /**
     * Runs one tick. Outside battle it first applies parked quest and map notices, then ticks
     * tasks and the overlay, advances the current state, counts down the role timer, runs in-game
     * or interface logic, and updates the dialog and menu panels.
     */
    public final void update()
    {
        if (state != STATE_BATTLE)
        {
            if (dataLoaded)
            {
                // Parked quest stream layout: an isfull byte, a count byte, then per entry a type
                // byte, an id int, a name string and a state byte. State 0 is followed by two
                // shorts and a string.
                if (PacketDispatcher.getQuestHandler().pendingStream != null)
                {
                    ReaderState dis = PacketDispatcher.getQuestHandler().pendingStream;
                    PacketDispatcher.getBankHandler();
                    byte isfull = dis.readByte();
                    byte arg = dis.readByte();
                    // Entries whose quest is unknown or whose state is not 0, 1 or 3 leave a null
                    // in this array.
                    String strNames[] = new String[arg];
                    for (int i = 0; i < arg; i++)
                    {
                        byte type = dis.readByte();
                        int id = dis.readInt();
                        String name = dis.readString();
                        byte state = dis.readByte();
                        // The quest is looked up again inside the branch; each lookup uses the
                        // same type and id.
                        if (SkillBook.getInstance().getQuest(type, id) != null)
                        {
                            ChannelPayload task = SkillBook.getInstance().getQuest(type, id);
                            task.status = state;
                            if (state == 0)
                            {
                                short arg0 = dis.readShort();
                                short arg1 = dis.readShort();
                                String arg2 = dis.readString();
                                TaskProgress conditions = SkillBook.getInstance().getQuest(type, id).progress;
                                for (int cIndex = 0; cIndex < conditions.names.length; cIndex++)
                                {
                                    // Every condition whose name ends with the received string
                                    // takes the new level and cost, so more than one condition can
                                    // match.
                                    if (conditions.names[cIndex].endsWith(arg2))
                                    {
                                        conditions.levels[cIndex] = arg0;
                                        conditions.costs[cIndex] = arg1;
                                    }
                                }

                                StringBuffer sb = new StringBuffer();
                                // Each line wraps the quest name in CJK lenticular brackets and
                                // then adds either the progress count or a fixed status label; for
                                // example progress 3 of 10 ends with 3/10.
                                sb.append("\u3010");
                                sb.append(name);
                                sb.append("\u3011");
                                sb.append(arg0).append("/").append(arg1);
                                strNames[i] = sb.toString();
                            } else if (state == 3)
                            {
                                StringBuffer sb = new StringBuffer();
                                sb.append("\u3010");
                                sb.append(name);
                                sb.append("\u3011");
                                sb.append("th\u1ea5t b\u1ea1i");
                                strNames[i] = sb.toString();
                            } else if (state == 1)
                            {
                                StringBuffer sb = new StringBuffer();
                                sb.append("\u3010");
                                sb.append(name);
                                sb.append("\u3011");
                                sb.append("(Hoàn thành)");
                                strNames[i] = sb.toString();
                            }
                        } else if (state == 0)
                        {
                            dis.readShort();
                            dis.readShort();
                            dis.readString();
                        }
                    }

                    // Lines are shown only when the isfull byte is nonzero, but the quest data is
                    // updated either way.
                    if (isfull != 0)
                    {
                        Notifier.getInstance().showLines(strNames);
                    }
                    // Clearing the stream makes each notice apply once; a new one must be parked
                    // before this block runs again.
                    PacketDispatcher.getQuestHandler().pendingStream = null;
                }
                if (PacketDispatcher.getMapHandler().pendingNotice != null)
                {
                    ReaderState pt = PacketDispatcher.getMapHandler().pendingNotice;
                    NoticeMessage ps = PacketDispatcher.getMapHandler();
                    // Map notice codes: 0, 1, 4 and 5 show count lines and set the completion
                    // flag, 2 stores score and maxScore, and 3 stores battle state and title for
                    // paintWorld.
                    int type = pt.getTypeCode();
                    StringBuffer sb = new StringBuffer();
                    if (type == 0)
                    {
                        short nor = pt.readShort();
                        short max = pt.readShort();
                        sb.append("Số quái vật còn lại:");
                        sb.append(nor).append("/").append(max);
                        Notifier.getInstance().showLine(sb.toString());
                        Notifier.setComplete(false);
                        // Code 0 counts down, so completion comes when the first value reaches
                        // zero; for example 0/12 marks it complete.
                        if (nor == 0)
                        {
                            Notifier.setComplete(true);
                        }
                    } else
                    if (type == 1)
                    {
                        short nor = pt.readShort();
                        short max = pt.readShort();
                        sb.append("Người chơi:");
                        sb.append(nor).append("/").append(max);
                        Notifier.getInstance().showLine(sb.toString());
                        Notifier.setComplete(false);
                        // Codes 1 and 4 test the second value instead, so they complete only when
                        // the maximum is zero.
                        if (max == 0)
                        {
                            Notifier.setComplete(true);
                        }
                    } else
                    if (type == 2)
                    {
                        short curScore = pt.readShort();
                        short maxScore = pt.readShort();
                        ps.score = curScore;
                        ps.maxScore = maxScore;
                    } else
                    if (type == 3)
                    {
                        ps.battleState = pt.readByte();
                        ps.battleTitle = pt.readString();
                        // Only battle states 1 and 2 get their title wrapped in lenticular
                        // brackets. State 3 is drawn as fixed red text by paintWorld, and state 0
                        // hides the panel.
                        if (ps.battleState == 1 || ps.battleState == 2)
                        {
                            ps.battleTitle = (new StringBuffer()).append("\u3010").append(ps.battleTitle).append('\u3011').toString();
                        }
                        ps.showBattleInfo = ps.battleState != 0;
                    } else
                    if (type == 4)
                    {
                        short nor = pt.readShort();
                        short max = pt.readShort();
                        sb.append("Người thách đấu:");
                        String challenger = pt.readString();
                        sb.append(challenger);
                        // Code 4 shows two lines: the challenger line, then the count line, with
                        // the buffer emptied between them.
                        String strArr[] = new String[2];
                        strArr[0] = sb.toString();
                        sb.setLength(0);
                        sb.append("Số lượng người chơi:");
                        sb.append(nor).append("/").append(max);
                        strArr[1] = sb.toString();
                        Notifier.getInstance().showLines(strArr);
                        Notifier.setComplete(false);
                        if (max == 0)
                        {
                            Notifier.setComplete(true);
                        }
                    } else
                    if (type == 5)
                    {
                        short nor2 = pt.readShort();
                        short type3 = pt.readShort();
                        sb.append("Số lượng người tham gia:");
                        sb.append(nor2).append("/").append(type3);
                        Notifier.getInstance().showLine(sb.toString());
                        Notifier.setComplete(false);
                        if (nor2 == 0)
                        {
                            Notifier.setComplete(true);
                        }
                    }
                    PacketDispatcher.getMapHandler().pendingNotice = null;
                }
            }
        }
        // Tasks and the overlay advance in every state, battle and disconnected included.
        taskQueue.update();
        if (overlay != null)
        {
            overlay.stepSlide();
        }
        switch (state)
        {
            case STATE_LOADING:
                updateLoading();
                break;
            case STATE_IN_GAME:

                break;
            case STATE_INTERFACE:
                sceneStack.update();
                break;
            case STATE_BATTLE:
                scene.update();
                break;
            case STATE_DISCONNECTED:
                // Teardown runs only on odd switcher values; value v runs step v / 2, so for
                // example 5 runs step 2.
                int elu = ScreenSwitcher.getInstance().getValue();
                if (elu % 2 == 1)
                {
                    switch (elu / 2)
                    {
                        case 0: // '\0'
                            // Session close is skipped when disconnectReason is 0.
                            if (disconnectReason != 0)
                            {
                                PacketDispatcher.setActive(false);
                                PacketDispatcher.closeSession();
                            }
                            break;
                        case 1: // '\001'

                            // Step 1 stops the role timer, empties the task queue, resets the
                            // skill bar and locks the game context so nothing else acts on the
                            // dead session.
                            PacketDispatcher.getRoleHandler().timerActive = false;
                            taskQueue.reset();
                            SkillBar.getInstance().reset(false);
                            GameContext.getInstance().setLocked(true);
                            break;
                        case 2: // '\002'

                            // Step 2 empties the draw list and resets the world, chat and every
                            // panel.
                            resetLoadingTasks();
                            Session.getInstance().reset();
                            ChatScreen3.getInstance().reset();
                            hud.clear();
                            menu.clear();
                            dialog.clear();
                            Notifier.getInstance().clear();
                            break;
                        case 3: // '\003'

                            PacketDispatcher.getWarHandler().hasWarResult = false;
                            PacketDispatcher.getMapHandler().showBattleInfo = false;
                            overlay = null;
                            break;
                        case 4: // '\004'

                            break;
                        case 5: // '\005'

                            // releaseAll is told whether the disconnect had a nonzero reason, and
                            // the skill bar singleton is released right after.
                            PacketDispatcher.releaseAll(disconnectReason != 0);
                            SkillBar.releaseInstance();
                            break;
                        case 6: // '\006'

                            // The last step shows the reason and resets the game loop with state
                            // 0.
                            NetworkSetupScreen.getInstance().showDisconnect(disconnectReason);
                            GameLoop.resetState((byte) 0);
                            break;
                        default:
                            break;
                    }
                }
                ScreenSwitcher.getInstance().update();
                break;
        }
        // Role timer: it loses one frameTime per update, and when it goes below zero packet 66 is
        // sent once and the timer is stopped.
        if (PacketDispatcher.getRoleHandler().timerActive)
        {
            PacketDispatcher.getRoleHandler().timerRemaining -= GameLoop.frameTime;
            if (PacketDispatcher.getRoleHandler().timerRemaining < 0)
            {
                PacketDispatcher.getRoleHandler().writeTo(new ReaderState(66));
                PacketDispatcher.getRoleHandler().timerActive = false;
            }
        }
        switch (state)
        {
            case STATE_IN_GAME:
            case STATE_INTERFACE:
                // A pending teleport turns off auto mode (notifying the server and logging a
                // line), closes all screens and moves the player. The return then skips the rest
                // of this update, dialog and menu included.
                if (PacketDispatcher.getMapHandler().teleportPending)
                {
                    PacketDispatcher.getMapHandler().teleportPending = false;
                    if (this.player.isAuto())
                    {
                        PacketDispatcher.getRoleHandler().hasMap = false;
                        PacketDispatcher.getRoleHandler().sendValues((byte) 1, (byte) 0, null, null);
                        this.player.setAuto(false);
                        this.player.getAutoPath().clear();
                        MessageLog.getInstance().append("Tính năng tự động đã tắt");
                    }
                    EventBus2.getInstance().closeAll();
                    GameContext.getInstance().getPlayer().moveTo(PacketDispatcher.getMapHandler().teleportX, PacketDispatcher.getMapHandler().teleportY);

                    return;
                }

                // While transitioning, the whole block is skipped and only effectManager.update at
                // the end of this case runs. When not transitioning, effectManager is updated
                // inside the default sub-state branch instead, so it still ticks once per call.
                if (!transitioning)
                {
                    // War result, final result and challenge are checked in that order, at most
                    // one per update. Each opens its screen through changeState(STATE_INTERFACE),
                    // and the break leaves the outer switch.
                    if (PacketDispatcher.getWarHandler().hasWarResult)
                    {
                        PacketDispatcher.getWarHandler().hasWarResult = false;
                        EventBus2.getInstance().closeAll();
                        changeState(STATE_INTERFACE);
                        EventBus2.getInstance().push(new BattleResultScreen((byte) 2, (byte) 0));
                        break;
                    }
                    if (PacketDispatcher.getWarHandler().hasFinalResult)
                    {
                        PacketDispatcher.getWarHandler().hasFinalResult = false;
                        EventBus2.getInstance().closeAll();
                        changeState(STATE_INTERFACE);
                        EventBus2.getInstance().push(new BattleResultScreen((byte) 5, (byte) 0));
                        break;
                    }

                    if (PacketDispatcher.getRoleHandler().challengeId > 0)
                    {
                        player.setBusy(true);
                        ChallengeScreen.shown = false;
                        // Before a challenge, an active mount whose character type is 0 has its
                        // mode reset.
                        if (GameContext.getInstance().getMount() != null && GameContext.getInstance().getMount().isActive() && GameContext.getInstance().getMount().getCharacter().getType() == 0)
                        {
                            GameContext.getInstance().getMount().resetMode();
                        }
                        changeState(STATE_INTERFACE);
                        EventBus2.getInstance().push(new ChallengeScreen(PacketDispatcher.getRoleHandler().challengeId));
                        // The id is cleared after the screen is built, so the challenge opens only
                        // once.
                        PacketDispatcher.getRoleHandler().challengeId = 0;
                        break;
                    }
                    switch (subState)
                    {
                        case SUB_ACTION_MENU:
                            actionMenu.update();
                            break;
                        default:
                            // Fires once after the scene stack becomes hidden: it re-enters the
                            // interface with mode 1, which resumes the pending TeamInvite over the
                            // world.
                            if (!requested && EventBus2.getInstance().isHidden())
                            {
                                requested = true;
                                enterState(STATE_INTERFACE, (byte) 1);
                            }
                            if (state != STATE_LOADING && state != STATE_DISCONNECTED)
                            {
                                if (actionState == 0)
                                {
                                    // A sync goes out only when at least 3000 ms have passed since
                                    // the last acknowledged one; moveAcked is cleared first so an
                                    // earlier acknowledgement cannot complete this round.
                                    if (System.currentTimeMillis() - lastActionTime > 3000L)
                                    {
                                        PacketDispatcher.getMapHandler().moveAcked = false;
                                        // position sync: x, y, direction and movement counters
                                        ReaderState packet = new ReaderState();
                                        packet.setIndex(22);
                                        // The packet starts with eight zero bytes before the
                                        // position fields.
                                        packet.writeBytes(new byte[8]);
                                        packet.writeShort(player.getX());
                                        packet.writeShort(player.getY());
                                        packet.writeByte(player.getDirection());
                                        packet.writeByte(player.moveSeq);
                                        packet.writeByte(player.lastMoveSeq);
                                        packet.writeByte(player.moveFlag);
                                        PacketDispatcher.getMapHandler().writeTo(packet);
                                        actionState = 1;
                                    }
                                } else
                                if (actionState == 1 && PacketDispatcher.getMapHandler().moveAcked)
                                {
                                    actionState = 0;
                                    lastActionTime = System.currentTimeMillis();
                                }
                            }
                            entityManager.update();
                            world.update();
                            effectManager.update();
                            hintManager.update();
                            boolean isGuestMenu;
                            // Death handling is skipped while a DeathScene is on top or directly
                            // beneath the top screen, so a second one is not stacked.
                            if (EventBus2.getInstance().current() instanceof DeathScene)
                            {
                                isGuestMenu = false;
                            } else
                            {
                                isGuestMenu = true;
                                if (EventBus2.getInstance().current() != null && EventBus2.getInstance().current().getPrevious() instanceof DeathScene)
                                {
                                    isGuestMenu = false;
                                }
                            }
                            // It runs only when handleDeath returns false. In the interface state
                            // the overlay is cleared and the world resumed first.
                            if (isGuestMenu && !player.handleDeath())
                            {
                                if (state != STATE_IN_GAME)
                                {
                                    setCursorHandler(null);
                                    resumeWorld((byte) 1);
                                }
                                // Map type 6 revives in place instead of opening BattleRecord. It
                                // clears the player's buffs and sets transitioning; the hero lies
                                // with the record it fell with, as under the death prompt.
                                if (PacketDispatcher.getMapHandler().mapType != 6)
                                {
                                    changeState(STATE_INTERFACE);
                                    EventBus2.getInstance().push(new DeathScene());
                                } else
                                if (PacketDispatcher.getMapHandler().mapType == 6)
                                {
                                    GameContext.getInstance().getPlayer().getBuffs().clearBuffs();
                                    GameContext.getInstance().getPlayer().getBuffs().clearIcons();
                                    player.respawn();
                                    PacketDispatcher.getRoleHandler().waiting = false;
                                    PacketDispatcher.getRoleHandler().revive();
                                    transitioning = true;
                                }
                            }
                            break;
                    }
                    break;
                }
                effectManager.update();
                break;
            default:
                break;
        }
        // Loading and disconnected states skip panels. Otherwise the menu updates on every call,
        // and the dialog only when not transitioning.
        switch (state)
        {
            case STATE_LOADING:
            case STATE_DISCONNECTED:

                break;
            default:
                if (!transitioning)
                {
                    dialog.update();
                }
                menu.update();
                break;
        }
        return;
    }

    /**
     * Switches to the disconnected state once: the guard skips it when already disconnected or
     * when the dispatcher is not ready. It stops the dispatcher, shows the main canvas, starts the
     * teardown progress and records reason 2.
     */
    public final void handleDisconnect()
    {
        if (state != STATE_DISCONNECTED && PacketDispatcher.isReady())
        {
            PacketDispatcher.setActive(false);
            MainMidlet.setScreen(MainCanvas.getInstance());
            changeState(STATE_DISCONNECTED);
            int DISC_REASON_CONNECTION_LOST = 2;
            disconnectReason = DISC_REASON_CONNECTION_LOST;
            NetworkSetupScreen.getInstance().showMessage("K\u1ebft n\u1ed1i m\u1ea1ng \u0111\u00e3 b\u1ecb \u0111\u00f3ng!");
        }
    }

    
    /**
     * Routes one input record by state. In this handler touchX acts as a key and touchY as a code.
     * Most paths mark the record consumed, but some in-game keys return with consumed left as it
     * was.
     */
    public final void onKeyEvent(TouchNode keyInput)
    {
        // On map type 6 a resting player ignores all input, and the buffer is flushed.
        if (PacketDispatcher.getMapHandler().mapType == 6 && player.isResting())
        {
            TouchInput.flush();
            return;
        }
        switch (state)
        {
            case STATE_IN_GAME:
                // While resting in game, only code 49 gets the player up and reports choice 1 to
                // the server; every other input is swallowed.
                if (GameContext.getInstance().getPlayer().isResting())
                {
                    if (keyInput.touchY == 49)
                    {
                        keyInput.consumed = true;
                        GameContext.getInstance().getPlayer().setResting(false);
                        GameContext.getInstance().getPlayer().stop();
                        PacketDispatcher.getMapHandler().sendChoice((byte) 1);
                    } else
                    {
                        keyInput.consumed = true;
                    }
                    return;
                }
                // Effects and popups take the key before the world does.
                if (effectManager.handleKey(keyInput.touchX))
                {
                    keyInput.consumed = true;
                    return;
                }
                switch (subState)
                {
                    case SUB_NORMAL:
                        int key = keyInput.touchX;
                        int code = keyInput.touchY;
                        // The idle timer is reset on every key, and canMove is sampled once before
                        // any shortcut changes state.
                        player.resetIdleTimer();
                        boolean canMove = player.canAct();
                        handled:
                        {
                            // In auto mode, codes 1, 2, 5, 6, 8 and 98 are consumed and dropped,
                            // so movement input cannot fight the auto path.
                            if (player.isAuto())
                            {
                                switch (code)
                                {
                                    case 1:
                                    case 2:
                                    case 5:
                                    case 6:
                                    case 8:
                                    case 98:
                                        keyInput.consume();
                                        break handled;
                                }
                            }
                            // Key 21 opens the action menu for the nearest thing, in priority
                            // order: item group (mode 1), then map entry (mode 0), then tile slot
                            // (mode 2). With none nearby it opens the mercenary menu.
                            if (key == 21)
                            {
                                TouchInput.flush();
                                ItemBag bag = world.getMapData();
                                ItemGroup itemGroup = bag.getNearbyGroup();
                                if (itemGroup != null)
                                {
                                    if (actionMenu == null)
                                    {
                                        actionMenu = new TradeController(this);
                                    }
                                    actionMenu.setOtherBag(itemGroup);
                                    actionMenu.setMode((byte) 1);
                                    subState = SUB_ACTION_MENU;
                                } else
                                {
                                    WorldMarker selectedEntry = bag.getNearbyEntry();
                                    if (selectedEntry != null)
                                    {
                                        if (actionMenu == null)
                                        {
                                            actionMenu = new TradeController(this);
                                        }
                                        actionMenu.setBag(selectedEntry);
                                        actionMenu.setMode((byte) 0);
                                        subState = SUB_ACTION_MENU;
                                    } else
                                    {
                                        TileSlot slot;
                                        if ((slot = bag.getNearbySlot()) != null)
                                        {
                                            if (actionMenu == null)
                                            {
                                                actionMenu = new TradeController(this);
                                            }
                                            actionMenu.setPending(slot);
                                            actionMenu.setMode((byte) 2);
                                            subState = SUB_ACTION_MENU;
                                        } else
                                        {
                                            MercenaryMenuScreen shopScreen1 = MercenaryMenuScreen.getInstance();
                                            shopScreen1.clearPendingFlag((byte) 0);
                                            changeState(STATE_INTERFACE);
                                            EventBus2.getInstance().push(MercenaryMenuScreen.getInstance());
                                        }
                                    }
                                }
                            } else
                            {
                                // Key 5 talks to a nearby NPC unless the head input is 53. If the
                                // player cannot act, cannot talk or no NPC is near, it falls
                                // through to ordinary movement.
                                if (key == 5 && TouchInput.getHeadY() != 53)
                                {
                                    Player2 targetPlayer;
                                    if (canMove && player.canTalk() && (targetPlayer = world.getMapData().getNearbyNpc()) != null)
                                    {
                                        player.stop();
                                        changeState(STATE_INTERFACE);
                                        Scene.setContext(targetPlayer);
                                        EventBus2.getInstance().push(new CommandMenu());
                                        break handled;
                                    }
                                } else
                                {
                                    if (key == 22)
                                    {
                                        changeState(STATE_INTERFACE);
                                        EventBus2.getInstance().push(MercenaryMenuScreen.getInstance());
                                        MercenaryMenuScreen.getInstance().returnToMainMenu();
                                        break handled;
                                    }
                                    // Code 98 skips the tooltip and the code shortcuts and goes
                                    // straight to movement.
                                    if (code != 98)
                                    {
                                        if (tooltip.handleKey(key))
                                        {
                                            break handled;
                                        }
                                        if (key != -1)
                                        {
                                            // Shortcut codes: 49 opens offline setup, 42 the
                                            // shortcut screen, 48 chat (preselecting this key),
                                            // and 35 either the selected member's menu or the
                                            // social menu. Codes 50 to 57 are swallowed.
                                            if (code == 49)
                                            {
                                                changeState(STATE_INTERFACE);
                                                EventBus2.getInstance().push(new OfflineSetupScreen());
                                                TouchInput.flush();
                                                break handled;
                                            }
                                            if (code == 42)
                                            {
                                                changeState(STATE_INTERFACE);
                                                EventBus2.getInstance().push(new ShortcutScreen());
                                                break handled;
                                            }
                                            if (code == 48)
                                            {
                                                changeState(STATE_INTERFACE);
                                                EventBus2 stack = EventBus2.getInstance();
                                                ChatScreen3.setPendingIndex(key);
                                                stack.push(ChatScreen3.getInstance());
                                                TouchInput.flush();
                                                break handled;
                                            }
                                            if (code == 35)
                                            {
                                                // The target is cleared before the member is read,
                                                // so the menu opens for the selected party member
                                                // rather than the attack target.
                                                player.clearTarget();
                                                EquipBase member = GameContext.getSelectedMember();
                                                if (member != null)
                                                {
                                                    PlayerMenuScene.setTarget(member);
                                                    changeState(STATE_INTERFACE);
                                                    EventBus2.getInstance().push(new PlayerMenuScene());
                                                    PlayerMenuScene.setKey(key);
                                                    break handled;
                                                }
                                                changeState(STATE_INTERFACE);
                                                EventBus2.getInstance().push(new SocialMenuScreen());
                                                break handled;
                                            }
                                            if (code >= 50 && code <= 57)
                                            {
                                                TouchInput.flush();
                                                break handled;
                                            }
                                        }
                                    }
                                }
                                if (canMove)
                                {
                                    // A record that has more input after it is consumed before the
                                    // player reads it.
                                    if (keyInput.hasNext)
                                    {
                                        keyInput.consume();
                                    }
                                    player.onKeyPress(keyInput);
                                }
                            }
                        }
                        // Key 98 and codes 1, 2, 5 and 6 return without setting consumed, unless
                        // an earlier branch set it; every other input falls to the consumed flag
                        // below.
                        if (keyInput.touchX != 98
                            && keyInput.touchY != 1
                            && keyInput.touchY != 6
                            && keyInput.touchY != 2
                            && keyInput.touchY != 5)
                        {
                            break;
                        }
                        return;
                    case SUB_ACTION_MENU:
                        actionMenu.onKeyPressed(keyInput.touchX);
                        break;
                }
                keyInput.consumed = true;
                break;
            case STATE_INTERFACE:
                // On a shop purchase screen the effect manager is bypassed so the shop receives
                // every key.
                if (!(sceneStack.current() instanceof ShopPurchaseScreen))
                {
                    boolean consumed = effectManager.handleKey(keyInput.touchX);
                    if (consumed)
                    {
                        keyInput.consumed = true;
                        return;
                    }
                }
                keyInput.consumed = true;
                sceneStack.handleKey(keyInput.touchX);
                return;
            case STATE_BATTLE:
                scene.handleKey(keyInput.touchX);
                break;
            case STATE_DISCONNECTED:
                keyInput.consumed = true;
                return;
        }
        // Battle and loading inputs, and in-game inputs that reach this point, end up consumed.
        keyInput.consumed = true;
    }

    /**
     * In normal in-game play the player stops walking unless auto mode is on; every other state
     * and sub-state ignores the call.
     */
    public final void onKeyPressed(int key)
    {
        switch (state)
        {
            case STATE_IN_GAME:
                switch (subState)
                {
                    case SUB_NORMAL:
                        if (!player.isAuto())
                        {
                            player.stopWalking();
                        }
                        break;
                }
                break;
            case STATE_INTERFACE:
                break;
        }
        return;
    }

    /**
     * Draws the current state, then the menu, dialog and HUD overlays for every state except
     * loading and disconnected.
     */
    public final void paint(Graphics g)
    {
        switch (state)
        {
            case STATE_LOADING:
                // Before the map is ready only the loading art is shown. After that the screen is
                // cleared to black and shows the splash, the map name text and the progress bar at
                // y 213.
                if (!mapShown)
                {
                    UiRenderer.drawLoading(g);
                } else
                {
                    GameUtil.setClipScreen(g);
                    GameUtil.fillColoredRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0);
                    GraphicsUtil.drawSplash(g, false);
                    TextRenderer.getInstance().paint(g);
                    GameUtil.setClipScreen(g);
                    ScreenSwitcher.getInstance().paint(g, 213);
                }
                break;
            case STATE_IN_GAME:
                paintWorld(g);
                break;
            case STATE_BATTLE:
                scene.paint(g);
                break;
            case STATE_INTERFACE:
                // The world is drawn beneath the scene stack only when showBattle is set; effects
                // are drawn on layer 7 unless a shop purchase screen is on top.
                if (showBattle)
                {
                    paintWorld(g);
                }
                sceneStack.paint(g);
                if (!(sceneStack.current() instanceof ShopPurchaseScreen))
                {
                    effectManager.paint(g, (byte) 7);
                }
                break;
            case STATE_DISCONNECTED:
                g.setColor(0);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
                g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
                // The text sits just above the bar, three quarters down the top area; for a height
                // of 320, y is 240 and the text's bottom edge is at 235.
                int y = GameConfig.topRect.height - GameConfig.topRect.height / 4;
                g.setColor(0xffffff);
                // Anchor HCENTER | BOTTOM centres the text horizontally on half the screen width.
                g.drawString("Thoát khỏi trò chơi", GameConfig.screenWidth >> 1, y - 5, Graphics.HCENTER | Graphics.BOTTOM);
                ScreenSwitcher.getInstance().paint(g, y);
                break;
        }
        switch (state)
        {
            case STATE_LOADING:
            case STATE_DISCONNECTED:

                break;
            default:
                if (!transitioning)
                {
                    // The menu is hidden while a scene context is set with a BaseScreen3 on top,
                    // or while chat or the command menu is on top; the dialog still draws in those
                    // cases.
                    if ((Scene.getContext() == null || !(EventBus2.getInstance().current() instanceof BaseScreen3)) && !(EventBus2.getInstance().current() instanceof ChatScreen3) && !(EventBus2.getInstance().current() instanceof CommandMenu))
                    {
                        menu.paint(g);
                    }
                    dialog.paint(g);
                }
                // The HUD message log is drawn in every state except loading and disconnected,
                // even while transitioning.
                hud.paint(g);
                break;
        }
    }

    public final byte getState()
    {
        return state;
    }

    public final void setCursorHandler(SlotPanel overlay)
    {
        this.overlay = overlay;
    }

    public final void setTransitioning(boolean transitioning)
    {
        this.transitioning = transitioning;
    }

    /**
     * Closes the scene stack only in the interface state; the widget stack is cleared in every
     * state.
     */
    public final void closeScreens()
    {
        switch (state)
        {
            case STATE_INTERFACE:
                sceneStack.closeAll();
                break;
        }
        WidgetStack.getInstance().clear();
    }

    public final boolean isReady()
    {
        return ready;
    }

    public final void setReady(boolean ready)
    {
        this.ready = ready;
    }

    public final void setDataLoaded(boolean dataLoaded)
    {
        this.dataLoaded = dataLoaded;
    }

    public final void setShowBattle(boolean battleShown)
    {
        showBattle = battleShown;
    }

    /**
     * Advances the map load by at most a few steps per call. Steps 0, 1 and 2 can run in one call,
     * steps 3, 4 and 7 end the call, and several steps wait for server flags or loader tasks. Step
     * 8 switches to in-game play.
     */
    private void updateLoading()
    {
        // A mode-1 load falls back to enter-map mode once the scene stack is hidden, so later
        // steps take the enter-map path.
        if (loadMode == 1 && EventBus2.getInstance().isHidden())
        {
            loadMode = 0;
        }
        if (PacketDispatcher.getMapHandler().mapReady)
        {
            // The map name is laid out at x 5, y 230, width screenWidth minus 10 and height 50,
            // for the loading screen to paint.
            TextRenderer.getInstance().setText(PacketDispatcher.getMapHandler().mapName, 5, 230, GameConfig.screenWidth - 10, 50);
            mapShown = true;
        }
        if (!mapShown)
        {
            return;
        }
        ScreenSwitcher switcher = ScreenSwitcher.getInstance();
        // From step 1 on, buff timers and status keep running while loading.
        if (loadStep > 0)
        {
            BuffManager timer = GameContext.getInstance().getPlayer().getBuffs();
            timer.update();
            GameContext.getInstance().updateStatus();
        }
        // Step 0 runs once per mapReady. Result 0 places the player at the spawn point and starts
        // the world load; any other result aborts, either back to the start screen or, outside
        // enter-map mode, with an error popup and a return to play.
        if (loadStep == 0 && PacketDispatcher.getMapHandler().mapReady)
        {
            byte levelChange = PacketDispatcher.getMapHandler().enterResult;
            if (levelChange == 0)
            {
                Character player = GameContext.getInstance().getPlayer();
                // Action id 100 is cleared to -1 before the player is placed.
                if (player.getActionId() == 100)
                {
                    player.setActionId((byte) -1);
                }
                short mapId = PacketDispatcher.getMapHandler().spawnX;
                short mapIndex = PacketDispatcher.getMapHandler().spawnY;
                player.setX(mapId);
                player.setY(mapIndex);
                // Facing is taken from the server only when entering a map: 1 gives direction 1,
                // anything else 0.
                if (loadMode == LOAD_ENTER_MAP)
                {
                    player.setDirection(PacketDispatcher.getMapHandler().facing == 1 ? (byte) 1 : (byte) 0);
                }
                GameContext.getInstance().setLocked(false);
                // The old draw list and world are cleared before new loader tasks are queued, so
                // nothing from the previous map is drawn.
                resetLoadingTasks();
                Session.getInstance().reset();
                loadingTask = new StepwiseLoadTask(ScreenSwitcher.getInstance());
                taskQueue.add(loadingTask);
                Session.getInstance().load((byte) 0, switcher);
                taskQueue.add(Session.getInstance());
                // The progress advances accumulate: 8 here, then 5, 5, 10 and 10, for 38 before
                // step 7 jumps it to 100.
                loadStep++;
                switcher.advance(8);
            } else
            if (loadMode == LOAD_ENTER_MAP)
            {
                GameLoop.resetState((byte) 0);
                NetworkSetupScreen.getInstance().showMessage(PacketDispatcher.getMapHandler().errorMessage);
            } else
            {
                effectManager.show(Popup.createInfo(PacketDispatcher.getMapHandler().errorMessage));
                GameController controller = getInstance();
                controller.state = STATE_IN_GAME;
                if (controller.state == STATE_IN_GAME)
                {
                    controller.transitioning = false;
                }
            }
            // The flag is cleared on both success and failure. After a failure loadStep stays 0,
            // so the load waits for the next mapReady.
            PacketDispatcher.getMapHandler().mapReady = false;
        }
        if (loadStep == 1)
        {
            // Step 1 halts the player. lastMoveSeq and moveSeq both become the old moveSeq plus
            // one, so with moveSeq 4 both end at 5 and the counters agree.
            PlayerCharacter2 player = GameContext.getInstance().getPlayer();
            player.stopAction();
            player.setActionId((byte) -1);
            player.locked = false;
            player.resetMotion();
            player.lastMoveSeq = player.moveSeq;
            player.lastMoveSeq++;
            player.moveSeq++;
            player.moveFlag = 0;
            player.moving = false;
            if (!EventBus2.getInstance().isHidden())
            {
                EventBus2.getInstance().hide();
            }
            PacketDispatcher.getMapHandler().showBattleInfo = false;
            loadStep++;
            switcher.advance(5);
        }
        // Step 2 starts the skill bar and slot loaders. In enter-map mode it also resets the
        // recordAction batch and waits for the ext handler's ready flag; otherwise it proceeds at
        // once.
        if (loadStep == 2)
        {
            if (loadMode == LOAD_ENTER_MAP)
            {
                lastDelay = baseDelay;
                recordedCount = 0;
                moveCount = 0;
                if (PacketDispatcher.getExtHandler().ready)
                {
                    PacketDispatcher.getExtHandler().ready = false;
                    SkillBar.getInstance().setListener(switcher);
                    taskQueue.add(SkillBar.getInstance());
                    secondaryLoadingTask = new WaitForSlotsTask(false, switcher);
                    taskQueue.add(secondaryLoadingTask);
                    loadStep++;
                }
            } else
            {
                SkillBar.getInstance().setListener(switcher);
                taskQueue.add(SkillBar.getInstance());
                secondaryLoadingTask = new WaitForSlotsTask(true, switcher);
                taskQueue.add(secondaryLoadingTask);
                loadStep++;
            }
        }
        // Step 3 loads the world image sets and copies the map's NPCs into the game context, then
        // returns so the next set loads on a later call.
        if (loadStep == 3)
        {
            GraphicsUtil.loadMapTiles();
            GraphicsUtil.loadNpcImages();
            GraphicsUtil.loadMonsterImages();
            GraphicsUtil.loadItemImages();
            GraphicsUtil.loadEffectSprites();
            GraphicsUtil.loadShadowImages();
            GraphicsUtil.loadNameImages();
            GraphicsUtil.loadArrowImages();
            GraphicsUtil.loadMarkImages();
            GraphicsUtil.loadBuffIcons();

            ItemBag bag = Session.getInstance().getMapData();
            GameContext.getInstance().setNpcCount(bag.getNpcCount());
            // The count is read as a byte, which bounds how many NPC slots are copied.
            byte index = bag.getNpcCount();
            for (int i = 0; i < index; i++)
            {
                GameContext.getInstance().setNpc(i, bag.getNpcs()[i]);
            }

            taskQueue.setMode((byte) 0);
            loadStep++;
            switcher.advance(5);
            return;
        } else
        if (loadStep == 4)
        {
            GraphicsUtil.loadSkillImages();
            GraphicsUtil.loadWeaponImages();
            GraphicsUtil.loadPetImages();
            GraphicsUtil.loadMountImages();
            GraphicsUtil.loadTitleImages();
            EventBus2.getInstance();
            EventBus2.reset();
            loadStep++;
            switcher.advance(10);
            return;
        } else
        if (loadStep == 5)
        {
            // In enter-map mode step 5 waits until the group handler has skills and has started
            // and the skill handler has its data. It clears those flags, fills HP and MP to the
            // maximum, and applies the hero's appearance and frame data.
            if (loadMode == LOAD_ENTER_MAP)
            {
                if (PacketDispatcher.getGroupHandler().hasSkills && PacketDispatcher.getGroupHandler().started && PacketDispatcher.getSkillHandler().SkillDataPacket)
                {
                    PacketDispatcher.getGroupHandler().hasSkills = false;
                    PacketDispatcher.getGroupHandler().started = false;
                    PacketDispatcher.getSkillHandler().SkillDataPacket = false;
                    PlayerCharacter2 player = GameContext.getInstance().getPlayer();
                    player.setCurrentHp(player.getStats().getMaxHp());
                    player.setCurrentMp(player.getStats().getMaxMp());
                    player.createMoveQueue();
                    HeroAvatar view = (HeroAvatar) player.getSprite();
                    view.setAppearanceMode(player.getConfig().subtype, player.getConfig().category, player.getConfig().tier, player.getConfig().count);
                    view.applyFrameData(PacketDispatcher.getGroupHandler().getTreeState());
                    loadStep++;
                    switcher.advance(10);
                }
            } else
            {
                loadStep++;
                switcher.advance(10);
            }
        }
        // Step 6 waits for the world, the skill bar and both loaders to finish, then drops the
        // loader references.
        if (loadStep == 6 && Session.getInstance().isDone() && SkillBar.getInstance().isDone() && loadingTask.isDone() && secondaryLoadingTask.isDone())
        {
            loadingTask = null;
            secondaryLoadingTask = null;
            Character master = entityManager.getMount();
            if (master != null)
            {
                // place the companion on a free tile next to the player
                int px = entityManager.getPlayer().getX() >> 4;
                // Tile coordinates are pixels shifted right by 4, meaning 16-pixel tiles; the
                // player's y is first raised by half a layer height. For example x 100 gives tile
                // 6.
                int py = entityManager.getPlayer().getY() - Layer.height / 2 >> 4;
                HeroAvatar2 wi = Session.getInstance().getCollision();
                int slx = px;
                int sly = py;
                // Tiles are tried left, right, up, then down. If all four are blocked the
                // companion stays on the player's tile.
                if (!wi.isBlocked(px - 1, py))
                {
                    slx = px - 1;
                } else
                if (!wi.isBlocked(px + 1, py))
                {
                    slx = px + 1;
                } else
                if (!wi.isBlocked(px, py - 1))
                {
                    sly = py - 1;
                } else
                if (!wi.isBlocked(px, py + 1))
                {
                    sly = py + 1;
                }
                // The companion is centred in its tile: tile 5 gives x 80 plus half the layer
                // width.
                master.setX((short)((slx << 4) + Layer.width / 2));
                master.setY((short)((sly << 4) + Layer.height / 2));
            }
            loadStep++;
        }
        // Step 7 builds the first draw list and sets animation, duration and height for active
        // actors in slots 0 to 30, skipping types 2, 5 and 6. It then fills the bar to 100.
        if (loadStep == 7)
        {
            collectVisibleObjects();
            for (int i = 0; i < 31; i++)
            {
                Character player = entityManager.getActor(i);
                if (player == null || !player.isActive() || player.getType() == 2 || player.getType() == 6 || player.getType() == 5)
                {
                    continue;
                }
                Actor2 view = player.getSprite();
                if (view != null)
                {
                    ActorInfo anim = view.createInfo();
                    player.setAnimation(anim);
                    player.setDuration(view.getFrameCount());
                    player.setHeight(anim.getHeight());
                }
            }

            loadStep++;
            switcher.setSpeed(100);
            switcher.setProgress(100);
            return;
        } else
        if (loadStep == 8 && switcher.getValue() == switcher.getTarget() && GameContext.getInstance().getPlayer().getBuffs().getTextCount() == 0)
        {
            PacketDispatcher.getMapHandler().sendChoice((byte) 0);
            loadStep++;
            TouchInput.flush();
            GameContext.getInstance().getPlayer().stop();
            setCursorHandler(null);
            changeState(STATE_IN_GAME);
            GraphicsUtil.releaseLoadingImages();
        }
        // The bar animates only on calls that get past the map check and do not return at steps 3,
        // 4 or 7.
        switcher.update();
    }

    public final void setLoadMode(byte loadMode)
    {
        this.loadMode = loadMode;
    }

    public final byte getLoadMode()
    {
        return loadMode;
    }

    /**
     * Restarts loading at step 0 with the map hidden, no loader tasks, the loading images loaded
     * and a bar running to 100 at speed 2.
     */
    private void resetLoading()
    {
        mapShown = false;
        loadingTask = null;
        secondaryLoadingTask = null;
        GraphicsUtil.loadLoadingImages();
        loadStep = 0;
        ScreenSwitcher.getInstance().init(100, GameConfig.screenWidth - 16);
        ScreenSwitcher.getInstance().setSpeed(2);
    }

    /**
     * Always returns to SUB_NORMAL, which ends the action menu.
     */
    public final void resetSubState(byte subState)
    {
        this.subState = 0;
        player.getState();
    }

    public final byte getSubState()
    {
        return subState;
    }

    
    /**
     * Paints the world and the draw list, then the HUD, the battle or score banner, the overlay,
     * tooltip, team list, hints, action menu, popups and effects, in that order, so later items
     * cover earlier ones.
     */
    private final void paintWorld(Graphics g)
    {
        world.paint(g, true);
        // Summon.selected is cleared before the entities are drawn, so only this frame's draws can
        // set it.
        Summon.selected = false;
        paintEvents(g);
        paintHud(g);
        // The battle banner takes priority over the score line. State 3 is fixed red text at y 29;
        // other states draw icon frame state minus 1 and the title in yellow.
        if (PacketDispatcher.getMapHandler().showBattleInfo && PacketDispatcher.getMapHandler().battleState != 0)
        {
            byte type = PacketDispatcher.getMapHandler().battleState;
            short x = GameConfig.halfWidth;
            if (type == 3)
            {
                GameUtil.drawStringColored(g, "\u0110ang tranh ch\u1ea5p", x, 29, 17, 0xff0000);
            } else
            {
                GraphicsUtil.drawZy(g, x - 45, 29 + (Fonts.lineHeight - 15) / 2, (byte) (type - 1));
                GameUtil.setClipScreen(g);
                UiRenderer.drawOutlinedTextDefault(g, PacketDispatcher.getMapHandler().battleTitle, 0, x - 28, 29, 0xffff00, 0);
            }
        } else
        if (PacketDispatcher.getMapHandler().score > 0 || PacketDispatcher.getMapHandler().maxScore > 0)
        {
            int y = GameConfig.halfWidth - Fonts.digitCount(PacketDispatcher.getMapHandler().score) * 3 - Fonts.digitCount(PacketDispatcher.getMapHandler().score) * 3 - 15;
            GraphicsUtil.drawZy(g, y, 29, (byte) 0);
            // drawNumberRange returns the x after the numbers, where the closing icon frame is
            // placed.
            y = UiRenderer.drawNumberRange(g, 0, PacketDispatcher.getMapHandler().score, PacketDispatcher.getMapHandler().maxScore, y + 15, 32);
            GraphicsUtil.drawZy(g, y + 1, 29, (byte) 1);
        }
        if (overlay != null && !overlayHidden)
        {
            overlay.paint(g);
        }
        tooltip.paint(g);
        // The team list shows at most four entries. If the player's index is below 4, entries 0 up
        // to min(size, 4) are shown; otherwise entries from 4 to the end, so with six members and
        // the player at 5, entries 4 and 5 are shown.
        if (itemMenu.size() > 0)
        {
            int y = 33;
            int playerId = player.getId();
            String str = itemMenu.currentName();
            int sp = 0;
            for (int i = 0; i < itemMenu.size(); i++)
            {
                // sp stays 0 when the player's id is not in the list.
                if (playerId == itemMenu.get(i).id)
                {
                    sp = i;
                    break;
                }
            }

            int renderStart = 0;
            int renderEnd = itemMenu.size();
            int displayLimit = 4;
            
            if (sp < displayLimit)
            {
                int pc = itemMenu.size();
                if (pc < displayLimit)
                {
                    displayLimit = pc;
                }
                renderEnd = displayLimit;
            } else
            {
                renderStart = 4;
            }

            for (int i = renderStart; i < renderEnd; i++)
            {
                ServerInfo info = itemMenu.get(i);
                // The player's own entry draws only a leader mark at the top-left and does not
                // move y, so the other members stack 28 pixels apart from y 33.
                if (playerId == info.id)
                {
                    if (info.state == 1)
                    {
                        GraphicsUtil.paintLeaderMark(g, 3, 1);
                    }

                } else
                {
                    CharacterData.drawIcon(g, info.flagD, info.flagE, info.flagF, 5, y, info.endsWith(str));
                    if (info.flagJ == 0)
                    {
                        // Entries with flagJ 0 are dimmed by an alpha fill over the icon.
                        GraphicsUtil.drawAlphaFill(g, 5, y, 27, 26);
                    }
                    UiRenderer.drawNumber(g, 6, info.level, 22, y - 4);
                    
                    String name = info.name;
                    int nWidth = Fonts.font.stringWidth(name);
                    g.setColor(CharacterData.getRankColor(info.flagG));
                    // Names wider than three character widths are clipped to two widths and
                    // followed by an ellipsis inside a three-width clip; shorter names show in
                    // full.
                    if (nWidth > 3 * Fonts.charWidth)
                    {
                        g.setClip(35, y + 5, 2 * Fonts.charWidth, Fonts.lineHeight);
                        g.drawString(name, 35, y + 5, 20);
                        g.setClip(35, y + 5, 3 * Fonts.charWidth, Fonts.lineHeight);
                        g.drawString("...", 35 + 2 * Fonts.charWidth, y + 5, 20);
                    } else
                    {
                        g.setClip(35, y + 5, 3 * Fonts.charWidth, Fonts.lineHeight);
                        g.drawString(name, 35, y + 5, 20);
                    }
                    if (info.state == 1)
                    {
                        GraphicsUtil.paintLeaderMark(g, 3, y - 4);
                    }
                    y += 28;
                }
            }

        }
        hintManager.paint(g);
        // The action menu paints only in its sub-state, followed by the effects on layer 7 so
        // popups sit above it.
        if (subState == SUB_ACTION_MENU)
        {
            actionMenu.paint(g);
            effectManager.paint(g, (byte) 7);
        }
        popupManager.paint(g);
        if (state == STATE_IN_GAME)
        {
            effectManager.paint(g, (byte) 0);
        }
        // The rest caption is drawn whenever the player is resting, in any state that paints the
        // world.
        if (GameContext.getInstance().getPlayer().isResting())
        {
            GraphicsUtil.getCaptionSprites().drawFrame(g, 139, 260, 43);
        }
    }

    /**
     * Draws an HP bar in two parts: bar paints the frame and dark background, drawVal paints the
     * fill. paintHud calls it twice so icons can go between the parts. The fill width is cW * w /
     * mW after cW is clamped to between 0 and mW.
     */
    public static final void drawHealthBar(Graphics g, int x, int y, int w, int cW, int mW, boolean bar, boolean drawVal)
    {
        cW = cW >= 0 ? cW : 0;
        if (bar)
        {
            UiRenderer.fillPattern(g, x + 2, y, w, 6, 0x20000, 0x7f);
            SpriteBase se = GraphicsUtil.newBoxAction;
            se.drawFrame(g, x, y + 1, 24);
            // The frame is built from cap frames 24 and 25 around tiled top and bottom strips 23
            // and 26; the strip width subtracts both cap widths from w + 4.
            se.drawFrameTiled(g, x + se.frames[24][2], y, w + 4 - se.frames[24][2] * 2, 0, 23);
            se.drawFrameTiled(g, x + se.frames[24][2], y + 6, w + 4 - se.frames[24][2] * 2, 0, 26);
            se.drawFrame(g, x + (w + 4) - se.frames[24][2], y + 1, 25);
        }
        if (!drawVal)
        {
            return;
        }
        
        cW = cW <= mW ? cW : mW;
        int rw = cW * w / mW;
        // The fill turns red below 40 percent of the width. For w 51 and 30 of 100 HP, rw is 15,
        // and 1500 is less than 2040, so it is red. An empty bar draws no red.
        if (rw * 100 < w * 40)
        {
            if (cW > 0)
            {
                GameUtil.fillColoredRect(g, x + 2, y + 2, rw, 1, 0xf32528);
                GameUtil.fillColoredRect(g, x + 2, y + 3, rw + 1, 1, 0xfd7676);
                GameUtil.fillColoredRect(g, x + 2, y + 4, rw + 1, 1, 0xfe0208);
                GameUtil.fillColoredRect(g, x + 2, y + 5, rw, 1, 0x9e0606);
            }
        } else
        {
            GameUtil.fillColoredRect(g, x + 2, y + 2, rw, 1, 0x09cd57);
            GameUtil.fillColoredRect(g, x + 2, y + 3, rw + 1, 1, 0x15fb2b);
            GameUtil.fillColoredRect(g, x + 2, y + 4, rw + 1, 1, 0x09cd57);
            GameUtil.fillColoredRect(g, x + 2, y + 5, rw, 1, 0x069051);
        }
    }

    /**
     * Same frame and fill layout as drawHealthBar, but always in blue, with no colour threshold
     * and no clamp at zero.
     */
    public static final void drawManaBar(Graphics g, int x, int y, int w, int cW, int mW, boolean bar, boolean drawVal)
    {
        if (bar)
        {
            UiRenderer.fillPattern(g, x + 2, y, w, 6, 0x20000, 0x7f);
            SpriteBase se = GraphicsUtil.newBoxAction;
            se.drawFrame(g, x, y + 1, 24);
            se.drawFrameTiled(g, x + se.frames[24][2], y, w + 4 - se.frames[24][2] * 2, 0, 23);
            se.drawFrameTiled(g, x + se.frames[24][2], y + 6, w + 4 - se.frames[24][2] * 2, 0, 26);
            se.drawFrame(g, x + (w + 4) - se.frames[24][2], y + 1, 25);
        }
        if (!drawVal)
        {
            return;
        }
        
        cW = cW <= mW ? cW : mW;
        int rw = cW * w / mW;
        GameUtil.fillColoredRect(g, x + 2, y + 2, rw, 1, 0x0c50fd);
        GameUtil.fillColoredRect(g, x + 2, y + 3, rw, 1, 0x0c8efd);
        GameUtil.fillColoredRect(g, x + 2, y + 4, rw, 1, 0x0c50fd);
        GameUtil.fillColoredRect(g, x + 2, y + 5, rw, 1, 0x0303bd);
    }

    /**
     * Draws a 34 by 14 tile window around the player, two pixels per tile, next to the right edge
     * of the top area. Player is yellow, NPCs green, monsters red, map references white, and NPCs
     * with relation 0, 1 or 2 get a mark frame.
     */
    private void paintMinimap(Graphics g)
    {
        int wW = GameConfig.topRect.width - 76;
        g.setClip(0, 0, GameConfig.topRect.width, GameConfig.screenHeight);
        g.drawImage(GraphicsUtil.smallMapImage, wW - 1, 2, 20);
        wW += 2;
        // The window is centred with the player 17 tiles from its left and 7 from its top, then
        // clamped to the map. For example tile 90 on a map 100 tiles wide gives 73, which is
        // pulled back to 65.
        int sx = (player.getX() >> 4) - 17;
        int sy = (player.getY() >> 4) - 7;
        if (sx < 0)
        {
            sx = 0;
        }
        if (sx + 34 >= world.getWidth())
        {
            sx = world.getWidth() - 34 - 1;
        }
        if (sy < 0)
        {
            sy = 0;
        }
        if (sy + 14 >= world.getHeight())
        {
            sy = world.getHeight() - 14 - 1;
        }
        g.setClip(0, 0, GameConfig.topRect.width, GameConfig.screenHeight);
        g.setColor(0xffff00);
        g.fillRect(wW + ((player.getX() >> 4) - sx << 1), 5 + ((player.getY() >> 4) - sy << 1), 2, 2);
        ItemBag bag = world.getMapData();
        int pc = bag.getNpcCount();
        for (int i = 0; i < pc; i++)
        {
            Player2 tempPlayer = bag.getNpcs()[i];
            if (Rect.contains(tempPlayer.getTileX(), tempPlayer.getTileY(), sx, sy, 34, 14))
            {
                g.setColor(0xff00);
                g.fillRect(wW + (tempPlayer.getTileX() - sx << 1), 5 + (tempPlayer.getTileY() - sy << 1), 2, 2);
            }
        }

        pc = bag.getMonsterCount();
        for (int i = 0; i < pc; i++)
        {
            // Monsters are read from actor slots 1 onward, one per map monster count; slot 0 is
            // not part of this loop.
            Character entity = entityManager.getActor(i + 1);
            if (!entity.isActive())
            {
                continue;
            }
            int mx = entity.getX() >> 4;
            int my = entity.getY() >> 4;
            if (!Rect.contains(mx, my, sx, sy, 34, 14))
            {
                continue;
            }
            g.setColor(0xff0000);
            g.fillRect(wW + (mx - sx << 1), 5 + (my - sy << 1), 2, 2);
        }

        int bCount = bag.getRefCount();
        for (int i = 0; i < bCount; i++)
        {
            ItemRef ref = bag.getRefs()[i];
            for (int k = 0; k < ref.count; k++)
            {
                int mx = ref.tileXs[k];
                int my = ref.tileYs[k];
                if (!Rect.contains(mx, my, sx, sy, 34, 14))
                {
                    continue;
                }
                g.setColor(0xffffff);
                g.fillRect(wW + (mx - sx << 1), 5 + (my - sy << 1), 2, 2);
            }
        }

        pc = bag.getNpcCount();
        for (int i = 0; i < pc; i++)
        {
            Player2 tempPlayer = bag.getNpcs()[i];
            byte relation = tempPlayer.getRelation();
            if (relation != 0 && relation != 1 && relation != 2)
            {
                continue;
            }
            byte fx = tempPlayer.getTileX();
            byte fy = tempPlayer.getTileY();
            if (!Rect.contains(fx, fy, sx, sy, 34, 14))
            {
                continue;
            }
            // Relation marks are drawn one pixel right and one up from the dot, with the relation
            // value picking the frame.
            Player2.getMarks().drawFrameTransformed(g, wW + (fx - sx << 1) + 1, 5 + (fy - sy << 1) - 1, tempPlayer.getRelation(), 33);
        }
    }

    /**
     * Draws the player panel, HP and MP, then either the experience and skill bar or a frame-34
     * corner marker, followed by the optional digit display, the map title or image, and the
     * player's tile coordinates.
     */
    private final void paintHud(Graphics g)
    {
        if (SettingsScreen.miniMapSetting == 1)
        {
            paintMinimap(g);
        }

        ActorEntity selected = player.getStats();
        CharacterData info = player.getConfig();
        Image temp = GraphicsUtil.hpMpImage;
        CharacterData.drawIcon(g, info.category, info.subtype, info.count, 5, 5, false);
        UiRenderer.drawNumber(g, 6, info.maxHp, 22, 1);
        // The frames are drawn first, then the HP/MP icon image clipped to 12 by 8. Drawn at y 10
        // it shows image rows 0 to 7 in the HP slot; drawn at y 12 under the clip at y 20 it shows
        // rows 8 to 15 in the MP slot. The fills come last.
        drawHealthBar(g, 44, 10, 51, selected.getHp(), selected.getMaxHp(), true, false);
        g.setClip(32, 10, 12, 8);
        g.drawImage(temp, 32, 10, 20);
        drawManaBar(g, 44, 20, 51, selected.getMp(), selected.getMaxMp(), true, false);
        g.setClip(32, 20, 12, 8);
        g.drawImage(temp, 32, 12, 20);
        drawHealthBar(g, 44, 10, 51, selected.getHp(), selected.getMaxHp(), false, true);
        drawManaBar(g, 44, 20, 51, selected.getMp(), selected.getMaxMp(), false, true);
        SpriteBase sheet = GraphicsUtil.newBoxAction;
        byte value = state;
        boolean nPaintTp = false;
        // The experience and skill bars appear only when no scene context is set and no visible
        // interface screen is open.
        if (Scene.getContext() != null)
        {
            sheet.drawFrame(g, GameConfig.topRect.width - 18, GameConfig.screenHeight - 12, 34);
        } else
        if (value != STATE_INTERFACE || EventBus2.getInstance().isHidden())
        {
            nPaintTp = true;
        } else
        {
            sheet.drawFrame(g, GameConfig.topRect.width - 18, GameConfig.screenHeight - 12, 34);
        }
        if (nPaintTp)
        {
            GraphicsUtil.drawJyBar(g);
            int nExp = 0;
            info = player.getConfig();
            // Above 6,000,000 both values are shifted right by 7 before multiplying, since
            // 6,000,000 times 356 is 2,136,000,000, just under the int limit of 2,147,483,647.
            // Equal values give the full 356 pixels.
            if (info.maxMp > 6000000)
            {
                nExp = (info.maxMp >> 7) * 356 / (info.attackPower >> 7);
            } else
            {
                nExp = info.maxMp * 356 / info.attackPower;
            }
            // Up to 6 pixels, only a clipped slice of the right cap frame 2 is shown. Beyond that
            // the caps are drawn at both ends, and the middle frame 1 is tiled between them once
            // the width passes 18.
            if (nExp <= 6)
            {
                short frame[] = GraphicsUtil.jyUiSprites.frames[2];
                g.setClip(2, 312, nExp, frame[3]);
                g.drawImage(GraphicsUtil.jyUiSprites.image, 2 - ((frame[0] + frame[2]) - nExp), 312 - frame[1], 20);
            } else
            {
                GraphicsUtil.jyUiSprites.drawFrame(g, 2, 312, 0);
                GraphicsUtil.jyUiSprites.drawFrame(g, (2 + nExp) - 10, 312, 2);
                if (nExp > 18)
                {
                    short dst[] = GraphicsUtil.jyUiSprites.frames[1];
                    GameUtil.drawImageTiled(g, GraphicsUtil.jyUiSprites.image, 10, 312, nExp - 18, dst[3], dst[0], dst[1], dst[2], dst[3]);
                }
            }
            SkillBar.getInstance().drawBar(g);
        }
        if (SettingsScreen.timeSwitchSetting == 1)
        {
            int iX = GameConfig.topRect.width - 35 ;
            int iY = 52;
            // Two digits, a separator made of two 3 by 3 pieces of the small map image, then two
            // more digits, placed 6 pixels apart.
            GraphicsUtil.drawDigit(g, 0, coordDigits[0], iX, iY);
            iX += 6;
            GraphicsUtil.drawDigit(g, 0, coordDigits[1], iX, iY);
            iX += 6;
            GameUtil.drawImageClipped(g, GraphicsUtil.smallMapImage, iX, iY + 2, 0, 90, 3, 3);
            GameUtil.drawImageClipped(g, GraphicsUtil.smallMapImage, iX, iY + 6, 0, 90, 3, 3);
            iX += 4;
            GraphicsUtil.drawDigit(g, 0, coordDigits[2], iX, iY);
            iX += 6;
            GraphicsUtil.drawDigit(g, 0, coordDigits[3], iX, iY);
        }
        
        NoticeMessage ps = PacketDispatcher.getMapHandler();
        int faceX = 0;
        int faceY = 0;
        GameUtil.setClipScreen(g);
        faceY = 35;
        faceX = GameConfig.topRect.width - 40;
        // The map image is anchored TOP | RIGHT. On map 1 with a player of subtype 1 it moves 35
        // pixels left and the hero image is drawn TOP | LEFT at that point, from the second frame
        // on.
        if (ps.mapImage != null)
        {
            if (ps.mapId == 1 && GameContext.getInstance().getPlayer().getConfig().subtype == 1)
            {
                int ofs = 35;
                g.drawImage(ps.mapImage, faceX - ofs, faceY + 2, 24);
                if (heroImage == null)
                {
                    heroImage = GraphicsUtil.loadUiImage("hero");
                } else
                {
                    g.drawImage(heroImage, faceX - ofs, faceY + 2, 20);
                }
            } else
            {
                g.drawImage(ps.mapImage, faceX, faceY + 2, 24);
            }
        } else
        {
            // Without a map image the map title is drawn as outlined green text at the same
            // anchor.
            UiRenderer.drawOutlinedText(g, ps.mapTitle, 4, faceX, faceY, 0x3EF503, 0, 24);
        }

        Image img = GraphicsUtil.smallMapImage;
        GameUtil.drawImageClipped(g, img, faceX, faceY + 2, 0, 95, 5, 12);
        faceX += 5;
        // Tile coordinates are pixels shifted right by 4. Each drawNumber returns the next x, so
        // the pieces chain into a bracket, x, separator, y, bracket.
        int plx = player.getX() >> 4;
        faceX = UiRenderer.drawNumber(g, 2, plx, faceX, faceY + 4);
        GameUtil.drawImageClipped(g, img, faceX, faceY + 7, 7, 90, 5, 5);
        faceX += 5;
        plx = player.getY() >> 4;
        faceX = UiRenderer.drawNumber(g, 2, plx, faceX, faceY + 4);
        GameUtil.drawImageClipped(g, img, faceX, faceY + 2, 7, 95, 5, 12);
    }

    /**
     * Splits each value into tens and ones for paintHud; a value from 0 to 99 gives two single
     * digits, so x 37 gives 3 and 7.
     */
    public final void setMapCoordinates(byte x, byte y)
    {
        coordDigits[0] = (byte) (x / 10);
        coordDigits[1] = (byte) (x % 10);
        coordDigits[2] = (byte) (y / 10);
        coordDigits[3] = (byte) (y % 10);
    }

    /**
     * Inserts before the first node with a larger y, so equal y values keep the order in which
     * they were added.
     */
    private void addEvent(GameEvent event)
    {
        GameEvent node;
        // keep the list sorted by y so that lower objects are drawn later
        for (node = (GameEvent)eventList.getHead(); node != null; node = (GameEvent)node.next)
        {
            if (node.y > event.y)
            {
                eventList.insertBefore(event, node);
                return;
            }
        }

        eventList.append(event);
    }

    /**
     * Rebuilds the draw list from scratch: flagged tile items (type 1), active on-screen actors
     * (0), allies by id (5), summons (6), pets (7), visible item groups (2), map entries (3) and
     * tile slots (4). Each entry gets a y used only for sorting and drawing.
     */
    public final void collectVisibleObjects()
    {
        if (entityManager == null)
        {
            entityManager = GameContext.getInstance();
        }
        // Any list from an earlier call is dropped and the pool index reset, so events are reused
        // from slot 0.
        if (pendingCount > 0)
        {
            resetLoadingTasks();
        }
        Session2 tileLayer = Session.getInstance().getTileLayer();
        if (tileLayer != null)
        {
            short mCount = tileLayer.getCount();
            for (short i = 0; i < mCount; i++)
            {
                if (tileLayer.getFlags()[i] == 1)
                {
                    GameEvent event = obtainEvent();
                    event.set((byte) 1, i, tileLayer.getX(i), tileLayer.getY(i));
                    addEvent(event);
                }
            }
        }
        Session session = Session.getInstance();
        int rx = session.getCameraX();
        int ry = session.getCameraY();
        for (short i = 0; i < 31; i++)
        {
            Character entity = entityManager.getActor(i);
            if (entity != null)
            {
                // Inactive actors are marked off screen, and active ones get their screen position
                // updated before addObjectEvent checks whether they are on screen.
                if (entity.isActive())
                {
                    entity.updateScreenPos(rx, ry);
                    addObjectEvent(entity, i, (byte) 0);
                } else
                {
                    entity.setOnScreen(false);
                }
            }
        }

        int bCount = entityManager.getAllyCount();
        for (int i = 0; i < bCount; i++)
        {
            Ally westItemAlly = entityManager.getAlly(i);
            westItemAlly.updateScreenPos(rx, ry);
            // Allies are always marked on screen, so each one is added, keyed by its id rather
            // than its slot.
            westItemAlly.setOnScreen(true);
            addObjectEvent(westItemAlly, westItemAlly.getId(), (byte) 5);
        }

        for (short i = 0; i < 10; i++)
        {
            Character entity = entityManager.getSummon(i);
            if (entity != null)
            {
                if (entity.isActive())
                {
                    entity.updateScreenPos(rx, ry);
                    addObjectEvent(entity, i, (byte) 6);
                } else
                {
                    entity.setOnScreen(false);
                }
            }
        }

        short count = entityManager.getPetCount();
        for (short i = 0; i < count; i++)
        {
            Character entity = entityManager.getPet(i);
            if (entity != null)
            {
                if (entity.isActive())
                {
                    entity.updateScreenPos(rx, ry);
                    addObjectEvent(entity, i, (byte) 7);
                } else
                {
                    entity.setOnScreen(false);
                }
            }
        }

        ItemBag bag = Session.getInstance().getMapData();
        count = bag.getGroupCount();
        for (short i = 0; i < count; i++)
        {
            ItemGroup group = bag.getGroup(i);
            if (group.isVisible())
            {
                group = bag.getGroup(i);
                GameEvent eevent = obtainEvent();
                // Group entries sit 12 pixels left of the tile edge, and their y is 14 pixels
                // below the tile top (minus 13 plus 27), so they sort against actors by their
                // base.
                eevent.set((byte) 2, i, (short)((group.tileX << 4) - 12), (short)((group.tileY << 4) - 13 + 27));
                addEvent(eevent);
            }
        }

        count = bag.getEntryCount();
        for (short i = 0; i < count; i++)
        {
            if (bag.isEntryVisible(i))
            {
                WorldMarker entry = bag.getEntry(i);
                GameEvent event = obtainEvent();
                // Entries sort 28 pixels below their tile top and slots 16 pixels below.
                event.set((byte) 3, i, (short)(entry.tileX << 4), (short)((entry.tileY << 4) + 28));
                addEvent(event);
            }
        }

        count = bag.getSlotCount();
        for (short i = 0; i < count; i++)
        {
            TileSlot slot;
            if ((slot = bag.getSlot(i)).isVisible())
            {
                GameEvent event = obtainEvent();
                event.set((byte) 4, i, (short)(slot.getTileX() << 4), (short)((slot.getTileY() << 4) + 16));
                addEvent(event);
            }
        }
    }

    /**
     * Unlinks events whose actor, ally, summon or pet is gone or inactive, or whose slot lookup
     * returns null. Types 1, 2 and 3 are never removed here. The next node is read before
     * unlinking so the walk continues.
     */
    public final void removeStaleEvents()
    {
        GameEvent event = (GameEvent)eventList.getHead();

        while (event != null)
        {
            GameEvent nextEvent = event;
            boolean exist = true;
            Character entity;
            switch (event.type)
            {
                case 0: // '\0'
                    entity = GameContext.getInstance().getActor(nextEvent.index);
                    if (entity == null || !entity.isActive())
                    {
                        exist = false;
                    }
                        break;
                case 4: // '\004'
                    TileSlot slot = Session.getInstance().getMapData().getSlot(nextEvent.index);
                    if (slot == null)
                    {
                        exist = false;
                    }
                    
                    break;
                case 5: // '\005'
                    entity = GameContext.getInstance().getAllyById((int) nextEvent.index);
                    if (entity == null || !entity.isActive())
                    {
                        exist = false;
                    }
                    
                    break;
                case 6: // '\006'
                    entity = GameContext.getInstance().getSummon(nextEvent.index);
                    if (entity == null || !entity.isActive())
                    {
                        exist = false;
                    }
                    break;
                case 7: // '\007'
                    entity = GameContext.getInstance().getPet(nextEvent.index);
                    if (entity == null || !entity.isActive())
                    {
                        exist = false;
                    }
                    break;
                default:
                    break;
            }
            if (exist)
            {
                event = (GameEvent)event.next;
            } else
            {
                GameEvent tempEvent = event;
                event = (GameEvent)event.next;
                eventList.unlink(tempEvent);
            }
        }
        return;
    }

    /**
     * Adds a pooled event at the actor's world position only when the actor is marked on screen.
     */
    private void addObjectEvent(Character actor, short index, byte group)
    {
        if (actor.isOnScreen())
        {
            GameEvent event = obtainEvent();
            event.set(group, index, actor.getX(), actor.getY());
            addEvent(event);
        }
    }

    /**
     * Empties the draw list and returns every pooled event to the pool, since obtainEvent starts
     * again from index 0.
     */
    public final void resetLoadingTasks()
    {
        eventList.clear();
        pendingCount = 0;
    }

    /**
     * Walks the sorted list three times: shadows first, then bodies, then tops, so every shadow
     * lies beneath every body and every top layer is above all bodies. Each pass looks entries up
     * again and skips any that are missing.
     */
    private void paintEvents(Graphics g)
    {
        Session world = Session.getInstance();
        ItemBag bag = world.getMapData();
        Session2 tileLayer = world.getTileLayer();
        GameEvent event;

        for (event = (GameEvent)eventList.getHead(); event != null; event = (GameEvent)event.next)
        {
            ItemGroup group;
            Summon actor6;
            Pet actor7;

            switch (event.type)
            {
                case 0: // '\0'
                    // Actor and item group shadows follow shadowSetting 1; summon and pet shadows
                    // are always drawn.
                    if (SettingsScreen.shadowSetting != 1)
                    {
                        break;
                    }
                    Character entity = entityManager.getActor(event.index);
                    if (entity != null)
                    {
                        entity.paintShadow(g);
                    }
                    break;
                case 2: // '\002'
                    if (SettingsScreen.shadowSetting != 1)
                    {
                        break;
                    }
                    group = bag.getGroup(event.index);
                    if (group != null)
                    {
                        ItemGroup.paintShadow(g, event.x, event.y);
                    }
                    break;

                case 6: // '\006'
                    actor6 = entityManager.getSummon(event.index);
                    if (actor6 != null)
                    {
                        actor6.paintShadow(g);
                    }
                    break;
                case 7: // '\007'
                    actor7 = entityManager.getPet(event.index);
                    if (actor7 != null)
                    {
                        actor7.paintShadow(g);
                    }
                    break;
            }

        }
        
        for (event = (GameEvent)eventList.getHead(); event != null; event = (GameEvent)event.next)
        {
            switch (event.type)
            {
                case 0: // '\0'
                    Character entity = entityManager.getActor(event.index);
                    if (entity != null)
                    {
                        entity.paint(g);
                    }
                    break;
                case 1: // '\001'
                    // Tile items store world coordinates, so the camera offset is subtracted here;
                    // other types draw at their stored positions or their own.
                    tileLayer.paint(g, event.index, event.x - world.getCameraX(), event.y - world.getCameraY());
                    break;
                case 2: // '\002'
                    ItemGroup group = bag.getGroup(event.index);
                    if (group != null)
                    {
                        group.paint(g, event.x, event.y);
                    }
                    break;
                case 3: // '\003'
                    WorldMarker entry = bag.getEntry(event.index);
                    if (entry != null)
                    {
                        entry.draw(g, event.x, event.y);
                    }
                    break;
                case 4: // '\004'
                    TileSlot slot = bag.getSlot(event.index);
                    if (slot != null)
                    {
                        slot.paint(g, event.x, event.y);
                    }
                    break;
                case 5: // '\005'
                    Character westItemAlly = entityManager.getAllyById((int) event.index);
                    if (westItemAlly != null)
                    {
                        westItemAlly.paint(g);
                    }
                    break;
                case 6: // '\006'
                    Summon actor6 = entityManager.getSummon(event.index);
                    if (actor6 != null)
                    {
                        actor6.paint(g);
                    }
                    break;
                case 7: // '\007'
                    Pet actor7 = entityManager.getPet(event.index);
                    if (actor7 != null)
                    {
                        actor7.paint(g);
                    }
                    break;
            }
        }
        for (event = (GameEvent)eventList.getHead(); event != null; event = (GameEvent)event.next)
        {
            switch (event.type)
            {
                case 0: // '\0'
                    Character entity = entityManager.getActor(event.index);
                    if (entity != null)
                    {
                        entity.paintTop(g);
                    }
                    break;
                case 6: // '\006'
                    Summon actor6 = entityManager.getSummon(event.index);
                    if (actor6 != null)
                    {
                        actor6.paintTop(g);
                    }
                    break;
                case 7: // '\007'
                    Pet actor7 = entityManager.getPet(event.index);
                    if (actor7 != null)
                    {
                        actor7.paintTop(g);
                    }
                    break;
            } 

        }

    }
    

    /**
     * Returns the next pooled event, growing the pool by one when every record is in use; any
     * event handed out stays owned by the pool for reuse after resetLoadingTasks.
     */
    private GameEvent obtainEvent()
    {
        if (pendingCount < objectPool.size())
        {
            GameEvent event = (GameEvent)objectPool.get(pendingCount);
            pendingCount++;
            return event;
        } else
        {
            GameEvent event = new GameEvent();
            objectPool.add(event);
            pendingCount++;
            return event;
        }
    }

    public final int getBaseDelay()
    {
        return baseDelay;
    }

    /**
     * Stores one action byte and batches it. A packet 152 is sent when ten bytes are stored or a
     * fourth byte 3 arrives, for example the fourth 3 at the seventh slot. The batch counters are
     * then reset.
     */
    public final void recordAction(byte b, int delay)
    {
        packetBuffer[recordedCount] = b;
        baseDelay = delay;
        recordedCount++;
        if (b == 3)
        {
            moveCount++;
        }
        if (recordedCount >= packetBuffer.length || moveCount > 3)
        {
            ReaderState pack = new ReaderState(152);
            // The body is 19 zero bytes, the buffer length byte (10), the whole buffer, the
            // batch's opening delay, then the newest delay.
            pack.writeBytes(new byte[packetBuffer.length + 9]);
            pack.writeByte((byte)packetBuffer.length);
            pack.writeBytes(packetBuffer);
            pack.writeInt(lastDelay);
            pack.writeInt(delay);
            PacketDispatcher.getRoleHandler().writeTo(pack);
            // The newest delay becomes the opening delay of the next batch.
            lastDelay = delay;
            recordedCount = 0;
            moveCount = 0;
        }
    }
}
