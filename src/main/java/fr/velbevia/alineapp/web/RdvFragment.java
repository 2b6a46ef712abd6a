/*
 * Shows the agenda page with JavaScript and adds two menu items, add and list, that ask the host
 * to navigate. Other items, including open-web, go to the base class.
 */
package fr.velbevia.alineapp.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import fr.velbevia.aiveprofessionnels.R;
import fr.velbevia.alineapp.MainHost;

public class RdvFragment extends BaseWebFragment {
    @Override
    protected String getUrl() {
        return getString(R.string.agendaurl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setHeaderColor(R.color.rdv);
        setTitleRes(R.string.navrdv);

        // Enabled before loadUrl so that scripts run on the first load.
        enableJavaScript();

        loadUrl();

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Both menus are inflated after super, so the open-web item stays alongside them.
        inflater.inflate(R.menu.rdvadd, menu);
        inflater.inflate(R.menu.rdvls, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        MainHost host = (MainHost) getActivity();

        switch (item.getItemId()) {
            case R.id.menurdvadd:
                // The host receives the selected menu id itself as the navigation target.
                host.navigate(R.id.menurdvadd);
                handled = true;
                break;

            case R.id.menurdvls:
                host.navigate(R.id.menurdvls);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
