/*
 * Paints a preview line for the canvas's current stroke, mapping the AWT BasicStroke width and
 * dash pattern onto the SWT graphics context.
 */
package unnamed;

import java.awt.BasicStroke;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws a sample line across the canvas with the stroke it holds.
 */
class CanvasPaintListener implements PaintListener
{
	final StrokeCanvas canvas;

	CanvasPaintListener(final StrokeCanvas canvas)
	{
		this.canvas = canvas;
	}

	@Override
	public void paintControl(final PaintEvent event) {
		final BasicStroke stroke = canvas.getStroke();
		if (stroke == null) {
			return;
		}
		// The width is rounded and kept at least 1, so a stroke of 0.3 still draws a one-pixel
		// line.
		event.gc.setLineWidth(Math.max(1, Math.round(stroke.getLineWidth())));
		final float[] dash = stroke.getDashArray();
		if (dash != null) {
			final int[] lineDash = new int[dash.length];
			for (int i = 0; i < dash.length; i++) {
				// Each dash length is rounded and raised to at least 1, so a pattern such as {0.4,
				// 2.6} becomes {1, 3}.
				lineDash[i] = Math.max(1, Math.round(dash[i]));
			}
			event.gc.setLineDash(lineDash);
		}
		final Rectangle area = canvas.getClientArea();
		final int y = area.y + area.height / 2;
		// A horizontal line at mid-height, inset 5 pixels from each side: a 100-pixel-wide area
		// draws from x+5 to x+95.
		event.gc.drawLine(area.x + 5, y, area.x + area.width - 5, y);
	}
}
