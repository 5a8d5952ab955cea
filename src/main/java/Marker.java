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

    public Marker(int posX, int posY, int skillLevel, int targetId, int skillId, int actionType)
    {
        if (skillLevel == -1) {
            this.speed = 10;
        } else {
            this.speed = 5;
        }

        this.owner = skillLevel;
        this.group = targetId;
        this.kind = skillId;
        this.level = actionType;
        this.posX = posX;
        this.posY = posY;
    }
}
