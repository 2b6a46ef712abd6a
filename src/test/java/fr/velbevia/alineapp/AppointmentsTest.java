/*
 * Exercises the appointment list, reload, pull-to-refresh, the add picker and the long-press
 * delete against a fresh Backend. setUp signs up account 1 before Main launches. Rows are seeded
 * with POST /rdv for uid 1. Appointments share the Backend's id counter with accounts, so the
 * first appointment gets id 2. awaitRows waits until the refresh spinner stops and the adapter
 * holds the expected count. Each row reads "<date in words>\n<status>".
 */
package fr.velbevia.alineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

import fr.velbevia.aiveprofessionnels.R;
import fr.velbevia.alineapp.ui.AppointmentsFragment;
import fr.velbevia.alineapp.ui.LoginFragment;
import fr.velbevia.alineapp.web.RdvFragment;

/** The appointments list, adding and deleting, against the backend stand-in. */
public class AppointmentsTest extends AppTest {
  @Before
  public void setUp() throws Exception {
    // the host's clock reads the wall clock, as a device's does
    SystemClock.setCurrentTimeMillis(Calendar.getInstance().getTimeInMillis());
    startBackend();
    assertEquals(200, http("POST", "/signup", "mail=jean%40dupont.fr&pass=secret123"));
    launch();
  }

  @After
  public void tearDown() {
    backend.stop();
  }

  private static void addOnBackend(String datim) throws Exception {
    // The space becomes '+', which the Backend's URLDecoder turns back into a space. The Backend
    // only accepts a strict "yyyy-MM-dd HH:mm:ss" value.
    assertEquals(200, http("POST", "/rdv", "uid=1&datim=" + datim.replace(" ", "+")));
  }

  /** The agenda screen's menu entry, which asks to log in first. */
  private void loginFirstFromAgenda(int item, int toast) throws Exception {
    main.navigate(R.id.navrdv);
    idle();
    // With no id set, the menu item shows its toast and opens LoginFragment at once, so one idle
    // is enough.
    shadowOf(main).clickMenuItem(item);
    idle();
    assertEquals(str(toast), ShadowToast.getTextOfLatestToast());
    assertEquals(LoginFragment.class, screen().getClass());
    type(R.id.logemail, "jean@dupont.fr");
    type(R.id.logpassword, "secret123");
    view(R.id.logbtn).performClick();
    await(() -> ShadowToast.showedToast(str(R.string.toast_login)));
  }

  private ListView list() {
    return view(R.id.lsv);
  }

  private void awaitRows(final int count) throws Exception {
    // Checking the count alone could match the old rows while a refresh is still running.
    await(() -> !((SwipeRefreshLayout) view(R.id.swiperefresh)).isRefreshing() && list().getCount() == count);
  }

  private String row(int i) {
    return list().getAdapter().getItem(i).toString();
  }

  @Test
  public void listFromTheAgendaMenuAfterLoginReloadsAndGoesBackWhenEmpty() throws Exception {
    // After the login, the app goes on to fetch the list. With no rows it shows toast_nordv and
    // stays on LoginFragment rather than opening an empty list.
    loginFirstFromAgenda(R.id.menurdvls, R.string.toast_nouid_rdvls);
    await(() -> ShadowToast.showedToast(str(R.string.toast_nordv)));
    assertEquals(LoginFragment.class, screen().getClass());
    main.onBackPressed();
    idle();
    assertEquals(RdvFragment.class, screen().getClass());

    addOnBackend(day(0, "10:30:00"));
    shadowOf(main).clickMenuItem(R.id.menurdvls);
    idle();
    awaitRows(1);
    assertEquals("Aujourd'hui à 10h30\nEn attente", row(0));
    SpannableString first = (SpannableString) list().getAdapter().getItem(0);
    // A pending row is coloured by a ForegroundColorSpan of rdv_pending.
    assertEquals(ContextCompat.getColor(main, R.color.rdv_pending),
      first.getSpans(0, first.length(), ForegroundColorSpan.class)[0].getForegroundColor());

    addOnBackend(day(1, "09:05:00"));
    shadowOf(main).clickMenuItem(R.id.menureload);
    awaitRows(2);
    assertEquals("Demain à 09h05\nEn attente", row(1));

    addOnBackend(day(-1, "18:00:00"));
    // Reads SwipeRefreshLayout's private mListener field to fire the refresh as a swipe would.
    // This breaks if the support library renames that field.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.swiperefresh))).onRefresh();
    awaitRows(3);
    assertEquals("Hier à 18h00\nEn attente", row(2));

    // Back before the list comes: the stand-in's handler waits for its lock
    synchronized (backend) {
      shadowOf(main).clickMenuItem(R.id.menureload);
      main.onBackPressed();
      idle();
    }
    // Once the lock is released, the list arrives after the Back, and the screen must stay the
    // agenda page.
    Thread.sleep(500);
    idle();
    assertEquals(RdvFragment.class, screen().getClass());
  }

  @Test
  public void addFromTheMenuAfterLoginSendsThePickedDateAndTime() throws Exception {
    loginFirstFromAgenda(R.id.menurdvadd, R.string.toast_nouid_rdv);
    idle();
    // After the login, the app goes on to open the picker dialog tagged "rdvpicker".
    android.app.Dialog picker =
      ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("rdvpicker")).getDialog();
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(
      tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
    TimePicker time = (TimePicker) picker.findViewById(R.id.timepicker);
    time.setHour(14);
    time.setMinute(30);
    // OK sends tomorrow at 14:30:00 and dismisses the picker, as the null check below shows.
    picker.findViewById(R.id.ok).performClick();
    assertEquals(str(R.string.toast_rdv), awaitToast());
    assertNull(main.getSupportFragmentManager().findFragmentByTag("rdvpicker"));

    main.navigate(R.id.menurdvls);
    idle();
    awaitRows(1);
    assertEquals("Demain à 14h30\nEn attente", row(0));
  }

  @Test
  public void longPressDeletesTheRowHereAndOnTheBackend() throws Exception {
    // The two appointments get ids 2 and 3 and are listed in the order they were added, so day 3
    // is row 0.
    addOnBackend(day(3, "08:00:00"));
    addOnBackend(day(4, "08:00:00"));
    main.onLoginSuccess(1);
    main.navigate(R.id.menurdvls);
    idle();
    awaitRows(2);
    String second = row(1);
    // Long-pressing row 0 (id 2) and confirming deletes it. The reload that follows proves it is
    // gone on the Backend too.
    list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    awaitRows(1);
    assertEquals(second, row(0));
    shadowOf(main).clickMenuItem(R.id.menureload);
    awaitRows(1);
    assertEquals(second, row(0));

    // Deletes id 3 behind the app's back, so the app's own delete gets 404. The app shows
    // toast_err_rdv_del, keeps the row and stays on the list.
    assertEquals(200, http("DELETE", "/rdv?uid=1&rdvid=3", null));
    list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertEquals(str(R.string.toast_err_rdv_del), awaitToast());
    assertEquals(1, list().getCount());
    assertTrue(screen() instanceof AppointmentsFragment);
  }
}
