/*
 * Draws a 100-bar score chart with a draggable thumb onto a host view's canvas and turns touch
 * events into progress fractions. Call setSize before setFacePoints: bar tops are computed from
 * the baseline and height range that setSize sets, and they are not recomputed when the size
 * changes. draw also repositions shadowRect, and onTouch uses that rect as the grab area, so a
 * press only lands near where the thumb was last drawn. Progress comes in through setProgress and
 * goes out through the SeekBarDragListener as thumbX divided by the width.
 */
package com.edu.android.aikid.teach.views.seekbar;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.bytedance.common.utility.DisplayUtils;
import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.entity.PlaybackData;

import java.util.List;

public class WaveformRenderer {
    private static final String TAG = "c";

    private Context context;
    private int viewWidth, viewHeight;

    private float barWidth;
    private RectF thumbRect;
    private RectF shadowRect;
    private int barColor;
    private int passedColor;
    private int selectedColor;
    /**
     * These paints are static, so every instance shares them; draw sets their colours on each
     * call.
     */
    private static Paint activePaint;
    private static Paint passedPaint;

    private float barGap;
    private int barCount;
    private int barRadius;
    private int scoreMax;
    private long maxTime;
    private List<PlaybackData.FacePoint> facePoints;

    /**
     * Maps bar index to that bar's top y as a Float. A bar with no entry falls back in draw to
     * viewHeight - minHeightOffset, which equals the baseline, so the bar has zero height.
     */
    private SparseArray barHeights;
    private float barHeightRange = 0;
    private float lastHeightRange;
    private float minHeightOffset;
    private float baseline, topLimit; // 波形图绘制基线
    private float touchPadding;

    private Paint thumbPaint, shadowPaint;
    private int thumbX = 0;
    private int thumbWidth;
    private int thumbHeight;
    private int thumbPadding = 5;
    private float downX;
    /**
     * Distance from thumbX to the finger at press time, kept so the thumb moves with the finger
     * instead of jumping its left edge to the touch point.
     */
    private int dragOffset = 0;
    private boolean dragged = false;
    private boolean touching = false;
    private boolean selected = false;
    private RectF touchRect = new RectF();
    private float progress = 0;

    private PathMeasure pathMeasure;
    private SeekBarDragListener listener;

    public WaveformRenderer(Context context) {
        this.context = context;
        barHeights = new SparseArray();
        if (activePaint == null) {
            activePaint = new Paint(); // 实心部分
            passedPaint = new Paint();
        }
        thumbPaint = new Paint();                // 滑块
        thumbPaint.setColor(0xffffffff);
        thumbPaint.setAntiAlias(true);

        shadowPaint = new Paint();
        shadowPaint.setColor(context.getResources().getColor(R.color.transparent_90));
        shadowPaint.setMaskFilter(new BlurMaskFilter(thumbPadding, BlurMaskFilter.Blur.NORMAL));
        shadowPaint.setAntiAlias(true);

        initSizes();
    }

    /**
     * thumbRect and shadowRect are built here from a zero thumb width and view height. Until draw
     * first repositions them, the touch area is a small rect at the left edge.
     */
    private void initSizes() {
        barCount = 100;
        barGap = (int) (DisplayUtils.dpToPx(context, 2));
        barRadius = 5;
        scoreMax = 1;
        thumbRect = new RectF();
        thumbRect.set(thumbX, thumbPadding, thumbX + thumbWidth, viewHeight - thumbPadding);
        shadowRect = new RectF();
        shadowRect.set(thumbX - thumbPadding, 0, thumbX + thumbWidth + thumbPadding, viewHeight);
        touchPadding = DisplayUtils.dpToPx(context, 20);
    }

    public void setColors(int color, int passedBarColor, int selectedColor) {
        barColor = color;
        passedColor = passedBarColor;
        this.selectedColor = selectedColor;
    }

    /**
     * Smooths the points into a Path of cubic curves and stores its PathMeasure. Each segment from
     * the previous point to the current one uses control points offset by 0.16 of the neighbouring
     * chord, and a missing neighbour at either end is replaced by the point itself. Example:
     * points (0,0), (10,10), (20,0) give second-segment control points (1.6,1.6) and (6.8,10). An
     * empty list yields an empty path.
     */
    public void buildPath(List<Point> pointList) {
        if (pointList == null) {
            throw new IllegalArgumentException("pointList can't be null");
        }
        float prevX = Float.NaN, prevY = Float.NaN, prevPrevX = Float.NaN, prevPrevY = Float.NaN;
        float currentX = Float.NaN, currentY = Float.NaN, nextX, nextY;
        int size = pointList.size();

        Point point;
        Path path = new Path();
        for (int i = 0; i < size; i++) {
            // The NaN checks only fire on the first pass. After that, the values shift along at
            // the end of each loop, so each iteration reads just the next point.
            if (Float.isNaN(currentX)) {
                point = pointList.get(i);
                currentX = point.x;
                currentY = point.y;
            }
            if (Float.isNaN(prevX)) {
                if (i > 0) {
                    point = pointList.get(i - 1);
                    prevX = point.x;
                    prevY = point.y;
                } else {
                    prevX = currentX;
                    prevY = currentY;
                }
            }
            if (Float.isNaN(prevPrevX)) {
                if (i > 1) {
                    point = pointList.get(i - 2);
                    prevPrevX = point.x;
                    prevPrevY = point.y;
                } else {
                    prevPrevX = prevX;
                    prevPrevY = prevY;
                }
            }
            if (i < size - 1) {
                point = pointList.get(i + 1);
                nextX = point.x;
                nextY = point.y;
            } else {
                nextX = currentX;
                nextY = currentY;
            }
            if (i == 0) {
                path.moveTo(currentX, currentY);
            } else {
                float ctrlPoint1X = prevX + (currentX - prevPrevX) * 0.16f;
                float ctrlPoint1Y = prevY + (currentY - prevPrevY) * 0.16f;
                float ctrlPoint2X = currentX - (nextX - prevX) * 0.16f;
                float ctrlPoint2Y = currentY - (nextY - prevY) * 0.16f;

                if (currentY == prevY) { // 控制点高度与开始/结束点相同，直接使用直线效果比较好
                    path.lineTo(currentX, currentY);
                } else {
                    path.cubicTo((ctrlPoint1X), ctrlPoint1Y, ctrlPoint2X, ctrlPoint2Y, currentX, currentY);
                }
            }
            prevPrevX = prevX;
            prevPrevY = prevY;
            prevX = currentX;
            prevY = currentY;
            currentX = nextX;
            currentY = nextY;
        }
        pathMeasure = new PathMeasure(path, false);
    }

    /**
     * Derives the layout from the view size: the bars share the width after 99 gaps, the bar area
     * runs from 0.3 to 0.9 of the height, and the thumb is three bars wide. Example: width 1000, a
     * 4 px gap and height 100 give barWidth 6.04, thumbWidth 18, baseline 90, barHeightRange 60
     * and minHeightOffset 10.
     */
    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        barWidth = (viewWidth - barGap * (barCount - 1)) / barCount;
        lastHeightRange = barHeightRange - minHeightOffset;
        topLimit = viewHeight * 0.3f;
        baseline = viewHeight * 0.9f;
        barHeightRange = baseline - topLimit;
        minHeightOffset = viewHeight * 0.1f;
        thumbWidth = (int) (3 * barWidth);
        thumbHeight = (int) barHeightRange;
    }

    /**
     * A null or empty list is ignored and the old heights stay. Times are scaled against the last
     * point's time.
     */
    public void setFacePoints(List<PlaybackData.FacePoint> facePoints) {
        if (facePoints == null || facePoints.size() <= 0) {
            return;
        }
        this.facePoints = facePoints;
        maxTime = facePoints.get(facePoints.size() - 1).getTime();
        updateBarHeights();
    }

    /**
     * Returns early until setSize has given a width. Each stored top is clamped between viewHeight
     * - barHeightRange and the baseline before drawing.
     */
    public void draw(Canvas canvas) {
        if (viewWidth == 0) {
            return;
        }
        activePaint.setColor(selected ? selectedColor : barColor); // 未经过的部分
        passedPaint.setColor(passedColor); // 经过的部分
        RectF activeRect = new RectF();
        for (int i = 0; i < barCount; i++) {
            float left = i * (barWidth + barGap);
            float top = ((Float) barHeights.get(i, viewHeight - minHeightOffset)).floatValue();
            if (top > viewHeight - minHeightOffset) {
                top = viewHeight - minHeightOffset;
            }
            if (top < viewHeight - barHeightRange) {
                top = viewHeight - barHeightRange;
            }
            if (left < thumbX) { // 已经划过的部分 空心柱状与实心之间可能会有条线段
                if (left + DisplayUtils.dpToPx(context, 2) < thumbX) {
                    activeRect.set(left, top, left + barWidth, baseline);
                    canvas.drawRoundRect(activeRect, barRadius, barRadius, passedPaint);
                    continue;
                }
            }
            // A bar under the thumb, or within 2 dp left of it, is drawn whole in the active
            // colour and then painted over in the passed colour up to thumbX. Example at 4 px per
            // 2 dp: left 100 and thumbX 103 give an active bar with a passed part from 100 to 103.
            activeRect.set(left, top, left + barWidth, baseline);
            canvas.drawRoundRect(activeRect, barRadius, barRadius, activePaint);
            if (left < thumbX) {
                activeRect.set(left, top, thumbX, baseline);
                canvas.drawRoundRect(activeRect, barRadius, barRadius, passedPaint);
            }
        }

        // There are three placements. If the thumb and shadow fit, they are drawn as they are. If
        // the shadow would cross the left edge, it starts at 0 and the thumb starts at
        // thumbPadding. If it would cross the right edge, both are pinned against viewWidth. Both
        // rects start at viewHeight - barHeightRange.
        if ((thumbX - thumbPadding) >= 0 && (thumbX + thumbWidth + thumbPadding) <= viewWidth) {
            shadowRect.set(thumbX - thumbPadding, viewHeight - barHeightRange,
                    thumbX + thumbWidth + thumbPadding, viewHeight);
            canvas.drawRoundRect(shadowRect, 5, 5, shadowPaint);
            thumbRect.set(thumbX, viewHeight - barHeightRange + thumbPadding, thumbX + thumbWidth,
                    viewHeight - thumbPadding); // 滑块部分
            canvas.drawRoundRect(thumbRect, 5, 5, thumbPaint);
        } else if ((thumbX - thumbPadding) < 0) {
            shadowRect.set(0, viewHeight - barHeightRange,
                    thumbX + thumbWidth + thumbPadding, viewHeight);
            canvas.drawRoundRect(shadowRect, 5, 5, shadowPaint);
            thumbRect.set(thumbPadding, viewHeight - barHeightRange + thumbPadding, thumbX + thumbWidth,
                    viewHeight - thumbPadding); // 滑块部分
            canvas.drawRoundRect(thumbRect, 5, 5, thumbPaint);
        } else if ((thumbX + thumbWidth + thumbPadding) > viewWidth) {
            shadowRect.set(viewWidth - thumbPadding * 2 - thumbWidth, viewHeight - barHeightRange,
                    viewWidth, viewHeight);
            canvas.drawRoundRect(shadowRect, 5, 5, shadowPaint);
            thumbRect.set(viewWidth - thumbPadding - thumbWidth, viewHeight - barHeightRange + thumbPadding, viewWidth - thumbPadding,
                    viewHeight - thumbPadding);
            canvas.drawRoundRect(thumbRect, 5, 5, thumbPaint);

        }

    }

    /**
     * Puts each point into bar (int)(time / maxTime * 100), so time 2500 of maxTime 10000 lands in
     * bar 25. A later point with the same index overwrites an earlier one. The top is the baseline
     * minus score / scoreMax times the range, kept at least minHeightOffset above the baseline.
     */
    private void updateBarHeights() {
        for (int i = 0; i < facePoints.size(); i++) {
            PlaybackData.FacePoint facePoint = facePoints.get(i);
            int index = (int) ((facePoint.getTime() / (float) maxTime * 100.0f));
            float topY = baseline - facePoint.getScore() / scoreMax * barHeightRange;
            if (baseline - topY < minHeightOffset) {
                topY = baseline - minHeightOffset;
            }
            if (topY < baseline - barHeightRange) {
                topY = viewHeight - barHeightRange;
            }
            barHeights.put(index, topY);
        }
    }

    /**
     * A press counts only inside the view and within touchPadding of the last drawn shadowRect.
     * Move events then set thumbX, clamped to 0..viewWidth, and report thumbX / viewWidth.
     * ACTION_UP reports the final fraction, while ACTION_CANCEL only ends the gesture. Every event
     * of an accepted gesture returns true.
     */
    public boolean onTouch(int action, float x, float y) {
        if (action == 0) { // 点击位置，记录下坐标，需要在可允许拖拽的区域内
            if (0 <= x && x <= viewWidth && y >= 0 && y <= viewHeight &&
                    isInTouchArea(x, y)) {
                downX = x;
                touching = true;
                dragOffset = (int) (x - thumbX);
                dragged = false;
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) { // 手指抬起, 取消
            if (touching) {
                if (action == MotionEvent.ACTION_UP && listener != null) {
                    listener.onSeekBarDragEnd(thumbX / (float) viewWidth); // 抬手后停留的位置
                }
                touching = false;
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) { // 拖动事件
            if (touching) {
                if (dragged) { // 表示已经点击后开始拖动，需继续生效拖动事件
                    thumbX = (int) (x - (int) dragOffset);
                    if (thumbX < 0) {
                        thumbX = 0;
                    } else if (thumbX > viewWidth) {
                        thumbX = viewWidth;
                    }

                }
                // The threshold is 0.2 cm of horizontal travel, about 25 px at 320 dpi. Setting
                // downX = -1 makes the check run once per gesture. The thumb starts following only
                // on the next move.
                if (downX != -1 && Math.abs(x - downX) > cmToPx(context, 0.2f, true)) {
                    dragged = true;
                    downX = -1;
                }
                if (listener != null) {
                    listener.onSeekBarDrag(thumbX / (float) viewWidth);
                }
                return true;
            }
        }
        return false;
    }

    private boolean isInTouchArea(float x, float y) {
        touchRect.set(shadowRect.left - touchPadding, shadowRect.top - touchPadding,
                shadowRect.right + touchPadding, shadowRect.bottom + touchPadding);
        return touchRect.contains(x, y);
    }

    /**
     * 转换成真实像素近似值
     *
     * @param context {@link Context}
     * @param cm      Size in cm
     * @param x       true表示横向取值，否则纵向
     * @return Size in px
     */
    public static float cmToPx(Context context, float cm, boolean x) {
        // Converts through inches using the default display's physical dpi along the chosen axis.
        // If the window manager or display is unavailable, the metrics are left unfilled.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            if (defaultDisplay != null) {
                defaultDisplay.getMetrics(metrics);
            }
        }
        if (x) {
            return cm / 2.54f * metrics.xdpi; //1英寸=2.54厘米
        } else {
            return cm / 2.54f * metrics.ydpi;
        }

    }


    public int getThumbWidth() {
        return thumbWidth;
    }

    /**
     * Equals barHeightRange, 0.6 of the view height, so the host can find the thumb's top.
     */
    public int getThumbHeight() {
        return thumbHeight;
    }

    public void setListener(SeekBarDragListener listener) {
        this.listener = listener;
    }

    /**
     * 设置进度，返回成功设置标识
     * @param progress 进度
     */
    public boolean setProgress(float progress) {
        if (touching) { // 手指触碰中，进度不响应原有逻辑
            return false;
        }
        this.progress = progress;
        thumbX = (int) (progress * viewWidth);
        return true;
    }
}
