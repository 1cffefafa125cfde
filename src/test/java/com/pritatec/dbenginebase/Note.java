/*
 * Test bean whose getters and setters map the MDS_TEST_NOTE columns. TableInfo names the table and
 * sequence that the helpers' CLOB insert and update use.
 */
package com.pritatec.dbenginebase;

import java.sql.Blob;
import java.sql.Timestamp;

/**
 * 测试用bean: 含CLOB字段body与BLOB字段data的表
 */
@TableInfo(name = "MDS_TEST_NOTE", sequencename = "S_MDS_TEST_NOTE")
public class Note {
	private Long pkid;
	private String body;
	/**
	 * Typed as a JDBC Blob so the tests can supply SerialBlob instances and set it to null.
	 */
	private Blob data;
	private Timestamp createdt;

	public Long getPkid() {
		return pkid;
	}

	public void setPkid(Long pkid) {
		this.pkid = pkid;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Blob getData() {
		return data;
	}

	public void setData(Blob data) {
		this.data = data;
	}

	public Timestamp getCreatedt() {
		return createdt;
	}

	public void setCreatedt(Timestamp createdt) {
		this.createdt = createdt;
	}
}
