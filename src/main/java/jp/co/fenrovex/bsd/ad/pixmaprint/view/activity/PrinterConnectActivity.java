package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

/**
 * Base of the screens that work with the selected printer.
 */
public class PrinterConnectActivity extends BaseActivity {
}
