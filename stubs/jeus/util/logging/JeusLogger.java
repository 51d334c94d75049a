// Stand-in for the application server's class, which can't be had here.
package jeus.util.logging;

import java.util.logging.*;

public class JeusLogger extends Logger {
    JeusLogger(String name) {
        super(name, null);
    }

    public static synchronized Logger getLogger(String name) {
        JeusLogger logger = new JeusLogger(name);
        return LogManager.getLogManager().addLogger(logger) ? logger : LogManager.getLogManager().getLogger(name);
    }
}
