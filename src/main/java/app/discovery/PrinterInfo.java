/*
 * Holds the service name, host address and TXT values of a resolved printer, and decides whether
 * that printer is ignored.
 */
package app.discovery;

import app.printer.model.SupportedModelChecker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PrinterInfo {
    
    public String name;
    public String host;
    public String uuid;
    public String model;
    public String staple;
    
    /**
     * True when the model is in the supported-model list, when uuid and staple are both null, or
     * when uuid starts with the prefix the regex matches.
     */
    public final boolean isIgnored(){
        if(this.model != null && SupportedModelChecker.INSTANCE.getSupportedModelNames().contains(this.model)){
            return true;
        }
        if(this.uuid == null){
            return this.staple == null;
        }
        Matcher regexFilterMatcher = Pattern.compile("^00000000-0000-1000-8000-").matcher(this.uuid);
        return regexFilterMatcher.find();
    }
}
