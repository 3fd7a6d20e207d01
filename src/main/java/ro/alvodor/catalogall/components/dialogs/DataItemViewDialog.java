/*
 * Shows one data item read-only in a full-screen dialog, with buttons to open it in the editor or
 * to close. The item id travels in the arguments bundle; onCreateView inflates the layout and
 * wires both buttons, and onResume looks the item up, sets the title and starts an asynchronous
 * form load into the inflated view. Because loading reads the inflater and view saved by
 * onCreateView, it has to run after it, which the lifecycle guarantees for onResume. Editing
 * replaces the dialog with an edit fragment through the app's navigation controller and then
 * dismisses it.
 */
package ro.alvodor.catalogall.components.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import butterknife.ButterKnife;

import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;

import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.business.propertyfield.DataItemDao;
import ro.alvodor.catalogall.business.entities.DataItem;
import ro.alvodor.catalogall.components.contentLoading.ContentLoadingTask;
import ro.alvodor.catalogall.fragments.catalog.DataItemsEditFragment;
import ro.alvodor.catalogall.loaders.PropertyFormLoader;

public class DataItemViewDialog extends DialogFragment {

    private final static String TAG = DataItemViewDialog.class.getName();

    // PROPERTIES
    // -------------------------------------------------------------------------

    // dataItem
    private DataItem dataItem;

    // helpers
    private LayoutInflater inflater;
    /**
     * Kept after onCreateView so loadContent can find the content, progress and empty-state areas
     * later.
     */
    private View view;

    // INIT METHODS
    // -------------------------------------------------------------------------

    public static DataItemViewDialog newInstance(String id) {
        // define args
        Bundle args = new Bundle();
        // Read back in loadDataItem; the arguments bundle is restored when the system recreates
        // the fragment, so the id survives that.
        args.putString("ARG_DATA_ITEM_ID", id);

        // create instance
        DataItemViewDialog instance = new DataItemViewDialog();
        instance.setArguments(args);

        // return
        return instance;
    }

    // LIFE CYCLE
    // -------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // set helpers
        this.inflater = inflater;

        // set layout
        this.view = inflater.inflate(R.layout.dialog_dataitem_view_01, container, false);

        // bind behaviour
        Button btn = ButterKnife.findById(this.view, R.id.btnEdit);
        // Edit calls openEditor, which shows the editor and then dismisses this dialog.
        btn.setOnClickListener(new EditClickListener(this));

        btn = ButterKnife.findById(this.view, R.id.btnClose);
        // Close calls dismissDialog directly.
        btn.setOnClickListener(new DismissClickListener(this));

        // return
        return this.view;
    }

    /**
     * The window size can only be set once the dialog exists, so it is done here. Loading runs on
     * every resume, so returning to the dialog re-reads the item and rebuilds its form.
     */
    @Override
    public void onResume() {
        // format dialog size
        getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // load
        this.loadDataItem();

        // super
        super.onResume();
    }

    // MAIN METHODS
    // -------------------------------------------------------------------------

    private void loadDataItem() {
        // find data item
        DataItemDao dataItemDao = (DataItemDao)Application.catalogDatabase.getReference("DATAITEM_REFERENCE");
        // The DAO is fetched from the app-wide database by its reference key, and the id is the
        // one stored by newInstance.
        this.dataItem = (DataItem) dataItemDao.findById((String) this.getArguments().get("ARG_DATA_ITEM_ID"));

        // validate
        if (this.dataItem.getPrimary() == null) {
            // An item without a primary value gets a localized placeholder title instead.
            this.getDialog().setTitle(this.getDialog().getContext().getString(R.string.dynamic_primary_notFound));
        } else {
            this.getDialog().setTitle(this.dataItem.getPrimary());
        }

        // load
        this.loadContent();
    }

    /**
     * Hands the loader the inflater, the container areas and progress/empty indicators from the
     * inflated view, plus the item to display; ContentLoadingTask then runs it off the calling
     * code path.
     */
    private void loadContent() {
        // create loader
        PropertyFormLoader loader = new PropertyFormLoader(
                this.inflater,
                this.view.findViewById(R.id.areaContentContainer),
                (ViewGroup) this.view.findViewById(R.id.areaContent),
                this.view.findViewById(R.id.areaProgressContainer),
                this.view.findViewById(R.id.progressIndicator),
                this.view.findViewById(R.id.noPropertiesIndicator),
                this.dataItem,
                Optional.absent()
        );

        // load
        Map<String, Boolean> params = new HashMap<>();
        // The task receives this flag map as its single parameter, keyed PARAM_FIELDS_READONLY.
        params.put("PARAM_FIELDS_READONLY", true);

        // The Activity is passed as context for the task.
        ContentLoadingTask task = new ContentLoadingTask(this.getActivity(), loader, true);
        task.execute(params);
    }

    // HELPER METHODS
    // -------------------------------------------------------------------------

    final void openEditor() {
        // create fragment
        DataItemsEditFragment fragment = DataItemsEditFragment.newInstance(
                this.getDialog().getContext().getString(R.string.action_edit_dataItem),
                this.dataItem
        );

        // load fragment
        Application.navigationController.showFragment(fragment, true);

        // dismiss
        this.dismissDialog();
    }

    /**
     * Shared by the Close button and openEditor, which calls it after the editor fragment is
     * shown.
     */
    final void dismissDialog() {
        this.getDialog().dismiss();
    }
}
