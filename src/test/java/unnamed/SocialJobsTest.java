package unnamed;

import static unnamed.Client.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrabex.MainCanvas;
import com.evrabex.MainMidlet;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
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
    }

    @Test
    public void job31FriendsBlacklistReferral() throws Exception {
        final ItemInfo2 friends = PacketDispatcher.getPetHandler();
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
        Client.press(Client.RIGHT_SOFT);
        Client.press('4');
        Client.waitFor("the team menu", new Client.Condition() {
            public boolean holds() {
                return top() instanceof TeamMenu && (top().state == 0 || top().state == 101);
            }
        });
    }

    /** Leaves a scene pushed from the in-game menu, then the menu, back into the world. */
    private static void backToWorld() throws Exception {
        Client.waitFor("the world", new Client.Condition() {
            public boolean holds() {
                if (GameController.getInstance().getState() == GameController.STATE_IN_GAME) {
                    return true;
                }
                try {
                    Client.press(Client.RIGHT_SOFT);
                    Thread.sleep(300);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return false;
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
        final TeamHandler team = PacketDispatcher.getShopHandler();
        final ServerList roster = ServerList.getInstance();
        backToWorld();
        openTeamMenu();
        assertEquals("no team yet", 0, top().state);
        backToWorld();
        inviteBobFromChat();
        assertTrue("the hero leads", roster.isCurrentDefault());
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
    }
}
