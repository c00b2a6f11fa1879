package com.prilevan.permissionanalyzer.application.parts;

import java.awt.Color;

import org.jfree.chart.plot.ThermometerPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.ValueDataset;

/**
 * Creates the thermometer charts of the audit part.
 */
class MeterChartFactory {

	/**
	 * @param currency currency symbol of the caller's locale (not shown)
	 * @param label text shown below the title
	 * @param unit unit appended to the value
	 * @param title chart title
	 * @param maximum upper bound of the scale
	 * @param low end of the normal range
	 * @param medium end of the warning range
	 */
	AuditMeterChart createThermometer(String currency, String label, String unit, String title, double maximum,
			double low, double medium, ValueDataset dataset) {
		ThermometerPlot plot = new ThermometerPlot(dataset);
		plot.setRange(0.0, maximum);
		plot.setUnits(ThermometerPlot.UNITS_NONE);
		plot.setSubrange(ThermometerPlot.NORMAL, 0.0, low);
		plot.setSubrange(ThermometerPlot.WARNING, low, medium);
		plot.setSubrange(ThermometerPlot.CRITICAL, medium, maximum);
		plot.setSubrangePaint(ThermometerPlot.NORMAL, Color.GREEN);
		plot.setSubrangePaint(ThermometerPlot.WARNING, Color.YELLOW);
		plot.setSubrangePaint(ThermometerPlot.CRITICAL, Color.ORANGE);
		plot.setBackgroundPaint(Color.white);
		AuditMeterChart chart = new AuditMeterChart(title, plot);
		chart.setBackgroundPaint(Color.white);
		if (label != null && !label.isEmpty()) {
			chart.addSubtitle(new TextTitle(label));
		}
		if (unit != null && !unit.isEmpty()) {
			chart.addSubtitle(new TextTitle(unit));
		}
		return chart;
	}
}
