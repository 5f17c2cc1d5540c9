package app.ui.binding;

import androidx.viewpager2.widget.ViewPager2;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The questionnaire screen: its page pager and title bar.
 */
public final class QuestionnaireBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ViewPager2 viewPager;

    @NonNull
    public final AppBarBinding appBar;

    public QuestionnaireBinding(@NonNull ConstraintLayout root, @NonNull ViewPager2 viewPager, @NonNull AppBarBinding appBar) {
        this.rootView = root;
        this.viewPager = viewPager;
        this.appBar = appBar;
    }

    @Override
    @NonNull
    public final ConstraintLayout getRoot() {
        return rootView;
    }
}
