/*
 * Enforces a per-contract daily cap on web requests using one row per contract in
 * web_request_count, which holds the day of the last counted request and that day's count. Both
 * check methods resolve the limit (the contract's own value, else the configured one), read the
 * row, work out the new count, refuse when it exceeds the limit, and otherwise write the row back.
 * They hold the instance lock across that read, compare and write. The other methods read the
 * limit or today's count, or pass reset and unblock to a DAO. SQL errors are logged and never
 * thrown to the caller.
 */
package seltevo.billing.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Optional;

import ru.seltevo.bgbilling.common.dao.BGSqlHelper;
import ru.seltevo.bgbilling.common.dao.BGSqlInsertData;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractWebRequestLimit;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractWebRequestCountDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractWebRequestLimitDao;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;

/**
 * Класс для учета количества запросов пользователей к web-интерфейсу.
 */
public final class WebRequestCounter extends BGLogger {

    /**
     * Only the insert paths use this constant; the SELECT and UPDATE strings name the table
     * directly.
     */
    private static final String TABLE_NAME = "web_request_count";
    /** Лимит берется из конфигурации. */
    public static final int LIMIT_BY_CONFIG = -1;
    /** Без ограничения количества запросов. */
    public static final int LIMIT_UNLIMIT = 0;

    private Setup setup;
    /**
     * Configured daily limit; the default 0 equals LIMIT_UNLIMIT.
     */
    private int maxRequestCount = 0;

    public WebRequestCounter(Setup setup) {
        this.setup = setup;
        // Read once here, so a later config change takes effect only for a new instance.
        maxRequestCount = setup.getInt("web.max.day.request.count", LIMIT_UNLIMIT);
    }

    /**
     * Проверить, не превышено ли количество запросов?
     */
    public boolean checkRequestCount(int contractId) {
        // Starts true, so an SQLException thrown before the limit comparison lets the request
        // through.
        boolean result = true;
        // The lock spans the whole read, compare and write, so two calls on this instance cannot
        // both read the same count and store the same increment.
        synchronized (this) {
            String querySelectRequestCount = "SELECT date, count FROM web_request_count WHERE cid=?";
            try (Connection con = setup.getDBConnectionFromPool();
                 PreparedStatement getRequestCountPS = con.prepareStatement(querySelectRequestCount)) {
                    ContractWebRequestLimit contractWebRequestLimit = new ContractWebRequestLimitDao(con).getByContractId(contractId);
                    // Example: a contract limit of 5 gives 5; a stored limit of -1, or no limit
                    // row at all (null), gives maxRequestCount.
                    int requestCount = Optional.ofNullable(contractWebRequestLimit).map(webLimit -> webLimit.getLimit()).filter(limit -> limit != LIMIT_BY_CONFIG).orElse(maxRequestCount);
                    // With a limit of 0 nothing is read or written, so no count builds up while
                    // the contract is unlimited.
                    if (requestCount == LIMIT_UNLIMIT) {
                        // no limit, exit
                        return true;
                    }

                    Calendar date = new GregorianCalendar();
                    int count;
                    boolean recordIs;
                    getRequestCountPS.setInt(1, contractId);
                    try (ResultSet rs = getRequestCountPS.executeQuery()){
                        if (rs.next()) {
                            recordIs = true;
                            Calendar lastDate = TimeUtils.convertDateToCalendar(rs.getDate(1));
                            int lastCount = rs.getInt(2);

                            // Example: a row dated today with count 4 and a limit of 5 gives 5,
                            // which passes. The next call gives 6 and is refused. A row dated
                            // yesterday with count 100 restarts at 1.
                            if (TimeUtils.dateEqual(date, lastDate)) {
                                count = lastCount + 1;
                            } else {
                                count = 1;
                            }
                        } else {
                            recordIs = false;
                            count = 1;
                        }
                    }
                    // A refused request returns before any write, so the stored count stays at the
                    // limit and refusals are not counted.
                    if (!(result = count <= requestCount)) {
                        return result;
                    }

                    // The update also overwrites the date, so the row always carries the day its
                    // count belongs to.
                    if(recordIs){
                        String query = "UPDATE web_request_count SET date=?, count=? WHERE cid=?";
                        try (PreparedStatement ps = con.prepareStatement(query);){
                            ps.setDate(1, TimeUtils.convertCalendarToSqlDate(date));
                            ps.setInt(2, count);
                            ps.setInt(3, contractId);
                            ps.executeUpdate();
                        }
                    }
                    else {
                        // First counted request for a contract creates its row with count 1.
                        BGSqlInsertData insertData = new BGSqlInsertData()
                            .setTableName(TABLE_NAME)
                            .addField("date", TimeUtils.convertCalendarToSqlDate(date))
                            .addField("count", count)
                            .addField("cid", contractId);
                        BGSqlHelper.sqlInsert(con, insertData);
                    }
            } catch (SQLException ex) {
                logError(ex);
            }
        }
        // Reached after a successful write (true) or after a logged SQLException.
        return result;
    }

    /**
     * Проверить, не превышено ли количество запросов?
     */
    public synchronized boolean checkRequestCount2(int contractId) {
        // Same steps as checkRequestCount, under the same lock on the instance.
        boolean result = true;
        // Unlike checkRequestCount, the SELECT is prepared only after the unlimited check, so an
        // unlimited contract skips preparing it.
        try (Connection con = setup.getDBConnectionFromPool()){
            ContractWebRequestLimit contractWebRequestLimit = new ContractWebRequestLimitDao(con).getByContractId(contractId);

            int requestCount = Optional.ofNullable(contractWebRequestLimit).map(webLimit -> webLimit.getLimit()).filter(limit -> limit != LIMIT_BY_CONFIG).orElse(maxRequestCount);
            if (requestCount == LIMIT_UNLIMIT) {
                // no limit, exit
                return true;
            }

            Calendar date = new GregorianCalendar();
            int count;
            boolean recordIs;
            String query = "SELECT date, count FROM web_request_count WHERE cid=?";
            try(PreparedStatement ps = con.prepareStatement(query);){
                ps.setInt(1, contractId);
                try(ResultSet rs = ps.executeQuery();){
                    if (rs.next()) {
                        recordIs = true;
                        Calendar lastDate = TimeUtils.convertDateToCalendar(rs.getDate(1));
                        int lastCount = rs.getInt(2);

                        if (TimeUtils.dateEqual(date, lastDate)) {
                            count = lastCount + 1;
                        } else {
                            count = 1;
                        }
                    } else {
                        recordIs = false;
                        count = 1;
                    }
                }
            }

            // Same as in checkRequestCount: refusal leaves the row untouched.
            if (!(result = count <= requestCount)) {
                return result;
            }

            if(recordIs){
                query = "UPDATE web_request_count SET date=?, count=? WHERE cid=?";
                try(PreparedStatement ps = con.prepareStatement(query);){
                    ps.setDate(1, TimeUtils.convertCalendarToSqlDate(date));
                    ps.setInt(2, count);
                    ps.setInt(3, contractId);
                    ps.executeUpdate();
                }
            }
            else {
                BGSqlInsertData insertData = new BGSqlInsertData()
                    .setTableName(TABLE_NAME)
                    .addField("date", TimeUtils.convertCalendarToSqlDate(date))
                    .addField("count", count)
                    .addField("cid", contractId);
                BGSqlHelper.sqlInsert(con, insertData);
            }
        } catch (SQLException ex) {
            logError(ex);
        }
        return result;
    }

    /**
     * Получить установленное для договора значение лимита запросов.
     * @return {@link WebRequestCounter#LIMIT_UNLIMIT} - без лимита,
     *         {@link WebRequestCounter#LIMIT_BY_CONFIG} - установленный в конфиге.
     */
    public int getRequestLimit(int contractId) {
        // Reports only the contract's own setting; the configured value is never substituted here,
        // unlike in the check methods.
        try (Connection con = setup.getDBConnectionFromPool()){
            ContractWebRequestLimit contractWebRequestLimit = new ContractWebRequestLimitDao(con).getByContractId(contractId);
            // Returns LIMIT_BY_CONFIG when the contract has no row, when the lookup fails,
            // and when the stored value is LIMIT_BY_CONFIG.
            return Optional.ofNullable(contractWebRequestLimit).map(webLimit -> webLimit.getLimit()).filter(limit -> limit != LIMIT_BY_CONFIG).orElse(LIMIT_BY_CONFIG);
        } catch (SQLException ex) {
            logError(ex);
            return LIMIT_BY_CONFIG;
        }
    }

    /**
     * Разблокировать контракт.
     * @param contractId номер контракта.
     */
    public void unblock(int contractId) {
        try (Connection con = setup.getDBConnectionFromPool()){
            // Errors from the DAO call are logged and swallowed, so the caller cannot tell whether
            // the contract was unblocked.
            new ContractWebRequestCountDao(con).unblock(contractId);
        } catch (SQLException ex) {
            logError(ex);
        }
    }

   /**
    * Returns today's stored count. A missing row, a row from an earlier day, or an SQL error all
    * give 0.
    */
   public int getRequestCount(int contractId) {
        int count = 0;
        String query = "SELECT date, count FROM web_request_count WHERE cid=?";
        try (Connection con = setup.getDBConnectionFromPool();){
            try(PreparedStatement ps = con.prepareStatement(query)){
                ps.setInt(1, contractId);
                try(ResultSet rs = ps.executeQuery();){
                    if (rs.next()) {
                        Calendar lastDate = TimeUtils.convertDateToCalendar(rs.getDate(1));
                        int lastCount = rs.getInt(2);

                        // A row from another day counts as 0, matching the reset to 1 the check
                        // methods apply on a new day.
                        if (TimeUtils.dateEqual(new GregorianCalendar(), lastDate)) {
                            count = lastCount;
                        }
                    }
                }
            }
        }
        catch (SQLException ex) {
            logError(ex);
        }
        return count;
    }

    /**
     * Получить установленное в конфиге значение лимита запросов.
     * @return положительное значение - количество, {@link WebRequestCounter#LIMIT_UNLIMIT} - без лимита.
     */
    public int getRequestLimit(){
        // Returns the configured value only, with no per-contract override.
        return maxRequestCount;
    }

    /**
     * Обнулить количество запросов по договору.
     * @param contractId идентификатор контракта.
     */
    public void zeroRuestCount(int contractId) {
        try (Connection con = setup.getDBConnectionFromPool()){
            // As with unblock, a failure is only logged.
            new ContractWebRequestCountDao(con).zeroRuestCount(contractId);
        } catch (SQLException ex) {
            logError(ex);
        }
    }
}
