/*
 * Logs a user in by POSTing the entered e-mail and password as form parameters to the login URL. A
 * response body that is a bare integer is taken as the user id and passed to host.onLoginSuccess;
 * any other body, or an HTTP error, is shown as a toast. The host's progress indicator is shown
 * when the request starts and hidden in both callbacks. The screen also links to signup through
 * the host and to a reset-password dialog.
 */
package fr.velbevia.alineapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import fr.velbevia.aiveprofessionnels.R;
import fr.velbevia.alineapp.MainHost;
import fr.velbevia.alineapp.dialog.ResetPassDialog;

public class LoginFragment extends Fragment {
    /**
     * Both fields are bound in onCreateView and read by the click handlers.
     */
    private EditText email, password;

    public LoginFragment() { }

    /*
     * click handlers
     */

    void showResetDialog() {
        // The dialog opens with whatever the e-mail field holds, even if it is empty.
        ResetPassDialog.newInstance(email.getText().toString()).show(getFragmentManager(), "dialog");
    }

    void attemptLogin() {
        final MainHost host = (MainHost) getActivity();
        // The values are trimmed and fixed here, when the button is pressed, so leading and
        // trailing spaces in the password are dropped before sending.
        final String mail = email.getText().toString().trim();
        final String pass = password.getText().toString().trim();

        host.showProgress();

        StringRequest req = new StringRequest(Request.Method.POST, getString(R.string.db_login_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                host.hideProgress();
                // The body must be a bare integer. Surrounding whitespace is trimmed, and anything
                // else is a server error.
                int uid;
                try {
                    // For example, " 42\n" gives uid 42, while "ok" or an empty body ends in the
                    // catch below.
                    uid = Integer.parseInt(s.trim());
                } catch (NumberFormatException e) {
                    host.showToast(R.string.toast_err_srv);
                    return;
                }
                host.showToast(R.string.toast_login);
                host.onLoginSuccess(uid);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int msg;
                // Network and timeout errors have no HTTP response, so they are tested before the
                // status code.
                if (error instanceof NetworkError || error instanceof TimeoutError)
                    msg = R.string.toast_err_net;
                else if (error.networkResponse != null)
                    switch (error.networkResponse.statusCode) {
                        // A 400 shows the login-rejected message; every other status code shows
                        // the generic server error.
                        case 400: msg = R.string.toast_err_login; break;
                        default:  msg = R.string.toast_err_srv;
                    }
                else
                    msg = R.string.toast_err_unknown;
                // The progress indicator is hidden on every error path, as it is in onResponse.
                host.hideProgress();
                host.showToast(msg);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body and sends the map as form-encoded
                // fields: the app id, the e-mail and the password.
                Map<String, String> params = new HashMap<String, String>(3);
                params.put(LoginFragment.this.getString(R.string.key_appid), LoginFragment.this.getString(R.string.appid));
                params.put(LoginFragment.this.getString(R.string.key_mail), mail);
                params.put(LoginFragment.this.getString(R.string.key_pass), pass);
                return params;
            }
        };
        Volley.newRequestQueue(getActivity()).add(req);
    }

    /*
     * general stuff
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View page = inflater.inflate(R.layout.login, container, false);
        Button loginbtn = page.findViewById(R.id.logbtn);
        TextView signup = page.findViewById(R.id.newclient);
        TextView reset = page.findViewById(R.id.resetpass);
        email = page.findViewById(R.id.logemail);
        password = page.findViewById(R.id.logpassword);

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // make pressing (Enter) on keyboard in password field act as clicking Login button
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // This goes through the button's own click listener, so Enter and a tap both
                    // run attemptLogin.
                    loginbtn.performClick();
                    return true;
                }
                return false;
            }
        });
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignup();
            }
        });
        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetDialog();
            }
        });

        return page;
    }

    void openSignup() {
        ((MainHost) getActivity()).navigate(R.id.navsignup);
    }
}
