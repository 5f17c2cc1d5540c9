package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * CapabilityResponse (デバイスサービス) の構造体.
 */
public class CLSSCapabilityDeviceInfo {
    /** PDR ID. */
    public String pdrID;
    /** HRI ID. */
    public String hriID;
    /** CPC バージョン. */
    public String cpc_version;
    /** サブモデル. */
    public int sub_model;
    /** Wi-Fi パスワード省略の種別. */
    public int password_skip_wifi_type;
    /** MQTT 接続. */
    public int[] mqtt_connection;
    /** リモートUI のリンク. */
    public String[] remoteui_link;
    /** リモートUI のリンク (タイプA). */
    public String[] remoteui_link_typea;
    /** リモートUI のリンク (タイプB). */
    public String[] remoteui_link_typeb;
    /** PLI 同意ID. */
    public String pli_agreementID;
    /** Webサービス同意. */
    public int[] webservice_agreement;
    /** アンケート状態. */
    public int[] questionnaire_state;
    /** プリンター ROM の自動更新. */
    public int[] auto_printer_rom_update;
    /** 機能の対応フラグ. */
    public boolean flg_bininfo_settable;
    public boolean flg_hdd;
    public boolean flg_remote_ui;
    public boolean flg_remote_backtoapp;
    public boolean flg_remote_certificationguide;
    public boolean flg_network_settings;
    public boolean flg_web_manual;
    public boolean flg_wireless_connect_button;
    public boolean flg_showable_webview;
    public boolean flg_blemode_autolaunch_directmode;
    public boolean flg_password_skip_wifi;
    public boolean flg_reduce_ink_smudges;
    public boolean flg_printer_subscription_status;
    public boolean flg_communication_bar;
    public boolean flg_set_configuration_without_start_job;

    public CLSSCapabilityDeviceInfo() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        pdrID = null;
        hriID = null;
        cpc_version = null;
        sub_model = 65535;
        password_skip_wifi_type = 65535;
        mqtt_connection = null;
        remoteui_link = null;
        remoteui_link_typea = null;
        remoteui_link_typeb = null;
        pli_agreementID = null;
        webservice_agreement = null;
        questionnaire_state = null;
        auto_printer_rom_update = null;
        flg_bininfo_settable = false;
        flg_hdd = false;
        flg_remote_ui = false;
        flg_remote_backtoapp = false;
        flg_remote_certificationguide = false;
        flg_network_settings = false;
        flg_web_manual = false;
        flg_wireless_connect_button = false;
        flg_showable_webview = false;
        flg_blemode_autolaunch_directmode = false;
        flg_password_skip_wifi = false;
        flg_reduce_ink_smudges = false;
        flg_printer_subscription_status = false;
        flg_communication_bar = false;
        flg_set_configuration_without_start_job = false;
    }
}
