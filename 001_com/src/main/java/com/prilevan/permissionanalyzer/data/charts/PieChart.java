/*
 * Builds the audit dashboard's pie chart in an SWT ChartComposite that fills its grid cell, with a
 * legend and tooltips. It also holds the plot background that the bar and gauge charts share.
 */
package com.prilevan.permissionanalyzer.data.charts;

import java.awt.Color;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.swt.ChartComposite;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.RectangleInsets;

/**
 * Pie chart of the audit dashboard, drawn in its own SWT composite.
 */
public class PieChart extends ChartComposite {

	/**
	 * The light grey plot background that all three dashboard charts use.
	 */
	static final Color PLOT_BACKGROUND = new Color(249, 249, 249);

	public PieChart(Composite parent, String title, PieDataset dataset) {
		super(parent, SWT.NONE, createChart(title, dataset), true);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setBackground(parent.getBackground());
	}

	public static JFreeChart createChart(String title, PieDataset dataset) {
		JFreeChart chart = ChartFactory.createPieChart(title, dataset, true, true, false);
		chart.setBackgroundPaint(Color.white);
		PiePlot plot = (PiePlot) chart.getPlot();
		// In JFreeChart, 90 degrees is 12 o'clock, so 270 starts the first section at 6 o'clock.
		plot.setStartAngle(270.0);
		plot.setForegroundAlpha(0.7f);
		plot.setSectionOutlinesVisible(false);
		plot.setLabelPadding(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
		// Non-circular lets the pie stretch into an ellipse to fill the plot area, instead of
		// staying round with empty margins.
		plot.setCircular(false);
		plot.setLabelGap(0.02);
		plot.setBackgroundPaint(PLOT_BACKGROUND);
		plot.setOutlineVisible(false);
		return chart;
	}
}
