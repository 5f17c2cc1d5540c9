/*
 * Holds three LiveData channels shared between views: one carries an IntPair result, and two
 * signal submit and cancel with no payload.
 */
package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.printing.IntPair;

public final class ActionViewModel extends ViewModel
{
    public final MutableLiveData<IntPair> resultLiveData = new MutableLiveData<>();
    public final MutableLiveData<Void> submitLiveData = new MutableLiveData<>();
    public final MutableLiveData<Void> cancelLiveData = new MutableLiveData<>();
}
