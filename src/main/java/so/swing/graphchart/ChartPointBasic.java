/*
 * Holds one fixed value for a chart bar: add stores it, getY and getY_max return it whatever x is,
 * and the bar's label is the point's name.
 */
package so.swing.graphchart;

public class ChartPointBasic extends ChartPoint
{
    public ChartPointBasic(String name)
    {
        super(name);
    }

    public void add(int y)
    {
        this.y = y;
    }

    public int getY(int x)
    {
        return y;
    }

    public int getY_max()
    {
        return y;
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
        return getName() + ", " + y;
    }

    private int y = 0;
}
