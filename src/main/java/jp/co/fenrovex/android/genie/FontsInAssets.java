/*
 * Checks that an AssetManager is given and that a non-empty array of font asset paths all open
 * from the assets, refusing construction otherwise. The package-private getters then hand the same
 * manager and array to other code in this package.
 */
package jp.co.fenrovex.android.genie;

import android.content.res.AssetManager;

import java.io.IOException;

public class FontsInAssets {
    private AssetManager assetManager_;
    private String[] fontFileNames_;
    
    /**
     * Being private, this leaves the checking constructor as the only way to build an instance.
     */
    private FontsInAssets() {     
    }
    
    public FontsInAssets(AssetManager assetManager, String[] fontFileNames) {
        if (assetManager == null) {
            throw new IllegalArgumentException("Invalid asset manager");
        }
        
        if (fontFileNames == null || fontFileNames.length == 0) {
            throw new IllegalArgumentException("Invalid font filename array (empty)");
        }
        
        // Every font file must be openable from the assets
        for (String fontFileName : fontFileNames) {
            try {
                // Each stream is opened only to test that the asset exists and is closed at once;
                // any IOException becomes an IllegalArgumentException, so no instance is made.
                assetManager.open(fontFileName).close();
            } catch (IOException e) {
                throw new IllegalArgumentException("Invalid font filename array (not exist file)");
            }
        }
        
        assetManager_ = assetManager;
        fontFileNames_ = fontFileNames;
    }
    
    AssetManager getAssetManager() {
        return assetManager_;
    }
    
    String[] getFontFileNames() {
        return fontFileNames_;
    }

}
