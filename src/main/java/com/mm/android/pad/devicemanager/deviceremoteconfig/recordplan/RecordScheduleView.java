/*
 * Draws a weekly recording schedule as a grid, with a left column of hour labels, a header row of
 * day labels, and one column per day split into thirds for record, motion and alarm bars. The
 * width is divided into dayCount + 1 equal columns and the height into rowCount + 1 equal rows,
 * where rowCount is 24 / timeInterval, and every draw method recomputes these sizes from viewWidth
 * and viewHeight. setTimes supplies a map keyed by day label; its keys become the header labels,
 * and each key's slot list becomes the bars in that day's column. onDraw paints fills first, then
 * lines, then bars, so each layer covers the one before it.
 */
package com.mm.android.pad.devicemanager.deviceremoteconfig.recordplan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mm.android.direct.cctv.remoteconfig.model.TimeOfDay;
import com.mm.android.direct.indonesiaacepadLite.R;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RecordScheduleView
  extends View
{
  private int alarmColor = Color.rgb(234, 80, 80);
  private int backgroundColor = Color.rgb(184, 199, 217);
  private int cornerColor = Color.rgb(101, 117, 135);
  private int dayCount = 0;
  private int dayTextColor = Color.rgb(255, 255, 255);
  private int dayTextSize = 0;
  private int gridColor = Color.rgb(177, 177, 148);
  private int headerColor = Color.rgb(67, 82, 100);
  private int highlightColor = Color.rgb(255, 255, 255);
  private int hourColumnColor = Color.rgb(155, 173, 194);
  private int hourTextColor = Color.rgb(82, 82, 70);
  private int hourTextSize = 0;
  private String[] labels = { " ", " ", " ", " ", " ", " ", " " };
  private int motionColor = Color.rgb(255, 140, 21);
  private int recordColor = Color.rgb(64, 187, 113);
  private int rowCount = 0;
  private Map<String, List<RecordPlanSlot>> schedule = null;
  private int timeInterval = 2;
  private int viewHeight;
  private int viewWidth;
  
  public RecordScheduleView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Initial size comes from the layout attributes, with 250 as the fallback; onSizeChanged
    // replaces both values once the view is laid out.
    this.viewWidth = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "layout_width", 250);
    this.viewHeight = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "layout_height", 250);
    setBackgroundColor(this.backgroundColor);
    // dayCount comes from the week string array, not from labels, and drawDayHeader reads the
    // first dayCount entries of labels.
    this.dayCount = context.getResources().getStringArray(R.array.week).length;
    // Integer division, e.g. interval 2 gives 12 rows and interval 5 gives 4 rows.
    this.rowCount = (24 / this.timeInterval);
  }
  
  private String formatHourLabel(int row)
  {
    // Row index times interval gives the hour, e.g. row 3 with interval 2 gives "06:00"; Locale.US
    // keeps the digits ASCII.
    return String.format(Locale.US, "%02d:00", new Object[] { Integer.valueOf(this.timeInterval * row) });
  }
  
  /**
   * Draws every vertical and horizontal grid line twice, first in darker colours and then one
   * pixel further on in lighter ones. It also fills the first third of each day column with the
   * background colour.
   */
  private void drawGrid(Canvas canvas)
  {
    Paint gridPaint = new Paint();
    gridPaint.setFlags(1);
    gridPaint.setAntiAlias(true);
    gridPaint.setColor(this.gridColor);
    gridPaint.setStrokeWidth(1.0F);
    gridPaint.setStyle(Paint.Style.STROKE);
    float columnWidth = (float) this.viewWidth / (this.dayCount + 1);
    float rowHeight = (float) this.viewHeight / (this.rowCount + 1);
    Paint headerLinePaint = new Paint();
    headerLinePaint.setFlags(1);
    headerLinePaint.setAntiAlias(true);
    headerLinePaint.setColor(Color.rgb(105, 128, 158));
    headerLinePaint.setStrokeWidth(1.0F);
    headerLinePaint.setStyle(Paint.Style.STROKE);
    Paint hourLinePaint = new Paint();
    hourLinePaint.setFlags(1);
    hourLinePaint.setAntiAlias(true);
    hourLinePaint.setColor(Color.rgb(105, 128, 158));
    hourLinePaint.setStrokeWidth(1.0F);
    hourLinePaint.setStyle(Paint.Style.STROKE);
    Paint fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(this.backgroundColor);
    // Offsets of the two inner lines that split a day column into three lanes, e.g. columnWidth
    // 100 gives 33.3 and 66.7.
    float oneThird = columnWidth / 3.0F;
    float twoThirds = columnWidth / 3.0F * 2.0F;
    for (int i = 1; i <= this.dayCount; i++)
    {
      // Day column i starts at i * columnWidth, because column 0 is the hour column; the part of
      // the line in the header row uses its own paint.
      float x = columnWidth * i;
      canvas.drawLine(x, 0.0F, x, rowHeight, headerLinePaint);
      canvas.drawLine(x, rowHeight, x, this.viewHeight, gridPaint);
      canvas.drawLine(x + oneThird, rowHeight, x + oneThird, this.viewHeight, gridPaint);
      canvas.drawLine(x + twoThirds, rowHeight, x + twoThirds, this.viewHeight, gridPaint);
      canvas.drawRect(x, rowHeight, x + oneThird, this.viewHeight, fillPaint);
    }
    for (int i = 1; i <= this.rowCount; i++)
    {
      // The line for i = 1 is the bottom edge of the header row, and each later line starts a new
      // interval; the part in the hour column gets the hour-line paint.
      float y = rowHeight * i;
      canvas.drawLine(0.0F, y, columnWidth, y, hourLinePaint);
      canvas.drawLine(columnWidth, y, this.viewWidth, y, gridPaint);
    }
    // second pass, shifted by one pixel, draws the light edge of each line
    gridPaint.setColor(this.highlightColor);
    headerLinePaint.setColor(Color.rgb(113, 113, 108));
    hourLinePaint.setColor(Color.rgb(182, 182, 176));
    for (int i = 1; i <= this.dayCount; i++)
    {
      float x = 1.0F + i * columnWidth;
      canvas.drawLine(x, 0.0F, x, rowHeight, headerLinePaint);
      canvas.drawLine(x, rowHeight, x, this.viewHeight, gridPaint);
      canvas.drawLine(x + oneThird, rowHeight, x + oneThird, this.viewHeight, gridPaint);
      canvas.drawLine(x + twoThirds, rowHeight, x + twoThirds, this.viewHeight, gridPaint);
    }
    for (int i = 1; i <= this.rowCount; i++)
    {
      float y = i * rowHeight + 1.0F;
      canvas.drawLine(0.0F, y, columnWidth, y, hourLinePaint);
      canvas.drawLine(columnWidth, y, this.viewWidth, y, gridPaint);
    }
  }
  
  /**
   * Fills the whole header row and centres each day label in its column, with the text size set to
   * one third of the row height.
   */
  private void drawDayHeader(Canvas canvas)
  {
    float columnWidth = (float) this.viewWidth / (this.dayCount + 1);
    float rowHeight = (float) this.viewHeight / (this.rowCount + 1);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(this.headerColor);
    canvas.drawRect(0.0F, 0.0F, this.viewWidth, rowHeight, paint);
    this.dayTextSize = ((int)(rowHeight / 3.0F));
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(this.dayTextColor);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(this.dayTextSize);
    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    // Puts the baseline at the middle of the row plus half the font height, e.g. rowHeight 60 and
    // a font height of 24 give 42.
    float baseline = (fontMetrics.bottom - fontMetrics.top + rowHeight) / 2.0F;
    int i = 0;
    while (i < this.dayCount)
    {
      // The midpoint of the left and right edges of day column i + 1, e.g. columnWidth 100 and i =
      // 0 give (100 + 200) >> 1 = 150.
      canvas.drawText(this.labels[i], (int)((i + 1) * columnWidth + (i + 2) * columnWidth) >> 1, baseline, paint);
      i += 1;
    }
  }
  
  /**
   * Fills the left column for the full height and writes rowCount + 1 hour labels, starting from
   * 00:00.
   */
  private void drawHourColumn(Canvas canvas)
  {
    float columnWidth = (float) this.viewWidth / (this.dayCount + 1);
    float rowHeight = (float) this.viewHeight / (this.rowCount + 1);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(this.hourColumnColor);
    canvas.drawRect(0.0F, 0.0F, columnWidth, this.viewHeight, paint);
    this.hourTextSize = ((int)(rowHeight / 3.0F));
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(this.hourTextColor);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(this.hourTextSize);
    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    // Two thirds of the font height, so each label sits just under the line where its hour starts.
    float textOffset = 2.0F * ((fontMetrics.bottom - fontMetrics.top) / 3.0F);
    int i = 0;
    while (i <= this.rowCount)
    {
      // Label i is placed under the line at (i + 1) * rowHeight, which is where hour i *
      // timeInterval begins in the body.
      canvas.drawText(formatHourLabel(i), (int)columnWidth >> 1, (int)(i * rowHeight + rowHeight) + textOffset, paint);
      i += 1;
    }
  }
  
  /**
   * Drawn after the hour column and the header, so the top-left cell shows its own colour over
   * both of them.
   */
  private void drawCorner(Canvas canvas)
  {
    float columnWidth = (float) this.viewWidth / (this.dayCount + 1);
    float rowHeight = (float) this.viewHeight / (this.rowCount + 1);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(this.cornerColor);
    canvas.drawRect(0.0F, 0.0F, columnWidth, rowHeight, paint);
  }
  
  /**
   * Does nothing until setTimes has stored a schedule. Loops over labels, not dayCount, so the
   * bars follow the keys of the map.
   */
  private void drawRecords(Canvas canvas)
  {
    if (this.schedule == null) {
      return;
    }
    float columnWidth = (float) this.viewWidth / (this.dayCount + 1);
    float rowHeight = (float) this.viewHeight / (this.rowCount + 1);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    float oneThird = columnWidth / 3.0F;
    float twoThirds = columnWidth / 3.0F * 2.0F;
    for (int i = 0; i < this.labels.length; i++)
    {
      if (this.labels[i] == null) {
        continue;
      }
      // each day column is split into record, motion and alarm thirds;
      // seconds of the day are mapped onto the area below the header row
      for (RecordPlanSlot slot : this.schedule.get(this.labels[i]))
      {
        if (slot.recordRange != null)
        {
          TimeOfDay start = slot.recordRange.start;
          TimeOfDay end = slot.recordRange.end;
          // Maps the seconds of the day onto the body below the header, e.g. viewHeight 650 and
          // rowHeight 50 give 600 px, so 06:00 (21600 s) maps to 150 + 50 = 200.
          float top = start.toSeconds() * (this.viewHeight - rowHeight) / 86400.0F + rowHeight;
          float bottom = end.toSeconds() * (this.viewHeight - rowHeight) / 86400.0F + rowHeight;
          // The bar starts half a pixel inside the day's left line and ends at the first third
          // line, because its width is oneThird - 0.5.
          float left = 0.5F + (i + 1) * columnWidth;
          paint.setColor(this.recordColor);
          canvas.drawRect(left, top, left + oneThird - 0.5F, bottom, paint);
        }
        if (slot.motionRange != null)
        {
          TimeOfDay start = slot.motionRange.start;
          TimeOfDay end = slot.motionRange.end;
          float top = start.toSeconds() * (this.viewHeight - rowHeight) / 86400.0F + rowHeight;
          float bottom = end.toSeconds() * (this.viewHeight - rowHeight) / 86400.0F + rowHeight;
          // The motion bar uses the middle third of the day column.
          float left = 0.5F + ((i + 1) * columnWidth + oneThird);
          paint.setColor(this.motionColor);
          canvas.drawRect(left, top, left + oneThird - 0.5F, bottom, paint);
        }
        if (slot.alarmRange != null)
        {
          TimeOfDay start = slot.alarmRange.start;
          TimeOfDay end = slot.alarmRange.end;
          float top = start.toSeconds() * (this.viewHeight - rowHeight) / 86400.0F + rowHeight;
          float bottom = end.toSeconds() * (this.viewHeight - rowHeight) / 86400.0F + rowHeight;
          // The alarm bar uses the last third of the day column.
          float left = 0.5F + ((i + 1) * columnWidth + twoThirds);
          paint.setColor(this.alarmColor);
          canvas.drawRect(left, top, left + oneThird - 0.5F, bottom, paint);
        }
      }
    }
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    // The order matters: the corner covers the overlap of the column and the header, the grid goes
    // over the fills, and the bars go on top.
    drawHourColumn(canvas);
    drawDayHeader(canvas);
    drawCorner(canvas);
    drawGrid(canvas);
    drawRecords(canvas);
  }
  
  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
  {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    // Keeps the stored size equal to the real view size, so the next draw recomputes the columns
    // and rows from it.
    this.viewWidth = width;
    this.viewHeight = height;
  }
  
  public void setTimeInterval(int interval)
  {
    // Values of zero or below are ignored, which keeps the 24 / interval division from using zero;
    // any value above 24 gives rowCount 0.
    if (interval > 0)
    {
      this.timeInterval = interval;
      this.rowCount = (24 / this.timeInterval);
      invalidate();
    }
  }
  
  /**
   * Ignores null or empty maps and keeps the previous schedule. Otherwise it copies the keys into
   * labels in the map's iteration order, so that order sets the left-to-right column order. The
   * map itself is stored by reference, so later changes to it appear on the next redraw.
   */
  public void setTimes(Map<String, List<RecordPlanSlot>> times)
  {
    if ((times != null) && (!times.isEmpty()))
    {
      String[] keys = new String[times.size()];
      Iterator<Map.Entry<String, List<RecordPlanSlot>>> iterator = times.entrySet().iterator();
      int i = 0;
      while (iterator.hasNext())
      {
        keys[i] = iterator.next().getKey();
        i += 1;
      }
      this.labels = keys;
      this.schedule = times;
      invalidate();
    }
  }
}
