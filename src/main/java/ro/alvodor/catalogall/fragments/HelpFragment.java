/*
 * Shows bundled HTML help pages from the app's assets in a WebView with JavaScript turned off. The
 * start page comes from the fragment arguments, or is the default help page if none is given. A
 * HelpWebViewClient attached here sends custom links to app navigation and writes the current file
 * page back into the arguments. It also asks loadDrawableResponse to serve drawable images as PNG
 * streams. isValid makes a back step move back through help pages before the start page is
 * reached.
 */
package ro.alvodor.catalogall.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.InputStream;

import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.components.TitledFragment;
import ro.alvodor.catalogall.components.Validator;

public class HelpFragment extends TitledFragment implements Validator {

	private static final String LOG_TAG = HelpFragment.class.getName();

	private WebView webView;

	/**
	 * A null displayContent is allowed and falls back to the default page in setupWebView.
	 */
	public static HelpFragment newInstance(String title, String displayContent) {
		Bundle args = new Bundle();
		args.putString("ARG_TITLE", title);
		args.putString("ARG_DISPLAY_CONTENT", displayContent);
		HelpFragment fragment = new HelpFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed so that onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_help,
				container,
				false);

		setupWebView(view);

		return view;
	}

	private void setupWebView(View view) {

		// Register an internal protocol to handle internal app links
		HelpWebViewClient webViewClient = new HelpWebViewClient(this);

		webView = (WebView) view.findViewById(R.id.helpContent);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.setWebViewClient(webViewClient);

		String displayContent = getArguments().getString("ARG_DISPLAY_CONTENT");
		if (displayContent == null) {
			displayContent = "html/help.html";
		}

		webView.loadUrl("file:///android_asset/" + displayContent);
		webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
	}

	/**
	 * Returns true only when it went back a page. With no history, or while on the start page, it
	 * returns false and leaves the view as it is.
	 */
	@Override
	public boolean isValid() {
		// Navigate up in the help web view, if possible
		boolean handled = false;
		if (webView.canGoBack()) {
			// Not in start page, eg. time to navigate up
			if (!"file:///android_asset/html/help.html".equals(webView.getUrl())) {
				webView.goBack();
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Turns a drawable name into a PNG response. For example "/logo" loses its slash and becomes
	 * "logo", which is then looked up among the package's drawable resources. A null or empty name
	 * yields null. Any other name always gets a stream, because unknown names fall back to a
	 * default picture. The MIME type is always image/png.
	 */
	WebResourceResponse loadDrawableResponse(String drawableName) {

		WebResourceResponse web = null;

		if (drawableName != null && !drawableName.isEmpty()) {
			// URI paths begin with a slash, and resource names do not.
			if (drawableName.charAt(0) == '/') {
				drawableName = drawableName.substring(1);
			}

			String mimeType = "image/png";

			String packageName = getActivity().getPackageName();
			InputStream istream = null;
			try {
				int id = getResources().getIdentifier(
						drawableName,
						"drawable",
						packageName);
				// getIdentifier returns 0 for a name with no matching resource.
				if (id != 0) {
					istream = getResources().openRawResource(id);
				}
			} catch (Exception ex) {
				Log.e(LOG_TAG,
						"Cannot identify resource: " +
						ex.getLocalizedMessage());
			}

			// Covers both an unknown name and an exception thrown during lookup.
			if (istream == null) {
				// Return the default drawable
				istream = getResources().openRawResource(
						R.drawable.ic_action_picture);
			}

			web = new WebResourceResponse(
					mimeType,
					"UTF-8",
					istream);
		}

		return web;
	}

}
