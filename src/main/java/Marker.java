public final class Marker {
    public int posX;
    public int posY;
    public int speed;
    public int hp = 100;
    public int level;
    public int kind = -1;
    public int group = -1;
    public int owner = -1;
    public Marker(int posX, int posY)
    {
        this.posX = posX;
        this.posY = posY;
    }

    public Marker(int posX, int posY, int owner, int group, int kind, int level)
    {
        if (owner == -1) {
            this.speed = 10;
        } else {
            this.speed = 5;
        }

        this.owner = owner;
        this.group = group;
        this.kind = kind;
        this.level = level;
        this.posX = posX;
        this.posY = posY;
    }
}
