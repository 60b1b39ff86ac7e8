/*
 * Holds an error response body bound by Jackson, with unknown JSON properties ignored.
 * getErrorsText joins the first message of each entry in the errors map, each followed by a space,
 * or returns a fixed protocol error text when the map is null or empty.
 */
package com.milebex.zenmall.helpers;

import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorMessage {

    public int errorCode;
    public HashMap<String, List<String>> errors;

    public String getErrorsText(){
        String errorsText = "";
        if (isProtocolFollow()){
            // E.g. {"email":["taken","bad"],"name":["empty"]} yields "taken empty " or "empty
            // taken ", following HashMap iteration order; empty lists add nothing.
            for(List<String> errorsList : errors.values()){
                if (errorsList.size() > 0){
                    errorsText += errorsList.get(0)+" ";
                }
            }
        }else{
            errorsText = "Ошибка протокола...";
        }
        return errorsText;
    }

    private boolean isProtocolFollow() {
        return (errors != null && errors.size() > 0);
    }
}
