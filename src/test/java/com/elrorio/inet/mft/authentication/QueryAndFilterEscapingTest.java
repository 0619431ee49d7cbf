package com.elrorio.inet.mft.authentication;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** What the database and LDAP authenticators build their queries with. */
public class QueryAndFilterEscapingTest {

    @Test
    public void namedParametersBecomePositionalAndEachPositionGetsItsValue() throws Exception {
        List<String> calls = new ArrayList<>();
        PreparedStatement statement = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {CallableStatement.class}, (p, m, a) -> {
                    calls.add(m.getName() + " " + a[0] + "=" + a[1]);
                    return null;
                });
        Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Connection.class}, (p, m, a) -> {
                    calls.add(m.getName() + " " + a[0]);
                    return statement;
                });

        NamedParameterStatement query = new NamedParameterStatement(new NamedParameter[] {
                new StringParameter("%user%", "bob"), new StringParameter("%password%", "secret")});
        query.prepareStatement("select 1 from users where login = %user% and hash = %password% or alias = %user%",
                connection);
        calls.sort(null);
        assertEquals(List.of(
                "prepareStatement select 1 from users where login = ? and hash = ? or alias = ?",
                "setString 1=bob", "setString 2=secret", "setString 3=bob"), calls);

        // prepared again, the positions are counted anew
        calls.clear();
        query.prepareCallStatement("{call check_login(%password%, %user%)}", connection);
        calls.sort(null);
        assertEquals(List.of("prepareCall {call check_login(?, ?)}", "setString 1=secret", "setString 2=bob"), calls);
    }

    @Test
    public void leadingAndTrailingBlanksOfADistinguishedNameAreEscaped() {
        assertEquals("\\ bob smith\\ ", LdapEscaper.escapeDn(" bob smith "));
        assertEquals("\\#bob", LdapEscaper.escapeDn("#bob"));
        assertEquals("bob smith", LdapEscaper.escapeDn("bob smith"));
    }
}
