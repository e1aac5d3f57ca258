/*
 * Draws a chart as a component. A ChartComposition, built from the bounds and the option flags,
 * yields a Composition; paint renders it once into an offscreen image, then draws that image
 * centred with a line of info text below. setData hands the points to the chart and starts an
 * animator thread that builds one composition per frame, from 1 up to the first point's X maximum.
 * Mouse clicks look up a point under the cursor and show its info text. Bounds must be set before
 * data can animate, because the chart is only created in setBounds.
 */
package so.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;

import so.swing.graphchart.ChartComposition;
import so.swing.graphchart.ChartPoint;
import so.swing.graphchart.Composition;

public class KChart extends JComponent implements Runnable {
	private static final long serialVersionUID = -8288247799862603909L;

	public static final int SORT = 0x01;
	public static final int LEFT_SIDE = 0x02;
	public static final int RIGHT_SIDE = 0x04;
	public static final int BOTH_SIDES = LEFT_SIDE | RIGHT_SIDE;

	public KChart(Dimension d, int opt) {
		this();
		// The option is stored before setBounds, because setBounds builds the chart with it.
		option = opt;
		setBounds(0, 0, d.width, d.height);
	}
	
	public KChart(Dimension d) {
		this();
		setBounds(0, 0, d.width, d.height);
	}
	
	public KChart(int opt) {
		// Only stores the option; the chart is built on the first setBounds call.
		this();
		option = opt;
	}
	
	public KChart() {
		super();
		addMouseListener(new MouseAdapter() {
			// A 5x5 square centred on the click: a click at (100, 50) covers x 98 to 102 and y 48
			// to 52.
			Rectangle hitRect = new Rectangle(0, 0, 5, 5);

			public void mouseClicked(MouseEvent evt) {
				hitRect.x = evt.getX() - 2;
				hitRect.y = evt.getY() - 2;

				info = "";
				if (points == null) {
					repaint();
					return;
				}
				// The first point hit, in vector order, supplies the text; with no hit the text
				// stays empty.
				for (Enumeration e = points.elements(); e.hasMoreElements();) {
					ChartPoint point = (ChartPoint) e.nextElement();
					if (point.hit(hitRect)) {
						info = point.getInfo(1);
						break;
					}
				}
				repaint();
			}
		});
	}
	
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		Dimension d = new Dimension(width, height);
		dim = d;
		chartComposition = new ChartComposition(d, option);
		setComposition(chartComposition.build());
	}
	
	public void reset() {
		info = "";
		chartComposition = new ChartComposition(dim, option);
		setComposition(chartComposition.build());
	}

	public synchronized void setData(Vector v) {
		points = v;
		// An empty vector still replaces the points but starts no animation, so the old picture
		// stays; so does any vector set before setBounds has built the chart.
		if (v.size() > 0 && chartComposition != null) {
			ChartPoint point = (ChartPoint) v.elementAt(0);
			// The first point's X maximum sets the frame count; with 3, the thread builds frames
			// 1, 2 and 3.
			slides = point.getX_max();
			chartComposition.processData(v);
			// A running animator is no longer the current one, so it stops before its next frame.
			animator = new Thread(this);
			animator.start();
		}
	}

	public Vector getData() {
		return points;
	}

	public void run() {
		int i = 0;
		while (i < slides) {
			Thread.yield();
			// Waits until a running paint has finished before handing over the next frame.
			while(paintInProgress)
				Thread.yield();
			synchronized (this) {
				if (animator != Thread.currentThread())
					return;
				setComposition(chartComposition.build(i + 1));
			}
			i++;
		}
	}
	
	public synchronized void setComposition(Composition c) {
		if (c == null)
			throw new IllegalArgumentException();

		dim = c.getSize();
		composition = c;
		offscreen = null;
		setPreferredSize(dim);
		repaint();
	}
	
	/**
	 * Paints straight away, without first clearing the background.
	 */
	public void update(Graphics g) {
		paint(g);
	}
	
	public synchronized void paint(Graphics g_) {
		paintInProgress = true;
		Graphics2D g = (Graphics2D) g_;

		if (offscreen == null)
			prepareOffscreen();


		Dimension d = getSize();

		Dimension dim_ = (Dimension) dim.clone();
		
		if (scaleHint != null) {
			// enable better scaling
			g.setRenderingHint(
					RenderingHints.KEY_INTERPOLATION, scaleHint);
		}
		// Centres the image: in a 400x300 component, a 300x200 image is drawn at (50, 50); a
		// smaller component gives negative offsets.
		int x = (d.width - dim_.width) / 2;
		int y = (d.height - dim_.height) / 2;

		// center onto container
		g.drawImage(offscreen, x, y, dim_.width, dim_.height, null);		
		g.setPaint(new Color(227, 149, 91));
		g.setFont(new Font("Impact MT", Font.BOLD, 16));
		g.drawString(info,20, d.height-12);
		paintInProgress = false;
	}
	
	public synchronized void prepareOffscreen() {
		if (offscreen == null) {
			offscreen = new BufferedImage(dim.width, dim.height,
					BufferedImage.TYPE_INT_ARGB);
			java.awt.Graphics2D offg = offscreen.createGraphics();
			composition.paint(offg);
			// The composition is dropped once rendered, so a new image needs a new setComposition
			// call.
			composition = null;
		}
	}
	
	private Dimension dim = null;
	private Composition composition = null;
	private ChartComposition chartComposition;
	private Thread animator;
	private BufferedImage offscreen;
	private Object scaleHint;
	private Vector points = new Vector();
	private int slides = 1;
	private String info = "";
	private boolean paintInProgress = false;
	private int option = SORT | BOTH_SIDES;
}
