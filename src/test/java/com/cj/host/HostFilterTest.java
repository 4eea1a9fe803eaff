/*
 * Starts an in-process Jetty server for each test and sends raw HTTP/1.0 requests through a
 * LocalConnector, checking the status codes that result when HostFilter is in the chain. A host
 * that is not listed, an empty Host value or a missing Host header gets 400, while other requests
 * pass on to the webapp. Each test calls start exactly once, and stop shuts the server down after
 * every test.
 */
package com.cj.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Test;

//runs the filter in Jetty, through the real web.xml where it has one
public class HostFilterTest {

    private static final String EVIL="Host: evil.example\r\n";

    private Server server=new Server();
    private LocalConnector connector=new LocalConnector(server);

    private void start(Handler handler) throws Exception {
        server.addConnector(connector);
        server.setHandler(handler);
        server.start();
    }

    //HTTP/1.0, so a request may come with no Host header at all; the raw response is returned
    private String get(String path, String hostLine) throws Exception {
        return connector.getResponse("GET "+path+" HTTP/1.0\r\n"+hostLine+"\r\n");
    }

    private int status(String path, String hostLine) throws Exception {
        // The status code sits at characters 9 to 11 of the status line, so "HTTP/1.1 400 Bad
        // Request" gives 400.
        return Integer.parseInt(get(path,hostLine).substring(9,12));
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void webXmlFilterLetsOnlyListedHostsPass() throws Exception {
        start(new WebAppContext("src/main/webapp","/"));
        assertNotEquals(400,status("/","Host: localhost:8080\r\n"));
        String refused=get("/",EVIL);
        // A refused request gets 400 with no body: the raw response ends right after the blank
        // line that closes the headers.
        assertTrue(refused,refused.startsWith("HTTP/1.1 400 ")&&refused.endsWith("\r\n\r\n"));
        assertEquals(400,status("/","Host:\r\n"));
        // Both an empty Host value and a missing Host header are refused.
        assertEquals(400,status("/",""));
    }

    @Test
    public void excludedPathIsNotChecked() throws Exception {
        start(new WebAppContext("src/main/webapp","/"));
        // The /status path itself skips the host check and finds no resource, hence 404, but a
        // path below it is still checked.
        assertEquals(404,status("/status",EVIL));
        assertEquals(400,status("/status/x",EVIL));
    }

    @Test
    public void noHostsParamLetsEveryHostPass() throws Exception {
        ServletContextHandler context=new ServletContextHandler();
        context.addFilter(HostFilter.class,"/*",EnumSet.of(DispatcherType.REQUEST));
        start(context);
        // Without a hosts parameter the filter lets the evil host through, so the empty context
        // answers 404.
        assertEquals(404,status("/",EVIL));
    }
}
