package com.pritatec.dbenginebase;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 对应的数据库表名,一般为字段大写英文
 * </p>
 * <p>
 * 表的主键列名: 都为PKID
 * </p>
 * <p>
 * sequencename: 如果非序列类型，无此项
 * </p>
 * 
 * @ClassName: TableInfo
 * @Description: Table 注解(自定义注解类)
 */

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface TableInfo {

	// Neither element has a default, so every use must give both name and sequencename, as User
	// does.
	public String name(); /* 给出注解属性 */

	public String sequencename();

}
