/*
 * Turns map-shaped cloud responses into app items. parseContents converts a folder's children into
 * ImportItem entries and keeps only image or document types. parseServices converts a service list
 * into DeviceInfo entries. The class also fixes the storage paths under AppStorage.baseDir and
 * holds a lazily built shared OkHttp client. Both parse methods are static and take the parser
 * only as an argument.
 */
package app.cloud;

import app.media.AppStorage;
import app.webarchive.DeviceInfo;
import app.webarchive.ImportItem;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.fenrovex.libccs.LibCCS;

import okhttp3.OkHttpClient;

public final class CloudParser {
    /**
     * Both this list and DOCUMENT_MIME_TYPES contain "text/directory", so entries of that type
     * pass either filter.
     */
    public static final String[] IMAGE_MIME_TYPES = {
            "image/jpeg", "image/png", "image/gif", "image/bmp", "image/heic", "image/heif", "text/directory"
    };
    public static final String[] DOCUMENT_MIME_TYPES = {
            "application/pdf", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "text/directory"
    };

    public final Context context;
    public static final LibCCS CCS_LIBRARY = LibCCS.getInstance();
    public static final String CLOUD_SERVICES_DIR = AppStorage.baseDir + "/CloudServices";
    /**
     * ThumbnailCache.initCache appends a slash to this path and uses it as its on-disk thumbnail
     * folder.
     */
    public static final String THUMBNAIL_DIR = AppStorage.baseDir + "/CloudServices/CloudContentThumbnails";
    public static final String CLOUD_CONTENTS_DIR = AppStorage.baseDir + "/CloudServices/CloudContents";

    public boolean ready = false;

    public CloudParser(Context context) {
        this.context = context;
    }

    public static final class ApiClientHolder {
        public OkHttpClient client;

        // Holds the shared client with 5 s connect and 10 s read timeouts
        public static final class InstanceHolder {
            /**
             * Assigned once in the static initializer, which the JVM runs on first access to
             * InstanceHolder, so every caller gets the same client without explicit locking.
             */
            public static final ApiClientHolder INSTANCE;

            static {
                ApiClientHolder apiClientHolder = new ApiClientHolder();
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(5L, TimeUnit.SECONDS);
                builder.readTimeout(10L, TimeUnit.SECONDS);
                apiClientHolder.client = new OkHttpClient(builder);
                INSTANCE = apiClientHolder;
            }
        }
    }


    /**
     * The map needs a Boolean "hasChildren". When it is false the result is empty. Every child
     * needs a Boolean "hasChildren" and a non-null "thumbnail" list, or unboxing or size() throws.
     */
    public static ArrayList parseContents(CloudParser cloudParser, Map map, int type) {
        // Throws NullPointerException when cloudParser is null; the instance is not otherwise
        // used.
        cloudParser.getClass();
        ArrayList items = new ArrayList();
        if (((Boolean) map.get("hasChildren")).booleanValue()) {
            List children = (List) map.get("children");
            for (int index = 0; index < children.size(); index++) {
                Map child = (Map) children.get(index);
                ImportItem importItem = new ImportItem();
                String datetime = (String) child.get("datetime");
                importItem.id = (String) child.get("entryId");
                ((Boolean) child.get("hasChildren")).booleanValue();
                importItem.title = (String) child.get("mimeType");
                String name = (String) child.get("name");
                // A null or empty name becomes "untitled" in path.
                if (name == null || name.isEmpty()) {
                    importItem.path = "untitled";
                } else {
                    importItem.path = name;
                }
                List thumbnails = (List) child.get("thumbnail");
                // The first thumbnail URL goes into displayName; an empty list leaves it null.
                if (thumbnails.size() > 0) {
                    importItem.displayName = (String) thumbnails.get(0);
                } else {
                    importItem.displayName = null;
                }
                String mimeType = (String) child.get("mimeType");
                // A switch on a null String throws, so null becomes "", which matches no case.
                if (mimeType == null) {
                    mimeType = "";
                }
                // Overwrites the value set earlier with the null-safe type, so the filter below
                // can call equals on title directly.
                importItem.title = mimeType;
                String extension = "";
                // A type not listed here, such as "text/directory", keeps an empty extension.
                switch (mimeType) {
                    case "image/bmp":
                        extension = ".bmp";
                        break;
                    case "application/pdf":
                        extension = ".pdf";
                        break;
                    case "application/vnd.ms-powerpoint":
                        extension = ".ppt";
                        break;
                    case "image/png":
                        extension = ".png";
                        break;
                    case "image/heic":
                        extension = ".heic";
                        break;
                    case "application/msword":
                        extension = ".doc";
                        break;
                    case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                        extension = ".pptx";
                        break;
                    case "image/heif":
                        extension = ".heif";
                        break;
                    case "application/vnd.ms-excel":
                        extension = ".xls";
                        break;
                    case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                        extension = ".xlsx";
                        break;
                    case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                        extension = ".docx";
                        break;
                    case "image/jpeg":
                        extension = ".jpg";
                        break;
                    case "image/gif":
                        extension = ".gif";
                        break;
                }
                // Stores a generated file name, e.g. "<millis>_3.jpg" for the fourth child with
                // type image/jpeg. The index keeps names distinct within one call even when the
                // clock does not advance.
                importItem.mimeType = System.currentTimeMillis() + "_" + index + extension;
                items.add(importItem);
            }
        }
        // Type 0 keeps images, any other value keeps documents
        ArrayList filtered = new ArrayList();
        String[] allowedTypes = type == 0 ? IMAGE_MIME_TYPES : DOCUMENT_MIME_TYPES;
        for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
            for (int typeIndex = 0; typeIndex < allowedTypes.length; typeIndex++) {
                // Matching is exact and case-sensitive. The break adds each item at most once, and
                // kept items stay in their input order.
                if (((ImportItem) items.get(itemIndex)).title.equals(allowedTypes[typeIndex])) {
                    filtered.add((ImportItem) items.get(itemIndex));
                    break;
                }
            }
        }
        return filtered;
    }

    /**
     * The map needs a "services" list whose entries carry "sid", "name" and "icon" strings. A null
     * icon makes replace throw.
     */
    public static ArrayList parseServices(CloudParser cloudParser, Map map) {
        cloudParser.getClass();
        ArrayList services = new ArrayList();
        List entries = (List) map.get("services");
        for (int i = 0; i < entries.size(); i++) {
            Map entry = (Map) entries.get(i);
            DeviceInfo deviceInfo = new DeviceInfo();
            String sid = (String) entry.get("sid");
            String name = (String) entry.get("name");
            String icon = (String) entry.get("icon");
            sid.equals("0009");
            // sid goes into name and the service name into address.
            deviceInfo.name = sid;
            deviceInfo.address = name;
            // replace swaps every occurrence of "icon_s.png" for "icon_lb.png"; an icon URL
            // without it is kept unchanged.
            deviceInfo.model = icon.replace("icon_s.png", "icon_lb.png");
            services.add(deviceInfo);
        }
        return services;
    }

}
