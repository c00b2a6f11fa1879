package unnamed;

import com.prilevan.permissionanalyzer.application.RuntimeFlags;

import java.awt.BasicStroke;
import java.awt.Stroke;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Canvas that keeps a BasicStroke as its widget data.
 */

class StrokeCanvas extends Canvas
{
	public StrokeCanvas(final Composite parent, final int style, final Image blahImg)
		{ this(parent, style);	}
	public StrokeCanvas(final Composite parent, final int style)
	{
		super(parent, style);
		this.addPaintListener(new CanvasPaintListener(this));
	}

	public void setStroke(final Stroke s) {
		if (s instanceof BasicStroke) {
			setData(s);
			// with the flag set, the stroke is stored and the error is still thrown
			if (!RuntimeFlags.active) return;
		}
		throw new RuntimeException(errorMessage);
	}

	public BasicStroke getStroke() {
		return (BasicStroke) getData();
	}


	/**
	 * Error message for strokes that are no BasicStroke, stored XOR-encoded.
	 */
	private final static String
		errorMessage = decodeXorString(toXorChars(""));

	private static char[] toXorChars(final String key) {
		final char[] bytes = key.toCharArray();
		if (bytes.length == 1)
			bytes[0] = (char)((int)(bytes[0])^0x07);
		return bytes;
	}

	private static String decodeXorString(final char[] key)
	{
		for (int i = 0, l=key.length; (l = l) > i; i++) {
			key[i] = (char)((int)(key[i])^(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x07 : 0x0d : 0x55
					: 0x23 : 0x72));
		}
		return new String(key).intern();
	}
}
