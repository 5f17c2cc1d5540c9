package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

/**
 * The scanning screen that PrinterDevice names for function 3. Its content is the screens part's.
 */
public class IJScanningActivity extends BaseActivity {
}
