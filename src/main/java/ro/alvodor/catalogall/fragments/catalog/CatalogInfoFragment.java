/*
 * Shows the name and description of the catalog the app currently has selected, with three buttons
 * that navigate to that catalog's data, its data-property configuration or its display-property
 * configuration. The fields are bound by ButterKnife in onCreateView, just before showCatalogInfo
 * fills the two labels, and are unbound in onDestroyView. The catalog is fetched from the
 * application-wide catalog database by its current id.
 */
package ro.alvodor.catalogall.fragments.catalog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.common.base.Optional;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.entities.Catalog;
import ro.alvodor.catalogall.business.propertyfield.CatalogStore;
import ro.alvodor.catalogall.components.TitledFragment;

public class CatalogInfoFragment extends TitledFragment {
  private static final String TAG = CatalogInfoFragment.class.getName();
  @InjectView(R.id.lblCatalogName)
  TextView lblCatalogName;
  @InjectView(R.id.lblCatalogDescription)
  TextView lblCatalogDescription;
  @InjectView(R.id.btnData)
  Button btnData;
  @InjectView(R.id.btnPropConfiguration)
  Button btnPropConfiguration;
  @InjectView(R.id.btnPropDisplay)
  Button btnPropDisplay;

  /**
   * The title is kept in the arguments bundle under "ARG_TITLE", so it survives when the system
   * re-creates the fragment.
   */
  public static CatalogInfoFragment newInstance(String title) {
    Bundle args = new Bundle();
    args.putString("ARG_TITLE", title);
    CatalogInfoFragment fragment = new CatalogInfoFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_catalog_info, container, false);
    // Injection must happen before showCatalogInfo, which writes to the injected labels and would
    // otherwise hit null fields.
    ButterKnife.inject(this, view);
    showCatalogInfo(view);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the bindings after the view is destroyed keeps the fragment, which may outlive its
    // view, from holding the old widgets.
    ButterKnife.reset(this);
  }

  /**
   * If no catalog id is current, the lookup throws, or no catalog matches, the labels keep the
   * layout's default text and the user sees no error; a failed lookup is only logged.
   */
  private void showCatalogInfo(View v) {
    Optional<String> catalogId = Application.catalogDatabase.currentCatalogId();
    if (catalogId.isPresent()) {
      CatalogStore catalogStore = (CatalogStore) Application.catalogDatabase.getReference("CATALOGS_REFERENCE");
      Catalog catalog = null;
      try {
        catalog = catalogStore.findByKey(catalogId.get());
      } catch (PersistenceException e) {
        Log.e(TAG, String.format("Cannot find catalog with name: %s. Reason: %s", catalogId.get(), e.getMessage()));
      }
      if (catalog != null) {
        // The label resource is a format string, and the catalog name fills its placeholder.
        lblCatalogName.setText(String.format(getString(R.string.label_catalog_name), catalog.getCatalogName()));
        lblCatalogDescription.setText(catalog.getCatalogDescription());
      }
    }
  }

  @OnClick(R.id.btnData)
  void btnData_onClick() {
    // Each button passes a fixed path string to the shared navigation controller, which chooses
    // the screen to open.
    Application.navigationController.navigateToPath("catalog_data");
  }

  @OnClick(R.id.btnPropConfiguration)
  void btnPropConfiguration_onClick() {
    Application.navigationController.navigateToPath("catalog_configuration/data_properties");
  }

  @OnClick(R.id.btnPropDisplay)
  void btnPropDisplay_onClick() {
    Application.navigationController.navigateToPath("catalog_configuration/display_properties");
  }
}
