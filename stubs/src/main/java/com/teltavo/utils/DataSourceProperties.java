/*
 * Stand-in for the maker's class of the same name, which no registry serves: written from its
 * callers in this project, with only the members they use.
 */
package com.teltavo.utils;

/**
 * Where and how to reach the asset database: login, JDBC URL and driver class.
 */
public class DataSourceProperties {

    private final String user;
    private final String password;
    private final String url;
    private final String driverClass;

    public DataSourceProperties(String user, String password, String url, String driverClass) {
        this.user = user;
        this.password = password;
        this.url = url;
        this.driverClass = driverClass;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }

    public String getDriverClass() {
        return driverClass;
    }
}
