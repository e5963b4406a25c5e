package ru.seltevo.bgbilling.server.util;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The server's settings, read from a properties file, and its database connections. The
 * database is named by the settings db.url, db.user and db.pswd.
 */
public class Setup {

    private final Properties properties = new Properties();
    private HikariDataSource dataSource;

    /**
     * Reads the settings from the file name + ".properties" in the folder dir, relative to the
     * working folder: ("data", "data") reads data/data.properties.
     */
    public Setup(String dir, String name) {
        try (Reader reader = Files.newBufferedReader(Path.of(dir, name + ".properties"))) {
            properties.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Opens a new connection to the database; the caller closes it.
     */
    public Connection getDBConnection() throws SQLException {
        return DriverManager.getConnection(properties.getProperty("db.url"),
                properties.getProperty("db.user"), properties.getProperty("db.pswd"));
    }

    /**
     * Takes a connection from the pool, which is made on the first call. Closing the connection
     * hands it back to the pool.
     */
    public synchronized Connection getDBConnectionFromPool() throws SQLException {
        if (dataSource == null) {
            HikariConfig config = new HikariConfig();
            config.setJdbcUrl(properties.getProperty("db.url"));
            config.setUsername(properties.getProperty("db.user"));
            config.setPassword(properties.getProperty("db.pswd"));
            dataSource = new HikariDataSource(config);
        }
        return dataSource.getConnection();
    }

    /**
     * Returns the setting as a number, or def when the setting is absent.
     */
    public int getInt(String key, int def) {
        String value = properties.getProperty(key);
        return value == null ? def : Integer.parseInt(value.trim());
    }
}
