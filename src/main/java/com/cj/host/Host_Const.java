/*
 * Version banner text, init parameter names and the context attribute key.
 */
package com.cj.host;

public interface Host_Const {

    String VERSION="ver. 1.2";
    String CPR="(c) Examplesoft info@examplesoft.example";

    String HOSTS="hosts";//init params in web.xml
    String EXCLUDE="exclude";
    String HOSTFILTER="hstflrt2007";



}
