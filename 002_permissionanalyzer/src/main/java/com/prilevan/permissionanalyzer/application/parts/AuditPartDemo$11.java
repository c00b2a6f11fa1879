/*
 * Builds a vertical 3D bar chart from a category dataset, with a title and axis labels, and shows
 * it in the chart composite in place of that composite's first child. Because it changes widgets,
 * run must execute on the SWT display thread. The chart background comes from
 * AuditPartDemo.backgroundColor. The no-data message is built once, at class load, through prepare
 * and then decode.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.awt.Color;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;

import unnamed.E;

class AuditPartDemo$11 implements Runnable {

	final AuditPartDemo					auditPart;
	private final Composite				chartComposite;
	private final String				title;
	private final String				xLabel;
	private final String				yLabel;
	private final CategoryDataset		dataset;
	private final boolean				rotateLabels;
	/**
	 * This is built once per class load and is reused by every chart this class creates.
	 */
	private static final String			noDataMessage	= decode(prepare(""));

	AuditPartDemo$11(final AuditPartDemo auditPart, final Composite chartComposite, final String title, final String xLabel, final String yLabel,
			 final CategoryDataset dataset, final boolean rotateLabels)
	{
		this.auditPart = auditPart;
		this.chartComposite = chartComposite;
		this.title = title;
		this.xLabel = xLabel;
		this.yLabel = yLabel;
		this.dataset = dataset;
		this.rotateLabels = rotateLabels;
	}

	@Override
	public void run()
	{
		/* Hide and exclude the first child so the chart takes its place */
		this.chartComposite.getChildren()[0].setVisible(false);
		((GridData) this.chartComposite.getChildren()[0].getLayoutData()).exclude = true;
		// The flags turn the legend and tooltips on and URL generation off.
		final JFreeChart chart = ChartFactory.createBarChart3D(this.title, this.xLabel, this.yLabel, this.dataset, PlotOrientation.VERTICAL, true, true, false);
		chart.setBackgroundPaint(AuditPartDemo.backgroundColor);
		// With the background image alpha at 0, any background image stays hidden, so only the
		// background colour is painted.
		chart.setBackgroundImageAlpha(0);
		final CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setForegroundAlpha(0.75f);
		plot.setNoDataMessage(AuditPartDemo$11.noDataMessage);
		// Blue at alpha 0.1 gives the plot area a faint tint instead of solid blue.
		plot.setBackgroundPaint(Color.BLUE);
		plot.setBackgroundAlpha(0.1f);
		plot.setOutlineVisible(false);
		// Only when rotateLabels is true are category labels drawn at 45 degrees, which leaves
		// room for long names. Otherwise the domain axis keeps its default label positions.
		if (this.rotateLabels)
		{
			final CategoryAxis domainAxis = chart.getCategoryPlot().getDomainAxis();
			domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		}
		final E chartWrapper = new E(this.chartComposite, SWT.NONE, chart, true);
		chartWrapper.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The E wrapping the chart fills the composite, and layout() lets the hidden first child
		// stop taking space.
		this.chartComposite.layout();
	}

	private static char[] prepare(final String text)
	{
		final char[] chars = text.toCharArray();
		// Only a one-character input is altered, by XOR with 0x2b, which is decode's key for index
		// 4. Other lengths pass through unchanged.
		if (chars.length == 1)
		{
			chars[0] ^= 0x2b;
		}
		return chars;
	}

	/* Reverses the XOR encoding of the string constants */
	private static String decode(final char[] chars)
	{
		// Each char is XORed with a key picked by its index modulo 5 (74, 3, 2, 19, 43 in turn),
		// so index 7 uses key 2. The array is changed in place, and the result is interned.
		for (int i = 0; i < chars.length; i++)
		{
			final int key;
			switch (i % 5)
			{
				case 0:
					key = 74;
					break;
				case 1:
					key = 3;
					break;
				case 2:
					key = 2;
					break;
				case 3:
					key = 19;
					break;
				default:
					key = 43;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
