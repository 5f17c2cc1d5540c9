/*
 * Binds a getting-started screen's views to twenty-two nullable strings, drawables and Boolean
 * flags, plus a printer view model used for clicks. Each value becomes text, an image or a
 * visibility. Each setter stores its value, marks one bit in mDirtyFlags under the object's lock,
 * notifies its property id and asks for a rebind. executeBindings later takes a snapshot of those
 * bits, clears them, and updates only the views whose bit mask overlaps the snapshot. The refresh
 * bit 0x2000000 is set only by invalidateAll and is part of every mask, so a refresh redraws every
 * view and installs the three click listeners. Clicks come back through onClick, which reads the
 * item data at that moment and sends a command or posts a device name.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.legacy.widget.Space;
import androidx.viewpager2.widget.ViewPager2;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

import app.ui.listener.CallbackListener;

import app.viewmodel2.PrinterViewModel2;

/**
 * Extends FullDetailDataBinding, which holds the view fields and variable fields this class reads
 * and writes. It also acts as the click callback for its own three listeners.
 */
public final class SmartGettingStartBinding extends FullDetailDataBinding implements CallbackListener.Callback {

    /**
     * Maps layout view ids to slots 30 through 38 of the bindings array, so mapBindings puts views
     * that have only an id into fixed slots. The constructor's casts depend on these slot numbers,
     * so changing one here means changing the matching cast.
     */
    @Nullable
    public static final SparseIntArray VIEW_IDS_MAP;

    static {
        VIEW_IDS_MAP = new SparseIntArray();
        VIEW_IDS_MAP.put(R.id.smart_getting_start_view_pager230, 30);
        VIEW_IDS_MAP.put(R.id.scroll_content_alt_view1, 31);
        VIEW_IDS_MAP.put(R.id.scroll_content_alt_view2, 32);
        VIEW_IDS_MAP.put(R.id.smart_getting_start_text_view33, 33);
        VIEW_IDS_MAP.put(R.id.smart_getting_start_list_view34, 34);
        VIEW_IDS_MAP.put(R.id.smart_getting_start_image_view35, 35);
        VIEW_IDS_MAP.put(R.id.smart_getting_start_text_view36, 36);
        VIEW_IDS_MAP.put(R.id.smart_getting_start_progress_bar37, 37);
        VIEW_IDS_MAP.put(R.id.smart_getting_start_text_view38, 38);
    }

    /**
     * Taken from slot 2. Its visibility is always the opposite of overlayFrame's, and both come
     * from enabledFlag.
     */
    @NonNull
    public final ConstraintLayout constraintLayout;
    /**
     * Click listener for addressView, created with source id 3, which onClick maps to
     * sendPrimaryCommand.
     */
    @Nullable
    public final CallbackListener mCallback1;
    /**
     * Click listener for emailView, created with source id 2, which onClick maps to
     * sendSecondaryCommand.
     */
    @Nullable
    public final CallbackListener mCallback2;
    /**
     * Click listener for websiteView, created with source id 1, which onClick maps to posting the
     * device name.
     */
    @Nullable
    public final CallbackListener mCallback3;
    /**
     * Taken from slot 3. It is visible only when checkedFlag is true.
     */
    @NonNull
    public final ConstraintLayout footerLayout2;
    /**
     * Pending-change bits, guarded by this object's lock. Each setter owns one bit below
     * 0x2000000, and 0x2000000 means refresh everything. It starts as all ones, but the
     * constructor's invalidateAll replaces it before the first bind.
     */
    public long mDirtyFlags = -1L;
    /**
     * Second word of pending bits. No setter writes it and invalidateAll zeroes it.
     * executeBindings records some branch results only in its local copy, never in this field.
     */
    public long mDirtyFlags2 = -1L;

    /**
     * Finds all 39 view slots under root in one pass, using VIEW_IDS_MAP for the id-only views,
     * then hands the array to the private constructor.
     */
    public SmartGettingStartBinding(@NonNull View root,
                                    @Nullable DataBindingComponent _bindingComponent) {
        this(_bindingComponent, root,
                ViewDataBinding.mapBindings(_bindingComponent, root, 39, null, VIEW_IDS_MAP));
    }

    // The views are looked up once and shared between the superclass and this class.
    private SmartGettingStartBinding(@Nullable DataBindingComponent _bindingComponent,
                                     @NonNull View root, Object[] bindings) {
        // Each slot is cast to the view type the superclass expects. A layout whose view in a slot
        // has another type fails here with ClassCastException. Slots 0, 2 and 3 are handled
        // further down instead.
        super(_bindingComponent, root,
                (TextView) bindings[11],
                (TextView) bindings[12],
                (TextView) bindings[13],
                (TextView) bindings[14],
                (TextView) bindings[15],
                (TextView) bindings[16],
                (ScrollView) bindings[22],
                (TextView) bindings[32],
                (FrameLayout) bindings[1],
                (ImageView) bindings[31],
                (ConstraintLayout) bindings[4],
                (Space) bindings[17],
                (ImageView) bindings[5],
                (ImageView) bindings[6],
                (ImageView) bindings[7],
                (ImageView) bindings[8],
                (ImageView) bindings[9],
                (ImageView) bindings[10],
                (TextView) bindings[33],
                (ListView) bindings[34],
                (RelativeLayout) bindings[24],
                (TextView) bindings[29],
                (TextView) bindings[21],
                (LinearLayout) bindings[19],
                (View) bindings[18],
                (TextView) bindings[28],
                (LinearLayout) bindings[26],
                (View) bindings[23],
                (TextView) bindings[20],
                (ProgressBar) bindings[37],
                (TextView) bindings[36],
                (ScrollView) bindings[25],
                (ImageView) bindings[35],
                (TextView) bindings[38],
                (TextView) bindings[27],
                (ViewPager2) bindings[30]);
        // Clears the tag on every bound view, including the root container at slot 0, which is not
        // kept in any field.
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.dateView.setTag(null);
        this.timeView.setTag(null);
        this.priceView.setTag(null);
        this.ratingView.setTag(null);
        this.contentScroll.setTag(null);
        this.overlayFrame.setTag(null);
        this.rootLayout.setTag(null);
        this.spacer.setTag(null);
        this.shareIcon.setTag(null);
        this.favoriteIcon.setTag(null);
        this.closeIcon.setTag(null);
        this.menuIcon.setTag(null);
        this.backIcon.setTag(null);
        this.moreIcon.setTag(null);
        this.footerLayout.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Slots 2 and 3 go into this class's own fields rather than the superclass's.
        this.constraintLayout = (ConstraintLayout) bindings[2];
        this.constraintLayout.setTag(null);
        this.footerLayout2 = (ConstraintLayout) bindings[3];
        this.footerLayout2.setTag(null);
        this.addressView.setTag(null);
        this.categoryView.setTag(null);
        this.actionRow.setTag(null);
        this.dividerOne.setTag(null);
        this.emailView.setTag(null);
        this.descriptionView.setTag(null);
        this.actionRowTwo.setTag(null);
        this.phoneView.setTag(null);
        this.bottomScroll.setTag(null);
        this.websiteView.setTag(null);
        // Attaches this binding to the root view so the binding can be found from the view later.
        setRootTag(root);
        // listeners
        mCallback1 = new CallbackListener(this, 3);
        mCallback2 = new CallbackListener(this, 2);
        mCallback3 = new CallbackListener(this, 1);
        // Schedules the first full bind. The click listeners are attached only by the refresh pass
        // this starts.
        invalidateAll();
    }

    /**
     * Stores the view model that onClick uses. Its bit 0x1000000 lies outside every mask in
     * executeBindings, so the rebind it requests changes no view. The value matters only when a
     * click arrives.
     */
    @Override
    public final void setItemData(@Nullable PrinterViewModel2 ItemData) {
        this.itemData = ItemData;
        synchronized (this) {
            mDirtyFlags |= 0x1000000L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    /**
     * Reads itemData at click time, so a model set after binding is used without waiting for a
     * rebind. A null model makes every click do nothing, and an unknown source id also does
     * nothing.
     */
    @Override
    public final void onClick(int sourceId) {
        PrinterViewModel2 itemData = this.itemData;
        switch (sourceId) {
            case 3:
                if (itemData != null) {
                    itemData.sendPrimaryCommand();
                }
                break;
            case 2:
                if (itemData != null) {
                    itemData.sendSecondaryCommand();
                }
                break;
            case 1:
                if (itemData != null) {
                    // Takes the device name from the session's current status and posts it to
                    // deviceNameLiveData instead of setting it directly.
                    String deviceName = itemData.printerSession.context.getStatus().deviceName;
                    itemData.deviceNameLiveData.postValue(deviceName);
                }
                break;
        }
    }

    /**
     * Drives shareIcon with bit 0x400000. A null drawable clears the image and hides the icon with
     * GONE.
     */
    @Override
    public final void setIconOne(@Nullable Drawable IconOne) {
        this.iconOne = IconOne;
        synchronized (this) {
            mDirtyFlags |= 0x400000L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Drives favoriteIcon with bit 0x100000. A null drawable hides it with GONE.
     */
    @Override
    public final void setIconTwo(@Nullable Drawable IconTwo) {
        this.iconTwo = IconTwo;
        synchronized (this) {
            mDirtyFlags |= 0x100000L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Drives closeIcon with bit 0x8000. A null drawable hides it with GONE.
     */
    @Override
    public final void setIconThree(@Nullable Drawable IconThree) {
        this.iconThree = IconThree;
        synchronized (this) {
            mDirtyFlags |= 0x8000L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * Works in three stages: take and clear the pending bits, compute each view's visibility from
     * the snapshot, then apply text, drawables, visibility and listeners only where a view's mask
     * overlaps the snapshot. Each mask is the variable's own bit ORed with 0x2000000, so a full
     * refresh enters every block. A visibility left at 0 because its block was skipped is applied
     * only for descriptionView and actionRowTwo, where 0 equals View.VISIBLE.
     */
    @Override
    public final void executeBindings() {
        long dirtyFlags;
        long dirtyFlags2;
        // Copies and clears both words under the lock. A setter that runs during this pass then
        // sets a fresh bit and gets its own later pass, so its change is not lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
            dirtyFlags2 = mDirtyFlags2;
            mDirtyFlags2 = 0L;
        }
        // Reads the variables into locals without the lock. A value written after this point is
        // picked up by the pass its own setter schedules.
        String labelThree = this.labelThree;
        Boolean enabledFlag = this.enabledFlag;
        Boolean checkedFlag = this.checkedFlag;
        String labelFour = this.labelFour;
        String captionText = this.captionText;
        Drawable iconSix = this.iconSix;
        String footerText = this.footerText;
        Boolean visibleFlag = this.visibleFlag;
        String labelFive = this.labelFive;
        String subtitleText = this.subtitleText;
        String bodyText = this.bodyText;
        Drawable iconFive = this.iconFive;
        String labelSix = this.labelSix;
        Drawable iconFour = this.iconFour;
        Drawable iconThree = this.iconThree;
        Boolean loadingFlag = this.loadingFlag;
        String headerText = this.headerText;
        Boolean selectedFlag = this.selectedFlag;
        Drawable iconTwo = this.iconTwo;
        String labelOne = this.labelOne;
        Drawable iconOne = this.iconOne;
        String labelTwo = this.labelTwo;

        // Bits above 0x2000000 that are ORed into the local dirtyFlags and dirtyFlags2 record
        // which way a condition went. Most are never read again. The second pass reads
        // 0x20000000000, 0x8000000000 and 0x8000000000000, and dirtyFlags2 0x8000 and 0x80, to
        // decide whether to re-evaluate a null test or a flag.
        int labelThreeVisibility;
        if ((dirtyFlags & 0x2000001L) != 0L) {
            // Every label and icon follows the same rule: non-null shows the view, null hides it
            // with GONE. For example, labelThree "x" gives VISIBLE for dateView and null gives
            // GONE.
            boolean hasLabelThree = labelThree != null;
            if ((dirtyFlags & 0x2000001L) != 0L) {
                dirtyFlags |= hasLabelThree ? 0x200000000L : 0x100000000L;
            }
            labelThreeVisibility = hasLabelThree ? View.VISIBLE : View.GONE;
        } else {
            labelThreeVisibility = 0;
        }

        int constraintLayoutVisibility;
        int overlayFrameVisibility;
        if ((dirtyFlags & 0x2000002L) != 0L) {
            // safeUnbox turns a null Boolean into false, so an unset enabledFlag shows
            // constraintLayout and hides overlayFrame.
            boolean enabled = ViewDataBinding.safeUnbox(enabledFlag);
            if ((dirtyFlags & 0x2000002L) != 0L) {
                dirtyFlags |= enabled ? 0x82000000000L : 0x41000000000L;
            }
            constraintLayoutVisibility = enabled ? View.GONE : View.VISIBLE;
            overlayFrameVisibility = enabled ? View.VISIBLE : View.GONE;
        } else {
            overlayFrameVisibility = 0;
            constraintLayoutVisibility = 0;
        }

        int footerLayout2Visibility;
        if ((dirtyFlags & 0x2000004L) != 0L) {
            // A null or false checkedFlag hides footerLayout2 with GONE.
            boolean checked = ViewDataBinding.safeUnbox(checkedFlag);
            if ((dirtyFlags & 0x2000004L) != 0L) {
                dirtyFlags |= checked ? 0x20000000000000L : 0x10000000000000L;
            }
            footerLayout2Visibility = checked ? View.VISIBLE : View.GONE;
        } else {
            footerLayout2Visibility = 0;
        }

        int labelFourVisibility;
        if ((dirtyFlags & 0x2000008L) != 0L) {
            boolean hasLabelFour = labelFour != null;
            if ((dirtyFlags & 0x2000008L) != 0L) {
                dirtyFlags2 |= hasLabelFour ? 0x800L : 0x400L;
            }
            labelFourVisibility = hasLabelFour ? View.VISIBLE : View.GONE;
        } else {
            labelFourVisibility = 0;
        }

        boolean captionTextNull;
        int captionTextVisibility;
        if ((dirtyFlags & 0x2000050L) != 0L) {
            captionTextNull = captionText == null;
            if ((dirtyFlags & 0x2000050L) != 0L) {
                dirtyFlags |= captionTextNull ? 0x8000000000L : 0x4000000000L;
            }
            if ((dirtyFlags & 0x2000010L) != 0L) {
                dirtyFlags |= captionTextNull ? Long.MIN_VALUE : 0x4000000000000000L;
            }
            // Computed only under captionText's own bit or the refresh bit. If only footerText's
            // bit brought the block here, the value stays 0 and is not applied, since
            // phoneView is updated under 0x2000010. A null captionText gives INVISIBLE,
            // which keeps the view's space in the layout, unlike the GONE used for most views.
            captionTextVisibility = (dirtyFlags & 0x2000010L) != 0L
                    ? (captionTextNull ? View.INVISIBLE : View.VISIBLE) : 0;
        } else {
            captionTextNull = false;
            captionTextVisibility = 0;
        }

        int iconSixVisibility;
        if ((dirtyFlags & 0x2000020L) != 0L) {
            boolean hasIconSix = iconSix != null;
            if ((dirtyFlags & 0x2000020L) != 0L) {
                dirtyFlags2 |= hasIconSix ? 0x800000L : 0x400000L;
            }
            iconSixVisibility = hasIconSix ? View.VISIBLE : View.GONE;
        } else {
            iconSixVisibility = 0;
        }

        boolean footerTextNull;
        int footerTextVisibility;
        if ((dirtyFlags & 0x2000040L) != 0L) {
            footerTextNull = footerText == null;
            if ((dirtyFlags & 0x2000040L) != 0L) {
                dirtyFlags |= footerTextNull ? 0x80000000000000L : 0x40000000000000L;
            }
            // A null footerText gives INVISIBLE, so categoryView keeps its space.
            footerTextVisibility = footerTextNull ? View.INVISIBLE : View.VISIBLE;
        } else {
            footerTextNull = false;
            footerTextVisibility = 0;
        }

        int visibleFlagVisibility;
        if ((dirtyFlags & 0x2000080L) != 0L) {
            // visibleFlag, which is filled by setSelectedFlag, drives rootLayout and spacer
            // together. Null or false hides both with GONE.
            boolean visible = ViewDataBinding.safeUnbox(visibleFlag);
            if ((dirtyFlags & 0x2000080L) != 0L) {
                dirtyFlags2 |= visible ? 0x2000L : 0x1000L;
            }
            visibleFlagVisibility = visible ? View.VISIBLE : View.GONE;
        } else {
            visibleFlagVisibility = 0;
        }

        int labelFiveVisibility;
        if ((dirtyFlags & 0x2000100L) != 0L) {
            boolean hasLabelFive = labelFive != null;
            if ((dirtyFlags & 0x2000100L) != 0L) {
                dirtyFlags |= hasLabelFive ? 0x800000000000000L : 0x400000000000000L;
            }
            labelFiveVisibility = hasLabelFive ? View.VISIBLE : View.GONE;
        } else {
            labelFiveVisibility = 0;
        }

        boolean subtitleTextNull;
        int subtitleTextVisibility;
        // A null subtitleText hides addressView with GONE rather than INVISIBLE, so the view's
        // space collapses.
        if ((dirtyFlags & 0x2000200L) != 0L) {
            subtitleTextNull = subtitleText == null;
            if ((dirtyFlags & 0x2000200L) != 0L) {
                dirtyFlags2 |= subtitleTextNull ? 0x20L : 0x10L;
            }
            subtitleTextVisibility = subtitleTextNull ? View.GONE : View.VISIBLE;
        } else {
            subtitleTextNull = false;
            subtitleTextVisibility = 0;
        }

        boolean bodyTextNull;
        int bodyTextVisibility;
        // bodyText, which is filled by setPlaceholderText, controls websiteView. Null hides it
        // with GONE.
        if ((dirtyFlags & 0x2000400L) != 0L) {
            bodyTextNull = bodyText == null;
            if ((dirtyFlags & 0x2000400L) != 0L) {
                dirtyFlags |= bodyTextNull ? 0x800000000000L : 0x400000000000L;
            }
            bodyTextVisibility = bodyTextNull ? View.GONE : View.VISIBLE;
        } else {
            bodyTextNull = false;
            bodyTextVisibility = 0;
        }

        int iconFiveVisibility;
        if ((dirtyFlags & 0x2000800L) != 0L) {
            boolean hasIconFive = iconFive != null;
            if ((dirtyFlags & 0x2000800L) != 0L) {
                dirtyFlags |= hasIconFive ? 0x200000000000L : 0x100000000000L;
            }
            iconFiveVisibility = hasIconFive ? View.VISIBLE : View.GONE;
        } else {
            iconFiveVisibility = 0;
        }

        int labelSixVisibility;
        if ((dirtyFlags & 0x2002000L) != 0L) {
            boolean hasLabelSix = labelSix != null;
            if ((dirtyFlags & 0x2002000L) != 0L) {
                dirtyFlags2 |= hasLabelSix ? 0x80000L : 0x40000L;
            }
            labelSixVisibility = hasLabelSix ? View.VISIBLE : View.GONE;
        } else {
            labelSixVisibility = 0;
        }

        int iconFourVisibility;
        if ((dirtyFlags & 0x2004000L) != 0L) {
            boolean hasIconFour = iconFour != null;
            if ((dirtyFlags & 0x2004000L) != 0L) {
                dirtyFlags2 |= hasIconFour ? 0x20000L : 0x10000L;
            }
            iconFourVisibility = hasIconFour ? View.VISIBLE : View.GONE;
        } else {
            iconFourVisibility = 0;
        }

        int iconThreeVisibility;
        if ((dirtyFlags & 0x2008000L) != 0L) {
            boolean hasIconThree = iconThree != null;
            if ((dirtyFlags & 0x2008000L) != 0L) {
                dirtyFlags |= hasIconThree ? 0x200000000000000L : 0x100000000000000L;
            }
            iconThreeVisibility = hasIconThree ? View.VISIBLE : View.GONE;
        } else {
            iconThreeVisibility = 0;
        }

        int loadingFlagVisibility;
        if ((dirtyFlags & 0x2010000L) != 0L) {
            // bottomScroll is shown only while loadingFlag is true. Null unboxes to false and
            // hides it.
            boolean loading = ViewDataBinding.safeUnbox(loadingFlag);
            if ((dirtyFlags & 0x2010000L) != 0L) {
                dirtyFlags |= loading ? 0x2000000000000L : 0x1000000000000L;
            }
            loadingFlagVisibility = loading ? View.VISIBLE : View.GONE;
        } else {
            loadingFlagVisibility = 0;
        }

        boolean headerTextNull;
        int headerTextVisibility;
        // The mask 0x2020600 joins the bits of headerText (0x20000), subtitleText (0x200) and
        // bodyText (0x400), because descriptionView and actionRowTwo depend on all three.
        if ((dirtyFlags & 0x2020600L) != 0L) {
            headerTextNull = headerText == null;
            if ((dirtyFlags & 0x2020600L) != 0L) {
                dirtyFlags2 |= headerTextNull ? 0x8000L : 0x4000L;
            }
            if ((dirtyFlags & 0x2020000L) != 0L) {
                dirtyFlags2 |= headerTextNull ? 0x200000L : 0x100000L;
            }
            // Same split as for captionText. The block also runs for subtitleText and bodyText,
            // whose combined test needs headerTextNull. emailView's visibility, though, is
            // computed and applied only under 0x2020000.
            headerTextVisibility = (dirtyFlags & 0x2020000L) != 0L
                    ? (headerTextNull ? View.GONE : View.VISIBLE) : 0;
        } else {
            headerTextNull = false;
            headerTextVisibility = 0;
        }

        boolean notSelected;
        int selectedFlagVisibility;
        // Entered for selectedFlag (0x40000), loadingFlag (0x10000) or checkedFlag (0x4), because
        // contentScroll depends on all three. footerLayout's own value is decided only under
        // 0x2040000.
        if ((dirtyFlags & 0x2050004L) != 0L) {
            boolean selected = ViewDataBinding.safeUnbox(selectedFlag);
            if ((dirtyFlags & 0x2040000L) != 0L) {
                dirtyFlags |= selected ? 0x80000000L : 0x40000000L;
            }
            // footerLayout is shown only when selectedFlag, which is filled by setVisibleFlag, is
            // true. For example, null unboxes to false and gives GONE.
            selectedFlagVisibility = (dirtyFlags & 0x2040000L) != 0L && !selected ? View.GONE : View.VISIBLE;
            notSelected = !selected;
            if ((dirtyFlags & 0x2050004L) != 0L) {
                // Bit 0x20000000000 marks notSelected, so the second pass evaluates checkedFlag
                // only in that case.
                dirtyFlags |= notSelected ? 0x20000000000L : 0x10000000000L;
            }
        } else {
            notSelected = false;
            selectedFlagVisibility = 0;
        }

        int iconTwoVisibility;
        if ((dirtyFlags & 0x2100000L) != 0L) {
            boolean hasIconTwo = iconTwo != null;
            if ((dirtyFlags & 0x2100000L) != 0L) {
                dirtyFlags2 |= hasIconTwo ? 0x200L : 0x100L;
            }
            iconTwoVisibility = hasIconTwo ? View.VISIBLE : View.GONE;
        } else {
            iconTwoVisibility = 0;
        }

        int labelOneVisibility;
        if ((dirtyFlags & 0x2200000L) != 0L) {
            boolean hasLabelOne = labelOne != null;
            if ((dirtyFlags & 0x2200000L) != 0L) {
                dirtyFlags2 |= hasLabelOne ? 0x8L : 0x4L;
            }
            labelOneVisibility = hasLabelOne ? View.VISIBLE : View.GONE;
        } else {
            labelOneVisibility = 0;
        }

        int iconOneVisibility;
        if ((dirtyFlags & 0x2400000L) != 0L) {
            boolean hasIconOne = iconOne != null;
            if ((dirtyFlags & 0x2400000L) != 0L) {
                dirtyFlags |= hasIconOne ? 0x20000000L : 0x10000000L;
            }
            iconOneVisibility = hasIconOne ? View.VISIBLE : View.GONE;
        } else {
            iconOneVisibility = 0;
        }

        int labelTwoVisibility;
        if ((dirtyFlags & 0x2800000L) != 0L) {
            boolean hasLabelTwo = labelTwo != null;
            if ((dirtyFlags & 0x2800000L) != 0L) {
                dirtyFlags |= hasLabelTwo ? 0x2000000000000000L : 0x1000000000000000L;
            }
            labelTwoVisibility = hasLabelTwo ? View.VISIBLE : View.GONE;
        } else {
            labelTwoVisibility = 0;
        }

        // Second pass: conditions that combine several variables.
        boolean notChecked;
        // notChecked is evaluated only when selectedFlag was false. Otherwise it stays false,
        // which already leads contentScroll to GONE.
        if ((dirtyFlags & 0x20000000000L) != 0L) {
            boolean checked = ViewDataBinding.safeUnbox(checkedFlag);
            if ((dirtyFlags & 0x2000004L) != 0L) {
                dirtyFlags |= checked ? 0x20000000000000L : 0x10000000000000L;
            }
            notChecked = !checked;
        } else {
            notChecked = false;
        }

        // This runs only when captionText was null, so footerText's null test counts only in that
        // case.
        if ((dirtyFlags & 0x8000000000L) != 0L) {
            footerTextNull = footerText == null;
            if ((dirtyFlags & 0x2000040L) != 0L) {
                dirtyFlags |= footerTextNull ? 0x80000000000000L : 0x40000000000000L;
            }
        }

        // This runs only when headerText was null, so subtitleText's null test is refreshed even
        // if subtitleText's own bit was not set.
        if ((dirtyFlags2 & 0x8000L) != 0L) {
            subtitleTextNull = subtitleText == null;
            if ((dirtyFlags & 0x2000200L) != 0L) {
                dirtyFlags2 |= subtitleTextNull ? 0x20L : 0x10L;
            }
        }

        int actionRowVisibility;
        // actionRow and dividerOne are GONE only when captionText and footerText are both null,
        // because footerTextNull is forced to false whenever captionText is non-null. footerText
        // is re-read above because the first pass leaves footerTextNull false when only
        // captionText's bit changed.
        if ((dirtyFlags & 0x2000050L) != 0L) {
            if (!captionTextNull) {
                footerTextNull = false;
            }
            if ((dirtyFlags & 0x2000050L) != 0L) {
                dirtyFlags |= footerTextNull ? 0x800000000L : 0x400000000L;
            }
            actionRowVisibility = footerTextNull ? View.GONE : View.VISIBLE;
        } else {
            actionRowVisibility = 0;
        }

        // Chains the three flags into one AND. notChecked survives only if notSelected held, and
        // below, notLoading survives only if notChecked held.
        if ((dirtyFlags & 0x2050004L) != 0L) {
            if (!notSelected) {
                notChecked = false;
            }
            if ((dirtyFlags & 0x2050004L) != 0L) {
                // dirtyFlags2 0x80 records that selectedFlag and checkedFlag are both false, which
                // lets the loadingFlag test below run.
                dirtyFlags2 |= notChecked ? 0x80L : 0x40L;
            }
        } else {
            notChecked = false;
        }

        if ((dirtyFlags & 0x2020600L) != 0L) {
            if (!headerTextNull) {
                subtitleTextNull = false;
            }
            if ((dirtyFlags & 0x2020600L) != 0L) {
                dirtyFlags |= subtitleTextNull ? 0x8000000000000L : 0x4000000000000L;
            }
        } else {
            subtitleTextNull = false;
        }

        // bodyText's null test is refreshed only when headerText and subtitleText were both null,
        // the only case in which it can decide the result.
        if ((dirtyFlags & 0x8000000000000L) != 0L) {
            bodyTextNull = bodyText == null;
            if ((dirtyFlags & 0x2000400L) != 0L) {
                dirtyFlags |= bodyTextNull ? 0x800000000000L : 0x400000000000L;
            }
        }

        boolean notLoading;
        if ((dirtyFlags2 & 0x80L) != 0L) {
            boolean loading = ViewDataBinding.safeUnbox(loadingFlag);
            if ((dirtyFlags & 0x2010000L) != 0L) {
                dirtyFlags |= loading ? 0x2000000000000L : 0x1000000000000L;
            }
            notLoading = !loading;
        } else {
            notLoading = false;
        }

        int actionRowTwoVisibility;
        // descriptionView and actionRowTwo are GONE only when headerText, subtitleText and
        // bodyText are all null. subtitleTextNull was forced to false above if headerText is
        // non-null. For example, headerText null, subtitleText null and bodyText "x" give 0, which
        // is View.VISIBLE.
        if ((dirtyFlags & 0x2020600L) != 0L && subtitleTextNull && bodyTextNull) {
            actionRowTwoVisibility = View.GONE;
        } else {
            actionRowTwoVisibility = 0;
        }

        int contentScrollVisibility;
        // contentScroll is VISIBLE only when selectedFlag, checkedFlag and loadingFlag are all
        // false or null. For example, selected false, checked false and loading true give GONE.
        if ((dirtyFlags & 0x2050004L) != 0L) {
            if (!notChecked) {
                notLoading = false;
            }
            if ((dirtyFlags & 0x2050004L) != 0L) {
                dirtyFlags |= notLoading ? 0x8000000L : 0x4000000L;
            }
            contentScrollVisibility = notLoading ? View.VISIBLE : View.GONE;
        } else {
            contentScrollVisibility = 0;
        }

        // Text and visibility change together. A null label clears titleView's text and hides it
        // with GONE.
        if ((dirtyFlags & 0x2200000L) != 0L) {
            TextViewBindingAdapter.setText(this.titleView, labelOne);
            this.titleView.setVisibility(labelOneVisibility);
        }
        if ((dirtyFlags & 0x2800000L) != 0L) {
            TextViewBindingAdapter.setText(this.subtitleView, labelTwo);
            this.subtitleView.setVisibility(labelTwoVisibility);
        }
        if ((dirtyFlags & 0x2000001L) != 0L) {
            TextViewBindingAdapter.setText(this.dateView, labelThree);
            this.dateView.setVisibility(labelThreeVisibility);
        }
        if ((dirtyFlags & 0x2000008L) != 0L) {
            TextViewBindingAdapter.setText(this.timeView, labelFour);
            this.timeView.setVisibility(labelFourVisibility);
        }
        if ((dirtyFlags & 0x2000100L) != 0L) {
            TextViewBindingAdapter.setText(this.priceView, labelFive);
            this.priceView.setVisibility(labelFiveVisibility);
        }
        if ((dirtyFlags & 0x2002000L) != 0L) {
            TextViewBindingAdapter.setText(this.ratingView, labelSix);
            this.ratingView.setVisibility(labelSixVisibility);
        }
        if ((dirtyFlags & 0x2050004L) != 0L) {
            this.contentScroll.setVisibility(contentScrollVisibility);
        }
        // overlayFrame and constraintLayout always get opposite visibilities from the same
        // enabledFlag value.
        if ((dirtyFlags & 0x2000002L) != 0L) {
            this.overlayFrame.setVisibility(overlayFrameVisibility);
            this.constraintLayout.setVisibility(constraintLayoutVisibility);
        }
        // rootLayout and spacer always share one visibility.
        if ((dirtyFlags & 0x2000080L) != 0L) {
            this.rootLayout.setVisibility(visibleFlagVisibility);
            this.spacer.setVisibility(visibleFlagVisibility);
        }
        if ((dirtyFlags & 0x2400000L) != 0L) {
            // A null drawable clears the image, and the paired GONE hides the icon's slot. The
            // same pattern holds for the other five icons.
            ImageViewBindingAdapter.setImageDrawable(this.shareIcon, iconOne);
            this.shareIcon.setVisibility(iconOneVisibility);
        }
        if ((dirtyFlags & 0x2100000L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.favoriteIcon, iconTwo);
            this.favoriteIcon.setVisibility(iconTwoVisibility);
        }
        if ((dirtyFlags & 0x2008000L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.closeIcon, iconThree);
            this.closeIcon.setVisibility(iconThreeVisibility);
        }
        if ((dirtyFlags & 0x2004000L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.menuIcon, iconFour);
            this.menuIcon.setVisibility(iconFourVisibility);
        }
        if ((dirtyFlags & 0x2000800L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.backIcon, iconFive);
            this.backIcon.setVisibility(iconFiveVisibility);
        }
        if ((dirtyFlags & 0x2000020L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.moreIcon, iconSix);
            this.moreIcon.setVisibility(iconSixVisibility);
        }
        if ((dirtyFlags & 0x2040000L) != 0L) {
            // The value was computed as VISIBLE unless selectedFlag is false under this same mask,
            // so it always matches selectedFlag here.
            this.footerLayout.setVisibility(selectedFlagVisibility);
        }
        if ((dirtyFlags & 0x2000004L) != 0L) {
            this.footerLayout2.setVisibility(footerLayout2Visibility);
        }
        // Only a full refresh reattaches the listeners, and only invalidateAll sets 0x2000000. So
        // the listeners are attached by the constructor's invalidateAll and by any later
        // invalidateAll call.
        if ((dirtyFlags & 0x2000000L) != 0L) {
            this.addressView.setOnClickListener(mCallback1);
            this.emailView.setOnClickListener(mCallback2);
            this.websiteView.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x2000200L) != 0L) {
            // addressView's text and visibility follow subtitleText.
            TextViewBindingAdapter.setText(this.addressView, subtitleText);
            this.addressView.setVisibility(subtitleTextVisibility);
        }
        if ((dirtyFlags & 0x2000040L) != 0L) {
            // categoryView shows footerText, which is filled by setBodyText. A null value makes
            // the view INVISIBLE.
            TextViewBindingAdapter.setText(this.categoryView, footerText);
            this.categoryView.setVisibility(footerTextVisibility);
        }
        if ((dirtyFlags & 0x2000050L) != 0L) {
            // actionRow and dividerOne always share one visibility.
            this.actionRow.setVisibility(actionRowVisibility);
            this.dividerOne.setVisibility(actionRowVisibility);
        }
        if ((dirtyFlags & 0x2020000L) != 0L) {
            // emailView shows headerText, which is filled by setCaptionText.
            TextViewBindingAdapter.setText(this.emailView, headerText);
            this.emailView.setVisibility(headerTextVisibility);
        }
        if ((dirtyFlags & 0x2020600L) != 0L) {
            this.descriptionView.setVisibility(actionRowTwoVisibility);
            this.actionRowTwo.setVisibility(actionRowTwoVisibility);
        }
        if ((dirtyFlags & 0x2000010L) != 0L) {
            // phoneView shows captionText, which is filled by setFooterText.
            TextViewBindingAdapter.setText(this.phoneView, captionText);
            this.phoneView.setVisibility(captionTextVisibility);
        }
        if ((dirtyFlags & 0x2010000L) != 0L) {
            this.bottomScroll.setVisibility(loadingFlagVisibility);
        }
        if ((dirtyFlags & 0x2000400L) != 0L) {
            // websiteView shows bodyText, which is filled by setPlaceholderText.
            TextViewBindingAdapter.setText(this.websiteView, bodyText);
            this.websiteView.setVisibility(bodyTextVisibility);
        }
    }

    /**
     * Drives menuIcon with bit 0x4000. A null drawable hides it with GONE.
     */
    @Override
    public final void setIconFour(@Nullable Drawable IconFour) {
        this.iconFour = IconFour;
        synchronized (this) {
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Drives backIcon with bit 0x800. A null drawable hides it with GONE.
     */
    @Override
    public final void setIconFive(@Nullable Drawable IconFive) {
        this.iconFive = IconFive;
        synchronized (this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * Drives moreIcon with bit 0x20. A null drawable hides it with GONE.
     */
    @Override
    public final void setIconSix(@Nullable Drawable IconSix) {
        this.iconSix = IconSix;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * Returns true while any bit waits in either word. That includes the time just after
     * construction, because invalidateAll leaves 0x2000000 set until the first executeBindings.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            if (mDirtyFlags2 != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drives titleView's text and visibility with bit 0x200000.
     */
    @Override
    public final void setLabelOne(@Nullable String LabelOne) {
        this.labelOne = LabelOne;
        synchronized (this) {
            mDirtyFlags |= 0x200000L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    /**
     * Replaces the pending bits with the refresh bit instead of ORing it in. No change is lost,
     * because 0x2000000 is in every mask, so the next pass rewrites every view and reattaches the
     * listeners.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2000000L;
            mDirtyFlags2 = 0x0L;
        }
        requestRebind();
    }

    /**
     * Drives subtitleView's text and visibility with bit 0x800000.
     */
    @Override
    public final void setLabelTwo(@Nullable String LabelTwo) {
        this.labelTwo = LabelTwo;
        synchronized (this) {
            mDirtyFlags |= 0x800000L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    /**
     * Drives dateView's text and visibility with bit 0x1.
     */
    @Override
    public final void setLabelThree(@Nullable String LabelThree) {
        this.labelThree = LabelThree;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    /**
     * Drives timeView's text and visibility with bit 0x8.
     */
    @Override
    public final void setLabelFour(@Nullable String LabelFour) {
        this.labelFour = LabelFour;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    /**
     * Drives priceView's text and visibility with bit 0x100.
     */
    @Override
    public final void setLabelFive(@Nullable String LabelFive) {
        this.labelFive = LabelFive;
        synchronized (this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    /**
     * Drives ratingView's text and visibility with bit 0x2000.
     */
    @Override
    public final void setLabelSix(@Nullable String LabelSix) {
        this.labelSix = LabelSix;
        synchronized (this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    /**
     * Drives overlayFrame and constraintLayout with bit 0x2. true shows overlayFrame and hides
     * constraintLayout.
     */
    @Override
    public final void setEnabledFlag(@Nullable Boolean EnabledFlag) {
        this.enabledFlag = EnabledFlag;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    /**
     * Always returns false. Nothing in this class registers observable fields, so views change
     * only through the setters and invalidateAll.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Stores into visibleFlag and marks bit 0x80, so this value drives rootLayout and spacer.
     */
    @Override
    public final void setSelectedFlag(@Nullable Boolean SelectedFlag) {
        this.visibleFlag = SelectedFlag;
        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    /**
     * Stores into selectedFlag and marks bit 0x40000, so this value drives footerLayout and is one
     * of the three inputs to contentScroll.
     */
    @Override
    public final void setVisibleFlag(@Nullable Boolean VisibleFlag) {
        this.selectedFlag = VisibleFlag;
        synchronized (this) {
            mDirtyFlags |= 0x40000L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    /**
     * Marks bit 0x4. The value drives footerLayout2 and is another input to contentScroll.
     */
    @Override
    public final void setCheckedFlag(@Nullable Boolean CheckedFlag) {
        this.checkedFlag = CheckedFlag;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    /**
     * Marks bit 0x10000. The value shows bottomScroll when true and, when true, also hides
     * contentScroll.
     */
    @Override
    public final void setLoadingFlag(@Nullable Boolean LoadingFlag) {
        this.loadingFlag = LoadingFlag;
        synchronized (this) {
            mDirtyFlags |= 0x10000L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    /**
     * Routes a variable id to its setter after a cast. An object of the wrong type throws
     * ClassCastException, and an unknown id returns false so the caller knows it was not handled.
     * Each id equals the property id that its setter notifies.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (10 == variableId) {
            setLabelThree((String) variable);
        } else if (14 == variableId) {
            setEnabledFlag((Boolean) variable);
        } else if (17 == variableId) {
            setCheckedFlag((Boolean) variable);
        } else if (11 == variableId) {
            setLabelFour((String) variable);
        } else if (23 == variableId) {
            setFooterText((String) variable);
        } else if (7 == variableId) {
            setIconSix((Drawable) variable);
        } else if (21 == variableId) {
            setBodyText((String) variable);
        } else if (15 == variableId) {
            setSelectedFlag((Boolean) variable);
        } else if (12 == variableId) {
            setLabelFive((String) variable);
        } else if (20 == variableId) {
            setSubtitleText((String) variable);
        } else if (24 == variableId) {
            setPlaceholderText((String) variable);
        } else if (6 == variableId) {
            setIconFive((Drawable) variable);
        } else if (1 == variableId) {
            SmartGettingStartFragment smartGettingStartFragment1;
            smartGettingStartFragment1 = (SmartGettingStartFragment) variable;
        } else if (13 == variableId) {
            setLabelSix((String) variable);
        } else if (5 == variableId) {
            setIconFour((Drawable) variable);
        } else if (4 == variableId) {
            setIconThree((Drawable) variable);
        } else if (18 == variableId) {
            setLoadingFlag((Boolean) variable);
        } else if (22 == variableId) {
            setCaptionText((String) variable);
        } else if (16 == variableId) {
            setVisibleFlag((Boolean) variable);
        } else if (19 == variableId) {
            placeholderText = (String) variable;
        } else if (3 == variableId) {
            setIconTwo((Drawable) variable);
        } else if (8 == variableId) {
            setLabelOne((String) variable);
        } else if (2 == variableId) {
            setIconOne((Drawable) variable);
        } else if (9 == variableId) {
            setLabelTwo((String) variable);
        } else if (25 == variableId) {
            setItemData((PrinterViewModel2) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setHeaderText(@Nullable String HeaderText) {
        this.placeholderText = HeaderText;
    }

    /**
     * Marks bit 0x200. The value drives addressView and is part of the three-way null test for
     * descriptionView and actionRowTwo.
     */
    @Override
    public final void setSubtitleText(@Nullable String SubtitleText) {
        this.subtitleText = SubtitleText;
        synchronized (this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    /**
     * Stores into footerText and marks bit 0x40. The value drives categoryView and, together with
     * captionText, actionRow and dividerOne.
     */
    @Override
    public final void setBodyText(@Nullable String BodyText) {
        this.footerText = BodyText;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    /**
     * Stores into headerText and marks bit 0x20000. The value drives emailView and is part of the
     * three-way null test for descriptionView and actionRowTwo.
     */
    @Override
    public final void setCaptionText(@Nullable String CaptionText) {
        this.headerText = CaptionText;
        synchronized (this) {
            mDirtyFlags |= 0x20000L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    /**
     * Stores into captionText and marks bit 0x10. The value drives phoneView and, together with
     * footerText, actionRow and dividerOne.
     */
    @Override
    public final void setFooterText(@Nullable String FooterText) {
        this.captionText = FooterText;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    /**
     * Stores into bodyText and marks bit 0x400. The value drives websiteView and is part of the
     * three-way null test for descriptionView and actionRowTwo.
     */
    @Override
    public final void setPlaceholderText(@Nullable String PlaceholderText) {
        this.bodyText = PlaceholderText;
        synchronized (this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
}
