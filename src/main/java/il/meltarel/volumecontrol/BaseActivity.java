package il.meltarel.volumecontrol;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import il.meltarel.volumecontrol.data.VolumePrefs;

public abstract class BaseActivity extends AppCompatActivity {

    public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";

    protected VolumePrefs volumePrefs;

    protected abstract String getScreenName();

    protected void initAds() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the preferences are already set for anything that
        // runs during the superclass's creation, including restored fragments.
        volumePrefs = new VolumePrefs(this);
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null && getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(EXTRA_FROM_NOTIFICATION)) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void restartActivity() {
    }
}
