/*
 * Shows fixed contact details and makes the address, phone and e-mail blocks tappable. Each click
 * handler starts an intent built by one of three helper methods, and each intent is wrapped in a
 * system chooser so the user picks which app handles it. All targets, the subject and the body
 * text come from string resources.
 */
package fr.velbevia.alineapp.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.velbevia.aiveprofessionnels.R;

/**
 * Show static contact details and provide click handlers to open external applications.
 */
public class ContactFragment extends Fragment {
    public ContactFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View page = inflater.inflate(R.layout.contact, container, false);
        LinearLayout addr = page.findViewById(R.id.addrdiv);
        LinearLayout email = page.findViewById(R.id.emaildiv);
        LinearLayout tel = page.findViewById(R.id.teldiv);

        // click on address opens a map application chooser
        addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(mapIntent());
            }
        });

        // click on phone number opens phone dialog
        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(phoneIntent());
            }
        });

        // click on e-mail address opens mail composer
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(emailIntent());
            }
        });

        return page;
    }

    /*
     * intents construction
     */

    Intent phoneIntent() {
        Intent phoneintent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL opens a dialer with the number filled in but does not place the call.
        phoneintent.setData(Uri.parse(getString(R.string.teluri)));
        return Intent.createChooser(phoneintent, getString(R.string.choose_tel));
    }

    Intent emailIntent() {
        Intent emailintent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL takes an array of recipients, here holding the single address.
        emailintent.putExtra(Intent.EXTRA_EMAIL, new String[]{ getString(R.string.email) });
        emailintent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mailsubject));
        emailintent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mailtxt));
        // The message/rfc822 type limits the chooser to apps that handle e-mail messages.
        emailintent.setType("message/rfc822");
        return Intent.createChooser(emailintent, getString(R.string.choose_mail));
    }

    Intent mapIntent() {
        Intent mapintent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW on the map URI lets any app that can display it appear in the chooser.
        mapintent.setData(Uri.parse(getString(R.string.mapurl)));
        return Intent.createChooser(mapintent, getString(R.string.choose_map));
    }
}
