/*
 * Holds four int constants in an annotation kept only in source, so the compiler discards it after
 * checking.
 */
package vn.wellaren.paybillsdk.data.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GroupType {
    int SUCCESS = 0;
    int FAILURE = -1;
    int UNKNOWN = 1;
    int CANCEL = 2;
}
