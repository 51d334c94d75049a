package jeus.toplink;

import static org.junit.Assert.*;

import java.util.*;
import java.util.logging.*;
import javax.naming.NameNotFoundException;
import javax.persistence.*;
import javax.transaction.TransactionManager;
import jeus.toplink.platform.server.*;
import jeus.toplink.transaction.JeusTransactionController;
import jeus.util.logging.JeusLogger;
import oracle.toplink.essentials.internal.ejb.cmp3.EntityManagerFactoryImpl;
import oracle.toplink.essentials.threetier.ServerSession;
import org.apache.derby.jdbc.EmbeddedDataSource;
import org.apache.geronimo.transaction.manager.GeronimoTransactionManager;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

public class PlatformTest {
    static final List<LogRecord> records = new ArrayList<>();
    static final Logger LOG = JeusLogger.getLogger(JeusSessionLog.DEFAULT_TOPLINK_NAMESPACE);

    static {
        LOG.addHandler(new StreamHandler() {
            public void publish(LogRecord r) { records.add(r); }
        });
    }

    static ServerSession session(EntityManagerFactory f) {
        return ((EntityManagerFactoryImpl) f).getServerSession();
    }

    static EntityManagerFactory jtaUnit() {
        EmbeddedDataSource ds = new EmbeddedDataSource();
        ds.setDatabaseName("memory:db;create=true");
        return Persistence.createEntityManagerFactory("jta", Collections.singletonMap("javax.persistence.jtaDataSource", ds));
    }

    @Test
    public void platformAndLog() {
        EntityManagerFactory f = Persistence.createEntityManagerFactory("pu");
        ServerSession s = session(f);
        assertTrue(s.getServerPlatform() instanceof JeusServerPlatform);
        String prefix = "[TOPLINK] ServerSession(" + System.identityHashCode(s) + ")--";
        assertTrue(records.stream().anyMatch(r -> r.getMessage().equals(prefix + "Server: JEUS 7.0")));
        s.setLogLevel(6);
        assertEquals(Level.WARNING, LOG.getLevel());
        assertEquals(6, s.getLogLevel());
        records.clear();
        s.log(5, "sql", "info");
        s.log(6, "sql", "w", null, null, false);
        Exception e = new Exception();
        s.logThrowable(7, "sql", e);
        s.setLogLevel(2);
        s.getSessionLog().throwing(e);
        assertEquals(prefix + "w", records.get(0).getMessage());
        assertEquals(Level.WARNING, records.get(0).getLevel());
        assertSame(e, records.get(1).getThrown());
        assertSame(e, records.get(2).getThrown());
        assertEquals(3, records.size());
        s.setLogLevel(5);
        f.close();
    }

    @Test
    public void jta() throws Exception {
        TransactionManager tm = new GeronimoTransactionManager();
        SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind(JeusTransactionController.JNDI_TRANSACTION_MANAGER_NAME, tm);
        EntityManagerFactory f = jtaUnit();
        assertSame(tm, ((JeusTransactionController) session(f).getExternalTransactionController()).getTransactionManager());
        EntityManager em = f.createEntityManager();
        for (long id = 1; id < 3; id++) {
            tm.begin();
            em.joinTransaction();
            em.persist(new Item(id));
            if (id == 1) tm.commit(); else tm.rollback();
        }
        assertEquals(Arrays.asList(1L), em.createQuery("SELECT i.id FROM Item i").getResultList());
        f.close();
    }

    @Test
    public void jtaWithoutManager() throws Exception {
        SimpleNamingContextBuilder.emptyActivatedContextBuilder();
        Throwable t = assertThrows(RuntimeException.class, () -> session(jtaUnit()));
        while (t.getCause() != null) t = t.getCause();
        assertTrue(t instanceof NameNotFoundException);
    }
}
