// Stand-in for the application server's logger class, which can't be had here.
package jeus.util.logging;

import java.util.logging.LogManager;
import java.util.logging.Logger;

public class JeusLogger extends Logger {
    protected JeusLogger(String name) {
        super(name, null);
    }

    public static synchronized Logger getLogger(String name) {
        Logger logger = LogManager.getLogManager().getLogger(name);
        if (logger == null) {
            logger = new JeusLogger(name);
            LogManager.getLogManager().addLogger(logger);
        }
        return logger;
    }
}
