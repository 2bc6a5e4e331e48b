/*
 * Models an event with string-coded repeat, notify and privacy settings, three participant lists
 * and a start time held in either seconds or milliseconds. The nested enums map each stored code
 * to a string resource id through parallel arrays indexed by ordinal, so the UI can turn a server
 * code into a label. The event compares and hashes by id alone. It picks an avatar URL from its
 * lists by a fixed priority and formats its start time through one shared formatter.
 */
package com.talrabex.price.dao;

import android.text.TextUtils;

import com.talrabex.price.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AportEvent implements Serializable {

    private int id;
    private String name;
    /**
     * Read back through Repeat.getId, which falls back to the first label for any code it does not
     * know.
     */
    private String repeat;
    private String notify;
    private String privacy;
    private ContactList members = new ContactList();
    private UserList creators = new UserList();
    private ContactList contacts = new ContactList();

    /**
     * Start time in milliseconds; zero means unset, in which case getDate derives the value from
     * unixDate.
     */
    private long date;
    /**
     * Start time in seconds, filled from the JSON key start_date; setUnixDate keeps date in step
     * with it.
     */
    @SerializedName("start_date")
    private long unixDate;

    /**
     * Shared by every event and used by getStartDate; with no locale or zone given, it formats in
     * the device's default locale and time zone.
     */
    public static final SimpleDateFormat eventFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public enum Notify {
        PER_DAY, PER_WEEK, PER_2_WEEK, PER_MONTH;

        /**
         * Parallel to the constants: NOTIFY[i] and NOTIFY_IDS[i] belong to the constant with
         * ordinal i, so reordering one array or the constants alone breaks every lookup.
         */
        private final static String[] NOTIFY = {"perday", "perweek", "per2week", "permonth"};
        private final static int NOTIFY_IDS[] = {R.string.event_remind_perday,
                R.string.event_remind_perweek, R.string.event_remind_per2week, R.string.event_remind_permonth};

        public static int getId(final String name) {
            // Linear search by exact, case-sensitive code; an unknown or null name yields the
            // first label, e.g. "perhour" maps to event_remind_perday.
            for (int i = 0; i < NOTIFY.length; i++)
                if (NOTIFY[i].equals(name)) return NOTIFY_IDS[i];
            return NOTIFY_IDS[0];
        }

        public static int[] getIds() {
            // Returns the array itself, not a copy, so its order matches getNames and the
            // ordinals.
            return NOTIFY_IDS;
        }

        public static String[] getNames() {
            return NOTIFY;
        }

        public String getName() {
            return NOTIFY[ordinal()];
        }

        public int getId() {
            return NOTIFY_IDS[ordinal()];
        }
    }

    public enum Privacy {
        open, secret, friends;

        /**
         * Uses the same ordinal-parallel layout as Notify; here the constant names equal the codes
         * in PRIVACY.
         */
        private final static int[] PRIVACY_IDS = {R.string.event_privacy_open, R.string.event_privacy_secret,
                R.string.event_privacy_friends};
        private final static String[] PRIVACY = {"open", "secret", "friends"};

        public static int getId(final String name) {
            for (int i = 0; i < PRIVACY.length; i++)
                if (PRIVACY[i].equals(name)) return PRIVACY_IDS[i];
            return PRIVACY_IDS[0];
        }

        public static int[] getIds() {
            return PRIVACY_IDS;
        }

        public static String[] getNames() {
            return PRIVACY;
        }

        public String getName() {
            return PRIVACY[ordinal()];
        }

        public int getId() {
            return PRIVACY_IDS[ordinal()];
        }
    }

    public enum Repeat {
        NONE, DAY, WEEK, TWO_WEEK, MONTH, YEAR;

        private final static int[] REPEAT_IDS = {R.string.event_repeat_none, R.string.event_repeat_day,
                R.string.event_repeat_week, R.string.event_repeat_2week, R.string.event_repeat_month,
                R.string.event_repeat_year};
        private final static String[] REPEAT = {"none", "day", "week", "2week", "month", "year"};

        /**
         * Unknown or null codes fall back to the label of "none", the first entry.
         */
        public static int getId(final String name) {
            for (int i = 0; i < REPEAT.length; i++)
                if (REPEAT[i].equals(name)) return REPEAT_IDS[i];
            return REPEAT_IDS[0];
        }

        public static int[] getIds() {
            return REPEAT_IDS;
        }

        public static String[] getNames() {
            return REPEAT;
        }

        public String getName() {
            return REPEAT[ordinal()];
        }

        public int getId() {
            return REPEAT_IDS[ordinal()];
        }
    }

    public enum Gender {
        MALE, FEMALE, NONE;
    }

    @Override
    public boolean equals(Object o) {
        // Events are equal when their ids match, whatever their other fields, so two events that
        // both keep the default id 0 count as equal.
        return o != null && o instanceof AportEvent && this.id == ((AportEvent) o).getId();
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares only the id.
        return id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public ContactList getMembers() {
        return members;
    }

    public void setMembers(ContactList members) {
        this.members = members;
    }

    public UserList getCreators() {
        return creators;
    }

    public void setCreators(UserList creators) {
        this.creators = creators;
    }

    public ContactList getContacts() {
        return contacts;
    }

    public void setContacts(ContactList contacts) {
        this.contacts = contacts;
    }

    /**
     * Marks every contact as bound; calling this before checkContacts keeps the whole list.
     */
    public void bindAll() {
        for (Contact contact : contacts.getItems())
            contact.setBinding(true);
    }

    public void checkContacts() {
        // Builds a fresh list of the bound contacts and replaces both the items and the stored
        // count, so unbound contacts are dropped for good.
        List<Contact> items = new ArrayList<>();
        for (Contact contact : contacts.getItems()) if (contact.isBinding()) items.add(contact);
        contacts.setCount(items.size());
        contacts.setItems(items);
    }

    public String getStartDate() {
        // Formats getDate, so it works whether the time arrived in seconds or in milliseconds.
        return eventFormat.format(new Date(getDate()));
    }

    public String getMainUrl() {
        final String creatorAvatarUrl = creators.getMainUrl();
        final String memberAvatarUrl = members.getMainUrl();
        final String contactsAvatarUrl = contacts.getMainUrl();
        String url;
        // Priority is members, then contacts, then creators, and the creators' URL is returned
        // even when empty; e.g. members "" and contacts "x" gives "x".
        if (TextUtils.isEmpty(memberAvatarUrl)) {
            if (!TextUtils.isEmpty(contactsAvatarUrl)) url = contactsAvatarUrl;
            else url = creatorAvatarUrl;
        } else url = memberAvatarUrl;
        return url;
    }

    public ContactList getAdditionalContacts() {
        // Members win whenever their count is positive; otherwise contacts are returned, even when
        // that list is empty.
        if (members.getCount() > 0) return members;
        else return contacts;
    }

    public long getUnixDate() {
        return unixDate;
    }

    public void setUnixDate(final long unixDate) {
        this.unixDate = unixDate;
        // Converts seconds to milliseconds in long arithmetic, e.g. 60 becomes 60000, overwriting
        // any earlier setDate value.
        this.date = 1000 * unixDate;
    }

    public long getDate() {
        // An explicit millisecond value wins; otherwise the seconds field is scaled, which covers
        // objects filled from JSON where only start_date was present.
        if (date != 0) return date;
        else return unixDate * 1000;
    }

    public void setDate(final long date) {
        this.date = date;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(final String privacy) {
        this.privacy = privacy;
    }
}
