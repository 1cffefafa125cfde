/*
 * Runs SQL through a commons-dbutils QueryRunner on a JDBC connection that each instance opens
 * lazily and keeps until it is closed. The settings are static and shared by all instances: they
 * are read from dbengine.properties when the class initializes, and they supply the driver, the
 * URL, the credentials and named SQL statements. The overloads that take no Connection go through
 * getConnection(), so they all share that instance's kept connection and its transaction. Every
 * call except update turns a checked SQLException into a RuntimeException that carries it as the
 * cause.
 */
package com.pritatec.dbenginebase;

import java.io.InputStream;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

/**
 * 各数据库QueryHelper的基类: 连接、配置中的SQL语句, 以及经由QueryRunner的查询与更新
 */
public abstract class QueryHelper implements IQueryHelper {

	/**
	 * 配置: dbengine.properties
	 */
	private static final Properties _g_settings = loadSettings();

	/**
	 * This runner has no DataSource, so each call passes a connection in. The connection-taking
	 * QueryRunner methods leave that connection open, which is what lets the kept connection be
	 * reused across calls.
	 */
	protected QueryRunner _g_runner = new QueryRunner();

	/**
	 * getConnection()保持的连接
	 */
	private Connection _g_conn;

	/**
	 * 读取配置并加载JDBC驱动
	 */
	private static Properties loadSettings() {
		// If the resource is missing, getResourceAsStream yields null and load fails. A missing
		// jdbc.driver key makes Class.forName fail as well.
		Properties settings = new Properties();
		try (InputStream in = QueryHelper.class
				.getResourceAsStream("/dbengine.properties")) {
			settings.load(in);
			// Loading the driver class lets DriverManager find drivers that register themselves
			// only when their class is loaded.
			Class.forName(settings.getProperty("jdbc.driver"));
		} catch (Exception e) {
			// Thrown during static initialization, so the first use of the class sees an
			// ExceptionInInitializerError and the class stays unusable afterwards.
			throw new IllegalStateException("dbengine.properties", e);
		}
		return settings;
	}

	/**
	 * 创建数据库连接,连接未关闭前返回同一连接
	 */
	public @Override
	Connection getConnection() {
		try {
			// A kept connection that a caller has closed, for example through closeConnection, is
			// replaced here with a fresh one rather than returned dead.
			if (_g_conn == null || _g_conn.isClosed()) {
				_g_conn = DriverManager.getConnection(
						_g_settings.getProperty("jdbc.url"),
						_g_settings.getProperty("jdbc.user"),
						_g_settings.getProperty("jdbc.password"));
			}
			return _g_conn;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public @Override
	void closeConnection(Connection conn) {
		try {
			// When conn is the kept connection, the next getConnection() opens a new one because
			// isClosed() is then true.
			conn.close();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public @Override
	void rollBackUpate(Connection conn) {
		try {
			// JDBC rejects rollback while auto-commit is on, so callers must call
			// setAutoCommit(false) first.
			conn.rollback();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public @Override
	String getSql(String key) {
		// Returns null for a key the settings don't contain.
		return _g_settings.getProperty(key);
	}

	public @Override
	int update(String sql, Object... params) throws SQLException {
		// Unlike stat, query and read, this form still declares SQLException instead of wrapping
		// it.
		return update(sql, getConnection(), params);
	}

	public @Override
	int update(String sql, Connection conn, Object... params)
			throws SQLException {
		return _g_runner.update(conn, sql, params);
	}

	public @Override
	long stat(String sql, Object... params) {
		return stat(sql, getConnection(), params);
	}

	public @Override
	long stat(String sql, Connection conn, Object... params) {
		try {
			// ScalarHandler takes the first column of the first row. Reading it as Number lets
			// COUNT or LENGTH results of any numeric JDBC type become a long, so COUNT(*) giving 2
			// returns 2L.
			return _g_runner.query(conn, sql, new ScalarHandler<Number>(), params)
					.longValue();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public @Override <T> List<T> query(Class<T> clazz, String sql,
			Object... params) {
		return query(clazz, sql, getConnection(), params);
	}

	public @Override <T> List<T> query(Class<T> clazz, String sql,
			Connection conn, Object... params) {
		try {
			// BeanListHandler maps columns to bean properties by name, ignoring case, with one
			// bean per row. No rows gives an empty list.
			return _g_runner.query(conn, sql, new BeanListHandler<T>(clazz),
					params);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public @Override <T> T read(Class<T> clazz, String sql, Object... params) {
		try {
			// BeanHandler maps only the first row and returns null when there is none.
			return _g_runner.query(getConnection(), sql,
					new BeanHandler<T>(clazz), params);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 批量执行DML语句,出错的记录记为-3
	 */
	public @Override
	int[] batch(String sql, Object[][] paramsList) {
		try {
			// Every parameter row runs against the kept connection.
			return _g_runner.batch(getConnection(), sql, paramsList);
		} catch (SQLException e) {
			// QueryRunner将BatchUpdateException放在nextException中
			if (e.getNextException() instanceof BatchUpdateException) {
				// The counts come from the driver: successful rows keep their counts, so rows {ok,
				// bad, ok} give {1, -3, 1}. Any other SQLException is rethrown unchecked.
				return ((BatchUpdateException) e.getNextException())
						.getUpdateCounts();
			}
			throw new RuntimeException(e);
		}
	}
}
