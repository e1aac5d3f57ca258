package so.swing.graphchart;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * A named chart value whose height may depend on a step x; the base class has no second value and
 * a null rectangle until a chart is laid out.
 */
public abstract class ChartPoint
{
    abstract public void add(int y);
    abstract public int getY(int x);
    abstract public int getY_max();
    abstract public int getX_max();
    abstract public String getYString(int x);
    abstract public String getInfo(int x);

    public ChartPoint(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public boolean getYY()
    {
        return false;
    }

    /**
     * By default the second value is ignored.
     */
    public void add(int y, int yy)
    {
        add(y);
    }

    public int getYY(int x)
    {
        return 0;
    }

    /** Assign the rectangle defining the bounds of this chart point */
    public void setRectangle(Rectangle rectangle)
    {
	this.rectangle = rectangle;
    }

    /** Return the rectangle defining the bounds of this chart point */
    public Rectangle getRectangle()
    {
	return rectangle;
    }

    /** Test if this point hits with the sent rectangle */
    public boolean hit(Rectangle mouseRectangle)
    {
	// Points that have not been laid out never count as a hit.
	if ( rectangle != null )
	    return rectangle.intersects(mouseRectangle);
	else
	    return false;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public Color getColor()
    {
        return color;
    }

    private String name = null;
    private Rectangle rectangle = null; // sert a definir le rectangle d'image du point;
    private Color color = null;
}
