package com.elviren.lib.android.providers.util;

/**
 * Describes one column of a table in MWNUsersContent: its position, name and SQL type.
 */
public interface ColumnMetadata {

    public int getIndex();

    public String getName();

    public String getType();
}
