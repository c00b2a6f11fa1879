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

/**
 * Runnable to generate pie charts.
 */
class AuditPart$14 implements Runnable {
	final AuditPart this$0;
	/** parent for the chart composite */
	private final Composite chartComposite;
	/** Title for the chart. */
	private final String title;
	/** Data to put on the chart. */
	private final PieDataset dataSet;

	private static final String[] paramString = {
			decode(toChars("")), decode(toChars("")), decode(toChars("")) };

	/**
	 * Constructor
	 */
	AuditPart$14(AuditPart this$0, Composite chartComposite, String title, PieDataset dataSet) {
		this.this$0 = this$0;
		this.chartComposite = chartComposite;
		this.title = title;
		this.dataSet = dataSet;
	}

	@Override
	public void run() {
		// Hide the first child of the chart composite
		chartComposite.getChildren()[0].setVisible(false);
		((GridData) chartComposite.getChildren()[0].getLayoutData()).exclude = true;

		// Create the chart
		JFreeChart chart = ChartFactory.createPieChart(title, // chart title
				dataSet, // data
				true, // include legend
				true, false);
		// Set the chart background color
		chart.setBackgroundPaint(AuditPart.background);

		// Configure the chart further
		PiePlot chartPlot = (PiePlot) chart.getPlot();
		chartPlot.setStartAngle(270.0);
		chartPlot.setForegroundAlpha(0.7f);
		chartPlot.setSectionOutlinesVisible(false);
		chartPlot.setLabelPadding(new RectangleInsets(5, 5, 5, 5));
		chartPlot.setNoDataMessage(paramString[2]);
		chartPlot.setCircular(false);
		chartPlot.setLabelGap(0.02);
		chartPlot.setBackgroundAlpha(0f);
		chartPlot.setOutlineVisible(false);
		chartPlot.setLabelGenerator(new StandardPieSectionLabelGenerator(paramString[0], new DecimalFormat(""),
				new DecimalFormat(paramString[1])));

		// Create the actual chart composite
		new ChartComposite(chartComposite, SWT.NONE, chart, true).setLayoutData(new GridData(GridData.FILL_BOTH));

		// Lay out the composite again
		this.chartComposite.layout();

	}

	/** Converts an encoded string to its characters. */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x50;
		}
		return chars;
	}

	/** Decodes the characters with a repeating five-value XOR key. */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 123;
				break;
			case 1:
				key = 109;
				break;
			case 2:
				key = 81;
				break;
			case 3:
				key = 47;
				break;
			default:
				key = 80;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
