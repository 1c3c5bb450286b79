/*
 * Searches the device contacts by display name in a dialog and returns one phone number, email
 * address or website, depending on searchMode. showDialog builds the dialog and wires its
 * controls. A search click stores the typed text and starts readContactsTask on a new thread. That
 * task fills results and calls populateResults, which posts the row rebuilding to rootView so
 * views are touched on the UI thread. Tapping a row's button copies its fields into the selected*
 * fields, runs onContactSelected and dismisses the dialog. The constructor registers the instance
 * as app.contactSearch.
 */
package com.torrenia.mobility.levmobility;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;
import core.AppPreferences;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import app.ui.AlertDialogWrapper;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchContactsDialog {

  public Context context;
  public Resources resources;
  /**
   * Theme time value, replaced by the current page fragment's value when there is one; showDialog
   * passes it to dialog.applyStyle as an int.
   */
  public Long timeValue;

  public final Lev_ThisApplication app;
  public final AppPreferences settings;

  public View rootView;
  public AlertDialogWrapper dialog;
  public LinearLayout resultsLayout;

  public ToggleButton searchToggle;
  public TextView searchButton;
  public TextView searchLabel;
  public TextView positiveButton;
  public TextView noResultsText;
  public TextView grantButton;
  public TextView errorText;
  public ProgressBar progressBar;
  public EditText searchEdit;

  /**
   * Matched as a substring of display names. The constructor sets it to an empty string, and
   * showDialog keeps the previous value when it is passed null.
   */
  public String searchText;
  /**
   * 0 = phone, 1 = email, 2 = website; chooses which data readContactsTask reads and what each
   * row's sixth text shows. showDialog turns any other value into 0.
   */
  public int searchMode = 0;
  /**
   * The selected* fields are filled only by a row's button click. onEnterSearchClick clears
   * contact, name and phone but leaves email and website as they were.
   */
  public ContactResult selectedContact;
  public String selectedName = null;
  public String selectedPhone = null;
  public String selectedEmail = null;
  public String selectedWebsite = null;
  public Runnable onContactSelected;
  /**
   * Written by the worker thread; each search run assigns a new list rather than reusing the old
   * one.
   */
  public List<ContactResult> results;

  /**
   * When the search field loses focus, its text is copied into searchText and the field and
   * positive button are enabled again.
   */
  public final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
      String tag = String.format("%s.%s.onFocusChange: ",
        "Dialog_SearchContacts",
          context.getResources().getResourceEntryName(view.getId()));
      if (!hasFocus) {
        ApplyFieldChanges();
      }
    }
  };

  /**
   * Reads the field into searchText and writes the same text back through showSearchField; any
   * exception is logged, not thrown.
   */
  private void ApplyFieldChanges() {
    String tag = String.format("%s.ApplyFieldChanges: ", "Dialog_SearchContacts");
    try {
      searchText = searchEdit.getText().toString();
      showSearchField();
    }
    catch (Exception ex) { app.logError(tag, ex, null); }
  }

  /**
   * Shows positiveButton again, which showDialog hides at first; in the permission-granted case
   * showDialog calls this last, so the button ends up visible.
   */
  public final void showSearchField() {
    searchEdit.setText(searchText);
    searchEdit.setEnabled(true);
    dialog.buttonPositive.setEnabled(true);
    dialog.buttonPositive.setVisibility(View.VISIBLE);
    positiveButton.setVisibility(View.VISIBLE);
  }

  /**
   * Runs on the UI thread: hides the keyboard, captures the text and selection state, shows the
   * progress bar, then hands the query to a background thread.
   */
  public void onEnterSearchClick() {
    String tag = String.format("%s.EnterSearchContactsClick: ", "Dialog_SearchContacts");
    try {
      app.logEvent(tag, "action EnterSearchContactsClick", AppLogger.CATEGORY_ACTION, tag.hashCode());

      String tag2 = String.format("%s.ToggleKeyboardOff: ", "Dialog_SearchContacts");
      InputMethodManager imm = (InputMethodManager)app.getSystemService(Context.INPUT_METHOD_SERVICE);
      // The keyboard is hidden only while the input method is active.
      if (imm.isActive()) {
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
      }

      // The text is read here on the UI thread so the worker never touches the EditText; the
      // worker reads searchText instead.
      searchText = searchEdit.getText().toString();
      selectedContact = null;
      selectedName = null;
      selectedPhone = null;

      // Hidden again only by the runnable that populateResults posts.
      progressBar.setVisibility(View.VISIBLE);

      // Each click starts a thread, but beginSearch lets only one run proceed. A click during a
      // running search starts a thread that returns at once without calling populateResults, so
      // the first run's results and bar state stand.
      Thread thread = new Thread(readContactsTask);
      thread.start();
    } catch (Exception ex) {
      app.logError(tag, ex, null);
    }
  }

  public volatile boolean searching = false;

  /**
   * Test and set happen under one lock so two threads can never both get true. The task clears the
   * volatile flag without the lock.
   */
  private synchronized boolean beginSearch() {
    if (searching) {
      return false;
    }
    searching = true;
    return true;
  }

  public final Runnable readContactsTask = new Runnable() {
    public void run() {
      String tag = String.format("%s.Runnable_ReadContacts.run: ", "Dialog_SearchContacts");
      boolean started = false;
      try {
        started = beginSearch();
        if (started) {
          // A new list per run means a populateResults post from an earlier run keeps its own list
          // and is not affected by this run's additions.
          results = new ArrayList<>();
          results.clear();

          ContentResolver cr = app.mainActivity.getContentResolver();
          // The text is wrapped in % on both sides. For example, "an" becomes "%an%" and matches
          // any name containing "an"; an empty text becomes "%%" and matches every contact that
          // has a display name.
          String where = "DISPLAY_NAME LIKE ?";
          Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
            null, where, new String[]{"%" + searchText + "%"}, null);
          try {
          while (cur.moveToNext()) {
            String id = cur.getString(
              cur.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // Phone mode: every phone row of this contact whose trimmed number is non-empty adds
            // one result. A contact with three numbers gives three rows; one with none gives no
            // row.
            if (searchMode == 0) {
              Cursor pCur = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
              try {
              while (pCur.moveToNext()) {
                String phoneNo = pCur.getString(pCur.getColumnIndex(
                  ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneNo = phoneNo.trim();
                if (phoneNo.length() > 0) {
                  results.add(new ContactResult(name, phoneNo, null, null, null));
                }
              }
              } finally {
                pCur.close();
              }
            }
            // Email mode: one result per non-empty trimmed address, with only name and email set.
            if (searchMode == 1) {
              Cursor pCur = cr.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
              try {
              while (pCur.moveToNext()) {
                String email = pCur.getString(pCur.getColumnIndex(
                  ContactsContract.CommonDataKinds.Email.DATA));
                email = email.trim();
                if (email.length() > 0) {
                  results.add(new ContactResult(name, null, email, null, null));
                }
              }
              } finally {
                pCur.close();
              }
            }
            // Website mode reads the generic Data table filtered by the website MIME type. URL and
            // TYPE are projected, and the trimmed TYPE becomes the result's secondaryText.
            if (searchMode == 2) {
              String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Website.URL,
                ContactsContract.CommonDataKinds.Website.TYPE
              };
              String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id
                      + " AND "
                      + ContactsContract.Data.MIMETYPE
                      + " = '" + ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE + "'";
              Cursor pCur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                projection,
                selection,
                null,
                null);
              try {
              while (pCur.moveToNext()) {
                String website = pCur.getString(pCur.getColumnIndex(
                  ContactsContract.CommonDataKinds.Website.URL));
                website = website.trim();
                String type = pCur.getString(pCur.getColumnIndex(
                  ContactsContract.CommonDataKinds.Website.TYPE));
                type = type.trim();
                if (website.length() > 0) {
                  results.add(new ContactResult(name, null, null, website, type));
                }
              }
              } finally {
                pCur.close();
              }
            }
          }
          } finally {
            cur.close();
          }

          // Runs only after every cursor is closed. With no match, the list is empty and the
          // dialog shows the no-results text.
          populateResults();
        }
      } catch (Exception ex) {
        app.logError(tag, ex, null);
        // Still called after a failure so the progress bar is hidden and any rows collected before
        // the exception are shown.
        populateResults();
      }
      // Reset by the run that set it, even after an exception, so a later click can search again.
      if (started) {
        searching = false;
      }
    }
  };

  /**
   * Holds one search hit. readContactsTask sets exactly one of phone, email or website per
   * instance, and sets secondaryText only for websites.
   */
  public static class ContactResult {
    public ContactResult(String name, String phone, String email, String website, String secondaryText) {
      this.name = name;
      this.phone = phone;
      this.email = email;
      this.website = website;
      this.secondaryText = secondaryText;
    }
    public String name;
    public String phone;
    public String email;
    public String website;
    public String secondaryText;
  }

  /**
   * Rebuilds the list on the UI thread. The results list and count are taken before posting.
   */
  public void populateResults() {
    String tag = String.format("%s.PopulateSearchResults: ", "Dialog_SearchContacts");
    try {
      if (null != rootView) {
        // Capturing the reference here pins the rows to this call, even if another search later
        // assigns a new list to results.
        final List<ContactResult> shown = results;
        final int count = shown.size();
        rootView.post(new Runnable() {
          @Override
          public void run() {
            try {
              progressBar.setVisibility(View.GONE);

              LayoutInflater inflater = LayoutInflater.from(dialog.dialog.getContext());
              
              // Old rows are removed before the new ones are added, so repeated searches don't
              // stack up.
              resultsLayout.removeAllViewsInLayout();
              for (int i = 0; i < count; i += 1) {
                final ContactResult contact = shown.get(i);
                LinearLayout entry = (LinearLayout) inflater.inflate(R.layout.item_contact, null);
                final LinearLayout contactItem = entry.findViewById(R.id.llContactItem);
                // The hit is stored as the row's tag and read back in the button listener below.
                contactItem.setTag(contact);
                TextView contact1 = entry.findViewById(R.id.txtContact1);
                TextView contact2 = entry.findViewById(R.id.txtContact2);
                TextView contact3 = entry.findViewById(R.id.txtContact3);
                TextView contact4 = entry.findViewById(R.id.txtContact4);
                TextView contact5 = entry.findViewById(R.id.txtContact5);
                TextView contact6 = entry.findViewById(R.id.txtContact6);
                TextView contact1Right = entry.findViewById(R.id.txtContact1Right);
                TextView contact4Right = entry.findViewById(R.id.txtContact4Right);
                TableLayout contact4Row = entry.findViewById(R.id.tlContact4);
                TableLayout contact6Row = entry.findViewById(R.id.tlContact6);
                Button btn = entry.findViewById(R.id.btnContact);
                btn.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    selectedContact = (ContactResult)contactItem.getTag();
                    // When the search box was blank, the chosen contact's phone becomes the search
                    // text.
                    if (searchText.trim().length() <= 0) {
                      searchText = selectedContact.phone;
                    }
                    selectedPhone = selectedContact.phone;
                    selectedName = selectedContact.name;
                    selectedEmail = selectedContact.email;
                    selectedWebsite = selectedContact.website;
                    String s = selectedContact.secondaryText;
                    ShowSelectedPhoneClick();
                  }
                });
                contact5.setText(contact.name);

                // Email and website are joined with a newline when both are set. Each hit carries
                // only one of them, so in phone mode the text is empty and contact3 is hidden
                // below.
                String email = (contact.email == null) ? "" : contact.email;
                email = email.trim();
                String website = (contact.website == null) ? "" : contact.website;
                website = website.trim();
                StringBuilder sb = new StringBuilder();
                if (email.length() > 0) { sb.append(email); }
                if (website.length() > 0) {
                  if (sb.length() > 0) { sb.append("\n"); }
                  sb.append(website);
                }
                contact3.setText(sb.toString().trim());
                // Shows the phone in mode 0, otherwise secondaryText: the website type in mode 2,
                // and empty in mode 1 because email hits have no secondaryText.
                contact6.setText(((searchMode == 0) ? ((contact.phone == null) ? "" : contact.phone) : ((contact.secondaryText == null) ? "" : contact.secondaryText)).trim());

                // Every row uses the same layout: only name, email/website, the sixth line and the
                // button are shown, and everything else is hidden.
                contactItem.setVisibility(View.VISIBLE);
                contact1.setVisibility(View.GONE);
                contact2.setVisibility(View.GONE);
                contact4.setVisibility(View.GONE);
                contact1Right.setVisibility(View.GONE);
                contact4Right.setVisibility(View.GONE);
                contact4Row.setVisibility(View.GONE);
                contact3.setVisibility(sb.length()>0 ? View.VISIBLE : View.GONE);
                contact5.setVisibility(View.VISIBLE);
                contact6.setVisibility(View.VISIBLE);
                contact6Row.setVisibility(View.VISIBLE);
                btn.setVisibility(View.VISIBLE);

                resultsLayout.addView(entry);
              }

              // With zero hits, the list is cleared and hidden and the no-results text is shown
              // instead.
              if (count > 0) {
                resultsLayout.setVisibility(View.VISIBLE);
                noResultsText.setVisibility(View.GONE);
              } else {
                resultsLayout.removeAllViewsInLayout();
                resultsLayout.setVisibility(View.GONE);
                noResultsText.setVisibility(View.VISIBLE);
              }

              resultsLayout.invalidate();
              rootView.invalidate();
            } catch (Exception ex) { app.logError(tag, ex, null); }
          }
        });
      }
    }
    catch (Exception ex) { app.logError(tag, ex, null); }
  }

  /**
   * The callback runs before dismiss. If it throws, the dialog stays open and the error is logged.
   */
  private void ShowSelectedPhoneClick() {
    String tag = String.format("%s.ShowSelectedPhoneClick: ", "Dialog_SearchContacts");
    try {
      onContactSelected.run();
      dialog.dismiss();
    }
    catch (Exception ex) { app.logError(tag, ex, null); }
  }

  /**
   * contactSearchMode outside 0..2 is treated as 0. A null contactSearchText keeps the previous
   * searchText. On API 23+ without READ_CONTACTS, only the grant action is offered; it requests
   * the permission with REQUEST_CONTACTS and closes the dialog.
   */
  public void showDialog(Runnable onContactSelectedOp, int contactSearchMode, String contactSearchText) {
    String tag = String.format("%s.showDialog: ", "Dialog_SearchContacts");
    try {
      context = LocaleHelper.appContext;
      resources = context.getResources();

      // true while READ_CONTACTS has not been granted yet
      final boolean hasPermissionContacts = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED);

      // The positive label is the grant text while the permission is missing, and the search text
      // otherwise.
      String enterStr = hasPermissionContacts ? resources.getString(R.string.btn_grant) : resources.getString(R.string.btn_search);
      String closeStr = resources.getString(R.string.btn_close);

      this.searchMode = contactSearchMode;
      this.onContactSelected = onContactSelectedOp;
      if (null != contactSearchText) {
        searchText = contactSearchText;
      }
      String title;
      if (searchMode == 1) {
        title = resources.getString(R.string.searchcontacts_title_for_email);
      } else if (searchMode == 2) {
        title = resources.getString(R.string.searchcontacts_title_for_web);
      } else {
        if (searchMode != 0) {
          searchMode = 0;
        }
        title = resources.getString(R.string.searchcontacts_title_for_phone);
      }

      ImageCatalog theme = app.imageCatalog;
      String themeName = theme.themeName;
      // Same rule as in the constructor, but here the page comes from main.pageState rather than
      // from a parameter.
      timeValue = (long) theme.timeValue;
      LevActivity_Main main = app.mainActivity;
      PageFragment page = main.pageState.fragment;
      if (page != null) {
        timeValue = page.timeValue;
      }

      dialog = new AlertDialogWrapper(
        main,
        R.layout.dialog_search_contacts);

      // custom content view without a title; the neutral button only dismisses
      View contentView = dialog.contentView;
      androidx.appcompat.app.AlertDialog.Builder builder = dialog.builder;
      builder.setTitle(null);
      builder.setView(contentView);
      builder.setPositiveButton(null, null);
      builder.setNegativeButton(null, null);
      builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
          dialogInterface.dismiss();
        }
      });
      // Replaces the wrapper's dialog with one built from the builder above.
      dialog.dialog = builder.create();

      // The dialog is shown before rootView is looked up, the style is applied and the wrapper's
      // positive button gets its listener.
      dialog.show();

      rootView = dialog.contentView.findViewById(R.id.llEnterSearchContacts);

      dialog.applyStyle(timeValue.intValue());

      // Without the permission, this requests it and closes the dialog. With it, this starts a
      // search.
      dialog.buttonPositive.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (hasPermissionContacts) {
            LocaleActivity activity = app.currentActivity;
            if (null != activity) {
              ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, LevActivity_Main.REQUEST_CONTACTS);
            }
            dialog.dismiss();
          }
          else {
            onEnterSearchClick();
          }
        }
      });

      {
        errorText = dialog.contentView.findViewById(R.id.txtError);

        TextView tv = dialog.contentView.findViewById(R.id.txtPrompt);
        tv.setVisibility(View.GONE);

        progressBar = dialog.contentView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        TextView dialogTitle = dialog.contentView.findViewById(R.id.tvTitleText);
        dialogTitle.setText(title);

        LinearLayout dialogTitleRow = dialog.contentView.findViewById(R.id.llTitleRow);
        // Tapping the title row closes the dialog.
        dialogTitleRow.setOnClickListener(new LinearLayout.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });

        searchButton = dialog.contentView.findViewById(R.id.tvSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onEnterSearchClick();
          }
        });
        // The inline search action appears only when the permission is granted. The button bar,
        // which holds the grant action, appears only when it is missing.
        searchButton.setVisibility(hasPermissionContacts ? View.GONE : View.VISIBLE);

        LinearLayout llButtonBar = dialog.contentView.findViewById(R.id.llButtonBar);
        llButtonBar.setVisibility((!hasPermissionContacts) ? View.GONE : View.VISIBLE);
      }

      {
        positiveButton = dialog.contentView.findViewById(R.id.tvDialogPositive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onEnterSearchClick();
          }
        });
        // Hidden here; showSearchField makes it visible again in the granted branch.
        positiveButton.setVisibility(View.GONE);
        grantButton = dialog.contentView.findViewById(R.id.tvDialogPositiveText);
        grantButton.setText(resources.getString(R.string.btn_grant));
        grantButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            LocaleActivity activity = app.currentActivity;
            if (null != activity) {
              ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, LevActivity_Main.REQUEST_CONTACTS);
            }
            dialog.dismiss();
          }
        });
        grantButton.setVisibility(hasPermissionContacts ? View.VISIBLE : View.GONE);
      }

      TextView txtStatus = dialog.contentView.findViewById(R.id.txtStatus);
      txtStatus.setVisibility(View.GONE);
      TableLayout searchTable = dialog.contentView.findViewById(R.id.tlEnterSearchContacts);
      TableRow searchRow = dialog.contentView.findViewById(R.id.trSearchContacts);
      resultsLayout = dialog.contentView.findViewById(R.id.llSearchresults);
      resultsLayout.removeAllViewsInLayout();
      resultsLayout.setVisibility(hasPermissionContacts ? View.GONE : View.VISIBLE);
      CheckBox searchVisibleOnly = dialog.contentView.findViewById(R.id.cbSearchVisibleOnly);
      noResultsText = dialog.contentView.findViewById(R.id.txtNoResults);
      searchLabel = dialog.contentView.findViewById(R.id.txtSearchLabel);

      searchToggle = dialog.contentView.findViewById(R.id.tbSearch);
      searchToggle.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Unchecked on every click, so the toggle acts as a push button that either requests the
          // permission or searches.
          searchToggle.setChecked(false);
          errorText.setVisibility(View.GONE);
          if (hasPermissionContacts) {
            LocaleActivity activity = app.currentActivity;
            if (null != activity) {
              ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, LevActivity_Main.REQUEST_CONTACTS);
            }
            dialog.dismiss();
          }
          else {
            onEnterSearchClick();
          }
        }
      });
      searchEdit = dialog.contentView.findViewById(R.id.editSearchByName);
      searchEdit.setOnFocusChangeListener(focusListener);
      searchEdit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Tapping the field hides the old results and the no-results text and forces the soft
          // keyboard up.
          resultsLayout.setVisibility(View.GONE);
          noResultsText.setVisibility(View.GONE);
          InputMethodManager imm = (InputMethodManager)app.getSystemService(Context.INPUT_METHOD_SERVICE);
          if (imm.isActive()) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
          errorText.setVisibility(View.GONE);
        }
      });

      this.selectedContact = null;

      // Without the permission, only the error text and the grant action remain; the field and its
      // label are hidden.
      if (hasPermissionContacts) {
        errorText.setText(resources.getString(R.string.yesno_permission_required_for_contacts));
        errorText.setVisibility(View.VISIBLE);

        resultsLayout.setVisibility(View.GONE);
        noResultsText.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
        searchLabel.setVisibility(View.GONE);
      } else {
        errorText.setVisibility(View.GONE);
        noResultsText.setVisibility(View.GONE);
        showSearchField();
        // Keeps the soft keyboard visible for the search field when the dialog window opens.
        dialog.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      }
    }
    catch (Exception ex) { app.logError(tag, ex, null); }
  }
  
  /**
   * Takes the app and preferences from the application context, refreshes the main activity's
   * current page, and picks timeValue from the theme or the given page. It leaves searchText empty
   * and no contact selected.
   */
  public SearchContactsDialog(LevActivity_Main.PageState pageState) {
    String tag = "Dialog_SearchContacts" + ".NEW: ";
    context = LocaleHelper.appContext;
    resources = context.getResources();
    this.app = (Lev_ThisApplication) context.getApplicationContext();
    this.settings = app.preferences;
    if (app.mainActivity != null) {
      app.mainActivity.updateCurrentPage();

      ImageCatalog theme = app.imageCatalog;
      String themeName = theme.themeName;
      timeValue = Long.valueOf(theme.timeValue);

      if (pageState != null) {
        PageFragment page;
        if ((page = pageState.fragment) != null) {
          timeValue = page.timeValue;
        }
      }
    }
    app.contactSearch = this;
    searchText = "";
    selectedContact = null;
  }
}
