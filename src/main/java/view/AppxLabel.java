/*
 * A Swing label placed on a character-cell grid. Its cell rectangle (bounds) is kept in character
 * units and turned into pixels with CharView.charWidth and CharView.charHeight, plus a pixel
 * adjustment rectangle (offset). getLocation and getPreferredSize use the same branch: a plain
 * conversion, or a small extra shift when the parent's view uses the web look or the cell lies
 * inside the parent's scroller. The no-argument constructor leaves parent, bounds and offset null,
 * so initControl must run before the geometry and offset methods are used. updateOptions copies
 * display settings from another AppxLabel.
 */
package view;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class AppxLabel extends JLabel implements AppxControl, AppxControlCache {
    private Display parent;
    private Rectangle bounds;
    /**
     * Pixel adjustments added on top of the cell-to-pixel conversion; x and y shift the location,
     * and width and height enlarge the size.
     */
    private Rectangle offset;
    private int tilingMode;

    public AppxLabel() {
    }

    public AppxLabel(Display display) {
        parent = display;
        offset = new Rectangle(0,0,0,0);
    }

    public void addScanButton(boolean sc_b) {
    }

    /**
     * Coordinates are in cell units, the same units as bounds; bounds must already be set by
     * setCellBounds or initControl.
     */
    public boolean containsCell(int x, int y) {
        Point p = new Point (x, y);

        if (bounds.contains(p))
            return true;
        else
            return false;
    }
    
    public String getAppxText() {
    	return getText();
    }

    public Rectangle getCellBounds() {
        return bounds;
    }

   /**
    * Converts the cell origin to pixels. For example, with charWidth 8, charHeight 16, bounds at
    * (10,2) and a zero offset, this gives (80,32) normally, or (78,35) in the web look or inside
    * the scroller.
    */
   public Point getLocation() {
        if (!parent.getView().isWebLook()) {
            if (!((parent.scroller == null) ? false : parent.scroller.contains(bounds.x, bounds.y))) {
                return new Point(bounds.x*CharView.charWidth+offset.x, bounds.y*CharView.charHeight+offset.y);
            }
        }
        // web look or inside the scroller: shifted position
        return new Point(bounds.x*CharView.charWidth-2+offset.x, bounds.y*CharView.charHeight+3+offset.y);
    }

    public Rectangle getOffset() {
        return offset;
    }

    /**
     * The size follows the same branch as getLocation. For example, a 20x1-cell label with 8x16
     * characters and a zero offset is 160x16 normally, or 164x14 in the shifted case.
     */
    public Dimension getPreferredSize() {
        if (!parent.getView().isWebLook()) {
            if (!((parent.scroller == null) ? false : parent.scroller.contains(bounds.x, bounds.y))) {
                return new Dimension (bounds.width * CharView.charWidth+offset.width,
                                        bounds.height * CharView.charHeight+offset.height);
            }
        }
        return new Dimension(bounds.width*CharView.charWidth+4+offset.width,bounds.height*CharView.charHeight-2+offset.height);
    }
    
    public int getTilingMode() {
    	return tilingMode;
    }

    /**
     * Resets offset and tilingMode, so any earlier adjustments are lost when a control is
     * reinitialised.
     */
    public void initControl(Display display, int x, int y, int width, int height, boolean isLabel) {
        parent = display;
        setCellBounds(x, y, width, height);
        offset = new Rectangle(0,0,0,0);
        tilingMode = 0;
    }

    public boolean isResizable() {
        return true;
    }

    public boolean isTouched() {
        return false;
    }

    public void setAppxText(String text) {
    	setText(text);
    }
    
    /**
     * Replaces the rectangle rather than changing it, so a caller holding the old one from
     * getCellBounds does not see the change.
     */
    public void setCellBounds(int left, int top, int width, int height) {
        bounds = new Rectangle(left, top, width, height);
    }

    /**
     * The new position is relative to the parent's cell origin, so (1,1) inside a parent at (5,3)
     * becomes (6,4). Nothing happens until bounds exists.
     */
    public void setCellLocation(int left, int top) {
        if (bounds != null) {
            bounds.x = left + parent.getCellBounds().x;
            bounds.y = top + parent.getCellBounds().y;
        }
    }

    public void setCellSize(int width, int height) {
        if (bounds != null) {
            bounds.width = width;
            bounds.height = height;
        }
    }

    /**
     * Shares the single icon slot with setIcon, so whichever of the two is called last sets the
     * picture shown.
     */
    public void setDisabledIcon(Icon icon) {
        setIcon(icon);
    }

    public void setEnabled(boolean enabled) {
    }

    /**
     * Scales the requested size to 86% and truncates it, so 14 becomes 12 and 10 becomes 8, while
     * keeping the current face and style.
     */
    public void setFontSize(int sz) {
    	Font f = getFont();
    	
    	setFont(new Font(f.getName(), f.getStyle(), (int)(sz * 0.86)));
    }

    /**
     * Changes the existing offset rectangle in place, so it needs offset to be non-null, as set by
     * the Display constructor or initControl.
     */
    public void setOffset(int x, int y, int width, int height) {
        offset.x = x;
        offset.y = y;
        offset.width = width;
        offset.height = height;
    }

    /**
     * A null argument resets every adjustment to zero instead of being stored.
     */
    public void setOffset(Rectangle os) {
        if (os == null) {
            setOffset(0,0,0,0);
        } else {
            setOffset(os.x,os.y,os.width,os.height);
        }
    }

    public void setResizable(boolean b) {
    	
    }

    public void setTilingMode(int mode) {
    	tilingMode = mode;
    }

    public void setTouched(boolean t) {
    }

    public void setWallpaperImage(Image jpg) {
        setIcon(new ImageIcon(jpg));
    }

    /**
     * The argument must be an AppxLabel or the cast fails. Text, colours, font, icons, border and
     * alignment are copied, and the offset is copied by value into this label's own rectangle.
     */
    public void updateOptions(AppxControl control) {
        AppxLabel l = (AppxLabel) control;

        setOpaque(l.isOpaque());
        setToolTipText(l.getToolTipText());
        setBackground(l.getBackground());
        setForeground(l.getForeground());
        setFont(l.getFont());
        setDisabledIcon(l.getDisabledIcon());
        setIcon(l.getIcon());
        setText(l.getText());
        setBorder(l.getBorder());
        setEnabled(l.isEnabled());
        setHorizontalAlignment(l.getHorizontalAlignment());
        setVerticalAlignment(l.getVerticalAlignment());
        setHorizontalTextPosition(l.getHorizontalTextPosition());
        setVerticalTextPosition(l.getVerticalTextPosition());

        setOffset(l.getOffset());
    }
    
    /**
     * This is the cache-typed version of the copy above, with the same steps and the same cast
     * rule.
     */
    public void updateOptions(AppxControlCache control) {
        AppxLabel l = (AppxLabel) control;

        setOpaque(l.isOpaque());
        setToolTipText(l.getToolTipText());
        setBackground(l.getBackground());
        setForeground(l.getForeground());
        setFont(l.getFont());
        setDisabledIcon(l.getDisabledIcon());
        setIcon(l.getIcon());
        setText(l.getText());
        setBorder(l.getBorder());
        setEnabled(l.isEnabled());
        setHorizontalAlignment(l.getHorizontalAlignment());
        setVerticalAlignment(l.getVerticalAlignment());
        setHorizontalTextPosition(l.getHorizontalTextPosition());
        setVerticalTextPosition(l.getVerticalTextPosition());

        setOffset(l.getOffset());
    }
}
