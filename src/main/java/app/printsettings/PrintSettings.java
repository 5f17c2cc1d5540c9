/*
 * Holds integer print options as a PrinterMarker, each field annotated through PrefKey2 with a
 * preference key and an integer default. The no-arg constructor gives the working defaults; the
 * int constructor gives an instance with every option at zero.
 */
package app.printsettings;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterMarker;
import prefs.PrefKey2;

public final class PrintSettings implements PrinterMarker {
   /**
    * copies is the only option whose defInt is 1. sameSize has 0, and every other option has
    * 65535.
    */
   @PrefKey2(
      defInt = 1,
      key = "print_copies"
   )
   public int copies;
   @PrefKey2(
      defInt = 65535,
      key = "print_papersize"
   )
   public int paperSize;
   @PrefKey2(
      defInt = 65535,
      key = "print_media"
   )
   public int media;
   @PrefKey2(
      defInt = 65535,
      key = "print_border"
   )
   public int border;
   @PrefKey2(
      defInt = 65535,
      key = "print_color"
   )
   public int color;
   @PrefKey2(
      defInt = 65535,
      key = "print_duplex"
   )
   public int duplex;
   @PrefKey2(
      defInt = 65535,
      key = "print_auto_setting"
   )
   public int autoSetting;
   @PrefKey2(
      defInt = 65535,
      key = "print_quality"
   )
   public int quality;
   @PrefKey2(
      defInt = 65535,
      key = "print_input_bin"
   )
   public int inputBin;
   @PrefKey2(
      defInt = 65535,
      key = "print_paper_gap"
   )
   public int paperGap;
   @PrefKey2(
      defInt = 65535,
      key = "print_load_media_type"
   )
   public int loadMediaType;
   @PrefKey2(
      defInt = 65535,
      key = "print_multitray_type"
   )
   public int multitrayType;
   @PrefKey2(
      defInt = 65535,
      key = "print_multitray_pos"
   )
   public int multitrayPos;
   @PrefKey2(
      defInt = 65535,
      key = "_clsscr_imagecorrection"
   )
   public int imageCorrection;
   @PrefKey2(
      defInt = 65535,
      key = "_clsscr_sharpness"
   )
   public int sharpness;
   @PrefKey2(
      defInt = 65535,
      key = "_clsscr_printscaling"
   )
   public int printScaling;
   @PrefKey2(
      defInt = 65535,
      key = "_clsscr_borderlessextension"
   )
   public int borderlessExtension;
   @PrefKey2(
      defInt = 65535,
      key = "printcolormode_intent"
   )
   public int colorModeIntent;
   @PrefKey2(
      defInt = 0,
      key = "print_same_size"
   )
   public int sameSize;

   /**
    * copies gets 1 and sameSize gets 0, equal to their defInt values. The twelve fields from
    * paperSize through multitrayPos get -1, while their annotations give 65535. The five fields
    * from imageCorrection through colorModeIntent get 65535, equal to their defInt.
    */
   public PrintSettings() {
      copies = 1;
      paperSize = -1;
      media = -1;
      border = -1;
      color = -1;
      duplex = -1;
      autoSetting = -1;
      quality = -1;
      inputBin = -1;
      paperGap = -1;
      loadMediaType = -1;
      multitrayType = -1;
      multitrayPos = -1;
      imageCorrection = 65535;
      sharpness = 65535;
      printScaling = 65535;
      borderlessExtension = 65535;
      colorModeIntent = 65535;
      sameSize = 0;
   }

   // Leaves every field at zero.
   public PrintSettings(int ignored) {}
}
