public final class Message
{
    public int level;
    public int value;
    public boolean wrapped;
    public String text;
    public String[] lines;

    public Message(int level, String text, int value, int unused, String source)
    {
        this.level = level;
        this.text = text;
        this.value = value;
        wrapped = true;
        lines = Font2.splitLines(source, GameScreen.panelWidth - 30);
    }

    public Message(int level, String text, int value)
    {
        this.level = level;
        this.text = text;
        this.value = value;
        wrapped = false;
    }
}
