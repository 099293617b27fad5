/*
 * Stand-in for Tingyun's NBSInstrumentation (com.networkbench.agent.impl.instrumentation), app
 * monitoring that no registry serves: passes the connection through unwatched.
 */
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public class NBSInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
