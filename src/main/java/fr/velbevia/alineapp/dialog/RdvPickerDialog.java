/*
 * Lets a logged-in user pick a date and time and posts it as an appointment request. OK formats
 * the two pickers through RdvDates, calls submitRdv, then dismisses. submitRdv sends the app id,
 * the formatted date-time and the user id as form fields. It shows progress while the request runs
 * and reports the outcome as a toast through the host.
 */
package fr.velbevia.alineapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import fr.velbevia.aiveprofessionnels.R;
import fr.velbevia.alineapp.MainHost;
import fr.velbevia.alineapp.date.RdvDates;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class RdvPickerDialog extends DialogFragment {

  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Dialog dialog = new Dialog(getContext());
    dialog.setContentView(R.layout.rdvpicker);
    dialog.setTitle(getString(R.string.dialog_rdv));

    final DatePicker datePicker =
      dialog.findViewById(R.id.datepicker);
    final TimePicker timePicker =
      dialog.findViewById(R.id.timepicker);
    initPickers(datePicker, timePicker);

    dialog.findViewById(R.id.ok).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          submitRdv(RdvDates.formatPickerDateTime(datePicker, timePicker));
          dismiss();
        }
      });
    dialog.findViewById(R.id.cancel).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    return dialog;
  }

  /**
   * The uid is read when the request is built, so the value sent is the one stored at submit time.
   * Main opens this dialog only when isLoggedIn holds, so the uid is positive there.
   */
  void submitRdv(final String datim) {
    final MainHost host = (MainHost) getActivity();
    // getParams runs on Volley's thread, maybe after this dialog is dismissed, so the keys come
    // from the activity
    final Context context = getActivity();
    final String uid = Integer.toString(host.getUid());
    host.showProgress();
    // Each submission creates its own request queue from the activity.
    Volley.newRequestQueue(getActivity()).add(new StringRequest(Request.Method.POST,
      getString(R.string.db_rdv_url), new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        host.hideProgress();
        host.showToast(R.string.toast_rdv);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Connection or timeout failures give the network message, HTTP 400 the appointment-add
        // error, any other status the server message, and an error with no response the unknown
        // message. Progress is hidden on both the success and error paths.
        int msgid;
        if (error instanceof NetworkError || error instanceof TimeoutError)
          msgid = R.string.toast_err_net;
        else if (error.networkResponse != null)
          switch (error.networkResponse.statusCode) {
            case 400:
              msgid = R.string.toast_err_rdv_add;
              break;
            default:
              msgid = R.string.toast_err_srv;
          }
        else
          msgid = R.string.toast_err_unknown;

        host.hideProgress();
        host.showToast(msgid);
      }
    }) {
      @Override
      protected Map<String, String> getParams() {
        // Capacity 3 matches the three form fields.
        Map<String, String> params = new HashMap<String, String>(3);
        params.put(context.getString(R.string.key_appid),
          context.getString(R.string.appid));
        params.put(context.getString(R.string.key_datim), datim);
        params.put(context.getString(R.string.key_uid), uid);

        return params;
      }
    });
  }

  /**
   * calendar holds the current time with the hour and minute fields cleared. From API 11 it
   * becomes the picker's minimum date; before that, a change listener enforces it.
   */
  private void initPickers(final DatePicker datePicker,
                           final TimePicker timePicker) {
    final Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR, 0);
    calendar.set(Calendar.MINUTE, 0);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      datePicker.setMinDate(calendar.getTimeInMillis());
    } else {
      // We must enforce MIN DATE manually before API 11
      final int year = calendar.get(Calendar.YEAR);
      final int month = calendar.get(Calendar.MONTH);
      final int day = calendar.get(Calendar.DAY_OF_MONTH);
      // Set minimum to the current date using a custom DatePicker listener
      datePicker.init(year, month, day,
        new DatePicker.OnDateChangedListener() {
          @Override
          public void onDateChanged(DatePicker view, int pYear, int pMonth,
                                    int pDay) {
            Calendar newDate = Calendar.getInstance();
            newDate.set(pYear, pMonth, pDay);
            // Any chosen date before the reference calendar resets the picker to today's date and
            // reattaches this same listener, so an earlier day cannot be kept.
            if (calendar.after(newDate)) {
              view.init(year, month, day, this);
            }
          }
        });
    }

    // Times are picked on a 24-hour clock.
    timePicker.setIs24HourView(true);
  }
}
