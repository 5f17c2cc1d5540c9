/*
 * Turns a print setting into a native layout query and logs memory figures. getPrintLayoutInfoItem
 * reads page size, margin type, resolution and family name, builds a paper key with optional
 * dimensions, and passes them to CNMLPrintLayoutInfo.createLayoutOption. reportMemory only writes
 * heap numbers to the log.
 */
package jp.co.fenrovex.android.cnml.print.util;


import android.os.Debug;

import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingMarginType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingResolutionType;
import jp.co.fenrovex.android.cnml.print.image.layouter.CNMLPrintLayouter;

/**
 * 印刷動作時に使用するUtil系のクラス用
 */
public final class CNMLPrintUtils {

	/**
	 * 唯一のコンストラク.
	 */
	private CNMLPrintUtils(){
	}

	/**
	 * CNMLPrintLayoutInfo.Itemを取得するためのメソット.
	 * @param printSetting 印刷優先する値が保持されているインスタンス
	 * @return 取得された印刷情報が保持されているインスタンス
	 */
	@Nullable
	public static CNMLPrintLayoutInfo.Item getPrintLayoutInfoItem(@Nullable final CNMLPrintSetting printSetting){
		// A null setting gives null instead of an exception.
		if (printSetting == null) {
			return null;
		}
        //各種設定値
		String paperSize = printSetting.getValue("PageSize");

		// Both dimensions stay 0.0 unless the page size is user-defined and a PDF first-page size
		// is known, so a fixed paper key always goes out with zero width and height.
		double paperWidth = 0.0;
		double paperHeight = 0.0;
        //用紙設定サイズがユーザー設定の場合
        if ("UserSettingPaperSize".equals(paperSize)) {
            //PDF用紙サイズの取得
			if(printSetting.getPdfFirstPageSize() != null) {
				paperWidth = printSetting.getPdfFirstPageSize().first;
				paperHeight = printSetting.getPdfFirstPageSize().second;
			}
            //上記以外は用紙サイズにマージン種別の値を付加
        } else if (paperSize != null){
            // For fixed sizes the margin type value is appended, so "A4" with margin value S
            // becomes the key "A4"+S; the user-defined key is never suffixed.
            paperSize = new StringBuilder(paperSize).append(CNMLPrintSettingMarginType.getValue(printSetting.getValue("MarginType"))).toString();
        }

		String familyName = printSetting.getFamilyName();
		int resolution = CNMLPrintSettingResolutionType.getValue(printSetting.getValue("Resolution"));
		//用紙サイズまたはファミリ名が取得できない場合はnull
		if(paperSize == null || familyName == null){
			// A missing page size or family name ends here, so createLayoutOption never gets a
			// null argument from this method.
			return null;
		}

        /** LayoutOptionを生成 */
		CNMLPrintLayoutInfo.Item layOption = CNMLPrintLayoutInfo.createLayoutOption(
				printSetting.getFamilyName(),
				paperSize,
				resolution,
				paperWidth,
				paperHeight);
        // This can still be null, because the native call may return null.
        return layOption;
	}

	/**
	 * Logs at level 2 the Java runtime's total, maximum and free heap, then the native heap size,
	 * free and allocated bytes from android.os.Debug.
	 */
	public static void reportMemory() {

		CNMLACmnLog.outStaticMethod(2, CNMLPrintUtils.class, "reportMemory", "check memory");
		final Runtime java = Runtime.getRuntime();
		final long totalMemory = java.totalMemory();
		final long maxMemory = java.maxMemory();
		final long freeMemory = java.freeMemory();
		CNMLACmnLog.outStaticInfo(2, CNMLPrintLayouter.class, "reportMemory", "[[Java]]totalMemory = " + totalMemory + ", maxMemory = " + maxMemory + ", freeMemory = " + freeMemory);
		final long nativeheapsize = Debug.getNativeHeapSize();
		final long nativeheapfreesize = Debug.getNativeHeapFreeSize();
		final long nativeheapallocatedsize = Debug.getNativeHeapAllocatedSize();
		CNMLACmnLog.outStaticInfo(2, CNMLPrintLayouter.class, "reportMemory", "[[Native]]nativeHeapSize = " + nativeheapsize + ", nativeHeapFreeSize = " + nativeheapfreesize + ", nativeHeapAllocatedSize = " + nativeheapallocatedsize);
	}
}
