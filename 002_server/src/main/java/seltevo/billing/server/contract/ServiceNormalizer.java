/*
 * Migrates contract-service links out of contract_service. The constructor does the whole job on
 * the given connection: it first adds any contract_module rows implied by a contract's services,
 * then copies links for each npay module into that module's npay_service_object_<mid> table. Both
 * steps run in that order and print progress to standard output. main runs the migration with a
 * connection taken from a Setup.
 */
package seltevo.billing.server.contract;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.common.dao.BGSqlHelper;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Набор процедур для миграции данных связок из contract_service.
 */
public class ServiceNormalizer {

    private Connection con;

    /**
     * All work happens during construction; the object keeps nothing useful afterwards beyond the
     * connection.
     */
    public ServiceNormalizer(Connection con) throws SQLException {
        this.con = con;

        fillContractModule();

        fillNpayServiceObject();
    }

    /**
     * Заполнение/достраивание contract_module.
     *
     * @throws SQLException
     */
    private void fillContractModule() throws SQLException {
        System.out.println("Filling contract_module from contract_service..");

        // The LEFT JOIN plus the null test keeps only contract/module pairs absent from
        // contract_module, so pairs already present are not inserted again. DISTINCT merges the
        // cases where one contract has several services of the same module.
        String query = "SELECT DISTINCT contract_service.cid, service.mid FROM contract_service" +
                " INNER JOIN service ON contract_service.sid=service.id" +
                " LEFT JOIN contract_module ON service.mid=contract_module.mid AND contract_service.cid=contract_module.cid" +
                " WHERE contract_module.cid is null ";

        List<Object[]> params = new ArrayList<>();

        try (PreparedStatement ps = con.prepareStatement(query);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                params.add(new Object[] { rs.getInt(1), rs.getInt(2) });
            }
        }

        BGSqlHelper.sqlInsertBatch(con, "contract_module", List.of("cid", "mid"), params);
    }

    /**
     * Трансфер данных из contract_service в npay_service_object_modid
     *
     * @throws SQLException
     */
    private void fillNpayServiceObject() throws SQLException {
        System.out.println("Filling npay_service_object_<mid> from contract_service...");

        Map<Integer, Set<Integer>> npayServices = new HashMap<>();

        int lastMid = 0;
        Set<Integer> lastSet = null;

        // ORDER BY mid places each module's services next to one another, which the grouping loop
        // below depends on.
        String query = "SELECT service.mid, service.id FROM service" +
                " INNER JOIN module ON service.mid=module.id AND module.name='npay'" +
                " ORDER BY mid";

        try (PreparedStatement ps = con.prepareStatement(query);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                int moduleId = rs.getInt(1);
                int sid = rs.getInt(2);

                // A new set is started only when the module id changes. Example: rows (5,10),
                // (5,11), (8,20) build {5: {10, 11}, 8: {20}}.
                if (moduleId != lastMid) {
                    lastSet = new HashSet<>();
                    npayServices.put(moduleId, lastSet);
                    lastMid = moduleId;
                    System.out.println("mid=" + moduleId);
                }

                lastSet.add(sid);
            }
        }

        for (Map.Entry<Integer, Set<Integer>> me : npayServices.entrySet()) {
            int moduleId = me.getKey();
            // The joined service ids feed the IN clause below; a blank result skips this module.
            String services = Utils.toString(me.getValue());
            if (Utils.notBlankString(services)) {
                String tableName = "npay_service_object_" + moduleId;

                // The LEFT JOIN on csid pairs each contract_service row with its object row in
                // this module's table, if one exists.
                String selectQuery = "SELECT cs.cid, cs.sid, cs.date1, cs.date2, cs.comment, nso.sid, nso.col," +
                        " cs.emid, cs.eid," +
                        " nso.id, cs.id" +
                        " FROM contract_service AS cs" +
                        " LEFT JOIN " + tableName + " AS nso ON cs.id=nso.csid" +
                        " WHERE cs.sid IN (" + services + ")";

                String updateQuery = "UPDATE " + tableName + " SET cid=?, sid=?, date1=?, date2=?, emid=?, eid=?, comment=? WHERE id=?";

                List<Object[]> insertParams = new ArrayList<>();
                List<Object[]> updateParams = new ArrayList<>();

                try (PreparedStatement ps = con.prepareStatement(selectQuery);
                     ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        int contractId = rs.getInt(1);
                        int sid = rs.getInt(2);
                        Date date1 = rs.getDate(3);
                        Date date2 = rs.getDate(4);
                        String comment = rs.getString(5);

                        int nsoSid = rs.getInt(6);
                        // Read as an object so that SQL NULL stays null; getInt would turn it into
                        // 0.
                        Integer nsoCol = (Integer) rs.getObject(7);
                        int emid = rs.getInt(8);
                        int eid = rs.getInt(9);
                        int nsoId = rs.getInt(10);
                        int csId = rs.getInt(11);

                        // No matching object row: insert one with col 1 and csid pointing back to
                        // the contract_service row. A matching row with sid 0 (getInt also gives 0
                        // for NULL) is refreshed from contract_service. Rows with any other sid
                        // are left unchanged.
                        if (nsoCol == null) {
                            insertParams.add(new Object[] {
                                    contractId, sid, TimeUtils.convertDateToSqlDate(date1), TimeUtils.convertDateToSqlDate(date2),
                                    1, emid, eid, comment, csId
                            });
                        } else if (nsoSid == 0) {
                            updateParams.add(new Object[] {
                                    contractId, sid, TimeUtils.convertDateToSqlDate(date1), TimeUtils.convertDateToSqlDate(date2),
                                    emid, eid, comment, nsoId
                            });
                        }
                    }
                }

                // The column order here must match the order of values built for insertParams.
                BGSqlHelper.sqlInsertBatch(con, tableName, List.of("cid", "sid",
                        "date1", "date2",
                        "col",
                        "emid", "eid",
                        "comment", "csid"), insertParams);

                try (PreparedStatement psUpdate = con.prepareStatement(updateQuery)) {
                    for (Object[] row : updateParams) {
                        // Values are bound in array order, matching the UPDATE placeholders, with
                        // the object row id bound last to the WHERE clause.
                        for (int i = 0; i < row.length; i++) {
                            psUpdate.setObject(i + 1, row[i]);
                        }
                        psUpdate.executeUpdate();
                    }
                }
            }
        }

    }


    public static void main(String[] args) {
        Setup setup = new Setup("data", "data");
        try {
            // Failures here are only printed; the migration does not retry or undo work already
            // done.
            new ServiceNormalizer(setup.getDBConnection());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
