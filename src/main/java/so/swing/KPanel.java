/*
 * A Swing panel that paints a background icon in one of four layouts: at the top corner, centered,
 * stretched or tiled. Over the icon it paints an optional solid filter color, a gradient, a grid
 * and up to eight docked corner icons. The icon is rescaled through IconScale at the ScaleManager
 * scale when it is set and again on each scaleChanged call, and a flipped copy is kept for
 * right-to-left orientation. paintComponent(Graphics) decides whether JPanel paints first, then
 * delegates to the five-argument overload, which reports whether JPanel's own painting is still
 * needed. printComponent always prints a stretched copy, whatever the layout type.
 */
package so.swing;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import so.swing.scale.IconScale;
import so.swing.scale.ScaleLeaf;
import so.swing.scale.ScaleManager;

/**
 * A JPanel that paints a background image. <br>
 * The background image is scaled with {@link IconScale}.
 */
public class KPanel extends JPanel implements ScaleLeaf {

    private static final long serialVersionUID = -574761730678823152L;

    /**
     * Layout codes for the background icon, in the same order as imageDisplayType;
     * setBackgroundImage stores NONE whenever the icon ends up null.
     */
    public final static int NORMAL = 0;

    public final static int CENTER = 1;

    public final static int STRETCH = 2;

    public final static int TILE = 3;

    public final static int NONE = 4;

    /**
     * Checked only in paintBackgroundGradientFilter: NEVER suppresses the gradient, USE_PREFS
     * defers to the static colorGradationEnabled switch, and any other value paints it.
     */
    public final static int GRADATE_NEVER      =0;
    public final static int GRADATE_ALWAYS     =1;
    public final static int GRADATE_USE_PREFS  =2;

    /**
     * Names indexed by the layout codes, so imageDisplayType[STRETCH] is "STRETCH".
     */
    public static String[] imageDisplayType = new String[] {
        "NORMAL", "CENTER", "STRETCH", "TILE", "NONE"
    };
    
    /**
     * A single switch shared by every panel; it matters only for panels whose gradate mode is
     * GRADATE_USE_PREFS.
     */
    private static boolean colorGradationEnabled = true;
    public static boolean isColorGradationEnabled() {
        return colorGradationEnabled;
    }
    public static void setColorGradationEnabled(boolean enable) {
        colorGradationEnabled = enable;
    }

    /**
     * originalImage is the source for STRETCH, and reshapeImage caches its copy stretched to the
     * last painted size; setBackgroundImage drops the cache.
     */
    private transient ImageIcon  originalImage   =null;
    private transient ImageIcon  reshapeImage    = null;
    /**
     * bgIcon is the icon as given, scaledIcon is what NORMAL, CENTER and TILE actually paint, and
     * flipIcon is built only while flipping is on in a right-to-left panel.
     */
    private transient Icon       bgIcon         = null;
    private transient Icon       scaledIcon     = null;
    private transient Icon       flipIcon       = null;
    private transient int        type           = NORMAL;
    /**
     * Painted as a solid fill over the image only while backgroundFilterFlag is true.
     */
    private transient Color      backgroundFilter=null;
    private transient boolean    backgroundFilterFlag=true;
    /**
     * setGrid keeps both deltas at 12 or more whenever it turns the grid on, which the paintGrid
     * loops rely on to advance.
     */
    private transient boolean    grid           =false;
    private transient int        xDelta         =0;
    private transient int        yDelta         =0;

    /**
     * The two gradient end points are offsets from the painted area's origin;
     * paintBackgroundGradientFilter counts values below the origin from the far edge. gradient_op
     * 0 turns the gradient off, 1 runs c1 to c2, and 2 runs c2 to c1.
     */
    private transient int      gradient_x1    =0;
    private transient int      gradient_y1    =0;
    private transient Color    gradient_c1    =null;
    private transient int      gradient_x2    =0;
    private transient int      gradient_y2    =0;
    private transient Color    gradient_c2    =null;
    private transient int      gradient_op    =0;
    
    /**
     * Read only when the icon is scaled in setBackgroundImage or scaleChanged, so a change shows
     * only after the next rescale.
     */
    private transient boolean  interpolation  =true;
    /**
     * With supportRL on, right-to-left panels anchor NORMAL and TILE at the right edge and mirror
     * the gradient's x positions.
     */
    private transient boolean  supportRL      =true;
    private transient boolean  flipH          =false;
    private transient boolean  blockPaint     =false;

    /**
     * When set, printComponent skips the background, filter and docked icons but still prints the
     * children.
     */
    private transient boolean  blockBackgroundPrint = false;

    public void setBlockPaint(boolean blockPaint) {
        this.blockPaint = blockPaint;
    }

    public boolean isBlockPaint() {
        return blockPaint;
    }

    public boolean isBlockBackgroundPrint() {
        return blockBackgroundPrint;
    }

    public void setBlockBackgroundPrint(boolean blockBackgroundPrint) {
        this.blockBackgroundPrint = blockBackgroundPrint;
    }

    /**
     * Returns early when the value is unchanged, so no invalidate or repaint happens. Otherwise
     * the anchoring changes, so the panel is invalidated and repainted.
     */
    public void setSupportRL(boolean on) {
        synchronized(KPanel.this){
            if(supportRL==on)return;
        }
        this.supportRL=on;
        this.invalidate();
        this.repaint();
    }

    public boolean isSupportRL() {
        return supportRL;
    }

    public void setBackgroundFlip(boolean flip) {
        setHorizontalFlip(flip);
    }

    /**
     * Rebuilds the flipped copy at once; only invalidate is called here, so the new look appears
     * at the next repaint.
     */
    public void setHorizontalFlip(boolean flip) {
        synchronized(KPanel.this){
            if(flipH==flip)return;
        }
        this.flipH = flip;
        initFlipImage();
        invalidate();
    }

    public boolean isHorizontalFlip() {
        return flipH;
    }

    /**
     * Builds the flipped copy only when flipping is on, the panel is right-to-left and a scaled
     * icon exists; otherwise the previous flipIcon is left as it was. Painting checks flipH before
     * it uses flipIcon. It is called after each change to flip, icon, scale or orientation.
     */
    private void initFlipImage(){
        if(!flipH || Util.isLeftToRight(this))return;
        if(scaledIcon!=null){
            flipIcon = IconScale.doScaleIcon(scaledIcon,100,100,false,false,true);
        }
    }

    public KPanel() {
        super();
    }

    /**
     * Only the NORMAL layout reports an image. An IconResourcer's current image wins; if it has
     * none yet, the method falls through to the plain ImageIcon check.
     */
    public Image getBackgroundImage() {
        if(type!=NORMAL)return null;
        if(bgIcon instanceof IconResourcer){
            ImageIcon imageIcon=((IconResourcer)bgIcon).getImageIcon();
            if(imageIcon!=null){
                return imageIcon.getImage();
            }
        }
        if(!(bgIcon instanceof ImageIcon)){
            return null;
        }
        return ((ImageIcon)bgIcon).getImage();
    }

    public Icon getBackgroundImageIcon() {
        return bgIcon;
    }

    public int getBackgroundImageType() {
        return type;
    }

    /**
     * NONE discards the icon, and a null icon forces NONE. For example, setBackgroundImage(null,
     * TILE) leaves bgIcon null and the type NONE, so painting takes the path with no icon.
     */
    public void setBackgroundImage(Icon icon,int type) {
        if(type == NONE)icon=null;
        if (icon != null) {
            int scale = ScaleManager.getScale(this);
            scaledIcon = IconScale.doScaleIcon(icon,scale,scale,false,interpolation);
            initFlipImage();
        } else {
            type = NONE;
        }
        this.bgIcon = icon;
        this.type   = type;
        reshapeImage = null;
        // STRETCH needs an underlying ImageIcon. For example, a plain Icon passed with STRETCH is
        // stored with the type CENTER.
        if(type == STRETCH){
            if(icon instanceof ImageIcon){
                originalImage = (ImageIcon)icon;
            } else if(icon instanceof IconResourcer){
                originalImage = ((IconResourcer)icon).getImageIcon();
            } else {
                // icons without an image cannot be stretched
                this.type = CENTER;
            }
        }
    }

    /**
     * false selects NORMAL, not NONE; the one-argument form below defaults to TILE.
     */
    public void setBackgroundImage(Icon icon,boolean tile) {
        setBackgroundImage (icon,(tile?TILE:NORMAL));
    }

    public void setBackgroundImage(Icon icon) {
        setBackgroundImage (icon,TILE);
    }

    public Icon getScaledImage() {
        return scaledIcon;
    }

    public Icon getFlipIcon() {
        return flipIcon;
    }

    public void setBackgroundFilter(Color backgroundFilter) {
        this.setBackgroundFilter(backgroundFilter,true);
    }

    /**
     * Only stores the values; nothing is repainted until the next paint.
     */
    public void setBackgroundFilter(Color backgroundFilter, boolean visible) {
        this.backgroundFilter = backgroundFilter;
        this.backgroundFilterFlag=visible;
    }

    public Color getBackgroundFilter() {
        return backgroundFilter;
    }

    public boolean getBackgroundFilterFlag() {
        return backgroundFilterFlag;
    }
    
    public void setBackgroundGradientFilter(int gradient_x1,int gradient_y1,Color gradient_c1,
                                            int gradient_x2,int gradient_y2,Color gradient_c2,int gradient_op) {
        this.gradient_x1 = gradient_x1;
        this.gradient_y1 = gradient_y1;
        this.gradient_c1 = gradient_c1;
        this.gradient_x2 = gradient_x2;
        this.gradient_y2 = gradient_y2;
        this.gradient_c2 = gradient_c2;
        this.gradient_op = gradient_op;
    }

    public Color getBackgroundGradientFilter_c1() {
        return gradient_c1;
    }

    public int getBackgroundGradientFilter_x1() {
        return gradient_x1;
    }

    public int getBackgroundGradientFilter_y1() {
        return gradient_y1;
    }

    public Color getBackgroundGradientFilter_c2() {
        return gradient_c2;
    }

    public int getBackgroundGradientFilter_x2() {
        return gradient_x2;
    }

    public int getBackgroundGradientFilter_y2() {
        return gradient_y2;
    }

    public int getBackgroundGradientFilter_op() {
        return gradient_op;
    }
    
    /**
     * Non-positive spacing becomes 12, and small values are doubled. For example, 5 becomes 10 and
     * then 20, and 3 becomes 6 and then 12.
     */
    public void setGrid(boolean grid, int x, int y) {
        this.grid = grid;
        if(x<=0)x=12;
        if(y<=0)y=12;
        // grid spacing is doubled until it is at least 12
        while(x<12)x*=2;
        while(y<12)y*=2;
        xDelta = x;
        yDelta = y;
    }
    
    /**
     * The first line is drawn one delta in from the start, and lines stop strictly before the far
     * edge. For example, width 30 with xDelta 12 gives vertical lines at 12 and 24, with none on
     * either border.
     */
    public void paintGrid(Graphics g,int startX,int startY,int width, int height) {
        g.setColor(Color.black);
        int x1 = startX;
        int x2 = startX + width;
        int y1 = startY;
        int y2 = startY + height;
        x1 += xDelta;
        while(x1<x2){
            g.drawLine(x1,y1,x1,y2);
            x1+=xDelta;
        }
        x1 = startX;
        y1 += yDelta;
        while(y1<y2){
            g.drawLine(x1,y1,x2,y1);
            y1+=yDelta;
        }
    }

    private void paintGrid(Graphics g) {
        Dimension size = this.getSize();
        paintGrid(g,0,0,size.width,size.height);
    }

    /**
     * Slot i goes to the right when it is an east slot, or a line-end slot in left-to-right, or a
     * line-start slot in right-to-left. Its x is then width minus the icon width; otherwise x is
     * startX. The four south slots get y as height minus the icon height; otherwise y is startY.
     * Empty slots are skipped.
     */
    public void paintDockedIcons(Graphics g,int startX,int startY,int width, int height) {
        ComponentOrientation c = getComponentOrientation();
        if(c == null)c = ComponentOrientation.LEFT_TO_RIGHT;
        for(int i = 0; i<8; i++) {
            Icon icn= dockedIcons[i];
            if(icn != null) {
                int x = startX;
                int y = startY;
                if(i == DOCK_SOUTH_EAST  || i == DOCK_NORTH_EAST    ||
                    (c.isLeftToRight() && (i == DOCK_SOUTH_LINE_END || i == DOCK_NORTH_LINE_END )) ||
                    (!c.isLeftToRight() && (i == DOCK_SOUTH_LINE_START    || i == DOCK_NORTH_LINE_START           )))
                    x = width - icn.getIconWidth();
                if(i == DOCK_SOUTH_EAST   || i == DOCK_SOUTH_WEST     || i == DOCK_SOUTH_LINE_START || i == DOCK_SOUTH_LINE_END)
                    y = height - icn.getIconHeight();
                icn.paintIcon(this,g,x,y);
            }
        }
    }

    /**
     * Layers are painted in a fixed order, each over the one before: the solid filter, the
     * gradient when gradient_op is positive, then the grid.
     */
    public void paintBackgroundFilter(Graphics g,int startX,int startY,int width, int height) {
        if(backgroundFilterFlag && backgroundFilter!=null){
            g.setColor(backgroundFilter);
            g.fillRect(startX ,startY, width, height);
        }
        if(gradient_op>0){
            paintBackgroundGradientFilter(g,startX,startY,width,height);
        }
        if(grid){
            paintGrid(g,startX,startY,width,height);
        }
    }

    private void paintBackgroundFilter(Graphics g) {
        Dimension size = this.getSize();
        paintBackgroundFilter(g,0,0,size.width,size.height);
    }

    /**
     * Example for left-to-right, area 200x100 at 0,0, with every offset 0. x1 and y1 stay at 0
     * because the test is strictly below the origin, while x2 and y2 become 200 and 100, giving a
     * top-left to bottom-right diagonal. An offset of -20 for x1 becomes 180, measured from the
     * right edge.
     */
    private void paintBackgroundGradientFilter(Graphics g,int startX,int startY,int width, int height) {
        int gradateWhen = getGradateMode();

        if (gradateWhen == KPanel.GRADATE_NEVER || (gradateWhen == KPanel.GRADATE_USE_PREFS && !isColorGradationEnabled()))
            return;
        int x1 = startX+gradient_x1;
        int y1 = startY+gradient_y1;
        int x2 = startX+gradient_x2;
        int y2 = startY+gradient_y2;
        if(!supportRL || Util.isLeftToRight(this)){
            if(x1<startX)x1+=width;
            if(y1<startY)y1+=height;
            if(x2<=startX)x2+=width;
            if(y2<=startY)y2+=height;
        } else {
            if(x1<startX)
                 x1 =startX+(startX-x1);
            else x1 =startX+width-x1;
            if(y1<startY)
                 y1+=height;
            if(x2<=startX)
                 x2 =startX+(startX-x2);
            else x2 =startX+width-x2;
            if(y2<=startY)
                 y2+=height;
        }
        // A missing color defaults to black and is written back into the field, so the getters
        // return black from then on.
        if(gradient_c1==null)gradient_c1=Color.black;
        if(gradient_c2==null)gradient_c2=Color.black;
        GradientPaint gp = null;
        if(gradient_op == 1){
            gp = new GradientPaint(x1, y1, gradient_c1, x2, y2, gradient_c2);
        } else if(gradient_op == 2){
            gp = new GradientPaint(x1, y1, gradient_c2, x2, y2, gradient_c1);
        }
        ((Graphics2D)g).setPaint(gp);
        g.fillRect(startX ,startY, width, height);
    }
    
    private void paintBackgroundGradientFilter(Graphics g) {
        Dimension size = this.getSize();
        paintBackgroundGradientFilter(g,0,0,size.width,size.height);
    }

    /**
     * Affects only later scaling in setBackgroundImage or scaleChanged.
     */
    public void setBackgroundInterpolationOn(boolean flag) {
        interpolation=flag;
    }

    /**
     * Lets subclasses reach JPanel's painting directly, past this class's override.
     */
    protected void superPaintComponent(Graphics g) {
        super.paintComponent(g);
    }

    /**
     * @return true if super.paintComponent(g) is needed, false if not.
     */
    public boolean paintComponent(Graphics g,int startX,int startY,int width, int height) {
        // With an icon, each layout paints the image and then the filter layers, docked icons go
        // last, and the result is false. Without an icon, only the filter layers and docked icons
        // are painted, and true tells the caller that JPanel's own background is needed.
        if (bgIcon != null) {
            boolean leftToRight = Util.isLeftToRight(this);
            switch (type) {
                case NORMAL :
                    // Right-to-left anchoring example: area width 300 and icon width 100 at startX
                    // 0 put the icon at x 200. A flipped icon without supportRL stays at the left.
                    if(flipH && flipIcon!=null && !leftToRight){
                        if(supportRL){
                            flipIcon.paintIcon(this, g
                                                   , startX + width - scaledIcon.getIconWidth() , startY);
                        } else {
                            flipIcon.paintIcon(this, g
                                                   , startX , startY);
                        }
                    } else if(supportRL && !leftToRight){
                        scaledIcon.paintIcon(this, g
                                               , startX + width - scaledIcon.getIconWidth() , startY);
                    } else {
                        scaledIcon.paintIcon(this, g
                                               , startX , startY);
                    }
                    paintBackgroundFilter(g,startX,startY,width,height);
                break;
                // Offsets use integer division. For example, a 300x200 area with a 100x50 icon
                // paints at 100,75; an icon larger than the area gets negative offsets and is
                // cropped evenly on both sides.
                case CENTER :
                    if(flipH && flipIcon!=null && !leftToRight){
                        flipIcon.paintIcon(this, g
                                               , startX + (width - scaledIcon.getIconWidth()) / 2
                                               , startY + (height - scaledIcon.getIconHeight()) / 2);
                    } else {
                        scaledIcon.paintIcon(this, g
                                               , startX + (width - scaledIcon.getIconWidth()) / 2
                                               , startY + (height - scaledIcon.getIconHeight()) / 2);
                    }
                    paintBackgroundFilter(g,startX,startY,width,height);
                break;
                // An IconResourcer can swap its image, and the reference comparison detects that
                // and forces a rescale. Flipping and right-to-left anchoring play no part in this
                // layout.
                case STRETCH :
                    Image image = null;
                    boolean changeOriginalImage=false;
                    if(bgIcon instanceof IconResourcer && originalImage!=((IconResourcer)bgIcon).getImageIcon()){
                        originalImage=((IconResourcer)bgIcon).getImageIcon();
                        changeOriginalImage=true;
                    }
                    // The stretched copy is cached and rescaled only when the size or the source
                    // image changes, because SCALE_SMOOTH is costly.
                    // A resource icon without an image yet paints nothing, as the icon itself does.
                    if(originalImage!=null && (reshapeImage==null
                        || reshapeImage.getIconWidth() !=width
                        || reshapeImage.getIconHeight()!=height
                        || changeOriginalImage
                        )){
                        image = originalImage.getImage();
                        image =
                            image.getScaledInstance(width,height,
                                                    Image.SCALE_SMOOTH);
                        reshapeImage = new ImageIcon(image,originalImage.getDescription());
                    }

                    // originalImage being non-null guarantees reshapeImage was built, since the
                    // cache is filled whenever it is null.
                    if(originalImage!=null)reshapeImage.paintIcon(this,g,startX,startY);

                    paintBackgroundFilter(g,startX,startY,width,height);
                break;
                // Right-to-left tiling starts at the right edge and steps left, so the tiles line
                // up with that edge. For example, width 250 with tiles 100 wide paints at 150, 50
                // and -50, while left-to-right paints at 0, 100 and 200, cropping the last.
                case TILE :
                    int patchW=scaledIcon.getIconWidth();
                    int patchH=scaledIcon.getIconHeight();
                    int x,y;
                    if(patchW<=0 || patchH<=0){
                        // an icon without a size, such as one whose image failed to load, has no tiles
                    } else if(flipH && flipIcon!=null && !leftToRight){
                        if(supportRL){
                            for(x = startX+width;startX < x; x-=patchW){
                                for(y = startY; y < startY+height; y+=patchH){
                                    flipIcon.paintIcon(this, g, x-patchW, y);
                                }
                            }
                        } else {
                            for(x = startX;x < startX+width; x+=patchW){
                                for(y = startY; y < startY+height; y+=patchH){
                                    flipIcon.paintIcon(this, g, x, y);
                                }
                            }
                        }
                    } else if(supportRL && !leftToRight){
                        for(x = startX+width;startX < x; x-=patchW){
                            for(y = startY; y < startY+height; y+=patchH){
                                scaledIcon.paintIcon(this, g, x-patchW, y);
                            }
                        }
                    } else {
                        for(x = startX;x < startX+width; x+=patchW){
                            for(y = startY; y < startY+height; y+=patchH){
                                scaledIcon.paintIcon(this, g, x, y);
                            }
                        }
                   }
                    paintBackgroundFilter(g,startX,startY,width,height);
                break;
                default :
            }
            paintDockedIcons(g,startX,startY,width,height);
            return false;
        }
        paintBackgroundFilter(g,startX,startY,width,height);
        paintDockedIcons(g,startX,startY,width,height);
        return true;
    }

    public void paintComponent(Graphics g) {
        Dimension size = this.getSize();
        // When blockPaint is set, the custom background is skipped completely and only JPanel
        // paints; otherwise JPanel paints only when no icon is set, and before the filter, grid
        // and docked icons, so they show on its background.
        if(blockPaint || bgIcon==null)super.paintComponent(g);
        if(!blockPaint)paintComponent(g,0,0,size.width,size.height);
    }

    /**
     * Printing always stretches a fresh copy to the panel size, with no cache and whatever the
     * layout type. The flipped copy is used when flipping is on and the panel is right-to-left,
     * whether or not supportRL is set. Icons with no underlying image print only the filter layers
     * and docked icons, and super.printComponents then prints the children.
     */
    public void printComponent(Graphics g){
        if (!isBlockBackgroundPrint()) {
            Dimension size = this.getSize();
            int width  = size.width;
            int height = size.height;
            if (bgIcon != null) {
                ImageIcon imageIcon=null;
                if (bgIcon instanceof ImageIcon) {
                    imageIcon=(ImageIcon)bgIcon;
                } else if (bgIcon instanceof IconResourcer) {
                    imageIcon=((IconResourcer)bgIcon).getImageIcon();
                }
                if(imageIcon!=null){
                    Image image = imageIcon.getImage();
                    image =
                        image.getScaledInstance(width,height,
                                                Image.SCALE_SMOOTH);
                    ImageIcon resizedImage = new ImageIcon(image,imageIcon.getDescription());
                    boolean leftToRight = Util.isLeftToRight(this);
                    if(flipH && !leftToRight){
                        resizedImage =
                            (ImageIcon)IconScale.doScaleIcon(resizedImage,100,100,true,false,true);
                    }
                    resizedImage.paintIcon(this,g,0,0);
                }
                paintBackgroundFilter(g,0,0,width,height);
                paintDockedIcons(g,0,0,width,height);
            } else {
                paintBackgroundFilter(g, 0, 0, width, height);
                paintDockedIcons(g, 0, 0, width, height);
            }
        }
        super.printComponents(g);
    }

    /**
     * Both supports are created lazily by the synchronized add methods, so the fire methods do
     * nothing until a listener has been added.
     */
    transient protected VetoableChangeSupport vetos = null;
    transient protected PropertyChangeSupport changes = null;

    /** Gradation */
    private int gradateMode = GRADATE_USE_PREFS;

    /**
     * Slot indexes into dockedIcons; their values are the sums that setDockedIconAt(String)
     * builds. LINE_START and LINE_END pick left or right from the orientation at paint time.
     */
    public static final int DOCK_NORTH_EAST        = 0;
    public static final int DOCK_NORTH_WEST        = 1;
    public static final int DOCK_NORTH_LINE_START   = 2;
    public static final int DOCK_NORTH_LINE_END     = 3;
    public static final int DOCK_SOUTH_EAST        = 4;
    public static final int DOCK_SOUTH_WEST        = 5;
    public static final int DOCK_SOUTH_LINE_START   = 6;
    public static final int DOCK_SOUTH_LINE_END     = 7;

    public synchronized void addProjectPropertyChangeListener(PropertyChangeListener listener) {
        if (changes == null) {
            changes = new PropertyChangeSupport(this);
        }
        changes.addPropertyChangeListener(listener);
    }

    public synchronized void removeProjectPropertyChangeListener(PropertyChangeListener listener) {
        if (changes != null) {
            changes.removePropertyChangeListener(listener);
        }
    }

    /**
     * Delegates to PropertyChangeSupport, so listeners hear about the change only when the old and
     * new values differ.
     */
    protected void fireProjectPropertyChange(String property,Object oldValue,Object newValue) {
        if (changes != null) {
            changes.firePropertyChange(property,oldValue,newValue);
        }
    }

    public synchronized void addProjectVetoableChangeListener(VetoableChangeListener listener) {
        if (vetos == null) {
            vetos = new VetoableChangeSupport(this);
        }
        vetos.addVetoableChangeListener(listener);
    }

    public synchronized void removeProjectVetoableChangeListener(VetoableChangeListener listener) {
        if (vetos != null) {
            vetos.removeVetoableChangeListener(listener);
        }
    }

    /**
     * A listener's PropertyVetoException passes straight to the caller, which must then not apply
     * the change.
     */
    protected void fireProjectVetoableChange(String property,Object oldValue,Object newValue) throws PropertyVetoException {
        if (vetos != null) {
            vetos.fireVetoableChange(property,oldValue,newValue);
        }
    }

    /**
     * Rescales from bgIcon rather than from scaledIcon, so repeated scale changes don't compound.
     * The STRETCH cache is left alone because it works at the panel size, and no repaint is
     * requested here.
     */
    public void scaleChanged(int scale){
        if (bgIcon != null) {
            scaledIcon = IconScale.doScaleIcon(bgIcon, scale, scale,false,interpolation);
            initFlipImage();
        }
    }

    public int getGradateMode() {
        return gradateMode;
    }

    /**
     * Any int is accepted; values other than GRADATE_NEVER and GRADATE_USE_PREFS behave like
     * GRADATE_ALWAYS.
     */
    public void setGradateMode(int gradateMode) {
        this.gradateMode = gradateMode;
    }

    /**
     * The flipped copy is only built for right-to-left orientation, so it has to be rebuilt after
     * the orientation changes.
     */
    public void applyComponentOrientation(ComponentOrientation o) {
        super.applyComponentOrientation(o);
        initFlipImage();
    }

    /**
     * Eight slots indexed by the DOCK constants; a null slot means nothing is docked there.
     */
    Icon[]  dockedIcons = new Icon[8];

    /**
     * Builds the dock position from the words "west", "start", "end"
     * and "south" or "bottom" found in the given text.
     */
    public void setDockedIconAt(Icon icon, String cons) {
        // The words add up: "west" is 1, "start" is 2, "end" is 3, and "south" or "bottom" add 4.
        // For example, "south-west" gives 5, DOCK_SOUTH_WEST, and text with none of the words
        // gives 0, DOCK_NORTH_EAST.
        cons = cons.toLowerCase();
        int constraint = 0;
        if(cons.indexOf("west")>=0){
            constraint++;
        }
        if(cons.indexOf("start")>=0){
            constraint += 2;
        }
        if(cons.indexOf("end")>=0){
            constraint += 3;
        }
        if(cons.indexOf("south")>=0) {
            constraint += 4;
        } else if(cons.indexOf("bottom")>=0){
            constraint += 4;
        }
        // Word mixes that sum past 7, such as "west end south" (1+3+4 = 8), fall outside the
        // array, and the store throws ArrayIndexOutOfBoundsException.
        setDockedIconAt(icon, constraint);
    }

    public void setDockedIconAt(Icon icon, int constraint) {
        // The constraint must lie in 0 to 7; storing null clears the slot.
        dockedIcons[constraint]=icon;
    }

    public Icon getDockedIconAt(int constraint) {
        return dockedIcons[constraint];
    }
}
