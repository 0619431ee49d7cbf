package com.elrorio.util.sql;

import static org.junit.Assert.*;

import com.elrorio.util.sql.criterions.AndCriterion;
import com.elrorio.util.sql.criterions.BetweenCriterion;
import com.elrorio.util.sql.criterions.EqualCriterion;
import com.elrorio.util.sql.criterions.GreaterCriterion;
import com.elrorio.util.sql.criterions.InCriterion;
import com.elrorio.util.sql.criterions.OrCriterion;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Records the parameters each statement binds, through a connection that only prepares. */
public class StatementsTest {

    private static final Field ID = new Field("id", Types.INTEGER);
    private static final Field TIME = new Field("time", Types.TIMESTAMP);
    private static final Field NAME = new Field("name", Types.VARCHAR);

    private final List bound = new ArrayList();

    private final Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[]{Connection.class}, (proxy, method, args) -> {
            if (!method.getName().equals("prepareStatement"))
                throw new UnsupportedOperationException(method.getName());
            return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{PreparedStatement.class},
                (statement, call, values) -> {
                    if (!call.getName().equals("setObject"))
                        throw new UnsupportedOperationException(call.getName());
                    bound.add(values[0] + "=" + values[1] + (values.length > 2 ? ":" + values[2] : ""));
                    return null;
                });
        });

    @Test
    public void selectBindsTheCriterionValuesFromTheFirstParameter() throws Exception {
        Criterion dates = new BetweenCriterion(TIME, "t1", "t2");
        new Select("log", new Field[]{ID, TIME}, new AndCriterion(dates, new GreaterCriterion(ID, 7)), null)
            .createStatement(connection);
        assertEquals(List.of("1=t1", "2=t2", "3=7:" + Types.INTEGER), bound);
    }

    @Test
    public void insertBindsEachValueWithItsFieldType() throws Exception {
        new Insert("log", new Field[]{ID, NAME}, new Object[]{5, "ann"}).createStatement(connection);
        assertEquals(List.of("1=5:" + Types.INTEGER, "2=ann:" + Types.VARCHAR), bound);
        try {
            new Insert("log", new Field[]{ID, NAME}, new Object[]{5});
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void updateBindsTheCriterionAfterTheNewValues() throws Exception {
        Criterion which = new OrCriterion(new EqualCriterion(NAME, "ann"), new InCriterion(ID, new Object[]{1, 2}));
        new Update("users", new Field[]{NAME, TIME}, new Object[]{"bob", "t"}, which).createStatement(connection);
        assertEquals(List.of("1=bob:" + Types.VARCHAR, "2=t:" + Types.TIMESTAMP, "3=ann:" + Types.VARCHAR,
            "4=1:" + Types.INTEGER, "5=2:" + Types.INTEGER), bound);
    }

    @Test
    public void deleteBindsItsCriterion() throws Exception {
        new Delete("users", new EqualCriterion(ID, 3)).createStatement(connection);
        assertEquals(List.of("1=3:" + Types.INTEGER), bound);
        bound.clear();
        new Delete("users", null).createStatement(connection);
        assertTrue(bound.isEmpty());
    }
}
