/*
 * Draws an editable four-sided outline over a captured image and sizes its touch handles.
 * setFigure stores the image size, the outline and the detected lines in a new FigureLayout,
 * records an invalid outline in figureStatus and calls updateLayout. updateLayout builds the
 * coordinate converter and drawRect once both the view and the image have positive sizes, and
 * writes the handle sizes into static FigureLayout fields that every layout shares. onDraw reads
 * the converter, drawRect, figureStatus and movingTracker, which this class only reads, and draws
 * four edges with midpoint dots and four corner handles, coloured by validity and by the tracker
 * being dragged.
 */
package jp.co.fenrovex.oip.android.cms.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import j8.AppContextHolder;
import app.core.sdk.common.base.capture.figure.DetectedLine;
import app.core.sdk.common.base.capture.figure.Quadrilateral;
import app.core.sdk.common.base.capture.layout.FigureLayout;
import app.core.sdk.common.base.capture.layout.ViewCoordinateConverter;
import app.core.sdk.common.base.util.ExifHelper;
import app.core.sdk.view.capture.figure.listener.FigureLayoutListener;
import app.core.sdk.view.capture.figure.listener.FigureTouchListener;

import java.util.List;

import jp.co.fenrovex.oip.android.opal.ui.activity.MainActivity;
import support.core.util.figure.FigureUtil;

/**
 * 図形描画のViewクラス.
 *
 */
public class CNMLGSTFigureView extends View {
    /** Activityへの受領クラス. */
    public Receiver receiver;
    /** 調整レイアウト. */
    public FigureLayout figureLayout;
    /** 補正処理のorigin座標. */
    public PointF origin;
    /** 図形の幅. */
    public int figureWidth;
    /** 図形の高さ. */
    public int figureHeight;
    /** タッチ操作中の対象. */
    public int movingTracker = -1;
    /** 図形の配置情報. 輪郭図形が不正な場合は1. */
    public int figureStatus = 0;

    /** 画面サイズ変更時処理を行うためのListener. */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param attrs   AttributeSet
     */
    public CNMLGSTFigureView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers the layout and touch listeners as soon as the view is built.
        initialize();
    }

    /**
     * レイアウト変更時に調整情報を更新する.
     * @param view 対象のView
     */
    public static void onLayoutChanged(CNMLGSTFigureView view) {
        // Static entry point that refreshes the given view's converter and handle sizes through
        // updateLayout; the view must not be null.
        view.updateLayout();
    }

    /**
     * 内部データ初期化.
     */
    public final void initialize() {
        origin = new PointF(0, 0);

        // If initialize runs again, the earlier listener is removed first, so only one listener
        // created here stays registered.
        if (layoutListener != null) {
            this.getViewTreeObserver().removeOnGlobalLayoutListener(
                    layoutListener);
            layoutListener = null;
        }

        layoutListener = new FigureLayoutListener(this);
        this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Touches are handled by a FigureTouchListener built around this view.
        setOnTouchListener(new FigureTouchListener(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (layoutListener != null) {
            ViewTreeObserver observer = this.getViewTreeObserver();
            // Removing before adding keeps the listener from being registered twice on the same
            // observer when the view is attached again.
            observer.removeOnGlobalLayoutListener(layoutListener);
            observer.addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (layoutListener != null) {
            // The field keeps the listener, so onAttachedToWindow can register it again after a
            // later attach.
            this.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * 調整情報の更新.
     */
    public final void updateLayout() {
        // 解析済みの場合
        if (figureLayout != null) {
            // These sizes come from the last layout pass, so before the first layout they are 0
            // and nothing is updated.
            int figureViewWidth = this.getWidth();
            int figureViewHeight = this.getHeight();
            // The large-handle branch below is chosen by MainActivity.isLargeScreen(), not by the
            // view's own proportions.
            boolean landscape = MainActivity.isLargeScreen();

            // When the view or the image lacks a positive size, the converter and drawRect keep
            // whatever values they had.
            if (figureViewWidth > 0 && figureViewHeight > 0
                    && this.figureWidth > 0 && this.figureHeight > 0) {
                // The new converter is stored on the layout, and onDraw passes each figure point
                // through its toViewPoint.
                ViewCoordinateConverter converter = figureLayout.converter =
                        new ViewCoordinateConverter(figureViewWidth, figureViewHeight,
                                this.figureWidth, this.figureHeight);
                RectF imageRect = new RectF(converter.imageRect);
                // Rounding outward, with floor for left and top and ceil for right and bottom,
                // makes the integer rectangle cover the whole image rectangle; for example, 10.4,
                // 20.7, 300.2, 500.5 becomes 10, 20, 301, 501.
                figureLayout.drawRect.set(
                        (int) Math.floor(imageRect.left), (int) Math.floor(imageRect.top),
                        (int) Math.ceil(imageRect.right), (int) Math.ceil(imageRect.bottom));

                // Handle sizes follow the window size from ExifHelper, not the size of this view.
                int windowWidth = ExifHelper.getWindowWidth(AppContextHolder.context);
                int windowHeight = ExifHelper.getWindowHeight(AppContextHolder.context);

                if (landscape) {
                    // Large screens base the sizes on the shorter window side; for a 1080 by 1920
                    // window that is 1080, giving stroke 1080 * 0.1 * 0.19 = 20.52, radius 54 -
                    // 10.26 = 43.74, dot radius 5.4 and midpoint radius 16.2.
                    int adjustBoxSize = Math.min(windowWidth,
                            windowHeight);

                    // タッチ操作用サイズ定義(大)
                    FigureLayout.trackerStrokeWidth = adjustBoxSize * 0.1f * 0.19f;
                    // Subtracting half the stroke keeps the outer edge of the stroked ring at half
                    // the base size, since a stroke is centred on its circle: 43.74 + 10.26 = 54.
                    FigureLayout.trackerRadius = adjustBoxSize * 0.1f / 2.0f -
                            FigureLayout.trackerStrokeWidth / 2.0f;
                    FigureLayout.trackerDotRadius = adjustBoxSize * 0.01f / 2.0f;
                    FigureLayout.midpointRadius = adjustBoxSize * 0.03f / 2.0f;
                } else {
                    // Other screens use the window width alone, with a quarter of it as the base;
                    // a width of 1080 gives stroke 51.3, radius 135 - 25.65 = 109.35, dot radius
                    // 10.8 and midpoint radius 32.4.
                    int oneCap = windowWidth;

                    // タッチ操作用サイズ定義(小)
                    FigureLayout.trackerStrokeWidth = oneCap * 0.25f * 0.19f;
                    FigureLayout.trackerRadius = oneCap * 0.25f / 2.0f -
                            FigureLayout.trackerStrokeWidth / 2.0f;
                    FigureLayout.trackerDotRadius = oneCap * 0.02f / 2.0f;
                    FigureLayout.midpointRadius = oneCap * 0.06f / 2.0f;
                }
                // The touch radius reaches two stroke widths beyond the ring radius, 2 * 20.52 +
                // 43.74 = 84.78 in the large example, and the midpoint touch radius is twice the
                // midpoint radius.
                FigureLayout.touchRadius =
                        FigureLayout.trackerStrokeWidth * 2.0f +
                                FigureLayout.trackerRadius;
                FigureLayout.midpointTouchRadius = FigureLayout.midpointRadius * 2.0f;
            }
        }
    }

    /**
     * 図形情報のセット.
     * @param figureWidth  原稿幅
     * @param figureHeight 原稿高さ
     * @param originFigure 輪郭図形
     * @param nearIndex0   直線のリスト
     * @param nearIndex1   直線のリスト
     * @param boundaryQuad 原稿枠の直線のリスト
     * @param rectPointQuad 枠上点の直線のリスト
     */
    public void setFigure(int figureWidth, int figureHeight,
                          @Nullable Quadrilateral originFigure,
                          @Nullable List<DetectedLine> nearIndex0,
                          @Nullable List<DetectedLine> nearIndex1,
                          @Nullable List<DetectedLine> boundaryQuad,
                          @Nullable List<DetectedLine> rectPointQuad) {
        // setFigure always replaces figureLayout, so the new converter and drawRect come only from
        // the updateLayout call at the end.
        this.figureWidth = figureWidth;
        this.figureHeight = figureHeight;
        figureLayout = new FigureLayout();

        // densityDpi divided by the default density of 160 gives the scale factor, for example 3.0
        // at 480 dpi; it is stored statically and sets the edge thickness in onDraw.
        float pixelDensity = getResources().getDisplayMetrics().densityDpi /
                ((float) DisplayMetrics.DENSITY_DEFAULT);

        figureLayout.figure = originFigure;
        figureLayout.nearLines0 = nearIndex0;
        figureLayout.nearLines1 = nearIndex1;
        figureLayout.boundaryLines = boundaryQuad;
        figureLayout.rectPointLines = rectPointQuad;
        FigureLayout.pixelDensity = pixelDensity;

        // Only a non-null outline that fails Quadrilateral.isValid sets status 1; a null outline
        // gives 0, and onDraw then has no figure to draw.
        if (originFigure != null && !Quadrilateral.isValid(originFigure)) {
            this.figureStatus = 1;
        } else {
            this.figureStatus = 0;
        }
        updateLayout();
    }

    /**
     * 輪郭図形を取得.
     *
     * @return 輪郭図形
     */
    @Nullable
    public Quadrilateral getFigure() {
        Quadrilateral edges = null;

        // A new Quadrilateral is built from the stored outline only when a layout exists and the
        // outline is non-null and valid, so callers get null for an outline marked invalid.
        if (figureLayout != null) {
            if (figureLayout.figure != null &&
                    Quadrilateral.isValid(figureLayout.figure)) {
                if (figureLayout.figure != null) {
                    edges = new Quadrilateral(figureLayout.figure);
                }
            }
        }

        return edges;
    }

    /**
     * 図形配置情報の取得.
     * @return 図形の配置情報
     */
    public int getFigureStatus() {
        return this.figureStatus;
    }

    /**
     * 追従するTrackerインデックスの取得.
     * @return 追従Trackerインデックス
     */
    public int getMovingTracker() {
        // Starts at -1 and is read by onDraw to choose the highlighted edges and corners.
        return this.movingTracker;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (canvas == null) {
            return;
        }

        canvas.drawColor(Color.TRANSPARENT);

        // 図形情報のセット済みの場合
        if (figureLayout != null) {
            // Tracker and status are read once, so both loops use the same values for the whole
            // frame.
            int tracker = this.movingTracker;
            int figureStatus = this.figureStatus;

            // Nothing is drawn while drawRect is empty or when no converter or outline is set.
            if (!figureLayout.drawRect.isEmpty()) {
                ViewCoordinateConverter converter = figureLayout.converter;
                if (converter != null && figureLayout.figure != null) {
                    // 頂点
                    PointF topLeft0 = converter.toViewPoint(FigureUtil.getFigurePoint(0, figureLayout.figure));
                    PointF topLeft = figureLayout.converter.toViewPoint(FigureUtil.getFigurePoint(1, figureLayout.figure));
                    PointF bottomLeft = figureLayout.converter.toViewPoint(FigureUtil.getFigurePoint(2, figureLayout.figure));
                    PointF bottomRight = figureLayout.converter.toViewPoint(FigureUtil.getFigurePoint(3, figureLayout.figure));
                    // 中点
                    PointF topLeftPoint = figureLayout.converter.toViewPoint(FigureUtil.getFigurePoint(4, figureLayout.figure));
                    PointF topRightPoint = figureLayout.converter.toViewPoint(FigureUtil.getFigurePoint(5, figureLayout.figure));
                    PointF bottomLeftPoint = figureLayout.converter.toViewPoint(FigureUtil.getFigurePoint(6, figureLayout.figure));
                    PointF bottomRightPoint = figureLayout.converter.toViewPoint(FigureUtil.getFigurePoint(7, figureLayout.figure));

                    // If any mapped point is null, neither edges nor handles are drawn in this
                    // frame.
                    if (topLeft0 != null && topLeft != null && bottomLeft != null &&
                            bottomRight != null && topLeftPoint != null &&
                            topRightPoint != null && bottomLeftPoint != null &&
                            bottomRightPoint != null) {
                        // 描画ツール
                        Paint topPaint = new Paint();
                        topPaint.setAntiAlias(true);
                        // topPaint is the template: the other paints copy its antialiasing and
                        // colour, and each loop then sets its own colour per index.
                        topPaint.setColor(0xFF0EA84D);

                        // 辺の描画用Paint
                        Paint paint = new Paint(topPaint);
                        // 中点の描画用Paint
                        Paint dotPaint = new Paint(topPaint);
                        // 各辺の始点
                        PointF[] ul = new PointF[4];
                        // ul and lr pair up so that edge i runs from point (i + 3) % 4 to point i:
                        // edge 0 joins point 3 to point 0, edge 1 joins point 0 to point 1, and so
                        // on, so lr[i] is corner i.
                        ul[0] = bottomRight;
                        ul[1] = topLeft0;
                        ul[2] = topLeft;
                        ul[3] = bottomLeft;

                        // 各辺の終点
                        PointF[] lr = new PointF[4];
                        lr[0] = topLeft0;
                        lr[1] = topLeft;
                        lr[2] = bottomLeft;
                        lr[3] = bottomRight;

                        // 中点
                        PointF[] pointsPoint = new PointF[4];
                        pointsPoint[0] = topLeftPoint;
                        pointsPoint[1] = topRightPoint;
                        pointsPoint[2] = bottomLeftPoint;
                        pointsPoint[3] = bottomRightPoint;

                        // Colour precedence for each edge: an invalid outline gives every edge the
                        // invalid colour, then a dragged corner or edge gets the highlight colour,
                        // and all others get the normal colour.
                        for (int i = 0; i < 4; ++i) {
                            // 輪郭図形が不正な場合
                            if ((figureStatus & 1) != 0) {
                                paint.setColor(0xFFE5352C);
                                dotPaint.setColor(0xFFE5352C);
                            }
                            // 頂点を操作中
                            else if (FigureUtil.isCornerTracker(tracker)
                                    && (tracker == i || (tracker + 1) % 4 == i)) {
                                // When tracker k passes isCornerTracker, the two edges that meet
                                // at corner k are highlighted, edge k ending there and edge (k +
                                // 1) % 4 starting there; for k = 3 these are edges 3 and 0.
                                paint.setColor(0xFFFFCC00);
                                dotPaint.setColor(0xFFFFCC00);
                            }
                            // 中点を操作中
                            else if (FigureUtil.isEdgeTracker(tracker) && tracker - 4 == i) {
                                // When tracker t passes isEdgeTracker, edge t - 4 and the midpoint
                                // dot drawn with it are highlighted; for t = 5 that is edge 1.
                                paint.setColor(0xFFFFCC00);
                                dotPaint.setColor(0xFFFFCC00);
                            } else {
                                paint.setColor(0xFF0EA84D);
                                dotPaint.setColor(0xFF0EA84D);
                            }

                            PointF p1 = ul[i];
                            PointF p2 = lr[i];

                            if (p1 != null && p2 != null) {
                                // Edge thickness is 3 dp cut to whole pixels; at density 2.625
                                // this is 8.375, cast down to 8.
                                int cSize = (int) (FigureLayout.pixelDensity *
                                        3 + 0.5f);
                                paint.setStrokeWidth(cSize);
                                paint.setStyle(Paint.Style.STROKE);
                                canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
                            }
                            PointF pPoint = pointsPoint[i];

                            // Midpoint dot i is a filled circle of midpointRadius, drawn in the
                            // same pass as edge i so it shares that edge's colour.
                            if (pPoint != null) {
                                dotPaint.setStrokeWidth(2.0f);
                                dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                                canvas.drawCircle(pPoint.x, pPoint.y,
                                        FigureLayout.midpointRadius,
                                        dotPaint);
                            }
                        }
                        // 各頂点タッチUI表示用Paintの作成.
                        Paint dotPaint2 = new Paint(topPaint);
                        // タッチUI輪郭表示用Paint
                        Paint cirPaint = new Paint(topPaint);
                        // 四隅を描画
                        for (int i = 0; i < 4; ++i) {
                            // 輪郭図形が不正な場合
                            if ((figureStatus & 1) != 0) {
                                // The corner loop uses the same precedence, with solid dots and
                                // the same colours at alpha 0x7F for the rings.
                                dotPaint2.setColor(0xFFFF3B30);
                                cirPaint.setColor(0x7FFF3B30);
                            }
                            // 頂点を操作中
                            else if (FigureUtil.isCornerTracker(tracker) && tracker == i) {
                                // A dragged corner highlights only its own handle here.
                                dotPaint2.setColor(0xFFFFCC00);
                                cirPaint.setColor(0x7FFFCC00);
                            }
                            // 中点を操作中
                            else if (FigureUtil.isEdgeTracker(tracker)
                                    && (tracker - 4 == i || (tracker - 1) % 4 == i)) {
                                // A dragged edge t highlights the two corners it joins, t - 4 and
                                // (t - 1) % 4; t = 4 gives corners 0 and 3, which matches edge 0
                                // running from point 3 to point 0.
                                dotPaint2.setColor(0xFFFFCC00);
                                cirPaint.setColor(0x7FFFCC00);
                            } else {
                                dotPaint2.setColor(0xFF0EA84D);
                                cirPaint.setColor(0x7F0EA84D);
                            }
                            // Handles sit on lr[i], which is corner i.
                            PointF cPoint = lr[i];

                            if (cPoint != null) {
                                dotPaint2.setStrokeWidth(2.0f);
                                dotPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
                                cirPaint.setStrokeWidth(FigureLayout.trackerStrokeWidth);
                                cirPaint.setStyle(Paint.Style.STROKE);
                                // Each handle is a small filled dot of trackerDotRadius inside a
                                // ring of trackerRadius stroked trackerStrokeWidth wide.
                                canvas.drawCircle(cPoint.x, cPoint.y,
                                        FigureLayout.trackerDotRadius,
                                        dotPaint2);
                                canvas.drawCircle(cPoint.x,
                                        cPoint.y,
                                        FigureLayout.trackerRadius,
                                        cirPaint);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * イベントを受け取るクラスの登録.
     * @param receiver
     */
    public void setReceiver(Receiver receiver) {
        // The receiver is only stored here; Receiver declares no methods.
        this.receiver = receiver;
    }

    /**
     * 別画面からのイベントを受け取れるようにするクラス.
     */
    public interface Receiver {
    }

}
