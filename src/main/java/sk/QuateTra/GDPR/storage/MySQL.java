/*
 * Keeps one JDBC connection to a MySQL database. open must be called before update, query or
 * close, since connection is null until then. SQL errors are printed rather than thrown, so a
 * failed update goes unnoticed and a failed query returns null.
 */
package sk.QuateTra.GDPR.storage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MySQL {

    private final String url;
    private final String username;
    private final String password;
    private Connection connection;

    public MySQL(String host, int port, String database, String username, String password) {
        this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
        this.username = username;
        this.password = password;
    }

    public void open() {
        try {
            connection = DriverManager.getConnection(url, username, password);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(String sql) {
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The SQL text is run as given, so any values in it must already be part of the string.
     */
    public ResultSet query(String sql) {
        try {
            Statement statement = connection.createStatement();
            // The statement is left open for the caller, and it closes only once the caller closes
            // the returned ResultSet.
            statement.closeOnCompletion();
            return statement.executeQuery(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
