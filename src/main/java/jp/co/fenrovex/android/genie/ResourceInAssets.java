/*
 * Bundles an AssetManager with ICC profile paths and, optionally, font file names, checking that
 * each named asset exists when the object is built. The public constructors check the manager and
 * store it, then build the inner IccResource and, in the four-argument form, FontResource; both
 * inner constructors open files through assetManager_, so it must be set first. The getters read
 * straight from the inner objects, and fontResource_ is only set by the four-argument constructor.
 */
package jp.co.fenrovex.android.genie;

import android.content.res.AssetManager;

import java.io.IOException;

/**
 * resource in assets.
 * 1)FontResource :
 * Font file names, each checked to exist in assets.
 * 2)IccResource :
 * RGB and CMYK ICC profile paths, each checked to exist in assets.
 */
public class ResourceInAssets {
    public class FontResource {
        private String[] fontFileNames_;

        public FontResource(String[] fontFileNames) {
            // A null or zero-length array is rejected before any asset is opened.
            if (fontFileNames == null || fontFileNames.length == 0) {
                throw new IllegalArgumentException("Invalid font filename array (empty)");
            }
            for (String fontFileName : fontFileNames) {
                try {
                    // Opening proves the asset exists, and the stream is closed at once; one
                    // missing name rejects the whole array.
                    assetManager_.open(fontFileName).close();
                } catch (IOException e) {
                    throw new IllegalArgumentException("Invalid font filename array (not exist file)");
                }
            }
            fontFileNames_ = fontFileNames;
        }
    }



    public class IccResource {
        private String icc_rgb_;
        private String icc_cmyk_;

        public IccResource(String iccRgb, String iccCmyk) {
            if (iccRgb == null || iccRgb.length() == 0 ||
                    iccCmyk == null || iccCmyk.length() == 0) {
                throw new IllegalArgumentException("Invalid icc filepath (empty)");
            }
            try {
                // Both paths must open, and a failure on either gives the same "not exist file"
                // error.
                assetManager_.open(iccRgb).close();
                assetManager_.open(iccCmyk).close();
            } catch (IOException e) {
                throw new IllegalArgumentException("Invalid icc filepath (not exist file)");
            }
            icc_rgb_ = iccRgb;
            icc_cmyk_ = iccCmyk;
        }
    }

    private AssetManager assetManager_;
    private FontResource fontResource_;
    private IccResource iccResource_;

    private ResourceInAssets(){}

    public AssetManager getAssetManager() {
        return assetManager_;
    }

    public String[] getFontFileNames() {
        return fontResource_.fontFileNames_;
    }

    public String getIccCmyk() {
        return iccResource_.icc_cmyk_;
    }

    public String getIccRgb() {
        return iccResource_.icc_rgb_;
    }

    public ResourceInAssets(AssetManager assetManager, String iccRgb, String iccCmyk) {
        if (assetManager == null) {
            throw new IllegalArgumentException("Invalid asset manager");
        }
        // This is assigned before IccResource is built because that constructor opens its files
        // through this manager.
        assetManager_ = assetManager;
        iccResource_ = new IccResource(iccRgb, iccCmyk);
    }

    public ResourceInAssets(AssetManager assetManager, String[] fontFileNames, String iccRgb, String iccCmyk) {
        // Chaining checks the ICC paths first, so the font names are only checked after those
        // pass.
        this(assetManager, iccRgb, iccCmyk);
        fontResource_ = new FontResource(fontFileNames);
    }
}
