/*
 * Holds one log parameter value that is either text or a number printed in decimal or hex, with
 * text taking priority whenever it is non-null. Merging joins text values with periods and trims
 * the oldest entries to stay within 255 characters, or adds or replaces numbers.
 */
package app.log.upload;

import androidx.annotation.NonNull;

import app.text.ProtoHelper;

public final class ParamValue {
    public String text;
    public int number;
    public final boolean hex;

    public ParamValue(String str) {
        text = str;
        // A number of -1 means no number is set.
        number = -1;
        hex = false;
    }
    public ParamValue(int val, boolean valHex) {
        text = null;
        number = val;
        hex = valHex;
    }

    public static boolean isValidText(String str) {
        return !((str == null) || str.equals("")
                || (str.length() > 255)
        );
    }

    @NonNull
    public String asString() {
        if(text != null)
            return text;
        else{
            if(hex)
                return Integer.toHexString(number);
            else
                return Integer.toString(number);
        }
    }
    public void merge(@NonNull ParamValue operand, boolean overwrite) {
        // Text values are joined with '.', number values are added
        if(isValidText(operand.text)){

            String strResult = operand.asString();
            if(isValidText(strResult)){

                if(!overwrite && isValidText(text)){
                    StringBuilder sb = new StringBuilder();
                    strResult = ProtoHelper.joinStrings(sb, text, ".", strResult);
                }
                text = strResult;
                // For example, old text of 200 characters with no period joined to 100 new
                // characters gives 301; the first period sits at 200, so sp becomes 201 and only
                // the new 100 remain.
                if(strResult.length() > 255){
                    // Drop the oldest entries until it fits in 255 characters
                    int sp = 0;
                    while((text.length() - sp) > 255){
                        sp = text.indexOf(".", sp);
                        if(sp == -1){
                            throw new IllegalStateException();
                        }
                        sp++;
                    }
                    text = text.substring(sp, text.length());
                }
                number = -1;

            }

        }else{

            // An operand number of -1 or lower leaves this value unchanged.
            if(-1 < operand.number){
                if(overwrite){
                    text = null;
                    number = operand.number;

                }else{
                    // Add the number
                    if(operand.number < 0)
                        throw new IllegalArgumentException();
                    text = null;
                    // A stored -1 counts as 0, so merging 5 into an empty value gives 5, and a
                    // later 3 gives 8.
                    number = (number == -1 ? 0 : number) + operand.number;

                }
            }
        }
    }
}
