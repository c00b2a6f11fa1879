/*
 * Thin wrappers over the project's chart classes: the pie chart drops its legend on request, and
 * the bar chart turns a boolean into a plot orientation.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.charts.BarChart;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;

/**
 * Builds the pie and bar charts of the audit part in the dashboard's style.
 */
class AuditChartFactory {

	static JFreeChart createPieChart(String title, PieDataset dataset, boolean legend, boolean tooltips, boolean urls) {
		JFreeChart chart = com.prilevan.permissionanalyzer.data.charts.PieChart.createChart(title, dataset);
		// The legend is removed after creation, so the chart class's default legend stays unless
		// legend is false.
		if (!legend) {
			chart.removeLegend();
		}
		return chart;
	}

	static JFreeChart createBarChart(String title, String categoryLabel, String valueLabel, CategoryDataset dataset,
			boolean vertical, boolean tooltips, boolean urls, boolean legend) {
		// Vertical true gives VERTICAL and false gives HORIZONTAL; BarChart takes legend before
		// tooltips and urls, unlike this method's parameter order.
		return BarChart.createChart(title, categoryLabel, valueLabel, dataset,
				vertical ? PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL, legend, tooltips, urls);
	}
}
