/*
 * Geocodes free text and lists up to five matching addresses in a dialog. The constructor captures
 * the app and group id and registers the instance on the app. showDialog must then build and wire
 * the views, because the other methods use those fields. onEnterSearchPlace takes the text and
 * starts PlaceSearchRunnable on a new thread. That runnable calls Geocoder, limited to mapBounds
 * when that toggle is on, then calls populateSearchResults, which posts the list rebuild to the UI
 * thread. Tapping a result stores it in selectedAddress, runs onPlaceSelected and dismisses the
 * dialog.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLngBounds;
import com.torrenia.mobility.grouptracker.R;

import java.util.List;
import java.util.Locale;

import core.Analytics;
import core.AppPreferences;
import app.ui.AlertDialogWrapper;
import app.ui.LocaleHelper;

// Place search dialog: geocodes the entered text and lists the found addresses
public class SearchPlaceDialog {
    // android values
    public Context context;
    public Resources resources;

    // LevMobility values
    public final Lev_ThisApplication app;
    public final AppPreferences appPreferences;
    /**
     * Set only when a main activity exists at construction: the current page's group id, or the
     * settings' current group when no page is current; otherwise it stays null.
     */
    public Long groupId;
    public AlertDialogWrapper parentScreen;

    // dialog field handles
    public TextView hintView;
    public EditText searchEdit;

    public TextView clearButton;
    public View rootView;
    public TextView errorText;
    public LinearLayout resultsLayout;
    public TextView noResultsText;
    public ToggleButton useMapBoundsToggle;
    public ToggleButton placeToggle;

    // other fields
    public List<Address> addresses;
    /**
     * The caller must set this before a search with the map-bounds toggle on; the search reads its
     * southwest and northeast corners.
     */
    public LatLngBounds mapBounds;
    /**
     * The last text taken from the edit field. It starts empty, and a selected address's first
     * line replaces it if it is still blank at selection.
     */
    public String searchText;
    /**
     * Cleared by each new search and set when a result's button is tapped.
     */
    public Address selectedAddress;
    /**
     * showSelectedPlace calls this directly, so if it is unset the call throws, the error is
     * logged and the dialog stays open.
     */
    public Runnable onPlaceSelected; // the action to perform when a place is selected

    public SearchPlaceDialog() {
        final String logTag = "Dialog_SearchPlace" + ".NEW: ";
        // LocaleHelper.appContext must already be set; the app and its resources both come from
        // it.
        this.context = LocaleHelper.appContext;
        this.resources = context.getResources();
        this.app = (Lev_ThisApplication) context.getApplicationContext();
        this.appPreferences = app.preferences;
        LevActivity_Main main = app.mainActivity;
        if (main != null) {
            // updateCurrentPage runs before currentPage is read, and the group id is taken from
            // the page it leaves current.
            main.updateCurrentPage();
            PageFragment thisFragment = app.mainActivity.pagerAdapter.currentPage;
            this.groupId = (thisFragment != null) ? thisFragment.groupId : Long.valueOf(app.settings.currentGroupId);
        }
        // Registering on the app gives other code a handle on this dialog; a later instance
        // replaces it.
        app.searchPlaceDialog = this;
        searchText = "";
        selectedAddress = null;
    }


    /**
     * Builds and shows the dialog over host (the map): the search text, the map-bounds and places
     * options, and the list of found addresses. Search runs the search; Close closes.
     */
    public void showDialog(app.ui.LocaleActivity host) {
        parentScreen = new AlertDialogWrapper(host, R.layout.dialog_search_place);
        rootView = parentScreen.contentView;
        parentScreen.builder.setView(rootView);
        // Both buttons get null builder listeners; their click handling is attached after show(),
        // at the end of this method.
        parentScreen.builder.setPositiveButton(resources.getString(R.string.btn_search), null);
        parentScreen.builder.setNeutralButton(resources.getString(R.string.btn_close), null);
        parentScreen.dialog = parentScreen.builder.create();
        parentScreen.show();
        hintView = (TextView) rootView.findViewById(R.id.txtSearchPlaceHint);
        searchEdit = (EditText) rootView.findViewById(R.id.editSearchPlace);
        // When focus leaves the field, its text is copied into searchText and the field is
        // restored.
        searchEdit.setOnFocusChangeListener(focusChangeListener);
        searchEdit.setOnClickListener(new app.ui.SoftKeyboardToggleListener(this));
        clearButton = (TextView) rootView.findViewById(R.id.txtSearchPlaceAgain);
        clearButton.setOnClickListener(new app.ui.ResetClickListener2(this));
        errorText = (TextView) rootView.findViewById(R.id.txtError);
        // The error and no-results messages start hidden; the search path shows them when needed.
        errorText.setVisibility(View.GONE);
        noResultsText = (TextView) rootView.findViewById(R.id.txtSearchPlaceNoResults);
        noResultsText.setVisibility(View.GONE);
        resultsLayout = (LinearLayout) rootView.findViewById(R.id.llSearchPlaceResults);
        useMapBoundsToggle = (ToggleButton) rootView.findViewById(R.id.tbSearchPlaceMapBounds);
        useMapBoundsToggle.setOnClickListener(new app.ui.ToggleStateListener(this));
        placeToggle = (ToggleButton) rootView.findViewById(R.id.tbSearchPlacePlace);
        placeToggle.setOnClickListener(new app.ui.ToggleStateListener(this));
        parentScreen.searchButton.setOnClickListener(new app.ui.ButtonActionListener(this));
        parentScreen.closeButton.setOnClickListener(new app.ui.ResetClickListener(this));
        // A tap on the title row gets the same kind of listener as the Close button.
        rootView.findViewById(R.id.llTitleRow).setOnClickListener(new app.ui.ResetClickListener(this));
    }

    public void onEnterSearchPlace() {
        // geocode the user-entered search term on a background thread

        final String logTag = String.format("%s.EnterSearchPlaceClick: ", "Dialog_SearchPlace");
        try {
            // flag the action and remove keyboard
            app.logEvent(logTag, "action EnterSearchPlaceClick", Analytics.EVENT_ACTION, logTag.hashCode());
            String functionTag = String.format("%s.ToggleKeyboardOff: ", "Dialog_SearchPlace");
            InputMethodManager inputManager = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when the input manager reports itself active.
            if (inputManager.isActive())
                inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

            // record the updated user-entered search text and null the selected address
            searchText = searchEdit.getText().toString();
            selectedAddress = null;

            // kick off a thread to run the search
            Runnable runnablePlaceSearch = new PlaceSearchRunnable(searchText);
            final Thread runnablePlaceSearchThread = new Thread(runnablePlaceSearch);
            runnablePlaceSearchThread.start();

        } catch (Exception e) {
            app.logError(logTag, e, null);
        }
    }


    public void populateSearchResults() {
        // load the set of found addresses onto the dialog
        // this function is called from the search thread, so use a View.post to push the work to the UI thread

        final String logTag = String.format("%s.PopulateSearchResults: ", "Dialog_SearchPlace");
        try {
            // With no root view, showDialog has not run and there is nothing to fill.
            if (rootView == null)
                return;

            // take the number of found addresses before handing over to the UI thread
            final List<Address> foundAddresses = addresses;
            final int addressesFound = foundAddresses.size();
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // get a LayoutInflater object for current parent screen
                        LayoutInflater baseLayoutInflater = LayoutInflater.from(parentScreen.dialog.getContext());
                        // clear out the previously found addresses
                        resultsLayout.removeAllViewsInLayout();
                        // A successful search hides any earlier geocoder error.
                        errorText.setVisibility(View.GONE);
                        // add the new found addresses
                        for (int addressIndex = 0; addressIndex < addressesFound; addressIndex += 1) {
                            Address address = foundAddresses.get(addressIndex);
                            // create an Address Item to contain details of an address, and set its tag to the address - this can now be retrieved later
                            LinearLayout addressItem = (LinearLayout) baseLayoutInflater.inflate(R.layout.item_address, null);
                            LinearLayout addressItemHeader1 = addressItem.findViewById(R.id.llAddressItem);
                            // The address is stored as the header's tag and read back in the
                            // button's click handler, so each button selects its own address.
                            addressItemHeader1.setTag(address);
                            // load tag for the address line items
                            TextView lbl = addressItem.findViewById(R.id.txtAddress1);
                            TextView lcl = addressItem.findViewById(R.id.txtAddress2);
                            TextView lbr = addressItem.findViewById(R.id.txtAddress3);
                            TextView lcr = addressItem.findViewById(R.id.txtAddress4);
                            TextView address5Text = addressItem.findViewById(R.id.txtAddress5);
                            TextView address6Text = addressItem.findViewById(R.id.txtAddress6);
                            TextView address1RightText = addressItem.findViewById(R.id.txtAddress1Right);
                            TextView address4RightText = addressItem.findViewById(R.id.txtAddress4Right);
                            TableLayout tlc = addressItem.findViewById(R.id.tlAddress4);
                            TableLayout address6Row = addressItem.findViewById(R.id.tlAddress6);
                            Button show = addressItem.findViewById(R.id.btnAddress);
                            // load the address lines into the item
                            show.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    selectedAddress = (Address) addressItemHeader1.getTag();
                                    // A blank or whitespace-only search text is replaced by the
                                    // address's first line; any other text is kept.
                                    if (searchText.trim().length() <= 0) {
                                        searchText = selectedAddress.getAddressLine(0);
                                    }
                                    showSelectedPlace();
                                }
                            });
                            address5Text.setText(address.getAddressLine(0));
                            StringBuilder addressLine = new StringBuilder();
                            String s = cleanAddressLine(address.getAddressLine(1));
                            if (s.length() > 0) { // second address line
                                addressLine.append(s);
                                addressLine.append("\n");
                            }
                            s = cleanAddressLine(address.getAddressLine(2));
                            if (s.length() > 0) {// third address line
                                addressLine.append(s);
                                addressLine.append("\n");
                            }
                            s = cleanAddressLine(address.getAddressLine(3));
                            if (s.length() > 0) {// fourth address line
                                addressLine.append(s);
                                addressLine.append("\n");
                            }
                            s = cleanAddressLine(address.getAddressLine(4));
                            if (s.length() > 0) {// fifth address line
                                addressLine.append(s);
                            }
                            address6Text.setText(addressLine.toString().trim());
                            // reset the display state
                            addressItemHeader1.setVisibility(View.VISIBLE);
                            lbl.setVisibility(View.GONE);
                            lcl.setVisibility(View.GONE);
                            lbr.setVisibility(View.GONE);
                            lcr.setVisibility(View.GONE);
                            address5Text.setVisibility(View.VISIBLE);
                            address6Text.setVisibility(View.VISIBLE);
                            address1RightText.setVisibility(View.GONE);
                            address4RightText.setVisibility(View.GONE);
                            tlc.setVisibility(View.GONE);
                            address6Row.setVisibility(View.VISIBLE);
                            show.setVisibility(View.VISIBLE);
                            // add the address to the list
                            resultsLayout.addView(addressItem);
                        }
                        // With zero results the list is hidden and the no-results text is shown
                        // instead.
                        if (addressesFound > 0) {
                            resultsLayout.setVisibility(View.VISIBLE);
                            noResultsText.setVisibility(View.GONE);
                        } else {
                            resultsLayout.removeAllViewsInLayout();
                            resultsLayout.setVisibility(View.GONE);
                            noResultsText.setVisibility(View.VISIBLE);
                        }
                        // removeAllViewsInLayout does not request a redraw by itself, so both
                        // views are invalidated here.
                        resultsLayout.invalidate();
                        rootView.invalidate();
                    } catch (Exception e) {
                        app.logError(logTag, e, null);
                    }
                }
            });
        } catch (Exception e) {
            app.logError(logTag, e, null);
        }
    }


    // ----------------------------------------------------------------------------------------------
    public class PlaceSearchRunnable implements Runnable {
        public String query;

        public PlaceSearchRunnable(String queryString) {
            query = queryString;
        }

        @Override
        public void run() {
            final String logTag = "Dialog_SearchPlace" + ".RunnablePlaceSearch.run(): ";
            // Uses the device's default locale, not the app's locale.
            Geocoder gcd = new Geocoder(context, Locale.getDefault());
            try {
                if (useMapBoundsToggle.isChecked()) {
                    // A bounded search for at most 5 results inside the box from the southwest to
                    // the northeast corner of mapBounds.
                    addresses = gcd.getFromLocationName(query, 5, mapBounds.southwest.latitude, mapBounds.southwest.longitude,
                            mapBounds.northeast.latitude, mapBounds.northeast.longitude);
                }
                else {
                    // An unbounded search, also capped at 5 results.
                    addresses = gcd.getFromLocationName(query, 5);
                }
                // Called from this worker thread; populateSearchResults posts its view work to the
                // UI thread.
                populateSearchResults();

            } catch (Exception e) {
                // Any failure lands here, including a geocoder I/O error or a null mapBounds when
                // the toggle is on.
                app.logError(logTag, e, null);
                // show the geocoder problem on the UI thread
                try {
                    // errorText is a view, so the message is set through a post that runs on the
                    // UI thread.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(resources.getString(R.string.searchplace_problem_with_google));
                        }
                    });
                } catch (Exception e2) {
                    app.logError(logTag, e2, null);
                }
            }
        }
    }


    // ----------------------------------------------------------------------------------------------
    public final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            String s = String.format("%s.%s.onFocusChange: ", "Dialog_SearchPlace",
                    context.getResources().getResourceEntryName(view.getId()));
            if (!b) {
                ApplyFieldChanges();
            }
        }
    };

    /**
     * Copies the edit text into searchText, then writes it back through restoreSearchField; any
     * exception is logged.
     */
    private void ApplyFieldChanges() {
        // take over the edited search text and restore the search field
        String logTag = String.format("%s.ApplyFieldChanges: ", "Dialog_SearchPlace");
        try {
            searchText = searchEdit.getText().toString();
            restoreSearchField();


        } catch (Exception e) {
            app.logError(logTag, e, null);
        }
    }

    // ----------------------------------------------------------------------------------------------
    private String cleanAddressLine(String line) {
        // Null becomes an empty string, so callers can check the length without a null test.
        return line == null ? "" : line.trim();
    }

    /**
     * onPlaceSelected runs before the dismiss; if it throws, the error is logged and the dialog
     * stays open.
     */
    private void showSelectedPlace() {
        final String logTag = String.format("%s.ShowSelectedPlaceClick: ", "Dialog_SearchPlace");
        try {
            // direct to place processing
            onPlaceSelected.run();
            parentScreen.dismiss();
        } catch (Exception e) {
            app.logError(logTag, e, null);
        }
    }

    /**
     * Needs showDialog to have run. It writes searchText back into the field and makes the field,
     * the Search button and the clear button usable and visible.
     */
    public final void restoreSearchField() {

        searchEdit.setText(searchText);
        searchEdit.setEnabled(true);
        parentScreen.searchButton.setEnabled(true);
        parentScreen.searchButton.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.VISIBLE);
    }
}
