package com.milebex.zenmall.models;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A social network account: the body of the social sign-in and merge calls, and an entry of
 * User.authIds. Entries of authIds are stored as ORMLite rows keyed by the server's id and linked
 * to their user by the user_id column (JSON userId), which UserDAO.getSocialAccounts filters on.
 * Only the network, its id and the link are columns.
 */
@DatabaseTable(tableName = "SocialAccount")
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialAccount {

    /**
     * Primary key given by the server, so saving the same account twice keeps one row.
     */
    @DatabaseField(id = true)
    @JsonProperty
    private int id;
    @DatabaseField(columnName = "user_id")
    @JsonProperty
    private long userId;
    /**
     * 1 VK, 2 Facebook, 3 Twitter, 4 Google.
     */
    @DatabaseField
    private int socialNet;
    @DatabaseField
    private String socialId;
    @JsonProperty
    private String token;
    @JsonProperty
    private String email;
    @JsonProperty
    private String nickname;
    private String avatarUrl;
    @JsonProperty
    private String currentLangCode;
    /**
     * MD5 hex of the password, sent when the server asks for it (410) to link an existing account.
     */
    @JsonProperty
    private String password;
    /**
     * As the network gives it, e.g. VK's "d.M.yyyy".
     */
    public String birthDay;
    /**
     * 0 unknown, 1 male, 2 female.
     */
    public int sex;
    public String pushId;

    public SocialAccount() {

    }

    public SocialAccount(Context context) {
        // Nothing is read from the context: the callers fill in every field they send.
    }

    public int getSocialNet() {
        return socialNet;
    }

    public void setSocialNet(int socialNet) {
        this.socialNet = socialNet;
    }

    /**
     * Same as getSocialNet; kept out of JSON so the network is sent once, as socialNet.
     */
    @JsonIgnore
    public int getNet() {
        return socialNet;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCurrentLangCode(String currentLangCode) {
        this.currentLangCode = currentLangCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
