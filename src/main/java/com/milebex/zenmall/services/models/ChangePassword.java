package com.milebex.zenmall.services.models;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Body of the change-password call; both passwords are MD5 hex strings.
 */
public class ChangePassword {

    @JsonProperty(value = "oldPassword")
    private String oldPassword;
    @JsonProperty(value = "newPassword")
    private String newPassword;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
