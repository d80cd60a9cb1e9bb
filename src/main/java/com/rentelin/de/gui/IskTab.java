/*
 * Draws a horizontal bar split into count segments with text labels, and on mouse release selects
 * a segment by setting the shared ButtonModelImpl status to its 1-based index. The constructor
 * computes the segment rectangles once from the given bounds. The mouse handler maps the click's x
 * to a segment. Painting reads the model status: the selected segment is drawn as a pressed,
 * green-shaded button, and the others are separated by white lines. Enabled and visible states are
 * mirrored in private fields that toggling and painting consult.
 */
package com.rentelin.de.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class IskTab extends JComponent {
	private static final long serialVersionUID = 5824099605137319304L;

	public enum Status {
		Tab1, Tab2, Tab3, Tab4, Tab5, Tab6, Tab7, Tab8, Tab9
	}

	private final Font font = new Font("Arial", Font.PLAIN, 12);
	private int count;
	private String[] label;
	ButtonModelImpl bm;
	private int arcWidth = 5, arcHeight = 5;
	private int offset = 1;
	/**
	 * One rectangle per segment, all sharing the bar's y and height.
	 */
	final private Rectangle pos[];
	final private Rectangle size;
	private final int BREITE1 = 12; // Breite am rechten und linken Rand

	private class MouseHandler implements MouseListener {

		private boolean innerhalb(Rectangle b, int x, int y, boolean isLeft) {
			Rectangle bounds = new Rectangle(b);

			// A tolerance of 10 pixels around the given rectangle.
			int offset = (BREITE1 - 2);
			// Der obere Rand geht hoeher
			bounds.y -= offset;
			// Der untere Rand geht tiefer
			bounds.height += (2 * offset);

			// With isLeft the box grows 10 pixels to the left but its right edge stays put. For a
			// bar at (0,0) of 300×30, the accepted area is x from -10 to 300 and y from -10 to 40.
			if (isLeft) {
				// Am linken Rand geht es weiter nach links
				bounds.x -= offset;
				bounds.width += offset;

			} else {
				// Am rechten Rand geht es weiter nach rechts
				bounds.width += offset;
			}
			if (bounds.x <= x && bounds.y <= y
					&& bounds.x + bounds.width >= x
					&& bounds.y + bounds.height >= y)
				return true;
			return false;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// A release anywhere in the widened bar toggles, whatever happened on press.
			if (innerhalb(size, e.getX(), e.getY(), true))
				toggle(e.getX());
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}
	}

	public IskTab(Rectangle size, ButtonModelImpl bm, int count) {
		this.size = size;
		this.count = count;
		pos = new Rectangle[count];
		label = new String[count];
		// A count of zero throws ArithmeticException here. Each segment starts one pixel after the
		// previous one ends, and the last segment takes what remains. For x 0, width 300 and count
		// 3, the segments start at 0, 101 and 202, with widths 100, 100 and 98.
		int width = size.width / count;
		for (int i = 0; i < count; i++) {
			pos[i] = new Rectangle(size);
			if (i > 0)
				pos[i].x = pos[i - 1].x + pos[i - 1].width + 1;
			if (i == count - 1)
				pos[i].width = size.x + size.width - pos[i].x;
			else
				pos[i].width = width;
		}
		setPreferredSize(new Dimension(size.width, size.height));
		addMouseListener(new IskTab.MouseHandler());
		this.bm = bm;
		// Bars wider than 50 and taller than 30 get doubled corner arcs (10) and a doubled inset
		// (2).
		if (size.width > 50 && size.height > 30) {
			arcWidth *= 2;
			arcHeight *= 2;
			offset *= 2;
		}
	}

	private void toggle(int x) {
		if (!enabled)
			return;
		// Scans from the last segment down and picks the first whose left edge lies left of the
		// click. With the layout above, x 150 selects status 2, and a click at or left of the
		// first segment's x changes nothing.
		for (int i = count - 1; i >= 0; i--) {
			if (pos[i].x < x) {
				bm.toggle(i + 1);
				break;
			}
		}
		repaint();
	}

	private char[] getChars(String s) {
		char[] data = new char[s.length() + 1];

		for (int i = 0; i < s.length(); i++)
			data[i] = (char) s.charAt(i);
		return data;
	}

	private void paintStringValue(Graphics _g, int x, int y, String s,
			boolean centerText) {
		// Draws on a copy of the context so font and colour changes do not leak to the caller, and
		// dispose in finally releases it even if drawing throws.
		Graphics2D g = (Graphics2D) _g.create();

		try {
			g.setFont(font);

			FontMetrics fm = g.getFontMetrics();
			int w = fm.stringWidth(s);
			// On entry x is the segment's centre, so subtracting half the text width centres the
			// string there.
			if (centerText)
				x -= w / 2;
			char[] data = getChars(s);
			g.setColor(Color.WHITE);
			g.drawChars(data, 0, s.length(), x, y);
		} finally {
			g.dispose();
		}
	}

	private void paintElement(Graphics g) {
		// The baseline sits 6 pixels below the bar's vertical centre, and 4 more for bars 33
		// pixels tall or less.
		int y1 = size.y + size.height / 2 + 6;
		boolean centerText = true;

		int x = size.x;
		int y = size.y;
		int h = size.height;
		int w = size.width;
		// Background:
		g.setColor(AUSSEN);
		g.fillRoundRect(x, y, w, h, arcWidth, arcHeight);
		// Oben und unten je ein Pixel sparen...
		y += 1;
		h -= 2;

		// Jedes angeklickte Element wir mit einem "Druckknopf" und die die
		// Einzelsegmente mit einem vertikalen Strich gekennzeichnet:
		for (int i = 0; i < count; i++) {
			x = pos[i].x - 1;
			w = pos[i].width - 2;
			// Status is 1-based: segment i is selected when status equals i + 1, so status 0
			// selects none.
			if (bm.getStatus() == i + 1) {
				paintButton(g, pos[i], false, true);
				Graphics2D g2 = (Graphics2D) g.create();
				// Mache den ausgewaehlten Bereich kontrastreich.
				// Verlauf von links nach rechts:
				g2.setPaint(new GradientPaint(x, y + h, Color.GREEN.darker()
						.darker(), x + w, y + h, Color.GREEN));
				
				// Den Bereich muss man ein wenig versetzen, sonst
				// stimmen die Linien nicht mehr
				g2.fillRoundRect(x + 1, y, w, h, arcWidth, arcHeight);
				g2.dispose();
			} else if (bm.getStatus() != i) {
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setColor(Color.WHITE);
				g2.drawLine(x, y, x, y + h);
				g2.dispose();
			}
		}

		for (int i = 0; i < count; i++) {
			int x1 = pos[i].x;
			if (centerText)
				x1 += pos[i].width / 2;
			else
				x1 += 5;
			if (size.height <=33)
				y1 = size.y + size.height / 2 + 6 + 4;
			paintStringValue(g, x1, y1, label[i], centerText);
		}
	}

	private void paintButton(Graphics g, Rectangle pos, boolean up,
			boolean isClicked) {
		// INNEN and AUSSEN are both gray, so up makes no difference to this base fill.
		g.setColor(up ? AUSSEN : INNEN);
		int offset = 0;
		if (isClicked)
			offset = 2;
		g.fillRoundRect(pos.x, pos.y, pos.width, pos.height + offset, arcWidth,	arcHeight);
		// The inner area is inset by the offset on each side.
		int w = pos.width - (this.offset << 1);
		int h = pos.height - (this.offset << 1);
		// A disabled bar never gets the black pressed look; with up false it falls through to a
		// light gray inner fill.
		if (!enabled)
			isClicked = false;
		if (isClicked) {
			h += 2;
			g.setColor(Color.BLACK);
			g.fillRoundRect(pos.x + this.offset - 2, pos.y + this.offset - 2, w + 2, h + 2, arcWidth, arcHeight);
			g.fillRoundRect(pos.x + this.offset, pos.y + this.offset, w, h,	arcWidth, arcHeight);
		} else if (!up) {
			if (enabled)
				g.setColor(Color.WHITE);
			else
				g.setColor(Color.LIGHT_GRAY);
			g.fillRoundRect(pos.x + this.offset, pos.y + this.offset, w, h, arcWidth, arcHeight);
		}
	}

	/**
	 * Paints the bar and then four colour swatches below it.
	 */
	void bigPaint(Graphics g) {
		paintElement(g);

		// Teste die Farbe anzuzeigen....
		paintColorTest(g);
	}
	
	private void paintColorTest(Graphics g){
		// The swatches form a 2×2 grid of 22-pixel squares at a 25-pixel pitch, starting 10 pixels
		// below the bar's height.
		int y = size.height + 10;
		int x = 10;

		Color gutBezahlt = Color.RED.brighter();
		Color rechGut = Color.YELLOW.darker();
		Color rechSchluss = Color.GREEN.darker();
		Color rechTeilzahlung = Color.ORANGE.darker();
		
		g.setColor(gutBezahlt);
		g.fillRect(x, y, 22, 22);
		y += 25;
		g.setColor(rechGut);
		g.fillRect(x, y, 22, 22);
		x += 25;
		y -= 25;
		g.setColor(rechSchluss);
		g.fillRect(x, y, 22, 22);
		y += 25;
		g.setColor(rechTeilzahlung);
		g.fillRect(x, y, 22, 22);
	}
	
	private Color AUSSEN = Color.GRAY;
	private Color INNEN = AUSSEN;

	private final GraphicsConfiguration gfxConf = GraphicsEnvironment
			.getLocalGraphicsEnvironment().getDefaultScreenDevice()
			.getDefaultConfiguration();
	BufferedImage offscreen;
	boolean pressedOn = false;
	boolean pressedOff = false;
	/**
	 * While this is false, paintComponent draws straight onto the given Graphics.
	 */
	private boolean doDoubleBuffer = false;
	private boolean enabled = true;
	private boolean visible = true;

	@Override
	protected void paintComponent(Graphics g) {

		if (visible) {
			if (doDoubleBuffer) {
				// The buffer is reallocated only when the component's size changes, and only the
				// bar's rectangle is cleared to black before each paint.
				if (offscreen == null
						|| offscreen.getWidth() != getWidth()
						|| offscreen.getHeight() != getHeight()) {
					offscreen = gfxConf.createCompatibleImage(getWidth(),
							getHeight());
				}
				Graphics bg = offscreen.createGraphics();
				bg.setColor(Color.BLACK);
				bg.fillRect(size.x, size.y, size.width, size.height);

				bigPaint(bg);

				g.drawImage(offscreen, 0, 0, this);
			} else
				bigPaint(g);
		}
	}

	public static GradientPaint getGradient(int x1, int y1, int x2, int y2) {
		return new GradientPaint(x1, y1, Color.LIGHT_GRAY, x2, y2, Color.BLACK);
	}

	public String getLabel(int idx) {
		// An out-of-range index gives an empty string instead of an exception.
		if (label.length > idx && idx >= 0)
			return label[idx];
		else
			return "";
	}

	public void setLabel(int idx, String label) {
		// An out-of-range index is ignored without a repaint.
		if (this.label.length > idx && idx >= 0) {
			this.label[idx] = label;
			repaint();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Mirrored so that toggle and paintButton can read it.
		this.enabled = enabled;
		repaint();
	}

	@Override
	public void setVisible(boolean visible) {
		// Mirrored so that paintComponent paints nothing while it is false.
		super.setVisible(visible);
		this.visible = visible;
		repaint();
	}

}
