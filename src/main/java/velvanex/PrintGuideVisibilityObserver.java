/*
 * Shows or hides the guide title and subtitle in the activity's binding according to a Boolean
 * LiveData. True formats one string resource with another as its argument, sets the result as the
 * subtitle and shows both views. False hides both views and logs the "lcd_velvanex_guide_show"
 * event together with the printer.
 */
package velvanex;

import android.view.View;
import androidx.lifecycle.Observer;

import app.analytics.AnalyticsLogger;

import app.ui.binding.ViewModelBinding;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.LcdSmartGettingStartActivity;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class PrintGuideVisibilityObserver implements Observer {
    public final LcdSmartGettingStartActivity activity;
    public final ViewModelBinding binding;
    public final PrinterDevice printer;

    public PrintGuideVisibilityObserver(LcdSmartGettingStartActivity activity, ViewModelBinding binding, PrinterDevice printer) {
        this.activity = activity;
        this.binding = binding;
        this.printer = printer;
    }

    @Override
    public final void onChanged(Object object) {
        // The value must be non-null; booleanValue on a null Boolean throws.
        Boolean flag = (Boolean)object;
        int defaultIndex = LcdSmartGettingStartActivity.DEFAULT_INDEX;
        LcdSmartGettingStartActivity activity = this.activity;
        activity.getClass();
        ViewModelBinding binding = this.binding;
        if(flag.booleanValue()) {
            // The first resource is used as a format pattern, and the second resource's text is
            // its only argument.
            String title = String.format(activity.getString(R.string.print_guide_visibility_observer_title_6f5), activity.getString(R.string.print_guide_visibility_observer_title));
            binding.subtitleView.setText(title);
            binding.subtitleView.setVisibility(View.VISIBLE);
            binding.titleView.setVisibility(View.VISIBLE);
        } else {
            binding.subtitleView.setVisibility(View.GONE);
            binding.titleView.setVisibility(View.GONE);
            AnalyticsLogger.logEventWithPrinter("lcd_velvanex_guide_show", this.printer);
        }
    }
}
