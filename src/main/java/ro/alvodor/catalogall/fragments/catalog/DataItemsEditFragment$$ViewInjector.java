/*
 * Looks up the content area and the add-field button in the fragment's inflated view and stores
 * them on the fragment; clicks on the button go through a debouncing listener to addPropertyField.
 * reset clears both references, so they are only valid between inject and reset.
 */
package ro.alvodor.catalogall.fragments.catalog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ro.alvodor.catalogall.R;

public class DataItemsEditFragment$$ViewInjector implements ButterKnife.Injector<DataItemsEditFragment> {
  @Override
  public void inject(ButterKnife.Finder finder, final DataItemsEditFragment target, Object source) {
    target.areaContent = (LinearLayout) finder.castView(finder.findRequiredView(source, R.id.areaContent, "field 'areaContent'"), R.id.areaContent, "field 'areaContent'");
    // One lookup serves both the field assignment and the click binding, so the listener lands on
    // the same view.
    View view = finder.findRequiredView(source, R.id.btnAddPropertyField, "field 'btnAddPropertyField' and method 'addPropertyField'");
    target.btnAddPropertyField = (Button) finder.castView(view, R.id.btnAddPropertyField, "field 'btnAddPropertyField'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.addPropertyField();
        }
      });
  }

  @Override
  public void reset(DataItemsEditFragment target) {
    // The fragment calls this from onDestroyView.
    target.areaContent = null;
    target.btnAddPropertyField = null;
  }
}
