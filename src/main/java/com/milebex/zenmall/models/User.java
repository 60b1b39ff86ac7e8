package com.milebex.zenmall.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.milebex.zenmall.helpers.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * ORMLite row (one per signed-in account, looked up by the "email" column) and the Jackson body
 * of the sign-in, registration and profile calls. Fields without a same-named getter carry
 * @JsonProperty so they keep their JSON names. authIds is not a column: the social accounts live
 * in their own table, linked by user_id, and are read back with UserDAO.getSocialAccounts.
 */
@DatabaseTable(tableName = "User")
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    /**
     * Primary key given by the server, so createOrUpdate and update match the row by it.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String email;
    /**
     * MD5 hex of the password, as the server stores it.
     */
    @DatabaseField
    private String password;
    @DatabaseField
    private String nickname;
    /**
     * Stored as the server sends it, usually the small (s_) image.
     */
    @DatabaseField
    @JsonProperty
    private String avatarUrl;
    /**
     * 0 unknown, 1 male, 2 female.
     */
    @DatabaseField
    private int sex;
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date birthDay;
    @DatabaseField
    @JsonProperty
    private String phone;
    @DatabaseField
    @JsonProperty
    private String about;
    @DatabaseField
    private long regionId;
    @DatabaseField
    @JsonProperty
    private String deviceId;
    @DatabaseField
    @JsonProperty
    private String pushId;
    @DatabaseField
    @JsonProperty
    private String currentLangCode;
    /**
     * Network of a social auto-login: 0 native, 1 VK, 2 Facebook, 3 Twitter, 4 Google.
     */
    @DatabaseField
    @JsonProperty
    private int socialNet;
    @DatabaseField
    public String socialId;
    /**
     * Network the account was registered with, 0 for a native registration.
     */
    @DatabaseField
    public int socialNetRegistration;
    /**
     * Compared with the stored row to tell whether the profile changed on the server.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    @JsonProperty
    private Date modifyDate;
    @DatabaseField
    public boolean isPushNotif;
    /**
     * 3 is on, 0 is off.
     */
    @DatabaseField
    public int newPrivateMessageNotif;
    @DatabaseField
    public int newPromoNotif;

    private List<SocialAccount> authIds = new ArrayList<SocialAccount>();

    public User() {

    }

    public User(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public User(String email, String password, String nickname) {
        this(email, password);
        this.nickname = nickname;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * The avatar URL in the given size (see Utils.convertImageUrlTo), or null when there is none.
     */
    public String getAvatarUrl(Attachment.ImageSize imageSize) {
        return Utils.convertImageUrlTo(avatarUrl, imageSize);
    }

    /**
     * The large avatar when big is true, otherwise the small one.
     */
    public String getAvatarUrl(boolean big) {
        return getAvatarUrl(big ? Attachment.ImageSize.LARGE : Attachment.ImageSize.SMALL);
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(Date birthDay) {
        this.birthDay = birthDay;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhoneNumber(String phone) {
        this.phone = phone;
    }

    public String getAbout() {
        return about;
    }

    public void setUserAbout(String about) {
        this.about = about;
    }

    public long getRegionId() {
        return regionId;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setCurrentLangCode(String currentLangCode) {
        this.currentLangCode = currentLangCode;
    }

    public void setSocialNet(int socialNet) {
        this.socialNet = socialNet;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public List<SocialAccount> getAuthIds() {
        return authIds;
    }

    public void setAuthIds(List<SocialAccount> authIds) {
        this.authIds = authIds;
    }
}
