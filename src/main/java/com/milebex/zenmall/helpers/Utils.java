package com.milebex.zenmall.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.milebex.zenmall.models.Attachment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Date;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class Utils {

    /**
     * The access token of the signed-in user, held in memory for the requests. BaseActivity
     * restores it from the settings; null when signed out.
     */
    private static volatile String sAccessToken;

    public static String getAccessToken() {
        return sAccessToken;
    }

    public static void setAccessToken(String accessToken) {
        sAccessToken = accessToken;
    }

    /**
     * JSON content type, Accept JSON and "Authorization: Bearer" with the token held now.
     */
    public static HttpHeaders getHeadersWithBearer() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        headers.set("Authorization", "Bearer " + sAccessToken);
        return headers;
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits, the form passwords are sent in.
     */
    public static String getMD5String(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both are always present on Android.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The price typed in a price field: 0 (no bound) when the field is empty or holds no number,
     * and the largest int for a number too large for one, e.g. "99999999999".
     */
    public static int parsePrice(CharSequence text) {
        try {
            return TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text.toString());
        } catch (NumberFormatException e) {
            return TextUtils.isDigitsOnly(text) ? Integer.MAX_VALUE : 0;
        }
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Server images carry their size as a prefix of the file name (s_, m_, l_; see
     * Attachment.getImageUrl). Swaps that prefix for the one of imageSize, e.g. ".../s_a.jpg" to
     * ".../l_a.jpg" for LARGE. URLs whose file name has no such prefix (e.g. social network
     * avatars) and null are returned unchanged.
     */
    public static String convertImageUrlTo(String url, Attachment.ImageSize imageSize) {
        if (url == null) {
            return null;
        }
        int nameStart = url.lastIndexOf('/') + 1;
        String name = url.substring(nameStart);
        if (!(name.startsWith("s_") || name.startsWith("m_") || name.startsWith("l_"))) {
            return url;
        }
        String prefix;
        switch (imageSize) {
            case SMALL:
                prefix = "s_";
                break;
            case LARGE:
                prefix = "l_";
                break;
            default:
                prefix = "m_";
                break;
        }
        return url.substring(0, nameStart) + prefix + name.substring(2);
    }

    /**
     * How long ago the date was, short and relative to now (e.g. "5 min. ago", "2 days ago").
     */
    public static CharSequence getTimeElapsed(Date date, Context context) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    /**
     * Drops the image of this url from the loader's memory cache (every size it was decoded in)
     * and from its disk cache, so the next display loads it again.
     */
    public static void removeOldImagesFromCache(String url, ImageLoader imageLoader) {
        MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url, imageLoader.getDiskCache());
    }
}
