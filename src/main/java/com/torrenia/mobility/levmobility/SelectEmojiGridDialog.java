/*
 * Lets the user pick an emoji for a group member, or an icon for a pending task, from a grid, and
 * writes the choice back. The constructor stores the member or task and calls showDialog, which
 * picks the title and confirm text, builds the dialog, wires its buttons and posts
 * populateCategoryGrid. That method adds one tile per name in each active category. A tile tap
 * records the name and opens a confirmation whose confirm action is confirmCallback. The callback
 * updates the shown icons when the member is the app state's member, then calls onSaveClick.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.gridlayout.widget.GridLayout;

import com.torrenia.mobility.grouptracker.R;

import java.util.List;

import core.AppLogger;
import core.AppPreferences;
import app.ui.AlertDialogWrapper;
import app.ui.LocaleHelper;
import app.ui.PageDialogHelper;

public class SelectEmojiGridDialog {
	public final Lev_ThisApplication app;
	public final LevActivity_Main.PageState host;
	public final AppPreferences tracker;
	/**
	 * Id of the chosen emoji: 0 at construction, then the member's emojiId; a tile tap sets it to
	 * null, and that value is what onSaveClick stores on the member.
	 */
	public Long selectedId;
	/**
	 * Name of the chosen emoji or task icon; it is the key for every icon lookup and the value
	 * written back on save.
	 */
	public String selectedName;
	public Drawable selectedDrawable;
	/**
	 * Member whose emoji is being chosen; when non-null, the emoji categories and the More action
	 * apply.
	 */
	public final TaskData.GroupStore.GroupMember selectedItem;
	/**
	 * Pending task whose icon is being chosen; showDialog reads it after the member, so its name,
	 * category and texts win when both are given.
	 */
	public final ActionStore.RequestStore.PendingRequest selectedTask;
	/**
	 * Page fragment taken from the host state, set only when the main activity exists;
	 * confirmCallback reads its group sections to update the shown icons.
	 */
	public PageFragment owner;
	public AlertDialogWrapper dialog; 
	public Context context;
	public Resources resources;
	public String confirmMessage, title, moreButtonText;
	/**
	 * Owner id handed to PageDialogHelper.applyPage; it falls back to the icon store's default
	 * owner id when the host has no fragment.
	 */
	public Long ownerId;
	/**
	 * Width in dp: first the screen width, then replaced by the measured selector width each time
	 * the grid is built. It is divided by 75 to get the column count.
	 */
	public int widthDp;
	/**
	 * Category names to show, tested with contains. When it is empty, no grid is built and the
	 * More action is posted instead.
	 */
	public String categories = "";
	public View selectorView;
	public LinearLayout innerGridLayout;
	public GridLayout emojiGrid;
	public TextView errorText;

	// =========================================================================
	// 4. Confirm runnable.
	// =========================================================================

	public final Runnable confirmCallback = new Runnable() {
		@Override
		public void run() {
			// Runs as the confirm action of the confirmation dialog that a tile tap opens.
			boolean sharedEmoji = false;

			String logTag = String.format("%s.RunnableConfirmEmoji.run: ",
				"Dialog_SelectEmojiGrid");
			try {
				// The choice counts as the current member's own only when every link down to the
				// app state's member id exists and that id equals the selected member's id.
				if (selectedItem != null
						&& owner.groupSections != null
						&& owner.groupSections.appState != null
						&& owner.groupSections.appState.member != null
						&& owner.groupSections.appState.member.id != null
						&& selectedItem != null
						&& selectedItem.id != null
						&& owner.groupSections.appState.member.id.longValue() == selectedItem.id.longValue()) {
					sharedEmoji = true;
				}

				if (sharedEmoji) {
					DialogFactory.EmojiSection emoji = owner.groupSections.emojiViews;
					ImageView preview = emoji.closedIcon;
					ImageView openIcon = emoji.openIcon;

					// The emoji section and the header each hold a closed and an open icon. All
					// four are set from the same name, so the two pairs stay matched.
					preview.setImageDrawable(app.icons.getClosedIcon(selectedName));
					openIcon.setImageDrawable(app.icons.getOpenIcon(selectedName));

					owner.groupSections.headerViews.closedIcon.setImageDrawable(app.icons.getClosedIcon(selectedName));
					owner.groupSections.headerViews.openIcon.setImageDrawable(app.icons.getOpenIcon(selectedName));

					host.currentItemName = selectedItem.name;
					owner.setEmoji(selectedName);
					owner.refresh(true, true, true);
				}
				// Saving runs whether or not the shown icons were updated, so other members and
				// task icons still get their record changed.
				onSaveClick();
			} catch (Exception e) {
				app.logError(logTag, e, null);
			}
		}
	};

	// =========================================================================
	// 1. Constructor.
	// =========================================================================

	public SelectEmojiGridDialog(TaskData.GroupStore.GroupMember item,
			LevActivity_Main.PageState activity, ActionStore.RequestStore.PendingRequest task) {

		// Start from empty defaults; showDialog fills these from the member or task.
		categories = "";
		selectedId = 0L;
		selectedName = null;
		confirmMessage = null;
		title = null;
		moreButtonText = null;

		String logTag = "Dialog_SelectEmojiGrid" + ".NEW: ";

		// The context comes from LocaleHelper.appContext rather than from the host, and the
		// application object is taken from it.
		context = LocaleHelper.appContext;
		resources = context.getResources();
		app = (Lev_ThisApplication) context.getApplicationContext();
		tracker = app.preferences;
		host = activity;
		selectedItem = item;
		selectedTask = task;

		// Without a main activity, owner and ownerId are left unset, and the activity is not
		// prepared for a dialog.
		if (app.mainActivity != null) {
			app.mainActivity.prepareForDialog();

			owner = activity.fragment;
			ownerId = (owner != null) ? owner.ownerId : Long.valueOf(app.icons.defaultOwnerId);
		}

		// showDialog runs inside the constructor, so creating the object is enough to display the
		// dialog; any failure is only logged.
		try {

			showDialog();
		} catch (Exception e) {
			app.logError(logTag, e, null);
		}
	}

	// =========================================================================
	// 2. showDialog() - inflates the layout, populates text and click listeners.
	// =========================================================================

	public final void showDialog() {
		String logTag = "Dialog_SelectEmojiGrid" + ".showDialog: ";

		// Context and resources are read again from LocaleHelper.appContext, so a later call uses
		// its value at that time.
		context = LocaleHelper.appContext;
		resources = context.getResources();

		widthDp = app.getScreenWidthDp();

		// ---------------------------------------------------------------------
		// Resolve categories and default selection for emoji path.
		// ---------------------------------------------------------------------

		if (selectedItem != null) {
			// Member path: start from the member's current emoji and the categories saved under
			// the EmojiCategories preference. app.statusMode chooses between the status and emoji
			// title and confirm text.
			selectedName = selectedItem.emojiName;
			selectedId = selectedItem.emojiId;
			categories = app.getPreference("EmojiCategories", app.icons.defaultEmojiCategories);
			if (app.statusMode) {
				title = resources.getString(R.string.selectstatus_title);
				confirmMessage = resources.getString(R.string.yesno_confirm_status);
			} else {
				title = resources.getString(R.string.selectemoji_title);
				confirmMessage = resources.getString(R.string.yesno_confirm_emoji);
			}
			moreButtonText = resources.getString(R.string.btn_more);
		}

		// ---------------------------------------------------------------------
		// Override for task icon path.
		// ---------------------------------------------------------------------

		if (selectedTask != null) {
			// Task path: task icons use the single task-icon category, and the id is reset to 0.
			selectedName = selectedTask.iconName;
			selectedId = 0L;
			categories = app.icons.taskIconCategory;
			title = resources.getString(R.string.selecttaskicon_title);
			moreButtonText = null;
			confirmMessage = resources.getString(R.string.yesno_confirm_taskicon);
		}

		moreButtonText = null;

		// ---------------------------------------------------------------------
		// Final safety defaults.
		// ---------------------------------------------------------------------

		if (selectedId == null) selectedId = 0L;
		// A null id becomes 0, and a missing name falls back to the first task icon or the first
		// group emoji, so later icon lookups get a name.
		if (selectedName == null) {
			List<String> tileSet = (selectedTask != null) ? app.icons.taskIcons : app.icons.groupEmojis;
			selectedName = tileSet.get(0);
		}

		// ---------------------------------------------------------------------
		// Inflate main dialog layout.
		// ---------------------------------------------------------------------

		dialog = new AlertDialogWrapper(app.mainActivity, R.layout.dialog_selectgrid_icon);
		// The wrapper supplies the inflated content view and a builder. The builder's title is
		// cleared so that the layout's own title row is the only one shown.
		View layout = dialog.contentView;
		androidx.appcompat.app.AlertDialog.Builder builder = dialog.builder;

		builder.setTitle(null);
		builder.setView(layout);

		// ---------------------------------------------------------------------
		// Bottom button wiring.
		// ---------------------------------------------------------------------

		builder.setPositiveButton(moreButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface iface, int which) {
				// The positive button acts only for a member; with only a task it does nothing.
				if (selectedItem != null) {
					onMoreClick();
				}
			}
		});

		// The negative button has no text and an empty handler, and updateButtonState disables it.
		builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface iface, int which) { }
		});

		// The neutral button closes without saving, just as a tap on the title row does.
		builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface iface, int which) {
				onCloseClick();
			}
		});

		// The dialog is created and shown before the button styling and view lookups below,
		// because AlertDialog buttons only exist once the dialog is shown.
		dialog.dialog = builder.create();
		dialog.show();

		// ---------------------------------------------------------------------
		// Refs.
		// ---------------------------------------------------------------------

		selectorView = (LinearLayout) layout.findViewById(R.id.llSelectIcon);

		PageDialogHelper.applyPage(ownerId, dialog);

		// Style the neutral button.
		TextView neutralButton = dialog.buttonNeutral;
		// Only the left compound drawable is replaced with the app's dialog icon; the top, right
		// and bottom drawables are kept from the current ones.
		Drawable neutralDrawable = app.icons.dialogIcon;
		Drawable[] neutralIcons = neutralButton.getCompoundDrawables();
		neutralButton.setCompoundDrawablesWithIntrinsicBounds(
				neutralDrawable, neutralIcons[1], neutralIcons[2], neutralIcons[3]);

		errorText = (TextView) layout.findViewById(R.id.txtError);
		// The error line starts hidden.
		errorText.setVisibility(View.GONE);

		// ---------------------------------------------------------------------
		// Title.
		// ---------------------------------------------------------------------

		TextView titleText = (TextView) layout.findViewById(R.id.tvTitleText);
		titleText.setText(title);

		LinearLayout titleRow = (LinearLayout) layout.findViewById(R.id.llTitleRow);
		titleRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseClick();
			}
		});

		// ---------------------------------------------------------------------
		// Grid layout toggle controls.
		// ---------------------------------------------------------------------

		TextView verticalText = (TextView) layout.findViewById(R.id.tvVertical);
		// Vertical mode centres the grid horizontally, clears every tile and rebuilds them. The
		// rebuild also recomputes the column count from the measured width.
		verticalText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int colCount = widthDp / 75;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(innerGridLayout.getLayoutParams());
				params.gravity = Gravity.CENTER_HORIZONTAL;
				innerGridLayout.setLayoutParams(params);
				emojiGrid.removeAllViews();
				emojiGrid.invalidate();
				populateCategoryGrid();
			}
		});

		TextView horizontalText = (TextView) layout.findViewById(R.id.tvHorizontal);
		// Horizontal mode aligns the grid left and sets its column count to the number of rows of
		// six needed for the current tiles, rounding up. For example, 14 tiles gives 14/6 = 2, and
		// since 2*6 < 14 the count becomes 3.
		horizontalText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int childCount = emojiGrid.getChildCount();
				int rows = childCount / 6;
				rows = (rows * 6 < childCount) ? rows + 1 : rows;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(innerGridLayout.getLayoutParams());
				params.gravity = Gravity.NO_GRAVITY;
				innerGridLayout.setLayoutParams(params);
				emojiGrid.setColumnCount(rows);
			}
		});

		TextView moreText = (TextView) layout.findViewById(R.id.tvMore);
		moreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedItem != null) {
					onMoreClick();
				}
			}
		});

		// ---------------------------------------------------------------------
		// Grid refs + initial populate.
		// ---------------------------------------------------------------------

		innerGridLayout = (LinearLayout) layout.findViewById(R.id.llSelectIconInnerGrid);

		// Initialize in vertical mode.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(innerGridLayout.getLayoutParams());
		// The grid starts with the same centred layout that the vertical control applies.
		params.gravity = Gravity.CENTER_HORIZONTAL;
		innerGridLayout.setLayoutParams(params);

		emojiGrid = (GridLayout) layout.findViewById(R.id.gridSelectIcon);

		// With no categories, onMoreClick is posted rather than called, so it runs after
		// showDialog finishes and the rest of the setup below is done.
		if (categories.length() == 0) {
			selectorView.post(new Runnable() {
				@Override
				public void run() {
					onMoreClick();
				}
			});
		} else {
			populateCategoryGrid();
		}

		updateButtonState();
	}

	// =========================================================================
	// 3. updateButtonState() - enables the positive button, disables the negative one.
	// =========================================================================

	public final void updateButtonState() {
		// Runs after each build and again on save, keeping the positive button usable and the
		// empty negative button inactive.
		dialog.buttonPositive.setEnabled(true);
		dialog.buttonNegative.setEnabled(false);
	}

	// =========================================================================
	// 5. populateCategoryGrid() - builds the tile grid from active categories.
	// =========================================================================

	public void populateCategoryGrid() {
		String logTag = String.format("%s.Populate_SelectorGrid_Emoji_Categories: ",
				"Dialog_SelectEmojiGrid");

		try {
			// The build is posted to the selector view so it runs later on the UI thread, where
			// the selector's measured width is read. Without a selector view nothing is built.
			if (selectorView != null) {
				selectorView.post(new Runnable() {
					public void run() {
						try {
							// Existing tiles are removed first, so a rebuild from the vertical
							// control does not duplicate them.
							emojiGrid.removeAllViews();
							emojiGrid.invalidate();
							LayoutInflater inflater = LayoutInflater.from(dialog.dialog.getContext());

							boolean useGroupCats = false;
							boolean useMyCats = false;
							boolean useTasks = false;
							boolean useEvents = false;
							boolean useZoom = false;
							boolean useTabs = false;

							// Each flag is a substring test on the categories string. Member
							// categories apply only with a member, and the task category only with
							// a task.
							if (selectedItem != null) {
								useGroupCats = categories.contains(app.icons.emojiCategoryGroup);
								useMyCats = categories.contains(app.icons.emojiCategoryMine);
								useTasks = categories.contains(app.icons.emojiCategoryTasks);
								useEvents = categories.contains(app.icons.emojiCategoryEvents);
								useZoom = categories.contains(app.icons.emojiCategoryZoom);
							}

							if (selectedTask != null) {
								useTabs = categories.contains(app.icons.taskIconCategory);
							}

							int tileCount = 0;

							// -------------------------------------------------
							// Count tiles from selected categories.
							// -------------------------------------------------

							if (selectedItem != null) {
								if (useGroupCats) {
									tileCount += app.icons.groupEmojis.size();
								}
								if (useMyCats) {
									tileCount += app.icons.myEmojis.size();
								}
								if (useTasks) {
									tileCount += app.icons.taskEmojis.size();
								}
								if (useEvents) {
									tileCount += app.icons.eventEmojis.size();
								}
								if (useZoom) {
									tileCount += app.icons.zoomEmojis.size();
								}
							}

							// For a task, only the task icon list counts.
							if (selectedTask != null && useTabs) {
								tileCount += app.icons.taskIcons.size();
							}

							// -------------------------------------------------
							// Layout grid - compute columns from the width.
							// -------------------------------------------------

							int gridRows = tileCount / 6;
							// Columns come from the measured width in dp at 75 dp per tile. For
							// example, a 1080 px selector at density 3.0 is 360 dp, and 360 / 75 =
							// 4 columns.
							float rawWidth = selectorView.getMeasuredWidth();
							widthDp = (int) (rawWidth / app.displayMetrics.density);
							int gridColumns = widthDp / 75;

							emojiGrid.setColumnCount(gridColumns);

							// -------------------------------------------------
							// Add tiles per active category.
							// -------------------------------------------------

							if (selectedItem != null) {
								// Tiles are added in a fixed category order: group, mine, tasks,
								// events, zoom. The grid order therefore does not depend on the
								// order inside the preference string.
								if (useGroupCats) {
									for (String value : app.icons.groupEmojis) {
										addEmojiTile(value, inflater);
									}
								}
								if (useMyCats) {
									for (String value : app.icons.myEmojis) {
										addEmojiTile(value, inflater);
									}
								}
								if (useTasks) {
									for (String value : app.icons.taskEmojis) {
										addEmojiTile(value, inflater);
									}
								}
								if (useEvents) {
									for (String value : app.icons.eventEmojis) {
										addEmojiTile(value, inflater);
									}
								}
								if (useZoom) {
									for (String value : app.icons.zoomEmojis) {
										addEmojiTile(value, inflater);
									}
								}
							}

							// Task icons are added only when the task category was found in the
							// categories string.
							if (selectedTask != null) {
								if (useTabs) {
									for (String value : app.icons.taskIcons) {
										addEmojiTile(value, inflater);
									}
								}
							}

							emojiGrid.invalidate();
						} catch (Exception e) {
							app.logError(logTag, e, null);
						}
					}
				});
			}
		} catch (Exception e) {
			app.logError(logTag, e, null);
		}
	}

	// =========================================================================
	// 6. addEmojiTile() - creates a single tile view and wires its click.
	// =========================================================================

	public void addEmojiTile(final String emojiKey, LayoutInflater inflater) {
		// Each tile is inflated from the overlay layout and added to the grid before its child
		// views are set up.
		LinearLayout tile = (LinearLayout) inflater.inflate(R.layout.list_item_emoji_overlay, null);
		emojiGrid.addView(tile);

		LinearLayout row = (LinearLayout) tile.findViewById(R.id.llEmoji);
		final ImageView tap = (ImageView) tile.findViewById(R.id.imgEmojiTile);
		final ImageView img = (ImageView) tile.findViewById(R.id.imgEmoji);
		ToggleButton btn = (ToggleButton) tile.findViewById(R.id.tbEmoji);

		// The image pair is shown and the toggle hidden, so of the two branches below only the
		// image branch runs for these tiles.
		tap.setVisibility(View.VISIBLE);
		img.setVisibility(View.VISIBLE);
		btn.setVisibility(View.GONE);

		if (img.getVisibility() == View.VISIBLE) {
			// The tap image shows the closed icon and the other image shows the emoji, with a
			// fallback drawable for unknown names. The key kept in the tag is what the click
			// handler reads.
			tap.setImageDrawable(app.icons.getClosedIcon(emojiKey));
			img.setImageDrawable(app.icons.getEmojiIcon(emojiKey, R.drawable.emoji_unknown_blue_pad_48));
			img.setTag(emojiKey);

			tap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap clears the id, keeps the name and drawable, and opens the confirmation
					// dialog with confirmCallback as its confirm action; nothing is saved until
					// that callback runs.
					selectedId = null;
					selectedName = (String) img.getTag();
					selectedDrawable = img.getDrawable();
					new ConfirmEmojiDialog(confirmMessage, selectedName, null, null,
							resources.getString(R.string.btn_confirm), null,
							resources.getString(R.string.btn_cancel), confirmCallback,
							null, null, app.mainActivity);
				}
			});
		}

		if (btn.getVisibility() == View.VISIBLE) {
			Drawable emojiDrawable = app.icons.getEmojiIcon(emojiKey, R.drawable.emoji_unknown_blue_pad_48);
			Drawable[] icons = btn.getCompoundDrawables();
			btn.setCompoundDrawablesWithIntrinsicBounds(emojiDrawable, icons[1], icons[2], icons[3]);
			btn.setTag(emojiKey);

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToggleButton button = (ToggleButton) v;
					button.setChecked(false);
					selectedId = null;
					selectedName = (String) button.getTag();
					selectedDrawable = button.getCompoundDrawables()[0];
					new MessageDialog(confirmMessage, selectedDrawable, null, null,
							resources.getString(R.string.btn_confirm), null,
							resources.getString(R.string.btn_cancel), confirmCallback,
							null, null, app.mainActivity, null);
				}
			});
		}
	}

	// =========================================================================
	// 7. onMoreClick() - opens the category dialog, then closes this one.
	// =========================================================================

	public void onMoreClick() {
		String logTag = String.format("%s.MoreClick: ",
				"Dialog_SelectEmojiGrid");
		try {
			// The log entry uses the hash of the log tag as its content id, as the save and close
			// handlers also do.
			app.logEvent(logTag, "action MoreClick", AppLogger.CONTENT_HASHCODE, logTag.hashCode());

			new SelectEmojiCategoryDialog(selectedItem, host);
			close();
		} catch (Exception e) {
			app.logError(logTag, e, null);
		}
	}

	// =========================================================================
	// 8. onSaveClick() - apply selection to item record, dismiss.
	// =========================================================================

	public void onSaveClick() {
		String logTag = String.format("%s.SaveClick: ",
				"Dialog_SelectEmojiGrid");
		try {
			app.logEvent(logTag, "action SaveClick", AppLogger.CONTENT_HASHCODE, logTag.hashCode());

			String applyLogTag = String.format("%s.ApplyFieldChanges: ",
					"Dialog_SelectEmojiGrid");
			try {
				updateButtonState();
			} catch (Exception e) {
				app.logError(applyLogTag, e, null);
			}

			// The member gets both id and name; after a tile tap the stored id is null.
			if (selectedItem != null) {
				selectedItem.emojiId = selectedId;
				selectedItem.emojiName = selectedName;
			}

			// For a task only the icon name changes, and the app's action launcher is refreshed
			// when one exists.
			if (selectedTask != null) {
				selectedTask.iconName = selectedName;
				if (app.actionLauncher != null) {
					app.actionLauncher.refresh();
				}
			}

			// Dismissal, clearing the reference and the collection request match close, so saving
			// also ends the dialog.
			dialog.dismiss();
			dialog = null;
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			app.logError(logTag, e, null);
		}
	}

	// =========================================================================
	// 9. onCloseClick() - dismiss without saving.
	// =========================================================================

	public void onCloseClick() {
		String logTag = String.format("%s.CloseClick: ",
				"Dialog_SelectEmojiGrid");
		try {
			// Closing leaves the member and task untouched.
			app.logEvent(logTag, "action CloseClick", AppLogger.CONTENT_HASHCODE, logTag.hashCode());
			close();
		} catch (Exception e) {
			app.logError(logTag, e, null);
		}
	}

	// =========================================================================
	// 10. close() - dismisses dialog.
	// =========================================================================

	public void close() {
		String logTag = String.format("%s.Close: ",
				"Dialog_SelectEmojiGrid");
		try {
			// Dismisses the dialog, drops the reference and requests a garbage collection; any
			// failure here is logged.
			dialog.dismiss();
			dialog = null;
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			app.logError(logTag, e, null);
		}
	}
}
