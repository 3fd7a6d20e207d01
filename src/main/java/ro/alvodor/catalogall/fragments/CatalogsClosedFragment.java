package ro.alvodor.catalogall.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.components.TitledFragment;

/**
 * Fragment offering a link to the list of all catalogs.
 */
public class CatalogsClosedFragment extends TitledFragment {

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param title Title of the fragment.
     * @return A new instance of this fragment.
     */
    public static CatalogsClosedFragment newInstance(String title) {
        // The title goes under "ARG_TITLE", the same key the other fragments' factories use.
        CatalogsClosedFragment fragment = new CatalogsClosedFragment();

        Bundle args = new Bundle();
        args.putString("ARG_TITLE", title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_catalogs_closed,
                container, false);

        bindClickListener(rootView);
        return rootView;
    }

    /**
     * Bind the click event with the main handler.
     *
     * @param rootView
     */
    private void bindClickListener(View rootView) {

        // The layout must contain lblAllCatalogs, or setting the listener throws a
        // NullPointerException.
        TextView link = (TextView) rootView.findViewById(R.id.lblAllCatalogs);

        link.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAllCatalogsClicked(v);
            }});
    }

    /**
     * @param v
     */
    final void onAllCatalogsClicked(View v) {
        // Navigates by path name to the full catalog list, passing false to the controller.
        Application.navigationController.navigateToPath("catalogs_view", false);
    }
}
