/*
 * Wraps an AlertDialog builder with a content view inflated from a layout resource, and restyles
 * the stock dialog chrome once it is on screen. The constructor converts fixed dp sizes to pixels
 * and inflates the layout. show() displays the dialog and captures its three buttons, and
 * setLevAlertDialogStyle() then walks up from those buttons to pad, recolour and restyle the
 * panels, title and icon. Styling depends on show() having run first, because the button fields
 * are only filled there. Every method catches its own exceptions and reports them through
 * app.logError with a method-specific tag.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.Lev_ThisApplication;
import core.AppPreferences;

public class DialogFactory {
	/**
	 * Becomes true only after dialog.show() returns without throwing; setLevAlertDialogStyle calls
	 * show() while it is still false.
	 */
	public boolean shown = false;
	public Context context;
	public AppPreferences settings;
	public Resources resources;
	public Lev_ThisApplication app;
	public AlertDialog.Builder builder;
	public AlertDialog dialog;
	
	public TextView buttonPositive, buttonNegative,buttonNeutral;
    public View contentView;
    public View rootView,customPanel,outerButtonPanel,frameView,lowerPanel;
	/**
	 * Pixel sizes derived from display density in the constructor and truncated by the int cast;
	 * for example at density 2.0, padding is 16, iconSize 96, smallPadding and drawablePadding 8,
	 * and bigPadding 4.
	 */
	public int padding,iconSize,bigPadding,smallPadding;
	/**
	 * Passed to TextView.setTextSize(float), which reads the value as scaled pixels, so the
	 * buttons use 14sp text.
	 */
	public float textSize;
	public int drawablePadding;
	public TextView title_v;
	public ImageView icon_v;
	public View titleRow;

	//  == Create dialog builder and inflate content view ====================================
	public DialogFactory(LocaleActivity hostActivity, int res_id) {
		String TAG = "Lev_AlertDialog".concat("NEW .Lev_AlertDialog: ");
		try{
			// The application context must be a Lev_ThisApplication, since its preferences,
			// display metrics and logError are used throughout.
			this.app = (Lev_ThisApplication) hostActivity.getApplicationContext();
			this.settings = app.preferences;
			// LocaleHelper.appContext must already be set, for instance by LocaleHelper.onAttach;
			// otherwise setTheme throws and the density, builder and inflation steps below are
			// skipped.
			this.context = LocaleHelper.appContext;
			context.setTheme(R.style.AppTheme);
			resources = context.getResources();

			// set Density pixels
			padding = (int)(app.displayMetrics.density * 8);
			iconSize = (int)(48 * app.displayMetrics.density);
			textSize = 14;
			bigPadding = (int)(app.displayMetrics.density * 2);
			drawablePadding = smallPadding = (int)(app.displayMetrics.density * 4);

			// The builder is bound to the host activity with the LevDialog style, while the
			// content view is inflated from the locale context.
			builder = new AlertDialog.Builder(hostActivity,R.style.LevDialog);
			// Inflating with a null parent means the root's layout params are not applied until
			// the view is attached to a parent.
			contentView = LayoutInflater.from(context).inflate(res_id, null);
		}catch (Exception e) {
			app.logError(TAG, e, null);
		}
	}

	//  == Update default dialog =====================================================================
	public void setLevAlertDialogStyle( Integer alternateBackground){
		String TAG = "Lev_AlertDialog".concat(".setLevAlertDialogStyle: ");
		if(!shown) show(); // Dialog must be shown before modification

		try {

			// If show() failed, the button fields are still null, so this first call throws into
			// the catch and the dialog keeps its stock look.
			buttonPositive.setCompoundDrawablePadding(drawablePadding);
			buttonNegative.setCompoundDrawablePadding(drawablePadding);
			buttonNeutral.setCompoundDrawablePadding(drawablePadding);
			// The fixed parent hop counts, one, three and eight levels up from the positive
			// button, tie this code to the AlertDialog layout's view tree; a different tree lands
			// on other views or throws into the catch.
			outerButtonPanel = (View)buttonPositive.getParent();
			lowerPanel = (View)outerButtonPanel.getParent().getParent();
			frameView = (View)lowerPanel.getParent().getParent().getParent().getParent().getParent();
			outerButtonPanel.setPadding(padding, padding, padding, padding);
        
        // Versions before JELLY_BEAN lack View.setBackground, so the older setBackgroundDrawable
        // is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	buttonPositive.setBackground(app.styles.positiveButtonBackground);
        	buttonNegative.setBackground(app.styles.negativeButtonBackground);
        	buttonNeutral.setBackground(app.styles.neutralButtonBackground);
        } else {
        	buttonPositive.setBackgroundDrawable(app.styles.positiveButtonBackground);
        	buttonNegative.setBackgroundDrawable(app.styles.negativeButtonBackground);
        	buttonNeutral.setBackgroundDrawable(app.styles.neutralButtonBackground);
        }
        buttonPositive.setAllCaps(false);
        buttonNegative.setAllCaps(false);
        buttonNeutral.setAllCaps(false);
        
        buttonPositive.setTextSize(textSize);
        buttonNegative.setTextSize(textSize);
        buttonNeutral.setTextSize(textSize);
        
        buttonPositive.setTypeface(Typeface.DEFAULT_BOLD);
        buttonNegative.setTypeface(Typeface.DEFAULT_BOLD);
        buttonNeutral.setTypeface(Typeface.DEFAULT_BOLD);
        
        // The cast requires the negative button's parent to be a LinearLayout; it then gets a
        // margin of one padding unit on each side.
        LinearLayout.LayoutParams lp =  (LinearLayout.LayoutParams) buttonNegative.getLayoutParams();
        lp.leftMargin = padding;
        lp.rightMargin = padding;
        buttonNegative.setLayoutParams(lp);
        
        // adjust positions of dialog panels
        rootView = buttonPositive.getRootView();
		// A null alternateBackground leaves the root's existing background in place.
		if (alternateBackground != null) {
			rootView.setBackgroundColor(alternateBackground);
		}
        customPanel = rootView.findViewById(R.id.customPanel);
        icon_v 		= (ImageView)rootView.findViewById(android.R.id.icon);
        title_v 	= (TextView)rootView.findViewById(R.id.alertTitle);
        
        //NB some dialogs lack the alertTitle "Title" ID, so use android.R.id.title instead
        if (title_v == null) {
        	title_v 	= (TextView)rootView.findViewById(android.R.id.title);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	// icon_v is used without a null check, so a layout with no android.R.id.icon view
        	// throws here and the title and panel styling below is skipped.
        	icon_v.setBackground(app.styles.iconBackground);
        } else {
        	icon_v.setBackgroundDrawable(app.styles.iconBackground);
        }
        icon_v.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        
        title_v.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        titleRow = (View)title_v.getParent();
        View titleParent = (View)titleRow.getParent();
        titleRow.setPadding(padding, padding, padding, padding);
        title_v.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        customPanel.setBackgroundColor(resources.getColor(R.color.black_overlay11));
        lowerPanel.setBackgroundColor(resources.getColor(R.color.black_overlay11));
        
        frameView.setPadding(bigPadding, bigPadding, bigPadding, bigPadding);
		} catch (Exception e) {
			app.logError(TAG, e, null);
		}
	}

	//  == Title of Dialog ==================================================================
	public void setTitle(String title){
		String TAG = "Lev_AlertDialog".concat(".setTitle: ");
		try {
			// Requires dialog to be non-null; a failure is only logged, and the title stays as it
			// was.
			dialog.setTitle(title);
		} catch (Exception e) {
			app.logError(TAG, e, null);
		}
	}

	//  == Show dialog and fetch its buttons =================================================
	public void show(){
		String TAG = "Lev_AlertDialog".concat(".show: ");
		try{
			// The button fields are read only after show(), once the dialog has been displayed.
			dialog.show();
			shown = true;

			buttonPositive = (TextView)dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			buttonNegative = (TextView)dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			buttonNeutral = (TextView)dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		} catch (Exception e) {
			app.logError(TAG, e, null);
		}
	}

	//  == Close dialog ====================================================================
	public void dismiss(){
		String TAG = "Lev_AlertDialog".concat(".dismiss: ");
		try {
			// shown is not reset here, so a later setLevAlertDialogStyle on this instance will not
			// call show() again.
			dialog.dismiss();

		} catch (Exception e) {
			app.logError(TAG, e, null);
		}
	}
}
