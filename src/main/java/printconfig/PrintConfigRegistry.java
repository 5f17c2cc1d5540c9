package printconfig;

import java.util.HashMap;

import printgroup.FileSettingGroup;

/**
 * 印刷設定グループの登録簿
 */
public final class PrintConfigRegistry {
    public static PrintConfigRegistry instance = null;
    /** 設定グループ（キー："file"など） */
    public static HashMap<String, FileSettingGroup> groups = null;
}
