/*
 * Shows an icon-picker dialog for a group member, or for the group itself when no member is given.
 * The constructor records the target, picks a style index from the page, and then builds and shows
 * the dialog. The grid is filled on the anchor view's queue from the icon lists that the
 * ThumbnailCategories preference enables. Tapping a thumbnail updates the matching editor's
 * preview, stores the choice on the member or group, runs the callback and dismisses the dialog.
 * The More action opens the category dialog instead. Each handler catches and logs exceptions.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.gridlayout.widget.GridLayout;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;
import core.AppPreferences;
import app.ui.AlertDialogWrapper;
import app.ui.LocaleHelper;

public class ThumbnailGridDialog {

  /**
   * Created in showDialog and set to null after dismissal or save.
   */
  public AlertDialogWrapper dialog;

  public final Lev_ThisApplication app;
  public final AppPreferences settings;
  /**
   * True when the constructor received no member. It decides the title, the starting selection,
   * which editor and object a tap updates, and which name alphanumeric icons are built from.
   */
  public final boolean forGroup;
  /**
   * Filled in showDialog; substring matches on it decide which icon lists go into the grid.
   */
  public String categories = "";
  public TaskData.GroupStore.GroupMember target = null;
  /**
   * Set to null by a thumbnail tap, so saving a member writes a null iconId. showDialog turns a
   * null starting value into 0.
   */
  public Long selectedIconId = 0L;
  public String selectedIcon = null;
  public final Runnable onSaved;

  public TextView errorText;
  public GridLayout gridLayout;
  public LinearLayout innerLayout;
  public int widthDp;
  public View anchorView;
  public Context context;
  public Resources resources;
  /**
   * Style index for applyStyle: the page's dialogStyle when a page fragment exists, otherwise the
   * icons' default.
   */
  public Long startIndex;
  public final LevActivity_Main.PageState parentHolder;

  /**
   * Shows a grid dialog for choosing the icon of the given member, or the group icon
   * when no member is given.
   *
   * @param target the member whose icon is chosen, or null for the group icon
   * @param parentHolder the page holding the group
   * @param callback run after an icon was chosen
   */
  public ThumbnailGridDialog(TaskData.GroupStore.GroupMember target, LevActivity_Main.PageState parentHolder,
                             Runnable callback) {

    final String logPrefix = "Dialog_SelectThumbnailGrid" + ".NEW: ";

    context = LocaleHelper.appContext;
    resources = context.getResources();


    app = (Lev_ThisApplication) context.getApplicationContext();
    settings = app.preferences;


    this.parentHolder = parentHolder;
    // A member is refreshed here, before showDialog reads its icon.
    if (target != null) {
      this.target = target;
      target.refresh();
      forGroup = false;
    } else {
      forGroup = true;
    }

    onSaved = callback;

    // Both style defaults are taken only while a main activity exists.
    LevActivity_Main main = app.mainActivity;
    if (main != null) {
      main.refresh();
      startIndex = (long) app.icons.defaultDialogStyle;
      if (parentHolder != null) {
        PageFragment page = parentHolder.fragment;
        if (page != null) {
          startIndex = page.dialogStyle;
        }
      }
    }

    // The dialog is shown from the constructor, so creating the object is enough. Failures while
    // building it are logged, not thrown.
    try {
      showDialog();
    } catch (Exception ex1) {
      app.logError(logPrefix, ex1, null);
    }
  }


  /**
   * Dismiss.
   */
  public void dismiss() {
    final String logPrefix = "Dialog_SelectThumbnailGrid" + ".Close: ";
    try {
      dialog.dismiss();
      dialog = null;
      // An explicit garbage-collection request follows dismissal, as it does in saveClick.
      Runtime.getRuntime().gc();
    } catch (Exception ex) {
      app.logError(logPrefix, ex, null);
    }
  }

  /**
   * Close click.
   */
  public void closeClick() {
    final String logPrefix = "Dialog_SelectThumbnailGrid" + ".CloseClick: ";
    try {
      app.logEvent(logPrefix, "action CloseClick", Analytics.ACTION_EVENT, logPrefix.hashCode());
      dismiss();
    } catch (Exception ex1) {
      app.logError(logPrefix, ex1, null);
    }
  }

  public void moreClick() {
    final String logPrefix = "Dialog_SelectThumbnailGrid" + ".MoreClick: ";
    try {
      app.logEvent(logPrefix, "action MoreClick", Analytics.ACTION_EVENT, logPrefix.hashCode());
      // The category dialog receives the same target, page and callback; this grid is dismissed
      // only after it is created.
      new ThumbnailCategoryDialog(this.target, parentHolder, onSaved);
      dismiss();
    } catch (Exception ex1) {
      app.logError(logPrefix, ex1, null);
    }
  }

  public void populateThumbnails() {
    final String logPrefix = "Dialog_SelectThumbnailGrid" + ".Populate_SelectorGrid_Thumbnail_Categories: ";

    try {

      // Nothing is filled until showDialog has found the anchor. The work is posted to the anchor,
      // so it runs on the UI thread after the current call returns and reads the anchor's measured
      // width at that time.
      if (anchorView != null) {
        anchorView.post(new Runnable() {
          @Override
          public void run() {
            try {
              gridLayout.removeAllViews();
              gridLayout.invalidate();
              LayoutInflater inflater = LayoutInflater.from(dialog.dialog.getContext());
              // The four flags map in order to the people, object, vehicle and user lists, each
              // set when categories contains that list's prefix. For example
              // "user_members_icons3_vehicle_" enables only the vehicle and user icons.
              boolean[] flags = new boolean[]{false, false, false, true};
              flags[0] = categories.contains("members_icons1_people_");
              flags[1] = categories.contains("members_icons2_object_");
              flags[2] = categories.contains("members_icons3_vehicle_");
              flags[3] = categories.contains("user_");

              int count = 0;
              if (flags[0]) {
                count += app.icons.peopleIcons.size();
              }
              if (flags[1]) {
                count += app.icons.objectIcons.size();
              }
              if (flags[2]) {
                count += app.icons.vehicleIcons.size();
              }
              if (flags[3]) {
                count += app.icons.userIcons.size();
              }

              // The pixel width is converted to dp and one column is allowed per 75 dp; for
              // example 1080 px at density 3 gives 360 dp and 4 columns.
              widthDp = (int) (anchorView.getMeasuredWidth() / app.displayMetrics.density);
              int rows = count / 6;
              int columns = widthDp / 75;

              gridLayout.setColumnCount(columns);
              // Thumbnails are appended in list order: people, objects, vehicles, then user icons.
              if (flags[0]) {
                for (String s : app.icons.peopleIcons) {
                  addThumbnail(s, inflater);
                }
              }
              if (flags[1]) {
                for (String s : app.icons.objectIcons) {
                  addThumbnail(s, inflater);
                }
              }
              if (flags[2]) {
                for (String s : app.icons.vehicleIcons) {
                  addThumbnail(s, inflater);
                }
              }
              if (flags[3]) {
                for (String s : app.icons.userIcons) {
                  addThumbnail(s, inflater);
                }
              }
              gridLayout.invalidate();

            } catch (Exception ex) {
              app.logError(logPrefix, ex, null);
            }
          }
        });
      }


    } catch (Exception ex1) {
      app.logError(logPrefix, ex1, null);
    }
  }

  /**
   * Enables the positive button, which runs moreClick, and disables the negative one.
   */
  public final void setSaveEnabled() {
    dialog.buttonPositive.setEnabled(true);
    dialog.buttonNegative.setEnabled(false);
  }

  public final void showDialog() {

    final String logPrefix = "Dialog_SelectThumbnailGrid" + ".showDialog: ";

    context = LocaleHelper.appContext;
    resources = context.getResources();

    // widthDp starts as the screen width; populateThumbnails later replaces it with the anchor's
    // width.
    widthDp = app.getScreenWidthDp();

    // The icons' default category string is passed as the fallback value.
    categories = app.getPreference("ThumbnailCategories",
        app.icons.defaultThumbnailCategories
    );

    int titleId = 0;
    // For a group, the starting choice is the group's icon, or null without a page. A member
    // starts from its own icon and iconId.
    if (forGroup) {
      titleId = R.string.selectgroupicon_title;
      selectedIcon = parentHolder == null ? null : parentHolder.group.icon;
      selectedIconId = 0L;
    } else {
      if (app.singleUserMode) {
        titleId = R.string.selectusericon_title;
      } else {
        titleId = R.string.selectmembericon_title;
      }
      selectedIcon = target.icon;
      selectedIconId = target.iconId;
    }

    if (selectedIconId == null) {
      selectedIconId = 0L;
    }

    // With no current icon the first user icon is preselected, which requires userIcons to be
    // non-empty.
    if (selectedIcon == null) {
      selectedIcon = app.icons.userIcons.get(0);
    }

    String title = resources.getString(titleId);

    dialog = new AlertDialogWrapper(app.mainActivity, R.layout.dialog_selectgrid_icon);
    View customTopView = dialog.contentView;

    AlertDialog.Builder builder1 = dialog.builder;

    // The builder's title and button texts are null; the layout's own title text shows the title
    // instead.
    dialog.builder.setTitle(null);
    builder1.setView(customTopView);

    builder1.setPositiveButton(null, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        moreClick();
      }});


    builder1.setNegativeButton(null, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
      }});

    builder1.setNeutralButton(null, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        closeClick();
      }});

    // The dialog is created and shown before its views are looked up and styled.
    dialog.dialog = builder1.create();
    dialog.show();

    // The anchor is set here so the populateThumbnails call at the end finds it.
    anchorView = (LinearLayout) customTopView.findViewById(R.id.llSelectIcon);

    dialog.applyStyle(startIndex.intValue());

    errorText = (TextView) customTopView.findViewById(R.id.txtError);
    errorText.setVisibility(View.GONE);

    // Tapping the title row closes the dialog, like the neutral button.
    TextView requestTitle = (TextView) customTopView.findViewById(R.id.tvTitleText);
    requestTitle.setText(title);
    ((LinearLayout) customTopView.findViewById(R.id.llTitleRow)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        closeClick();
      }
    });

    TextView vertical = (TextView) customTopView.findViewById(R.id.tvVertical);
    // Vertical mode centres the inner layout and rebuilds the grid, which resets the column count
    // from the anchor's width.
    vertical.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int columns = widthDp / 75;

        FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(innerLayout.getLayoutParams());
        params.gravity = Gravity.CENTER_HORIZONTAL;

        innerLayout.setLayoutParams(params);
        gridLayout.removeAllViews();
        gridLayout.invalidate();
        populateThumbnails();
      }
    });
    TextView horizontal = (TextView) customTopView.findViewById(R.id.tvHorizontal);
    // Horizontal mode left-aligns the inner layout and sets the column count to the rows needed at
    // six per row, rounded up; for example 20 thumbnails give 4 columns. The existing thumbnails
    // are kept.
    horizontal.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int children = gridLayout.getChildCount();

        int rows = children / 6;
        if (rows * 6 < children) {
          ++rows;
        }

        FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(innerLayout.getLayoutParams());
        params.gravity = Gravity.NO_GRAVITY;
        innerLayout.setLayoutParams(params);

        gridLayout.setColumnCount(rows);
      }
    });
    TextView more = (TextView) customTopView.findViewById(R.id.tvMore);
    more.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        moreClick();
      }
    });

    // The inner layout starts centred, as in vertical mode.
    innerLayout = (LinearLayout) customTopView.findViewById(R.id.llSelectIconInnerGrid);
    FrameLayout.LayoutParams params2 =
        new FrameLayout.LayoutParams(innerLayout.getLayoutParams());
    params2.gravity = Gravity.CENTER_HORIZONTAL;
    innerLayout.setLayoutParams(params2);

    gridLayout = (GridLayout) customTopView.findViewById(R.id.gridSelectIcon);

    // populateThumbnails only posts its work, so setSaveEnabled runs before the grid is filled.
    populateThumbnails();
    setSaveEnabled();
  }

  public void addThumbnail(String line, LayoutInflater inflater) {
    // Each thumbnail is inflated without a parent and then added to the grid. Its icon name is
    // stored as the image tag for the click handler.
    LinearLayout thumbLayout = (LinearLayout) inflater.inflate(R.layout.list_item_thumbnail, null);
    gridLayout.addView(thumbLayout);
    ImageView image = (ImageView) thumbLayout.findViewById(R.id.imgThumbnail);
    image.setImageDrawable(app.icons.getThumbnail(line, null));
    image.setTag(line);

    image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ImageView thumb = (ImageView) view;
        selectedIconId = null;
        selectedIcon = (String) thumb.getTag();

        // Alphanumeric entries are replaced by an icon made from the group or member name, while
        // the drawable used below is still the tapped thumbnail.
        if (selectedIcon.startsWith("alphanum_")) {
          selectedIcon = app.icons.getAlphanumIcon(forGroup ? parentHolder.group.name : target.name);
        }

        // Thumbnail drawables are cast to BitmapDrawable. The group icon is built from its
        // image, while a member gets the drawable itself.
        BitmapDrawable combined = (BitmapDrawable) thumb.getDrawable();

        if (forGroup) {
          app.groupEditor.groupIcon.setTag(selectedIcon);
          app.groupEditor.groupIcon.setImageDrawable(app.icons.createGroupIcon(combined.getBitmap()));
        } else {
          app.memberEditor.memberIcon.setTag(selectedIcon);
          app.memberEditor.memberIcon.setImageDrawable(combined);
        }

        // A tap saves and closes at once; there is no separate confirm step.
        saveClick();
      }});

  }

  void saveClick() {
    final String logPrefix = "Dialog_SelectThumbnailGrid" + ".SaveClick: ";

    try {
      app.logEvent(logPrefix, "action SaveClick", Analytics.ACTION_EVENT, logPrefix.hashCode());

      // applyFieldChanges only runs setSaveEnabled again.
      applyFieldChanges();

      if (forGroup) {
        // Without a page, a group choice reaches only the editor preview set in addThumbnail.
        if (parentHolder != null) {
          parentHolder.group.icon = selectedIcon;
        }
      } else {
        target.iconId = selectedIconId;
        target.icon = selectedIcon;
      }
      // The callback runs before dismissal. onSaved must be non-null; otherwise the exception is
      // logged and the dialog stays open.
      onSaved.run();
      dialog.dismiss();
      dialog = null;
      Runtime.getRuntime().gc();
    } catch (Exception ex) {
      app.logError(logPrefix, ex, null);
    }
  }

  /**
   * Apply field changes.
   */
  private void applyFieldChanges() {
    final String logPrefix = "Dialog_SelectThumbnailGrid" + ".ApplyFieldChanges: ";

    try {


      setSaveEnabled();

    } catch (Exception ex1) {
      app.logError(logPrefix, ex1, null);
    }
  }

}
