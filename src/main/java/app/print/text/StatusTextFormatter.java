/*
 * Turns a kind code and a value into status display text, and also acts as a ResultSource whose
 * value depends on the kind fixed at construction. For kinds 0 to 3, describe builds counter
 * strings directly. For kinds 4 to 6 it looks up string resources through the application context,
 * with isPreview choosing between two wordings for some values. get reads from one of two static
 * suppliers and shares no state with describe.
 */
package app.print.text;

import android.content.Context;

import com.google.android.gms.internal.measurement.N4_2;
import com.google.android.gms.internal.measurement.O4_2;
import com.google.android.gms.internal.measurement.g6_2;
import com.google.android.gms.internal.measurement.j6_2;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.measurement.ResultSource;

/**
 * ステータス表示テキストUtilityクラス.
 * <p>
 * 種類と値に応じた表示テキストを返す.
 */
public final class StatusTextFormatter implements ResultSource {
    /**
     * 種類と値に対応する表示テキストを返す.
     * @param kind 種類
     * @param errorCode 値
     * @param isPreview 文言切り替えフラグ
     * @return 表示テキスト
     */
    public static String describe(int kind, int errorCode, boolean isPreview) {
        // Kinds 5 and 6 return this empty string when no message applies or no context is
        // available.
        String message = "";
        switch (kind) {
            // Kinds 0 to 3 need no context and append a Japanese unit to the value: 3 gives
            // "3ページ目" for kind 0 and "3%" for kind 1.
            case 0:
                return errorCode + "ページ目";
            case 1:
                return errorCode + "%";
            case 2:
                return errorCode + "部";
            case 3:
                return errorCode + "部目";
            case 4: {
                final Context context = MyApplication.getAppContext();
                String statusText;
                // Without an application context a fixed English fallback is returned, for example
                // "Print Status Code : 7".
                if (context == null) {
                    statusText = "Print Status Code : " + errorCode;
                } else {
                    switch (errorCode) {
                        // Values 0, 1 and 10 share one message, and isPreview selects its preview
                        // or non-preview wording.
                        case 0:
                        case 1:
                        case 10:
                            statusText = isPreview ?
                                    context.getString(R.string.print_controller_message_26e) :
                                    context.getString(R.string.print_controller_message_234);
                            break;
                        case 2:
                            statusText = context.getString(R.string.status_text_formatter_status_233);
                            break;
                        case 3:
                            statusText = context.getString(R.string.print_preview_controller_status);
                            break;
                        case 4:
                            statusText = context.getString(R.string.status_text_formatter_status_232);
                            break;
                        case 5:
                            statusText = context.getString(R.string.status_text_formatter_status_22f);
                            break;
                        case 6:
                            statusText = context.getString(R.string.status_text_formatter_status_230);
                            break;
                        case 7:
                            statusText = context.getString(R.string.status_text_formatter_status_231);
                            break;
                        // Value 8 and any unlisted value, such as 11 or -1, resolve to the same
                        // resource.
                        case 8:
                            statusText = context.getString(R.string.status_text_formatter_status);
                            break;
                        case 9:
                            statusText = context.getString(R.string.device_status_no_connection);
                            break;
                        default:
                            statusText = context.getString(R.string.status_text_formatter_status);
                            break;
                    }
                }
                return statusText;
            }
            case 5: {
                final Context context = MyApplication.getAppContext();
                // Only values 1 and 2 produce a message; any other value, or a missing context,
                // gives the empty string.
                return context != null && (errorCode == 1 || errorCode == 2)
                        ? context.getString(R.string.status_text_formatter_message) : message;
            }
            case 6: {
                final Context context = MyApplication.getAppContext();
                // Values 0 and 1 produce no message, while 2, negatives and anything above 5 reach
                // the default branch and its isPreview choice.
                if (context != null && errorCode != 0 && errorCode != 1) {
                    switch (errorCode) {
                        case 3:
                            message = context.getString(R.string.status_text_formatter_message_3a5);
                            break;
                        case 4:
                            message = context.getString(R.string.status_text_formatter_message);
                            break;
                        case 5:
                            message = context.getString(R.string.capture_fragment2_message);
                            break;
                        case 2:
                        default:
                            message = isPreview ?
                                    context.getString(R.string.print_controller_status_message_1d3) :
                                    context.getString(R.string.print_controller_status_message);
                            break;
                    }
                }
                return message;
            }
            default:
                // Unknown kinds wrap the value, so kind 9 with value 4 gives "不明（4）".
                return "不明（" + errorCode + "）";
        }
    }

    /** 種類コード */
    public final int kind;

    /**
     * コンストラクタ.
     * @param kind 種類
     */
    public StatusTextFormatter(int kind) {
        // The kind fixed here selects the branch in get.
        this.kind = kind;
    }

    @Override
    public Object get() {
        // Kind 1 returns the first supplier's result as it is; any other kind casts the second
        // supplier's value to int and returns it boxed, and a supplier object of another type
        // throws ClassCastException.
        switch (kind) {
            case 1:
                return ((j6_2) g6_2.supplier.get()).zzf();
            default:
                return (int) ((N4_2) O4_2.supplier.get()).u();
        }
    }
}
