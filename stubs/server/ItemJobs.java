package server;

import java.io.IOException;

/** Jobs 11-16 and 22 (inventory, shops, storage, premium shop, enhancement, mounts, trade). */
public final class ItemJobs implements Handler {

    void register(StubServer server) {
    }

    public void handle(Session s, Frame f) throws IOException {
    }
}
