/*
 * Fragment that reads its title from the "ARG_TITLE" argument on creation and, each time it
 * resumes, pushes that title to its host activity, which must be a Master.
 */
package ro.alvodor.catalogall.components;

import android.app.Fragment;
import android.os.Bundle;

import ro.alvodor.catalogall.activities.Master;

public class TitledFragment extends Fragment {

    private static final String TAG = TitledFragment.class.getName();

    private String           title;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        this.title = getArguments().getString("ARG_TITLE");
    }

    @Override
    public void onResume() {
        super.onResume();

        ((Master) getActivity()).changeTitle(getTitle(), false);
    }

    public String getTitle() {
        return title;
    }
}
