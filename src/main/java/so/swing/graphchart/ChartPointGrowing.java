package so.swing.graphchart;

/**
 * The value grows in steps of y/slides as x rises, up to slides.
 */
public class ChartPointGrowing extends ChartPoint
{
    public ChartPointGrowing(String name, int slides)
    {
        super(name);
        this.slides = slides;
    }

    public void add(int y)
    {
        this.y = y;
    }

    public int getY(int x)
    {
        // Multiplication comes first, so with y = 10 and slides = 3 the result at x = 3 is 10; a
        // slides value of 0 throws.
        return y * x / slides;
    }

    public int getY_max()
    {
        return y;
    }

    public int getX_max()
    {
        return slides;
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
    private int slides = 1;
}
