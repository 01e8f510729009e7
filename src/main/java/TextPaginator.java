/*
 * Wraps a string into lines that fit a pixel width and draws a scrolling window of them inside a
 * clipped rectangle. wrapText must run first: it stores the area and font, builds the line list
 * and computes how far the window can scroll. draw does nothing while text is null. In scroll mode
 * 0, draw paints every line from topLine and lets the clip hide the rest; modes 1 and 2 reveal
 * text gradually with a cursor kept across calls. scrollLine and scrollBack move topLine, and each
 * draw clears the scrolled flag.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPaginator {
    public int textColor;
    private int areaX = 0;
    private int areaY = 0;
    private int areaWidth;
    private int areaHeight;
    /**
     * Index of the last line, one less than the line count.
     */
    private int lastLine;
    private Font font;
    private String text;
    private int lineSpacing;
    private int lineHeight;
    private Vector lines;
    private int topLine = 0;
    /**
     * Largest topLine that still fills the area; scrolling stops here or at lastLine.
     */
    private int maxTopLine = 0;
    private boolean scrolled = false;
    public int align = 0;
    private byte scrollMode = 0;
    private boolean autoScroll = false;
    /**
     * Reveal cursor for modes 1 and 2. cursorY is the top of the row being revealed, relative to
     * areaY, and cursorX is the width revealed so far. Both equal to the area size mean everything
     * is shown.
     */
    private int cursorX = 0;
    private int cursorY = 0;

    private void drawLine(Graphics graphics, String line, int index) {
        int x;
        int y;
        int anchor;
        switch (this.align) {
            case 1:
                x = areaX + areaWidth;
                // Each row is lineHeight plus lineSpacing tall; e.g. with 12 and 3, line topLine +
                // 2 sits 30 px down.
                y = areaY + (index - topLine) * (lineHeight + lineSpacing);
                anchor = Graphics.TOP | Graphics.RIGHT;
                break;
            case 2:
                x = areaX + (areaWidth >> 1);
                y = areaY + (index - topLine) * (lineHeight + lineSpacing);
                anchor = Graphics.TOP | Graphics.HCENTER;
                break;
            default:
                x = areaX;
                y = areaY + (index - topLine) * (lineHeight + lineSpacing);
                // MIDP treats anchor 0 as TOP | LEFT.
                anchor = 0;
                break;
        }
        graphics.drawString(line, x, y, anchor);
    }

    private void drawLines(Graphics graphics) {
        graphics.setClip(areaX, areaY, areaWidth, areaHeight);
        graphics.setColor(textColor);
        graphics.setFont(font);
        // Every remaining line is drawn, and rows past the bottom fall outside the clip.
        for (int index = topLine; index < lines.size(); ++index) {
            drawLine(graphics, (String) lines.elementAt(index), index);
        }
    }

    // Draws the fully revealed lines, then reveals the current line step by step through a growing clip.
    private void drawAnimated(Graphics graphics) {
        int lineIndex = topLine;
        // Both cursor values at their maximum mean the reveal has finished, so all visible lines
        // are drawn normally.
        if (cursorX == areaWidth && cursorY == areaHeight) {
            drawLines(graphics);
        } else if (cursorY != areaHeight && cursorY != 0) {
            graphics.setClip(areaX, areaY, areaWidth, cursorY);
            graphics.setColor(textColor);
            graphics.setFont(font);
            // Draws the rows above the cursor in full and leaves lineIndex on the row being
            // revealed. With cursorY at 0 the loop is skipped, and that row is topLine.
            for (lineIndex = topLine; lineIndex < lines.size()
                    && (lineIndex - topLine) * (lineHeight + lineSpacing) < cursorY; ++lineIndex) {
                drawLine(graphics, (String) lines.elementAt(lineIndex), lineIndex);
            }
        }
        // Mode 1 widens the reveal by one character's width per draw; other modes reveal a whole
        // line at once.
        int advance = scrollMode == 1 ? font.stringWidth("\u4e5d") : areaWidth;
        if (cursorX != areaWidth && lineIndex < lines.size()) {
            int lineY = areaHeight - cursorY;
            // The clip is cursorX wide and at least one line tall, so only the revealed part of
            // the current row shows.
            graphics.setClip(areaX, areaY + cursorY, cursorX, lineY < lineHeight ? lineHeight : lineY);
            graphics.setColor(textColor);
            graphics.setFont(font);
            String segment = (String) lines.elementAt(lineIndex);
            int x;
            int y;
            int anchor;
            switch (align) {
                case 1:
                    x = areaX + areaWidth;
                    y = areaY + cursorY;
                    anchor = Graphics.TOP | Graphics.RIGHT;
                    break;
                case 2:
                    x = areaX + (areaWidth >> 1);
                    y = areaY + cursorY;
                    anchor = Graphics.TOP | Graphics.HCENTER;
                    break;
                default:
                    x = areaX;
                    y = areaY + cursorY;
                    anchor = 0;
                    break;
            }
            graphics.drawString(segment, x, y, anchor);
            cursorX += advance;
            if (cursorX >= areaWidth) {
                if (lineIndex + 1 == lines.size()) {
                    cursorX = areaWidth;
                    cursorY = areaHeight;
                } else if (cursorY + ((lineHeight + lineSpacing) << 1) <= areaHeight) {
                    cursorY += lineHeight + lineSpacing;
                    cursorX = 0;
                } else if (autoScroll) {
                    scrollLine();
                }
            }
        }
    }

    private boolean isAtEnd() {
        // At the end once the window reaches the last line or the last full page.
        return topLine >= lastLine || topLine >= maxTopLine;
    }

    public final Vector wrapText(String source, Font font, int x, int y, int width, int height, int lineSpacing) {
        reset();
        this.text = source;
        this.topLine = 0;
        this.areaX = x;
        this.areaY = y;
        this.areaWidth = width;
        this.areaHeight = height;
        this.lineSpacing = lineSpacing;
        this.font = font;
        this.lineHeight = font.getHeight();
        this.lastLine = 0;
        this.lines = new Vector(5, 2);
        int lineStart = 0;
        for (int i = 0; i < this.text.length(); ++i) {
            char current = this.text.charAt(i);
            // A line breaks before the character that makes it reach the width, and that character
            // starts the next line. A newline ends the line and is dropped.
            if (current == '\n' || font.stringWidth(this.text.substring(lineStart, i + 1)) >= this.areaWidth) {
                this.lines.addElement(this.text.substring(lineStart, i));
                if (current == '\n') {
                    lineStart = i + 1;
                } else {
                    lineStart = i;
                }
                ++this.lastLine;
            }
            // The final character flushes the remaining text as the last line. Empty text adds no
            // lines, so lastLine becomes -1 and maxTopLine 0.
            if (i == this.text.length() - 1) {
                this.lines.addElement(this.text.substring(lineStart, i + 1));
                ++this.lastLine;
            }
        }
        --this.lastLine;
        this.maxTopLine = this.lastLine - height / (this.lineHeight + this.lineSpacing) + 1;
        if (this.maxTopLine < 0) {
            this.maxTopLine = 0;
        }
        return this.lines;
    }

    public final void scrollLine() {
        switch (scrollMode) {
            case 1:
            case 2:
                if (!isAtEnd()) {
                    ++topLine;
                    scrolled = true;
                }
                // After a scroll the reveal restarts at the left edge of the current row, with
                // cursorY clamped to zero.
                if (scrolled) {
                    if (cursorY < 0) {
                        cursorY = 0;
                    }
                    cursorX = 0;
                }
                break;
            default:
                if (!isAtEnd()) {
                    ++topLine;
                    scrolled = true;
                }
                break;
        }
    }

    public final void draw(Graphics graphics) {
        if (text != null) {
            // The clip is saved and restored because both drawing paths change it to the text
            // area.
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipW = graphics.getClipWidth();
            int clipH = graphics.getClipHeight();
            switch (scrollMode) {
                case 1:
                case 2:
                    drawAnimated(graphics);
                    break;
                default:
                    drawLines(graphics);
                    break;
            }
            graphics.setClip(clipX, clipY, clipW, clipH);
            // scrolled only records a scroll since the last draw.
            scrolled = false;
        }
    }

    public final void scrollBack() {
        if (canScrollBack()) {
            --topLine;
            scrolled = true;
        }
    }

    public final boolean canScrollBack() {
        return topLine > 0;
    }

    public final boolean hasMore() {
        return !isAtEnd();
    }

    /**
     * Clears the text so draw does nothing until wrapText runs again, and restores mode 0 with the
     * cursor at the origin.
     */
    public final void reset() {
        text = null;
        lines = null;
        scrollMode = 0;
        cursorX = 0;
        cursorY = 0;
    }
}
