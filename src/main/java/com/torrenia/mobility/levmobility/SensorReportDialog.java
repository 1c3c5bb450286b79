/*
 * Runs a dialog that reports one sensor's stored readings for a chosen day and can post that
 * report to the host fragment. The dialog fixes a date range of 34 whole days ending at local
 * midnight today. The minus and plus buttons and the seek bar move the chosen date, and
 * scheduleText's tag holds that date. Report requests start a ChartLoadThread for this dialog, and
 * doSensorReport turns the queried rows into a summary in moreText and a JSON text (bmDataJson)
 * that it also writes to a cache script file; setWebCharts then loads a chart page that reads the
 * data through the "Android" bridge. The page can return a rendered image through
 * CaptureChartImage, and onSaveClick posts the summary together with that image's Base64 text.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import db.RecordCursor;
import app.ui.AlertDialogWrapper;
import app.ui.ChartLoadThread;
import app.ui.HelpNavigationClient;
import app.ui.EditTextUtil;
import app.ui.LocalWebClient;
import app.ui.LocaleHelper;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//	Sensor report dialog.
public class SensorReportDialog {

	/**
	 * Takes the application, its preferences and the sensor item, then builds the chart loader and
	 * shows the dialog. The record-derived fields (editRecord, sensorRecord, sensorKey, recordEnd,
	 * defaultValue) are assigned only when app.mainActivity is non-null.
	 */
	public SensorReportDialog(PageFragment parent, Lev_ThisApplication.GroupItem item) {

		String methodTag = TAG + ".NEW: ";
		
		context = LocaleHelper.appContext;
		resources = context.getResources();
        app = (Lev_ThisApplication)context.getApplicationContext();
        timeHelper = app.preferences;
        
        host = parent;
    	sensorInfo = item;
        
        if (app.mainActivity != null) {
        	app.mainActivity.closePanels();
            LevActivity_Main.PageState curPageState = host.pageState;
            
            // Keep a reference to the sensor record.
            editRecord = sensorInfo.member.copy();
            sensorRecord = sensorInfo.member;
            sensorKey = sensorRecord.key;
            recordEnd = sensorRecord.trackingEnd;
            
            // Uses the host's dialogStyle when a host is present, otherwise the app-wide setting;
            // showDialog later passes it to applyStyle as an int.
            defaultValue = host != null 
            		? defaultValue = host.dialogStyle 
            		: Long.valueOf(app.settings.dialogStyle);
        }

		// A failure while creating the loader or building the dialog is logged, and the
		// constructor still returns normally.
		try {
	      	chartLoader = new ChartDataLoader(app.database, app);

	      	showDialog();
		} catch (Exception e) {
	        app.logError(methodTag, e, null);
        }
	} // NEW
	
	public Lev_ThisApplication.GroupItem sensorInfo;	
	public Context context;
	public Resources resources;
	/**
	 * Wrapper that owns the builder, the created AlertDialog, its content view and its buttons.
	 */
	public AlertDialogWrapper dialog;
	public TextView errorText;
	public TextView titleText;
	public TextView moreText;
	public TextView postMessageText;
	public TextView doReportText;
	public TextView urlText;
	public TextView scheduleText;
	public ImageView chartImage;
	public ProgressBar progressBar;
	public ImageView titleIcon;
	public WebView chartWebView; 
	public TableLayout editTable;
	public SeekBar dateSeekBar; 
	public View reportLayout;
	public Button minusButton;
	public Button plusButton; 
	public EditText messageEdit;
	public final Lev_ThisApplication app;
	public final core.AppPreferences timeHelper;
	public PageFragment host;
	public TaskData.GroupStore.GroupMember sensorRecord;
    public TaskData.GroupStore.GroupMember editRecord;
	
	/**
	 * Local midnight of today, derived in showDialog; it is the latest date the controls can
	 * select.
	 */
	public long maxDate;		// Start of today.
	/**
	 * With maxDate it bounds a 34-day range that maps onto seek-bar positions 0 to 33.
	 */
	public long minDate;		// 33 days before maxDate.
	public Long recordEnd;
	public Long sensorKey;
    /**
     * Style index handed to AlertDialogWrapper.applyStyle.
     */
    public Long defaultValue;			// Dialog style.
	public ToggleButton keyboardToggle;
	public String closeLabel = "Close";
	/**
	 * Days back from maxDate for the last report. doSensorReport sets it to 33 minus the seek
	 * progress while it is non-negative; a negative value makes the report cover the 24 hours
	 * before now instead.
	 */
	public int dateOffset = 0;
	
	// Chart DATA.
	public String chartUrl;
	public String chartDataPath; 
	public File chartDataFile;
	public File chartDataDir;
	public ChartDataLoader chartLoader = null; 
	public List<ChartDataLoader.ChartEntry> chartEntries;
	/**
	 * JSON text served to the chart page by bm_data; it stays an empty object until a report with
	 * rows is built.
	 */
	public String bmDataJson = "{}";
	
	private final String TAG = "Dialog_SensorReport";
	  
	// Min-Max:
	public Double lowTemp;
	public Double highTemp;
	public Double lowHumidity; 
	public Double highHumidity;
	public Double lowDewpoint; 
	public Double highDewpoint;
	public Double lowPressure; 
	public Double highPressure;
	
	/**
	 * Running totals that doSensorReport divides in place by the entry count, so after a report
	 * they hold averages rather than sums.
	 */
	public Double tempSum;
	public Double humiditySum; 
	public Double dewpointSum;
	public Double pressureSum;
	
	public class WebAppInterface { 
		
	    public Context context; 

	    // Instantiate the interface and set the context. 
	    public WebAppInterface(Context c) { 
	        context = c; 
	    } 

	    // Show a toast from the web page. 
	    @JavascriptInterface 
	    public void showToast(String toast) { 
        	String methodTag = String.format("%s.WebAppInterface.showToast: ", TAG);
 
        	Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	    } 

	    @JavascriptInterface 
	    public void CaptureChartImage(final String dataUrl) {
        	String methodTag = String.format("%s.WebAppInterface.CaptureChartImage: ", TAG);

	        try {
	        	reportLayout.post(new Runnable() {
	    		   @Override
	            	public void run() {
	            	String runTag = methodTag.concat(".run: ");
	            	try {
		            	// Keeps the text after the first comma, so "data:image/png;base64,XYZ"
		            	// yields "XYZ"; with no comma, indexOf returns -1 and the whole string is
		            	// kept.
		            	String imageData = dataUrl.substring(dataUrl.indexOf(",") + 1); 
						byte[] decodedString = Base64.decode(imageData, Base64.DEFAULT);
						
						// The decoded bytes are handed to the app's decoder with a 600 by 360 size
						// request.
						Bitmap bitmap = app.settings.decodeBitmap(decodedString, decodedString.length, 600, 360);
						
						chartImage.setImageBitmap(bitmap);
						chartImage.setTag(imageData);
						chartImage.setVisibility(View.VISIBLE);
						chartWebView.setVisibility(View.GONE);
						// Showing postMessageText only after an image exists lets the user post a
						// report that carries the picture.
						postMessageText.setVisibility(View.VISIBLE);
	            	} catch (Exception e) {
	            		app.logError(runTag, e, null);
	            	}
	    		   }
	    	    });

	        } catch (Exception e) {
	            app.logError(methodTag, e, null);
	        } // try TO CATCH
	    } //CaptureChartImage 

	    
	    @JavascriptInterface 
	    public String bm_data() {
	    	return bmDataJson;
	    } // bm_data
	    
	} // WebAppInterface
    
  	/**
      * Shifts the report date by the button's day step.
      */
     public final View.OnClickListener dateAdjustClick = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             String.format("%s.btnDateAdjust_OnClickListener.onClick: ", TAG);

            // The chart and post controls show the previous date's report, so they are hidden
            // until a new report runs.
            chartImage.setVisibility(View.GONE);
         	chartWebView.setVisibility(View.INVISIBLE);
         	postMessageText.setVisibility(View.INVISIBLE);
         	moreText.setVisibility(View.INVISIBLE);
         	
        	Long pickDate = (Long) scheduleText.getTag();
        	
         	pickDate = pickDate == null
        		? maxDate	
        		: pickDate;
         	
     		long[] dayOrWeek = (long[]) v.getTag();
         	
         	long dayStep = dayOrWeek == null 
 	        	? 0
	        	: dayOrWeek[0];
            
            // For example, the minus tag's step of -86400000 moves a date stored at maxDate to the
            // previous midnight.
            long pickMillis = pickDate + dayStep;
         	
        	pickMillis = pickMillis < minDate 
        		? pickMillis - dayStep	// Undo the step when out of range. 
        		: pickMillis;
       
        	pickMillis = pickMillis > maxDate 
	        	? pickMillis - dayStep	// Undo the step when out of range. 
        		: pickMillis;

         	// Moving the seek bar first also fires dateSeekListener, and renderSchedule then
         	// stores the same date again.
         	setDateAdjustProgress(pickMillis);
            renderSchedule(pickMillis);
         } // onClick
     };
	    
  	/**
       * Shifts the report date by the button's week step.
       */
      public final View.OnLongClickListener dateAdjustLongClick = new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
        	  String.format("%s.btnDateAdjust_OnLongClickListener.onLongClick: ", TAG);

             chartImage.setVisibility(View.GONE);
          	chartWebView.setVisibility(View.INVISIBLE);
          	postMessageText.setVisibility(View.INVISIBLE);
          	moreText.setVisibility(View.INVISIBLE);
          	
        	Long pickDate = (Long) scheduleText.getTag();
        	
         	pickDate = pickDate == null
        		? maxDate	
         		: pickDate;
         	
      		long[] dayOrWeek = (long[]) v.getTag();
           	
          	long weekStep = dayOrWeek == null 
  	        	? 0
 	        	: dayOrWeek[1];
              
                long pickMillis = pickDate + weekStep;
          	
         	pickMillis = pickMillis < minDate 
         		? pickMillis - weekStep	// Undo the step when out of range. 
         		: pickMillis;
        
         	pickMillis = pickMillis > maxDate 
 	        	? pickMillis - weekStep	// Undo the step when out of range. 
         		: pickMillis;

          	setDateAdjustProgress(pickMillis);
            renderSchedule(pickMillis);
            return true;
          } // onLongClick
      };
      
  	/**
     * Moves the report date with the seek bar, one day per step.
     */
	public final SeekBar.OnSeekBarChangeListener dateSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
  		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// chartImage is checked for null because setProgress can fire this listener from code
			// paths where the image view might not be looked up yet.
			if (chartImage != null)
				chartImage.setVisibility(View.GONE);
			
			chartWebView.setVisibility(View.INVISIBLE);
			postMessageText.setVisibility(View.INVISIBLE);
			moreText.setVisibility(View.INVISIBLE);
			
			// The long literal makes the multiplication 64-bit, so it cannot overflow int.
			Long progressDate = minDate + progress * 86400000L;
      		renderSchedule(progressDate);
  		} // onProgressChange

  		@Override
  		public void onStartTrackingTouch(SeekBar seekBar) {
  		}

  		@Override
  		public void onStopTrackingTouch(SeekBar seekBar) {
  		}

    };  // dateSeekListener
    
	/** 
     * Applies field changes when the message loses focus.
     */
	public final View.OnFocusChangeListener messageFocusListener = new View.OnFocusChangeListener() {
		@Override
	     public void onFocusChange(View v, boolean hasFocus) {
        	String.format("%s.%s.onFocusChange: ", TAG, context.getResources().getResourceEntryName(v.getId()));
        	
            if (hasFocus == false)
            	applyFieldChanges();
        }
    };
	
    /**  
	 * Stores the edited fields and resets the views.
	 */
    public final void applyFieldChanges() {
        String methodTag = String.format("%s.ApplyFieldChanges: ", TAG);

		try {
		    rememberFields();
		    resetFields(false);

		} catch (Exception e) {
		    app.logError(methodTag, e, null);
		} // try to catch
	} // ApplyFieldChanges
	
	/**
	 * Builds and shows the dialog.
	 */
	public final void showDialog() {
        String methodTag = TAG + ".showDialog: ";

        try {
        	context = LocaleHelper.appContext; 
            resources = context.getResources();
        	
        	// Formatting now as "yyyy-MM-dd" and parsing that back drops the time of day, leaving
        	// local midnight of today.
        	maxDate = timeHelper.parseDate(
        			timeHelper.formatDateOrDefault(timeHelper.now(), "yyyy-MM-dd", ""),
        			"yyyy-MM-dd").getTime();
        	// 33 days back from maxDate, giving 34 selectable days that match the seek-bar maximum
        	// of 33.
        	minDate = maxDate - 2851200000L;	// 33 days.
	        
        	int iBackColor = ContextCompat.getColor(context, com.torrenia.mobility.grouptracker.R.color.green1);
        		
        	String formattedLabel = String.format("%s\n%s",  
	        		sensorInfo.label,
	           		resources.getString(com.torrenia.mobility.grouptracker.R.string.story_event_sensor_report));
	           
        	final String doReportLabel = null;
        	// Negative button label: 
        	final String changeLabel = null;
        	closeLabel = null;
        
        // Create the dialog...
	    	dialog = new AlertDialogWrapper(
	    		app.mainActivity,
	    		com.torrenia.mobility.grouptracker.R.layout.dialog_sensor_report);
	
	    	View v = dialog.contentView;
	    	AlertDialog.Builder alert = dialog.builder;	    	
	
	    	alert.setTitle(null);
	    	alert.setView(v);
	
	        // Positive button saves the report.
	        alert.setPositiveButton(doReportLabel, new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int which) {
	            	   onSaveClick(null);
	               } // onClick
	        });
	
	        // Dismisses without posting; resetFields enables this button only when sensorKey is
	        // set.
	        alert.setNegativeButton(changeLabel, new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int which) {
	            	   SensorReportDialog.this.dialog.dismiss();
	               } // onClick
	        }); // button2 - Change
	
	        // Neutral button closes the dialog.
	        alert.setNeutralButton(closeLabel, new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int which) {
	               		onCloseClick();
	               } // onClick
	        }); // button - Cancel
	
	        // The AlertDialog is built only after every button is set on the builder, and the
	        // wrapper stores it so dismiss and show act on it.
	        dialog.dialog = alert.create();
		        
	    	dialog.show();
		    		
			reportLayout = v.findViewById(com.torrenia.mobility.grouptracker.R.id.llSensorReport);
			// Style and button styling are applied after show, using buttons exposed by the
			// wrapper.
			dialog.applyStyle(defaultValue.intValue());
	
			app.styleButton(dialog.buttonPositive, app.settings.accentColor);
			app.styleLabel(dialog.buttonNeutral, app.settings.neutralColor);
			
			errorText = (TextView) v.findViewById(com.torrenia.mobility.grouptracker.R.id.txtError);
			errorText.setVisibility(View.GONE);
	
			// Hide subtext in title.
			TextView subtext = (TextView) v.findViewById(com.torrenia.mobility.grouptracker.R.id.txtPrompt);
			subtext.setVisibility(View.GONE);
			
			progressBar = (ProgressBar) v.findViewById(com.torrenia.mobility.grouptracker.R.id.progressBar);
			progressBar.setVisibility(View.GONE);

			// Set icon.
	        BitmapDrawable iconImage = app.settings.getSensorIcon(sensorInfo);			
	
			titleIcon = (ImageView) v.findViewById(com.torrenia.mobility.grouptracker.R.id.ivTitleIcon);
			
			// Icon padding is 6 for an active member and 1 for one with a disabledTime, then
			// scaled by screen density to pixels; at density 2.0 that gives 12 or 2 px.
			int iIconPadding = sensorInfo.member.disabledTime == null
    				? 6
    				: 1;
    	
    		iIconPadding = (int) (iIconPadding * app.displayMetrics.density);
        	titleIcon.setPadding(iIconPadding, iIconPadding, iIconPadding, iIconPadding);
	
			titleIcon.setImageDrawable(iconImage);
	
			// Set other labels.
			titleText = (TextView) v.findViewById(com.torrenia.mobility.grouptracker.R.id.tvTitleText);
			titleText.setText(formattedLabel);
			
			v.findViewById(com.torrenia.mobility.grouptracker.R.id.llTitleRow).setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			        // Clicking the title closes the dialog.
	        		   onCloseClick();
			    }
			});
			
			// Set the TABLE and edittext.
			editTable = (TableLayout) v.findViewById(com.torrenia.mobility.grouptracker.R.id.tlEdit);
	
			moreText = (TextView) v.findViewById(com.torrenia.mobility.grouptracker.R.id.txtDeviceDetailMotionMore);
			moreText.setVisibility(View.GONE);
			
			doReportText = (TextView) v.findViewById(com.torrenia.mobility.grouptracker.R.id.txtDoReport);
			doReportText.setVisibility(View.VISIBLE);
			// Shows a loading label and the progress bar and starts a ChartLoadThread for this
			// dialog. It then copies moreText into the message and commits it; this copy reads
			// moreText right after the thread starts, when it still holds the loading label.
			doReportText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					moreText.setText(resources.getString(com.torrenia.mobility.grouptracker.R.string.story_event_sensor_report) + " ...");
					progressBar.setVisibility(View.VISIBLE);
					new ChartLoadThread(SensorReportDialog.this).start();

					messageEdit.setText(moreText.getText().toString());
					applyFieldChanges();
				}
				
			});
			
			postMessageText = (TextView) v.findViewById(com.torrenia.mobility.grouptracker.R.id.txtPostSensorMessage);
			postMessageText.setVisibility(View.INVISIBLE);
			// Re-shows the captured chart and asks for confirmation with a MessageDialog that
			// shows the title and the image. The Runnable passed to it posts through onSaveClick.
			postMessageText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chartImage.setVisibility(View.VISIBLE);
					
					String confirmMessage = resources.getString(com.torrenia.mobility.grouptracker.R.string.yesno_post_report);
					
					new MessageDialog(
				    		titleText.getText().toString(), 
				    		app.settings.titleColor, 
			        		chartImage.getDrawable(),				
							confirmMessage,
				    		null,
				    		app.settings.accentColor,
				    		null,
				    		null,
				    		new Runnable() {
    		    			@Override 
			    			public void run() {
    		    				onSaveClick(null);
                			} //  run
			    			},
			    		null,
			    		null,
			    		app.mainActivity,
			    		null);
				}
				
			});
			

			messageEdit = (EditText) v.findViewById(com.torrenia.mobility.grouptracker.R.id.editMessageText);			  
			messageEdit.setVisibility(View.GONE);
			// Committing on focus loss keeps the message tag current without needing a save
			// action.
			messageEdit.setOnFocusChangeListener(messageFocusListener);
	
			messageEdit.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			        // Do nothing.
			    }
			});
	
			keyboardToggle = (ToggleButton) v.findViewById(com.torrenia.mobility.grouptracker.R.id.tbKeyboard);
			// Unchecks itself so it never stays on, toggles the soft keyboard when the input
			// manager is active, and hides any error.
			keyboardToggle.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			    	keyboardToggle.setChecked(false);
			    	
			        // Toggle the soft keyboard.
			        InputMethodManager mgr =
			                (InputMethodManager)app.getSystemService(Context.INPUT_METHOD_SERVICE);
			        if (mgr.isActive()) {
			            mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 
			            		InputMethodManager.HIDE_NOT_ALWAYS);
			        }
			        
			        errorText.setVisibility(View.GONE);
			        errorText.setVisibility(View.GONE);
			    }
			});
			
			keyboardToggle.setChecked(false);
			keyboardToggle.setVisibility(View.GONE);

			chartWebView = (WebView) v.findViewById(com.torrenia.mobility.grouptracker.R.id.webChart);
			chartWebView.setVisibility(View.GONE);
			// Enables the WebView's drawing cache.
			chartWebView.setDrawingCacheEnabled(true);
			
			chartImage = (ImageView) v.findViewById(com.torrenia.mobility.grouptracker.R.id.imgView);
			// Clearing the tag means onSaveClick has no image data to send until CaptureChartImage
			// supplies one.
			chartImage.setTag(null);
			chartImage.setImageBitmap(null);
			chartImage.setVisibility(View.GONE);
			
    		scheduleText = (TextView) v.findViewById(com.torrenia.mobility.grouptracker.R.id.txtScheduleAdjust);
			scheduleText.setVisibility(View.VISIBLE);

			minusButton = (Button) v.findViewById(com.torrenia.mobility.grouptracker.R.id.btnMinus);
			plusButton = (Button) v.findViewById(com.torrenia.mobility.grouptracker.R.id.btnPlus);
			// Steps: one day on click, one week on long click.
			minusButton.setTag(new long[]{-86400000L, -604800000L});
			plusButton.setTag(new long[]{86400000L, 604800000L});
			minusButton.setOnClickListener(dateAdjustClick);
			plusButton.setOnClickListener(dateAdjustClick);
			minusButton.setOnLongClickListener(dateAdjustLongClick);
			plusButton.setOnLongClickListener(dateAdjustLongClick);
			
			dateSeekBar = (SeekBar) v.findViewById(com.torrenia.mobility.grouptracker.R.id.sbDateAdjust);
			// Set max.
			dateSeekBar.setMax(33);
			dateSeekBar.setOnSeekBarChangeListener(dateSeekListener);
			
            // Default to current date.
	        setDateAdjustProgress(maxDate);
	        renderSchedule(maxDate);

	        urlText = (TextView) v.findViewById(com.torrenia.mobility.grouptracker.R.id.txtURL);
            urlText.setText("url");
			urlText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					urlText.setVisibility(View.GONE);
				}
			});
			urlText.setVisibility(View.GONE);
			
			// Initialize Fields.
			InitFields();
			
			// Do sensor report.
			doReportText.performClick();

        } catch (Exception e) {
            app.logError(methodTag, e, null);
        } // try to catch
    } // ShowDialog

	/*
	 * Clears the message and stores it as the field state.
	 */
	private void InitFields() {
		String methodTag = String.format("%s.InitFields: ", TAG);

		try {
			// Reset fields.			
			messageEdit.setText("");  // Start empty
			rememberFields();

		} catch (Exception e) {
			app.logError(methodTag, e, null);
		} // try to catch

		resetFields(true);
	} // initFields

    /**
     * User canceled the dialog.
     */
    public void onCloseClick() {
        String methodTag = String.format("%s.CloseClick: ", TAG);

		try {
			app.logEvent(methodTag, "action CloseClick", core.AppLogger.ACTION_LOG_LEVEL, methodTag.hashCode());
			dialog.dismiss();

		} catch (Exception e) {
			app.logError(methodTag, e, null);
		} // try to catch
	} // CloseClick

  /** 
   * Stores the message text in its tag.
   */
	public final void rememberFields() {
        String methodTag = String.format("%s.RememberFields: ", TAG);

		try {
        	messageEdit.setTag(messageEdit.getText().toString());

		} catch (Exception e) {
			app.logError(methodTag, e, null);
		} // try to catch
	} // rememberFields
	
  /** 
   * Posts the report and closes the dialog.
   */
	public void onSaveClick(String name) {
        String methodTag = String.format("%s.SaveClick: ", TAG);

		try {
			app.logEvent(methodTag, "action SaveClick", core.AppLogger.ACTION_LOG_LEVEL, methodTag.hashCode());
			
			if (validateMessage(null)) {
				applyFieldChanges();

				// Update tracking host datafields, then dismiss.
				if (host.messageHandler != null && sensorRecord != null) {
					String jsonData = null;

					// A hidden image means the chart was not captured for this date, so the post
					// carries no image data.
					if (chartImage.getVisibility() == View.VISIBLE) {
						jsonData = (String) chartImage.getTag();
					} // jsonData

					host.postMessage(
							sensorRecord.groupId,
							sensorRecord.memberId,
							"SensorReport",
							moreText.getText().toString(),
							jsonData,
							null,
							null,
							null);
					host.refresh(true, true, true);
				}
				
				dialog.dismiss();
				// Clearing the field after dismiss drops the dialog's reference so it can be
				// collected; the gc call that follows only requests a collection.
				dialog = null;

				Runtime.getRuntime().gc();
			}
		} catch (Exception e) {
			app.logError(methodTag, e, null);
		} // try to catch
	} // onSaveClick
 	 
	/**
	 * Restores the message from its tag and enables editing. With okToUpload ending false, the
	 * positive button and postMessageText are hidden; the negative button is enabled only when a
	 * sensor key exists.
	 */
	public final void resetFields(boolean isReset) {
       	if (isReset) {
            // Null times become 0 only on an initial reset, never on later commits.
            if (editRecord.uploadTime == null)
            	editRecord.uploadTime = 0L;
            if (editRecord.downloadTime == null)
        		editRecord.downloadTime = 0L;
        }

    	messageEdit.setText((String)messageEdit.getTag());

    	editTable.setEnabled(true);
    	messageEdit.setEnabled(true);

    	boolean okToUpload = 	
    			messageEdit.getText().toString().length() != 0;
    	okToUpload = false;

		// postMessageText is shown again later by CaptureChartImage or by the no-data path of
		// doSensorReport.
		dialog.buttonPositive.setVisibility(okToUpload ? View.VISIBLE : View.GONE);
		postMessageText.setVisibility(okToUpload ? View.VISIBLE : View.GONE);

    	dialog.buttonPositive.setEnabled(true);
		dialog.buttonNegative.setEnabled(sensorKey != null);
	} // ResetFields
	
	/**
	 * With a null argument, empty text shows the "please enter" error and returns false, while any
	 * text passes. With an argument, empty text is replaced by a default line and the result is
	 * true; the error view is shown or hidden to match the result.
	 */
	public final boolean validateMessage(String preferPigeonHole) {
		
		StringBuilder validateError = new StringBuilder();
		 
		boolean isValidated = EditTextUtil.textLength(messageEdit) != 0;
		if (!isValidated) {
			if (preferPigeonHole == null) {
				validateError.append(resources.getString(com.torrenia.mobility.grouptracker.R.string.message_please_enter_message_or_photo));
			} else {
				// For argument "A" and language "en" this sets "Clear PigeonHole A, language en",
				// so the later empty-text check no longer applies.
				messageEdit.setText(String.format("Clear PigeonHole %s, language %s", 
						preferPigeonHole, 
						app.languageCode));
				isValidated = true;
			} // preferPigeonHole
		} 

		if (EditTextUtil.textLength(messageEdit) == 0
					&& preferPigeonHole != null) {
    		String sDefaultMessage = String.format("Update PigeonHole %s, language %s", 
    				preferPigeonHole, 
    				app.languageCode);
    		messageEdit.setText(sDefaultMessage);
		} // preferPigeonHole
		    	
		if (isValidated == false) {
	    	errorText.setText(validateError.toString());
	    	errorText.setVisibility(View.VISIBLE);
		}
		else
	    	errorText.setVisibility(View.GONE);

		return isValidated;
	} // ValidateMessage

	/**
	 * Returns the key's string value, or the given default when the key is missing or JSON null. A
	 * JSONException is logged and also yields the default. Callers pass "", so a missing number
	 * makes their parseInt or parseDouble throw, which the per-entry try in doSensorReport
	 * catches.
	 */
	public final String getJsonString(JSONObject obj, String key, String value) {
        String methodTag = String.format("%s.getJProperty: ", TAG);
        
        try {
        	if (!obj.isNull(key))
        		value = obj.getString(key);
        } catch (JSONException e) {
        	app.logError(methodTag, e, null);
        }
        
        return value;
	} // getJProperty
	
	/* 
	 * Loads the sensor readings, builds the report text and chart data, and writes the chart data file. 
	 */
	public void doSensorReport(boolean append) {
	    String methodTag = String.format(app.locale, "%s.doSensorReport: ", TAG);

	    StringBuilder moreInfo = new StringBuilder();	// Used locally.
	    StringBuilder bmDataBuilder = new StringBuilder();

		try {
            long currentTimeMillis = timeHelper.now();
            // For a non-negative offset the start is the chosen day's midnight: progress 30 gives
            // maxDate minus 3 days. A negative offset instead starts 24 hours before now.
            long startTimeMillis = dateOffset >= 0
            		? maxDate - timeHelper.daysToMillis(33 - dateSeekBar.getProgress())
            		: currentTimeMillis - timeHelper.daysToMillis(1);
            
            dateOffset = dateOffset >= 0
            		? 33 - dateSeekBar.getProgress()
            		: dateOffset;

	    	bmDataBuilder.append("{");
	    	bmDataBuilder.append("\n");

	        // The loader is asked for 12 times this count, 600.
	        int iPoints = 50;
	      
	        if (reportLayout == null)
	        	return;

			Long endTime = recordEnd;
			boolean hasData = endTime != null
					? chartLoader.query(
						sensorKey,
						endTime,
		                iPoints * 12,
		        		append,
		        		startTimeMillis)
					: false;
			// endQuery runs whether or not a query was issued, since hasData is false without a
			// recordEnd.
			chartLoader.endQuery(methodTag);

			if (!hasData)
				return;

        	RecordCursor recordCursor = chartLoader.cursor;
        	recordCursor.moveToFirst();

        	int count = recordCursor.getRows().length;
        	String chartTitle = String.format("BMsensor - %s ( %s )", sensorInfo.label, sensorInfo.member.sensorId);
			String dateRange;
			String timeSpan = null;
        	// A start at least 24 hours before now is labelled as 24 hours from the start.
        	// Otherwise, as when today's midnight is chosen and it is 15:00, the label shows from
        	// the start to now.
        	if (startTimeMillis <= currentTimeMillis - timeHelper.hoursToMillis(24)) {
				dateRange = String.format("24%s %s %s",
						resources.getString(com.torrenia.mobility.grouptracker.R.string.u_hrs),
						resources.getString(com.torrenia.mobility.grouptracker.R.string.label_from),
						timeHelper.formatDate(startTimeMillis, "yyyy-MMM-dd EEE HH:mm z (Z)"));
        	} else {
				dateRange = String.format("%s %s",
						resources.getString(com.torrenia.mobility.grouptracker.R.string.label_from),
						timeHelper.formatDate(startTimeMillis, "yyyy-MMM-dd EEE HH:mm z (Z)"));
				timeSpan = String.format("%s %s",
						resources.getString(com.torrenia.mobility.grouptracker.R.string.label_to),
						timeHelper.formatDate(currentTimeMillis, "yyyy-MMM-dd EEE HH:mm z (Z)"));
        	}

        	if (count > 0) {    		

            	// These header fields are written as fixed literals and do not depend on the
            	// sensor or the chosen day.
            	bmDataBuilder.append("\"url\":\"/api/query_WISE4220_signal_log/896742137454/1575417600000/0\",");
            	bmDataBuilder.append("\n"); 
            	bmDataBuilder.append("\"status\":200,");
            	bmDataBuilder.append("\n"); 
            	bmDataBuilder.append("\"status-text\":\"OK\",");
            	bmDataBuilder.append("\n"); 
            	bmDataBuilder.append("\"rs_out\":[");   
            	bmDataBuilder.append("\n"); 
            	bmDataBuilder.append("{\"ReturnCode\":1,\"ResultText\":\"OK\",\"LongMAC\":896742137454,\"from_ms\":1575417600000,\"from_UTC\":\"2019-12-04 00:00:00\",\"to_ms\":1575503999999,\"to_UTC\":\"2019-12-04 23:59:59\"}");   
            	bmDataBuilder.append("\n"); 
            	bmDataBuilder.append("],");
            	bmDataBuilder.append("\n"); 
            	bmDataBuilder.append("\"rs_data\":["); 
            	bmDataBuilder.append("\n"); 
            	
            	try {
			        chartEntries = new ArrayList<>();
			        
					// Min-Max:
					lowTemp = null;
					highTemp = null;
					lowHumidity = null; 
					highHumidity = null;
					lowDewpoint = null; 
					highDewpoint = null;
					lowPressure = null; 
					highPressure = null;
					
					tempSum = null;
					humiditySum = null; 
					dewpointSum = null;
					pressureSum = null;
	
		            ChartDataLoader.ChartEntry firstEntry = null;
		            ChartDataLoader.ChartEntry lastEntry = null;
	
		            moreInfo.append(chartTitle);
	        	   	moreInfo.append("\n");
	
		            moreInfo.append(dateRange);
	        	   	moreInfo.append("\n");
	        	   	
	        	   	if (timeSpan != null) {
	        	   		moreInfo.append(timeSpan);
	                	moreInfo.append("\n");
	        	   	}
	        	   	
	    	        moreInfo.append(String.format(app.locale, "%d records", count));
	    	        moreInfo.append("\n");
	    	        
		            // Add entry.
		            for (int i = 0; i < count; i++) {
		                ChartDataLoader.ChartEntry entry = new ChartDataLoader.ChartEntry();
	
		            	int iTime = recordCursor.getColumnIndex("Scan_ms");
		            	int iReceived = recordCursor.getColumnIndex("Scan_TMM_ID");
		            	int iJson = recordCursor.getColumnIndex("jsonData");
		            	
		            	int iLocTime = 0;
		            	int iLocProvider = 0;
		            	int iLatitude = 0;
		            	int iLongitude = 0;
		            	int iAccuracy = 0;
		            	int iAltitude = 0;
		            	int iBearing = 0;
		            	int iSpeed = 0;
		            	
		            	// Location column indexes are looked up only when append is true;
		            	// otherwise they stay 0.
		            	if (append) {
		            		iLocTime = recordCursor.getColumnIndex("LocTime_ms");
		  	            	iLocProvider = recordCursor.getColumnIndex("IntLocationProvider");
		  	            	iLatitude = recordCursor.getColumnIndex("Latitude");
		  	            	iLongitude = recordCursor.getColumnIndex("Longitude");
		  	            	iAccuracy = recordCursor.getColumnIndex("Accuracy");
		  	            	iAltitude = recordCursor.getColumnIndex("Altitude");
		  	            	iBearing = recordCursor.getColumnIndex("Bearing");
		  	            	iSpeed = recordCursor.getColumnIndex("Speed");
		            	} // iLocTime
		            	
		            	entry.timeMillis = recordCursor.cursor.getLong(iTime);
		                long receivedTime = recordCursor.cursor.getLong(iReceived);
		                
		            	// Trims the text, removes newlines and adds braces when it lacks an
		            	// opening one, so "ver":23,"curT":21.5 becomes {"ver":23,"curT":21.5}.
		            	entry.json = recordCursor.cursor.getString(iJson).trim().replace("\n", "");
	
		            	// Add surrounding braces if not present.
		            	entry.json = entry.json.startsWith("{")
		            		? entry.json
		            		: String.format("{%s}", entry.json);
		            	
		                entry.timeSeconds = entry.timeMillis/1000L;
		                
		                String jsonTIM = "";
		                String jsonCurT = "";
		                String jsonCurH = "";
		                String jsonCurDP = "";
		                String jsonCurP = "";
		                
			            // Accumulate Min/Max/Sum.
		            	try {
			            	// A parse failure keeps what was done before it. If curT is missing,
			            	// no TIM or curT fragment is built and the row is written as {}; if
			            	// curH is missing for version 23, the row keeps only TIM and curT.
			            	JSONObject obj = new JSONObject(entry.json);
			            	entry.version = Integer.parseInt(getJsonString(obj, "ver", ""));
	
							entry.temperature = Double.parseDouble(getJsonString(obj, "curT", ""));
	
							lowTemp = minOf(lowTemp, entry.temperature);
							highTemp = maxOf(highTemp, entry.temperature);
							
							tempSum = tempSum != null 
									? tempSum + entry.temperature
									: entry.temperature;
							
							// TIM is in whole seconds and each reading is written with one
							// decimal, so 21.46 becomes curT 21.5.
							jsonTIM += String.format(app.locale, "\"TIM\":%d", entry.timeSeconds);
							jsonCurT += String.format(app.locale, ",\"curT\":%.1f", entry.temperature);
							
							// Versions 23 and 27 add humidity and dewpoint, version 27 also adds
							// pressure, and every other version reports temperature only.
							if (entry.version == 23 || entry.version == 27) {
								entry.humidity = Double.parseDouble(getJsonString(obj, "curH", ""));
		
								lowHumidity = minOf(lowHumidity, entry.humidity);
								highHumidity = maxOf(highHumidity, entry.humidity);
								
								humiditySum = this.humiditySum != null 
										? humiditySum + entry.humidity
										: entry.humidity;
								
								entry.dewpoint = Double.parseDouble(getJsonString(obj, "curDP", ""));
								
								lowDewpoint = minOf(lowDewpoint, entry.dewpoint);
								highDewpoint = maxOf(highDewpoint, entry.dewpoint);
								
								dewpointSum = this.dewpointSum != null 
										? dewpointSum + entry.dewpoint
										: entry.dewpoint;
	
								jsonCurH += String.format(app.locale, ",\"curH\":%.1f", entry.humidity);
								
								jsonCurDP += String.format(app.locale, ",\"curDP\":%.1f", entry.dewpoint);
								
					            // Accumulate Min/Max/Sum.
								if (entry.version == 27) {
									entry.pressure = Double.parseDouble(getJsonString(obj, "curP", ""));
		
									lowPressure = minOf(lowPressure, entry.pressure);
									highPressure = maxOf(highPressure, entry.pressure);
									
									pressureSum = this.pressureSum == null 
											? entry.pressure
											: pressureSum + entry.pressure;
	
									jsonCurP += String.format(app.locale, ",\"curP\":%.1f", entry.pressure);
								} // ver == 27
							}
		            	} catch(Exception e) {
		            		app.logError(methodTag, e);
		            	} // Accumulate Min-Max
		            	
		            	if (append) {
		            		recordCursor.cursor.getLong(iLocTime);
		            		recordCursor.cursor.getLong(iLocProvider);
		            		recordCursor.cursor.getDouble(iLatitude);
		            		recordCursor.cursor.getDouble(iLongitude);
		            		recordCursor.cursor.getDouble(iAccuracy);
		            		recordCursor.cursor.getDouble(iAltitude);
		            		recordCursor.cursor.getDouble(iBearing);
		            		recordCursor.cursor.getDouble(iSpeed);
		            	}
	
		            	chartEntries.add(entry);
	
		            	// A comma and newline go before every row except the first, keeping
		            	// rs_data a valid list.
		            	bmDataBuilder.append(i > 0 ? ",\n" : "");
		            	bmDataBuilder.append(String.format(app.locale,
		            			"{%s%s%s%s%s}", jsonTIM, jsonCurT, jsonCurH, jsonCurDP, jsonCurP));
		            	
		                recordCursor.moveToNext();
		                if (recordCursor.cursor.isAfterLast())
		                    break;
		            } // for...
	
		            bmDataBuilder.append("\n");
	            	bmDataBuilder.append("]");
	
		            // chart_parameters is added only when at least one entry exists, and it uses
		            // the first and last entries for from_ms and to_ms.
		            int iCount = chartEntries.size();
		            if (iCount - 1 >= 0) {
			            firstEntry = chartEntries.get(0);
			            lastEntry = chartEntries.get(iCount - 1);
	
		            	bmDataBuilder.append(",\n");
		            	bmDataBuilder.append("\"chart_parameters\":");   
			            bmDataBuilder.append("{");
			            
				        String dateFrom = timeHelper.formatDate(startTimeMillis, "yyyy-MM-dd HH:mm"); 
			            bmDataBuilder.append(String.format(app.locale, "\"BMChartDateFrom\":\"%s\"", dateFrom));
			            bmDataBuilder.append(",");
	
				        // The chart ends 24 hours after the start, or 25 hours in the
				        // last-24-hours mode; for a start at midnight the end is the next
				        // midnight.
				        String dateTo = timeHelper.formatDate(startTimeMillis + timeHelper.hoursToMillis(dateOffset < 0 ? 25 : 24), "yyyy-MM-dd HH:mm"); 
			            bmDataBuilder.append(String.format(app.locale, "\"BMChartDateTo\":\"%s\"", dateTo));
			            bmDataBuilder.append(",");
	
			            // Start of range.
			            bmDataBuilder.append(String.format(app.locale, "\"from_ms\":%d", firstEntry.timeMillis));
		            	bmDataBuilder.append(",");
	
			            // End of range.  
			            bmDataBuilder.append(String.format(app.locale, "\"to_ms\":%d", lastEntry.timeMillis));
		            	bmDataBuilder.append(",");
		            	
		                // SensorLabel.
			            bmDataBuilder.append(String.format(app.locale, "\"SensorLabel\":\"%s\"", sensorInfo.label));
		            	bmDataBuilder.append(",");
		            	
		                // SensorID.
			            bmDataBuilder.append(String.format(app.locale, "\"SensorID\":\"%s\"", sensorInfo.member.sensorId));
		            	bmDataBuilder.append(",");
		            	
		                // RangeLabel.
			            bmDataBuilder.append(String.format(app.locale, "\"RangeLabel\":\"%s\"", dateRange));
		            	bmDataBuilder.append(",");
		            	
		                // ChartTitle.
			            bmDataBuilder.append(String.format(app.locale, "\"ChartTitle\":\"%s\"", chartTitle));
		            	
			            bmDataBuilder.append("}");
		            
			            // Add First-Last.
		        	    moreInfo.append("First: ");
		        	    moreInfo.append(timeHelper.formatDate(firstEntry.timeMillis, "yyyy-MMM-dd EEE HH:mm z (Z)"));
		        	    moreInfo.append("\n");
	
		        	    moreInfo.append(" Last: ");
		        	    moreInfo.append(timeHelper.formatDate(lastEntry.timeMillis, "yyyy-MMM-dd EE HH:mm z (Z)"));
		        	    moreInfo.append("\n");
	
		        	    // Add Duration.
		        	    moreInfo.append("Duration: ");
		        	    moreInfo.append(timeHelper.formatDuration(firstEntry.timeMillis, lastEntry.timeMillis));
		        	    moreInfo.append("\n");
		        	    
		        	    // Add Low-High.
		        	    moreInfo.append("\n");
		        	    // Each low, high or average line appears only if at least one reading of
		        	    // that kind was parsed.
		        	    if (lowTemp != null) {
			        	    moreInfo.append(String.format(app.locale, "Low Temperature: %.1f 'C", lowTemp));
			        	    moreInfo.append("\n");
		        	    }
	
		        	    if (lowHumidity != null) {
			        	    moreInfo.append(String.format(app.locale, "Low Humidity: %.1f %%", lowHumidity));
			        	    moreInfo.append("\n");
		        	    }
	
		        	    if (lowDewpoint != null) {
			        	    moreInfo.append(String.format(app.locale, "Low Dewpoint: %.1f 'C", lowDewpoint));
			        	    moreInfo.append("\n");
		        	    }
	
		        	    if (lowPressure != null) {
			        	    moreInfo.append(String.format(app.locale, "Low Pressure: %.1f hPa", lowPressure));
			        	    moreInfo.append("\n");
		        	    }
	
		        	    moreInfo.append("\n");
	
		            	if (highTemp != null) {
			        	    moreInfo.append(String.format(app.locale, "High Temperature: %.1f 'C", highTemp));
			        	    moreInfo.append("\n");
		            	}
		        	    
		            	if (highHumidity != null) {
			        	    moreInfo.append(String.format(app.locale, "High Humidity: %.1f %%", highHumidity));
			        	    moreInfo.append("\n");
		            	}
	
		            	if (highDewpoint != null) {
			        	    moreInfo.append(String.format(app.locale, "High Dewpoint: %.1f 'C", highDewpoint));
			        	    moreInfo.append("\n");
		            	}
	
		            	if (highPressure != null) {
			        	    moreInfo.append(String.format(app.locale, "High Pressure: %.1f hPa", highPressure));
			        	    moreInfo.append("\n");
		            	}
		            	
		        	    moreInfo.append("\n");
	
		            	// Each sum is divided in place by the total entry count, so temperatures
		            	// 20, 21 and 22 over 3 entries give 63 / 3 = 21.0.
		            	if (tempSum != null) {
		            		tempSum /= (double) iCount;
			        	    moreInfo.append(String.format(app.locale, "Avg Temperature: %.1f 'C", tempSum));
			        	    moreInfo.append("\n");
		            	}
		        	    
		        	    if (humiditySum != null) {
		        	    	humiditySum /= (double) iCount;
			        	    moreInfo.append(String.format(app.locale, "Avg Humidity: %.1f %%", humiditySum));
			        	    moreInfo.append("\n");
		            	}
	
		            	if (dewpointSum != null) {
		            		dewpointSum /= (double) iCount;
			        	    moreInfo.append(String.format(app.locale, "Avg Dewpoint: %.1f 'C", dewpointSum));
			        	    moreInfo.append("\n");
		            	}
		        	    
		            	if (pressureSum != null) {
		            		pressureSum /= (double) iCount;
			        	    moreInfo.append(String.format(app.locale, "Avg Pressure: %.1f hPa", pressureSum));
			        	    moreInfo.append("\n");
		            	}
	
		        	    moreInfo.append("\n");
		            } // iCount
	
		        	File file = null;
			        FileWriter fileWriter = null;
			        
			        // Closes the top-level object; bmDataJson is set before the file write so
			        // bm_data serves the same text the file holds.
			        bmDataBuilder.append("\n");
			        bmDataBuilder.append("}");
			        bmDataJson = bmDataBuilder.toString();
	
			        try {
			        	// The file lives at chart_data/bm-chart-data.js under the app cache and is
			        	// overwritten on each report with "var bm_data = ...;" so a page can load
			        	// it as a script.
			        	chartDataDir = new File(context.getCacheDir(), "chart_data");
			        	
			        	if (chartDataDir.exists() == false)
			        		chartDataDir.mkdir();
	
			        	file = new File(chartDataDir, "bm-chart-data.js");
	
						fileWriter = new FileWriter(file);
				        fileWriter.write(String.format("var bm_data = %s;", bmDataJson));
				        fileWriter.flush();
				        
			        } catch (IOException e) {
			            e.printStackTrace();
		        	 } finally {
	
			        	try {
			        		if (fileWriter != null)
			        			fileWriter.close();
			        	} catch (Exception e) {
			        	}
		        	} // try to catch
            	} catch (Exception e) {
            		app.logError(methodTag, e);
            	}

				// Clean up.
				reportLayout.post(new Runnable() {

				    @Override
				    public void run() {
				        progressBar.setVisibility(View.GONE);
				        chartWebView.setVisibility(View.VISIBLE);
				        chartImage.setVisibility(View.GONE);
				        postMessageText.setVisibility(View.INVISIBLE);
						moreText.setVisibility(View.VISIBLE);
				        moreText.setText(moreInfo.toString());

				        setWebCharts();
				    }
				});  
				// Returning here keeps the no-data summary below from replacing the report.
				return;
            } // count

            // No-data path: shows the title, the range and a no-data message, hides the chart, and
            // leaves postMessageText visible.
            moreInfo.append(chartTitle);
        	moreInfo.append("\n");

            moreInfo.append(dateRange);
        	moreInfo.append("\n");

        	if (timeSpan != null) {
        		moreInfo.append(timeSpan);
                moreInfo.append("\n");
        	}

        	moreInfo.append(resources.getString(com.torrenia.mobility.grouptracker.R.string.toast_no_sensor_data));
        	moreInfo.append("\n");

			// Clean up.
			reportLayout.post(new Runnable() {

				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
					chartWebView.setVisibility(View.GONE);
					chartImage.setVisibility(View.GONE);
					postMessageText.setVisibility(View.VISIBLE);
					moreText.setVisibility(View.VISIBLE);
					moreText.setText(moreInfo.toString());
				}
			});  

        } catch (Exception e) {
        	app.logError(methodTag, e);
        }

	} // doSensorReport
	
	/*
	 * Set associated JS and other charts.
	 */
	public void setWebCharts() {
		String methodTag = String.format("%s.setWebCharts: ", TAG);      
        
        chartDataPath = String.format("/%s/%s", "chart_data", "bm-chart-data.js");
        
        if (chartUrl == null)
        	chartUrl = "";
        
		try {
        	if (chartUrl.length() == 0) { 
        		chartUrl = "file:///android_asset/public/bm-charts.html"; 	
        	} // chartUrl
			
			urlText.setText(String.format("%s", chartUrl));
			
			// Points at the same cache file that doSensorReport writes.
			chartDataFile = new File(chartDataDir, "bm-chart-data.js");
				
			if (chartUrl.endsWith(".png")) {
				if (chartUrl.contains("member")) {
					chartWebView.setVisibility(View.GONE);
					chartImage.setVisibility(View.GONE);
				} else {
					chartWebView.setVisibility(View.GONE);
					chartImage.setVisibility(View.VISIBLE);
					// "chart_a.png" looks up the drawable named "chart_a"; getIdentifier returns 0
					// when no such resource exists.
					int id = resources.getIdentifier(chartUrl.replace(".png", ""), "drawable", app.getPackageName());
					chartImage.setImageResource(id);
				} // Member draw
			} else {
				final android.webkit.WebSettings webSettings = chartWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setAllowFileAccess(true); 
			    
				chartWebView.setBackgroundColor(app.settings.chartBackgroundColor);   
				
				//Fix for WebView darkmode
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					chartWebView.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
				}
				
				// The bridge must be registered before loadUrl so page script can call bm_data and
				// CaptureChartImage once the page loads.
				chartWebView.addJavascriptInterface(new WebAppInterface(context), "Android"); 

				//Set web view client
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					chartWebView.setWebViewClient(new LocalWebClient(this, methodTag));
				} else {
					chartWebView.setWebViewClient(new HelpNavigationClient(this, methodTag));
				} // Android
				 
				chartImage.setVisibility(View.GONE);
				chartWebView.setVisibility(View.VISIBLE);

				chartWebView.loadUrl(String.format(app.locale, "%s", chartUrl));
			} // Member draw

		} catch (Exception e) {
		    app.logError(methodTag, e, null);
		} // try to catch
	} // setWebCharts
	
	/**
	 * Treats null as no value, so minOf(null, 5.0) is 5.0 and minOf(3.0, 5.0) is 3.0; the running
	 * minimum is passed first.
	 */
	public Double minOf(Double a, Double b) {
		if (a == null)
			return b;
		
		if (b == null)
			return a;
		
		if (b < a) {
			a = b;
		}
		
		return a;
	}
	
	/**
	 * Mirror of minOf: maxOf(null, 5.0) is 5.0 and maxOf(3.0, 5.0) is 5.0.
	 */
	public Double maxOf(Double a, Double b) {
		if (a == null)
			return b;
		
		if (b == null)
			return a;
		
		if (b > a) {
			a = b;
		}
		
		return a;
	}
	
	/**
	 * Shows the date and stores it as scheduleText's tag, which the button handlers read back as
	 * the current date; a null argument means maxDate.
	 */
	public final void renderSchedule(Long scheduleDate) {
		String.format("%s.renderSchedule: ", TAG);

    	if (scheduleDate == null)
    		scheduleDate = maxDate;

		String formattedDate = String.format("%s",
				timeHelper.formatDate(scheduleDate, "yyyy-MMM-dd EEE HH:mm z (Z)"));
	  	scheduleText.setText(formattedDate);
	  	scheduleText.setTag(scheduleDate);
	} // renderSchedule

	/**
	 * A null date falls back to minDate plus (33 - dateOffset) days. The date is moved by whole
	 * days into minDate..maxDate and turned into days since minDate, so maxDate gives position 33.
	 */
	public final void setDateAdjustProgress(Long scheduleDate) {
    	String.format("%s.setDateAdjustProgress: ", TAG);

		long progression = 86400000L;	// One day.

		int max = dateSeekBar.getMax();
		int yearChange = max + 1;
		
		if (scheduleDate == null) {
			scheduleDate = minDate + (33 - dateOffset) * progression;
		}

		// Clamp to the earliest selectable day.
		while (scheduleDate < minDate)
			scheduleDate += progression;

		// Clamp to the latest selectable day.
		while (scheduleDate > maxDate) {
			scheduleDate -= progression;
		}

		int iProgress = (int)((scheduleDate - minDate)/progression);

		// Subtracts max + 1 until the position fits within the seek bar's range.
		while (iProgress > max)
			iProgress -= yearChange;

		dateSeekBar.setProgress(iProgress);
	} // setDateAdjustProgress

}
