/*
 * ORMLite DAO for User rows keyed by long ids. It also reads and writes each user's SocialAccount
 * rows through the SocialDAO that TCDatabaseHelper supplies.
 */
package com.milebex.zenmall.orm;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.milebex.zenmall.models.SocialAccount;
import com.milebex.zenmall.models.User;

import java.sql.SQLException;
import java.util.List;

public class UserDAO extends BaseDaoImpl<User, Long>{

    private final SocialDAO socialDAO;

    UserDAO(ConnectionSource connectionSource, SocialDAO socialDAO) throws SQLException {
        super(connectionSource, User.class);
        this.socialDAO = socialDAO;
    }

    /**
     * Returns the first user whose email column equals the argument, or null when none matches.
     */
    public User getUserByLogin(String email) throws SQLException {
        QueryBuilder<User, Long> queryBuilder = queryBuilder();
        queryBuilder.where().eq("email", email);
        PreparedQuery<User> preparedQuery = queryBuilder.prepare();
        return queryForFirst(preparedQuery);
    }

    /**
     * Inserts each account unless a row with its id already exists; existing rows are not updated.
     */
    public void saveSocialAccounts(List<SocialAccount> socialAccounts) throws SQLException {
        for(SocialAccount socAccount: socialAccounts){
            socialDAO.createIfNotExists(socAccount);
        }
    }

    /**
     * Returns all accounts whose user_id column equals userId, or an empty list when there are
     * none.
     */
    public List<SocialAccount> getSocialAccounts(long userId) throws SQLException {
        QueryBuilder<SocialAccount, Integer> queryBuilder = socialDAO.queryBuilder();
        queryBuilder.where().eq("user_id", userId);
        PreparedQuery<SocialAccount> preparedQuery = queryBuilder.prepare();
        return socialDAO.query(preparedQuery);
    }

}
