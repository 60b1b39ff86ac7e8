/*
 * ORMLite DAO for SocialAccount rows keyed by Integer ids. It is package-private, so only code in
 * the orm package can construct it.
 */
package com.milebex.zenmall.orm;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.milebex.zenmall.models.SocialAccount;

import java.sql.SQLException;

class SocialDAO extends BaseDaoImpl<SocialAccount, Integer> {

    SocialDAO(ConnectionSource cs, Class<SocialAccount> objClass) throws SQLException {
        super(cs, objClass);
    }

}
