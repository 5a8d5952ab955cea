/*
 * Holds one labelled tree node with id, cost and level, plus a children list that every
 * constructor creates empty; nothing here adds to it.
 */
import java.util.Vector;

public final class TreeNode
{
    public int id;
    public int type;
    public int cost;
    public int level;
    public String label;
    public Vector children;
    /**
     * -1 means no parent; only the five-argument constructor sets another value.
     */
    public int parentId;

    public TreeNode()
    {
        children = new Vector();
        parentId = -1;
    }

    public TreeNode(int id, String label)
    {
        children = new Vector();
        parentId = -1;
        this.id = id;
        this.label = label;
    }

    public TreeNode(int id, int parentId, String label, int cost, int level)
    {
        children = new Vector();
        this.parentId = -1;
        this.id = id;
        this.parentId = parentId;
        this.label = label;
        this.level = level;
        this.cost = cost;
    }

    public TreeNode(int id, String label, int cost, int level)
    {
        children = new Vector();
        parentId = -1;
        this.id = id;
        this.label = label;
        this.cost = cost;
        this.level = level;
    }
}
