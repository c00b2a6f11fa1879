/*
 * Renders a vertical 3D bar chart for a category dataset into a given composite, as a Runnable for
 * the SWT display thread. run hides the composite's first child and excludes it from the layout,
 * then builds the chart with legend and tooltips. It gives the plot a faint blue background, can
 * tilt the category labels, and adds a ChartComposite that fills the cell. The no-data message is
 * computed once in the static initializer by a five-key XOR loop.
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

import org.jfree.chart.swt.ChartComposite;

class AuditPartDemo$11 implements Runnable {
	final AuditPartDemo this$0;
	private final Composite val$chartComposite;
	private final String val$title;
	private final String val$xLabel;
	private final String val$yLabel;
	private final CategoryDataset val$dataset;
	private final boolean val$rotateLabels;
	private static final String noDataMessage;

	AuditPartDemo$11(final AuditPartDemo demo, final Composite chartComposite, final String title, final String xLabel,
							final String yLabel, final CategoryDataset dataset, final boolean rotateLabels) {
		this$0 = demo;
		val$chartComposite = chartComposite;
		val$title = title;
		val$xLabel = xLabel;
		val$yLabel = yLabel;
		val$dataset = dataset;
		val$rotateLabels = rotateLabels;
	}

	/**
	 * Needs the composite's first child to exist and to carry GridData layout data, the same rule
	 * the pie chart Runnable follows.
	 */
	@Override
	public void run() {
		(val$chartComposite.getChildren())[0].setVisible(false);
		((GridData) (val$chartComposite.getChildren())[0].getLayoutData()).exclude = true;
		final JFreeChart fp = ChartFactory.createBarChart3D(val$title, val$xLabel, val$yLabel, val$dataset,
				PlotOrientation.VERTICAL, true, true, false);
		fp.setBackgroundPaint(AuditPartDemo.backgroundColor);
		fp.setBackgroundImageAlpha(0.0f);
		final CategoryPlot plot = (CategoryPlot) fp.getPlot();
		plot.setForegroundAlpha(0.75f);
		plot.setNoDataMessage(AuditPartDemo$11.noDataMessage);
		// Blue at alpha 0.1 gives only a light tint behind the bars, not a solid fill.
		plot.setBackgroundPaint(Color.BLUE);
		plot.setBackgroundAlpha(0.1f);
		plot.setOutlineVisible(false);
		// UP_45 tilts the category labels 45 degrees so long names still fit under narrow bars.
		if (val$rotateLabels) {
			fp.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		}
		(new ChartComposite(val$chartComposite, SWT.NONE, fp, true)).setLayoutData(new GridData(GridData.FILL_BOTH));
		// Lays the composite out again so the new chart takes the space freed by the excluded
		// first child.
		val$chartComposite.layout();
	}

	static {
		final char[] charArray = "".toCharArray();

		// A one-character input is XORed here and again at position 0 in the loop below.
		if (charArray.length == 1) {
			charArray[0] ^= '\u0073';
		}
		
		// The key cycles every five characters and is chosen by i % 5.
		for (int i = 0; i < charArray.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 118;
				break;
			case 1:
				key = 100;
				break;
			case 2:
				key = 91;
				break;
			case 3:
				key = 1;
				break;
			default:
				key = 115;
				break;
			}
			
			charArray[i] = (char) (charArray[i] ^ key);
		}
		
		// Interned so that equal strings share one instance.
		noDataMessage = new String(charArray).intern();
	}
}
