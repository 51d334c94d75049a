package jeus.toplink.transaction;

import javax.transaction.TransactionManager;

import oracle.toplink.essentials.transaction.JTATransactionController;

public class JeusTransactionController extends JTATransactionController {
    public static final String JNDI_TRANSACTION_MANAGER_NAME = "java:/TransactionManager";

    /**
     * INTERNAL: Method to acquire the JTA TransactionManager through a JNDI lookup.
     */
    @Override
    protected TransactionManager acquireTransactionManager() throws Exception {
        // Uses this fixed JNDI name; a failed lookup propagates as the declared Exception.
        return (TransactionManager) jndiLookup(JNDI_TRANSACTION_MANAGER_NAME);
    }
}
