/*
 * Checks the QueryHelper base methods through OracleQueryHelper on the database from the settings.
 * Covers named SQL, connection reuse and transactions, bean mapping, batch failures and exception
 * wrapping. Each test works only in PKIDs 900000 to 900019, which are deleted before and after it,
 * and then the kept connection is closed.
 */
package com.pritatec.dbenginebase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * QueryHelper基类在配置的数据库上的调用
 */
public class QueryHelperTest {

	/**
	 * COUNT counts only this class's rows, so rows from other test classes don't affect it.
	 */
	private static final String COUNT = "SELECT COUNT(*) FROM MDS_DS_USER WHERE PKID BETWEEN 900000 AND 900019";

	private final OracleQueryHelper helper = new OracleQueryHelper();

	@Before
	public void clean() throws SQLException {
		helper.update("DELETE FROM MDS_DS_USER WHERE PKID BETWEEN 900000 AND 900019");
	}

	@After
	public void close() throws SQLException {
		clean();
		helper.closeConnection(helper.getConnection());
	}

	@Test
	public void getSqlReadsStatementFromSettings() {
		assertEquals("SELECT * FROM MDS_DS_USER WHERE PKID = ?",
				helper.getSql("UserDAO.GetUser"));
	}

	@Test
	public void updateOnKeptConnectionIsRolledBackOrCommitted()
			throws SQLException {
		Connection conn = helper.getConnection();
		// Turning off auto-commit leaves the following insert uncommitted on the kept connection.
		conn.setAutoCommit(false);
		String insert = "INSERT INTO MDS_DS_USER (PKID) VALUES (?)";
		assertEquals(1, helper.update(insert, 900001));
		assertSame(conn, helper.getConnection());
		assertEquals(1, helper.stat(COUNT));
		// A second helper opens its own connection, so it cannot see the uncommitted row and
		// counts 0.
		assertEquals(0, new OracleQueryHelper().stat(COUNT));
		helper.rollBackUpate(conn);
		assertEquals(0, helper.stat(COUNT));

		helper.update(insert, 900001);
		conn.commit();
		conn.close();
		// Closing the kept connection makes getConnection() open a different, open one. The
		// committed row is still counted.
		assertNotSame(conn, helper.getConnection());
		assertFalse(helper.getConnection().isClosed());
		assertEquals(1, helper.stat(COUNT));
	}

	@Test
	public void queryAndReadFillUserBeans() throws SQLException {
		Timestamp createdt = Timestamp.valueOf("2026-01-02 03:04:05");
		// 900002 is inserted before 900001 so that the ORDER BY is what puts "first" at index 0.
		helper.update("INSERT INTO MDS_DS_USER (PKID, LOGINNAME, CREATEDT) VALUES (?, ?, ?)",
				900002, "second", createdt);
		helper.update("INSERT INTO MDS_DS_USER (PKID, LOGINNAME) VALUES (?, ?)",
				900001, "first");

		List<User> users = helper.query(User.class,
				"SELECT * FROM MDS_DS_USER WHERE PKID BETWEEN ? AND ? ORDER BY PKID",
				900000, 900019);
		assertEquals(2, users.size());
		assertEquals("first", users.get(0).getLoginname());
		assertEquals(Long.valueOf(900002), users.get(1).getPkid());
		assertEquals(createdt, users.get(1).getCreatedt());

		User user = helper.read(User.class,
				"SELECT pkid, loginname FROM MDS_DS_USER WHERE PKID = ?", 900002);
		assertEquals("second", user.getLoginname());
		assertNull(helper.read(User.class,
				"SELECT * FROM MDS_DS_USER WHERE PKID = ?", -1));
	}

	@Test
	public void batchMarksFailedRow() {
		// The middle row's PKID is not a number, so only that row fails. The first and third still
		// insert, which makes COUNT 2.
		int[] counts = helper.batch(
				"INSERT INTO MDS_DS_USER (PKID, LOGINNAME) VALUES (?, ?)",
				new Object[][] { { 900003, "a" }, { "not a number", "b" },
						{ 900004, "c" } });
		assertArrayEquals(new int[] { 1, Statement.EXECUTE_FAILED, 1 }, counts);
		assertEquals(2, helper.stat(COUNT));
	}

	@Test
	public void queryErrorIsRethrownUnchecked() {
		try {
			// The missing table raises SQLException, which query rethrows wrapped in a
			// RuntimeException.
			helper.query(User.class, "SELECT * FROM NO_SUCH_TABLE");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof SQLException);
		}
	}
}
