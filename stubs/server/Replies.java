package server;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Builders for the server -> client messages, each written field by field as MessageHandler reads it.
 * Shared by all handler classes.
 */
public final class Replies {
    private Replies() {
    }

    /** -3: UTF text (GameCanvas.showPrompt). */
    public static Frame text(String text) throws IOException {
        return strings(-3, text);
    }

    /** A message that carries only UTF strings, in this order. */
    private static Frame strings(int type, String... texts) throws IOException {
        Frame f = new Frame(type);
        for (String t : texts) {
            f.out().writeUTF(t);
        }
        return f;
    }

    /** -11/-2 int delta: the gold changed. */
    public static Frame gold(int delta) throws IOException {
        Frame f = Frame.reply(-11, -2);
        f.out().writeInt(delta);
        return f;
    }

    /** -11/-3 int delta: the Ngũ Kỳ Bối changed. */
    public static Frame nkb(int delta) throws IOException {
        Frame f = Frame.reply(-11, -3);
        f.out().writeInt(delta);
        return f;
    }

    /** -11/0 (HP) or -11/16 (MP): int id, short amount gained. */
    public static Frame gain(int sub, PlayerChar c, int amount) throws IOException {
        Frame f = Frame.reply(-11, sub);
        f.out().writeInt(c.id());
        f.out().writeShort(amount);
        return f;
    }

    /** -17: byte index, byte container (0 bag, 6 storage), byte amount left (an item used up or dropped). */
    public static Frame itemGone(int index, int container, int amountLeft) throws IOException {
        Frame f = new Frame(-17);
        f.out().writeByte(index);
        f.out().writeByte(container);
        f.out().writeByte(amountLeft);
        return f;
    }

    /** -4: {byte action, byte kind, UTF label}* ; the index is the NPC template id (World.NPC_*). */
    public static Frame npcTemplates() throws IOException {
        Frame f = new Frame(-4);
        for (int i = 0; i < World.NPC_LABELS.length; i++) {
            f.out().writeByte(World.NPC_ACTIONS[i]);
            f.out().writeByte(World.NPC_KINDS[i]);
            f.out().writeUTF(World.NPC_LABELS[i]);
        }
        return f;
    }

    /** -1: int ownerId, byte n, n x {UTF name, byte gender, ubyte level, byte armor, byte body, byte hair,
     *  byte overlay, bool pendingDelete, byte classId}. */
    public static Frame charList(Account a) throws IOException {
        Frame f = new Frame(-1);
        DataOutputStream out = f.out();
        out.writeInt(a.id);
        out.writeByte(a.chars.size());
        for (PlayerChar c : a.chars) {
            out.writeUTF(c.name);
            out.writeByte(c.gender);
            out.writeByte(c.level);
            out.writeByte(c.head);
            out.writeByte(c.body);
            out.writeByte(c.hair);
            out.writeByte(c.overlay);
            out.writeBoolean(c.pendingDelete);
            out.writeByte(c.classId);
        }
        return f;
    }

    /** -5/0: {byte id, UTF name, byte category}* to the end (at least one: the client takes lastElement()). */
    public static Frame zones(World w) throws IOException {
        Frame f = Frame.reply(-5, 0);
        for (int i = 0; i < World.ZONE_IDS.length; i++) {
            f.out().writeByte(World.ZONE_IDS[i]);
            f.out().writeUTF(World.ZONE_NAMES[i]);
            f.out().writeByte(w.playersInZone(World.ZONE_IDS[i]) >= World.ZONE_BUSY ? 1 : 0);
        }
        return f;
    }

    /** -5/2 or -5/3: byte slot. */
    public static Frame slotFlag(int sub, int slot) throws IOException {
        Frame f = Frame.reply(-5, sub);
        f.out().writeByte(slot);
        return f;
    }

    /** -5/4: avatarOffsets[1][0], [0][0], [1][1], [0][1] (body, hair by gender), avatarIds[1], avatarIds[0]
     *  (hair style), 5 classIds (overlay sprite per class). */
    public static Frame creationData() throws IOException {
        Frame f = Frame.reply(-5, 4);
        DataOutputStream out = f.out();
        out.writeByte(World.BODY_BY_GENDER[1]);
        out.writeByte(World.BODY_BY_GENDER[0]);
        out.writeByte(World.HAIR_BY_GENDER[1]);
        out.writeByte(World.HAIR_BY_GENDER[0]);
        out.writeByte(World.HAIR_BY_GENDER[1]);
        out.writeByte(World.HAIR_BY_GENDER[0]);
        for (int i = 0; i < 5; i++) {
            out.writeByte(World.CLASS_SPRITES[i]);
        }
        return f;
    }

    /** -10: the own character sheet (MessageHandler.onPlayerData). */
    public static Frame ownSheet(PlayerChar c) throws IOException {
        Frame f = new Frame(-10);
        DataOutputStream out = f.out();
        out.writeInt(c.id());
        out.writeByte(0);              // freePoints
        out.writeShort(c.hp);
        out.writeShort(c.maxHp);
        out.writeShort(c.mp);
        out.writeShort(c.maxMp);
        out.writeByte(0);              // bonusPoints
        out.writeByte(0);              // pickupLimit
        out.writeInt(c.exp);
        out.writeInt(c.nextExp());
        out.writeByte(c.level);        // read as unsigned
        out.writeInt(c.gold);          // currencies[0]
        out.writeInt(c.nkb);           // currencies[1]
        out.writeByte(c.guildRole);    // kind (guild role)
        out.writeByte(c.state.pk);      // status (PK)
        out.writeByte(-1);             // mount: none
        out.writeShort(c.state.points); // potential points
        for (int i = 0; i < 6; i++) {  // GameScreen.statGains (int[6]): stat gain per potential point
            out.writeByte(1);
        }
        PlayHandler.writeSkills(out, c); // byte n, n skill records
        out.writeBoolean(true);        // "busy": may rest (key 8; GameScreen.setResting)
        return f;
    }

    /** -15/0: the bag, one typed record per item (Character.loadInventory). */
    public static Frame inventory(PlayerChar c) throws IOException {
        Frame f = Frame.reply(-15, 0);
        writeBag(f.out(), c);
        return f;
    }

    /** The bag's typed records (-15/0, -28). */
    static void writeBag(DataOutputStream out, PlayerChar c) throws IOException {
        for (Item it : c.inventory) {
            it.writeInventory(out);
        }
    }

    /** -15/1: 14 equipment slots, each short itemId (-1 = empty) plus that slot's fields (Character.loadEquipment). */
    public static Frame equipment(PlayerChar c) throws IOException {
        Frame f = Frame.reply(-15, 1);
        writeWorn(f.out(), c);
        return f;
    }

    /** The 14 equipment slots (-15/1, -28). */
    static void writeWorn(DataOutputStream out, PlayerChar c) throws IOException {
        for (int slot = 0; slot < PlayerChar.EQUIP_SLOTS; slot++) {
            Item it = c.equipment[slot];
            if (it == null) {
                out.writeShort(-1);
            } else {
                it.writeEquipped(out, slot);
            }
        }
    }

    /** -8: short x, short y, short n, n x other-character record, byte nTemplates, templates, byte mapId. */
    public static Frame enterMap(PlayerChar c, List<PlayerChar> others, List<Integer> templateIds) throws IOException {
        Frame f = new Frame(-8);
        DataOutputStream out = f.out();
        out.writeShort(c.x);
        out.writeShort(c.y);
        out.writeShort(others.size());
        for (PlayerChar o : others) {
            otherChar(out, o);
        }
        out.writeByte(templateIds.size());
        for (Integer id : templateIds) {
            MonsterTemplates.write(out, id);
        }
        out.writeByte(c.mapId);
        return f;
    }

    /** The other-character record (MessageHandler.addNewCharacter); also the body of -7/0. */
    public static void otherChar(DataOutputStream out, PlayerChar o) throws IOException {
        out.writeShort(o.x);
        out.writeShort(o.y);
        out.writeInt(o.id());
        out.writeByte(0);              // partyRole
        out.writeShort(o.hp);
        out.writeUTF(o.name);
        out.writeByte(o.classId);
        out.writeByte(0);              // freePoints
        out.writeByte(o.gender);
        out.writeByte(o.level);
        out.writeByte(o.head);
        out.writeByte(o.body);
        out.writeByte(o.hair);
        out.writeByte(o.overlay);
        out.writeByte(0);              // bonusPoints
        out.writeByte(0);              // pickupLimit
        out.writeShort(-1);            // nameSprite (title/mask): none
        out.writeByte(o.guildRole);    // kind (guild role)
        out.writeByte(o.state.pk);      // status (PK)
        out.writeByte(-1);             // mount: none
    }

    // ---- the server's dialogs (the answers come back to DialogHandler, see DialogHandler.ask) ----

    /** -19: byte id, UTF text (a prompt; its OK sends -19 id back). */
    public static Frame prompt(int id, String text) throws IOException {
        Frame f = new Frame(-19);
        f.out().writeByte(id);
        f.out().writeUTF(text);
        return f;
    }

    /** -36: byte id, UTF caption, byte input mode (Action.inputMode: 0 any text, 1 digits); OK sends -36 id, text. */
    public static Frame input(int id, String caption, int mode) throws IOException {
        Frame f = new Frame(-36);
        f.out().writeByte(id);
        f.out().writeUTF(caption);
        f.out().writeByte(mode);
        return f;
    }

    /** -37: byte id, UTF* options (a "Chọn" list; the choice sends -37 id, index). */
    public static Frame choices(int id, String... options) throws IOException {
        Frame f = new Frame(-37);
        f.out().writeByte(id);
        for (String o : options) {
            f.out().writeUTF(o);
        }
        return f;
    }

    /** -38: byte menu (k2), byte tab, byte value (k3) [UTF text]: with text a prompt whose OK opens the menu; menu 0
     *  opens the character tab (its Back sends -38 menu, value), menu 10 opens Help. */
    public static Frame tutorial(int menu, int tab, int value, String text) throws IOException {
        Frame f = new Frame(-38);
        f.out().writeByte(menu);
        f.out().writeByte(tab);
        f.out().writeByte(value);
        if (text != null) {
            f.out().writeUTF(text);
        }
        return f;
    }

    /** -39: byte id, UTF title [byte: shown as a page of the open NPC dialog]; the answer sends -39 id, bool yes. */
    public static Frame question(int id, String title, boolean inDialog) throws IOException {
        Frame f = new Frame(-39);
        f.out().writeByte(id);
        f.out().writeUTF(title);
        if (inDialog) {
            f.out().writeByte(1);
        }
        return f;
    }

    /** -40: UTF (the scrolling line at the top). */
    public static Frame marquee(String text) throws IOException {
        return strings(-40, text);
    }

    /** -45: UTF record store name, UTF value (the client writes it into its RMS). */
    public static Frame record(String name, String value) throws IOException {
        return strings(-45, name, value);
    }

    /** -50: UTF (hint lines at the top of the screen). */
    public static Frame hint(String text) throws IOException {
        return strings(-50, text);
    }

    /** -46: {UTF name, UTF card type or SMS number, UTF "card" or SMS text}* (the top-up options). */
    public static Frame topUpOptions(String[][] options) throws IOException {
        Frame f = new Frame(-46);
        for (String[] o : options) {
            f.out().writeUTF(o[0]);
            f.out().writeUTF(o[1]);
            f.out().writeUTF(o[2]);
        }
        return f;
    }

    /** -41/0: the six invitation flags (0 "Có", 1 "Không"; GameScreen.settings[0].length - 2 bytes). */
    public static Frame settings(byte[] flags) throws IOException {
        Frame f = Frame.reply(-41, 0);
        f.out().write(flags);
        return f;
    }

    /** -51: UTF caption, UTF url (OK opens the url and exits). */
    public static Frame update(String caption, String url) throws IOException {
        return strings(-51, caption, url);
    }
}
