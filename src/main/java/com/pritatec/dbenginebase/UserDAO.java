/*
 * Reads, inserts, updates and deletes User rows through a new OracleQueryHelper on each call. Each
 * write method opens a connection, turns off auto-commit, runs its SQL through the helper and
 * commits. On any exception it rolls back, prints the stack trace and returns false, and the
 * connection is closed in a finally block.
 */
package com.pritatec.dbenginebase;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class UserDAO {

	
	/**
	 * 根据主键读取Oracle中的数据
	 * @param id
	 * @return
	 */
	public User getUser(long id){
		User user = null;
		OracleQueryHelper oracleQueryHelper = new OracleQueryHelper();
		List<User> lstUser = oracleQueryHelper.query(User.class, oracleQueryHelper.getSql("UserDAO.GetUser"), id);
		oracleQueryHelper.closeConnection(oracleQueryHelper.getConnection());
		
		// No match yields null; when several rows match, only the first is returned.
		if (lstUser.size() > 0){
			user = lstUser.get(0);
		}
		
		return user;
	}
	
	/**
	 * 
	 * @param user
	 * @return
	 * @throws SQLException
	 */
	public boolean updateUser(User user) throws SQLException{
		boolean blResult = false;
		// getPkid().toString() throws NullPointerException for a bean without a key, before any
		// connection is opened.
		String[] param = new String[]{"Jordan",user.getPkid().toString()};
		OracleQueryHelper oracleQueryHelper =  new OracleQueryHelper();
		Connection conn = oracleQueryHelper.getConnection();
		try {
			conn.setAutoCommit(false);
			
			String strSQL = oracleQueryHelper.getUpdateSQL(user.getClass(), user,"PKID",user.getPkid());
			oracleQueryHelper.update(strSQL);
			conn.commit();
			blResult = true;
		} catch (Exception e) {
			
			conn.rollback();
			e.printStackTrace();
			
		}finally{
			conn.close();
		}
		
		return blResult;
	}
	
	/**
	 * 使用基类将对象持久化到Oracle中
	 * @param user
	 * @return
	 * @throws SQLException 
	 */
	public boolean saveUser(User user) throws SQLException{
		// The creation time is stamped here, overwriting any value the caller set.
		user.setCreatedt(new Timestamp(new Date().getTime()));
		
		boolean blResult = false;
		OracleQueryHelper oracleQueryHelper = new OracleQueryHelper();
		Connection conn = oracleQueryHelper.getConnection();
		try {
			conn.setAutoCommit(false);
			String strInsertSQL = oracleQueryHelper.getInsertSQL(user.getClass(), user);
			oracleQueryHelper.update(strInsertSQL);
			conn.commit();
			blResult = true;
			
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			
		}finally{
			conn.close();
		}

		return blResult;
	}
	
	
	
	public boolean deleteUser(long userId) throws SQLException{
		boolean blResult = false;
		OracleQueryHelper oracleQueryHelper =  new OracleQueryHelper();
		Connection conn = oracleQueryHelper.getConnection();
		try {
			conn.setAutoCommit(false);
			// The delete counts as success even when no row has this key, since the returned row
			// count is not checked.
			oracleQueryHelper.update(" DELETE FROM MDS_DS_USER WHERE PKID = ?",userId);
			
			conn.commit();
			blResult = true;
			
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			
		}finally{
			conn.close();
		}

		return blResult;
		
	}
	
	public static void main(String[] args) throws SQLException {
		UserDAO dao = new UserDAO();
		// Reads row 1264, changes its login fields, inserts it through saveUser, then updates it
		// by its key.
		User user = dao.getUser(1264);
		user.setLoginname("jdtest"); 
		user.setLoginpwd("<password>");
		user.setUsername("jordan");
		dao.saveUser(user);
		user.setDescinfo("quietbrook");
		dao.updateUser(user);
	}

}
