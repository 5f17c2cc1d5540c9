package app.log.upload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Helpers that build and read parameter strings of the form
 * {@code name,value&name,key:value.key:value&}.
 */
public final class ParamStrings {

    /**
     *
     * Remove parameters specified by a key from the given string.
     */
    public static String removeParam(String params, String name) {
        if(name == null)
            throw new IllegalArgumentException();
        if(params == null)
            return null;

        // temp is where "name," begins, so the cut below covers the whole parameter, not just its
        // value.
        int temp = indexOfParam(params, name);
        if(temp == -1)
            return params;

        int end = params.indexOf("&", temp);
        if(end == -1)
            end = params.length();
        if(end > temp){
            // end + 1 also drops the trailing '&'; min keeps the last parameter, which may lack
            // '&', in range. E.g. removing "a" from "a,1&b,2&" gives "b,2&".
            return params.substring(0, temp) + params.substring(Math.min(end + 1, params.length()));
        }

        return null;
    }

    /**
     *
     * Get parameters specified by a key from the given string.
     */
    public static String getParam(String params, String name) {
        if(params == null)
            return null;

        int temp = indexOfParam(params, name);
        if(temp == -1)
            return null;

        int end = params.indexOf("&", temp);
        if(end == -1)
            end = params.length();
        if(end > temp){
            // The result still starts with "name,"; afterComma can strip it.
            return params.substring(temp, end);
        }

        return null;
    }

    /**
     *
     * Get a string after a delimiter(,) in the given string.
     */
    public static String afterComma(String paramStr) {
        if(paramStr == null)
            return null;

        // Without a comma, index is 0 and the whole string is kept; a trailing comma yields null.
        int index = paramStr.indexOf(",") + 1;
        if(index < 0 || index == paramStr.length()){
            return null;
        }

        return paramStr.substring(index).replace("&", "");
    }

    /**
     *
     * Get the index of a key's value in the given string.
     */
    public static int indexOfParam(String params, String name) {
        // Matching "&name," avoids hitting a longer name that ends with name, such as "xname,";
        // the +1 skips the '&'.
        int index = params.indexOf("&" + name + ",");
        if(index >= 0)
            return index + 1;

        // The first parameter has no leading '&'. If the name is both first and later, the later
        // one is returned.
        if(params.startsWith(name + ","))
            return 0;

        return -1;
    }

    /**
     * Merges the value into every section named by the key and adds a new section.
     */
    public static void putParam(final ArrayList<LogSection> sections, final String name, final String key, final ParamValue value, final boolean followMobileSpec) {
        if((name == null) || (key == null) || !((-1 >= value.number) || (value.number >= 0))) {
            throw new IllegalArgumentException();
        }

        for(LogSection section : new ArrayList<>(sections)){

            if(key.equals(section.name)){
                sections.remove(section);

                if(section.entries.containsKey(key)){

                    ParamValue merged = section.entries.get(key);
                    merged.merge(value, section.append);
                    section.entries.put(key, merged);

                }else{  // No entry with key 'key' found
                    section.entries.put(key, value);  // Append new entry
                }
                sections.add(section);  // Re-add section fixed above
            }
        }

        // A new section is always added, even when existing sections were merged above.
        sections.add(new LogSection(name, key, value, followMobileSpec));
    }

    /**
     * Writes the value of the parameter 'name' (optionally under 'key') into the log buffer,
     * keeping each parameter within 255 characters.
     */
    public static void writeParam(@NonNull StringBuilder logBuf, @NonNull String name, @Nullable String key, @NonNull ParamValue value, boolean overwriteIfExists) {
        // The 255 limit is checked on the raw value, before delimiters are stripped; the key form
        // counts key, ':' and value.
        if(key == null){
            // Set 'name' without 'key'
            if(value.asString().length() > 255)
                return;  // value is too long
        }else{
            // Key-value style
            int valueLen = key.length() + 1 + value.asString().length();
            if(valueLen > 255)
                return;  // key + value is too long
        }
        if(key != null){
            // Key-value style
            key = key.replace(",", "").replace("&", "").replace(".", "").replace(":", "");
            if(ParamValue.isValidText(value.text)){
                // This changes the caller's ParamValue in place.
                value.text = value.text.replace(",", "").replace("&", "").replace(".", "").replace(":", "");
            }
        }else{
            // Set 'name' without 'key'
            if(ParamValue.isValidText(value.text)){
                // Without a key, only ',' and '&' split parameters, so '.' and ':' are kept.
                value.text = value.text.replace(",", "").replace("&", "");
            }
        }

        String targetName = "&" + name + ",";
        // The +1 turns a miss (-1) into 0, so nameIndex < 1 means no match after a '&'.
        int nameIndex = logBuf.indexOf(targetName) + 1;
        if(nameIndex < 1){
            nameIndex = logBuf.indexOf(name + ",");
            // Only a match at 0 counts; a match elsewhere lies inside another parameter's value.
            if(nameIndex != 0){  // No entry with name 'name' found
                if(key == null) {
                    logBuf.append(name);
                    logBuf.append(",");
                    logBuf.append(value.asString());
                    logBuf.append("&");
                }else{
                    logBuf.append(name).append(",").append(key).append(":");
                    logBuf.append(value.asString());
                    logBuf.append("&");
                }
                return;
            }
        }

        // Skip "name," to the first value character.
        int sectionStart = nameIndex + name.length() + 1;
        int sectionEnd = logBuf.indexOf("&", sectionStart);
        if(sectionEnd == -1)
            sectionEnd = logBuf.length();

        if(key == null){
            // Use the existing value unless it is key-value styled
            int cPos = logBuf.indexOf(":", sectionStart);
            String baseVal = "";
            // A ':' past sectionEnd belongs to a later parameter. If this parameter is key-value
            // styled, the base is empty and the plain value replaces it.
            if((cPos == -1) || (cPos > sectionEnd)){  // No key-value parameter found
                baseVal = logBuf.substring(sectionStart, sectionEnd);
            }
            String paramVal = applyValue(baseVal, value, overwriteIfExists);
            // An over-long result leaves the buffer unchanged.
            if(paramVal.length() <= 255)
                logBuf.replace(sectionStart, sectionEnd, paramVal);
            return;
        }

        // Try to find target key start:end in the parameter
        String keyHead = key + ":";
        int keyStart = logBuf.indexOf(keyHead, sectionStart);
        // A match counts only at the start of an entry, so a longer key ending with key is skipped.
        while((keyStart > sectionStart) && (keyStart < sectionEnd) && (logBuf.charAt(keyStart - 1) != '.'))
            keyStart = logBuf.indexOf(keyHead, keyStart + 1);
        if((keyStart == -1) || (sectionEnd <= keyStart)){
            // No target key found, find any key in the parameter
            int anyEnd = logBuf.indexOf(":", sectionStart);
            if((anyEnd == -1) || (sectionEnd <= anyEnd)){
                // No key found, replace the parameter with the new 'key:value'
                logBuf.replace(sectionStart, sectionEnd, key + ":" + value.asString());
                return;
            }

            // Append the new entry after the existing ones
            int entryLen = key.length() + 2 + value.asString().length();
            int paramLen = sectionEnd - sectionStart + entryLen;
            // Drop existing entries from old to new while it is too long
            int cutStart = sectionStart;
            // Entries run from oldest to newest, so each cut up to the next '.' drops the oldest.
            // E.g. 250 chars plus a 10-char entry is 260 > 255, so the first entry goes.
            while(paramLen > 255){
                int cutEnd = logBuf.indexOf(".", cutStart);
                if((cutEnd == -1) || (cutEnd > sectionEnd)){
                    // No '.' left, so every existing entry is dropped and only the new one stays.
                    cutStart = sectionEnd;
                    break;
                }
                cutStart = cutEnd + 1;
                paramLen = sectionEnd - cutStart + entryLen;
            }

            if(cutStart == sectionEnd)
                logBuf.replace(sectionStart, sectionEnd, key + ":" + value.asString());
            else
                logBuf.replace(sectionStart, sectionEnd, logBuf.substring(cutStart, sectionEnd) + "." + key + ":" + value.asString());
            return;
        }

        // Update an entry of named value
        int valuePos = keyStart + key.length() + 1;  // Position after ':'

        boolean isSet = ParamValue.isValidText(value.text);
        // Text always overwrites the entry; only numbers can be added.
        overwriteIfExists = isSet || overwriteIfExists;

        // Find end position of the entry
        // The entry is separated by periods (.).
        int entryDelimiter = logBuf.indexOf(".", valuePos);
        // A '.' past sectionEnd is in a later parameter.
        if((entryDelimiter == -1) || (sectionEnd <= entryDelimiter))
            entryDelimiter = sectionEnd;

        String baseValue = logBuf.substring(valuePos, entryDelimiter);
        String paramValue = applyValue(baseValue, value, overwriteIfExists);

        if((keyStart == sectionStart) && (entryDelimiter == sectionEnd)){
            // Replace the only one entry in this parameter
            logBuf.replace(valuePos, entryDelimiter, paramValue);
            return;
        }

        // Replace key with new value
        if(entryDelimiter == sectionEnd){
            // Replace the tail of a key-value pair
            logBuf.replace(valuePos, entryDelimiter, paramValue);
        }else{  // Key-Value pair is in a middle of the parameter
            // Remove the old, and append the new value
            logBuf.insert(sectionEnd, "." + key + ":" + paramValue);
            // The +1 also removes the entry's trailing '.'.
            logBuf.replace(keyStart, entryDelimiter + 1, "");
        }

        // Trim old key-values
        sectionEnd = logBuf.indexOf("&", sectionStart);
        if(sectionEnd == -1)
            sectionEnd = logBuf.length();
        int trimmedLen = sectionEnd - sectionStart;

        int trimmedStart = sectionStart;  // Entry start point to trim
        int trimmedEnd = sectionEnd;
        while(true){
            if(trimmedLen <= 255){
                trimmedEnd = trimmedStart;
                break;
            }
            int dotPos = logBuf.indexOf(".", trimmedStart);
            // No '.' left while still over 255: trimmedEnd stays sectionEnd and the whole value is
            // cleared.
            if((dotPos == -1) || (dotPos > sectionEnd))
                break;
            trimmedStart = dotPos + 1;
            trimmedLen = sectionEnd - trimmedStart;
        }

        // Nothing is cut when the value already fits.
        if(trimmedEnd != sectionStart)
            logBuf.replace(sectionStart, trimmedEnd, "");
    }

    /**
     * Applies the value to the existing value string and returns the result.
     */
    public static String applyValue(String to, ParamValue merged, boolean overwrite){
        // Calculate new number
        if((merged == null) || (merged.asString() == null) || merged.asString().equals(""))
            return to;  // nothing to apply
        // With an empty base, the new value is used as is.
        if((to == null) || to.equals(""))
            return merged.asString();  // The first value

        if(ParamValue.isValidText(merged.text)){
            // Concatenate string values
            ParamValue value = new ParamValue(to);
            value.merge(merged, overwrite);
            return value.asString();

        }else{
            // Add number values

            int base = -1;
            try {
                // The stored number is parsed in the base the new value prints in.
                if(merged.hex)
                    base = Integer.parseInt(to, 16);
                else
                    base = Integer.parseInt(to);
            }catch(NumberFormatException e){
                base = -1;
            }
            // A base that does not parse, or is -1, is replaced, not added to.
            if((base == -1) || overwrite)
                return merged.asString();

            if(base < 0)
                throw new IllegalArgumentException();
            // Clearing text makes asString print the sum; merged is changed in place.
            merged.text = null;
            merged.number += base;
            return merged.asString();
        }
    }
}
