package params;

import app.flags.FlagHolder;
import app.flags.PairHolder;

import java.util.List;

/**
 * The values of one MEAP scan job request, in the order CNMLSoapEnvelopeMeapScanService.performJob
 * hands them to the native SOAP builder; pairs.payload and pairs.tag hold Strings.
 */
public final class BitmapCache {
    public String name;
    public String id;
    public String owner;
    public String state;
    public String note;
    public String source;
    public String target;
    public List<String> reasons;
    public String docName;
    public PairHolder pairs;
    public String mode;
    public FlagHolder flags;
}
