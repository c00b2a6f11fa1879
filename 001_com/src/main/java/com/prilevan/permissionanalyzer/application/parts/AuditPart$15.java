/*
 * Builds a vertical 3D bar chart from a category dataset and swaps it in for the container's first
 * child. It hides and excludes that child, creates and styles the chart, adds a ChartComposite
 * that fills the container, then lays the container out again. Because it touches SWT widgets, it
 * must run on the display thread.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.awt.Color;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;

import org.jfree.chart.swt.ChartComposite;

class AuditPart$15
  implements Runnable
{
  final AuditPart this$0;
  private final Composite val$chartComposite;
  private final String val$title;
  private final String val$xLabel;
  private final String val$yLabel;
  private final CategoryDataset val$dataset;
  private final boolean val$rotateLabels;
  /**
   * Set once at class load and shown by the plot when the dataset holds no values.
   */
  private static final String noDataMessage = xorDecode(toCharArrayPadded(""));

  AuditPart$15(AuditPart part, Composite composite, String title, String xLabel, String yLabel, CategoryDataset dataset, boolean rotateLabels)
  {
    this.this$0 = part;
    this.val$chartComposite = composite;
    this.val$title = title;
    this.val$xLabel = xLabel;
    this.val$yLabel = yLabel;
    this.val$dataset = dataset;
    this.val$rotateLabels = rotateLabels;
  }
  
  @Override
  public void run()
  {
    // Needs an existing first child with GridData layout data; excluding it frees its grid cell
    // for the chart.
    this.val$chartComposite.getChildren()[0].setVisible(false);
    ((GridData)this.val$chartComposite.getChildren()[0].getLayoutData()).exclude = true;
    // xLabel titles the category axis and yLabel the value axis; the trailing flags enable the
    // legend and tooltips and disable URLs.
    JFreeChart chart = ChartFactory.createBarChart3D(this.val$title, this.val$xLabel, this.val$yLabel, this.val$dataset, PlotOrientation.VERTICAL, true, true, false);
    chart.setBackgroundPaint(AuditPart.BACKGROUND_COLOR);
    chart.setBackgroundImageAlpha(0.0F);
    CategoryPlot plot = (CategoryPlot)chart.getPlot();
    plot.setForegroundAlpha(0.75F);
    plot.setNoDataMessage(noDataMessage);
    // Blue at alpha 0.1 gives a faint tint behind the bars, while the chart background keeps the
    // part's colour.
    plot.setBackgroundPaint(Color.BLUE);
    plot.setBackgroundAlpha(0.1F);
    plot.setOutlineVisible(false);
    // When true, category labels are drawn tilted 45 degrees upward; otherwise the axis keeps its
    // default label positions.
    if (this.val$rotateLabels) {
      chart.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);
    }
    ChartComposite chartComposite = new ChartComposite(this.val$chartComposite, SWT.NONE, chart, true);
    chartComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
    this.val$chartComposite.layout();
  }
  
  private static char[] toCharArrayPadded(String name)
  {
    char[] arrayOfChar = name.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] ^= 0x40;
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
          key = 2;
          break;
        case 1: 
          key = 68;
          break;
        case 2: 
          key = 23;
          break;
        case 3: 
          key = 49;
          break;
        case 4: 
        default: 
          key = 64;
      }
      data[i] = ((char)(current ^ key));
    }
    String result = new String(data);
    return result.intern();
  }
}
