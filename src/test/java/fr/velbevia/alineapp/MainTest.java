/*
 * Checks Main's screens and navigation with no Backend running: the first-run welcome, squares,
 * drawer and menu items, the back stack, sharing, web pages online and offline, and the contact
 * intents. screen() gives the fragment in R.id.frame, which is null on the home grid. drawer()
 * fires a drawer item as a tap would and then runs the looper. chosen() takes the next chooser the
 * app started and unwraps the intent it offers.
 */
package fr.velbevia.alineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import fr.velbevia.aiveprofessionnels.R;
import fr.velbevia.alineapp.ui.AppointmentsFragment;
import fr.velbevia.alineapp.ui.ContactFragment;
import fr.velbevia.alineapp.ui.LoginFragment;
import fr.velbevia.alineapp.ui.SettingsFragment;
import fr.velbevia.alineapp.ui.SignupFragment;
import fr.velbevia.alineapp.web.AboutFragment;
import fr.velbevia.alineapp.web.NewsFragment;
import fr.velbevia.alineapp.web.OfferFragment;
import fr.velbevia.alineapp.web.PromoFragment;
import fr.velbevia.alineapp.web.RdvFragment;
import fr.velbevia.alineapp.web.WebPageFragment;

public class MainTest extends AppTest {
  private Menu drawerMenu() {
    return ((NavigationView) view(R.id.naview)).getMenu();
  }

  private void drawer(int id) {
    // Runs the item's action as a tap would, so NavigationView's selection listener in Main
    // handles it.
    drawerMenu().performIdentifierAction(id, 0);
    idle();
  }

  /** The frames the host would draw: the drawer slides on each. */
  private void frames(DrawerLayout drawerLayout) {
    // Ten 100 ms steps give one second of looper time. Each computeScroll moves the drawer on, as
    // a drawn frame would, so the slide can finish.
    for (int i = 0; i < 10; i++) {
      shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
      drawerLayout.computeScroll();
    }
  }

  @Test
  public void startShowsHomeDrawerAndWelcomeOnFirstRunOnly() {
    launch();
    assertTrue(main.getSupportActionBar() != null && view(R.id.toolbar).isShown());
    // The grid holds six squares: the five screen squares below plus sq_share.
    assertEquals(6, ((GridLayout) view(R.id.homegrid)).getChildCount());
    assertTrue(drawerMenu().findItem(R.id.navlogin).isVisible());
    assertFalse(drawerMenu().findItem(R.id.navlogout).isVisible());
    DialogFragment welcome = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("welcomedialog");
    assertTrue(welcome.getDialog().isShowing());
    // The first launch subscribes to the messaging topic named by the appid string.
    assertTrue(FirebaseMessaging.getInstance().getTopics().contains(str(R.string.appid)));

    launch();
    // What the first launch recorded survives within the test, so a second launch shows no
    // welcome.
    assertNull(main.getSupportFragmentManager().findFragmentByTag("welcomedialog"));
  }

  @Test
  public void squaresDrawerAndMenuOpenTheirScreensAndBackGoesBack() {
    launch();
    int[] squares = {R.id.sq_offer, R.id.sq_promo, R.id.sq_contact, R.id.sq_news, R.id.sq_web};
    Class<?>[] squareScreens = {OfferFragment.class, PromoFragment.class, ContactFragment.class,
      NewsFragment.class, WebPageFragment.class};
    for (int i = 0; i < squares.length; i++) {
      view(squares[i]).performClick();
      idle();
      assertEquals(squareScreens[i], screen().getClass());
    }
    int[] items = {R.id.navnews, R.id.navweb, R.id.navoffer, R.id.navpromo, R.id.navabout,
      R.id.navrdv, R.id.navcontact, R.id.navlogin, R.id.navsignup, R.id.navsettings};
    Class<?>[] itemScreens = {NewsFragment.class, WebPageFragment.class, OfferFragment.class,
      PromoFragment.class, AboutFragment.class, RdvFragment.class, ContactFragment.class,
      LoginFragment.class, SignupFragment.class, SettingsFragment.class};
    for (int i = 0; i < items.length; i++) {
      drawer(items[i]);
      assertEquals(itemScreens[i], screen().getClass());
    }
    shadowOf(main).clickMenuItem(R.id.menuabout);
    idle();
    assertEquals(AboutFragment.class, screen().getClass());
    shadowOf(main).clickMenuItem(R.id.menusettings);
    idle();
    assertEquals(SettingsFragment.class, screen().getClass());

    DrawerLayout drawerLayout = view(R.id.drawer);
    shadowOf(main).clickMenuItem(android.R.id.home);
    frames(drawerLayout);
    // The home button opens the drawer instead of navigating.
    assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
    // With the drawer open, Back only closes it and leaves the screen as it is.
    main.onBackPressed();
    frames(drawerLayout);
    assertFalse(drawerLayout.isDrawerOpen(Gravity.START));
    assertEquals(SettingsFragment.class, screen().getClass());
    main.onBackPressed();
    idle();
    assertEquals(AboutFragment.class, screen().getClass());
    while (screen() != null) {
      main.onBackPressed();
      idle();
    }
    // From the home grid, with no fragment in the frame, one more Back finishes the activity.
    main.onBackPressed();
    assertTrue(main.isFinishing());
  }

  @Test
  public void shareOffersTheAppFromSquareDrawerAndMenu() {
    launch();
    view(R.id.sq_share).performClick();
    drawer(R.id.navshare);
    shadowOf(main).clickMenuItem(R.id.menushare);
    String app = str(R.string.appname);
    // Each of the three share entries started one chooser; getNextStartedActivity takes them in
    // the order they were started.
    for (int i = 0; i < 3; i++) {
      Intent send = chosen();
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals(main.getString(R.string.sharesubj, app), send.getStringExtra(Intent.EXTRA_SUBJECT));
      assertEquals(main.getString(R.string.sharetxt, app) + "\n" + str(R.string.appurl),
        send.getStringExtra(Intent.EXTRA_TEXT));
    }
  }

  @Test
  public void webPagesLoadWithTheirHeaderAndMenusUnlessOffline() {
    launch();
    int[] items = {R.id.navnews, R.id.navweb, R.id.navoffer, R.id.navpromo, R.id.navabout, R.id.navrdv};
    // The About URL is db_about_url with the app id as the key_appid query parameter.
    String[] urls = {str(R.string.newsurl), str(R.string.weburl), str(R.string.offerurl),
      str(R.string.promourl),
      str(R.string.db_about_url) + "?" + str(R.string.key_appid) + "=" + str(R.string.appid),
      str(R.string.agendaurl)};
    int[] colors = {R.color.news, R.color.web, R.color.offer, R.color.promo, R.color.about, R.color.rdv};
    int[] titles = {R.string.navnews, R.string.navweb, R.string.navoffer, R.string.navpromo,
      R.string.navabout, R.string.navrdv};
    // Only the About page runs without JavaScript.
    boolean[] javaScript = {true, true, true, true, false, true};
    // Only the offer and promo pages are checked for a PDF entry.
    String[] pdfs = {null, null, str(R.string.offerpdf), str(R.string.promopdf), null, null};
    for (int i = 0; i < items.length; i++) {
      drawer(items[i]);
      View page = screen().getView();
      WebView web = page.findViewById(R.id.webview);
      assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
      assertEquals(javaScript[i], web.getSettings().getJavaScriptEnabled());
      assertEquals(str(titles[i]), ((TextView) page.findViewById(R.id.webtitle)).getText().toString());
      assertEquals(ContextCompat.getColor(main, colors[i]),
        ((ColorDrawable) page.findViewById(R.id.webbg).getBackground()).getColor());
      shadowOf(main).clickMenuItem(R.id.menuopenweb);
      assertEquals(urls[i], chosen().getDataString());
      if (pdfs[i] != null) {
        shadowOf(main).clickMenuItem(R.id.menuopenpdf);
        assertEquals(pdfs[i], chosen().getDataString());
      }
    }

    ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, no web screen opens and toast_err_net is shown, so the screen stays
    // on RdvFragment, the last page opened above. The news square and the about menu are refused
    // in the same way.
    shadowOf(cm).setActiveNetworkInfo(null);
    for (int item : items) {
      drawer(item);
      assertEquals(str(R.string.toast_err_net), ShadowToast.getTextOfLatestToast());
      assertEquals(RdvFragment.class, screen().getClass());
    }
    view(R.id.sq_news).performClick();
    shadowOf(main).clickMenuItem(R.id.menuabout);
    idle();
    assertEquals(RdvFragment.class, screen().getClass());
  }

  @Test
  public void contactRowsOpenMapDiallerAndMail() {
    launch();
    view(R.id.sq_contact).performClick();
    idle();
    // Each contact row starts a chooser: the map URL is viewed, the phone URI is dialled and the
    // mail address is sent to.
    view(R.id.addrdiv).performClick();
    Intent map = chosen();
    assertEquals(Intent.ACTION_VIEW, map.getAction());
    assertEquals(str(R.string.mapurl), map.getDataString());
    view(R.id.teldiv).performClick();
    Intent tel = chosen();
    assertEquals(Intent.ACTION_DIAL, tel.getAction());
    assertEquals(str(R.string.teluri), tel.getDataString());
    view(R.id.emaildiv).performClick();
    Intent mail = chosen();
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals(str(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
  }
}
