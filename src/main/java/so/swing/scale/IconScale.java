/*
 * Builds scaled, and optionally mirrored, versions of icons, with scales given as percentages
 * where 100 means unchanged. The main doScaleIcon picks the result: null and ScaleRejectable icons
 * come back as they are, an unflipped 100% scale returns the original, and image icons are first
 * fully loaded through the shared MediaTracker so that their real size is known. ZoomIcon paints
 * the wrapped icon through a scaled, hinted copy of the Graphics2D, while ZoomImageIcon is an
 * ImageIcon that hands its size and painting to a ZoomIcon and can supply a scaled copy of its
 * image. All doScaleIcon overloads synchronize on the class, and waitImg also locks the tracker.
 */
package so.swing.scale;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import so.swing.Util;
import so.util.DebugOutput;

/** Scales icons (see doScaleIcon ).
**/
public class IconScale {
   static final int IMAGE_WIDTH_MEM_LIMIT = 200;
   static final int IMAGE_HEIGHT_MEM_LIMIT = 200;

   /**
    * An empty anonymous Component, present only because a MediaTracker must be built on a
    * component.
    */
   static Component component = new Component() {};
   static MediaTracker tracker = new MediaTracker( component);

   /**
    * Registers the image under ID 0 and waits with no timeout until it is loaded. The finally
    * block removes it again, so the tracker holds no image between calls. On interrupt it only
    * logs, at log level 10 or above, and the caller goes on with whatever size the image reports.
    */
   private static void waitImg(Image image) {
      synchronized ( tracker) {
         try {
            tracker.addImage(image, 0);
            tracker.waitForID( 0, 0);
         } catch (InterruptedException ie) {
            if( Util.logLevel() >= 10 )
               DebugOutput.print("INTERRUPTED while loading Image: "+image.toString());
         } finally {
            tracker.removeImage( image);
         }
      }
   }

	/** Scales this icon by the same factor in both directions.
	*/
	public static synchronized Icon doScaleIcon( Icon icon, int scale ){
		return doScaleIcon( icon, scale, scale );
	}

   /**
   * @param icon to zoom. may be instance of ScaleRejectable: then it returned.
   * @return A SCALED ZoomIcon or original Icon
   */
   public static synchronized Icon doScaleIcon(Icon icon, int scaleX, int scaleY) {
      return doScaleIcon(icon, scaleX, scaleY, false, false);
   }

   public static synchronized ImageIcon doScaleImageIcon(ImageIcon icon, int scaleX, int scaleY) {
      return (ImageIcon) doScaleIcon(icon, scaleX, scaleY, true, false);
   }

   public static synchronized Icon doScaleIcon(Icon icon, int scaleX, int scaleY, boolean alwaysReturnImageIcon, boolean toInterpolate) {
      return doScaleIcon( icon, scaleX, scaleY, alwaysReturnImageIcon, toInterpolate, false );
   }

   /** Зеркальное отображение (x-flip) возможно далеко не самый удачный
   * способ его реализации
   */   
   public static synchronized Icon doScaleIcon(Icon icon, int scaleX, int scaleY, 
      boolean alwaysReturnImageIcon, boolean toInterpolate, boolean toFlip) {
      
      if (icon == null) { return null; }
		if( icon instanceof ScaleRejectable ) return icon;
		// A flipped icon skips both the 100% shortcut and the image-loading path. A ZoomImageIcon
		// is returned only when an ImageIcon result is requested and the icon is an ImageIcon.
		// Both wrappers get the render hint, and the caller's interpolation choice.
		if( toFlip ){
			if( ( alwaysReturnImageIcon && (icon instanceof ImageIcon) )){
				return new ZoomImageIcon((ImageIcon) icon, scaleX, scaleY, true, toInterpolate, toInterpolate, true );
			}
			return new ZoomIcon(icon, scaleX, scaleY, true, toInterpolate, true );
		}else{
			if (scaleX == 100 && scaleY == 100){ 
				return icon; 
			}
		}			
         
			
      if (icon instanceof ImageIcon) {
         Image image = ((ImageIcon) icon).getImage();
         // Until loading finishes, getWidth and getHeight can return -1, which would make the
         // computed sizes negative.
         waitImg(image);
         
         // Integer division truncates, e.g. a 10 px side at 95% gives 950 / 100 = 9.
         int newX = image.getWidth( null) * scaleX / 100;
         int newY = image.getHeight( null) * scaleY / 100;

         if( newX > 0 && newY > 0 ){

            //-------------- INCOMPLETE IMAGE --------------//
            int status = Toolkit.getDefaultToolkit().checkImage( image, -1, -1, null );

            // FRAMEBITS marks a multi-frame image, and WIDTH | HEIGHT | PROPERTIES without ALLBITS
            // marks one whose pixels are not all loaded. Either kind gets a ZoomImageIcon with no
            // render hint, nearest-neighbour painting and no scaled-image copy.
            if( (status & java.awt.image.ImageObserver.FRAMEBITS) > 0 || status == (
                  java.awt.image.ImageObserver.WIDTH | java.awt.image.ImageObserver.HEIGHT
                  | java.awt.image.ImageObserver.PROPERTIES) ){
               return new ZoomImageIcon((ImageIcon) icon, scaleX, scaleY, false, false,
                  false );
                   }
            
            //-------------- END of [ INCOMPLETE IMAGE ] --------------//
            
            if( newX <= IMAGE_WIDTH_MEM_LIMIT && newY <= IMAGE_HEIGHT_MEM_LIMIT ){
               // For example, 64x64 at 200% gives 128x128, within both limits, so bilinear
               // interpolation is forced on whatever the caller passed. Larger results keep the
               // caller's choice.
               toInterpolate = true;
            }

            if( alwaysReturnImageIcon ){
               return new ZoomImageIcon((ImageIcon) icon, scaleX, scaleY, true, toInterpolate,
                     toInterpolate );
            }
            return new ZoomIcon( (ImageIcon) icon, scaleX, scaleY, true, toInterpolate );
         }
         
         // Reached when a computed side is 0 or less, e.g. a 1 px side at 50% gives 0.
         if( Util.logLevel() >= 10 )
            DebugOutput.print("!!! Cannot scale the image: "+icon );
            
         return icon;
      }
      
      // A non-image icon cannot be returned as an ImageIcon, so this combination raises an
      // InternalError.
      if( alwaysReturnImageIcon ){
         throw new InternalError( "assertion failed" );
      }
      return new ZoomIcon( icon, scaleX, scaleY, true, toInterpolate );
   }

   /**
   * Мультифункциональная регулируемая-масштабом иконка.
   * <ul>
   * <b> Свойства:</b>
   * <li>Bilinear или nearest-neighbor interpolation</li>
   * <li>Зеркальное отображение (x-flip)</li>
   * <li>(via Graphics2D) Поддержка Anti-Aliasingа</li>
   * </ul>
   */
   public static class ZoomIcon implements Icon
	{
	   private Icon parent = null;
	   private int scaleX = 100;
	   private int scaleY = 100;
	   private String desc = null;	
	   private boolean toRender = false;
	   private boolean toInterpolate = false;
	   private boolean toFlip = false;
			
		public ZoomIcon( Icon parent, int scaleX, int scaleY, boolean toRender, boolean toInterpolate ){
			this( parent, scaleX, scaleY, toRender, toInterpolate, false );
		}
		
		public ZoomIcon( Icon parent, int scaleX, int scaleY, boolean toRender, boolean toInterpolate, boolean toFlip ){
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.parent = parent;
			this.toRender = toRender;
			this.toInterpolate = toInterpolate;
			this.toFlip = toFlip;
		}
		
		/**
		 * A size of 0 or less from the wrapped icon is returned unscaled, and paintIcon then skips
		 * painting.
		 */
		public int getIconWidth(){
			int width = parent.getIconWidth(); if( width <= 0 ) return width;
			return width * scaleX / 100 ;
		}
		
		public int getIconHeight(){
			int height = parent.getIconHeight(); if( height <= 0 ) return height;
			return height * scaleY / 100 ;
		}
		
		public void paintIcon( Component c, Graphics go, int x, int y ){

			
			int width = getIconWidth();
			int height = getIconHeight();
			if( !( (width > 0) && (height > 0) ) ) return;
			if( !( go instanceof Graphics2D ) ) return;

       // create clips to the scaled rectangle and moves the origin to (x, y). The copy is disposed
       // in finally, so its hints, stroke and transforms never reach the caller's Graphics.
       Graphics2D g = (Graphics2D)go.create( x, y, width, height );
			try{
				g.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
               		RenderingHints.VALUE_ANTIALIAS_ON);
				if( toRender ){
					g.setRenderingHint( RenderingHints.KEY_RENDERING,
                  		RenderingHints.VALUE_RENDER_QUALITY );
				}
				if( toInterpolate ){
					g.setRenderingHint( RenderingHints.KEY_INTERPOLATION,
                  		RenderingHints.VALUE_INTERPOLATION_BILINEAR );
				}else {
					g.setRenderingHint( RenderingHints.KEY_INTERPOLATION,
                  		RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR );
				}
				// For vector icons the line width grows more slowly than the scale, e.g. 300%
				// gives 3.0, then 1 + 2 / 10 = 1.2. A scale of 50% keeps 0.5.
				if( ! ( parent instanceof ImageIcon ) ){
					// Stroke grows ten times slower than the scale
					float strokeScale =  (float)scaleX / 100.0f;
					if( strokeScale > 1 ){
					   strokeScale = 1 + ( strokeScale - 1 ) / 10.0f;
					}
					BasicStroke bs = new BasicStroke( strokeScale );
					g.setStroke( bs );
				}
				
				// The scale goes before the flip, so the flip translates by the unscaled width.
				g.scale( (float)scaleX / 100.0f, (float)scaleY / 100.0f ); // mul order relevant
        // The matrix maps x to width - x, so the wrapped icon's 0..width range lands on width..0.
        // Both are in unscaled units, because the scale is already applied.
        if( toFlip ){
         // mirror horizontally
         AffineTransform at = new AffineTransform( -1d, 0d, 0d, 1d, parent.getIconWidth(), 0d );
            g.transform( at );
        }
				// Painted at 0,0 because create has already translated to the target position.
				parent.paintIcon( c, g, 0, 0 );
				
			}finally{
      	g.dispose();
			}
		}
		
	}
	
	
	/** ImageIcon that paints through a ZoomIcon and can provide
	* a scaled copy of its image.
	*/
	public static class ZoomImageIcon extends ImageIcon {
		ZoomIcon zoom = null;
		Image scaled = null;
		boolean toScaleImage = false;
      
      ImageIcon originalIcon;
		
		public ZoomImageIcon( ImageIcon parent, int scaleX, int scaleY, boolean toRender, boolean toInterpolate ){
			this( parent, scaleX, scaleY, toRender, toInterpolate, true );
		}
		
		public ZoomImageIcon( ImageIcon parent, int scaleX, int scaleY, boolean toRender, boolean toInterpolate, boolean toScaleImage ){
			this( parent, scaleX, scaleY, toRender, toInterpolate, toScaleImage, false );
		}

		public ZoomImageIcon( ImageIcon parent, int scaleX, int scaleY, boolean toRender, boolean toInterpolate, boolean toScaleImage, boolean toFlip ){
			// The superclass keeps the original image. The description appends the scale, e.g.
			// "arrow 150% ", and a null description turns into "null" through string
			// concatenation.
			super(parent.getImage(), "" + parent.getDescription() + " "+scaleX+"% ");
			zoom = new ZoomIcon( parent, scaleX, scaleY, toRender, toInterpolate, toFlip );
			this.toScaleImage = toScaleImage;
         originalIcon = parent;
		}
		
		public int getIconWidth(){ return zoom.getIconWidth(); }
		
		public int getIconHeight(){ return zoom.getIconHeight(); }

		public void paintIcon( Component c, Graphics go, int x, int y ){
			zoom.paintIcon( c, go, x, y );
		}
		
		/**
		 * The scaled copy is used only when toScaleImage is set and both scaled sides are below
		 * 200, e.g. 32x32 at 150% gives 48x48. Otherwise the unscaled original is returned.
		 */
		public Image getImage( ){
			// zoom is not yet set during construction
			if( zoom == null ) return super.getImage();
			int newX = getIconWidth();
			int newY = getIconHeight();
			
			if( toScaleImage
         && (newX < IMAGE_WIDTH_MEM_LIMIT && newY < IMAGE_HEIGHT_MEM_LIMIT)
            ){
            
            Image parent = super.getImage();
            
            // Built once with getScaledInstance and reused on every later call.
            if( scaled != null ){ return scaled; }
            // cache the scaled image
				scaled = parent.getScaledInstance(newX, newY, Image.SCALE_DEFAULT);
            
            return (scaled);
			}
			return super.getImage();
		}
      
      /** @return the icon this one was created from.
      */
      public ImageIcon getOriginalIcon(){
         return originalIcon;
      }
      
      
      /**
       * Scales another icon with this icon's factors and interpolation, through the overload that
       * never mirrors. At 100% the icon itself comes back.
       */
      public ImageIcon newZoomIcon(ImageIcon icon){
      
          return (ImageIcon)doScaleIcon(
					icon,
					zoom.scaleX, zoom.scaleY, true, zoom.toInterpolate );
      
      }
      
      /** Returns a grayed (GrayFilter) icon at the same scale.
      * */
      public ImageIcon getDisabledIcn(){
         // Zooms a grey copy, so the original icon, shared with this icon, keeps its image.
         return newZoomIcon( new ImageIcon( GrayFilter.createDisabledImage( originalIcon.getImage() ),
               originalIcon.getDescription() ) );
      }
			

	}



}
