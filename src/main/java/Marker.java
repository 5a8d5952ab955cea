/**
 * Position record with optional skill data. The two-argument form leaves action at 0 and every
 * skill field at -1. The six-argument form sets action to 10 when skillLevel is -1 and to 5
 * otherwise. jumpVelocity starts at 100 in both.
 */
public final class Marker {
    public int posX;
    public int posY;
    public int action;
    public int jumpVelocity = 100;
    public int actionType;
    public int skillId = -1;
    public int targetId = -1;
    public int skillLevel = -1;
    public Marker(int posX, int posY)
    {
        this.posX = posX;
        this.posY = posY;
    }

    public Marker(int posX, int posY, int skillLevel, int targetId, int skillId, int actionType)
    {
        if (skillLevel == -1) {
            this.action = 10;
        } else {
            this.action = 5;
        }

        this.skillLevel = skillLevel;
        this.targetId = targetId;
        this.skillId = skillId;
        this.actionType = actionType;
        this.posX = posX;
        this.posY = posY;
    }
}
