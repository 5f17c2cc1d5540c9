package app.appbar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.math.MathUtils;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

/**
 * Lays out a view below the {@link AppBarLayout} it depends on, optionally letting it overlap
 * the app bar by up to {@link #maxOffset} pixels.
 */
public abstract class AppBarDependentBehavior extends ViewOffsetBehavior<View> {
    /* Bounds available to the child, used during layout. */
    public final Rect bounds = new Rect();
    /**
     * Receives the child's frame from GravityCompat.apply; reused on every layout, like bounds, so
     * no Rect is created per pass.
     */
    public final Rect outRect = new Rect();
    /** Gap between the top of the child and the bottom of the app bar after the last layout. */
    public int headerOffset = 0;
    /** Maximum distance, in pixels, by which the child may overlap the app bar. */
    public int maxOffset = 0;

    public AppBarDependentBehavior() {
    }

    public AppBarDependentBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gets the ratio applied to {@link #maxOffset} when shifting this view up over the
     * app bar.
     */
    public float getOverlapRatio(View dependency) {
        // The default of 1 lets the child overlap the app bar by the full maxOffset.
        return 1.0f;
    }

    @Override
    public final boolean onMeasureChild(
            @NonNull CoordinatorLayout parent,
            @NonNull View child,
            int parentWidthMeasureSpec,
            int widthUsed,
            int parentHeightMeasureSpec,
            int heightUsed) {
        // Only match_parent and wrap_content heights are measured here; a fixed height returns
        // false so the parent measures the child itself.
        int childLpHeight = child.getLayoutParams().height;
        if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT
                || childLpHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // If the menu's height is set to match_parent/wrap_content then measure it
            // with the maximum visible height

            List<View> dependencies = parent.getDependencies(child);
            final AppBarLayout appBarLayout = findDependency(dependencies);

            if (appBarLayout != null) {
                int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);
                // A spec with no size falls back to the parent's current height.
                if (availableHeight > 0) {
                    // When the app bar fits system windows, the top and bottom system insets are
                    // added back to the available height.
                    if (ViewCompat.getFitsSystemWindows(appBarLayout)) {
                        WindowInsetsCompat parentInsets = parent.getLastWindowInsets();
                        if (parentInsets != null) {
                            availableHeight +=
                                    parentInsets.getSystemWindowInsetTop()
                                            + parentInsets.getSystemWindowInsetBottom();
                        }
                    }
                } else {
                    // If the measure spec doesn't specify a size, use the current height
                    availableHeight = parent.getHeight();
                }

                // With the default getViewHeight the two app bar terms cancel, e.g. 1000 + 200 -
                // 200 = 1000, so the child gets the whole available height.
                int height =
                        availableHeight
                                + getViewHeight(appBarLayout)
                                - appBarLayout.getMeasuredHeight();

                int heightMeasureSpec;
                // match_parent gets exactly this height; wrap_content gets it as an upper bound.
                if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                    heightMeasureSpec =
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                } else {
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
                }
                parent.onMeasureChild(
                        child,
                        parentWidthMeasureSpec,
                        widthUsed,
                        heightMeasureSpec,
                        heightUsed);
                // Returning true tells the CoordinatorLayout this child is already measured.
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the height of the view. Subclasses can override this to change the height of the view
     * being dependent on.
     */
    public int getViewHeight(@NonNull View view) {
        // Subclasses can return a height other than the measured one to change how tall the child
        // is measured.
        return view.getMeasuredHeight();
    }

    /** Returns the app bar among the given dependencies, or null if there is none. */
    @Nullable
    public abstract AppBarLayout findDependency(List<View> dependencies);

    @Override
    public final void layoutChild(
            @NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection) {

            // Without an app bar among the dependencies, the child gets the parent's default
            // layout.
            final AppBarLayout dependency =
                    findDependency(parent.getDependencies(child));

            if (dependency != null) {
                final CoordinatorLayout.LayoutParams lp =
                        (CoordinatorLayout.LayoutParams) child.getLayoutParams();
                final int menuLeft = parent.getPaddingLeft() + lp.leftMargin;

                // Offset the child
                final int menuTop = dependency.getBottom() + lp.topMargin;

                final int menuRight =
                        parent.getWidth() - parent.getPaddingRight() - lp.rightMargin;

                final int menuBottom =
                        parent.getHeight() + dependency.getBottom() - parent.getPaddingBottom() - lp.bottomMargin;

                bounds.set(menuLeft, menuTop, menuRight, menuBottom);


                final WindowInsetsCompat parentInsets = parent.getLastWindowInsets();
                // Only horizontal insets are applied here; the vertical bounds already follow the
                // app bar.
                if (parentInsets != null
                        && ViewCompat.getFitsSystemWindows(parent)
                        && !ViewCompat.getFitsSystemWindows(child)) {
                    // If we're set to handle insets but this child isn't, then it has been measured as
                    // if there are no insets. We need to lay it out to match horizontally.
                    // Top and bottom and already handled in the logic above
                    bounds.left += parentInsets.getSystemWindowInsetLeft();
                    bounds.right -= parentInsets.getSystemWindowInsetRight();
                }
                int absoluteGravity = lp.gravity;
                if (absoluteGravity == Gravity.NO_GRAVITY) {
                    // If the gravity isn't set, default to start and top
                    absoluteGravity = GravityCompat.START | Gravity.TOP;
                }

                final int menuWidth = child.getMeasuredWidth();
                final int menuHeight = child.getMeasuredHeight();

                // Places the measured size inside bounds, resolving START and END against
                // layoutDirection.
                GravityCompat.apply(
                        absoluteGravity, menuWidth, menuHeight, bounds, outRect, layoutDirection);
                // Shift the child up so that it overlaps the app bar by the allowed amount
                int overlap = 0;
                // A maxOffset of 0 skips the ratio call. The shift is clamped to 0..maxOffset,
                // e.g. ratio 0.5 with maxOffset 40 gives 20 px, and ratio 2 gives 40.
                if (maxOffset != 0) {
                    float overlapRatioForOffset = getOverlapRatio(dependency);
                    overlap = MathUtils.clamp((int) (overlapRatioForOffset * maxOffset), 0, maxOffset);
                }
                child.layout(outRect.left, outRect.top - overlap, outRect.right, outRect.bottom - overlap);

                // Uses outRect.top from before the shift, so the overlap is not included in
                // headerOffset.
                headerOffset = outRect.top - dependency.getBottom();
            } else {
                // If we don't have an dependent, we can just layout the child
                parent.onLayoutChild(child, layoutDirection);
                // Reset so a gap from an earlier layout is not reported.
                headerOffset = 0;
            }
    }
}
