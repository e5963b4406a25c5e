/*
 * Builds and runs parameterized INSERT, UPDATE and DELETE statements over a JDBC connection. The
 * input comes either from the BGSqlInsertData and BGSqlUpdateData holders or from plain table,
 * field and value arguments. Each method joins the table name, the column list and a WHERE text
 * supplied by the caller into SQL, prepares it, then binds values in order through
 * setStatementParam. The batch variants add one row per parameter array and flush in chunks.
 * Statements close through try-with-resources, and no method here commits or closes the
 * connection.
 */
package ru.seltevo.bgbilling.common.dao;

import jakarta.annotation.Nonnull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dao.BGSqlInsertData.BGSqlFieldValue;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

public class BGSqlHelper {

    /**
     * Runs one UPDATE for many rows. Each Object[] supplies the SET values and then the filter
     * values, bound to placeholders 1..n. Nothing is sent when the list is empty.
     */
    public static void sqlUpdateBatch(@Nonnull Connection con, @Nonnull BGSqlUpdateBatchData sqlUpdateBatchData) throws SQLException {
        Objects.requireNonNull(sqlUpdateBatchData, "sqlUpdateBatchData must be not null");

        if (Utils.notEmptyCollection(sqlUpdateBatchData.getListParams())) {
            // Each field becomes "name=?", so fields a and b with filter "id=?" give UPDATE t SET
            // a=?, b=? WHERE id=?. The filter's own ? markers take the parameters that follow the
            // SET values.
            String query = "UPDATE " + sqlUpdateBatchData.getTableName() + " SET "
                    + sqlUpdateBatchData.getFields().stream().map(a -> a + "=?").collect(Collectors.joining(", "))
                    + " WHERE " + sqlUpdateBatchData.getFilter();

            try (PreparedStatement ps = con.prepareStatement(query)) {
                int count = 0;

                for (Object[] params : sqlUpdateBatchData.getListParams()) {
                    for (int i = 0; i < params.length; i++) {
                        setStatementParam(ps, i + 1, params[i]);
                    }
                    ps.addBatch();
                    count++;

                    // Flushes every getBatchSize rows. With a size of 100 and 250 rows, batches
                    // are sent at 100 and at 200.
                    if (count % sqlUpdateBatchData.getBatchSize() == 0)
                        ps.executeBatch();
                }

                // Sends the rows left after the last full chunk, which is 50 in the example above.
                ps.executeBatch();
            }
        }
    }

    /**
     * Returns the affected row count. Unlike the batch form it runs without an emptiness check, so
     * the holder needs at least one field to give a SET clause.
     */
    public static int sqlUpdate(@Nonnull Connection con, @Nonnull BGSqlUpdateData sqlUpdateData) throws SQLException {
        Objects.requireNonNull(sqlUpdateData, "sqlUpdateData must be not null");

        String query = "UPDATE " + sqlUpdateData.getTableName() + " SET "
                + sqlUpdateData.getFields().stream().map(a -> a + "=?").collect(Collectors.joining(", "))
                + " WHERE " + sqlUpdateData.getFilter();

        try (PreparedStatement ps = con.prepareStatement(query)) {

            // Binding is positional, so the array must hold the field values in field order and
            // then the filter values, as BGSqlUpdateData builds it.
            Object[] params = sqlUpdateData.getParams();
            for (int i = 0; i < params.length; i++) {
                setStatementParam(ps, i + 1, params[i]);
            }

            return ps.executeUpdate();
        }
    }


    /**
     * Returns the row count from executeUpdate, or 0 without touching the database when there are
     * no pairs.
     */
    public static int sqlInsert(@Nonnull Connection con, @Nonnull BGSqlInsertData sqlInsertData) throws SQLException {
        Objects.requireNonNull(sqlInsertData, "sqlInsertData must be not null");

        List<BGSqlFieldValue> data = sqlInsertData.getInsertData();
        if (Utils.notEmptyCollection(data)) {
            // Parallel lists keep column i aligned with value i and placeholder i+1.
            List<String> fields = new ArrayList<>();
            List<Object> params = new ArrayList<>();
            for (BGSqlFieldValue field : data) {
                fields.add(field.fieldName());
                params.add(field.fieldValue());
            }

            // For fields a, b and c this gives INSERT INTO t ( a, b, c ) VALUES ( ?, ?, ? ).
            String query = "INSERT INTO " + sqlInsertData.getTableName() + " ( "
                    + fields.stream().collect(Collectors.joining(", "))
                    + " ) VALUES ( " + getPlaceholders(fields.size()) + " )";

            try (PreparedStatement ps = con.prepareStatement(query)) {
                for (int i = 0; i < params.size(); i++) {
                    setStatementParam(ps, i + 1, params.get(i));
                }

                return ps.executeUpdate();
            }
        }

        return 0;
    }

    /**
     * Insert data into table
     *
     * @param con            DB connection
     * @param sqlInsertData  insert data
     * @return id inserted row
     */
    public static int sqlInsertGetId(@Nonnull Connection con, @Nonnull BGSqlInsertData sqlInsertData) throws SQLException {
        Objects.requireNonNull(sqlInsertData, "sqlInsertData must be not null");

        List<BGSqlFieldValue> data = sqlInsertData.getInsertData();
        if (Utils.notEmptyCollection(data)) {
            List<String> fields = new ArrayList<>();
            List<Object> params = new ArrayList<>();
            for (BGSqlFieldValue field : data) {
                fields.add(field.fieldName());
                params.add(field.fieldValue());
            }

            String query = "INSERT INTO " + sqlInsertData.getTableName() + " ( "
                    + fields.stream().collect(Collectors.joining(", "))
                    + " ) VALUES ( " + getPlaceholders(fields.size()) + " )";

            // Requests generated keys so that ServerUtils.lastInsertId can read the new row's key
            // from this statement after executeUpdate.
            try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
                for (int i = 0; i < params.size(); i++) {
                    setStatementParam(ps, i + 1, params.get(i));
                }

                ps.executeUpdate();

                return ServerUtils.lastInsertId(ps);
            }
        }

        // 0 means nothing was inserted, because the holder had no pairs.
        return 0;
    }


    /**
     * Insert data into table
     *
     * @param con       DB connection
     * @param tableName table name
     * @param fields    fields list
     * @param params    fields data
     * @throws SQLException
     */
    public static void sqlInsert(Connection con, String tableName, List<String> fields, Object... params) throws SQLException {
        // Params bind to the fields by position. An empty field list does nothing, and the row
        // count is discarded.
        if (Utils.notEmptyCollection(fields)) {
            String query = "INSERT INTO " + tableName + " ( "
                    + fields.stream().collect(Collectors.joining(", "))
                    + " ) VALUES ( " + getPlaceholders(fields.size()) + " )";

            try (PreparedStatement ps = con.prepareStatement(query)) {
                for (int i = 0; i < params.length; i++) {
                    setStatementParam(ps, i + 1, params[i]);
                }

                ps.executeUpdate();
            }
        }
    }

    /**
     * Batch data insert into table
     *
     * @param con        DB connection
     * @param tableName  table name
     * @param fields     fields list
     * @param listParams fields data
     * @throws SQLException
     */
    public static void sqlInsertBatch(Connection con, String tableName, List<String> fields, List<Object[]> listParams) throws SQLException {
        if (Utils.notEmptyCollection(fields) && Utils.notEmptyCollection(listParams)) {
            String query = "INSERT INTO " + tableName + " ( "
                    + fields.stream().collect(Collectors.joining(", "))
                    + " ) VALUES ( " + getPlaceholders(fields.size()) + " )";

            try (PreparedStatement ps = con.prepareStatement(query)) {
                int count = 0;

                for (Object[] params : listParams) {
                    for (int i = 0; i < params.length; i++) {
                        setStatementParam(ps, i + 1, params[i]);
                    }
                    ps.addBatch();
                    count++;

                    // Flushes every 200 rows, a fixed size. The call after the loop sends the
                    // remainder.
                    if (count % 200 == 0)
                        ps.executeBatch();
                }

                ps.executeBatch();
            }
        }
    }


    /**
     * Delete data from table
     *
     * @param con       DB connection
     * @param tableName table name
     * @param filter    delete filter condition
     * @param params    filter params
     * @throws SQLException
     */
    public static int sqlDelete(Connection con, String tableName, String filter, Object... params) throws SQLException {
        // Runs even with no params. The filter's ? markers take params in order, and the deleted
        // row count is returned.
        String query = "DELETE FROM " + tableName + " WHERE " + filter;

        try (PreparedStatement ps = con.prepareStatement(query)) {
            for (int i = 0; i < params.length; i++) {
                setStatementParam(ps, i + 1, params[i]);
            }

            return ps.executeUpdate();
        }
    }

    /**
     * Batch data deletion from table
     *
     * @param con        DB connection
     * @param tableName  table name
     * @param filter     delete filter condition
     * @param listParams filter's params list
     * @throws SQLException
     */
    public static void sqlDeleteBatch(Connection con, String tableName, String filter, List<Object[]> listParams) throws SQLException {
        if (Utils.notEmptyCollection(listParams)) {
            String query = "DELETE FROM " + tableName + " WHERE " + filter;

            try (PreparedStatement ps = con.prepareStatement(query)) {
                int count = 0;

                for (Object[] params : listParams) {
                    for (int i = 0; i < params.length; i++) {
                        setStatementParam(ps, i + 1, params[i]);
                    }
                    ps.addBatch();
                    count++;

                    // With 1200 parameter sets, the rows go as 500 and 500, and the final
                    // executeBatch sends the last 200.
                    if (count % 500 == 0)
                        ps.executeBatch();
                }

                ps.executeBatch();
            }
        }
    }

    /**
     * Every helper binds through this method at the 1-based position idx. A Calendar is logged
     * together with a new BGException for its stack trace, then replaced by its Date from getTime.
     * Any other value, null included, goes to setObject unchanged.
     */
    public static void setStatementParam(PreparedStatement ps, int idx, Object param) throws SQLException {
        // Проверка значения на то, что оно не Calendar.
        // Лог должен помочь выявить такие случаи
        if (param instanceof Calendar) {
            BGLogger.error("param #" + idx + " has type Calendar", new BGException());
            param = ((Calendar) param).getTime();
        }

        ps.setObject(idx, param);
    }

    /**
     * Size 3 gives "?, ?, ?". Any size of 1 or less, 0 included, gives a single "?".
     */
    public static String getPlaceholders(int size) {
        return size > 1 ? "?, ".repeat(size - 1) + "?" : "?";
    }
}
