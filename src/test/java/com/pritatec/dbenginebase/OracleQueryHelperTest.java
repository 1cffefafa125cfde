/*
 * Runs OracleQueryHelper against the database from the settings. Covers paging, sequence values,
 * property maps, generated INSERT and UPDATE SQL, and CLOB/BLOB writes. Every test uses PKIDs
 * 900020 to 900039 and a freshly created MDS_TEST_NOTE table, and both are reset before and after
 * each test. The static helpers (createNoteTable, recording, runInsertAndUpdateSql) are shared
 * with SQLServerQueryHelperTest.
 */
package com.pritatec.dbenginebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.sql.rowset.serial.SerialBlob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * OracleQueryHelper在配置的数据库(H2的Oracle模式)上的调用
 */
public class OracleQueryHelperTest {

	/**
	 * Has whole seconds only, so equality after a round trip through DATE columns does not hinge
	 * on sub-second precision.
	 */
	static final Timestamp CREATEDT = Timestamp.valueOf("2026-03-04 05:06:07");

	/**
	 * JUnit builds a new test instance per test method, so each test gets its own helper and kept
	 * connection.
	 */
	private final OracleQueryHelper helper = new OracleQueryHelper();

	@Before
	public void clean() throws SQLException {
		// Recreating the table lets each test insert PKID 1 without colliding with earlier rows.
		createNoteTable(helper);
		helper.update("DELETE FROM MDS_DS_USER WHERE PKID BETWEEN 900020 AND 900039");
	}

	@After
	public void close() throws SQLException {
		// Cleans again, then closes the kept connection so that no session outlives the test.
		clean();
		helper.closeConnection(helper.getConnection());
	}

	/**
	 * 在配置的数据库上新建空的MDS_TEST_NOTE表
	 */
	static void createNoteTable(IQueryHelper helper) throws SQLException {
		// IF EXISTS lets this run on the first use, when the table is absent.
		helper.update("DROP TABLE IF EXISTS MDS_TEST_NOTE");
		helper.update("CREATE TABLE MDS_TEST_NOTE (PKID NUMBER(19), BODY CLOB, DATA BLOB, CREATEDT DATE)");
	}

	/**
	 * 包装conn, 记下在其上创建的语句
	 */
	static Connection recording(Connection conn, List<Statement> statements) {
		// Every Connection call is forwarded to conn. Any result that is a Statement, including
		// prepared ones, is recorded so that tests can check afterwards whether the helper closed
		// it.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					Object result = method.invoke(conn, args);
					if (result instanceof Statement) {
						statements.add((Statement) result);
					}
					return result;
				});
	}

	@Test
	public void querySliceReturnsSecondPage() {
		// Five rows get PKIDs 900021 to 900025, all inside the range that clean() deletes.
		Object[][] rows = new Object[5][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new Object[] { 900021 + i };
		}
		helper.batch("INSERT INTO MDS_DS_USER (PKID) VALUES (?)", rows);
		// With both numbers 2, the page skips 900021 and 900022 and returns the third and fourth
		// rows in PKID order.
		List<User> page = helper.query_slice(User.class,
				"SELECT * FROM MDS_DS_USER WHERE PKID BETWEEN ? AND ? ORDER BY PKID",
				2, 2, 900020, 900039);
		assertEquals(2, page.size());
		assertEquals(Long.valueOf(900023), page.get(0).getPkid());
		assertEquals(Long.valueOf(900024), page.get(1).getPkid());
	}

	@Test
	public void getNextValueRisesByOne() {
		// Consecutive calls on the kept connection and on a passed connection draw from one
		// sequence. A plain Object is expected to give 0.
		long first = helper.getNextValue(new User());
		assertEquals(first + 1, helper.getNextValue(new User()));
		assertEquals(first + 2, helper.getNextValue(new User(), helper.getConnection()));
		assertEquals(0, helper.getNextValue(new Object()));
	}

	@Test
	public void getPropertyHashMapLeavesOutClassAndPkid() throws SQLException {
		// The expected 14 entries match the non-PKID columns of MDS_DS_USER as created in
		// SQLServerQueryHelperTest.
		HashMap map = OracleQueryHelper.getPropertyHashMap(User.class, user(1, "x"));
		assertEquals(14, map.size());
		assertEquals("x", map.get("loginname"));
		assertFalse(map.containsKey("pkid"));
		assertFalse(map.containsKey("class"));
	}

	@Test
	public void insertAndUpdateSqlRunOnOracle() throws SQLException {
		// Uses PKIDs 900031 and 900032, because the routine also inserts pkid + 1.
		runInsertAndUpdateSql(helper, helper.getConnection(), 900031);
	}

	private static User user(long pkid, String loginname) {
		User user = new User();
		user.setPkid(pkid);
		user.setLoginname(loginname);
		// The apostrophe checks that values written into the generated SQL are quoted correctly.
		user.setDescinfo("it's new");
		user.setLogintimes(3L);
		return user;
	}

	/**
	 * 在conn上执行getInsertSQL与getUpdateSQL的各个形式生成的语句
	 */
	static void runInsertAndUpdateSql(IQueryHelper helper, Connection conn,
			long pkid) throws SQLException {
		String sql = "SELECT * FROM MDS_DS_USER WHERE PKID = ?";
		User full = user(pkid, "full");
		full.setCreatedt(CREATEDT);
		// The generated statement carries its values inline, so it runs with no parameters.
		helper.update(helper.getInsertSQL(User.class, full), conn);
		User inserted = helper.query(User.class, sql, conn, pkid).get(0);
		assertEquals("it's new", inserted.getDescinfo());
		assertEquals(CREATEDT, inserted.getCreatedt());
		assertNull(inserted.getLoginpwd());
		// Listing descinfo leaves that property out, so the row's DESCINFO stays null even though
		// the bean sets it.
		helper.update(helper.getInsertSQL(User.class, user(pkid + 1, "part"),
				Arrays.asList("descinfo")), conn);
		User part = helper.query(User.class, sql, conn, pkid + 1).get(0);
		assertEquals("part", part.getLoginname());
		assertNull(part.getDescinfo());

		User changed = user(pkid, "renamed");
		// The key is passed as a long here and as a String at the next update, and both must match
		// the row.
		helper.update(helper.getUpdateSQL(User.class, changed, "PKID", pkid), conn);
		assertEquals("renamed", helper.query(User.class, sql, conn, pkid).get(0).getLoginname());
		changed.setLogintimes(7L);
		helper.update(helper.getUpdateSQL(User.class, changed, "PKID", String.valueOf(pkid)), conn);
		User byStringKey = helper.query(User.class, sql, conn, pkid).get(0);
		assertEquals(Long.valueOf(7), byStringKey.getLogintimes());
		// changed never sets createdt, yet the stored value must survive, so null properties must
		// not overwrite columns.
		assertEquals(CREATEDT, byStringKey.getCreatedt());
		changed.setLoginname("kept");
		changed.setDescinfo("changed");
		// Excluding loginname keeps "renamed" in the row while descinfo still changes.
		helper.update(helper.getUpdateSQL(User.class, changed, "PKID", pkid,
				Arrays.asList("loginname")), conn);
		User updated = helper.query(User.class, sql, conn, pkid).get(0);
		assertEquals("renamed", updated.getLoginname());
		assertEquals("changed", updated.getDescinfo());

		// A getter that throws must surface from both SQL builders as SQLException.
		User failing = new User() {
			@Override
			public String getUseremail() {
				throw new IllegalStateException();
			}
		};
		assertThrows(SQLException.class, () -> helper.getInsertSQL(User.class, failing));
		assertThrows(SQLException.class, () -> helper.getUpdateSQL(User.class, failing, "PKID", pkid));
	}

	@Test
	public void clobIsInsertedAndUpdated() throws SQLException {
		Note note = new Note();
		note.setPkid(1L);
		note.setBody("x".repeat(20000));
		note.setCreatedt(CREATEDT);
		byte[] data = { 1, 2, 3 };
		// The binary stream comes in two parts whose available() reports only the first byte.
		// LENGTH(DATA) being 3 shows that the helper read all three bytes.
		note.setData(new SerialBlob(data) {
			// 其流的available()只报告第一段
			@Override
			public InputStream getBinaryStream() {
				return new SequenceInputStream(new ByteArrayInputStream(data, 0, 1),
						new ByteArrayInputStream(data, 1, 2));
			}
		});
		assertTrue(helper.insertWithClob(note, Arrays.asList("body")));
		String sql = "SELECT * FROM MDS_TEST_NOTE WHERE PKID = 1";
		assertEquals(note.getBody(), helper.read(Note.class, sql).getBody());
		assertEquals(CREATEDT, helper.read(Note.class, sql).getCreatedt());
		assertEquals(3, helper.stat("SELECT LENGTH(DATA) FROM MDS_TEST_NOTE WHERE PKID = 1"));

		note.setBody("y".repeat(30000));
		note.setData(null);
		// Captured first so the test can check that updateWithClob without a connection closes the
		// kept one. read() then opens a new one.
		Connection kept = helper.getConnection();
		assertTrue(helper.updateWithClob(note, Arrays.asList("body"), "PKID", 1L));
		assertTrue(kept.isClosed());
		assertEquals(note.getBody(), helper.read(Note.class, sql).getBody());

		// A null CLOB value must still insert a row.
		note.setPkid(2L);
		note.setBody(null);
		assertTrue(helper.insertWithClob(note, Arrays.asList("body")));
	}

	@Test
	public void clobWithConnectionClosesItsStatements() throws SQLException {
		List<Statement> statements = new ArrayList<Statement>();
		Connection conn = recording(helper.getConnection(), statements);
		Note note = new Note();
		note.setPkid(1L);
		note.setBody("x");
		assertTrue(helper.insertWithClob(note, Arrays.asList("body"), conn));
		assertTrue(helper.updateWithClob(note, Arrays.asList("body"), "PKID", 1L, conn));
		// Exactly one statement each for the insert and the update, and both must be closed once
		// the calls return.
		assertEquals(2, statements.size());
		for (Statement statement : statements) {
			assertTrue(statement.isClosed());
		}
	}
}
