/*
 * Holds one schema's limits: the operations it grants, its forbidden functions and views, and mask
 * rules keyed by table name. LimitBean finds it by schema name ignoring case and merges its lists
 * with the global ones.
 */
package com.hh.frame.sqlwin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SchemaLimitBean {

    private String schema;

    /**
     * Table name maps to the colMask map given for that table. LimitBean.putTabMaskMap upper-cases
     * table names, while addTabMask stores them as given.
     */
    private Map<String,Map<String,Object[]>> schemaMaskTabMap = new HashMap<>();
    private Set<LimitOperEnum> schemOperLimitSet =  new HashSet<>();
    private List<String> forbiddenFuns = new ArrayList<>();
    private List<String> forbiddenViews = new ArrayList<>();


    /**
     * Non-blank names are upper-cased, and blank or null names are kept as is. A null set keeps
     * the empty default, and a given set is stored as the field itself.
     */
    public SchemaLimitBean(String schema, Set<LimitOperEnum> schemOperLimitSet){
        if(StringUtils.isNotBlank(schema)){
            schema = schema.toUpperCase();
        }
        this.schema = schema;
        if(schemOperLimitSet !=null) {
            this.schemOperLimitSet = schemOperLimitSet;
        }
    }

    public SchemaLimitBean(String schema){
        this(schema,null);
    }

    public Set<LimitOperEnum> getSchemOperLimitSet() {
        return schemOperLimitSet;
    }

    public void setSchemOperLimitSet(Set<LimitOperEnum> schemOperLimitSet) {
        this.schemOperLimitSet = schemOperLimitSet;
    }

    public List<String> getForbiddenFuns() {
        return forbiddenFuns;
    }

    public void setForbiddenFuns(List<String> forbiddenFuns) {
        this.forbiddenFuns = forbiddenFuns;
    }

    public List<String> getForbiddenViews() {
        return forbiddenViews;
    }

    public void setForbiddenViews(List<String> forbiddenViews) {
        this.forbiddenViews = forbiddenViews;
    }

    public String getSchema() {
        return schema;
    }

    /**
     * Stored without upper-casing, unlike in the constructor. LimitBean.setDefaultSchema compares
     * an upper-cased name against these stored names.
     */
    public void setSchema(String schema) {
        this.schema = schema;
    }

    public Map<String, Map<String, Object[]>> getSchemaMaskTabMap() {
        return schemaMaskTabMap;
    }

    public void setSchemaMaskTabMap(Map<String, Map<String, Object[]>> schemaMaskTabMap) {
        this.schemaMaskTabMap = schemaMaskTabMap;
    }

    public void addTabMask(String tableName,Map<String,Object[]> colMask){
        this.schemaMaskTabMap.put(tableName,colMask);
    }

}
