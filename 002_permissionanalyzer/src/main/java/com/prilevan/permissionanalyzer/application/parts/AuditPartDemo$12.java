/*
 * Draws a dial gauge for one value and shows it in the chart composite in place of that
 * composite's first child. Small values are scaled up by a power of ten worked out from the
 * value's string form, and the factor is added to the subtitle. Three coloured bands mark 0 to
 * low, low to middle and middle to max. Because run touches SWT widgets, it must execute on the
 * display thread.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.awt.Color;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.data.general.DefaultValueDataset;

import unnamed.E;

class AuditPartDemo$12 implements Runnable {

	final AuditPartDemo					auditPart;
	private final Composite				chartComposite;
	private final double				value;
	private final String				subtitle;
	private final double				max;
	private final String				title;
	private final double				middle;
	private final double				low;
	/**
	 * This text sits between the subtitle and the scale factor, and it is added only when the
	 * value was scaled.
	 */
	private static final String			subtitleSuffix	= decode(prepare(""));

	AuditPartDemo$12(final AuditPartDemo auditPart, final Composite chartComposite, final double value, final String subtitle, final double max, final String title,
			 final double middle, final double low)
	{
		this.auditPart = auditPart;
		this.chartComposite = chartComposite;
		this.value = value;
		this.subtitle = subtitle;
		this.max = max;
		this.title = title;
		this.middle = middle;
		this.low = low;
	}

	@Override
	public void run()
	{
		/* Hide and exclude the first child so the chart takes its place */
		this.chartComposite.getChildren()[0].setVisible(false);
		((GridData) this.chartComposite.getChildren()[0].getLayoutData()).exclude = true;
		double power = 0.0d;
		boolean fractionalPart = true;
		final String valueString = String.valueOf(this.value);
		/* Count the leading zeros and decimal point to scale small values */
		for (int i = 0; fractionalPart && i < valueString.length(); i++)
		{
			fractionalPart = valueString.charAt(i) == '0' || valueString.charAt(i) == '.';
			if (fractionalPart)
			{
				power++;
			}
		}
		// This turns the count into a factor: a count of 3 becomes 1000, so 0.05 is shown as 50. A
		// count of 0 becomes 1, which leaves the value and subtitle unchanged.
		power = Math.pow(10.0d, power);
		final DefaultValueDataset dataset = new DefaultValueDataset(this.value * power);
		String subLabel = this.subtitle;
		// The suffix and integer factor are appended only when the value was actually scaled, so
		// the subtitle for 0.05 ends with 1000.
		if (power > 1)
		{
			subLabel += AuditPartDemo$12.subtitleSuffix + (int) power + "";
		}
		final DialPlot plot = new DialPlot();
		plot.setDataset(dataset);
		plot.setDialFrame(new StandardDialFrame());
		plot.setBackground(new DialBackground());
		final DialTextAnnotation annotation = new DialTextAnnotation(subLabel);
		annotation.setRadius(0.7);
		plot.addLayer(annotation);
		// The value indicator reads dataset 0, the scaled value set above.
		plot.addLayer(new DialValueIndicator(0));
		// The scale runs from 0 to max. It starts at -120 degrees and sweeps -300 degrees, with
		// major ticks every 10 units and 4 minor ticks between them. max is not scaled, so the
		// scaled value has to fit within it.
		final StandardDialScale scale = new StandardDialScale(0, this.max, -120, -300, 10, 4);
		scale.setTickRadius(0.88);
		scale.setTickLabelOffset(0.15);
		plot.addScale(0, scale);
		plot.addPointer(new DialPointer.Pin());
		plot.setCap(new DialCap());
		final JFreeChart chart = new JFreeChart(this.title, plot);
		// Bands are layered from middle to max in red, low to middle in orange and 0 to low in
		// green. All share radii 0.52 to 0.55, so they form one ring just inside the ticks.
		StandardDialRange range = new StandardDialRange(this.middle, this.max, Color.red);
		range.setInnerRadius(0.52);
		range.setOuterRadius(0.55);
		plot.addLayer(range);
		range = new StandardDialRange(this.low, this.middle, Color.orange);
		range.setInnerRadius(0.52);
		range.setOuterRadius(0.55);
		plot.addLayer(range);
		range = new StandardDialRange(0, this.low, Color.green);
		range.setInnerRadius(0.52);
		range.setOuterRadius(0.55);
		plot.addLayer(range);
		chart.setBackgroundPaint(AuditPartDemo.backgroundColor);
		// This takes out the pin pointer added earlier by index, then adds a yellow-filled pointer
		// as the needle that is displayed.
		plot.removePointer(0);
		final DialPointer.Pointer pointer1 = new DialPointer.Pointer();
		pointer1.setFillPaint(Color.yellow);
		plot.addPointer(pointer1);
		final E chartWrapper = new E(this.chartComposite, SWT.NONE, chart, true);
		chartWrapper.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The E around the chart fills the composite, and layout() lets the excluded first child
		// give up its space.
		this.chartComposite.layout();
	}

	private static char[] prepare(final String text)
	{
		final char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x1c;
		}
		return chars;
	}

	/* Reverses the XOR encoding of the string constants */
	private static String decode(final char[] chars)
	{
		// Each char is XORed with the key for its index modulo 5 (112, 25, 51, 122, 28 in turn).
		// The array is changed in place, and the result is interned.
		for (int i = 0; i < chars.length; i++)
		{
			final int key;
			switch (i % 5)
			{
				case 0:
					key = 112;
					break;
				case 1:
					key = 25;
					break;
				case 2:
					key = 51;
					break;
				case 3:
					key = 122;
					break;
				default:
					key = 28;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
