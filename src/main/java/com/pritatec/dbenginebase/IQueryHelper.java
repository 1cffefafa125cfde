package com.pritatec.dbenginebase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Contract for the query helper that UserDAO uses. Most operations come in pairs. One form takes
 * no Connection. The other takes a Connection from the caller, so several statements can share one
 * connection whose commit and rollback the caller controls. getInsertSQL and getUpdateSQL only
 * build SQL text from the bean and its class. Nothing runs until that text is passed to update.
 * getUpdateSQL is overloaded on the key value type, Long or String, so a bare null key argument
 * will not compile unless it is cast. read returns a single T, while query and query_slice return
 * a List<T> typed by clazz. getNextValue takes a plain Object rather than a Class, so callers hand
 * it an instance. Only update, getInsertSQL, getUpdateSQL and insertWithClob declare SQLException.
 * stat, query, read, batch, getNextValue and updateWithClob do not.
 */
public interface IQueryHelper {
	
	/**
	 * 创建数据库连接
	 * @return
	 */
	public Connection getConnection();
	
	/**
	 * 关闭数据库连接
	 * @param conn
	 */
	public void closeConnection(Connection conn);
	
	
	/**
	 * This method has no overload without a Connection, so the caller must still hold the
	 * Connection it passed to the earlier calls.
	 */
	public void rollBackUpate(Connection conn);
	/**
	 * 通过配置中的key获取对应的SQL语句
	 * 
	 * @param key
	 * @return SQL语句
	 */
	public String getSql(String key);

	/**
	 * 执行update语句<br>
	 * Note:本方法不会自动提交事务
	 * 
	 * @param sql
	 * @param params
	 *            可变长参数对象
	 * @return 改变的记录条数
	 * @throws SQLException
	 */
	public int update(String sql, Object... params) throws SQLException;

	/***
	 * 执行update语句<br>
	 * 
	 * @param sql
	 * @param conn
	 * @param params
	 * @return 改变的记录条数
	 * @throws SQLException
	 */
	public int update(String sql, Connection conn, Object... params) throws SQLException;

	/**
	 * 获取指定表的总记录数
	 * 
	 * @param sql
	 * @param params
	 * @return 总记录数
	 */
	public long stat(String sql, Object... params);

	/**
	 * 
	 * @param sql
	 * @param conn
	 * @param params
	 * @return 总记录数
	 */
	public long stat(String sql, Connection conn, Object... params);

	/**
	 * 查询指定切片条件的数据,结果会自动封装为对应clazz的对象并返回list对象
	 * 
	 * @param <T>
	 * @param clazz
	 * @param sql
	 * @param startRow
	 * @param endRow
	 * @param params
	 * @return 返回的list对象
	 */
	public <T> List<T> query_slice(Class<T> clazz, String sql, int startRow,
			int endRow, Object... params);

	/**
	 * 
	 * @param <T>
	 * @param clazz
	 * @param sql
	 * @param startRow
	 * @param endRow
	 * @param conn
	 * @param params
	 * @return 返回的list对象
	 */
	public <T> List<T> query_slice(Class<T> clazz, String sql, int startRow,
			int endRow, Connection conn, Object... params);

	/**
	 * 查询数据
	 * 
	 * @param <T>
	 * @param clazz
	 * @param sql
	 * @param params
	 * @return 返回的list对象
	 */
	public <T> List<T> query(Class<T> clazz, String sql, Object... params);

	/**
	 * 
	 * @param <T>
	 * @param clazz
	 * @param sql
	 * @param conn
	 * @param params
	 * @return 返回的list对象
	 */
	public <T> List<T> query(Class<T> clazz, String sql, Connection conn,
			Object... params);

	/**
	 * 返回结果集的第一条记录，主键查询
	 * 
	 * @param <T>
	 * @param clazz
	 * @param sql
	 * @param params
	 * @return 主键值的具体对象实例
	 */
	public <T> T read(Class<T> clazz, String sql, Object... params);

	/**
	 * 批量执行DML语句
	 * 
	 * @param sql
	 * @param paramsList
	 * @return Note:执行dml语句时，出现错误时记为-3,无错误的以实际更新行数为准
	 */
	public int[] batch(String sql, Object[][] paramsList);

	/**
	 * 返回表中下一个pkid值
	 * 
	 * @param classobj
	 * @return pkid的long值
	 */
	public long getNextValue(Object classobj);

	/**
	 * 
	 * @param classobj
	 * @param conn
	 * @return pkid的long值
	 */
	public long getNextValue(Object classobj, Connection conn);

	/**
	 * 传入对象,依照TableInfo的注解返回insertSQL，列表默认为对象已经初始化的所有字段
	 * 
	 * @param clazz
	 *            class对象
	 * @param bean
	 *            实例对象
	 * @return Insert SQL语句
	 * @throws SQLException
	 */
	public String getInsertSQL(Class<?> clazz, Object bean) throws SQLException;

	/**
	 * 传入对象,依照TableInfo的注解返回insertSQL
	 * 
	 * @param clazz
	 *            class对象
	 * @param bean
	 *            实例对象
	 * @param columnnames
	 *            需要插入的列名,默认会加上PKID
	 * @return Insert SQL语句
	 * @throws SQLException
	 */
	public String getInsertSQL(Class<?> clazz, Object bean,
			List<String> columnnames) throws SQLException;

	/**
	 * 传入对象,依照TableInfo的注解,返回updateSQL.
	 * <p>
	 * 对于MySql,Sqlserver,DB2,Sybase等，会自动在不为null的基础数据类型字段前加N
	 * </p>
	 * <p>
	 * 此方法不处理排除null字段的更新,全部字段会更新
	 * </p>
	 * 
	 * @param clazz
	 *            class对象
	 * @param bean
	 *            实例对象
	 * @param keyname
	 *            主键名称
	 * @param keyvalue
	 *            主键值
	 * @return update SQL
	 * @throws SQLException
	 */
	public String getUpdateSQL(Class<?> clazz, Object bean, String keyname,
			Long keyvalue) throws SQLException;

	/**
	 * 传入对象,依照TableInfo的注解,返回updateSQL.
	 * <p>
	 * 对于MySql,Sqlserver,DB2,Sybase等，会自动在不为null的基础数据类型字段前加N
	 * </p>
	 * <p>
	 * 只处理传入的列名中定义的字段,数据库教研
	 * </p>
	 * 
	 * @param clazz
	 *            class对象
	 * @param bean
	 *            实例对象
	 * @param keyname
	 *            主键名称
	 * @param keyvalue
	 *            主键值
	 * @param columnnames
	 *            需要更新的字段名称
	 * @return update SQL
	 * @throws SQLException
	 */
	public String getUpdateSQL(Class<?> clazz, Object bean, String keyname,
			Long keyvalue, List<String> columnnames) throws SQLException;

	/**
	 * 传入对象,依照TableInfo的注解,返回updateSQL,主键值为字符串
	 * 
	 * @param clazz
	 *            class对象
	 * @param bean
	 *            实例对象
	 * @param keyname
	 *            主键名称
	 * @param keyvalue
	 *            主键值
	 * @return update SQL
	 * @throws SQLException
	 */
	public String getUpdateSQL(Class<?> clazz, Object bean, String keyname,
			String keyvalue) throws SQLException;

	/**
	 * 对于带CLOB字段的插入.bean解析的出来的字段不包含clob字段对象，单独对clob字段进行赋值
	 * 
	 * @param bean
	 *            实例对象
	 * @param clobnames
	 * @return 插入成功为true,失败为false
	 */
	public boolean insertWithClob(Object bean, List<String> clobnames)
			throws SQLException;

	/**
	 * 对于带CLOB字段的插入.bean解析的出来的字段不包含clob字段对象，单独对clob字段进行赋值
	 * 
	 * @param bean
	 * @param clobnames
	 * @param columnnames
	 * @return 插入成功为true,失败为false
	 */
	public boolean insertWithClob(Object bean, List<String> clobnames,
			List<String> columnnames) throws SQLException;
	
	/**
	 * 
	 * @param bean
	 * @param clobnames
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public boolean insertWithClob(Object bean, List<String> clobnames,
			Connection conn) throws SQLException;
	
	
	/**
	 * Update方式更新包含clob字段
	 * @param bean
	 * @param clobnames
	 * @param keyname
	 * @param keyvalue
	 * @return
	 */
	public boolean updateWithClob(Object bean, List<String> clobnames,
			String keyname, Long keyvalue);

	
	/**
	 * 
	 * @param bean
	 * @param clobnames
	 * @param keyname
	 * @param keyvalue
	 * @param conn
	 * @return
	 */
	public boolean updateWithClob(Object bean, List<String> clobnames,
			String keyname, Long keyvalue, Connection conn);

}
