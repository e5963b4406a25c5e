/*
 * Runs ActionUpdateUserActionsAndGroups through ActionBase.run, the same way main does with its
 * command-line args, then checks user_user_access and user_group_member. In the example data, user
 * 7 starts with actions 4 and 5 and group 12, and user 8 starts with action 1 and group 10. Every
 * check expects user 8's rows to stay unchanged.
 */
package seltevo.billing.server.admin.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;

import seltevo.billing.server.ExampleData;
import seltevo.billing.server.admin.action.base.ActionBase;

class ActionUpdateUserActionsAndGroupsTest {

    private static final String ACCESS = "SELECT user_id, action_id FROM user_user_access ORDER BY user_id, action_id";
    private static final String GROUPS = "SELECT user_id, group_id FROM user_group_member ORDER BY user_id, group_id";

    @Test
    void replacesRightsAndGroupsOfTheUserOnly() throws Exception {
        try (Connection con = ExampleData.load()) {
            // Spaces between ids, as in "1, 2,3", are accepted, and user 7's old actions 4 and 5
            // and group 12 are replaced.
            ActionBase.run(con, "ActionUpdateUserActionsAndGroups", "uid=7", "actions=1, 2,3", "groups=10,11");

            assertEquals(List.of("7 1", "7 2", "7 3", "8 1"), ExampleData.rows(con, ACCESS));
            assertEquals(List.of("7 10", "7 11", "8 10"), ExampleData.rows(con, GROUPS));
        }
    }

    @Test
    void skipsEmptyActionIds() throws Exception {
        try (Connection con = ExampleData.load()) {
            ActionBase.run(con, "ActionUpdateUserActionsAndGroups", "uid=7", "actions=1,,2", "groups=10");
            assertEquals(List.of("7 1", "7 2", "8 1"), ExampleData.rows(con, ACCESS));

            // An empty actions list removes all of user 7's rights and still replaces the groups.
            ActionBase.run(con, "ActionUpdateUserActionsAndGroups", "uid=7", "actions=", "groups=10");
            assertEquals(List.of("8 1"), ExampleData.rows(con, ACCESS));
            assertEquals(List.of("7 10", "8 10"), ExampleData.rows(con, GROUPS));
        }
    }

    @Test
    void changesNothingWhenAListIsLeftOutOrUidIsNotPositive() throws Exception {
        try (Connection con = ExampleData.load()) {
            // A uid of 0, a missing groups list and a missing actions list each leave both tables
            // as they were loaded.
            ActionBase.run(con, "ActionUpdateUserActionsAndGroups", "uid=0", "actions=1", "groups=10");
            ActionBase.run(con, "ActionUpdateUserActionsAndGroups", "uid=7", "actions=1");
            ActionBase.run(con, "ActionUpdateUserActionsAndGroups", "uid=7", "groups=10");

            assertEquals(List.of("7 4", "7 5", "8 1"), ExampleData.rows(con, ACCESS));
            assertEquals(List.of("7 12", "8 10"), ExampleData.rows(con, GROUPS));
        }
    }
}
