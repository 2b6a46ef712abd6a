/*
 * Shows the general web page with JavaScript on. It keeps the base class's default header color
 * and title, since it never calls the setters.
 */
package fr.velbevia.alineapp.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.velbevia.aiveprofessionnels.R;

public class WebPageFragment extends BaseWebFragment {
    @Override
    protected String getUrl() { return getString(R.string.weburl); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        enableJavaScript();

        loadUrl();

        return view;
    }
}
