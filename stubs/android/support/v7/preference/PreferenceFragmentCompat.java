/*
 * Stand-in for the support library's PreferenceFragmentCompat (preference-v7), which the Maven
 * registry does not serve: a support Fragment that shows each preference of a preference XML as
 * a switch bound to the default SharedPreferences under the preference's key.
 */
package android.support.v7.preference;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

public abstract class PreferenceFragmentCompat extends Fragment {
  // sorted, as obtainStyledAttributes wants them
  private static final int[] ATTRS = {
    android.R.attr.title, android.R.attr.key, android.R.attr.defaultValue };

  private LinearLayout list;

  public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    list = new LinearLayout(getContext());
    list.setOrientation(LinearLayout.VERTICAL);
    list.setBackgroundColor(Color.WHITE);
    list.setClickable(true);
    // rootKey is always null here, while the library passes the root key found in the fragment's
    // arguments.
    onCreatePreferences(savedInstanceState, null);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    return list;
  }

  /**
   * The key argument is ignored, and every element below the root becomes a Switch whatever its
   * type; the library builds each preference's own kind and can root the screen at a nested key.
   */
  public void setPreferencesFromResource(int preferencesResId, String key) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    XmlResourceParser parser = getResources().getXml(preferencesResId);
    try {
      for (int ev = parser.next(); ev != XmlResourceParser.END_DOCUMENT; ev = parser.next()) {
        if (ev != XmlResourceParser.START_TAG || parser.getDepth() == 1)
          continue;
        TypedArray a = getContext().obtainStyledAttributes(Xml.asAttributeSet(parser), ATTRS);
        final String prefKey = a.getString(1);
        Switch sw = new Switch(getContext());
        sw.setText(a.getString(0));
        sw.setChecked(prefs.getBoolean(prefKey, a.getBoolean(2, false)));
        sw.setPadding(32, 32, 32, 32);
        a.recycle();
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton button, boolean checked) {
            prefs.edit().putBoolean(prefKey, checked).apply();
          }
        });
        list.addView(sw);
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("bad preference XML", e);
    } finally {
      parser.close();
    }
  }
}
