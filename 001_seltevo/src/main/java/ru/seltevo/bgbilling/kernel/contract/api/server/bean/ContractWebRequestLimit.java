package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

/**
 * A contract's own limit of web requests per day: 0 for no limit, -1 for the configured limit,
 * otherwise the number of requests.
 */
public class ContractWebRequestLimit {
    private int limit;

    /**
     * Returns the limit setting.
     */
    public int getLimit() {
        return limit;
    }

    public ContractWebRequestLimit setLimit(int limit) {
        this.limit = limit;
        return this;
    }
}
