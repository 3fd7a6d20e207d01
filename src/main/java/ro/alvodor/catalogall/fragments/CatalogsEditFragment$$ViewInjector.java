/*
 * Binds and clears the five view fields of a CatalogsEditFragment. inject looks up each view by id
 * in the given source through the finder and casts it to the field's type, and reset sets the same
 * fields back to null.
 */
package ro.alvodor.catalogall.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import ro.alvodor.catalogall.R;

/**
 * Code for injecting a {@link CatalogsEditFragment} instance.
 */
public class CatalogsEditFragment$$ViewInjector implements Injector<CatalogsEditFragment> {

  /**
   * Reached through ButterKnife.reset in the fragment's onDestroyView, so the fields stop
   * referring to a destroyed view hierarchy.
   */
  @Override public void reset(CatalogsEditFragment target) {
    target.txtName = null;
    target.txtItemName = null;
    target.txtDescription = null;
    target.lblCatalogTemplates = null;
    target.spCatalogTemplates = null;
  }

  @Override public void inject(Finder finder, CatalogsEditFragment target, Object source) {
    View view;
    // Each required lookup and cast carries the field description, so a missing id or a wrong view
    // type in the layout is reported with the field's name.
    view = finder.findRequiredView(source, R.id.txtName, "field 'txtName'");
    target.txtName = finder.castView(view, R.id.txtName, "field 'txtName'");
    view = finder.findRequiredView(source, R.id.txtItemName, "field 'txtItemName'");
    target.txtItemName = finder.castView(view, R.id.txtItemName, "field 'txtItemName'");
    view = finder.findRequiredView(source, R.id.txtDescription, "field 'txtDescription'");
    target.txtDescription = finder.castView(view, R.id.txtDescription, "field 'txtDescription'");
    view = finder.findRequiredView(source, R.id.lblCatalogTemplates, "field 'lblCatalogTemplates'");
    target.lblCatalogTemplates = finder.castView(view, R.id.lblCatalogTemplates, "field 'lblCatalogTemplates'");
    view = finder.findRequiredView(source, R.id.spCatalogTemplates, "field 'spCatalogTemplates'");
    target.spCatalogTemplates = finder.castView(view, R.id.spCatalogTemplates, "field 'spCatalogTemplates'");
  }
}
