/*
 * Binds the five view fields of CatalogInfoFragment to views found by id in a given source, and
 * wires three of them as buttons to the fragment's click methods. ButterKnife.inject in the
 * fragment's onCreateView runs inject for each new view hierarchy. ButterKnife.reset in
 * onDestroyView runs reset, so the fragment stops referring to views that have been torn down.
 */
package ro.alvodor.catalogall.fragments.catalog;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import ro.alvodor.catalogall.R;

// Generated code from Butter Knife. Do not modify!
public class CatalogInfoFragment$$ViewInjector implements Injector<CatalogInfoFragment> {
  @Override public void inject(Finder finder, final CatalogInfoFragment target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the source, so
    // a layout missing any of these ids fails here rather than leaving a null field.
    view = finder.findRequiredView(source, R.id.lblCatalogName, "field 'lblCatalogName'");
    target.lblCatalogName = finder.castView(view, R.id.lblCatalogName, "field 'lblCatalogName'");
    view = finder.findRequiredView(source, R.id.lblCatalogDescription, "field 'lblCatalogDescription'");
    target.lblCatalogDescription = finder.castView(view, R.id.lblCatalogDescription, "field 'lblCatalogDescription'");
    view = finder.findRequiredView(source, R.id.btnData, "field 'btnData' and method 'btnData_onClick'");
    target.btnData = finder.castView(view, R.id.btnData, "field 'btnData'");
    // A debouncing listener ignores repeated clicks that arrive before the previous one has been
    // handled, so a quick double tap triggers a single navigation.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.btnData_onClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnPropConfiguration, "field 'btnPropConfiguration' and method 'btnPropConfiguration_onClick'");
    target.btnPropConfiguration = finder.castView(view, R.id.btnPropConfiguration, "field 'btnPropConfiguration'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.btnPropConfiguration_onClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnPropDisplay, "field 'btnPropDisplay' and method 'btnPropDisplay_onClick'");
    target.btnPropDisplay = finder.castView(view, R.id.btnPropDisplay, "field 'btnPropDisplay'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.btnPropDisplay_onClick();
        }
      });
  }

  /**
   * Only the fields are cleared; the listeners stay attached to the old views.
   */
  @Override public void reset(CatalogInfoFragment target) {
    target.lblCatalogName = null;
    target.lblCatalogDescription = null;
    target.btnData = null;
    target.btnPropConfiguration = null;
    target.btnPropDisplay = null;
  }
}
