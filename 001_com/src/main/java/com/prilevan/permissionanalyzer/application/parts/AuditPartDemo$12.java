/*
 * Draws a dial gauge for one value in a given composite, as a Runnable for the SWT display thread.
 * run hides and excludes the composite's first child and scales a small value up by a power of
 * ten. It builds a DialPlot with a frame, background, subtitle annotation, numeric readout, one
 * scale from 0 to max and a cap. Three coloured bands mark 0 to low in green, low to middle in
 * orange and middle to max in red. A yellow pointer is added before the chart goes into a
 * ChartComposite.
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

import org.jfree.chart.swt.ChartComposite;

class AuditPartDemo$12 implements Runnable {
	final AuditPartDemo this$0;
	private final Composite val$chartComposite;
	private final double val$value;
	private final String val$subtitle;
	private final double val$max;
	private final String val$title;
	private final double val$middle;
	private final double val$low;
	private static final String valueSuffix;

	AuditPartDemo$12(final AuditPartDemo demo, final Composite chartComposite, final double value, final String subtitle,
							final double max, final String title, final double middle, final double low) {
		this$0 = demo;
		val$chartComposite = chartComposite;
		val$value = value;
		val$subtitle = subtitle;
		val$max = max;
		val$title = title;
		val$middle = middle;
		val$low = low;
	}

	/**
	 * Assumes a first child with GridData layout data exists in the composite, as the other chart
	 * Runnables do.
	 */
	@Override
	public void run() {
		(val$chartComposite.getChildren())[0].setVisible(false);
		((GridData) (val$chartComposite.getChildren())[0].getLayoutData()).exclude = true;
		// Count the leading '0' and '.' characters to scale small values up
		double leadingZeros = 0.0;
		String s = String.valueOf(val$value);
		// Counts leading '0' and '.' characters of the decimal text. For example, 0.05 prints as
		// "0.05", which gives 3 (for '0', '.', '0'), and 5.0 gives 0. A value printed in
		// scientific form such as 1.0E-4 starts with '1' and is not scaled.
		for (int i = 0; i < s.length() && (s.charAt(i) == '0' || s.charAt(i) == '.'); i++) {
			++leadingZeros;
		}
		// Continuing the example, 3 gives a factor of 1000, so 0.05 is shown as 50.0, while a
		// count of 0 gives a factor of 1 and leaves the value as it is.
		final double exp = Math.pow(10.0, leadingZeros);
		final DefaultValueDataset dataset = new DefaultValueDataset(val$value * exp);
		String subtitleText = val$subtitle;
		// The subtitle gets valueSuffix and the integer factor appended only when scaling
		// happened, for example 1000 for 0.05.
		if (exp > 1.0) {
			subtitleText = new StringBuilder(String.valueOf(subtitleText)).append(AuditPartDemo$12.valueSuffix)
					.append((int) exp).append("").toString();
		}
		
		DialPlot plot = new DialPlot();
		plot.setDataset(dataset);
		plot.setDialFrame(new StandardDialFrame());
		plot.setBackground(new DialBackground());
		DialTextAnnotation annotation = new DialTextAnnotation(subtitleText);
		annotation.setRadius(0.7);
		plot.addLayer(annotation);
		// Shows the numeric value of dataset 0 as text on the dial.
		DialValueIndicator dvi = new DialValueIndicator(0);
		plot.addLayer(dvi);
		// The scale runs from 0 to max, starts at -120 degrees and spans -300 degrees, with a
		// major tick every 10 units and 4 minor ticks between. max, low and middle are used
		// unscaled even when the value was multiplied by the factor.
		StandardDialScale scale = new StandardDialScale(0.0, val$max, -120.0, -300.0, 10.0, 4);
		scale.setTickRadius(0.88);
		scale.setTickLabelOffset(0.15);
		plot.addScale(0, scale);
		plot.addPointer(new DialPointer.Pin());
		DialCap cap = new DialCap();
		plot.setCap(cap);
		JFreeChart chart = new JFreeChart(val$title, plot);
		// All three bands share radii 0.52 to 0.55, so they form one continuous ring only when 0
		// <= low <= middle <= max.
		StandardDialRange range = new StandardDialRange(val$middle, val$max, Color.red);
		range.setInnerRadius(0.52);
		range.setOuterRadius(0.55);
		plot.addLayer(range);
		StandardDialRange range2 = new StandardDialRange(val$low, val$middle, Color.orange);
		range2.setInnerRadius(0.52);
		range2.setOuterRadius(0.55);
		plot.addLayer(range2);
		StandardDialRange range3 = new StandardDialRange(0.0, val$low, Color.green);
		range3.setInnerRadius(0.52);
		range3.setOuterRadius(0.55);
		plot.addLayer(range3);
		chart.setBackgroundPaint(AuditPartDemo.backgroundColor);
		// Targets the pointer for dataset 0 before the yellow Pointer is added for the same value.
		plot.removePointer(0);
		DialPointer.Pointer pointer = new DialPointer.Pointer();
		pointer.setFillPaint(Color.yellow);
		plot.addPointer(pointer);
		(new ChartComposite(val$chartComposite, SWT.NONE, chart, true)).setLayoutData(new GridData(GridData.FILL_BOTH));
		val$chartComposite.layout();
	}

	static {
		final char[] charArray = "".toCharArray();

		// A one-character input gets this extra XOR before the five-key loop also changes position
		// 0.
		if (charArray.length == 1) {
			charArray[0] ^= '0';
		}
		
		for (int i = 0; i < charArray.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 126;
				break;
			case 1:
				key = 54;
				break;
			case 2:
				key = 119;
				break;
			case 3:
				key = 26;
				break;
			default:
				key = 48;
				break;
			}
			charArray[i] = (char) (charArray[i] ^ key);
		}
		// Interned so that equal strings share one instance.
		valueSuffix = new String(charArray).intern();
	}
}
