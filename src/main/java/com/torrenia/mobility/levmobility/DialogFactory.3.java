package com.torrenia.mobility.levmobility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.torrenia.mobility.grouptracker.R;

public class DialogFactory {

    public final Context context;
    public final Resources resources;
    public WebSection historyTile;
    public ToggleButton toggleButton;
    public SensorSection locationItem;
    public ContactsSection bikeTile;
    public BlankGroupSection footerItem;
    public HeaderViews.LogoHeader dataSource;
    public PlacesSection deviceSection;
    /**
     * This field is static, so it is shared by every DialogFactory instance.
     */
    public static Lev_ThisApplication.GroupItem selectedMember;
    public Lev_ThisApplication.GroupItem appState;
    public RelativeLayout rootLayout;
    public PhonesSection cellularItem;
    public PageFragment mainScreen;
    public MemberSection sectionA;
    public EmojiSection accessSection;
    public PatientsSection batteryItem;
    public FavouritesSection alertItem;
    public GroupMenuSection actionItem;
    public SettingsSection sectionS;
    public DeviceItemView sectionL;
    public GroupLinksSection personalTabToggle;
    public final AppConfig.AppPreferences clock;
    public int columnCount;
    public int cellWidth, cellHeight, cellWidth2, cellHeight2;

    /**
     * This is an inner class, so every instance needs an enclosing DialogFactory. render() must
     * not be called before parentView and every view field are assigned.
     */
    public class DeviceItemView extends SectionBase {
        public ViewGroup parentView;
        public RelativeLayout avatarLayout;
        public ImageView avatarIcon;
        public ImageView avatarImage;
        public ToggleButton sharingToggle;
        public ToggleButton mainToggle;
        public LinearLayout headerLayout;
        public TextView badgeView;
        public TextView primaryLabel;
        public TextView secondaryLabel;
        public ImageView statusIcon;
        public ToggleButton alertToggle;
        public ToggleButton lockToggle;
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

        public Lev_ThisApplication.GroupItem memberRecord = null;

        public void render() {
            String levTrace = String.format("%s.renderMyDevice: ", "MemberIconsGrid");
            memberRecord = null;
            if (activity != null) {
                if (activity.fragment != null) {
                    if (activity.fragment.owner != null)
                        memberRecord = activity.fragment.owner.appState;
                }
            }

            // The view updates are queued on parentView so they run on the UI thread. The runnable
            // reads the memberRecord field when it runs, not when it was posted, so a later render
            // call that changes the field decides what this runnable draws.
            parentView.post(new Runnable() {
                @Override
                public void run() {
                    // The posted runnable exits without touching any view while there is no active
                    // group, so whatever the section last showed stays on screen.
                    if (getApp(DialogFactory.this).activeGroup == null) {
                        return;
                    }
                    // Any exception is logged with the levTrace prefix and swallowed. A failure
                    // partway through leaves the views partly updated.
                    try {
                        //Overwrite the two Devices label
                        if (memberRecord == null) {
                            // With no member, the placeholder icon is shown and the labels, badge
                            // and toggles are left as they were.
                            avatarImage.setImageDrawable(getApp(outerFactory()).iconSet.noMemberIcon);
                            avatarImage.setVisibility(View.VISIBLE);
                            avatarIcon.setVisibility(View.GONE);
                        } else {

                            // This also writes the member id into the activity, not just into the
                            // views.
                            activity.selectedMemberId = memberRecord.member.memberId;
                            final String primaryLabel = getResources(outerFactory()).getString(R.string.section_me);
                            final String secondaryLabel = getResources(outerFactory()).getString(R.string.section_me);
                            // The arguments go secondary first, then primary. Both labels come
                            // from the same string resource.
                            setLabels(secondaryLabel, primaryLabel);   //member/device Identifier

                            final int paddingLeftInPixels = sharingToggle.getPaddingLeft();
                            final int paddingTopInPixels = sharingToggle.getPaddingTop();
                            final int paddingRightInPixels = sharingToggle.getPaddingRight();
                            final int paddingBottomInPixels = sharingToggle.getPaddingBottom();
                            ActionStore.Places.GotoPlaceRecord placeRecord = activity.placeRecord;
                            // A null lastSeen is written back as 0 on the shared place record, so
                            // the comparison below never unboxes null. When nothing has been seen,
                            // the inactive background is shown.
                            if (placeRecord.lastSeen == null)
                                placeRecord.lastSeen = 0L;
                            sharingToggle.setBackgroundDrawable((activity.placeRecord.lastSeen > 0) ? getApp(DialogFactory.this).iconSet.activeBackground : getApp(DialogFactory.this).iconSet.inactiveBackground);
                            sharingToggle.setPadding(paddingLeftInPixels, paddingTopInPixels, paddingRightInPixels, paddingBottomInPixels);   //preserve padding

                            // The badge is shown only when hasBit reports true for this permission
                            // value.
                            final boolean showProBadge = Lev_ThisApplication.hasBit(memberRecord.member.permissionFlags, 3583);
                            if (showProBadge) {
                                badgeView.setVisibility(View.VISIBLE);
                            } else {
                                badgeView.setVisibility(View.GONE);
                            }
                            //Icon
                            if (memberRecord.member.lastActiveMillis == null)
                                memberRecord.member.lastActiveMillis = 0L;
                            // Without an iconKey, the avatar comes from a key derived from
                            // memberId. A missing iconName, or one equal to "alphanum_az09_32", is
                            // overwritten on the record with that derived key.
                            if (memberRecord.member.iconKey == null) {
                                final String icon_Key = getApp(outerFactory()).iconSet.keyFor(memberRecord.member.memberId);
                                if (memberRecord.member.iconName == null)
                                    memberRecord.member.iconName = icon_Key;
                                if (memberRecord.member.iconName.equals("alphanum_az09_32")) memberRecord.member.iconName = icon_Key;

                                avatarImage.setImageDrawable(getApp(outerFactory()).iconSet.iconFor(memberRecord.member.iconName, icon_Key));
                                avatarImage.setVisibility(View.VISIBLE);
                                avatarIcon.setVisibility(View.GONE);
                            } else {
                                avatarImage.setVisibility(View.GONE);
                                avatarIcon.setVisibility(View.VISIBLE);
                                // The view is tagged with the iconKey it is currently showing.
                                avatarIcon.setTag(memberRecord.member.iconKey);
                                avatarIcon.setImageDrawable(getApp(outerFactory()).iconSet.toDrawable(getApp(DialogFactory.this).iconSet.lookupIcon(memberRecord.member.iconKey)));
                            }



                            // Each label has its own mask, 1 through 1024, doubling from labelOne
                            // to labelEleven. When the mask is reported set, the label is dimmed
                            // to 0.6 alpha. In compact layout, labels three to five are always
                            // dimmed, whatever the flags say.
                            int flags = activity.sectionFlags;
                            boolean compact = getApp(outerFactory()).isCompactLayout();
                            labelOne.setAlpha( Lev_ThisApplication.hasBit(flags, 1)? 0.6f: 1.0f);
                            labelTwo.setAlpha( Lev_ThisApplication.hasBit(flags, 2)? 0.6f: 1.0f);
                            labelThree.setAlpha( (compact || Lev_ThisApplication.hasBit(flags, 4))? 0.6f: 1.0f);
                            labelFour.setAlpha( (compact || Lev_ThisApplication.hasBit(flags, 8))? 0.6f: 1.0f);
                            labelFive.setAlpha( (compact || Lev_ThisApplication.hasBit(flags, 16))? 0.6f: 1.0f);
                            labelSix.setAlpha( Lev_ThisApplication.hasBit(flags, 32)? 0.6f: 1.0f);
                            labelSeven.setAlpha( Lev_ThisApplication.hasBit(flags, 64)? 0.6f: 1.0f);
                            labelEight.setAlpha( Lev_ThisApplication.hasBit(flags, 128)? 0.6f: 1.0f);
                            labelNine.setAlpha( Lev_ThisApplication.hasBit(flags, 256)? 0.6f: 1.0f);
                            labelTen.setAlpha( Lev_ThisApplication.hasBit(flags, 512)? 0.6f: 1.0f);
                            labelEleven.setAlpha( Lev_ThisApplication.hasBit(flags, 1024)? 0.6f: 1.0f);

                            // only works in API16 (4.1) and later
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                labelOne.setBackground(Lev_ThisApplication.hasBit(flags, 1)?  getApp(DialogFactory.this).iconSet.labelOneActive:  getApp(DialogFactory.this).iconSet.labelOneInactive);
                                labelTwo.setBackground(Lev_ThisApplication.hasBit(flags, 2)?  getApp(DialogFactory.this).iconSet.labelTwoActive:  getApp(DialogFactory.this).iconSet.labelTwoInactive);
                                labelThree.setBackground( (compact || Lev_ThisApplication.hasBit(flags, 4))?  getApp(DialogFactory.this).iconSet.labelThreeActive:  getApp(DialogFactory.this).iconSet.labelThreeInactive);
                                labelFour.setBackground( (compact || Lev_ThisApplication.hasBit(flags, 8))?  getApp(DialogFactory.this).iconSet.labelFourActive:  getApp(DialogFactory.this).iconSet.labelFourInactive);
                                labelFive.setBackground( (compact || Lev_ThisApplication.hasBit(flags, 16))?  getApp(DialogFactory.this).iconSet.labelFiveActive:  getApp(DialogFactory.this).iconSet.labelFiveInactive);
                                labelSix.setBackground( Lev_ThisApplication.hasBit(flags, 32)?  getApp(DialogFactory.this).iconSet.labelSixActive:  getApp(DialogFactory.this).iconSet.labelSixInactive);
                                labelSeven.setBackground( Lev_ThisApplication.hasBit(flags, 64)?  getApp(DialogFactory.this).iconSet.labelSevenActive:  getApp(DialogFactory.this).iconSet.labelSevenInactive);
                                labelEight.setBackground( Lev_ThisApplication.hasBit(flags, 128)?  getApp(DialogFactory.this).iconSet.labelEightActive:  getApp(DialogFactory.this).iconSet.labelEightInactive);
                                labelNine.setBackground( Lev_ThisApplication.hasBit(flags, 256)?  getApp(DialogFactory.this).iconSet.labelNineActive:  getApp(DialogFactory.this).iconSet.labelNineInactive);
                                labelTen.setBackground( Lev_ThisApplication.hasBit(flags, 512)?  getApp(DialogFactory.this).iconSet.labelTenActive:  getApp(DialogFactory.this).iconSet.labelTenInactive);
                                labelEleven.setBackground( Lev_ThisApplication.hasBit(flags, 1024)?  getApp(DialogFactory.this).iconSet.labelElevenActive:  getApp(DialogFactory.this).iconSet.labelElevenInactive);
                            } else {    //deprecated, but needed for older androids
                                labelOne.setBackgroundDrawable(Lev_ThisApplication.hasBit(flags, 1)?  getApp(DialogFactory.this).iconSet.labelOneActive:  getApp(DialogFactory.this).iconSet.labelOneInactive);
                                labelTwo.setBackgroundDrawable(Lev_ThisApplication.hasBit(flags, 2)?  getApp(DialogFactory.this).iconSet.labelTwoActive:  getApp(DialogFactory.this).iconSet.labelTwoInactive);
                                labelThree.setBackgroundDrawable( (compact || Lev_ThisApplication.hasBit(flags, 4))?  getApp(DialogFactory.this).iconSet.labelThreeActive:  getApp(DialogFactory.this).iconSet.labelThreeInactive);
                                labelFour.setBackgroundDrawable( (compact || Lev_ThisApplication.hasBit(flags, 8))?  getApp(DialogFactory.this).iconSet.labelFourActive:  getApp(DialogFactory.this).iconSet.labelFourInactive);
                                labelFive.setBackgroundDrawable( (compact || Lev_ThisApplication.hasBit(flags, 16))?  getApp(DialogFactory.this).iconSet.labelFiveActive:  getApp(DialogFactory.this).iconSet.labelFiveInactive);
                                labelSix.setBackgroundDrawable( Lev_ThisApplication.hasBit(flags, 32)?  getApp(DialogFactory.this).iconSet.labelSixActive:  getApp(DialogFactory.this).iconSet.labelSixInactive);
                                labelSeven.setBackgroundDrawable( Lev_ThisApplication.hasBit(flags, 64)?  getApp(DialogFactory.this).iconSet.labelSevenActive:  getApp(DialogFactory.this).iconSet.labelSevenInactive);
                                labelEight.setBackgroundDrawable( Lev_ThisApplication.hasBit(flags, 128)?  getApp(DialogFactory.this).iconSet.labelEightActive:  getApp(DialogFactory.this).iconSet.labelEightInactive);
                                labelNine.setBackgroundDrawable( Lev_ThisApplication.hasBit(flags, 256)?  getApp(DialogFactory.this).iconSet.labelNineActive:  getApp(DialogFactory.this).iconSet.labelNineInactive);
                                labelTen.setBackgroundDrawable( Lev_ThisApplication.hasBit(flags, 512)?  getApp(DialogFactory.this).iconSet.labelTenActive:  getApp(DialogFactory.this).iconSet.labelTenInactive);
                                labelEleven.setBackgroundDrawable( Lev_ThisApplication.hasBit(flags, 1024)?  getApp(DialogFactory.this).iconSet.labelElevenActive:  getApp(DialogFactory.this).iconSet.labelElevenInactive);
                            }
                            // The checked state is the inverse of compact layout. In compact
                            // layout the toggle is unchecked and visible; otherwise it is checked
                            // and hidden.
                            boolean simplifiedFeatures = getApp(DialogFactory.this).isCompactLayout();
                            alertToggle.setChecked(simplifiedFeatures ?  false: true);
                            getApp(DialogFactory.this).bindToggle(alertToggle);
                            alertToggle.setVisibility( simplifiedFeatures ? View.VISIBLE : View.GONE);
                        }
                    } catch (Exception ex) {
                        getApp(DialogFactory.this).logError(levTrace.concat("ParentView.post.run: "), ex);
                    }
                }
            });
        }

        //Display the member label and keep it as the section title
        public void setLabels(final String secondary_label, final String primary_label) {
            primaryLabel.setText(primary_label);
            secondaryLabel.setText(secondary_label);
            title=primary_label;
        }

        /**
         * The flag is cleared in memory and the same value, always false, is persisted. commit()
         * writes synchronously on the calling thread, which is what the lint suppression covers.
         */
        public final Runnable promptFirstTimeRunnable = new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                Lev_ThisApplication application = app;
                application.promptFirstTimeUser = false;
                application.prefs.edit().putBoolean("PromptFirstTimeUserToEditDevice", app.promptFirstTimeUser).commit();
            }
        };

        /**
         * This gives access to the enclosing factory, the same instance as DialogFactory.this.
         */
        final DialogFactory outerFactory() {
            return DialogFactory.this;
        }
    }

    /**
     * As a static class it has no enclosing factory. Until they are assigned, the title is empty,
     * there is no icon, and the section is neither visible nor enabled.
     */
    public static class SectionBase {
        public LevActivity_Main.PageState activity;
        public boolean rooted = false;
        public String title ="";
        public Drawable icon =null;
        public boolean visible = false;
        public boolean enabled = false;
    }

}
