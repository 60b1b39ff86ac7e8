/*
 * Holds a shop's profile read from JSON; getCompanyAvatar can turn the stored avatar URL into its
 * large variant.
 */
package com.milebex.zenmall.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Company {

    public int id;
    public String coverUrl;
    public String urlCard; // avatar
    public String name;
    public String description;
    public String deliveryPageUrl;
    public String returnPageUrl;
    public String[] lastProductsUrls;
    public boolean isFollowing;

    /**
     * When large is true, every "/s_" becomes "/l_"; only if there is no "/s_" is every "/m_"
     * replaced instead. For example, "x/s_a.png" gives "x/l_a.png". A null URL, or one with
     * neither segment, is returned unchanged.
     */
    public String getCompanyAvatar(boolean large) {
        String cardUrl = urlCard;
        if (cardUrl != null && large) {
            if (urlCard.contains("/s_")) {
                cardUrl = urlCard.replace("/s_", "/l_");
            } else if (urlCard.contains("/m_")) {
                cardUrl = urlCard.replace("/m_", "/l_");
            }
        }
        return cardUrl;
    }
}
