/*
 * Intercepts navigation and resource requests from the help WebView on behalf of HelpFragment.
 * Links with the "link" scheme whose path is under /internal/ go to the app's navigation
 * controller instead of loading. File URLs load as usual but are recorded as the fragment's
 * current page. Requests with the "drawable" scheme are answered with images supplied by the
 * fragment.
 */
package ro.alvodor.catalogall.fragments;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;

import ro.alvodor.catalogall.Application;

class HelpWebViewClient extends WebViewClient {

	final HelpFragment fragment;

	HelpWebViewClient(HelpFragment aFragment) {
		super();

		fragment = aFragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean override = false;

		if (url != null && !url.isEmpty()) {
			URI uri = URI.create(url);
			if ("link".equals(uri.getScheme())) {
				String path = uri.getPath();
				if (path.startsWith("/internal/")) {
					String internalPath = uri.getPath().replace("/internal/", "");
					Application.navigationController.navigateToPath(internalPath);
					override = true;
				}
			} else if ("file".equals(uri.getScheme())) {
				// Returning false lets the WebView load the file, and the stored relative path
				// lets the page reopen when the view is rebuilt.
				fragment.getArguments().putString(
						"ARG_DISPLAY_CONTENT",
						url.replace("file:///android_asset/", ""));
			}
		}

		// True only for internal links, which stops the WebView from loading them.
		return override;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

		WebResourceResponse web = null;

		if (url != null && !url.isEmpty()) {
			URI uri = URI.create(url);
			if ("drawable".equals(uri.getScheme())) {
				String drawableName = uri.getPath();
				web = fragment.loadDrawableResponse(drawableName);
			}
		}

		// Null lets the WebView load any other scheme itself.
		return web;
	}

}
