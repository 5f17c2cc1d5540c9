package jp.co.fenrovex.android.cnml.print.util;

import androidx.annotation.Nullable;

/**
 * 印刷所用サイズを取り扱うためのnativeコードを受け持つクラス
 *
 */

public final class CNMLPrintLayoutInfo {

	static {
		System.loadLibrary("mprint");
	}

	private CNMLPrintLayoutInfo() {
		// private constructor
	}

	/**
	 * nativeのItemのナイーブなラッパー
	 */
	public static class Item {
		private final boolean mReversRotation;
		private final int mRenderingSizeWidth;
		private final int mRenderingSizeHeight;
		private final int mMargin;
		private final int mFeedDir;

		public Item(final boolean reversRotation, final int renderingSizeWidth, final int renderingSizeHeight, final int margin, final int feedDir) {
			this.mReversRotation 		= reversRotation;
			this.mRenderingSizeWidth 	= renderingSizeWidth;
			this.mRenderingSizeHeight 	= renderingSizeHeight;
			this.mMargin 				= margin;
			this.mFeedDir				= feedDir;
		}

		/**
		 * 便利メソットコンストラクタ
		 *
		 */
		public Item(final int renderingSizeWidth, final int renderingSizeHeight, final int margin) {
			this(false, renderingSizeWidth, renderingSizeHeight, margin, 0);
		}

		/**
		 * 用紙の向き(送り方向)を格納します。<br>
		 * @return 送り方向
		 */
		public int getFeedDir() {
			return mFeedDir;
		}

		/**
		 * 印刷時マージンサイズを格納します。<br>
		 * @return マージンサイズ
		 */
		public int getMargin() {
			return mMargin;
		}

		/**
		 * 印刷可能領域の高さを格納します。<br>
		 * @return 印刷可能領域の高さ
		 */
		public int getRenderingSizeHeight() {
			return mRenderingSizeHeight;
		}

		/**
		 * 印刷可能領域の幅を格納します。<br>
		 * @return 印刷可能領域の幅
		 */
		public int getRenderingSizeWidth() {
			return mRenderingSizeWidth;
		}

		/**
		 * 原点が右下基準か左上基準かのフラグを格納します。<br>
		 * @return 原点が右下基準か左上基準かのフラグ<br>
		 */
		public boolean isReversRotation() {
			return mReversRotation;
		}
	}

	/**
	 * LayoutOptionを作成するラッパーメソッド
	 *
	 * @param path 設定変更に使ったプリンタ<br>
	 * @param content コンテンツサイズ<br>
	 * @param resolution 解像度<br>
	 * @param width_mm 幅<br>
	 * @param height_mm 高さ<br>
	 *
	 * @return 各種印刷情報<br>
	 */
	@Nullable
	public static Item createLayoutOption(
			@Nullable final String path,
			@Nullable final String content,
			final int resolution,
			final double width_mm,
			final double height_mm) {

		if (path == null || content == null) {
			return null;
		}

		return CNMLPrintLayoutInfo.nativeCnopLayoutOptionGetAllocLayoutOption(
				path,
				content,
				resolution,
				width_mm,
				height_mm);
	}

	/**
	 * 印刷用紙サイズ設定を作成するラッパーメソッド
	 *
	 * @param content コンテンツサイズ<br>
	 *
	 * @return 各種印刷情報<br>
	 */
	@Nullable
	public static Item createPaperInfo(@Nullable final String content) {
		if (content == null) {
			return null;
		}
		if (content.equals("UserSettingPaperSize")) {
			return null;
		}

		return CNMLPrintLayoutInfo.nativeCnopCreatePaperInfo(
				content);
	}

	/**
	 * CNOPLayoutOptionGetAllocLayoutOption()のラッパー
	 * @param modelId 機種ファミリ名 [String]
	 * @param rear 用紙サイズ等の印刷オプション [String]
	 * @param dpi 解像度 [int]
	 * @param width コンテントサイズ(UserSettingPaperSize以外) [double]
	 * @param height コンテントサイズ(UserSettingPaperSize以外) [double]
	 *
	 * @return 各種印刷情報[Item]
	 */
	@Nullable
	private static native Item nativeCnopLayoutOptionGetAllocLayoutOption(
			final String modelId,
			final String rear,
			final int dpi,
			final double width,
			final double height);

	/**
	 * CNOPCreatePaperInfo()のラッパー
	 * @param string コンテントサイズ<br>
	 *
	 * @return 各種印刷情報<br>
	 */
	@Nullable
	private static native Item nativeCnopCreatePaperInfo(
			final String string);
}
