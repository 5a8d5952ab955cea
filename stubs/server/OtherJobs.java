package server;

import java.io.IOException;

/** Jobs 26-28 (top-up, settings and help, the server's dialogs). */
public final class OtherJobs implements Handler {

    void register(StubServer server) {
    }

    public void handle(Session s, Frame f) throws IOException {
    }
}
