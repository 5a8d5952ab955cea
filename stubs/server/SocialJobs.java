package server;

import java.io.IOException;

/** Jobs 17-21 and 23-25 (chat, private chat, friends, party, guild, player info, mail, ranking). */
public final class SocialJobs implements Handler {

    void register(StubServer server) {
    }

    public void handle(Session s, Frame f) throws IOException {
    }
}
