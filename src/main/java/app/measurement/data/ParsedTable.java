/*
 * Plain mutable holder of parallel string and integer lists with count and length fields; it has
 * no methods, so callers must keep the lists and counts consistent themselves.
 */
package app.measurement.data;

import java.util.ArrayList;

public final class ParsedTable {
    public ArrayList<String> labels;
    public ArrayList<String> values;
    public ArrayList<String> keys;
    public ArrayList<String> names;
    public ArrayList<Integer> sizes;
    public ArrayList<Integer> indexes;
    public int rowCount;


    public int labelLength;
    public int valueLength;
    public int keyLength;
    public int sizeLength;
    public int nameCount;
    public int indexCount;

    public int columnCount;

}
