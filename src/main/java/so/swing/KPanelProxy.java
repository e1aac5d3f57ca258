package so.swing;

import java.awt.Color;
import java.awt.Image;

import javax.swing.Icon;

/**
 * 面板代理(即该面板没有单独显示, 而是显示在另一个代理的面板上), 如果setAttachedPanel被调用, 那么该面板是代理面板, 参数为
 * 代理面板.
 */
public class KPanelProxy extends KPanel {

	private static final long serialVersionUID = -4866412442614451486L;

	/**
	 * When null the panel renders itself; when set, every background getter and setter below goes
	 * to this panel instead of to the superclass.
	 */
	private KPanel attached = null;

	/**
	 * 设定要代理的面板.
	 * 
	 * @param panel
	 *            要代理的面板.
	 */
	public void setAttachedPanel(KPanel panel) {
		// No null check, so passing null turns delegation off again and the getters fall back to
		// this panel's own state.
		attached = panel;
	}

	/**
	 * 获取要代理的面板.
	 * 
	 * @return 要代理的面板.
	 */
	public KPanel getAttachedPanel() {
		return attached;
	}

	/**
	 * 是否为不透明.
	 * 
	 * @return 代理时返回false, 非代理时返回父类值.
	 */
	public boolean isOpaque() {
		// A delegating panel is always reported as transparent, so the panel it delegates to shows
		// through from behind.
		if (attached != null)
			return false;
		else
			return super.isOpaque();

	}

	/**
	 * 设定是否为透明.
	 * 
	 * @param isOpaque
	 *            true: 非透明. false: 透明.
	 */
	public void setOpaque(boolean isOpaque) {
		if (attached == null) {
			super.setOpaque(isOpaque);
		} else {
			// The requested opacity is applied to the panel delegated to, while this panel is kept
			// transparent so it never paints over it.
			attached.setOpaque(isOpaque);
			super.setOpaque(false);
		}
	}

	/**
	 * @return Returns the backgroundFilter.
	 */
	public Color getBackgroundFilter() {
		// Each getter from here on reads from the panel delegated to when one is set, so the
		// values reflect what is actually drawn.
		if (attached != null)
			return attached.getBackgroundFilter();
		else
			return super.getBackgroundFilter();
	}

	/**
	 * @return Returns the backgroundFilterFlag.
	 */
	public boolean getBackgroundFilterFlag() {
		if (attached != null)
			return attached.getBackgroundFilterFlag();
		else
			return super.getBackgroundFilterFlag();
	}

	/**
	 * @return Returns the gradient_c1.
	 */
	public Color getBackgroundGradientFilter_c1() {
		if (attached != null)
			return attached.getBackgroundGradientFilter_c1();
		else
			return super.getBackgroundGradientFilter_c1();
	}

	/**
	 * @return Returns the gradient_c2.
	 */
	public Color getBackgroundGradientFilter_c2() {
		if (attached != null)
			return attached.getBackgroundGradientFilter_c2();
		else
			return super.getBackgroundGradientFilter_c2();
	}

	/**
	 * @return Returns the gradient_op.
	 */
	public int getBackgroundGradientFilter_op() {
		if (attached != null)
			return attached.getBackgroundGradientFilter_op();
		else
			return super.getBackgroundGradientFilter_op();
	}

	/**
	 * @return Returns the gradient_x1.
	 */
	public int getBackgroundGradientFilter_x1() {
		if (attached != null)
			return attached.getBackgroundGradientFilter_x1();
		else
			return super.getBackgroundGradientFilter_x1();
	}

	/**
	 * @return Returns the gradient_x2.
	 */
	public int getBackgroundGradientFilter_x2() {
		if (attached != null)
			return attached.getBackgroundGradientFilter_x2();
		else
			return super.getBackgroundGradientFilter_x2();
	}

	/**
	 * @return Returns the gradient_y1.
	 */
	public int getBackgroundGradientFilter_y1() {
		if (attached != null)
			return attached.getBackgroundGradientFilter_y1();
		else
			return super.getBackgroundGradientFilter_y1();
	}

	/**
	 * @return Returns the gradient_y2.
	 */
	public int getBackgroundGradientFilter_y2() {
		if (attached != null)
			return attached.getBackgroundGradientFilter_y2();
		else
			return super.getBackgroundGradientFilter_y2();
	}

	/**
	 * @return Returns the backgroundImg.
	 */
	public Image getBackgroundImage() {
		if (attached != null)
			return attached.getBackgroundImage();
		else
			return super.getBackgroundImage();
	}

	/**
	 * @return Returns the backgroundImg.
	 */
	public Icon getBackgroundImageIcon() {
		if (attached != null)
			return attached.getBackgroundImageIcon();
		else
			return super.getBackgroundImageIcon();
	}

	/**
	 * @return Returns the backgroundImageType.
	 */
	public int getBackgroundImageType() {
		if (attached != null)
			return attached.getBackgroundImageType();
		else
			return super.getBackgroundImageType();
	}

	/**
	 * @return Returns the gradate_mode.
	 */
	public int getGradateMode() {
		if (attached != null)
			return attached.getGradateMode();
		else
			return super.getGradateMode();
	}

	/**
	 * @return Returns the horiFlip.
	 */
	public boolean isHorizontalFlip() {
		if (attached != null)
			return attached.isHorizontalFlip();
		else
			return super.isHorizontalFlip();
	}

	/**
	 * @return Returns the supportRL.
	 */
	public boolean isSupportRL() {
		if (attached != null)
			return attached.isSupportRL();
		else
			return super.isSupportRL();
	}

	/**
	 * @param backgroundFilter
	 *            The backgroundFilter to set.
	 * @param backgroundFilterFlag
	 *            The backgroundFilterFlag to set.
	 */
	public void setBackgroundFilter(Color backgroundFilter, boolean backgroundFilterFlag) {
		// Each setter from here on writes only to the panel delegated to when one is set; this
		// panel's own values are left as they were and come back into use if delegation is
		// cleared.
		if (attached != null)
			attached.setBackgroundFilter(backgroundFilter, backgroundFilterFlag);
		else
			super.setBackgroundFilter(backgroundFilter, backgroundFilterFlag);
	}

	/**
	 * @param backgroundFilter
	 *            The backgroundFilter to set.
	 */
	public void setBackgroundFilter(Color backgroundFilter) {
		if (attached != null)
			attached.setBackgroundFilter(backgroundFilter);
		else
			super.setBackgroundFilter(backgroundFilter);
	}

	/**
	 * @param gradient_x1
	 *            The gradient_x1 to set.
	 * @param gradient_y1
	 *            The gradient_y1 to set.
	 * @param gradient_c1
	 *            The gradient_c1 to set.
	 * @param gradient_x2
	 *            The gradient_x2 to set.
	 * @param gradient_y2
	 *            The gradient_y2 to set.
	 * @param gradient_c2
	 *            The gradient_c2 to set.
	 * @param gradient_op
	 *            The gradient_op to set.
	 */
	public void setBackgroundGradientFilter(int gradient_x1, int gradient_y1, Color gradient_c1, int gradient_x2,
			int gradient_y2, Color gradient_c2, int gradient_op) {
		// All seven gradient values are passed through together in one call, so they are never
		// split between the two panels.
		if (attached != null)
			attached.setBackgroundGradientFilter(gradient_x1, gradient_y1, gradient_c1, gradient_x2, gradient_y2,
					gradient_c2, gradient_op);
		else
			super.setBackgroundGradientFilter(gradient_x1, gradient_y1, gradient_c1, gradient_x2, gradient_y2,
					gradient_c2, gradient_op);
	}

	/**
	 * @param bgIcon
	 *            The backgroundImage to set.
	 */
	public void setBackgroundImage(Icon bgIcon, boolean tile) {
		if (attached != null)
			attached.setBackgroundImage(bgIcon, tile);
		else
			super.setBackgroundImage(bgIcon, tile);
	}

	/**
	 * @param bgIcon
	 *            The backgroundImage to set.
	 */
	public void setBackgroundImage(Icon bgIcon, int bgType) {
		if (attached != null)
			attached.setBackgroundImage(bgIcon, bgType);
		else
			super.setBackgroundImage(bgIcon, bgType);
	}

	/**
	 * @param bgIcon
	 *            The backgroundImage to set.
	 */
	public void setBackgroundImage(Icon bgIcon) {
		if (attached != null)
			attached.setBackgroundImage(bgIcon);
		else
			super.setBackgroundImage(bgIcon);
	}

	/**
	 * 设置是否支持插值.
	 * 
	 * @param on
	 *            如果图片比较大, 那么只显示其中一部分时候, 需要先插值, 运算比较费事间. 如果图片比较小, 比如div, 或用作纹理,
	 *            那么无需插值.
	 */
	public void setBackgroundInterpolationOn(boolean on) {
		// Interpolation is a setting on the panel that draws the image, which is why it goes to
		// the panel delegated to.
		if (attached != null)
			attached.setBackgroundInterpolationOn(on);
		else
			super.setBackgroundInterpolationOn(on);
	}

	/**
	 * @param gradate_mode
	 *            The gradate_mode to set.
	 */
	public void setGradateMode(int gradate_mode) {
		if (attached != null)
			attached.setGradateMode(gradate_mode);
		else
			super.setGradateMode(gradate_mode);
	}

	/**
	 * @param grid_enabled
	 *            The grid_enabled to set.
	 * @param grid_x
	 *            The grid_x to set.
	 * @param grid_y
	 *            The grid_y to set.
	 */
	public void setGrid(boolean grid_enabled, int grid_x, int grid_y) {
		if (attached != null)
			attached.setGrid(grid_enabled, grid_x, grid_y);
		else
			super.setGrid(grid_enabled, grid_x, grid_y);
	}

	/**
	 * Sets the script writing direction.
	 * 
	 * @param horiFlip
	 *            The horiFlip to set.
	 */
	public void setHorizontalFlip(boolean horiFlip) {
		if (attached != null)
			attached.setHorizontalFlip(horiFlip);
		else
			super.setHorizontalFlip(horiFlip);
	}

	/**
	 * Sets the script writing direction.
	 * 
	 * @param supportRL
	 *            The supportRL to set.
	 */
	public void setSupportRL(boolean supportRL) {
		if (attached != null)
			attached.setSupportRL(supportRL);
		else
			super.setSupportRL(supportRL);
	}

}
