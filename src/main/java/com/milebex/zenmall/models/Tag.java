/*
 * Jackson-mapped tag with a title, an icon and a type, for which TYPE_CATEGORY and TYPE_COLLECTION
 * are defined.
 */
package com.milebex.zenmall.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tag {

    public static final int TYPE_CATEGORY = 0x00;
    public static final int TYPE_COLLECTION = 0x01;

    public int id;
    public String title;
    public String iconUrl;
    public int type;

    public int contextId;
}
