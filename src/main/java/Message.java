/**
 * Holds a numbered text entry with a value. The five-argument constructor splits source into lines
 * no wider than GameScreen.panelWidth minus 30 and marks the entry wrapped; the three-argument one
 * leaves lines null.
 */
public final class Message
{
    public int questId;
    public int value;
    public boolean wrapped;
    public String text;
    public String[] lines;

    public Message(int level, String text, int value, int unused, String source)
    {
        this.questId = level;
        this.text = text;
        this.value = value;
        wrapped = true;
        lines = Font2.splitLines(source, GameScreen.panelWidth - 30);
    }

    public Message(int level, String text, int value)
    {
        this.questId = level;
        this.text = text;
        this.value = value;
        wrapped = false;
    }
}
