package ru.seltevo.bgbilling.kernel.contract.api.server.dao;

import java.sql.Connection;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.dao.BGSqlHelper;
import ru.seltevo.bgbilling.common.dao.BGSqlUpdateData;

/**
 * Resets the contracts' web request counts in web_request_count.
 */
public class ContractWebRequestCountDao {
    private static final String TABLE_NAME = "web_request_count";

    private final Connection con;

    /**
     * Works on the given connection; the caller closes it.
     */
    public ContractWebRequestCountDao(Connection con) {
        this.con = con;
    }

    /**
     * Removes the contract's count, so that its next request is counted as its first.
     */
    public void unblock(int contractId) throws SQLException {
        BGSqlHelper.sqlDelete(con, TABLE_NAME, "cid=?", contractId);
    }

    /**
     * Sets the contract's stored count to 0.
     */
    public void zeroRuestCount(int contractId) throws SQLException {
        BGSqlHelper.sqlUpdate(con, new BGSqlUpdateData()
                .setTableName(TABLE_NAME)
                .addField("count", 0)
                .setFilter("cid=?")
                .setFilterParams(contractId));
    }
}
