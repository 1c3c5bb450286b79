package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.gridlayout.widget.GridLayout;
import com.torrenia.mobility.grouptracker.R;
import data.Analytics;
import data.AppPreferences;
import drawable.SensorIconDrawable;
import graphics.BitmapUtils;
import app.ui.ActionLogger;
import app.ui.LocaleHelper;
import app.ui.LogoHeader;
import app.ui.LogoSectionClickListener;

/**
 * Builds the group page: it picks grid cell sizes from the display, creates every section and
 * wires their grids, and renders member icon rows. Visibility codes passed as raw ints follow
 * Android's View constants, where 0 is VISIBLE and 8 is GONE.
 */
public class GroupSections {
    /**
     * Static, so it is shared by every instance. Here it is only assigned while still null, so the
     * first rendered item matching the analytics id stays selected.
     */
    public static Lev_ThisApplication.GroupItem selectedMember;
    public Lev_ThisApplication.GroupItem currentItem;
    public final Context context;
    public final Lev_ThisApplication app;
    public final AppPreferences clock;
    public int columnCount;
    public int cellWidth;
    public int cellHeight;
    public int cellWidth2;
    public int cellHeight2;
    public PageFragment mainScreen;
    public final Resources resources;
    public LinearLayout headerLayout;
    public LinearLayout topLayout;
    public LinearLayout bottomLayout;
    public LinearLayout footerLayout;
    public GridLayout sectionGrid;
    public GridLayout meSectionsGrid;
    public RelativeLayout rootLayout;
    public LogoHeader dataSource;
    public ToggleButton toggleButton;
    public InvitesSection alarmTile;
    public PendingSection memberFooter;
    public MemberSection memberSection;
    public SettingsSection settingsSection;
    public PatientsSection batteryItem;
    public ContactsSection bikeTile;
    public SensorSection locationItem;
    public PhonesSection cellularItem;
    public DoctorSection locationTile;
    public PlacesSection deviceSection;
    public MapSection mapSection;
    public WebSection historyTile;
    public FavouritesSection alertItem;
    public GroupSettingsSection groupSettingsSection;
    public BlankGroupSection footerItem;
    public GroupMenuSection actionItem;
    public GroupLinksSection personalTabToggle;
    public GroupInviteSection logSection;
    public DeviceItemView deviceItemView;
    public EmojiSection accessSection;
    public View rootView;


    /**
     * Fills an inflated member row in place and always returns that same layout. Any exception is
     * logged under errTag, and the partly filled row is still returned. The call can change the
     * item itself (lastSeen, contactKey, imei), the page state when item.isMe is set, and the
     * analytics counters.
     */
    public View renderMemberIcon(boolean selectMode, boolean renderPhoto, LinearLayout linearLayout, final Lev_ThisApplication.GroupItem item, boolean isEditable, final boolean isContactEnabled, boolean renderWebLink, boolean isWebEnabled, boolean useLocalResource) {
        final String errTag = String.format("%s.renderMemberContactIcon_FromLocal: ", "MemberIconsGrid");
        try {
            boolean notSimpleMode = !mainScreen.simpleMode;
            String deviceName = item.deviceName;
            RelativeLayout selectIcon = (RelativeLayout) linearLayout.findViewById(R.id.rlSelectMemberIcon);
            selectIcon.setTag(item.memberRecord);
            final LinearLayout iconLayout = (LinearLayout) linearLayout.findViewById(R.id.llSelectMemberIcon);
            iconLayout.setOnClickListener(new MemberIconClickListener(this, selectMode, errTag, iconLayout));
            final LinearLayout imageLayout = (LinearLayout) linearLayout.findViewById(R.id.llWeb);
            imageLayout.setVisibility(8);
            ImageView image = (ImageView) linearLayout.findViewById(R.id.imgMember);
            ImageView imagePrev = (ImageView) linearLayout.findViewById(R.id.imgMemberPhoto);
            // Icons are only set in these modes. Otherwise both image views keep whatever state
            // the row already had.
            if (mainScreen.isWide || renderPhoto || useLocalResource || isWebEnabled || renderWebLink) {
                // A null lastSeen is stored as 0 so later reads never see null.
                if (item.memberRecord.lastSeen == null) {
                    item.memberRecord.lastSeen = 0L;
                }
                // Without an iconKey a generated icon is drawn from the key derived from rawName.
                // With one, the member's photo is loaded instead.
                if (item.memberRecord.iconKey == null) {
                    String resourceKey = app.imageCatalog.toKey(item.memberRecord.rawName);
                    if (item.memberRecord.contactKey == null) {
                        item.memberRecord.contactKey = resourceKey;
                    }
                    // A contactKey equal to this literal is replaced just like a null one, by the
                    // key derived from rawName.
                    if (item.memberRecord.contactKey.equals("alphanum_az09_32")) {
                        item.memberRecord.contactKey = resourceKey;
                    }
                    String imagePhotoTag = item.memberRecord.contactKey;
                    SensorIconDrawable addToCanvas;
                    // Web or local mode uses the photo size. A web link alone uses the avatar
                    // size. Otherwise the catalog default size is used.
                    if (!isWebEnabled && !useLocalResource) {
                        if (renderWebLink) {
                            addToCanvas = app.imageCatalog.iconForSized(imagePhotoTag, resourceKey, app.imageCatalog.avatarWidth, app.imageCatalog.avatarHeight, app.imageCatalog.avatarCorner);
                        } else {
                            addToCanvas = app.imageCatalog.iconFor(imagePhotoTag, resourceKey);
                        }
                    } else {
                        addToCanvas = app.imageCatalog.iconForSized(imagePhotoTag, resourceKey, app.imageCatalog.photoWidth, app.imageCatalog.photoHeight, app.imageCatalog.photoCorner);
                    }
                    image.setImageDrawable(addToCanvas);
                    image.setVisibility(0);
                    imagePrev.setVisibility(8);
                    imageLayout.setVisibility(8);
                } else {
                    imageLayout.setVisibility(8);
                    image.setVisibility(8);
                    imagePrev.setVisibility(0);
                    String imagePhotoHref = item.memberRecord.iconKey;
                    imagePrev.setTag(imagePhotoHref);
                    SensorIconDrawable addToCanvas;
                    if (!isWebEnabled && !useLocalResource) {
                        if (renderWebLink) {
                            addToCanvas = app.imageCatalog.circleFor(app.imageCatalog.sizedKey(imagePhotoHref, 136, 136, app.imageCatalog.cacheMode));
                        } else {
                            addToCanvas = app.imageCatalog.bitmapFor(app.imageCatalog.baseKey(imagePhotoHref));
                        }
                    } else {
                        imagePrev.setImageDrawable(app.imageCatalog.roundedFor(app.imageCatalog.baseKey(imagePhotoHref), true, app.imageCatalog.photoWidth, app.imageCatalog.photoHeight, app.imageCatalog.photoCorner));
                        addToCanvas = app.imageCatalog.smallRoundedFor(app.imageCatalog.sizedKey(imagePhotoHref, 96, 96, app.imageCatalog.cacheMode));
                    }
                    imagePrev.setImageDrawable(addToCanvas);
                }

            }
            final ToggleButton editPhone = (ToggleButton) linearLayout.findViewById(R.id.tbEditPhone);
            editPhone.setVisibility(8);
            final ToggleButton editEmail = (ToggleButton) linearLayout.findViewById(R.id.tbEditEmail);
            editEmail.setVisibility(8);
            final ToggleButton editWeb = (ToggleButton) linearLayout.findViewById(R.id.tbEditWeb);
            editWeb.setVisibility(8);
            final LinearLayout phoneLayout = (LinearLayout) linearLayout.findViewById(R.id.llPhone);
            phoneLayout.setVisibility(8);
            TextView phoneView = (TextView) linearLayout.findViewById(R.id.txtMemberDetailTelephone);
            ToggleButton callButton = (ToggleButton) linearLayout.findViewById(R.id.tbPhoneCall);
            ToggleButton smsButton = (ToggleButton) linearLayout.findViewById(R.id.tbPhoneTxt);
            // A null phone number is treated as empty. A value of exactly "+" with web enabled
            // shows the edit button instead of a number.
            String phoneRecord = item.memberRecord.phoneNumber != null ? item.memberRecord.phoneNumber : "";
            boolean canEditPhone = phoneRecord.equals("+") && isWebEnabled;
            if (canEditPhone) {
                editPhone.setVisibility(0);
                editPhone.setTag(item);
                editPhone.setOnClickListener(new EditPhoneClickListener(this, editPhone, selectMode, errTag));
            } else {
                editPhone.setVisibility(8);
            }
            // When the number is empty or editable, the number and its call and SMS buttons are
            // hidden.
            if (isEditable) {
                if (phoneRecord.length() <= 0 || canEditPhone) {
                    phoneView.setVisibility(8);
                    callButton.setVisibility(8);
                    smsButton.setVisibility(8);
                    phoneLayout.setVisibility(8);
                } else {
                    // Mobile takes precedence over fixed. If neither flag is non-zero, the
                    // placeholder icon is used.
                    Drawable icon = app.imageCatalog.placeholderIcon;
                    if (item.memberRecord.isMobile.intValue() != 0) {
                        icon = app.imageCatalog.mobileIcon;
                    } else if (item.memberRecord.isFixed.intValue() != 0) {
                        icon = app.imageCatalog.fixedIcon;

                    }
                    phoneView.setText(String.format("%s: %s", resources.getString(R.string.member_tel), phoneRecord));
                    phoneView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                    phoneView.setVisibility(View.VISIBLE);
                    phoneLayout.setVisibility(View.VISIBLE);
                    // Calling is not offered for the user's own row or while offline.
                    if (item.isMe || !app.analytics.online) {
                        callButton.setVisibility(8);
                    } else {
                        callButton.setVisibility(View.VISIBLE);
                        callButton.setOnClickListener(new DialClickListener(this, item, errTag));
                    }
                    if (item.memberRecord.isFixed.longValue() == 0 || item.isMe || !app.analytics.online) {
                        smsButton.setVisibility(8);
                    } else {
                        smsButton.setVisibility(View.VISIBLE);
                        smsButton.setOnClickListener(new SmsButtonClickListener(this, item, errTag));
                    }
                }
                phoneLayout.setVisibility(View.VISIBLE);
            }
            final LinearLayout emailLayout = (LinearLayout) linearLayout.findViewById(R.id.llEmail);
            emailLayout.setVisibility(8);
            TextView emailView = (TextView) linearLayout.findViewById(R.id.txtMemberDetailEmail);
            ToggleButton downloadButton = (ToggleButton) linearLayout.findViewById(R.id.tbSendEmail);
            // The same rules as for the phone apply here: null means empty, and "+" plus web
            // enabled means edit.
            String emailRecord = item.memberRecord.emailAddress != null ? item.memberRecord.emailAddress : "";
            boolean canEditEmail = emailRecord.equals("+") && isWebEnabled;
            if (canEditEmail) {
                editEmail.setVisibility(0);
                editEmail.setTag(item);
                editEmail.setOnClickListener(new EditEmailClickListener(this, editEmail, selectMode, errTag, isWebEnabled));
            } else {
                editEmail.setVisibility(8);
            }
            if (isContactEnabled) {
                if (emailRecord.length() <= 0 || canEditEmail) {
                    emailView.setVisibility(8);
                    downloadButton.setVisibility(8);
                    emailLayout.setVisibility(8);
                } else {
                    emailView.setText(String.format("%s: %s", resources.getString(R.string.member_email), emailRecord));
                    emailView.setVisibility(View.VISIBLE);
                    emailLayout.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setOnClickListener(new SendEmailClickListener(this, item, errTag));
                }
                emailLayout.setVisibility(View.VISIBLE);
            }
            final TextView webLinkText = linearLayout.findViewById(R.id.txtMemberDetailWeb);
            final ToggleButton webPageButton = linearLayout.findViewById(R.id.tbBrowseWeb);
            ToggleButton copyWebButton = linearLayout.findViewById(R.id.tbMenuWeb);
            // Unlike phone and email, the "+" edit case for the web address depends on
            // renderWebLink, not on isWebEnabled.
            String webLinkHref = item.memberRecord.webAddress != null ? item.memberRecord.webAddress : "";
            boolean canEditWeb = webLinkHref.equals("+") && renderWebLink;
            if (canEditWeb) {
                editWeb.setVisibility(0);
                editWeb.setTag(item);
                editWeb.setOnClickListener(new EditWebClickListener(this, editWeb, selectMode, errTag));
            } else {
                editWeb.setVisibility(8);
            }
            if (renderWebLink) {
                if (webLinkHref.length() <= 0 || canEditWeb) {
                    webLinkText.setVisibility(8);
                    webPageButton.setVisibility(8);
                    imageLayout.setVisibility(8);
                } else {
                    webLinkText.setText(String.format("%s", webLinkHref));
                    // The address text stays hidden. The link is reached through the browse
                    // button, and the panel opens through a tap on the select icon.
                    webLinkText.setVisibility(View.GONE);
                    webPageButton.setVisibility(View.VISIBLE);
                    webPageButton.setOnClickListener(new OpenWebLinkListener(this, item, errTag));
                    copyWebButton.setVisibility(View.VISIBLE);
                    copyWebButton.setOnClickListener(new ToggleLayoutClickListener(this, iconLayout));

                    selectIcon.setOnClickListener(new ToggleVisibilityListener(this, imageLayout));
                    selectIcon.setOnLongClickListener(new LongClickHideToggle(this, imageLayout, webPageButton));
                }
            }
            final TextView deviceLabel = (TextView) linearLayout.findViewById(R.id.txtSecurity);
            // The security label is hidden in any photo or web mode, when there is no securityKey,
            // or when securityFlag is "1". A null flag counts as "0".
            if (useLocalResource || isWebEnabled || renderWebLink || item.memberRecord.securityKey == null || (item.memberRecord.securityFlag != null ? item.memberRecord.securityFlag : "0").equals("1")) {
                deviceLabel.setVisibility(8);
            } else {
                deviceLabel.setVisibility(View.VISIBLE);
            }
            TextView itemAlias = (TextView) linearLayout.findViewById(R.id.txtDeviceLabel);
            itemAlias.setText(deviceName);
            TextView deviceStatus = (TextView) linearLayout.findViewById(R.id.txtDeviceIsOwnerOrMe);
            // The user's own row feeds the page state. sectionsHidden becomes true when there is
            // no fix, and renderDefaultSections later reads that value.
            if (item.isMe) {
                mainScreen.sectionsHidden = item.lastFix == null;
                mainScreen.pageState.isOwner = item.isOwner;
                mainScreen.pageState.setAdmin(item.isDriver);
            }
            // Joins the parts of the status label with ", " only when something comes before them.
            // For labels Me, Owner and Driver the result is "Me, Owner, Driver". An owner who is
            // not me gets just "Owner", and an empty result hides the view.
            String roleStatus = resources.getString(R.string.member_owner);
            String aTag = resources.getString(R.string.member_driver);
            String imageSuffix = resources.getString(R.string.member_basic);
            String aLabel = resources.getString(R.string.member_me);
            if (!item.isMe) {
                aLabel = "";
            }
            if (!item.isOwner) {
                roleStatus = "";
            } else if (aLabel.length() > 0) {
                roleStatus = ", ".concat(roleStatus);
            }
            String statusLabel = aLabel.concat(roleStatus);
            // app.ascending decides whether a driver is labelled with member_driver or with
            // member_basic. No other role depends on it.
            if (app.ascending) {
                if (!item.isDriver) {
                    aTag = "";
                } else if (statusLabel.length() > 0) {
                    aTag = ", ".concat(aTag);
                }
                statusLabel = statusLabel.concat(aTag);
            } else {
                if (!item.isDriver) {
                    imageSuffix = "";
                } else if (statusLabel.length() > 0) {
                    imageSuffix = ", ".concat(imageSuffix);
                }
                statusLabel = statusLabel.concat(imageSuffix);
            }
            deviceStatus.setVisibility(statusLabel.length() > 0 ? View.VISIBLE : View.GONE);
            deviceStatus.setText(statusLabel);

            // The text is stored on the item, so later readers of imei never get null.
            if (item.imei == null) {
                item.imei = "No IMEI";
            }
            iconLayout.setTag(item);
            // Location but no fix gives the panel icon, plus a marker when alertInfo exists. Both
            // location and fix give the phone icon. A fix alone gives the panel icon and sets
            // tileCount to 10.
            if (item.lastLocation != null) {
                if (item.lastFix == null) {
                    app.setIcon(selectIcon, BitmapUtils.loadDrawable(resources, R.drawable.panelalphamidr14, null));
                    if (item.alertInfo != null) {
                        item.markerHelper.attach(item.markerSet.id);
                        // Simple mode sets the label with an empty second value instead of showing
                        // it.
                        if (notSimpleMode) {
                            clock.showLabel(item.markerSet.label);
                        } else {
                            clock.setLabel(item.markerSet.label, "");
                        }
                    }
                } else {
                    Drawable phoneIcon = BitmapUtils.loadDrawable(resources, R.drawable.phonepink, null);
                    app.setIcon(selectIcon, phoneIcon);
                }
            } else if (item.lastFix != null) {
                app.setIcon(selectIcon, BitmapUtils.loadDrawable(resources, R.drawable.panelalphamidr14, null));
                mainScreen.tileCount = 10;

            } else {
                app.setIcon(selectIcon, BitmapUtils.loadDrawable(resources, R.drawable.panelalphamidr14, null));
            }
            // Only the row whose id matches analytics.currentId copies its counters into
            // analytics.
            if (app.analytics.currentId.equals(item.id)) {
                app.analytics.lastTime = item.lastTime;
                app.analytics.lastCount = item.lastCount;
                app.analytics.count = item.count;
                app.analytics.total = item.total;
                app.analytics.peak = item.peak;
                if (selectedMember == null) {
                    selectedMember = item;
                }
            }
        } catch (Exception e) {
            app.logError(errTag, e, null);
        }

        return linearLayout;
    }

    /**
     * Returns true only if none of the twenty sections is expanded. A new section has to be added
     * to this check as well, or its expanded state is ignored.
     */
    public boolean allSectionsClosed() {
        if (settingsSection.expanded || groupSettingsSection.expanded || logSection.expanded || memberFooter.expanded || alarmTile.expanded || cellularItem.expanded || locationTile.expanded || historyTile.expanded || deviceSection.expanded || mapSection.expanded || accessSection.expanded || alertItem.expanded || batteryItem.expanded || bikeTile.expanded || locationItem.expanded || memberSection.expanded || deviceItemView.expanded || actionItem.expanded || personalTabToggle.expanded || footerItem.expanded)
            return false;
        return true;
    }

    /**
     * Needs mainScreen, dataSource and all the sections to exist already, so the constructor calls
     * it only after creating them.
     */
    public void renderDefaultSections() {
        String msg = String.format("%s.renderSectionsDefault: ", "MemberIconsGrid");
        dataSource.revisedVersionView.setVisibility(View.GONE);
        // Hidden sections are reset outright. Otherwise everything is hidden first, and the
        // pending footer is expanded only when its sectionIndex is above 0.
        if (mainScreen.sectionsHidden) {
            if (app.settings.debugEnabled) {
                ActionLogger.log(app, msg, msg, "renderSectionsDefault closeAllSections", Analytics.EVENT_CLOSE_ALL);
            }
            resetSections();
        } else {
            hideAllSections();
            if (memberFooter.sectionIndex > 0) {
                memberFooter.expand();
            } else {
                memberFooter.collapse();
            }
        }
        // Layout arrangement and page refresh run in both cases.
        arrangeVisibleViews();
        mainScreen.refresh();
    }

    /**
     * The order matters here. Cell sizes are computed first, mainScreen is set before the layout
     * is inflated, and dataSource plus every section are created before renderDefaultSections,
     * which uses them.
     */
    public GroupSections(PageFragment page, String page_type, LinearLayout contentView, Runnable runnable) {
        final String errTag = "MemberIconsGrid".concat(".MemberIconsGrid ");
        context = LocaleHelper.appContext;
        app = (Lev_ThisApplication) context.getApplicationContext();
        clock = app.prefs;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        int w = app.displayWidth();
        int h = app.displayHeight();
        boolean isTablet = app.isTablet();
        // Fewer, wider columns until a cell is at least 139 px wide
        columnCount = 4;
        // Example: a 480 px wide screen gives 480/4 = 120, below 139, so it switches to 3 columns
        // of 480/3 = 160 px. On an 800 px tall screen the height is 800/6 = 133. Below 278 px even
        // two columns are too narrow, so cellWidth becomes the full width while columnCount stays
        // 2.
        if (isTablet) {
            cellWidth = w / 4;
            cellHeight = h / 5;
            if (cellWidth < 139) {
                columnCount = 3;
                cellWidth = w / 3;
                cellHeight = h / 6;
                if (cellWidth < 139) {
                    columnCount = 2;
                    cellWidth = w / 2;
                    cellHeight = h / 7;
                    if (cellWidth < 139) {
                        cellWidth = w;
                    }
                }
            }
            // Cell height never drops below 87 px.
            if (cellHeight < 87) {
                cellHeight = 87;
            }
        } else {
            cellWidth = w / 4;
            cellHeight = h / 5;
            if (cellWidth < 139) {
                columnCount = 3;
                cellWidth = w / 3;
                cellHeight = h / 6;
                if (cellWidth < 139) {
                    columnCount = 2;
                    cellWidth = w / 2;
                    cellHeight = h / 7;
                    if (cellWidth < 139) {
                        cellWidth = w;
                    }
                }
            }
            if (cellHeight < 87) {
                cellHeight = 87;
            }
        }
        // With 2 columns the secondary width is about two thirds. For cellWidth 200 that is
        // (196*2)/3 + 2 = 132. With 3 or 4 columns it equals cellWidth.
        cellWidth2 = columnCount > 2 ? cellWidth : ((cellWidth - 4) * 2) / 3 + 2;
        // The secondary height is about three quarters. For cellHeight 160 that is (156*3)/4 + 2 =
        // 119, and it is floored at 87 like cellHeight.
        cellHeight2 = ((cellHeight - 4) * 3) / 4 + 2;
        if (cellHeight2 < 87) {
            cellHeight2 = 87;
        }

        mainScreen = page;
        resources = context.getResources();
        page_type.equals("vertical");
        app.mainActivity.showPage(mainScreen, null);
        View modeContentView = layoutInflater.inflate(R.layout.group_page_layout, null);
        // This is read after showPage, so the page takes the activity's content view as it is at
        // that moment.
        mainScreen.screenView = app.mainActivity.contentView;
        modeContentView.setVisibility(View.VISIBLE);
        headerLayout = (LinearLayout) modeContentView.findViewById(R.id.llGroupPageLayout);
        topLayout = (LinearLayout) modeContentView.findViewById(R.id.llGetHelp);
        topLayout.setVisibility(8);
        // The tag keeps the visibility just set, stored as an Integer (GONE).
        topLayout.setTag(Integer.valueOf(topLayout.getVisibility()));
        bottomLayout = (LinearLayout) modeContentView.findViewById(R.id.llFreeTester);
        bottomLayout.setVisibility(8);
        bottomLayout.setTag(Integer.valueOf(bottomLayout.getVisibility()));
        footerLayout = (LinearLayout) modeContentView.findViewById(R.id.llMenus);
        sectionGrid = (GridLayout) modeContentView.findViewById(R.id.gridSections);
        sectionGrid.setVisibility(View.VISIBLE);
        meSectionsGrid = (GridLayout) modeContentView.findViewById(R.id.gridMeSections);
        meSectionsGrid.setVisibility(View.VISIBLE);
        rootLayout = (RelativeLayout) modeContentView.findViewById(R.id.rlIco);
        rootLayout.setOnClickListener(new LogoSectionClickListener(this, errTag));
        // Must exist before renderDefaultSections, which hides its revisedVersionView.
        dataSource = new LogoHeader(app.mainActivity, rootLayout, false, false, false);
        toggleButton = (ToggleButton) modeContentView.findViewById(R.id.tbGroupExpiry);
        toggleButton.setVisibility(8);
        toggleButton.setOnClickListener(new GroupExpiryClickListener(this, errTag));
        RelativeLayout selector = (RelativeLayout) modeContentView.findViewById(R.id.rlIcoPrivacy);
        TextView titleView = (TextView) modeContentView.findViewById(R.id.txtDevicePrivacy);
        // All regular sections go into sectionGrid. Invites and pending use footerLayout, and the
        // last three use meSectionsGrid, which always has 3 columns.
        boolean canEdit = mainScreen.pageState.isOwner;
        alarmTile = new InvitesSection(footerLayout, mainScreen.pageState);
        memberFooter = new PendingSection(footerLayout, mainScreen.pageState);
        memberSection = new MemberSection(sectionGrid,  mainScreen.pageState);
        settingsSection = new SettingsSection(sectionGrid, mainScreen.pageState);
        batteryItem = new PatientsSection(sectionGrid,  mainScreen.pageState);
        bikeTile = new ContactsSection(sectionGrid,  mainScreen.pageState);
        locationItem = new SensorSection(sectionGrid,  mainScreen.pageState);
        cellularItem = new PhonesSection(sectionGrid,  mainScreen.pageState);
        locationTile = new DoctorSection(sectionGrid, mainScreen.pageState);
        deviceSection = new PlacesSection(sectionGrid, mainScreen.pageState);
        mapSection = new MapSection(sectionGrid, mainScreen.pageState);
        historyTile = new WebSection(sectionGrid, mainScreen.pageState);
        alertItem = new FavouritesSection(sectionGrid, mainScreen.pageState);
        groupSettingsSection = new GroupSettingsSection(sectionGrid, mainScreen.pageState);
        footerItem = new BlankGroupSection(sectionGrid, mainScreen.pageState);
        actionItem = new GroupMenuSection(sectionGrid,mainScreen.pageState);
        personalTabToggle = new GroupLinksSection(sectionGrid, mainScreen.pageState);
        logSection = new GroupInviteSection(meSectionsGrid,mainScreen.pageState);
        deviceItemView = new DeviceItemView(meSectionsGrid, mainScreen.pageState);
        accessSection = new EmojiSection(meSectionsGrid, mainScreen.pageState);
        renderDefaultSections();
        renderGroupHeaders();
        // Column counts come from fixed widths per column. For w = 1080 that gives wide 3, medium
        // 6 and narrow 9. Any width under 312 px gives 0 wide columns.
        int wideColumns = w / 312;
        // The members grid picks wide, then medium, then narrow, in that order of the page flags.
        int memberColumns = mainScreen.isWide ? wideColumns : mainScreen.isMedium ? w / 156 : w / 116;
        int narrowColumns = w / 116;
        int mediumColumns = w / 156;
        int gridColumns = columnCount;
        sectionGrid.setColumnCount(gridColumns);
        meSectionsGrid.setColumnCount(3);
        alarmTile.grid.setColumnCount(wideColumns);
        memberFooter.grid.setColumnCount(wideColumns);
        cellularItem.grid.setColumnCount(wideColumns);
        locationTile.emailGrid.setColumnCount(wideColumns);
        historyTile.webGrid.setColumnCount(mediumColumns);
        deviceSection.placesGrid.setColumnCount(gridColumns);
        alertItem.memberGrid.setColumnCount(wideColumns);
        batteryItem.memberGrid.setColumnCount(narrowColumns);
        bikeTile.memberGrid.setColumnCount(narrowColumns);
        locationItem.deviceGrid.setColumnCount(wideColumns);
        locationItem.personalList.setColumnCount(wideColumns);
        locationItem.packageList.setColumnCount(wideColumns);
        locationItem.sectionGrid.setColumnCount(wideColumns);
        memberSection.membersGrid.setColumnCount(memberColumns);
        rootView = headerLayout;
        mainScreen.loadingView.setVisibility(View.VISIBLE);
        // The tag lets code holding the inflated view get back to this instance.
        modeContentView.setTag(this);
        // This replaces whatever the container held, so only one group page is attached at a time.
        contentView.removeAllViewsInLayout();
        contentView.addView(modeContentView);
    }

    public static Lev_ThisApplication getApp(GroupSections sections) {
        return sections.app;
    }

    public static AppPreferences getClock(GroupSections sections) {
        return sections.clock;
    }

    public static Context getContext(GroupSections sections) {
        return sections.context;
    }

    public static Resources getResources(GroupSections sections) {
        return sections.resources;
    }

    /**
     * Returns true when a rename dialog was shown. An owner who can edit the group is asked about
     * the group name first. Only otherwise, in member mode, is the user asked about the device
     * name.
     */
    public boolean promptRename() {
        // Only offered within two days of the last-seen time
        if (app.settings.lastSeen > clock.now() - 172800000L) {
            if (mainScreen.pageState.isOwner && app.canEditGroup) {
                new YesNoCancelDialog(resources.getString(R.string.yesno_edit_group), null, mainScreen.pageState.groupName, resources.getString(R.string.yesno_choose_better_name_for_this_group), resources.getString(R.string.btn_edit), null, resources.getString(R.string.btn_later), actionItem.openGroupAccess, null, actionItem.promptEditGroup, app.mainActivity, null);
                return true;
            }
            if (app.isMemberMode) {
                // User mode and member mode differ only in the title string. Both rename the
                // device through deviceItemView.
                new YesNoCancelDialog(resources.getString(app.isUserMode ? R.string.yesno_edit_user : R.string.yesno_edit_member), null, mainScreen.pageState.deviceName, resources.getString(R.string.yesno_choose_better_name_for_your_device_in_this_group), resources.getString(R.string.btn_edit), null, resources.getString(R.string.btn_later), deviceItemView.renameTarget, null, deviceItemView.renameLabel, app.mainActivity, null);
                return true;
            }
        }
        return false;
    }
}
