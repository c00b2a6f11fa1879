/*
 * Builds a pie chart from a dataset and title and places it in a given composite, as a Runnable
 * whose SWT calls must run on the display thread. run hides the composite's first child and
 * removes it from the grid layout, then creates the chart with legend and tooltips. It styles the
 * plot, adds a ChartComposite that fills the cell and lays the composite out again. The label
 * pattern, percent pattern and no-data message come from a static array built once at class load
 * by the two helpers below.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.RectangleInsets;

import org.jfree.chart.swt.ChartComposite;

class AuditPartDemo$10 implements Runnable {
	final AuditPartDemo this$0;
	private final Composite val$chartComposite;
	private final String val$title;
	private final PieDataset val$dataset;
	private static final String[] pieFormats;

	AuditPartDemo$10(final AuditPartDemo demo, final Composite chartComposite, final String title, final PieDataset dataset) {
		this$0 = demo;
		val$chartComposite = chartComposite;
		val$title = title;
		val$dataset = dataset;
	}

	/**
	 * Assumes the composite already has at least one child and that its layout data is a GridData;
	 * otherwise the index or the cast throws before any chart is built.
	 */
	@Override
	public void run() {
		(val$chartComposite.getChildren())[0].setVisible(false);
		((GridData) (val$chartComposite.getChildren())[0].getLayoutData()).exclude = true;
		JFreeChart fp = ChartFactory.createPieChart(val$title, val$dataset, true, true,
				false);
		fp.setBackgroundPaint(AuditPartDemo.backgroundColor);
		PiePlot plot = (PiePlot) fp.getPlot();
		// JFreeChart measures this angle in degrees with 90 at the top, so 270 starts the first
		// section at the bottom.
		plot.setStartAngle(270.0);
		plot.setForegroundAlpha(0.7f);
		plot.setSectionOutlinesVisible(false);
		plot.setLabelPadding(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
		// pieFormats[2] is drawn in place of the pie when the dataset has no values to show.
		plot.setNoDataMessage(pieFormats[2]);
		plot.setCircular(false);
		plot.setLabelGap(0.02);
		plot.setBackgroundAlpha(0.0f);
		plot.setOutlineVisible(false);
		// StandardPieSectionLabelGenerator fills the pattern in pieFormats[1] with each section's
		// key, its value (using the first DecimalFormat) and its percentage (using the pattern in
		// pieFormats[0]).
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator(pieFormats[1], new DecimalFormat(""), new DecimalFormat(pieFormats[0])));
		(new ChartComposite(val$chartComposite, SWT.NONE, fp, true)).setLayoutData(new GridData(GridData.FILL_BOTH));
		// Recomputes the grid so the excluded first child gives up its space and the new chart
		// fills the cell.
		val$chartComposite.layout();
	}

	static {
		// Array order is fixed by how run reads it: index 0 is the percent pattern, 1 the label
		// pattern and 2 the no-data message.
		final String[] tempArray = { xorString(xorChars("")),
									xorString(xorChars("")),
									xorString(xorChars("")) };
		
		pieFormats = tempArray;
	}

	/**
	 * Only a one-character input gets this extra XOR, and xorString XORs it again, so that single
	 * character is changed twice at position 0.
	 */
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0xd;
		}
		return chars;
	}

	// Decodes the string by XOR with a five-value repeating key
	private static String xorString(char[] chars) {
		// The key repeats every five characters, so the key for position i is picked by i % 5. The
		// result is interned, so equal results share one String instance.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 125;
				break;
			case 1:
				key = 44;
				break;
			case 2:
				key = 91;
				break;
			case 3:
				key = 60;
				break;
			default:
				key = 13;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
