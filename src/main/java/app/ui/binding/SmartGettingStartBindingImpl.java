/*
 * Binds a detail screen's layout to string, drawable and Boolean variables, and routes clicks on
 * three text views to a PrinterViewModel2. Callers set variables through the typed setters or
 * through setVariable. Each setter stores the value, marks one bit in mDirtyFlags under the
 * instance lock and requests a rebind. executeBindings later takes and clears the dirty bits,
 * works out text and visibility for each view whose mask meets those bits, and writes only those
 * views. invalidateAll sets the single full-refresh bit that every mask contains; a pass that sees
 * that bit is the only one that attaches the click listeners, which come back through
 * _internalCallbackOnClick.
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

import app.callback.CallbackListener;
import app.viewmodel2.PrinterViewModel2;

/**
 * The bound values (labelOne, iconOne, enabledFlag and the rest) are fields of
 * FullDetailDataBinding, assigned here without declaration. This class keeps the dirty-bit
 * bookkeeping and does every view write.
 */
public final class SmartGettingStartBindingImpl extends FullDetailDataBinding implements CallbackListener.Callback {
    /**
     * Maps view ids that carry no binding expression to slots 30 to 38 of the 39-slot array built
     * by mapBindings, so the constructor can cast them straight into the superclass's view fields,
     * for example slot 34 to the ListView and slot 30 to the ViewPager2.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.demo_banner, 30);
        sViewsWithIds.put(R.id.main_packages_image, 31);
        sViewsWithIds.put(R.id.main_packages_label, 32);
        sViewsWithIds.put(R.id.main_packages_here_text, 33);
        sViewsWithIds.put(R.id.main_packages_list, 34);
        sViewsWithIds.put(R.id.selected_collapse_image, 35);
        sViewsWithIds.put(R.id.selected_preview_label, 36);
        sViewsWithIds.put(R.id.selected_preview_spinner, 37);
        sViewsWithIds.put(R.id.selected_terms_text, 38);
    }

    /**
     * The three listeners are created once in the constructor. Each carries the source id that
     * _internalCallbackOnClick switches on: websiteView gets id 1, emailView id 2 and addressView
     * id 3.
     */
    @Nullable
    public final CallbackListener callbackOne;
    @Nullable
    public final CallbackListener callbackThree;
    @Nullable
    public final CallbackListener callbackTwo;
    /**
     * Low bits mark which variable changed, one bit per setter (for example 1 for labelThree,
     * 0x400000 for iconOne). Bit 0x2000000 forces a full refresh. The -1 starting value is
     * replaced by invalidateAll before the constructor returns.
     */
    public long mDirtyFlags = -1L;
    /**
     * No setter ever sets a bit here; executeBindings only uses its local copy to record branch
     * results and clears this word. invalidateAll resets it to 0.
     */
    public long mDirtyFlags2 = -1L;
    /**
     * Taken from slot 2; it is shown only while the enabled flag is off, opposite to overlayFrame.
     */
    @NonNull
    public final ConstraintLayout topLayout;
    /**
     * Taken from slot 3; it is shown only while the checked flag is true.
     */
    @NonNull
    public final ConstraintLayout bottomLayout;

    /**
     * mapBindings walks the inflated view tree into 39 slots. The slots above 29 come from
     * sViewsWithIds, and the constructor below casts every slot to its field type.
     */
    public SmartGettingStartBindingImpl(@NonNull View view, @Nullable DataBindingComponent dataBindingComponent) {
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 39, (ViewDataBinding.IncludedLayouts) null, sViewsWithIds));
    }

    /**
     * The casts fix which view type each slot must hold; if the layout puts a different type in a
     * slot, construction fails with ClassCastException.
     */
    private SmartGettingStartBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] bindings) {
        super(dataBindingComponent, view, (TextView) bindings[11], (TextView) bindings[12], (TextView) bindings[13], (TextView) bindings[14], (TextView) bindings[15], (TextView) bindings[16], (ScrollView) bindings[22], (TextView) bindings[32], (FrameLayout) bindings[1], (ImageView) bindings[31], (ConstraintLayout) bindings[4], (Space) bindings[17], (ImageView) bindings[5], (ImageView) bindings[6], (ImageView) bindings[7], (ImageView) bindings[8], (ImageView) bindings[9], (ImageView) bindings[10], (TextView) bindings[33], (ListView) bindings[34], (RelativeLayout) bindings[23], (TextView) bindings[29], (TextView) bindings[21], (LinearLayout) bindings[19], (View) bindings[18], (TextView) bindings[28], (LinearLayout) bindings[26], (View) bindings[25], (TextView) bindings[20], (ProgressBar) bindings[37], (TextView) bindings[36], (ScrollView) bindings[24], (ImageView) bindings[35], (TextView) bindings[38], (TextView) bindings[27], (ViewPager2) bindings[30]);

        // Each mapped view's tag is reset to null once it has been found, and the same is done
        // below for the root layout in slot 0.
        this.categoryView.setTag((Object) null);
        this.dateView.setTag((Object) null);
        this.priceView.setTag((Object) null);
        this.ratingView.setTag((Object) null);
        this.timeView.setTag((Object) null);
        this.titleView.setTag((Object) null);
        this.contentScroll.setTag((Object) null);
        this.overlayFrame.setTag((Object) null);
        this.rootLayout.setTag((Object) null);
        this.spacer.setTag((Object) null);
        this.shareIcon.setTag((Object) null);
        this.favoriteIcon.setTag((Object) null);
        this.closeIcon.setTag((Object) null);
        this.menuIcon.setTag((Object) null);
        this.backIcon.setTag((Object) null);
        this.moreIcon.setTag((Object) null);
        this.footerLayout.setTag((Object) null);
        ((ConstraintLayout) bindings[0]).setTag((Object) null);
        // topLayout and bottomLayout are declared in this class rather than in the superclass, so
        // they are taken from slots 2 and 3 here instead of being passed to super.
        this.topLayout = (ConstraintLayout) bindings[2];
        this.topLayout.setTag((Object) null);
        this.bottomLayout = (ConstraintLayout) bindings[3];
        this.bottomLayout.setTag((Object) null);
        this.addressView.setTag((Object) null);
        this.subtitleView.setTag((Object) null);
        this.dividerOne.setTag((Object) null);
        this.dividerTwo.setTag((Object) null);
        this.emailView.setTag((Object) null);
        this.actionRowTwo.setTag((Object) null);
        this.actionRow.setTag((Object) null);
        this.phoneView.setTag((Object) null);
        this.bottomScroll.setTag((Object) null);
        this.websiteView.setTag((Object) null);

        // The three listeners must exist before invalidateAll, because the first pass it triggers
        // is the one that attaches them to the text views.
        setRootTag(view);
        this.callbackTwo = new CallbackListener(this, 2);
        this.callbackOne = new CallbackListener(this, 1);
        this.callbackThree = new CallbackListener(this, 3);
        // Replaces the starting -1 in both words with only the full-refresh bit, then requests the
        // first rebind.
        invalidateAll();
    }

    /**
     * Dispatches on the variable id to the matching setter and returns true; any id outside 1 to
     * 25 returns false. A value whose type does not match its id throws ClassCastException from
     * the cast, while null passes every cast.
     */
    @Override // androidx.databinding.ViewDataBinding
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        if (10 == variableId) {
            setLabelThree((String) variable);
            return true;
        } else if (14 == variableId) {
            setEnabledFlag((Boolean) variable);
            return true;
        } else if (17 == variableId) {
            setCheckedFlag((Boolean) variable);
            return true;
        } else if (11 == variableId) {
            setLabelFour((String) variable);
            return true;
        } else if (23 == variableId) {
            setFooterText((String) variable);
            return true;
        } else if (7 == variableId) {
            setIconSix((Drawable) variable);
            return true;
        } else if (21 == variableId) {
            setBodyText((String) variable);
            return true;
        } else if (15 == variableId) {
            setSelectedFlag((Boolean) variable);
            return true;
        } else if (12 == variableId) {
            setLabelFive((String) variable);
            return true;
        } else if (20 == variableId) {
            setSubtitleText((String) variable);
            return true;
        } else if (24 == variableId) {
            setPlaceholderText((String) variable);
            return true;
        } else if (6 == variableId) {
            setIconFive((Drawable) variable);
            return true;
        } else if (1 == variableId) {
            SmartGettingStartFragment fragment = (SmartGettingStartFragment) variable;
            return true;
        } else if (13 == variableId) {
            setLabelSix((String) variable);
            return true;
        } else if (5 == variableId) {
            setIconFour((Drawable) variable);
            return true;
        } else if (4 == variableId) {
            setIconThree((Drawable) variable);
            return true;
        } else if (18 == variableId) {
            setLoadingFlag((Boolean) variable);
            return true;
        } else if (22 == variableId) {
            setCaptionText((String) variable);
            return true;
        } else if (16 == variableId) {
            setVisibleFlag((Boolean) variable);
            return true;
        } else if (19 == variableId) {
            setHeaderText((String) variable);
            return true;
        } else if (3 == variableId) {
            setIconTwo((Drawable) variable);
            return true;
        } else if (8 == variableId) {
            setLabelOne((String) variable);
            return true;
        } else if (2 == variableId) {
            setIconOne((Drawable) variable);
            return true;
        } else if (9 == variableId) {
            setLabelTwo((String) variable);
            return true;
        } else if (25 != variableId) {
            return false;
        } else {
            setItemData((PrinterViewModel2) variable);
            return true;
        }
    }

    /**
     * Returning false means no change inside a bound object ever triggers a rebind; only the
     * setters and invalidateAll do.
     */
    @Override // androidx.databinding.ViewDataBinding
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Bit 0x400000 is part of mask 0x2400000, which redraws shareIcon with this drawable and makes
     * it GONE when the drawable is null. In every setter the id passed to notifyPropertyChanged
     * equals the id setVariable uses for that variable.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setIconOne(@Nullable Drawable iconOne) {
        // The field is written before the lock is taken. A pass already running may pick up the
        // new value, and the bit still set here makes one more pass redraw it.
        this.iconOne = iconOne;
        synchronized (this) {
            this.mDirtyFlags |= 0x400000L;
        }
        notifyPropertyChanged(2);
        // requestRebind schedules executeBindings rather than running it at once, so several
        // setter calls in a row end in one pass.
        super.requestRebind();
    }

    /**
     * Bit 0x100000 drives favoriteIcon: it shows this drawable and goes GONE when the drawable is
     * null.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setIconTwo(@Nullable Drawable iconTwo) {
        this.iconTwo = iconTwo;
        synchronized (this) {
            this.mDirtyFlags |= 0x100000L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Bit 0x8000 drives closeIcon: it shows this drawable and goes GONE when the drawable is null.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setIconThree(@Nullable Drawable iconThree) {
        this.iconThree = iconThree;
        synchronized (this) {
            this.mDirtyFlags |= 0x8000L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * Bit 0x4000 drives menuIcon: it shows this drawable and goes GONE when the drawable is null.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setIconFour(@Nullable Drawable iconFour) {
        this.iconFour = iconFour;
        synchronized (this) {
            this.mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Bit 0x800 drives backIcon: it shows this drawable and goes GONE when the drawable is null.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setIconFive(@Nullable Drawable iconFive) {
        this.iconFive = iconFive;
        synchronized (this) {
            this.mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * Bit 0x20 drives moreIcon: it shows this drawable and goes GONE when the drawable is null.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setIconSix(@Nullable Drawable iconSix) {
        this.iconSix = iconSix;
        synchronized (this) {
            this.mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * Bit 0x200000 drives categoryView's text, and hides the view (GONE) when the label is null.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setLabelOne(@Nullable String labelOne) {
        this.labelOne = labelOne;
        synchronized (this) {
            this.mDirtyFlags |= 0x200000L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    /**
     * Bit 0x800000 drives dateView's text, and hides the view (GONE) when the label is null.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setLabelTwo(@Nullable String labelTwo) {
        this.labelTwo = labelTwo;
        synchronized (this) {
            this.mDirtyFlags |= 0x800000L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    /**
     * Bit 1 drives priceView's text, and hides the view (GONE) when the label is null.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setLabelThree(@Nullable String labelThree) {
        this.labelThree = labelThree;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    /**
     * Bit 8 drives ratingView's text, and hides the view (GONE) when the label is null.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setLabelFour(@Nullable String labelFour) {
        this.labelFour = labelFour;
        synchronized (this) {
            this.mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    /**
     * Bit 0x100 drives timeView's text, and hides the view (GONE) when the label is null.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setLabelFive(@Nullable String labelFive) {
        this.labelFive = labelFive;
        synchronized (this) {
            this.mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    /**
     * Bit 0x2000 drives titleView's text, and hides the view (GONE) when the label is null.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setLabelSix(@Nullable String labelSix) {
        this.labelSix = labelSix;
        synchronized (this) {
            this.mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    /**
     * Bit 2 drives overlayFrame and topLayout, which always take opposite visibilities. A null
     * value counts as false.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setEnabledFlag(@Nullable Boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    /**
     * Bit 0x80 drives both rootLayout and spacer: both are VISIBLE only when the flag is true, and
     * null counts as false.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setSelectedFlag(@Nullable Boolean selectedFlag) {
        this.selectedFlag = selectedFlag;
        synchronized (this) {
            this.mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    /**
     * Bit 0x40000 drives footerLayout on its own, and contentScroll together with the checked and
     * loading flags.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setVisibleFlag(@Nullable Boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
        synchronized (this) {
            this.mDirtyFlags |= 0x40000L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    /**
     * Bit 4 drives bottomLayout on its own, and contentScroll together with the visible and
     * loading flags.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setCheckedFlag(@Nullable Boolean checkedFlag) {
        this.checkedFlag = checkedFlag;
        synchronized (this) {
            this.mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    /**
     * Bit 0x10000 drives bottomScroll on its own, and contentScroll together with the visible and
     * checked flags.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setLoadingFlag(@Nullable Boolean loadingFlag) {
        this.loadingFlag = loadingFlag;
        synchronized (this) {
            this.mDirtyFlags |= 0x10000L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override // app.ui.binding.FullDetailDataBinding
    public final void setHeaderText(@Nullable String headerText) {
        this.headerText = headerText;
    }

    /**
     * Bit 0x200 drives addressView's text and visibility. It also takes part in the test that
     * hides both action rows.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setSubtitleText(@Nullable String subtitleText) {
        this.subtitleText = subtitleText;
        synchronized (this) {
            this.mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    /**
     * Bit 0x40 drives subtitleView's text, which goes INVISIBLE when the text is null. It also
     * drives the two dividers, together with the footer text.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setBodyText(@Nullable String bodyText) {
        this.bodyText = bodyText;
        synchronized (this) {
            this.mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    /**
     * Bit 0x20000 drives emailView's text and visibility. It also takes part in the test that
     * hides both action rows.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setCaptionText(@Nullable String captionText) {
        this.captionText = captionText;
        synchronized (this) {
            this.mDirtyFlags |= 0x20000L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    /**
     * Bit 0x10 drives phoneView's text and visibility. It also drives the two dividers, together
     * with the body text.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setFooterText(@Nullable String footerText) {
        this.footerText = footerText;
        synchronized (this) {
            this.mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    /**
     * Bit 0x400 drives websiteView's text and visibility. It also takes part in the test that
     * hides both action rows.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setPlaceholderText(@Nullable String placeholderText) {
        this.placeholderText = placeholderText;
        synchronized (this) {
            this.mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    /**
     * No mask in executeBindings includes bit 0x1000000, so the pass this requests writes no view.
     * The click handler reads itemData at click time instead.
     */
    @Override // app.ui.binding.FullDetailDataBinding
    public final void setItemData(@Nullable PrinterViewModel2 itemData) {
        this.itemData = itemData;
        synchronized (this) {
            this.mDirtyFlags |= 0x1000000L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    /**
     * Takes a snapshot of both dirty words and clears them under the lock, then works only on the
     * local copies. During the pass, high bits record which way a null or Boolean test went. Some
     * of those bits gate a later re-read, so an and-condition's second operand is evaluated only
     * when the first one holds.
     */
    @Override // androidx.databinding.ViewDataBinding
    public final void executeBindings() {
        long dirtyFlags;
        long dirtyFlags2;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
            dirtyFlags2 = this.mDirtyFlags2;
            this.mDirtyFlags2 = 0L;
        }
        // Each field is read once, so a view's text and its visibility in this pass come from the
        // same read.
        String labelThreeValue = this.labelThree;
        Boolean enabledFlagValue = this.enabledFlag;
        Boolean checkedFlagValue = this.checkedFlag;
        String labelFourValue = this.labelFour;
        String footerTextValue = this.footerText;
        Drawable iconSixValue = this.iconSix;
        String bodyTextValue = this.bodyText;
        Boolean selectedFlagValue = this.selectedFlag;
        String labelFiveValue = this.labelFive;
        String subtitleTextValue = this.subtitleText;
        String placeholderTextValue = this.placeholderText;
        Drawable iconFiveValue = this.iconFive;
        String labelSixValue = this.labelSix;
        Drawable iconFourValue = this.iconFour;
        Drawable iconThreeValue = this.iconThree;
        Boolean loadingFlagValue = this.loadingFlag;
        String captionTextValue = this.captionText;
        Boolean visibleFlagValue = this.visibleFlag;
        Drawable iconTwoValue = this.iconTwo;
        String labelOneValue = this.labelOne;
        Drawable iconOneValue = this.iconOne;
        String labelTwoValue = this.labelTwo;

        // Each block tests its own variable bit together with the full-refresh bit. Visibility 0
        // is VISIBLE, 4 is INVISIBLE and 8 is GONE, so a null labelThree hides priceView. When the
        // mask misses, the local stays 0 but is never written, because the write below uses the
        // same mask.
        long labelThreeChanged = dirtyFlags & 0x2000001L;
        int labelThreeVisibility;
        if (labelThreeChanged != 0L) {
            boolean hasLabelThree = labelThreeValue != null;
            if (labelThreeChanged != 0L) {
                dirtyFlags |= hasLabelThree ? 8589934592L : 4294967296L;
            }
            labelThreeVisibility = hasLabelThree ? 0 : 8;
        } else {
            labelThreeVisibility = 0;
        }

        long enabledChanged = dirtyFlags & 0x2000002L;
        int notEnabledVisibility;
        int enabledVisibility;
        if (enabledChanged != 0L) {
            // safeUnbox turns a null Boolean into false, so an unset enabledFlag hides
            // overlayFrame and shows topLayout.
            boolean enabled = ViewDataBinding.safeUnbox(enabledFlagValue);
            if (enabledChanged != 0L) {
                dirtyFlags |= enabled ? 8933531975680L : 4466765987840L;
            }
            notEnabledVisibility = enabled ? 8 : 0;
            enabledVisibility = enabled ? 0 : 8;
        } else {
            enabledVisibility = 0;
            notEnabledVisibility = 0;
        }

        long checkedChanged = dirtyFlags & 0x2000004L;
        int checkedVisibility;
        if (checkedChanged != 0L) {
            // A true checked flag shows bottomLayout; false or null gives 8, which hides it.
            boolean checked = ViewDataBinding.safeUnbox(checkedFlagValue);
            if (checkedChanged != 0L) {
                if (checked) {
                    dirtyFlags |= 0x20000000000000L;
                } else {
                    dirtyFlags |= 0x10000000000000L;
                }
            }
            checkedVisibility = checked ? 0 : 8;
        } else {
            checkedVisibility = 0;
        }

        long labelFourChanged = dirtyFlags & 0x2000008L;
        int labelFourVisibility;
        if (labelFourChanged != 0L) {
            boolean hasLabelFour = labelFourValue != null;
            if (labelFourChanged != 0L) {
                dirtyFlags2 |= hasLabelFour ? 2048L : 1024L;
            }
            labelFourVisibility = hasLabelFour ? 0 : 8;
        } else {
            labelFourVisibility = 0;
        }

        // The mask covers both the footer bit (0x10) and the body bit (0x40), because the dividers
        // depend on both. footerTextNull is kept for that later test.
        long footerOrBodyChanged = dirtyFlags & 0x2000050L;
        boolean footerTextNull;
        int footerTextVisibility;
        if (footerOrBodyChanged != 0L) {
            footerTextNull = footerTextValue == null;
            if (footerOrBodyChanged != 0L) {
                if (footerTextNull) {
                    // Bit 0x8000000000 records that the footer text is null. It gates the
                    // body-text re-read further down, so the divider test can check both values.
                    dirtyFlags |= 0x8000000000L;
                } else {
                    dirtyFlags |= 0x4000000000L;
                }
            }
            if ((dirtyFlags & 0x2000010L) != 0L) {
                dirtyFlags |= footerTextNull ? Long.MIN_VALUE : 4611686018427387904L;
            }
            // phoneView's own visibility is computed only when the footer bit or the full-refresh
            // bit is set. A null footer makes it INVISIBLE (4), so it keeps its space, rather than
            // GONE.
            footerTextVisibility = (dirtyFlags & 0x2000010L) != 0L ? (footerTextNull ? 4 : 0) : 0;
        } else {
            footerTextNull = false;
            footerTextVisibility = 0;
        }

        long iconSixChanged = dirtyFlags & 0x2000020L;
        int iconSixVisibility;
        if (iconSixChanged != 0L) {
            boolean hasIconSix = iconSixValue != null;
            if (iconSixChanged != 0L) {
                dirtyFlags2 |= hasIconSix ? 8388608L : 4194304L;
            }
            iconSixVisibility = hasIconSix ? 0 : 8;
        } else {
            iconSixVisibility = 0;
        }

        long bodyTextChanged = dirtyFlags & 0x2000040L;
        boolean bodyTextNull;
        int bodyTextVisibility;
        if (bodyTextChanged != 0L) {
            bodyTextNull = bodyTextValue == null;
            if (bodyTextChanged != 0L) {
                if (bodyTextNull) {
                    dirtyFlags |= 0x80000000000000L;
                } else {
                    dirtyFlags |= 0x40000000000000L;
                }
            }
            // A null body text leaves subtitleView INVISIBLE rather than GONE, so the layout
            // around it does not shift.
            bodyTextVisibility = bodyTextNull ? 4 : 0;
        } else {
            bodyTextNull = false;
            bodyTextVisibility = 0;
        }

        long selectedChanged = dirtyFlags & 0x2000080L;
        int selectedVisibility;
        if (selectedChanged != 0L) {
            // One selected value drives two views. For example, null or false gives 8, and both
            // rootLayout and spacer are hidden.
            boolean selected = ViewDataBinding.safeUnbox(selectedFlagValue);
            if (selectedChanged != 0L) {
                dirtyFlags2 |= selected ? 8192L : 4096L;
            }
            if (!selected) {
                selectedVisibility = 8;
            } else {
                selectedVisibility = 0;
            }
        } else {
            selectedVisibility = 0;
        }

        long labelFiveChanged = dirtyFlags & 0x2000100L;
        int labelFiveVisibility;
        if (labelFiveChanged != 0L) {
            boolean hasLabelFive = labelFiveValue != null;
            if (labelFiveChanged != 0L) {
                dirtyFlags |= hasLabelFive ? 576460752303423488L : 288230376151711744L;
            }
            labelFiveVisibility = hasLabelFive ? 0 : 8;
        } else {
            labelFiveVisibility = 0;
        }

        // A null subtitle hides addressView. subtitleTextNull is reused below when deciding the
        // action rows.
        long subtitleTextChanged = dirtyFlags & 0x2000200L;
        boolean subtitleTextNull;
        int subtitleTextVisibility;
        if (subtitleTextChanged != 0L) {
            subtitleTextNull = subtitleTextValue == null;
            if (subtitleTextChanged != 0L) {
                if (subtitleTextNull) {
                    dirtyFlags2 |= 0x20L;
                } else {
                    dirtyFlags2 |= 0x10L;
                }
            }
            subtitleTextVisibility = subtitleTextNull ? 8 : 0;
        } else {
            subtitleTextNull = false;
            subtitleTextVisibility = 0;
        }

        // A null placeholder hides websiteView. placeholderTextNull is the last operand of the
        // action-row test.
        long placeholderTextChanged = dirtyFlags & 0x2000400L;
        boolean placeholderTextNull;
        int placeholderTextVisibility;
        if (placeholderTextChanged != 0L) {
            placeholderTextNull = placeholderTextValue == null;
            if (placeholderTextChanged != 0L) {
                if (placeholderTextNull) {
                    dirtyFlags |= 0x800000000000L;
                } else {
                    dirtyFlags |= 0x400000000000L;
                }
            }
            placeholderTextVisibility = placeholderTextNull ? 8 : 0;
        } else {
            placeholderTextNull = false;
            placeholderTextVisibility = 0;
        }

        long iconFiveChanged = dirtyFlags & 0x2000800L;
        int iconFiveVisibility;
        if (iconFiveChanged != 0L) {
            boolean hasIconFive = iconFiveValue != null;
            if (iconFiveChanged != 0L) {
                dirtyFlags |= hasIconFive ? 35184372088832L : 17592186044416L;
            }
            iconFiveVisibility = hasIconFive ? 0 : 8;
        } else {
            iconFiveVisibility = 0;
        }

        long labelSixChanged = dirtyFlags & 0x2002000L;
        int labelSixVisibility;
        if (labelSixChanged != 0L) {
            boolean hasLabelSix = labelSixValue != null;
            if (labelSixChanged != 0L) {
                dirtyFlags2 |= hasLabelSix ? 524288L : 262144L;
            }
            labelSixVisibility = hasLabelSix ? 0 : 8;
        } else {
            labelSixVisibility = 0;
        }

        long iconFourChanged = dirtyFlags & 0x2004000L;
        int iconFourVisibility;
        if (iconFourChanged != 0L) {
            boolean hasIconFour = iconFourValue != null;
            if (iconFourChanged != 0L) {
                dirtyFlags2 |= hasIconFour ? 131072L : 65536L;
            }
            iconFourVisibility = hasIconFour ? 0 : 8;
        } else {
            iconFourVisibility = 0;
        }

        long iconThreeChanged = dirtyFlags & 0x2008000L;
        int iconThreeVisibility;
        if (iconThreeChanged != 0L) {
            boolean hasIconThree = iconThreeValue != null;
            if (iconThreeChanged != 0L) {
                dirtyFlags |= hasIconThree ? 144115188075855872L : 72057594037927936L;
            }
            iconThreeVisibility = hasIconThree ? 0 : 8;
        } else {
            iconThreeVisibility = 0;
        }

        // bottomScroll is VISIBLE only while loading is true; null unboxes to false and hides it.
        long loadingChanged = dirtyFlags & 0x2010000L;
        int loadingVisibility;
        if (loadingChanged != 0L) {
            boolean loading = ViewDataBinding.safeUnbox(loadingFlagValue);
            if (loadingChanged != 0L) {
                if (loading) {
                    dirtyFlags |= 0x2000000000000L;
                } else {
                    dirtyFlags |= 0x1000000000000L;
                }
            }
            loadingVisibility = loading ? 0 : 8;
        } else {
            loadingVisibility = 0;
        }

        // The mask joins the caption, subtitle and placeholder bits, because the action rows
        // depend on all three values.
        long captionOrSubtitleChanged = dirtyFlags & 0x2020600L;
        boolean captionTextNull;
        int captionTextVisibility;
        if (captionOrSubtitleChanged != 0L) {
            captionTextNull = captionTextValue == null;
            if (captionOrSubtitleChanged != 0L) {
                if (captionTextNull) {
                    // dirtyFlags2 bit 0x8000 marks a null caption. It gates the subtitle re-read
                    // below.
                    dirtyFlags2 |= 0x8000L;
                } else {
                    dirtyFlags2 |= 0x4000L;
                }
            }
            long captionTextChanged = dirtyFlags & 0x2020000L;
            if (captionTextChanged != 0L) {
                dirtyFlags2 |= captionTextNull ? 2097152L : 1048576L;
            }
            // emailView goes GONE when the caption is null. The value is computed only under the
            // caption mask, the same mask its write uses.
            captionTextVisibility = captionTextChanged != 0L ? (captionTextNull ? 8 : 0) : 0;
        } else {
            captionTextNull = false;
            captionTextVisibility = 0;
        }

        boolean notVisible;
        int footerLayoutVisibility;
        // The mask joins the checked (4), loading (0x10000) and visible (0x40000) bits, because
        // contentScroll depends on all three. footerLayout uses only the visible bit.
        if ((dirtyFlags & 0x2050004L) != 0L) {
            boolean visible = ViewDataBinding.safeUnbox(visibleFlagValue);
            if ((dirtyFlags & 0x2040000L) != 0L) {
                dirtyFlags |= visible ? 2147483648L : 1073741824L;
            }
            // footerLayout is GONE only while the visible flag is false. For example, a null
            // visibleFlag unboxes to false and hides it.
            footerLayoutVisibility = (dirtyFlags & 0x2040000L) != 0L && !visible ? 8 : 0;
            notVisible = !visible;
            if ((dirtyFlags & 0x2050004L) != 0L) {
                if (!visible) {
                    // Bit 0x20000000000 marks visible as false. It gates the checked re-read
                    // below.
                    dirtyFlags |= 0x20000000000L;
                } else {
                    dirtyFlags |= 0x10000000000L;
                }
            }
        } else {
            notVisible = false;
            footerLayoutVisibility = 0;
        }

        long iconTwoChanged = dirtyFlags & 0x2100000L;
        int iconTwoVisibility;
        if (iconTwoChanged != 0L) {
            boolean hasIconTwo = iconTwoValue != null;
            if (iconTwoChanged != 0L) {
                dirtyFlags2 |= hasIconTwo ? 512L : 256L;
            }
            iconTwoVisibility = hasIconTwo ? 0 : 8;
        } else {
            iconTwoVisibility = 0;
        }

        long labelOneChanged = dirtyFlags & 0x2200000L;
        int labelOneVisibility;
        if (labelOneChanged != 0L) {
            boolean hasLabelOne = labelOneValue != null;
            if (labelOneChanged != 0L) {
                dirtyFlags2 |= hasLabelOne ? 8L : 4L;
            }
            labelOneVisibility = hasLabelOne ? 0 : 8;
        } else {
            labelOneVisibility = 0;
        }

        long iconOneChanged = dirtyFlags & 0x2400000L;
        int iconOneVisibility;
        if (iconOneChanged != 0L) {
            boolean hasIconOne = iconOneValue != null;
            if (iconOneChanged != 0L) {
                dirtyFlags |= hasIconOne ? 536870912L : 268435456L;
            }
            iconOneVisibility = hasIconOne ? 0 : 8;
        } else {
            iconOneVisibility = 0;
        }

        long labelTwoChanged = dirtyFlags & 0x2800000L;
        int labelTwoVisibility;
        if (labelTwoChanged != 0L) {
            boolean hasLabelTwo = labelTwoValue != null;
            if (labelTwoChanged != 0L) {
                dirtyFlags |= hasLabelTwo ? 2305843009213693952L : 1152921504606846976L;
            }
            labelTwoVisibility = hasLabelTwo ? 0 : 8;
        } else {
            labelTwoVisibility = 0;
        }

        boolean notChecked;
        // Runs only when the visible flag was false, so notChecked is worked out only when the
        // first half of the chain already holds.
        if ((dirtyFlags & 0x20000000000L) != 0L) {
            boolean checked = ViewDataBinding.safeUnbox(checkedFlagValue);
            if ((dirtyFlags & 0x2000004L) != 0L) {
                if (checked) {
                    dirtyFlags |= 0x20000000000000L;
                } else {
                    dirtyFlags |= 0x10000000000000L;
                }
            }
            notChecked = !checked;
        } else {
            notChecked = false;
        }

        // Re-reads the body text when the footer text was null, even if only the footer bit
        // changed and the body block above was skipped. For example, with footer and body both
        // null and only setFooterText called, this makes bodyTextNull true.
        if ((dirtyFlags & 0x8000000000L) != 0L) {
            bodyTextNull = bodyTextValue == null;
            if ((dirtyFlags & 0x2000040L) != 0L) {
                if (bodyTextNull) {
                    dirtyFlags |= 0x80000000000000L;
                } else {
                    dirtyFlags |= 0x40000000000000L;
                }
            }
        }

        // Re-reads the subtitle when the caption was null. This covers a pass where only the
        // caption or placeholder bit changed and the subtitle block was skipped.
        if ((dirtyFlags2 & 0x8000L) != 0L) {
            subtitleTextNull = subtitleTextValue == null;
            if ((dirtyFlags & 0x2000200L) != 0L) {
                if (subtitleTextNull) {
                    dirtyFlags2 |= 0x20L;
                } else {
                    dirtyFlags2 |= 0x10L;
                }
            }
        }

        // From here bodyTextNull means footer text and body text are both null
        long dividerChanged = dirtyFlags & 0x2000050L;
        int dividerVisibility;
        if (dividerChanged != 0L) {
            // Example: footer "x" with body null gives false here, so both dividers are VISIBLE.
            // Footer and body both null give 8, so both dividers are GONE.
            if (!footerTextNull) {
                bodyTextNull = false;
            }
            if (dividerChanged != 0L) {
                dirtyFlags |= bodyTextNull ? 34359738368L : 17179869184L;
            }
            dividerVisibility = bodyTextNull ? 8 : 0;
        } else {
            dividerVisibility = 0;
        }

        // From here notChecked means the visible flag and the checked flag are both off
        long notVisibleOrCheckedChanged = dirtyFlags & 0x2050004L;
        if (notVisibleOrCheckedChanged != 0L) {
            // A true result sets dirtyFlags2 bit 0x80, which gates the loading re-read below.
            if (!notVisible) {
                notChecked = false;
            }
            if (notVisibleOrCheckedChanged != 0L) {
                dirtyFlags2 |= notChecked ? 128L : 64L;
            }
        } else {
            notChecked = false;
        }

        // From here subtitleTextNull means caption text and subtitle text are both null
        long itemTabChanged = dirtyFlags & 0x2020600L;
        if (itemTabChanged != 0L) {
            // A true result sets bit 0x8000000000000, which gates the placeholder re-read below.
            if (!captionTextNull) {
                subtitleTextNull = false;
            }
            if (itemTabChanged != 0L) {
                dirtyFlags |= subtitleTextNull ? 2251799813685248L : 1125899906842624L;
            }
        } else {
            subtitleTextNull = false;
        }

        // Needed when the placeholder bit did not change: without it, placeholderTextNull would
        // still be false from the skipped block, and the action rows would never hide.
        if ((dirtyFlags & 0x8000000000000L) != 0L) {
            placeholderTextNull = placeholderTextValue == null;
            if ((dirtyFlags & 0x2000400L) != 0L) {
                if (placeholderTextNull) {
                    dirtyFlags |= 0x800000000000L;
                } else {
                    dirtyFlags |= 0x400000000000L;
                }
            }
        }

        boolean notLoading;
        // Reached only when both the visible and checked flags are off, so the loading flag is
        // read only for the last step of the chain.
        if ((dirtyFlags2 & 0x80L) != 0L) {
            boolean loading = ViewDataBinding.safeUnbox(loadingFlagValue);
            if ((dirtyFlags & 0x2010000L) != 0L) {
                if (loading) {
                    dirtyFlags |= 0x2000000000000L;
                } else {
                    dirtyFlags |= 0x1000000000000L;
                }
            }
            notLoading = !loading;
        } else {
            notLoading = false;
        }

        int itemTabVisibility;
        // Both action rows are GONE only when caption, subtitle and placeholder are all null. Any
        // one non-null value keeps both rows VISIBLE.
        if ((dirtyFlags & 0x2020600L) != 0L && subtitleTextNull && placeholderTextNull) {
            itemTabVisibility = 8;
        } else {
            itemTabVisibility = 0;
        }

        long contentScrollChanged = dirtyFlags & 0x2050004L;
        int contentScrollVisibility;
        if (contentScrollChanged != 0L) {
            // notLoading ends up as !visible && !checked && !loading, so contentScroll is VISIBLE
            // only when all three flags are off. For example, visible false, checked false and
            // loading true give GONE, while all three null give VISIBLE.
            if (!notChecked) {
                notLoading = false;
            }
            if (contentScrollChanged != 0L) {
                dirtyFlags |= notLoading ? 134217728L : 67108864L;
            }
            contentScrollVisibility = notLoading ? 0 : 8;
        } else {
            contentScrollVisibility = 0;
        }

        // View writes start here. Each view is touched only when its mask meets the snapshot, so
        // views whose inputs did not change keep their current state.
        if ((dirtyFlags & 0x2200000L) != 0L) {
            TextViewBindingAdapter.setText(this.categoryView, labelOneValue);
            this.categoryView.setVisibility(labelOneVisibility);
        }
        if ((dirtyFlags & 0x2800000L) != 0L) {
            TextViewBindingAdapter.setText(this.dateView, labelTwoValue);
            this.dateView.setVisibility(labelTwoVisibility);
        }
        if ((dirtyFlags & 0x2000001L) != 0L) {
            TextViewBindingAdapter.setText(this.priceView, labelThreeValue);
            this.priceView.setVisibility(labelThreeVisibility);
        }
        if ((dirtyFlags & 0x2000008L) != 0L) {
            TextViewBindingAdapter.setText(this.ratingView, labelFourValue);
            this.ratingView.setVisibility(labelFourVisibility);
        }
        if ((dirtyFlags & 0x2000100L) != 0L) {
            TextViewBindingAdapter.setText(this.timeView, labelFiveValue);
            this.timeView.setVisibility(labelFiveVisibility);
        }
        if ((dirtyFlags & 0x2002000L) != 0L) {
            TextViewBindingAdapter.setText(this.titleView, labelSixValue);
            this.titleView.setVisibility(labelSixVisibility);
        }
        if ((dirtyFlags & 0x2050004L) != 0L) {
            this.contentScroll.setVisibility(contentScrollVisibility);
        }
        // overlayFrame and topLayout always take opposite visibilities from the enabled flag, so
        // exactly one of them is shown.
        if ((dirtyFlags & 0x2000002L) != 0L) {
            this.overlayFrame.setVisibility(enabledVisibility);
            this.topLayout.setVisibility(notEnabledVisibility);
        }
        if ((dirtyFlags & 0x2000080L) != 0L) {
            this.rootLayout.setVisibility(selectedVisibility);
            this.spacer.setVisibility(selectedVisibility);
        }
        if ((dirtyFlags & 0x2400000L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.shareIcon, iconOneValue);
            this.shareIcon.setVisibility(iconOneVisibility);
        }
        if ((dirtyFlags & 0x2100000L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.favoriteIcon, iconTwoValue);
            this.favoriteIcon.setVisibility(iconTwoVisibility);
        }
        if ((dirtyFlags & 0x2008000L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.closeIcon, iconThreeValue);
            this.closeIcon.setVisibility(iconThreeVisibility);
        }
        if ((dirtyFlags & 0x2004000L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.menuIcon, iconFourValue);
            this.menuIcon.setVisibility(iconFourVisibility);
        }
        if ((dirtyFlags & 0x2000800L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.backIcon, iconFiveValue);
            this.backIcon.setVisibility(iconFiveVisibility);
        }
        if ((dirtyFlags & 0x2000020L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.moreIcon, iconSixValue);
            this.moreIcon.setVisibility(iconSixVisibility);
        }
        if ((dirtyFlags & 0x2040000L) != 0L) {
            this.footerLayout.setVisibility(footerLayoutVisibility);
        }
        if ((dirtyFlags & 0x2000004L) != 0L) {
            this.bottomLayout.setVisibility(checkedVisibility);
        }
        // Only the full-refresh bit reaches this block, so listeners are attached on the first
        // pass and after each invalidateAll, never because of a setter call.
        if ((0x2000000L & dirtyFlags) != 0L) {
            this.addressView.setOnClickListener(this.callbackThree);
            this.emailView.setOnClickListener(this.callbackTwo);
            this.websiteView.setOnClickListener(this.callbackOne);
        }
        if ((dirtyFlags & 0x2000200L) != 0L) {
            // addressView carries the subtitle text and also the source-3 click, so a null
            // subtitle hides the view that sends the primary command.
            TextViewBindingAdapter.setText(this.addressView, subtitleTextValue);
            this.addressView.setVisibility(subtitleTextVisibility);
        }
        if ((dirtyFlags & 0x2000040L) != 0L) {
            TextViewBindingAdapter.setText(this.subtitleView, bodyTextValue);
            this.subtitleView.setVisibility(bodyTextVisibility);
        }
        if ((dirtyFlags & 0x2000050L) != 0L) {
            this.dividerOne.setVisibility(dividerVisibility);
            this.dividerTwo.setVisibility(dividerVisibility);
        }
        if ((dirtyFlags & 0x2020000L) != 0L) {
            TextViewBindingAdapter.setText(this.emailView, captionTextValue);
            this.emailView.setVisibility(captionTextVisibility);
        }
        if ((dirtyFlags & 0x2020600L) != 0L) {
            this.actionRowTwo.setVisibility(itemTabVisibility);
            this.actionRow.setVisibility(itemTabVisibility);
        }
        // phoneView uses footerTextVisibility, which is 4 rather than 8, so a null footer leaves
        // an empty space instead of collapsing the view.
        if ((dirtyFlags & 0x2000010L) != 0L) {
            TextViewBindingAdapter.setText(this.phoneView, footerTextValue);
            this.phoneView.setVisibility(footerTextVisibility);
        }
        if ((dirtyFlags & 0x2010000L) != 0L) {
            this.bottomScroll.setVisibility(loadingVisibility);
        }
        if ((dirtyFlags & 0x2000400L) != 0L) {
            TextViewBindingAdapter.setText(this.websiteView, placeholderTextValue);
            this.websiteView.setVisibility(placeholderTextVisibility);
        }
    }

    /**
     * Clicks made while itemData is null are ignored. Source 1 posts the current device name,
     * source 2 calls sendSecondaryCommand and source 3 sendPrimaryCommand.
     */
    @Override // app.callback.CallbackListener.Callback
    public final void _internalCallbackOnClick(int sourceId) {
        if (sourceId == 1) {
            // Each branch reads itemData once into a local, so the null test and the call use the
            // same object even if setItemData runs in between.
            PrinterViewModel2 viewModel = this.itemData;
            if (viewModel != null) {
                String deviceName = viewModel.printerSession.context.getStatus().deviceName;
                viewModel.deviceNameLiveData.postValue(deviceName);
            }
        } else if (sourceId == 2) {
            PrinterViewModel2 viewModel = this.itemData;
            if (viewModel != null) {
                viewModel.sendSecondaryCommand();
            }
        } else if (sourceId == 3) {
            PrinterViewModel2 viewModel = this.itemData;
            if (viewModel != null) {
                viewModel.sendPrimaryCommand();
            }
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True while either word has any bit set. invalidateAll leaves the full-refresh bit
            // set until the next pass clears it.
            return this.mDirtyFlags != 0 || this.mDirtyFlags2 != 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void invalidateAll() {
        synchronized (this) {
            // 33554432 is 0x2000000, the bit that every mask in executeBindings includes, so the
            // next pass rewrites every view and attaches the click listeners.
            this.mDirtyFlags = 33554432;
            this.mDirtyFlags2 = 0;
        }
        requestRebind();
    }
}
