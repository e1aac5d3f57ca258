/*
 * Holds two values per chart point, y and yy, fixed for every x; getYY returning true makes
 * ChartComposition draw a second bar, and getY_max takes the larger so the scale covers both.
 */
package so.swing.graphchart;

public class ChartPointBasicYY extends ChartPoint
{
    public ChartPointBasicYY(String name)
    {
        super(name);
    }

    public void add(int y)
    {
        // A single value leaves yy at 0.
        add(y, 0);
    }

    public void add(int y, int yy)
    {
        this.y = y;
        this.yy = yy;
    }

    public boolean getYY()
    {
        return true;
    }

    public int getY(int x)
    {
        return y;
    }

    public int getYY(int x)
    {
        return yy;
    }

    public int getY_max()
    {
        return Math.max(y, yy); 
    }

    public int getX_max()
    {
        return 1;
    }

    public String getYString(int x)
    {
        return getName();
    }

    public String getInfo(int x)
    {
        return getName() + ", " + y + ", " + yy;
    }

    private int y = 0;
    private int yy = 0;
}
