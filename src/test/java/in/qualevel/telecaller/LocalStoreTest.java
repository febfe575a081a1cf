/*
 * Exercises the local SQLite helper and the endpoint constants. The user row is written, read back
 * field by field, and deleted. The column check is pinned both before and after a column is added.
 * Every public field of APIUrl must start with the base URL given in the telecaller.api system
 * property.
 */
package in.qualevel.telecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import in.qualevel.telecaller.db.DBHelper;
import in.qualevel.telecaller.modal.UserDetailsModel;
import in.qualevel.telecaller.util.APIUrl;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocalStoreTest extends AppTestBase {

    @Test
    public void theUserRowIsStoredReadAndDeleted() {
        DBHelper dbh = new DBHelper(RuntimeEnvironment.getApplication());
        UserDetailsModel user = new UserDetailsModel();
        user.setTelecallerId(1);
        user.setBranchId(2);
        user.setName("Asha Verma");
        user.setToken("t0k3n");
        user.setExpiryDate("2027-01-16");
        dbh.insertUserDetailsModel(user);
        // The open and close between the write and the reads show that getUserDetailsModel still
        // reads the row after closeDB.
        dbh.open();
        dbh.closeDB();

        UserDetailsModel stored = dbh.getUserDetailsModel().get(0);
        assertEquals(1, stored.getTelecallerId());
        assertEquals(2, stored.getBranchId());
        assertEquals("t0k3n", stored.getToken());
        assertEquals("2027-01-16", stored.getExpiryDate());

        dbh.deleteUserDetailsModel();
        assertTrue(dbh.getUserDetailsModel().isEmpty());
    }

    @Test
    public void columnExistsInTableIsTrueWhileTheColumnIsAbsent() {
        DBHelper dbh = new DBHelper(RuntimeEnvironment.getApplication());
        // The helper returns false for a column the table has, such as token, which the row above
        // stored and read back.
        assertFalse(dbh.columnExistsInTable("user_details", "token"));
        assertTrue(dbh.columnExistsInTable("user_details", "device_id"));
        dbh.alterTableAddColumn("user_details", "device_id");
        // Once alterTableAddColumn has added device_id, the same check turns false.
        assertFalse(dbh.columnExistsInTable("user_details", "device_id"));
    }

    @Test
    public void everyEndpointIsTheConfiguredBaseUrlPlusItsSegment() throws Exception {
        for (Field endpoint : APIUrl.class.getFields()) {
            // get(null) needs each public field to be static, and the cast needs it to be a
            // String; the field name is the failure message, so a wrong endpoint is named.
            assertTrue(endpoint.getName(), ((String) endpoint.get(null)).startsWith(System.getProperty("telecaller.api")));
        }
    }
}
