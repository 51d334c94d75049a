// Stand-in for the application server's class, which can't be had here.
package jeus.util.logging;

import java.util.logging.*;

public class JeusLogger extends Logger {
    JeusLogger(String name) {
        super(name, null);
    }

    public static synchronized Logger getLogger(String name) {
        LogManager.getLogManager().addLogger(new JeusLogger(name));
        return LogManager.getLogManager().getLogger(name);
    }
}
