/*
 * Holds an email and a language code for Jackson under the keys "email" and "langCode", which the
 * JsonProperty annotations on the fields set. The accessor pairs and the two-argument constructor
 * all read and write those same two private fields.
 */
package com.milebex.zenmall.services.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecoveryMessage {
    @JsonProperty(value = "email")
    private String email;
    @JsonProperty(value = "langCode")
    private String langCode;

    public String getmEmail() {
        return email;
    }

    public void setmEmail(String mEmail) {
        this.email = mEmail;
    }

    public String getmLangCode() {
        return langCode;
    }

    public void setmLangCode(String mLangCode) {
        this.langCode = mLangCode;
    }

    /**
     * Both values are stored as given, with no null or format check.
     */
    public RecoveryMessage(String mEmail, String mLangCode) {
        this.email = mEmail;
        this.langCode = mLangCode;
    }
}
