package seltevo.billing.server.admin.action.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.common.dao.BGSqlHelper;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Base of the admin actions: an action reads its request parameters and works on the connection
 * con. main starts one action.
 */
public abstract class ActionBase {

    /** The database connection that the action works on. */
    protected Connection con;

    private final Map<String, String> parameters = new HashMap<>();

    /**
     * Does the action's work.
     */
    public abstract void doAction() throws Exception;

    /**
     * Returns the request parameter, or def when it is absent.
     */
    public String getParameter(String name, String def) {
        return parameters.getOrDefault(name, def);
    }

    /**
     * Returns the request parameter as a number, or def when it is absent.
     */
    public int getIntParameter(String name, int def) {
        String value = parameters.get(name);
        return value == null ? def : Integer.parseInt(value.trim());
    }

    /**
     * Deletes the table's rows that match the filter, its placeholders filled from params.
     */
    public int sqlDelete(String table, String filter, Object... params) throws SQLException {
        return BGSqlHelper.sqlDelete(con, table, filter, params);
    }

    /**
     * Runs the action of seltevo.billing.server.admin.action named by args[0] on the database of
     * data/data.properties, with the request parameters given as name=value in the other args.
     */
    public static void main(String[] args) throws Exception {
        try (Connection con = new Setup("data", "data").getDBConnection()) {
            run(con, args);
        }
    }

    /**
     * Creates the action named by args[0], hands it the connection and the name=value parameters
     * of the other args, and runs it.
     */
    public static void run(Connection con, String... args) throws Exception {
        ActionBase action = (ActionBase) Class.forName("seltevo.billing.server.admin.action." + args[0])
                .getDeclaredConstructor().newInstance();
        action.con = con;
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            action.parameters.put(pair[0], pair[1]);
        }
        action.doAction();
    }
}
