package view;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * A box of the current screen: its bounds and scroll region are in absolute cells, and it holds
 * the labels that the view places over it.
 */
public class Display {
    public Rectangle scroller;
    public Vector<AppxLabel> labels = new Vector<>();

    private CharView view;
    private Rectangle cellBounds;

    public Display(CharView view, Rectangle cellBounds, Rectangle scroller) {
        this.view = view;
        this.cellBounds = cellBounds;
        this.scroller = scroller;
    }

    public Rectangle getCellBounds() {
        return cellBounds;
    }

    public CharView getView() {
        return view;
    }
}
