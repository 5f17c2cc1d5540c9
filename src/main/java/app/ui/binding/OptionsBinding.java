/*
 * Plain view-binding holder for an options screen with fourteen final references. The constructor
 * assigns them once, and the code that inflated the layout then reads them straight from the
 * fields. Nothing in the class listens to the views or keeps other state, so reading and toggling
 * the check boxes is left to callers.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.AbpScrollView;

/**
 * Holds the toolbar, the scroll view and three sections with their labels and five check boxes.
 * getRoot() returns the ConstraintLayout.
 */
public final class OptionsBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CheckBox checkFour;

    @NonNull
    public final CheckBox checkOne;

    @NonNull
    public final CheckBox checkThree;

    @NonNull
    public final CheckBox checkTwo;

    @NonNull
    public final TextView labelOne;

    @NonNull
    public final TextView labelThree;

    @NonNull
    public final TextView labelTwo;

    @NonNull
    public final LinearLayout sectionOne;

    @NonNull
    public final LinearLayout sectionThree;

    @NonNull
    public final LinearLayout sectionTwo;

    /**
     * Typed as the app's AbpScrollView rather than a platform ScrollView, so callers need no cast
     * to reach it.
     */
    @NonNull
    public final AbpScrollView scrollView;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Declared as a CheckBox, so it is the fifth check box alongside checkOne to checkFour.
     */
    @NonNull
    public final CheckBox secondarySwitch;

    /**
     * Arguments interleave sections, labels and check boxes in an order unlike the fields. Many
     * share a type, so a swapped argument compiles and binds the wrong view.
     */
    public OptionsBinding(@NonNull ConstraintLayout rootView, @NonNull AbpScrollView scrollView,
            @NonNull LinearLayout sectionOne, @NonNull CheckBox checkOne,
            @NonNull LinearLayout sectionTwo, @NonNull TextView labelOne,
            @NonNull LinearLayout sectionThree, @NonNull TextView labelTwo,
            @NonNull CheckBox checkTwo, @NonNull CheckBox checkThree, @NonNull CheckBox checkFour,
            @NonNull TextView labelThree, @NonNull Toolbar toolbar, @NonNull CheckBox secondarySwitch) {
        this.rootView = rootView;
        this.scrollView = scrollView;
        this.sectionOne = sectionOne;
        this.checkOne = checkOne;
        this.sectionTwo = sectionTwo;
        this.labelOne = labelOne;
        this.sectionThree = sectionThree;
        this.labelTwo = labelTwo;
        this.checkTwo = checkTwo;
        this.checkThree = checkThree;
        this.checkFour = checkFour;
        this.labelThree = labelThree;
        this.toolbar = toolbar;
        this.secondarySwitch = secondarySwitch;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
