/*
 * Builds and posts the app's ongoing volume notification and a one-off new-feature notice.
 * createNotification checks VolumePrefs, gets a RemoteViews from the static
 * getNotificationRemoteViews and posts it under SOUND_NOTIFICATION_ID, which removeNotification
 * cancels. The builder reads the chosen stream's level and theme colours, draws the volume bar,
 * then fills text, icons and up to five profile shortcuts via updateViews and updateProfilesViews.
 * With doSetPendingIntents set, buttons, bars and shortcuts get PendingIntents that start
 * VolumeService with an action.
 */
package il.meltarel.volumecontrol;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import il.meltarel.volumecontrol.autoprofiles.AutoProfileHelper;
import il.meltarel.volumecontrol.autoprofiles.AutoProfilesActivity;
import il.meltarel.volumecontrol.autoprofiles.IconItem;
import il.meltarel.volumecontrol.data.Profile;
import il.meltarel.volumecontrol.data.ProfilesData;
import il.meltarel.volumecontrol.data.VolumePrefs;

import java.util.List;

public class NotificationManager {

	// Volume bar views
	final static int[] barIds = new int[] {
			R.id.imageViewVolume1,
			R.id.imageViewVolume2,
			R.id.imageViewVolume3,
			R.id.imageViewVolume4,
			R.id.imageViewVolume5,
			R.id.imageViewVolume6,
			R.id.imageViewVolume7,
			R.id.imageViewVolume8,
			R.id.imageViewVolume9,
			R.id.imageViewVolume10,
			R.id.imageViewVolume11,
			R.id.imageViewVolume12,
			R.id.imageViewVolume13,
			R.id.imageViewVolume14,
			R.id.imageViewVolume15
	};
	
	/**
	 * The four profile arrays are parallel: slot i of each belongs to the same one of five profile
	 * shortcuts, so updateProfilesViews shows at most five profiles.
	 */
	final static int[] profileTextViewIds = new int[] {
			R.id.textViewProfile1,
			R.id.textViewProfile2,
			R.id.textViewProfile3,
			R.id.textViewProfile4,
			R.id.textViewProfile5
	};

	final static int[] profileLayoutsIds = new int[] {
			R.id.layoutProfile1,
			R.id.layoutProfile2,
			R.id.layoutProfile3,
			R.id.layoutProfile4,
			R.id.layoutProfile5
	};

	final static int[] profileImageViewIds = new int[] {
			R.id.imageViewProfile1,
			R.id.imageViewProfile2,
			R.id.imageViewProfile3,
			R.id.imageViewProfile4,
			R.id.imageViewProfile5
	};
	
    final static int[] profileImageViewBackgroundIds = new int[] {
            R.id.imageViewProfileBackground1,
            R.id.imageViewProfileBackground2,
            R.id.imageViewProfileBackground3,
            R.id.imageViewProfileBackground4,
            R.id.imageViewProfileBackground5
    };
	
    /**
     * The static view builders do not use these fields; they build their own VolumePrefs and
     * AudioManager and fetch ProfilesData from the context they are given.
     */
    private final Context context;
    private final AudioManager audioManager;
	private final VolumePrefs volumePrefs;
    private final ProfilesData profileData;

	/**
	 * Same key and value as BaseActivity.EXTRA_FROM_NOTIFICATION, so either constant can be used
	 * to read the flag.
	 */
	public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";
	
	// Our main notification
	public final static int SOUND_NOTIFICATION_ID =  1;
	
	/**
	 * A separate ID from SOUND_NOTIFICATION_ID, so posting the new-feature notice does not replace
	 * the volume notification.
	 */
	public final static int NEW_FEATURE_AUTO_PROFILE_NOTIFICATION_ID =  2;
	
    public NotificationManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.volumePrefs = new VolumePrefs(context);
        this.profileData = ProfilesData.getInstance(context);
    }
    
    /**
     * Shows the ongoing volume notification if it is enabled in the preferences.
     */
    public void createNotification() {
    	// Does nothing when the notification bar is turned off in preferences; it does not cancel
    	// one already posted, which removeNotification does.
    	if (!volumePrefs.isNotificationBarActive()) {
    		return;
    	}
    	
    	// Built with click intents; a call with doSetPendingIntents false yields views that only
    	// display state.
    	RemoteViews remoteViews = getNotificationRemoteViews(context, true);
    	
        String title = context.getString(R.string.notification_title);
        String message = context.getString(R.string.notification_text);
        String tickerText = context.getString(R.string.notification_title);

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
        		.setSmallIcon(R.drawable.ic_notification_icon)
        		.setTicker(tickerText)
                .build();
        
        Intent intent = new Intent(context, VolumeActivity.class);
        
        intent.putExtra(EXTRA_FROM_NOTIFICATION, true);
        
        // Tapping the body opens VolumeActivity with EXTRA_FROM_NOTIFICATION set; request code 0
        // and no flags mean a matching existing PendingIntent is reused as is.
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        
        // Set notification views for large notifications
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Assigning the views after build() replaces the layout the builder produced; the same
			// RemoteViews serves both the normal and the expanded layout.
			notification.contentView = remoteViews;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = remoteViews;
		}
        // The ongoing flag keeps the notification from being cleared by a swipe or clear-all.
        notification.flags |= NotificationCompat.FLAG_ONGOING_EVENT;

        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
         // Sets an ID for the notification, so it can be updated
        mNotificationManager.notify(SOUND_NOTIFICATION_ID, notification);
    }
    
    /**
     * Builds the notification views based on the current audio state and theme.
     */
    public static RemoteViews getNotificationRemoteViews(Context  context, boolean doSetPendingIntents) {
        VolumePrefs volumePref = new VolumePrefs(context);
    	ThemeHelper.AppTheme appTheme = ThemeHelper.instance(context).getTheme(volumePref.getAppTheme());
    	AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
         
        // Every call inflates a fresh RemoteViews from notification_big_view, so all view state
        // below must be set each time.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_big_view);
        
        // Set click listeners
        if (doSetPendingIntents) {
        	remoteViews.setOnClickPendingIntent(R.id.buttonMute, getPendingIntent(context, R.id.buttonMute));
        	remoteViews.setOnClickPendingIntent(R.id.buttonPlus, getPendingIntent(context, R.id.buttonPlus));
        	remoteViews.setOnClickPendingIntent(R.id.buttonMinus, getPendingIntent(context, R.id.buttonMinus));
        	remoteViews.setOnClickPendingIntent(R.id.buttonSwapStream, getPendingIntent(context, R.id.buttonSwapStream));
        }
        
        // Prepare bars
		final int stream = volumePref.getNotificationStream();
	    // Levels are read from the stream chosen in preferences, the same stream that getVolume
	    // and the title use.
	    final int currVolume = audioManager.getStreamVolume(stream);
	    final int maxVolume = audioManager.getStreamMaxVolume(stream);
	    
        // The 15 barIds form the bar: index 0 and index 14 are end caps drawn from their own
        // drawables, and the 13 in between share two prepared bitmaps. The left cap lights when
        // the volume is above zero, the right cap only at full volume.
        setImageBitmap(context, remoteViews, barIds[0], R.drawable.bar_left, currVolume > 0 ? appTheme.getActiveColor() : appTheme.getActiveLighterColor(), 50, 100);
        setImageBitmap(context, remoteViews, barIds[barIds.length - 1], R.drawable.bar_right, currVolume == maxVolume ? appTheme.getActiveColor() : appTheme.getActiveLighterColor(), 50, 100);
        // Two bitmaps are made once and reused for every inner bar, one in the active colour and
        // one in the lighter colour.
        Bitmap barActiveBitmap = BitmapUtil.getBitmapFromVectorDrawable(context, R.drawable.bar, appTheme.getActiveColor(), 5, 10);
        Bitmap barLighterBitmap = BitmapUtil.getBitmapFromVectorDrawable(context, R.drawable.bar, appTheme.getActiveLighterColor(), 5, 10);
        
        // Show/hide bars
        int curr = 0;
        // Relative number of bars
        int relativeBars = 2; // Start with two because we don't count the first and last bar
        // An inner bar at index curr stays visible while curr < maxVolume - 1 and is lit while
        // curr < currVolume. Example: maxVolume 7, currVolume 3 shows inner bars 1 to 5, lights
        // bars 1 and 2 plus the left cap, and ends with relativeBars 7. With maxVolume 15 or more,
        // all 13 inner bars show and relativeBars stops at 15.
        for (int barId : barIds) {
        	if (curr > 0 && curr < barIds.length - 1) {
        		boolean show = (curr < maxVolume - 1);
        		if (show) {
        			relativeBars++;
        		}
            	remoteViews.setViewVisibility(barId, show ? View.VISIBLE : View.GONE);
            	// Hidden bars still get a bitmap; only visibility depends on maxVolume.
            	remoteViews.setBitmap(barId, "setImageBitmap", curr < currVolume ? barActiveBitmap : barLighterBitmap);
        	}
        	curr++;
        }
        
        // Set click listeners to bars
        if (doSetPendingIntents) {
            // Positions are 1-based and count every slot, hidden ones included, so the left cap
            // sends 1 and the right cap always sends 15 whatever relativeBars is; VolumeService
            // receives both numbers.
            int i = 0;
            for (int barId : barIds) {
            	i++;
            	// Each bar uses its position as request code. The intents differ only in extras,
            	// which do not make PendingIntents distinct, so without separate codes
            	// FLAG_CANCEL_CURRENT would leave all bars sharing the last one.
            	remoteViews.setOnClickPendingIntent(barId, getPendingStreamVolumeIntent(context, i, relativeBars));
            }
        }

        // The profile toggle only switches the first profile icon and the title here;
        // updateProfilesViews, run from updateViews only when the toggle is on, handles the
        // profile layouts.
        remoteViews.setViewVisibility(R.id.imageViewProfile1, volumePref.isNotificationProfileViewVisible() ? View.VISIBLE : View.GONE);
        remoteViews.setViewVisibility(R.id.textViewNotificationsTitle, volumePref.isNotificationProfileViewVisible() ? View.VISIBLE : View.GONE);
        remoteViews.setViewVisibility(R.id.layoutNextAutoProfile, volumePref.isNotificationAutoProfileViewVisible() ? View.VISIBLE : View.GONE);
        
        updateViews(context, appTheme, volumePref, audioManager, remoteViews, doSetPendingIntents);

        return remoteViews;
    }
    
    /**
     * Refills the profile row: all five layouts and the title start hidden. Then each profile from
     * getListOfProfilesForNotification, up to five, gets a visible layout, its name, the shared
     * circle background and an icon, and the title reappears once at least one is shown.
     */
    private static void updateProfilesViews(Context context, ThemeHelper.AppTheme appTheme, ProfilesData profileData, RemoteViews remoteViews, boolean doSetPendingIntents) { 
    	remoteViews.setViewVisibility(R.id.textViewNotificationsTitle, View.GONE);
    	
    	// Hide all profile views
    	for (int id : profileLayoutsIds) {
        	remoteViews.setViewVisibility(id, View.GONE);
        }
    	
    	List<Profile> listOfProfiles = profileData.getListOfProfilesForNotification();
    	
    	// One circle bitmap is drawn once and set as the background of every shown slot.
    	Bitmap backgroundBitmap = getNotificationProfileBackground(context, appTheme);
    	
    	// Show needed profile views
    	boolean active = false;
    	for (int i = 0; i < listOfProfiles.size() && i < profileLayoutsIds.length; i++) {
    		remoteViews.setViewVisibility(R.id.textViewNotificationsTitle, View.VISIBLE);
    		Profile profile = listOfProfiles.get(i);
        	remoteViews.setViewVisibility(profileLayoutsIds[i], View.VISIBLE);
        	remoteViews.setTextViewText(profileTextViewIds[i], profile.getName());
        	
        	IconItem iconItem = IconItem.Factory.getIconItem(profile); 
        	
        	// Item view background
        	remoteViews.setBitmap(profileImageViewBackgroundIds[i], "setImageBitmap", backgroundBitmap);
        	
        	// Only the first profile that AutoProfileHelper reports as active is highlighted, in
        	// bold and the active colour; later active ones are drawn like passive ones.
        	if (AutoProfileHelper.isActiveProfile(context, profile) && !active) {
        		active = true;
        		remoteViews.setTextColor(profileTextViewIds[i], appTheme.getActiveColor());
        		
        		SpannableString value = new SpannableString(profile.getName());
                value.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, value.length(), 0);
               	remoteViews.setTextViewText(profileTextViewIds[i], value);
               	
               	setImageBitmap(context, remoteViews, profileImageViewIds[i], iconItem.getResID(), appTheme.getActiveColor());
        	} else {
        		remoteViews.setTextColor(profileTextViewIds[i], appTheme.getPassiveColor());
        		Bitmap passiveIcon = BitmapUtil.getBitmapFromVectorDrawable(context, iconItem.getResID(), appTheme.getPassiveColor());
           		remoteViews.setBitmap(profileImageViewIds[i], "setImageBitmap", passiveIcon);
        	}
        	
            if (doSetPendingIntents) {
            	// The profile id is both extra and request code, keeping one PendingIntent per
            	// profile.
            	remoteViews.setOnClickPendingIntent(profileLayoutsIds[i], getPendingNotificationIntent(context, profile.getId()));
            }
        }
    }

    /**
     * Applies theme colours and icons, the next automatic profile line, the stream title and the
     * volume percentage, then the profile row when its preference is on.
     */
    private static void updateViews(Context context, ThemeHelper.AppTheme appTheme, VolumePrefs volumePref, AudioManager audioManager, RemoteViews remoteViews, boolean doSetPendingIntents) {
    	// Notification colors
    	remoteViews.setInt(R.id.layoutNotification, "setBackgroundColor", appTheme.getBackgroundNotificationBigColor());
    	remoteViews.setInt(R.id.relativaLayoutTop, "setBackgroundColor", appTheme.getBackgroundMainColor());
    	
    	remoteViews.setTextColor(R.id.textViewNotificationVolumeLabel, appTheme.getPassiveColor());
    	remoteViews.setTextColor(R.id.textViewNotificationVolumeValue, appTheme.getActiveColor());
    	remoteViews.setTextColor(R.id.textViewNextAutoProfile, appTheme.getPassiveColor());
    	remoteViews.setTextColor(R.id.textViewNotificationsTitle, appTheme.getPassiveColor());
    	


    	// Update icon colors
    	setImageBitmap(context, remoteViews, R.id.buttonMute, R.drawable.ic_volume_off_white, appTheme.getPassiveColor());
    	setImageBitmap(context, remoteViews, R.id.buttonSwapStream, R.drawable.ic_swap_vert_white_24dp, appTheme.getPassiveColor());
    	
    	
    	ProfilesData profileData = ProfilesData.getInstance(context);
    	
    	Profile nextActiveProfile = profileData.getNextActiveProfile();
    	
    	if (nextActiveProfile != null) {
        	// The next alert time is formatted with showDay true, so it ends in the today or
        	// tomorrow word, or otherwise in the weekday name.
        	remoteViews.setTextViewText(R.id.textViewNextAutoProfile, context.getString(R.string.notification_auto_profile_text, nextActiveProfile.getName(), DateUtils.getFormatedTime(context, true, profileData.getProfileNextAlertTime(nextActiveProfile).getTimeInMillis())));
    	} else {
    		remoteViews.setTextViewText(R.id.textViewNextAutoProfile, context.getString(R.string.notification_auto_profile_no_profiles_text));	
    	}
	   	
    	
    	remoteViews.setTextViewText(R.id.textViewNotificationVolumeLabel, getNotificationStreamTitle(context, volumePref));
    	remoteViews.setTextViewText(R.id.textViewNotificationVolumeValue, getVolume(volumePref, audioManager) + "%");
	   	
	   	if (volumePref.isNotificationProfileViewVisible()) {
			updateProfilesViews(context, appTheme, profileData, remoteViews, doSetPendingIntents);
	  	}
    }
    
    /**
     * Returns the percentage of the notification stream's volume, truncated by the int cast:
     * volume 7 of 15 gives 46.66 and returns 46.
     */
    private static int getVolume(VolumePrefs volumePref, AudioManager audioManager) {
    	int stream = volumePref.getNotificationStream();
		int currentVolume = audioManager.getStreamVolume(stream);
		int maxVolume = audioManager.getStreamMaxVolume(stream);

    	return (int) (((double)currentVolume / (double)maxVolume) * 100);
    }
    
    /**
     * Maps the notification stream to its title string; unlisted streams get the media title.
     */
    private static String getNotificationStreamTitle(Context context, VolumePrefs volumePref) {
    	int stream = volumePref.getNotificationStream();
    	String title = "";
        switch (stream) {
	        case AudioManager.STREAM_MUSIC:
	        	title = context.getString(R.string.media_sound_control_title);
	            break;
	        
	        case AudioManager.STREAM_ALARM:
	        	title = context.getString(R.string.media_sound_control_title);
	            break;
	        case AudioManager.STREAM_NOTIFICATION:
	        	title = context.getString(R.string.notification_sound_control_title);
	            break;
	        case AudioManager.STREAM_RING:
	        	title = context.getString(R.string.ringtone_sound_control_title);
	            break;
	        case AudioManager.STREAM_SYSTEM:
	        	title = context.getString(R.string.system_sound_control_title);
	            break;
	        default:
	        	title = context.getString(R.string.media_sound_control_title);
	            break;
        }
        
        return title;
    }

	/**
	 * Returns pending intent for the action of a notification button
	 * @param context
	 * @param resId id of the clicked button
	 */
	private static PendingIntent getPendingIntent(Context context, int resId) {
    	// Each button gets its own action on a VolumeService intent. Request code 0 is shared, and
    	// the differing actions keep the PendingIntents apart. A resId that matches none of the
    	// four leaves the intent without an action.
    	Intent intent = new Intent(context, VolumeService.class);
    	
    	if (resId == R.id.buttonPlus) {
        	intent.setAction("ACTION_MEDIA_SOUND_ENHANCE");
    	} else if (resId == R.id.buttonMinus) {
        	intent.setAction("ACTION_MEDIA_SOUND_DECREASE");
    	} else if (resId == R.id.buttonMute) {
        	intent.setAction("ACTION_MEDIA_SOUND_MUTE");
    	} else if (resId == R.id.buttonSwapStream) {
        	intent.setAction("ACTION_SWAP_STREAM");
    	} 

		// FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent and makes a new one each
		// time the views are built.
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    
	/**
	 * Returns pending intent to switch to a specific profile
	 * @param context
	 * @param id profile id, also used as request code
	 */
	private static PendingIntent getPendingNotificationIntent(Context context, int id) {
    	Intent intent = new Intent(context, VolumeService.class);
    	intent.putExtra("EXTRA_PROFILE_CHANGE_ID", id);
    	intent.setAction("ACTION_PROFILE_CHANGE");

		return PendingIntent.getService(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    
	/**
	 * Returns pending intent to start control for a specific bar
	 * @param context
	 * @param volumeCommand bar position, also used as request code
	 * @param relativeBars number of visible bars
	 */
	private static PendingIntent getPendingStreamVolumeIntent(Context context, int volumeCommand, int relativeBars) {
    	Intent intent = new Intent(context, VolumeService.class);
    	intent.setAction("ACTION_MEDIA_SOUND_VOLUME");
    	intent.putExtra("EXTRA_STREAM_VOLUME", volumeCommand);
    	intent.putExtra("EXTRA_VISIBLE_BARS", relativeBars);
		return PendingIntent.getService(context, volumeCommand, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    
    /**
     * Passes -1 for width and height, leaving the size to BitmapUtil's handling of those values.
     */
    private static void setImageBitmap(Context context, RemoteViews remoteViews, int viewId, int resId, int color) {
    	setImageBitmap(context, remoteViews, viewId, resId, color, -1, -1);
    }
    
    /**
     * Tints a drawable into a bitmap of the given colour and sets it through the ImageView method
     * setImageBitmap, which RemoteViews invokes by name.
     */
    private static void setImageBitmap(Context context, RemoteViews remoteViews, int viewId, int resId, int color, int width, int height) {
        Bitmap bitmap = BitmapUtil.getBitmapFromVectorDrawable(context, resId, color, width, height);
    	remoteViews.setBitmap(viewId, "setImageBitmap", bitmap);
    }
    
    /**
     * Removes this notification, if exists
     */
    public void removeNotification() {
      NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
      // Uses the same ID as createNotification, so this removes the volume notification only.
      mNotificationManager.cancel(SOUND_NOTIFICATION_ID);
    }

    // Returns circle background bitmap with given app theme
    private static Bitmap getNotificationProfileBackground(Context context, ThemeHelper.AppTheme appTheme) {
        // A square bitmap of the notification_profile_imageview_size dimension holds a filled
        // circle in the theme's primary view colour, centred with a radius of half the width: for
        // 48 pixels, the centre is 24,24 and the radius 24.
        Bitmap viewBitmap = Bitmap.createBitmap(
        		context.getResources().getDimensionPixelOffset(R.dimen.notification_profile_imageview_size),
        		context.getResources().getDimensionPixelOffset(R.dimen.notification_profile_imageview_size),
        		Bitmap.Config.ARGB_8888);
        
        Canvas viewCanvas = new Canvas(viewBitmap);
        
        Paint circlePaint = new Paint();
        circlePaint.setColor(appTheme.getBackgroundViewPrimaryColor());
        circlePaint.setStyle(Paint.Style.FILL);
        viewCanvas.drawCircle(viewBitmap.getWidth() / 2, viewBitmap.getHeight() / 2, viewBitmap.getWidth() / 2, circlePaint);
                
        return viewBitmap;
    }

    /**
     * Shows new feature notification
     */
    public void showAutoProfileNewFeatureNotification() {
    	// Builds a one-off notice that opens AutoProfilesActivity with EXTRA_FROM_NOTIFICATION
    	// set; FLAG_AUTO_CANCEL removes it when tapped, and its own ID keeps it apart from the
    	// volume notification.
    	Notification notification = new NotificationCompat.Builder(context)
    			.setContentTitle(context.getString(R.string.notification_new_feature_title))
    			.setContentText(context.getString(R.string.notification_new_feature_text))
    	        .setSmallIcon(R.drawable.ic_notification_icon)
    	        .setTicker(context.getString(R.string.notification_new_feature_ticker))
    	        .build();
    	        
        Intent intent = new Intent(context, AutoProfilesActivity.class);
        
        intent.putExtra(EXTRA_FROM_NOTIFICATION, true);
        
        // Same request code and flags as in createNotification, but the target activity differs,
        // so the two PendingIntents stay separate.
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        notification.flags |= NotificationCompat.FLAG_AUTO_CANCEL;

        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
         // Sets an ID for the notification, so it can be updated
        mNotificationManager.notify(NEW_FEATURE_AUTO_PROFILE_NOTIFICATION_ID, notification);
    }
}
