/*
 * Collects one UPDATE for BGSqlHelper.sqlUpdate: the table name, the column names, the WHERE text
 * and one flat positional parameter array. addField appends a column and its value.
 * setFilterParams appends the WHERE values after whatever the array already holds, so every
 * addField call must come before it for the values to match the SET ... WHERE placeholders.
 * setParams and setFields replace their parts whole, with no check that the counts agree.
 */
package ru.seltevo.bgbilling.common.dao;

import java.util.ArrayList;
import java.util.List;

public class BGSqlUpdateData {
    private List<String> fields = new ArrayList<>();
    private String filter;
    private Object[] params = new Object[0];
    private String tableName = null;

    public BGSqlUpdateData addField(String fieldName, Object fieldParam){
        fields.add(fieldName);

        // copy param to array
        Object[] newParams = new Object[params.length + 1];
        System.arraycopy(params, 0, newParams, 0, params.length);
        newParams[params.length] = fieldParam;

        params = newParams;
        return this;
    }

    public BGSqlUpdateData setParams(Object[] params) {
        this.params = params;
        return this;
    }

    public List<String> getFields() {
        return fields;
    }

    public String getFilter() {
        return filter;
    }

    public Object[] getParams() {
        return params;
    }

    public String getTableName() {
        return tableName;
    }

    public BGSqlUpdateData setFields(List<String> fields) {
        this.fields = fields;
        return this;
    }

    public BGSqlUpdateData setFilter(String filter) {
        this.filter = filter;
        return this;
    }

    /**
     * Appends rather than replaces. With params [x, y] and filter params (5) the result is [x, y,
     * 5], and a second call appends again.
     */
    public BGSqlUpdateData setFilterParams(Object... filterParams) {
        // copy param to array
        Object[] newParams = new Object[params.length + filterParams.length];
        System.arraycopy(params, 0, newParams, 0, params.length);
        System.arraycopy(filterParams, 0, newParams, params.length, filterParams.length);

        params = newParams;

        return this;
    }

    public BGSqlUpdateData setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }
}
