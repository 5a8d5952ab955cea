package server;

import java.io.IOException;

/** Jobs 5-10 (walking, maps, NPCs and quests, cut-scenes, combat, points and skills). */
public final class WorldJobs implements Handler {

    void register(StubServer server) {
    }

    public void handle(Session s, Frame f) throws IOException {
    }
}
