import java.util.Vector;

public final class GuildData {

    public int guildId;

    /** Số slot thành viên, cũng là kích thước mảng slots */
    public int capacity;

    public int minLevel;

    public int points;

    public int ranking;

    public String name;

    /** Nội dung truyền vào, đã tách dòng theo độ rộng panel */
    public String[] descriptionLines;

    public int goldPerPoint;

    /** Dòng thông báo số vàng bị trừ mỗi giờ */
    public String infoLines[];

    /** Mảng các slot (vị trí) thành viên trong bang */
    public TreeNode slots[];

    public Vector members = new Vector();

    /**
     * The constructor stores goldPerHour only inside the infoLines text, not in a field. Both
     * wrapped texts use GameScreen.panelWidth, so it must be set before any guild is built.
     */
    public GuildData(int kind, String name, int capacity, int minLevel, int points, int ranking, String description, int goldPerHour, int goldPerPoint) {
        this.guildId = kind;
        this.name = name;
        this.capacity = capacity;
        this.minLevel = minLevel;
        this.points = points;
        this.ranking = ranking;
        this.goldPerPoint = goldPerPoint;

        if (description != null) {
            // A null description leaves descriptionLines null. infoLines, by contrast, is always
            // filled, so readers must check only descriptionLines.
            this.descriptionLines = Font2.splitLines(description, GameScreen.panelWidth - 20);
        }

        // Every slot starts null. A negative capacity throws NegativeArraySizeException here.
        this.slots = new TreeNode[capacity];

        // Thông báo mức trừ vàng mỗi giờ
        this.infoLines = Font2.splitLines("Cứ mỗi giờ Đoàn sẽ bị trừ " + goldPerHour + " vàng và được cộng 1 điểm", GameScreen.panelWidth - 20);
    }
}
