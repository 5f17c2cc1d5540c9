/*
 * FloatingActionButton callback: when a is invoked, it moves the button horizontally to the value
 * the stored bar's f returns for the stored offset. It then passes n a second callback together
 * with true.
 */
package app.bottombar;

import androidx.annotation.NonNull;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class BottomAppBarTranslateCallback extends FloatingActionButton.a_2 {
    public final BottomAppBar bar;
    /**
     * Set once at construction and passed to f on every call to a.
     */
    public final int offset;

    public BottomAppBarTranslateCallback(BottomAppBar bottomAppBar, int i) {
        this.bar = bottomAppBar;
        this.offset = i;
    }

    @Override // com.google.android.material.floatingactionbutton.FloatingActionButton.a_2
    public final void a(@NonNull FloatingActionButton floatingActionButton) {
        floatingActionButton.setTranslationX(this.bar.f(this.offset));
        floatingActionButton.n(new FloatingActionButton.a_2() {
            @Override // com.google.android.material.floatingactionbutton.FloatingActionButton.a_2
            public final void b() {
                BottomAppBar bottomAppBar = BottomAppBarTranslateCallback.this.bar;
                int ignored = BottomAppBar.r;
            }
        }, true);
    }
}
