package com.torrenia.mobility.levmobility;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;
import com.torrenia.mobility.blue_maestro.devices.BMDevice;
import com.torrenia.mobility.blue_maestro.devices.BMPebble27;
import com.torrenia.mobility.blue_maestro.devices.BMTemp13;
import com.torrenia.mobility.blue_maestro.devices.BMTempHumi23;
import com.torrenia.mobility.grouptracker.R;
import common.AppPreferences;
import app.ui.LogoHeader;

public class GroupSections
{
    /**
     * Static, so every GroupSections shares it. It is set only from renderMemberIcon, and only
     * while still null.
     */
    public static Lev_ThisApplication.GroupItem selectedMember;

    public final Lev_ThisApplication app;
    /**
     * Supplies the clock (now, nowMillis) and the time, date and temperature formatting used
     * below.
     */
    public final AppPreferences TIME_AGO;
    public int count;
    /**
     * Read for display flags and also written: isGroupAdmin, pageStatus and waitSeconds.
     */
    public ActionState mainScreen;
    public final Resources resources;

    public LinearLayout topLayout;
    public LinearLayout headerLayout;

    public LogoHeader dataSource;


    /**
     * Fills an already inflated member tile in place and returns the same myView. It also writes
     * defaults back into item and updates shared state in mainScreen and app.selfLog. The three
     * flags choose which sub-views are shown; isDeviceScreen is passed on to the click listener.
     */
    public View renderMemberIcon(boolean isDeviceScreen
    ,boolean isPrivateView
    ,boolean isMyMyOwnIcon
    ,boolean isCompactView
    ,LinearLayout myView
    , Lev_ThisApplication.GroupItem item
    ) {
        // Log prefix passed to logError and to both click listeners.
        final
        String GARP = String.format("%s.renderMyMemberIcon_FromLocal: "
        ,"MemberIconsGrid"
        );
        // Any exception, such as a null statusBits, placeState, network or place field, lands in
        // the catch. Every step after the failing one is skipped, and the view is returned partly
        // updated.
        try {
            // true shows relative ages ("x ago" and durations); false shows clock times and dates.
            final boolean showTimeAgo = !mainScreen.showClockTimes;

            String detailText = app.formatDistance(resources, item.member.position);
            String deviceName = item.label;

            // These start hidden so that each branch below only has to turn on what it uses.
            LinearLayout llIcoPrivate = (LinearLayout) myView.findViewById(R.id.llIcoPrivate);
            llIcoPrivate.setVisibility(View.GONE);

            ToggleButton tbMakePrivate = (ToggleButton) myView.findViewById(R.id.tbDevicePrivacy1);

            TextView txtDevicePrivate = (TextView) myView.findViewById(R.id.txtDevicePrivate);
            txtDevicePrivate.setVisibility(View.GONE);

            LinearLayout llIcoObject = (LinearLayout) myView.findViewById(R.id.llIcoObject);
            llIcoObject.setVisibility(View.GONE);

            LinearLayout llIcoInvite = (LinearLayout) myView.findViewById(R.id.llIcoInvite);
            llIcoInvite.setVisibility(View.GONE);

            LinearLayout llIcoJoinWait = (LinearLayout) myView.findViewById(R.id.llIcoJoinWait);
            llIcoJoinWait.setVisibility(View.GONE);

            TextView txtIcoKeyLabel = (TextView) myView.findViewById(R.id.txtIcoKeyLabel);
            txtIcoKeyLabel.setVisibility(View.GONE);

            TextView txtIcoKey = (TextView) myView.findViewById(R.id.txtIcoKey);

            TextView txtInviteInstructions = (TextView) myView.findViewById(R.id.txtInviteInstructions);

            TextView txtInviteByEmail = (TextView) myView.findViewById(R.id.txtInviteByEmail);
            TextView txtInviteBySMS = (TextView) myView.findViewById(R.id.txtInviteBySMS);
            TextView txtInviteKey = (TextView) myView.findViewById(R.id.txtInviteKey);
            TextView txtIcoKeyNotEntered = (TextView) myView.findViewById(R.id.txtIcoKeyNotEntered);
            TextView txtIcoKeyExpires = (TextView) myView.findViewById(R.id.txtIcoKeyExpires);
            TextView txtIcoKeyEntered = (TextView) myView.findViewById(R.id.txtIcoKeyEntered);
            TextView txtIcoJoinConfirm = (TextView) myView.findViewById(R.id.txtIcoJoinConfirm);

            // Avatar and photo are bound only for the own icon or a private view. Otherwise the
            // two image views are left untouched.
            if (isMyMyOwnIcon || isPrivateView) {
                ImageView imgMember = (ImageView) myView.findViewById(R.id.imgMember );
                ImageView imgMemberPhoto = (ImageView) myView.findViewById(R.id.imgMemberPhoto);

                // Null name and imageId are replaced in the model itself, not just for display.
                if (item.member.name == null) item.member.name = "no name";

                if (item.member.imageId == null) item.member.imageId = Long.valueOf(0);

                // logo
                if (item.member.photo == null) {
                    String imgName = app.icons.getAvatarName(item.member.name);

                    if (item.member.avatarName == null)
                        item.member.avatarName = imgName;

                    // This avatar name is treated the same as an unset one and is replaced by the
                    // name-derived avatar.
                    if (item.member.avatarName.equals("alphanum_az09_32"))
                        item.member.avatarName = imgName;

                    imgMember.setImageDrawable(app.icons.getAvatarDrawable(item.member.avatarName,imgName));
                    imgMember.setVisibility(View.VISIBLE);
                    imgMemberPhoto.setVisibility(View.GONE);
                } else {
                    // A private view with a photo shows both the avatar and the photo; otherwise
                    // only the photo is shown.
                    if (isPrivateView) {
                        String imgName = app.icons.getAvatarName(item.member.name);
                        imgMember.setImageDrawable(app.icons.getAvatarDrawable(item.member.avatarName,imgName));

                        imgMember.setVisibility(View.VISIBLE);
                    } else {
                        imgMember.setVisibility(View.GONE);
                    }

                    imgMemberPhoto.setVisibility(View.VISIBLE);

                    imgMemberPhoto.setImageDrawable( app.icons.toDrawable( app.icons.loadPhoto(item.member.photo)));
                }
            }

            ImageView imgEmojiTile = (ImageView)  myView.findViewById(R.id.imgEmojiTile);
            ImageView imgEmoji     = (ImageView)  myView.findViewById(R.id.imgEmoji);

            if (item.member.emojiTime == null) item.member.emojiTime = Long.valueOf(0);

            imgEmojiTile.setImageDrawable(app.icons.getEmojiTile( item.member.emoji));

            imgEmoji.setImageDrawable( app.icons.getEmoji(item.member.emoji));

            // logo + emoji
            TextView txtSOS = (TextView)  myView.findViewById(R.id.txtSOS);
            // SOS needs both the trimmed sosState equal to "SOS_ON" and bit 1024 in statusBits.
            // While it shows, the emoji views are hidden.
            if   (   ((String) firstNonNull(item.member.sosState,"")).trim()
                    .equals("SOS_ON")
                    && Lev_ThisApplication.isFlagSet(item.member.statusBits.intValue(),
                    1024)) {
                txtSOS.setVisibility(View.VISIBLE);
                imgEmojiTile.setVisibility(View.GONE);
                imgEmoji.setVisibility(View.GONE);
            } else {
                txtSOS.setVisibility(View.GONE);
                if (!isCompactView) {
                    imgEmojiTile.setVisibility(View.VISIBLE);
                    imgEmoji.setVisibility(View.VISIBLE);
                } else {
                    imgEmojiTile.setVisibility(View.GONE);
                    imgEmoji.setVisibility(View.GONE);
                }
            }


            TextView txtIconScreen = (TextView)  myView.findViewById(R.id.txtIconScreen);

            TextView txtSecurity = (TextView)  myView.findViewById(R.id.txtSecurity);
            // The security hint shows only when a code exists and securityPassed is not "1". A
            // null securityPassed counts as "0".
            if (item.member.securityCode == null || firstNonNull(item.member.securityPassed,"0").equals("1")) {
                txtSecurity.setVisibility(View.GONE);
            } else {
                txtSecurity.setVisibility(View.VISIBLE);
            }

            TextView txtIcoMemberName = (TextView)  myView.findViewById(R.id.txtIcoMemberName);
            String nameStr = item.member.displayName;
            // With no display name, only the device owner or the own item gets the tap-to-edit
            // prompt; others get an empty name.
            if (nameStr == null) {
                // isDeviceOwner is read here before the own item updates it further down. Its
                // value therefore comes from whatever an earlier call left in pageStatus.
                if (mainScreen.pageStatus.isDeviceOwner || item.isMe) {
                    nameStr = resources.getString(R.string.member_click_to_edit);
                } else {
                    nameStr = "";
                }
            }
            txtIcoMemberName.setText(nameStr);

            TextView txtDeviceLabel = (TextView)  myView.findViewById(R.id.txtDeviceLabel);
            txtDeviceLabel.setText(deviceName);

            TextView txtAlertBR = (TextView)  myView.findViewById(R.id.txtAlertBR);
            txtAlertBR.setVisibility(View.GONE);


            LinearLayout llIcoSensor = (LinearLayout)  myView.findViewById(R.id.llIcoSensor);
            LinearLayout llIcoSensorValues = (LinearLayout)  myView.findViewById(R.id.llIcoSensorValues);

            // display sensor values
            boolean blOK = false;
            // The sensor panel is shown only in compact view. In full view it stays hidden and
            // blOK stays false.
            if   (!isCompactView) {
                llIcoSensor.setVisibility(View.GONE);
            } else {
                // A null sensorType becomes 0 and takes the default branch.
                Long sensorTypeDec = 0L;
                if(item.member.sensorType != null)
                    sensorTypeDec = item.member.sensorType;

                TextView tvDeviceTypeText          = (TextView) myView.findViewById(R.id.tvDeviceType           );
                TextView tvUserText                = (TextView) myView.findViewById(R.id.tvDeviceUsage          );
                Drawable dw3 = app.icons.getUsageIcon(item.member.usage);
                app.setStartDrawable(tvUserText,dw3);


                TextView tvSensorLocationText0     = (TextView) myView.findViewById(R.id.tvSensorLocation       );
                tvSensorLocationText0.setTextColor(app.getAgeColor(item.member.sensorTime));

                // placeState other than 1 shows raw coordinates to six decimals in app.locale,
                // e.g. "51.500000, -0.120000 @<time>". placeState 1 shows the entry place name
                // instead. A null placeState throws.
                if(item.member.placeState.longValue() != 1L) {
                    tvSensorLocationText0.setVisibility(View.VISIBLE);
                    tvSensorLocationText0.setText(String.format(app.locale,
                            "%.06f, %.06f @%s",
                            item.member.latitude,
                            item.member.longitude,
                            TIME_AGO.formatDate(item.member.sensorTime,
                                    "?????"
                            )
                    ));
                } else {
                    tvSensorLocationText0.setVisibility(View.VISIBLE);

                    tvSensorLocationText0.setText(String.format("%s @%s",
                            item.entryPlace.name,
                            TIME_AGO.formatDate(item.member.sensorTime,
                                    "?????")));
                }


                TextView txtSOS0             = (TextView) myView.findViewById(R.id.tvName                 );
                TextView txtSensorDetail0    = (TextView) myView.findViewById(R.id.tvAddr                 );
                TextView tvRssiText0         = (TextView) myView.findViewById(R.id.tvRssi                 );
                TextView tvBattText0         = (TextView) myView.findViewById(R.id.tvBatt                 );
                TextView tvTimestampText0    = (TextView) myView.findViewById(R.id.tvScanTimestamp        );

                TextView tvTemperatureText0  = (TextView) myView.findViewById(R.id.tvTemperature          );
                TextView tvHumidityText0     = (TextView) myView.findViewById(R.id.tvHumidity             );
                TextView tvDewpointText0     = (TextView) myView.findViewById(R.id.tvDewpoint             );
                TextView tvPressureText0     = (TextView) myView.findViewById(R.id.tvPressure             );
                String whoAmI;


                BMDevice bmSensor0;
                // Types 13, 23 and 27 get their own subclass and a provisional blOK. The validity
                // checks below can still clear it.
                switch (sensorTypeDec.intValue()) {
                    case 13:
                        {
                            bmSensor0 = new BMTemp13();
                            bmSensor0.fromJSON(item.member.sensorJson);
                            blOK = true;
                        }
                        break;
                    case 23:
                        {
                            bmSensor0 = new BMTempHumi23();
                            bmSensor0.fromJSON(item.member.sensorJson);
                            blOK = true;
                        }
                        break;

                    case 27:
                        {
                            bmSensor0 = new BMPebble27();
                            bmSensor0.fromJSON(item.member.sensorJson);
                            blOK = true;
                        }
                        break;
                    // Unknown types are parsed as a plain BMDevice and labelled BM_OTHER. The
                    // usage icon is removed and the values row stays hidden.
                    default:
                        bmSensor0 = new BMDevice();
                        bmSensor0.fromJSON(item.member.sensorJson);
                        tvDeviceTypeText.setText("BM_OTHER");
                        app.setStartDrawable(tvDeviceTypeText, app.icons.iconSensorOther);
                        app.setStartDrawable(tvUserText, null);
                        blOK = false;
                        break;
                }

                tvRssiText0.setVisibility(View.GONE);
                // The scan timestamp is set whether or not the parsed data is valid.
                bmSensor0.set_tvScanTimestamp(tvTimestampText0,item.member.scanTime, false);

                if(bmSensor0.IsValid_BMDevice) {
                    bmSensor0.set_tvName_tvAddr(txtSOS0, txtSensorDetail0);
                    bmSensor0.set_tvBatt(tvBattText0);

                    tvUserText.setText(String.format(app.locale
                            ,"V%d", bmSensor0.getVersion()));
                } else {
                    txtSensorDetail0.setVisibility(View.VISIBLE);
                    txtSensorDetail0.setText(String.format(app.locale
                            ,"%s\n%s"
                            ,item.member.sensorAddress
                            ,resources.getString(R.string.member_detail_invalid_info)
                    ));

                    tvSensorLocationText0.setVisibility(View.GONE);
                    tvBattText0.setVisibility(View.GONE);
                    blOK = false;
                }


                // Pebble 27 - temperature,humidity,pressure
                if(sensorTypeDec == 27) {
                    BMPebble27 bmSensor = (BMPebble27) bmSensor0;

                    whoAmI = "BM_THP_27";
                    tvDeviceTypeText.setText(whoAmI);
                    Drawable dw_27 = app.icons.iconSensor27;
                    app.setStartDrawable(tvDeviceTypeText,dw_27);
                    if(bmSensor.IsValid_BMPebble27)
                    {
                        tvHumidityText0.setVisibility(View.VISIBLE);
                        tvHumidityText0.setText(
                                String.format("%s%s",bmSensor.getCurrentHumidity(),"%"));

                        tvTemperatureText0.setVisibility(View.VISIBLE);
                        tvDewpointText0.setVisibility(View.VISIBLE);

                        if (app.useFahrenheit) {
                            String tUnits = resources.getString(R.string.units_temp_fahrenheit);
                            // Temperatures are read in Celsius and converted only for display.
                            // "%.1f" keeps one decimal, e.g. 21.04 shows as "21.0".
                            String S2 = String.format(app.locale, "%.1f%s",
                                    TIME_AGO.toFahrenheit(bmSensor.getCurrentTemperature("\u00ba C")),
                                    tUnits);
                            tvTemperatureText0.setText(S2);

                            S2 = String.format(app.locale, "%.1f%s",
                                    TIME_AGO.toFahrenheit(bmSensor.getCurrentDewPoint("\u00ba C")),
                                    tUnits);
                            tvDewpointText0.setText(S2);
                        } else {
                            String tUnits = resources.getString(R.string.units_temp_celsius);
                            String S2 = String.format(app.locale, "%.1f%s",
                                    bmSensor.getCurrentTemperature("\u00ba C"),
                                    tUnits);
                            tvTemperatureText0.setText(S2);

                            S2 = String.format(app.locale, "%.1f%s",
                                    bmSensor.getCurrentDewPoint("\u00ba C"),
                                    tUnits);
                            tvDewpointText0.setText(S2);
                        }


                        tvPressureText0.setVisibility(View.VISIBLE);
                        tvPressureText0.setText(
                            String.format("%s%s"
                                    , bmSensor.getCurrentPressure()
                                    ," hPa"
                            )
                        );
                    } else {
                        blOK = false;
                    }
                }

                // BMTempHumi23 - temperature and humidity
                if(sensorTypeDec == 23) {
                    BMTempHumi23 bmSensor = (BMTempHumi23) bmSensor0;

                    whoAmI = "BM_TH_23";
                    tvDeviceTypeText.setText(whoAmI);
                    Drawable dw_23 = app.icons.iconSensor23;
                    app.setStartDrawable(tvDeviceTypeText,dw_23);

                    if(bmSensor.IsValid_BMTempHumi23)
                    {
                        tvHumidityText0.setVisibility(View.VISIBLE);
                        tvHumidityText0.setText(
                            String.format("%s%s", bmSensor.getCurrentHumidity(),"%"));

                        tvTemperatureText0.setVisibility(View.VISIBLE);
                        tvDewpointText0.setVisibility(View.VISIBLE);

                        if (app.useFahrenheit) {
                            String tUnits = resources.getString(R.string.units_temp_fahrenheit);
                            String S2 = String.format(app.locale, "%.1f%s",
                                    TIME_AGO.toFahrenheit(bmSensor.getCurrentTemperature("\u00ba C")),
                                    tUnits);
                            tvTemperatureText0.setText(S2);

                            S2 = String.format(app.locale, "%.1f%s",
                                    TIME_AGO.toFahrenheit(bmSensor.getCurrentDewPoint("\u00ba C")),
                                    tUnits);
                            tvDewpointText0.setText(S2);
                        } else {
                            String tUnits = resources.getString(R.string.units_temp_celsius);
                            String S2 = String.format(app.locale, "%.1f%s",
                                    bmSensor.getCurrentTemperature("\u00ba C"),
                                    tUnits);
                            tvTemperatureText0.setText(S2);

                            S2 = String.format(app.locale, "%.1f%s",
                                    bmSensor.getCurrentDewPoint("\u00ba C"),
                                    tUnits);
                            tvDewpointText0.setText(S2);
                        }

                        tvPressureText0.setVisibility(View.GONE);
                    } else {
                        blOK = false;
                    }
                }

                // BMTemp13 - temperature only
                if(sensorTypeDec == 13) {
                    BMTemp13 bmSensor = (BMTemp13) bmSensor0;

                    whoAmI = "BM_T_13";
                    tvDeviceTypeText.setText(whoAmI);
                    Drawable dw = app.icons.iconSensor13;
                    app.setStartDrawable(tvDeviceTypeText,dw);

                    if(bmSensor.IsValid_BMTemp13)
                    {
                        tvHumidityText0.setVisibility(View.GONE);

                        tvTemperatureText0.setVisibility(View.VISIBLE);

                        tvDewpointText0.setVisibility(View.GONE);

                        if (app.useFahrenheit) {
                            String tUnits = resources.getString(R.string.units_temp_fahrenheit);
                            String S2 = String.format(app.locale, "%.1f%s",
                                    TIME_AGO.toFahrenheit(bmSensor.getCurrentTemperature("\u00ba C")),
                                    tUnits);
                            tvTemperatureText0.setText(S2);
                        } else {
                            String tUnits = resources.getString(R.string.units_temp_celsius);
                            String S2 = String.format(app.locale, "%.1f%s",
                                    bmSensor.getCurrentTemperature("\u00ba C"),
                                    tUnits);
                            tvTemperatureText0.setText(S2);
                        }


                        tvPressureText0.setVisibility(View.GONE);
                    } else {
                        blOK = false;
                    }
                }

                // Compact sensor tiles hide the name and emoji. The device branch below sets the
                // name visible again and re-decides the emoji, so these lines only hold for
                // non-device items.
                txtIcoMemberName.setVisibility(View.GONE);
                imgEmojiTile.setVisibility(View.GONE);
                imgEmoji.setVisibility(View.GONE);

                llIcoSensor.setVisibility( View.VISIBLE);
            }


            // blOK can only become true in compact view with a recognised, valid sensor. Any
            // failed validity check or unknown type keeps the values row hidden.
            if(!blOK) {
                llIcoSensorValues.setVisibility( View.GONE);
            } else {
                llIcoSensorValues.setVisibility( View.VISIBLE);
            }


            final Lev_ThisApplication.GroupItem.LocationInfo lInfo = item.location;

            TextView txtDeviceIsOwnerOrMe = (TextView)  myView.findViewById(R.id.txtDeviceIsOwnerOrMe);
            TextView txtDeviceDistanceFromMe = (TextView)  myView.findViewById(R.id.txtDeviceDistanceFromMe);
            TextView txtLocationPrivate = (TextView)  myView.findViewById(R.id.txtLocationPrivate);
            txtLocationPrivate.setVisibility(View.GONE);

            // set page status
            if (item.isMe) {
                // Own item with no invite code marks this user as group admin; the owner and chief
                // flags are copied into pageStatus.
                mainScreen.isGroupAdmin = (item.inviteCode == null);

                LevActivity_Main.PageState devOwner = mainScreen.pageStatus;
                devOwner.isDeviceOwner = item.isOwner;
                devOwner.setDeviceChiefness(item.isLeader);
            }

            String OWNER = resources.getString(R.string.member_owner);
            String LEADER = resources.getString(R.string.member_driver);
            String BASIC = resources.getString(R.string.member_basic);
            String ME = resources.getString(R.string.member_me);
            if (!item.isMe) ME = "";
            // Builds the role line, adding ", " only when something precedes it. For example, own
            // item plus owner plus leader with driver roles gives member_me + ", " + member_owner
            // + ", " + member_driver. Without driver roles, a leader is labelled with
            // member_basic.
            if (item.isOwner) {
                if (ME.length() > 0) OWNER = ", " + OWNER;
            } else {
                OWNER = "";
            }

            ME = ME + OWNER;

            if (app.useDriverRole) {
                if (item.isLeader) {
                    if (ME.length() > 0) LEADER = ", " + LEADER;
                } else {
                    LEADER = "";
                }

                ME = ME + LEADER;
            } else {
                if (item.isLeader) {
                    if (ME.length() > 0) BASIC = ", " + BASIC;
                } else {
                    BASIC = "";
                }

                ME = ME + BASIC;
            }

            txtDeviceIsOwnerOrMe.setVisibility(ME.length()>0?View.VISIBLE:View.GONE);
            txtDeviceIsOwnerOrMe.setText(ME);

            // Distance is shown only for other members and only when formatDistance returned text.
            // Its colour follows the location's age.
            if (!item.isMe) {
                if(detailText.length()>0)
                {
                    txtDeviceDistanceFromMe.setVisibility(View.VISIBLE);
                    txtDeviceDistanceFromMe.setText(detailText);
                    txtDeviceDistanceFromMe.setTextColor(app.getAgeColor(lInfo.time));
                } else {
                    txtDeviceDistanceFromMe.setVisibility(View.GONE);
                }
            } else {
                txtDeviceDistanceFromMe.setVisibility(View.GONE);
            }

            if (item.imei == null) item.imei = "No IMEI";



            RelativeLayout rlSelectMemberIcon = (RelativeLayout) myView.findViewById(R.id.rlSelectMemberIcon);

            // The two select views carry different tags: the RelativeLayout holds item.member, the
            // LinearLayout holds the whole item.
            rlSelectMemberIcon.setTag(item.member);

            LinearLayout llSelectMemberIcon= (LinearLayout)myView.findViewById(R.id.llSelectMemberIcon);

            llSelectMemberIcon.setOnClickListener(new SelectMemberIconClickListener(
                this
                ,isDeviceScreen
                ,GARP
                ,llSelectMemberIcon
                )
            );

            // set invitation
            long timeLimit = mainScreen.pageStatus.subscription.expiryDate.getTime();

            long currTime = TIME_AGO.now().getTime();

            // The long-click listener is added only while the subscription has not expired and the
            // item broadcasts. No long-click listener is set or removed otherwise.
            if(timeLimit > currTime)
            {
                if (item.isBroadcast
                        ||
                        item.member.broadcast != null
                      )
                {
                    llSelectMemberIcon.setOnLongClickListener(new SelectMemberIconLongClickListener(
                            this,
                            GARP, item));
                }
            }

            llSelectMemberIcon.setTag(item);

            RelativeLayout rlIcoNonDevice = (RelativeLayout)  myView.findViewById(R.id.rlIcoNonDevice);
            rlIcoNonDevice.setVisibility(View.GONE);

            RelativeLayout rlIcoNormal = (RelativeLayout)  myView.findViewById(R.id.rlIcoNormal);
            LinearLayout llIcoNormal2 = (LinearLayout)  myView.findViewById(R.id.llIcoNormal2);

            LinearLayout llHeartbeat = (LinearLayout)  myView.findViewById(R.id.llHeartbeat);

            RelativeLayout llGPS = (RelativeLayout)  myView.findViewById(R.id.llGPS);
            LinearLayout   llLOC = (LinearLayout)  myView.findViewById(R.id.llLOC);
            LinearLayout   llPlaceInOut = (LinearLayout)  myView.findViewById(R.id.llPlaceInOut);

            llLOC.setOrientation(LinearLayout.VERTICAL);
            llPlaceInOut.setOrientation(LinearLayout.HORIZONTAL);

            // device health
            TextView txtIcoLastComms = (TextView) myView.findViewById(R.id.txtIcoLastComms);
            TextView txtIcoHeartbeat = (TextView) myView.findViewById(R.id.txtIcoHeartbeat);
            TextView txtIcoBatInfo = (TextView) myView.findViewById(R.id.txtIcoBatInfo);
            TextView txtIcoNetInfo = (TextView) myView.findViewById(R.id.txtIcoNetInfo);
            TextView txtIcoWifiInfo = (TextView) myView.findViewById(R.id.txtIcoWifiInfo);
            TextView txtIcoMotionInfo = (TextView) myView.findViewById(R.id.txtIcoMotionInfo);

            TextView txtIcoBatInfo2 = (TextView) myView.findViewById(R.id.txtIcoBatInfo2);
            TextView txtIcoScreenOn = (TextView) myView.findViewById(R.id.txtIcoScreenOn);
            TextView txtIcoScreenOff = (TextView) myView.findViewById(R.id.txtIcoScreenOff);
            txtIcoScreenOn.setVisibility(View.GONE);
            txtIcoScreenOff.setVisibility(View.GONE);
            TextView txtIcoNetInfo2 = (TextView) myView.findViewById(R.id.txtIcoNetInfo2);
            TextView txtIcoWifiInfo2 = (TextView) myView.findViewById(R.id.txtIcoWifiInfo2);
            TextView txtIcoMotionInfo2 = (TextView) myView.findViewById(R.id.txtIcoMotionInfo2);

            TextView txtIcoMotionInfoUnknown = (TextView) myView.findViewById(R.id.txtIcoMotionInfoUnknown);
            TextView txtIcoMotionInfoStill = (TextView) myView.findViewById(R.id.txtIcoMotionInfoStill);
            TextView txtIcoMotionInfoMoving = (TextView) myView.findViewById(R.id.txtIcoMotionInfoMoving);

            // Three cases: a device (joined, or a join waiting for acceptance), an invitation with
            // no device yet, or a contact with neither.
            if (item.device != null) {
                // A device whose inviteCode is set is a join still waiting for acceptance.
                if (item.inviteCode == null) {
                    txtDevicePrivate.setVisibility(View.GONE);
                    if (item.lastCommsTime != null) {
                        app.setViewBackground(rlSelectMemberIcon, getLastSeenIcon(item.lastCommsTime));

                        if (showTimeAgo) {
                            // Uses compactLastComms, not compactText, to choose long or short
                            // form.
                            txtIcoLastComms.setText(!mainScreen.compactLastComms && !isPrivateView
                                    ? String.format("%s", TIME_AGO.timeAgoLong(item.lastCommsTime))
                                    : String.format("%s", TIME_AGO.timeAgoShort(item.lastCommsTime)));
                        } else {
                            txtIcoLastComms.setText(String.format("%s",
                                    TIME_AGO.formatDate(item.lastCommsTime, "?????")));
                        }
                    }
                    // Without a heartbeat, all health rows are hidden.
                    if (item.heartbeatTime != null) {
                        final int colOK = app.getAgeColor( item.heartbeatTime);

                        String S2;
                        if (showTimeAgo) {
                            S2 = !mainScreen.compactText && !isPrivateView
                                    ? String.format("%s", TIME_AGO.timeAgoLong(item.heartbeatTime))
                                    : String.format("%s", TIME_AGO.timeAgoShort(item.heartbeatTime));
                        } else {
                            S2 = String.format("%s", TIME_AGO.formatDateTime(item.heartbeatTime, "??:??", "HH:mm", "MMM dd"));
                        }
                        txtIcoHeartbeat.setText( S2
                        );

                        {
                            if (  mainScreen.simpleUi && !isPrivateView) {
                                S2 = "";
                            } else {
                                S2 = buildDetailText(
                                        item.battery
                                        ,mainScreen.compactText
                                        || isPrivateView
                                );
                            }
                            txtIcoBatInfo.setText(S2
                            );

                            // battery.iconIndex must be a valid index into batteryIcons. An
                            // out-of-range value throws, and the catch skips the rest of the
                            // render.
                            Drawable dwLogIcon = app.icons.batteryIcons[item.battery.iconIndex];
                            txtIcoBatInfo.setCompoundDrawablesWithIntrinsicBounds( dwLogIcon, null, null, null);
                            txtIcoBatInfo2.setCompoundDrawablesWithIntrinsicBounds( dwLogIcon, null, null, null);
                        }

                        {
                            // strip surrounding quotes from the network name
                            String netInfoStr = item.network.networkName.trim();
                            // Removes one leading and one trailing double quote. For example,
                            // "\"HomeNet\"" becomes HomeNet. network and networkName must be
                            // non-null whenever heartbeatTime is set.
                            if (netInfoStr.startsWith("\""))
                                netInfoStr = netInfoStr.replaceFirst("\"", "");
                            if (netInfoStr.endsWith("\""))
                                netInfoStr = netInfoStr.substring(0, netInfoStr.length() - 1);

                            // Type 1 is shown as Wi-Fi and typeNames is indexed by type. In
                            // compact or private view a literal "null" in the name is shown as
                            // "WIFI".
                            if (item.network.type == 1) {
                                if (  mainScreen.compactText
                                   || isPrivateView) {
                                    S2 = String.format("%s",
                                                    netInfoStr.replace("null", "WIFI"));
                                } else {
                                    S2 = String.format("%s %s",
                                            netInfoStr,
                                            item.network.typeNames[
                                                item.network.type]);
                                }
                                txtIcoWifiInfo.setText(S2);
                                txtIcoWifiInfo.setVisibility(View.VISIBLE);
                                txtIcoNetInfo.setVisibility(View.GONE);

                                txtIcoWifiInfo2.setVisibility(View.VISIBLE);
                                txtIcoNetInfo2.setVisibility(View.GONE);
                            } else {
                                if (  mainScreen.compactText
                                        || isPrivateView) {
                                    S2 = String.format("%s",
                                            item.network.operatorName
                                    );
                                } else {
                                    S2 = String.format("%s %s",
                                            netInfoStr,
                                            item.network.operatorName
                                    );
                                }
                                txtIcoNetInfo.setText(S2);
                                txtIcoNetInfo.setVisibility(View.VISIBLE);
                                txtIcoWifiInfo.setVisibility(View.GONE);

                                txtIcoNetInfo2.setVisibility(View.VISIBLE);
                                txtIcoWifiInfo2.setVisibility(View.GONE);
                            }

                            {
                                // Screen state is matched by suffix, "ON" first and then "OFF".
                                // The own device is always shown as screen-on even when it reports
                                // OFF. Any other value hides both views.
                                String alarmCode = ((String) firstNonNull(item.member.screenState,"")).trim();
                                if (alarmCode.endsWith("ON")) {
                                    txtIcoScreenOn.setVisibility( View.VISIBLE
                                    );
                                    txtIcoScreenOff.setVisibility(View.GONE
                                    );
                                } else if (alarmCode.endsWith("OFF")) {
                                    if (item.isMe) {
                                        txtIcoScreenOn.setVisibility( View.VISIBLE
                                        );
                                        txtIcoScreenOff.setVisibility(View.GONE
                                        );
                                    } else {
                                        txtIcoScreenOn.setVisibility( View.GONE
                                        );
                                        txtIcoScreenOff.setVisibility(View.VISIBLE
                                        );
                                    }
                                } else {
                                    txtIcoScreenOn.setVisibility(View.GONE
                                    );
                                    txtIcoScreenOff.setVisibility(View.GONE
                                    );
                                }
                            }

                        }

                        // motion status
                        if (item.motion.isUnknown) {
                            if (mainScreen.simpleUi && !isPrivateView) {
                                txtIcoMotionInfoUnknown.setText("");
                            } else {
                                txtIcoMotionInfoUnknown.setText(!mainScreen.compactText && !isPrivateView
                                        ? item.motion.unknownText
                                        : item.motion.unknownText.replace(" motion\n", " "));
                            }
                            txtIcoMotionInfoUnknown.setTextColor(colOK);
                            txtIcoMotionInfoUnknown.setVisibility(View.VISIBLE);
                            txtIcoMotionInfoMoving.setVisibility(View.GONE);
                            txtIcoMotionInfoStill.setVisibility(View.GONE);
                            txtIcoMotionInfo.setVisibility(View.GONE);
                        } else if (item.motion.isStill) {
                            StringBuilder builder = new StringBuilder();
                            if (!mainScreen.simpleUi || isPrivateView) {
                                if (!mainScreen.compactText && !isPrivateView) {
                                    builder.append(item.motion.stateText);
                                    builder.append(" ");
                                }
                                if (showTimeAgo) {
                                    builder.append(!mainScreen.compactText && !isPrivateView
                                            ? TIME_AGO.durationLong(item.motion.sinceTime, item.heartbeatTime)
                                            : TIME_AGO.durationShort(item.motion.sinceTime, item.heartbeatTime));
                                } else {
                                    Long sinceTime = item.motion.sinceTime;
                                    // A null sinceTime leaves the time out of the still text.
                                    if (sinceTime != null) {
                                        builder.append(TIME_AGO.formatDateTime(sinceTime, "??:??", "HH:mm", "MMM dd"));
                                    }
                                }
                                if (!mainScreen.compactText && !isPrivateView) {
                                    builder.append("\n");
                                    builder.append(item.motion.detailText);
                                }
                            }
                            txtIcoMotionInfoStill.setText(builder.toString());
                            txtIcoMotionInfoStill.setTextColor(colOK);
                            txtIcoMotionInfoStill.setVisibility(View.VISIBLE);
                            txtIcoMotionInfoMoving.setVisibility(View.GONE);
                            txtIcoMotionInfoUnknown.setVisibility(View.GONE);
                        } else {
                            StringBuilder builder = new StringBuilder();
                            if (!mainScreen.simpleUi || isPrivateView) {
                                if (!mainScreen.compactText && !isPrivateView) {
                                    builder.append(item.motion.stateText);
                                    builder.append(" ");
                                }
                                builder.append(showTimeAgo
                                        ? !mainScreen.compactText && !isPrivateView
                                                ? TIME_AGO.durationLong(item.motion.sinceTime, item.heartbeatTime)
                                                : TIME_AGO.durationShort(item.motion.sinceTime, item.heartbeatTime)
                                        : TIME_AGO.formatDateTime(item.motion.sinceTime, "??:??", "HH:mm", "MMM dd"));
                                if (!mainScreen.compactText && !isPrivateView) {
                                    builder.append("\n");
                                    builder.append(item.motion.detailText);
                                }
                            }
                            txtIcoMotionInfoMoving.setText(builder.toString());
                            txtIcoMotionInfoMoving.setTextColor(colOK);
                            txtIcoMotionInfoMoving.setVisibility(View.VISIBLE);
                            txtIcoMotionInfoStill.setVisibility(View.GONE);
                            txtIcoMotionInfoUnknown.setVisibility(View.GONE);
                        }

                        txtIcoMotionInfo.setVisibility(item.motion.isAvailable?View.VISIBLE:View.GONE);
                        txtIcoMotionInfo2.setVisibility(item.motion.isAvailable?View.VISIBLE:View.GONE);

                        // This runs after the motion-state branch above and hides all three state
                        // views whatever that branch chose. Only the summary line and its compact
                        // twin can stay visible.
                        txtIcoMotionInfoStill.setVisibility(View.GONE);
                        txtIcoMotionInfoMoving.setVisibility(View.GONE);
                        txtIcoMotionInfoUnknown.setVisibility(View.GONE);

                        txtIcoMotionInfo.setTextColor(colOK);

                        StringBuilder motionText = new StringBuilder()
                                .append(item.motionLabels.getLabel(item.motion.activityType)).append("\n");
                        String motionTime;
                        if (showTimeAgo) {
                            motionTime = TIME_AGO.timeAgoShort(item.motion.updateTime);
                        } else {
                            motionTime = TIME_AGO.formatDate(item.motion.updateTime, "");
                        }
                        txtIcoMotionInfo.setText(motionText.append(motionTime).toString());

                        // activityType indexes motionIcons directly and must stay within its
                        // bounds.
                        Drawable dwMotion = app.icons.motionIcons[item.motion.activityType];
                        txtIcoMotionInfo.setCompoundDrawablesWithIntrinsicBounds(dwMotion, null, null, null);
                        txtIcoMotionInfo2.setCompoundDrawablesWithIntrinsicBounds(dwMotion, null, null, null);

                        txtIcoHeartbeat.setTextColor(colOK);
                        txtIcoBatInfo.setTextColor(colOK);
                        txtIcoNetInfo.setTextColor(colOK);
                        txtIcoWifiInfo.setTextColor(colOK);

                        {
                            // Simple UI outside private view blanks the secondary health texts.
                            // preferHeartbeat then picks the heartbeat row over the place row.
                            if (  mainScreen.simpleUi && !isPrivateView) {
                                txtIcoBatInfo2.setText("");
                                txtIcoMotionInfo2.setText("");
                                txtIcoNetInfo2.setText("");
                                txtIcoWifiInfo2.setText("");

                                llIcoNormal2.setVisibility(View.VISIBLE);
                                if (app.preferHeartbeat) {
                                    llPlaceInOut.setVisibility(View.GONE);
                                    txtDeviceDistanceFromMe.setVisibility(View.GONE);

                                    llHeartbeat.setVisibility(View.VISIBLE);
                                    llLOC.setVisibility(View.VISIBLE);

                                    txtIcoBatInfo.setVisibility(View.GONE);
                                    txtIcoMotionInfo.setVisibility(item.motion.isAvailable?View.VISIBLE:View.GONE);
                                    txtIcoNetInfo.setVisibility(View.GONE);
                                    txtIcoWifiInfo.setVisibility(View.GONE);

                                } else {
                                    llPlaceInOut.setVisibility(View.VISIBLE);

                                    llHeartbeat.setVisibility(View.GONE);
                                    llLOC.setVisibility(View.VISIBLE);
                                }
                            } else {
                                llIcoNormal2.setVisibility(View.GONE);
                                llPlaceInOut.setVisibility(View.VISIBLE);

                                llHeartbeat.setVisibility(View.VISIBLE);
                                llLOC.setVisibility(View.VISIBLE);
                                txtIcoBatInfo.setVisibility(item.battery.isAvailable?View.VISIBLE:View.GONE);
                                txtIcoMotionInfo.setVisibility(item.motion.isAvailable?View.VISIBLE:View.GONE);
                            }
                        }
                    } else {
                        txtIcoHeartbeat.setVisibility(View.GONE);
                        txtIcoBatInfo.setVisibility(View.GONE);
                        txtIcoMotionInfo.setVisibility(View.GONE);
                        txtIcoNetInfo.setVisibility(View.GONE);
                        txtIcoWifiInfo.setVisibility(View.GONE);

                        llIcoNormal2.setVisibility(View.GONE);
                    }
                    rlIcoNormal.setVisibility( View.VISIBLE);

                    llIcoPrivate.setVisibility( View.GONE);

                    if (isCompactView) {
                        imgEmojiTile.setVisibility(View.GONE);
                    } else {
                        // The emoji is hidden while SOS shows, and imgEmoji follows the tile.
                        imgEmojiTile.setVisibility(txtSOS.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                    imgEmoji.setVisibility(imgEmojiTile.getVisibility());

                    txtIcoMemberName.setVisibility(View.VISIBLE);
                } else  {
                    // join request still waiting for acceptance
                    app.setViewBackground(rlSelectMemberIcon,
                            ResourcesCompat.getDrawable(resources, R.drawable.phonepink, null));

                    txtIconScreen.setVisibility(( isCompactView
                            || (  mainScreen.simpleUi && !isPrivateView)
                            )?View.GONE:View.VISIBLE);

                    txtIcoMemberName.setVisibility(View.GONE);

                    imgEmojiTile.setVisibility(View.GONE);
                    imgEmoji.setVisibility(imgEmojiTile.getVisibility());

                    llIcoPrivate.setVisibility( View.GONE);

                    rlIcoNormal.setVisibility(View.GONE);

                    llIcoInvite.setVisibility(View.VISIBLE);

                    llIcoJoinWait.setVisibility(View.VISIBLE);

                    txtIcoKeyExpires.setVisibility(View.GONE);

                    txtInviteInstructions.setVisibility(View.GONE);

                    if (txtInviteByEmail != null)
                        txtInviteByEmail.setVisibility(View.GONE);
                    if (txtInviteBySMS != null)
                        txtInviteBySMS.setVisibility(View.GONE);

                    txtInviteKey.setVisibility(View.GONE);
                    txtIcoKeyNotEntered.setVisibility(View.GONE);

                    {
                        // Each pending or invitation render resets mainScreen.waitSeconds to 10.
                        final int waitTimeSeconds = 10;
                        mainScreen.waitSeconds = waitTimeSeconds;

                        String key;
                        String waitText;
                        if (mainScreen.pageStatus.isDeviceOwner) {
                            waitText = resources.getString(R.string.member_waiting_on_you_to_accept);
                            txtIcoKeyLabel.setVisibility(View.GONE);
                            txtIcoKey.setVisibility(View.GONE);

                            txtIcoKeyEntered.setVisibility( View.GONE);

                            txtIcoJoinConfirm.setText(waitText);

                            txtIcoJoinConfirm.setVisibility(View.VISIBLE);
                        } else {
                            waitText = resources.getString(R.string.member_waiting_on_group_to_accept);
                            txtIcoKeyLabel.setVisibility(View.GONE);
                            txtIcoKey.setVisibility(View.GONE);

                            txtIcoKeyEntered.setText( waitText);
                            txtIcoKeyEntered.setVisibility( View.VISIBLE);

                            txtIcoJoinConfirm.setVisibility(View.GONE);
                        }

                        // "%06d" zero-pads the code to six digits, e.g. 4821 becomes "004821".
                        // txtIcoKey gets the text but stays hidden.
                        key =String.format(app.formatLocale,
                                "%06d",item.inviteCode);
                        txtIcoKey.setText( key);
                    }
                }
            } else if (item.inviteCode != null) {
                app.setViewBackground(rlSelectMemberIcon,
                        ResourcesCompat.getDrawable(resources, R.drawable.panelalphamidr14, null));



                // This value is overwritten on the next line, so in the invitation branch
                // txtIconScreen always ends up GONE.
                txtIconScreen.setVisibility((isCompactView
                                        || (  mainScreen.simpleUi && !isPrivateView)
                                    )?View.GONE:View.VISIBLE);

                txtIconScreen.setVisibility(View.GONE);

                txtIcoMemberName.setVisibility(View.GONE);
                imgEmojiTile.setVisibility(View.GONE);
                imgEmoji.setVisibility(View.GONE);

                llIcoPrivate.setVisibility( View.GONE);

                rlIcoNormal.setVisibility(View.GONE);

                llIcoInvite.setVisibility(View.VISIBLE);

                llIcoObject.setVisibility(View.GONE);
                rlIcoNonDevice.setVisibility(View.VISIBLE);

                llIcoJoinWait.setVisibility(View.GONE);

                String expiryStr;
                // An invitation whose expiry is before now is shown as expired, with its code
                // above the expired text, e.g. "004821\n<expired>".
                if(item.inviteExpiry < TIME_AGO.nowMillis())
                {
                    // invitation expired
                    txtInviteInstructions.setVisibility(View.GONE);
                    if (txtInviteByEmail != null)
                        txtInviteByEmail.setVisibility(View.GONE);
                    if (txtInviteBySMS != null)
                        txtInviteBySMS.setVisibility(View.GONE);

                    txtInviteKey.setVisibility(View.GONE);
                    txtIcoKeyNotEntered.setVisibility(View.GONE);

                    expiryStr = String.format(app.formatLocale,
                            "%06d\n%s"
                            ,item.inviteCode
                            ,resources.getString(R.string.member_invite_expired)
                    );
                } else {
                    final boolean isNewUserInvite =  (app.inviteNewUser);
                    String s = resources.getString(isNewUserInvite
                            ? R.string.member_new_user
                            : R.string.member_new_member);
                    // A non-empty label other than exactly "Invite" replaces the generic new-user
                    // or new-member wording. A null label would throw.
                    if (item.label.length() > 0) {
                        if (!item.label.equals("Invite")) {
                            s = item.label;
                        }
                    }

                    // The resource text has " %06d" (with its leading space) removed before
                    // formatting, so only the label s is filled in. The code appears separately in
                    // txtInviteKey. If the resource lacks that exact substring, the leftover %06d
                    // meets a String and format throws; the catch then skips the rest of the
                    // render.
                    txtInviteInstructions.setText(
                        String.format(app.formatLocale,
                            resources.getString( R.string.member_waiting_invite_new_member_instructions_code)
                                    .replace(" %06d","")
                            ,s
                    ));

                    txtInviteKey.setText(
                            String.format(app.formatLocale,
                            "%06d"
                          ,item.inviteCode
                    ));

                    txtInviteInstructions.setVisibility(View.VISIBLE);
                    if (txtInviteByEmail != null)
                        txtInviteByEmail.setVisibility(View.VISIBLE);
                    if (txtInviteBySMS != null)
                        txtInviteBySMS.setVisibility(View.VISIBLE);

                    txtInviteKey.setVisibility(View.VISIBLE);
                    txtIcoKeyNotEntered.setVisibility(View.GONE);

                    if (showTimeAgo)
                        expiryStr = String.format("%s %s"
                                ,resources.getString( R.string.yesno_expires)
                                , TIME_AGO.timeAgoShort(item.inviteExpiry)
                        );
                    else
                        expiryStr = String.format("%s %s"
                                ,resources.getString( R.string.yesno_expires)
                                , TIME_AGO.formatTime(item.inviteExpiry,"")
                        );
                }

                txtIcoKeyExpires.setText(expiryStr);
                txtIcoKeyExpires.setVisibility(View.VISIBLE);

                final int waitTimeSeconds = 10;
                mainScreen.waitSeconds = waitTimeSeconds;

                txtIcoKeyEntered.setVisibility( View.GONE);

                txtIcoJoinConfirm.setVisibility(View.GONE);

                txtIcoKeyLabel.setVisibility(View.GONE);
                txtIcoKey.setVisibility(View.GONE);

                txtIcoKey.setText(String.format(app.formatLocale,
                        "%06d",item.inviteCode
                ));
            } else {
                TextView txtIcoTel = (TextView)  myView.findViewById(R.id.txtIcoTel);
                TextView txtIcoTelSms = (TextView)  myView.findViewById(R.id.txtIcoTelSms);
                TextView txtIcoTelAndroid = (TextView)  myView.findViewById(R.id.txtIcoTelAndroid);
                TextView txtIcoEmail = (TextView)  myView.findViewById(R.id.txtIcoEmail);
                TextView txtIcoWeb = (TextView)  myView.findViewById(R.id.txtIcoWeb);

                // Android takes precedence over SMS-only, so exactly one of the three phone kinds
                // is true. A null flag throws.
                boolean isTelAndroid = item.member.telAndroid.intValue() != 0;
                boolean isTelSMSOnly = item.member.telSmsOnly.intValue() != 0 && !isTelAndroid;
                boolean isTel = !isTelSMSOnly && !isTelAndroid;

                boolean hasTel = ((String) firstNonNull(item.member.phone,"")).length() > 0;
                boolean hasEmail = ((String) firstNonNull(item.member.email,"")).length() > 0;
                boolean hasWeb = ((String) firstNonNull(item.member.web,"")).length() > 0;

                {
                    txtIcoTel.setVisibility( (hasTel && isTel)?View.VISIBLE:View.GONE);

                    txtIcoTelSms.setVisibility( (hasTel && isTelSMSOnly)?View.VISIBLE:View.GONE);

                    txtIcoTelAndroid.setVisibility((hasTel && isTelAndroid)?View.VISIBLE:View.GONE);

                    txtIcoEmail.setVisibility(hasEmail?View.VISIBLE:View.GONE);

                    txtIcoWeb.setVisibility(hasWeb?View.VISIBLE:View.GONE);
                }

                app.setViewBackground(rlSelectMemberIcon,
                        ResourcesCompat.getDrawable(resources, R.drawable.panelalphamidr14, null));


                txtIconScreen.setVisibility(( isCompactView
                                || (  mainScreen.simpleUi && !isPrivateView)
                        )?View.GONE:View.VISIBLE);

                if (isCompactView) {
                    llIcoObject.setVisibility(View.GONE);

                    txtIcoMemberName.setVisibility(View.GONE);
                    imgEmojiTile.setVisibility(View.GONE);
                } else {
                    llIcoObject.setVisibility(View.VISIBLE);

                    txtIcoMemberName.setVisibility(View.VISIBLE);

                    imgEmojiTile.setVisibility(txtSOS.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                imgEmoji.setVisibility(imgEmojiTile.getVisibility());

                llIcoPrivate.setVisibility(View.GONE);

                rlIcoNormal.setVisibility(View.GONE);

                llIcoInvite.setVisibility(View.GONE);

                rlIcoNonDevice.setVisibility(View.VISIBLE);

                llIcoJoinWait.setVisibility(View.GONE);

                txtInviteInstructions.setVisibility(View.GONE);

                if (txtInviteByEmail != null)
                    txtInviteByEmail.setVisibility(View.GONE);
                if (txtInviteBySMS != null)
                    txtInviteBySMS.setVisibility(View.GONE);

                txtInviteKey.setVisibility(View.GONE);
                txtIcoKeyNotEntered.setVisibility(View.GONE);

                txtIcoKeyExpires.setVisibility(View.GONE);

                txtIcoKeyEntered.setVisibility( View.GONE);

                txtIcoJoinConfirm.setVisibility(View.GONE);

                txtIcoKeyLabel.setVisibility(View.GONE);
                txtIcoKey.setVisibility(View.GONE);
            }



            TextView tv4 = (TextView) myView.findViewById(R.id.txtLocInfoAge);

            // status bits that hide battery, activity, network and screen details
            String xText = "";
            // Runs after the health section on purpose: each status bit below swaps the start icon
            // and blanks the text set there. Bit 64 hides battery, 128 activity, 16 network and
            // Wi-Fi, 256 screen state. Moving this block earlier would let the health section
            // write the hidden values back.
            if   (
                    Lev_ThisApplication.hasFlag( item.member.statusBits.intValue(), 64)
                    )
            {
                Drawable dw = app.icons.iconPrivateBattery;

                {
                    app.replaceStartDrawable(txtIcoBatInfo,dw);
                    txtIcoBatInfo.setText("");

                    app.replaceStartDrawable(txtIcoBatInfo2,dw);
                    txtIcoBatInfo2.setText("");
                }

            }
            if   (
                        Lev_ThisApplication.hasFlag( item.member.statusBits.intValue(), 128)
                    )

            {
                Drawable dw = app.icons.iconPrivateMotion;
                {
                    app.replaceStartDrawable(txtIcoMotionInfo,dw);
                    txtIcoMotionInfo.setText("");

                    app.replaceStartDrawable(txtIcoMotionInfo2,dw);
                    txtIcoMotionInfo2.setText("");
                }
            }

            if   (
                    Lev_ThisApplication.hasFlag( item.member.statusBits.intValue(), 16)
                    )
            {
                Drawable dw = app.icons.iconPrivateNet;
                {
                    app.replaceStartDrawable(txtIcoNetInfo,dw);
                    txtIcoNetInfo.setText("");

                    app.replaceStartDrawable(txtIcoWifiInfo,dw);
                    txtIcoWifiInfo.setText("");

                    {
                        app.replaceStartDrawable(txtIcoNetInfo2,dw);
                        txtIcoNetInfo2.setText("");

                        app.replaceStartDrawable(txtIcoWifiInfo2,dw);
                        txtIcoWifiInfo2.setText("");
                    }
                }
            }
            if   (
                    Lev_ThisApplication.hasFlag( item.member.statusBits.intValue(), 256)
                    )
            {
                Drawable dw = app.icons.iconPrivateScreen;
                {
                    app.replaceStartDrawable(txtIcoScreenOn,dw);
                    txtIcoScreenOn.setText("");

                    app.replaceStartDrawable(txtIcoScreenOff,dw);
                    txtIcoScreenOff.setText("");

                }
            }



            // A network name beginning with five asterisks marks the location as masked. A null
            // network counts as not masked.
            boolean isMockLat = item.network == null?false:((String) firstNonNull(item.network.networkName,"")).trim().startsWith("*****");



            // Bit 4 or a masked network name hides all location detail. llGPS and llPlaceInOut
            // become INVISIBLE rather than GONE, so they keep their space. This also overrides the
            // llPlaceInOut visibility set in the health section.
            if (Lev_ThisApplication.hasFlag( item.member.statusBits.intValue(), 4)
                    || isMockLat
                    ) {
                txtLocationPrivate.setVisibility(View.VISIBLE);
                if (item.heartbeatTime != null) {
                    txtLocationPrivate.setTextColor(app.getAgeColor(item.heartbeatTime));
                }

                String tag = resources.getString(R.string.member_location);
                if (isMockLat) {
                    tag = resources.getString(R.string.group_menu_location_consent_denied);
                }
                txtLocationPrivate.setText(tag);

                txtDeviceDistanceFromMe.setVisibility(View.GONE);

                tv4.setVisibility(View.GONE);

                llGPS.setVisibility( View.INVISIBLE);
                llPlaceInOut.setVisibility( View.INVISIBLE);
            } else {
                txtLocationPrivate.setVisibility(View.GONE);

                TextView tvTimeDurationText = (TextView) myView.findViewById(R.id.txtLocInfoNet);
                TextView txtLocInfoGps = (TextView) myView.findViewById(R.id.txtLocInfoGps);


                String durationText = lInfo.getAgeText(showTimeAgo, mainScreen.compactText || isPrivateView);

                // Ages that getAgeText reports as "Invalid…" are shown as the no-track-data text.
                if (durationText.startsWith("Invalid")) {
                    durationText = resources.getString(R.string.map_no_track_data);
                }
                tvTimeDurationText.setVisibility(View.GONE);
                txtLocInfoGps.setVisibility(View.GONE);

                tv4.setText(durationText);
                tv4.setTextColor(app.getAgeColor(lInfo.time));

                TextView txtLocAccuracyBest = (TextView) myView.findViewById(R.id.txtLocAccuracyBest);
                TextView txtLocAccuracyOk = (TextView) myView.findViewById(R.id.txtLocAccuracyOk);
                TextView txtLocAccuracyPoor = (TextView) myView.findViewById(R.id.txtLocAccuracyPoor);
                TextView txtLocAccuracyNone = (TextView) myView.findViewById(R.id.txtLocAccuracyNone);

                // 999999 stands in for "no accuracy reported". It always falls into the None
                // bucket, with an empty xText.
                int gpsAccuracy = 999999;
                if (lInfo.accuracy != null) {
                    gpsAccuracy = lInfo.accuracy.intValue();
                    if (mainScreen.compactText || isPrivateView) {
                        xText = app.formatAccuracy(resources,"%d%s", gpsAccuracy);
                    } else {
                        xText = app.formatAccuracy(resources,"+/-\n%d%s",gpsAccuracy);
                    }
                }


                // Buckets are under 18, under 43 and under 83, with everything else in None. For
                // example, 30 goes to Ok and 83 goes to None. Exactly one of the four views is
                // left visible.
                if (gpsAccuracy < 18) {
                    txtLocAccuracyBest.setText(xText);
                    txtLocAccuracyBest.setTextColor(
                            app.getAgeColor(lInfo.time));

                    txtLocAccuracyBest.setVisibility(View.VISIBLE);
                    txtLocAccuracyOk.setVisibility(View.GONE);
                    txtLocAccuracyPoor.setVisibility(View.GONE);
                    txtLocAccuracyNone.setVisibility(View.GONE);
                } else if (gpsAccuracy < 43) {
                    txtLocAccuracyOk.setText(xText);
                    txtLocAccuracyOk.setTextColor( app.getAgeColor(
                            lInfo.time));

                    txtLocAccuracyBest.setVisibility(View.GONE);
                    txtLocAccuracyOk.setVisibility(View.VISIBLE);
                    txtLocAccuracyPoor.setVisibility(View.GONE);
                    txtLocAccuracyNone.setVisibility(View.GONE);
                } else if (gpsAccuracy < 83) {
                    txtLocAccuracyPoor.setText(xText);
                    txtLocAccuracyPoor.setTextColor(
                            app.getAgeColor(lInfo.time));

                    txtLocAccuracyBest.setVisibility(View.GONE);
                    txtLocAccuracyOk.setVisibility(View.GONE);
                    txtLocAccuracyPoor.setVisibility(View.VISIBLE);
                    txtLocAccuracyNone.setVisibility(View.GONE);
                } else {
                    txtLocAccuracyNone.setText(xText);
                    txtLocAccuracyNone.setTextColor( app.getAgeColor(
                            lInfo.time));

                    txtLocAccuracyBest.setVisibility(View.GONE);
                    txtLocAccuracyOk.setVisibility(View.GONE);
                    txtLocAccuracyPoor.setVisibility(View.GONE);
                    txtLocAccuracyNone.setVisibility(View.VISIBLE);
                }



                TextView txtSpeedInfo    = (TextView) myView.findViewById(R.id.txtSpeedInfo);
                TextView txtParkedInfo = (TextView) myView.findViewById(R.id.txtParkedInfo);

                // null isParked hides both views. false shows the speed when one is known. true
                // shows how long the member has been parked.
                if(lInfo.isParked == null) {
                    txtSpeedInfo.setVisibility(View.GONE);
                    txtParkedInfo.setVisibility(View.GONE);
                } else if(!lInfo.isParked) {
                    if(lInfo.speed == null) {
                        txtSpeedInfo.setVisibility(View.GONE);
                        txtParkedInfo.setVisibility(View.GONE);
                    } else {
                        txtSpeedInfo.setVisibility(View.VISIBLE);
                        txtParkedInfo.setVisibility(View.GONE);

                        {
                            Double speedMPS = lInfo.speed;
                            // Speed arrives in m/s. intValue truncates, so 10 m/s shows 36 km/h or
                            // 22 mph (from 22.37).
                            Double speedKMPH = speedMPS * 3.6;
                            Double speedMPH = speedMPS * 2.23694;

                            String speedText;
                            if (app.useMetricSpeed) {
                                if (mainScreen.compactText || isPrivateView) {
                                    speedText = String.format(app.formatLocale, "%d%s",speedKMPH.intValue(), resources.getString(R.string.units_speed_kmph));
                                } else {
                                    speedText = String.format(app.formatLocale, "%d\n%s",speedKMPH.intValue(), resources.getString(R.string.units_speed_kmph));
                                }
                            } else {
                                if (mainScreen.compactText || isPrivateView) {
                                    speedText = String.format(app.formatLocale,"%d%s",speedMPH.intValue(), resources.getString(R.string.units_speed_mph));
                                } else {
                                    speedText = String.format(app.formatLocale,"%d\n%s",speedMPH.intValue(), resources.getString(R.string.units_speed_mph));
                                }
                            }
                            txtSpeedInfo.setText(speedText);
                            txtSpeedInfo.setTextColor(app.getAgeColor( lInfo.time));
                        }
                    }
                } else {
                    txtSpeedInfo.setVisibility(View.GONE);
                    txtParkedInfo.setVisibility(View.VISIBLE);
                    txtParkedInfo.setTextColor(app.getAgeColor(lInfo.time));
                    String parkedStr ;
                    if (showTimeAgo) {
                        if (!mainScreen.compactText && !isPrivateView) {
                            parkedStr = String.format("%s", TIME_AGO.durationLong(lInfo.parkedSince,
                                    lInfo.time));
                        } else {
                            parkedStr = String.format("%s", TIME_AGO.durationShort(lInfo.parkedSince,
                                    lInfo.time));
                        }
                    } else  {
                        if (mainScreen.compactText || isPrivateView) {
                            parkedStr = String.format("%s", TIME_AGO.formatDateTime(lInfo.parkedSince,
                                    "??:??","HH:mm","MMM dd"));
                        } else {
                            // The full form puts the day on a second line under the month.
                            parkedStr = String.format("%s", TIME_AGO.formatDateTime(lInfo.parkedSince,
                                    "??:??","HH:mm","MMM\ndd"));
                        }
                    }
                    txtParkedInfo.setText(parkedStr);
                }

                TextView txtPlacePrivate = (TextView)  myView.findViewById(R.id.txtPlacePrivate);
                TextView txtEntryIcon = (TextView)  myView.findViewById(R.id.txtEntryIcon);
                TextView txtExitIcon = (TextView)  myView.findViewById(R.id.txtExitIcon);
                TextView txtGotoIcon = (TextView)  myView.findViewById(R.id.txtGotoIcon);

                TextView txtEntryInfo = (TextView)  myView.findViewById(R.id.txtEntryInfo);
                // Entry, exit and goto texts are built before visibility is decided, so all three
                // places must be non-null.
                txtEntryInfo.setText(  item.entryPlace.describe(
                        showTimeAgo
                , mainScreen.compactText || isPrivateView
                ));
                txtEntryInfo.setTextColor(app.getAgeColor( lInfo.time));

                TextView txtExitInfo = (TextView)  myView.findViewById(R.id.txtExitInfo);
                txtExitInfo.setText(  item.exitPlace.describe(
                         showTimeAgo
                        , mainScreen.compactText || isPrivateView
                ));
                txtExitInfo.setTextColor(app.getAgeColor(lInfo.time));

                TextView txtGotoInfo = (TextView)  myView.findViewById(R.id.txtGotoInfo);
                txtGotoInfo.setText(  item.gotoPlace.describeGoto(
                         showTimeAgo
                        , mainScreen.compactText || isPrivateView
                        , resources
                ));
                txtGotoInfo.setTextColor(app.getAgeColor(lInfo.time));


                // Bit 8 hides place info. Otherwise placeState 2 shows goto, 1 entry and 0 exit.
                // Any other value hides everything, but keeps the exit icon's space with
                // INVISIBLE.
                if       (Lev_ThisApplication.hasFlag( item.member.statusBits.intValue(), 8)) {
                    txtPlacePrivate.setVisibility( View.VISIBLE);

                    txtEntryIcon.setVisibility( View.GONE);
                    txtExitIcon.setVisibility( View.GONE);
                    txtGotoIcon.setVisibility( View.GONE);

                    txtEntryInfo.setVisibility( View.GONE);
                    txtExitInfo.setVisibility( View.GONE);
                    txtGotoInfo.setVisibility( View.GONE);
                } else if(item.member.placeState.longValue() == 2L) {
                    txtPlacePrivate.setVisibility( View.GONE);

                    txtEntryIcon.setVisibility( View.GONE);
                    txtExitIcon.setVisibility( View.GONE);
                    txtGotoIcon.setVisibility( View.VISIBLE);

                    txtEntryInfo.setVisibility( View.GONE);
                    txtExitInfo.setVisibility( View.GONE);
                    txtGotoInfo.setVisibility(View.VISIBLE);
                } else if(item.member.placeState.longValue() == 1L) {
                    txtPlacePrivate.setVisibility( View.GONE);

                    txtEntryIcon.setVisibility( View.VISIBLE);
                    txtExitIcon.setVisibility( View.GONE);
                    txtGotoIcon.setVisibility( View.GONE);

                    txtEntryInfo.setVisibility( View.VISIBLE);
                    txtExitInfo.setVisibility( View.GONE);
                    txtGotoInfo.setVisibility(View.GONE);
                } else if(item.member.placeState.longValue() == 0L) {
                    txtPlacePrivate.setVisibility( View.GONE);

                    txtEntryIcon.setVisibility( View.GONE);
                    txtExitIcon.setVisibility( View.VISIBLE);
                    txtGotoIcon.setVisibility( View.GONE);

                    txtEntryInfo.setVisibility( View.GONE);
                    txtExitInfo.setVisibility( View.VISIBLE);
                    txtGotoInfo.setVisibility(View.GONE);
                } else {
                    txtPlacePrivate.setVisibility( View.GONE);

                    txtEntryIcon.setVisibility( View.GONE);
                    txtExitIcon.setVisibility( View.INVISIBLE);
                    txtGotoIcon.setVisibility( View.GONE);

                    txtEntryInfo.setVisibility( View.GONE);
                    txtExitInfo.setVisibility( View.GONE);
                    txtGotoInfo.setVisibility( View.GONE);
                }
            }

            // equals is called on selfLog's key, so a null item.deviceKey simply fails to match; a
            // null selfLog.deviceKey would throw. On a match the item's keys and ids are copied
            // into selfLog.
            if (app.selfLog.deviceKey.equals(
                    item.deviceKey
            )) {
                app.selfLog.memberKey = item.memberKey;
                app.selfLog.memberId = item.memberId;
                app.selfLog.groupId = item.groupId;
                app.selfLog.accountId = item.accountId;

                app.selfLog.groupKey = item.groupKey;

                // Only the first matching own item is kept. This is a static field, so it is
                // shared across all instances and is never replaced here once set.
                if(null == selectedMember) {
                    selectedMember = item;
                }
            }
        } catch (Exception ex) {
            app.logError(GARP, ex);
        }
        return myView;
    }



}
