/*
 * Builds the audit dashboard's bar chart with JFreeChart and places it in an SWT ChartComposite
 * that fills its grid cell. createChart can also be used alone to get the styled chart for any
 * orientation.
 */
package com.prilevan.permissionanalyzer.data.charts;

import java.awt.Color;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.swt.ChartComposite;
import org.jfree.data.category.CategoryDataset;

/**
 * Bar chart of the audit dashboard, drawn in its own SWT composite.
 */
public class BarChart extends ChartComposite {

	public BarChart(Composite parent, String title, String categoryLabel, String valueLabel, CategoryDataset dataset,
			boolean legend) {
		// Always vertical, with tooltips on and URLs off; the final true asks the composite to
		// draw through an off-screen buffer.
		super(parent, SWT.NONE, createChart(title, categoryLabel, valueLabel, dataset, PlotOrientation.VERTICAL, legend, true,
				false), true);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setBackground(parent.getBackground());
	}

	public static JFreeChart createChart(String title, String categoryLabel, String valueLabel, CategoryDataset dataset,
			PlotOrientation orientation, boolean legend, boolean tooltips, boolean urls) {
		JFreeChart chart = ChartFactory.createBarChart(title, categoryLabel, valueLabel, dataset, orientation, legend,
				tooltips, urls);
		chart.setBackgroundPaint(Color.white);
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaint(PieChart.PLOT_BACKGROUND);
		// Category labels are turned 45 degrees only above 10 columns: 12 categories are rotated,
		// 10 stay level. A null dataset skips the rotation.
		if (dataset != null && dataset.getColumnCount() > 10) {
			plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		}
		((NumberAxis) plot.getRangeAxis()).setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		return chart;
	}
}
