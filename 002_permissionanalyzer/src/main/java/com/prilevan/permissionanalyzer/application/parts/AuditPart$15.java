package com.prilevan.permissionanalyzer.application.parts;

import java.awt.Color;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;

import unnamed.ChartComposite;

/**
 * Runnable to generate 3D bar charts.
 */
class AuditPart$15 implements Runnable {
	final AuditPart this$0;
	/** parent for the chart composite */
	private final Composite chartComposite;
	/** Title for the chart. */
	private final String title;
	/** Label for the X axis. */
	private final String xLabel;
	/** Label for the Y axis. */
	private final String yLabel;
	/** Data to put on the chart. */
	private final CategoryDataset dataSet;
	/** indicates if the labels should be angled or not */
	private final boolean rotateLabels;

	private static final String noDataMessage = decode(toChars(""));

	/**
	 * Constructor
	 */
	AuditPart$15(AuditPart this$0, Composite chartComposite, String title, String xLabel, String yLabel, CategoryDataset dataSet, boolean rotateLabels) {
		this.this$0 = this$0;
		this.chartComposite = chartComposite;
		this.title = title;
		this.xLabel = xLabel;
		this.yLabel = yLabel;
		this.dataSet = dataSet;
		this.rotateLabels = rotateLabels;
	}

	@Override
	public void run() {
		// Hide the first child of the chart composite
		chartComposite.getChildren()[0].setVisible(false);
		((GridData) chartComposite.getChildren()[0].getLayoutData()).exclude = true;

		// Create the chart
		JFreeChart chart = ChartFactory.createBarChart3D(
				title, // chart title
				xLabel, // domain axis label
				yLabel, // range axis label
				dataSet, // data
				PlotOrientation.VERTICAL, // orientation
				true, // include legend
				true, // tooltips
				false // urls
		);
		// Set the chart background color
		chart.setBackgroundPaint(AuditPart.background);
		chart.setBackgroundImageAlpha(0.0f);
		// Set up configuration for plot
		CategoryPlot chartPlot = (CategoryPlot) chart.getPlot();
		chartPlot.setForegroundAlpha(0.75f);
		chartPlot.setNoDataMessage(noDataMessage);
		chartPlot.setBackgroundPaint(Color.BLUE);
		chartPlot.setBackgroundAlpha(0.1f);
		chartPlot.setOutlineVisible(false);

		// Angle the labels on the x axis up 45 degrees
		if (rotateLabels) {
			chart.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		}
		// Create the actual chart composite
		new ChartComposite(chartComposite, SWT.NONE, chart, true).setLayoutData(new GridData(GridData.FILL_BOTH));

		// Lay out the composite again
		this.chartComposite.layout();

	}

	/** Converts an encoded string to its characters. */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x25;
		}
		return chars;
	}

	/** Decodes the characters with a repeating five-value XOR key. */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 48;
				break;
			case 1:
				key = 93;
				break;
			case 2:
				key = 19;
				break;
			case 3:
				key = 26;
				break;
			default:
				key = 37;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
