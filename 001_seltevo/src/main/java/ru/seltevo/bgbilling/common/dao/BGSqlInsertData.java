/*
 * A chainable holder for a table name and an ordered list of column/value pairs that BGSqlHelper
 * turns into one INSERT. The order of the pairs fixes the order of the columns and placeholders.
 */
package ru.seltevo.bgbilling.common.dao;

import java.util.ArrayList;
import java.util.List;

public class BGSqlInsertData {
    private String tableName = null;
    private List<BGSqlFieldValue> insertData = new ArrayList<>();

    public String getTableName() {
        return tableName;
    }

    public List<BGSqlFieldValue> getInsertData() {
        return insertData;
    }

    public BGSqlInsertData setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    /**
     * Replaces the list itself, so later addField calls append to the list passed in, which must
     * accept add.
     */
    public BGSqlInsertData setInsertData(List<BGSqlFieldValue> insertData) {
        this.insertData = insertData;
        return this;
    }

    public BGSqlInsertData addField(String fieldName, Object fieldValue){
        this.insertData.add(new BGSqlFieldValue(fieldName, fieldValue));
        return this;
    }

    public record BGSqlFieldValue(String fieldName, Object fieldValue) {}
}
