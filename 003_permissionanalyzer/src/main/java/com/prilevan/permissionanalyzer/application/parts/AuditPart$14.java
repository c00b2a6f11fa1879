/*
 * Runnable that swaps the first child of a chart composite for a pie chart of a PieDataset. It
 * hides that child and excludes it from the grid layout. It then styles a JFreeChart pie plot,
 * wraps it in a ChartComposite added as a new child, and lays out the parent again. Because it
 * creates SWT widgets, it has to run on the UI thread.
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

import unnamed.ChartComposite;

class AuditPart$14 implements Runnable {
	private final Composite chartComposite;
	private final String title;
	private final PieDataset dataset;
	/**
	 * Index 0 is the no-data message, index 2 the section label format, and index 1 the percent
	 * pattern.
	 */
	private static final String[] labels = {
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		xorDecode(toCharBuffer("")),
		
	};
	final AuditPart this$0;
	AuditPart$14(AuditPart p0, Composite p1, String p2, PieDataset p3)
	{
		this.this$0 = p0;
		this.chartComposite = p1;
		this.title = p2;
		this.dataset = p3;
	}
	@Override
	public void run() {
		// Setting exclude as well as hiding makes GridLayout give the old child no space. This
		// requires at least one child whose layout data is a GridData; otherwise the index or the
		// cast throws.
		chartComposite.getChildren()[0].setVisible(false);
		((GridData)chartComposite.getChildren()[0].getLayoutData()).exclude = true;
		JFreeChart chart = ChartFactory.createPieChart(title, dataset, true, true, false);
		chart.setBackgroundPaint(AuditPart.backgroundColor);
		PiePlot plot = (PiePlot) chart.getPlot();
		// Slices start at 270 degrees. With setCircular(false) the pie may stretch to fill a
		// non-square area, and a zero background alpha lets the chart background show through.
		plot.setStartAngle(270);
		plot.setForegroundAlpha(0.7f);
		plot.setSectionOutlinesVisible(false);
		plot.setLabelPadding(new RectangleInsets(5, 5, 5, 5));
		plot.setNoDataMessage(labels[0]);
		plot.setCircular(false);
		plot.setLabelGap(0.02D);
		plot.setBackgroundAlpha(0.0f);
		plot.setOutlineVisible(false);
		// Section labels follow the pattern in labels[2], and percentages are formatted with
		// labels[1].
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator(labels[2], new DecimalFormat(""), new DecimalFormat(labels[1])));
		// The chart is added as a new child after the hidden one. layout() is needed so the new
		// child gets a size and is drawn.
		ChartComposite cc = new ChartComposite(chartComposite, SWT.NONE, chart, true);
		cc.setLayoutData(new GridData(GridData.FILL_BOTH));
		chartComposite.layout();
	}

	private static char[] toCharBuffer(java.lang.String sourceStringValue) {
		char[] cryptChars = sourceStringValue.toCharArray();
		if (cryptChars.length == 1) {
			cryptChars[0] ^= 0x28;
		}
		return cryptChars;
	}

	private static java.lang.String xorDecode(char[] chars) {
		for (int index = 0, length = chars.length; index < length; index++) {
			chars[index] ^= switch (index % 5) {
			case 0 -> 0x0b;
			case 1 -> 0x57;
			case 2 -> 0x34;
			case 3 -> 0x73;
			default -> 0x28;
			};
		}
		return new String(chars).intern();
	}
}
