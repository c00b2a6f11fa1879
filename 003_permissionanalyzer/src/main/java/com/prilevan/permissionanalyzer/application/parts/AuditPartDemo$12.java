/*
 * Draws a dial gauge for one value in place of a composite's first child. The value is scaled by a
 * power of ten when its text starts with zeros or a dot, and that factor is appended to the
 * subtitle. The dial gets a scale from 0 to max, green, orange and red bands split at low and
 * middle, and a yellow pointer. The composite is then laid out again.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.awt.Color;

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

import unnamed.ChartComposite;

class AuditPartDemo$12
  implements Runnable
{
  final AuditPartDemo this$0;
  private final Composite chartComposite;
  private final double value;
  private final String subtitle;
  private final double max;
  private final String title;
  private final double middle;
  private final double low;
  /**
   * Decoded once at class load and placed between the subtitle and the scale factor.
   */
  private static final String subtitleSuffix = decodeXorString(toCharArrayXor(""));
  
  private static char[] toCharArrayXor(String in) {
    char[] chars = in.toCharArray();
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x74));
    }
    return chars; }
  
  private static String decodeXorString(char[] chars) {
    char[] buffer = chars;int i = buffer.length;for (int j = 0; j < i; j++) {
      char c = buffer[j];
      switch (j % 5) {case 0: 
        c = (char)(c ^ 0x1); break;case 1: 
        c = (char)(c ^ 0x1B); break;case 2: 
        c = (char)(c ^ 0x66); break;case 3: 
        c = (char)(c ^ 0x40); break;default:
        
        c = (char)(c ^ 0x74); }
      buffer[j] = c;
    }
    return new String(chars).intern(); }
  

  AuditPartDemo$12(AuditPartDemo demo, Composite composite, double dialValue, String subtitleText, double maxValue, String titleText, double middleValue, double lowValue)
  {
    this.this$0 = demo;
    this.chartComposite = composite;this.value = dialValue;this.subtitle = subtitleText;this.max = maxValue;this.title = titleText;this.middle = middleValue;this.low = lowValue;
  }
  
  public void run()
  {
    int n = FilterMemberPart.initCount;
    this.chartComposite.getChildren()[0].setVisible(false);
    ((GridData)this.chartComposite.getChildren()[0].getLayoutData()).exclude = true;
    double p = 0.0D;
    // count the leading '0' and '.' characters to scale small values up
    String s = String.valueOf(this.value);int i = 0;
    // When n is zero, every pass checks i against the string length; otherwise the first pass
    // skips that check.
    for (boolean checkBounds = n == 0; ; checkBounds = true) {
      if (checkBounds && i >= s.length()) break;
      if ((s.charAt(i) != '0') && (s.charAt(i) != '.')) break;
      p += 1.0D;i++;
    }
    

    // Example: the value 0.001 prints as 0.001, and its first four characters are counted, so p is
    // 4, the factor is 10000 and the plotted value is 10. The value 5.0 gives p 0 and factor 1.
    // Values below 0.001 print in exponent form, such as 1.0E-4, so they are not scaled.
    double factor = Math.pow(10.0D, p);
    DefaultValueDataset dataset = new DefaultValueDataset(this.value * factor);
    String dialSubTitle = this.subtitle;
    
    // Only an actual scaling adds the suffix and the factor, cast to int, to the subtitle.
    if (factor > 1.0D) {
      dialSubTitle = dialSubTitle + subtitleSuffix + (int)factor + "";
    }
    
    DialPlot plot = new DialPlot();
    plot.setDataset(dataset);
    plot.setDialFrame(new StandardDialFrame());
    plot.setBackground(new DialBackground());
    DialTextAnnotation annotation1 = new DialTextAnnotation(dialSubTitle);
    annotation1.setRadius(0.7D);
    plot.addLayer(annotation1);
    plot.addLayer(new DialValueIndicator(0));
    // The scale runs from 0 to max, starting at -120 degrees and sweeping -300 degrees, with major
    // ticks every 10 and 4 minor ticks between them. Only the plotted value is scaled; max, middle
    // and low are not.
    StandardDialScale scale = new StandardDialScale(0.0D, this.max, -120.0D, -300.0D, 10.0D, 4);
    scale.setTickRadius(0.88D);
    scale.setTickLabelOffset(0.15D);
    plot.addScale(0, scale);
    plot.addPointer(new DialPointer.Pin());
    plot.setCap(new DialCap());
    
    JFreeChart chart = new JFreeChart(this.title, plot);
    // All three bands share radii 0.52 to 0.55, so they form one ring: red from middle to max,
    // orange from low to middle and green from 0 to low.
    StandardDialRange range3 = new StandardDialRange(this.middle, this.max, Color.red);
    range3.setInnerRadius(0.52D);
    range3.setOuterRadius(0.55D);
    plot.addLayer(range3);
    StandardDialRange range2 = new StandardDialRange(this.low, this.middle, Color.orange);
    range2.setInnerRadius(0.52D);
    range2.setOuterRadius(0.55D);
    plot.addLayer(range2);
    StandardDialRange range1 = new StandardDialRange(0.0D, this.low, Color.green);
    range1.setInnerRadius(0.52D);
    range1.setOuterRadius(0.55D);
    plot.addLayer(range1);
    chart.setBackgroundPaint(AuditPartDemo.chartBackground);
    // Removes the pin pointer added earlier at index 0 and puts a yellow-filled pointer in its
    // place.
    plot.removePointer(0);
    DialPointer.Pointer p1 = new DialPointer.Pointer();
    p1.setFillPaint(Color.yellow);
    plot.addPointer(p1);
    new ChartComposite(this.chartComposite, 0, chart, true).setLayoutData(new GridData(1808));
    this.chartComposite.layout();
  }
}
