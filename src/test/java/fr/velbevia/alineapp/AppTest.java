package fr.velbevia.alineapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.Backend;

import fr.velbevia.aiveprofessionnels.R;

/** Launches Main as the host does, and waits for what the app does on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  protected Main main;
  protected Backend backend;

  /** Starts the backend stand-in afresh, where the app's db_* strings point. */
  protected void startBackend() throws IOException {
    backend = new Backend(Backend.PORT);
    backend.start();
  }

  /** A request of the test's own to the backend; gives the status back. */
  protected static int http(String method, String path, String form) throws IOException {
    // This goes to the backend directly, not through the app, to set up or check its state.
    HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + Backend.PORT + path).openConnection();
    c.setRequestMethod(method);
    // A null form sends no body, as for DELETE.
    if (form != null) {
      c.setDoOutput(true);
      try (OutputStream out = c.getOutputStream()) {
        out.write(form.getBytes(StandardCharsets.UTF_8));
      }
    }
    return c.getResponseCode();
  }

  protected Main launch() {
    // setup() runs the activity up to resumed and visible, so the first screen is showing on
    // return.
    main = Robolectric.buildActivity(Main.class).setup().get();
    return main;
  }

  protected Fragment screen() {
    return main.getSupportFragmentManager().findFragmentById(R.id.frame);
  }

  @SuppressWarnings("unchecked")
  protected <T extends View> T view(int id) {
    return (T) main.findViewById(id);
  }

  protected void type(int id, String text) {
    ((EditText) view(id)).setText(text);
  }

  protected void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper until cond holds; requests answer on other threads. */
  protected void await(Callable<Boolean> cond) throws Exception {
    // Gives up after 10 seconds; the 10 ms sleep lets the request threads answer between idles.
    for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(10)) {
      idle();
      if (cond.call())
        return;
      assertTrue("timed out", System.currentTimeMillis() < end);
    }
  }

  /** Waits for the next toast and gives its resource's text back. */
  protected String awaitToast() throws Exception {
    // Counting toasts, rather than comparing text, still sees a toast that repeats the previous
    // text.
    final int shown = ShadowToast.shownToastCount();
    await(() -> ShadowToast.shownToastCount() > shown);
    return ShadowToast.getTextOfLatestToast();
  }

  /** "yyyy-MM-dd HH:mm:ss" of today plus days, at the given time. */
  protected static String day(int days, String time) {
    Calendar c = Calendar.getInstance();
    c.add(Calendar.DAY_OF_MONTH, days);
    // Locale.US keeps the digits ASCII whatever the host's locale; Calendar.add carries a negative
    // or large days value across month and year ends.
    return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + " " + time;
  }

  protected String str(int id) {
    return main.getString(id);
  }

  /** The intent a chooser that the app started offers. */
  protected Intent chosen() {
    // Each call takes one started activity, so each call reads one chooser.
    Intent chooser = shadowOf(main).getNextStartedActivity();
    assertTrue(Intent.ACTION_CHOOSER.equals(chooser.getAction()));
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }
}
