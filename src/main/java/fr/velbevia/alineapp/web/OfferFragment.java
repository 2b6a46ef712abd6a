/*
 * Shows the offer page as a PDF screen and adds a menu entry that opens the offer document. Below
 * API 19 the parent shows an error toast instead of loading the page.
 */
package fr.velbevia.alineapp.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.velbevia.aiveprofessionnels.R;

public class OfferFragment extends PdfFragment {
    @Override
    protected String getUrl() {
        return getString(R.string.offerurl);
    }

    @Override
    protected String getPdfUrl() {
        return getString(R.string.offerpdf);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setHeaderColor(R.color.offer);
        setTitleRes(R.string.navoffer);

        loadUrl();

        return view;
    }
}
