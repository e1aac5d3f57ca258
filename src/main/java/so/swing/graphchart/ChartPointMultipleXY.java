/*
 * Chart series storing y and yy values in two parallel lists that are always appended together, so
 * index x-1 in both lists holds one point. A single maximum covers both lists.
 */
package so.swing.graphchart;

import java.util.Vector;

public class ChartPointMultipleXY extends ChartPoint {
    public ChartPointMultipleXY(String name) {
        super(name);
    }

    public void add(int y) {
        // A single y is paired with a yy of 0 so both lists stay the same length.
        add(y, 0);
    }

    public void add(int y, int yy) {
        data.addElement(new Integer(y));
        if (y > y_max) {
            y_max = y;
        }
        dataYY.addElement(new Integer(yy));
        if (yy > y_max) {
            y_max = yy;
        }

    }

    public boolean getYY() {
        return true;
    }

    public int getY(int x) {
        return ((Integer) data.elementAt(x - 1)).intValue();
    }

    public int getYY(int x) {
        // Uses the same 1-based x as getY and the same valid range.
        return ((Integer) dataYY.elementAt(x - 1)).intValue();
    }

    public int getY_max() {
        return y_max;
    }

    public int getX_max() {
        return data.size();
    }

    public String getYString(int x) {
        return getName();
    }

    public String getInfo(int x) {
        return getName()+", "+Integer.toString(getY(x))
                +", "+Integer.toString(getYY(x));

    }

    private Vector data = new Vector(10, 10);
    private Vector dataYY = new Vector(10, 10);
    /**
     * Shared maximum over y and yy; it starts at 0, so all-negative input leaves it at 0.
     */
    private int y_max = 0;
}
