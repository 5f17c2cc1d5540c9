package app.document;

import android.content.Context;

import androidx.annotation.NonNull;

import arc.network.ActionRequest;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * Root container grouping files below the app's external files directory by their parent folder
 */
public final class StorageRoot extends ActionRequest {

    /**
     * Created lazily by getInstance. It stays null while the external files directory is
     * unavailable.
     */
    public static StorageRoot instance;
    public final URI rootUri;

    public StorageRoot(@NonNull final URI uri) {
        super(2);

        rootUri = uri;
    }

    /**
     * Get the instance of the singleton object
     *
     * @return the StorageRoot object
     */
    public static StorageRoot getInstance() {
        if (instance == null) {
            Context context = MyApplication.getAppContext();
            // getExternalFilesDir returns null when shared storage is not available. getInstance
            // then returns null, and the next call tries again.
            File dir = context.getExternalFilesDir(null);

            if (dir != null) {
                String rootFolder = dir.getAbsolutePath();

                File rootDir = new File(rootFolder);
                instance = new StorageRoot(rootDir.toURI());
            }
        }
        return instance;
    }

    /**
     * Only merges into a group already stored in action for the file's parent directory; if no
     * group exists, nothing is added. file.getUri() must not be null.
     */
    public void addToGroup (PrintableFile file) {
        //File must be located in the current environment
        if (!rootUri.getScheme().equals(file.getUri().getScheme())) {
            return;
        }

        //Files without parent directories are not valid for this storage type
        File parentFile = new File(file.getUri()).getParentFile();
        if (parentFile == null) {
            return;
        }

        URI realUri = parentFile.toURI();

        //Determine files belonging to the same parent
        ArrayList list = new ArrayList();
        list.add(file);

        //Parent directory must be located below the root
        if (realUri != null && (rootUri == null || !realUri.toString().startsWith(rootUri.toString()))) {
            return;
        }

        // Guards the read, remove and put on the action map.
        synchronized(this) {
            boolean isInternal = false;

            for (FileEntry e : (ArrayList<FileEntry>) list) {
                URI encodedCurrentPath = e.getUri();

                //Check if the entry is located below the root
                boolean entryCheck = false;
                if (encodedCurrentPath == null || rootUri == null) {
                    entryCheck = false;
                } else {
                    entryCheck = encodedCurrentPath.toString().startsWith(rootUri.toString());
                }

                if (!entryCheck) {
                    isInternal = true;
                }
            }

            //Only proceed if all entries are located below the root
            if (!isInternal) {
                //Identify realpath for this entry
                URI hash = realUri;

                if (hash == null) {
                    hash = rootUri;
                }

                // action must be a HashMap from parent URI string to a collection of entries.
                boolean entryPresent = ((HashMap) super.action).containsKey(hash.toString());

                //If the parent directory is already known, merge the entries
                if (entryPresent) {
                    //Add new entry
                    ArrayList entryList = new ArrayList();
                    // The new entry goes ahead of the entries already in the group.
                    entryList.addAll(list);
                    entryList.addAll((Collection) ((HashMap) super.action).get(hash.toString()));

                    //Remove obsolete entry
                    ((HashMap) super.action).remove(hash.toString());

                    //Add tree entry
                    ((HashMap) super.action).put(hash.toString(), entryList);
                }
            }
        }
    }
}
