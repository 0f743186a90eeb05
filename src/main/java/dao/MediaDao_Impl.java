/*
 * Returns the shared immutable empty list, so callers must not add converters to it.
 */
package dao;

import java.util.Collections;
import java.util.List;

/**
 * Room's implementation of MediaDao; it needs no type converters.
 */
public final class MediaDao_Impl implements MediaDao {
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
