/*
 * Asks for an email address, prefilled from newInstance's arguments. On Yes it requests a password
 * reset by GET, with the app id and the encoded address as query parameters. Success and each
 * error map to a toast through the host. Progress is shown during the request, and the keyboard is
 * hidden when it ends.
 */
package fr.velbevia.alineapp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import fr.velbevia.aiveprofessionnels.R;
import fr.velbevia.alineapp.MainHost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class ResetPassDialog extends DialogFragment {

  /**
   * The address travels in the arguments bundle so it survives the fragment being recreated;
   * onCreateDialog reads it back under the same "email" key.
   */
  public static ResetPassDialog newInstance(String email) {
    ResetPassDialog f = new ResetPassDialog();
    Bundle args = new Bundle();
    args.putString("email", email);
    f.setArguments(args);
    return f;
  }

  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    final EditText emailInput = new EditText(getContext());
    emailInput.setInputType(InputType.TYPE_CLASS_TEXT |
      InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

    emailInput.setHint(R.string.lab_email);
    emailInput.setPrivateImeOptions("actionDone");
    emailInput.setText(getArguments().getString("email"));
    // The cursor is placed after the prefilled text, ready for editing.
    emailInput.setSelection(emailInput.getText().length());

    builder.setTitle(R.string.lab_resetpass);
    builder.setMessage("");
    builder.setView(emailInput);
    builder.setPositiveButton(getString(R.string.lab_yes), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        resetPassword(emailInput.getText().toString());
      }
    });
    builder.setNegativeButton(getString(R.string.lab_no), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // do nothing
      }
    });

    return builder.create();
  }

  void resetPassword(final String email) {
    final MainHost host = (MainHost) getActivity();
    // encode the address so characters such as '+' or '&' reach the server intact
    String encodedEmail;
    try {
      encodedEmail = URLEncoder.encode(email, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // If UTF-8 is reported unsupported, the raw address is sent as typed.
      encodedEmail = email;
    }
    String url = String.format(Locale.US, "%s?%s=%s&%s=%s",
      getString(R.string.db_resetpass_url),
      getString(R.string.key_appid), getString(R.string.appid),
      getString(R.string.key_usr), encodedEmail);

    host.showProgress();
    Volley.newRequestQueue(getActivity()).add(new StringRequest(Request.Method.GET,
      url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        host.hideProgress();
        host.hideKeyboard();
        host.showToast(R.string.toast_resetpass);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // HTTP 400 maps to toast_err_reset_sendmail and 404 to toast_err_reset_signed; any other
        // status gives the server message, and no response gives the unknown message.
        int msgid;
        if (error instanceof NetworkError || error instanceof TimeoutError)
          msgid = R.string.toast_err_net;
        else if (error.networkResponse != null)
          switch (error.networkResponse.statusCode) {
            case 400:
              msgid = R.string.toast_err_reset_sendmail;
              break;
            case 404:
              msgid = R.string.toast_err_reset_signed;
              break;
            default:
              msgid = R.string.toast_err_srv;
          }
        else
          msgid = R.string.toast_err_unknown;
        host.hideProgress();
        host.hideKeyboard();
        host.showToast(msgid);
      }
    }));
  }
}
