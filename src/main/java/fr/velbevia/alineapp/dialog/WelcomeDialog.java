/*
 * Shows the welcome text with a single button. setCancelable(false) means back or an outside tap
 * cannot close it, so the button is the only way out. Main shows it on first run, and only when
 * the text is non-empty.
 */
package fr.velbevia.alineapp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import fr.velbevia.aiveprofessionnels.R;

public class WelcomeDialog extends DialogFragment {
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setCancelable(false);
    builder.setMessage(getString(R.string.welcometxt));
    builder.setPositiveButton(getString(R.string.lab_yes), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // do nothing
      }
    });

    return builder.create();
  }
}
