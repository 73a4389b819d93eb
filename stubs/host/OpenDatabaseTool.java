/*
 * Stand-in for the host's part that opens the database tool: the host can't be had here. Run it
 * with -Ddatasources=FILE, the stand-in host's data-source file.
 */
package host;

import com.mathworks.toolbox.database.gui.DataAccess;
import com.mathworks.toolbox.database.gui.DatabaseToolClient;

public class OpenDatabaseTool {

    private OpenDatabaseTool() {
    }

    public static void main(String[] args) {
        DatabaseToolClient.open(new DataAccess());
    }
}
