/*
 * Loads a bitmap font from a resource and draws, measures and wraps text with it. The resource
 * holds metric bytes, a UTF string of the supported characters, one width byte per character, then
 * PNG page images; the constructor packs the glyphs onto those pages row by row to find each one's
 * source rectangle. drawStringAligned copies each glyph out of the active page set through a clip.
 * For a non-black pen colour it first swaps in tinted pages, built by rereading the page images,
 * recolouring their PNG palette and fixing its CRC, and keeps up to ten such sets in a
 * least-recently-used cache.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Font2 {

    /**
     * Shared fonts loaded at class initialisation; the static helpers below draw with defaultFont
     * and smallFont, and measureWidth always measures with defaultFont.
     */
    public static Font2 defaultFont = new Font2("/arialFont.fnt");
    public static Font2 smallFont = new Font2("/arialNormalFont.fnt");
    public static TextRenderer numberFont = new TextRenderer(
            new Font2("/font_number.fnt"));
    private String fontPath;
    private Image[] pageImages;
    private Image[] activeImages;
    private int lineHeight, ascent, spacing, baseline, spaceWidth;
    /**
     * Pen colour the activeImages were tinted for; 0 means the untinted pageImages are active.
     */
    private int activeColor;
    private String charMap;
    /**
     * Indexed like charMap: width, source x and y, and page index of each glyph.
     */
    private int[] charWidths, charX, charY, charPage;
    /**
     * Tint cache of BUFFER_SIZE slots: colorKeys holds each slot's colour (0 for empty),
     * colorImages its page set and colorUse the colorTick value of its last use, so the smallest
     * colorUse marks the least recently used slot.
     */
    private Image[][] colorImages;
    private int[] colorKeys;
    private int[] colorUse;
    private int colorTick;
    /**
     * Set to the first font whose resource loads completely.
     */
    private static Font2 instance;

    private Font2(String fontPath) {
        this(fontPath, 10);
    }

    /**
     * If the resource can't be opened or a read fails, the constructor returns early and the
     * fields not yet assigned keep their defaults.
     */
    private Font2(String fontPath, int bufferSize) {
        this.loadCount = 0;
        this.activeColor = 0;

        try {
            InputStream resource = new Object().getClass()
                    .getResourceAsStream(fontPath);
            if (resource == null)
                throw new IOException();

            DataInputStream inputStream = new DataInputStream(resource);
            // Starts from the full byte count minus one; subtracting each page's 2-byte length and
            // data below leaves, when the pages end the resource, the offset of the page-count
            // byte that loadColorImages skips to.
            this.pageTableOffset = (inputStream.available() - 1);
            this.fontPath = fontPath;

            inputStream.readByte();// Header byte, not used.
            this.lineHeight = inputStream.readByte();
            this.ascent = inputStream.readByte();
            this.spacing = inputStream.readByte();
            this.baseline = inputStream.readByte();
            this.spaceWidth = inputStream.readByte();

            this.charMap = inputStream.readUTF();
            int length = this.charMap.length();

            this.charWidths = new int[length];
            this.charX = new int[length];
            this.charY = new int[length];
            this.charPage = new int[length];

            // A negative width -k marks an alias of the glyph at index k, resolved in the packing
            // loop below.
            for (int i = 0; i < length; i++) {
                this.charWidths[i] = inputStream.readByte();
            }

            int pageCount = inputStream.readByte();
            this.pageImages = new Image[pageCount];
            short imgLength;
            byte[] data;
            for (int i = 0; i < pageCount; i++) {
                imgLength = inputStream.readShort();
                data = new byte[imgLength];
                inputStream.readFully(data, 0, imgLength);
                this.pageImages[i] = Image.createImage(data, 0, imgLength);
                this.pageTableOffset -= 2 + imgLength;
            }
            inputStream.close();

            this.activeImages = this.pageImages;

            int nextX = 0;
            int nextY = 0;
            int currentPage = 0;
            int w = this.activeImages[0].getWidth();
            int h = this.activeImages[0].getHeight();

            // Packs glyphs left to right in rows of lineHeight, moving to a new row when the next
            // width would pass the page width and to the next page when the row would pass the
            // page height; with a 64-pixel page and widths 30, 30, 10 the third glyph starts the
            // second row at (0, lineHeight).
            for (int i = 0; i < length; i++) {
                if (this.charWidths[i] < 0) {
                    // Copies the values already computed for index k, so k must be below i.
                    int sameAsChar = -this.charWidths[i];
                    this.charWidths[i] = this.charWidths[sameAsChar];
                    this.charX[i] = this.charX[sameAsChar];
                    this.charY[i] = this.charY[sameAsChar];
                    this.charPage[i] = this.charPage[sameAsChar];
                } else {
                    if (nextX + this.charWidths[i] > w) {
                        nextX = 0;
                        nextY += this.lineHeight;
                        if (nextY + this.lineHeight > h) {
                            nextY = 0;
                            ++currentPage;
                            w = this.activeImages[currentPage].getWidth();
                            h = this.activeImages[currentPage].getHeight();
                        }
                    }
                    this.charX[i] = nextX;
                    this.charY[i] = nextY;
                    this.charPage[i] = currentPage;
                    nextX += this.charWidths[i];
                }
            }

            this.colorKeys = new int[BUFFER_SIZE];
            this.colorUse = new int[BUFFER_SIZE];
            this.colorImages = new Image[BUFFER_SIZE][];
            if (instance == null) {
                instance = this;
            }

        } catch (IOException ex) {
            return;
        }
    }

    /**
     * Sets the pen colour first because drawStringAligned reads it to choose the tinted page set.
     */
    public static void drawText(Graphics g, String text, int x, int y, int color, int alignment) {
        g.setColor(color);
        defaultFont.drawString(g, text, x, y, alignment);
    }

    public static void drawSmallText(Graphics g, String text, int x, int y, int color, int alignment) {
        g.setColor(color);
        smallFont.drawString(g, text, x, y, alignment);
    }

    /**
     * Draws the text eight times in black, offset by one pixel in each direction around (x, y),
     * then once in the requested colour on top, all through numberFont.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int color, int unused, int unusedAnchor) {
        g.setColor(color);
        TextRenderer renderer = numberFont;
        int anchor = 40;
        // Holds the colour set above so it can be restored after the black outline passes.
        int previousColor = g.getColor();
        // Black outline around the text.
        g.setColor(0);
        for (int offsetY = -1; offsetY <= 1; offsetY++) {
            for (int offsetX = -1; offsetX <= 1; offsetX++) {
                if (offsetX != 0 || offsetY != 0) {
                    renderer.drawString(g, text, x + offsetX, y + offsetY, anchor);
                }
            }
        }
        g.setColor(previousColor);
        renderer.drawString(g, text, x, y, anchor);
    }

    /**
     * Greedy wrap by pixel advance: characters are added until the width passes maxWidth, then the
     * line breaks at the last space seen, or before the overflowing character when there was none;
     * a newline always breaks. With 6-pixel advances and maxWidth 20, "ab cd" overflows at c (24
     * pixels), backs up to the space and yields "ab" and "cd".
     */
    public final String[] wrapText(String text, int maxWidth) {
        // Screens narrower than 160 pixels get 10 extra pixels per line.
        if (Screen.screenWidth < 160)
            maxWidth += 10;
        Vector lines = new Vector();
        int lineStart = 0;
        int lineWidth = 0;
        int lastSpacePos = -1;
        int pos = 0;

        while (pos < text.length()) {
            char ch = text.charAt(pos);

            if (ch == ' ')
                lastSpacePos = pos;

            lineWidth += getCharAdvance(ch);

            if (lineWidth > maxWidth || ch == '\n') {
                if ((ch != '\n') && (lastSpacePos != -1))
                    pos = lastSpacePos;

                // The line excludes the break character; the next step skips a breaking space or
                // newline so it starts neither line.
                lines.addElement(text.substring(lineStart, pos));

                if (text.charAt(pos) == ' ' || ch == '\n')
                    pos++;

                lineStart = pos;
                lineWidth = 0;
                lastSpacePos = -1;
            } else
                pos++;
        }

        if (pos > lineStart)
            lines.addElement(text.substring(lineStart, pos));

        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }

    /**
     * Splits s by the pixel widths from measureWidth, growing each line one character at a time,
     * then backing up to the last word end so words stay whole; a single word too long for the
     * line is broken where the width ran out. Strings of length 0 or 1 come back as a one-element
     * array.
     */
    public static String[] splitLines(String s, int width) {
        Vector vector = new Vector();
        int length = s.length();
        if (length <= 1) {
            return new String[] { s };
        }
        String line = "";
        int lineStart = 0;
        int end = 0;
        while (true) {
            // Once the line is too wide, end steps back one character and the line is closed.
            if (measureWidth(line) > width) {
                if (end > 0) {
                    end--;
                }
            } else {
                // Otherwise appends the next character; reaching a newline or the last index
                // closes the line, with end set to the last index in the latter case.
                line = new StringBuffer(String.valueOf(line)).append(s.charAt(end)).toString();
                end++;
                if (s.charAt(end) != '\n') {
                    if (end < length - 1) {
                        continue;
                    }
                    end = length - 1;
                }
            }
            // Back up to a word boundary unless the line holds a single word.
            if (end != length - 1 && s.charAt(end + 1) != ' ') {
                int savedEnd = end;
                // Walks back until end is the last character of a word followed by a space, or the
                // next character is a newline; reaching lineStart means the line is one word, so
                // the original end is restored.
                while (s.charAt(end + 1) != '\n'
                        && (s.charAt(end + 1) != ' ' || s.charAt(end) == ' ')
                        && end != lineStart) {
                    end--;
                }

                if (end == lineStart) {
                    end = savedEnd;
                }
            }
            String subStr = s.substring(lineStart, end + 1);
            // Drops a trailing newline from the stored line.
            if (subStr.endsWith("\n")) {
                subStr = subStr.substring(0, subStr.length() - 1);
            }
            vector.addElement(subStr);
            if (end == length - 1) {
                break;
            }
            lineStart = end + 1;
            // Skips spaces so the next line doesn't start with one; if only the last character
            // remains it is added on its own unless it is a space.
            while (lineStart != length - 1 && s.charAt(lineStart) == ' ') {
                ++lineStart;
            }
            if (lineStart == length - 1) {
                if (s.charAt(lineStart) != ' ') {
                    vector.addElement(s.substring(lineStart));
                }
                break;
            }
            end = lineStart;
            line = "";
        }
        String[] lines = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            lines[i] = (String) vector.elementAt(i);
        }
        return lines;
    }

    /**
     * Spaces and characters missing from charMap advance by the space width, others by their glyph
     * width; each also adds the spacing.
     */
    private int getCharAdvance(char c) {
        if (c == ' ')
            return this.spaceWidth + this.spacing;

        int charIndex = indexOfChar(c);
        if (charIndex < 0)
            return this.spaceWidth + this.spacing;

        return this.charWidths[charIndex] + this.spacing;
    }

    public final int getStringWidth(String s) {
        return measureString(s, 0, s.length());
    }

    private int measureString(String s, int start, int length) {
        int w = 0;
        for (int i = start; i < start + length; i++) {
            w += getCharAdvance(s.charAt(i));
        }
        return w;
    }

    /**
     * Static width using defaultFont's advances, with every character at or above U+7530 counted
     * as 20 pixels.
     */
    public static int measureWidth(String s) {
        int w = 0;

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '\u7530')
                w += 20;
            else
                w += defaultFont.getCharAdvance(c);
        }

        return w;
    }

    /**
     * Line height plus baseline; drawn glyphs are shifted down by half the baseline.
     */
    public final int getLineHeight() {
        return this.lineHeight + this.baseline;
    }

    /**
     * Position of c in charMap, or -1 when absent.
     */
    private int indexOfChar(char c) {
        try {
            return this.charMap.indexOf(c);
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }

    public final int drawString(Graphics g, String s, int x, int y, int alignment) {
        return drawStringAligned(g, s, 0, s.length(), x, y, alignment);
    }

    /**
     * Returns the x just past the last character drawn, including its trailing spacing.
     */
    public final int drawStringAligned(Graphics g, String s, int start, int length, int x, int y,
            int alignment) {
        final int stringWidth = measureString(s, start, length);
        int drawX = stringWidth;
        // Alignment bits match the Graphics anchor constants: RIGHT (0x8) treats x as the right
        // edge, HCENTER (0x1) as the centre, otherwise x is the left edge; for a 40-pixel string
        // at x 100, HCENTER starts drawing at 80.
        if ((alignment & 0x8) != 0) {
            drawX = x - drawX;
        } else if ((alignment & 0x1) != 0) {
            drawX = x - (drawX / 2);
        } else {
            drawX = x;
        }

        int drawY = y;
        // BOTTOM (0x20) lifts the text by a full line height, VCENTER (0x2) by half of it and
        // BASELINE (0x40) by the ascent; without these y is the top.
        if ((alignment & 0x20) != 0) {
            drawY = drawY - this.lineHeight;
        } else if ((alignment & 0x2) != 0) {
            drawY = drawY - (this.lineHeight / 2);
        } else if ((alignment & 0x40) != 0) {
            drawY = drawY - this.ascent;
        }

        // Switches to page images tinted in the current color, reusing cached tints.
        int originalColor = g.getColor() & 0x0ffffff;
        int currentColor = originalColor;
        currentColor &= 0x0ffffff;
        // Only a change of pen colour triggers the lookup, so repeated draws in one colour reuse
        // activeImages directly.
        if (this.activeColor != currentColor) {
            this.activeColor = currentColor;
            if (currentColor == 0) {
                this.activeImages = this.pageImages;
            } else {
                int slot = 0;
                int oldestUse = Integer.MAX_VALUE;
                boolean cached = false;

                int len = this.colorKeys.length;
                // Slots fill from index 0 and a stored key is never reset to 0, so stopping at the
                // first empty slot can't skip a cached colour; with no hit and no empty slot, slot
                // ends at the smallest colorUse.
                for (int i = 0; i < len; i++) {
                    if (this.colorKeys[i] == currentColor) {
                        this.activeImages = this.colorImages[i];
                        this.colorUse[i] = this.colorTick++;
                        cached = true;
                        break;
                    }
                    if (this.colorKeys[i] == 0) {
                        slot = i;
                        break;
                    }
                    if (this.colorUse[i] < oldestUse) {
                        oldestUse = this.colorUse[i];
                        slot = i;
                    }
                }
                if (!cached) {
                    // A miss rereads the pages from the resource and replaces the chosen slot's
                    // previous page set.
                    Image[] tinted = this.loadColorImages(this.fontPath, this.pageTableOffset, currentColor);
                    this.colorKeys[slot] = currentColor;
                    this.colorImages[slot] = tinted;
                    this.colorUse[slot] = this.colorTick++;
                    this.activeImages = tinted;
                }
            }
        }

        int xPos = drawX;

        for (int i = start; i < start + length; i++) {
            char c = s.charAt(i);

            if (c == ' ') {
                xPos = xPos + this.spaceWidth + this.spacing;
            } else {
                int charIndex = indexOfChar(c);

                // Characters missing from charMap are drawn as an outlined box one space advance
                // wide and one line high.
                if (charIndex < 0) {
                    int rectWidth = this.spaceWidth + this.spacing;
                    g.drawRect(xPos, drawY, rectWidth - 1, this.lineHeight - 1);
                    xPos = xPos + rectWidth;
                } else {
                    int sourceX = this.charX[charIndex];
                    int sourceY = this.charY[charIndex];

                    int drawWidth = this.charWidths[charIndex];

                    int page = this.charPage[charIndex];

                    int drawYOffset = this.baseline / 2;
                    int destX = xPos;
                    int destY = drawY + drawYOffset;
                    Image currentImage = this.activeImages[page];

                    // Saves the clip so it can be restored after clipping to this glyph; clipRect
                    // intersects with the caller's clip.
                    int prevClipX = g.getClipX();
                    int prevClipY = g.getClipY();
                    int prevClipW = g.getClipWidth();
                    int prevClipH = g.getClipHeight();

                    // Draws the whole page shifted so the glyph's source rectangle lands at the
                    // destination, with the clip hiding the rest; a glyph at (20, 12) drawn at
                    // (50, 30) places the page at (30, 18).
                    int translateX = destX - sourceX;
                    int translateY = destY - sourceY;

                    g.clipRect(destX, destY, drawWidth, this.lineHeight);
                    g.drawImage(currentImage, translateX, translateY, Graphics.TOP | Graphics.LEFT);
                    g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
                    xPos = xPos + drawWidth + this.spacing;
                }
            }

        }

        return xPos;
    }

    /**
     * Rereads the page images from their byte offset in the resource and recolours each page's
     * palette before decoding it; an exception part way leaves the remaining pages null.
     */
    private Image[] loadColorImages(String fontPath, int imageDataOffset, int rgbFilter) {
        InputStream resource = getClass().getResourceAsStream(fontPath);
        DataInputStream inputStream = new DataInputStream(resource);

        Image[] outputImages = null;
        try {
            inputStream.skip(imageDataOffset);
            int pageCount = inputStream.readByte();
            byte[] imageData = null;
            short dataLength;
            outputImages = new Image[pageCount];
            for (int i = 0; i < pageCount; i++) {
                dataLength = inputStream.readShort();
                imageData = new byte[dataLength];
                inputStream.readFully(imageData, 0, dataLength);
                if (!matchChunkType(imageData, 0, "")) {
                    return null;
                }
                int paletteIndex = 0;
                // Searches for the PLTE chunk from index 8, just past the PNG signature.
                if ((paletteIndex = findChunk(imageData, 8, "PLTE")) >= 0) {
                    tintPalette(imageData, paletteIndex, rgbFilter);
                }
                outputImages[i] = Image.createImage(imageData, 0, dataLength);
            }
        } catch (Exception ex) {
            // Keeps the images read so far.
        } finally {
            try {
                resource.close();
            } catch (IOException ex) {
            }
        }
        return outputImages;
    }

    /**
     * Walks PNG chunks from index, each a 4-byte length, 4-byte type, data and 4-byte CRC, hence
     * the step of length plus 12; running off the end of the array ends the search with -1.
     */
    private int findChunk(byte[] imageData, int index, String chunkType) {
        do {
            try {
                int chunkLength = readInt(imageData, index);
                boolean isType = matchChunkType(imageData, index + 4, chunkType);
                if (isType) {
                    return index;
                }
                index += chunkLength + 8 + 4;
            } catch (Exception e) {
                break;
            }
        } while (true);
        return -1;
    }

    /**
     * Compares the ASCII bytes of chunkType with the bytes starting at index.
     */
    private static boolean matchChunkType(byte[] imageData, int index, String chunkType) {
        for (int i = 0; i < chunkType.length(); i++) {
            byte expected = (byte) chunkType.charAt(i);
            if (expected != imageData[i + index]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps each palette entry's grey level avg to colour + avg × (255 − colour) / 255 per channel,
     * so black becomes the tint and white stays white; with a red tint of 200, a grey of 128 gives
     * 200 + 128 × 55 / 255 = 227.
     */
    private void tintPalette(byte[] imageData, int chunkMetadataIndex, int rgbFilter) {
        int chunkLength = readInt(imageData, chunkMetadataIndex);
        int index = chunkMetadataIndex + 8;
        int r = rgbFilter >>> 16 & 0xff;
        int g = rgbFilter >>> 8 & 0xff;
        int b = rgbFilter & 0xff;
        for (int i = 0; i < chunkLength / 3; i++) {
            int avg = ((imageData[index] & 0xff) + (imageData[index + 1] & 0xff) + (imageData[index + 2] & 0xff)) / 3;
            imageData[index++] = (byte) (r + avg * (255 - r) / 255);
            imageData[index++] = (byte) (g + avg * (255 - g) / 255);
            imageData[index++] = (byte) (b + avg * (255 - b) / 255);
        }

        // Recomputes the CRC over the chunk type and palette data.
        int n = chunkLength + 4;
        int pos = chunkMetadataIndex + 4;
        // Standard CRC-32 as PNG uses it: start with all bits set, process each byte bit by bit
        // with the reflected polynomial 0xedb88320, complement at the end.
        int crc = -1;
        while (n-- != 0) {
            int t = (crc ^ imageData[pos++]) & 0xff;
            for (int i = 8; i > 0; i--) {
                t = (t & 1) == 1 ? (t >>> 1 ^ 0xedb88320) : (t >>> 1);
            }
            crc = crc >>> 8 ^ t;
        }
        crc = ~crc;
        // The CRC follows the palette data and is stored big-endian, as PNG requires.
        int crcPos = chunkMetadataIndex + 8 + chunkLength;
        imageData[crcPos++] = (byte) ((crc & -16777216) >> 24);
        imageData[crcPos++] = (byte) ((crc & 16711680) >>> 16);
        imageData[crcPos++] = (byte) ((crc & 65280) >>> 8);
        imageData[crcPos] = (byte) (crc & 255);
    }

    /**
     * Reads a big-endian 32-bit int; the masks keep the sign extension of the lower bytes from
     * spilling into the higher ones.
     */
    private static int readInt(byte[] imageData, int index) {
        int firstByte = imageData[index++] << 24;
        int secondByte = firstByte | imageData[index++] << 16 & 16711680;
        int thirdByte = secondByte | imageData[index++] << 8 & 65280;
        int chunkLength = thirdByte | imageData[index] & 255;
        return chunkLength;
    }

    /**
     * Number of tinted page sets kept in the cache.
     */
    private static final int BUFFER_SIZE = 10;
    private int loadCount;
    private int unusedCount = 0;
    /**
     * Byte offset of the page-count byte, computed in the constructor.
     */
    private int pageTableOffset = 0;
}
