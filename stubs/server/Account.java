package server;

import java.util.ArrayList;
import java.util.List;

/** A registered account: name, password and up to {@link #MAX_CHARS} characters (the client shows three slots). */
public final class Account {
    public static final int MAX_CHARS = 3;

    /** Also the player id on the wire (-1 ownerId, -10 id, other-character records): one character online per account. */
    public final int id;
    public final String name;
    public String password;
    public final List<PlayerChar> chars = new ArrayList<PlayerChar>();

    Account(int id, String name, String password) {
        this.id = id;
        this.name = name;
        this.password = password;
    }

    public PlayerChar charAt(int slot) {
        return slot >= 0 && slot < chars.size() ? chars.get(slot) : null;
    }
}
