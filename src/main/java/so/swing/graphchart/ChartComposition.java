package so.swing.graphchart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Vector;

import so.swing.KChart;

/**
 * Builds a chart drawn as a sky, a half sun with rays and a perspective sea grid, with bars placed
 * over it; build() must run before build(int), since build(int) reuses the background layers that
 * build() creates.
 */
public class ChartComposition implements CompositionFactory
{
    /**
     * Bit 1 of option sorts bars by descending value, bit 2 draws bars on the left side and bit 4
     * draws them on the right side; both side bits together split the bars between the two sides.
     */
    public ChartComposition(Dimension size, int option)
    {
        this.size = size;
        this.option = option;
    }

    public void processData(Vector data)
    {
        this.data = data;
        // max starts at 1, so data whose values are all 0 gives flat bars instead of a division by
        // zero; any positive value is at least 1 and still sets the scale.
        max = 1;
        isYY = false;

        // Only a warning is printed; order is sized to the data below, so all the points are still
        // drawn.
        if ( data.size() > max_bars )
            System.err.println("Error in graph, too many bars requested");

        ChartPoint point= null;
        for ( Enumeration e = data.elements(); e.hasMoreElements(); ) {
            point = (ChartPoint)e.nextElement();
            max = Math.max(max, point.getY_max());

            // Each point gets a random color from barColor, so colors differ from one call to the
            // next.
            point.setColor(barColor[(int)(Math.random()*barColor.length)]);

            isYY = isYY || point.getYY();
        }

        // order starts as the identity on the data indexes, and the sort permutes it instead of the
        // Vector.
        order = new int[data.size()];
        for(int i = 0; i < data.size(); i++)
            order[i] = i;

        // implement sorting
        if ( (option&KChart.SORT) == KChart.SORT ) {
            boolean sorted = false;
            while ( !sorted ) {
                sorted = true;
                for(int i = 0; i < data.size() - 1; i++ ) {
                    // Bubble sort on the value at x = 1, descending; equal values are never
                    // swapped, so their input order is kept.
                    if ( ((ChartPoint)data.elementAt(order[i])).getY(1) < ((ChartPoint)data.elementAt(order[i+1])).getY(1) ) {
                        // swap
                        int k = order[i];
                        order[i] = order[i+1];
                        order[i+1] = k;
                        sorted = false;
                    }
                }
            }
        }

        // Pixel height that matches the largest value; bars are scaled as value * bar_max_height /
        // max.
        bar_max_height = size.height - bar_left_bottom_margin - bar_top_margin;
    }

    /**
     * x is the step passed to ChartPoint.getY(x); growing points scale with it, so repeated calls
     * with rising x animate the bars.
     */
    public Composition build(int x)
    {
        this.x = x;
        LayerComposition cmp = new LayerComposition(size);

        // With no data only the background layers are drawn, and they are null if build() has not
        // run yet.
        if ( data == null ) {
            cmp.setLayers(new Layer[]{seaLayer, seaGrid, skyLayer, outsideRaysLayer, sunLayer, insideRaysLayer});
            return cmp;
        }

        if ( isBothSides() ) {
            // left side
            // right side

            int l = data.size()/2;
            // When the count is odd, the right side gets the extra bar; with 5 points l = 2 and r
            // = 3.
            int r = data.size() - l;
            int[] left = new int[l];
            int[] right = new int[r];

            int k = 0;
            for(int i = 0; i < data.size(); i+=2 ) {
                // Ranked points alternate sides, starting with the right, and are filled from the
                // end of each array so the highest-ranked bar sits at the last index.
                right[r - 1 - k] = order[i];
                if ( i + 1 < data.size() )
                    left[l - 1 - k] = order[i + 1];
                k++;
            }

            // barPass picks which pass buildBar draws: 0 is the main bar with its label, 1 and 2
            // are the unlabeled second value on the right and the left.
            barPass = 0;
            barLayerRight = buildBar(cmp, Anchor.BOTTOM_RIGHT, right);
            if ( isYY ) {
                barPass = 1;
                barLayerRightBis = buildBar(cmp, Anchor.BOTTOM_RIGHT, right);
            }

            barPass = 0;
            barLayerLeft = buildBar(cmp, Anchor.BOTTOM_LEFT, left);
            if ( isYY ) {
                barPass = 2;
                barLayerLeftBis = buildBar(cmp, Anchor.BOTTOM_LEFT, left);
            }

            // Each "Bis" layer is listed before its main layer, so the main bar is painted over
            // it.
            if ( isYY ) cmp.setLayers(new Layer[]{seaLayer, seaGrid, skyLayer, outsideRaysLayer, sunLayer, insideRaysLayer, barLayerRightBis, barLayerRight, barLayerLeftBis, barLayerLeft});
            else cmp.setLayers(new Layer[]{seaLayer, seaGrid, skyLayer, outsideRaysLayer, sunLayer, insideRaysLayer, barLayerRight, barLayerLeft});
        } else {
            // Left and right are checked one after the other; if neither bit is set, setLayers is
            // never called and no layers are set.
            if ( isRightSide() ) {
                // right side
                int r = data.size();
                int[] right = new int[r];
                int k = 0;
                for(int i = 0; i < data.size(); i++ ) {
                    right[r - 1 - k] = order[i];
                    k++;
                }

                barPass = 0;
                barLayerRight = buildBar(cmp, Anchor.BOTTOM_RIGHT, right);
                if ( isYY ) {
                    barPass = 1;
                    barLayerRightBis = buildBar(cmp, Anchor.BOTTOM_RIGHT, right);
                }

                if ( isYY ) cmp.setLayers(new Layer[]{seaLayer, seaGrid, skyLayer, outsideRaysLayer, sunLayer, insideRaysLayer, barLayerRightBis, barLayerRight});
                else cmp.setLayers(new Layer[]{seaLayer, seaGrid, skyLayer, outsideRaysLayer, sunLayer, insideRaysLayer, barLayerRight});
            }
            if ( isLeftSide() ) {
                // left side
                int l = data.size();
                int[] left = new int[l];
                int k = 0;
                for(int i = 0; i < data.size(); i++ ) {
                    left[l - 1 - k] = order[i];
                    k++;
                }

                barPass = 0;
                barLayerLeft = buildBar(cmp, Anchor.BOTTOM_LEFT, left);
                if ( isYY ) {
                    barPass = 2;
                    barLayerLeftBis = buildBar(cmp, Anchor.BOTTOM_LEFT, left);
                }

                if ( isYY ) cmp.setLayers(new Layer[]{seaLayer, seaGrid, skyLayer, outsideRaysLayer, sunLayer, insideRaysLayer, barLayerLeftBis, barLayerLeft});
                else cmp.setLayers(new Layer[]{seaLayer, seaGrid, skyLayer, outsideRaysLayer, sunLayer, insideRaysLayer, barLayerLeft});
            }
        }

        return cmp;
    }

    @Override
    public Composition build()
    {
        LayerComposition cmp = new LayerComposition(size);

        // Defining the different areas
        Rectangle skyShape = new Rectangle(0, 0, size.width, (int)(size.height * skyRatio));
        // The sea fills whatever height the sky leaves, so together they always cover the full
        // height.
        Rectangle seaShape = new Rectangle(0, skyShape.height, size.width, size.height - skyShape.height);

        // Defining the sun main arc
        Point sunCenter = new Point(size.width/2, skyShape.height);
        // The sun is centered on the horizon and its arc spans 0 to 180 degrees, so only the upper
        // half shows above the sea.
        Rectangle sunBounds = new Rectangle(sunCenter.x - sunRadius, sunCenter.y - sunRadius, sunRadius*2, sunRadius*2);
        Shape sunShape = new Arc2D.Float(sunBounds.x, sunBounds.y, sunBounds.width, sunBounds.height, 0, 180, Arc2D.CHORD);

        // Defining sun rays
        int rayLength = (int)Point2D.distance(sunCenter.x,sunCenter.y, 0,0); // longueur d'un rayon
        Point rayTopA= new Point( sunCenter.x - rayLength, sunCenter.y );  // angle de départ du premier rayon
        Point rayTopB= new Point( 0,0 );

        float angle = (float)(rayAngle*Math.PI/180); // conversion de l'angle des rayons en radians

        AffineTransform rayRotate = AffineTransform.getRotateInstance(angle,sunCenter.x,sunCenter.y);
        // rayTopB is the start point turned by one ray angle, so each ray is a wedge exactly
        // rayAngle wide.
        rayRotate.transform(rayTopA, rayTopB);

        GeneralPath rayShape = new GeneralPath(); // creation du rayon de soleil
        rayShape.moveTo(sunCenter.x, sunCenter.y);
        rayShape.lineTo(rayTopA.x,  rayTopA.y);
        rayShape.lineTo(rayTopB.x,  rayTopB.y);
        rayShape.closePath();

        rayRotate.setToIdentity(); // construction des rayons
        GeneralPath sunRays = new GeneralPath();

        // Rays are spaced by twice their width, leaving an equal gap; with 12 degrees there are
        // ceil(180/24) = 8 rays.
        float rayRotateAngle = angle*2f;
        int nRays = (int)Math.ceil(Math.PI/rayRotateAngle); // nombre de rayons

        for(int i=0; i<nRays; i++) {
            sunRays.append(rayRotate.createTransformedShape(rayShape), false);
            rayRotate.rotate(rayRotateAngle,sunCenter.x,sunCenter.y);
        }

        // Creating a paint to go from skyColor at y == 0 to backgroundColor at y == skyShape.height
        GradientPaint skyPaint = new GradientPaint(0, 0, skyColor, 0, skyShape.height, backgroundColor);
        skyLayer = new ShapeLayer(cmp, skyShape, new FillRenderer(skyPaint));

        // Creating a paint to fill the sun arc with a center-to-outside gradient (with an unnoticeable light at the middle of the sun)
        // On passe le rectangle correspondant à la forme du dessin pour récupérer la largeur du soleil
        RadialGradientPaintExt sunPaint = new RadialGradientPaintExt(sunBounds, new Color[] {sunColorCenter, sunColorMiddle, sunColorOutside}, new float[] {sunMidtoneInterval, sunShadowInterval});
        RadialGradientPaintExt invertedSunPaint = new RadialGradientPaintExt(sunBounds, new Color[] {sunColorOutside, sunColorMiddle, sunColorCenter}, new float[] {sunMidtoneInterval, sunShadowInterval});

        FillRenderer sunPainter = new FillRenderer(sunPaint);
        FillRenderer invertedSunPainter = new FillRenderer(invertedSunPaint);

        sunLayer = new ShapeLayer(cmp, sunShape, sunPainter);

        // Creating rays painters and content
        RadialGradientPaint rayPaint = new RadialGradientPaint(new Rectangle(0, 0, skyShape.width, skyShape.height*2), backgroundColor, skyColor);
        outsideRaysLayer = new ShapeLayer(cmp, sunRays, new FillRenderer(rayPaint));
        // The same ray shape is drawn twice: with the sky gradient outside the sun and with the
        // inverted sun gradient inside it.
        insideRaysLayer = new ShapeLayer(cmp, sunRays, invertedSunPainter);

        // Masking out inside rays by the solar disk
        insideRaysLayer.setLayerMask(sunShape);

        // Fill the sea shape with a gradient from seaColor at the top to seaDarkColor at the bottom
        GradientPaint seaPaint = new GradientPaint(seaShape.x, seaShape.y, seaColor, seaShape.x, seaShape.y + seaShape.height, seaDarkColor);
        FillRenderer seaPainter = new FillRenderer(seaPaint);

        seaLayer = new ShapeLayer(cmp, seaShape, seaPainter);

        // Creating the sea grid
        Shape grid = makeSeaGrid(seaShape);
        seaGrid = new ShapeLayer(cmp, grid, new StrokeRenderer(gridColor, gridStrokeWidth));

        // The sea comes first and is painted under everything else; the rays inside the sun come
        // last, over the disk.
        cmp.setLayers(new Layer[]{seaLayer, seaGrid, skyLayer, outsideRaysLayer, sunLayer, insideRaysLayer});

        cmp.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return cmp;
    }


    private Shape makeSeaGrid(Rectangle seaShape) {
        int w = seaShape.width;
        int h = seaShape.height;
        int x = seaShape.x;
        int y = seaShape.y;

        GeneralPath grid = new GeneralPath();
        // The lines start at w/2, not at x, so the grid is centered only when the sea starts at x
        // = 0.
        grid.moveTo(w/2, y);
        grid.lineTo(w/2, y + h);

        // The w/(2*gridTopCellWidth) division is a float division; rint rounds to the nearest
        // count, so with w = 400 and a top cell of 5 there are 40 lines on each side.
        int n = (int)Math.rint( w/(2*gridTopCellWidth) );
        for(int i=1; i <= n; i++) {
            grid.moveTo(w/2 + i*gridTopCellWidth, y);
            // Line ends are spaced wider at the bottom than at the top, so the lines fan out in
            // perspective.
            grid.lineTo(w/2 + i*gridBottomCellWidth, y + h);
        }

        for(int i=1; i <= n; i++) {
            grid.moveTo(w/2 - i*gridTopCellWidth, y);
            grid.lineTo(w/2 - i*gridBottomCellWidth, y + h);
        }

        float gridWidth= 0;
        // Row spacing grows linearly from the top cell width to the bottom cell width with depth;
        // the first row has a spacing of 0, so it repeats the line at y once.
        for(float curY = y; curY < y + h; curY += gridWidth) {
            grid.moveTo(0, curY);
            grid.lineTo(w, curY);

            // We compute the new grid cell width vertical offset
            gridWidth = gridTopCellWidth + (gridBottomCellWidth - gridTopCellWidth)/h*(curY - y);
        }

        return grid;
    }

    /**
     * pointIndexes lists data indexes with the highest-ranked point last, and each bar is placed at
     * n-1-i steps from the outer side.
     */
    private Layer buildBar(LayerComposition cmp, Anchor barAnchor, int[] pointIndexes)
    {
        int barOverlap= 175; // Overlapping of adjacent bars, in pixels
        int barWidth = 30; // Bar width
        Dimension barAdjust = new Dimension( -80, 0); // Bar composition size adjustment
        Dimension margins = new Dimension(105, 77); // Empty space on the left and bottom of the bar
        if ( isYY ) {
            barOverlap = 167;
            barWidth = 15;
        }

        // With the default 30 + 2*105 - 175 the step is 65 pixels; with YY bars it is 15 + 210 -
        // 167 = 58.
        int barInterval = barWidth + margins.width*2 - barOverlap; // Horizontal distance among bars

        int n = pointIndexes.length;

        Composition[] barCompositions = new Composition[n]; // Array of reusable Bar compositions
        Dimension barCompositionSize = new Dimension(0, 0); // Size of the bar compositions container

        BarComposition barFactory = new BarComposition();
        barFactory.setMargins(margins);
        barFactory.setBarWidth(barWidth);
        if ( barAnchor == Anchor.BOTTOM_LEFT ) {
            barFactory.setShearAngle(-barFactory.getShearAngle());
            barAdjust = new Dimension(-80, 40);
        }

        int sideOffset = margins.width + barAdjust.width;
        int bottomOffset = size.height - margins.height - barAdjust.height;
        // This is the vertical distance from the bar base to the horizon, used to slant shadows
        // away from the sun; a zero value would divide by zero below.
        int sunDistance = bottomOffset - (int)(size.height * skyRatio);

        for(int i = 0; i < n; i++ ) {
            ChartPoint point = (ChartPoint)data.elementAt(pointIndexes[i]);
            // Integer math with multiplication first keeps precision; processData keeps max at
            // least 1, so this never divides by zero.
            int y = point.getY(x)*bar_max_height/max;
            int yy = point.getYY(x)*bar_max_height/max;
            // Only the main pass sets each point's rectangle; second passes reuse it, so the main
            // pass must run first.
            if ( (isYY && barPass == 0) || !isYY ) {
                Rectangle r = new Rectangle();
                r.width = barWidth;
                // A YY bar takes a double width so it covers both of its values for hit tests.
                if ( isYY ) r.width = barWidth*2;
                r.height = Math.max(y, yy);
                r.y = bottomOffset - r.height;
                if ( barAnchor == Anchor.BOTTOM_LEFT )
                    r.x = sideOffset + (n - 1 - i)*barInterval;
		else
		    r.x = size.width - sideOffset - (n - 1 - i)*barInterval - r.width;
                point.setRectangle(r);
            }

            // Shadow shear grows with the bar's horizontal distance from the sun's center.
            float shadowShearX = (point.getRectangle().x + point.getRectangle().width/2 - size.width/2)/(float)sunDistance;
            barFactory.setShadowShearX(shadowShearX);

            if ( isYY ) {
                if ( barPass == 0 ) {
                    // On the right the label goes on the yy bar and on the left on the y bar, so
                    // the two sides mirror each other.
                    if ( barAnchor == Anchor.BOTTOM_LEFT )
                        barFactory.setBarHeight(y);
		    else
                        barFactory.setBarHeight(yy);
                    barCompositions[i] = barFactory.build(i, point.getYString(x), point.getColor());
                }
                else {
                    if ( barAnchor == Anchor.BOTTOM_LEFT )
                        barFactory.setBarHeight(yy);
		    else
                        barFactory.setBarHeight(y);
                    barCompositions[i] = barFactory.build(i, null, point.getColor());
                }
            }
            else {
                barFactory.setBarHeight(y);
                barCompositions[i] = barFactory.build(i, point.getYString(x), point.getColor());
            }

            // The "-barOverlap" in barCompositionSize.width accounts for the overlap among compositions
            barCompositionSize.width += barCompositions[i].getSize().width; 
            barCompositionSize.width -= barOverlap;
            barCompositionSize.height = Math.max(barCompositions[i].getSize().height, barCompositionSize.height);
        }

        // n bars have only n-1 overlaps, so one overlap is added back; with zero bars the width
        // becomes barOverlap.
        barCompositionSize.width += barOverlap; // Counting back the extra overlap on the last bar

        LayerComposition barComposition = new LayerComposition(barCompositionSize);
        Layer[] barCompositionLayers = new Layer[n];

        int hAdjust = 0;
        // The main YY bar moves 15 pixels toward the outside so its second value shows beside it.
        if ( isYY && barPass == 0 ) {
            if ( barAnchor == Anchor.BOTTOM_LEFT )
                hAdjust = 15;
	    else
                hAdjust = -15;
        }

        // Both loops use the same hAdjust steps from the left edge, so in each case the bar at
        // index n-1 ends up farthest from the chart's outer side.
        if ( barAnchor == Anchor.BOTTOM_LEFT ) {
            // For each bar ...
            for(int i = n-1; i >=0; i-- ) {
                barCompositionLayers[i] = new CompositionProxyLayer(barComposition, barCompositions[i],
                                                                    new Position(Anchor.BOTTOM_LEFT, hAdjust, 0));
                hAdjust+= barCompositions[i].getSize().width;
                hAdjust-= barOverlap;
            }
        } else {
            // For each bar ...
            for(int i = 0; i < n; i++ ) {
                barCompositionLayers[i] = new CompositionProxyLayer(barComposition, barCompositions[i],
                                                                    new Position(Anchor.BOTTOM_LEFT, hAdjust, 0));
                hAdjust+= barCompositions[i].getSize().width;
                hAdjust-= barOverlap;
            }
        }

        // Setting the array of composited layers on the generated composition
        barComposition.setLayers(barCompositionLayers);

        // Positioning the bar composition with respect to its container
        Position barPosition = new Position(barAnchor, barAdjust.width, barAdjust.height);

        return new CompositionProxyLayer(cmp, barComposition, barPosition);
    }

    private boolean isRightSide()
    {
        return ( (option&KChart.RIGHT_SIDE) == KChart.RIGHT_SIDE );
    }

    private boolean isLeftSide()
    {
        return ( (option&KChart.LEFT_SIDE) == KChart.LEFT_SIDE );
    }

    private boolean isBothSides()
    {
        return ( isLeftSide() && isRightSide() );
    }


    /** Max bars to display - used for multi bars */
    int max_bars = 14;

    /** The size of the resulting composition */
    private Dimension size = null;
    /** The data to draw */
    private Vector data = null;

    /** The sea's layer */
    private ShapeLayer seaLayer = null;
    /** The sea's grid layer */
    private ShapeLayer seaGrid = null;
    /** The sky layer */
    private ShapeLayer skyLayer = null;
    /** The layer for the sun rays outside the disk */
    private ShapeLayer outsideRaysLayer = null;
    /** The sun disk */
    private ShapeLayer sunLayer = null;
    /** The layer for the sun rays inside the disk */
    private ShapeLayer insideRaysLayer = null;
    /** The layer for the bar side right*/
    private Layer barLayerRight = null;
    /** The layer for the bar side left*/
    private Layer barLayerLeft = null;

    private int max = 0;
    private int x = 0;
    /** Size of the graph */
    private int bar_max_height = 0;
    private int[] order = new int[max_bars];
    private int barPass = 0;
    private boolean isYY = false;
    /** The layer for the yy bar if need */
    private Layer barLayerRightBis = null;
    /** The layer for the yy bar if need */
    private Layer barLayerLeftBis = null;
    private int option = 0;

    /** Stroke width of the grid's horizontal lines */
    float gridStrokeWidth= 1;
    /** Width of a grid cell at the top of the sea area */
    float gridTopCellWidth= 5f;
    /** Width of a grid cell at the bottom of the sea area */
    float gridBottomCellWidth= 20f;
    /** The ratio between the height of the whole graph and the sky height */
    float skyRatio= .5f;
    /** Radius of the shadow blur filter */
    int shadowBlurRadius= 3;
    float rayAngle= 12f; // Angle (en degrees) entre deux rayons de soleil
    int sunRadius= 25; // Rayon du disque solaire
    float sunMidtoneInterval= 2f; // Taille de la zone jaune soleil
    float sunShadowInterval= 2f; // Taille de la zone sombre du soleil

    Color backgroundColor = new Color(0x9a99ff); // background de la page
    Color gridColor = new Color(0, 0, 0, 169); // black with alpha channel
    Color seaColor = new Color(0x9999ff); // blue
    Color seaDarkColor = new Color(0x3C3C65); // blue
    Color shadowColor = new Color(0, 0, 0, 80); // black with alpha channel
    Color skyColor = new Color(0xffffff); // top color of the sky gradient
    Color sunColorCenter = new Color(0xe3673e); // Sun's main color
    Color sunColorMiddle = new Color(0xffc8ff); // Sun's secondary color
    Color sunColorOutside = new Color(0xfd7337); // Sun external color

    Color barColor[] = {new Color( 0xFFFFFF ), new Color( 0xC8C8FF ), new Color( 0x96e1FF ), new Color( 0xFFC8C8 ),
                        new Color( 0xFAfeC5 ), new Color( 0xFB9D60 ), new Color( 0xA378BC ), new Color( 0xFF8484 ),
			new Color( 0xB773DB ), new Color( 0x9B9BC8 )};

    /** The bottom margin of all bars, in pixels */
    final int bar_left_bottom_margin = 120;
    final int bar_right_bottom_margin = 80;
    final int bar_top_margin = 30;

}
