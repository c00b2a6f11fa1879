/*
 * Builds a dial gauge for one value and puts it in place of the container's first child. Small
 * values are first scaled up by a power of ten counted from the leading zeros of their text, and
 * the factor is noted in the dial's subtitle. The dial spans 0 to max with green, orange and red
 * bands split at low and middle. Because it touches SWT widgets, it must run on the display
 * thread.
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

import org.jfree.chart.swt.ChartComposite;

class AuditPart$16
  implements Runnable
{
  final AuditPart this$0;
  private final Composite val$chartComposite;
  private final double val$value;
  private final String val$subtitle;
  private final double val$max;
  private final String val$title;
  private final double val$middle;
  private final double val$low;
  /**
   * Computed once at class load and placed between the subtitle and the scale factor.
   */
  private static final String scaleSuffix = xorDecode(toCharArrayPadded(""));

  AuditPart$16(AuditPart part, Composite composite, double value, String subtitle, double max, String title, double middle, double low)
  {
    this.this$0 = part;
    this.val$chartComposite = composite;
    this.val$value = value;
    this.val$subtitle = subtitle;
    this.val$max = max;
    this.val$title = title;
    this.val$middle = middle;
    this.val$low = low;
  }
  
  @Override
  public void run()
  {
    int j = FilterMemberPart.flowFlag;
    this.val$chartComposite.getChildren()[0].setVisible(false);
    ((GridData)this.val$chartComposite.getChildren()[0].getLayoutData()).exclude = true;
    double leadingZeros = 0.0D;
    String valueText = String.valueOf(this.val$value);
    // Count leading zeros and dots to get the factor that scales the value up
    int i = (0 == j) ? 1 : 0;
    // With flowFlag at zero, the loop counts characters until the end of the text or the first
    // character other than '0' or '.'. For 0.005 the text "0.005" gives four counted characters,
    // so factor is 10000 and the dial shows 50. A value of 12.5 stops at once and keeps factor 1.
    // Values below 0.001 print in exponent form such as "1.0E-4", whose leading digit also leaves
    // factor 1.
    for (int k = 0; (i == 0) || (k < valueText.length()); k++) {
      if ((valueText.charAt(k) != '0') && (valueText.charAt(k) != '.')) {
        break;
      }
      leadingZeros += 1.0D;
      i = 1;
    }
    double factor = Math.pow(10.0D, leadingZeros);
    DefaultValueDataset dataset = new DefaultValueDataset(this.val$value * factor);
    String subtitleText = this.val$subtitle;
    // Only a scaled value gets the suffix and factor appended, so for 0.005 the subtitle ends with
    // the suffix followed by 10000.
    if (factor > 1.0D) {
      subtitleText = subtitleText + scaleSuffix + (int)factor + "";
    }
    DialPlot plot = new DialPlot();
    plot.setDataset(dataset);
    plot.setDialFrame(new StandardDialFrame());
    plot.setBackground(new DialBackground());
    DialTextAnnotation annotation = new DialTextAnnotation(subtitleText);
    annotation.setRadius(0.7D);
    plot.addLayer(annotation);
    plot.addLayer(new DialValueIndicator(0));
    // The scale starts at -120 degrees and sweeps -300 degrees, with major ticks every 10 and four
    // minor ticks between them. Max, middle and low are used as given, not multiplied by factor.
    StandardDialScale dialScale = new StandardDialScale(0.0D, this.val$max, -120.0D, -300.0D, 10.0D, 4);
    dialScale.setTickRadius(0.88D);
    dialScale.setTickLabelOffset(0.15D);
    plot.addScale(0, dialScale);
    plot.addPointer(new DialPointer.Pin());
    plot.setCap(new DialCap());
    JFreeChart chart = new JFreeChart(this.val$title, plot);
    // Bands run red from middle to max, orange from low to middle and green from 0 to low, all on
    // the same thin ring.
    StandardDialRange range = new StandardDialRange(this.val$middle, this.val$max, Color.red);
    range.setInnerRadius(0.52D);
    range.setOuterRadius(0.55D);
    plot.addLayer(range);
    range = new StandardDialRange(this.val$low, this.val$middle, Color.orange);
    range.setInnerRadius(0.52D);
    range.setOuterRadius(0.55D);
    plot.addLayer(range);
    range = new StandardDialRange(0.0D, this.val$low, Color.green);
    range.setInnerRadius(0.52D);
    range.setOuterRadius(0.55D);
    plot.addLayer(range);
    chart.setBackgroundPaint(AuditPart.BACKGROUND_COLOR);
    // Removes the pin added earlier, the only pointer at this point, and replaces it with a
    // yellow-filled needle.
    plot.removePointer(0);
    DialPointer.Pointer pointer = new DialPointer.Pointer();
    pointer.setFillPaint(Color.yellow);
    plot.addPointer(pointer);
    ChartComposite chartComposite = new ChartComposite(this.val$chartComposite, SWT.NONE, chart, true);
    chartComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
    this.val$chartComposite.layout();
  }
  
  private static char[] toCharArrayPadded(String name)
  {
    char[] arrayOfChar = name.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] ^= 0x29;
    }
    return arrayOfChar;
  }
  
  private static String xorDecode(char[] data)
  {
    int i = 0;
    for (int j = data.length; j > i; i++)
    {
      char current = data[i];
      int keyIndex = (i % 5);
      int key = 0;
      switch (keyIndex)
      {
        case 0: 
          key = 103;
          break;
        case 1: 
          key = 24;
          break;
        case 2: 
          key = 116;
          break;
        case 3: 
          key = 122;
          break;
        case 4: 
        default: 
          key = 41;
      }
      data[i] = ((char)(current ^ key));
    }
    String result = new String(data);
    return result.intern();
  }
}
