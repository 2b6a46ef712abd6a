/*
 * Adds PDF handling to the web screen: JavaScript is on, a menu item opens getPdfUrl in a chosen
 * app, and loadUrl skips loading below API 19.
 */
package fr.velbevia.alineapp.web;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import fr.velbevia.aiveprofessionnels.R;
import fr.velbevia.alineapp.MainHost;

public abstract class PdfFragment extends BaseWebFragment {
    private Intent buildOpenPdfIntent() {
        return createChooserIntent(getPdfUrl(), getString(R.string.choose_pdf));
    }

    @Override
    protected void loadUrl() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            MainHost host = (MainHost) getActivity();

            // No page loads on this path, so onPageFinished never hides the progress that
            // setupWebViewClient showed; it is hidden here before the toast.
            host.hideProgress();
            host.showToast(R.string.toast_err_webpdf);
        } else {
            super.loadUrl();
        }
    }

    protected abstract String getPdfUrl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        enableJavaScript();

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Calling super keeps the base open-web item next to the PDF item.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.openpdf, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch(item.getItemId()) {
            case R.id.menuopenpdf:
                startActivity(buildOpenPdfIntent());
                handled = true;
                break;

            default:
                // The open-web item falls through to the base class.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
