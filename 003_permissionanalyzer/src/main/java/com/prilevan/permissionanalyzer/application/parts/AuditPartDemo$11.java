/*
 * Replaces the first child of a composite with a vertical 3D bar chart built from a category
 * dataset, a title and axis labels, then lays the composite out again. The no-data text is decoded
 * once at class load, using the same index-modulo-5 XOR scheme as the pie and dial classes.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.awt.Color;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;

import unnamed.ChartComposite;

class AuditPartDemo$11
  implements Runnable
{
  final AuditPartDemo this$0;
  private final Composite chartComposite;
  private final String title;
  private final String xLabel;
  private final String yLabel;
  private final CategoryDataset dataset;
  private final boolean rotateLabels;
  
  AuditPartDemo$11(AuditPartDemo demo, Composite composite, String titleText, String xLabelText, String yLabelText, CategoryDataset categoryDataset, boolean rotate)
  {
    this.this$0 = demo;
    this.chartComposite = composite;this.title = titleText;this.xLabel = xLabelText;this.yLabel = yLabelText;this.dataset = categoryDataset;this.rotateLabels = rotate;
  }
  
  public void run()
  {
    // Needs an existing first child with GridData layout data; hiding and excluding it frees its
    // space for the chart.
    this.chartComposite.getChildren()[0].setVisible(false);
    ((GridData)this.chartComposite.getChildren()[0].getLayoutData()).exclude = true;
    // The three booleans ask for a legend and tooltips but no URLs.
    JFreeChart chart = ChartFactory.createBarChart3D(this.title, this.xLabel, this.yLabel, this.dataset, PlotOrientation.VERTICAL, true, true, false);
    chart.setBackgroundPaint(AuditPartDemo.chartBackground);
    chart.setBackgroundImageAlpha(0.0F);
    CategoryPlot plot = (CategoryPlot)chart.getPlot();
    plot.setForegroundAlpha(0.75F);
    plot.setNoDataMessage(noDataMessage);
    // Blue at alpha 0.1 gives only a faint tint behind the bars.
    plot.setBackgroundPaint(Color.BLUE);
    plot.setBackgroundAlpha(0.1F);plot.setOutlineVisible(false);
    // When rotateLabels is true, category labels are tilted 45 degrees upward; otherwise the axis
    // default is kept.
    if (this.rotateLabels) {
      chart.getCategoryPlot().getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);
    }
    new ChartComposite(this.chartComposite, 0, chart, true).setLayoutData(new GridData(1808));
    this.chartComposite.layout();
  }
  
  private static final String noDataMessage = decodeXorString(toCharArrayXor(""));
  
  private static char[] toCharArrayXor(String in) { char[] chars = in.toCharArray();
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x25));
    }
    return chars; }
  
  /**
   * Rewrites the given array in place, XORing each character with a key picked by j % 5, and
   * returns the interned result. toCharArrayXor changes its input beforehand only when it has
   * exactly one character.
   */
  private static String decodeXorString(char[] chars) {
    char[] buffer = chars;int i = buffer.length;for (int j = 0; j < i; j++) {
      char c = buffer[j];
      switch (j % 5) {case 0:  
        c = (char)(c ^ 0x6);break;case 1:  
        c = (char)(c ^ 0x1D);break;case 2:  
        c = (char)(c ^ 0x2A);break;case 3:  
        c = (char)(c ^ 0x52);break;default:  
        c = (char)(c ^ 0x25); }
      buffer[j] = c;
    }
    return new String(chars).intern();
  }
}
