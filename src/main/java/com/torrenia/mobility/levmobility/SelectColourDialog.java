/*
 * Shows a dialog for picking a colour for a page group, or for the default theme when no group is
 * given. The picker offers eight named swatches and 24 hue rows shaded from a hue slider. The
 * constructor takes the starting tag and value from the group or the image catalog. It then calls
 * buildDialog, which inflates the views and has renderColourButtons fetch, tag and wire every
 * toggle. colourClickListener and hueSeekListener update the shared fields colourTag, colourValue
 * and hue, and refreshColours repaints the rows and preview. Saving runs through SaveColourTask:
 * onPreExecute hides the controls, doInBackground sends the tag over the network, and
 * onPostExecute reports the outcome; on success it stores the colour locally, recolours every page
 * and closes the dialog.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.torrenia.mobility.grouptracker.R;

import core.AppPreferences;
import core.AppLogger;
import androidx.core.graphics.ColorUtils;
import app.ui.AlertDialogWrapper;
import app.ui.GroupColoursHeaderListener;
import app.ui.LocaleHelper;
import app.ui.PageDialogHelper;

/**
 * Holds all picker state in public mutable fields that the listeners, the save task and
 * GroupColoursHeaderListener read and write on the UI thread, apart from the work in
 * doInBackground.
 */
public class SelectColourDialog {
	public Context context;
	public Resources resources;
	public final Lev_ThisApplication app;
	public final AppPreferences database;
	public PageFragment group = null;
	public String title;
	/**
	 * Tag of the selected toggle, either a swatch name such as "caramel" or "hsl_" plus a hue
	 * offset; updateToggles checks each toggle by comparing its view tag against this value.
	 */
	public String colourTag;
	/**
	 * ARGB colour of the selection kept as a Long; its intValue() is what paints the preview.
	 */
	public Long colourValue;
	public TextView groupColoursHeader = null;
	public LinearLayout groupColoursLayout;
	public LinearLayout groupColoursDetail;
	public ToggleButton caramelButton, cocoaButton, blackcurrantButton, blueberryButton, greygrassButton;
	public ToggleButton oliveButton, peagreenButton, raspberryButton;
	public ToggleButton hueToggle0, hueToggle15, hueToggle30, hueToggle45,  hueToggle60, hueToggle75;
	public ToggleButton hueToggle90, hueToggle105, hueToggle120, hueToggle135, hueToggle150, hueToggle165;
	public ToggleButton hueToggle180, hueToggle195, hueToggle210, hueToggle225, hueToggle240, hueToggle255;
	public ToggleButton hueToggle270, hueToggle285, hueToggle300, hueToggle315, hueToggle330, hueToggle345;
	public LinearLayout hueRow0, hueRow15, hueRow30, hueRow45, hueRow60, hueRow75;
	public LinearLayout hueRow90, hueRow105, hueRow120, hueRow135, hueRow150, hueRow165;
	public LinearLayout hueRow180, hueRow195, hueRow210, hueRow225, hueRow240, hueRow255;
	public LinearLayout hueRow270, hueRow285, hueRow300, hueRow315, hueRow330, hueRow345;
	/**
	 * Network helper created in the constructor; the save task calls checkNetwork, saveColour and
	 * then release on it.
	 */
	public ChartDataLoader dataService = null;
	public SeekBar hueSeekBar;
	public LinearLayout advancedControls;
	/**
	 * hue is in degrees and comes straight from the seek bar progress; saturation and lightness
	 * stay at the catalog defaults set in buildDialog and are passed to ColorUtils.HSLToColor,
	 * which takes them in the range 0 to 1.
	 */
	public float hue, saturation, lightness;
	public AlertDialogWrapper dialog;
	// Dialog view layout
	public TextView titleText;
	public TextView errorText;
	public TextView promptText;
	public TextView positiveButton;
	public ProgressBar progressBar;
	public LinearLayout buttonBar;

	// Conditions and flags
	public boolean saving = false;

	// constructor
	public SelectColourDialog(PageFragment group, String graphType, String graphMode) {
		// The title and starting colour are set only when the main activity exists; otherwise they
		// stay null when buildDialog runs.
		String procName = "Dialog_SelectColour" + ".NEW: ";
		context = LocaleHelper.appContext;
		resources = context.getResources();
		app = (Lev_ThisApplication) context.getApplicationContext();
		database = app.preferences;

		this.group = group;

		LevActivity_Main activity = app.mainActivity;
		if (activity != null) {
			activity.prepareForDialog();
			title = (this.group != null
					? resources.getString(R.string.dialog_colour_select_group_colour)
					: resources.getString(R.string.dialog_colour_select_colour_theme));
			// A group supplies its own tag and value, and the theme case falls back to the catalog
			// defaults.
			if (this.group != null) {
				colourTag = this.group.colourTag;
				colourValue = this.group.colourValue;
			}
			else {
				colourTag = app.imageCatalog.defaultColourTag;
				colourValue = (long) app.imageCatalog.defaultColourValue;
			}
		}

		// Any failure while creating the loader or building the dialog is logged and not rethrown,
		// so the constructor always returns.
		try {
			dataService = new ChartDataLoader(app.connectionSettings, app);

			buildDialog();
		}
		catch (Exception e) {
			app.logError(procName, e, null);
		}
	}

	/**
	 * Shared by the negative and neutral buttons, the title row and a successful save; it marks
	 * the group closed before it dismisses the dialog, and errors are only logged.
	 */
	public void closeClick() {
		String procName = String.format("%s.CloseClick: ", "Dialog_SelectColour");
		
		try {
			// Mark group as closed
			if (this.group != null) {
				this.group.setClosed(true);
			}
			
			dialog.dismiss();
		}
		catch (Exception ex) {
			app.logError(procName, ex, null);
		}
	}

	/**
	 * Logs the action and starts the save task; doInBackground ignores the string argument passed
	 * to execute.
	 */
	public void saveClick() {
		String procName = String.format("%s.SaveClick: ", "Dialog_SelectColour");
		
		try {
			app.logEvent(procName, "action SaveClick", AppLogger.EVENT_ACTION, procName.hashCode());

			new SaveColourTask().execute("");
		}
		catch (Exception ex) {
			app.logError(procName, ex, null);
		}
	}

	/**
	 * Every progress change sets hue and repaints at once, and releasing the thumb repaints one
	 * more time.
	 */
	public final SeekBar.OnSeekBarChangeListener hueSeekListener = new SeekBar.OnSeekBarChangeListener() {
		
		public void onStopTrackingTouch(SeekBar seekBar) {
			refreshColours();
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			String procName = "Dialog_SelectColour" + ".sbColourHueAdjust_OnSeekBarChangeListener.onProgressChanged: ";
			// Progress is taken as degrees with no scaling, so a progress of 90 makes hue 90.0.
			hue = progress;
			refreshColours();
		}
	};

	/**
	 * Each hue row is painted at the current hue plus its own offset, with saturation and
	 * lightness shared. With hue 20, row 30 gets 50 and row 345 gets 365, wrapped to 5. The preview shows
	 * colourTag's colour at the current hsl.
	 */
	public void refreshColours() {
		hueRow0.setBackgroundColor(hueToArgb(0));
		hueRow15.setBackgroundColor(hueToArgb(15));
		hueRow30.setBackgroundColor(hueToArgb(30));
		hueRow45.setBackgroundColor(hueToArgb(45));
		hueRow60.setBackgroundColor(hueToArgb(60));
		hueRow75.setBackgroundColor(hueToArgb(75));
		hueRow90.setBackgroundColor(hueToArgb(90));
		hueRow105.setBackgroundColor(hueToArgb(105));
		hueRow120.setBackgroundColor(hueToArgb(120));
		hueRow135.setBackgroundColor(hueToArgb(135));
		hueRow150.setBackgroundColor(hueToArgb(150));
		hueRow165.setBackgroundColor(hueToArgb(165));
		hueRow180.setBackgroundColor(hueToArgb(180));
		hueRow195.setBackgroundColor(hueToArgb(195));
		hueRow210.setBackgroundColor(hueToArgb(210));
		hueRow225.setBackgroundColor(hueToArgb(225));
		hueRow240.setBackgroundColor(hueToArgb(240));
		hueRow255.setBackgroundColor(hueToArgb(255));
		hueRow270.setBackgroundColor(hueToArgb(270));
		hueRow285.setBackgroundColor(hueToArgb(285));
		hueRow300.setBackgroundColor(hueToArgb(300));
		hueRow315.setBackgroundColor(hueToArgb(315));
		hueRow330.setBackgroundColor(hueToArgb(330));
		hueRow345.setBackgroundColor(hueToArgb(345));
		// The preview colour comes from the catalog for the current tag at the current HSL, not
		// from the hue rows.
		int colour = app.imageCatalog.colourFor(colourTag, hue, saturation, lightness).intValue();
		dialog.colourPreview.setBackgroundColor(colour);
		// Asks the container of the rows to redraw after their backgrounds change.
		groupColoursDetail.invalidate();
	}

	/**
	 * The offset is added to hue and wrapped into 0 to 360: hue 300 with adjust 90 gives
	 * 30.
	 */
	public final int hueToArgb(int adjust) {
		// ColorUtils expects the array in hue, saturation, lightness order and returns an opaque
		// ARGB int.
		float[] hsl = {(hue + adjust) % 360, saturation, lightness};
		return ColorUtils.HSLToColor(hsl);
	}

	/**
	 * Stores the current HSL in the catalog and resolves colourValue from colourTag. With
	 * firstSave it also writes the tag to the group object, to both database stores and to the
	 * in-memory groupInfo, and reapplies the colour to the group. The only caller here passes
	 * true.
	 */
	public void saveGroupColour(boolean firstSave) {
		String procName = String.format("%s.setGroupColour: ", "Dialog_SelectColour");
		
		try {
			// Update colour settings
			app.imageCatalog.saveHsl(hue, saturation, lightness);
			// A null tag is swapped for the default tag before the lookup.
			if (colourTag == null) colourTag = app.imageCatalog.defaultColourTag;
			colourValue = app.imageCatalog.colourValueOf(colourTag);
			// A null value means the catalog has no colour for the tag, so greygrass is chosen and
			// the toggles are resynced to match.
			if (colourValue == null) {
				colourTag = "greygrass";
				colourValue = (long) app.imageCatalog.greygrassValue;
				greygrassButton.setChecked(true);
				updateToggles();
			}
			int colour = colourValue.intValue();
			dialog.colourPreview.setBackgroundColor(colour);
			if (firstSave) {
				if (this.group != null) {
					this.group.colourTag = colourTag;
					this.group.colourValue = colourValue;
					this.group.applyColour(this.group);
					// The group key identifies the row in both groupTable and groupStore, so both
					// get the same tag.
					app.database.groupTable.setColour(this.group.pageState.key, this.group.colourTag);
					app.database.groupStore.setGroupColour(this.group.pageState.key, this.group.colourTag);
					// Save in memory as well
					this.group.pageState.groupInfo.colourTag = this.group.colourTag;
				}
			}
		}
		catch (Exception ex) {
			app.logError(procName, ex, null);
		}
	}

	/**
	 * Checks each toggle whose view tag equals colourTag and unchecks the rest, so with distinct
	 * tags at most one stays checked; colourTag must be non-null because equals is called on it.
	 */
	public void updateToggles() {
		caramelButton.setChecked(colourTag.equals((String) caramelButton.getTag()));
		cocoaButton.setChecked(colourTag.equals((String) cocoaButton.getTag()));
		blackcurrantButton.setChecked(colourTag.equals((String) blackcurrantButton.getTag()));
		blueberryButton.setChecked(colourTag.equals((String) blueberryButton.getTag()));
		raspberryButton.setChecked(colourTag.equals((String) raspberryButton.getTag()));
		peagreenButton.setChecked(colourTag.equals((String) peagreenButton.getTag()));
		oliveButton.setChecked(colourTag.equals((String) oliveButton.getTag()));
		greygrassButton.setChecked(colourTag.equals((String) greygrassButton.getTag()));
		hueToggle0.setChecked(colourTag.equals((String) hueToggle0.getTag()));
		hueToggle15.setChecked(colourTag.equals((String) hueToggle15.getTag()));
		hueToggle30.setChecked(colourTag.equals((String) hueToggle30.getTag()));
		hueToggle45.setChecked(colourTag.equals((String) hueToggle45.getTag()));
		hueToggle60.setChecked(colourTag.equals((String) hueToggle60.getTag()));
		hueToggle75.setChecked(colourTag.equals((String) hueToggle75.getTag()));
		hueToggle90.setChecked(colourTag.equals((String) hueToggle90.getTag()));
		hueToggle105.setChecked(colourTag.equals((String) hueToggle105.getTag()));
		hueToggle120.setChecked(colourTag.equals((String) hueToggle120.getTag()));
		hueToggle135.setChecked(colourTag.equals((String) hueToggle135.getTag()));
		hueToggle150.setChecked(colourTag.equals((String) hueToggle150.getTag()));
		hueToggle165.setChecked(colourTag.equals((String) hueToggle165.getTag()));
		hueToggle180.setChecked(colourTag.equals((String) hueToggle180.getTag()));
		hueToggle195.setChecked(colourTag.equals((String) hueToggle195.getTag()));
		hueToggle210.setChecked(colourTag.equals((String) hueToggle210.getTag()));
		hueToggle225.setChecked(colourTag.equals((String) hueToggle225.getTag()));
		hueToggle240.setChecked(colourTag.equals((String) hueToggle240.getTag()));
		hueToggle255.setChecked(colourTag.equals((String) hueToggle255.getTag()));
		hueToggle270.setChecked(colourTag.equals((String) hueToggle270.getTag()));
		hueToggle285.setChecked(colourTag.equals((String) hueToggle285.getTag()));
		hueToggle300.setChecked(colourTag.equals((String) hueToggle300.getTag()));
		hueToggle315.setChecked(colourTag.equals((String) hueToggle315.getTag()));
		hueToggle330.setChecked(colourTag.equals((String) hueToggle330.getTag()));
		hueToggle345.setChecked(colourTag.equals((String) hueToggle345.getTag()));
	}

	/**
	 * Builds and shows the dialog, then fills in the view fields; the save task and listeners read
	 * these fields later.
	 */
	public void buildDialog() {
		context = LocaleHelper.appContext;
		resources = context.getResources();
		final String title = this.title;
		// The starting HSL comes from the catalog defaults and must be set before
		// renderColourButtons calls refreshColours.
		hue = app.imageCatalog.defaultHue;
		saturation = app.imageCatalog.defaultSaturation;
		lightness = app.imageCatalog.defaultLightness;


		// Initialise builder
		dialog = new AlertDialogWrapper(app.mainActivity, R.layout.dialog_select_colour);
		View dialogView = dialog.contentView;

		AlertDialog.Builder builder = dialog.builder;
		// The builder gets no title or button labels; the negative and neutral buttons both route
		// to closeClick.
		builder.setTitle(null);
		builder.setView(dialogView);
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				closeClick();
			}
		});
		builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				closeClick();
			}
		});
		// The created AlertDialog is handed to the wrapper before show is called on it.
		dialog.dialog = builder.create();

		dialog.show();
		LinearLayout llSelectColour = dialogView.findViewById(R.id.llSelectColour);
		PageDialogHelper.applyPage(colourValue, dialog);

		// Save button handler
		dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveClick();
			}
		});

		// Working area showing actual processing status
		errorText = dialogView.findViewById(R.id.txtError);
		// The error, prompt and progress views stay hidden until the save task shows them.
		errorText.setVisibility(View.GONE);

		promptText = dialogView.findViewById(R.id.txtPrompt);
		promptText.setVisibility(View.GONE);

		progressBar = dialogView.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		titleText = dialogView.findViewById(R.id.tvTitleText);
		titleText.setText(title);

		LinearLayout titleRow = dialogView.findViewById(R.id.llTitleRow);
		// Tapping the title row closes the dialog in the same way as the dismiss buttons.
		titleRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeClick();
			}
		});

		buttonBar = dialogView.findViewById(R.id.llButtonBar);
		buttonBar.setVisibility(View.VISIBLE);

		positiveButton = dialogView.findViewById(R.id.tvDialogPositive);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonBar.setVisibility(View.GONE);
				saveClick();
			}
		});
		positiveButton.setVisibility(View.VISIBLE);

		// Runs last because it looks up views in the dialog that has already been inflated and
		// shown.
		renderColourButtons(dialogView);
	}

	// Show buttons for assigning colour themes and always opening Advanced View
	private void renderColourButtons(View layout) {
		// Order matters here: the hue rows must be found before refreshColours paints them, and
		// the toggles must be tagged before updateToggles compares those tags. An exception part
		// way through is logged and leaves the later fields null.
		String procName = "Dialog_SelectColour" + ".renderColourButtons: ";

		try {
			groupColoursLayout = layout.findViewById(R.id.llGroupColours);
			groupColoursDetail = layout.findViewById(R.id.llGroupColoursDetail);
			groupColoursDetail.setVisibility(View.VISIBLE);
			groupColoursHeader = layout.findViewById(R.id.txtGroupColoursHeader);
			// The header starts hidden but still gets its click listener.
			groupColoursHeader.setVisibility(View.GONE);
			groupColoursHeader.setOnClickListener(new GroupColoursHeaderListener(this, procName));

			caramelButton = layout.findViewById(R.id.tb_caramel);
			cocoaButton = layout.findViewById(R.id.tb_cocoa);
			blackcurrantButton = layout.findViewById(R.id.tb_blackcurrant);
			blueberryButton = layout.findViewById(R.id.tb_blueberry);
			greygrassButton = layout.findViewById(R.id.tb_greygrass);

			oliveButton = layout.findViewById(R.id.tb_olive);
			peagreenButton = layout.findViewById(R.id.tb_peagreen);
			raspberryButton = layout.findViewById(R.id.tb_raspberry);

			hueRow0 = layout.findViewById(R.id.ll_hsl_0);
			hueRow15 = layout.findViewById(R.id.ll_hsl_15);
			hueRow30 = layout.findViewById(R.id.ll_hsl_30);
			hueRow45 = layout.findViewById(R.id.ll_hsl_45);
			hueRow60 = layout.findViewById(R.id.ll_hsl_60);
			hueRow75 = layout.findViewById(R.id.ll_hsl_75);
			hueRow90 = layout.findViewById(R.id.ll_hsl_90);
			hueRow105 = layout.findViewById(R.id.ll_hsl_105);
			hueRow120 = layout.findViewById(R.id.ll_hsl_120);
			hueRow135 = layout.findViewById(R.id.ll_hsl_135);
			hueRow150 = layout.findViewById(R.id.ll_hsl_150);
			hueRow165 = layout.findViewById(R.id.ll_hsl_165);
			hueRow180 = layout.findViewById(R.id.ll_hsl_180);
			hueRow195 = layout.findViewById(R.id.ll_hsl_195);
			hueRow210 = layout.findViewById(R.id.ll_hsl_210);
			hueRow225 = layout.findViewById(R.id.ll_hsl_225);
			hueRow240 = layout.findViewById(R.id.ll_hsl_240);
			hueRow255 = layout.findViewById(R.id.ll_hsl_255);
			hueRow270 = layout.findViewById(R.id.ll_hsl_270);
			hueRow285 = layout.findViewById(R.id.ll_hsl_285);
			hueRow300 = layout.findViewById(R.id.ll_hsl_300);
			hueRow315 = layout.findViewById(R.id.ll_hsl_315);
			hueRow330 = layout.findViewById(R.id.ll_hsl_330);
			hueRow345 = layout.findViewById(R.id.ll_hsl_345);
			// Paints the 24 rows at the default hue before any toggle exists; refreshColours uses
			// only the rows, the preview and groupColoursDetail.
			refreshColours();

			// Hue toggle buttons
			hueToggle0 = layout.findViewById(R.id.tb_hsl_0);
			hueToggle15 = layout.findViewById(R.id.tb_hsl_15);
			hueToggle30 = layout.findViewById(R.id.tb_hsl_30);
			hueToggle45 = layout.findViewById(R.id.tb_hsl_45);
			hueToggle60 = layout.findViewById(R.id.tb_hsl_60);
			hueToggle75 = layout.findViewById(R.id.tb_hsl_75);
			hueToggle90 = layout.findViewById(R.id.tb_hsl_90);
			hueToggle105 = layout.findViewById(R.id.tb_hsl_105);
			hueToggle120 = layout.findViewById(R.id.tb_hsl_120);
			hueToggle135 = layout.findViewById(R.id.tb_hsl_135);
			hueToggle150 = layout.findViewById(R.id.tb_hsl_150);
			hueToggle165 = layout.findViewById(R.id.tb_hsl_165);
			hueToggle180 = layout.findViewById(R.id.tb_hsl_180);
			hueToggle195 = layout.findViewById(R.id.tb_hsl_195);
			hueToggle210 = layout.findViewById(R.id.tb_hsl_210);
			hueToggle225 = layout.findViewById(R.id.tb_hsl_225);
			hueToggle240 = layout.findViewById(R.id.tb_hsl_240);
			hueToggle255 = layout.findViewById(R.id.tb_hsl_255);
			hueToggle270 = layout.findViewById(R.id.tb_hsl_270);
			hueToggle285 = layout.findViewById(R.id.tb_hsl_285);
			hueToggle300 = layout.findViewById(R.id.tb_hsl_300);
			hueToggle315 = layout.findViewById(R.id.tb_hsl_315);
			hueToggle330 = layout.findViewById(R.id.tb_hsl_330);
			hueToggle345 = layout.findViewById(R.id.tb_hsl_345);

			// These tag strings become colourTag when a toggle is clicked, and they are what
			// saveColour sends.
			caramelButton.setTag("caramel");
			cocoaButton.setTag("cocoa");
			blackcurrantButton.setTag("blackcurrant");
			blueberryButton.setTag("blueberry");
			raspberryButton.setTag("raspberry");
			peagreenButton.setTag("peagreen");
			oliveButton.setTag("olive");
			greygrassButton.setTag("greygrass");

			hueToggle0.setTag("hsl_0");
			hueToggle15.setTag("hsl_15");
			hueToggle30.setTag("hsl_30");
			hueToggle45.setTag("hsl_45");
			hueToggle60.setTag("hsl_60");
			hueToggle75.setTag("hsl_75");
			hueToggle90.setTag("hsl_90");
			hueToggle105.setTag("hsl_105");
			hueToggle120.setTag("hsl_120");
			hueToggle135.setTag("hsl_135");
			hueToggle150.setTag("hsl_150");
			hueToggle165.setTag("hsl_165");
			hueToggle180.setTag("hsl_180");
			hueToggle195.setTag("hsl_195");
			hueToggle210.setTag("hsl_210");
			hueToggle225.setTag("hsl_225");
			hueToggle240.setTag("hsl_240");
			hueToggle255.setTag("hsl_255");
			hueToggle270.setTag("hsl_270");
			hueToggle285.setTag("hsl_285");
			hueToggle300.setTag("hsl_300");
			hueToggle315.setTag("hsl_315");
			hueToggle330.setTag("hsl_330");
			hueToggle345.setTag("hsl_345");

			// Checks the toggle that matches the starting tag taken from the group or the catalog.
			updateToggles();

			caramelButton.setOnClickListener(colourClickListener);
			cocoaButton.setOnClickListener(colourClickListener);
			blackcurrantButton.setOnClickListener(colourClickListener);
			blueberryButton.setOnClickListener(colourClickListener);
			raspberryButton.setOnClickListener(colourClickListener);
			peagreenButton.setOnClickListener(colourClickListener);
			oliveButton.setOnClickListener(colourClickListener);
			greygrassButton.setOnClickListener(colourClickListener);
			hueToggle0.setOnClickListener(colourClickListener);
			hueToggle15.setOnClickListener(colourClickListener);
			hueToggle30.setOnClickListener(colourClickListener);
			hueToggle45.setOnClickListener(colourClickListener);
			hueToggle60.setOnClickListener(colourClickListener);
			hueToggle75.setOnClickListener(colourClickListener);
			hueToggle90.setOnClickListener(colourClickListener);
			hueToggle105.setOnClickListener(colourClickListener);
			hueToggle120.setOnClickListener(colourClickListener);
			hueToggle135.setOnClickListener(colourClickListener);
			hueToggle150.setOnClickListener(colourClickListener);
			hueToggle165.setOnClickListener(colourClickListener);
			hueToggle180.setOnClickListener(colourClickListener);
			hueToggle195.setOnClickListener(colourClickListener);
			hueToggle210.setOnClickListener(colourClickListener);
			hueToggle225.setOnClickListener(colourClickListener);
			hueToggle240.setOnClickListener(colourClickListener);
			hueToggle255.setOnClickListener(colourClickListener);
			hueToggle270.setOnClickListener(colourClickListener);
			hueToggle285.setOnClickListener(colourClickListener);
			hueToggle300.setOnClickListener(colourClickListener);
			hueToggle315.setOnClickListener(colourClickListener);
			hueToggle330.setOnClickListener(colourClickListener);
			hueToggle345.setOnClickListener(colourClickListener);

			advancedControls = layout.findViewById(R.id.llAdvancedColourControls);
			advancedControls.setVisibility(View.VISIBLE);

			hueSeekBar = layout.findViewById(R.id.sbColourHueAdjust);
			// The float hue is truncated to an int, so a default of 210.7 starts the bar at 210.
			// The listener is attached only afterwards, so this first setProgress does not
			// repaint.
			hueSeekBar.setProgress((int) hue);
			hueSeekBar.setOnSeekBarChangeListener(hueSeekListener);
		}
		catch (Exception ex) {
			app.logError(procName, ex, null);
		}
	}

	/**
	 * Unchecks all 32 toggles, checks the clicked one and takes its tag. It then asks the catalog
	 * for that tag's colour at the current HSL and paints the preview, falling back to greygrass
	 * when the catalog returns null.
	 */
	public final View.OnClickListener colourClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Turn off all the toggles, to be turned back on just below
			caramelButton.setChecked(false);
			cocoaButton.setChecked(false);
			blackcurrantButton.setChecked(false);
			blueberryButton.setChecked(false);
			greygrassButton.setChecked(false);
			oliveButton.setChecked(false);
			peagreenButton.setChecked(false);
			raspberryButton.setChecked(false);
			hueToggle0.setChecked(false);
			hueToggle15.setChecked(false);
			hueToggle30.setChecked(false);
			hueToggle45.setChecked(false);
			hueToggle60.setChecked(false);
			hueToggle75.setChecked(false);
			hueToggle90.setChecked(false);
			hueToggle105.setChecked(false);
			hueToggle120.setChecked(false);
			hueToggle135.setChecked(false);
			hueToggle150.setChecked(false);
			hueToggle165.setChecked(false);
			hueToggle180.setChecked(false);
			hueToggle195.setChecked(false);
			hueToggle210.setChecked(false);
			hueToggle225.setChecked(false);
			hueToggle240.setChecked(false);
			hueToggle255.setChecked(false);
			hueToggle270.setChecked(false);
			hueToggle285.setChecked(false);
			hueToggle300.setChecked(false);
			hueToggle315.setChecked(false);
			hueToggle330.setChecked(false);
			hueToggle345.setChecked(false);

			// Show the colour selected and activate the toggle
			ToggleButton b = (ToggleButton) v;
			b.setChecked(true);
			colourTag = (String) b.getTag();

			if (colourTag == null) colourTag = app.imageCatalog.defaultColourTag;
			// The value depends on the current slider hue as well as the tag, so the same toggle
			// can give different colours after the slider moves.
			colourValue = app.imageCatalog.colourFor(colourTag, hue, saturation, lightness);
			// Fall back to greygrass when no colour is found
			if (colourValue == null) {
				colourTag = "greygrass";
				colourValue = (long) app.imageCatalog.greygrassValue;
				greygrassButton.setChecked(true);
				updateToggles();
			}
			int colour = colourValue.intValue();
			dialog.colourPreview.setBackgroundColor(colour);
		}
	};

	/**
	 * Follows the AsyncTask order: onPreExecute and onPostExecute run on the UI thread, and
	 * doInBackground runs on a worker. The returned String is an error message, or null when
	 * saveColour returned a result.
	 */
	public class SaveColourTask extends AsyncTask<String, Void, String> {
		/**
		 * Server response from saveColour; onPostExecute reads its code and message only when the
		 * returned string is null.
		 */
		public ChartDataLoader.SaveResult result;
		
		public SaveColourTask() {
		}

		@Override
		public void onPreExecute() {
			String procName = "Dialog_SelectColour" + ".DB_SaveTask.onPreExecute: ";
			try {
				// Hide extraneous controls while saving progress window is shown
				groupColoursLayout.setVisibility(View.GONE);
				advancedControls.setVisibility(View.GONE);
				dialog.positiveButton.setVisibility(View.GONE);
				buttonBar.setVisibility(View.GONE);
				// Message text and progress spinner displayed each time saving changes
				String message = resources.getString(R.string.toast_saving);
				progressBar.setVisibility(View.VISIBLE);
				promptText.setVisibility(View.VISIBLE);
				promptText.setText(message);
				// The save-button label is stored as the error view's hint and later used as the
				// prefix of every outcome message.
				errorText.setHint(resources.getString(R.string.btn_save));
			}
			catch (Exception e) {
				app.logError(procName, e, null);
			}
		}

		@Override
		public String doInBackground(String... params) {
			String procName = "Dialog_SelectColour" + ".DB_SaveTask.doInBackground: ";
			String result = null;
			try {
				// If another save is running, the in-progress message is returned without any
				// network call.
				if (SelectColourDialog.this.saving) {
					result = resources.getString(R.string.toast_save_in_progress);
				}
				else {
					SelectColourDialog.this.saving = true;
					if (!dataService.checkNetwork(procName)) {
						result = resources.getString(R.string.toast_no_network);
					}
					else {
						// Needs a non-null group with pageState and groupInfo; otherwise the
						// exception is caught below and shown as a network problem.
						this.result = dataService.saveColour(group.pageState.groupInfo.id, colourTag);
						if (this.result == null) {
							result = resources.getString(R.string.toast_problem_database);
						}
					}
				}
			} catch (Exception e) {
				// Any exception, whether from the network check or the save, is reported with the
				// same network-problem text.
				result = resources.getString(R.string.toast_problem_network);
				app.logError(procName, e, null);
			}
			finally {
				// release runs on every path, including the in-progress and no-network cases.
				dataService.release(procName);
			}
			// Cleared once the attempt ends so a later save can run.
			SelectColourDialog.this.saving = false;
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			String procName = "Dialog_SelectColour" + ".DB_SaveTask.onPostExecute: ";
			try {
				// Remove progress meter and prompt
				progressBar.setVisibility(View.GONE);
				promptText.setVisibility(View.GONE);
				// Hide colour controls
				groupColoursLayout.setVisibility(View.GONE);
				advancedControls.setVisibility(View.GONE);
				// Dismiss and Save Changes buttons
				dialog.positiveButton.setVisibility(View.GONE);
				dialog.negativeButton.setVisibility(View.GONE);
				buttonBar.setVisibility(View.GONE);
				// Display the result
				if (result != null) {
					errorText.setVisibility(View.VISIBLE);
					errorText.setTextColor(app.imageCatalog.errorColour);
					CharSequence message = errorText.getHint();
					if (message == null) {
						message = "";
					}
					errorText.setText(message.toString() + ": " + result);
				}
				else if (this.result.code <= 0) {
					errorText.setVisibility(View.VISIBLE);
					errorText.setTextColor(app.imageCatalog.errorColour);
					CharSequence message = errorText.getHint();
					if (message == null) {
						message = "";
					}
					errorText.setText(message.toString().concat(": ").concat(this.result.message));
				}
				else {
					errorText.setVisibility(View.VISIBLE);
					errorText.setTextColor(app.imageCatalog.okColour);
					CharSequence message = errorText.getHint();
					if (message == null) {
						message = "";
					}
					// The success text is the hint and the OK label joined by a space.
					CharSequence okMessage = resources.getString(R.string.btn_ok);
					errorText.setText(message.toString() + " " + okMessage.toString());
					dialog.closeButton.setText(resources.getString(R.string.btn_close));
					// Update group colour
					saveGroupColour(true);
					// Refresh the pages
					int pageCount = app.mainActivity.groupItems.size();
					// Reapplies the colour to every page fragment held by the main activity, not
					// only the edited group.
					for (int i = 0; i < pageCount; i++) {
						PageFragment page = app.mainActivity.groupItems.get(i).fragment;
						page.applyColour(page);
					}
					// Apply updated colour to the group page and refresh it
					SelectColourDialog.this.group.pageState.groupInfo.colourTag = SelectColourDialog.this.group.colourTag;
					// Marks the group's fragment closed, then runs its refresher and reloader
					// without forcing.
					SelectColourDialog.this.group.pageState.fragment.setClosed(true);
					SelectColourDialog.this.group.pageState.refresher.refresh(SelectColourDialog.this.group.pageState, false);
					SelectColourDialog.this.group.pageState.reloader.refresh(SelectColourDialog.this.group.pageState, false);
					// Confirm to user
					@SuppressWarnings("unused")
					InfoCard announceSaved = new InfoCard(titleText.getText().toString(), null, null,
							errorText.getText().toString(), null, null, null, titleText.getCompoundDrawables()[0], null,
							null, null, app.mainActivity, SelectColourDialog.this.colourValue);
					// Dismisses the dialog now that the confirmation has been raised.
					closeClick();
				}
			} catch (Exception e) {
				// An exception while showing the outcome is reported in the prompt view with the
				// results-problem message and logged.
				String message = resources.getString(R.string.toast_problem_results);
				promptText.setVisibility(View.VISIBLE);
				promptText.setText(message);
				app.logError(procName, e, null);
			}
		}
	}
}
