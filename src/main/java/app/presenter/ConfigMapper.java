/*
 * Combines small static helpers with a functional adapter. As a Function2 it wraps smart
 * getting-start contents info in a UiModelMapper and returns it inside a FetchRequest. As an
 * Action2 its run does nothing. The static helpers do integer scaling, string building, EntryTable
 * insertion, and alert display through FunctionItemClickHandler inner classes.
 */
package app.presenter;

import app.list.EntryTable;
import app.printer.ui.FunctionItemClickHandler;
import app.zip.FetchRequest;

import functional.Action2;
import functional.Function2;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartGettingStartContentsInfo;

public final class ConfigMapper implements Function2, Action2 {
    public static int scaleAndOffset(int value, int scale, int divisor, int offset) {
        // Integer division truncates before the offset is added. For example, value 5, scale 3,
        // divisor 2 and offset 1 give 15/2 = 7, plus 1 = 8. A divisor of 0 throws
        // ArithmeticException, and scale*value can overflow int.
        return (scale * value / divisor) + offset;
    }

    public static String appendIntChar(StringBuilder builder, int value, char suffix) {
        builder.append(value);
        builder.append(suffix);
        // Returns the builder's whole contents, including any earlier text, not just the appended
        // part.
        return builder.toString();
    }

    public static void addEntry(EntryTable source, EntryTable target, String label, int value) {
        // The new Entry is an inner instance bound to source, while the row is added to target.
        EntryTable.add(target, source.new Entry(), label, value);
    }

    /** Shows the handler's alert under the tag, with a listener bound to owner. */
    public static void dispatch(FunctionItemClickHandler handler, FunctionItemClickHandler owner, String tag, int messageId) {
        handler.showAlert(owner.new AlertHelper(), tag, messageId);
    }

    public static void showAlertDialog(FunctionItemClickHandler handler, FunctionItemClickHandler owner, String tag, int messageId) {
        dispatch(handler, owner, tag, messageId);
    }

    @Override
    public void run() {
    }

    @Override
    public Object apply(Object t) {
        // Throws ClassCastException if the element is not a CLSSSmartGettingStartContentsInfo.
        CLSSSmartGettingStartContentsInfo info = (CLSSSmartGettingStartContentsInfo) t;
        UiModelMapper downstream = new UiModelMapper(info);
        return new FetchRequest(downstream);
    }
}
