package vn.wellaren.paybillsdk.util;

import java.io.InputStream;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Scanner;

public class StringUtils {

    /**
     * Iterates through the given collection, converting each object to a string representation, separated by the given delimiter.
     *
     * @param delimiter  the delimiter
     * @param collection the collection of objects
     * @param <T>        the type parameter
     * @return a new String consisting of the joined collection
     */
    public static <T> String join(String delimiter, Collection<T> collection) {
        // Null or empty gives "". The first element is always kept, even when blank; later
        // elements are skipped when blank after trim. Example: ("|", "a", " ", "b") gives "a|b",
        // while ("|", "", "b") gives "|b".
        if (collection == null || collection.isEmpty()) {
            return "";
        }
        Iterator<T> iter = collection.iterator();
        StringBuilder joined = new StringBuilder(toString(iter.next()));
        while (iter.hasNext()) {
            T next = iter.next();
            if (notEmpty(next)) {
                joined.append(delimiter);
                joined.append(toString(next));
            }
        }
        return joined.toString();
    }

    /**
     * Iterates through the given object collection, converting each object to a string representation, separated by the given delimiter.
     *
     * @param delimiter the delimiter
     * @param objects   the objects in the collection
     * @param <T>       the type parameter
     * @return a new String consisting of the joined collection
     */
    @SafeVarargs
    public static <T> String join(String delimiter, T... objects) {
        return join(delimiter, Arrays.asList(objects));
    }

    public static boolean notEmpty(Object obj) {
        // null counts as empty, and arrays and collections are judged by their joined text.
        return toString(obj).trim().length() != 0;
    }

    public static String toString(Object obj) {
        return toString(obj, "");
    }

    @SuppressWarnings("unchecked")
    public static String toString(Object obj, String defaultValue) {
        // A null object returns defaultValue.
        String value = defaultValue;
        if (obj != null) {
            if (obj instanceof InputStream || obj instanceof Reader) {
                // The text left in the stream or reader, read to its end
                Scanner scanner = obj instanceof Reader ? new Scanner((Reader) obj) : new Scanner((InputStream) obj);
                value = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            }
            // merge array elements
            else if (obj instanceof Object[]) {
                // Elements are converted through toString as well, so nested arrays and
                // collections are flattened with ", ".
                value = join(", ", (Object[]) obj);
            }
            // merge collections as array
            else if (obj instanceof Collection) {
                value = join(", ", (Collection<Object>) obj);
            }
            // call regular toString method
            else {
                value = obj.toString();
            }
        }
        return value;
    }
}
