/*
 * Shows the news page with JavaScript enabled, a news header color and a news title.
 */
package fr.velbevia.alineapp.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.velbevia.aiveprofessionnels.R;

public class NewsFragment extends BaseWebFragment {
    @Override
    protected String getUrl() {
        return getString(R.string.newsurl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setHeaderColor(R.color.news);
        setTitleRes(R.string.navnews);

        // JavaScript is enabled before loadUrl so that the first page load already runs scripts.
        enableJavaScript();

        loadUrl();

        return view;
    }
}
