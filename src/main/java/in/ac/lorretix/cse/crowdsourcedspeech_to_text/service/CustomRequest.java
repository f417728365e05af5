/*
 * Carries one request to the data layer: an id that tells request types apart, one payload and an
 * optional token. The payload is either a field map, a query string or a list of strings. Each
 * constructor sets only its own payload and leaves the others null.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomRequest{

    private Map<String, String> fields;
    private String query;
    private List<String> list;
    private int requestId;
    private String token;

    public CustomRequest(int requestId, Map<String, String> fields){
        // The map constructors copy the caller's map, so later changes to it do not reach the
        // request; the list constructor keeps the caller's list itself.
        this.fields = new HashMap<>(fields);
        this.requestId = requestId;
    }

    public CustomRequest(int requestId, Map<String, String> fields, String token){
        this.requestId = requestId;
        this.token = token;
        this.fields = new HashMap<>(fields);
    }

    public CustomRequest(int requestId, String query, String token){
        this.requestId = requestId;
        this.token = token;
        this.query = query;
    }

    public CustomRequest(int requestId, List<String> list, String token){
        this.requestId = requestId;
        this.token = token;
        this.list = list;
    }

    public int getRequestId(){
        return requestId;
    }

    public Map<String, String> getFields(){
        return fields;
    }

    public String getQuery(){
        return query;
    }

    public List<String> getList(){
        return list;
    }

    public String getToken(){
        return token;
    }
}
