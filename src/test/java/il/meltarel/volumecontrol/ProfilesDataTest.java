/*
 * Tests ProfilesData on its own, with no screen: the five seeded profiles and their ids, adding,
 * saving by id, deleting and re-adding with listener counts, picking the earliest enabled profile,
 * working out the next alert time from hour, minute and days, and dropping temporary profiles.
 * Each test takes the instance in setUp, and tearDown calls Host.reset(). A Host.reset() in the
 * middle of a test followed by a new getInstance is how a test checks what survives a reload.
 */
package il.meltarel.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import il.meltarel.volumecontrol.data.Profile;
import il.meltarel.volumecontrol.data.ProfilesData;
import il.meltarel.volumecontrol.data.Trigger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The rules of the stored profile list. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesDataTest {

    private ProfilesData data;

    @Before
    public void setUp() {
        data = ProfilesData.getInstance(Host.app());
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    /**
     * Joins each name and id as name#id, so one list comparison checks both order and ids.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Profile profile : data.getListOfProfiles()) {
            names.add(profile.getName() + "#" + profile.getId());
        }
        return names;
    }

    private static boolean[] everyDay() {
        return new boolean[]{true, true, true, true, true, true, true};
    }

    /** An enabled profile due at the given time on the given days. */
    private Profile at(String name, Calendar time, boolean[] days) {
        // Every volume and ringer value is NO_CHANGE and the last argument is true, so the profile
        // matters only for its trigger.
        Profile profile = new Profile(name, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, true);
        profile.setTriger(new Trigger(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), days));
        data.addProfile(profile);
        return profile;
    }

    /**
     * Seconds and milliseconds are zeroed because a trigger keeps only hour and minute, so an
     * alert time worked out from it can match this calendar to the millisecond.
     */
    private static Calendar inMinutes(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Test
    public void seedsOnceWithIdsAndKeepsThemAcrossReloads() {
        // Seeding gives five profiles with ids 1 to 5 in this order.
        assertEquals(Arrays.asList("Night#1", "Morning#2", "Normal#3", "Vibrate#4", "Silent#5"), names());
        Host.reset();
        data = ProfilesData.getInstance(Host.app());
        assertEquals(Arrays.asList("Night#1", "Morning#2", "Normal#3", "Vibrate#4", "Silent#5"), names());
        // The seeded Silent profile has media volume 0.
        assertEquals(0, data.getProfile(5).getMediaVolume());
    }

    @Test
    public void addSaveDeleteAndReAdd() {
        // A one-element array lets the anonymous listener count, since it cannot assign a local
        // int.
        final int[] changes = {0};
        data.addListener(new ProfilesData.ProfilesDataListener() {
            @Override
            public void onChange() {
                changes[0]++;
            }
        });
        Profile added = new Profile();
        added.setName("Work");
        // The next id after the seeded 1 to 5 is 6, and index 0 puts the profile first.
        data.addProfile(added, 0);
        assertEquals(6, added.getId());
        assertEquals("Work#6", names().get(0));

        Profile copy = new Profile();
        // saveProfile matches the stored profile by id, so a new object with id 6 replaces Work in
        // place.
        copy.setID(6);
        copy.setName("Office");
        data.saveProfile(copy);
        assertEquals("Office#6", names().get(0));

        Profile morning = data.getProfile(2);
        // The index is read before the delete so that reAddProfile puts Morning back in the same
        // place.
        int index = data.getProfileIndex(data.getListOfProfiles(), morning);
        data.deleteProfile(morning);
        assertNull(data.getProfile(2));
        data.reAddProfile(morning, index);
        assertEquals("Morning#2", names().get(index));
        // Four changes: the add, the save, the delete and the re-add each notify once.
        assertEquals(4, changes[0]);

        Host.reset();
        data = ProfilesData.getInstance(Host.app());
        // After the reload the order and the ids are as the test left them, with Office first.
        assertEquals(Arrays.asList("Office#6", "Night#1", "Morning#2", "Normal#3", "Vibrate#4", "Silent#5"), names());
    }

    @Test
    public void nextActiveProfileIsTheEarliestEnabledOne() {
        // With only the seeded profiles, no next profile is found.
        assertNull(data.getNextActiveProfile());
        Calendar inTwoHours = inMinutes(120);
        Calendar inOneHour = inMinutes(60);
        at("Later", inTwoHours, everyDay());
        Profile sooner = at("Sooner", inOneHour, everyDay());
        Profile disabled = at("Disabled", inMinutes(30), everyDay());
        disabled.setEnabled(false);
        // At 30 minutes Disabled would come first, but once it is disabled and saved it is
        // skipped.
        data.saveProfile(disabled);
        assertSame(sooner, data.getNextActiveProfile());
        // Both times have seconds and milliseconds at zero, so the next alert of Sooner equals
        // inOneHour exactly.
        assertEquals(inOneHour.getTimeInMillis(), data.getProfileNextAlertTime(sooner).getTimeInMillis());
        // On a tie the earlier entry wins.
        Profile tie = at("Tie", inOneHour, everyDay());
        assertSame(sooner, data.getNextActiveProfile());
        assertNotSame(tie, data.getNextActiveProfile());
    }

    @Test
    public void aTimePassedTodayComesBackOnItsNextDay() {
        Calendar hourAgo = inMinutes(-60);
        boolean[] thatDay = new boolean[7];
        // DAY_OF_WEEK runs from 1 to 7, so minus one gives an index 0 to 6, and only the day of an
        // hour ago is set.
        thatDay[hourAgo.get(Calendar.DAY_OF_WEEK) - 1] = true;
        Profile weekly = at("Weekly", hourAgo, thatDay);
        Calendar expected = (Calendar) hourAgo.clone();
        expected.add(Calendar.DAY_OF_YEAR, 7);
        // That time has already passed today and no other day is set, so the next alert is a week
        // on: hourAgo plus 7 days.
        assertEquals(expected.getTimeInMillis(), data.getProfileNextAlertTime(weekly).getTimeInMillis());

        Profile daily = at("Daily", hourAgo, everyDay());
        Calendar tomorrow = (Calendar) hourAgo.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // With every day set, a time already passed comes back tomorrow.
        assertEquals(tomorrow.getTimeInMillis(), data.getProfileNextAlertTime(daily).getTimeInMillis());

        Profile never = at("Never", hourAgo, new boolean[7]);
        // With no day set there is no alert time, and null is returned.
        assertNull(data.getProfileNextAlertTime(never));
    }

    @Test
    public void overdueTemporaryProfilesGoAndOnlyOneTemporaryStays() {
        Profile overdue = new Profile();
        overdue.setTemporary(true);
        // A due time one millisecond ago makes this temporary profile already overdue.
        overdue.setDueTime(System.currentTimeMillis() - 1);
        data.addProfile(overdue, 0);
        Profile due = new Profile();
        due.setTemporary(true);
        due.setDueTime(System.currentTimeMillis() + 3600000);
        data.addProfile(due, 0);
        // Adding the second removed the first.
        assertNull(data.getProfile(overdue.getId()));

        // The remaining temporary profile is due in an hour, so it is kept.
        data.removeTempProfilesOverDue();
        assertTrue(data.getProfile(due.getId()) != null);
        due.setDueTime(System.currentTimeMillis() - 1);
        // Once its due time is in the past, the same call removes it, leaving the five seeded
        // profiles.
        data.removeTempProfilesOverDue();
        assertNull(data.getProfile(due.getId()));
        assertEquals(5, data.getListOfProfiles().size());
    }
}
