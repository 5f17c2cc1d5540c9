/*
 * Exposes an IconItem state and an InkSetItem result as LiveData for views to observe.
 */
package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.print.model.IconItem;
import app.print.model.InkSetItem;

public final class StatusViewModel extends ViewModel
{
    public final MutableLiveData<IconItem> stateLiveData = new MutableLiveData<>();
    public final MutableLiveData<InkSetItem> resultLiveData = new MutableLiveData<>();
}
