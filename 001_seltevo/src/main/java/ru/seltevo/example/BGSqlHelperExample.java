/*
 * Runs each BGSqlHelper write once, in order, on one plain connection, so each step sees the rows
 * left by the steps before it. The steps are an insert that returns the new id, a batch insert, an
 * update keyed on that id, a batch update keyed on names, and a delete. The rows are then read
 * back by hand into Item objects and handed to Id.newMap, which groups them by id.
 */
package ru.seltevo.example;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.dao.BGSqlHelper;
import ru.seltevo.bgbilling.common.dao.BGSqlInsertData;
import ru.seltevo.bgbilling.common.dao.BGSqlUpdateBatchData;
import ru.seltevo.bgbilling.common.dao.BGSqlUpdateData;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.model.Id;

/**
 * Example of the library on the database of data/data.properties: inserts, updates and deletes
 * rows of a temporary table with BGSqlHelper, then prints what the table holds, keyed by id.
 */
public class BGSqlHelperExample {

    /**
     * A row of the example's table.
     */
    private static class Item extends Id {
        private final String name;
        private final int amount;

        /**
         * The id goes to the Id superclass, whose toString is extended below and whose id is the
         * key Id.newMap uses.
         */
        Item(int id, String name, int amount) {
            super(id);
            this.name = name;
            this.amount = amount;
        }

        @Override
        public String toString() {
            return super.toString() + ", name=" + name + ", amount=" + amount;
        }
    }

    /**
     * Runs the example.
     */
    public static void main(String[] args) throws SQLException {
        try (Connection con = new Setup("data", "data").getDBConnection()) {
            // A TEMPORARY table belongs to this connection alone and is dropped when the
            // connection closes, so every statement below must run on the same con.
            try (PreparedStatement ps = con.prepareStatement("CREATE TEMPORARY TABLE example_item ("
                    + " id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50) NOT NULL, amount INT NOT NULL )")) {
                ps.executeUpdate();
            }

            int firstId = BGSqlHelper.sqlInsertGetId(con, new BGSqlInsertData()
                    .setTableName("example_item")
                    .addField("name", "first")
                    .addField("amount", 10));
            System.out.println("sqlInsertGetId: row id=" + firstId);
            // The values in each Object[] follow the order of the field list: name, then amount.
            BGSqlHelper.sqlInsertBatch(con, "example_item", List.of("name", "amount"),
                    List.of(new Object[] { "second", 20 }, new Object[] { "third", 30 }));
            System.out.println("sqlInsertBatch: rows second and third");

            int updated = BGSqlHelper.sqlUpdate(con, new BGSqlUpdateData()
                    .setTableName("example_item")
                    .addField("amount", 15)
                    .setFilter("id=?")
                    .setFilterParams(firstId));
            System.out.println("sqlUpdate: " + updated + " row, amount 15 for id=" + firstId);
            // Each params row gives its SET value first and its filter value after it, so {25,
            // "second"} sets amount 25 where name is second.
            BGSqlHelper.sqlUpdateBatch(con, new BGSqlUpdateBatchData()
                    .setTableName("example_item")
                    .setFields(List.of("amount"))
                    .setFilter("name=?")
                    .setListParams(List.of(new Object[] { 25, "second" }, new Object[] { 35, "third" })));
            System.out.println("sqlUpdateBatch: amount 25 for second, 35 for third");

            // Deletes third after its amount became 35, so the printout holds two rows: first with
            // amount 15 and second with amount 25.
            int deleted = BGSqlHelper.sqlDelete(con, "example_item", "name=?", "third");
            System.out.println("sqlDelete: " + deleted + " row, third");

            List<Item> items = new ArrayList<>();
            try (PreparedStatement ps = con.prepareStatement("SELECT id, name, amount FROM example_item");
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    items.add(new Item(rs.getInt(1), rs.getString(2), rs.getInt(3)));
                }
            }
            // When two items share an id, the later one wins, as IdTest checks; here the ids come
            // from the primary key, so no two are equal.
            Map<Integer, Item> byId = Id.newMap(items);
            System.out.println("example_item by id:");
            byId.forEach((id, item) -> System.out.println("  " + id + " -> " + item));
        }
    }
}
