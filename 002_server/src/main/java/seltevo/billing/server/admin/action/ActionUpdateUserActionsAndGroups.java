/*
 * Replaces a user's access actions and group memberships with the comma-separated "actions" and
 * "groups" request parameters. Nothing is changed unless uid is positive and both parameters are
 * present. Each set is deleted and then inserted again, so the lists given become the full new
 * contents, and an empty list clears that set.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.dao.BGSqlHelper;

public class ActionUpdateUserActionsAndGroups extends ActionBase {

    @Override
    public void doAction() throws Exception {
        int uid = getIntParameter("uid", -1);
        String actions = getParameter("actions", null);
        String groups = getParameter("groups", null);

        // A missing uid defaults to -1 and fails this test, so the action does nothing.
        if (uid > 0 && actions != null && groups != null) {
            deleteUserActions(uid);
            insertUserActions(uid, actions);

            deleteUserGroups(uid);
            insertUserGroups(uid, groups);
        }
    }

    private void deleteUserActions(int uid) throws Exception {
        sqlDelete("user_user_access", "user_id=?", uid);
    }

    private void insertUserActions(int uid, String actions) throws Exception {
        // Example: "3, 7,,9" becomes rows (uid, "3"), (uid, "7"), (uid, "9"); entries that are
        // empty after trimming are dropped.
        List<Object[]> params = Arrays.stream(actions.split(","))
                .map(String::trim)
                .filter(actionId -> !actionId.isEmpty())
                .map(actionId -> new Object[] { uid, actionId })
                .collect(Collectors.toList());

        BGSqlHelper.sqlInsertBatch(con, "user_user_access", List.of("user_id", "action_id"), params);
    }

    private void deleteUserGroups(int uid) throws Exception {
        sqlDelete("user_group_member", "user_id=?", uid);
    }

    private void insertUserGroups(int uid, String groups) throws Exception {
        // Without a column list, this insert depends on the table's column order: user id first,
        // group id second.
        String query = "INSERT INTO user_group_member VALUES ( ?, ? )";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            // Bound once; a prepared statement keeps parameter values between executions, so each
            // group insert reuses it.
            ps.setInt(1, uid);
            StringTokenizer st = new StringTokenizer(groups, ",");
            while (st.hasMoreTokens()) {
                // StringTokenizer skips empty tokens between adjacent commas; each remaining token
                // is trimmed before it is bound.
                String groupId = st.nextToken().trim();
                ps.setString(2, groupId);
                ps.executeUpdate();
            }
        }
    }
}
