/*
 * Holds lookup tables that turn print setting keys and option values into localized display text.
 * A static block fills both tables once, when the class is first used, from the application
 * context's string resources, so that context must exist before first use. getSettingLabel looks a
 * key up in the label map, and getOptionLabel scans the option list for a matching key and value
 * pair. getExecTypeLabel maps the three job execution modes directly and falls back to plain text
 * when no context is available.
 */
package printsettings;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingDateType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingOutputPartitionType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingReversePrintType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingStapleType;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * Display labels for print setting keys and their values.
 */
public final class PrintSettingTable {

  /**
   * Maps each setting key to its display name; a key that is absent here yields null from
   * getSettingLabel. The map is filled only in the static block below.
   */
  public static final HashMap<String, String> settingLabels = new HashMap<>();
  /**
   * Ordered list of key, value and label triples; getOptionLabel walks it from the front, so if a
   * pair were ever added twice, the earlier label would win. Several labels, such as the true and
   * false strings, are shared across keys, which is why lookups must match the key as well as the
   * value.
   */
  public static final ArrayList<SettingOption> settingOptions = new ArrayList<>();

  static {
    // Every entry reads its resource through this context, so the context must be non-null when
    // the class initializes; otherwise class initialization fails.
    Context context = MyApplication.getAppContext();
    // Labels cover every setting key shown on screen, including the two password keys that
    // PrefsStore stores encrypted and the local PreviewMethod key of GeniePrintSetting.
    settingLabels.put(
        "JobExecMode", context.getString(R.string.ids_setting_name_job_execution_mode));
    settingLabels.put("UserName", context.getString(R.string.ids_setting_name_user_name));
    settingLabels.put("DocumentName", context.getString(R.string.ids_setting_name_document_name));
    settingLabels.put("UserBox", context.getString(R.string.ids_setting_name_user_box));
    settingLabels.put("PageSize", context.getString(R.string.ids_setting_name_paper_size));
    settingLabels.put("Copies", context.getString(R.string.ids_setting_name_copies));
    settingLabels.put("PrintRange", context.getString(R.string.ids_setting_name_page_range));
    settingLabels.put("InputSlot", context.getString(R.string.ids_setting_name_paper_source));
    settingLabels.put("ColorMode", context.getString(R.string.ids_setting_name_color_mode));
    settingLabels.put("Duplex", context.getString(R.string.ids_setting_name_duplex));
    settingLabels.put("Staple", context.getString(R.string.ids_setting_name_staple));
    settingLabels.put(
        "NumberUpInDocument", context.getString(R.string.ids_setting_name_number_up_in_document));
    settingLabels.put("JobAccountID", context.getString(R.string.ids_setting_name_jobaccount_id));
    settingLabels.put(
        "JobAccountPassword", context.getString(R.string.ids_setting_name_jobaccount_pass));
    settingLabels.put(
        "AuthenticateWhenPrint",
        context.getString(R.string.ids_setting_name_authenticate_when_print));
    settingLabels.put("SecuredPassword", context.getString(R.string.ids_setting_name_secured_pass));
    settingLabels.put(
        "CheckUserWhenSecured",
        context.getString(R.string.ids_setting_name_check_user_when_secured));
    settingLabels.put("MarginType", context.getString(R.string.ids_setting_name_margin_type));
    settingLabels.put("PreviewMethod", context.getString(R.string.ids_preview_method_title));
    settingLabels.put("UserManagement", context.getString(R.string.ids_setting_name_user_mng));
    settingLabels.put(
        "UserAuthenticationPassword",
        context.getString(R.string.ids_setting_name_user_authentication_pass));
    settingLabels.put("Resolution", context.getString(R.string.ids_setting_name_resolution));
    settingLabels.put("Date", context.getString(R.string.ids_setting_name_date));
    settingLabels.put(
        "OutputPartition", context.getString(R.string.ids_setting_name_output_partition));
    settingLabels.put("ReversePrint", context.getString(R.string.ids_setting_name_reverse_print));
    // Job execution modes; getExecTypeLabel resolves these same three values from the same strings
    // without using this list.
    settingOptions.add(new SettingOption("JobExecMode", "Print", context.getString(R.string.ids_exec_type_print)));
    
    settingOptions.add(new SettingOption("JobExecMode", "Store", context.getString(R.string.ids_exec_type_store)));
    
    settingOptions.add(new SettingOption("JobExecMode", "Secured", context.getString(R.string.ids_exec_type_secured)));
    
    // Paper sizes, keyed by the value strings the print setting uses for PageSize.
    settingOptions.add(new SettingOption("PageSize", "Letter", context.getString(R.string.ids_paper_letter)));
    
    settingOptions.add(new SettingOption("PageSize", "Ledger", context.getString(R.string.ids_paper_ledger)));
    
    settingOptions.add(new SettingOption("PageSize", "11x17", context.getString(R.string.ids_paper_11_17)));
    
    settingOptions.add(new SettingOption("PageSize", "Legal", context.getString(R.string.ids_paper_legal)));
    
    settingOptions.add(new SettingOption("PageSize", "A5", context.getString(R.string.ids_paper_a5)));
    
    settingOptions.add(new SettingOption("PageSize", "B5", context.getString(R.string.ids_paper_b5)));
    
    settingOptions.add(new SettingOption("PageSize", "A4", context.getString(R.string.ids_paper_a4)));
    
    settingOptions.add(new SettingOption("PageSize", "B4", context.getString(R.string.ids_paper_b4)));
    
    settingOptions.add(new SettingOption("PageSize", "A3", context.getString(R.string.ids_paper_a3)));
    
    settingOptions.add(new SettingOption("PageSize", "5x7", context.getString(R.string.ids_paper_5_7)));
    
    settingOptions.add(new SettingOption("PageSize", "cardstock46", context.getString(R.string.ids_paper_jis_card_91_55)));
    settingOptions.add(new SettingOption("PageSize", "A6", context.getString(R.string.ids_paper_a6)));
    
    settingOptions.add(new SettingOption("PageSize", "Postcard", context.getString(R.string.ids_paper_postcard)));
    
    settingOptions.add(new SettingOption("PageSize", "Photo_2L", context.getString(R.string.ids_paper_photo_2l)));
    
    // UserSettingPaperSize is the size for which GeniePrintSetting.setValue forces 1-up,
    // single-sided, manual feed and no staple, and which SettingsApplier.applySettings may refuse
    // to restore.
    settingOptions.add(new SettingOption("PageSize", "UserSettingPaperSize", context.getString(R.string.ids_setting_name_user_setting_paper_size)));
    
    // Paper sources: automatic, manual feed, and cassettes 1 through 10.
    settingOptions.add(new SettingOption("InputSlot", "Auto", context.getString(R.string.ids_input_auto)));
    
    settingOptions.add(new SettingOption("InputSlot", "Manual", context.getString(R.string.ids_input_manual)));
    
    settingOptions.add(new SettingOption("InputSlot", "Cas1", context.getString(R.string.ids_input_cas1)));
    
    settingOptions.add(new SettingOption("InputSlot", "Cas2", context.getString(R.string.ids_input_cas2)));
    
    settingOptions.add(new SettingOption("InputSlot", "Cas3", context.getString(R.string.ids_input_cas3)));
    
    settingOptions.add(new SettingOption("InputSlot", "Cas4", context.getString(R.string.ids_input_cas4)));
    
    settingOptions.add(new SettingOption("InputSlot", "Cas5", context.getString(R.string.ids_input_cas5)));
    
    settingOptions.add(new SettingOption("InputSlot", "Cas6", context.getString(R.string.ids_input_cas6)));
    
    settingOptions.add(new SettingOption("InputSlot", "Cas7", context.getString(R.string.ids_input_cas7)));
    
    settingOptions.add(new SettingOption("InputSlot", "Cas8", context.getString(R.string.ids_input_cas8)));
    
    settingOptions.add(new SettingOption("InputSlot", "Cas9", context.getString(R.string.ids_input_cas9)));
    
    settingOptions.add(new SettingOption("InputSlot", "Cas10", context.getString(R.string.ids_input_cas10)));
    
    // Colour modes; AutoColor is listed here whether or not a given setting offers it.
    settingOptions.add(new SettingOption("ColorMode", "Color", context.getString(R.string.ids_display_name_color)));
    
    settingOptions.add(new SettingOption("ColorMode", "Mono", context.getString(R.string.ids_display_name_monochrome)));
    
    settingOptions.add(new SettingOption("ColorMode", "AutoColor", context.getString(R.string.ids_display_name_auto)));
    
    // Staple, Date, OutputPartition and ReversePrint values come from library constants, so their
    // stored strings are defined by the library rather than by this file.
    settingOptions.add(
        new SettingOption("Staple", CNMLPrintSettingStapleType.FALSE, context.getString(R.string.ids_staple_false)));
    settingOptions.add(
        new SettingOption("Staple", CNMLPrintSettingStapleType.TRUE, context.getString(R.string.ids_staple_diagonal2)));
    settingOptions.add(
        new SettingOption(
            "Staple", CNMLPrintSettingStapleType.STAPLELESS, context.getString(R.string.ids_staple_stapleless)));
    // Duplex values; DuplexNone is also the value GeniePrintSetting forces for the user paper
    // size.
    settingOptions.add(
        new SettingOption("Duplex", "DuplexNone", context.getString(R.string.ids_print_side_duplex_single)));
    settingOptions.add(
        new SettingOption(
            "Duplex", "DuplexLongEdge", context.getString(R.string.ids_print_side_duplex_long_edge)));
    settingOptions.add(
        new SettingOption(
            "Duplex", "DuplexShortEdge", context.getString(R.string.ids_print_side_duplex_short_edge)));
    // Pages per sheet. 1UP is forced for the user paper size, and SettingsApplier may refuse to
    // restore any value other than 1UP or 2UP.
    settingOptions.add(new SettingOption("NumberUpInDocument", "1UP", context.getString(R.string.ids_nup_1)));
    settingOptions.add(new SettingOption("NumberUpInDocument", "2UP", context.getString(R.string.ids_nup_2)));
    settingOptions.add(new SettingOption("NumberUpInDocument", "4UP", context.getString(R.string.ids_nup_4)));
    settingOptions.add(new SettingOption("NumberUpInDocument", "6UP", context.getString(R.string.ids_nup_6)));
    settingOptions.add(new SettingOption("NumberUpInDocument", "8UP", context.getString(R.string.ids_nup_8)));
    settingOptions.add(new SettingOption("NumberUpInDocument", "9UP", context.getString(R.string.ids_nup_9)));
    // User management modes: off, by job account, or by user authentication.
    settingOptions.add(
        new SettingOption(
            "UserManagement", "ManagementOff", context.getString(R.string.ids_setting_value_management_off)));
    settingOptions.add(
        new SettingOption(
            "UserManagement",
            "ManagementJobAccount",
            context.getString(R.string.ids_setting_value_management_on_jobaccount)));
    settingOptions.add(
        new SettingOption(
            "UserManagement",
            "ManagementUserAuthentication",
            context.getString(R.string.ids_setting_value_management_on_user_auth)));
    // Only two resolutions are listed; any other stored value has no label.
    settingOptions.add(new SettingOption("Resolution", "300dpi", context.getString(R.string.ids_setting_name_300dpi)));
    settingOptions.add(new SettingOption("Resolution", "600dpi", context.getString(R.string.ids_setting_name_600dpi)));
    // Date uses the library's false constant but a literal "True", so getOptionLabel finds the
    // true label only when the stored value is exactly that string.
    settingOptions.add(
        new SettingOption("Date", CNMLPrintSettingDateType.FALSE, context.getString(R.string.ids_setting_name_false)));
    settingOptions.add(
        new SettingOption("Date", "True", context.getString(R.string.ids_setting_name_true)));
    // OutputPartition reuses the generic true, false and auto labels: the OFFSET constant shows as
    // true and NONE shows as false.
    settingOptions.add(
        new SettingOption("OutputPartition", CNMLPrintSettingOutputPartitionType.OFFSET, context.getString(R.string.ids_setting_name_true)));
    settingOptions.add(
        new SettingOption("OutputPartition", CNMLPrintSettingOutputPartitionType.NONE, context.getString(R.string.ids_setting_name_false)));
    settingOptions.add(
        new SettingOption("OutputPartition", CNMLPrintSettingOutputPartitionType.AUTO, context.getString(R.string.ids_setting_name_auto)));
    // ReversePrint likewise maps its three constants onto the true, false and auto labels.
    settingOptions.add(
        new SettingOption("ReversePrint", CNMLPrintSettingReversePrintType.TRUE, context.getString(R.string.ids_setting_name_true)));
    settingOptions.add(
        new SettingOption("ReversePrint", CNMLPrintSettingReversePrintType.FALSE, context.getString(R.string.ids_setting_name_false)));
    settingOptions.add(
        new SettingOption("ReversePrint", CNMLPrintSettingReversePrintType.AUTO, context.getString(R.string.ids_setting_name_auto)));
  }

  /**
   * Returns a label without consulting the tables; a known mode yields its string resource, and an
   * unknown mode yields null.
   */
  @Nullable
  public static String getExecTypeLabel(String execType) {
    Context context = MyApplication.getAppContext();
    // With no context, the raw value is shown after a fixed prefix, so this path never returns
    // null, even for an unknown or null mode.
    if (context == null) {
      return "Exec Type : " + execType;
    } else if ("Print".equals(execType)) {
      return context.getString(R.string.ids_exec_type_print);
    } else if ("Store".equals(execType)) {
      return context.getString(R.string.ids_exec_type_store);
    } else if ("Secured".equals(execType)) {
      return context.getString(R.string.ids_exec_type_secured);
    } else {
      return null;
    }
  }

  @Nullable
  public static String getSettingLabel(String settingKey) {
    // Keys that CNMLJCmnUtil.isEmpty reports as empty return null without a lookup; otherwise an
    // unknown key also yields null from the map.
    if (CNMLJCmnUtil.isEmpty(settingKey)) {
      return null;
    } else {
      return (String) settingLabels.get(settingKey);
    }
  }

  @Nullable
  public static String getOptionLabel(String settingKey, String optionValue) {
    // Both arguments must pass the CNMLJCmnUtil.isEmpty check; if either fails, or no entry
    // matches, the result is null. The scan is linear and stops at the first entry whose key and
    // value both match. For example, ("Duplex", "DuplexNone") returns the single-sided label.
    if (!CNMLJCmnUtil.isEmpty(settingKey) && !CNMLJCmnUtil.isEmpty(optionValue)) {
      Iterator<SettingOption> it = settingOptions.iterator();
      SettingOption option;
      while (it.hasNext()) {
        option = it.next();
        // The comparison calls equals on the arguments, so a null optionKey or optionValue in the
        // list simply fails to match.
        if (settingKey.equals(option.optionKey) && optionValue.equals(option.optionValue)) {
          return option.optionLabel;
        }
      }
    }
    return null;
  }

  /**
   * Immutable triple of setting key, option value and display label, as stored in settingOptions.
   */
  public static final class SettingOption {
    public final String optionKey;
    public final String optionValue;
    public final String optionLabel;

    public SettingOption(String key, String value, String label) {
      this.optionKey = key;
      this.optionValue = value;
      this.optionLabel = label;
    }
  }
}
