package com.prilevan.permissionanalyzer.application.parts;

import java.awt.Color;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.data.general.DefaultValueDataset;

import unnamed.ChartComposite;

/**
 * Runnable to generate a dial chart. 
 */
class AuditPart$16 implements Runnable {
	final AuditPart this$0;
	/** parent for the chart */
	private final Composite chartComposite;
	/** Title for the chart. */
	private final String title;
	/** The current data value */
	private final double value;
	/** dial subtitle */
	private final String subtitle;
	/** dial max */
	private final double max;
	/** dial low break */
	private final double low;
	/** dial middle break */
	private final double middle;
	
	private static final String titleSuffix = decode(toChars(""));

	/**
	 * Constructor
	 */
	AuditPart$16(AuditPart this$0, Composite chartComposite, double value, String subtitle, double max, String title, double middle, double low) {
		this.this$0 = this$0;
		this.chartComposite = chartComposite;
		this.value = value;
		this.subtitle = subtitle;
		this.max = max;
		this.title = title;
		this.middle = middle;
		this.low = low;
	}

	@Override
	public void run() {
		// Hide the first child of the chart composite
		chartComposite.getChildren()[0].setVisible(false);
		((GridData) chartComposite.getChildren()[0].getLayoutData()).exclude = true;

		// Set up the Dial dataset
		// The value is scaled up by a power of ten for each leading '0' or '.'
		// character of its text form.
		double orderOfMag = 0;
		boolean cont = true;
		String valStr = String.valueOf(value);
		int x = 0;
		while (cont && x < valStr.length()) {
			if (valStr.charAt(x) == '0' || valStr.charAt(x) == '.')
				orderOfMag++;
			else
				cont = false;
			x++;
		}
		orderOfMag = Math.pow(10, orderOfMag);
		DefaultValueDataset percent = new DefaultValueDataset(value * orderOfMag);

		// Add the scale to the subtitle if the value was scaled
		String mySubtitle = subtitle;
		if (orderOfMag > 1.0) {
			mySubtitle += titleSuffix + (int) orderOfMag + ""; // "scale" value
		}
		// Instance of a dial plot
		DialPlot plot = new DialPlot();
		plot.setDataset(percent);
		plot.setDialFrame(new StandardDialFrame());
		plot.setBackground(new DialBackground());
		DialTextAnnotation annotation1 = new DialTextAnnotation(mySubtitle);
		annotation1.setRadius(0.7);
		plot.addLayer(annotation1);
		plot.addLayer(new DialValueIndicator(0));
		StandardDialScale scale = new StandardDialScale(0, max, -120, -300, 10.0, 4);
		scale.setTickRadius(0.88);
		scale.setTickLabelOffset(0.15);
		plot.addScale(0, scale);
		plot.addPointer(new DialPointer.Pin());
		plot.setCap(new DialCap());

		// Instance of a DialPlot based chart
		JFreeChart chart = new JFreeChart(title, plot);

		// Add the red range
		StandardDialRange range1 = new StandardDialRange(middle, max, Color.red);
		range1.setInnerRadius(0.52);
		range1.setOuterRadius(0.55);
		plot.addLayer(range1);

		// Add the orange range
		StandardDialRange range2 = new StandardDialRange(low, middle, Color.orange);
		range2.setInnerRadius(0.52);
		range2.setOuterRadius(0.55);
		plot.addLayer(range2);

		// Add the green range
		StandardDialRange range3 = new StandardDialRange(0, low, Color.green);
		range3.setInnerRadius(0.52);
		range3.setOuterRadius(0.55);
		plot.addLayer(range3);

		chart.setBackgroundPaint(AuditPart.background);
		// Replace the pin with a yellow pointer
		plot.removePointer(0);
		DialPointer.Pointer pointer2 = new DialPointer.Pointer();
		pointer2.setFillPaint(Color.yellow);
		plot.addPointer(pointer2);

		// Create the actual chart composite
		new ChartComposite(chartComposite, SWT.NONE, chart, true).setLayoutData(new GridData(GridData.FILL_BOTH));

		// Lay out the composite again
		this.chartComposite.layout();

	}

	/** Converts an encoded string to its characters. */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4b;
		}
		return chars;
	}

	/** Decodes the characters with a repeating five-value XOR key. */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 43;
				break;
			case 1:
				key = 110;
				break;
			case 2:
				key = 115;
				break;
			case 3:
				key = 59;
				break;
			default:
				key = 75;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
