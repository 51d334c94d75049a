/*
 * Plugs JEUS into TopLink as a server platform. It supplies the server's name, the JTA transaction
 * controller class and the session log, and it registers the session's management bean with the
 * JVM's platform MBean server. The bean built at registration is kept in a field so that
 * unregistration can remove it under the same object name.
 */
package jeus.toplink.platform.server;

import java.lang.management.ManagementFactory;

import javax.management.*;

import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.persistence.EntityManager;
import jeus.toplink.transaction.JeusTransactionController;

import oracle.toplink.essentials.internal.sessions.DatabaseSessionImpl;
import oracle.toplink.essentials.logging.SessionLog;
import oracle.toplink.essentials.platform.server.ServerPlatformBase;

public class JeusServerPlatform extends ServerPlatformBase {
    private J2EEManagedObject mbean;

    public JeusServerPlatform(DatabaseSessionImpl newDatabaseSession) {
        super(newDatabaseSession);
    }

    /**
     * Get the name of the server platform as well as its version.
     * @return the name of the server platform as well as its version.
     */
    @Override
    public String getServerNameAndVersion() {
        // This is a fixed string and is not read from the running server.
        return "JEUS 7.0";
    }


    @Override
    public Class getExternalTransactionControllerClass() {
        // TopLink is given the class, not an instance, and creates the controller itself.
        return JeusTransactionController.class;
    }

    @Override
    public SessionLog getServerLog() {
        // Each call returns a new log, but all of them write to one shared static logger.
        return new JeusSessionLog();
    }

    @Override
    public void serverSpecificRegisterMBean() {
        try {
            // The bean wraps the live database session, so its attributes show the current session
            // state.
            mbean = new EntityManager(getDatabaseSession());
            ManagementFactory.getPlatformMBeanServer().registerMBean(mbean, new ObjectName(mbean.getobjectName()));
        } catch (JMException e) {
            // A registration failure is only logged as a warning, so session setup continues
            // without the bean.
            getDatabaseSession().logThrowable(SessionLog.WARNING, null, e);
        }
    }

    @Override
    public void serverSpecificUnregisterMBean() {
        try {
            // The object name is rebuilt from the same bean, so it matches the name used at
            // registration.
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(mbean.getobjectName()));
        } catch (JMException e) {
            getDatabaseSession().logThrowable(SessionLog.WARNING, null, e);
        }
    }

}
