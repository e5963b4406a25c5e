package ru.seltevo.common;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Checks and conversions of collections and strings.
 */
public class Utils {

    /**
     * Returns true when the collection is not null and holds at least one element.
     */
    public static boolean notEmptyCollection(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * Returns true when the string is not null and holds more than white space.
     */
    public static boolean notBlankString(String value) {
        return value != null && !value.isBlank();
    }

    /**
     * Joins the elements with commas and no spaces, e.g. "1,2,3", as an IN (...) list takes them.
     */
    public static String toString(Collection<?> collection) {
        return collection.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
