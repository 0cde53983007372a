/*
 * Shows a promoted app's title and icon, taken from a JSON string in Firebase Remote Config, and
 * opens that promotion on tap. Construction hides the view and, unless the Pro purchase flag is
 * set, installs the click handler, starts a config fetch and fills the views from the config that
 * is already active. updateViews makes the view visible once the JSON parses, and it runs again
 * after a fetch succeeds and is activated. The icon name from the JSON is used both as a file name
 * in the app cache directory and as a path in Firebase Storage: a cached file is shown directly,
 * otherwise it is downloaded there first.
 */
package il.meltarel.volumecontrolads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import il.meltarel.volumecontrolads.CrossPromotionUtil;
import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.data.VolumePrefs;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CrossPromotionAdView extends RelativeLayout {
    private static final String TAG = "CrossPromotionAdView";
    /**
     * Keys inside the promotion JSON; FIREBASE_CROSS_JSON is the Remote Config key that holds that
     * JSON.
     */
    private static final String FIREBASE_CROSS_PROMOTION_TITLE = "cross_promotion_title";
    private static final String FIREBASE_CROSS_PROMOTION_ICON = "cross_promotion_icon";
    private static final String FIREBASE_CROSS_PROMOTION_PACKAGE = "cross_promotion_package";
    private static final String FIREBASE_CROSS_JSON = "cross_promotion_json";
    private TextView textViewCrossPromotionTitle;
    private ImageView imageViewCrossPromotionIcon;




    public CrossPromotionAdView(Context context) {
        super(context);
        init();
    }

    public CrossPromotionAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.cross_promotion_ad_view, this);
        // In the layout editor only the layout is inflated, with no preference or Firebase calls.
        if (!isInEditMode()) {
            initViews();
            // Hidden from the start; updateViews is the only place that makes the view visible.
            setVisibility(GONE);
            // With Pro purchased the view stays hidden, and no fetch or click handler is set up.
            if (!new VolumePrefs(getContext()).isProPurchased()) {
                initListeners();
                loadData();
                // Renders from the config already active while the fetch is still running; if
                // nothing is configured yet, the view stays hidden until the fetch callback.
                updateViews();
            }
        }
    }

    private void initListeners() {
        try {
            JSONObject jsonObject = new JSONObject("{\"cross_promotion_title\":\"a\",\"cross_promotion_icon\":\"b\",\"cross_promotion_package\":\"c\"}");
            Log.d(TAG, "initListeners: " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The JSON is read again on each tap, so a click uses the currently active config,
                // not the config shown at init.
                String crossJson = FirebaseRemoteConfig.getInstance().getString(FIREBASE_CROSS_JSON);
                // With no promotion configured, a tap does nothing.
                if (crossJson.equals("")) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(crossJson);
                    // A missing package or title key throws JSONException, which is logged below,
                    // and nothing opens.
                    CrossPromotionUtil.openPromotion(getContext(), jsonObject.getString(FIREBASE_CROSS_PROMOTION_PACKAGE), jsonObject.getString(FIREBASE_CROSS_PROMOTION_TITLE));
                }
                catch (JSONException e) {
                    Log.w(TAG, "onClick: ", e);
                }
            }
        });
    }

    private void initViews() {
        textViewCrossPromotionTitle = findViewById(R.id.textViewCrossPromotionTitle);
        imageViewCrossPromotionIcon = findViewById(R.id.imageViewCrossPromotionIcon);
    }

    public void loadData() {
        // Developer mode is switched off in the settings applied below.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        // For production set to 3600... debug set to 0
        long cacheExpiration = 3600; // 1 hour in seconds.
        // This reads the settings in effect before this call's settings are applied; in developer
        // mode the cache expiry is 0, and otherwise fetch reuses a result younger than 3600
        // seconds.
        if (FirebaseRemoteConfig.getInstance().getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        FirebaseRemoteConfig.getInstance().setConfigSettings(configSettings);
        FirebaseRemoteConfig.getInstance().fetch(cacheExpiration).
                addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "onComplete: Fetch of cross promotion ad complete");
                            // Fetched values take effect only after activateFetched, so
                            // updateViews must run after it.
                            FirebaseRemoteConfig.getInstance().activateFetched();
                            updateViews();
                        }
                        else {
                            // A failed fetch leaves the view as updateViews last set it.
                            Log.w(TAG, "onComplete: failed to fetch cross promotion ad");
                        }
                    }
                });
    }

    private void updateViews() {
        String crossJson = FirebaseRemoteConfig.getInstance().getString(FIREBASE_CROSS_JSON);
        // An empty value means no promotion, and the view keeps its current visibility, which is
        // GONE at init.
        if (crossJson.equals("")) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(crossJson);
            // Made visible right after parsing, before the title and icon keys are read.
            setVisibility(VISIBLE);
            textViewCrossPromotionTitle.setText(jsonObject.getString(FIREBASE_CROSS_PROMOTION_TITLE));
            downloadAndShowImage(jsonObject);
        }
        catch (JSONException e) {
            Log.w(TAG, "updateViews: ", e);
        }
    }

    /**
     * Throws JSONException when the icon key is missing; updateViews catches it.
     */
    private void downloadAndShowImage(JSONObject jsonObject) throws JSONException {
        final String iconName = jsonObject.getString(FIREBASE_CROSS_PROMOTION_ICON);
        // The icon name doubles as the cache file name, so once a name has been downloaded, later
        // loads reuse the local file without contacting Storage.
        final File imageFile = new File(getContext().getCacheDir(), iconName);
        if (imageFile.exists()) {
            Log.d(TAG, "downloadAndShowImage: file found on disk: " + iconName);
            showImage(imageFile);
        }
        else {
            Log.d(TAG, "downloadAndShowImage: no file, need to download: " + iconName);
            // An empty icon name means there is nothing to download.
            if (iconName.equals("")) {
                return;
            }

            FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
            StorageReference storageRef = firebaseStorage.getReference();
            StorageReference pathReference = storageRef.child(iconName);
            try {
                // The download is asynchronous, and the icon appears only in the success callback,
                // after getFile has written the cache file.
                pathReference.getFile(imageFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                Log.d(TAG, "onSuccess: ");
                                showImage(imageFile);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // On failure the image view keeps whatever it showed before.
                                Log.w(TAG, "onFailure: " + exception.getMessage());
                            }
                        });
            }
            catch (Exception e) {
                Log.e(TAG, "downloadAndShowImage: ", e);
            }

        }
    }

    private void showImage(File imageFile) {
        // decodeFile returns null for a file it cannot decode, and setImageBitmap(null) then
        // clears the image.
        Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        imageViewCrossPromotionIcon.setImageBitmap(myBitmap);
    }


}
