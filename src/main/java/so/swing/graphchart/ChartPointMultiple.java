/*
 * Chart series that appends y values in order and keeps the largest value seen so far.
 */
package so.swing.graphchart;

import java.util.Vector;

public class ChartPointMultiple extends ChartPoint {
    public ChartPointMultiple(String name) {
        super(name);
    }

    public void add(int y) {
        data.addElement(new Integer(y));
        if(y>y_max) {
            y_max = y;
        }
    }

    /**
     * x is 1-based, so x=1 reads the first added value; x=0 or x above getX_max throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getY(int x) {
        return ((Integer) data.elementAt(x-1)).intValue();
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
        return getName()+", "+Integer.toString(getY(x));
    }

    private Vector data = new Vector(10, 10);
    /**
     * Starts at 0, so if every added value is negative getY_max stays 0.
     */
    private int y_max = 0;
}
