/*
 * Turns JavaBean objects whose class carries a TableInfo annotation into Oracle SQL and runs the
 * statements that need bound LOB values. Every builder reads the bean's readable properties
 * through java.beans introspection (propertyDescriptors), always skips the "class" property, and
 * appends column names and values in one pass so both lists stay in the same order. The
 * getInsertSQL and getUpdateSQL builders return plain text with literals inlined; insertWithClob
 * and updateWithClob build "?" placeholders, remember per position which ones are CLOB, date or
 * BLOB, then bind and execute. Overloads without a Connection get one from getConnection and close
 * it; overloads given a Connection leave commit and closing to the caller.
 */
package com.pritatec.dbenginebase;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

/**
 * Supplies the Oracle forms of the inherited QueryHelper operations: sequence values via NEXTVAL
 * FROM DUAL, dates via to_date, and paging via rownum. It relies on the inherited getConnection,
 * stat and query methods.
 */
public class OracleQueryHelper extends QueryHelper {
	
	/**
	 * Collects each property value under its property name, leaving out "class" and "pkid" (both
	 * matched case-insensitively). Null values are kept as null entries. Any failure while reading
	 * a property is rethrown as SQLException.
	 */
	public static HashMap getPropertyHashMap(Class<?> beanClass, Object o)
			throws SQLException {
		PropertyDescriptor[] propertydescriptor = propertyDescriptors(beanClass);
		HashMap hashMap = new HashMap();
		// 获取参数名字
		String fieldName = "";
		try {
			for (int i = 0; i < propertydescriptor.length; ++i) {
				fieldName = propertydescriptor[i].getName();
				Method getter = propertydescriptor[i].getReadMethod();
				// Every property needs a read method: a null getter or a getter that throws ends
				// the loop, and the catch below rethrows it as SQLException. Passing null as the
				// varargs array calls the getter with no arguments.
				Object fieldValue = getter.invoke(o, null);
				if (fieldName.equalsIgnoreCase("class")) {
					// 除去class属性
				} else if (fieldName.equalsIgnoreCase("pkid")) {
					// 除去主键值
				} else {
					hashMap.put(fieldName, fieldValue);

				}

			}
		} catch (Exception e) {
			// Wrapping keeps the declared exception type, so callers only handle SQLException
			// whatever reflection error occurred.
			throw new SQLException(e);
		}

		return hashMap;
	}
	
	/**
	 * Shared by every builder here. It returns the introspected descriptors of the class, and only
	 * the message text of an IntrospectionException is carried into the SQLException.
	 */
	private static PropertyDescriptor[] propertyDescriptors(Class<?> c)
			throws SQLException {
		// Introspector解释程序
		BeanInfo beanInfo = null;
		try {
			// 获取Bean信息
			beanInfo = Introspector.getBeanInfo(c);
		} catch (IntrospectionException e) {
			throw new SQLException("Bean introspection failed: "
					+ e.getMessage());
		}
		// 返回属性描述器
		return beanInfo.getPropertyDescriptors();
	}

	/**
	 * 转义字符串常量中的单引号
	 */
	private static String escapeLiteral(Object value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal; for example
		// O'Brien becomes O''Brien. A null value becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	/**
	 * 获取表的下一主键 适用于ORACLE
	 */
	public @Override
	long getNextValue(Object c) {
		// 返回值
		long lgResult = 0;
		// The annotation is read from the runtime class of the argument. A bean without TableInfo
		// yields 0 without touching the database.
		TableInfo tableinfo = c.getClass().getAnnotation(TableInfo.class);
		if (tableinfo == null)
			return lgResult;
		// 获取表序列
		String strSequenceName = tableinfo.sequencename();
		// For a sequencename of SEQ_A the text is " SELECT SEQ_A.NEXTVAL FROM DUAL", so each call
		// advances the sequence once.
		String strSequenceSQL = " SELECT " + strSequenceName
				+ ".NEXTVAL FROM DUAL";

		// The numeric result is whatever the inherited stat method returns for this query. This
		// overload passes no parameters and lets stat supply the connection.
		lgResult = stat(strSequenceSQL, null);
		return lgResult;
	}

	

	/**
	 * 获取表的下一主键 适用于ORACLE
	 */
	public @Override
	long getNextValue(Object c, Connection conn) {
		// 返回值
		long lgResult = 0;
		TableInfo tableinfo = c.getClass().getAnnotation(TableInfo.class);
		if (tableinfo == null)
			return lgResult;
		// 获取表序列
		String strSequenceName = tableinfo.sequencename();
		String strSequenceSQL = " SELECT " + strSequenceName
				+ ".NEXTVAL FROM DUAL";

		// Same as the overload above but runs on the caller's connection, so the sequence read can
		// share the caller's transaction.
		lgResult = stat(strSequenceSQL, conn, null);
		return lgResult;
	}

	/**
	 * 组成INSERT的SQL 语句
	 */
	public @Override
	String getInsertSQL(Class<?> beanClass, Object o) throws SQLException {
		// 添加的语句
		String strSQL = "INSERT INTO ";
		// Column names and values are built in two parallel buffers that each start with "( ".
		// Both are filled in the same loop, so the nth column always lines up with the nth value
		// whatever order introspection returns.
		String strFields = "( ";
		String strValues = "( ";

		// 获取表名
		TableInfo tableinfo = beanClass.getAnnotation(TableInfo.class);
		// 添加表
		strSQL += tableinfo.name();
		PropertyDescriptor[] propertydescriptor = propertyDescriptors(beanClass);
		// 获取参数名字
		String fieldName = "";
		// 获取参数类型
		String strFieldClassName = "";
		try {
			for (int i = 0; i < propertydescriptor.length; ++i) {
				fieldName = propertydescriptor[i].getName();
				Method getter = propertydescriptor[i].getReadMethod();
				Object fieldValue = getter.invoke(o, null);
				// 除去class属性
				if (fieldName.equalsIgnoreCase("class")) {
					continue;
				}

				// 需要进行添加的字段名字
				strFields += fieldName + ",";
				// 添加字段值
				strFieldClassName = propertydescriptor[i].getPropertyType()
						.getName();
				// Only non-null String properties are quoted. A null String falls through to the
				// last branch and is written as the bare word null, which SQL reads as NULL.
				if (strFieldClassName.equals("java.lang.String") && fieldValue != null) {
					strValues += " '" + escapeLiteral(fieldValue) + "' " + ",";
				} else if (fieldValue instanceof Date) {
					// The pattern yields year-month-day hour:minute:second in the JVM's default
					// time zone, matching the to_date mask that follows. A new formatter is made
					// per value because SimpleDateFormat instances are not safe to share across
					// threads.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String strTime = sdf.format(fieldValue);
					strValues += " to_date( '" + strTime
							+ "', 'yyyy-mm-dd   hh24:mi:ss ')" + " ,";
				} else {
					// Any other type is inlined through its string form, e.g. a Long 42 becomes 42
					// and a null Date becomes null. This relies on those forms being valid SQL
					// literals.
					strValues += fieldValue + ",";

				}
			}
		} catch (Exception e) {
			throw new SQLException(e);
		}

		// 除去最后一个逗号
		strFields = strFields.substring(0, strFields.length() - 1) + " )";
		// Trace for age 3 and name a'b: "( 3, 'a''b' ," becomes "( 3, 'a''b'  ) " after the cut.
		strValues = strValues.substring(0, strValues.length() - 1) + " ) ";

		// 最后组成语句
		strSQL = strSQL + strFields + " VALUES " + strValues;
		// The result looks like "INSERT INTO T( age,name ) VALUES ( 3, 'a''b'  ) ". The table name
		// comes from TableInfo.name(), so a bean class without the annotation fails before any SQL
		// is built.
		return strSQL;
	}

	/**
	 * 组成INSERT的SQL 语句除去exceptFields中的参数
	 */
	public @Override
	String getInsertSQL(Class<?> beanClass, Object o, List<String> exceptFields)
			throws SQLException {
		// 添加的语句
		String strSQL = "INSERT INTO ";
		String strFields = "( ";
		String strValues = "( ";

		// 获取表名
		TableInfo tableinfo = beanClass.getAnnotation(TableInfo.class);
		// 添加表
		strSQL += tableinfo.name();
		PropertyDescriptor[] propertydescriptor = propertyDescriptors(beanClass);
		// 获取参数名字
		String fieldName = "";
		// 获取参数类型
		String strFieldClassName = "";
		try {
			for (int i = 0; i < propertydescriptor.length; ++i) {
				fieldName = propertydescriptor[i].getName();
				Method getter = propertydescriptor[i].getReadMethod();
				// Unlike getPropertyHashMap, this builder includes pkid. Only "class" and the
				// names in exceptFields are left out.
				Object fieldValue = getter.invoke(o, null);
				// 除去class属性
				if (fieldName.equalsIgnoreCase("class")) {
					continue;
				}

				// 是否在排除列表中
				if (exceptFields.contains(fieldName)) {
					// The exclusion test uses List.contains, so it is exact and case-sensitive.
					// This differs from the case-insensitive "class" test above.
					continue;
				}
				// 需要进行添加的字段名字
				strFields += fieldName + ",";
				// 添加字段值
				strFieldClassName = propertydescriptor[i].getPropertyType()
						.getName();
				if (strFieldClassName.equals("java.lang.String") && fieldValue != null) {
					strValues += " '" + escapeLiteral(fieldValue) + "' " + ",";
				} else if (fieldValue instanceof Date) {
					String strTime = "";
					// If formatting throws, the value's own toString text is inlined instead. That
					// text may not match the to_date mask.
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						strTime = sdf.format(fieldValue);
					} catch (Exception e) {
						strTime = fieldValue.toString();
					}

					strValues += " to_date( '" + strTime
							+ "', 'yyyy-mm-dd   hh24:mi:ss ')" + " ,";
				} else {
					strValues += fieldValue + ",";

				}
			}
		} catch (Exception e) {
			throw new SQLException(e);
		}

		// 除去最后一个逗号
		strFields = strFields.substring(0, strFields.length() - 1) + " )";
		strValues = strValues.substring(0, strValues.length() - 1) + " ) ";

		// 最后组成语句
		strSQL = strSQL + strFields + " VALUES " + strValues;
		return strSQL;
	}

	/**
	 * 组成UPDATE的SQL语句
	 */
	public @Override
	String getUpdateSQL(Class<?> beanClass, Object o, String keyFieldName,
			Long keyValue) throws SQLException {
		// 基本语句
		String strSQL = "UPDATE ";
		// 获取表名
		TableInfo tableinfo = beanClass.getAnnotation(TableInfo.class);
		// 添加表
		strSQL += tableinfo.name() + " SET ";
		// The UPDATE builders write only the properties that should change, and each assignment
		// ends with a comma that is trimmed after the loop.
		PropertyDescriptor[] propertydescriptor = propertyDescriptors(beanClass);
		// 获取参数名字
		String fieldName = "";
		// 获取参数类型
		String strFieldClassName = "";
		try {
			for (int i = 0; i < propertydescriptor.length; ++i) {
				fieldName = propertydescriptor[i].getName();
				Method getter = propertydescriptor[i].getReadMethod();
				Object fieldValue = getter.invoke(o, null);
				// 除去class属性

				if (fieldName.equalsIgnoreCase("class")) {
					continue;
				}
				// 除去主键
				if (fieldName.equalsIgnoreCase("pkid")) {
					// The "pkid" property is skipped whatever keyFieldName is, so the Long-key
					// overloads never rewrite that column.
					continue;
				}
				// Null properties are left out of SET entirely, so a null in the bean leaves the
				// column unchanged rather than clearing it.
				if (fieldValue == null) {
					continue;
				}
				// Each assignment is "name = value,". If every property is skipped, trimming later
				// removes the space after SET.
				strSQL += fieldName + " = ";

				// 添加字段值
				strFieldClassName = propertydescriptor[i].getPropertyType()
						.getName();
				// No null test is needed here, because null values were already skipped above.
				if (strFieldClassName.equals("java.lang.String")) {
					strSQL += " '" + escapeLiteral(fieldValue) + "' " + ",";
				} else if (fieldValue instanceof Date) {
					if (fieldValue == null)
						continue;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String strTime = sdf.format(fieldValue);
					strSQL += " to_date( '" + strTime
							+ "', 'yyyy-mm-dd   hh24:mi:ss ')" + " ,";
				} else {
					strSQL += fieldValue + ",";

				}

			}
		} catch (Exception e) {
			throw new SQLException(e);
		}
		// 除去最后一个逗号
		strSQL = strSQL.substring(0, strSQL.length() - 1);
		// 添加主键值
		strSQL += " WHERE " + keyFieldName + " = " + keyValue;
		// Example: name x and age 3 with key pkid 7 gives "UPDATE T SET age = 3,name =  'x'  WHERE
		// pkid = 7". The Long key is appended unquoted, and a null key appends the text null.
		return strSQL;
	}

	/**
	 * 组成UPDATE的SQL语句，主键值为字符串
	 */
	public @Override
	String getUpdateSQL(Class<?> beanClass, Object o, String keyFieldName,
			String keyValue) throws SQLException {
		// 基本语句
		String strSQL = "UPDATE ";
		// 获取表名
		TableInfo tableinfo = beanClass.getAnnotation(TableInfo.class);
		// 添加表
		strSQL += tableinfo.name() + " SET ";
		PropertyDescriptor[] propertydescriptor = propertyDescriptors(beanClass);
		// 获取参数名字
		String fieldName = "";
		// 获取参数类型
		String strFieldClassName = "";
		try {
			for (int i = 0; i < propertydescriptor.length; ++i) {
				fieldName = propertydescriptor[i].getName();
				Method getter = propertydescriptor[i].getReadMethod();
				Object fieldValue = getter.invoke(o, null);
				// 除去class属性

				if (fieldName.equalsIgnoreCase("class")) {
					continue;
				}
				// 除去主键
				if (fieldName.equalsIgnoreCase(keyFieldName)) {
					// Here the property named like keyFieldName (case-insensitive) is skipped
					// instead of "pkid". The key column is therefore not reassigned.
					continue;
				}
				if (fieldValue == null) {
					continue;
				}
				strSQL += fieldName + " = ";

				// 添加字段值
				strFieldClassName = propertydescriptor[i].getPropertyType()
						.getName();
				if (strFieldClassName.equals("java.lang.String")) {
					strSQL += " '" + escapeLiteral(fieldValue) + "' " + ",";
				} else if (fieldValue instanceof Date) {
					String strTime = "";
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						strTime = sdf.format(fieldValue);

					} catch (Exception e) {
						strTime = fieldValue.toString();
					}
					strSQL += " to_date( '" + strTime
							+ "', 'yyyy-mm-dd   hh24:mi:ss ')" + " ,";
				} else {
					strSQL += fieldValue + ",";

				}

			}
		} catch (Exception e) {
			throw new SQLException(e);
		}
		// 除去最后一个逗号
		strSQL = strSQL.substring(0, strSQL.length() - 1);
		// 添加主键值
		strSQL += " WHERE " + keyFieldName + " = '" + escapeLiteral(keyValue) + "'";
		// The String key is quoted and escaped, e.g. key code and value A'1 gives WHERE code =
		// 'A''1'.
		return strSQL;
	}

	/**
	 * 组成UPDATE的SQL语句除去exceptFields中的参数
	 */
	public @Override
	String getUpdateSQL(Class<?> beanClass, Object o, String keyFieldName,
			Long keyValue, List<String> exceptFields) throws SQLException {
		// 基本语句
		String strSQL = "UPDATE ";

		// 获取表名
		TableInfo tableinfo = beanClass.getAnnotation(TableInfo.class);
		// 添加表
		strSQL += tableinfo.name() + " SET ";
		PropertyDescriptor[] propertydescriptor = propertyDescriptors(beanClass);
		// 获取参数名字
		String fieldName = "";
		// 获取参数类型
		String strFieldClassName = "";
		try {
			for (int i = 0; i < propertydescriptor.length; ++i) {
				fieldName = propertydescriptor[i].getName();
				Method getter = propertydescriptor[i].getReadMethod();
				Object fieldValue = getter.invoke(o, null);
				// 除去class属性

				if (fieldName.equalsIgnoreCase("class")) {
					continue;
				}
				// 除去主键
				if (fieldName.equalsIgnoreCase("pkid")) {
					continue;
				}
				if (fieldValue == null) {
					continue;
				}

				// 是否在排除列表中
				if (exceptFields.contains(fieldName)) {
					// Exclusion is checked after the null skip. Either test alone keeps a property
					// out of SET.
					continue;
				}
				strSQL += fieldName + " = ";

				// 添加字段值
				strFieldClassName = propertydescriptor[i].getPropertyType()
						.getName();
				if (strFieldClassName.equals("java.lang.String")) {
					strSQL += " '" + escapeLiteral(fieldValue) + "' " + ",";
				} else if (fieldValue instanceof Date) {
					String strTime = "";
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						strTime = sdf.format(fieldValue);

					} catch (Exception e) {
						strTime = fieldValue.toString();
					}

					strSQL += " to_date( '" + strTime
							+ "', 'yyyy-mm-dd   hh24:mi:ss ')" + " ,";
				} else {
					strSQL += fieldValue + ",";

				}

			}
		} catch (Exception e) {
			throw new SQLException(e);
		}
		// 除去最后一个逗号
		strSQL = strSQL.substring(0, strSQL.length() - 1);
		// 添加主键值
		strSQL += " WHERE " + keyFieldName + " = " + keyValue;
		// Apart from honouring exceptFields, the output matches the first Long-key overload.
		return strSQL;
	}

	/**
	 * 插入含有Clob字段的表
	 * 
	 * @param obj
	 *            dbbean的对象
	 * @param lstClobFieldName
	 *            Clob字段列表
	 */
	public @Override
	boolean insertWithClob(Object obj, List<String> lstClobFieldName)
			throws SQLException {
		// Inserts one row with every property bound as a "?" parameter, so long text and binary
		// values need not be inlined. It returns true only when the insert reports at least one
		// row, and false when anything in the try block fails.
		boolean result = false;

		// 添加的语句
		String strSQL = "INSERT INTO ";
		String strFields = "( ";
		String strValues = "( ";

		// 获取类
		Class c = obj.getClass();
		// 获取表名
		TableInfo tableinfo = (TableInfo) c.getAnnotation(TableInfo.class);
		// 添加表
		strSQL += tableinfo.name();
		// This overload owns the connection: it is taken here and closed in the finally block on
		// every path.
		Connection conn = getConnection();
		try {
			// valueMap holds values by 0-based placeholder position. The three lists mark which
			// positions need CLOB, date or BLOB binding; any other position is bound as a string.
			HashMap<Long, Object> valueMap = new HashMap<Long, Object>(); // 存放插入的值
			List<Long> lstClobLong = new ArrayList<Long>(); // 存放clob的索引
			List<Long> lstDateLong = new ArrayList<Long>(); // 存放date的索引
			List<Long> lstBlobLong = new ArrayList<Long>(); // 存放Blob的索引
			// The counter is a Long so that it can be used directly as a map key and list element.
			// Lookups later must also use Long keys to match by equals.
			Long valueIndex = 0L;

			PropertyDescriptor[] propertydescriptor = propertyDescriptors(c);
			for (int i = 0; i < propertydescriptor.length; ++i) {
				// 获取参数名字
				String fieldName = propertydescriptor[i].getName();
				Method getter = propertydescriptor[i].getReadMethod();
				Object fieldValue = getter.invoke(obj, null);
				// 除去class属性
				if (fieldName.equalsIgnoreCase("class")) {
					continue;
				}

				// 需要进行添加的字段名字
				strFields += fieldName + ",";
				// 获取参数类型
				String strFieldClassName = propertydescriptor[i]
						.getPropertyType().getName();

				// Every property gets exactly one placeholder whatever its type, so placeholder n
				// always corresponds to map key n-1.
				if (strFieldClassName.equals("java.lang.String")) {
					valueMap.put(valueIndex, fieldValue);
					strValues += " ?,";
				} else if (fieldValue instanceof Date) {
					strValues += " ?,";
					valueMap.put(valueIndex, fieldValue);
					lstDateLong.add(valueIndex);
				} else if (strFieldClassName.equals("java.sql.Blob")) {
					lstBlobLong.add(valueIndex);
					strValues += " ?,";
					valueMap.put(valueIndex, fieldValue);
				} else {
					valueMap.put(valueIndex, fieldValue);
					strValues += " ?,";
				}

				// 判断该索引是否是clob的索引
				if (lstClobFieldName.contains(fieldName)) {
					// CLOB marking is by name and independent of the type branch above. A String
					// property listed here is both stored and flagged, and the CLOB check runs
					// first when binding.
					lstClobLong.add(valueIndex);
				}

				// The counter advances only for included properties, which keeps the positions
				// contiguous from 0.
				valueIndex++;
			}

			// 除去最后一个逗号
			strFields = strFields.substring(0, strFields.length() - 1) + " )";
			// Same trailing-comma trim as the literal builders. With one property the result is "(
			// ? ) ".
			strValues = strValues.substring(0, strValues.length() - 1) + " ) ";

			// 设置为手动提交
			conn.setAutoCommit(false);

			// 预编译程序
			PreparedStatement prepStmt = null;
			// 最后组成语句
			strSQL = strSQL + strFields + " VALUES " + strValues;

			// The statement text is complete here; no values are inlined, so quoting and date
			// formats do not matter on this path.
			prepStmt = conn.prepareStatement(strSQL);

			// Loops over positions 0 to valueIndex-1. JDBC parameters are 1-based, hence i + 1
			// below.
			for (int i = 0; i < valueIndex; i++) {
				String value = null;
				// The cast then boxing produces a Long. An Integer key would never equal the
				// stored Long keys, so get and contains would miss.
				Long index = (long) i;
				// A null value leaves value null. Types with no special branch are bound with
				// setString of their toString text, e.g. a Long 5 is sent as "5".
				Object valueObject = valueMap.get(index);
				if (valueObject != null)
					value = valueObject.toString();

				// 判断是否是Clob
				if (lstClobLong.contains(index) && value != null) {
					// 获取Clob的值
					StringReader stringreader = new StringReader(value);
					// The reader streams the text with its char count as length. A null CLOB skips
					// this branch and reaches the later checks.
					prepStmt.setCharacterStream(i + 1, stringreader,
							value.length());

				} else if (lstDateLong.contains(index)) {
					Date date = (Date) valueMap.get(index);
					// A Timestamp keeps the time of day as well as the date. Only non-null Date
					// values were flagged, so date here is never null.
					prepStmt.setTimestamp(i + 1, new Timestamp(date.getTime()));

				} else if (lstBlobLong.contains(index)) {
					// 获取Blob字段
					Blob b = (Blob) valueMap.get(index);
					InputStream in = null;
					if (b != null) {
						in = b.getBinaryStream();
						// The Blob's own stream and length are passed through. A null Blob is
						// bound as an empty stream of length 0 instead of SQL NULL.
						prepStmt.setBinaryStream(i + 1, in, b.length());
					} else {
						byte[] bb = new byte[0];
						in = new ByteArrayInputStream(bb);
						prepStmt.setBinaryStream(i + 1, in, 0);
					}
				} else
					prepStmt.setString(i + 1, value);
			}

			// 返回值
			int ir = prepStmt.executeUpdate();

			// executeUpdate returns the affected row count; any positive count counts as success.
			if (ir > 0)
				result = true;
			// Auto-commit was switched off above, so the insert only becomes durable at this
			// commit.
			conn.commit();
			prepStmt.close();
		} catch (Exception e) {
			// Failures are printed and reported as false rather than thrown. Only an SQLException
			// from closing in finally can still escape.
			e.printStackTrace();
			return result;
		} finally {
			conn.close();
		}
		return result;
	}

	/**
	 * 插入含有Clob字段的表
	 * 
	 * @param obj
	 *            dbbean的对象
	 * @param lstClobFieldName
	 *            Clob字段列表
	 */
	public @Override
	boolean insertWithClob(Object obj, List<String> lstClobFieldName,
			List<String> exceptFields) throws SQLException {
		// Same as the first insertWithClob but leaves out properties named in exceptFields,
		// compared case-sensitively.
		boolean result = false;

		// 添加的语句
		String strSQL = "INSERT INTO ";
		String strFields = "( ";
		String strValues = "( ";

		// 获取类
		Class c = obj.getClass();
		// 获取表名
		TableInfo tableinfo = (TableInfo) c.getAnnotation(TableInfo.class);
		// 添加表
		strSQL += tableinfo.name();
		Connection conn = getConnection();
		// Declared outside the try so the finally block can close it even when binding or
		// execution fails.
		PreparedStatement prepStmt = null;
		try {
			HashMap<Long, Object> valueMap = new HashMap<Long, Object>(); // 存放插入的值
			List<Long> lstClobLong = new ArrayList<Long>(); // 存放clob的索引
			List<Long> lstDateLong = new ArrayList<Long>(); // 存放date的索引
			List<Long> lstBlobLong = new ArrayList<Long>(); // 存放Blob的索引
			Long valueIndex = 0L;

			PropertyDescriptor[] propertydescriptor = propertyDescriptors(c);
			for (int i = 0; i < propertydescriptor.length; ++i) {
				// 获取参数名字
				String fieldName = propertydescriptor[i].getName();

				// Excluded properties are skipped before their getters run, so an excluded getter
				// is never called.
				if (exceptFields.contains(fieldName)) {
					continue;
				}
				Method getter = propertydescriptor[i].getReadMethod();
				Object fieldValue = getter.invoke(obj, null);
				// 除去class属性
				if (fieldName.equalsIgnoreCase("class")) {
					continue;
				}

				// 需要进行添加的字段名字
				strFields += fieldName + ",";
				// 获取参数类型
				String strFieldClassName = propertydescriptor[i]
						.getPropertyType().getName();

				if (strFieldClassName.equals("java.lang.String")) {
					valueMap.put(valueIndex, fieldValue);
					strValues += " ?,";
				} else if (fieldValue instanceof Date) {
					strValues += " ?,";
					valueMap.put(valueIndex, fieldValue);
					lstDateLong.add(valueIndex);
				} else if (strFieldClassName.equals("java.sql.Blob")) {
					lstBlobLong.add(valueIndex);
					strValues += " ?,";
					valueMap.put(valueIndex, fieldValue);
				} else {
					valueMap.put(valueIndex, fieldValue);
					strValues += " ?,";
				}

				// 判断该索引是否是clob的索引
				if (lstClobFieldName.contains(fieldName)) {
					lstClobLong.add(valueIndex);
				}

				valueIndex++;
			}

			// 除去最后一个逗号
			strFields = strFields.substring(0, strFields.length() - 1) + " )";
			strValues = strValues.substring(0, strValues.length() - 1) + " ) ";

			// 设置为手动提交
			conn.setAutoCommit(false);

			// 最后组成语句
			strSQL = strSQL + strFields + " VALUES " + strValues;

			prepStmt = conn.prepareStatement(strSQL);

			for (int i = 0; i < valueIndex; i++) {
				String value = null;
				Long index = (long) i;
				Object valueObject = valueMap.get(index);
				if (valueObject != null)
					value = valueObject.toString();

				// 判断是否是Clob
				if (lstClobLong.contains(index) && value != null) {
					// 获取Clob的值
					StringReader stringreader = new StringReader(value);
					prepStmt.setCharacterStream(i + 1, stringreader,
							value.length());

				} else if (lstDateLong.contains(index)) {
					Date date = (Date) valueMap.get(index);
					prepStmt.setTimestamp(i + 1, new Timestamp(date.getTime()));

				} else if (lstBlobLong.contains(index)) {
					// 获取Blob字段
					Blob b = (Blob) valueMap.get(index);
					InputStream in = null;
					if (b != null) {
						in = b.getBinaryStream();
						prepStmt.setBinaryStream(i + 1, in, b.length());
					} else {
						byte[] bb = new byte[0];
						in = new ByteArrayInputStream(bb);
						prepStmt.setBinaryStream(i + 1, in, 0);
					}
				} else
					prepStmt.setString(i + 1, value);
			}

			// 返回值
			int ir = prepStmt.executeUpdate();

			if (ir > 0)
				result = true;
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		} finally {
			// The statement is closed before the connection; both happen on success and on
			// failure.
			if (prepStmt != null)
				prepStmt.close();
			conn.close();
		}
		return result;
	}

	/**
	 * 插入含有Clob字段的表
	 * 
	 * @param obj
	 *            dbbean的对象
	 * @param lstClobFieldName
	 *            Clob字段列表
	 */
	public @Override
	boolean insertWithClob(Object obj, List<String> lstClobFieldName,
			Connection conn) throws SQLException {
		// Runs on the caller's connection. Auto-commit is not changed and there is no commit here,
		// so the insert follows the caller's transaction settings.
		boolean result = false;

		// 添加的语句
		String strSQL = "INSERT INTO ";
		String strFields = "( ";
		String strValues = "( ";

		// 获取类
		Class c = obj.getClass();
		// 获取表名
		TableInfo tableinfo = (TableInfo) c.getAnnotation(TableInfo.class);
		// 添加表
		strSQL += tableinfo.name();
		// 预编译程序
		PreparedStatement prepStmt = null;
		try {
			HashMap<Long, Object> valueMap = new HashMap<Long, Object>(); // 存放插入的值
			List<Long> lstClobLong = new ArrayList<Long>(); // 存放clob的索引
			List<Long> lstDateLong = new ArrayList<Long>(); // 存放date的索引
			List<Long> lstBlobLong = new ArrayList<Long>(); // 存放Blob的索引
			Long valueIndex = 0L;

			PropertyDescriptor[] propertydescriptor = propertyDescriptors(c);
			for (int i = 0; i < propertydescriptor.length; ++i) {
				// 获取参数名字
				String fieldName = propertydescriptor[i].getName();
				Method getter = propertydescriptor[i].getReadMethod();
				Object fieldValue = getter.invoke(obj, null);
				// 除去class属性
				if (fieldName.equalsIgnoreCase("class")) {
					continue;
				}

				// 需要进行添加的字段名字
				strFields += fieldName + ",";
				// 获取参数类型
				String strFieldClassName = propertydescriptor[i]
						.getPropertyType().getName();

				if (strFieldClassName.equals("java.lang.String")) {
					valueMap.put(valueIndex, fieldValue);
					strValues += " ?,";
				} else if (fieldValue instanceof Date) {
					strValues += " ?,";
					valueMap.put(valueIndex, fieldValue);
					lstDateLong.add(valueIndex);
				} else if (strFieldClassName.equals("java.sql.Blob")) {
					lstBlobLong.add(valueIndex);
					strValues += " ?,";
					valueMap.put(valueIndex, fieldValue);
				} else {
					valueMap.put(valueIndex, fieldValue);
					strValues += " ?,";
				}

				// 判断该索引是否是clob的索引
				if (lstClobFieldName.contains(fieldName)) {
					lstClobLong.add(valueIndex);
				}

				valueIndex++;
			}

			// 除去最后一个逗号
			strFields = strFields.substring(0, strFields.length() - 1) + " )";
			strValues = strValues.substring(0, strValues.length() - 1) + " ) ";

			// 最后组成语句
			strSQL = strSQL + strFields + " VALUES " + strValues;

			// The caller keeps ownership of conn; this method never closes it.
			prepStmt = conn.prepareStatement(strSQL);

			for (int i = 0; i < valueIndex; i++) {
				String value = null;
				Long index = (long) i;
				Object valueObject = valueMap.get(index);
				if (valueObject != null)
					value = valueObject.toString();

				// 判断是否是Clob
				if (lstClobLong.contains(index) && value != null) {
					// 获取Clob的值
					StringReader stringreader = new StringReader(value);
					prepStmt.setCharacterStream(i + 1, stringreader,
							value.length());

				} else if (lstDateLong.contains(index)) {
					Date date = (Date) valueMap.get(index);
					prepStmt.setTimestamp(i + 1, new Timestamp(date.getTime()));

				} else if (lstBlobLong.contains(index)) {
					// 获取Blob字段
					Blob b = (Blob) valueMap.get(index);
					InputStream in = null;
					if (b != null) {
						in = b.getBinaryStream();
						prepStmt.setBinaryStream(i + 1, in, b.length());
					} else {
						byte[] bb = new byte[0];
						in = new ByteArrayInputStream(bb);
						prepStmt.setBinaryStream(i + 1, in, 0);
					}
				} else
					prepStmt.setString(i + 1, value);
			}

			// 返回值
			int ir = prepStmt.executeUpdate();

			if (ir > 0)
				result = true;
		} catch (Exception e) {
			// Errors are printed and false is returned; nothing is thrown from the try block.
			e.printStackTrace();
		} finally {
			// Only the statement is closed, leaving the connection for the caller's further work.
			if (prepStmt != null)
				prepStmt.close();
		}

		return result;
	}

	/**
	 * 更新含有Clob字段的表
	 * 
	 * @param obj
	 *            dbbean的对象
	 * @param lstClobFieldName
	 *            Clob字段列表
	 * @param keyFieldName
	 *            主键字段
	 * @param keyValue
	 *            关键字
	 */
	public @Override
	boolean updateWithClob(Object obj, List<String> lstClobFieldName,
			String keyFieldName, Long keyValue) {
		// Updates one row by key using bound parameters. Unlike getUpdateSQL, every property
		// except "class" is assigned, including the key column and null values.
		boolean result = false;
		// 基本语句
		String strSQL = "UPDATE ";
		// 获取类
		Class c = obj.getClass();
		// 获取表名
		TableInfo tableinfo = (TableInfo) c.getAnnotation(TableInfo.class);
		// 添加表
		strSQL += tableinfo.name() + " SET ";
		// The connection is taken only after the SQL is built, so it stays null if introspection
		// or a getter fails first.
		Connection conn = null;
		try {
			HashMap<Long, Object> valueMap = new HashMap<Long, Object>(); // 存放插入的值
			List<Long> lstClobLong = new ArrayList<Long>(); // 存放clob的索引
			List<Long> lstDateLong = new ArrayList<Long>(); // 存放date的索引
			List<Long> lstBlobLong = new ArrayList<Long>(); // 存放Blob的索引
			Long valueIndex = 0L;

			PropertyDescriptor[] propertydescriptor = propertyDescriptors(c);
			for (int i = 0; i < propertydescriptor.length; ++i) {
				// 获取参数名字
				String fieldName = propertydescriptor[i].getName();
				Method getter = propertydescriptor[i].getReadMethod();
				Object fieldValue = getter.invoke(obj, null);
				// 除去class属性

				if (fieldName.equalsIgnoreCase("class")) {
					continue;
				}
				// Nulls are not skipped here. A null String is written as NULL and a null Blob as
				// an empty value.
				strSQL += fieldName + " = ";

				// 添加字段值
				String strFieldClassName = propertydescriptor[i]
						.getPropertyType().getName();

				if (strFieldClassName.equals("java.lang.String")) {
					valueMap.put(valueIndex, fieldValue);
					strSQL += " ?,";
				} else if (fieldValue instanceof Date) {
					strSQL += " ?,";
					valueMap.put(valueIndex, fieldValue);
					lstDateLong.add(valueIndex);
				} else if (strFieldClassName.equals("java.sql.Blob")) {
					lstBlobLong.add(valueIndex);
					strSQL += " ?,";
					valueMap.put(valueIndex, fieldValue);
				} else {
					valueMap.put(valueIndex, fieldValue);
					strSQL += " ?,";
				}

				// 判断该索引是否是clob的索引
				if (lstClobFieldName.contains(fieldName)) {
					lstClobLong.add(valueIndex);
				}

				valueIndex++;
			}
			// 除去最后一个逗号
			strSQL = strSQL.substring(0, strSQL.length() - 1);
			// The Long key is appended unquoted as text, e.g. " WHERE pkid = 7". Only the SET
			// values are bound.
			strSQL += " WHERE " + keyFieldName + " = " + keyValue;

			// Auto-commit is turned off so the update can be committed explicitly below.
			conn = getConnection();
			conn.setAutoCommit(false);

			// 预编译程序
			PreparedStatement prepStmt = null;

			prepStmt = conn.prepareStatement(strSQL);

			for (int i = 0; i < valueIndex; i++) {
				String value = null;
				Long index = (long) i;
				Object valueObject = valueMap.get(index);
				if (valueObject != null)
					value = valueObject.toString();

				// 判断是否是Clob
				if (lstClobLong.contains(index) && value != null) {
					// 获取Clob的值
					StringReader stringreader = new StringReader(value);
					prepStmt.setCharacterStream(i + 1, stringreader,
							value.length());

				} else if (lstDateLong.contains(index)) {
					Date date = (Date) valueMap.get(index);
					prepStmt.setTimestamp(i + 1, new Timestamp(date.getTime()));

				} else if (lstBlobLong.contains(index)) {
					// 获取Blob字段
					Blob b = (Blob) valueMap.get(index);
					InputStream in = null;
					if (b != null) {
						in = b.getBinaryStream();
						prepStmt.setBinaryStream(i + 1, in, b.length());
					} else {
						byte[] bb = new byte[0];
						in = new ByteArrayInputStream(bb);
						prepStmt.setBinaryStream(i + 1, in, 0);
					}
				} else
					prepStmt.setString(i + 1, value);
			}

			// 返回值
			int ir = prepStmt.executeUpdate();

			// 返回值
			if (ir > 0)
				result = true;
			conn.commit();
		} catch (Exception e) {
			// DbUtils rollbackQuietly and closeQuietly accept a null connection and swallow their
			// own SQLExceptions, so this works even when failure came before the connection
			// existed.
			DbUtils.rollbackQuietly(conn);
			e.printStackTrace();
		} finally {
			// The connection is closed on every path; the statement is not closed separately.
			DbUtils.closeQuietly(conn);
		}
		return result;
	}

	/**
	 * 更新含有Clob字段的表
	 * 
	 * @param obj
	 *            dbbean的对象
	 * @param lstClobFieldName
	 *            Clob字段列表
	 * @param keyFieldName
	 *            主键字段
	 * @param keyValue
	 *            关键字
	 */
	public @Override
	boolean updateWithClob(Object obj, List<String> lstClobFieldName,
			String keyFieldName, Long keyValue, Connection conn) {
		// Parameter-bound update on the caller's connection. There is no commit or rollback here,
		// so the change takes effect under the caller's transaction settings.
		boolean result = false;
		// 基本语句
		String strSQL = "UPDATE ";
		// 获取类
		Class c = obj.getClass();
		// 获取表名
		TableInfo tableinfo = (TableInfo) c.getAnnotation(TableInfo.class);
		// 添加表
		strSQL += tableinfo.name() + " SET ";
		// 预编译程序
		PreparedStatement prepStmt = null;
		try {
			HashMap<Long, Object> valueMap = new HashMap<Long, Object>(); // 存放插入的值
			List<Long> lstClobLong = new ArrayList<Long>(); // 存放clob的索引
			List<Long> lstDateLong = new ArrayList<Long>(); // 存放date的索引
			List<Long> lstBlobLong = new ArrayList<Long>(); // 存放Blob的索引

			Long valueIndex = 0L;

			PropertyDescriptor[] propertydescriptor = propertyDescriptors(c);
			for (int i = 0; i < propertydescriptor.length; ++i) {
				// 获取参数名字
				String fieldName = propertydescriptor[i].getName();
				Method getter = propertydescriptor[i].getReadMethod();
				Object fieldValue = getter.invoke(obj, null);
				// 除去class属性
				if (fieldName.equalsIgnoreCase("class")) {
					continue;
				}

				// As in the other updateWithClob, every property except "class" gets a
				// placeholder, including key and null values.
				strSQL += fieldName + " = ";

				// 添加字段值
				String strFieldClassName = propertydescriptor[i]
						.getPropertyType().getName();

				if (strFieldClassName.equals("java.lang.String")) {
					valueMap.put(valueIndex, fieldValue);
					strSQL += " ?,";
				} else if (fieldValue instanceof Date) {
					strSQL += " ?,";
					valueMap.put(valueIndex, fieldValue);
					lstDateLong.add(valueIndex);
				} else if (strFieldClassName.equals("java.sql.Blob")) {
					lstBlobLong.add(valueIndex);
					strSQL += " ?,";
					valueMap.put(valueIndex, fieldValue);
				} else {
					valueMap.put(valueIndex, fieldValue);
					strSQL += " ?,";
				}

				// 判断该索引是否是clob的索引
				if (lstClobFieldName.contains(fieldName)) {
					lstClobLong.add(valueIndex);
				}

				valueIndex++;
			}
			// 除去最后一个逗号
			strSQL = strSQL.substring(0, strSQL.length() - 1);
			// The key is inlined as a number, so the placeholders cover only the SET list.
			strSQL += " WHERE " + keyFieldName + " = " + keyValue;


			// The caller's connection is used as is and left open.
			prepStmt = conn.prepareStatement(strSQL);

			for (int i = 0; i < valueIndex; i++) {
				String value = null;
				Long index = (long) i;
				Object valueObject = valueMap.get(index);
				if (valueObject != null)
					value = valueObject.toString();

				// 判断是否是Clob
				if (lstClobLong.contains(index) && value != null) {
					// 获取Clob的值
					StringReader stringreader = new StringReader(value);
					prepStmt.setCharacterStream(i + 1, stringreader,
							value.length());

				} else if (lstDateLong.contains(index)) {
					Date date = (Date) valueMap.get(index);
					prepStmt.setTimestamp(i + 1, new Timestamp(date.getTime()));

				} else if (lstBlobLong.contains(index)) {
					// 获取Blob字段
					Blob b = (Blob) valueMap.get(index);
					InputStream in = null;
					if (b != null) {
						in = b.getBinaryStream();
						prepStmt.setBinaryStream(i + 1, in, b.length());
					} else {
						byte[] bb = new byte[0];
						in = new ByteArrayInputStream(bb);
						prepStmt.setBinaryStream(i + 1, in, 0);
					}
				} else
					prepStmt.setString(i + 1, value);
			}

			// 返回值
			int ir = prepStmt.executeUpdate();

			// 返回值
			if (ir > 0)
				result = true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// closeQuietly ignores a null statement and close errors, so a failed prepare does not
			// raise here.
			DbUtils.closeQuietly(prepStmt);
		}

		return result;
	}
	
	/**
	 * 分页查询数据，适用于ORACLE
	 * 
	 * @param beanClass dbbean对应的类对象
	 * @param sql 查询sql语句
	 * @param page 分页数，第一页为1，以此顺延
	 * @param count 每页返回数目
	 * @param params 参数列表。
	 */
	public @Override <T> List<T> query_slice(Class<T> beanClass, String sql, int page, int count, Object... params) {
		// Only negative values are rejected. A page of 0 passes and gives an upper bound of 0, so
		// no row matches.
		if(page < 0 || count < 0){
			throw new IllegalArgumentException("Illegal parameter of 'page' or 'count', Must be positive.");
		}
		// With page 3 and count 20, from is 41 and the upper bound becomes 60, covering rows 41 to
		// 60 inclusive.
		int from = (page - 1) * count + 1;
		// count is reused as the upper row number, page * count, for the BETWEEN clause.
		count *= page;
		// Oracle assigns rownum as rows are returned, so a lower bound above 1 cannot be applied
		// in the same query level. The inner select numbers the rows into row_num, and the outer
		// select filters on it.
		StringBuilder sqlSb = new StringBuilder("SELECT query_result.* FROM (SELECT a.*,rownum row_num FROM (");
		sqlSb.append(sql).append( ") a ) query_result");
		sqlSb.append(" WHERE query_result.row_num BETWEEN ").append(from).append(" AND ").append(count);
		
		// params are passed unchanged to query, so placeholders in the caller's sql keep their
		// positions; the added bounds are literals.
		return query(beanClass, sqlSb.toString(), params);
	}
	
	/**
	 * Same paging arithmetic as above, with the query run on the caller's connection.
	 */
	public @Override <T> List<T> query_slice(Class<T> beanClass, String sql, int page, int count, Connection conn, Object... params) {
		if(page < 0 || count < 0){
			throw new IllegalArgumentException("Illegal parameter of 'page' or 'count', Must be positive.");
		}
		int from = (page - 1) * count + 1;
		count *= page;
		StringBuilder sqlSb = new StringBuilder("SELECT query_result.* FROM (SELECT a.*,rownum row_num FROM (");
		sqlSb.append(sql).append( ") a ) query_result");
		sqlSb.append(" WHERE query_result.row_num BETWEEN ").append(from).append(" AND ").append(count);
		
		return query(beanClass, sqlSb.toString(), conn, params);
	}
}
