/*
 * Integration tests that deploy persistence unit pu over an in-memory Derby database with JTA.
 * They check the platform's log bridging, commit and rollback through a Geronimo transaction
 * manager, and the EntityManager management bean. Setup binds the transaction manager in a mock
 * JNDI context and captures every record of the provider logger into a shared list, which tests
 * clear before asserting.
 */
package jeus.toplink;

import static org.junit.Assert.*;

import java.util.*;
import java.util.logging.*;
import javax.management.*;
import javax.persistence.*;
import jeus.management.j2ee.persistence.EntityManagerMBean;
import org.apache.derby.jdbc.EmbeddedDataSource;
import org.apache.geronimo.transaction.manager.GeronimoTransactionManager;
import org.junit.*;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

public class PlatformTest {
    static MBeanServer server = java.lang.management.ManagementFactory.getPlatformMBeanServer();
    static List<String> log = new ArrayList<>();
    static Throwable thrown;
    static GeronimoTransactionManager tm;
    static EntityManagerFactory f;
    static oracle.toplink.essentials.threetier.ServerSession s;
    static String session;

    @BeforeClass
    public static void deploy() throws Exception {
        // Stores the level and message of each record, and keeps the last record's throwable for
        // the exception check.
        jeus.util.logging.JeusLogger.getLogger("jeus.persistence.provider").addHandler(new StreamHandler() {
            public void publish(LogRecord r) {
                log.add(r.getLevel() + " " + r.getMessage());
                thrown = r.getThrown();
            }
        });
        EmbeddedDataSource ds = new EmbeddedDataSource();
        ds.setDatabaseName("memory:db;create=true");
        SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
        f = Persistence.createEntityManagerFactory("pu", Collections.singletonMap("javax.persistence.jtaDataSource", ds));
        // Before the binding exists, opening an EntityManager must fail on the lookup of
        // java:/TransactionManager, so the bind has to come after this check.
        assertTrue(assertThrows(RuntimeException.class, f::createEntityManager).toString().contains("NameNotFoundException: Name [java:/TransactionManager]"));
        jndi.bind("java:/TransactionManager", tm = new GeronimoTransactionManager());
        s = ((oracle.toplink.essentials.internal.ejb.cmp3.EntityManagerFactoryImpl) f).getServerSession();
        // Expected prefix of each session log message, built from the session's identity hash.
        session = " [TOPLINK] ServerSession(" + System.identityHashCode(s) + ")--";
    }

    @AfterClass
    public static void close() throws Exception {
        f.close();
        // Closing the factory must unregister every jeus bean.
        assertTrue(server.queryNames(new ObjectName("jeus:*"), null).isEmpty());
    }

    @Test
    public void platformAndLog() {
        assertTrue(log.contains("INFO" + session + "Server: JEUS 7.0"));
        // At level 6, x is filtered out; at level 2, w passes and shows as FINER, and the thrown
        // exception logs as FINER THROW with the same instance.
        s.setLogLevel(6);
        assertEquals(6, s.getLogLevel());
        log.clear();
        s.logMessage("x");
        s.setLogLevel(2);
        s.logMessage("w");
        Exception e = new Exception();
        s.getSessionLog().throwing(e);
        s.setLogLevel(5);
        assertEquals(Arrays.asList("FINER" + session + "w", "FINER THROW"), log);
        assertSame(e, thrown);
    }

    @Test
    public void jta() throws Exception {
        EntityManager em = f.createEntityManager();
        for (long id = 1; id < 3; id++) {
            tm.begin();
            // The manager was created outside any transaction, so it joins each one explicitly.
            em.joinTransaction();
            Item item = new Item();
            item.id = id;
            em.persist(item);
            // Item 1 is committed and item 2 is rolled back, so only id 1 remains.
            if (id == 1) tm.commit(); else tm.rollback();
        }
        assertEquals(Arrays.asList(1L), em.createQuery("SELECT i.id FROM Item i").getResultList());
    }

    @Test
    public void mbean() throws Exception {
        ObjectName name = new ObjectName("jeus:j2eeType=EntityManager,name=" + ObjectName.quote(s.getName()));
        EntityManagerMBean mbean = JMX.newMBeanProxy(server, name, EntityManagerMBean.class);
        mbean.setuseTopLinkProfiling();
        // The find gives the profiler a query against Item to total.
        f.createEntityManager().find(Item.class, 0L);
        log.clear();
        mbean.printProfileSummaryByClass();
        // Print output arrives at SEVERE and starts with the entity class name.
        assertTrue(log.get(0).startsWith("SEVERE" + session + Item.class.getName() + ": "));
    }
}
