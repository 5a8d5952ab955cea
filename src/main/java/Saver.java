// Writes a string into a record store off the game thread (Util.saveAsync).
public final class Saver implements Runnable {
    private String value;
    private String name;

    public Saver(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public final void run() {
        // The constructor takes the value first, but saveString takes the name first.
        Util.saveString(name, value);
    }
}
