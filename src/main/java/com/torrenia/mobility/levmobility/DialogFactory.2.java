package com.torrenia.mobility.levmobility;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.gridlayout.widget.GridLayout;
import com.torrenia.mobility.grouptracker.R;
import app.ui.LogoHeader;
import util.AppPreferences;

public class DialogFactory {
    public final Lev_ThisApplication app;
    public final AppPreferences clock;
    public final Resources resources;
    public PageFragment mainScreen;
    public Lev_ThisApplication.GroupItem appState;
    /**
     * This is static, so the value is shared by every DialogFactory.
     */
    public static Lev_ThisApplication.GroupItem selectedMember = null;

    public LinearLayout topLayout;
    public LinearLayout bottomLayout;
    public LinearLayout footerLayout;
    public LinearLayout headerLayout;
    public GridLayout sectionGrid;
    public GridLayout meSectionsGrid;
    public RelativeLayout rootLayout;
    public LogoHeader dataSource;

    public int columnCount;

    public ToggleButton toggleButton;
    public BlankGroupSection footerItem;
    public GroupSettingsSection groupSettingsSection;
    public MemberSection memberSection;
    public SensorSection locationItem;
    public SettingsSection settingsSection;
    public DoctorSection locationTile;
    public PatientsSection batteryItem;
    public FavouritesSection alertItem;
    public PlacesSection deviceSection;
    public DeviceItemView deviceItemView;
    public ContactsSection bikeTile;
    public WebSection historyTile;
    public PhonesSection cellularItem;
    public PublicSection publicSection;
    public MapSection mapSection;
    public EmojiSection accessSection;
    public GroupInviteSection logSection;
    public GroupMenuSection actionItem;

    public int cellWidth;
    public int cellHeight;
    public int cellWidth2;
    public int cellHeight2;
    /**
     * The value is used unscaled, so pixel sizes and LayoutParams constants such as MATCH_PARENT
     * pass through unchanged. setLayoutParams is needed for the change to trigger a new layout.
     * The view must already have layout params.
     */
    public void setViewHeight(View v, int i) {
        ViewGroup.LayoutParams temp = v.getLayoutParams();
        temp.height = i;
        v.setLayoutParams(temp);
    }
    /**
     * The value is used unscaled, like setViewHeight, and the view must already have layout
     * params.
     */
    public void setViewWidth(View v, int i) {
        ViewGroup.LayoutParams temp = v.getLayoutParams();
        temp.width = i;
        v.setLayoutParams(temp);
    }
    public void setViewSize(View v, int w, int h) {
        ViewGroup.LayoutParams temp = v.getLayoutParams();
        // Sizes are scaled by scaledDensity and truncated to int, e.g. w = 100 at a density of 2.5
        // gives 250 px, and 2.5 × 2.5 = 6.25 gives 6. The view must already have layout params, or
        // this throws.
        float d = this.app.displayMetrics.scaledDensity;
        temp.width = (int) ((float) (w) * d);
        temp.height = (int) ((float) (h) * d);
        v.setLayoutParams(temp);
    }

    // Me Section
    public class DeviceItemView extends SectionBase {
        /**
         * This reads the outer deviceItemView field, not this instance, so it acts on whichever
         * DeviceItemView the factory holds when it runs. mainScreen.myDevice must be set by then.
         */
        public final Runnable renamePrompt = new Runnable() {
            @Override
            public void run() {
                String title = mainScreen.myDevice.name;
                String text = resources.getString(R.string.yesno_choose_better_name_for_your_device_in_this_group);
                // The edit button label follows app.useUserLabels.
                String buttonText = resources.getString(app.useUserLabels ? R.string.yesno_edit_user : R.string.yesno_edit_member);
                new YesNoCancelDialog(
                        buttonText, null, title, text,
                        resources.getString(R.string.btn_stop_asking), null,
                        resources.getString(R.string.btn_later), deviceItemView.neverAskAgain,
                        null, null, app.dialogParent, null);
            }
        };

        public final Runnable neverAskAgain = new Runnable() {
            @Override
            @SuppressLint({"ApplySharedPref"})
            public void run() {
                // The in-memory flag is set first, so the stored value matches it. commit() writes
                // synchronously, so the value is saved before run returns.
                app.promptFirstTimeUserToEditDevice = false;
                app.preferences.edit().putBoolean("PromptFirstTimeUserToEditDevice", app.promptFirstTimeUserToEditDevice).commit();
            }
        };
        public Lev_ThisApplication.GroupItem memberRecord = null;

        public ToggleButton messageToggle;
        public ToggleButton journeyToggle;
        public ToggleButton emojiToggle;
        public ToggleButton trackingToggle;
        public ToggleButton backToggle;
        public ToggleButton mainToggle;
        public ToggleButton secondSharingToggle;
        public ToggleButton sharingToggle;
        public ToggleButton lockToggle;
        public ToggleButton activityReportToggle;
        public ToggleButton alertToggle;
        public final Runnable editMemberAction = new Runnable() {
            @Override
            public void run() {
                // memberRecord starts null and is not assigned in this class.
                new AppHelper(mainScreen, deviceItemView.memberRecord, 0);
            }
        };
        public LinearLayout detailLayout;
        public LinearLayout headerLayout;
        public GridLayout memberGrid;
        public GridLayout menuGrid;

        public RelativeLayout avatarLayout;
        public ImageView avatarIcon;
        public ImageView avatarImage;
        public TextView primaryLabel;
        public TextView secondaryLabel;
        public TextView badgeView;
        public ViewGroup parentView;

        public TextView labelOne;
        public TextView labelTwo;
        public TextView labelThree;
        public TextView labelFour;
        public TextView labelFive;
        public TextView labelSix;
        public TextView labelSeven;
        public TextView labelEight;
        public TextView labelNine;
        public TextView labelTen;
        public TextView labelEleven;
        public ImageView statusIcon;
        public ImageView emojiTileIcon;

        /**
         * The state comes from detailLayout's visibility, not from the expanded flag, so
         * detailLayout must be shown or hidden before this is called. primaryLabel ends up hidden
         * in both cases.
         */
        public void refreshVisibility() {
            final boolean isExpanded = detailLayout.getVisibility() == View.VISIBLE;
            if (isExpanded) {
                avatarLayout.setVisibility(View.GONE);
                secondaryLabel.setVisibility(View.GONE);
                primaryLabel.setVisibility(View.GONE);
            } else {
                primaryLabel.setVisibility(View.GONE);
                secondaryLabel.setVisibility(View.VISIBLE);
                avatarLayout.setVisibility(View.VISIBLE);
            }
        }

        public void expand() {
            setViewWidth(headerLayout, LinearLayout.LayoutParams.MATCH_PARENT);
            setViewHeight(headerLayout, LinearLayout.LayoutParams.WRAP_CONTENT);

            detailLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            expanded = true;

            // The page is marked as having an open section before its layout is recomputed.
            activity.mainView.setSectionOpen(true);
            activity.mainView.updateLayout();

            // This runs after detailLayout has been made visible, so it takes the expanded branch.
            refreshVisibility();
            emojiTileIcon.setImageDrawable(app.icons.getEmojiTile(AppState.myStatus.emoji));
            statusIcon.setImageDrawable(app.icons.getEmojiIcon(AppState.myStatus.emoji));
            activity.mainView.refreshView();
        }

        /**
         * This reads mainScreen.myDevice.account, so mainScreen must be set before construction.
         */
        public DeviceItemView(ViewGroup parent, LevActivity_Main.PageState activity) {
            final String logPrefix = String.format("%s.GroupSectionMyDevice: ", "MemberIconsGrid");
            this.title = resources.getString(R.string.section_me);
            this.activity = activity;
            this.parentView = parent;
            // one menu column per 104 units of available width
            int spancount = app.getAvailableWidth() / 104;

            this.headerLayout = parent.findViewById(R.id.llGroupSectionMyDevice);
            headerLayout.setVisibility(View.VISIBLE);
            this.headerLayout.setOnClickListener(new MyDeviceHeaderClickListener(this, DialogFactory.this, logPrefix));


            this.detailLayout = parent.findViewById(R.id.llGroupSectionMyDeviceDetail);
            this.detailLayout.setOnClickListener(new MyDeviceDetailClickListener(this, DialogFactory.this));

            // The section starts collapsed; refreshVisibility and expand rely on this state.
            this.detailLayout.setVisibility(View.GONE);

            this.memberGrid = parent.findViewById(R.id.gridGroupSectionMyDevice);
            // Old member views are cleared, so a rebuilt section does not keep stale tiles. The
            // grid is invalidated after the headers are set up.
            this.memberGrid.removeAllViewsInLayout();
            this.memberGrid.setColumnCount(1);
            this.memberGrid.setVisibility(View.VISIBLE);

            this.menuGrid = parent.findViewById(R.id.gridGroupSectionMyDeviceMenu);
            this.menuGrid.setColumnCount(spancount);
            this.menuGrid.setVisibility(View.VISIBLE);

            this.avatarLayout = parent.findViewById(R.id.rlGroupSectionMyDeviceHeaderClosed);
            this.avatarLayout.setVisibility(View.VISIBLE);

            this.avatarImage = parent.findViewById(R.id.imgMember);
            this.avatarIcon = parent.findViewById(R.id.imgMemberPhoto);
            this.avatarIcon.setImageDrawable(app.icons.getDrawableById(R.drawable.blank32));
            this.badgeView = parent.findViewById(R.id.txtDevicePrivate);
            badgeView.setVisibility(View.GONE);
            // The header labels and toggles are looked up only below, so those fields are not yet
            // assigned by this constructor at this point.
            refreshSections();

            this.secondaryLabel = parent.findViewById(R.id.txtGroupSectionMyDeviceHeaderClosed);
            this.secondaryLabel.setVisibility(View.VISIBLE);

            this.primaryLabel = parent.findViewById(R.id.txtGroupSectionMyDeviceHeaderOpen);
            this.primaryLabel.setVisibility(View.GONE);

            // Index 0 of getCompoundDrawables is the left drawable, which may be null.
            this.icon = primaryLabel.getCompoundDrawables()[0];
            // This replaces the title assigned from section_me above.
            this.title = primaryLabel.getText().toString();
            memberGrid.invalidate();

            // menu items
            this.backToggle = parent.findViewById(R.id.tbMeBack);
            backToggle.setVisibility(View.GONE);
            this.backToggle.setOnClickListener(new MyDeviceBackClickListener(this, DialogFactory.this, logPrefix));

            this.emojiToggle = parent.findViewById(R.id.tbEmoji);
            this.emojiTileIcon = (ImageView) parent.findViewById(R.id.imgEmojiTileTB);
            this.statusIcon = parent.findViewById(R.id.imgEmojiTB);

            this.trackingToggle = parent.findViewById(R.id.tbTracking);
            this.messageToggle = parent.findViewById(R.id.tbMessage);

            this.mainToggle = parent.findViewById(R.id.tbSharing);
            mainToggle.setVisibility(View.GONE);
            this.secondSharingToggle = parent.findViewById(R.id.tbSharing2);
            this.sharingToggle = parent.findViewById(R.id.tbGotoPlace);
            this.lockToggle = parent.findViewById(R.id.tbEditMe);

            this.activityReportToggle = parent.findViewById(R.id.tbActivityReport);

            this.journeyToggle = parent.findViewById(R.id.tbJourney);
            // below the required level a button is dimmed and gets the locked listener
            if (mainScreen.myDevice.account.level >= clock.getRequiredLevel()) {
                journeyToggle.setOnClickListener(new MyDeviceJourneyClickListener(this, DialogFactory.this, logPrefix));
            } else {
                // An alpha of 0.4 dims the button. It stays visible and clickable and routes to
                // the locked listener.
                journeyToggle.setAlpha(0.4F);
                journeyToggle.setOnClickListener(new MyDeviceJourneyLockedClickListener(this, DialogFactory.this));
            }
            // Visibility depends only on journeysEnabled, regardless of level.
            journeyToggle.setVisibility(app.journeysEnabled ? View.VISIBLE : View.GONE);

            if (mainScreen.myDevice.account.level >= clock.getRequiredLevel()) {
                sharingToggle.setOnClickListener(new MyDeviceGotoPlaceClickListener(this, DialogFactory.this, logPrefix));
            } else {
                sharingToggle.setAlpha(0.4F);
                sharingToggle.setOnClickListener(new MyDeviceGotoPlaceLockedClickListener(this, DialogFactory.this));
            }

            lockToggle.setVisibility(View.VISIBLE);
            if (mainScreen.myDevice.account.level >= clock.getRequiredLevel()) {
                lockToggle.setOnClickListener(new MyDeviceEditClickListener(this, DialogFactory.this, logPrefix));
            } else {
                lockToggle.setAlpha(0.4F);
                lockToggle.setOnClickListener(new MyDeviceEditLockedClickListener(this, DialogFactory.this));
            }

            activityReportToggle.setVisibility(View.VISIBLE);
            if (mainScreen.myDevice.account.level >= clock.getRequiredLevel()) {
                activityReportToggle.setOnClickListener(new MyDeviceActivityReportClickListener(this, DialogFactory.this, logPrefix));
            } else {
                activityReportToggle.setAlpha(0.4F);
                activityReportToggle.setOnClickListener(new MyDeviceActivityReportLockedClickListener(this, DialogFactory.this));
            }

            // The same label is set for the on, off and current text, so it does not change when
            // toggled.
            String emojiLabel = resources.getString(app.useStatusLabel ? R.string.group_menu_status : R.string.group_menu_emoji);

            emojiToggle.setTextOn(emojiLabel);
            emojiToggle.setTextOff(emojiLabel);
            emojiToggle.setText(emojiLabel);
            if (mainScreen.myDevice.account.level >= clock.getRequiredLevel()) {
                emojiToggle.setOnClickListener(new MyDeviceEmojiClickListener(this, DialogFactory.this, logPrefix));
            } else {
                emojiToggle.setAlpha(0.4F);
                emojiToggle.setOnClickListener(new MyDeviceEmojiLockedClickListener(this, DialogFactory.this));
            }

            // Tracking is not gated by account level.
            trackingToggle.setOnClickListener(new MyDeviceTrackingClickListener(this, DialogFactory.this, logPrefix));

            if (mainScreen.myDevice.account.level >= clock.getRequiredLevel()) {
                messageToggle.setOnClickListener(new MyDeviceMessageClickListener(this, DialogFactory.this, logPrefix));
            } else {
                messageToggle.setAlpha(0.4F);
                messageToggle.setOnClickListener(new MyDeviceMessageLockedClickListener(this, DialogFactory.this));
            }

            this.alertToggle = parent.findViewById(R.id.tbMyDeviceLocationConsent);

            // The title and the description are shown on two lines.
            String message = String.format("%s\n%s",
                    resources.getString(R.string.group_menu_location_consent_title),
                    resources.getString(R.string.group_menu_location_consent_share_in_your_groups)
            );

            app.setToggleText(alertToggle, message);
            alertToggle.setOnClickListener(new MyDeviceLocationConsentClickListener(this, DialogFactory.this));

            // When consent is needed, the toggle is shown unchecked. Otherwise it is checked and
            // hidden.
            boolean shownAsGroup = app.needsLocationConsent();
            alertToggle.setChecked(!shownAsGroup);
            app.applyToggleStyle(alertToggle);

            alertToggle.setVisibility(shownAsGroup ? View.VISIBLE : View.GONE);

            // Both sharing toggles get their listeners without a level check, including
            // mainToggle, which is hidden above.
            mainToggle.setOnClickListener(new MyDeviceSharingClickListener(this, DialogFactory.this, logPrefix));
            secondSharingToggle.setOnClickListener(new MyDeviceSecondSharingClickListener(this, DialogFactory.this, logPrefix));

            labelOne = parent.findViewById(R.id.txtPrivacyTheseSettings);
            labelTwo = parent.findViewById(R.id.txtPrivacyHeartbeat);
            labelThree = parent.findViewById(R.id.txtPrivacyLocation);
            labelFour = parent.findViewById(R.id.txtPrivacyPlace);
            labelFive = parent.findViewById(R.id.txtPrivacyWifi);
            labelSix = parent.findViewById(R.id.txtPrivacyApp);
            labelSeven = parent.findViewById(R.id.txtPrivacyBattery);
            labelEight = parent.findViewById(R.id.txtPrivacyMotion);
            labelNine = parent.findViewById(R.id.txtPrivacyDisplay);
            labelTen = parent.findViewById(R.id.txtPrivacyAppAccessPIN);
            labelEleven = parent.findViewById(R.id.txtPrivacySOS);
        }
    }

    /**
     * These are the defaults for every section: collapsed, hidden, disabled, an empty title and no
     * icon. Being static, the class holds no reference to a DialogFactory.
     */
    public static class SectionBase {
        public LevActivity_Main.PageState activity;
        public boolean expanded = false;
        public String title = "";
        public Drawable icon = null;
        public boolean visible = false;
        public boolean enabled = false;
    }
}
