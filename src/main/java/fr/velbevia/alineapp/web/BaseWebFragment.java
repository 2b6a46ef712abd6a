/*
 * Hosts one web page per screen. onCreateView inflates the layout, binds the header, title and
 * WebView, then sets zoom, the page client and a default header and title; subclasses then change
 * these and call loadUrl. The page client shows the host's progress indicator at setup, hides it
 * when a page finishes, and keeps link clicks inside the WebView. The options menu opens getUrl in
 * an app the user picks.
 */
package fr.velbevia.alineapp.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

import fr.velbevia.aiveprofessionnels.R;
import fr.velbevia.alineapp.MainHost;

/**
 * Shared WebView screen: inflates the layout, sets zoom and client, and offers an open-in-browser
 * menu. Subclasses supply getUrl and call loadUrl after super.onCreateView.
 */
public abstract class BaseWebFragment extends Fragment {
    /**
     * These are set in onCreateView and are null before it, so setHeaderColor, setTitleRes,
     * loadUrl and enableJavaScript work only after super.onCreateView.
     */
    private WebView webView;
    private TextView titleView;
    private LinearLayout header;

    protected abstract String getUrl();

    private Intent buildOpenWebIntent() {
        return createChooserIntent(getUrl(), getString(R.string.choose_web));
    }

    @SuppressWarnings("deprecation")
    private void configureZoom() {
        // Turns on pinch zoom; the steps below only hide the on-screen zoom buttons.
        webView.getSettings().setBuiltInZoomControls(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            try {
                // Before API 11 there is no setDisplayZoomControls, so the WebView's zoom button
                // controller is fetched by reflection. Any failure is only logged and leaves the
                // buttons visible.
                Method m = webView.getClass().getMethod("getZoomButtonsController");
                ZoomButtonsController zbc = (ZoomButtonsController) m.invoke(webView);

                zbc.getContainer().setVisibility(View.GONE);
            } catch (Exception e) {
                Log.d("WebView", "could not disable zoom controller");
            }
        }
    }

    private void setupWebViewClient() {
        // Casts the host activity, so the fragment must be attached to an activity that implements
        // MainHost.
        final MainHost host = (MainHost) getActivity();
        // Progress is shown as soon as the client is set, before any page loads; onPageFinished
        // hides it.
        host.showProgress();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                host.hideProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the link in this WebView; returning true keeps the WebView from loading the
                // same URL again.
                view.loadUrl(url);
                return true;
            }

            // From API 24 the system calls this overload instead of the string one; it keeps the
            // same in-WebView behavior.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                //Android >= 7.0
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
    }

    protected void loadUrl() {
        webView.loadUrl(getUrl());
    }

    @SuppressLint("SetJavascriptEnabled")
    protected void enableJavaScript() {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    protected Intent createChooserIntent(String url, CharSequence title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(url));

        // Wrapping the intent in a chooser asks the user to pick an app instead of going straight
        // to a default one.
        return Intent.createChooser(intent, title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web, container, false);

        header = view.findViewById(R.id.webbg);
        titleView = view.findViewById(R.id.webtitle);
        webView = view.findViewById(R.id.webview);

        configureZoom();
        setupWebViewClient();

        // Defaults; subclasses overwrite them after calling super.onCreateView.
        setHeaderColor(R.color.web);
        setTitleRes(R.string.navweb);

        // Without this call, the fragment's onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true);

        return view;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.openweb, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.menuopenweb:
                // Opens the URL from getUrl, not whatever page the WebView has navigated to since.
                startActivity(buildOpenWebIntent());
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    //Configuration

    protected void setHeaderColor(int colorId) {
        // setBackgroundColor expects a color value, so the resource id is first resolved through
        // ContextCompat.
        header.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), colorId));
    }

    protected void setTitleRes(int stringId) {
        titleView.setText(stringId);
    }
}
