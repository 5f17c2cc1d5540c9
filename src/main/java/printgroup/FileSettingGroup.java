package printgroup;

/**
 * ファイル印刷用の印刷設定グループ
 */
public class FileSettingGroup {
}
