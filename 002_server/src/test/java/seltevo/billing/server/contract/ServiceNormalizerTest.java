/*
 * Checks that ServiceNormalizer, which does its work in its constructor, fills contract_module and
 * npay_service_object_1 from the example data.
 */
package seltevo.billing.server.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;

import seltevo.billing.server.ExampleData;

class ServiceNormalizerTest {

    @Test
    void fillsContractModuleAndNpayTable() throws Exception {
        try (Connection con = ExampleData.load()) {
            // Running it twice must give the same rows as running it once, so a second run adds no
            // duplicates.
            new ServiceNormalizer(con);
            new ServiceNormalizer(con);

            assertEquals(List.of("1 1", "1 2", "2 1", "2 2"),
                    ExampleData.rows(con, "SELECT cid, mid FROM contract_module ORDER BY cid, mid"));
            // The rows are ordered by csid, and the date2 of null marks a service with no end
            // date.
            assertEquals(List.of(
                    "1 1 2026-01-01 null 1 5 50 pay A for 1",
                    "2 2 2026-02-01 2026-12-31 1 6 60 pay B for 2",
                    "2 1 2026-03-01 null 1 7 70 pay A for 2"),
                    ExampleData.rows(con, "SELECT cid, sid, date1, date2, col, emid, eid, comment"
                            + " FROM npay_service_object_1 ORDER BY csid"));
        }
    }
}
