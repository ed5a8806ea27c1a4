/*
 * Pool data source whose URL, user name and password setters decode their argument before the pool
 * stores it, so configuration can hold encoded values.
 */
package net.quatenex.keel.dao;

import net.quatenex.keel.util.SecurityUtils;
import net.quatenex.keel.util.URLUtils;

import org.apache.commons.dbcp.BasicDataSource;

public class SpecialDataSource extends BasicDataSource {

    public SpecialDataSource() {
        super();
    }

    public void setUrl(String url) {
        // The URL is decoded using the 8859_1 charset name.
        String sCurrSetting = URLUtils.decode(url,"8859_1");
        super.setUrl(sCurrSetting);
    }

    public void setUsername(String username) {
        // Both credentials go through the same SecurityUtils.decodeBySelf call before the
        // superclass stores them.
        username = SecurityUtils.decodeBySelf(username);
        super.setUsername(username);
    }

    public void setPassword(String password) {
        password = SecurityUtils.decodeBySelf(password);
        super.setPassword(password);
    }

}
