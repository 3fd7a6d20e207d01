/*
 * A debug screen that lists every catalog in a spinner and, when its button is pressed, turns the
 * selected catalog into JSON in a text box. The export builds a CatalogDocument from the catalog
 * plus its lists of values, property fields, first data configuration and data items. Views are
 * bound once in onCreateView, while the catalog store and the spinner contents are refreshed in
 * every onResume, so the list reflects catalogs changed while the screen was away. A failed export
 * writes its error message into the same text box.
 */
package ro.alvodor.catalogall.fragments.debug;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.catalog.CatalogDocument;
import ro.alvodor.catalogall.business.entities.Catalog;
import ro.alvodor.catalogall.business.propertyfield.CatalogStore;
import ro.alvodor.catalogall.business.propertyfield.DataConfigStore;
import ro.alvodor.catalogall.business.propertyfield.DataItemDao;
import ro.alvodor.catalogall.business.propertyfield.ListOfValuesDao;
import ro.alvodor.catalogall.business.propertyfield.PropertyFieldDao;
import ro.alvodor.catalogall.components.DialogHelper;
import ro.alvodor.catalogall.components.TitledFragment;

public class CatalogExportFragment extends TitledFragment {
  private static final String TAG = CatalogExportFragment.class.getName();

  /**
   * Assigned in onResume, so it is null until the fragment first resumes; loadCatalogs depends on
   * it.
   */
  private CatalogStore catalogRepository;

  /**
   * This one list instance is reused across reloads, and each reload wraps it in a fresh adapter.
   */
  private List<Catalog> catalogs = new ArrayList<>();
  private Spinner catalogSpinner;
  private EditText jsonOutput;

  public static CatalogExportFragment newInstance(String title) {
    Bundle args = new Bundle();
    args.putString("ARG_TITLE", title);
    CatalogExportFragment fragment = new CatalogExportFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_debug_catalogs_export, container, false);
    bindViews(view);
    return view;
  }

  private void bindViews(View rootView) {
    catalogSpinner = (Spinner) rootView.findViewById(R.id.spCatalogs);
    jsonOutput = (EditText) rootView.findViewById(R.id.tbJsonExport);
    Button button = (Button) rootView.findViewById(R.id.btnExportToJson);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        exportCatalog(v);
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    catalogRepository = (CatalogStore) Application.catalogDatabase.getReference("CATALOGS_REFERENCE");
    loadCatalogs();
  }

  private void loadCatalogs() {
    // The list is cleared first so that repeated resumes do not add every catalog again. If
    // findAll throws, the list stays empty and an error dialog is shown.
    catalogs.clear();
    try {
      catalogs.addAll(catalogRepository.findAll());
      ArrayAdapter<Catalog> catalogSpinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, catalogs);
      catalogSpinner.setAdapter(catalogSpinnerAdapter);
    } catch (PersistenceException e) {
      Log.e(TAG, "Cannot load catalog: " + e.getLocalizedMessage(), e);
      DialogHelper.showErrorDialog(getActivity(), R.string.dialog_error_catalog_cannot_load);
    }
  }

  final void exportCatalog(View view) {
    try {
      // The spinner returns null when its adapter is empty, for example when no catalogs exist or
      // loading failed.
      Catalog selectedItem = (Catalog) catalogSpinner.getSelectedItem();
      // With no catalog listed there is nothing to export.
      if (selectedItem == null) {
        return;
      }

      // Each store is fetched by its reference key and cast to the expected type, so a key bound
      // to a different type fails here with a ClassCastException.
      PropertyFieldDao propertyFieldDao = (PropertyFieldDao) Application.catalogDatabase.getReference("PROPERTYFIELD_REFERENCE");
      DataConfigStore dataConfigStore = (DataConfigStore) Application.catalogDatabase.getReference("DATACONFIG_REFERENCE");
      DataItemDao dataItemDao = (DataItemDao) Application.catalogDatabase.getReference("DATAITEM_REFERENCE");
      ListOfValuesDao listOfValuesDao = (ListOfValuesDao) Application.catalogDatabase.getReference("LISTSOFVALUES_REFERENCE");
      CatalogDocument document = new CatalogDocument(selectedItem);
      // Lists of values are read from a fixed database name, while the other three parts use the
      // selected catalog's own database name.
      document.setListsOfValues(listOfValuesDao.findAll(Optional.of("ro_alvodor_catalogall")));
      document.setPropertyFields(propertyFieldDao.findAll(Optional.of(selectedItem.getDatabaseName())));
      // Only the first configuration record found is exported.
      document.setConfiguration(dataConfigStore.findFirst(Optional.of(selectedItem.getDatabaseName()), new String[0]));
      document.setData(dataItemDao.findAll(Optional.of(selectedItem.getDatabaseName())));

      // The whole document is serialised in one call, and any JSONException from it lands in the
      // catch below.
      jsonOutput.setText(document.toJson().toString());

    } catch (JSONException | PersistenceException e) {
      Log.e(TAG, "Cannot export catalog: " + e.getLocalizedMessage(), e);
      jsonOutput.setText(e.getMessage());
    }
  }
}
