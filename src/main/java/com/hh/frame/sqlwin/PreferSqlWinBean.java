/*
 * Keeps window display preferences in a JsonObject: null-flag text, window height, rows per page
 * and rows per file. It can be built from JSON text or filled with defaults. toJObj exposes the
 * live object and toString pretty-prints it.
 */
package com.hh.frame.sqlwin;

import com.hh.frame.json.Json;
import com.hh.frame.json.JsonObject;

public class PreferSqlWinBean {
    private JsonObject jObj;
    private final String NULL_FLAG = "null_flag";
    private final String WIN_HEIGHT = "win_height";
    private final String NUM_PER_PAGE = "num_per_page";
    private final String NUM_PER_FILE ="num_per_file";

    public PreferSqlWinBean(){
        this(null);
    }

    /**
     * The text must parse to a JSON object. Only num_per_file gets a default when missing, so
     * other keys absent from the text stay absent.
     */
    public PreferSqlWinBean(String json){
        if(json!=null){
            jObj = Json.parse(json).asObject();
            if(!jObj.contains(NUM_PER_FILE)){
                setNumPerFile(100000000);
            }
        }else{
            // The defaults are an empty null flag, height 300, 100 rows per page and 100000000
            // rows per file.
            jObj = new JsonObject();
            jObj.set(NULL_FLAG,"");
            jObj.set(WIN_HEIGHT,300);
            jObj.set(NUM_PER_PAGE,100);
            jObj.set(NUM_PER_FILE,100000000);
        }
    }

    public String getNullFalg(){
        return jObj.getString(NULL_FLAG);
    }

    public void setNullFalg(String nullFalg){
        jObj.set(NULL_FLAG,nullFalg);
    }

    public int getWinHeight(){
        return jObj.getInt(WIN_HEIGHT);
    }

    public void setWinHeight(int winHeight){
        jObj.set(WIN_HEIGHT,winHeight);
    }

    public int getNumPerPage(){
        return jObj.getInt(NUM_PER_PAGE);
    }

    public void setNumPerPage(int numPerPage){
        jObj.set(NUM_PER_PAGE,numPerPage);
    }

    public int getNumPerFile(){
        return jObj.getInt(NUM_PER_FILE);
    }

    public void setNumPerFile(int numPerFile){
        jObj.set(NUM_PER_FILE,numPerFile);
    }

    /**
     * Returns the live object, so changes made through it show in the getters.
     */
    public JsonObject toJObj(){
        return jObj;
    }

    @Override
    public String toString() {
        return toJObj().toPrettyString();
    }
}
