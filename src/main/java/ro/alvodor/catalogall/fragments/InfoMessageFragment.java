package ro.alvodor.catalogall.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.components.TitledFragment;

/**
 * Shows a title and a detail text, both read from string resource IDs passed as arguments.
 */
public class InfoMessageFragment extends TitledFragment {

	/**
	 * Returns an information message fragment.
	 *
	 * @param titleResId The info message title, as a resource ID.
	 * @param detailsResId The info message contents, as a resource ID.
	 * @return The fragment instance.
	 */
	public static InfoMessageFragment newInstance(
			String backTitle,
			int titleResId,
			int detailsResId) {

		Bundle args = new Bundle();
		args.putString("ARG_TITLE", backTitle);
		// section_number holds the title resource and section_title the details resource.
		// bindViews reads them in that pairing.
		args.putInt("section_number", titleResId);
		args.putInt("section_title", detailsResId);
		InfoMessageFragment fragment = new InfoMessageFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_info_message,
				container,
				false);

		bindViews(view);

		return view;
	}

	private void bindViews(View view) {
		TextView title = (TextView) view.findViewById(R.id.lblInfoMessageTitle);
		TextView details = (TextView) view.findViewById(R.id.lblInfoMessageDetails);

		// getInt returns 0 for a missing key, and getString throws for an unknown ID. Both
		// arguments must therefore be real string resource IDs.
		title.setText(
				getString(this.getArguments().getInt("section_number")));
		details.setText(
				getString(this.getArguments().getInt("section_title")));
	}

}
