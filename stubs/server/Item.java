package server;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An item as the client's item records carry it (protocol.md section 3; Character.loadInventory/loadEquipment).
 * The record layout depends on the type: 0,1,2,3,5,7 gear; 4 weapon; 6 mount/pet; 8 stackable.
 * Worn items use the layout of their equipment slot (slot 4 weapon, 6 mount, 0-3/5/7 gear, 8-13 stackable),
 * so an item is only put in a slot whose layout matches its type.
 */
public final class Item {
    public int type;
    public int itemId;
    public String name;
    public int imageId = -1;
    public int index = -1;        // sprite preview index in the tooltip; -1 = none
    public int race = 5;          // 0-4 Kim/Mộc/Thủy/Hỏa/Thổ, 5 any ("Lãng nhân")
    public int socket = -1;
    public int requiredLevel = 1;
    public int category = -1;     // != -1: the record carries extraText/extraSeconds
    public int durability = 100;
    public int maxDurability = 100;
    public int value0;
    public int value1;            // shown as the price line
    public int amount = 1;
    public int timeUnit = -1;     // -1: show durability
    public int kind;              // gear kind 0-3/5/7
    public int bonus;             // defence / damage
    public int enhanceLevel;
    public int repairCost;
    public String extraText = "";
    public int extraSeconds = -1;

    /** Layout by item type (inventory records carry the type byte first). */
    static int layoutOfType(int type) {
        switch (type) {
            case 4:
                return 4;
            case 6:
                return 6;
            case 8:
                return 8;
            default:
                return 0;
        }
    }

    /** Layout by equipment slot (Character.loadEquipment). */
    static int layoutOfSlot(int slot) {
        switch (slot) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 7:
                return 0;
            case 4:
                return 4;
            case 6:
                return 6;
            default:
                return 8;
        }
    }

    /** One -15/0 record: type byte, then the fields. */
    void writeInventory(DataOutputStream out) throws IOException {
        out.writeByte(type);
        writeFields(out, layoutOfType(type), false);
    }

    /** One -15/1 slot record (the caller writes short -1 for an empty slot). */
    void writeEquipped(DataOutputStream out, int slot) throws IOException {
        writeFields(out, layoutOfSlot(slot), false);
    }

    /** The fields of a layout. forSale: a shop list's record (GameScreen.onLoadItem*), which leaves out what an item
     *  on sale does not have yet: durability, enhancement level, a stackable's amount, the repair cost of gear and weapons. */
    void writeFields(DataOutputStream out, int layout, boolean forSale) throws IOException {
        out.writeShort(itemId);
        out.writeUTF(name);
        switch (layout) {
            case 0: // initEquipment + repairCost
                out.writeShort(imageId);
                out.writeByte(index);
                out.writeByte(race);
                out.writeByte(socket);
                out.writeShort(requiredLevel);
                out.writeShort(category);
                if (!forSale) {
                    out.writeShort(durability);
                }
                out.writeShort(maxDurability);
                out.writeInt(value0);
                out.writeInt(value1);
                out.writeByte(amount);
                out.writeByte(timeUnit);
                out.writeByte(kind);
                out.writeShort(bonus);
                if (!forSale) {
                    out.writeByte(enhanceLevel);
                    out.writeByte(repairCost);
                }
                break;
            case 4: // initExtended + repairCost
                if (!forSale) {
                    out.writeByte(enhanceLevel);
                }
                out.writeShort(bonus);
                out.writeShort(category);
                out.writeShort(requiredLevel);
                if (!forSale) {
                    out.writeShort(durability);
                }
                out.writeShort(maxDurability);
                out.writeShort(imageId);
                out.writeByte(index);
                out.writeInt(value0);
                out.writeInt(value1);
                out.writeByte(amount);
                out.writeByte(timeUnit);
                out.writeByte(race);
                if (!forSale) {
                    out.writeByte(repairCost);
                }
                break;
            case 6: // initSimple
                out.writeByte(imageId);
                out.writeShort(category);
                out.writeByte(requiredLevel);
                out.writeInt(value0);
                out.writeInt(value1);
                if (!forSale) {
                    out.writeByte(enhanceLevel);
                }
                break;
            default: // 8, initBasic
                out.writeShort(imageId);
                out.writeShort(requiredLevel);
                out.writeShort(category);
                out.writeInt(value0);
                out.writeInt(value1);
                if (!forSale) {
                    out.writeByte(amount);
                }
                out.writeByte(repairCost);
                break;
        }
        if (category != -1) {
            out.writeUTF(extraText);
            out.writeShort(extraSeconds);
        }
    }

    /** Starter stack in the bag of a new character. */
    static Item potion() {
        Item it = new Item();
        it.type = 8;
        it.itemId = World.POTION_ITEM_ID;
        it.name = "Bình máu nhỏ";
        it.imageId = World.POTION_IMAGE_ID;
        it.amount = 5;
        it.value1 = 10;
        return it;
    }

    /** Starter weapon worn in equipment slot 4; one per class. */
    static Item starterWeapon(int classIndex) {
        Item it = new Item();
        it.type = 4;
        it.itemId = World.WEAPON_ITEM_ID + classIndex;
        it.name = World.STARTER_WEAPON_NAMES[classIndex];
        it.imageId = World.WEAPON_IMAGE_ID;
        it.bonus = 5;
        it.value1 = 50;
        it.durability = 60;       // worn: something to repair (ItemHandler, -23)
        return it;
    }
}
