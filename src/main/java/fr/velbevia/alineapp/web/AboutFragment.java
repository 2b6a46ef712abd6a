/*
 * Shows the about page in the shared WebView screen, with its own header color and title.
 */
package fr.velbevia.alineapp.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.velbevia.aiveprofessionnels.R;

import java.util.Locale;

public class AboutFragment extends BaseWebFragment {
    @Override
    protected String getUrl() {
        // Builds "<about url>?<key>=<app id>" from three string resources, so the page receives
        // the app id as a query parameter.
        return String.format(Locale.US, "%s?%s=%s", getString(R.string.db_about_url),
                getString(R.string.key_appid), getString(R.string.appid));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setHeaderColor(R.color.about);
        setTitleRes(R.string.navabout);

        // Must follow super.onCreateView, which creates the WebView that loadUrl uses.
        loadUrl();

        return view;
    }
}
