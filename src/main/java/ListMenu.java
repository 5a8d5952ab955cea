/*
 * Pop-up menu of Command2 items drawn over the screen. showMenu sizes and places the box and
 * resets selection and scrolling, so it must run before update or paint. Each frame, update turns
 * key and pointer input into selection, scrolling, execution or dismissal, animateScroll eases the
 * offset toward its target, and paint draws the visible rows. Scroll offset, target, remainder and
 * limit are static, so every instance shares them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListMenu {
    private Vector items;
    private int x, y, width, height, selected, footerY, dragDelta;
    /**
     * scrollOffset is the current pixel offset, scrollTarget where it is heading, scrollRemainder
     * the fractional carry used by animateScroll and maxScroll the largest resting offset.
     */
    private static int scrollOffset, scrollRemainder, scrollDelta, maxScroll;
    public boolean visible;
    private static int scrollTarget;

    public ListMenu() {
        dragDelta = 0;
    }

    /**
     * An empty vector returns without changing the previous items or visibility.
     */
    public final void showMenu(Vector items, int alignment) {
        GameCanvas.clearInputState();
        if (items.size() == 0) {
            return;
        }

        this.items = items;
        this.width = 0;
        this.height = 0;

        for (int i = 0; i < items.size(); i++) {
            Command2 command = (Command2) items.elementAt(i);
            int w = Font2.measureWidth(command.label);
            if (w > width) {
                width = w;
            }
        }

        // Shows at most five 20-pixel rows, plus 20 pixels of padding split above and below.
        if (items.size() > 5) {
            this.height = 100;
        } else {
            this.height = 20 * items.size();
        }

        this.height += 20;

        // Width is the widest label, at least 100, rounded down to a multiple of 10, plus 20: a
        // 137-pixel label gives 150.
        if (this.width < 100) {
            this.width = 100;
        }
        this.width = this.width / 10 * 10;
        this.width += 20;

        if (alignment == 3) { // Center.
            this.x = Screen.centerX - (this.width / 2);
            this.y = Screen.centerY - (this.height / 2);
        } else { // Left, right or middle, above the bottom bar.
            if (alignment == 0) {
                this.x = 2;
            } else if (alignment == 1) {
                this.x = Screen.screenWidth - this.width - 2;
            } else {
                this.x = (Screen.screenWidth >> 1) - (this.width >> 1);
            }
            this.y = Screen.screenHeight - 27 - this.height;
        }

        this.footerY = Screen.screenHeight - 20;
        this.visible = true;
        this.selected = 0;

        // Scroll range is the content height past the five visible rows: eight items give 60.
        this.maxScroll = (this.items.size() * 20) - 100;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        scrollTarget = 0;
        scrollOffset = 0;
    }

    public final void update() {
        boolean dirty = false;

        // Up and down wrap around the ends of the list.
        if (GameCanvas.pressedKeys[GameCanvas.KEY_UP]) {
            dirty = true;
            selected = selected - 1;
            if (selected < 0) {
                selected = items.size() - 1;
            }
        } else if (GameCanvas.pressedKeys[GameCanvas.KEY_DOWN]) {
            dirty = true;
            selected = selected + 1;
            if (selected > items.size() - 1) {
                selected = 0;
            }
        } else {
            // Fire or the left soft key runs the selected command and hides the menu; the right
            // soft key only hides it.
            if (GameCanvas.pressedKeys[GameCanvas.KEY_FIRE]
                    || GameCanvas.pressedKeys[GameCanvas.KEY_SOFT_LEFT]) {
                visible = false;
                Command2.execute((Command2) items.elementAt(selected));
            } else if (GameCanvas.pressedKeys[GameCanvas.KEY_SOFT_RIGHT]) {
                visible = false;
            }
        }

        if (GameCanvas.pointerDown) {
            // Drag distance is scaled by how many times the content is taller than the box, in
            // whole steps: 20 items give 400 / 120 = 3.
            dragDelta = GameCanvas.pointerStartY - GameCanvas.pointerY;
            int scale = (items.size() * 20) / height;
            if (scale != 0) {
                dragDelta *= scale;
            }
        }

        if (GameCanvas.pointerReleased) {
            if (GameCanvas.isPointerHeldIn(x, y, width, height)) {

                // Scroll by the drag and pick the tapped row.
                scrollTarget = scrollOffset + dragDelta;
                // Allows 30 pixels of overscroll past either end, which animateScroll later pulls
                // back.
                if (scrollTarget < -30) {
                    scrollTarget = -30;
                }
                if (scrollTarget > maxScroll + 30) {
                    scrollTarget = maxScroll + 30;
                }

                if (dragDelta == 0)
                    dirty = true;
                // Row under the tap, counting the scroll and the 10-pixel top padding: with
                // scrollTarget 40 and a tap 70 pixels below y, (40 + 70 - 10) / 20 gives row 5.
                int row = (scrollTarget + GameCanvas.pointerY - this.y - 10) / 20;
                // A tap without dragging on the row already selected runs its command.
                if (selected == row && dragDelta == 0) {
                    visible = false;
                    Command2.execute((Command2) items.elementAt(selected));
                }
                selected = row;

                if (selected < 0)
                    selected = 0;
                if (selected >= items.size())
                    selected = items.size() - 1;
            }
        }

        // Keeps the selected row in view.
        if (dirty) {
            // Aims to show two rows above the selection, clamped to the scroll range; on the first
            // or last row, reached by wrapping, the offset jumps there at once instead of
            // animating.
            scrollTarget = selected * 20 - 40;

            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }

            if (scrollTarget < 0) {
                scrollTarget = 0;
            }

            if (selected == items.size() - 1 || selected == 0) {
                scrollOffset = scrollTarget;
            }
        }

        // Soft-key taps.
        if (GameCanvas.pointerReleased) {
            // The right bottom corner hides the menu; the left corner and bottom centre run the
            // selection.
            if (GameCanvas.isPointerHeldIn(Screen.screenWidth - 60, Screen.screenHeight - 30, 60, 30)) {
                visible = false;
            }
            if (GameCanvas.isPointerHeldIn(Screen.centerX - 30, Screen.screenHeight - 30, 60, 30)
                    || GameCanvas.isPointerHeldIn(0, Screen.screenHeight - 30, 60, 30)) {
                visible = false;
                Command2.execute((Command2) items.elementAt(selected));
            }
        }

        // Consumes this frame's input so it isn't handled twice.
        GameCanvas.clearInputState();
    }

    public final void paint(Graphics g) {
        // Clears any translation so the box is drawn in screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        // Main panle.
        GameCanvas.background.drawFramedBox(g, x, y, width, height);

        // Border panle.
        g.setColor(0xffeb24);
        g.drawRect(x, y, width - 1, height - 1);

        // Clips rows to the box minus 10 pixels top and bottom, and shifts them up by
        // scrollOffset.
        g.setClip(x, y + 10, width + 5, height - 20);
        g.translate(x, y);
        g.translate(5, -scrollOffset);

        // Highlight selected item.
        GameCanvas.background.fillPanel(g, -3, 10 + (this.selected * 20), width - 4, 20);

        // Painting commands.
        for (int i = 0; i < items.size(); i++) {
            // Alignment 6 includes the VCENTER bit, so each label is centred on y 20 + 20i, the
            // middle of the highlight band that starts at 10 + 20i.
            Font2.drawText(g, ((Command2) items.elementAt(i)).label, 10, 20 + (i * 20),
                    PanelPainter.textColor, 6);
        }

        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // Resets the clip to a large area before drawing the taskbar outside the box.
        g.setClip(-1000, -1000, 2 * 1000, 2 * 1000);

        // Taskbar.
        GameResources.taskbarSprite.drawFrame(0, 3, Screen.screenHeight, 0,
                36, g);
        GameResources.taskbarSprite.drawFrame(2, Screen.screenWidth - 3,
                Screen.screenHeight, 0, 40, g);
    }

    /**
     * Moves the offset a quarter of the way to the target per call in 1/16-pixel steps: four times
     * the gap is added to scrollRemainder, its whole 16ths are applied and the low four bits
     * carried. Heading from 0 to 60 this gives 15, then 26 with 4 carried.
     */
    public final void animateScroll() {
        if (scrollOffset != scrollTarget) {
            scrollDelta = (scrollTarget - scrollOffset) << 2;
            scrollRemainder += scrollDelta;
            scrollOffset += (scrollRemainder) >> 4;
            scrollRemainder &= 0x0f;
        }

        if (footerY > y) {
            int delta = (footerY - y) >> 1;
            if (delta < 1) {
                delta = 1;
            }
            footerY -= delta;
        }
        footerY = y;

        // Once close to the target, an overscroll past either end retargets the nearest limit, so
        // the list springs back.
        if (Math.abs(scrollTarget - scrollOffset) < 15) {
            if (scrollOffset < 0) {
                scrollTarget = 0;
            }
        }
        if (Math.abs(scrollTarget - scrollOffset) < 10) {
            if (scrollOffset > maxScroll) {
                scrollTarget = maxScroll;
            }
        }
    }
}
