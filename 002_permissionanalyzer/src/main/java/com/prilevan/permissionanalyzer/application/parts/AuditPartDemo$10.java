/*
 * Builds a pie chart from the given title and dataset and puts it into the chart composite in
 * place of that composite's first child. Because run touches SWT widgets, it has to execute on the
 * display thread. The chart background comes from the shared AuditPartDemo.backgroundColor. The
 * three label strings are built once, at class load, through prepare and then decode.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.RectangleInsets;

import unnamed.E;

class AuditPartDemo$10 implements Runnable {

	final AuditPartDemo						auditPart;
	private final Composite					chartComposite;
	private final String					title;
	private final PieDataset				dataset;
	/**
	 * Section label format, percentage format and no-data message, looked up by index.
	 */
	private static final String[]			pieLabels	= {
		/* 0 */ decode(prepare(""))
		/* 1 */, decode(prepare(""))
		/* 2 */, decode(prepare(""))};

	AuditPartDemo$10(final AuditPartDemo auditPart, final Composite chartComposite, final String title, final PieDataset dataset)
	{
		this.auditPart = auditPart;
		this.chartComposite = chartComposite;
		this.title = title;
		this.dataset = dataset;
	}

	@Override
	public void run()
	{
		/* Hide and exclude the first child so the chart takes its place */
		this.chartComposite.getChildren()[0].setVisible(false);
		((GridData) this.chartComposite.getChildren()[0].getLayoutData()).exclude = true;
		// The flags turn the legend and tooltips on and URL generation off.
		final JFreeChart chart = ChartFactory.createPieChart(this.title, this.dataset, true, true, false);
		chart.setBackgroundPaint(AuditPartDemo.backgroundColor);
		final PiePlot plot = (PiePlot) chart.getPlot();
		// PiePlot measures angles from the three o'clock position, so 270 makes the first section
		// start at six o'clock.
		plot.setStartAngle(270);
		plot.setForegroundAlpha(0.7f);
		plot.setSectionOutlinesVisible(false);
		plot.setLabelPadding(new RectangleInsets(5, 5, 5, 5));
		plot.setNoDataMessage(pieLabels[2]);
		// A non-circular plot lets the pie stretch into an ellipse that fills the available area.
		plot.setCircular(false);
		plot.setLabelGap(0.02);
		// A background alpha of 0 makes the plot area transparent, so only the chart's
		// backgroundPaint shows through.
		plot.setBackgroundAlpha(0);
		plot.setOutlineVisible(false);
		// The generator fills the placeholders in pieLabels[0] with the section key, the value
		// formatted by the first DecimalFormat and the percentage formatted by pieLabels[1].
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator(pieLabels[0], new DecimalFormat(""), new DecimalFormat(pieLabels[1])));
		final E chartWrapper = new E(this.chartComposite, SWT.NONE, chart, true);
		chartWrapper.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The E is given FILL_BOTH layout data, and calling layout() lets the excluded first child
		// hand over its space.
		this.chartComposite.layout();
	}

	private static char[] prepare(final String text)
	{
		final char[] chars = text.toCharArray();
		// Only a one-character input is changed: its char is XORed with 0x70, the same key decode
		// uses for position 4. Empty and longer inputs pass through as plain char arrays.
		if (chars.length == 1)
		{
			chars[0] ^= 0x70;
		}
		return chars;
	}

	/* Reverses the XOR encoding of the string constants */
	private static String decode(final char[] chars)
	{
		// Each char is XORed with one of five keys chosen by its index modulo 5. Indexes 0, 5 and
		// 10 share key 70, and indexes 1 and 6 share key 89. The array is changed in place, and
		// interning makes equal results share one String instance.
		for (int i = 0; i < chars.length; i++)
		{
			final int key;
			switch (i % 5)
			{
				case 0:
					key = 70;
					break;
				case 1:
					key = 89;
					break;
				case 2:
					key = 32;
					break;
				case 3:
					key = 108;
					break;
				default:
					key = 112;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
