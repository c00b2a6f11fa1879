/*
 * Draws the dashboard charts in SWT shells and drives the audit part through posted keyboard and
 * mouse events. The pie and bar checks read the datasets back from the charts' plots and require a
 * drawn data area of positive width. The gauge is rendered off screen into an image. The part
 * tests open AuditPart and AuditPartDemo through ScanTestSupport.make and act on the first text
 * field and first button, as a user would.
 */
package com.prilevan.permissionanalyzer.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.parts.AuditPart;
import com.prilevan.permissionanalyzer.application.parts.AuditPartDemo;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.charts.BarChart;
import com.prilevan.permissionanalyzer.data.charts.GaugeChart;
import com.prilevan.permissionanalyzer.data.charts.PieChart;
import com.prilevan.permissionanalyzer.scan.ScanTestSupport;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.awt.image.BufferedImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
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
			// Two equal columns give one column per chart, and the fixed size gives both charts
			// room to draw.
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
			// Redrawing and then settling lets the display run its paint events. The rendering
			// info's data area is set when a chart is drawn, and the width checks below rely on
			// it.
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
		// The dial's dataset holds the value passed third, 42. Drawing to a 300 by 300 image needs
		// no shell.
		GaugeChart gauge = new GaugeChart("Users with direct permissions", "%", 42.0, 0, 100, 30, 70);
		DialPlot plot = (DialPlot) gauge.getChart().getPlot();
		assertEquals(42.0, plot.getDataset().getValue().doubleValue());
		BufferedImage image = gauge.getChart().createBufferedImage(300, 300);
		assertEquals(300, image.getWidth());
	}

	/** Posts a key press and release, as a user's keyboard does. */
	private static void press(Display display, int keyCode, char character) {
		// Each keystroke is posted as a down event followed by an up event.
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			Event key = new Event();
			key.type = type;
			key.keyCode = keyCode;
			key.character = character;
			display.post(key);
		}
	}

	@Test
	void cancellingTheFolderChooserKeepsThePath() throws Exception {
		Shell shell = new Shell(UiDriver.display());
		Display display = shell.getDisplay();
		// the folder chooser is the platform's own dialog: Escape, typed as a user does, cancels it
		Runnable escape = new Runnable() {
			public void run() {
				press(display, SWT.ESC, SWT.ESC);
				display.timerExec(300, this);
			}
		};
		try {
			ScanTestSupport.make(AuditPart.class, shell);
			shell.open();
			Text path = UiDriver.all(shell, Text.class).get(0);
			String shown = path.getText();
			// The first Escape comes 500 ms after scheduling. The click returns only once the
			// dialog is closed, and then the field must still show the earlier text.
			display.timerExec(500, escape);
			UiDriver.click(UiDriver.all(shell, Button.class).get(0));
			assertEquals(shown, path.getText());
		} finally {
			// A negative delay cancels the pending run, which stops the Escape loop before the
			// shell is disposed.
			display.timerExec(-1, escape);
			shell.dispose();
		}
	}

	@Test
	void aFolderTypedIntoTheDashboardFilterScopesItsCharts() throws Exception {
		Shell shell = new Shell(UiDriver.display());
		try {
			// make returns the part, so its fileInfo field can be read after the filter is
			// applied.
			AuditPartDemo part = ScanTestSupport.make(AuditPartDemo.class, shell);
			shell.open();
			Text path = UiDriver.all(shell, Text.class).get(0);
			path.setFocus();
			// typed as a user does
			for (char c : "shares".toCharArray()) {
				// A key code of 0 with the character posts plain text keys, so the field fills as
				// if typed.
				press(shell.getDisplay(), 0, c);
			}
			UiDriver.settle(300);
			// The first button applies the typed folder. The part then holds the matched folder,
			// whose slug is the name followed by a slash.
			UiDriver.click(UiDriver.all(shell, Button.class).get(0));
			FileInfo scope = (FileInfo) ScanTestSupport.field(part, "fileInfo");
			// A null scope fails as an assertion comparing null with "shares/", not as a
			// NullPointerException.
			assertEquals("shares/", scope == null ? null : scope.getSlug());
		} finally {
			shell.dispose();
		}
	}
}
