/*
 * Holds the landing payload read from JSON as arrays of banners, shops and services, each null
 * when absent.
 */
package com.milebex.zenmall.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LandingModel {

    public Banner[] banners;
    public Company[] shops;
    public Tag[] services;
}
