/*
 * Helpers for building query strings and for turning null into an empty string.
 */
package com.jalsanex.movietube;

public class QueryUtils
{
    public static String appendParam(String paramName, String value)
    {
        //append parameter to the queryString
        if(null!= value)
        {
            // e.g. ("id", "5") gives "id=5&"; a null value returns "", which drops the parameter.
            return  paramName.concat("=").concat(value).concat("&");
        }
        return "";
    }

    public static Object nullToEmpty(Object obj)
    {
        return obj==null? "":obj;
    }
}
