package seltevo.billing.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Loads data/example.sql, README's example data, into the database of data/data.properties.
 */
public class ExampleData {

    /**
     * Loads the data and returns a new connection to the database.
     */
    public static Connection load() throws Exception {
        Connection con = new Setup("data", "data").getDBConnection();
        for (String sql : Files.readString(Path.of("data", "example.sql")).split(";\\s*\\n")) {
            try (Statement st = con.createStatement()) {
                st.execute(sql);
            }
        }
        return con;
    }

    /**
     * Returns the rows of the query, their columns joined with spaces.
     */
    public static List<String> rows(Connection con, String query) throws Exception {
        List<String> rows = new ArrayList<>();
        try (PreparedStatement ps = con.prepareStatement(query);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(String.join(" ", row));
            }
        }
        return rows;
    }
}
