/*
 * Builds a pie chart and puts it in place of the container's first child. It hides that child and
 * drops it from the grid layout, creates and styles the chart, and wraps it in a ChartComposite
 * that fills the container. Then it lays the container out again so the chart takes the freed
 * space. Because it touches SWT widgets, it must run on the display thread.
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

import org.jfree.chart.swt.ChartComposite;

class AuditPart$14
  implements Runnable
{
  final AuditPart this$0;
  private final Composite val$chartComposite;
  private final String val$title;
  private final PieDataset val$dataset;
  /**
   * Three strings built at class load: index 0 is the percent format, index 1 the no-data message
   * and index 2 the section label pattern.
   */
  private static final String[] messages = {xorDecode(toCharArrayPadded("")), xorDecode(toCharArrayPadded("")), xorDecode(toCharArrayPadded(""))};

  AuditPart$14(AuditPart part, Composite composite, String title, PieDataset dataset)
  {
    this.this$0 = part;
    this.val$chartComposite = composite;
    this.val$title = title;
    this.val$dataset = dataset;
  }
  
  @Override
  public void run()
  {
    // The container must already have a child whose layout data is GridData, otherwise this
    // throws. Excluding the child stops the grid from reserving room for the hidden widget.
    this.val$chartComposite.getChildren()[0].setVisible(false);
    ((GridData)this.val$chartComposite.getChildren()[0].getLayoutData()).exclude = true;
    // The flags after the dataset turn on the legend and tooltips and leave URLs off.
    JFreeChart chart = ChartFactory.createPieChart(this.val$title, this.val$dataset, true, true, false);
    chart.setBackgroundPaint(AuditPart.BACKGROUND_COLOR);
    PiePlot plot = (PiePlot)chart.getPlot();
    plot.setStartAngle(270.0D);
    plot.setForegroundAlpha(0.7F);
    plot.setSectionOutlinesVisible(false);
    plot.setLabelPadding(new RectangleInsets(5.0D, 5.0D, 5.0D, 5.0D));
    plot.setNoDataMessage(messages[1]);
    plot.setCircular(false);
    plot.setLabelGap(0.02D);
    plot.setBackgroundAlpha(0.0F);
    plot.setOutlineVisible(false);
    // Section labels follow the pattern in messages[2]; raw values go through a DecimalFormat and
    // percentages through the messages[0] pattern.
    plot.setLabelGenerator(new StandardPieSectionLabelGenerator(messages[2], new DecimalFormat(""), new DecimalFormat(messages[0])));
    ChartComposite chartComposite = new ChartComposite(this.val$chartComposite, SWT.NONE, chart, true);
    chartComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
    this.val$chartComposite.layout();
  }
  
  private static char[] toCharArrayPadded(String name)
  {
    char[] arrayOfChar = name.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] ^= 0xB;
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
          key = 107;
          break;
        case 1: 
          key = 108;
          break;
        case 2: 
          key = 91;
          break;
        case 3: 
          key = 26;
          break;
        case 4: 
        default: 
          key = 11;
      }
      data[i] = ((char)(current ^ key));
    }
    String result = new String(data);
    return result.intern();
  }
}
