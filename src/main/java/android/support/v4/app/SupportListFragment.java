package android.support.v4.app;

import android.view.View;

import com.welsavel.core.utils.Utils;
import com.welsavel.esteelauder.R;

/**
 * A ListFragment derived class that gives the views of a custom list layout the ids ListFragment expects.
 */
public class SupportListFragment extends ListFragment {

    private static final String TAG = SupportListFragment.class.getSimpleName();

    /**
     * Assigns the internal ListFragment ids to the progress, empty and list container views of the given layout.
     *
     * @param view The view to be corrected.
     */
    protected void repairListFragmentView(View view) {
        // The INTERNAL_* ids come from ListFragment and are reached from this package. If any view
        // is missing, ids already set stay changed and the rest are skipped.
        try {
            view.findViewById(R.id.progressContainer).setId(INTERNAL_PROGRESS_CONTAINER_ID);
            view.findViewById(R.id.internalEmpty).setId(INTERNAL_EMPTY_ID);
            view.findViewById(R.id.listContainer).setId(INTERNAL_LIST_CONTAINER_ID);
        } catch (NullPointerException e) {
            // Only an empty message is logged, so a layout lacking one of the three views fails
            // quietly.
            Utils.log(TAG, "");
        }
    }
}
