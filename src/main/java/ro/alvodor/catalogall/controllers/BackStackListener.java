/*
 * Forwards every fragment back stack change from the platform FragmentManager to
 * NavigationController.onBackStackChanged, which updates the drawer indicator.
 */
package ro.alvodor.catalogall.controllers;

import android.app.FragmentManager;

class BackStackListener implements FragmentManager.OnBackStackChangedListener {

    final NavigationController controller;

    BackStackListener(final NavigationController controller) {
        this.controller = controller;
    }

    @Override
    public void onBackStackChanged() {
        controller.onBackStackChanged();
    }
}
