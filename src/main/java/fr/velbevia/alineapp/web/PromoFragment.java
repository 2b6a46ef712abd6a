/*
 * Shows the promotions page as a PDF screen with its own header color, title and PDF link. Below
 * API 19 the parent shows an error toast instead of loading the page.
 */
package fr.velbevia.alineapp.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.velbevia.aiveprofessionnels.R;

public class PromoFragment extends PdfFragment {
    @Override
    protected String getUrl() {
        return getString(R.string.promourl);
    }

    @Override
    protected String getPdfUrl() {
        return getString(R.string.promopdf);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setHeaderColor(R.color.promo);
        setTitleRes(R.string.navpromo);

        loadUrl();

        return view;
    }
}
