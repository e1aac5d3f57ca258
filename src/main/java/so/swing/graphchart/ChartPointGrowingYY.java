/*
 * Chart series holding one y and one yy value that grow linearly with x across a fixed number of
 * slides, so each reaches its stored value when x equals slides. Each add replaces the stored pair
 * instead of appending to it.
 */
package so.swing.graphchart;

public class ChartPointGrowingYY extends ChartPoint {
    public ChartPointGrowingYY(String name, int slides) {
        super(name);
        this.slides = slides;
    }

    public void add(int y) {
        add(y, 0);
    }

    public void add(int y, int yy) {
        this.y = y;
        this.yy = yy;
    }

    public boolean getYY() {
        return true;
    }

    /**
     * Multiplication runs before division: y=10, slides=4, x=3 gives 30/4=7. A slides of 0
     * throws ArithmeticException.
     */
    public int getY(int x) {
        return y*x/slides;
    }

    /**
     * Same integer scaling as getY: yy=9, slides=4, x=2 gives 18/4=4.
     */
    public int getYY(int x) {
        return yy*x/slides;
    }

    /**
     * Larger of the two final values, which getY and getYY reach when x equals slides.
     */
    public int getY_max() {
        return (y>yy)?y:yy;
    }

    public int getX_max() {
        return slides;
    }

    public String getYString(int x) {
        return getName();
    }

    public String getInfo(int x) {
        return getName()+", "+y+", "+yy;
    }

    private int y = 0;
    private int yy = 0;
    private int slides = 1;
}
