/*
 * Registers a new account from five form fields: company, name, phone, e-mail and password.
 * Passwords shorter than 8 characters are refused locally; otherwise the fields and the app id are
 * POSTed as form parameters to the signup URL. A bare integer response body is taken as the new
 * user id and passed to host.onLoginSuccess, logging the user in directly. HTTP errors are mapped
 * by status code to toasts, and the host's progress indicator is hidden in both callbacks.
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

public class SignupFragment extends Fragment {
    /**
     * Bound in onCreateView and read once per submit in submitSignup.
     */
    private EditText company, name, phone, email, password;

    public SignupFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View page = inflater.inflate(R.layout.signup, container, false);

        final Button signupbtn = page.findViewById(R.id.signbtn);
        company  = page.findViewById(R.id.signcomp);
        name     = page.findViewById(R.id.signname);
        phone    = page.findViewById(R.id.signtel);
        email    = page.findViewById(R.id.signemail);
        password = page.findViewById(R.id.signpassword);

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // make pressing (Enter) on keyboard in password field act as clicking Sign up button
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Enter in the password field runs the same listener as tapping the button.
                    signupbtn.performClick();
                    return true;
                }
                return false;
            }
        });
        signupbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignup();
            }
        });

        return page;
    }

    void submitSignup() {
        // get text from inputs
        final MainHost host = (MainHost) getActivity();
        // All five values are trimmed and captured as finals, so getParams sends what the fields
        // held when the button was pressed.
        final String comp   = company.getText() .toString() .trim();
        final String fname  = name.getText()    .toString() .trim();
        final String phonum = phone.getText()   .toString() .trim();
        final String email  = this.email.getText()   .toString() .trim();
        final String pass   = password.getText().toString() .trim();

        // check for password length
        if (pass.length() < 8) {
            // The length is measured after trimming, so "  abc1234  " counts as 7 characters and
            // is refused without sending any request.
            host.showToast(R.string.toast_err_pass_tooshort);
        } else {


            host.showProgress();

            StringRequest req = new StringRequest(Request.Method.POST, getString(R.string.db_signup_url), new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    host.hideProgress();
                    // The body must be a bare integer after trimming. Anything else is a server
                    // error.
                    int uid;
                    try {
                        // For example, "17\n" gives uid 17, while a non-numeric body shows the
                        // server error toast instead.
                        uid = Integer.parseInt(s.trim());
                    } catch (NumberFormatException e) {
                        host.showToast(R.string.toast_err_srv);
                        return;
                    }
                    host.showToast(R.string.toast_signup);
                    host.onLoginSuccess(uid);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    int msg;
                    if (error instanceof NetworkError || error instanceof TimeoutError)
                        msg = R.string.toast_err_net;
                    else if (error.networkResponse != null)
                        switch (error.networkResponse.statusCode) {
                            // A 400 whose error message equals "pass too short" shows the password
                            // message; any other 400 shows the e-mail message.
                            case 400: msg = "pass too short".equals(error.getMessage()) ? R.string.toast_err_pass_tooshort : R.string.toast_err_mail; break;
                            // A 409 has its own signup message; any other status code gets the
                            // generic server error.
                            case 409: msg = R.string.toast_err_signup; break;
                            default:  msg = R.string.toast_err_srv;
                        }
                    else
                        msg = R.string.toast_err_unknown;
                    host.hideProgress();
                    host.showToast(msg);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Six fields are sent: the app id plus the five trimmed inputs.
                    Map<String, String> params = new HashMap<>(6);
                    params.put(SignupFragment.this.getString(R.string.key_appid), SignupFragment.this.getString(R.string.appid));
                    params.put(SignupFragment.this.getString(R.string.key_comp),  comp);
                    params.put(SignupFragment.this.getString(R.string.key_name),  fname);
                    params.put(SignupFragment.this.getString(R.string.key_tel),   phonum);
                    params.put(SignupFragment.this.getString(R.string.key_mail),  email);
                    params.put(SignupFragment.this.getString(R.string.key_pass),  pass);
                    return params;
                }
            };
            Volley.newRequestQueue(getActivity()).add(req);
        }
    }
}
