/*
 * Runs the dialog for joining a group by a numeric code: buildDialog lays out the content, the
 * inner NumericKeypad collects up to six digits, and joinGroup stores the code in the main
 * activity's group state before starting GroupLinkSubscribeTask. The task hides the keypad on the
 * UI thread, subscribes through ChartDataLoader in the background, then shows either an error
 * (with retry for rejected codes) or a success message, and saves the returned groups on the
 * application. The busy and saving flags are shared by the dialog and task to keep one
 * subscription running at a time.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;
import core.AppPreferences;
import app.ui.AlertDialogWrapper;
import app.ui.LocaleHelper;

public class GroupLinkDialog
{
	public final static String  tag = "Dialog_LinkGroup_NumPad";

	public final Lev_ThisApplication app;
	public final AppPreferences      dataStore;
	public Context             context;
	public Resources           resources;
	/**
	 * Stays null when no main activity exists at construction; the subscribe task opens, uses and
	 * closes this loader.
	 */
	public ChartDataLoader groupDatabase = null;
	public AlertDialogWrapper  dialog;
	public NumericKeypad       keypad;
	public TextView            promptText;
	public ProgressBar         progressBar;
	public TextView			okText;
	public TextView			errorText;
	public TextView            joinInstructions;
	public String              subscribeLabel = null;
	public String              closeLabel     = null;
	/**
	 * Set by joinGroup and cleared in the task's onPostExecute, so repeated clicks during a
	 * subscription are ignored.
	 */
	public boolean             busy           = false;
	/**
	 * Set and cleared inside doInBackground around the database work.
	 */
	public boolean             saving         = false;

	/**
	 * Reads the locale-aware application context, then builds and shows the dialog at once; any
	 * build failure is logged rather than thrown, so the object can exist with fields left null.
	 */
	public GroupLinkDialog()
	{
		this.context = LocaleHelper.appContext;
		this.resources = this.context.getResources();
		this.app = (Lev_ThisApplication) this.context.getApplicationContext();
		this.dataStore = this.app.preferences;
		if (this.app.mainActivity != null)
		{
			this.app.mainActivity.prepareForDialog();
			this.groupDatabase = new ChartDataLoader(this.app.connectionSettings, this.app);
		}
		try
		{
			buildDialog();
		}
		catch (Exception e)
		{
			this.app.logError(GroupLinkDialog.tag + ".NEW: ", e, null);
		}
	}

	/**
	 * Starts a subscription for the code typed on the keypad; an empty code does nothing.
	 */
	public void joinGroup()
	{
		final String tag = String.format("%s.JoinClick: ",GroupLinkDialog.tag);

		if (this.busy)
			return;

		try
		{
			this.app.logEvent(tag, "action JoinClick", Analytics.EVENT_ACTION, tag.hashCode());

			String code = this.keypad.valueText.getText().toString();
			if (code.length() > 0)
			{
				// Raised before parsing, and lowered again only when the task's onPostExecute
				// runs.
				this.busy = true;
				GroupLinkSubscribeTask task = new GroupLinkSubscribeTask();
				// These replace the task constructor's defaults, so the progress line reads the
				// checking-key text.
				task.savingHint = resources.getString(R.string.linkgroup_subscription_key);
				task.progressMessage = resources.getString(R.string.linkgroup_checking_key);
				// The task reads the code from here; six digits always fit in an int, and leading
				// zeros are lost, e.g. "004512" becomes 4512.
				this.app.mainActivity.groupState.joinCode = Integer.parseInt(code);
				// The argument is ignored by doInBackground.
				task.execute("");
			}
		}
		catch (Exception e)
		{
			this.app.logError(tag, e, null);
		}

	}

	/**
	 * Creates the dialog through AlertDialogWrapper, shows it, then looks up and wires the views;
	 * because lookups follow show(), the wrapper's positive button is available to set a listener
	 * on and to disable.
	 */
	public final void buildDialog()
	{
		this.context = LocaleHelper.appContext;
		this.resources = this.context.getResources();
		this.subscribeLabel = this.resources.getString(R.string.btn_subscribe);
		this.closeLabel = this.resources.getString(R.string.btn_close);

		final String title = this.resources.getString(R.string.linkgroup_subscribe);

		this.dialog = new AlertDialogWrapper(this.app.mainActivity, R.layout.dialog_join_group_numpad);

		View dialogView = this.dialog.contentView;
		AlertDialog.Builder builder = this.dialog.builder;
		builder.setTitle(title);
		builder.setView(dialogView);
		// No builder listener here; the click is wired to joinGroup on the button itself after
		// show().
		builder.setPositiveButton(this.subscribeLabel, null);
		// With null text the negative button is not displayed.
		builder.setNegativeButton(null, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				dialogInterface.dismiss();
			}
		});
		builder.setNeutralButton(this.closeLabel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				dialogInterface.dismiss();
			}
		});
		this.dialog.dialog = builder.create();
		this.dialog.show();

		LinearLayout buttonsRow = dialogView.findViewById(R.id.llJoin);
		this.dialog.applyStyle(null);

		// Setting the listener directly on the button after show() means a click runs joinGroup
		// without the dialog's own button handling.
		this.dialog.buttonPositive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				joinGroup();
			}
		});

		// A second way to submit; joinGroup's busy check keeps it from starting a second task.
		TextView joinText = dialogView.findViewById(R.id.txtJoin);
		joinText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				joinGroup();
			}
		});

		this.promptText = dialogView.findViewById(R.id.txtPrompt);
		this.promptText.setVisibility(View.GONE);

		this.progressBar = dialogView.findViewById(R.id.progressBar);
		this.progressBar.setVisibility(View.GONE);

        TextView titleText = dialogView.findViewById(R.id.tvTitleText);
        titleText.setText(title);
        LinearLayout titleRow = dialogView.findViewById(R.id.llTitleRow);
        titleRow.setOnClickListener(new View.OnClickListener()
        {
	        @Override
	        public void onClick(View view)
	        {
		        dialog.dismiss();
	        }
        });
        this.okText = dialogView.findViewById(R.id.txtOK);
        this.okText.setVisibility(View.GONE);
		this.errorText = dialogView.findViewById(R.id.txtError);
        this.errorText.setVisibility(View.GONE);

        this.joinInstructions = dialogView.findViewById(R.id.txtJoinInstructions);
        this.joinInstructions.setVisibility(View.VISIBLE);
        this.joinInstructions.setText(this.resources.getString(R.string.linkgroup_joininstructions));

		LinearLayout llEnterCode = dialogView.findViewById(R.id.llEnterJoinCode);
		this.keypad = new NumericKeypad(this.app.mainActivity, llEnterCode, false);

		// Stays disabled until the keypad listener sees six digits.
		this.dialog.buttonPositive.setEnabled(false);
	}

	/**
	 * Digit-entry panel bound to views already in the dialog layout, or to a freshly inflated
	 * numeric_keypad layout when createView is true.
	 */
	public class NumericKeypad
	{
		public final Lev_ThisApplication app;
		public final AppPreferences dataStore;
		// The dialog, under the names the keypad listeners use.
		public final GroupLinkDialog outer = GroupLinkDialog.this, host = GroupLinkDialog.this;

		public ViewGroup container;
		public LinearLayout keypadLayout;
        public TextView promptText;
		public TextView valueText;

		public ToggleButton btnClear;
		public ToggleButton btn0;
		public ToggleButton btn1;
		public ToggleButton btn2;
		public ToggleButton btn3;
		public ToggleButton btn4;
		public ToggleButton btn5;
		public ToggleButton btn6;
		public ToggleButton btn7;
		public ToggleButton btn8;
		public ToggleButton btn9;
		public ToggleButton btnEnter;

		/**
		 * When createView is false the given container must already hold the keypad views, since
		 * every lookup below runs against it.
		 */
		public NumericKeypad(AppCompatActivity activity, ViewGroup container, boolean createView)
		{
			final String      tag     = "NumericKeypad" + ".NEW: ";
			Context           context = LocaleHelper.appContext;
			LayoutInflater    inflater;

			// Writes the enclosing dialog's resources field, not a field of the keypad.
			GroupLinkDialog.this.resources = context.getResources();
			this.app = (Lev_ThisApplication) context.getApplicationContext();
			this.dataStore = this.app.preferences;

			inflater = LayoutInflater.from(context);

			this.container = container;

			// Only the local variable is replaced; the field keeps the original container so the
			// inflated view can be added to it at the end.
			if (createView)
			{
				//numeric keypad
				container = (LinearLayout) inflater.inflate(R.layout.numeric_keypad, null);
			}

			//numeric keypad container
			this.keypadLayout = container.findViewById(R.id.llNumericKeypad);
			this.keypadLayout.setVisibility(View.VISIBLE);

            this.promptText = container.findViewById(R.id.txtKeypadPrompt);

			this.valueText = container.findViewById(R.id.txtKeypadValue);
			this.valueText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

			//create the keypad buttons
			this.btn0 = container.findViewById(R.id.btn0);
			this.btn1 = container.findViewById(R.id.btn1);
			this.btn2 = container.findViewById(R.id.btn2);
			this.btn3 = container.findViewById(R.id.btn3);
			this.btn4 = container.findViewById(R.id.btn4);
			this.btn5 = container.findViewById(R.id.btn5);
			this.btn6 = container.findViewById(R.id.btn6);
			this.btn7 = container.findViewById(R.id.btn7);
			this.btn8 = container.findViewById(R.id.btn8);
			this.btn9 = container.findViewById(R.id.btn9);

			this.btnClear = container.findViewById(R.id.btnClear);
			this.btnEnter = container.findViewById(R.id.btnEnter);

			//and assign the click listeners
			this.btn0.setOnClickListener(this.keyClickListener);
			this.btn1.setOnClickListener(this.keyClickListener);
			this.btn2.setOnClickListener(this.keyClickListener);
			this.btn3.setOnClickListener(this.keyClickListener);
			this.btn4.setOnClickListener(this.keyClickListener);
			this.btn5.setOnClickListener(this.keyClickListener);
			this.btn6.setOnClickListener(this.keyClickListener);
			this.btn7.setOnClickListener(this.keyClickListener);
			this.btn8.setOnClickListener(this.keyClickListener);
			this.btn9.setOnClickListener(this.keyClickListener);

			this.btnClear.setOnClickListener(new KeypadResetClickListener(this, GroupLinkDialog.this));
			// Runs the clear listener once so the keypad starts in the state that listener sets.
			this.btnClear.performClick();

			this.btnEnter.setOnClickListener(new EnterButtonClickListener2(this, GroupLinkDialog.this, tag));

			if (createView)
				this.container.addView(container);
		}

		/**
		 * Field initializers run before the constructor body, so this listener already exists when
		 * the constructor assigns it to the digit buttons.
		 */
		private View.OnClickListener keyClickListener = new View.OnClickListener()
		{
			public void onClick(View view)
			{
				ToggleButton v = (ToggleButton) view;
				// Unchecking makes each toggle act as a plain momentary key.
				v.setChecked(false);
				String s = valueText.getText().toString().trim();
				// Digits past the sixth are dropped.
				if (s.length()<6)
				{
					s = s + v.getText().toString();
					valueText.setText(s);
				}
				// For example "12345" plus a tap on 6 gives "123456" and enables both Enter and
				// the dialog's positive button; with five digits both are disabled.
				boolean enable = s.length()>=6;
				btnEnter.setEnabled(enable);
				dialog.buttonPositive.setEnabled(enable);
			}
		};
	}

	/**
	 * Raw AsyncTask whose background result is an error string, or null when result holds the
	 * database reply.
	 */
	public class GroupLinkSubscribeTask extends AsyncTask
	{
		public final GroupLinkDialog outer = GroupLinkDialog.this;
		public ChartDataLoader.SaveResult result;
		public String progressMessage = "";
		public String savingHint = "";

		/**
		 * Sets defaults that joinGroup overwrites right after construction.
		 */
		private GroupLinkSubscribeTask()
		{
			this.progressMessage = resources.getString(R.string.toast_grouplink_subscribe_in_progress);
			this.savingHint = resources.getString(R.string.linkgroup_subscription_key);
		}

		/**
		 * Maps result.code to a message; codes 1 and -1 to -7 have their own strings, e.g. code 0
		 * gives "ReturnCode=0 " followed by result.message. Requires result to be non-null.
		 */
		public String getResultMessage()
		{
			Resources res = resources;
			String ret;
			switch (this.result.code)
			{
				case 1: ret = res.getString(R.string.linkgrouperror_ok);break;
				case -1: ret = res.getString(R.string.dberror_invalid_registration);break;
				case -2: ret = res.getString(R.string.dberror_registration_not_found);break;
				case -3: ret = res.getString(R.string.linkgrouperror_invalid_key);break;
				case -4: ret = res.getString(R.string.linkgrouperror_expired_key);break;
				case -5: ret = res.getString(R.string.linkgrouperror_self_subscription);break;
				case -6: ret = res.getString(R.string.linkgrouperror_already_subscribed);;break;
				case -7: ret = res.getString(R.string.linkgrouperror_update_failed);;break;
				default: ret = String.format(app.locale, "ReturnCode=%d %s", this.result.code, this.result.message);break;
			};
			return ret;
		}

		public void showProgress(String message)
		{
			okText.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			promptText.setVisibility(View.VISIBLE);
			promptText.setText(message);
		}

		/**
		 * Returns the first error met as a message, or null when subscribe returned a result.
		 */
		public Object doInBackground(Object[] params)
		{
			boolean databaseOpened = false;
			String errorMessage = null;

			final String tag = GroupLinkDialog.tag + ".DB_TMM_GroupLinkSubscribe_Task.doInBackground: ";

			try
			{
				// If a save is already marked in progress, only the in-progress message is
				// returned and no subscription is made.
				if (saving)
				{
					errorMessage = resources.getString(R.string.toast_save_in_progress);
				}
				else
				{
					saving = true;
					databaseOpened = groupDatabase.open(tag);

					if (!databaseOpened)
					{
						errorMessage = resources.getString(R.string.toast_no_network);
					}
					else
					{
						// Uses the join code that joinGroup stored before execute().
						this.result = groupDatabase.subscribe(app.mainActivity.groupState, app.mainActivity.groupState.joinCode);
						if (this.result==null)
						{
							errorMessage = resources.getString(R.string.toast_problem_database);
						}
					}
				}
			}
			catch (Exception exc)
			{
				errorMessage = resources.getString(R.string.toast_problem_network);
				app.logError(tag, exc, null);
			}
			finally
			{
				// Close is called on every path, including when open failed or the saving branch
				// skipped opening.
				groupDatabase.close(tag);
			}
			saving = false;
			return errorMessage;
		}

		/**
		 * Runs on the UI thread; busy is cleared on every path, including the destroyed-activity
		 * return and exceptions.
		 */
		public void onPostExecute(Object result)
		{
			final String tag = GroupLinkDialog.tag + ".DB_TMM_GroupLinkSubscribe_Task.onPostExecute: ";

			if (app.mainActivity == null)
			{
				// activity got destroyed
				busy = false;
				return;
			}

			try
			{
				String errorMessage = (String)result;

				progressBar.setVisibility(View.GONE);
				promptText.setVisibility(View.GONE);
				if (errorMessage != null)
				{
					okText.setVisibility(View.GONE);
					errorText.setVisibility(View.VISIBLE);
					CharSequence hint = errorText.getHint();
					if (hint==null) hint = "";
					// The hint set in onPreExecute becomes a prefix, e.g. hint "Key" and message
					// "No network" show "Key: No network"; on this branch the keypad and positive
					// button stay hidden as onPreExecute left them.
					errorText.setText(hint.toString()+": "+errorMessage);
				}
				else
				{
					// Zero and negative codes are rejections: the error is shown and the keypad,
					// button and instructions return so another code can be tried.
					if (this.result.code <= 0)
					{
						okText.setVisibility(View.GONE);
						errorText.setVisibility(View.VISIBLE);
						errorText.setText(this.getResultMessage());
						keypad.keypadLayout.setVisibility(View.VISIBLE);
						dialog.buttonPositive.setVisibility(View.VISIBLE);
						joinInstructions.setVisibility(View.VISIBLE);
					}
					else
					{
						// Any positive code counts as success and replaces the application's
						// subscribed groups with the returned list.
						app.subscribedGroups = this.result.groups;
						dialog.buttonPositive.setVisibility(View.GONE);
	    				errorText.setVisibility(View.GONE);
						okText.setVisibility(View.VISIBLE);
						okText.setText(this.getResultMessage());
						LevActivity_Main act;
						if ((act = app.mainActivity) != null)
						{
							// The grid refresh is posted to the grid view's queue only while its
							// list state is active.
							if (act.groupState.views.memberGrid.listState.active)
							{
								act.groupState.views.memberGrid.gridView.post(new MemberIconsGridPostRunnable4(this, tag));
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				String errorMessage = resources.getString(R.string.toast_problem_results);
				promptText.setVisibility(View.VISIBLE);
				promptText.setText(errorMessage);

				app.logError(tag, e, null);
			}
			finally
			{
				busy = false;
			}
		}

		/**
		 * Runs on the UI thread before doInBackground, hiding entry controls and showing the
		 * progress message.
		 */
		public void onPreExecute()
		{
			final String TAG = GroupLinkDialog.tag + ".DB_TMM_GroupLinkSubscribe_Task.onPreExecute: ";

			if (app.mainActivity == null)
				// activity got destroyed
				return;

			try
			{
				keypad.keypadLayout.setVisibility(View.GONE);
				dialog.buttonPositive.setVisibility(View.GONE);
				joinInstructions.setVisibility(View.GONE);
				showProgress(this.progressMessage);
				// Stored as a hint so onPostExecute can prefix an error message with it.
				errorText.setHint(savingHint);
			}
			catch (Exception e)
			{
				app.logError(TAG, e, null);
			}
		}
	}
}
