/*
 * Delivers a push message the way the system would and reads back the notifications it posts, then
 * checks that the settings switch stops them. deliver resolves the service that the manifest
 * registers for the messaging action. It checks that this service is NotifService, starts it with
 * the body as an extra, and returns every notification posted so far.
 */
package fr.velbevia.alineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import fr.velbevia.aiveprofessionnels.R;

/** Push messages delivered to NotifService, and the settings screen's switch. */
public class NotifTest extends AppTest {
  private List<Notification> deliver(String body) {
    Context app = RuntimeEnvironment.getApplication();
    Intent message = new Intent(FirebaseMessagingService.ACTION).setPackage(app.getPackageName());
    List<ResolveInfo> services = app.getPackageManager().queryIntentServices(message, 0);
    // Takes the first resolved service; the assertion fails the test if it is not NotifService.
    assertEquals(NotifService.class.getName(), services.get(0).serviceInfo.name);
    message.setClassName(app, services.get(0).serviceInfo.name)
      .putExtra(FirebaseMessagingService.EXTRA_BODY, body);
    // create() and then startCommand() is the order in which a service receives a started intent.
    Robolectric.buildService(NotifService.class, message).create().startCommand(0, 1);
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
      .getAllNotifications();
  }

  @Test
  public void aMessagePostsANotificationThatOpensMain() {
    List<Notification> posted = deliver("Nouvelle promotion !");
    assertEquals(1, posted.size());
    Notification n = posted.get(0);
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.appname),
      n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Nouvelle promotion !", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(Main.class.getName(),
      shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void theSettingsSwitchStopsNotifications() {
    launch();
    main.navigate(R.id.navsettings);
    idle();
    // The settings screen is built by the PreferenceFragmentCompat stub, whose root layout holds
    // one Switch per preference.
    Switch notif = (Switch) ((ViewGroup) screen().getView()).getChildAt(0);
    assertEquals(str(R.string.pref_notif), notif.getText().toString());
    assertTrue(notif.isChecked());
    notif.performClick();
    assertFalse(PreferenceManager.getDefaultSharedPreferences(main)
      .getBoolean(str(R.string.pref_key_notif), true));
    // Nothing was posted earlier in this test, so zero means the switched-off preference stopped
    // the notification.
    assertEquals(0, deliver("Nouvelle promotion !").size());
  }
}
