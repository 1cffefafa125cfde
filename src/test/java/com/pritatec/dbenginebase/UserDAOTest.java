/*
 * Runs UserDAO against the settings database, using PKIDs 900040 to 900059, which are deleted
 * before and after each test through a fresh OracleQueryHelper. The tests check reading a seeded
 * user, deleting, saving and updating, and that getUser leaves no extra database sessions open.
 */
package com.pritatec.dbenginebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UserDAOTest {

	private final UserDAO dao = new UserDAO();

	@Before
	@After
	public void clean() throws SQLException {
		new OracleQueryHelper().update(
				"DELETE FROM MDS_DS_USER WHERE PKID BETWEEN 900040 AND 900059");
	}

	@Test
	public void getUserReadsSeededUser() {
		OracleQueryHelper helper = new OracleQueryHelper();
		// Counting sessions before and after shows whether getUser leaves a connection open.
		String sessions = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
		long open = helper.stat(sessions);
		// Expects a seeded row with PKID 1264.
		User user = dao.getUser(1264);
		assertNotNull(user);
		assertEquals(Long.valueOf(1264), user.getPkid());
		assertNull(dao.getUser(-1));
		assertEquals(open, helper.stat(sessions));
		helper.closeConnection(helper.getConnection());
	}

	@Test
	public void deleteUserRemovesRow() throws SQLException {
		new OracleQueryHelper().update(
				"INSERT INTO MDS_DS_USER (PKID, LOGINNAME) VALUES (?, ?)", 900040,
				"gone");
		assertNotNull(dao.getUser(900040));
		assertTrue(dao.deleteUser(900040));
		assertNull(dao.getUser(900040));
	}

	@Test
	public void saveUserThenUpdateUserWriteTheUsersValues() throws SQLException {
		User user = new User();
		user.setPkid(900041L);
		user.setLoginname("own");
		// saveUser must fill createdt on the bean. The stored value keeps whole seconds only, so
		// 1234567 ms is compared as 1234000.
		assertTrue(dao.saveUser(user));
		User saved = dao.getUser(900041);
		assertEquals("own", saved.getLoginname());
		assertEquals(user.getCreatedt().getTime() / 1000 * 1000,
				saved.getCreatedt().getTime());

		Timestamp createdt = Timestamp.valueOf("2026-03-04 05:06:07");
		user.setCreatedt(createdt);
		user.setDescinfo("changed");
		// updateUser must write the createdt the caller set, not keep the saved one.
		assertTrue(dao.updateUser(user));
		User updated = dao.getUser(900041);
		assertEquals("changed", updated.getDescinfo());
		assertEquals(createdt, updated.getCreatedt());
	}
}
