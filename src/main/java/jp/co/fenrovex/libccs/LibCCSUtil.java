/*
 * Converts org.json objects and arrays into nested LinkedHashMap and ArrayList values, recursing
 * into each nested object or array. It also guesses a MIME type or OkHttp MediaType from a path's
 * file extension. Parse errors stay inside the conversion, which returns what it has built so far.
 */
package jp.co.fenrovex.libccs;

import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LibCCSUtil {

    public LibCCSUtil() {
    }

    /**
     * JSONArray to List
     * @param array
     */
    private static List<Object> convertToList(JSONArray array){
        // On a JSONException the loop stops and the items read so far are returned.
        ArrayList<Object> list = new ArrayList<>();
        try{
            for(int i=0; i < array.length(); i++){
                Object value = array.get(i);
                if(value instanceof JSONArray){
                    value = convertToList((JSONArray)value);
                }else if(value instanceof  JSONObject){
                    value = convertToMap((JSONObject)value);
                }
                list.add(value);
            }
        }catch (JSONException e){
            // 無視する
        }
        return list;
    }

    /**
     * JSONObject to Map
     * 対応しておく値の種類：String, Number(Int, Long, Float, Double), Boolean, Array, Map
     * @param object　一つのJSONObject
     */
    public static Map<String, Object> convertToMap(JSONObject object){
        // LinkedHashMap keeps the keys in the order keys() returned them.
        Map<String, Object> map = new LinkedHashMap<>();


        try {
            Iterator<String> keys = object.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                if(value instanceof JSONArray){
                    value = convertToList((JSONArray) value);
                }else if(value instanceof JSONObject){
                    value = convertToMap((JSONObject)value);
                }
                map.put(key, value);
            }
        }catch (JSONException e){
            // The error is logged and the partial map returned, so on parse errors callers get a
            // map instead of an exception.
            LogUtil.e("JSON Parse Error", e);
        }
        return map;
    }

    /**
     * ファイルの拡張子を取得する
     * @param path
     */
    private static String getFileExtension(String path){
        //ファイル拡張子
        String fileExtension;

        //ファイル拡張子区切り文字の最後の出現位置を取得
        int index = path.lastIndexOf(".");

        //文字列インデックスの範囲を検証。ファイル拡張子区切り文字が無い場合はnullを返す
        if(index < 0){
            return null;
        }

        //該当拡張子取得。ファイル拡張子区切り文字の最後の出現位置＋１から文字列長まで
        //+1は区切り文字自体を含めないため
        fileExtension = path.substring(index + 1, path.length());
        // For "photo.tar.gz" the last dot is at index 9, so the result is "gz".
        return fileExtension;
    }

    public static MediaType getMediaType(String path){
        String mimeType = getMimeType(path);
        // getMimeType never returns null, so parse always receives a type string.
        return MediaType.parse(mimeType);
    }
    /**
     * 拡張子からmime_typeを類推する
     * @param path
     */
    public static String getMimeType(String path){
        String mimeType = null;
        //ファイル拡張子取得
        String fileExtension = getFileExtension(path);
        //ファイル拡張子が取得できた場合
        if (fileExtension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        }
        //拡張子が無い、または未知の拡張子の場合
        if (mimeType == null) {
            // This fallback covers both a missing extension and one that MimeTypeMap does not
            // know.
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }
}
