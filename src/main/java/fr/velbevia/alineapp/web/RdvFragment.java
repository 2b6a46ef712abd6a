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

/**
 * Agenda page whose menu leads to the host's add and list screens instead of web actions.
 */
public class RdvFragment extends BaseWebFragment {
    @Override
    protected String getUrl() {
        return a(R.string.agendaurl);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.a(inflater, container, savedInstanceState);

        setHeaderColor(R.color.rdv);
        setTitleRes(R.string.navrdv);

        enableJavaScript();

        loadUrl();

        // Already set by the base; kept so this fragment's menu entries are always requested.
        c(true);

        return view;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        // Base openweb entry is inflated first, then the two agenda entries.
        super.a(menu, inflater);

        inflater.inflate(R.menu.rdvadd, menu);
        inflater.inflate(R.menu.rdvls, menu);
    }

    @Override
    public boolean a(MenuItem item) {
        boolean handled;

        // Cast assumes the hosting activity implements MainHost; any other host fails here with
        // ClassCastException.
        MainHost host = (MainHost) j();

        switch (item.getItemId()) {
            case R.id.menurdvadd:
                // The menu id itself is passed as the navigation target, so the host must
                // recognise these ids.
                host.navigate(R.id.menurdvadd);
                handled = true;
                break;

            case R.id.menurdvls:
                host.navigate(R.id.menurdvls);
                handled = true;
                break;

            default:
                handled = super.a(item);
        }

        return handled;
    }
}
