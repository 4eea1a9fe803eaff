/*
 * Checks that setFilterConfig on HostFilter keeps the given config and parses its comma-separated
 * hosts parameter into a Hashtable stored as a servlet context attribute. It also checks that a
 * second call with another config changes neither the kept config nor that table. The config is
 * built by hand, so no servlet container needs to run.
 */
package com.cj.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

//no_init is static: this class must run in a JVM where no HostFilter was initialised (see pom.xml)
public class HostFilterLegacyTest {

    private static FilterConfig config(final ServletContext sc, final String hosts) {
        return new FilterConfig() {
            public String getFilterName() { return "HostFilter"; }
            public ServletContext getServletContext() { return sc; }
            // Only the hosts parameter has a value; any other name reads as null, as if unset.
            public String getInitParameter(String name) { return Host_Const.HOSTS.equals(name) ? hosts : null; }
            public Enumeration<String> getInitParameterNames() { return null; }
        };
    }

    @Test
    public void setFilterConfigInitialisesOnlyOnce() {
        ServletContext sc=new ServletContextHandler().getServletContext();
        FilterConfig config=config(sc,"a:1,b");
        HostFilter filter=new HostFilter();
        filter.setFilterConfig(config);
        assertSame(config,filter.getFilterConfig());
        Hashtable table=(Hashtable)sc.getAttribute(Host_Const.HOSTFILTER);
        // Each listed entry, with or without a port, is kept verbatim as a key mapped to "1".
        assertEquals("1",table.get("a:1"));
        assertEquals("1",table.get("b"));

        // A second config naming another host must be ignored: the first config and the very same
        // table object stay in place.
        filter.setFilterConfig(config(sc,"c"));
        assertSame(config,filter.getFilterConfig());
        assertSame(table,sc.getAttribute(Host_Const.HOSTFILTER));
    }
}
