/*
 * Keeps an app-open counter and a show-rating flag in a private SharedPreferences file, and
 * combines them to decide when to ask for a rating.
 */
package il.meltarel.volumecontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class RateManager {

    private static final String PREF_NAME_SHOW_RATE = "PREF_NAME_SHOW_RATE";

    private static final String PREGS_NAME_OPENED_TIMES = "PREGS_NAME_OPENED_TIMES";

    private static final String TAG = "RateManager";

    private static final String RATE_PREFS = "RATE_PREFS";

    private final SharedPreferences sharedPreferences;


    public RateManager(Context context){
        this.sharedPreferences = context.getSharedPreferences(RATE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True only while the flag is unset or true and the stored count is exactly 3, 10 or 20;
     * counts such as 2, 4 or 21 return false.
     */
    public boolean needToShowRateUs(){
        return isShowRate() && ( getOpenedTimes() == 3 || getOpenedTimes() == 10 || getOpenedTimes() == 20);
    }

    public boolean isShowRate(){
        // Defaults to true when nothing has been stored yet.
        return sharedPreferences.getBoolean(PREF_NAME_SHOW_RATE, true);
    }

    public void setShowRate(boolean showRate){
        this.sharedPreferences.edit().putBoolean(PREF_NAME_SHOW_RATE, showRate).commit();
    }

    public void later(){
        //nothing
    }

    public void increaseOpenedTimes(){
        // Reads the stored count, which is 0 when absent, and writes count+1 with commit; commit
        // writes synchronously, so the getOpenedTimes call in the log line already sees the new
        // value.
        this.sharedPreferences.edit().putInt(PREGS_NAME_OPENED_TIMES, getOpenedTimes()+1).commit();
        Log.d(TAG, "Opened Times: " + getOpenedTimes());
    }

    public int getOpenedTimes(){
        return this.sharedPreferences.getInt(PREGS_NAME_OPENED_TIMES, 0);
    }

}
