/*
 * Turns an inflated layout's root view into the matching binding object by checking the root's
 * tag. getLayoutId maps a tag string such as "layout/caution_data_item_0" to its R.layout id.
 * getDataBinder maps that id to a small local code in layoutCodes, switches on the code, and
 * checks the tag again to choose between the default and "layout-sw720dp" variants. Most branches
 * call BaseDataBinding.mapBindings to collect child views into an array, build the binding from
 * those entries, clear the consumed tags, attach the binding to the root and request a full
 * rebind. The two lookup classes are static tables filled once when the class loads and read on
 * every call.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint;

import app.ui.binding.BaseDataBinding;
import app.ui.binding.DialogBinding;
import app.ui.binding.DialogFragmentSmartGettingStartNotesBinding;
import app.ui.binding.CautionDataItemBinding;
import app.ui.binding.ImageTextBinding;
import app.ui.binding.ImageTextExtraBinding;
import app.ui.binding.JobStatusBindingImpl;
import app.ui.binding.SimpleDataBinding;
import app.ui.binding.SmartGettingStartBinding;
import app.ui.binding.SmartGettingStartBindingImpl;
import app.ui.binding.SmartGettingStartNoteItemBinding;
import app.ui.binding.TwoTextCardBinding;
import app.ui.binding.TwoTextItemBinding;
import app.ui.binding.ScrollContentBindingImpl;
import app.ui.binding.ScrollContentBindingAltImpl;
import app.ui.binding.VisibilityBindingImpl;
import app.ui.binding.VisibilityBindingAltImpl;
import app.ui.binding.ViewModelBindingImpl;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state: every method reads only the static tables below, so one instance can be
 * shared across threads once class loading has finished.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes 1 to 11 serve only as switch labels in getDataBinder. They must stay above zero,
   * because layoutCodes returns 0 for an unknown layout id and the caller treats 0 as "not
   * handled".
   */
  private static final int LAYOUT_ACTIVITYLCDSMARTGETTINGSTART = 1;

  private static final int LAYOUT_CAUTIONDATAITEM = 2;

  private static final int LAYOUT_DIALOGCONTENTSDOWNLOADING = 3;

  private static final int LAYOUT_DIALOGFRAGMENTSMARTGETTINGSTARTNOTES = 4;

  private static final int LAYOUT_DIALOGSMARTGETTINGSTARTPROGRESS = 5;

  private static final int LAYOUT_FRAGMENTCANONIDREGISTERNAVIGATION = 6;

  private static final int LAYOUT_FRAGMENTSMARTGETTINGSTART = 7;

  private static final int LAYOUT_FRAGMENTSTARTSEARCHPRINT = 8;

  private static final int LAYOUT_LISTITEMHOMEPRINTER = 9;

  private static final int LAYOUT_PAGERFRAGMENTSMARTGETTINGSTARTINKSET = 10;

  private static final int LAYOUT_PAGERFRAGMENTSMARTGETTINGSTARTSCENE = 11;

  /**
   * Keyed by R.layout id with a local code as the value. The initial capacity of 11 equals the
   * number of entries put in the static block.
   */
  public static final SparseIntArray layoutCodes = new SparseIntArray(11);

  static {
    // Each layout id appears once, so the order of these puts has no effect on lookups.
    layoutCodes.put(R.layout.activity_lcd_smart_getting_start, LAYOUT_ACTIVITYLCDSMARTGETTINGSTART);
    layoutCodes.put(R.layout.caution_data_item, LAYOUT_CAUTIONDATAITEM);
    layoutCodes.put(R.layout.dialog_contents_downloading, LAYOUT_DIALOGCONTENTSDOWNLOADING);
    layoutCodes.put(R.layout.dialog_fragment_smart_getting_start_notes, LAYOUT_DIALOGFRAGMENTSMARTGETTINGSTARTNOTES);
    layoutCodes.put(R.layout.dialog_smart_getting_start_progress, LAYOUT_DIALOGSMARTGETTINGSTARTPROGRESS);
    layoutCodes.put(R.layout.fragment_canon_id_register_navigation, LAYOUT_FRAGMENTCANONIDREGISTERNAVIGATION);
    layoutCodes.put(R.layout.fragment_smart_getting_start, LAYOUT_FRAGMENTSMARTGETTINGSTART);
    layoutCodes.put(R.layout.fragment_start_search_print, LAYOUT_FRAGMENTSTARTSEARCHPRINT);
    layoutCodes.put(R.layout.list_item_home_printer, LAYOUT_LISTITEMHOMEPRINTER);
    layoutCodes.put(R.layout.pager_fragment_smart_getting_start_inkset, LAYOUT_PAGERFRAGMENTSMARTGETTINGSTARTINKSET);
    layoutCodes.put(R.layout.pager_fragment_smart_getting_start_scene, LAYOUT_PAGERFRAGMENTSMARTGETTINGSTARTSCENE);
  }

  /**
   * Returns a new single-element list each call, holding the base adapters mapper, so ids this
   * mapper does not list can still be handled there.
   */
  @Override
  public final List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Reads the InnerBrLookup table, so ids 0 to 25 return a name (25 gives "viewModel") and any
   * other id returns null.
   */
  @Override
  public final String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Binds a single-root layout. It returns null for layout ids missing from layoutCodes, and
   * throws for known layouts whose root tag is null or does not match any variant.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get yields 0 for a missing key, which the next check turns into the null
    // result at the end of the method.
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is required before the switch. Even a known layout fails with a RuntimeException
      // here if inflation left no tag on the root.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Only the default resource variant exists for this layout, so any other tag falls through
        // to the IllegalArgumentException below.
        case  LAYOUT_LISTITEMHOMEPRINTER: {
          if("layout/list_item_home_printer_0".equals(tag)) {
            // The count of 23 sizes the result array, so indices 0 to 22 are valid. Index 0 is the
            // root, cast to ConstraintLayout below, and each later cast must match the view type
            // stored at that index.
            Object[] bindings = BaseDataBinding.mapBindings(component, view, 23, null, JobStatusBindingImpl.viewIdMap);
            ImageView image13 = (ImageView) bindings[13];
            TextView text14 = (TextView) bindings[14];
            ImageView image4 = (ImageView) bindings[4];
            ImageView image5 = (ImageView) bindings[5];
            ImageView image6 = (ImageView) bindings[6];
            Group group19 = (Group) bindings[19];
            Group group22 = (Group) bindings[22];
            ImageView image17 = (ImageView) bindings[17];
            ImageView image20 = (ImageView) bindings[20];
            TextView text18 = (TextView) bindings[18];
            TextView text21 = (TextView) bindings[21];
            ConstraintLayout layout1 = (ConstraintLayout) bindings[1];
            LinearLayout layout8 = (LinearLayout) bindings[8];
            ImageView image9 = (ImageView) bindings[9];
            ImageView image3 = (ImageView) bindings[3];
            View view2 = (View) bindings[2];
            TextView text10 = (TextView) bindings[10];
            ImageView image11 = (ImageView) bindings[11];
            ProgressBar progress12 = (ProgressBar) bindings[12];
            TextView text15 = (TextView) bindings[15];
            TextView text16 = (TextView) bindings[16];
            ConstraintLayout layout7 = (ConstraintLayout) bindings[7];
            // Arguments are positional and must follow the constructor's parameter order exactly.
            // Swapping two views of the same type would compile but bind the wrong widgets.
            JobStatusBindingImpl binding = new JobStatusBindingImpl(component, view, image4, image5, image6, group19,
                group22, layout1, layout8, image3, text10, image11, progress12, text15, text16);
            // -1L sets every bit of the dirty mask, so the first pass treats every bound property
            // as changed and writes all of them.
            binding.mDirtyFlags = -1L;
            ((ConstraintLayout) bindings[0]).setTag(null);
            // Storing the binding on the root under R.id.dataBinding lets later lookups on this
            // view return this same instance instead of building a new one.
            view.setTag(R.id.dataBinding, binding);
            // Runs after the constructor and tag clearing, so the pending rebind sees fully set-up
            // fields.
            binding.invalidateAll();
            return binding;
          }
          // Reached when a known layout id comes with a foreign tag. The received tag is placed in
          // the message to show which resource variant was inflated.
          throw new IllegalArgumentException("The tag for list_item_home_printer is invalid. Received: " + tag);
        }
        // Two resource variants share this layout id, and the tag prefix tells them apart. For
        // example, a tag of "layout-sw720dp/…_0" produces ImageTextExtraBinding, while a tag of
        // "layout/…_0" produces ImageTextBinding.
        case  LAYOUT_FRAGMENTCANONIDREGISTERNAVIGATION: {
          if("layout-sw720dp/fragment_canon_id_register_navigation_0".equals(tag)) {
            // No view mapping is done in this method for this branch; the binding receives only
            // the root view and the component.
            return new ImageTextExtraBinding(view, component);
          }
          if("layout/fragment_canon_id_register_navigation_0".equals(tag)) {
            return new ImageTextBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for fragment_canon_id_register_navigation is invalid. Received: " + tag);
        }
        case  LAYOUT_CAUTIONDATAITEM: {
          if("layout/caution_data_item_0".equals(tag)) {
            // Three slots: index 0 is the LinearLayout root whose tag is cleared below, and
            // indices 1 and 2 are the text and image passed to the constructor.
            Object[] bindings = BaseDataBinding.mapBindings(component, view, 3, null, CautionDataItemBinding.viewIdMap);
            ImageView image2 = (ImageView) bindings[2];
            TextView text1 = (TextView) bindings[1];
            CautionDataItemBinding binding = new CautionDataItemBinding(view, image2, text1, component);
            binding.mDirtyFlags = -1L;
            ((LinearLayout) bindings[0]).setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for caution_data_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCONTENTSDOWNLOADING: {
          if("layout/dialog_contents_downloading_0".equals(tag)) {
            // Slot 1 is cast to ProgressBar but not passed on; only the TextView at index 2
            // reaches the DialogBinding constructor.
            Object[] bindings = BaseDataBinding.mapBindings(component, view, 3, null, DialogBinding.viewIdMap);
            ProgressBar progress1 = (ProgressBar) bindings[1];
            TextView text2 = (TextView) bindings[2];
            DialogBinding binding = new DialogBinding(component, view, text2);
            // This class exposes its mask as dirtyFlags rather than mDirtyFlags, but -1L has the
            // same all-dirty meaning.
            binding.dirtyFlags = -1L;
            ((ConstraintLayout) bindings[0]).setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for dialog_contents_downloading is invalid. Received: " + tag);
        }
        // The default tag produces SmartGettingStartBindingImpl and the sw720dp tag produces
        // SmartGettingStartBinding. Tags are distinct strings, so the order of the two checks does
        // not affect the result.
        case  LAYOUT_FRAGMENTSMARTGETTINGSTART: {
          if("layout/fragment_smart_getting_start_0".equals(tag)) {
            return new SmartGettingStartBindingImpl(view, component);
          }
          if("layout-sw720dp/fragment_smart_getting_start_0".equals(tag)) {
            return new SmartGettingStartBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for fragment_smart_getting_start is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFRAGMENTSMARTGETTINGSTARTNOTES: {
          if("layout/dialog_fragment_smart_getting_start_notes_0".equals(tag)) {
            // Passing sIncludes makes mapBindings put the bindings of included layouts into their
            // slots instead of plain views. That is why indices 2 to 11 are cast to
            // SmartGettingStartNoteItemBinding while index 12 is a TextView.
            Object[] bindings = BaseDataBinding.mapBindings(component, view, 13,
                DialogFragmentSmartGettingStartNotesBinding.sIncludes,
                DialogFragmentSmartGettingStartNotesBinding.sViewsWithIds);
            SmartGettingStartNoteItemBinding note2 = (SmartGettingStartNoteItemBinding) bindings[2];
            SmartGettingStartNoteItemBinding note11 = (SmartGettingStartNoteItemBinding) bindings[11];
            SmartGettingStartNoteItemBinding note3 = (SmartGettingStartNoteItemBinding) bindings[3];
            SmartGettingStartNoteItemBinding note4 = (SmartGettingStartNoteItemBinding) bindings[4];
            SmartGettingStartNoteItemBinding note5 = (SmartGettingStartNoteItemBinding) bindings[5];
            SmartGettingStartNoteItemBinding note6 = (SmartGettingStartNoteItemBinding) bindings[6];
            SmartGettingStartNoteItemBinding note7 = (SmartGettingStartNoteItemBinding) bindings[7];
            SmartGettingStartNoteItemBinding note8 = (SmartGettingStartNoteItemBinding) bindings[8];
            SmartGettingStartNoteItemBinding note9 = (SmartGettingStartNoteItemBinding) bindings[9];
            SmartGettingStartNoteItemBinding note10 = (SmartGettingStartNoteItemBinding) bindings[10];
            TextView text12 = (TextView) bindings[12];
            DialogFragmentSmartGettingStartNotesBinding binding = new DialogFragmentSmartGettingStartNotesBinding(
                component, view, note2, note11, note3, note4, note5, note6, note7, note8, note9, note10, text12);
            binding.mDirtyFlags = -1L;
            // Each included binding is registered with the parent so that rebinding and lifecycle
            // changes on the parent are passed on to it. The ten calls cover item0 to item9, one
            // for each included slot.
            binding.setContainedBinding(binding.item0);
            binding.setContainedBinding(binding.item1);
            binding.setContainedBinding(binding.item2);
            binding.setContainedBinding(binding.item3);
            binding.setContainedBinding(binding.item4);
            binding.setContainedBinding(binding.item5);
            binding.setContainedBinding(binding.item6);
            binding.setContainedBinding(binding.item7);
            binding.setContainedBinding(binding.item8);
            binding.setContainedBinding(binding.item9);
            ((ScrollView) bindings[0]).setTag(null);
            ((LinearLayout) bindings[1]).setTag(null);
            // The ScrollView root at index 0 and the LinearLayout at index 1 have both had their
            // tags cleared just above, before the binding is stored on the root.
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for dialog_fragment_smart_getting_start_notes is invalid. Received: " + tag);
        }
        case  LAYOUT_PAGERFRAGMENTSMARTGETTINGSTARTINKSET: {
          // Both variants of this layout use the same three indices (root ScrollView at 0, image
          // at 1, text at 2) and differ only in the binding class and its viewIdMap.
          if("layout/pager_fragment_smart_getting_start_inkset_0".equals(tag)) {
            Object[] bindings = BaseDataBinding.mapBindings(component, view, 3, null, ScrollContentBindingImpl.viewIdMap);
            TextView text2 = (TextView) bindings[2];
            ImageView image1 = (ImageView) bindings[1];
            ScrollView scroll0 = (ScrollView) bindings[0];
            ScrollContentBindingImpl binding = new ScrollContentBindingImpl(component, view, text2, image1, scroll0);
            binding.mDirtyFlags = -1L;
            // The root's tag is cleared through the binding's scrollView field, which receives the
            // scroll0 view passed to the constructor.
            binding.scrollView.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          // Picked when the layout was inflated from the sw720dp resource directory. Apart from
          // the class and its viewIdMap, this block repeats the steps of the default branch.
          if("layout-sw720dp/pager_fragment_smart_getting_start_inkset_0".equals(tag)) {
            Object[] bindings = BaseDataBinding.mapBindings(component, view, 3, null, ScrollContentBindingAltImpl.viewIdMap);
            TextView text2 = (TextView) bindings[2];
            ImageView image1 = (ImageView) bindings[1];
            ScrollView scroll0 = (ScrollView) bindings[0];
            ScrollContentBindingAltImpl binding = new ScrollContentBindingAltImpl(component, view, text2, image1, scroll0);
            binding.mDirtyFlags = -1L;
            binding.scrollView.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for pager_fragment_smart_getting_start_inkset is invalid. Received: " + tag);
        }
        // The whole setup here is the binding constructor receiving the root view and the
        // component.
        case  LAYOUT_ACTIVITYLCDSMARTGETTINGSTART: {
          if("layout/activity_lcd_smart_getting_start_0".equals(tag)) {
            return new ViewModelBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for activity_lcd_smart_getting_start is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSMARTGETTINGSTARTPROGRESS: {
          if("layout/dialog_smart_getting_start_progress_0".equals(tag)) {
            Object[] bindings = BaseDataBinding.mapBindings(component, view, 3, null, SimpleDataBinding.viewIdMap);
            ProgressBar progress1 = (ProgressBar) bindings[1];
            TextView text2 = (TextView) bindings[2];
            // Neither the ProgressBar at slot 1 nor the TextView at slot 2 is passed to the
            // constructor, which receives only the component, the root and the literal 0.
            SimpleDataBinding binding = new SimpleDataBinding(component, view, 0);
            binding.dirtyFlags = -1L;
            ((ConstraintLayout) bindings[0]).setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for dialog_smart_getting_start_progress is invalid. Received: " + tag);
        }
        case  LAYOUT_PAGERFRAGMENTSMARTGETTINGSTARTSCENE: {
          // Five slots with a ConstraintLayout root at index 0; the ScrollView at index 2 is cast
          // but not passed to the constructor.
          if("layout-sw720dp/pager_fragment_smart_getting_start_scene_0".equals(tag)) {
            Object[] bindings = BaseDataBinding.mapBindings(component, view, 5, null, VisibilityBindingAltImpl.viewIdMap);
            ScrollView scroll2 = (ScrollView) bindings[2];
            TextView text4 = (TextView) bindings[4];
            ImageView image3 = (ImageView) bindings[3];
            LinearLayout layout1 = (LinearLayout) bindings[1];
            VisibilityBindingAltImpl binding = new VisibilityBindingAltImpl(component, view, text4, image3, layout1);
            binding.mDirtyFlags = -1L;
            // Two tags are cleared in this branch: the one on the binding's contentLayout and the
            // one on the root at index 0.
            binding.contentLayout.setTag(null);
            ((ConstraintLayout) bindings[0]).setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          // Repeats the sw720dp branch above using VisibilityBindingImpl and its own viewIdMap.
          if("layout/pager_fragment_smart_getting_start_scene_0".equals(tag)) {
            Object[] bindings = BaseDataBinding.mapBindings(component, view, 5, null, VisibilityBindingImpl.viewIdMap);
            ScrollView scroll2 = (ScrollView) bindings[2];
            TextView text4 = (TextView) bindings[4];
            ImageView image3 = (ImageView) bindings[3];
            LinearLayout layout1 = (LinearLayout) bindings[1];
            VisibilityBindingImpl binding = new VisibilityBindingImpl(component, view, text4, image3, layout1);
            binding.mDirtyFlags = -1L;
            binding.contentLayout.setTag(null);
            ((ConstraintLayout) bindings[0]).setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for pager_fragment_smart_getting_start_scene is invalid. Received: " + tag);
        }
        // For example, getLayoutId("layout-sw720dp/fragment_start_search_print_0") gives
        // R.layout.fragment_start_search_print. layoutCodes maps that id to 8, and this case then
        // matches the second tag and returns TwoTextCardBinding.
        case  LAYOUT_FRAGMENTSTARTSEARCHPRINT: {
          if("layout/fragment_start_search_print_0".equals(tag)) {
            return new TwoTextItemBinding(view, component);
          }
          if("layout-sw720dp/fragment_start_search_print_0".equals(tag)) {
            return new TwoTextCardBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for fragment_start_search_print is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutCodes has no entry for layoutId. Every known code either returns a
    // binding or throws inside the switch.
    return null;
  }

  /**
   * Returns 0 for a null tag or for any tag missing from the table. Callers must treat 0 as "no
   * layout" rather than as a resource id.
   */
  @Override
  public final int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Both variants of a layout map to the same id. For example,
    // "layout/fragment_smart_getting_start_0" and "layout-sw720dp/fragment_smart_getting_start_0"
    // both give R.layout.fragment_smart_getting_start.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Handles layouts with several root views. No layout here is bound on this path: the method
   * returns null for a null or empty array, and otherwise returns null after the tag check.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root view's tag is checked, and only for layout ids that layoutCodes knows.
      // A null tag there throws before the method can return.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Maps numeric binding property ids to their names for convertBrIdToString. It has 26 entries
   * with contiguous ids 0 to 25, which matches the initial capacity.
   */
  public static final class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(26);

    static {
      // Id 0 is "_all", which stands for every property at once rather than a single named one.
      sKeys.put(0, "_all");
      sKeys.put(1, "handler");
      sKeys.put(2, "inkImage1");
      sKeys.put(3, "inkImage2");
      sKeys.put(4, "inkImage3");
      sKeys.put(5, "inkImage4");
      sKeys.put(6, "inkImage5");
      sKeys.put(7, "inkImage6");
      sKeys.put(8, "inkText1");
      sKeys.put(9, "inkText2");
      sKeys.put(10, "inkText3");
      sKeys.put(11, "inkText4");
      sKeys.put(12, "inkText5");
      sKeys.put(13, "inkText6");
      sKeys.put(14, "isEmptyVisible");
      sKeys.put(15, "isInkStatus");
      sKeys.put(16, "isList");
      sKeys.put(17, "isPager");
      sKeys.put(18, "isProgress");
      sKeys.put(19, "mainStatus");
      sKeys.put(20, "negativeButtonText");
      sKeys.put(21, "nextButtonText");
      sKeys.put(22, "positiveButtonText");
      sKeys.put(23, "previousButtonText");
      sKeys.put(24, "showWebManualButtonText");
      sKeys.put(25, "viewModel");
    }
  }

  /**
   * Maps each root tag string to its R.layout id. Five layouts have both a default and an sw720dp
   * tag and six have one, giving the 16 entries that match the initial capacity.
   */
  public static final class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(16);

    static {
      // Each key carries the resource directory prefix and the "_0" suffix that getDataBinder
      // compares against, so the two tables must list exactly the same strings.
      sKeys.put("layout/activity_lcd_smart_getting_start_0", R.layout.activity_lcd_smart_getting_start);
      sKeys.put("layout/caution_data_item_0", R.layout.caution_data_item);
      sKeys.put("layout/dialog_contents_downloading_0", R.layout.dialog_contents_downloading);
      sKeys.put("layout/dialog_fragment_smart_getting_start_notes_0", R.layout.dialog_fragment_smart_getting_start_notes);
      sKeys.put("layout/dialog_smart_getting_start_progress_0", R.layout.dialog_smart_getting_start_progress);
      sKeys.put("layout-sw720dp/fragment_canon_id_register_navigation_0", R.layout.fragment_canon_id_register_navigation);
      sKeys.put("layout/fragment_canon_id_register_navigation_0", R.layout.fragment_canon_id_register_navigation);
      sKeys.put("layout/fragment_smart_getting_start_0", R.layout.fragment_smart_getting_start);
      sKeys.put("layout-sw720dp/fragment_smart_getting_start_0", R.layout.fragment_smart_getting_start);
      sKeys.put("layout/fragment_start_search_print_0", R.layout.fragment_start_search_print);
      sKeys.put("layout-sw720dp/fragment_start_search_print_0", R.layout.fragment_start_search_print);
      sKeys.put("layout/list_item_home_printer_0", R.layout.list_item_home_printer);
      sKeys.put("layout/pager_fragment_smart_getting_start_inkset_0", R.layout.pager_fragment_smart_getting_start_inkset);
      sKeys.put("layout-sw720dp/pager_fragment_smart_getting_start_inkset_0", R.layout.pager_fragment_smart_getting_start_inkset);
      sKeys.put("layout-sw720dp/pager_fragment_smart_getting_start_scene_0", R.layout.pager_fragment_smart_getting_start_scene);
      sKeys.put("layout/pager_fragment_smart_getting_start_scene_0", R.layout.pager_fragment_smart_getting_start_scene);
    }
  }
}
