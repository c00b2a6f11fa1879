/*
 * Builds the audit dashboard's dial gauge: one value on a scale from minimum to maximum with three
 * coloured bands. As an AWT ChartPanel, it must be embedded into SWT by the caller.
 */
package com.prilevan.permissionanalyzer.data.charts;

import java.awt.Color;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.data.general.DefaultValueDataset;

/**
 * Gauge (dial) chart of the audit dashboard; an AWT panel that the caller embeds in SWT.
 */
public class GaugeChart extends ChartPanel {

	private static final long serialVersionUID = 1L;

	public GaugeChart(String title, String label, double value, double minimum, double maximum, double low,
			double medium) {
		super(createChart(title, label, value, minimum, maximum, low, medium));
	}

	static JFreeChart createChart(String title, String label, double value, double minimum, double maximum,
			double low, double medium) {
		DialPlot plot = new DialPlot(new DefaultValueDataset(value));
		plot.setDialFrame(new StandardDialFrame());
		// The scale starts at -120 degrees and sweeps 300 degrees clockwise, with a major tick
		// every tenth of the range and 4 minor ticks between majors: 0 to 100 gives major ticks
		// every 10.
		plot.addScale(0, new StandardDialScale(minimum, maximum, -120, -300, (maximum - minimum) / 10, 4));
		// Bands run green from minimum to low, yellow from low to medium, and orange from medium
		// to maximum; for 0–100 with low 50 and medium 80, a value of 65 falls in yellow. The
		// bands assume minimum ≤ low ≤ medium ≤ maximum.
		plot.addLayer(new StandardDialRange(minimum, low, Color.GREEN));
		plot.addLayer(new StandardDialRange(low, medium, Color.YELLOW));
		plot.addLayer(new StandardDialRange(medium, maximum, Color.ORANGE));
		plot.addLayer(new DialTextAnnotation(label));
		plot.addLayer(new DialValueIndicator(0));
		// Layers are drawn in the order added, so the pointer goes last to stay on top of the
		// bands, the label and the value box.
		plot.addLayer(new DialPointer.Pointer());
		plot.setBackgroundPaint(PieChart.PLOT_BACKGROUND);
		JFreeChart chart = new JFreeChart(title, plot);
		chart.setBackgroundPaint(Color.white);
		return chart;
	}
}
