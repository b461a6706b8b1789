package com.youdao.mdict.db.base;

/**
 * Builds the SQL of the stores' compiled statements.
 */
public class SqlUtil {
    private static final String[] CONFLICT_VALUES = new String[]{
            "", " OR ROLLBACK", " OR ABORT", " OR FAIL", " OR IGNORE", " OR REPLACE"};

    /**
     * "INSERT [OR ...] INTO table(columns) VALUES (?, ...)" with one placeholder a column;
     * conflictAlgorithm is one of SQLiteDatabase's CONFLICT_ constants (5 replaces the row).
     */
    public static String generateInsertSql(String table, int conflictAlgorithm, String... columns) {
        StringBuilder sql = new StringBuilder("INSERT");
        sql.append(CONFLICT_VALUES[conflictAlgorithm]).append(" INTO ").append(table).append('(');
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(',');
                values.append(',');
            }
            sql.append(columns[i]);
            values.append('?');
        }
        return sql.append(") VALUES (").append(values).append(')').toString();
    }
}
