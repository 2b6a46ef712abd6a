/*
 * Main is the app's single activity. It wires the toolbar, the navigation drawer and six home
 * tiles so that every choice goes through navigate. navigate checks network and login state, then
 * shows a dialog, the share chooser, or a fragment in the frame container with a back-stack entry.
 * Login state is a user id kept in this activity's private preferences: getUid, saveUid and
 * clearUid read and write it, and updateMenu mirrors it in the drawer. A protected choice made
 * while logged out is parked in pendingItem, the login screen opens, and onLoginSuccess replays
 * the choice. Fragments and dialogs call back through MainHost.
 */
package fr.velbevia.alineapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import fr.velbevia.aiveprofessionnels.R;
import fr.velbevia.alineapp.dialog.LogoutDialog;
import fr.velbevia.alineapp.dialog.RdvPickerDialog;
import fr.velbevia.alineapp.dialog.WelcomeDialog;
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

public class Main extends AppCompatActivity
  implements MainHost {

  /**
   * Made visible by showProgress and hidden by hideProgress, which the dialogs call around their
   * network requests.
   */
  private ProgressBar progressBar;

  private FragmentManager fragmentManager;
  /**
   * Menu id to replay once login succeeds, or null when none is waiting; navigate clears it on
   * entry, so it survives only one redirect to login.
   */
  private Integer pendingItem;

  DrawerLayout drawerLayout;
  private NavigationView navView;
  GridLayout homeGrid;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);

    fragmentManager = getSupportFragmentManager();

    // register the app id with Firebase messaging
    FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.appid));

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

    drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
    ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
      this, drawerLayout, toolbar, R.string.draweropen, R.string.drawerclose);
    setSupportActionBar(toolbar);
    drawerLayout.addDrawerListener(drawerToggle);
    // syncState runs after the listener is registered so the toggle icon matches the drawer's
    // current open or closed state.
    drawerToggle.syncState();

    homeGrid = (GridLayout) findViewById(R.id.homegrid);
    progressBar = (ProgressBar) findViewById(R.id.progress);
    navView = (NavigationView) findViewById(R.id.naview);
    navView.setNavigationItemSelectedListener(
      new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
          // The drawer closes before navigating so the new screen is not left behind it.
          drawerLayout.closeDrawer(GravityCompat.START);
          navigate(item.getItemId());
          return true;
        }
      });

    // create central home screen
    findViewById(R.id.sq_offer).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        navigate(R.id.navoffer);
      }
    });
    findViewById(R.id.sq_promo).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        navigate(R.id.navpromo);
      }
    });
    findViewById(R.id.sq_contact).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        navigate(R.id.navcontact);
      }
    });
    findViewById(R.id.sq_news).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        navigate(R.id.navnews);
      }
    });
    findViewById(R.id.sq_web).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        navigate(R.id.navweb);
      }
    });
    findViewById(R.id.sq_share).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        navigate(R.id.navshare);
      }
    });

    // Sets login/logout visibility from the stored uid before the user can open the drawer.
    updateMenu();
    // isFirstRun is evaluated first and stores its flag even when the welcome text is empty, so
    // the dialog can only ever appear on the very first launch.
    if (isFirstRun() && !"".equals(getString(R.string.welcometxt)))
      (new WelcomeDialog()).show(fragmentManager, "welcomedialog");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = true;
    switch (item.getItemId()) {
      // The toolbar home button opens the drawer; the three overflow items share navigate's
      // routing, and any other item falls to the default handling.
      case android.R.id.home:
        drawerLayout.openDrawer(GravityCompat.START);
        break;

      case R.id.menuabout:
      case R.id.menushare:
      case R.id.menusettings:
        navigate(item.getItemId());
        break;

      default:
        ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu, menu);
    return true;
  }

  @Override
  public void onBackPressed() {
    // Back closes an open drawer first, then pops one fragment, and leaves the activity only when
    // the back stack is empty.
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else if (fragmentManager.getBackStackEntryCount() != 0) {
      // go back through the fragment back stack first
      popBackStack();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Runs four passes over the id. First, web-backed screens need a network. Second, login and
   * signup refuse when already logged in. Third, appointment items redirect to login when logged
   * out. The last pass performs the action. Example: menurdvls while online but logged out shows a
   * toast, stores menurdvls in pendingItem and opens LoginFragment; after login, onLoginSuccess
   * calls navigate(menurdvls), which now opens AppointmentsFragment.
   */
  @Override
  public void navigate(int id) {
    // Reset here so that a redirect parked by an earlier call is not replayed after an unrelated
    // login.
    pendingItem = null;
    switch (id) {
      case R.id.navnews:
      case R.id.navweb:
      case R.id.navoffer:
      case R.id.navpromo:
      case R.id.navabout:
      case R.id.menuabout:
      case R.id.navrdv:
      case R.id.menurdvls:
        if (!isOnline()) {
          showToast(R.string.toast_err_net);
          return;
        }
    }
    switch (id) {
      case R.id.navlogin:
        if (isLoggedIn()) {
          showToast(R.string.toast_logged);
          return;
        }
        break; // else, continue;

      case R.id.navsignup:
        if (isLoggedIn()) {
          showToast(R.string.toast_signed);
          return;
        }
        break; // else, continue
    }
    switch (id) {
      case R.id.menurdvadd:
        if (!isLoggedIn()) {
          showToast(R.string.toast_nouid_rdv);
          // The original target is kept before id is swapped, so the last switch opens the login
          // screen and login can come back to this item.
          pendingItem = id;
          id = R.id.navlogin;
        }
        break;

      case R.id.menurdvls:
        if (!isLoggedIn()) {
          showToast(R.string.toast_nouid_rdvls);
          pendingItem = id;
          id = R.id.navlogin;
        }
    }
    switch (id) {
      case R.id.navshare:
      case R.id.menushare:
        startActivity(createShareIntent());
        break;

      case R.id.navlogout:
        (new LogoutDialog()).show(fragmentManager, "logoutdialog");
        break;

      case R.id.menurdvadd:
        (new RdvPickerDialog()).show(fragmentManager, "rdvpicker");
        break;

      // Every other id becomes a new fragment; addToBackStack lets onBackPressed return to the
      // previous screen.
      default:
        fragmentManager.beginTransaction()
          .replace(R.id.frame, createFragment(id))
          .addToBackStack(null)
          .commit();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Recomputed on every resume so the grid follows the current orientation.
    updateGridHeight();
  }

  private void updateGridHeight() {
    // post defers the work until after layout, when getWidth returns the real width rather than 0.
    homeGrid.post(new Runnable() {
      @Override
      public void run() { // change height to keep a square grid
        final int rows, columns;
        if (getResources().getConfiguration().orientation
          == Configuration.ORIENTATION_LANDSCAPE) {
          columns = 3;
          rows = 2;
        } else {
          columns = 2;
          rows = 3;
        }
        ViewGroup.LayoutParams layout = homeGrid.getLayoutParams();
        // The height is rows times one column's width, so cells stay square. Integer division
        // drops the remainder: a portrait width of 1081 gives 1081/2 = 540, so the height is 3 *
        // 540 = 1620.
        layout.height = rows * (homeGrid.getWidth() / columns);
        homeGrid.setLayoutParams(layout);
      }
    });
  }

  private Intent createShareIntent() {
    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    sharingIntent.setType("text/plain");

    // The app name fills both the subject and text templates; the text is followed by a newline
    // and the app URL.
    sharingIntent.putExtra(
      Intent.EXTRA_SUBJECT, getString(R.string.sharesubj,
        getString(R.string.appname)));
    sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharetxt,
      getString(R.string.appname)) + "\n" + getString(R.string.appurl));

    // The chooser lets the user pick the receiving app, under the share menu title.
    return Intent.createChooser(
      sharingIntent, getString(R.string.menu_share));
  }

  /**
   * This method has a side effect. The first call ever stores true under RanBefore, so it returns
   * true only then, and false on every later call until the app's data is cleared.
   */
  private boolean isFirstRun() {
    final String key = "RanBefore";
    SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
    boolean ranBefore = p.getBoolean(key, false);
    if (!ranBefore) {
      SharedPreferences.Editor e = p.edit();
      e.putBoolean(key, true);
      e.apply();
    }
    return !ranBefore;
  }

  /**
   * Maps a drawer or overflow id to a new fragment instance; drawer and overflow ids for the same
   * screen (settings, about) share a case.
   */
  private static Fragment createFragment(int id) {
    Fragment frg = null;
    switch (id) {
      case R.id.navlogin:
        frg = new LoginFragment();
        break;

      case R.id.navsignup:
        frg = new SignupFragment();
        break;

      case R.id.navsettings:
      case R.id.menusettings:
        frg = new SettingsFragment();
        break;

      case R.id.navabout:
      case R.id.menuabout:
        frg = new AboutFragment();
        break;

      case R.id.navnews:
        frg = new NewsFragment();
        break;

      case R.id.navcontact:
        frg = new ContactFragment();
        break;

      case R.id.navweb:
        frg = new WebPageFragment();
        break;

      case R.id.navpromo:
        frg = new PromoFragment();
        break;

      case R.id.navoffer:
        frg = new OfferFragment();
        break;

      case R.id.navrdv:
        frg = new RdvFragment();
        break;

      case R.id.menurdvls:
        frg = new AppointmentsFragment();
    }
    return frg;
  }

  private boolean isOnline() {
    ConnectivityManager cm =
      (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    // Online means the system reports an active network.
    return cm.getActiveNetworkInfo() != null;
  }

  /**
   * The uid is stored and the drawer refreshed before anything else. With nothing pending, a fresh
   * Main is started; otherwise the parked item is opened through navigate.
   */
  @Override
  public void onLoginSuccess(int userId) {
    hideKeyboard();
    saveUid(userId);
    updateMenu();
    if (pendingItem == null)
      startActivity(new Intent(this, Main.class));
    else
      navigate(pendingItem);
  }

  @Override
  public void onLogout() {
    clearUid();
    updateMenu();
    showToast(R.string.toast_logout);
  }

  /**
   * getUid returns -1 when no uid is stored, and only positive ids count as logged in, so a stored
   * 0 also reads as logged out.
   */
  private boolean isLoggedIn() { // check if user is logged or signed in
    return getUid() > 0;
  }

  /**
   * Uses the same activity-private preferences and key as getUid and clearUid. apply writes to
   * disk later, but the in-memory value changes at once, so updateMenu called right after sees it.
   */
  private void saveUid(int uid) {
    SharedPreferences.Editor e = getPreferences(Context.MODE_PRIVATE).edit();
    e.putInt(getString(R.string.pref_key_uid), uid);
    e.apply();
  }

  private void clearUid() {
    SharedPreferences.Editor e = getPreferences(Context.MODE_PRIVATE).edit();
    e.remove(getString(R.string.pref_key_uid));
    e.apply();
    updateMenu();
  }

  /**
   * The login and logout items are always opposite, both driven by isLoggedIn.
   */
  private void updateMenu() {
    navView.getMenu().findItem(R.id.navlogin).setVisible(!isLoggedIn());
    navView.getMenu().findItem(R.id.navlogout).setVisible(isLoggedIn());
  }

  @Override
  public void showToast(int msg) {
    Toast.makeText(this, getString(msg), Toast.LENGTH_LONG).show();
  }

  @Override
  public void popBackStack() {
    fragmentManager.popBackStack();
  }

  @Override
  public void hideKeyboard() {
    InputMethodManager imm =
      (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    View view = getCurrentFocus();
    // With no focused view, a new View stands in so there is still a view to take a window token
    // from.
    if (view == null)
      view = new View(this);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  @Override
  public int getUid() {
    return getPreferences(Context.MODE_PRIVATE).getInt(
      getString(R.string.pref_key_uid), -1);
  }

  @Override
  public void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideProgress() {
    progressBar.setVisibility(View.GONE);
  }
}
