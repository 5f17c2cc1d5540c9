/*
 * Casts each observed value to String, so a value of another type throws ClassCastException. It
 * also reads SmartGettingStartFragment.waitingStates, which loads and initializes that class on
 * first use.
 */
package velvanex;

import androidx.lifecycle.Observer;

import java.util.HashSet;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

public final class TagObserver implements Observer {
    @Override
    public final void onChanged(Object object) {
        String str = (String)object;
        HashSet states = SmartGettingStartFragment.waitingStates;
    }
}
