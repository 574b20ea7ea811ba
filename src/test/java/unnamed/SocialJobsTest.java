package unnamed;

import static unnamed.Client.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrabex.MainCanvas;
import com.evrabex.MainMidlet;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The social jobs, from the world: chat (27), friends (31), team (32), nearby players (30), GM
 * question (28), live broadcast (29) and trade (26), against the stand-in server, whose second
 * player "Bob" stands beside the hero.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialJobsTest {
    @BeforeClass
    public static void enter() throws Exception {
        // the stand-in's GM accounts (for the ban of job 28)
        System.setProperty("standin.gm", "social1");
        Client.enterWorld("social1", "Hero");
        // the map is loaded once the position syncs run
        PacketDispatcher.getMapHandler().moveAcked = false;
        Client.waitFor("the first position sync", new Client.Condition() {
            public boolean holds() {
                return PacketDispatcher.getMapHandler().moveAcked;
            }
        });
    }

    private static Displayable current() {
        return Display.getDisplay(MainMidlet.getInstance()).getCurrent();
    }

    /** The entries of a chat tab (ChatScreen3 keeps them private). */
    private static ChannelList tab(int tab) throws Exception {
        Field f = ChatScreen3.class.getDeclaredField("channels");
        f.setAccessible(true);
        return ((ChannelList[]) f.get(ChatScreen3.getInstance()))[tab];
    }

    private static void waitForm() throws Exception {
        Client.waitFor("the input form", new Client.Condition() {
            public boolean holds() {
                return current() == ConfirmForm.getInstance();
            }
        });
    }

    @Test
    public void job27Chat() throws Exception {
        final ChatScreen3 chat = ChatScreen3.getInstance();
        Client.press('0');
        Client.waitFor("the chat window", new Client.Condition() {
            public boolean holds() {
                return EventBus2.getInstance().current() == chat;
            }
        });
        // the world channel, its menu, "chat"
        Client.press(right());
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        waitForm();
        Client.submitForm(ChatSendScreen.getInstance(), new String[] {""});
        assertTrue("an empty message is not sent", current() instanceof Alert);
        Client.submitForm(ChatSendScreen.getInstance(), new String[] {"hello world"});
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        waitForm();
        Client.submitForm(ChatSendScreen.getInstance(), new String[] {"second line"});
        Client.waitFor("the two lines on the world tab", new Client.Condition() {
            public boolean holds() {
                try {
                    return tab(1).size() == 2;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // the private tab: "send message" needs a recipient
        Client.press(right(), 2);
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        waitForm();
        Client.submitForm(ChatSendScreen.getInstance(), new String[] {"hi Bob", ""});
        assertTrue("a private message needs a recipient", current() instanceof Alert);
        Client.submitForm(ChatSendScreen.getInstance(), new String[] {"hi Bob", "Bob"});
        Client.waitFor("the private line", new Client.Condition() {
            public boolean holds() {
                try {
                    return tab(3).size() == 1;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals(0, chat.state);
        // the world tab's menu, "colour": the picker draws the settings' colours; the second
        // preset (0xfe8336) is confirmed as the chat colour
        Client.press(Client.left(), 2);
        Client.press(Client.LEFT_SOFT);
        Client.press('3');
        Client.waitFor("the colour picker", Client.topIs(ColorPickerScreen.class, 101));
        Thread.sleep(800);
        Client.press(right());
        Client.pressUntil(Client.LEFT_SOFT, new Client.Condition() {
            public boolean holds() {
                return top() == chat;
            }
        });
        assertEquals(0xfe8336, SettingsScreen.settingValues[0]);
        // a private line takes the chat colour too (the tab menu is open again over the world tab)
        Client.pressUntil(Client.RIGHT_SOFT, new Client.Condition() {
            public boolean holds() {
                return chat.state == 0;
            }
        });
        Client.press(right(), 2);
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        waitForm();
        Client.submitForm(ChatSendScreen.getInstance(), new String[] {"bye Bob", "Bob"});
        Client.waitFor("the second private line", new Client.Condition() {
            public boolean holds() {
                try {
                    return tab(3).size() == 2;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals(0xfe8336, newestColour(3));
        // the private tab's menu, "history": the two lines, newest first, the hero's own
        Client.press(Client.LEFT_SOFT);
        Client.press('2');
        Client.waitFor("the history", Client.topIs(StatsScreen.class, 101));
        final BroadcastPacket history = PacketDispatcher.getSystemHandler();
        assertEquals(2, history.totalCount);
        assertEquals("Hero -> Bob: bye Bob", history.groupValues[0]);
        assertEquals(GameContext.getInstance().getPlayer().getId(), history.groupIds[0]);
        Client.pressUntil(Client.RIGHT_SOFT, new Client.Condition() {
            public boolean holds() {
                return top() == chat && chat.state == 0;
            }
        });
        // the older line chosen with Up, then F2: the view ends with the newest line again
        Client.press(Client.down());
        Client.press(Client.up());
        Client.press(Client.RIGHT_SOFT);
        assertEquals(1, ((Integer) Client.field(tab(3), "bottom")).intValue());
        // a private line to a name of no character, a team line without a team: refused with the reason
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        waitForm();
        Client.submitForm(ChatSendScreen.getInstance(), new String[] {"hi", "Nobody"});
        waitLine(3, 3, "There is no character named Nobody.");
        Client.press(right());
        final int teamLines = tab(4).size();
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        waitForm();
        Client.submitForm(ChatSendScreen.getInstance(), new String[] {"anyone?"});
        waitLine(4, teamLines + 1, "You are in no team.");
        Client.press(left());
        // '*' in the world, the first quick command: its text on the world tab, in the chat colour
        backToWorld();
        final int lines = tab(1).size();
        Client.pressUntil('*', Client.topIs(ShortcutScreen.class, 101));
        Client.press('1');
        Client.waitFor("the quick command's line", new Client.Condition() {
            public boolean holds() {
                try {
                    return tab(1).size() == lines + 1;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals("Hero: Hello!", newestText(1));
        assertEquals(0xfe8336, newestColour(1));
        // on that line the hero's own link, "trêu chọc" (chat action 29): the stand-in's paid actions;
        // Flowers for the one gift card held, then again for none (238/54), told on the world tab
        Client.server.giveCoupons("Hero", 1);
        chatTab(1);
        Client.press(Client.down());
        Client.press(Client.LEFT_SOFT);
        Client.press('2');
        waitState(chat, 111);
        assertEquals(2, ((String[]) Client.field(Client.field(chat, "overlay"), "labels")).length);
        Client.press(Client.centre(), 2);
        waitLines(lines + 2);
        assertEquals("Hero sends flowers to Hero!", newestText(1));
        Client.press(Client.centre(), 2);
        waitLines(lines + 3);
        assertEquals("Flowers costs 1 gift cards; you hold 0.", newestText(1));
        backToWorld();
        // the team tab's menu, "roll points" (its third entry): with no team, the reason on the tab
        Client.chatTab(4);
        final int rolled = tab(4).size() + 1;
        Client.press(Client.LEFT_SOFT);
        Client.press('3');
        waitLine(4, rolled, "You are not in a team.");
        // the window opens again on the private tab, as before
        Client.press(Client.RIGHT_SOFT);
        Client.press(Client.left());
        backToWorld();
    }

    /** Waits for a tab to hold this many lines, the newest one the text. */
    private static void waitLine(final int tab, final int lines, String text) throws Exception {
        Client.waitFor("line " + lines + " of tab " + tab, new Client.Condition() {
            public boolean holds() {
                try {
                    return tab(tab).size() == lines;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals(text, newestText(tab));
    }

    /** The newest line of a tab as the chat window lays it out (TextBlock keeps it private). */
    private static TextBlock newest(int tab) throws Exception {
        return (TextBlock) Client.field(tab(tab).get(tab(tab).size() - 1).getItem(), "text");
    }

    private static String newestText(int tab) throws Exception {
        return new String((char[]) Client.field(newest(tab), "chars"), 0, ((Integer) Client.field(newest(tab), "itemCount")).intValue());
    }

    /** The colour of the newest line's last letter. */
    private static int newestColour(int tab) throws Exception {
        return ((int[]) Client.field(newest(tab), "colors"))[((Integer) Client.field(newest(tab), "itemCount")).intValue() - 1];
    }

    @Test
    public void job31FriendsBlacklistReferral() throws Exception {
        final ItemInfo2 friends = PacketDispatcher.getFriendHandler();
        Client.press('0');
        Client.waitFor("the chat window", new Client.Condition() {
            public boolean holds() {
                return top() == ChatScreen3.getInstance();
            }
        });
        // the private line names Bob: browse to it, "social contact", "friend"
        for (int i = 0; i < 2; i++) {
            Client.press(Client.down());
            Client.press(Client.LEFT_SOFT);
            Client.press('5');
            friends.type = -1;
            Client.press('1');
            Client.waitFor("the answer to adding a friend", new Client.Condition() {
                public boolean holds() {
                    return friends.type >= 0 && !friends.hasType;
                }
            });
            assertEquals("added, then already a friend", i == 0 ? 0 : 3, friends.type);
            Client.press(Client.LEFT_SOFT);
            Client.press(Client.RIGHT_SOFT);
        }
        // the private tab's menu: the friend list
        Client.press(Client.LEFT_SOFT);
        Client.press('3');
        Client.waitFor("the friend list", new Client.Condition() {
            public boolean holds() {
                return top() instanceof FriendBlockScreen && top().state == 101;
            }
        });
        assertEquals(1, friends.entryCount);
        assertEquals("Bob", friends.getEntry(0).text);
        // Bob as referrer
        Client.press(Client.LEFT_SOFT);
        Client.press('5');
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("Bob as referrer", new Client.Condition() {
            public boolean holds() {
                return friends.primaryEntry != null;
            }
        });
        Client.press(Client.LEFT_SOFT);
        // "other", "block": blacklisting the referrer asks first and drops the referrer
        Client.press(Client.LEFT_SOFT);
        Client.press('6');
        friends.type = -1;
        Client.press('2');
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("Bob on the blacklist", new Client.Condition() {
            public boolean holds() {
                return friends.type == 0 && friends.primaryEntry == null;
            }
        });
        Client.press(Client.LEFT_SOFT);
        // back in the chat window, whose tab menu is still open: "rebate record"
        Client.press(Client.RIGHT_SOFT);
        Client.press('4');
        Client.waitFor("the rebate record", new Client.Condition() {
            public boolean holds() {
                return top() instanceof CouponMenu && top().state == 101;
            }
        });
        assertEquals(0, friends.rangeCount);
        Client.press(Client.RIGHT_SOFT);
        Client.waitFor("the chat window", new Client.Condition() {
            public boolean holds() {
                return top() == ChatScreen3.getInstance();
            }
        });
    }
    /** From the world: the in-game menu's second page, "team". */
    private static void openTeamMenu() throws Exception {
        Client.pressUntil(Client.RIGHT_SOFT, new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_INTERFACE && top() instanceof MercenaryMenuScreen;
            }
        });
        Client.pressUntil('4', Client.topIs(TeamMenu.class, -1));
        Client.waitFor("the team menu", new Client.Condition() {
            public boolean holds() {
                return top() instanceof TeamMenu && (top().state == 0 || top().state == 101);
            }
        });
    }

    /** In the chat window's private tab: Bob's line, "team". */
    private static void inviteBobFromChat() throws Exception {
        Client.press('0');
        Client.waitFor("the chat window", new Client.Condition() {
            public boolean holds() {
                return top() == ChatScreen3.getInstance();
            }
        });
        Client.press(Client.down());
        Client.press(Client.LEFT_SOFT);
        Client.press('4');
        Client.waitFor("Bob in the team", new Client.Condition() {
            public boolean holds() {
                return ServerList.getInstance().size() == 2;
            }
        });
        Client.press(Client.LEFT_SOFT);
        Client.press(Client.RIGHT_SOFT);
        backToWorld();
    }

    @Test
    public void job32Team() throws Exception {
        final TeamHandler team = PacketDispatcher.getTeamHandler();
        final ServerList roster = ServerList.getInstance();
        backToWorld();
        openTeamMenu();
        assertEquals("no team yet", 0, top().state);
        backToWorld();
        inviteBobFromChat();
        assertTrue("the hero leads", roster.isCurrentDefault());
        // Bob invited again from his line: the answer says he is in the team already
        Client.pressUntil('0', new Client.Condition() {
            public boolean holds() {
                return top() == ChatScreen3.getInstance();
            }
        });
        Client.press(Client.down());
        Client.press(Client.LEFT_SOFT);
        Client.press('4');
        Client.waitFor("the answer", new Client.Condition() {
            public boolean holds() {
                return logged("Bob is already in your team.");
            }
        });
        Client.press(Client.LEFT_SOFT);
        Client.press(Client.RIGHT_SOFT);
        backToWorld();
        openTeamMenu();
        // own row: convert to a large team, then the loot mode "leader"
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the large team", new Client.Condition() {
            public boolean holds() {
                return ServerList.kind == 8 && !team.hasTeamName;
            }
        });
        Client.press(Client.LEFT_SOFT);
        // a large team offers no conversion any more: the loot mode is the first entry now
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        Client.press('2');
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the loot mode", new Client.Condition() {
            public boolean holds() {
                return team.teamState == 1;
            }
        });
        // Bob's row, recall (the third option, confirmed): the answer in a box over the list; Bob
        // stands beside the hero's tile (on its right) from now on
        final int recallX = GameContext.getInstance().getPlayer().getTileX();
        final int recallY = GameContext.getInstance().getPlayer().getTileY();
        Client.press(Client.down());
        Client.press(Client.LEFT_SOFT);
        Client.press('3');
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the recall's answer", Client.topIs(TeamMenu.class, 103));
        assertEquals("Bob comes to your side.", team.leaderInfo);
        Client.pressUntil(Client.LEFT_SOFT, Client.topIs(TeamMenu.class, 101));
        Client.press(Client.up());
        // Bob's row: kick; a team of one is disbanded and the menu says there is no team
        Client.press(Client.down());
        Client.press(Client.LEFT_SOFT);
        Client.press('5');
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the team disbanded", new Client.Condition() {
            public boolean holds() {
                return roster.size() == 0 && team.leaderRole == 0 && top().state == 0;
            }
        });
        backToWorld();
        // again with Bob: appoint him leader, then leave
        inviteBobFromChat();
        openTeamMenu();
        Client.press(Client.down());
        Client.press(Client.LEFT_SOFT);
        Client.press('4');
        team.teamRole = -1;
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("Bob as leader", new Client.Condition() {
            public boolean holds() {
                return team.teamRole == 0 && !roster.isCurrentDefault();
            }
        });
        Client.press(Client.LEFT_SOFT);
        Client.press(Client.up());
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the team left", new Client.Condition() {
            public boolean holds() {
                return roster.size() == 0 && !(top() instanceof TeamMenu);
            }
        });
        backToWorld();
        // Bob asks to join the hero's team (9/67): accepted (9/68), the hero leads him
        Client.server.peerAsksToJoin("Hero");
        Client.waitFor("the join request", new Client.Condition() {
            public boolean holds() {
                return DialogManager.getInstance().find((byte) 0, (byte) 0) != null;
            }
        });
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("Bob joined", new Client.Condition() {
            public boolean holds() {
                return roster.size() == 2 && roster.isCurrentDefault();
            }
        });
        // the hero walks off; Bob summons him (9/85): accepted (9/86, not the guild's 19/86), the hero stands beside Bob
        final PlayerCharacter2 hero = GameContext.getInstance().getPlayer();
        Client.walkUntil(Client.down(), new Client.Condition() {
            public boolean holds() {
                return hero.getTileY() >= 13;
            }
        });
        Client.server.peerSummons("Hero");
        waitPopup(7);
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the hero beside Bob", new Client.Condition() {
            public boolean holds() {
                PlayerCharacter2 p = GameContext.getInstance().getPlayer();
                return p.getTileX() == recallX && p.getTileY() == recallY && GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
        openTeamMenu();
        Client.press(Client.down());
        Client.press(Client.LEFT_SOFT);
        Client.press('5');
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("Bob kicked", new Client.Condition() {
            public boolean holds() {
                return roster.size() == 0;
            }
        });
        backToWorld();
        // Bob invites the hero into his team (9/3): accepted (9/4, not the guild's 19/4), the hero is in Bob's team
        Client.server.peerInvitesToTeam("Hero");
        waitPopup(0);
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the hero in Bob's team", new Client.Condition() {
            public boolean holds() {
                return roster.size() == 2 && !roster.isCurrentDefault();
            }
        });
        // logged out and in again, he is still in it: the roster comes on entering the world
        Client.logout();
        Client.quickLogin();
        Client.waitFor("the hero in Bob's team again", new Client.Condition() {
            public boolean holds() {
                return roster.size() == 2 && !roster.isCurrentDefault();
            }
        });
        openTeamMenu();
        Client.press(Client.down());
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the team left", new Client.Condition() {
            public boolean holds() {
                return roster.size() == 0;
            }
        });
        backToWorld();
    }
    @Test
    public void job29LiveBroadcast() throws Exception {
        final ValueRequest live = PacketDispatcher.getLiveHandler();
        final ChatScreen3 chat = ChatScreen3.getInstance();
        Client.press('0');
        Client.waitFor("the chat window", new Client.Condition() {
            public boolean holds() {
                return top() == chat;
            }
        });
        // the world tab's menu: "leave watching" while watching nothing
        Client.press(left(), 2);
        Client.press(Client.LEFT_SOFT);
        live.flagCode = -1;
        Client.press('8');
        Client.waitFor("the refusal", new Client.Condition() {
            public boolean holds() {
                return live.flagCode == 1 && !live.hasFlag;
            }
        });
        Client.press(Client.LEFT_SOFT);
        // "start broadcast"
        live.valueCode = -1;
        Client.press('6');
        Client.waitFor("the broadcast on", new Client.Condition() {
            public boolean holds() {
                return live.valueCode == 0 && !live.hasValue;
            }
        });
        Client.press(Client.LEFT_SOFT);
        Client.press(Client.RIGHT_SOFT);
        // Bob's line on the private tab: "watch live"
        Client.press(right(), 2);
        Client.press(Client.down());
        Client.press(Client.LEFT_SOFT);
        live.extraCode = -1;
        Client.press('6');
        Client.waitFor("watching Bob", new Client.Condition() {
            public boolean holds() {
                return live.extraCode == 0 && !live.hasExtra;
            }
        });
        Client.press(Client.LEFT_SOFT);
        Client.press(Client.RIGHT_SOFT);
        // "leave watching" on the world tab
        Client.press(left(), 2);
        Client.press(Client.LEFT_SOFT);
        Client.press('8');
        Client.waitFor("watching ended", new Client.Condition() {
            public boolean holds() {
                return live.flagCode == 0 && !live.hasFlag;
            }
        });
        Client.press(Client.LEFT_SOFT);
        Client.press(Client.RIGHT_SOFT);
        assertEquals(0, chat.state);
        // the window opens again on the private tab
        Client.press(right(), 2);
        backToWorld();
    }
    @Test
    public void job30Actions() throws Exception {
        Client.press('0');
        Client.waitFor("the chat window", new Client.Condition() {
            public boolean holds() {
                return top() == ChatScreen3.getInstance();
            }
        });
        // the world tab's menu, "do an action": the first action, then the second
        Client.press(left(), 2);
        final int before = tab(1).size();
        Client.press(Client.LEFT_SOFT);
        for (int i = 0; i < 2; i++) {
            Client.press('2');
            Client.press(right(), i);
            Client.press(Client.LEFT_SOFT);
            final int lines = before + i + 1;
            Client.waitFor("the action told on the world tab", new Client.Condition() {
                public boolean holds() {
                    try {
                        return tab(1).size() == lines;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            Client.press(Client.LEFT_SOFT);
        }
        assertEquals("the world channel offers the actions of the table", 3,
                PacketDispatcher.getSystemHandler().headerInfo.namesByMask((byte) 1).length);
        Client.press(Client.RIGHT_SOFT);
        Client.press(right(), 2);
        backToWorld();
        // the nearby players: Bob, "fight", "spar": he takes it up and the fight starts; the hero
        // runs away and is back in the world
        openNearby();
        Client.press('5');
        Client.press('1');
        Client.waitFor("the duel with Bob", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_BATTLE
                    && BattleCommandMenu.getInstance().currentMode == 1;
            }
        });
        // the foe is a player (kind 0) with the hp of Bob's level 3
        assertEquals(0, BattleScreen.getInstance().findUnit((byte) 50).kind);
        assertEquals(140, BattleScreen.getInstance().findUnit((byte) 50).maxHp);
        // one round of attacks, the hero's hit and Bob's answer, before running away
        Client.press('1');
        Client.press(Client.FIRE);
        Client.waitFor("the round's outcome", new Client.Condition() {
            public boolean holds() {
                return BattleScreen.getInstance().findUnit((byte) 50).hp == 136 && BattleScreen.getInstance().getSelectedUnit().hp == 90
                    && BattleCommandMenu.getInstance().currentMode == 1;
            }
        });
        Client.press('4');
        Client.waitFor("the world again", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
        // Bob challenges the hero: his name in the colour of his rank; refused, the popup goes and no fight starts
        Client.server.peerChallenges("Hero");
        waitPopup(2);
        assertEquals(1, ((Byte) Client.field(DialogManager.getInstance().find((byte) 3, (byte) 2), "source")).byteValue());
        Client.press(Client.RIGHT_SOFT);
        Client.waitFor("the challenge refused", new Client.Condition() {
            public boolean holds() {
                return DialogManager.getInstance().find((byte) 3, (byte) 2) == null;
            }
        });
        Thread.sleep(500);
        assertEquals(GameController.STATE_IN_GAME, GameController.getInstance().getState());
        // challenged again, accepted: the duel with Bob starts; the hero runs away again
        Client.server.peerChallenges("Hero");
        waitPopup(2);
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("Bob's duel", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_BATTLE
                    && BattleCommandMenu.getInstance().currentMode == 1;
            }
        });
        assertEquals(0, BattleScreen.getInstance().findUnit((byte) 50).kind);
        Client.press('4');
        Client.waitFor("the world again", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
        // Bob's team challenges the hero for 5 gold (16/1 typeCode 2, the team popup): accepted (16/2 typeCode 2), the fight starts
        Client.server.peerChallenges("Hero", 2, 50000);
        waitPopup(3);
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the team challenge's fight", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_BATTLE
                    && BattleCommandMenu.getInstance().currentMode == 1;
            }
        });
        Client.press('4');
        // Bob's challenge by id (2/0x47) opens the challenge screen: refused, no fight
        Client.server.peerChallenges("Hero", 0, 0);
        Client.waitFor("the challenge screen", new Client.Condition() {
            public boolean holds() {
                return top() instanceof ChallengeScreen;
            }
        });
        Client.press(Client.RIGHT_SOFT);
        Client.waitFor("the world again", new Client.Condition() {
            public boolean holds() {
                return GameController.getInstance().getState() == GameController.STATE_IN_GAME;
            }
        });
        Thread.sleep(500);
        assertEquals(GameController.STATE_IN_GAME, GameController.getInstance().getState());
    }

    /** From the world: '#' opens the nearby players (the roster request), Bob on the first row, his menu. */
    private static SocialMenuScreen openNearby() throws Exception {
        backToWorld();
        Client.pressUntil('#', new Client.Condition() {
            public boolean holds() {
                return top() instanceof SocialMenuScreen && top().state == 101;
            }
        });
        final SocialMenuScreen social = (SocialMenuScreen) top();
        assertEquals(1, PacketDispatcher.getNotifyHandler().statCount);
        assertEquals("Bob", PacketDispatcher.getNotifyHandler().stats[0].name);
        Client.pressUntil(Client.LEFT_SOFT, new Client.Condition() {
            public boolean holds() {
                return social.state == 105;
            }
        });
        return social;
    }

    /** In the trade's item picker: the first item of the bag, confirmed (a stack asks how many: one). */
    private static void pickFirstItem(final TradeScreen trade) throws Exception {
        Client.pressUntil(Client.LEFT_SOFT, new Client.Condition() {
            public boolean holds() {
                return trade.state == 111;
            }
        });
        Client.press(MainCanvas.getInstance().getKeyCode(Canvas.FIRE));
        Client.pressUntil(Client.LEFT_SOFT, new Client.Condition() {
            public boolean holds() {
                return trade.state == 101;
            }
        });
    }

    @Test
    public void job26Trade() throws Exception {
        final TradeHandler session = PacketDispatcher.getTradeHandler();
        final PlayerCharacter2 hero = GameContext.getInstance().getPlayer();
        assertEquals(500, hero.getTempCount());
        openNearby();
        // "social contact", "trade": Bob accepts and the trade opens
        Client.press('6');
        Client.press('1');
        Client.waitFor("the trade screen", new Client.Condition() {
            public boolean holds() {
                return top() instanceof TradeScreen && top().state == 101;
            }
        });
        final TradeScreen trade = (TradeScreen) top();
        // two things of the bag: the sword, then one potion of the stack
        pickFirstItem(trade);
        Client.press(right());
        pickFirstItem(trade);
        // the money: one gold is more than the hero has, so the offer is cut to all of it; then
        // the silver field is cleared and 2 silver typed
        Client.press(down());
        Client.press(left());
        Client.press('1');
        assertEquals(500, offer(trade));
        Client.press(right());
        Client.press('#');
        Client.press('2');
        assertEquals(200, offer(trade));
        // lock: Bob locks his side (his ring and a tenth of his money); confirm: the swap
        Client.press('*');
        Client.waitFor("Bob's offer", new Client.Condition() {
            public boolean holds() {
                return session.hasSlots && session.memberCount == 1;
            }
        });
        assertEquals("Silver Ring", session.members[0].item.getName());
        Client.press('0');
        Client.waitFor("the trade done", new Client.Condition() {
            public boolean holds() {
                return trade.state == 0;
            }
        });
        assertEquals(500 - 200 + 50, hero.getTempCount());
        BagScreen bag = BagScreen.getInstance();
        assertTrue(bag.findByName("Silver Ring") != null);
        assertTrue(bag.findByName("Rusty Sword") == null);
        assertEquals(4, bag.findByName("Health Potion").getTier());
        Client.pressUntil(Client.LEFT_SOFT, new Client.Condition() {
            public boolean holds() {
                return !(top() instanceof TradeScreen);
            }
        });
        backToWorld();
        // Bob asks the hero to trade: refused, the refusal is told and no trade opens
        Client.server.peerInvitesToTrade("Hero");
        waitPopup(1);
        Client.press(Client.RIGHT_SOFT);
        Client.waitFor("the refusal told", new Client.Condition() {
            public boolean holds() {
                return DialogManager.getInstance().find((byte) 3, (byte) 1) == null && logged("refused the trade with Bob");
            }
        });
        assertEquals(GameController.STATE_IN_GAME, GameController.getInstance().getState());
        // asked again, accepted: the trade with Bob opens; the hero cancels it
        Client.server.peerInvitesToTrade("Hero");
        waitPopup(1);
        Client.press(Client.LEFT_SOFT);
        Client.waitFor("the trade with Bob", new Client.Condition() {
            public boolean holds() {
                return top() instanceof TradeScreen && top().state == 101;
            }
        });
        Field name = TradeScreen.class.getDeclaredField("opponentName");
        name.setAccessible(true);
        assertEquals("Bob", name.get(null));
        Client.pressUntil(Client.RIGHT_SOFT, new Client.Condition() {
            public boolean holds() {
                return !(top() instanceof TradeScreen);
            }
        });
        backToWorld();
    }

    /** Waits for the popup of another player's request: sub-type 1 a trade, 2 a PK challenge. */
    private static void waitPopup(final int subType) throws Exception {
        Client.waitFor("the popup of Bob's request", new Client.Condition() {
            public boolean holds() {
                return DialogManager.getInstance().find((byte) 3, (byte) subType) != null;
            }
        });
    }

    /** Whether a line of the system messages over the world holds the text (MessageLog keeps them private). */
    private static boolean logged(String text) {
        try {
            Field f = MessageLog.class.getDeclaredField("texts");
            f.setAccessible(true);
            java.util.Vector texts = (java.util.Vector) f.get(MessageLog.getInstance());
            for (int i = 0; i < texts.size(); i++) {
                if (((String) texts.elementAt(i)).indexOf(text) >= 0) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The money the hero's side of a trade offers (TradeScreen keeps it private). */
    private static int offer(TradeScreen trade) throws Exception {
        java.lang.reflect.Method m = TradeScreen.class.getDeclaredMethod("offerTotal");
        m.setAccessible(true);
        return ((Integer) m.invoke(trade)).intValue();
    }

    /** The chat window, on tab 'tab' (from the leftmost tab, wherever it was left). */
    /** The selected link of the newest line on a tab: its type (99 a player, 98 a GM) and id. */
    private static int[] newestLink(int tab) throws Exception {
        Client.press(Client.down());
        return tab(tab).getCurrent().getItem().getData();
    }

    @Test
    public void job28GmReportQuestionBan() throws Exception {
        final BroadcastPacket desk = PacketDispatcher.getSystemHandler();
        final int privateLines = tab(3).size();
        // report Bob from the nearby players: "social contact", "report"; the kind must be chosen
        openNearby();
        Client.press('6');
        Client.press('4');
        waitForm();
        Client.submitForm(ChatSendScreen.getInstance(), new String[] {"0912345678", "spam in world chat"});
        assertTrue("a report needs its kind", current() instanceof Alert);
        ((ChoiceGroup) ConfirmForm.getInstance().get(0)).setSelectedIndex(2, true);
        Client.submitForm(ChatSendScreen.getInstance(), new String[] {"0912345678", "spam in world chat"});
        Client.waitFor("the report's receipt", new Client.Condition() {
            public boolean holds() {
                return desk.textName != null && desk.textName.indexOf("on Bob (harassment)") > 0;
            }
        });
        backToWorld();
        // the GM on duty answers in private chat: his line offers "send question"
        final ChatScreen3 chat = chatTab(3);
        Client.waitFor("the GM's line", new Client.Condition() {
            public boolean holds() {
                try {
                    return tab(3).size() == privateLines + 1;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals(98, newestLink(3)[0] >> 24);
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        waitForm();
        Client.submitForm(ChatSendScreen.getInstance(), new String[] {"Hero", "0912345678", ""});
        assertTrue("a question needs its details", current() instanceof Alert);
        Client.submitForm(ChatSendScreen.getInstance(), new String[] {"Hero", "0912345678", "my quest does not finish"});
        Client.waitFor("the question's receipt", new Client.Condition() {
            public boolean holds() {
                return desk.valueText != null && desk.valueText.indexOf("my quest does not finish") > 0;
            }
        });
        Client.pressUntil(Client.LEFT_SOFT, new Client.Condition() {
            public boolean holds() {
                return chat.state != 111;
            }
        });
        Client.press(Client.RIGHT_SOFT);
        // a private line to Bob again is the newest on the tab (job 29 watches him from it)
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        waitForm();
        Client.submitForm(ChatSendScreen.getInstance(), new String[] {"thanks Bob", "Bob"});
        Client.waitFor("the private line", new Client.Condition() {
            public boolean holds() {
                try {
                    return tab(3).size() == privateLines + 2;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        Client.pressUntil(Client.LEFT_SOFT, new Client.Condition() {
            public boolean holds() {
                return chat.state == 0;
            }
        });
        // the world tab: Bob answers a line naming him; the hero, a GM, bans him from chat
        Client.press(left(), 2);
        final int lines = tab(1).size();
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        waitForm();
        Client.submitForm(ChatSendScreen.getInstance(), new String[] {"hello Bob"});
        waitLines(lines + 2);
        assertEquals(99, newestLink(1)[0] >> 24);
        Client.press(Client.LEFT_SOFT);
        Client.press('6');
        waitForm();
        Client.submitForm(overlay(), new String[] {"bad"});
        assertTrue("a ban needs a reason of four letters", current() instanceof Alert);
        Client.submitForm(overlay(), new String[] {"spamming"});
        Client.pressUntil(Client.LEFT_SOFT, new Client.Condition() {
            public boolean holds() {
                return chat.state == 1;
            }
        });
        Client.press(Client.RIGHT_SOFT);
        // banned, Bob no longer answers
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        waitForm();
        Client.submitForm(ChatSendScreen.getInstance(), new String[] {"hello Bob"});
        Client.press(Client.LEFT_SOFT);
        Client.press('1');
        waitForm();
        Client.submitForm(ChatSendScreen.getInstance(), new String[] {"bye"});
        waitLines(lines + 4);
        Thread.sleep(500);
        assertEquals(lines + 4, tab(1).size());
        // the world tab's menu, "GMs": the hero's account has the rights and is online (its rank
        // colour), the GM on duty is not
        Client.press(Client.LEFT_SOFT);
        Client.press('4');
        Client.waitFor("the GM list", new Client.Condition() {
            public boolean holds() {
                try {
                    return chat.state == 111 && Client.field(chat, "overlay") instanceof ItemListScreen;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals("Hero", desk.itemNames[0]);
        assertEquals(1, desk.itemFlags[0]);
        assertEquals("GM", desk.itemNames[1]);
        assertEquals(0, desk.itemFlags[1]);
        Client.pressUntil(Client.RIGHT_SOFT, new Client.Condition() {
            public boolean holds() {
                return chat.state == 0;
            }
        });
        // the window opens again on the private tab
        assertEquals(0, chat.state);
        Client.press(right(), 2);
        backToWorld();
    }

    private static void waitLines(final int lines) throws Exception {
        Client.waitFor(lines + " lines on the world tab", new Client.Condition() {
            public boolean holds() {
                try {
                    return tab(1).size() >= lines;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** The panel the chat window shows over itself (ChatScreen3 keeps it private). */
    private static javax.microedition.lcdui.CommandListener overlay() throws Exception {
        Field f = ChatScreen3.class.getDeclaredField("overlay");
        f.setAccessible(true);
        return (javax.microedition.lcdui.CommandListener) f.get(ChatScreen3.getInstance());
    }
}
