/*
 * Lets a user walk the folder tree in a list. listDirectories turns a path into sorted sub-folder
 * paths headed by a parent-folder label. When the folder cannot be read, it derives sub-folders
 * from the known paths set instead of the file system. DirectoryAdapter shows the entries list row
 * by row and draws row 0, matching that label, with the up icon.
 */
package app.printer.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import app.media.AppStorage;
import app.webarchive.MenuCategoryStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.FilterActivity;

public final class FolderBrowser
{
    public String currentPath = null;
    /**
     * Raw list of path strings shown by DirectoryAdapter; row 0 is drawn as the parent-folder
     * entry.
     */
    public ArrayList entries = new ArrayList<>();
    public TextView pathView = null;
    public FilterActivity.CategoryDialog.CategoryItem listener = null;
    public AlertDialog dialog = null;
    /**
     * Known folder paths, read by listDirectories only when a folder is unreadable; if null then,
     * the loop throws and listDirectories returns null.
     */
    public Set<String> paths = null;
    public MenuCategoryStore history = null;
    public final FragmentActivity activity;

    public FolderBrowser(int option, @NonNull FragmentActivity owner)
    {
        activity = owner;
        history = new MenuCategoryStore(option);
    }

    /**
     * Returns true only when path is not already a File in directories (compared by getPath), is
     * not in AppStorage.EXCLUDED_PATHS and has no "/." after its first character. For example
     * "/a/.cache" is rejected, since "/." sits at index 2.
     */
    static public boolean isListable(@NonNull String path, @NonNull ArrayList directories)
    {
        int e = 0;
        while (e < directories.size() && !(path.equals(((File)directories.get(e)).getPath())))
        {
            ++e;
        }
        return e == directories.size()
            && path != null && !AppStorage.EXCLUDED_PATHS.contains(path) && path.indexOf("/.") <= 0;
    }

    @Nullable
    public final ArrayList listDirectories(String path)
    {
        File parent = new File(path);
        ArrayList directories = new ArrayList();
        try
        {
            directories.clear();
            if (!parent.canRead())
            {
                // Unreadable folder: derive its sub folders from the known paths
                if ("/".equals(path))
                {
                    // At the root each known path adds its first segment: "/a/b" splits to ["",
                    // "a", "b"] and gives "/a". Paths like "a" or "/" split to fewer than two
                    // parts and are skipped.
                    for (String item : paths)
                    {
                        String[] entry = item.split("/");
                        if (entry.length < 2)
                        {
                            continue;
                        }
                        String next = "/" + entry[1];
                        if (isListable(next, directories))
                        {
                            directories.add(new File(next));
                        }
                    }
                }
                else
                {
                    for (String item : paths)
                    {
                        // Prefix test on path plus "/". With path "/a", item "/a/b/c" leaves
                        // name "b/c" and next "/a/b".
                        if (item.startsWith(path + "/"))
                        {
                            String name;
                            if (item.contains(path + "/"))
                            {
                                name = item.substring(path.length() + 1);
                            }
                            else
                            {
                                name = item.replace(path, "");
                            }
                            // Empty when item is exactly path plus "/"; such an item names no
                            // sub-folder.
                            if ("".equals(name))
                            {
                                continue;
                            }
                            String[] names = name.split("/");
                            String next = path + "/" + names[0];
                            if (isListable(next, directories))
                            {
                                directories.add(new File(next));
                            }
                        }
                    }
                }
            }
            else
            {
                File[] subDirs = parent.listFiles();
                // listFiles gives null on an I/O error; the thrown exception is caught below, so
                // the method returns null.
                if (subDirs == null)
                {
                    throw new Exception();
                }
                for (File folder : subDirs)
                {
                    String separatePath = folder.getPath();
                    // Keeps only directories whose path is not excluded and holds no "/." after
                    // its first character, the same rule isListable applies; no duplicate check is
                    // needed for a real listing.
                    if (!(separatePath == null
                            || AppStorage.EXCLUDED_PATHS.contains(separatePath) || separatePath.indexOf("/.") > 0)
                            && folder.isDirectory())
                    {
                        directories.add(folder);
                    }
                }
            }
            Collections.sort(directories, new FileNameComparator(this));
        }
        catch (Exception e)
        {
            return null;
        }

        ArrayList<String> resultList = new ArrayList<>();
        Iterator<File> iter = directories.iterator();
        while (iter.hasNext())
        {
            resultList.add(iter.next().getPath());
        }
        if (resultList.size() == 0 && !parent.canRead())
        {
            return null;
        }
        else
        {
            // Entry for the parent folder
            resultList.add(0, activity.getString(R.string.parent_folder_label));
            return resultList;
        }
    }

    public static final class ViewHolder
    {
        public ImageView icon;
        public TextView label;
    }

    /**
     * List adapter over the outer entries list; it needs the outer activity for its inflater, so
     * it exists only as an inner instance of a FolderBrowser.
     */
    public final class DirectoryAdapter extends BaseAdapter
    {
        public LayoutInflater inflater = null;

        public DirectoryAdapter()
        {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final int getCount()
        {
            return entries != null ? entries.size() : 0;
        }

        @Override
        public final Object getItem(int position)
        {
            // Always null; rows are bound straight from entries inside getView.
            return null;
        }

        @Override
        public final long getItemId(int position)
        {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            if (entries == null)
            {
                return null;
            }

            // A position past the end yields no view instead of an exception.
            if (entries.size() <= position)
            {
                return null;
            }

            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.file_folder_select_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.image);
                holder.label = convertView.findViewById(R.id.label);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            try
            {
                // The label is the last path segment, so "/a/b" shows "b"; a parent-folder label
                // without a slash shows whole.
                String[] entry = ((String) entries.get(position)).split("/");
                holder.label.setText(entry[entry.length - 1]);
                switch (position)
                {
                // Row 0 holds the parent-folder entry that listDirectories puts first, so it gets
                // the up icon.
                case 0:
                    holder.icon.setImageResource(R.drawable.file_folder_up);
                    break;

                default:
                    holder.icon.setImageResource(R.drawable.file_folder);
                    break;
                }
            }
            catch (Exception e)
            {
                e.toString();
            }
            return convertView;
        }
    }
}
