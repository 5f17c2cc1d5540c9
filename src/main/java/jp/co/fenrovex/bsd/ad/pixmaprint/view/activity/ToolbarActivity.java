package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

/**
 * Base of the screens with a toolbar that host the home tab fragments (the printer list, the menu
 * and the function list): those fragments reach the selected printer through their host.
 */
public class ToolbarActivity extends PrinterConnectActivity {
}
