/*
 * Checks JdbcValues against an in-memory H2 database. setParameter stores values of many Java
 * types, and a null value is sent through setNull with an SQL type chosen from a report type code.
 * readValue turns BLOBs into bytes and CLOBs into strings, and can re-decode strings with a named
 * charset. Each test opens its own connection and creates table T anew.
 */
package bios.report.engine.utils;

import static org.junit.Assert.*;

import bios.report.engine.exception.ReportException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.*;

public class JdbcValuesTest {
    /**
     * Opened before and closed after each test.
     */
    private Connection con;

    @Before
    public void open() throws SQLException {
        // An H2 in-memory database lasts while a connection to it is open, so closing it in
        // close() drops table T before the next test creates it again.
        con = DriverManager.getConnection("jdbc:h2:mem:jv");
    }

    @After
    public void close() throws SQLException {
        con.close();
    }

    private ResultSet insertAndSelect(String cols, Object... values) throws SQLException {
        con.createStatement().execute("CREATE TABLE T(" + cols + ")");
        // Each value after the first adds ",?". Three values give "?,?,?", so at least one value
        // is needed.
        PreparedStatement st = con.prepareStatement("INSERT INTO T VALUES(?" + new String(new char[values.length - 1]).replace("\0", ",?") + ")");
        for (int i = 0; i < values.length; i++) {
            // Type code 0 is passed because every value here is non-null.
            JdbcValues.setParameter(st, i + 1, values[i], 0);
        }
        st.executeUpdate();
        ResultSet rs = con.createStatement().executeQuery("SELECT * FROM T");
        assertTrue(rs.next());
        return rs;
    }

    @Test
    public void setParameterStoresEachJavaType() throws SQLException {
        Object[] values = { new BigDecimal("1.25"), Boolean.TRUE, (byte) 7, new byte[] { 1, 2 }, Date.valueOf("2020-01-02"),
                2.5d, 3.5f, 42, 1L << 40, (short) 9, "txt", Time.valueOf("10:11:12"),
                Timestamp.valueOf("2020-01-02 10:11:12"), java.util.UUID.fromString("00000000-0000-0000-0000-000000000001") };
        ResultSet rs = insertAndSelect("A DECIMAL(10,2), B BOOLEAN, C TINYINT, D VARBINARY, E DATE, F DOUBLE, G REAL, H INT,"
                + " I BIGINT, J SMALLINT, K VARCHAR, L TIME, M TIMESTAMP, N UUID", values);
        // BigDecimal equality also compares scale, so DECIMAL(10,2) must return 1.25 with scale 2.
        assertEquals(values[0], rs.getBigDecimal(1));
        assertTrue(rs.getBoolean(2));
        assertEquals(7, rs.getByte(3));
        assertArrayEquals((byte[]) values[3], rs.getBytes(4));
        for (int i = 5; i <= values.length; i++) {
            // Column 10 (SMALLINT) is checked through getShort below instead of getObject.
            if (i != 10) {
                assertEquals("column " + i, values[i - 1], rs.getObject(i));
            }
        }
        assertEquals(9, rs.getShort(10));
    }

    @Test
    public void nullIsTypedByReportTypeCode() throws SQLException {
        // codes[i] is paired with expected[i], the SQL type setNull must receive for it.
        int[] codes = { 2, 3, 4, 5, 6, 262, 17, 273, 19, 275, 99 };
        int[] expected = { Types.DATE, Types.TIME, Types.TIMESTAMP, Types.BOOLEAN, Types.VARCHAR, Types.VARCHAR,
                Types.INTEGER, Types.INTEGER, Types.DOUBLE, Types.DOUBLE, Types.VARCHAR };
        con.createStatement().execute("CREATE TABLE T(A DATE, B TIME, C TIMESTAMP, D BOOLEAN, E VARCHAR, F VARCHAR,"
                + " G INT, H INT, I DOUBLE, J DOUBLE, K VARCHAR)");
        final PreparedStatement real = con.prepareStatement("INSERT INTO T VALUES(?,?,?,?,?,?,?,?,?,?,?)");
        final List<Integer> types = new ArrayList<Integer>();
        // The proxy records the type given to each setNull call and forwards every call to the
        // real statement, so the insert still runs.
        PreparedStatement st = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { PreparedStatement.class }, (p, m, a) -> {
                    if (m.getName().equals("setNull")) {
                        types.add((Integer) a[1]);
                    }
                    return m.invoke(real, a);
                });
        for (int i = 0; i < codes.length; i++) {
            JdbcValues.setParameter(st, i + 1, null, codes[i]);
        }
        assertEquals(1, st.executeUpdate());
        int[] got = new int[types.size()];
        for (int i = 0; i < got.length; i++) {
            got[i] = types.get(i);
        }
        assertArrayEquals(expected, got);
        ResultSet rs = con.createStatement().executeQuery("SELECT * FROM T");
        assertTrue(rs.next());
        for (int i = 1; i <= codes.length; i++) {
            assertNull(rs.getObject(i));
        }
    }

    @Test
    public void readValueUnwrapsLobsAndRedecodesStrings() throws SQLException {
        // The UTF-8 bytes of é decoded as ISO-8859-1 give a two-character string.
        String latin1 = new String("é".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        Blob blob = con.createBlob();
        blob.setBytes(1, new byte[] { 5, 6 });
        Clob clob = con.createClob();
        clob.setString(1, "clob text");
        ResultSet rs = insertAndSelect("A BLOB, B CLOB, C VARCHAR, D INT", blob, clob, latin1, 3);
        assertArrayEquals(new byte[] { 5, 6 }, (byte[]) JdbcValues.readValue(rs, 1, null));
        assertEquals("clob text", JdbcValues.readValue(rs, 2, null));
        // With "ISO-8859-1", readValue turns the stored two characters back into é. Without a
        // charset, the next line shows the string returned as stored, and an INT column is
        // unaffected either way.
        assertEquals("é", JdbcValues.readValue(rs, 3, "ISO-8859-1"));
        assertEquals(latin1, JdbcValues.readValue(rs, 3, null));
        assertEquals(3, JdbcValues.readValue(rs, 4, "ISO-8859-1"));
        // The cases are an unknown charset name and column 9 of a four-column result; both must
        // raise ReportException.
        for (Object[] bad : new Object[][] { { 3, "no-such-charset" }, { 9, null } }) {
            try {
                JdbcValues.readValue(rs, (Integer) bad[0], (String) bad[1]);
                fail("no ReportException for " + Arrays.toString(bad));
            } catch (ReportException expected) {
            }
        }
    }
}
