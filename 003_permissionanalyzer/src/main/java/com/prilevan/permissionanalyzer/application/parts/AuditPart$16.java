/*
 * Runnable that swaps the first child of a chart composite for a dial gauge. The gauge shows one
 * value on a scale from 0 to max, with green, orange and red bands split at low and middle. Small
 * fractional values are multiplied by a power of ten before display, and the multiplier is
 * appended to the subtitle. The chart is wrapped in a ChartComposite added as a new child, and the
 * parent is laid out again on the UI thread.
 */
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

class AuditPart$16 implements Runnable {
	private final Composite chartComposite;
	/**
	 * The value to show; it may be scaled up before it goes into the dataset.
	 */
	private final double value;
	private final String subtitle;
	/**
	 * max ends both the dial scale and the red band; low and middle are the band boundaries.
	 */
	private final double max;
	private final String title;
	private final double middle;
	private final double low;
	/**
	 * Text placed between the subtitle and the multiplier when a value is scaled up.
	 */
	private static final String scaleSuffix = xorDecode(toCharBuffer(""));
	final AuditPart this$0;
	AuditPart$16(AuditPart p0, Composite p1, double p2, String p3, double p4, String p5, double p6, double p7)
	{
		this.this$0 = p0;
		this.chartComposite = p1;
		this.value = p2;
		this.subtitle = p3;
		this.max = p4;
		this.title = p5;
		this.middle = p6;
		this.low = p7;
	}
	@Override
	public void run() {
		// Hides the old first child and drops it from GridLayout, so the gauge gets all the space.
		chartComposite.getChildren()[0].setVisible(false);
		((GridData)chartComposite.getChildren()[0].getLayoutData()).exclude = true;

		// count leading '0' and '.' characters to scale small values up
		double scale = 0;
		// Counts every leading '0' and '.'. For example, 0.05 prints as "0.05", giving a count of
		// 3, a scale of 1000 and a shown value of 50. A value of 5.0 counts 0, so the scale is 1.
		String valueStr = String.valueOf(value);
		// Values under 0.001 print in E notation, such as "1.0E-4", and negatives start with '-'.
		// Neither starts with '0' or '.', so both stay unscaled.
		for (int i = 0; i < valueStr.length() && (valueStr.charAt(i) == '0' || valueStr.charAt(i) == '.'); i++) {
			scale++;
		}
		
		scale = Math.pow(10, scale);
				
		DefaultValueDataset dataset = new DefaultValueDataset(value*scale);
		String title1 = subtitle;
		// A suffix is added only when scaling happened, so with a scale of 1000 the subtitle gets
		// the suffix text plus "1000".
		if(scale > 1) {
			title1 += scaleSuffix + ((int)scale) + "";
		}
		DialPlot dialPlot1 = new DialPlot();
		dialPlot1.setDataset(dataset);
		dialPlot1.setDialFrame(new StandardDialFrame());
		dialPlot1.setBackground(new DialBackground());
		DialTextAnnotation text = new DialTextAnnotation(title1);
		text.setRadius(0.7D);
		dialPlot1.addLayer(text);
		dialPlot1.addLayer(new DialValueIndicator(0));
		// Scale from 0 to max, starting at -120 degrees and sweeping -300 degrees, with a major
		// tick every 10 units and 4 minor ticks between.
		StandardDialScale scale1 = new StandardDialScale(0, max, -120, -300, 10, 4);
		scale1.setTickRadius(0.88D);
		scale1.setTickLabelOffset(0.15D);
		dialPlot1.addScale(0, scale1);
		dialPlot1.addPointer(new DialPointer.Pin());
		dialPlot1.setCap(new DialCap());
		JFreeChart chart = new JFreeChart(title, dialPlot1);
		
		// The three bands share one thin ring, from radius 0.52 to 0.55. They match the intended
		// zones only when 0 <= low <= middle <= max.
		StandardDialRange range1 = new StandardDialRange(middle,max, Color.red);
		range1.setInnerRadius(0.52D);
		range1.setOuterRadius(0.55D);
		dialPlot1.addLayer(range1);

		StandardDialRange range2 = new StandardDialRange(low, middle, Color.orange);
		range2.setInnerRadius(0.52D);
		range2.setOuterRadius(0.55D);
		dialPlot1.addLayer(range2);

		StandardDialRange range3 = new StandardDialRange(0,low, Color.green);
		range3.setInnerRadius(0.52D);
		range3.setOuterRadius(0.55D);
		dialPlot1.addLayer(range3);
		
		chart.setBackgroundPaint(AuditPart.backgroundColor);
		
		// Removes the pin pointer added earlier at index 0 and replaces it with a yellow-filled
		// pointer.
		dialPlot1.removePointer(0);
		DialPointer.Pointer pointer = new DialPointer.Pointer();
		pointer.setFillPaint(Color.yellow);
		dialPlot1.addPointer(pointer);
		// The chart is added as a new child, then layout() sizes it.
		ChartComposite cc = new ChartComposite(chartComposite, SWT.NONE, chart, true);
		cc.setLayoutData(new GridData(GridData.FILL_BOTH));
		chartComposite.layout();
	}

	private static char[] toCharBuffer(java.lang.String sourceStringValue) {
		char[] cryptChars = sourceStringValue.toCharArray();
		if (cryptChars.length == 1) {
			cryptChars[0] ^= 0x54;
		}
		return cryptChars;
	}

	private static java.lang.String xorDecode(char[] chars) {
		for (int index = 0, length = chars.length; index < length; index++) {
			chars[index] ^= switch (index % 5) {
			case 0 -> 0x6c;
			case 1 -> 0x63;
			case 2 -> 0x4e;
			case 3 -> 0x64;
			default -> 0x54;
			};
		}
		return new String(chars).intern();
	}
}
