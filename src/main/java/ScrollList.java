/*
 * Shared scroll state for one list of equally tall rows. items supplies only the row count.
 * scrollTo and clampScroll set targetScroll within the range from 0 to total height minus view
 * height, and animate, called repeatedly, eases scrollPos toward it. setItems and setCount put
 * both positions back at the top.
 */
import java.util.Vector;

public final class ScrollList {
    public int scrollPos;
    public int itemHeight;
    private int viewHeight;
    public int targetScroll;
    private int velocity;
    private int remainder;
    Vector items;
    private static ScrollList instance;
    public static byte defaultHeight = 24;

    public static ScrollList getInstance() {
        if (instance == null) {
            instance = new ScrollList();
        }
        return instance;
    }

    public final void setItems(Vector items, int itemHeight, int viewHeight) {
        this.scrollPos = 0;
        this.targetScroll = 0;
        this.items = items;
        this.itemHeight = itemHeight;
        this.viewHeight = viewHeight;
    }

    public final void reset() {
        this.scrollPos = 0;
        this.targetScroll = 0;
    }

    /**
     * Fills items with placeholder strings only so that its size equals count; the last argument
     * is not read.
     */
    public final void setCount(int count, int itemHeight, int viewHeight, boolean unused) {
        this.scrollPos = 0;
        this.targetScroll = 0;
        this.items = new Vector();
        int i;
        if (count != 0) {
            for (i = 0; i < count; i++) {
                this.items.addElement(String.valueOf(i));
            }
        }
        this.itemHeight = itemHeight;
        this.viewHeight = viewHeight;
    }

    /**
     * Targets the bottom of the list: 10 rows of 24 in a 150 pixel view give 90. If the content
     * fits, the target is left as it is.
     */
    public final void clampScroll() {
        if ((this.items != null) && (this.items.size() > 0) &&
                (this.items.size() * this.itemHeight > this.viewHeight)) {
            this.targetScroll = (this.items.size() * this.itemHeight - this.viewHeight);
        }
    }

    /**
     * Returns the row actually shown at the top. With 10 rows of 24 and a 150 pixel view,
     * scrollTo(8) asks for 192, is capped at 90 and returns 3.
     */
    public final int scrollTo(int index) {
        if ((this.items == null) || (this.items.size() == 0)) {
            return 0;
        }
        if (this.items.size() * this.itemHeight <= this.viewHeight) {
            return 0;
        }
        this.targetScroll = (this.itemHeight * index);
        if (this.targetScroll > this.items.size() * this.itemHeight - this.viewHeight) {
            this.targetScroll = (this.items.size() * this.itemHeight - this.viewHeight);
            return this.targetScroll / this.itemHeight;
        }
        if (this.targetScroll < 0) {
            this.targetScroll = 0;
            return 0;
        }
        return index;
    }

    // Eases scrollPos toward targetScroll, carrying the fractional remainder in 1/16 units
    public final void animate() {
        if (this.scrollPos != this.targetScroll) {
            // One quarter of the gap, scaled by 16; the shift applies after the subtraction. Going
            // from 0 toward 90, the first call accumulates 360, moves 22 and keeps 8; the next
            // accumulates 280 and moves 17.
            this.velocity = (this.targetScroll - this.scrollPos << 2);
            this.remainder += this.velocity;
            this.scrollPos += this.remainder >> 4;
            // The mask keeps the low four bits even for negative sums, because x>>4 floors. A gap
            // of 1 still closes within four calls.
            this.remainder &= 0xF;
        }
    }
}
