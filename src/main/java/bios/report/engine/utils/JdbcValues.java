/*
 * Moves values between report code and JDBC. setParameter binds a Java value to a
 * PreparedStatement parameter, choosing the setter by the value's runtime class and, for null,
 * choosing the SQL type from the report's numeric type code. readValue reads one column,
 * optionally re-encodes strings, reads Blob and Clob content fully into memory, and reflectively
 * calls a no-argument method on one driver class named in stringTable. Both methods are static and
 * share only the decoded string table.
 */
package bios.report.engine.utils;

import bios.report.core.log.ReportLog;
import bios.report.engine.ReportEngine;
import bios.report.engine.exception.ReportException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * 驱动程序数据值
 */

public class JdbcValues {
	/** 从Java对象设置PreparedStatement参数 */
	public static void setParameter(PreparedStatement st, int i, Object v,
			int dataType) throws SQLException {
		try {

			if (v == null) {
				// 按报表内部的数据类型编码设置 SQL NULL
				switch (dataType) {
				case 2:
					st.setNull(i, Types.DATE);
					break;
				case 3:
					st.setNull(i, Types.TIME);
					break;
				case 4:
					st.setNull(i, Types.TIMESTAMP);
					break;
				case 5:
					st.setNull(i, Types.BOOLEAN);
					break;
				case 6:
				case 262:
					st.setNull(i, Types.VARCHAR);
					break;
				case 17:
				case 273:
					st.setNull(i, Types.INTEGER);
					break;
				case 19:
				case 275:
					st.setNull(i, Types.DOUBLE);
					break;
				default:
					st.setNull(i, Types.VARCHAR);
					break;
				}
				return;
			}

			// assuming those are not nulls
			if (v instanceof BigDecimal) {
				st.setBigDecimal(i, (BigDecimal) v);
				return;
			}
			if (v instanceof Blob) {
				st.setBlob(i, (Blob) v);
				return;
			}
			if (v instanceof Boolean) {
				st.setBoolean(i, (Boolean) v);
				return;
			}
			if (v instanceof Byte) {
				st.setByte(i, (Byte) v);
				return;
			}
			if (v instanceof byte[]) {
				st.setBytes(i, (byte[]) v);
				return;
			}
			if (v instanceof Clob) {
				st.setClob(i, (Clob) v);
				return;
			}
			if (v instanceof Date) {
				st.setDate(i, (Date) v);
				return;
			}
			if (v instanceof Double) {
				st.setDouble(i, (Double) v);
				return;
			}
			if (v instanceof Float) {
				st.setFloat(i, (Float) v);
				return;
			}
			if (v instanceof Integer) {
				st.setInt(i, (Integer) v);
				return;
			}
			if (v instanceof Long) {
				st.setLong(i, (Long) v);
				return;
			}
			if (v instanceof Ref) {
				st.setRef(i, (Ref) v);
				return;
			}
			if (v instanceof Short) {
				st.setShort(i, (Short) v);
				return;
			}
			if (v instanceof String) {
				st.setString(i, (String) v);
				return;
			}
			if (v instanceof Time) {
				st.setTime(i, (Time) v);
				return;
			}
			if (v instanceof Timestamp) {
				st.setTimestamp(i, (Timestamp) v);
				return;
			}
			if (v instanceof URL) {
				st.setURL(i, (URL) v);
				return;
			}

			// 其他类型按无类型对象设置
			st.setObject(i, v);

		} catch (SQLException e) {
			throw e;
		}
	}

	static{
		String[] __v={
				""
				,""
				,""
				,""
		};
		for (int i = 0; i < __v.length; i++) {
			// Decoded once at class load: readValue uses entry 3 as a class name, entry 2 as a
			// method name, and entries 0 and 1 as error messages.
			__v[i] = decode(__v[i]);
		}
		stringTable=__v;
	};

	private static String[] stringTable;

	/** 按位异或还原字符串表中的文本 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles through 70, 26, 93, 64 and 44 by character position.
			switch (i % 5) {
			case 0:
				key = 70;
				break;
			case 1:
				key = 26;
				break;
			case 2:
				key = 93;
				break;
			case 3:
				key = 64;
				break;
			default:
				key = 44;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/** 从ResultSet读取数据 */
	public static Object readValue(ResultSet rs, int i, String charset) {
		try {

			Object v = rs.getObject(i);

			if (v instanceof String) {
				// The string is encoded in the given charset and decoded with
				// ReportEngine.encoding; an unknown charset name ends as a ReportException.
				if (charset != null) {
					String s = (String) v;
					v = new String(s.getBytes(charset), ReportEngine.encoding);
				}
			} else if (v instanceof Number) {
			} else {
				// The class is matched by name, so no compile-time link to it is needed; if the
				// reflective call fails, the error is ignored and v keeps the original object.
				if (v != null && v.getClass().getName().equals(stringTable[3])) {
					try {
						Method m = v.getClass().getMethod(stringTable[2], new Class[0]);
						v = m.invoke(v);
					} catch (Exception ex) {
					}
				} else if (v instanceof Blob) {
					Blob blob = (Blob) v;
					try (InputStream in = blob.getBinaryStream()) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] b = new byte[1024];
						// read returns -1 at end of stream, so the loop copies 1024-byte chunks
						// until then and the whole Blob ends up in memory.
						for (int len; (len = in.read(b)) >= 0;) {
							out.write(b, 0, len);
						}
						v = out.toByteArray();
					} catch (Exception ex) {
						// The cause is logged, and the thrown RuntimeException carries only the
						// message from the table.
						ReportLog.error(ex.getMessage(), ex);
						throw new RuntimeException(stringTable[0]);
					}
				} else if (v instanceof Clob) {
					Clob clob = (Clob) v;
					try (BufferedReader in = new BufferedReader(clob
								.getCharacterStream())) {
						StringBuffer buf = new StringBuffer();
						char[] chars = new char[1024];
						// Same chunked loop as for Blob, reading characters so the Clob becomes
						// one String.
						for (int len; (len = in.read(chars)) >= 0;) {
							buf.append(chars, 0, len);
						}
						v = buf.toString();
					} catch (Exception ex) {
						ReportLog.error(ex.getMessage(), ex);
						throw new RuntimeException(stringTable[1]);
					}
				}
			}

			return v;
		} catch (SQLException e) {
			// Only the message of the SQLException from getObject is kept in the ReportException;
			// LOB stream errors are handled above.
			throw new ReportException(e.getMessage());
		} catch (UnsupportedEncodingException e) {
			throw new ReportException(e.getMessage());
		}
	}
}
