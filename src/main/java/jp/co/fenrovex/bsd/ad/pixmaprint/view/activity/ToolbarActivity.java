package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

/**
 * Base of the screens with a toolbar that host the home tab fragments (the printer list, the menu
 * and the function list): those fragments reach the selected printer through their host. The
 * account-linking screen is one too: its route closes it and opens pages through this type.
 */
public class ToolbarActivity extends PrinterConnectActivity {
}
