package seltevo.billing.server.example;

import ru.seltevo.bgbilling.server.util.Setup;
import seltevo.billing.server.WebRequestCounter;

/**
 * Example of WebRequestCounter as the web interface uses it, with the settings of
 * data/data.properties and the contracts of data/example.sql: contract 1 has the configured
 * limit, contract 3 is set to unlimited.
 */
public class WebRequestCounterExample {

    /**
     * Runs the example.
     */
    public static void main(String[] args) {
        WebRequestCounter counter = new WebRequestCounter(new Setup("data", "data"));

        int passed = 0;
        while (passed < 1000 && counter.checkRequestCount(1)) {
            passed++;
        }
        System.out.println("contract 1: " + passed + " requests let through today, the next refused");
        System.out.println("getRequestCount(1)=" + counter.getRequestCount(1)
                + " getRequestLimit(1)=" + counter.getRequestLimit(1)
                + " getRequestLimit()=" + counter.getRequestLimit());

        counter.unblock(1);
        System.out.println("after unblock(1): checkRequestCount(1)=" + counter.checkRequestCount(1)
                + " getRequestCount(1)=" + counter.getRequestCount(1));
        counter.zeroRuestCount(1);
        System.out.println("after zeroRuestCount(1): checkRequestCount2(1)=" + counter.checkRequestCount2(1)
                + " getRequestCount(1)=" + counter.getRequestCount(1));

        int refused = 0;
        for (int i = 0; i < 10; i++) {
            if (!counter.checkRequestCount(3)) {
                refused++;
            }
        }
        System.out.println("contract 3: getRequestLimit(3)=" + counter.getRequestLimit(3)
                + ", 10 requests, " + refused + " refused");
    }
}
