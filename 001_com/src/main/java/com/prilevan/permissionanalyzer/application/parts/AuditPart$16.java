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
    double d1 = 0.0D;
    String str1 = String.valueOf(this.val$value);
    // Count leading zeros and dots to get the factor that scales the value up
    int i = (0 == j) ? 1 : 0;
    for (int k = 0; (i == 0) || (k < str1.length()); k++) {
      if ((str1.charAt(k) != '0') && (str1.charAt(k) != '.')) {
        break;
      }
      d1 += 1.0D;
      i = 1;
    }
    double d2 = Math.pow(10.0D, d1);
    DefaultValueDataset localDefaultValueDataset = new DefaultValueDataset(this.val$value * d2);
    String str2 = this.val$subtitle;
    if (d2 > 1.0D) {
      str2 = str2 + scaleSuffix + (int)d2 + "";
    }
    DialPlot localDialPlot = new DialPlot();
    localDialPlot.setDataset(localDefaultValueDataset);
    localDialPlot.setDialFrame(new StandardDialFrame());
    localDialPlot.setBackground(new DialBackground());
    DialTextAnnotation localDialTextAnnotation = new DialTextAnnotation(str2);
    localDialTextAnnotation.setRadius(0.7D);
    localDialPlot.addLayer(localDialTextAnnotation);
    localDialPlot.addLayer(new DialValueIndicator(0));
    StandardDialScale localStandardDialScale = new StandardDialScale(0.0D, this.val$max, -120.0D, -300.0D, 10.0D, 4);
    localStandardDialScale.setTickRadius(0.88D);
    localStandardDialScale.setTickLabelOffset(0.15D);
    localDialPlot.addScale(0, localStandardDialScale);
    localDialPlot.addPointer(new DialPointer.Pin());
    localDialPlot.setCap(new DialCap());
    JFreeChart localJFreeChart = new JFreeChart(this.val$title, localDialPlot);
    StandardDialRange localStandardDialRange = new StandardDialRange(this.val$middle, this.val$max, Color.red);
    localStandardDialRange.setInnerRadius(0.52D);
    localStandardDialRange.setOuterRadius(0.55D);
    localDialPlot.addLayer(localStandardDialRange);
    localStandardDialRange = new StandardDialRange(this.val$low, this.val$middle, Color.orange);
    localStandardDialRange.setInnerRadius(0.52D);
    localStandardDialRange.setOuterRadius(0.55D);
    localDialPlot.addLayer(localStandardDialRange);
    localStandardDialRange = new StandardDialRange(0.0D, this.val$low, Color.green);
    localStandardDialRange.setInnerRadius(0.52D);
    localStandardDialRange.setOuterRadius(0.55D);
    localDialPlot.addLayer(localStandardDialRange);
    localJFreeChart.setBackgroundPaint(AuditPart.BACKGROUND_COLOR);
    localDialPlot.removePointer(0);
    DialPointer.Pointer localPointer = new DialPointer.Pointer();
    localPointer.setFillPaint(Color.yellow);
    localDialPlot.addPointer(localPointer);
    ChartComposite localChartComposite = new ChartComposite(this.val$chartComposite, SWT.NONE, localJFreeChart, true);
    localChartComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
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
