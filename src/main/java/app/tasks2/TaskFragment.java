package app.tasks2;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * The fragment that the tasks of this package act on. ActionRunnable dismisses its progress dialog.
 */
public class TaskFragment extends Fragment {

    public DialogFragment progressDialog;
}
