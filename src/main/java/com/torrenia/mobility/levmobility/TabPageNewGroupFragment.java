/*
 * Builds the page for creating, continuing or joining a group and wires its controls to the shared
 * application object and its main activity. Each toggle handler logs the press with
 * AppLogger.USER_ACTION, unchecks its own toggle and then acts through app.mainActivity: opening
 * drawers, moving between pages, starting group creation, joining or restarting. Control
 * visibility is set at construction from app.groupSetupPending, app.isPaying,
 * app.serverConfig.groupCount and app.debugMode. Most handlers return early while app.mainActivity
 * is null.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;
import core.AppPreferences;
import androidx.core.content.res.ResourcesCompat;
import app.ui.EditDeviceLabelDialog;
import app.ui.LocaleHelper;
import app.ui.LogoHeader;

/**
 * Builds its whole view in the constructor; onCreateView only hands back the prebuilt rootView, so
 * it returns null if construction failed.
 */
public class TabPageNewGroupFragment extends androidx.fragment.app.Fragment {
	/**
	 * The constructor runs before the fragment is attached, so the context comes from
	 * LocaleHelper.appContext rather than from a host activity.
	 */
	public final Context context;
	public final Lev_ThisApplication app;
	public final AppPreferences settings;
	public View rootView;
	public TextView instructionsText;
	public LinearLayout continueLayout;
	public ToggleButton continueToggle;
	public LinearLayout createGroupLayout;
	public TextView createGroupFreeText;
	public TextView createGroupFreeExtraText;
	public ToggleButton addNewGroupToggle;
	public ToggleButton restartToggle;
	public LinearLayout scrollLayout;
	/**
	 * These start as null and stay null if construction throws before they are assigned.
	 */
	public ToggleButton rightMenuToggle = null;
	public ToggleButton mainMenuToggle = null;
	public TextView pageRightText = null;

	public LinearLayout nextGroupPageLayout;
	public ToggleButton nextGroupToggle = null;
	
	public ToggleButton joinExistingToggle;
	public TextView joinInstructionsText;
	public TextView joinInstructions2Text;
	public TextView joinGroupFreeText;
	
	public Long savedLong = null;
	public String savedString = null;

	// Run by the join dialog to continue with joining a group
	public final Runnable joinAction = new Runnable() {
		@Override
		public void run() {
			// The dialog is created only for its effects; no reference to it is kept.
			new JoinGroupDialog();
		}
	};
	
	public TabPageNewGroupFragment() {
		// Gives "TabPageNewGroup.TabPageNewGroup NEW: ", the tag used by every logEvent call on
		// this page.
		final String logTag = "TabPageNewGroup".concat(".TabPageNewGroup NEW: ");
		context = LocaleHelper.appContext;
		context.getResources();   
		// These lines sit outside the try, so a failure here escapes the constructor instead of
		// being printed.
		app = (Lev_ThisApplication)context.getApplicationContext();
		settings = app.preferences;
		try {
			LayoutInflater inflater = LayoutInflater.from(context); 
			ResourcesCompat.getDrawable(context.getResources(), R.drawable.levstonedotcom, null);
			
			// Registered before inflation, so app.newGroupFragment points at this instance even if
			// a later step fails.
			app.newGroupFragment = this;
			LinearLayout view = (LinearLayout)inflater.inflate(R.layout.tabfrag_newgroup, null);
			// onCreateView returns this inner layout, not the outer view that was inflated.
			rootView = (LinearLayout)view.findViewById(R.id.llNewGroup);
			
			rightMenuToggle = (ToggleButton)view.findViewById(R.id.tbGroupPageRightMenu);
			rightMenuToggle.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	if(app.mainActivity == null)
		        		return;
		        	app.logEvent(logTag, "pressed tbGroupPageRightMenu",
		        			AppLogger.USER_ACTION, R.id.tbGroupPageRightMenu);
		        	// Closing all drawers first keeps two drawers from being open at once before
		        	// the right menu slides in.
		        	app.mainActivity.drawerLayout.closeDrawers();
		        	// Unchecking right away makes the ToggleButton act as a push button; the other
		        	// toggle handlers do the same.
		        	rightMenuToggle.setChecked(false);
		        	
		        	app.mainActivity.drawerLayout.openDrawer(
		        			app.mainActivity.rightMenu, true);			        	
		        }
		    });

			mainMenuToggle = (ToggleButton)view.findViewById(R.id.tbGroupPageMainMenu);
			mainMenuToggle.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	if(app.mainActivity == null)
		        		return;
		        	app.logEvent(logTag, "pressed tbGroupPageMainMenu",
		        			AppLogger.USER_ACTION, R.id.tbGroupPageMainMenu);
		        	app.mainActivity.drawerLayout.closeDrawers();
		        	mainMenuToggle.setChecked(false);
		        	app.mainActivity.drawerLayout.openDrawer(
		        			app.mainActivity.mainMenu, true);			        	
		        }
		    });
		
			TextView pageLeftText = (TextView)view.findViewById(R.id.txtPageLeft);
			// INVISIBLE keeps the left label's space in the row, while the right label below is
			// GONE and takes none.
			pageLeftText.setVisibility(View.INVISIBLE);
		
			pageRightText = (TextView)view.findViewById(R.id.txtPageRight);
			pageRightText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		    		LevActivity_Main main = app.mainActivity;
		    	    if (main == null) return;
		  	    	// Steps forward one page with no wraparound, unlike the next-group toggle.
		  	    	main.showPage(main.currentPage + 1);
				}
		    });
			pageRightText.setVisibility(View.GONE);

			nextGroupPageLayout = (LinearLayout) view.findViewById(R.id.llNextGroupPage);
			nextGroupPageLayout.setVisibility(View.GONE);
	
			nextGroupToggle = (ToggleButton)view.findViewById(R.id.tbNextGroupPage);
			nextGroupToggle.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	if(app.mainActivity == null)
		        		return;
		        	app.logEvent(logTag, "pressed tbNextGroupPage",
		        			AppLogger.USER_ACTION, R.id.tbNextGroupPage);
		        	nextGroupToggle.setChecked(false);
					LevActivity_Main main = app.mainActivity;
					// Wraps around: with firstGroupPage 2 and lastGroupPage 4, a press on page 4 shows
					// page 2 and a press on page 3 shows page 4.
					int page =
							main.currentPage >= main.lastGroupPage? main.firstGroupPage : main.currentPage + 1;
		        	main.showPage(page);
		        }
		    });
			// Returning true consumes the long press, so the plain click handler does not also
			// run; it returns true even when there is no main activity.
			nextGroupToggle.setOnLongClickListener(new View.OnLongClickListener() {
		        public boolean onLongClick(View v) {
		        	if(app.mainActivity == null)
		        		return true;
		        	app.logEvent(logTag, "long pressed tbNextGroupPage",
		        			AppLogger.USER_ACTION, R.id.tbNextGroupPage);
		        	nextGroupToggle.setChecked(false);
		        	app.mainActivity.drawerLayout.closeDrawers();
		        	app.mainActivity.drawerLayout.openDrawer(
		        			app.mainActivity.rightMenu, true);			        	
		        	return true;
		        }
		    });

			scrollLayout = (LinearLayout) 
					view.findViewById(R.id.llNewGroupScroll);
			continueLayout = (LinearLayout) 
					view.findViewById(R.id.llNewGroupCreateContinue);
			createGroupLayout = (LinearLayout) 
					view.findViewById(R.id.llNewGroupCreateGroup);
			joinExistingToggle = (ToggleButton)view.findViewById(R.id.tbJoinExistingGroup);
			continueToggle = (ToggleButton)view.findViewById(R.id.tbNewGroupContinue);
			addNewGroupToggle = (ToggleButton)view.findViewById(R.id.tbAddNewGroup);
			restartToggle = (ToggleButton)view.findViewById(R.id.tbRestart);
			instructionsText = (TextView) view.findViewById(R.id.txtNewGroupInstructions);
			createGroupFreeText = (TextView) 
					view.findViewById(R.id.txtCreateGroupFree);
			createGroupFreeExtraText = (TextView) 
					view.findViewById(R.id.txtCreateGroupFreeExtra);
			joinInstructionsText = (TextView) view.findViewById(R.id.txtNewGroupJoinInstructions);
			joinInstructions2Text = (TextView) view.findViewById(R.id.txtNewGroupJoinInstructions2);
			joinGroupFreeText = (TextView) view.findViewById(R.id.txtJoinGroupFree);
			TextView temp = (TextView)view.findViewById(R.id.txtTestEditImage);
			// The image-edit and event-delete entries are shown only in debug mode.
			temp.setVisibility(app.debugMode? View.VISIBLE : View.GONE);
			temp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(app.mainActivity == null)
						return;
	    	    	Intent toEdit = new Intent(context, LevActivityFrag_EditImage.class);
	    	    	app.mainActivity.startActivity(toEdit);
				}
			});
			temp = (TextView)view.findViewById(R.id.txtDeleteStoryEvents);
			temp.setVisibility(app.debugMode? View.VISIBLE : View.GONE);
			temp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Acts at once, with no main-activity check and no confirmation.
					app.database.events.delete(null);
				}
			});

			// Join existing group: opens the dialog once the main activity is ready
			joinExistingToggle.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	app.logEvent(logTag, "pressed tbJoinExistingGroup", 
		        			AppLogger.USER_ACTION, R.id.tbJoinExistingGroup);
		        	// The toggle is unchecked before the main-activity check, so it resets even
		        	// when the press does nothing else.
		        	joinExistingToggle.setChecked(false);
		  			final String s = String.format("%s.JoinClick: ", "TabPageNewGroup");
					LevActivity_Main main = app.mainActivity;
		    		if (main == null) return;
		    	    try {
		    			// A main activity that is not ready makes the press a silent no-op.
		    			if(!main.isReady())
		    				return;
		    			// Joining starts with the device-label dialog, which is handed joinAction;
		    			// running that action creates JoinGroupDialog.
		    			new EditDeviceLabelDialog(joinAction);
		    	    } catch(final Exception ex) {
						// Errors are logged under "TabPageNewGroup.JoinClick: " and not shown to
						// the user.
						app.logError(s, ex, null);
					}
		           
		        }
		    });

			// An unfinished group setup offers Continue instead of Create
			if(app.groupSetupPending) { 
				joinInstructions2Text.setVisibility(View.GONE);
				createGroupLayout.setVisibility(View.GONE);
				continueLayout.setVisibility(View.VISIBLE);
				app.logEvent(logTag, "tbNewGroupContinue VISIBLE",
						AppLogger.UI_STATE, logTag.hashCode());
				// The monitor service is switched on as soon as a pending setup is seen, and again
				// on each Continue press; the null check covers a service that is not running.
				final LevService_Monitor monitorSvc = app.monitorService;
				if(monitorSvc != null) {
					monitorSvc.setActive(true);
				}
				continueToggle.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	app.logEvent(logTag, "pressed tbNewGroupContinue",
			        			AppLogger.USER_ACTION, R.id.tbNewGroupContinue);
						final LevService_Monitor monitorSvc = app.monitorService;
						if(monitorSvc != null) {
							monitorSvc.setActive(true);
						}
			        	continueToggle.setChecked(false);
						// Unlike the other handlers, this one does not test app.mainActivity for
						// null first.
						app.mainActivity.closePanels();
						LevActivity_Main main = app.mainActivity;
						// Resumes on the page after the first group page: with firstGroupPage 2,
						// Continue shows page 3.
						main.showPage(main.firstGroupPage + 1);
			        }
			    });
			}
			else {
				joinInstructions2Text.setVisibility(View.VISIBLE);
				createGroupLayout.setVisibility(View.VISIBLE);
				continueLayout.setVisibility(View.GONE);
			}
			addNewGroupToggle.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	app.logEvent(logTag, "pressed tbAddNewGroup",
		        			AppLogger.USER_ACTION, R.id.tbAddNewGroup);
		        	addNewGroupToggle.setChecked(false);
		  			final String s = String.format("%s.NewGroupClick: ", "TabPageNewGroup");
					LevActivity_Main main = app.mainActivity;
		    		if (main == null) return;
		    	    try {
		    			if(!main.isReady())
		    				return;
		    			// State is reset and panels closed before creation begins, so
		    			// GroupCreationTask starts from a cleared activity.
		    			main.resetState();
						main.closePanels();
				    	// Creation starts by constructing the task; no reference is kept.
				    	new GroupCreationTask(null);
		    	    } catch(final Exception ex) {
						app.logError(s, ex, null);
					}
		        }
		    });
		
			restartToggle.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	if(app.mainActivity == null)
		        		return;
		        	app.logEvent(logTag, "pressed tbRestart",
		        			AppLogger.USER_ACTION, R.id.tbRestart);
		        	restartToggle.setChecked(false);
		        	app.mainActivity.resetState();		        	
		        	// The flag is set before restart() is called, so it is already true while the
		        	// restart runs.
		        	app.restartRequested = true;
		        	app.mainActivity.restart();		        	
		        }
		    });

			final boolean imPaying = app.isPaying;
			// Paying users get join, create and continue hidden; everyone else sees them.
			final int  notBetaCreatePageVisibility = imPaying ?
					View.GONE : View.VISIBLE;
			joinExistingToggle.setVisibility(notBetaCreatePageVisibility);
			addNewGroupToggle.setVisibility(notBetaCreatePageVisibility);
			continueToggle.setVisibility(notBetaCreatePageVisibility);
			// Restart is offered only when the server config reports at least one group.
			if(app.serverConfig.groupCount > 0)
				restartToggle.setVisibility(View.VISIBLE);
			else
				restartToggle.setVisibility(View.GONE);

			// INVISIBLE hides the instructions but keeps their space, unlike the GONE texts that
			// follow.
			instructionsText.setVisibility(View.INVISIBLE);
			createGroupFreeText.setVisibility(View.GONE);
			createGroupFreeExtraText.setVisibility(View.GONE);
			joinInstructionsText.setVisibility(View.VISIBLE);
			joinGroupFreeText.setVisibility(View.GONE);

			final LevActivity_Main main = app.mainActivity;
			// Refresh and the logo header happen only if the main activity exists at construction;
			// otherwise this page is built without them.
			if(main != null) {
				main.refresh();
				new LogoHeader(app.mainActivity, scrollLayout, 
						false, false, false);
			}
			// Reached only if every earlier step succeeded; the tag goes on the outer inflated
			// view, not on rootView.
			view.setTag(this);
			
		} catch (Exception e1) {
			// The exception is only printed: fields assigned before the failure keep their values
			// and later ones stay null.
			e1.printStackTrace();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle sis) {
	  // Returns the same prebuilt view on every call and ignores the inflater, container and saved
	  // state.
	  return rootView;
	}
}
