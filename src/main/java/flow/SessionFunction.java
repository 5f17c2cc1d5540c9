package flow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.strings.StringPair;
import app.tasks.ResultMapper;
import app.tasks.SmartContentsLoader;
import io.reactivex.Single;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.flow.PrinterSession;

/**
 * Asks the contents server for the printer's guide contents and gives their size in megabytes,
 * read from the reply's content length; a reply other than 200 fails with its code.
 */
public final class SessionFunction implements io.reactivex.functions.Function {
    public final PrinterSession session;

    public SessionFunction(PrinterSession session) {
        this.session = session;
    }

    @Override
    public Object apply(Object obj) {
        PrinterDevice printer = (PrinterDevice) obj;
        // The model name is written as for the contents download (ServiceCallbacks.apply).
        String modelName = printer.getModelName();
        Matcher matcher = Pattern.compile("\\s").matcher(modelName.trim());
        String name = matcher.find() ? matcher.replaceFirst("%20") : modelName;
        return Single.create(new SmartContentsLoader(new StringPair(name, printer.getPdrID()))).flatMap(new ResultMapper(3));
    }
}
