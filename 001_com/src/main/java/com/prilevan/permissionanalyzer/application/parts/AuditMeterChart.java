package com.prilevan.permissionanalyzer.application.parts;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.ThermometerPlot;

/**
 * Thermometer chart of the audit part, showing a ratio against its warning and critical ranges.
 */
class AuditMeterChart extends JFreeChart {

	private static final long serialVersionUID = 1L;

	AuditMeterChart(String title, ThermometerPlot plot) {
		super(title, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
	}
}
