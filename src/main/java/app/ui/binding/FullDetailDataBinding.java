/*
 * Declares an abstract data binding for a large detail screen. It keeps final references to
 * thirty-six views, from text fields and icons to a list, scroll views, a progress bar and a
 * ViewPager2. It also exposes bindable slots for a PrinterViewModel2, six drawables, six labels,
 * five Boolean flags and six strings. A subclass hands every view to the constructor by position
 * and implements each setter. The constructor only copies references; it neither inflates nor
 * checks them.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.legacy.widget.Space;
import androidx.viewpager2.widget.ViewPager2;

import app.viewmodel2.PrinterViewModel2;

public abstract class FullDetailDataBinding extends ViewDataBinding {

    /**
     * Passed to ViewDataBinding as the local field count, so the base class tracks no observable
     * objects.
     */
    public static final int NONE = 0;

    @NonNull public final TextView titleView;
    @NonNull public final TextView subtitleView;

    @NonNull public final TextView dateView;
    @NonNull public final TextView timeView;

    @NonNull public final TextView priceView;
    @NonNull public final TextView ratingView;

    /**
     * contentScroll and descriptionView hold the detail scroll view and its text; the bottom
     * scroll view is kept separately in bottomScroll.
     */
    @NonNull public final ScrollView contentScroll;
    @NonNull public final TextView descriptionView;

    @NonNull public final FrameLayout overlayFrame;
    @NonNull public final ImageView coverImage;
    @NonNull public final ConstraintLayout rootLayout;
    @NonNull public final Space spacer;

    @NonNull public final ImageView shareIcon;
    @NonNull public final ImageView favoriteIcon;
    @NonNull public final ImageView closeIcon;
    @NonNull public final ImageView menuIcon;
    @NonNull public final ImageView backIcon;
    @NonNull public final ImageView moreIcon;

    @NonNull public final TextView countView;
    @NonNull public final ListView itemList;

    @NonNull public final RelativeLayout footerLayout;
    @NonNull public final TextView addressView;
    @NonNull public final TextView phoneView;
    @NonNull public final LinearLayout actionRow;

    @NonNull public final View dividerOne;
    @NonNull public final TextView emailView;
    @NonNull public final LinearLayout actionRowTwo;
    @NonNull public final View dividerTwo;
    @NonNull public final TextView websiteView;
    @NonNull public final ProgressBar loadingBar;

    @NonNull public final TextView errorView;
    @NonNull public final ScrollView bottomScroll;
    @NonNull public final ImageView badgeIcon;
    @NonNull public final TextView detailView;
    @NonNull public final TextView categoryView;

    @NonNull public final ViewPager2 pager;

    /**
     * itemData and the drawable, label, flag and text slots below are public, so assigning one
     * directly skips the matching abstract setter a subclass implements.
     */
    @Bindable public PrinterViewModel2 itemData;

    @Bindable public Drawable iconOne;
    @Bindable public Drawable iconTwo;
    @Bindable public Drawable iconThree;
    @Bindable public Drawable iconFour;
    @Bindable public Drawable iconFive;
    @Bindable public Drawable iconSix;

    @Bindable public String labelOne;
    @Bindable public String labelTwo;
    @Bindable public String labelThree;
    @Bindable public String labelFour;
    @Bindable public String labelFive;
    @Bindable public String labelSix;

    /**
     * Flags are boxed Booleans, so each may be null as well as true or false; code reading them
     * must handle null before unboxing.
     */
    @Bindable public Boolean enabledFlag;
    @Bindable public Boolean selectedFlag;
    @Bindable public Boolean visibleFlag;
    @Bindable public Boolean checkedFlag;
    @Bindable public Boolean loadingFlag;

    @Bindable public String headerText;
    /**
     * subtitleText is a bindable String, distinct from the subtitleView TextView above.
     */
    @Bindable public String subtitleText;
    @Bindable public String captionText;
    @Bindable public String bodyText;
    @Bindable public String footerText;

    @Bindable public String placeholderText;

    /**
     * Views are taken strictly by position, and many neighbours share a type, so swapping two
     * TextView or ImageView arguments compiles and wires the wrong view. Several parameter names
     * differ from the fields they fill, as marked below.
     */
    public FullDetailDataBinding(
        DataBindingComponent component,
        @NonNull View view,

        @NonNull TextView header,
        @NonNull TextView subtitle,

        @NonNull TextView date,
        @NonNull TextView time,

        @NonNull TextView price,
        @NonNull TextView rating,

        @NonNull ScrollView detailScroll,
        @NonNull TextView description,

        @NonNull FrameLayout overlay,
        @NonNull ImageView cover,
        @NonNull ConstraintLayout constraint,
        @NonNull Space space,

        @NonNull ImageView share,
        @NonNull ImageView favorite,
        @NonNull ImageView close,
        @NonNull ImageView menu,
        @NonNull ImageView back,
        @NonNull ImageView more,

        @NonNull TextView count,
        @NonNull ListView list,

        @NonNull RelativeLayout footer,
        @NonNull TextView address,
        @NonNull TextView phone,
        @NonNull LinearLayout phoneRow,

        @NonNull View dividerOne,
        @NonNull TextView email,
        @NonNull LinearLayout emailRow,
        @NonNull View dividerTwo,
        @NonNull TextView uri,
        @NonNull ProgressBar loading,

        @NonNull TextView error,
        @NonNull ScrollView contentScroll,
        @NonNull ImageView badge,
        @NonNull TextView detail,
        @NonNull TextView category,

        @NonNull ViewPager2 pager
    ) {
        super((Object) component, view, NONE);
        // header feeds titleView, not a field named for headers.
        this.titleView = header;
        this.subtitleView = subtitle;

        this.dateView = date;
        this.timeView = time;

        this.priceView = price;
        this.ratingView = rating;

        // detailScroll fills contentScroll, while the later contentScroll parameter fills
        // bottomScroll; the two names cross.
        this.contentScroll = detailScroll;
        this.descriptionView = description;

        this.overlayFrame = overlay;
        this.coverImage = cover;
        // The constraint argument becomes rootLayout, but the root that ViewDataBinding keeps is
        // the separate view argument.
        this.rootLayout = constraint;
        this.spacer = space;

        this.shareIcon = share;
        this.favoriteIcon = favorite;
        this.closeIcon = close;
        this.menuIcon = menu;
        this.backIcon = back;
        this.moreIcon = more;

        this.countView = count;
        this.itemList = list;

        this.footerLayout = footer;
        this.addressView = address;
        this.phoneView = phone;
        // phoneRow fills actionRow, and emailRow below fills actionRowTwo.
        this.actionRow = phoneRow;

        this.dividerOne = dividerOne;
        this.emailView = email;
        this.actionRowTwo = emailRow;
        this.dividerTwo = dividerTwo;
        // The uri parameter is stored as websiteView.
        this.websiteView = uri;
        this.loadingBar = loading;

        this.errorView = error;
        // Here the contentScroll parameter lands in bottomScroll, not in the field of the same
        // name.
        this.bottomScroll = contentScroll;
        this.badgeIcon = badge;
        this.detailView = detail;
        this.categoryView = category;

        this.pager = pager;
    }

    /**
     * Setters take nullable values; each is a hook a subclass fills in, and this class calls none
     * of them itself.
     */
    public abstract void setItemData(@Nullable PrinterViewModel2 vm);

    /**
     * There are six drawable setters, one for each of the iconOne to iconSix fields, in matching
     * order.
     */
    public abstract void setIconOne(@Nullable Drawable image);
    public abstract void setIconTwo(@Nullable Drawable image);
    public abstract void setIconThree(@Nullable Drawable image);
    public abstract void setIconFour(@Nullable Drawable image);
    public abstract void setIconFive(@Nullable Drawable image);
    public abstract void setIconSix(@Nullable Drawable image);

    public abstract void setLabelOne(@Nullable String label);
    public abstract void setLabelTwo(@Nullable String label);
    public abstract void setLabelThree(@Nullable String label);
    public abstract void setLabelFour(@Nullable String label);
    public abstract void setLabelFive(@Nullable String label);
    public abstract void setLabelSix(@Nullable String label);

    /**
     * Flag setters accept null, which a subclass must tell apart from false.
     */
    public abstract void setEnabledFlag(@Nullable Boolean flag);
    public abstract void setSelectedFlag(@Nullable Boolean flag);
    public abstract void setVisibleFlag(@Nullable Boolean flag);
    public abstract void setCheckedFlag(@Nullable Boolean flag);
    public abstract void setLoadingFlag(@Nullable Boolean flag);

    /**
     * Unlike the field order, the setter for bodyText comes before the one for captionText; each
     * still targets its own field.
     */
    public abstract void setHeaderText(@Nullable String label);
    public abstract void setSubtitleText(@Nullable String label);
    public abstract void setBodyText(@Nullable String label);
    public abstract void setCaptionText(@Nullable String label);
    public abstract void setFooterText(@Nullable String label);

    public abstract void setPlaceholderText(@Nullable String label);

}
