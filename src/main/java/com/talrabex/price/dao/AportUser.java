/*
 * Describes the signed-in user and moves that data between memory and app preferences through
 * PreferencesUtil. getCurrent rebuilds a user from the stored keys. saveSocialInfo stores the
 * token data and saveUserInfo stores the profile, while clearInfo and clearToken erase them. Login
 * state is judged from the in-memory object: a non-empty first or last name, or a token whose
 * expiry has not yet passed. Birthday and Avatar are inner classes, so each is created through an
 * existing user instance.
 */
package com.talrabex.price.dao;

import android.content.Context;
import android.text.TextUtils;

import com.talrabex.price.util.PreferencesUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Модель пользователя.
 */
public class AportUser implements Serializable {

    /**
     * Filled from the JSON key id; it is stored and restored through the Aport user id preference.
     */
    @SerializedName("id")
    private String aportId;
    private String email;
    private String username;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("first_name")
    private String firstName;
    private String gender;
    private String type;
    /**
     * Neither saved to nor restored from preferences by this class, so it lives only on the
     * in-memory object.
     */
    private String socialNetworkToken;
    private String aportToken;
    /**
     * Token expiry in epoch milliseconds, since isTokenValid compares it with
     * System.currentTimeMillis; zero marks a cleared token.
     */
    private long tokenLive;

    private Birthday birthday;
    private Avatar avatar;
    private Likes likes;

    /**
     * Builds a new object on every call, so changes made to it stay in memory until a save method
     * writes them back.
     */
    public static AportUser getCurrent(final Context context) {
        final AportUser user = new AportUser();
        user.setUsername(PreferencesUtil.getUsername(context));
        user.setType(PreferencesUtil.getUserType(context));
        user.setTokenLive(PreferencesUtil.getTokenLive(context));
        user.setAportToken(PreferencesUtil.getAportToken(context));
        user.setEmail(PreferencesUtil.getUserEmail(context));
        user.setAportId(PreferencesUtil.getAportUserId(context));

        // Birthday is a non-static inner class, so it needs the enclosing user instance through
        // user.new.
        final Birthday birthday = user.new Birthday();
        birthday.setBirthDay(PreferencesUtil.getBirthdayDay(context));
        birthday.setBirthMonth(PreferencesUtil.getBirthdayMonth(context));
        birthday.setBirthYear(PreferencesUtil.getBirthdayYear(context));
        birthday.setFormatted(PreferencesUtil.getBirthdayFormatted(context));
        user.setBirthday(birthday);

        final Avatar avatar = user.new Avatar();
        avatar.setUrlNormal(PreferencesUtil.getAvatarNormal(context));
        avatar.setUrlSmall(PreferencesUtil.getAvatarSmall(context));
        user.setAvatar(avatar);

        // Unlike Birthday and Avatar, Likes is created without an enclosing instance.
        final Likes likes = new Likes();
        likes.setCount(PreferencesUtil.getLikesCount(context));
        likes.setSummary(PreferencesUtil.getLikesSummary(context));
        user.setLikes(likes);

        user.setFirstName(PreferencesUtil.getFirstName(context));
        user.setLastName(PreferencesUtil.getLastName(context));
        user.setGender(PreferencesUtil.getGender(context));
        return user;
    }

    /**
     * Writes null, or zero for the numeric keys, to every key that getCurrent reads, including the
     * token pair that clearToken also resets.
     */
    public void clearInfo(final Context context) {
        PreferencesUtil.setUsername(context, null);
        PreferencesUtil.setUserType(context, null);
        PreferencesUtil.setTokenLive(context, 0);
        PreferencesUtil.setAportToken(context, null);
        PreferencesUtil.setAportUserId(context, null);
        PreferencesUtil.setUserEmail(context, null);
        PreferencesUtil.setUsername(context, null);
        PreferencesUtil.setAportUserId(context, null);
        PreferencesUtil.setUserEmail(context, null);
        PreferencesUtil.setBirthdayDay(context, null);
        PreferencesUtil.setBirthdayFormatted(context, null);
        PreferencesUtil.setBirthdayMonth(context, null);
        PreferencesUtil.setBirthdayYear(context, null);
        PreferencesUtil.setAvatarNormal(context, null);
        PreferencesUtil.setAvatarSmall(context, null);
        PreferencesUtil.setLikesCount(context, 0);
        PreferencesUtil.setLikesSummary(context, null);
        PreferencesUtil.setFirstName(context, null);
        PreferencesUtil.setLastName(context, null);
        PreferencesUtil.setGender(context, null);
    }

    /**
     * Drops only the token pair and keeps the profile, so a user restored afterwards may still
     * pass isLogined through isContainInfo.
     */
    public void clearToken(final Context context) {
        PreferencesUtil.setTokenLive(context, 0);
        PreferencesUtil.setAportToken(context, null);
    }

    /**
     * Has the same effect as clearInfo.
     */
    public void clear(final Context context) {
        this.clearInfo(context);
    }

    public String getAportId() {
        return aportId;
    }

    public String getAportToken() {
        return aportToken;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public Birthday getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getLastName() {
        return lastName;
    }

    public Likes getLikes() {
        return likes;
    }

    public String getSocialNetworkToken() {
        return socialNetworkToken;
    }

    public long getTokenLive() {
        return tokenLive;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public boolean isContainInfo() {
        // The three branches together are true when at least one of the two names is non-empty;
        // e.g. first "A" with last null gives true, and both empty gives false.
        return !TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)
                || TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)
                || !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName);
    }

    public boolean isTokenValid() {
        // Valid while the expiry is now or later; a cleared expiry of zero is always in the past.
        return tokenLive >= System.currentTimeMillis();
    }

    public boolean isLogined() {
        // Either condition is enough, so a user with a name but an expired token still counts as
        // logged in.
        return isContainInfo() || isTokenValid();
    }

    /**
     * Persists the type, the expiry and the Aport token; the social network token is not written.
     */
    public void saveSocialInfo(final Context context) {
        PreferencesUtil.setUserType(context, type);
        PreferencesUtil.setTokenLive(context, tokenLive);
        PreferencesUtil.setAportToken(context, aportToken);
    }

    /**
     * birthday and avatar must be non-null, since their fields are read directly, while a null
     * likes falls back to a count of 0 and an empty summary.
     */
    public void saveUserInfo(final Context context) {
        PreferencesUtil.setUsername(context, username);
        PreferencesUtil.setAportUserId(context, aportId);
        PreferencesUtil.setUserEmail(context, email);
        PreferencesUtil.setBirthdayDay(context, birthday.birthDay);
        PreferencesUtil.setBirthdayFormatted(context, birthday.formatted);
        PreferencesUtil.setBirthdayMonth(context, birthday.birthMonth);
        PreferencesUtil.setBirthdayYear(context, birthday.birthYear);
        PreferencesUtil.setAvatarNormal(context, avatar.urlNormal);
        PreferencesUtil.setAvatarSmall(context, avatar.urlSmall);
        PreferencesUtil.setLikesCount(context, likes == null ? 0 : likes.getCount());
        PreferencesUtil.setLikesSummary(context, likes == null ? "" : likes.getSummary());
        PreferencesUtil.setFirstName(context, firstName);
        PreferencesUtil.setLastName(context, lastName);
        PreferencesUtil.setGender(context, gender);
    }

    public void setAportId(String aportId) {
        this.aportId = aportId;
    }

    public void setAportToken(String aportToken) {
        this.aportToken = aportToken;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(Birthday birthday) {
        this.birthday = birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLikes(Likes likes) {
        this.likes = likes;
    }

    public void setSocialNetworkToken(String socialNetworkToken) {
        this.socialNetworkToken = socialNetworkToken;
    }

    public void setTokenLive(long tokenLive) {
        this.tokenLive = tokenLive;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMainUrl() {
        // Returns an empty string when there is no avatar; with an avatar it returns the
        // normal-size URL, even when that URL is null.
        return avatar != null ? avatar.getUrlNormal() : "";
    }

    /**
     * Inner class tied to a user that holds every part as a string; formatted is stored beside the
     * parts rather than derived from them.
     */
    public final class Birthday implements Serializable {
        private String birthDay;
        private String birthMonth;
        private String birthYear;
        private String formatted;

        public String getBirthDay() {
            return birthDay;
        }

        public String getBirthMonth() {
            return birthMonth;
        }

        public String getBirthYear() {
            return birthYear;
        }

        public String getFormatted() {
            return formatted;
        }

        public void setBirthDay(String birthDay) {
            this.birthDay = birthDay;
        }

        public void setBirthMonth(String birthMonth) {
            this.birthMonth = birthMonth;
        }

        public void setBirthYear(String birthYear) {
            this.birthYear = birthYear;
        }

        public void setFormatted(String formatted) {
            this.formatted = formatted;
        }
    }

    /**
     * The two URLs map from the JSON keys normal and small.
     */
    public final class Avatar implements Serializable {
        @SerializedName("normal")
        private String urlNormal;

        @SerializedName("small")
        private String urlSmall;

        public String getUrlNormal() {
            return urlNormal;
        }

        public String getUrlSmall() {
            return urlSmall;
        }

        public void setUrlNormal(String urlNormal) {
            this.urlNormal = urlNormal;
        }

        public void setUrlSmall(String urlSmall) {
            this.urlSmall = urlSmall;
        }
    }

}
