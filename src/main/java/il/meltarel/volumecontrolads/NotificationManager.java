/*
 * Builds and posts the app's ongoing volume-control notification and a separate auto-profile
 * announcement. When the preferences enable the bar, createNotification fills a custom RemoteViews
 * layout and wires its mute, plus, minus and stream-swap buttons, each volume bar and each profile
 * slot to PendingIntents aimed at VolumeService. It then draws the bars, tinted by the current
 * theme, and calls updateViews for colors, labels and profile slots. The theme is loaded into
 * appTheme at the start of createNotification, and updateViews, updateProfilesViews and
 * getNotificationProfileBackground read it, so they only work after that point. removeNotification
 * cancels the ongoing notification by the same id.
 */
package il.meltarel.volumecontrolads;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import il.meltarel.volumecontrolads.autoprofiles.AutoProfileHelper;
import il.meltarel.volumecontrolads.autoprofiles.AutoProfilesActivity;
import il.meltarel.volumecontrolads.autoprofiles.IconItem;
import il.meltarel.volumecontrolads.data.Profile;
import il.meltarel.volumecontrolads.data.ProfilesData;
import il.meltarel.volumecontrolads.data.VolumePrefs;

import java.util.List;

@SuppressWarnings("deprecation")
public class NotificationManager {

    public static final int SOUND_NOTIFICATION_ID = 1;
    public static final int NEW_FEATURE_AUTO_PROFILE_NOTIFICATION_ID = 2;
    public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";

    /**
     * Fifteen bar views, from left to right. The first and last are end caps drawn on their own.
     * The thirteen between them are shown or hidden according to the stream's maximum volume.
     */
    int[] barIds = new int[]{R.id.imageViewVolume1, R.id.imageViewVolume2, R.id.imageViewVolume3,
            R.id.imageViewVolume4, R.id.imageViewVolume5, R.id.imageViewVolume6, R.id.imageViewVolume7, R.id.imageViewVolume8,
            R.id.imageViewVolume9, R.id.imageViewVolume10, R.id.imageViewVolume11, R.id.imageViewVolume12, R.id.imageViewVolume13,
            R.id.imageViewVolume14, R.id.imageViewVolume15};

    /**
     * The four profile arrays run in parallel: index i in each names one part of the i-th profile
     * slot, so at most five profiles can appear.
     */
    int[] profileTextViewIds = new int[]{R.id.textViewProfile1, R.id.textViewProfile2, R.id.textViewProfile3,
            R.id.textViewProfile4, R.id.textViewProfile5};

    int[] profileLayoutsIds = new int[]{R.id.layoutProfile1, R.id.layoutProfile2, R.id.layoutProfile3,
            R.id.layoutProfile4, R.id.layoutProfile5};

    int[] profileImageViewIds = new int[]{R.id.imageViewProfile1, R.id.imageViewProfile2, R.id.imageViewProfile3,
            R.id.imageViewProfile4, R.id.imageViewProfile5};

    int[] profileImageViewBackgroundIds = new int[]{R.id.imageViewProfileBackground1, R.id.imageViewProfileBackground2, R.id.imageViewProfileBackground3,
            R.id.imageViewProfileBackground4, R.id.imageViewProfileBackground5};

    private final AudioManager audioManager;
    private final VolumePrefs volumePrefs;
    private final Context context;
    private final ProfilesData profileData;
    /**
     * Assigned at the start of createNotification and null before that; every drawing helper below
     * reads it.
     */
    private ThemeHelper.AppTheme appTheme;


    public NotificationManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        this.volumePrefs = new VolumePrefs(context);
        profileData = ProfilesData.getInstance(context);

    }

    public void createNotification() {
        if (volumePrefs.isNotificationBarActive()) {
            // Constructs the Builder object.
            appTheme = ThemeHelper.instance(context).getTheme(volumePrefs.getAppTheme());
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_big_view);
            CharSequence contentTitle = context.getString(R.string.notification_title);
            CharSequence contentText = context.getString(R.string.notification_text);
            CharSequence tickerText = context.getString(R.string.notification_title);
            Builder mBuilder = new NotificationCompat.Builder(context).setContentTitle(contentTitle).setContentText(contentText)
                    .setSmallIcon(R.drawable.ic_notification_icon).setTicker(tickerText);
            Notification notification = mBuilder.build();
            // Creates an Intent for the Activity
            Intent notifyIntent = new Intent(context, VolumeActivity.class);
            notifyIntent.putExtra(EXTRA_FROM_NOTIFICATION, true);

            // Tapping the notification body opens VolumeActivity with EXTRA_FROM_NOTIFICATION set
            // to true.
            PendingIntent intent = PendingIntent.getActivity(context, 0, notifyIntent, 0);

            notification.contentIntent = intent;
            // The same custom view becomes the collapsed view from Honeycomb on and also the
            // expanded view from Jelly Bean on. Older versions keep the builder's plain title and
            // text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                notification.contentView = contentView;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.bigContentView = contentView;
            }

            // Each button gets a service intent with its own action. All four use request code 0,
            // so the action alone keeps their PendingIntents apart.
            contentView.setOnClickPendingIntent(R.id.buttonMute, getPendingIntent(R.id.buttonMute));
            contentView.setOnClickPendingIntent(R.id.buttonPlus, getPendingIntent(R.id.buttonPlus));
            contentView.setOnClickPendingIntent(R.id.buttonMinus, getPendingIntent(R.id.buttonMinus));
            contentView.setOnClickPendingIntent(R.id.buttonSwapStream, getPendingIntent(R.id.buttonSwapStream));

            int currentStream = volumePrefs.getNotificationStream();
            int currentVolume = audioManager.getStreamVolume(currentStream);
            int maxVolume = audioManager.getStreamMaxVolume(currentStream);

            // The left cap is filled once the volume is above 0. The right cap is filled only when
            // the volume equals the stream maximum.
            setImageBitmap(contentView, barIds[0], R.drawable.bar_left, currentVolume > 0 ? appTheme.getActiveColor() : appTheme.getActiveLighterColor(),
                    50, 100);

            setImageBitmap(contentView, barIds[barIds.length - 1], R.drawable.bar_right, currentVolume == maxVolume ? appTheme.getActiveColor() : appTheme.getActiveLighterColor(),
                    50, 100);

            // The two middle-bar bitmaps are built once, and all thirteen middle views share them.
            Bitmap bar = BitmapUtil.getBitmapFromVectorDrawable(context, R.drawable.bar, appTheme.getActiveColor(),
                    5, 10);
            Bitmap emptyBar = BitmapUtil.getBitmapFromVectorDrawable(context, R.drawable.bar, appTheme.getActiveLighterColor(),
                    5, 10);

            int numberOfBarsToShow = 2; // left and right bars

            // Middle bar i is visible when i < maxVolume - 1. With maxVolume 7, bars 1 to 5 show,
            // and numberOfBarsToShow becomes 2 + 5 = 7, one view per volume step. A maximum of 15
            // or more shows all 15 views.
            for (int i = 1; i < barIds.length - 1; i++) {
                boolean showBar = i < maxVolume - 1;
                numberOfBarsToShow += showBar ? 1 : 0;
                contentView.setViewVisibility(barIds[i], showBar ? View.VISIBLE : View.GONE);
                // Middle bar i is filled when i < currentVolume. For example, volume 3 fills bars
                // 1 and 2, which together with the filled left cap gives three filled views.
                contentView.setBitmap(barIds[i], "setImageBitmap", i < currentVolume ? bar : emptyBar);
            }
            // Every bar, hidden ones included, gets a click intent carrying its 1-based position
            // and the visible-bar count. The position is also the request code, so with
            // FLAG_CANCEL_CURRENT each bar keeps its own PendingIntent and extras.
            int viewPosition = 0;
            for (int id : barIds) {
                viewPosition++;
                contentView.setOnClickPendingIntent(id, getPendingStreamVolumeIntent(viewPosition, numberOfBarsToShow));
            }

            // The profile row and its title follow the profile-view preference.
            // updateProfilesViews later hides the title again when there are no profiles to list.
            contentView.setViewVisibility(R.id.layoutProfiles, volumePrefs.isNotificationProfileViewVisible() ? View.VISIBLE : View.GONE);
            contentView.setViewVisibility(R.id.textViewNotificationsTitle, volumePrefs.isNotificationProfileViewVisible() ? View.VISIBLE : View.GONE);
            contentView.setViewVisibility(R.id.layoutNextAutoProfile, volumePrefs.isNotificationAutoProfileViewVisible() ? View.VISIBLE : View.GONE);


            updateViews(contentView);

            // The ongoing flag keeps the notification posted until removeNotification cancels it,
            // and re-notifying with the same id replaces it in place.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(SOUND_NOTIFICATION_ID, notification);
        }

    }

    /**
     * Applies theme colors, the next auto-profile line, the stream title and the volume
     * percentage. Profile slots are filled only when the profile row is enabled.
     */
    private void updateViews(RemoteViews notificationView) {
        notificationView.setInt(R.id.layoutNotification, "setBackgroundColor", appTheme.getBackgroundNotificationBigColor());
        notificationView.setInt(R.id.relativaLayoutTop, "setBackgroundColor", appTheme.getBackgroundMainColor());
        notificationView.setTextColor(R.id.textViewNotificationVolumeLabel, appTheme.getPassiveColor());
        notificationView.setTextColor(R.id.textViewNotificationVolumeValue, appTheme.getActiveColor());
        notificationView.setTextColor(R.id.textViewNextAutoProfile, appTheme.getPassiveColor());
        notificationView.setTextColor(R.id.textViewNotificationsTitle, appTheme.getPassiveColor());

        setImageBitmap(notificationView, R.id.buttonMute, R.drawable.ic_volume_off_white, appTheme.getPassiveColor());
        setImageBitmap(notificationView, R.id.buttonSwapStream, R.drawable.ic_swap_vert_white_24dp, appTheme.getPassiveColor());

        ProfilesData profilesData = ProfilesData.getInstance(context);
        Profile profile = profilesData.getNextActiveProfile();

        // When no next active profile is found, a fixed no-profiles text is shown in place of a
        // name and alert time.
        if (profile != null) {
            notificationView.setTextViewText(R.id.textViewNextAutoProfile,
                    context.getString(R.string.notification_auto_profile_text, profile.getName(),
                            DateUtils.getFormatedTime(context, true, profilesData.getProfileNextAlertTime(profile).getTimeInMillis())));
        } else {
            notificationView.setTextViewText(R.id.textViewNextAutoProfile,
                    context.getString(R.string.notification_auto_profile_no_profiles_text));
        }
        notificationView.setTextViewText(R.id.textViewNotificationVolumeLabel, getNotificationStreamTitle());
        // Shows a whole-number percentage computed by getVolume.
        notificationView.setTextViewText(R.id.textViewNotificationVolumeValue, getVolume() + "%");

        if (volumePrefs.isNotificationProfileViewVisible()) {
            updateProfilesViews(notificationView);
        }
    }

    private void setImageBitmap(RemoteViews notificationView, int id, int resId, int color) {
        setImageBitmap(notificationView, id, resId, color, -1, -1);
    }

    private void setImageBitmap(RemoteViews notificationView, int id, int resId, int color, int width, int height) {
        Bitmap bitmap = BitmapUtil.getBitmapFromVectorDrawable(context, resId, color, width, height);
        notificationView.setBitmap(id, "setImageBitmap", bitmap);
    }


    /**
     * Hides the title and all five slots first, then reveals the title and one slot per profile.
     * As a result, the title stays hidden for an empty list, unused slots stay hidden, and
     * profiles past the fifth are not shown.
     */
    private void updateProfilesViews(RemoteViews notificationView) {
        notificationView.setViewVisibility(R.id.textViewNotificationsTitle, View.GONE);
        for (int id : profileLayoutsIds) {
            notificationView.setViewVisibility(id, View.GONE);
        }

        List<Profile> profiles = this.profileData.getListOfProfilesForNotification();
        // One circle bitmap is drawn once and reused as the background of every slot.
        Bitmap background = getNotificationProfileBackground();
        boolean showBorder = true;
        for (int i = 0; i < profiles.size() && i < profileLayoutsIds.length; i++) {
            notificationView.setViewVisibility(R.id.textViewNotificationsTitle, View.VISIBLE);
            Profile profile = profiles.get(i);
            notificationView.setViewVisibility(profileLayoutsIds[i], View.VISIBLE);
            notificationView.setTextViewText(profileTextViewIds[i], profile.getName());
            IconItem iconItem = IconItem.Factory.getIconItem(profile);
            notificationView.setBitmap(profileImageViewBackgroundIds[i], "setImageBitmap", background);
            // only the first active profile is highlighted
            if (AutoProfileHelper.isActiveProfile(context, profile) && showBorder) {
                showBorder = false;
                notificationView.setTextColor(profileTextViewIds[i], appTheme.getActiveColor());

                // The bold span replaces the plain name set a few lines earlier for this
                // highlighted slot.
                SpannableString ss = new SpannableString(profile.getName());
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), 0);
                notificationView.setTextViewText(profileTextViewIds[i], ss);
                setImageBitmap(notificationView, profileImageViewIds[i], iconItem.getResID(), appTheme.getActiveColor());
            } else {
                notificationView.setTextColor(profileTextViewIds[i], appTheme.getPassiveColor());
                // Non-highlighted slots get their icon tinted with the passive color, drawn at the
                // helper's default size.
                Bitmap bitmap = BitmapUtil.getBitmapFromVectorDrawable(context, iconItem.getResID(), appTheme.getPassiveColor());
                notificationView.setBitmap(profileImageViewIds[i], "setImageBitmap", bitmap);
            }
            // The profile id serves as the request code, so each slot keeps a separate
            // PendingIntent carrying its own EXTRA_PROFILE_CHANGE_ID.
            notificationView.setOnClickPendingIntent(profileLayoutsIds[i], getPendingNotificationIntent(profile.getId()));
        }
    }

    /**
     * Draws a filled circle in the theme's primary view color on a square bitmap whose size comes
     * from notification_profile_imageview_size. Center and radius are both half the width, so the
     * circle touches all four edges; a size of 48 gives center 24,24 and radius 24.
     */
    private Bitmap getNotificationProfileBackground() {
        Bitmap output = Bitmap.createBitmap(context.getResources().getDimensionPixelOffset(R.dimen.notification_profile_imageview_size),
                context.getResources().getDimensionPixelOffset(R.dimen.notification_profile_imageview_size), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();

        paint.setColor(appTheme.getBackgroundViewPrimaryColor());
        paint.setStyle(Style.FILL);
        canvas.drawCircle(output.getWidth() / 2, output.getHeight() / 2, output.getWidth() / 2, paint);

        return output;

    }

    private String getNotificationStreamTitle() {
        String controlTitle;
        // Stream values not listed here fall through to the media title, the same one STREAM_MUSIC
        // gets.
        switch (volumePrefs.getNotificationStream()) {
            case AudioManager.STREAM_SYSTEM:
                controlTitle = context.getString(R.string.system_sound_control_title);
                break;
            case AudioManager.STREAM_NOTIFICATION:
                controlTitle = context.getString(R.string.notification_sound_control_title);
                break;
            case AudioManager.STREAM_RING:
                controlTitle = context.getString(R.string.ringtone_sound_control_title);
                break;
            case AudioManager.STREAM_MUSIC:
            default:
                controlTitle = context.getString(R.string.media_sound_control_title);
                break;

        }
        return controlTitle;

    }


    /**
     * Takes the current volume as a share of the stream maximum and truncates it. Volume 5 of 7
     * gives 71.43, shown as 71; volume 7 of 7 gives 100.
     */
    private int getVolume() {
        int currentStream = volumePrefs.getNotificationStream();
        int currentVolume = audioManager.getStreamVolume(currentStream);
        int maxVolume = audioManager.getStreamMaxVolume(currentStream);
        double percentage = ((double) currentVolume / maxVolume) * 100;
        return (int) percentage;
    }

    /**
     * The maxVolume parameter receives the visible-bar count from createNotification and is sent
     * as EXTRA_VISIBLE_BARS. The volume value also serves as the request code.
     */
    private PendingIntent getPendingStreamVolumeIntent(int volume, int maxVolume) {

        Intent intent = new Intent(context, VolumeService.class);
        intent.setAction("ACTION_MEDIA_SOUND_VOLUME");
        intent.putExtra("EXTRA_STREAM_VOLUME", volume);
        intent.putExtra("EXTRA_VISIBLE_BARS", maxVolume);

        PendingIntent pendingIntent = PendingIntent.getService(context, volume, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    private PendingIntent getPendingNotificationIntent(int profileId) {

        Intent intent = new Intent(context, VolumeService.class);
        intent.putExtra("EXTRA_PROFILE_CHANGE_ID", profileId);
        intent.setAction("ACTION_PROFILE_CHANGE");

        PendingIntent pendingIntent = PendingIntent.getService(context, profileId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * Maps each button id to its service action. An id that matches none leaves the intent without
     * an action.
     */
    private PendingIntent getPendingIntent(int actionId) {

        Intent intent = new Intent(context, VolumeService.class);

        if (actionId == R.id.buttonPlus) {
            intent.setAction("ACTION_MEDIA_SOUND_ENHANCE");
        } else if (actionId == R.id.buttonMinus) {
            intent.setAction("ACTION_MEDIA_SOUND_DECREASE");
        } else if (actionId == R.id.buttonMute) {
            intent.setAction("ACTION_MEDIA_SOUND_MUTE");
        } else if (actionId == R.id.buttonSwapStream) {
            intent.setAction("ACTION_SWAP_STREAM");
        }

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same action and request
        // code on each rebuild and creates a fresh one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * Cancels only the ongoing volume notification; the auto-profile announcement uses a different
     * id and stays.
     */
    public void removeNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(SOUND_NOTIFICATION_ID);

    }

    /**
     * Posts its own notification under NEW_FEATURE_AUTO_PROFILE_NOTIFICATION_ID that opens
     * AutoProfilesActivity. It disappears when tapped because of FLAG_AUTO_CANCEL. Unlike
     * createNotification, it does not check the notification-bar preference.
     */
    public void showAutoProfileNewFeatureNotification() {
        Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.notification_new_feature_title))
                .setContentText(context.getString(R.string.notification_new_feature_text))
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setTicker(context.getString(R.string.notification_new_feature_ticker));

        Notification notification = mBuilder.build();
        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(context, AutoProfilesActivity.class);
        notifyIntent.putExtra(EXTRA_FROM_NOTIFICATION, true);

        PendingIntent intent = PendingIntent.getActivity(context, 0, notifyIntent, 0);

        notification.contentIntent = intent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(NEW_FEATURE_AUTO_PROFILE_NOTIFICATION_ID, notification);
    }
}
