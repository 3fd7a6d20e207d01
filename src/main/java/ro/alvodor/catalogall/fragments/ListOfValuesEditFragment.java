/*
 * Edits one list of values, covering its name, elements and sort direction, and saves it through
 * the lists-of-values DAO. An existing list arrives serialized in the arguments, and without one a
 * new empty list is created. The elements are shown through an adapter that re-sorts them via
 * refreshElements when its action starts. Saving first runs form validation: name required,
 * elements required, name not duplicated. It then stores the entity with the trimmed name and goes
 * back.
 */
package ro.alvodor.catalogall.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.common.base.Optional;

import java.util.ArrayList;

import ro.alvodor.lib.validation.FormValidator;
import ro.alvodor.lib.validation.results.ValidationResult;
import ro.alvodor.validation.ValidatorAdapter;
import ro.alvodor.validation.ViewValidator;
import ro.alvodor.common.ui.util.KeyboardUtils;
import ro.alvodor.catalogall.Application;
import ro.alvodor.catalogall.R;
import ro.alvodor.catalogall.adapters.ListOfValuesElementsAdapter;
import ro.alvodor.catalogall.adapters.ActionCallback;
import ro.alvodor.catalogall.business.entities.ListOfValues;
import ro.alvodor.catalogall.business.entities.extra.ListSortDirection;
import ro.alvodor.catalogall.business.exceptions.PersistenceException;
import ro.alvodor.catalogall.business.propertyfield.ListOfValuesDao;
import ro.alvodor.catalogall.components.DialogClickListener;
import ro.alvodor.catalogall.components.DialogHelper;
import ro.alvodor.catalogall.components.TitledFragment;
import ro.alvodor.catalogall.components.Validator;

public class ListOfValuesEditFragment extends TitledFragment implements Validator {

	static final String LOG_TAG = ListOfValuesEditFragment.class.getName();

	/**
	 * Bound in initViews; setListOfValues and collectListOfValues both need it to be bound
	 * already.
	 */
	EditText nameEditText;

	/**
	 * The entity being edited; collectListOfValues writes the name into it just before saving.
	 */
	ListOfValues listOfValues;
	private ListOfValuesElementsAdapter elementsAdapter;

	/**
	 * The initializer runs when the fragment is constructed, so Application.catalogDatabase must
	 * already be set by then.
	 */
	ListOfValuesDao listOfValuesService = (ListOfValuesDao) Application.catalogDatabase
			.getReference("LISTSOFVALUES_REFERENCE");

	private ListView elementsListView;
	private ImageView addButton;

	/**
	 * Built at the end of initViews, so saveListOfValues works only after the view has been
	 * created.
	 */
	private FormValidator validator;

	public static ListOfValuesEditFragment newInstance(
			String backTitle,
			ListOfValues listOfValues) {

		Bundle args = new Bundle();
		args.putString("ARG_TITLE", backTitle);
		// A null list means a new list will be created, which is what ListsOfValuesFragment passes
		// for its add action.
		args.putSerializable("ARG_LISTOFVALUES", listOfValues);
		ListOfValuesEditFragment fragment = new ListOfValuesEditFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		listOfValues = (ListOfValues) arguments.getSerializable("ARG_LISTOFVALUES");
		if (listOfValues == null) {
			// Starts with an empty element list so the adapter always receives a non-null list.
			listOfValues = (new ListOfValues());
			listOfValues.setElements(new ArrayList<String>());
		}

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_listofvalues_edit,
				container,
				false);

		initViews(view);

		return view;
	}

	private void initViews(final View view) {

		nameEditText = (EditText) view.findViewById(R.id.txtName);
		elementsListView = (ListView) view.findViewById(R.id.lvElements);

		elementsAdapter = new ListOfValuesElementsAdapter(
				getActivity(),
				getActivity(),
				R.layout.adapter_generic_list_item,
				listOfValues.getElements(),
				new ActionCallback() {
					@Override
					public void onStart() {
						// Re-sorts the elements by the list's current sort direction.
						refreshElements();
					}

					@Override
					public void onFinish() {
						// Do nothing
					}
				});
		elementsListView.setAdapter(elementsAdapter);
		elementsListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							AdapterView aParent,
							View aView,
							int aPosition,
							long aId) {

						// Clicks go to the adapter, which owns the element actions.
						if (aParent.getAdapter() instanceof ListOfValuesElementsAdapter) {
							((ListOfValuesElementsAdapter) aParent.getAdapter()).onItemClick(
									aParent, aView, aPosition, aId);
						}
					}
				});

		// Bind events to the add element button
		addButton = (ImageView) view.findViewById(R.id.imgElementAdd);
		addButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View aView) {
						onAddClicked(aView);
					}
				});

		// A non-null getId marks an existing list. nameEditText is already bound here, which
		// setListOfValues needs.
		if (listOfValues.getId() != null) {
			setListOfValues(listOfValues);
		}

		// Must come after nameEditText and elementsListView are bound, because the rules attach to
		// those views.
		setupValidation();
	}

	private void setupValidation() {
		validator = new FormValidator(getActivity());

		validator.addField(nameEditText).addRule(
				new ViewValidator("REQUIRED"));
		validator.addField(elementsListView).addRule(
				new ViewValidator("REQUIRED"));

		// Checks the trimmed new name together with the list's own getId. A PersistenceException
		// leaves the result invalid, so a storage error blocks saving and shows the duplicate-name
		// message.
		validator.addRule(new ValidatorAdapter("DUPLICATE") {
			@Override
			public ValidationResult defaultResult() {

				boolean validName = false; // Stays invalid if the duplicate check fails
				// For a new list getId is null, so the check covers all stored names.
				String newName = nameEditText.getText().toString().trim();

				try {
					// Check for duplicate name
					validName = !listOfValuesService.hasDuplicateName(
							newName,
							listOfValues.getId());
				} catch (PersistenceException cause) {
					Log.e(LOG_TAG,
							cause.getLocalizedMessage(),
							cause);
				}

				return new ValidationResult(
						null, // null view result leads to validator target view
						validName,
						Optional.of(
								getString(
								R.string.listOfValues_duplicate_name)));
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Menu actions are added only while the navigation drawer is closed.
		if (!Application.navigationController.isDrawerOpen()) {
			inflater.inflate(R.menu.listofvalues_edit, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
			case R.id.action_save:
				saveListOfValues();
				break;

			case R.id.action_preferences:
				showPreferencesDialog();
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;

	}

	/**
	 * Always returns false after hiding the keyboard.
	 */
	@Override
	public boolean isValid() {

		// Hide the soft keyboard
		KeyboardUtils.hideKeyboard(getActivity());

		return false;
	}

	void onAddClicked(View view) {
		// Opens the adapter's edit dialog without an existing element.
		elementsAdapter.showEditDialog(null);
	}

	private void showPreferencesDialog() {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View rootView = inflater.inflate(R.layout.dialog_listofvalues_preferences, null);

		// Setup the sort direction check to reflect what's already set
		if (listOfValues.getSortDirection() != null) {
			RadioButton sortAscending =
					(RadioButton) rootView.findViewById(R.id.cbSortAscending);
			RadioButton sortDescending =
					(RadioButton) rootView.findViewById(R.id.cbSortDescending);

			switch (listOfValues.getSortDirection()) {
				case ASCENDING:
					sortAscending.setChecked(true);
					break;
				case DESCENDING:
					sortDescending.setChecked(true);
					break;
			}
		}

		// Show the dialog
		DialogHelper.showDialog(
				getActivity(),
				getString(R.string.dialog_listofvalues_preferences_title),
				null,
				Optional.absent(),
				Optional.of(new DialogClickListener() {
					@Override
					public void onClick(Dialog dialog, View view) {

						// Save user selections
						RadioGroup selectionGroup =
								(RadioGroup) dialog.findViewById(R.id.rgSort);
						// With nothing checked, getCheckedRadioButtonId returns -1 and the sort
						// direction stays unchanged.
						switch (selectionGroup.getCheckedRadioButtonId()) {
							case R.id.cbSortAscending:
								listOfValues.setSortDirection(ListSortDirection.ASCENDING);
								break;
							case R.id.cbSortDescending:
								listOfValues.setSortDirection(ListSortDirection.DESCENDING);
								break;
						}

						// Trigger re-sorting of the table, if the case
						refreshElements();

						dialog.dismiss();
					}
				}),
				Optional.of(new DialogClickListener() {
					@Override
					public void onClick(Dialog dialog, View view) {
						// Cancel only closes the dialog, so the previous direction is kept.
						dialog.dismiss();
					}
				}),
				Optional.of(rootView));
	}

	private void saveListOfValues() {

		if (!validator.validate(true)) {

			// Nothing is saved while any rule fails.
			validator.showErrors();

		} else {

			// Do the actual persist operation
			try {
				// collectListOfValues writes the trimmed name into the entity first.
				listOfValuesService.save(
						collectListOfValues());
			} catch (PersistenceException cause) {
				Log.e(LOG_TAG,
						cause.getLocalizedMessage(),
						cause);
				DialogHelper.showErrorDialog(
						getActivity(),
						R.string.dialog_error_listofvalues_cannot_save);
				// Keeps the user on the edit screen after a failed save.
				return;
			}

			// Leaves the screen only after a successful save.
			getActivity().onBackPressed();
		}
	}

	void refreshElements() {
		// Trigger adapter items re-sorting, according to the new sorting settings
		elementsAdapter.sort(listOfValues.getSortDirection());
	}

	public void setListOfValues(ListOfValues listOfValues) {
		// A null name is shown as empty text. nameEditText must already be bound, so this is
		// called only after the views exist.
		nameEditText.setText(listOfValues.getListName() == null ? "" : listOfValues.getListName());
		this.listOfValues = listOfValues;
	}

	public ListOfValues collectListOfValues() {
		// Trimming here matches the trimmed name the duplicate check uses, so " Colors " is both
		// checked and stored as "Colors".
		listOfValues.setListName(nameEditText.getText().toString().trim());
		return listOfValues;
	}

}
