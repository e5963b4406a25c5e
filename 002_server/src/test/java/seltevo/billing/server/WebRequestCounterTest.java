/*
 * Tests WebRequestCounter against the example data, which ExampleData.load reloads at the start of
 * each test. All tests share one counter that reads its settings from data/data.properties, and
 * LIMIT is read from it once. The helper passed counts how many requests pass through either
 * checkRequestCount or checkRequestCount2.
 */
package seltevo.billing.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.dao.BGSqlHelper;
import ru.seltevo.bgbilling.server.util.Setup;

class WebRequestCounterTest {

    private static final WebRequestCounter COUNTER = new WebRequestCounter(new Setup("data", "data"));

    /** The configured limit, web.max.day.request.count of data/data.properties. */
    private static final int LIMIT = COUNTER.getRequestLimit();

    /**
     * Returns how many of the contract's requests pass before one is refused, at most 100.
     */
    private static int passed(int contractId, boolean locked) {
        int passed = 0;
        // The cap of 100 stops the loop for an unlimited contract; locked true picks
        // checkRequestCount, false picks checkRequestCount2.
        while (passed < 100 && (locked ? COUNTER.checkRequestCount(contractId) : COUNTER.checkRequestCount2(contractId))) {
            passed++;
        }
        return passed;
    }

    @Test
    void refusesPastTheLimitAndRestartsOnANewDay() throws Exception {
        try (Connection con = ExampleData.load()) {
            assertTrue(LIMIT > 0);
            assertEquals(LIMIT, passed(1, true));
            // After LIMIT requests pass and the next one is refused, the stored count equals
            // LIMIT, so the refused request was not counted.
            assertEquals(LIMIT, COUNTER.getRequestCount(1));

            // Moving the stored date to yesterday, with a count of 37, makes the count read as 0
            // today; the next check then starts a new count at 1.
            try (PreparedStatement ps = con.prepareStatement(
                    "UPDATE web_request_count SET date=CURDATE() - INTERVAL 1 DAY, count=37 WHERE cid=1")) {
                ps.executeUpdate();
            }
            assertEquals(0, COUNTER.getRequestCount(1));
            assertTrue(COUNTER.checkRequestCount2(1));
            assertEquals(1, COUNTER.getRequestCount(1));
        }
    }

    @Test
    void contractSettingOverridesTheConfiguredLimit() throws Exception {
        try (Connection con = ExampleData.load()) {
            // Contract 4 is set to take the configured limit, and contract 5 gets its own limit of
            // LIMIT + 2.
            BGSqlHelper.sqlInsertBatch(con, "contract_web_request_limit", List.of("cid", "request_limit"),
                    List.of(new Object[] { 4, WebRequestCounter.LIMIT_BY_CONFIG }, new Object[] { 5, LIMIT + 2 }));

            assertEquals(WebRequestCounter.LIMIT_UNLIMIT, COUNTER.getRequestLimit(3));
            // Contract 3 is unlimited in the example data, so all 100 tries pass.
            assertEquals(100, passed(3, false));
            assertEquals(WebRequestCounter.LIMIT_BY_CONFIG, COUNTER.getRequestLimit(4));
            assertEquals(LIMIT, passed(4, false));
            assertEquals(LIMIT + 2, COUNTER.getRequestLimit(5));
            assertEquals(LIMIT + 2, passed(5, true));
        }
    }

    @Test
    void unblockAndZeroLetRequestsThroughAgain() throws Exception {
        try (Connection con = ExampleData.load()) {
            passed(1, true);
            COUNTER.unblock(1);
            // After unblock, a contract that had been refused gets a full LIMIT of requests again.
            assertEquals(LIMIT, passed(1, true));

            COUNTER.zeroRuestCount(1);
            // zeroRuestCount leaves a count of 0, so checkRequestCount2 also lets LIMIT requests
            // through.
            assertEquals(0, COUNTER.getRequestCount(1));
            assertEquals(LIMIT, passed(1, false));
        }
    }
}
