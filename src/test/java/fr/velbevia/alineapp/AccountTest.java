/*
 * Drives login, signup, password reset and logout through Main against a fresh in-memory Backend,
 * which each test starts before launching and stops afterwards, so every test begins with no
 * accounts and ids counted from 1. Accounts are seeded with direct http() requests. The login and
 * signup helpers fill the form fields by id and click the button. awaitToast then runs the main
 * looper until a new toast appears, because the app's requests answer on other threads.
 */
package fr.velbevia.alineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import backend.Backend;

import fr.velbevia.aiveprofessionnels.R;

/** Log in, sign up, reset password and log out against the backend stand-in. */
public class AccountTest extends AppTest {
  @Before
  public void setUp() throws Exception {
    startBackend();
    launch();
  }

  @After
  public void tearDown() {
    // Stopping frees Backend.PORT, so the next test's startBackend can bind the same port again.
    backend.stop();
  }

  private boolean drawerShows(int id) {
    return ((NavigationView) view(R.id.naview)).getMenu().findItem(id).isVisible();
  }

  private AlertDialog dialog(String tag) {
    // DialogFragment.show commits its transaction later, so the looper must run first or
    // findFragmentByTag gives null.
    idle();
    return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
  }

  /**
   * Gives back the text of the first toast shown after the click, whatever the outcome.
   */
  private String login(String mail, String pass) throws Exception {
    type(R.id.logemail, mail);
    type(R.id.logpassword, pass);
    view(R.id.logbtn).performClick();
    return awaitToast();
  }

  private void signup(String mail, String pass) {
    type(R.id.signcomp, "Garage Dupont");
    type(R.id.signname, "Jean Dupont");
    type(R.id.signtel, "0611223344");
    type(R.id.signemail, mail);
    type(R.id.signpassword, pass);
    view(R.id.signbtn).performClick();
  }

  @Test
  public void loginKeepsTheIdAndSwitchesTheDrawer() throws Exception {
    // The first account of a fresh Backend gets id 1, which is why getUid() reads 1 below. A
    // signup without comp, name and tel is accepted.
    assertEquals(200, http("POST", "/signup", "mail=jean%40dupont.fr&pass=secret123"));
    main.navigate(R.id.navlogin);
    idle();
    // The Backend answers 400 to a wrong password, and the id stays at -1, the logged-out value.
    assertEquals(str(R.string.toast_err_login), login("jean@dupont.fr", "wrongpass"));
    assertEquals(-1, main.getUid());

    // The Backend compares mails with equalsIgnoreCase and does not trim them, so this login only
    // succeeds if the app strips the surrounding spaces before sending.
    assertEquals(str(R.string.toast_login), login(" jean@dupont.fr ", "secret123"));
    assertEquals(1, main.getUid());
    assertTrue(drawerShows(R.id.navlogout));
    assertFalse(drawerShows(R.id.navlogin));
    // A successful login starts Main again.
    assertEquals(Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

    main.navigate(R.id.navlogin);
    // Opening login while logged in shows toast_logged; it is read without waiting because no
    // request is involved.
    assertEquals(str(R.string.toast_logged), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void signupLogsInUnlessThePasswordIsShortOrTheMailTaken() throws Exception {
    main.navigate(R.id.navsignup);
    idle();
    // "1234567 " is 8 characters with its trailing space, yet it is refused, so the length check
    // counts the trimmed password. The toast comes at once, with no request.
    signup("marie@martin.fr", "1234567 ");
    assertEquals(str(R.string.toast_err_pass_tooshort), ShadowToast.getTextOfLatestToast());
    // Confirms no account with the trimmed password reached the Backend.
    assertEquals(400, http("POST", "/login", "mail=marie%40martin.fr&pass=1234567"));

    signup("marie@martin.fr", "12345678");
    assertEquals(str(R.string.toast_signup), awaitToast());
    assertEquals(1, main.getUid());
    assertTrue(drawerShows(R.id.navlogout));

    main.onLogout();
    main.navigate(R.id.navsignup);
    idle();
    // A second signup with a taken mail gets 409 from the Backend, and the app shows
    // toast_err_signup.
    signup("marie@martin.fr", "abcdefgh");
    assertEquals(str(R.string.toast_err_signup), awaitToast());
    assertEquals(-1, main.getUid());
  }

  @Test
  public void resetSendsANewPasswordToKnownMailsOnly() throws Exception {
    // %2B keeps the plus sign, which URLDecoder would otherwise turn into a space.
    assertEquals(200, http("POST", "/signup", "mail=a%2Bb%40c.fr&pass=oldpass12"));
    main.navigate(R.id.navlogin);
    idle();
    type(R.id.logemail, "a+b@c.fr");
    view(R.id.resetpass).performClick();
    AlertDialog reset = dialog("dialog");
    // The reset dialog's field sits in appcompat's custom frame, and it is prefilled from
    // logemail.
    EditText mail = (EditText) ((FrameLayout) reset.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
    assertEquals("a+b@c.fr", mail.getText().toString());
    reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertEquals(str(R.string.toast_resetpass), awaitToast());
    // The reset replaced the password with a random one, so the old password now gets 400.
    assertEquals(400, http("POST", "/login", "mail=a%2Bb%40c.fr&pass=oldpass12"));

    type(R.id.logemail, "nobody@c.fr");
    view(R.id.resetpass).performClick();
    dialog("dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // An unknown mail gets 404 from the Backend, and the app answers with toast_err_reset_signed.
    assertEquals(str(R.string.toast_err_reset_signed), awaitToast());
  }

  @Test
  public void logoutClearsTheIdOnYes() throws Exception {
    // Sets the id directly, without the Backend, so that logout has something to clear.
    main.onLoginSuccess(7);
    main.navigate(R.id.navlogout);
    dialog("logoutdialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertEquals(str(R.string.toast_logout), awaitToast());
    assertEquals(-1, main.getUid());
    assertTrue(drawerShows(R.id.navlogin));
    assertFalse(drawerShows(R.id.navlogout));
  }

  @Test
  public void aStoppedBackendOrAnAnswerWithNoIdGivesAnError() throws Exception {
    backend.stop();
    main.navigate(R.id.navlogin);
    idle();
    // With nothing listening on the port, the connection fails and the app shows toast_err_net.
    assertEquals(str(R.string.toast_err_net), login("jean@dupont.fr", "secret123"));

    // Binds the port freed above. It answers 200 with the body "OK" on every path, which the app
    // does not take as an id, so both login and signup give toast_err_srv.
    HttpServer noId = HttpServer.create(new InetSocketAddress("localhost", Backend.PORT), 0);
    noId.createContext("/", ex -> {
      ex.sendResponseHeaders(200, 2);
      ex.getResponseBody().write("OK".getBytes(StandardCharsets.UTF_8));
      ex.close();
    });
    noId.start();
    try {
      assertEquals(str(R.string.toast_err_srv), login("jean@dupont.fr", "secret123"));
      main.navigate(R.id.navsignup);
      idle();
      signup("jean@dupont.fr", "secret123");
      assertEquals(str(R.string.toast_err_srv), awaitToast());
      assertEquals(-1, main.getUid());
    } finally {
      // Runs even when an assertion fails, so the port is free for the next test.
      noId.stop(0);
    }
  }
}
