/*
 * Checks the state MainActivity reaches at start: its two tabs, the name and IP fields filled from
 * the device, and sockets listening on ports 4444 and 4445. Views are read from the activity held
 * by AppTest, and inUse reads the kernel's TCP tables instead of opening sockets.
 */
package com.nabinbhandari.lam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.nabinbhandari.lam.android.utils.Helper;
import com.nabinbhandari.lam.modules.NetUtils;

import org.junit.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MainActivityTest extends AppTest {


    @Test
    public void startShowsUsersAndSettingsAndListens() throws Exception {
        TabLayout tabs = (TabLayout) app.activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Users", tabs.getTabAt(0).getText().toString());
        assertEquals("Settings", tabs.getTabAt(1).getText().toString());

        String ip = NetUtils.getLocalIpAddress();
        // The expected name is the Bluetooth name when one exists, else the IP; the field is
        // filled asynchronously, so it is polled for up to 5 s.
        String name = Helper.getBluetoothName() != null ? Helper.getBluetoothName() : ip;
        assertTrue(App.waitFor(() -> name.equals(text(R.id.newNameEditText)), 5000));
        assertEquals("IP Address: " + ip, text(R.id.ipTextView));
        assertTrue(ip.matches("\\d+(\\.\\d+){3}"));
        assertTrue(inUse(4444));
        assertTrue(inUse(4445));
    }

    private String text(int id) {
        return ((TextView) app.activity.findViewById(id)).getText().toString();
    }

    /** True while a socket listens on the port (read from /proc, so no probe takes the port). */
    public static boolean inUse(int port) throws IOException {
        // Port 4444 gives ":115C ", in the hex form /proc uses; the trailing space stops 4444 from
        // also matching a longer port field.
        String local = String.format(":%04X ", port);
        for (String table : new String[]{"/proc/net/tcp", "/proc/net/tcp6"}) {
            if (!Files.exists(Paths.get(table))) continue;
            for (String line : Files.readAllLines(Paths.get(table))) {
                String[] columns = line.trim().split("\s+");
                // Column 1 is the local address, and the space appended to it lets the suffix test
                // match only the port. Column 3 is the state, where "0A" means LISTEN; header
                // lines never match.
                if (columns.length > 3 && (columns[1] + " ").endsWith(local) && columns[3].equals("0A"))
                    return true;
            }
        }
        return false;
    }
}
