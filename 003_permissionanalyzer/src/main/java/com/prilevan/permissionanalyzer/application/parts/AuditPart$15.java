/*
 * Runnable that swaps the first child of a chart composite for a vertical 3D bar chart of a
 * CategoryDataset. The title, axis labels and dataset come from the caller, and a flag chooses
 * whether category labels are tilted. It hides the old child and excludes it from the grid layout,
 * then builds and styles the chart. It wraps the chart in a ChartComposite, adds it as a new child
 * and lays out the parent. It creates SWT widgets, so it has to run on the UI thread.
 */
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

class AuditPart$15 implements Runnable {
	private final Composite chartComposite;
	private final String title;
	private final String xLabel;
	private final String yLabel;
	private final CategoryDataset dataset;
	private final boolean rotateLabels;
	/**
	 * Message the plot shows when the dataset has no values.
	 */
	private static final String noDataMessage = xorDecode(toCharBuffer(""));
	final AuditPart this$0;
	AuditPart$15(AuditPart p0, Composite p1, String p2, String p3, String p4, CategoryDataset p5, boolean p6)
	{
		this.this$0 = p0;
		this.chartComposite = p1;
		this.title = p2;
		this.xLabel = p3;
		this.yLabel = p4;
		this.dataset = p5;
		this.rotateLabels = p6;
	}
	@Override
	public void run() {
		// Hidden and excluded from GridLayout, so the new chart takes all the space. This requires
		// the first child to carry GridData layout data.
		chartComposite.getChildren()[0].setVisible(false);
		((GridData)chartComposite.getChildren()[0].getLayoutData()).exclude = true;
		// The three trailing flags turn on the legend and tooltips and leave URLs off.
		JFreeChart chart = ChartFactory.createBarChart3D(title, xLabel, yLabel, dataset, PlotOrientation.VERTICAL, true, true, false);
		chart.setBackgroundPaint(AuditPart.backgroundColor);
		chart.setBackgroundImageAlpha(0.0f);
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setForegroundAlpha(0.75f);
		plot.setNoDataMessage(noDataMessage);
		// A blue background at 10% alpha gives only a faint tint behind the bars.
		plot.setBackgroundPaint(Color.BLUE);
		plot.setBackgroundAlpha(0.1f);
		plot.setOutlineVisible(false);
		// When rotateLabels is set, domain-axis category labels are drawn slanted 45 degrees
		// upward; otherwise JFreeChart's default positions stay.
		if(rotateLabels) {
			chart.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		}
		
		// layout() on the parent is needed after adding the ChartComposite, or the new child is
		// not sized and shown.
		ChartComposite cc = new ChartComposite(chartComposite, SWT.NONE, chart, true);
		cc.setLayoutData(new GridData(GridData.FILL_BOTH));
		chartComposite.layout();
	}

	private static char[] toCharBuffer(java.lang.String sourceStringValue) {
		char[] cryptChars = sourceStringValue.toCharArray();
		if (cryptChars.length == 1) {
			cryptChars[0] ^= 0x75;
		}
		return cryptChars;
	}

	private static java.lang.String xorDecode(char[] chars) {
		for (int index = 0, length = chars.length; index < length; index++) {
			chars[index] ^= switch (index % 5) {
			case 0 -> 0x77;
			case 1 -> 0x08;
			case 2 -> 0x24;
			case 3 -> 0x4f;
			default -> 0x75;
			};
		}
		return new String(chars).intern();
	}
}
