package com.prilevan.permissionanalyzer.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.data.charts.BarChart;
import com.prilevan.permissionanalyzer.data.charts.GaugeChart;
import com.prilevan.permissionanalyzer.data.charts.PieChart;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.awt.image.BufferedImage;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.junit.jupiter.api.Test;

/** The dashboard charts draw the data they are given. */
class AuditChartsTest {

	@Test
	void pieAndBarChartsAreDrawnInTheirComposites() {
		Shell shell = new Shell(UiDriver.display());
		try {
			shell.setLayout(new GridLayout(2, true));
			shell.setSize(900, 500);
			DefaultPieDataset owners = new DefaultPieDataset();
			owners.setValue("Administrators", 12);
			owners.setValue("Users", 30);
			DefaultCategoryDataset depth = new DefaultCategoryDataset();
			depth.addValue(4, "Folders", "1");
			depth.addValue(9, "Folders", "2");
			PieChart pie = new PieChart(shell, "Owners", owners);
			BarChart bar = new BarChart(shell, "Folders per level", "Level", "Folders", depth, false);
			shell.layout();
			shell.open();
			pie.redraw();
			bar.redraw();
			UiDriver.settle(500);

			assertEquals(30, ((PiePlot) pie.getChart().getPlot()).getDataset().getValue("Users").intValue());
			assertEquals(9, ((CategoryPlot) bar.getChart().getPlot()).getDataset().getValue("Folders", "2").intValue());
			assertTrue(pie.getChartRenderingInfo().getPlotInfo().getDataArea().getWidth() > 0, "pie not drawn");
			assertTrue(bar.getChartRenderingInfo().getPlotInfo().getDataArea().getWidth() > 0, "bar not drawn");
		} finally {
			shell.dispose();
		}
	}

	@Test
	void gaugeShowsTheRatioWithinItsRanges() {
		GaugeChart gauge = new GaugeChart("Users with direct permissions", "%", 42.0, 0, 100, 30, 70);
		DialPlot plot = (DialPlot) gauge.getChart().getPlot();
		assertEquals(42.0, plot.getDataset().getValue().doubleValue());
		BufferedImage image = gauge.getChart().createBufferedImage(300, 300);
		assertEquals(300, image.getWidth());
	}
}
