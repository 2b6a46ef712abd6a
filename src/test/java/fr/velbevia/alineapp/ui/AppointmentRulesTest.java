/*
 * Checks in one test how RdvDates turns "yyyy-MM-dd HH:mm:ss" strings into French words and
 * pickers into such strings, and how AppointmentsFragment.showAppointments builds rows and ids
 * from a JSON array. Dates from yesterday to tomorrow read as words; any other date is spelled out
 * with weekday, day, month and year. Any entry with a bad date, an unknown status or no object
 * shape becomes the same error row.
 */
package fr.velbevia.alineapp.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

import fr.velbevia.aiveprofessionnels.R;
import fr.velbevia.alineapp.AppTest;
import fr.velbevia.alineapp.date.RdvDates;

/** The rules the appointments list rests on: date words, picker strings and error rows. */
public class AppointmentRulesTest extends AppTest {
  @Test
  public void datesInWordsPickerStringsAndErrorRows() throws Exception {
    // The words Aujourd'hui, Demain and Hier are relative to now, so the host's clock must match
    // the wall clock that day() reads.
    SystemClock.setCurrentTimeMillis(Calendar.getInstance().getTimeInMillis());
    launch();
    assertEquals("Aujourd'hui à 00h00", RdvDates.formatRdvDate(main, day(0, "00:00:00")));
    assertEquals("Demain à 23h59", RdvDates.formatRdvDate(main, day(1, "23:59:00")));
    assertEquals("Hier à 00h01", RdvDates.formatRdvDate(main, day(-1, "00:01:00")));
    assertEquals("mar. 5 mars 2024 à 14h30", RdvDates.formatRdvDate(main, "2024-03-05 14:30:00"));

    DatePicker date = new DatePicker(main);
    date.updateDate(2024, Calendar.MARCH, 5);
    TimePicker time = new TimePicker(main);
    time.setHour(9);
    time.setMinute(7);
    String picked = RdvDates.formatPickerDateTime(date, time);
    // The picker string pads hours and minutes ("09:07") and always ends in ":00" seconds.
    assertEquals("2024-03-05 09:07:00", picked);
    assertEquals("mar. 5 mars 2024 à 09h07", RdvDates.formatRdvDate(main, picked));

    main.onLoginSuccess(1);
    main.navigate(R.id.menurdvls);
    idle();
    AppointmentsFragment list = (AppointmentsFragment) screen();
    list.showAppointments(new JSONArray("[{id: 1, datim: '2024-03-05 14:30:00', status: 'confirmed'},"
      + "{id: 2, datim: '2024-03-05 14:30:00', status: 'lost'}, {id: 3, datim: 'soon', status: 'pending'},"
      + "{datim: '2024-03-05 14:30:00', status: 'pending'}, 5, {id: 4, datim: '2024-03-06 08:00:00', status: 'canceled'}]"));
    String error = "???-??-?? ??:??\n" + str(R.string.rdv_err);
    assertEquals(Arrays.asList("mar. 5 mars 2024 à 14h30\nConfirmé", error, error, error, error, "mer. 6 mars 2024 à 08h00\nAnnulé"),
      Arrays.asList(list.adapter.getItem(0).toString(), list.adapter.getItem(1).toString(),
        list.adapter.getItem(2).toString(), list.adapter.getItem(3).toString(),
        list.adapter.getItem(4).toString(), list.adapter.getItem(5).toString()));
    // Ids stay aligned with rows: the error rows for entries 2 and 3 keep their ids, while the
    // entry with no id and the bare number give null.
    assertEquals(Arrays.asList(1, 2, 3, null, null, 4), list.appointmentIds);
  }
}
