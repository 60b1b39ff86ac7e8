/*
 * Small working replacement for the deep-link routing of the Hoko SDK (com.hokolinks), a library
 * not served by any registry here. Written from how the app calls it.
 */
package com.hokolinks.deeplinking;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.hokolinks.deeplinking.annotations.DeeplinkFragmentActivity;
import com.hokolinks.deeplinking.annotations.DeeplinkRoute;
import com.hokolinks.deeplinking.annotations.DeeplinkRouteParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the link an activity was started with in the fragment whose route fits it, and hands the
 * route parameters to that fragment through its arguments.
 */
public class Deeplinking {
    // Key of the Bundle, inside the fragment's arguments, that holds the route parameters.
    private static final String ROUTE_PARAMETERS = "com.hokolinks.deeplinking.ROUTE_PARAMETERS";

    /**
     * Matches the data URI of the activity's intent against the routes of the fragments its
     * {@link DeeplinkFragmentActivity} names (the first that fits wins) and shows that fragment in
     * the named container. Returns false, doing nothing, when the intent carries no link or no
     * route fits it.
     */
    public boolean inject(FragmentActivity activity) {
        Uri link = activity.getIntent().getData();
        DeeplinkFragmentActivity linkedActivity = activity.getClass().getAnnotation(DeeplinkFragmentActivity.class);
        if (link == null || linkedActivity == null) {
            return false;
        }
        for (Class<?> fragmentClass : linkedActivity.fragments()) {
            DeeplinkRoute route = fragmentClass.getAnnotation(DeeplinkRoute.class);
            Bundle parameters = route != null ? match(route.value(), link) : null;
            if (parameters != null) {
                Bundle arguments = new Bundle();
                arguments.putBundle(ROUTE_PARAMETERS, parameters);
                Fragment fragment = Fragment.instantiate(activity, fragmentClass.getName(), arguments);
                // The link may arrive through onNewIntent after the state was saved; the fragment
                // is made again from the link then, so nothing is lost.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(linkedActivity.id(), fragment)
                        .commitAllowingStateLoss();
                return true;
            }
        }
        return false;
    }

    /**
     * For a fragment shown from a link: sets its {@link DeeplinkRouteParameter} fields from the
     * route parameters and returns true. Returns false for a fragment opened any other way.
     */
    public boolean inject(Fragment fragment) {
        Bundle arguments = fragment.getArguments();
        Bundle parameters = arguments != null ? arguments.getBundle(ROUTE_PARAMETERS) : null;
        if (parameters == null) {
            return false;
        }
        for (Field field : fragment.getClass().getDeclaredFields()) {
            DeeplinkRouteParameter parameter = field.getAnnotation(DeeplinkRouteParameter.class);
            String value = parameter != null ? parameters.getString(parameter.value()) : null;
            if (value != null) {
                setField(fragment, field, value);
            }
        }
        return true;
    }

    /**
     * The route's parameters when the last path segments of the link fit it, else null. E.g.
     * "goods/:goods_id" fits https://host/h/goods/15 with goods_id = "15".
     */
    private static Bundle match(String route, Uri link) {
        List<String> routeSegments = new ArrayList<>();
        for (String segment : route.split("/")) {
            if (!segment.isEmpty()) {
                routeSegments.add(segment);
            }
        }
        List<String> linkSegments = link.getPathSegments();
        if (routeSegments.isEmpty() || routeSegments.size() > linkSegments.size()) {
            return null;
        }
        int offset = linkSegments.size() - routeSegments.size();
        Bundle parameters = new Bundle();
        for (int i = 0; i < routeSegments.size(); i++) {
            String routeSegment = routeSegments.get(i);
            String linkSegment = linkSegments.get(offset + i);
            if (routeSegment.startsWith(":")) {
                parameters.putString(routeSegment.substring(1), linkSegment);
            } else if (!routeSegment.equals(linkSegment)) {
                return null;
            }
        }
        return parameters;
    }

    /**
     * Converts the value to the field's type (long, int or String). A value that is not a number
     * leaves a number field as it is.
     */
    private static void setField(Object target, Field field, String value) {
        Class<?> type = field.getType();
        try {
            field.setAccessible(true);
            if (type == long.class || type == Long.class) {
                field.set(target, Long.valueOf(value));
            } else if (type == int.class || type == Integer.class) {
                field.set(target, Integer.valueOf(value));
            } else if (type == String.class) {
                field.set(target, value);
            }
        } catch (NumberFormatException | IllegalAccessException e) {
            // left as it is
        }
    }
}
