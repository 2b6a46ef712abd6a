/*
 * Shows the signed-in user's appointments as a list, loaded from the server as a JSON array each
 * time the fragment resumes, on a swipe-down and from the reload menu item. onCreateView creates
 * the adapter, the id list and the refresh layout that loadAppointments, showAppointments and
 * deleteAppointment all use, so it must run before any of them. appointmentIds and the adapter are
 * kept index-aligned: showAppointments fills both row by row, and a long press passes the row
 * position through confirmDelete to deleteAppointment. That method sends a DELETE for the id at
 * that position and, on success, removes the same position from both lists. Failures are reported
 * as toasts through the hosting MainHost.
 */
package fr.velbevia.alineapp.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fr.velbevia.aiveprofessionnels.R;
import fr.velbevia.alineapp.MainHost;
import fr.velbevia.alineapp.date.RdvDates;

public class AppointmentsFragment extends Fragment {
    /**
     * Ids of the listed appointments, one per adapter row at the same index; an entry is null when
     * that row's id could not be read.
     */
    List<Integer> appointmentIds;
    /**
     * One two-line styled row per appointment: the date, then the coloured status.
     */
    ArrayAdapter<SpannableString> adapter;

    /**
     * Read from the host in onCreateView and sent with every list and delete request.
     */
    int userId;
    /**
     * Its spinner is switched on when a request starts and switched off again in that request's
     * callbacks.
     */
    SwipeRefreshLayout refreshLayout;

    public AppointmentsFragment() { }

    /*
     * network requests handlers
     */

    void loadAppointments() {
        // make network request for list of appointments

        final MainHost host = (MainHost) getActivity();
        // The spinner stays on until one of the two callbacks below switches it off.
        refreshLayout.setRefreshing(true);

        // The result has the form base?appkey=appid&uidkey=userId; Locale.US makes %d print ASCII
        // digits whatever the device locale is.
        String url = String.format(Locale.US,  "%s?%s=%s&%s=%d", getString(R.string.db_rdv_url),
                getString(R.string.key_appid), getString(R.string.appid),
                getString(R.string.key_uid),   userId);

        JsonArrayRequest req = new JsonArrayRequest(url,
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray rdvs) {
                    // the user may have left this screen before the list came
                    if (!isAdded())
                        return;
                    // isNull(0) is true both for an empty array and for a first element that is
                    // JSON null, so either case counts as no appointments and leaves this screen.
                    if (rdvs.isNull(0)) {
                        host.showToast(R.string.toast_nordv);
                        host.popBackStack();
                    } else
                        showAppointments(rdvs);

                    // This runs in both branches, including after popBackStack, so the spinner
                    // never stays stuck on.
                    refreshLayout.setRefreshing(false);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    int msg;
                    // Network and timeout errors carry no HTTP response, so they are tested first;
                    // any other error that has a response is treated as a server error.
                    if (error instanceof NetworkError || error instanceof TimeoutError) {
                        msg = R.string.toast_err_net;

                    } else if (error.networkResponse != null) {
                        msg = R.string.toast_err_srv;

                    } else
                        msg = R.string.toast_err_unknown;

                    refreshLayout.setRefreshing(false);
                    host.showToast(msg);
                }
            }
        );
        // A new request queue is created for each load.
        Volley.newRequestQueue(getActivity()).add(req);
    }

    /*
     * menu
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // add new appointment button
        inflater.inflate(R.menu.rdvadd, menu);
        // reload appointments list
        inflater.inflate(R.menu.reload, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MainHost host = (MainHost) getActivity();

        // Handled items return true so the event stops here; any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.menurdvadd:
                host.navigate(R.id.menurdvadd);
                return true;
            case R.id.menureload:
                loadAppointments();
                return true;
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    /*
     * UI stuff
     */

    void confirmDelete(final int position) {
        // showing confirmation dialog

        android.support.v7.app.AlertDialog.Builder confirm = new android.support.v7.app.AlertDialog.Builder(getContext());
        confirm.setMessage(getString(R.string.lab_rdv_del));
        // The row position is captured when the dialog opens and is deleted only if the user
        // confirms.
        confirm.setPositiveButton(getString(R.string.lab_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAppointment(position);
            }
        });
        // The negative button does nothing beyond closing the dialog.
        confirm.setNegativeButton(getString(R.string.lab_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        confirm.show();
    }

    /**
     * position must be a valid index into appointmentIds; it is the same index the adapter uses
     * for the row.
     */
    void deleteAppointment(final int position) {
        // delete an appointment

        Integer rid = appointmentIds.get(position);

        // Same base as the list request, with the appointment id added before the user id, e.g.
        // base?appkey=appid&rdvkey=rid&uidkey=userId.
        String url = String.format(Locale.US,  "%s?%s=%s&%s=%d&%s=%d", getString(R.string.db_rdv_url),
                getString(R.string.key_appid), getString(R.string.appid),
                getString(R.string.key_rdvid), rid,
                getString(R.string.key_uid),   userId);

        final MainHost host = (MainHost) getActivity();

        refreshLayout.setRefreshing(true);

        // Any successful response counts as deleted, and its body is ignored.
        StringRequest req = new StringRequest(Request.Method.DELETE, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String msg) {
                    // array indexes are up to date with their visual counterparts
                    appointmentIds.remove(position);
                    // The same position is removed from both the ids and the adapter, so the two
                    // lists stay aligned for later long presses.
                    adapter.remove(adapter.getItem(position));
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    int msg;
                    if (error instanceof NetworkError || error instanceof TimeoutError) {
                        msg = R.string.toast_err_net;

                    } else if (error.networkResponse != null) {
                        // A 404 gets its own deletion message; every other status code gets the
                        // generic server error.
                        int code = error.networkResponse.statusCode;
                        switch (code) {
                            case 404: msg = R.string.toast_err_rdv_del; break;
                            default:  msg = R.string.toast_err_srv;
                        }

                    } else
                        msg = R.string.toast_err_unknown;

                    refreshLayout.setRefreshing(false);
                    host.showToast(msg);
                }
            }
        );
        Volley.newRequestQueue(getActivity()).add(req);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // build the page with the user id and the appointments list
        View page = inflater.inflate(R.layout.rdvls, container, false);

        // The host supplies the user id that every request below sends.
        userId = ((MainHost) getActivity()).getUid();
        // The capacity of 7 is only an initial size; both lists grow as needed.
        appointmentIds = new ArrayList<>(7);

        ArrayList<SpannableString> items = new ArrayList<>(7);
        // Each row is inflated from rdvlsitem, and its text goes into the rdvlstxt view inside it.
        adapter = new ArrayAdapter<>(getActivity(), R.layout.rdvlsitem, R.id.rdvlstxt, items);
        ListView lsv = page.findViewById(R.id.lsv);
        lsv.setAdapter(adapter);

        // Returning true consumes the long press, so no ordinary click follows it.
        lsv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                confirmDelete(position);
                return true;
            }
        });

        refreshLayout = page.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAppointments();
            }
        });

        // Without this call, onCreateOptionsMenu is never called and the add and reload items do
        // not appear.
        setHasOptionsMenu(true);

        return page;
    }

    /**
     * Rebuilds both lists from scratch; each JSON element gives exactly one row, even when it is
     * malformed, so row positions match the array indexes.
     */
    void showAppointments(JSONArray rdvs) {
        // parse and show appointments list

        final int count = rdvs.length();
        adapter.clear();
        appointmentIds.clear();

        for (int i = 0; i < count; ++i) {
            String dstr, statstr;
            SpannableString row;
            int col;

            try {
                JSONObject rdv = rdvs.getJSONObject(i);

                // The id is read first, so if a later field fails, the id is already stored and
                // the catch below does not add a null for it.
                appointmentIds.add(rdv.getInt("id"));

                // A date that cannot be read throws ParseException and ends in the catch below,
                // like a JSON error.
                dstr = RdvDates.formatRdvDate(getContext(), rdv.getString("datim"));

                // Each of the four known statuses maps to its own label and colour resource.
                switch (rdv.getString("status")) {
                    case "pending":
                        statstr = getString(R.string.rdv_pending);
                        col = ContextCompat.getColor(getContext(), R.color.rdv_pending);
                        break;
                    case "completed":
                        statstr = getString(R.string.rdv_completed);
                        col = ContextCompat.getColor(getContext(), R.color.rdv_completed);
                        break;
                    case "confirmed":
                        statstr = getString(R.string.rdv_confirmed);
                        col = ContextCompat.getColor(getContext(), R.color.rdv_confirmed);
                        break;
                    case "canceled":
                        statstr = getString(R.string.rdv_canceled);
                        col = ContextCompat.getColor(getContext(), R.color.rdv_canceled);
                        break;
                    default:
                        // an unknown status is shown as an error row
                        throw new JSONException("unknown status");
                }

            } catch (JSONException | ParseException e) {
                // populate by a placeholder in case of a missing or invalid field in received JSON
                dstr = "???-??-?? ??:??";
                // a row whose id could not be read keeps its place in the ids, with none
                if (appointmentIds.size() == i)
                    appointmentIds.add(null);
                // Error rows get the placeholder date, an error label and an error colour.
                statstr = getString(R.string.rdv_err);
                col = ContextCompat.getColor(getContext(), R.color.rdv_err);
            }

            // make two lines text by concatenating strings with a newline, then style date with regular color and status with its corresponding color and alignment
            row = new SpannableString(dstr + "\n" + statstr);
            // The span starts at the newline and ends at the end of the text. For example, a
            // 16-character date and a 7-character status give the span 16..24, so only the status
            // line is coloured and the date keeps the default colour.
            row.setSpan(new ForegroundColorSpan(col), dstr.length(), dstr.length() + statstr.length() + 1, 0);
            // The same range is aligned to the opposite edge, which sets the status line apart
            // from the date above it.
            row.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), dstr.length(), dstr.length() + statstr.length() + 1, 0);

            adapter.add(row);
        }
    }

    @Override
    public void onResume() {
        // Called on first display as well as on every return to this screen, so no separate
        // initial load is needed.
        super.onResume();
        // reload appointments
        loadAppointments();
    }
}
