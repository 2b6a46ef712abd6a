/*
 * Asks the user to confirm logout. Yes calls the host's onLogout, which clears the stored uid and
 * updates the drawer; No only closes the dialog. The host is cast from the activity when the
 * dialog is built, so the activity must implement MainHost.
 */
package fr.velbevia.alineapp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import fr.velbevia.aiveprofessionnels.R;
import fr.velbevia.alineapp.MainHost;

public class LogoutDialog extends DialogFragment {
  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final MainHost host = (MainHost) getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setMessage(getString(R.string.lab_logout));
    builder.setPositiveButton(getString(R.string.lab_yes), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        host.onLogout();
      }
    });
    builder.setNegativeButton(getString(R.string.lab_no), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // do nothing
      }
    });

    return builder.create();
  }
}
