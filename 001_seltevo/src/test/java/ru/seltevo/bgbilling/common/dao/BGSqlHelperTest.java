/*
 * Tests BGSqlHelper's inserts, updates and deletes against the database named in
 * data/data.properties. Each test gets a fresh connection with a temporary item table made on it,
 * so auto-increment ids start at 1 and no rows carry over from one test to the next. Closing the
 * connection after the test drops the table. Rows are read back ordered by id as "id name amount
 * day" strings, so a NULL name or day shows as null and a NULL amount shows as 0.
 */
package ru.seltevo.bgbilling.common.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.server.util.Setup;

class BGSqlHelperTest {

    private Connection con;

    @BeforeEach
    void createTable() throws SQLException {
        con = new Setup("data", "data").getDBConnection();
        try (PreparedStatement ps = con.prepareStatement("CREATE TEMPORARY TABLE item ("
                + " id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50), amount INT, day DATE )")) {
            ps.executeUpdate();
        }
    }

    @AfterEach
    void close() throws SQLException {
        con.close();
    }

    private List<String> rows() throws SQLException {
        List<String> rows = new ArrayList<>();
        try (PreparedStatement ps = con.prepareStatement("SELECT id, name, amount, day FROM item ORDER BY id");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                rows.add(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getInt(3) + " " + rs.getDate(4));
            }
        }
        return rows;
    }

    /**
     * Inserts count rows in a single batch call, named n1 to nN, each with an amount equal to its
     * index; with count 2 the rows are "n1 1" and "n2 2".
     */
    private void insertItems(int count) throws SQLException {
        List<Object[]> params = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            params.add(new Object[] { "n" + i, i });
        }
        BGSqlHelper.sqlInsertBatch(con, "item", List.of("name", "amount"), params);
    }

    @Test
    void insertsRowsAndReturnsGeneratedId() throws SQLException {
        // The varargs values follow the field list in order: name a, amount 1.
        BGSqlHelper.sqlInsert(con, "item", List.of("name", "amount"), "a", 1);
        int id = BGSqlHelper.sqlInsertGetId(con, new BGSqlInsertData().setTableName("item")
                .addField("name", "b").addField("amount", 2));
        assertEquals(1, BGSqlHelper.sqlInsert(con, new BGSqlInsertData().setTableName("item")
                .addField("name", "c").addField("amount", 3)));
        insertItems(2);

        // One row was inserted before it, so the generated id is 2.
        assertEquals(2, id);
        assertEquals(List.of("1 a 1 null", "2 b 2 null", "3 c 3 null", "4 n1 1 null", "5 n2 2 null"), rows());
    }

    @Test
    void updatesSetValuesBeforeFilterValues() throws SQLException {
        insertItems(5);

        assertEquals(1, BGSqlHelper.sqlUpdate(con, new BGSqlUpdateData().setTableName("item")
                .addField("name", "x").addField("amount", 10).setFilter("id=?").setFilterParams(2)));
        // Five rows in batches of 2 send 2, 2, then the last 1.
        List<Object[]> params = new ArrayList<>();
        for (int id = 1; id <= 5; id++) {
            // Each row is {SET amount, filter id}, so id 3 gets amount 300.
            params.add(new Object[] { id * 100, id });
        }
        // The name<>'x' part of the filter keeps row 2, renamed to x above, out of the batch, so
        // that row keeps amount 10.
        BGSqlHelper.sqlUpdateBatch(con, new BGSqlUpdateBatchData().setTableName("item")
                .setFields(List.of("amount")).setFilter("id=? AND name<>'x'").setListParams(params).setBatchSize(2));

        assertEquals(List.of("1 n1 100 null", "2 x 10 null", "3 n3 300 null", "4 n4 400 null", "5 n5 500 null"),
                rows());
    }

    @Test
    void deletesSingleAndBatch() throws SQLException {
        insertItems(5);

        // Of the amounts 1 to 5, only 4 and 5 are above 3, so 2 rows are deleted.
        assertEquals(2, BGSqlHelper.sqlDelete(con, "item", "amount>?", 3));
        BGSqlHelper.sqlDeleteBatch(con, "item", "name=?", List.of(new Object[] { "n1" }, new Object[] { "n3" }));

        // The batch delete removes n1 and n3, which leaves only n2.
        assertEquals(List.of("2 n2 2 null"), rows());
    }

    @Test
    void storesCalendarAsDateAndLogsIt() throws SQLException {
        List<LogRecord> records = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler goes on the logger named after BGLogger's class, the one BGLogger.error
        // writes to. Parent handlers are switched off so records are caught without reaching the
        // console, and the finally block restores them so later tests log as usual.
        Logger logger = Logger.getLogger(BGLogger.class.getName());
        logger.addHandler(handler);
        logger.setUseParentHandlers(false);
        try {
            // GregorianCalendar counts months from 0, so month 4 is May, as the expected row below
            // shows.
            BGSqlHelper.sqlInsert(con, "item", List.of("name", "day"), "d", new GregorianCalendar(2026, 4, 17));
        } finally {
            logger.removeHandler(handler);
            logger.setUseParentHandlers(true);
        }

        // amount was not given, so it is NULL, and getInt reads NULL as 0.
        assertEquals(List.of("1 d 0 2026-05-17"), rows());
        assertEquals(1, records.size());
        // The test expects exactly one log record and expects it to mention Calendar, while the
        // value is still stored as a date.
        assertTrue(records.get(0).getMessage().contains("Calendar"));
    }
}
