package il.meltarel.volumecontrol.data;

import java.io.Serializable;

/**
 * When a profile fires: a time of day and seven day flags, index 0 being Sunday.
 */
public class Trigger implements Serializable {

    private int hour;
    private int minutes;
    private boolean[] days;

    public Trigger(int hour, int minutes, boolean[] days) {
        this.hour = hour;
        this.minutes = minutes;
        this.days = days;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public boolean[] getDays() {
        return days;
    }
}
