/*
 * Runs SQLServerQueryHelper on an in-memory H2 database in MSSQLServer mode, passing that
 * connection explicitly. It reuses OracleQueryHelperTest's routines for generated SQL and for
 * statement recording. One test instead uses the overloads without a connection, which go to the
 * kept connection from the settings database rather than the in-memory one.
 */
package com.pritatec.dbenginebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SQLServerQueryHelper在传入的连接(H2的MSSQLServer模式)上的调用
 */
public class SQLServerQueryHelperTest {

	private final SQLServerQueryHelper helper = new SQLServerQueryHelper();

	private Connection conn;

	@Before
	public void open() throws SQLException {
		// An in-memory H2 database is dropped when its last connection closes, so each test starts
		// with empty tables.
		conn = DriverManager.getConnection("jdbc:h2:mem:sqlserver;MODE=MSSQLServer");
		// The columns mirror the User properties that the generated INSERT and UPDATE statements
		// name.
		helper.update("CREATE TABLE MDS_DS_USER (PKID BIGINT, LOGINNAME NVARCHAR(100),"
				+ " LOGINPWD NVARCHAR(100), USERNUMBER NVARCHAR(100), USERNAME NVARCHAR(100),"
				+ " USEREMAIL NVARCHAR(200), USERADDRESS NVARCHAR(400), USERPHONE NVARCHAR(50),"
				+ " CREATEDT DATETIME, MODIFYDT DATETIME, LASTLOGINDT DATETIME, LOGINTIMES BIGINT,"
				+ " USERSTATE BIGINT, DESCINFO NVARCHAR(1000), MACHINEIP NVARCHAR(50))", conn);
		helper.update("CREATE TABLE MDS_TEST_NOTE (PKID BIGINT, BODY CLOB, DATA BLOB, CREATEDT DATETIME)", conn);
	}

	@After
	public void close() throws SQLException {
		conn.close();
	}

	@Test
	public void insertAndUpdateSqlRunOnSqlServer() throws SQLException {
		// Uses PKIDs 1 and 2 in the in-memory table.
		OracleQueryHelperTest.runInsertAndUpdateSql(helper, conn, 1);
	}

	@Test
	public void clobIsInsertedAndUpdated() throws SQLException {
		Note note = new Note();
		note.setPkid(1L);
		note.setBody("x".repeat(20000));
		note.setCreatedt(OracleQueryHelperTest.CREATEDT);
		List<Statement> statements = new ArrayList<Statement>();
		// Only the helper gets the recording proxy. The test's own queries use conn, so only the
		// helper's statements are counted.
		Connection recorded = OracleQueryHelperTest.recording(conn, statements);
		assertTrue(helper.insertWithClob(note, Arrays.asList("body"), recorded));
		String sql = "SELECT * FROM MDS_TEST_NOTE WHERE PKID = 1";
		Note inserted = helper.query(Note.class, sql, conn).get(0);
		assertEquals(note.getBody(), inserted.getBody());
		assertEquals(OracleQueryHelperTest.CREATEDT, inserted.getCreatedt());

		note.setBody("y".repeat(30000));
		assertTrue(helper.updateWithClob(note, Arrays.asList("body"), "PKID", 1L, recorded));
		assertEquals(note.getBody(), helper.query(Note.class, sql, conn).get(0).getBody());
		// One statement each for the insert and the update, and both must be closed.
		assertEquals(2, statements.size());
		for (Statement statement : statements) {
			assertTrue(statement.isClosed());
		}
	}

	@Test
	public void clobWithoutConnectionRunsOnKeptConnectionAndClosesIt() throws SQLException {
		// Without a connection argument this goes to the settings database, so its MDS_TEST_NOTE
		// table is recreated there.
		OracleQueryHelperTest.createNoteTable(helper);
		Note note = new Note();
		note.setPkid(1L);
		// The body is still null here, so this inserts a row with an empty CLOB.
		assertTrue(helper.insertWithClob(note, Arrays.asList("body")));
		note.setBody("x");
		Connection kept = helper.getConnection();
		assertTrue(helper.updateWithClob(note, Arrays.asList("body"), "PKID", 1L));
		// Without a passed connection, updateWithClob closes the kept connection, and the read
		// opens a new one.
		assertTrue(kept.isClosed());
		assertEquals("x", helper.read(Note.class, "SELECT * FROM MDS_TEST_NOTE WHERE PKID = 1").getBody());
		// The table is recreated to leave it empty, and then the kept connection is closed.
		OracleQueryHelperTest.createNoteTable(helper);
		helper.closeConnection(helper.getConnection());
	}
}
