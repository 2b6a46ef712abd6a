/*
 * Callbacks the host activity offers fragments and dialogs for navigation, login state, messages
 * and progress.
 */
package fr.velbevia.alineapp;

public interface MainHost {
  void navigate(int id);

  void onLoginSuccess(int userId);

  void onLogout();

  void showToast(int msg);

  void popBackStack();

  void hideKeyboard();

  int getUid();

  void showProgress();

  void hideProgress();
}
