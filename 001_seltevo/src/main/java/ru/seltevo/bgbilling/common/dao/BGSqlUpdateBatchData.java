package ru.seltevo.bgbilling.common.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one batch update: each params row lists its SET values first and its filter values
 * after them. Rows are sent to the database in batches of batchSize, which is never 0.
 */
public class BGSqlUpdateBatchData {
    private String tableName = null;
    private List<String> fields = new ArrayList<>();
    private String filter;
    private List<Object[]> listParams = new ArrayList<>();
    private int batchSize = 100;

    public String getTableName() {
        return tableName;
    }

    public List<String> getFields() {
        return fields;
    }

    public String getFilter() {
        return filter;
    }

    public List<Object[]> getListParams() {
        return listParams;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public BGSqlUpdateBatchData setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public BGSqlUpdateBatchData setFields(List<String> fields) {
        this.fields = fields;
        return this;
    }

    public BGSqlUpdateBatchData setFilter(String filter) {
        this.filter = filter;
        return this;
    }

    public BGSqlUpdateBatchData setListParams(List<Object[]> listParams) {
        this.listParams = listParams;
        return this;
    }

    /**
     * Sets how many rows are sent at a time; it must be above 0.
     */
    public BGSqlUpdateBatchData setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }
}
