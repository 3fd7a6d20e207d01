/*
 * Looks up the fragment's list view, pagination label and previous and next page buttons in a
 * source view, stores each in the fragment's field, and makes the two buttons call the fragment's
 * previous-page and next-page methods through a debouncing click listener that drops rapid
 * repeated clicks; reset later clears the four fields.
 */
package ro.alvodor.catalogall.fragments.catalog;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import ro.alvodor.catalogall.R;

// Generated code from Butter Knife. Do not modify!
public class DataItemsListFragment$$ViewInjector implements Injector<DataItemsListFragment> {
  @Override public void inject(Finder finder, final DataItemsListFragment target, Object source) {
    View view;
    // findRequiredView fails, naming the given field in its message, when the id is missing from
    // the layout, so each of these four ids must exist.
    view = finder.findRequiredView(source, R.id.lvItems, "field 'dataItemsListView'");
    target.dataItemsListView = finder.castView(view, R.id.lvItems, "field 'dataItemsListView'");
    view = finder.findRequiredView(source, R.id.tvPaginationInfo, "field 'tvPaginationInfo'");
    target.tvPaginationInfo = finder.castView(view, R.id.tvPaginationInfo, "field 'tvPaginationInfo'");
    view = finder.findRequiredView(source, R.id.btnPrevPage, "field 'btnPrevPage' and method 'dataItemsPreviousPage'");
    target.btnPrevPage = finder.castView(view, R.id.btnPrevPage, "field 'btnPrevPage'");
    // The listener goes on the same view object just stored in btnPrevPage.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.dataItemsPreviousPage();
        }
      });
    view = finder.findRequiredView(source, R.id.btnNextPage, "field 'btnNextPage' and method 'dataItemsNextPage'");
    target.btnNextPage = finder.castView(view, R.id.btnNextPage, "field 'btnNextPage'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.dataItemsNextPage();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void reset(DataItemsListFragment target) {
    target.dataItemsListView = null;
    target.tvPaginationInfo = null;
    target.btnPrevPage = null;
    target.btnNextPage = null;
  }
}
