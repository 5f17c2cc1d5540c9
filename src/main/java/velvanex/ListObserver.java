/*
 * Renders a DetailItem into the shared detail layout as a list page. It sets the fragment's help
 * visibility and title, resets the binding flags, fills the ListView with each model's label, and
 * sets the caption, subtitle, placeholder and header texts. An ink set, when present, is also
 * published to the activity-scoped ContentViewModel for that view model's other observers. Clicks
 * on list rows go to a ListItemClickListener built from the same fragment and binding.
 */
package velvanex;

import app.ui.binding.FullDetailDataBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.print.model.DetailItem;
import app.print.model.InkSetInfo;
import app.print.model.NameHolder;
import app.print.model.TextTriple;
import app.print.model.TextValue;

import java.util.ArrayList;
import java.util.HashSet;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

import app.viewmodel2.ContentViewModel;

public final class ListObserver implements Observer {
    public final SmartGettingStartFragment fragment;
    public final FullDetailDataBinding binding;

    public ListObserver(SmartGettingStartFragment fragment, FullDetailDataBinding binding) {
        this.fragment = fragment;
        this.binding = binding;
    }

    @Override
    public final void onChanged(Object object) {
        DetailItem detailItem = (DetailItem)object;
        HashSet states = SmartGettingStartFragment.waitingStates;
        SmartGettingStartFragment fragment = this.fragment;
        fragment.getClass();
        InkSetInfo inkSet = detailItem.inkSet;
        if(inkSet != null) {
            fragment.setHelpVisible(true);
            // setValue must run on the main thread; LiveData delivers onChanged there, so calling
            // it directly is allowed.
            new ViewModelProvider(fragment.requireActivity()).get(ContentViewModel.class).inkSetLiveData.setValue(inkSet);
        } else {
            fragment.setHelpVisible(false);
        }

        fragment.setPageTitle(detailItem.name);
        Boolean falseFlag = false;
        FullDetailDataBinding binding = this.binding;
        binding.setCheckedFlag(falseFlag);
        binding.setEnabledFlag(falseFlag);
        // Only the visible flag is true here, whereas SmartGettingStartObserver sets all five
        // flags false.
        binding.setVisibleFlag(Boolean.TRUE);
        binding.setSelectedFlag(falseFlag);
        binding.setLoadingFlag(falseFlag);

        Context context = fragment.requireContext();
        ArrayList items = new ArrayList();
        // Labels are added in model order, so each list position matches the same position in
        // detailItem.models.
        for(NameHolder holder : (ArrayList<NameHolder>) detailItem.models) {
            items.add(holder.label);
        }

        // The adapter fields are assigned after construction because its getView reads the strings
        // and the inflater from them, not from ArrayAdapter.
        StringListAdapter adapter = new StringListAdapter(context, 0, items);
        adapter.items = items;
        adapter.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        ListView itemList = binding.itemList;
        itemList.setAdapter(adapter);
        itemList.setChoiceMode(1);
        itemList.setOverScrollMode(2);
        itemList.setOnItemClickListener(new ListItemClickListener(fragment, binding));
        binding.countView.setText(detailItem.model);
        TextTriple layout = detailItem.layout;
        // layout is dereferenced without a check, so every DetailItem must carry a TextTriple;
        // only its three entries may be null, and a null entry clears the matching text.
        TextValue first = layout.first;
        if(first != null) {
            binding.setCaptionText(first.text);
        } else {
            binding.setCaptionText(null);
        }

        TextValue second = layout.second;
        if(second != null) {
            binding.setSubtitleText(second.text);
        } else {
            binding.setSubtitleText(null);
        }

        TextValue third = layout.third;
        if(third != null) {
            binding.setPlaceholderText(third.text);
        } else {
            binding.setPlaceholderText(null);
        }

        // In list mode the email and address views are disabled, while SmartGettingStartObserver
        // enables all three views.
        binding.emailView.setEnabled(false);
        binding.addressView.setEnabled(false);
        binding.categoryView.setEnabled(true);
        binding.setHeaderText(detailItem.label);
    }
}
