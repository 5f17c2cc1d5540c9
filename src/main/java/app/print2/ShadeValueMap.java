/*
 * Maps density keys 0 to 16, in steps of 2, onto shade values -4 to 4, so key 8 shows as 0.
 */
package app.print2;

import java.util.LinkedHashMap;

public final class ShadeValueMap extends LinkedHashMap<String, String> {
    public ShadeValueMap() {
        this.put("0", "-4");
        this.put("2", "-3");
        this.put("4", "-2");
        this.put("6", "-1");
        this.put("8", "0");
        this.put("10", "1");
        this.put("12", "2");
        this.put("14", "3");
        this.put("16", "4");
    }
}
