/*
 * Static helpers for building SQLite query text. One configures a query builder with a table, a
 * projection map and an optional fixed WHERE. The others put together a LEFT OUTER JOIN
 * expression, appending each part only when its text is non-empty.
 */
package com.dalreno.database;

import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import java.util.Map;

public final class SQLiteQueryUtils {

    public static void buildQueryBuilder(SQLiteQueryBuilder qb, String tableName, Map<String, String> columnMap, String inWhere) {
        qb.setTables(tableName);
        qb.setProjectionMap(columnMap);
        if (!TextUtils.isEmpty(inWhere)) {
            qb.appendWhere(inWhere);
        }
    }

    /**
     * Example: buildJoinAsTable("a", "b", "a.x=b.y") gives "a LEFT OUTER JOIN b ON a.x=b.y", and
     * an empty onCondition drops the ON part.
     */
    public static String buildJoinAsTable(String l_table, String r_table, String onCondition) {
        return new StringBuilder(l_table).append(buildJoinClause(r_table, onCondition)).toString();
    }

    public static String buildJoinClause(String tableName, String onCondition) {
        StringBuilder joinClause = new StringBuilder();
        appendClause(joinClause, " LEFT OUTER JOIN ", tableName);
        appendClause(joinClause, " ON ", onCondition);
        return joinClause.toString();
    }

    /**
     * Appends nothing for a null or empty clause, so callers can pass optional parts without
     * checking them first.
     */
    public static void appendClause(StringBuilder s, String name, String clause) {
        if (!TextUtils.isEmpty(clause)) {
            s.append(name);
            s.append(clause);
        }
    }
}
