/*
 * Holds integer resource ids as static constants grouped by resource kind in nested holder
 * classes, plus one styleable int array and index constants that say where each attribute sits in
 * that array. Code reading styled attributes passes the RecyclerView array when obtaining
 * attributes, then reads each value by the matching index constant. Every holder has a private
 * constructor, so none is ever instantiated and only the static fields are used.
 */
package androidx.recyclerview;

/**
 * Resource ids and styleable indices used by RecyclerView.
 */
public final class R_2 {
    private R_2() {}

    /**
     * These attribute ids reappear as entries of styleable.RecyclerView, so each value here should
     * stay equal to its matching array entry; otherwise the index constants would point at a
     * different attribute.
     */
    public static final class attr {
        public static final int fastScrollEnabled = 2130968949;
        public static final int fastScrollHorizontalThumbDrawable = 2130968950;
        public static final int fastScrollHorizontalTrackDrawable = 2130968951;
        public static final int fastScrollVerticalThumbDrawable = 2130968952;
        public static final int fastScrollVerticalTrackDrawable = 2130968953;
        public static final int layoutManager = 2130969081;
        public static final int reverseLayout = 2130969340;
        public static final int spanCount = 2130969389;
        public static final int stackFromEnd = 2130969400;
        public static final int recyclerViewStyle;

        static {
            // Because this field is assigned in a static block rather than inline, it is not a
            // compile-time constant, so callers read it at run time instead of inlining the value;
            // it is also not one of the entries of styleable.RecyclerView.
            recyclerViewStyle = 2130969334;
        }

        private attr() {}
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness;
        public static final int fastscroll_margin;
        public static final int fastscroll_minimum_range;
        public static final int item_touch_helper_max_drag_scroll_per_frame;
        public static final int item_touch_helper_swipe_escape_max_velocity;
        public static final int item_touch_helper_swipe_escape_velocity;

        static {
            fastscroll_default_thickness = 2131165354;
            fastscroll_margin = 2131165355;
            fastscroll_minimum_range = 2131165356;
            item_touch_helper_max_drag_scroll_per_frame = 2131165386;
            item_touch_helper_swipe_escape_max_velocity = 2131165387;
            item_touch_helper_swipe_escape_velocity = 2131165388;
        }

        private dimen() {}
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation;

        static {
            item_touch_helper_previous_elevation = 2131297055;
        }

        private id() {}
    }

    public static final class styleable {
        /**
         * Twelve entries: indices 3 to 11 hold the attr values above in the same order as index
         * constants 3 to 11 (for example index 8 is 2130969081, equal to attr.layoutManager),
         * while indices 0 to 2 hold the values behind the android_ names.
         */
        public static final int[] RecyclerView;
        public static final int RecyclerView_android_clipToPadding;
        public static final int RecyclerView_android_descendantFocusability;
        public static final int RecyclerView_android_orientation;
        public static final int RecyclerView_fastScrollEnabled;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable;
        public static final int RecyclerView_layoutManager;
        public static final int RecyclerView_reverseLayout;
        public static final int RecyclerView_spanCount;
        public static final int RecyclerView_stackFromEnd;

        static {
            RecyclerView = new int[] {16842948, 16842987, 16842993, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130969081, 2130969340, 2130969389, 2130969400};
            // The index, not the declaration order, decides which entry is read: orientation is 0,
            // clipToPadding 1 and descendantFocusability 2, although they are declared in a
            // different order.
            RecyclerView_android_clipToPadding = 1;
            RecyclerView_android_descendantFocusability = 2;
            RecyclerView_android_orientation = 0;
            RecyclerView_fastScrollEnabled = 3;
            RecyclerView_fastScrollHorizontalThumbDrawable = 4;
            RecyclerView_fastScrollHorizontalTrackDrawable = 5;
            RecyclerView_fastScrollVerticalThumbDrawable = 6;
            RecyclerView_fastScrollVerticalTrackDrawable = 7;
            RecyclerView_layoutManager = 8;
            RecyclerView_reverseLayout = 9;
            RecyclerView_spanCount = 10;
            RecyclerView_stackFromEnd = 11;
        }

        private styleable() {}
    }

}
