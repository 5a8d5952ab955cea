package server;

import java.io.IOException;

/**
 * Handles one request (a command id, or a command id and its sub byte) for the stand-in server.
 * A handler reads the request's fields from {@code f.in()} (the sub byte, when registered with one, is already read
 * into {@code f.sub}), changes the state, logs the request with {@link Session#in} and answers with {@link Session#send}.
 */
public interface Handler {
    void handle(Session s, Frame f) throws IOException;
}
