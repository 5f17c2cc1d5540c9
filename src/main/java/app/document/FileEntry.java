/*
 * Captures a java.io.File's metadata in a RequestRecord when an entry is built: name, a type code,
 * length, canonical path, extension and a hash of the URI string. The constructor then treats the
 * entry as a PrintableFile, gives it the next id from PrintableFile's shared counter and, for
 * file-scheme entries with a path, adds one PageInfo carrying that id. The getters read the record
 * back, and hashCode and equals compare entries by that hash and by the URI.
 */
package app.document;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;

import request.RequestRecord;

/**
 * Data class providing access to meta information about a specific file and its pages
 *
 */
public abstract class FileEntry<T> {

    public final RequestRecord fileInfo;
    public final ArrayList pages;
    public String cachedName;

    public FileEntry(@NonNull File file) throws IOException {
        //Store basic file properties
        RequestRecord recordBase = new RequestRecord();

        recordBase.uri = null;
        recordBase.name = null;
        recordBase.port = 0;
        recordBase.timestamp = 0;
        recordBase.method = null;
        recordBase.body = null;
        // key starts at -1 but is always set to 0 further down before the URI hash is taken, so -1
        // never survives construction.
        recordBase.key = -1;

        // If toURI is refused, uri stays null, key stays 0 and no page is added below.
        try {
            recordBase.uri = file.toURI();
        } catch (SecurityException e) {
        }

        recordBase.name = file.getName();

        // A directory gets the fixed code 500; a file gets the code CNMLFileUtil derives from its
        // path, and getFileType returns whichever was stored.
        if (file.isDirectory()) {
            recordBase.port = 500;

        } else {
            recordBase.port = CNMLFileUtil.pathToFileType(file.getPath());
        }

        // timestamp holds the file length in bytes, not a time.
        recordBase.timestamp = file.length();

        long lastModified = file.lastModified();

        File parentFile = file.getParent() != null ? new File(file.getParent()) : null;

        // With no parent path, method and body stay null, so getCanonicalPath returns null and no
        // page is added.
        if (parentFile == null) {
            recordBase.method = null;
            recordBase.body = null;

        } else {

            try {
                recordBase.method = file.getCanonicalPath();

            } catch (IOException e) {
                recordBase.method = file.getPath();
            }

            try {
                String canonicalPath = parentFile.getCanonicalPath();

            } catch (IOException e) {
                String parentPath = parentFile.getPath();
            }

            // Both indexes search the whole path. A dot before the last separator is not an extension.
            int sep = recordBase.method.lastIndexOf(File.separator);

            // Example: for /data/doc.pdf, sep is 5 and dot is 9, so body becomes .pdf; for
            // /data/v1.2/readme, dot 8 comes before sep 10, so body stays null.
            int dot = recordBase.method.lastIndexOf(".");

            recordBase.body = null;

            if (dot > sep) {
                recordBase.body = recordBase.method.substring(dot);
            }

            if (sep >= 0 && dot >= 0 && sep < dot) {
                String basefile = recordBase.method.substring(sep + 1, dot);
            }

        }

        final String data = File.separator;

        recordBase.key = 0;
        
        URI uri = recordBase.uri;
        if (uri != null) {
            
            final String name = uri.toString();

            if (name != null) {
                recordBase.key = name.hashCode();
            }
        }

        fileInfo = recordBase;

        pages = new ArrayList();

        // The cast means only a PrintableFile can be built through this constructor; any other
        // subclass gets a ClassCastException here.
        PrintableFile pf = (PrintableFile) this;

        int currenttId;

        //Default
        if (pf.properties == null) {
            // PrintableFile declares properties without an initializer, so the map created here
            // during super construction is not replaced afterwards.
            pf.properties = new HashMap<>();
        }

        // Pre-increment of the shared static counter: it starts at -1, so the first entry gets Id
        // 0 and the second Id 1.
        currenttId = ++PrintableFile.lastId;
        pf.properties.put("Id", String.valueOf(currenttId));

        //Add a single page entry carrying the file id
        final URI uri2 = pf.getUri();
        // fileInfo and pages are already assigned at this point, which the getters and the add
        // below rely on.
        if (uri2 != null && "file".equals(uri2.getScheme()) && pf.getCanonicalPath() != null) {
            final int fileType = pf.getFileType();
            String password = null;
            if (CNMLFileUtil.isImage(fileType)) {
                password = pf.properties.get("DecriptKey");

            } else if (fileType == 201) {
                password = pf.properties.get("PdfPassword");
            }

            PageInfo pageInfo = new PageInfo();
            int page = Integer.parseInt(pf.properties.get("Id"));
            pageInfo.attributes.put("PageId", page);
            pf.pages.add(pageInfo);
        }
    }

    public final String getFileName() {
        if (this.fileInfo == null) {
            return null;
        }
        return this.fileInfo.name;
    }

    public final int getFileType() {
        if (this.fileInfo == null) {
            return 0;
        }
        return this.fileInfo.port;
    }

    public final URI getUri() {
        if (this.fileInfo == null) {
            return null;
        }
        return this.fileInfo.uri;
    }

    public final String getCanonicalPath() {
        if (this.fileInfo == null) {
            return null;
        }
        return this.fileInfo.method;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        // Entries are equal when their nonzero keys match and their URIs are equal.
        int thisKey = this.hashCode();

        // As built by the constructor, a nonzero key comes only from a non-null URI, so
        // this.getUri() is not null here; an entry without a URI has key 0 and is unequal to every
        // object.
        return (obj instanceof FileEntry)
                && thisKey != 0
                && thisKey == obj.hashCode()
                && this.getUri().equals(((FileEntry<?>) obj).getUri());
    }

    @Override
    public final int hashCode() {
        if (this.fileInfo == null) {
            return 0;
        }
        return this.fileInfo.key;
    }

    public abstract String getDisplayName();
}
