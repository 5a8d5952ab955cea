/*
 * Runs a single static modal list of ItemCard rows with a title, soft-key commands and touch
 * scrolling. open sizes the panel from the widest label and the screen, then resets selection and
 * scrolling. Each frame, handleInput moves the selection and scroll target from keys or the
 * pointer and runs the select, extra or cancel Command2. update eases scrollY toward the target
 * and scrolls an over-long selected label, and draw paints the panel. All state is static, so
 * opening a list replaces the previous one; update, handleInput and draw do nothing while active
 * is false or GameCanvas.overlay is set.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListPanel
{
    private static int panelWidth;
    private static int panelHeight;
    private static int panelX;
    private static int panelY;
    private static int textX;
    public static int selected;
    /**
     * Widest label width from open; update later overwrites it with the selected row's label width
     * for the marquee.
     */
    private static int maxLabelWidth;
    private static int rowHeight;
    private static int marqueeOffset;
    private static int marqueeDelay;
    private static int visibleRows;
    private static int headerHeight;
    public static boolean active;
    public static Vector items;
    private static int scrollY;
    /**
     * scrollY is the drawn offset in pixels and scrollTarget is where it is easing to;
     * scrollRemainder keeps sixteenths of a pixel between frames.
     */
    private static int scrollTarget;
    private static int scrollDelta;
    private static int scrollRemainder;
    private static Command2 onSelect;
    private static Command2 onCancel;
    private static Command2 onExtra;
    private static String title;
    private static int dragDelta;
    /**
     * Largest resting scroll offset, the content height beyond visibleRows rows; touch scrolling
     * may overshoot it by 30.
     */
    private static int maxScroll;

    static
    {
        ListPanel.rowHeight = 30;
        ListPanel.headerHeight = 20;
        ListPanel.dragDelta = 0;
    }

    public static void open(String heading, Command2 selectCmd, Command2 extraCmd, Command2 cancelCmd, Vector rows)
    {
        if (ListPanel.items != null)
        {
            ListPanel.items = null;
        }

        ListPanel.items = rows;
        ListPanel.active = true;
        ListPanel.marqueeDelay = 10;
        ListPanel.selected = 0;
        ListPanel.marqueeOffset = 0;
        ListPanel.visibleRows = 0;
        ListPanel.title = heading;
        ListPanel.maxLabelWidth = Font2.smallFont.getStringWidth(ListPanel.title);

        for (int i = 0; i < ListPanel.items.size(); i++)
        {
            int labelWidth = Font2.smallFont.getStringWidth(((ItemCard)ListPanel.items.elementAt(i)).name);

            if (ListPanel.maxLabelWidth < labelWidth)
            {
                ListPanel.maxLabelWidth = labelWidth;
            }
        }

        // Width is the widest label plus one row height, capped at screen width minus 20, then
        // rounded up to a multiple of 10. For example, an 87-pixel label gives 117, rounded to
        // 120.
        if ((ListPanel.panelWidth = ListPanel.maxLabelWidth + ListPanel.rowHeight) > Screen.screenWidth - 20)
        {
            ListPanel.panelWidth = Screen.screenWidth - 20;
        }

        if (ListPanel.panelWidth % 10 > 0)
        {
            ListPanel.panelWidth = ListPanel.panelWidth / 10 * 10 + 10;
        }
        else
        {
            ListPanel.panelWidth = ListPanel.panelWidth / 10 * 10;
        }

        ListPanel.textX = (ListPanel.panelX = Screen.centerX - (ListPanel.panelWidth >> 1)) + 10;

        // Height is one row per item plus one row and the header, capped so it fits inside both
        // bottom insets with 20 to spare.
        if ((ListPanel.panelHeight = ListPanel.items.size() * ListPanel.rowHeight + ListPanel.rowHeight + ListPanel.headerHeight) + 20 > Screen.screenHeight - (PanelPainter.bottomInset << 1))
        {
            ListPanel.panelHeight = Screen.screenHeight - (PanelPainter.bottomInset << 1) - 20;
        }

        // Rounds the height down to a multiple of 10, derives visibleRows, then rebuilds the
        // height from whole rows. With 3 items: 140, visibleRows (140-20)/30-1 = 3, height 140.
        // With 10 items on a 320-high screen and bottomInset 10, the cap gives 280, visibleRows 7
        // and height 260.
        ListPanel.panelHeight = (ListPanel.visibleRows = ((ListPanel.panelHeight = ListPanel.panelHeight / 10 * 10) - ListPanel.headerHeight) / ListPanel.rowHeight - 1) * ListPanel.rowHeight + ListPanel.headerHeight + ListPanel.rowHeight;
        ListPanel.panelY = Screen.centerY - (ListPanel.panelHeight >> 1);
        ListPanel.onSelect = selectCmd;
        ListPanel.onExtra = extraCmd;
        ListPanel.onCancel = cancelCmd;

        if (ListPanel.items == null || ListPanel.items.size() == 0)
        {
            ListPanel.panelWidth = 60;
            ListPanel.panelHeight = 60;
        }

        // For example, 10 items with 7 visible rows give maxScroll 90.
        if ((ListPanel.maxScroll = ListPanel.items.size() * ListPanel.rowHeight - ListPanel.rowHeight * ListPanel.visibleRows) < 0)
        {
            ListPanel.maxScroll = 0;
        }

        ListPanel.scrollTarget = 0;
        ListPanel.scrollY = 0;
        GameCanvas.clearInputState();
    }

    public static void update()
    {
        if (!active || items == null || items.size() == 0 || GameCanvas.overlay != null)
        {
            return;
        }

        int count = items.size();

        // Near either end of the list the target is pinned to the top or to the last full page; in
        // between, the target set by handleInput stands.
        if (selected < visibleRows)
        {
            scrollTarget = 0;
        }
        else if (selected >= count - visibleRows)
        {
            scrollTarget = (count - visibleRows) * rowHeight;
        }

        // Eases a quarter of the remaining distance per frame, counted in sixteenths. Target 90
        // from 0 gives delta 360, scrollY += 22, and remainder 8 kept for the next frame. Negative
        // steps also work because >> rounds down.
        if (scrollY != scrollTarget)
        {
            scrollDelta = scrollTarget - scrollY << 2;
            scrollRemainder += scrollDelta;
            scrollY += scrollRemainder >> 4;
            scrollRemainder &= 15;

            if (scrollY < 0)
            {
                scrollY = 0;
            }

            if (scrollY > (count - visibleRows) * rowHeight)
            {
                scrollY = (count - visibleRows) * rowHeight;
            }
        }

        if (marqueeDelay > 0)
        {
            marqueeDelay--;
        }
        else
        {
            // Only labels wider than the panel minus half a row scroll. When the offset reaches
            // the label width, it jumps past the right edge so the text re-enters from there.
            if ((maxLabelWidth = Font2.smallFont.getStringWidth(((ItemCard)items.elementAt(selected)).name)) > panelWidth - rowHeight / 2 && ++marqueeOffset == maxLabelWidth)
            {
                marqueeOffset = -(panelWidth - rowHeight) - 3;
            }
        }
    }

    public static void handleInput()
    {
        if (!active || GameCanvas.overlay != null)
        {
            return;
        }

        int recenter = 0;

        if (GameCanvas.pressedKeys[GameCanvas.KEY_UP])
        {
            // Up wraps from the first row to the last. If the new row is above the top visible
            // row, the target scrolls so that row becomes the bottom one; update then pins the
            // target at the list ends.
            selected--;
            marqueeOffset = 0;
            ListPanel.marqueeDelay = 8;

            if (selected < 0)
            {
                selected = items.size() - 1;
            }

            if (selected <= ListPanel.scrollY / ListPanel.rowHeight - 1)
            {
                ListPanel.scrollTarget = (selected - ListPanel.visibleRows + 1) * ListPanel.rowHeight;
            }
        }

        if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN])
        {
            // Down wraps to the first row; moving past the bottom visible row scrolls that row to
            // the top.
            selected++;
            marqueeOffset = 0;
            ListPanel.marqueeDelay = 8;

            if (selected >= items.size())
            {
                selected = 0;
            }

            if (selected >= ListPanel.scrollY / ListPanel.rowHeight + ListPanel.visibleRows)
            {
                ListPanel.scrollTarget = selected * ListPanel.rowHeight;
            }
        }

        // Fire runs the extra command and closes the list unless that command's action is 63.
        if (GameCanvas.pressedKeys[GameCanvas.KEY_FIRE] && items != null && items.size() > 0 && onExtra != null)
        {
            Command2.execute(onExtra);

            if (ListPanel.onExtra.action != 63)
            {
                active = false;
            }
        }

        if (GameCanvas.pressedKeys[GameCanvas.KEY_SOFT_LEFT] && onSelect != null)
        {
            Command2.execute(ListPanel.onSelect);
        }

        if (GameCanvas.pressedKeys[GameCanvas.KEY_SOFT_RIGHT])
        {
            if (ListPanel.onCancel != null)
            {
                Command2.execute(ListPanel.onCancel);
            }

            active = false;
        }

        int scale;

        // The drag distance is multiplied by the integer ratio of content height to list-area
        // height, so long lists move faster; a ratio of 0 leaves it unscaled.
        if (GameCanvas.pointerDown)
        {
            ListPanel.dragDelta = GameCanvas.pointerStartY - GameCanvas.pointerY;

            if ((scale = items.size() * ListPanel.rowHeight / (ListPanel.panelHeight - ListPanel.headerHeight)) != 0)
            {
                ListPanel.dragDelta *= scale;
            }
        }

        if (GameCanvas.pointerReleased && GameCanvas.isPointerHeldIn(ListPanel.panelX, ListPanel.panelY + ListPanel.headerHeight, ListPanel.panelWidth, ListPanel.panelHeight - ListPanel.headerHeight))
        {
            // A release inside the list area sets the target to the dragged position, allowing 30
            // pixels of overshoot past either end.
            if ((ListPanel.scrollTarget = ListPanel.scrollY + ListPanel.dragDelta) < -30)
            {
                ListPanel.scrollTarget = -30;
            }

            if (ListPanel.scrollTarget > ListPanel.maxScroll + 30)
            {
                ListPanel.scrollTarget = ListPanel.maxScroll + 30;
            }

            if (ListPanel.dragDelta == 0)
            {
                recenter = 1;
            }

            // Row under the pointer in content coordinates; the 15 is the half-row gap above the
            // first row that draw also uses. The selection moves here after drags too, clamped to
            // the list.
            int row = (ListPanel.scrollTarget + GameCanvas.pointerY - ListPanel.panelY - ListPanel.headerHeight - 15) / ListPanel.rowHeight;

            // A tap on the row that is already selected closes the list and runs the extra
            // command.
            if (ListPanel.selected == row && ListPanel.dragDelta == 0)
            {
                ListPanel.active = false;

                if (ListPanel.onExtra != null)
                {
                    Command2.execute(ListPanel.onExtra);
                }
            }

            ListPanel.selected = row;

            if (ListPanel.selected < 0)
            {
                ListPanel.selected = 0;
            }

            if (ListPanel.selected >= items.size())
            {
                ListPanel.selected = items.size() - 1;
            }
        }

        if (recenter != 0)
        {
            // After a tap, the selected row is scrolled toward the middle of the visible rows.
            ListPanel.scrollTarget = (ListPanel.selected - ListPanel.visibleRows / 2) * ListPanel.rowHeight;
        }

        // Bottom-left, bottom-centre and bottom-right 30-pixel squares mirror the select, extra
        // and cancel soft keys; only the select square leaves the list open.
        if (GameCanvas.pointerReleased)
        {
            if (GameCanvas.isPointerHeldIn(0, Screen.screenHeight - 30, 30, 30) && ListPanel.onSelect != null)
            {
                Command2.execute(ListPanel.onSelect);
            }

            if (GameCanvas.isPointerHeldIn(Screen.screenWidth - 30, Screen.screenHeight - 30, 30, 30))
            {
                ListPanel.active = false;

                if (ListPanel.onCancel != null)
                {
                    Command2.execute(ListPanel.onCancel);
                }
            }

            if (GameCanvas.isPointerHeldIn(Screen.centerX - 15, Screen.screenHeight - 30, 30, 30))
            {
                ListPanel.active = false;

                if (ListPanel.onExtra != null)
                {
                    Command2.execute(ListPanel.onExtra);
                }
            }
        }

        GameCanvas.clearInputState();
    }

    public static void draw(Graphics graphics)
    {
        if (!active || GameCanvas.overlay != null)
        {
            return;
        }

        // The extra soft key is hidden for an empty list. The translation is then reset so the
        // panel is drawn in screen coordinates.
        GameCanvas.background.drawSoftKeys(graphics, ListPanel.onSelect, ListPanel.items.size() == 0 ? null : ListPanel.onExtra, ListPanel.onCancel, false);
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        GameCanvas.background.drawTabBar(graphics, Screen.centerX - (ListPanel.panelWidth >> 1), ListPanel.panelY, ListPanel.panelWidth, ListPanel.panelHeight);

        // An empty list shows only the 60x60 frame set in open.
        if (items == null || items.size() == 0)
        {
            return;
        }

        Font2.drawText(graphics, title, ListPanel.panelX + (ListPanel.panelWidth >> 1), ListPanel.panelY + ListPanel.headerHeight, PanelPainter.textColor, 3);
        // The highlight covers the selected row: its top is half a row below the header plus
        // selected rows, minus scrollY.
        GameCanvas.background.fillPanel(graphics, ListPanel.panelX + 1, ListPanel.panelY + ListPanel.headerHeight + (ListPanel.rowHeight >> 1) + selected * rowHeight - scrollY, panelWidth - 2, rowHeight);
        // The clip starts half a row under the header, and the translate shifts rows by scrollY.
        // Both are left changed on return.
        graphics.setClip(textX, ListPanel.panelY + ListPanel.headerHeight + (ListPanel.rowHeight >> 1), ListPanel.panelWidth, ListPanel.panelHeight - ListPanel.headerHeight - ListPanel.rowHeight);
        graphics.translate(0, -scrollY);

        for (int i = 0; i < items.size(); i++)
        {
            ItemCard item = (ItemCard)items.elementAt(i);
            // Row i is placed at header + (i + 1) row heights, the centre of its highlight band;
            // only the selected label is shifted by marqueeOffset.
            Font2.drawSmallText(graphics, item.name, ListPanel.textX - (ListPanel.selected == i ? marqueeOffset : 0), ListPanel.panelY + ListPanel.headerHeight + ListPanel.rowHeight + i * ListPanel.rowHeight, PanelPainter.textColor, 6);

            if (item.category != -1)
            {
                // item.category picks a statusSprite frame drawn near the panel's right edge; -1
                // means no icon.
                GameResources.statusSprite.drawFrame(item.category, ListPanel.textX + ListPanel.panelWidth - 15, ListPanel.panelY + ListPanel.headerHeight + ListPanel.rowHeight + i * ListPanel.rowHeight, 0, 10, graphics);
            }
        }
    }
}
