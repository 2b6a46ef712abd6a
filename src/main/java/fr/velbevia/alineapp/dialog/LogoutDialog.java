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
    final MainHost host = (MainHost) j();
    AlertDialog.Builder builder = new AlertDialog.Builder(i());
    builder.b(getString(R.string.lab_logout));
    builder.a(getString(R.string.lab_yes), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        host.onLogout();
      }
    });
    builder.b(getString(R.string.lab_no), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // do nothing
      }
    });

    return builder.b();
  }
}
