/*
 * Builds a pie chart in place of the first child of a composite. The child is hidden and excluded
 * from layout, and a JFreeChart pie is made from the given title and dataset. The pie is styled,
 * wrapped in a ChartComposite and laid out. Label texts come from a static array built by
 * XOR-decoding character arrays, where each character is XORed with one of five keys chosen by its
 * index modulo 5.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.text.DecimalFormat;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.RectangleInsets;

import unnamed.ChartComposite;

class AuditPartDemo$10
  implements Runnable
{
  final AuditPartDemo this$0;
  private final Composite chartComposite;
  private final String title;
  private final PieDataset dataset;
  
  AuditPartDemo$10(AuditPartDemo demo, Composite composite, String titleText, PieDataset pieDataset)
  {
    this.this$0 = demo;
    this.chartComposite = composite;this.title = titleText;this.dataset = pieDataset;
  }
  
  public void run()
  {
    // Assumes the composite already has a child whose layout data is a GridData, or the index or
    // the cast fails. Setting exclude as well as hiding keeps the hidden child from taking up
    // space.
    this.chartComposite.getChildren()[0].setVisible(false);
    ((GridData)this.chartComposite.getChildren()[0].getLayoutData()).exclude = true;
    // The booleans after the dataset turn on the legend and tooltips and leave URLs off.
    JFreeChart chart = ChartFactory.createPieChart(this.title, this.dataset, true, true, false);
    chart.setBackgroundPaint(AuditPartDemo.chartBackground);
    PiePlot plot = (PiePlot)chart.getPlot();
    plot.setStartAngle(270.0D);plot.setForegroundAlpha(0.7F);plot.setSectionOutlinesVisible(false);
    plot.setLabelPadding(new RectangleInsets(5.0D, 5.0D, 5.0D, 5.0D));
    plot.setNoDataMessage(chartLabels[1]);
    plot.setCircular(false);
    plot.setLabelGap(0.02D);plot.setBackgroundAlpha(0.0F);plot.setOutlineVisible(false);
    // Section labels use chartLabels[2] as the pattern and chartLabels[0] as the percentage
    // format.
    plot.setLabelGenerator(new StandardPieSectionLabelGenerator(chartLabels[2], new DecimalFormat(""), new DecimalFormat(chartLabels[0])));
    new ChartComposite(this.chartComposite, 0, chart, true).setLayoutData(new GridData(1808));
    // This relayout is needed for the exclusion and the newly added chart to take effect.
    this.chartComposite.layout();
  }
  
  private static final String[] chartLabels = { decodeXorString(toCharArrayXor("")), decodeXorString(toCharArrayXor("")), decodeXorString(toCharArrayXor("")) };
  
  private static char[] toCharArrayXor(String in) { char[] chars = in.toCharArray();
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x3F));
    }
    return chars; }
  
  private static String decodeXorString(char[] chars) {
    char[] buffer = chars;int i = buffer.length;for (int j = 0; j < i; j++) {
      char c = buffer[j];
      switch (j % 5) {case 0:  
        c = (char)(c ^ 0x43);break;case 1:  
        c = (char)(c ^ 0x4E);break;case 2:  
        c = (char)(c ^ 0xC);break;case 3:  
        c = (char)(c ^ 0x10);break;default:  
        c = (char)(c ^ 0x3F); }
      buffer[j] = c;
    }
    return new String(chars).intern();
  }
}
