package server;

import java.io.IOException;

/**
 * Standing on the map: choose a zone (-10 selectZone) -> own sheet, items and the map; position updates
 * (-7/12, shown to the others); the own bag and equipment lists (-15/0, -15/1).
 */
public final class MapHandler implements Handler {

    void register(StubServer server) {
        server.register(-10, this);
        server.register(-7, 12, this);
        server.register(-15, 0, this);
        server.register(-15, 1, this);
    }

    public void handle(Session s, Frame f) throws IOException {
        switch (f.type) {
            case -10:
                enterZone(s, f);
                return;
            case -7:
                position(s, f);
                return;
            case -15:
                itemList(s, f);
                return;
            default:
                return;
        }
    }

    // -10: byte zoneId -> -10 sheet, -15/0, -15/1, -8 enter map, then -15/0 and -15/1 again
    // (-8 runs the client's resetGame, which clears the bag and the equipment).
    private void enterZone(Session s, Frame f) throws IOException {
        int zone = f.in().readByte();
        s.in(f, "sendKick zone=" + zone);
        if (s.player == null) {
            s.send(Replies.text("Bạn chưa chọn nhân vật"), "refused: no character");
            return;
        }
        if (!World.isZone(zone)) {
            s.send(Replies.text("Khu vực không tồn tại"), "refused: unknown zone");
            return;
        }
        s.server.world.enter(s, zone);
        PlayerChar c = s.player;
        s.send(Replies.ownSheet(c), "level=" + c.level + " gold=" + c.gold);
        s.send(Replies.inventory(c), "items=" + c.inventory.size());
        s.send(Replies.equipment(c), "");
        PlayHandler.enterMap(s);
        PlayHandler.arrived(s);
    }

    // -7 [12] short x, short y -> stored; no reply to the sender, the others see the walk (PlayHandler.moved)
    private void position(Session s, Frame f) throws IOException {
        int x = f.in().readShort();
        int y = f.in().readShort();
        s.in(f, "updatePosition " + x + "," + y);
        if (s.player != null && s.inWorld) {
            int dx = x - s.player.x, dy = y - s.player.y;
            synchronized (s.server.world) {
                s.player.x = x;
                s.player.y = y;
            }
            PlayHandler.moved(s, dx, dy);
        }
    }

    // -15 [0|1] byte npcTemplate, byte page -> -15/0 bag or -15/1 equipment
    private void itemList(Session s, Frame f) throws IOException {
        int npc = f.in().readByte();
        int page = f.in().readByte();
        s.in(f, "itemList npc=" + npc + " page=" + page);
        if (s.player == null) {
            s.send(Replies.text("Bạn chưa chọn nhân vật"), "refused: no character");
            return;
        }
        if (f.sub == 0) {
            s.send(Replies.inventory(s.player), "items=" + s.player.inventory.size());
        } else {
            s.send(Replies.equipment(s.player), "");
        }
    }
}
