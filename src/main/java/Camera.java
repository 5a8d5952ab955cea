/*
 * Serializes each client request into a Packet and passes it to the NetClient singleton through
 * the private send helper. The receiver must read the fields in exactly the order and widths
 * written here. Every method that writes fields does so inside a try block, so an IOException from
 * the packet's stream is printed and that request is not sent. Null strings become empty strings
 * before writeUTF. Besides NetClient, three methods touch other classes' state: sendAccount reads
 * LoginScreen's selected slot, updatePosition records Character.lastX and lastY, and sendSetting
 * copies values from GameScreen.settings.
 */
import java.io.DataOutputStream;
import java.io.IOException;

// Builds every request the client sends and hands it to NetClient: new Packet(id), then the fields in order.
// The id is that of the message that answers the request, a sub-command byte first where that reply has one.
public final class Camera {
    /**
     * Created when the class loads; it is the single instance that getInstance hands out.
     */
    private static Camera instance = new Camera();

    public static Camera getInstance() {
        return instance;
    }

    /**
     * All outgoing traffic funnels through here, so a packet reaches NetClient only after all its
     * fields have been written.
     */
    private static void send(Packet packet) {
        NetClient.getInstance().send(packet);
    }

    /**
     * Maps null to the empty string, because writeUTF throws NullPointerException on null.
     * writeUTF then emits a two-byte length followed by modified UTF-8.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }

    // ---- connection, account, character ----

    public final void disconnect() {
        NetClient.getInstance().disconnect();
    }

    public final void selectServer(int slot) {
        try {
            Packet p = new Packet(-2);
            // writeByte keeps only the low eight bits, so slot 300 would go out as 44; slot
            // numbers must fit in one byte.
            p.getOutput().writeByte(slot);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The body is three strings: user, pass, version. No length limit is enforced here, but
     * writeUTF throws an IOException beyond 65535 encoded bytes, and the login is then only
     * printed, never sent.
     */
    public final void sendLogin(String user, String pass, String version) {
        try {
            Packet p = new Packet(-1);
            DataOutputStream out = p.getOutput();
            out.writeUTF(text(user));
            out.writeUTF(text(pass));
            out.writeUTF(text(version));
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void requestAuth(int mode, String user, String pass, String extra, int slot) {
        try {
            Packet p = new Packet(-3);
            DataOutputStream out = p.getOutput();
            // The layout is a mode byte, three strings, then the slot byte.
            out.writeByte(mode);
            out.writeUTF(text(user));
            out.writeUTF(text(pass));
            out.writeUTF(text(extra));
            out.writeByte(slot);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendLoginInfo(String platform, int kind, int clientId, String clientKey) {
        try {
            Packet p = new Packet(-51);
            DataOutputStream out = p.getOutput();
            out.writeUTF(text(platform));
            out.writeByte(kind);
            // clientId goes out as a full four-byte int, unlike the byte-sized fields around it.
            out.writeInt(clientId);
            out.writeUTF(text(clientKey));
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendAccount(int sub, String name, int gender, int avatar, int classId) {
        try {
            Packet p = new Packet(-5);
            DataOutputStream out = p.getOutput();
            out.writeByte(sub);
            // This byte is not a parameter. It is LoginScreen's selectedIndex at the moment of the
            // call, so the cursor must already be on the intended slot before calling.
            out.writeByte(LoginScreen.getInstance().selectedIndex);
            out.writeUTF(text(name));
            out.writeByte(gender);
            out.writeByte(avatar);
            out.writeByte(classId);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void selectZone(int zoneId) {
        try {
            Packet p = new Packet(-10);
            p.getOutput().writeByte(zoneId);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // ---- movement, combat, items on the map ----

    public final void updatePosition(int x, int y) {
        // The position is stored before the packet is built, so Character.lastX and lastY change
        // even if writing later fails.
        Character.lastX = x;
        Character.lastY = y;
        try {
            Packet p = new Packet(-7);
            DataOutputStream out = p.getOutput();
            // Sub-command 12 of -7 carries two shorts. Coordinates above 32767 read back as
            // negative when decoded as signed shorts, and values above 65535 wrap: 70000 goes out
            // as 4464.
            out.writeByte(12);
            out.writeShort(x);
            out.writeShort(y);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendSkill(int skillSlot, int targetId) {
        try {
            Packet p = new Packet(-7);
            DataOutputStream out = p.getOutput();
            // Sub-command 10 of -7 is the skill slot as a byte, then the target id as a four-byte
            // int.
            out.writeByte(10);
            out.writeByte(skillSlot);
            out.writeInt(targetId);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void useItem(int invIndex, int arg) {
        try {
            Packet p = new Packet(-18);
            DataOutputStream out = p.getOutput();
            // Sub-command 0 of -18. The same message id is shared by sellItem (2), sendPurchase
            // (3), sendEnhance (4) and moveStorageItem (5), so this first byte is what tells them
            // apart.
            out.writeByte(0);
            out.writeByte(invIndex);
            out.writeByte(arg);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void pickup(int dropId) {
        try {
            Packet p = new Packet(-20);
            // The drop id is written as a two-byte short.
            p.getOutput().writeShort(dropId);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void toggleResting() {
        // A packet with no fields: the id alone is the whole request.
        send(new Packet(-13));
    }

    public final void sendSlot(int kind, int choice, int arg) {
        try {
            Packet p = new Packet(-7);
            DataOutputStream out = p.getOutput();
            // Sub-command 7 of -7 is followed by three single bytes: kind, choice, arg.
            out.writeByte(7);
            out.writeByte(kind);
            out.writeByte(choice);
            out.writeByte(arg);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendQuickSlot(int key, int value) {
        try {
            Packet p = new Packet(-14);
            DataOutputStream out = p.getOutput();
            out.writeByte(key);
            out.writeByte(value);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendItemUse(int itemId) {
        try {
            Packet p = new Packet(-11);
            DataOutputStream out = p.getOutput();
            // Sub-command -6 goes out as the byte 0xFA. sendInputStage uses -3 and sendAllocations
            // uses -11 on the same message id.
            out.writeByte(-6);
            out.writeShort(itemId);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendState(int state) {
        try {
            Packet p = new Packet(-53);
            p.getOutput().writeByte(state);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void setTarget(int a, int b, int c) {
        try {
            Packet p = new Packet(-57);
            DataOutputStream out = p.getOutput();
            out.writeByte(a);
            out.writeByte(b);
            out.writeByte(c);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void selectChoice(int mode) {
        try {
            Packet p = new Packet(-55);
            p.getOutput().writeByte(mode);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // ---- inventory, shops, storage, repair, enhancement ----

    public final void sendItemRequest(int listType, int npcTemplate, int page) {
        try {
            // Three bytes: list type, NPC template, page.
            Packet p = new Packet(-15);
            DataOutputStream out = p.getOutput();
            out.writeByte(listType);
            out.writeByte(npcTemplate);
            out.writeByte(page);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void requestInventory() {
        send(new Packet(-21));
    }

    public final void sendPurchase(int shopKind, int itemId, int currency, int qty, int npcTemplate) {
        try {
            Packet p = new Packet(-18);
            DataOutputStream out = p.getOutput();
            // The body is the sub byte 3, the shop kind byte, the item id short, the currency
            // byte, the quantity short and the NPC template byte, eight bytes in all.
            out.writeByte(3);
            out.writeByte(shopKind);
            out.writeShort(itemId);
            out.writeByte(currency);
            out.writeShort(qty);
            out.writeByte(npcTemplate);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendEnhance(int itemIndex, int qty) {
        try {
            Packet p = new Packet(-18);
            DataOutputStream out = p.getOutput();
            // Sub-command 4 is followed by the item index byte and the quantity as a short.
            out.writeByte(4);
            out.writeByte(itemIndex);
            out.writeShort(qty);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sellItem(int invIndex, int qty) {
        try {
            Packet p = new Packet(-18);
            DataOutputStream out = p.getOutput();
            // Sub-command 2; the quantity goes out as a short, so positive amounts only up to
            // 32767 survive a signed read.
            out.writeByte(2);
            out.writeByte(invIndex);
            out.writeShort(qty);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendItemSelect(int sub, int index) {
        try {
            Packet p = new Packet(-18);
            DataOutputStream out = p.getOutput();
            // The sub-command comes from the caller, so this can emit any -18 variant whose only
            // field is an index byte.
            out.writeByte(sub);
            out.writeByte(index);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void moveStorageItem(int from, int index, int qty) {
        try {
            Packet p = new Packet(-18);
            DataOutputStream out = p.getOutput();
            // Sub-command 5 is followed by the source container byte, the index byte and the
            // quantity short.
            out.writeByte(5);
            out.writeByte(from);
            out.writeByte(index);
            out.writeShort(qty);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendSlotAction(int container, int index) {
        try {
            Packet p = new Packet(-17);
            DataOutputStream out = p.getOutput();
            out.writeByte(container);
            out.writeByte(index);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendRequest(int cmd) {
        // The caller picks the message id, and the packet carries no body.
        send(new Packet(cmd));
    }

    public final void sendInputStage(int count) {
        try {
            Packet p = new Packet(-11);
            DataOutputStream out = p.getOutput();
            out.writeByte(-3);
            // Sub-command -3 of -11 carries the count as a four-byte int.
            out.writeInt(count);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendExchange(int itemIndex, int skillSlot) {
        try {
            Packet p = new Packet(-22);
            DataOutputStream out = p.getOutput();
            // Sub-command 2 of -22 is followed by two bytes; sendQuery reuses -22 with a
            // caller-chosen sub-command and one value byte.
            out.writeByte(2);
            out.writeByte(itemIndex);
            out.writeByte(skillSlot);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendCancel() {
        send(new Packet(-49));
    }

    public final void requestRepair(int npcTemplate, int container, int index, boolean all, boolean quote) {
        try {
            Packet p = new Packet(-23);
            DataOutputStream out = p.getOutput();
            // Three bytes (NPC template, container, index), then two booleans, each written as a
            // single byte 1 or 0.
            out.writeByte(npcTemplate);
            out.writeByte(container);
            out.writeByte(index);
            out.writeBoolean(all);
            out.writeBoolean(quote);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void selectOption(int option) {
        try {
            Packet p = new Packet(-42);
            p.getOutput().writeByte(option);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // ---- character sheet, skills, quests, NPCs ----

    public final void requestPotential() {
        send(new Packet(-54));
    }

    public final void sendAllocations(int[] deltas) {
        try {
            Packet p = new Packet(-11);
            DataOutputStream out = p.getOutput();
            // No count precedes the values, so the receiver must know how many shorts to read.
            // Example: {1, 0, 2} gives the bytes F5 00 01 00 00 00 02. An empty array sends only
            // the sub byte, and a null array throws NullPointerException, which the IOException
            // handler does not catch.
            out.writeByte(-11);
            for (int i = 0; i < deltas.length; i++) {
                out.writeShort(deltas[i]);
            }
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendQuery(int sub, int value) {
        try {
            Packet p = new Packet(-22);
            DataOutputStream out = p.getOutput();
            out.writeByte(sub);
            out.writeByte(value);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendActionTo(int sub, int npcTemplate, int taskType) {
        try {
            Packet p = new Packet(-35);
            DataOutputStream out = p.getOutput();
            // Message -35 has three layouts here: this one writes three bytes, sendQuestAction
            // writes a sub byte and a short quest id, and sendNpcAction writes sub-command 10 and
            // a template byte.
            out.writeByte(sub);
            out.writeByte(npcTemplate);
            out.writeByte(taskType);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendQuestAction(int sub, int questId) {
        try {
            Packet p = new Packet(-35);
            DataOutputStream out = p.getOutput();
            out.writeByte(sub);
            // The quest id is written as a short, so ids must fit in 16 bits.
            out.writeShort(questId);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendNpcAction(int npcTemplate) {
        try {
            Packet p = new Packet(-35);
            DataOutputStream out = p.getOutput();
            out.writeByte(10);
            out.writeByte(npcTemplate);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void answerQuestion(byte id, boolean yes) {
        try {
            Packet p = new Packet(-39);
            DataOutputStream out = p.getOutput();
            // The question id byte, then the answer as a one-byte boolean.
            out.writeByte(id);
            out.writeBoolean(yes);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void confirmPrompt(int id) {
        try {
            Packet p = new Packet(-19);
            p.getOutput().writeByte(id);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendListChoice(int id, int selected) {
        try {
            Packet p = new Packet(-37);
            DataOutputStream out = p.getOutput();
            out.writeByte(id);
            out.writeByte(selected);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendInputText(int id, String text) {
        try {
            Packet p = new Packet(-36);
            DataOutputStream out = p.getOutput();
            out.writeByte(id);
            // The id byte, then the text, with null sent as an empty string.
            out.writeUTF(text(text));
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendUse(int menuId, int value) {
        try {
            Packet p = new Packet(-38);
            DataOutputStream out = p.getOutput();
            out.writeByte(menuId);
            out.writeByte(value);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendToggle(int kind, boolean on) {
        try {
            Packet p = new Packet(-48);
            DataOutputStream out = p.getOutput();
            out.writeByte(kind);
            // The kind byte, then the on or off flag as a single byte.
            out.writeBoolean(on);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // ---- social ----

    public final void sendChatTo(int channel, int targetId, String text) {
        try {
            Packet p = new Packet(-29);
            DataOutputStream out = p.getOutput();
            // The channel byte, the four-byte target id, then the message text.
            out.writeByte(channel);
            out.writeInt(targetId);
            out.writeUTF(text(text));
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendTradeInvite(int playerId) {
        try {
            Packet p = new Packet(-26);
            DataOutputStream out = p.getOutput();
            // On message -26 this is sub-command 0. offerTradeItem uses 1, withdrawTradeItem 2,
            // confirmTrade 3 and cancelTrade 5 through sendTradeAction, and sendMoney 8.
            out.writeByte(0);
            out.writeInt(playerId);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void answerInvite(int cmd, int sub, int id, boolean accept) {
        try {
            // The message id itself is a parameter, so one method answers several kinds of invite
            // with the same layout: sub byte, int id, boolean.
            Packet p = new Packet(cmd);
            DataOutputStream out = p.getOutput();
            out.writeByte(sub);
            out.writeInt(id);
            out.writeBoolean(accept);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void offerTradeItem(int invIndex, int qty) {
        try {
            Packet p = new Packet(-26);
            DataOutputStream out = p.getOutput();
            out.writeByte(1);
            out.writeByte(invIndex);
            // The inventory index byte, then the quantity as a short.
            out.writeShort(qty);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void withdrawTradeItem(int slot) {
        try {
            Packet p = new Packet(-26);
            DataOutputStream out = p.getOutput();
            out.writeByte(2);
            out.writeByte(slot);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendTradeAction(int sub) {
        try {
            Packet p = new Packet(-26);
            // Only the sub-command byte is sent, with no further fields.
            p.getOutput().writeByte(sub);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void confirmTrade() {
        sendTradeAction(3);
    }

    public final void cancelTrade() {
        sendTradeAction(5);
    }

    public final void sendMoney(int gold) {
        try {
            Packet p = new Packet(-26);
            DataOutputStream out = p.getOutput();
            out.writeByte(8);
            // The gold amount goes out as a four-byte int.
            out.writeInt(gold);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendPartyRequest(int sub, int playerId) {
        try {
            Packet p = new Packet(-30);
            DataOutputStream out = p.getOutput();
            // Message -30 has two layouts: a sub byte and an int player id, or, in sendKickEntry,
            // the same followed by a team byte.
            out.writeByte(sub);
            out.writeInt(playerId);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendKickEntry(int sub, int playerId, int team) {
        try {
            Packet p = new Packet(-30);
            DataOutputStream out = p.getOutput();
            out.writeByte(sub);
            out.writeInt(playerId);
            out.writeByte(team);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendRemoveFriend(int sub, int playerId, int type) {
        try {
            Packet p = new Packet(-31);
            DataOutputStream out = p.getOutput();
            out.writeByte(sub);
            out.writeInt(playerId);
            out.writeByte(type);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void requestFriendList() {
        try {
            Packet p = new Packet(-31);
            // Sub-command 0 of -31 has no further fields; friendAction sends sub-command 4, an
            // action byte and an int player id, and sendRemoveFriend sends a sub byte, an int and
            // a type byte.
            p.getOutput().writeByte(0);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void friendAction(int action, int playerId) {
        try {
            Packet p = new Packet(-31);
            DataOutputStream out = p.getOutput();
            out.writeByte(4);
            out.writeByte(action);
            out.writeInt(playerId);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void viewPlayerInfo(int playerId) {
        try {
            Packet p = new Packet(-28);
            p.getOutput().writeInt(playerId);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendContactAction(int sub, int playerId) {
        try {
            Packet p = new Packet(-24);
            DataOutputStream out = p.getOutput();
            out.writeByte(sub);
            out.writeInt(playerId);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendGuildOp(int sub, int value) {
        try {
            Packet p = new Packet(-32);
            DataOutputStream out = p.getOutput();
            // Message -32 takes a sub byte plus an int here, plus an int and a group byte in
            // sendPartyAction, and sub-command 1 with two strings in createGuild.
            out.writeByte(sub);
            out.writeInt(value);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendPartyAction(int sub, int memberId, int group) {
        try {
            Packet p = new Packet(-32);
            DataOutputStream out = p.getOutput();
            out.writeByte(sub);
            out.writeInt(memberId);
            out.writeByte(group);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void createGuild(String name, String text) {
        try {
            Packet p = new Packet(-32);
            DataOutputStream out = p.getOutput();
            out.writeByte(1);
            out.writeUTF(text(name));
            out.writeUTF(text(text));
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendMapChange(int sub, int id) {
        try {
            Packet p = new Packet(-33);
            DataOutputStream out = p.getOutput();
            out.writeByte(sub);
            out.writeInt(id);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void requestRanking(int listType) {
        try {
            Packet p = new Packet(-56);
            p.getOutput().writeByte(listType);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // ---- settings, top-up, travel ----

    public final void sendSetting(int sub) {
        try {
            Packet p = new Packet(-41);
            DataOutputStream out = p.getOutput();
            out.writeByte(sub);
            // Only sub-command 1 carries data: the first length - 2 entries of
            // GameScreen.settings[0], one byte each, so the last two entries are never sent. With
            // a row of 7 entries, entries 0 to 4 follow the sub byte. A row shorter than 3 entries
            // adds nothing after the sub byte.
            if (sub == 1) {
                for (int i = 0; i < GameScreen.settings[0].length - 2; i++) {
                    out.writeByte(GameScreen.settings[0][i]);
                }
            }
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendCard(String cardType, String code, String serial) {
        try {
            Packet p = new Packet(-46);
            DataOutputStream out = p.getOutput();
            // The wire order is cardType, serial, code, which differs from the parameter order, so
            // the receiver reads serial before code.
            out.writeUTF(text(cardType));
            out.writeUTF(text(serial));
            out.writeUTF(text(code));
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void changeMap(int mode, int mapId) {
        try {
            Packet p = new Packet(-44);
            DataOutputStream out = p.getOutput();
            // Two bytes: mode, then map id; a map id above 255 would wrap to its low eight bits.
            out.writeByte(mode);
            out.writeByte(mapId);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void sendMapEnter(int mapId) {
        try {
            Packet p = new Packet(-8);
            // The map id as a single byte is the whole body.
            p.getOutput().writeByte(mapId);
            send(p);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
