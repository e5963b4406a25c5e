package ru.seltevo.bgbilling.kernel.contract.api.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractWebRequestLimit;

/**
 * Reads the contracts' limits of web requests from contract_web_request_limit.
 */
public class ContractWebRequestLimitDao {
    private final Connection con;

    /**
     * Works on the given connection; the caller closes it.
     */
    public ContractWebRequestLimitDao(Connection con) {
        this.con = con;
    }

    /**
     * Returns the contract's limit setting, or null when the contract has none.
     */
    public ContractWebRequestLimit getByContractId(int contractId) throws SQLException {
        String query = "SELECT request_limit FROM contract_web_request_limit WHERE cid=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, contractId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? new ContractWebRequestLimit().setLimit(rs.getInt(1)) : null;
            }
        }
    }
}
