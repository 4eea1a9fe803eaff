/*
 * Admits HTTP requests only when their Host header is in a comma-separated list from the filter's
 * init parameters. initHost stores the allowed hosts as a Hashtable in a servlet-context
 * attribute, and doFilter reads it back on each request, so init or setFilterConfig must run
 * first. A request passes when the table is absent or empty, when its URI is excluded, or when its
 * Host header matches exactly; otherwise it gets status 400.
 */
package com.cj.host;

import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//filter that only lets through requests whose Host header is in the "hosts" init param;
//other requests get 400, paths listed in the "exclude" init param are not checked


public class HostFilter implements Filter, Host_Const {

    private FilterConfig config;


    /**
     * Static, so it is shared by all instances: once any instance has initialised, setFilterConfig
     * on another does nothing.
     */
    private static boolean no_init=true;

    public void init( FilterConfig config)  throws ServletException {
       this.config=config;
       no_init=false;
       initHost();
       System.out.println("HOST checking filter "+CPR+" "+VERSION);




    }


    public void destroy()
      {
        config=null;

     }

    public FilterConfig getFilterConfig(){
       return config;
    }

    public void setFilterConfig(FilterConfig config){
       if (no_init)//not yet initialised
       {
        no_init=false;
        this.config=config;
        initHost();
        System.out.println("HOST checking filter "+CPR+" "+VERSION);

       }
    }


    public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain)
       throws IOException, ServletException
    {

       ServletContext sc=this.config.getServletContext();
       Hashtable allowedhosts_ht=(Hashtable)sc.getAttribute(HOSTFILTER);



       HttpServletRequest req=(HttpServletRequest)request;
       String host=req.getHeader("Host");

       String eventPath=req.getRequestURI();


       if ((allowedhosts_ht==null) || excluded(eventPath)){
          chain.doFilter(request,response);
          return;
       }

       if (allowedhosts_ht.size()==0) {
          chain.doFilter(request,response);
          return;
       }//  hosts initParam not set

       boolean can_continue=false;
       // The lookup is an exact string match, so a Host that carries a port, such as "h:8080",
       // must be listed with that port.
       if (host==null) can_continue=false;
       else if  (host.length()==0) can_continue=false;
       else can_continue= allowedhosts_ht.get(host)!=null;


       if (can_continue) {
            chain.doFilter(request,response);//can continue
            return;
       }
       //bad request error
       HttpServletResponse res=(HttpServletResponse)response;
       // Only the status is set and the chain is not called, so later filters and the servlet
       // never see the request.
       res.setStatus(HttpServletResponse.SC_BAD_REQUEST);

       //anyway, exit
       return;
    }



    public void initHost(){
       //get initParams in this context
       Hashtable ht= new Hashtable();
       ServletContext sc=config.getServletContext();
       String hosts=config.getInitParameter(HOSTS);
       if (hosts!=null) {
         // Tokens are not trimmed, so "a, b" stores " b" with its leading space.
         StringTokenizer st=new StringTokenizer(hosts,",");
         while (st.hasMoreTokens()) ht.put(st.nextToken(),"1");
       }
       sc.setAttribute(HOSTFILTER,ht);

    }

    private boolean excluded(String eventPath)
    {
        if (eventPath==null) return false;
        String excluded=null;

        // This trailing comma and the leading one added below make each entry comma-bounded:
        // exclude "/a,/b" becomes ",/a,/b,", which contains ",/a," but not ",/,".
        if ((excluded=config.getInitParameter(EXCLUDE))!=null) excluded+=",";
        if (excluded==null) return false;

        //match whole comma separated entries only
        return (","+excluded).indexOf(","+eventPath+",")>=0;
    }


}
