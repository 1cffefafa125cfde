/*
 * Provides the SQL Server form of QueryHelper: paged queries built around ROW_NUMBER, next ids
 * drawn from an identity table, and INSERT and UPDATE statements built from an entity's JavaBean
 * getters. Every entity-based method reads the table name from the TableInfo annotation and walks
 * the bean's properties through propertyDescriptors, skipping the implicit "class" property. The
 * getInsertSQL and getUpdateSQL methods only return SQL text with values written in as literals.
 * The insertWithClob and updateWithClob methods run the statement themselves, binding each value
 * to a "?" placeholder. Overloads without a Connection get one from getConnection and close it,
 * while those taking a Connection leave it open for the caller.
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
import org.apache.commons.dbutils.QueryRunner;

/**
 * Declares no fields of its own; each call rebuilds its SQL from the arguments, so the helper
 * carries no per-entity state between calls.
 */
public class SQLServerQueryHelper extends QueryHelper {

    /**
     * Get bean info's properties by class c
     *
     * @param c bean class
     * @return PropertyDescriptor[]
     * @throws SQLException if introspection fails
     */
    private static PropertyDescriptor[] propertyDescriptors(Class<?> c) throws SQLException {
        // Introspector caches BeanInfo classes for better performance
        BeanInfo beanInfo = null;
        // Only an IntrospectionException is caught here; it is turned into a SQLException so
        // callers deal with a single checked exception type.
        try {
            beanInfo = Introspector.getBeanInfo(c);

        } catch (IntrospectionException e) {
            // Only the message text is carried over, not the original exception as a cause.
            throw new SQLException("Bean introspection failed: " + e.getMessage());
        }

        // The array includes the implicit "class" property from Object.getClass, which is why
        // every caller filters the name "class" out.
        return beanInfo.getPropertyDescriptors();
    }

    /**
     * Builds the QueryRunner with true, which in commons-dbutils means it does not rely on the
     * driver's parameter metadata when setting null parameters.
     */
    public SQLServerQueryHelper() {
        // The runner goes into the inherited _g_runner field, so an instance is usable as soon as
        // it is constructed.
        _g_runner = new QueryRunner(true);
    }

    @Override
    public <T> List<T> query_slice(Class<T> beanClass,
                                   String sql,
                                   int page,
                                   int count,
                                   Object... params) {
        // Zero passes this check for both values. With page 0, end is 0, so the inner "top 0"
        // yields no rows.
        if (page >= 0 && count >= 0) {
            // count -> page_size
            // page -> page_no
            int start = (page - 1) * count;
            // Worked example for page 3 and count 10: start = 20 and end = 30, so the inner query
            // keeps the first 30 rows and the outer filter keeps row numbers 21 to 30. Page is
            // therefore 1-based.
            int end = (page) * count;
            //build real sql
            StringBuilder sqlSb = new StringBuilder("");
            // Every case-insensitive "select " in the caller's SQL gets "top 100 percent" added,
            // including any in subqueries. SQL Server accepts ORDER BY inside a derived table only
            // when TOP is present, so this lets a caller's ORDER BY survive being wrapped as t1.
            String finalSql = sql.replaceAll("(?i)select ", "select top 100 percent ");

            // The finished statement nests three levels. t2 takes the top end rows of the caller's
            // query ordered by orderindex desc. t3 numbers them. The outer query keeps those
            // numbered above start.
            sqlSb.append("select t3.* from ");
            // row_number requires an ORDER BY. Ordering by the constant tempcolumn gives it one
            // without adding a new sort key.
            sqlSb.append("(select row_number()over(order by tempcolumn) temprownumber,t2.* from ");
            sqlSb.append("(select top ");
            sqlSb.append(end);
            // tempcolumn is set to 0 on every row only so row_number has a column to order by. The
            // caller's query must expose a column named orderindex, because t1 and the outer query
            // both sort on it.
            sqlSb.append(" tempcolumn=0,t1.* from ( ");
            sqlSb.append(finalSql + " ) t1 order by orderindex desc ) t2) t3 ");
            // The row numbers start at 1, so "> start" drops exactly the start rows that belong to
            // earlier pages.
            sqlSb.append("where temprownumber > ");
            sqlSb.append(start);
            sqlSb.append(" order by orderindex desc ");

            // The params are passed through unchanged because the wrapping adds no placeholders of
            // its own.
            return query(beanClass, sqlSb.toString(), params);
        }
        // Reached only when page or count is negative.
        throw new IllegalArgumentException("Illegal parameter of 'page' or 'count', Must be positive.");
    }

    @Override
    public <T> List<T> query_slice(Class<T> beanClass,
                                   String sql,
                                   int page,
                                   int count,
                                   Connection conn,
                                   Object... params) {
        // Builds the same nested paging SQL as the overload without a Connection, but runs it
        // through query with the caller's connection.
        if (page >= 0 && count >= 0) {
            // count -> page_size
            // page -> page_no
            int start = (page - 1) * count;
            int end = (page) * count;

            // Same rewrite as the other overload: TOP lets an ORDER BY inside the caller's SQL
            // stay valid once the query is wrapped as t1.
            String finalSql = sql.replaceAll("(?i)select ", "select top 100 percent ");

            //build real sql
            StringBuilder sqlSb = new StringBuilder("");

            sqlSb.append("select t3.* from ");
            sqlSb.append("(select row_number()over(order by tempcolumn) temprownumber,t2.* from ");
            sqlSb.append("(select top ");
            sqlSb.append(end);
            sqlSb.append(" tempcolumn=0,t1.* from ");
            sqlSb.append("(" + finalSql + " ) t1 order by orderindex desc ) t2) t3 ");
            sqlSb.append("where temprownumber > ");
            sqlSb.append(start);
            sqlSb.append(" order by orderindex desc ");

            // The connection is passed on and is not closed here.
            return query(beanClass, sqlSb.toString(), conn, params);
        }
        throw new IllegalArgumentException("Illegal parameter of 'page' or 'count', Must be positive.");
    }

    @Override
    public long getNextValue(Object c) {
        long lgResult = 0;
        // The annotation is read from the object's runtime class, so a subclass without its own
        // TableInfo gets none unless the annotation is inherited.
        TableInfo tableinfo = c.getClass().getAnnotation(
                TableInfo.class);
        // An entity class without TableInfo gets 0 instead of an exception.
        if (tableinfo == null) {
            return lgResult;
        }

        String strSequenceName = tableinfo.sequencename();
        // Inserts a row of default values into the table named by sequencename and then selects
        // @@Identity. SET NOCOUNT ON suppresses the row-count message of the insert, so the
        // identity select is what comes back first.
        String strSequenceSQL = "SET NOCOUNT ON; insert into "
                + strSequenceName + " Default Values;  select @@Identity";

        // The value produced by stat for this batch is returned as the new id.
        lgResult = stat(strSequenceSQL, null);
        return lgResult;
    }

    @Override
    public long getNextValue(Object c, Connection conn) {
        long lgResult = 0;
        TableInfo tableinfo = c.getClass().getAnnotation(
                TableInfo.class);
        if (tableinfo == null) {
            return lgResult;
        }

        String strSequenceName = tableinfo.sequencename();
        String strSequenceSQL = "SET NOCOUNT ON; insert into "
                + strSequenceName + " Default Values;  select @@Identity";

        // Same identity-table statement as above, run on the caller's connection.
        lgResult = stat(strSequenceSQL, conn, null);
        return lgResult;
    }

    @Override
    public String getInsertSQL(Class<?> c, Object obj) throws SQLException {

        // The fields and values lists both start with " ( " and collect a trailing comma after
        // each entry. The comma is cut off once the loop ends.
        String strSQL = " INSERT INTO ";
        String strFields = " ( ";
        String strValues = " ( ";

        //获取表名
        TableInfo tableInfo = c.getAnnotation(TableInfo.class);
        // The table name is taken straight from the TableInfo annotation on c, not from obj's
        // runtime class.
        strSQL = strSQL + tableInfo.name();

        //get class member fields
        PropertyDescriptor propertydescriptor[] = propertyDescriptors(c);
        // Any failure inside the loop, such as an invoke error or a null getter for a write-only
        // property, is wrapped into a SQLException below.
        try {
            for (int i = 0; i < propertydescriptor.length; i++) {
                String fieldName = propertydescriptor[i].getName();
                // The getter is invoked with a null argument array, which reflection treats as a
                // call with no arguments.
                Method getter = propertydescriptor[i].getReadMethod();

                //Get value of field
                Object fieldValue = getter.invoke(obj, null);
                // The getter has already run even for "class", but that value is never used.
                if (!fieldName.equalsIgnoreCase("class")) {

                    strFields = strFields + fieldName + ",";

                    String strFieldClassName = propertydescriptor[i].getPropertyType().getName();
                    // A String is quoted only when it is non-null, with each ' doubled. For
                    // example, O'Neil becomes 'O''Neil'. A null String falls through to the last
                    // branch.
                    if (strFieldClassName.equals("java.lang.String") && fieldValue != null) {
                        strValues = strValues + " '" + String.valueOf(fieldValue).replace("'", "''") + "' " + ",";
                    } else if (fieldValue instanceof Date) {
                        // The pattern has no milliseconds, so 12:30:45.678 is written as '...
                        // 12:30:45' and the fraction is lost.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String strTime = sdf.format(fieldValue);

                        // The cast gives SQL Server an explicit datetime instead of relying on
                        // implicit string conversion.
                        strValues = strValues + " cast('" + strTime + "' as datetime)" + ",";
                    } else {
                        // Numbers, booleans and nulls are appended by string concatenation. A null
                        // value becomes the text null, which SQL reads as NULL, and true becomes
                        // the text true.
                        strValues = strValues + fieldValue + ",";
                    }
                }
            }
        } catch (Exception e) {
            throw new SQLException(e);
        }


        // Drops the last comma. For example, " ( age,name," becomes " ( age,name )".
        strFields = strFields.substring(0, strFields.length() - 1) + " )";

        strValues = strValues.substring(0, strValues.length() - 1) + " ) ";
        // For a table T with age 5 and name O'Neil, the result is " INSERT INTO T ( age,name )
        // VALUES ( 5, 'O''Neil' ) ". Columns follow the order in which Introspector returned the
        // descriptors.
        strSQL = strSQL + strFields + " VALUES " + strValues;

        return strSQL;
    }

    @Override
    public String getInsertSQL(Class<?> c, Object obj, List<String> exceptFields) throws SQLException {

        String strSQL = " INSERT INTO ";
        String strFields = " ( ";
        String strValues = " ( ";

        //获取表名
        TableInfo tableInfo = c.getAnnotation(TableInfo.class);
        strSQL = strSQL + tableInfo.name();

        //get class member fields
        PropertyDescriptor propertydescriptor[] = propertyDescriptors(c);

        try {
            for (int i = 0; i < propertydescriptor.length; i++) {
                String fieldName = propertydescriptor[i].getName();
                Method getter = propertydescriptor[i].getReadMethod();

                //Get value of field
                Object fieldValue = getter.invoke(obj, null);
                // Same as the other getInsertSQL, except that property names in exceptFields are
                // left out of both lists. The check is case-sensitive, unlike the "class" check.
                // Excluded getters are still invoked.
                if (!fieldName.equalsIgnoreCase("class") && !exceptFields.contains(fieldName)) {

                    strFields = strFields + fieldName + ",";
                    String strFieldClassName = propertydescriptor[i].getPropertyType().getName();
                    if (strFieldClassName.equals("java.lang.String") && fieldValue != null) {
                        strValues = strValues + " '" + String.valueOf(fieldValue).replace("'", "''") + "' " + ",";
                    } else if (fieldValue instanceof Date) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String strTime = sdf.format(fieldValue);

                        strValues = strValues + " cast('" + strTime + "' as datetime)" + ",";
                    } else {
                        strValues = strValues + fieldValue + ",";
                    }
                }
            }
        } catch (Exception e) {
            throw new SQLException(e);
        }


        // With every property excluded, the substring removes the space of " ( ", giving " ( )".
        // The same holds for the values list.
        strFields = strFields.substring(0, strFields.length() - 1) + " )";

        strValues = strValues.substring(0, strValues.length() - 1) + " ) ";
        strSQL = strSQL + strFields + " VALUES " + strValues;

        return strSQL;
    }

    @Override
    public String getUpdateSQL(Class<?> c, Object obj, String keyFieldName, Long keyValue) throws SQLException {

        String strSQL = "UPDATE ";

        TableInfo tableinfo = c.getAnnotation(TableInfo.class);
        // Columns are appended after " SET " as "name = value," pairs, and the final comma is
        // trimmed after the loop.
        strSQL = strSQL + tableinfo.name() + " SET ";

        //get class member fields
        PropertyDescriptor propertydescriptor[] = propertyDescriptors(c);

        try {
            for (int i = 0; i < propertydescriptor.length; i++) {
                String fieldName = propertydescriptor[i].getName();
                Method getter = propertydescriptor[i].getReadMethod();

                //Get value of field
                Object fieldValue = getter.invoke(obj, null);
                // Unlike the insert builders, this one skips null values, so a null property
                // leaves its column unchanged rather than setting it to NULL. Any property named
                // pkid, in any case, is never written.
                if (!fieldName.equalsIgnoreCase("class") && !fieldName.equalsIgnoreCase("pkid") && fieldValue != null) {

                    strSQL = strSQL + fieldName + " = ";
                    String strFieldClassName = propertydescriptor[i].getPropertyType().getName();

                    // The String branch needs no null check because nulls were already filtered
                    // out above.
                    if (strFieldClassName.equals("java.lang.String")) {
                        strSQL = strSQL + " '" + String.valueOf(fieldValue).replace("'", "''") + "' " + ",";
                    } else if (fieldValue instanceof Date) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String strTime = sdf.format(fieldValue);

                        strSQL = strSQL + " cast('" + strTime + "' as datetime)" + ",";
                    } else {
                        // Non-string, non-date values are written as their toString text. For
                        // example, a Boolean true is written as true and an Integer 7 as 7.
                        strSQL = strSQL + fieldValue + ",";
                    }
                }
            }
        } catch (Exception e) {
            throw new SQLException(e);
        }

        // Removes the trailing comma. With no writable property, it instead removes the space
        // after SET.
        strSQL = strSQL.substring(0, strSQL.length() - 1);
        // The Long key is concatenated without quotes. For example, keyFieldName "pkid" with 42
        // gives " WHERE pkid = 42". A null key gives "= null", which matches no rows in SQL.
        strSQL = strSQL + " WHERE " + keyFieldName + " = " + keyValue;

        return strSQL;

    }

    @Override
    public String getUpdateSQL(Class<?> c, Object obj, String keyFieldName, String keyValue) throws SQLException {

        String strSQL = "UPDATE ";

        TableInfo tableinfo = c.getAnnotation(TableInfo.class);
        strSQL = strSQL + tableinfo.name() + " SET ";

        //get class member fields
        PropertyDescriptor propertydescriptor[] = propertyDescriptors(c);

        try {
            for (int i = 0; i < propertydescriptor.length; i++) {
                String fieldName = propertydescriptor[i].getName();
                Method getter = propertydescriptor[i].getReadMethod();

                //Get value of field
                Object fieldValue = getter.invoke(obj, null);
                // Same filtering as the Long-key overload: "class", "pkid" and null values are
                // skipped.
                if (!fieldName.equalsIgnoreCase("class") && !fieldName.equalsIgnoreCase("pkid") && fieldValue != null) {

                    strSQL = strSQL + fieldName + " = ";
                    String strFieldClassName = propertydescriptor[i].getPropertyType().getName();

                    if (strFieldClassName.equals("java.lang.String")) {
                        strSQL = strSQL + " '" + String.valueOf(fieldValue).replace("'", "''") + "' " + ",";
                    } else if (fieldValue instanceof Date) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String strTime = sdf.format(fieldValue);

                        strSQL = strSQL + " cast('" + strTime + "' as datetime)" + ",";
                    } else {
                        strSQL = strSQL + fieldValue + ",";
                    }
                }
            }
        } catch (Exception e) {
            throw new SQLException(e);
        }

        strSQL = strSQL.substring(0, strSQL.length() - 1);
        // The String key is quoted with each ' doubled, so key A'1 gives " WHERE id = 'A''1' ".
        strSQL = strSQL + " WHERE " + keyFieldName + " = '" + String.valueOf(keyValue).replace("'", "''") + "' ";

        return strSQL;

    }

    @Override
    public String getUpdateSQL(Class<?> c, Object obj, String keyFieldName, Long keyValue, List<String> exceptFields) throws SQLException {

        String strSQL = "UPDATE ";

        TableInfo tableinfo = c.getAnnotation(TableInfo.class);
        strSQL = strSQL + tableinfo.name() + " SET ";

        //get class member fields
        PropertyDescriptor propertydescriptor[] = propertyDescriptors(c);

        try {
            for (int i = 0; i < propertydescriptor.length; i++) {
                String fieldName = propertydescriptor[i].getName();
                Method getter = propertydescriptor[i].getReadMethod();

                //Get value of field
                Object fieldValue = getter.invoke(obj, null);
                // Adds exceptFields to the filters of the Long-key update. Excluded getters are
                // still invoked before the check.
                if (!fieldName.equalsIgnoreCase("class") && !fieldName.equalsIgnoreCase("pkid") && fieldValue != null && !exceptFields.contains(fieldName)) {

                    strSQL = strSQL + fieldName + " = ";
                    String strFieldClassName = propertydescriptor[i].getPropertyType().getName();

                    if (strFieldClassName.equals("java.lang.String")) {
                        strSQL = strSQL + " '" + String.valueOf(fieldValue).replace("'", "''") + "' " + ",";
                    } else if (fieldValue instanceof Date) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String strTime = sdf.format(fieldValue);

                        strSQL = strSQL + " cast('" + strTime + "' as datetime)" + ",";
                    } else {
                        strSQL = strSQL + fieldValue + ",";
                    }
                }
            }
        } catch (Exception e) {
            throw new SQLException(e);
        }

        strSQL = strSQL.substring(0, strSQL.length() - 1);
        // The Long key is appended without quotes, as in the other Long overload.
        strSQL = strSQL + " WHERE " + keyFieldName + " = " + keyValue;

        return strSQL;

    }

    @Override
    public boolean insertWithClob(Object obj, List<String> lstClobFieldName) throws SQLException {

        // Stays false unless executeUpdate reports at least one row. It is also returned as false
        // when any step throws, because the catch below swallows the exception.
        boolean result = false;
        String strSQL = "INSERT INTO ";
        String strFields = "( ";
        String strValues = "( ";

        //获取表名
        Class c = obj.getClass();
        // The raw Class type needs this cast to get TableInfo back.
        TableInfo tableinfo = (TableInfo) c.getAnnotation(TableInfo.class);
        strSQL = strSQL + tableinfo.name();


        // This method owns the connection: it switches auto-commit off, commits, and closes the
        // connection in the finally block.
        Connection conn = getConnection();

        try {
            // valueMap holds each value under its 0-based placeholder position. The three index
            // lists record which positions need CLOB, Timestamp or BLOB binding. The positions are
            // Long, so lookups must also use Long keys.
            HashMap<Long, Object> valueMap = new HashMap<Long, Object>();
            List<Long> lstClobLong = new ArrayList<Long>();
            List<Long> lstDateLong = new ArrayList<Long>();
            List<Long> lstBlobLong = new ArrayList<Long>();
            // Counts only the columns actually emitted, skipping "class", so after the loop it
            // equals the number of placeholders.
            Long valueIndex = 0l;

            //get class member fields
            PropertyDescriptor propertydescriptor[] = propertyDescriptors(c);

            for (int i = 0; i < propertydescriptor.length; i++) {
                String fieldName = propertydescriptor[i].getName();
                Method getter = propertydescriptor[i].getReadMethod();

                //Get value of field
                Object fieldValue = getter.invoke(obj, null);
                if (!fieldName.equalsIgnoreCase("class")) {

                    strFields = strFields + fieldName + ",";
                    String strFieldClassName = propertydescriptor[i].getPropertyType().getName();
                    // Strings are chosen by declared type, Dates by the runtime value, and Blobs
                    // by declared type. A null Date therefore falls to the last branch and is
                    // bound with setString(null).
                    if (strFieldClassName.equals("java.lang.String")) {

                        valueMap.put(valueIndex, fieldValue);

                        strValues = strValues + " ?,";
                    } else if (fieldValue instanceof Date) {
                        strValues = strValues + " ?,";

                        valueMap.put(valueIndex, fieldValue);

                        // The index is recorded only for a non-null Date, so the Timestamp branch
                        // below never sees a null.
                        lstDateLong.add(valueIndex);
                    } else if (strFieldClassName.equals("java.sql.Blob")) {
                        // A Blob property is marked even when its value is null; the binding loop
                        // handles null separately.
                        lstBlobLong.add(valueIndex);

                        strValues = strValues + " ?,";
                        valueMap.put(valueIndex, fieldValue);
                    } else {

                        valueMap.put(valueIndex, fieldValue);
                        strValues = strValues + " ?,";
                    }

                    // CLOB marking is by property name and is independent of the type branches
                    // above. A name in lstClobFieldName is bound as a character stream whenever
                    // its value is non-null.
                    if (lstClobFieldName.contains(fieldName)) {
                        lstClobLong.add(valueIndex);

                    }
                    // Incremented only for emitted columns, which keeps positions in valueMap
                    // aligned with the "?" order in the SQL.
                    valueIndex += 1;
                }
            }


            // Trims the trailing commas. For three columns, the two parts read "( a,b,c )" and "(
            // ?, ?, ? ) ".
            strFields = strFields.substring(0, strFields.length() - 1) + " )";

            strValues = strValues.substring(0, strValues.length() - 1) + " ) ";

            // Auto-commit is turned off before the statement runs, so the insert becomes visible
            // only at the commit below.
            conn.setAutoCommit(false);
            PreparedStatement prepStmt = null;
            strSQL = strSQL + strFields + " VALUES " + strValues;

            prepStmt = conn.prepareStatement(strSQL);

            // JDBC parameters are 1-based, so position i is bound as i + 1.
            for (int i = 0; i < valueIndex; i++) {
                String value = null;
                // The index is boxed as Long to match the Long keys stored in valueMap and the
                // index lists. An Integer key would never be equal to them and would miss every
                // entry.
                Long index = (long) i;
                Object valueObject = valueMap.get(index);
                if (valueObject != null) {
                    // Every non-null value is converted to text here. Types without a dedicated
                    // branch, such as numbers, are bound as strings for the driver to convert.
                    value = valueObject.toString();
                }

                // The CLOB check comes first, so a CLOB field with a value is always streamed. A
                // null CLOB field falls through to the later branches and ends up as
                // setString(null).
                if (lstClobLong.contains(index) && value != null) {
                    StringReader stringreader = new StringReader(value);
                    // The stream length is the string's character count, so the driver reads
                    // exactly the whole value.
                    prepStmt.setCharacterStream(i + 1, stringreader, value.length());

                } else if (lstDateLong.contains(index)) {
                    Date date = (Date) valueMap.get(index);
                    // Binding a Timestamp from the millisecond value keeps the fraction of a
                    // second, unlike the literal format used in getInsertSQL.
                    prepStmt.setTimestamp(i + 1, new Timestamp(date.getTime()));
                } else if (lstBlobLong.contains(index)) {
                    Blob b = (Blob) valueMap.get(index);
                    InputStream in = null;
                    if (b != null) {
                        in = b.getBinaryStream();

                        // The Blob's own length tells the driver how many bytes to read from its
                        // stream.
                        prepStmt.setBinaryStream(i + 1, in, b.length());
                    } else {
                        byte[] bb = new byte[0];
                        in = new ByteArrayInputStream(bb);

                        // A null Blob is bound as an empty stream of length 0, so the column
                        // receives zero bytes rather than NULL.
                        prepStmt.setBinaryStream(i + 1, in, 0);
                    }
                } else {
                    // Strings and all remaining types end up here. A null value gives
                    // setString(null), which writes NULL.
                    prepStmt.setString(i + 1, value);
                }
            }


            int ir = prepStmt.executeUpdate();
            // executeUpdate returns the affected row count, so one inserted row makes the result
            // true.
            if (ir > 0)
                result = true;
            // Reached only if the statement ran without throwing.
            conn.commit();

            // The statement is closed only on this success path.
            prepStmt.close();


        } catch (Exception e) {
            // Any failure, from reflection to execution, is printed and swallowed, and result
            // stays false.
            e.printStackTrace();
        } finally {
            // Always closes the connection obtained above. A SQLException from close is the only
            // exception that escapes this method.
            conn.close();
        }

        return result;

    }

    @Override
    public boolean insertWithClob(Object obj, List<String> lstClobFieldName, List<String> exceptFields)
            throws SQLException {

        boolean result = false;
        String strSQL = "INSERT INTO ";
        String strFields = "( ";
        String strValues = "( ";

        //获取表名
        Class c = obj.getClass();
        TableInfo tableinfo = (TableInfo) c.getAnnotation(TableInfo.class);
        strSQL = strSQL + tableinfo.name();


        Connection conn = getConnection();
        PreparedStatement prepStmt = null;
        try {
            HashMap<Long, Object> valueMap = new HashMap<Long, Object>();
            List<Long> lstClobLong = new ArrayList<Long>();
            List<Long> lstDateLong = new ArrayList<Long>();
            List<Long> lstBlobLong = new ArrayList<Long>();
            Long valueIndex = 0l;

            //get class member fields
            PropertyDescriptor propertydescriptor[] = propertyDescriptors(c);

            for (int i = 0; i < propertydescriptor.length; i++) {
                String fieldName = propertydescriptor[i].getName();
                // The exclusion is tested before the getter runs, so getters of excluded
                // properties are never invoked, unlike in the exceptFields versions of
                // getInsertSQL and getUpdateSQL.
                if (!exceptFields.contains(fieldName)) {
                    Method getter = propertydescriptor[i].getReadMethod();
                    //Get value of field
                    Object fieldValue = getter.invoke(obj, null);
                    if (!fieldName.equalsIgnoreCase("class")) {

                        strFields = strFields + fieldName + ",";
                        String strFieldClassName = propertydescriptor[i].getPropertyType().getName();
                        if (strFieldClassName.equals("java.lang.String")) {

                            valueMap.put(valueIndex, fieldValue);

                            strValues = strValues + " ?,";
                        } else if (fieldValue instanceof Date) {
                            strValues = strValues + " ?,";

                            valueMap.put(valueIndex, fieldValue);

                            lstDateLong.add(valueIndex);
                        } else if (strFieldClassName.equals("java.sql.Blob")) {
                            lstBlobLong.add(valueIndex);

                            strValues = strValues + " ?,";
                            valueMap.put(valueIndex, fieldValue);
                        } else {

                            valueMap.put(valueIndex, fieldValue);
                            strValues = strValues + " ?,";
                        }

                        if (lstClobFieldName.contains(fieldName)) {
                            lstClobLong.add(valueIndex);

                        }
                        valueIndex += 1;
                    }
                }
            }


            strFields = strFields.substring(0, strFields.length() - 1) + " )";

            strValues = strValues.substring(0, strValues.length() - 1) + " ) ";

            // As in the overload without exceptFields, the insert is committed explicitly on the
            // connection obtained above.
            conn.setAutoCommit(false);

            strSQL = strSQL + strFields + " VALUES " + strValues;

            prepStmt = conn.prepareStatement(strSQL);

            // Binding follows the same rules as the other insertWithClob. Positions count only the
            // properties that survived both the exceptFields and "class" filters.
            for (int i = 0; i < valueIndex; i++) {
                String value = null;
                Long index = (long) i;
                Object valueObject = valueMap.get(index);
                if (valueObject != null) {
                    value = valueObject.toString();
                }

                if (lstClobLong.contains(index) && value != null) {
                    StringReader stringreader = new StringReader(value);
                    prepStmt.setCharacterStream(i + 1, stringreader, value.length());

                } else if (lstDateLong.contains(index)) {
                    Date date = (Date) valueMap.get(index);
                    prepStmt.setTimestamp(i + 1, new Timestamp(date.getTime()));
                } else if (lstBlobLong.contains(index)) {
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
                } else {
                    prepStmt.setString(i + 1, value);
                }
            }


            int ir = prepStmt.executeUpdate();
            if (ir > 0)
                result = true;
            conn.commit();


        } catch (Exception e) {
            // Errors are printed and swallowed, so a false result is the caller's only signal of
            // failure.
            e.printStackTrace();
        } finally {
            // The statement is closed in finally here, so it is released on both success and
            // failure.
            if (prepStmt != null)
                prepStmt.close();
            // The connection is closed after the statement.
            conn.close();
        }

        return result;

    }

    @Override
    public boolean insertWithClob(Object obj, List<String> lstClobFieldName, Connection conn)
            throws SQLException {

        boolean result = false;
        String strSQL = "INSERT INTO ";
        String strFields = "( ";
        String strValues = "( ";

        //获取表名
        Class c = obj.getClass();
        TableInfo tableinfo = (TableInfo) c.getAnnotation(TableInfo.class);
        strSQL = strSQL + tableinfo.name();

        // This overload neither changes auto-commit nor commits or closes conn. Whether the insert
        // persists depends on how the caller has set up the connection.
        PreparedStatement prepStmt = null;
        try {
            HashMap<Long, Object> valueMap = new HashMap<Long, Object>();
            List<Long> lstClobLong = new ArrayList<Long>();
            List<Long> lstDateLong = new ArrayList<Long>();
            List<Long> lstBlobLong = new ArrayList<Long>();
            Long valueIndex = 0l;

            //get class member fields
            PropertyDescriptor propertydescriptor[] = propertyDescriptors(c);

            for (int i = 0; i < propertydescriptor.length; i++) {
                String fieldName = propertydescriptor[i].getName();
                Method getter = propertydescriptor[i].getReadMethod();

                //Get value of field
                Object fieldValue = getter.invoke(obj, null);
                if (!fieldName.equalsIgnoreCase("class")) {

                    strFields = strFields + fieldName + ",";
                    String strFieldClassName = propertydescriptor[i].getPropertyType().getName();
                    if (strFieldClassName.equals("java.lang.String")) {

                        valueMap.put(valueIndex, fieldValue);

                        strValues = strValues + " ?,";
                    } else if (fieldValue instanceof Date) {
                        strValues = strValues + " ?,";

                        valueMap.put(valueIndex, fieldValue);

                        lstDateLong.add(valueIndex);
                    } else if (strFieldClassName.equals("java.sql.Blob")) {
                        lstBlobLong.add(valueIndex);

                        strValues = strValues + " ?,";
                        valueMap.put(valueIndex, fieldValue);
                    } else {

                        valueMap.put(valueIndex, fieldValue);
                        strValues = strValues + " ?,";
                    }

                    if (lstClobFieldName.contains(fieldName)) {
                        lstClobLong.add(valueIndex);

                    }
                    valueIndex += 1;
                }
            }


            strFields = strFields.substring(0, strFields.length() - 1) + " )";

            strValues = strValues.substring(0, strValues.length() - 1) + " ) ";

            strSQL = strSQL + strFields + " VALUES " + strValues;

            // The statement is prepared on the caller's connection, so it joins whatever
            // transaction that connection has open.
            prepStmt = conn.prepareStatement(strSQL);

            for (int i = 0; i < valueIndex; i++) {
                String value = null;
                Long index = (long) i;
                Object valueObject = valueMap.get(index);
                if (valueObject != null) {
                    value = valueObject.toString();
                }

                if (lstClobLong.contains(index) && value != null) {
                    StringReader stringreader = new StringReader(value);
                    prepStmt.setCharacterStream(i + 1, stringreader, value.length());

                } else if (lstDateLong.contains(index)) {
                    Date date = (Date) valueMap.get(index);
                    prepStmt.setTimestamp(i + 1, new Timestamp(date.getTime()));
                } else if (lstBlobLong.contains(index)) {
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
                } else {
                    prepStmt.setString(i + 1, value);
                }
            }


            // A true result means the driver reported at least one row inserted. It does not mean
            // the row has been committed.
            int ir = prepStmt.executeUpdate();
            if (ir > 0)
                result = true;


        } catch (Exception e) {
            // Failures are printed and reported only as a false result.
            e.printStackTrace();
        } finally {
            // Only the statement is closed; conn stays open for the caller.
            if (prepStmt != null)
                prepStmt.close();
        }
        return result;

    }

    @Override
    public boolean updateWithClob(Object obj, List<String> lstClobFieldName, String keyFieldName, Long keyValue) {
        // Opens a connection for a single update and closes it when done. The delegate does not
        // commit, so persistence depends on the connection's default auto-commit setting.
        Connection conn = getConnection();
        try {
            return updateWithClob(obj, lstClobFieldName, keyFieldName, keyValue, conn);
        } finally {
            // closeQuietly ignores a null connection and any SQLException from close.
            DbUtils.closeQuietly(conn);
        }
    }

    @Override
    public boolean updateWithClob(Object obj, List<String> lstClobFieldName, String keyFieldName, Long keyValue, Connection conn) {
        // Stays false on any exception, because the catch below swallows it.
        boolean result = false;
        String strSQL = "UPDATE ";

        Class c = obj.getClass();
        TableInfo tableinfo = (TableInfo) c.getAnnotation(TableInfo.class);
        strSQL = strSQL + tableinfo.name() + " SET ";
        PreparedStatement prepStmt = null;
        try {
            HashMap<Long, Object> valueMap = new HashMap<Long, Object>();
            List<Long> lstClobLong = new ArrayList<Long>();
            List<Long> lstDateLong = new ArrayList<Long>();
            List<Long> lstBlobLong = new ArrayList<Long>();
            Long valueIndex = 0l;

            //get class member fields
            PropertyDescriptor propertydescriptor[] = propertyDescriptors(c);

            for (int i = 0; i < propertydescriptor.length; i++) {
                String fieldName = propertydescriptor[i].getName();
                Method getter = propertydescriptor[i].getReadMethod();

                //Get value of field
                Object fieldValue = getter.invoke(obj, null);

                // Unlike getUpdateSQL, every property except "class" is SET here, including pkid
                // and properties whose value is null. A null String is bound as NULL, and a null
                // Blob as an empty stream.
                if (!fieldName.equalsIgnoreCase("class")) {
                    // Each column gets a "?" in the branches below, so the SET list lines up
                    // one-to-one with the valueMap positions.
                    strSQL = strSQL + fieldName + " = ";

                    String strFieldClassName = propertydescriptor[i].getPropertyType().getName();

                    if (strFieldClassName.equals("java.lang.String")) {

                        valueMap.put(valueIndex, fieldValue);

                        strSQL = strSQL + " ?,";
                    } else if (fieldValue instanceof Date) {
                        strSQL = strSQL + " ?,";

                        valueMap.put(valueIndex, fieldValue);

                        lstDateLong.add(valueIndex);
                    } else if (strFieldClassName.equals("java.sql.Blob")) {
                        lstBlobLong.add(valueIndex);

                        strSQL = strSQL + " ?,";
                        valueMap.put(valueIndex, fieldValue);
                    } else {

                        valueMap.put(valueIndex, fieldValue);
                        strSQL = strSQL + " ?,";
                    }


                    if (lstClobFieldName.contains(fieldName)) {
                        lstClobLong.add(valueIndex);

                    }
                    // Placeholder positions count only emitted columns, just as in the insert
                    // methods.
                    valueIndex += 1;
                }
            }


            // Removes the trailing comma after the last "?".
            strSQL = strSQL.substring(0, strSQL.length() - 1);
            // The key is written into the SQL as a literal rather than bound, so the placeholder
            // count stays equal to valueIndex. For example, "id" with 42 gives " WHERE id = 42".
            strSQL = strSQL + " WHERE " + keyFieldName + " = " + keyValue;




            // Prepared on the caller's connection. Auto-commit is not touched and no commit is
            // issued here.
            prepStmt = conn.prepareStatement(strSQL);

            // Binding follows the same rules as insertWithClob: CLOB first when the value is
            // non-null, then Timestamp, then Blob, with everything else bound through setString.
            for (int i = 0; i < valueIndex; i++) {
                String value = null;
                Long index = (long) i;
                Object valueObject = valueMap.get(index);
                if (valueObject != null) {
                    value = valueObject.toString();
                }

                if (lstClobLong.contains(index) && value != null) {
                    StringReader stringreader = new StringReader(value);
                    prepStmt.setCharacterStream(i + 1, stringreader, value.length());

                } else if (lstDateLong.contains(index)) {
                    Date date = (Date) valueMap.get(index);
                    prepStmt.setTimestamp(i + 1, new Timestamp(date.getTime()));
                } else if (lstBlobLong.contains(index)) {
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
                } else {
                    prepStmt.setString(i + 1, value);
                }
            }


            // A key that matches no row yields 0 and a false result without any exception.
            int ir = prepStmt.executeUpdate();
            if (ir > 0)
                result = true;


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeQuietly accepts the statement even when preparing it failed and it is still
            // null.
            DbUtils.closeQuietly(prepStmt);
        }
        // Returns true only when executeUpdate reported at least one row.
        return result;
    }
}
