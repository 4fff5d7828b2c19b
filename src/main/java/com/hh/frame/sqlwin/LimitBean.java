/*
 * Holds the access-limit setup for a SQL window: the schemas the user has rights to, a default
 * schema, global operation grants, global forbidden functions and views, a mask seed, a query cost
 * ceiling and start and end dates. Per-schema lookups merge the global entries with those of the
 * matching SchemaLimitBean, matching names without regard to case. A global NO_LIMIT overrides
 * per-schema operation sets. isOperateLimit decides whether statements need deep checking, and
 * hasPrivi and isAllowExport answer single permission questions. The getters return the live
 * fields, so callers can change them.
 */
package com.hh.frame.sqlwin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class LimitBean {
    /**
     * The order matters: the first schema passed to the constructor becomes the default, and
     * getRigthsSchemas keeps this order.
     */
    private List<SchemaLimitBean> schemaList = new ArrayList<>();

    /**
     * hasPrivi and isOperateLimit read this schema. It stays null when no schemas are given, and
     * setDefaultSchema stores it upper-cased.
     */
    private String defaultSchema;

    /**
     * NO_LIMIT here overrides every per-schema set in getSchemaOperLimitSet. A null or empty set
     * lets isAllowExport return true.
     */
    private Set<LimitOperEnum> globalOperLimit = new HashSet<>();

    public LimitBean(SchemaLimitBean... schemas) {
        if (schemas != null && schemas.length > 0) {
            schemaList.addAll(Arrays.asList(schemas));
            // For example, new LimitBean(new SchemaLimitBean("hr"), new SchemaLimitBean("sales"))
            // makes "HR" the default, because SchemaLimitBean upper-cases names.
            defaultSchema = schemaList.get(0).getSchema();
        }
    }

    /**
     * LimitSqlWin passes this to MaskQueryTool when it masks query results.
     */
    private int maskSeed = 100;
    /**
     * LimitSqlWin runs the explain cost check only when this is above zero, so the default of -1
     * turns the check off.
     */
    private long maxCost = -1;

    /**
     * getSchemaForbidFunsSet merges these with each schema's own list.
     */
    private List<String> forbiddenFuns = new ArrayList<>();


    private List<String> forbiddenViews = new ArrayList<>();

    private Date start;
    private Date end;

    public Set<LimitOperEnum> getGlobalOperLimit() {
        return globalOperLimit;
    }

    /**
     * Adds to the live global set. Because it is a HashSet, a repeated value is ignored.
     */
    public void addGlobalOperLimti(LimitOperEnum l) {
        globalOperLimit.add(l);
    }

    public void setGlobalOperLimit(Set<LimitOperEnum> globalOperLimit) {
        this.globalOperLimit = globalOperLimit;
    }

    public List<SchemaLimitBean> getSchemaLimitList() {
        return this.schemaList;
    }

    /**
     * Builds a new outer map keyed by upper-cased schema name, but puts in each schema's own mask
     * map itself. Schemas whose map is null are left out.
     */
    public Map<String, Map<String, Map<String, Object[]>>> getSchemaTableColMaskSet() {
        Map<String, Map<String, Map<String, Object[]>>> schemaTableColMaskSet = new HashMap<>();
        for (SchemaLimitBean s : schemaList) {
            if (s.getSchemaMaskTabMap() != null) {
                schemaTableColMaskSet.put(s.getSchema().toUpperCase(), s.getSchemaMaskTabMap());
            }
        }
        return schemaTableColMaskSet;
    }

    /**
     * The table name is upper-cased for the key. Every schema whose name matches (ignoring case)
     * gets the map, and nothing is stored when none matches.
     */
    public void putTabMaskMap(String schema, String tabName, Map<String, Object[]> colMask) {
        for (SchemaLimitBean s : schemaList) {
            if (s.getSchema().equalsIgnoreCase(schema)) {
                s.getSchemaMaskTabMap().put(tabName.toUpperCase(), colMask);
            }
        }
    }

    public int getMaskSeed() {
        return maskSeed;
    }

    public void setMaskSeed(int maskSeed) {
        this.maskSeed = maskSeed;
    }

    public List<String> getForbiddenFuns() {
        return forbiddenFuns;
    }

    public void setForbiddenFuns(List<String> forbiddenFuns) {
        this.forbiddenFuns = forbiddenFuns;
    }

    public void addForbiddenFun(String forbiddenFun) {
        this.forbiddenFuns.add(forbiddenFun);
    }

    /**
     * Only the default schema's operations count. NO_LIMIT, whether global or per-schema, allows
     * everything. Otherwise the statement type name, upper-cased, must name a constant in the set.
     * valueOf throws IllegalArgumentException when no constant has that name, for example a type
     * named SHOW.
     */
    public boolean hasPrivi(Enum<?> stmtType) {

        Set<LimitOperEnum> set = getSchemaOperLimitSet(defaultSchema);
        if(set.contains(LimitOperEnum.NO_LIMIT)){
            return true;
        }else{
            return set.contains(LimitOperEnum.valueOf(stmtType.toString().toUpperCase()));
        }
    }

    /**
     * Returns true when statements must be parsed and deep-checked. That is the case when the
     * default schema has any forbidden view or function, when its operation set lacks NO_LIMIT (an
     * empty set counts), or when any schema has mask rules.
     */
    public boolean isOperateLimit() {

        if(getSchemaForbidViewsSet(defaultSchema).size() != 0){
            return true;
        }

        if(getSchemaForbidFunsSet(defaultSchema).size() != 0){
            return true;
        }

        Set<LimitOperEnum> set = getSchemaOperLimitSet(defaultSchema);
        if(set != null && !set.contains(LimitOperEnum.NO_LIMIT)){
            return true;
        }

        //有脱敏规则时也需要解析语句
        for (SchemaLimitBean s : schemaList) {
            if (s.getSchemaMaskTabMap() != null && s.getSchemaMaskTabMap().size() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the global set matters here. For example, {SELECT} alone denies export, while an empty
     * set allows it.
     */
    public boolean isAllowExport() {
        if(globalOperLimit==null || globalOperLimit.size()==0){
            return true;
        }
        if(globalOperLimit.contains(LimitOperEnum.NO_LIMIT)
                ||globalOperLimit.contains(LimitOperEnum.EXPORT)){
            return true;
        }
        return false;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public List<String> getForbiddenViews() {
        return forbiddenViews;
    }

    public void setForbiddenViews(List<String> forbiddenViews) {
        this.forbiddenViews = forbiddenViews;
    }

    public void addForbiddenView(String forbiddenView) {
        this.forbiddenViews.add(forbiddenView);
    }

    public long getMaxCost() {
        return maxCost;
    }

    /**
     * The int argument is widened to the long field.
     */
    public void setMaxCost(int maxCost) {
        this.maxCost = maxCost;
    }

    /**
     * Keeps list order. Names are as stored in each SchemaLimitBean, whose constructor upper-cases
     * non-blank names.
     */
    public LinkedHashSet<String> getRigthsSchemas() {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (SchemaLimitBean s : schemaList) {
            set.add(s.getSchema());
        }
        return set;
    }

    public String getDefaultSchema() {
        return defaultSchema;
    }

    /**
     * The argument is upper-cased before the membership test, so "hr" is accepted when "HR" is a
     * rights schema. Otherwise it throws and the default stays unchanged. A null argument throws
     * NullPointerException.
     */
    public void setDefaultSchema(String defaultSchema) throws Exception {
        if (getRigthsSchemas().contains(defaultSchema.toUpperCase())) {
            this.defaultSchema = defaultSchema.toUpperCase();
        } else {
            throw new Exception("无权限设置" + defaultSchema+"模式");
        }
    }

    /**
     * Returns a new set. It holds only NO_LIMIT when that is granted globally. Otherwise it holds
     * just the schema's own operations, and the other global entries are not added. A blank or
     * unknown schema gives an empty set.
     */
    public Set<LimitOperEnum> getSchemaOperLimitSet(String schema) {
        Set<LimitOperEnum> set = new HashSet<>();
        if(this.globalOperLimit.contains(LimitOperEnum.NO_LIMIT)){
            set.add(LimitOperEnum.NO_LIMIT);
            return set;
        }

        if (StringUtils.isNotBlank(schema)) {
            SchemaLimitBean s = getSchemaLimitBean(schema.toUpperCase());
            if(s!=null){
                set.addAll(s.getSchemOperLimitSet());
            }
        }
        return set;
    }

    /**
     * Returns a new union of the global forbidden views and the named schema's list, with
     * duplicates collapsed. A blank or unknown schema gives only the global entries.
     */
    public Set<String> getSchemaForbidViewsSet(String schema) {
        Set<String> set = new HashSet<>(this.forbiddenViews);
        if (StringUtils.isNotBlank(schema)) {
            SchemaLimitBean s = getSchemaLimitBean(schema.toUpperCase());
            if(s!=null){
                set.addAll(s.getForbiddenViews());
            }
        }
        return set;
    }

    /**
     * Searches the list in order and returns the first entry whose name matches ignoring case, or
     * null when none does.
     */
    private SchemaLimitBean getSchemaLimitBean(String schema){
        for(SchemaLimitBean s:this.schemaList){
            if(s.getSchema().equalsIgnoreCase(schema)){
                return s;
            }
        }
        return null;
    }

    /**
     * Merges functions the same way getSchemaForbidViewsSet merges views.
     */
    public Set<String> getSchemaForbidFunsSet(String schema) {

        Set<String> set = new HashSet<>(this.forbiddenFuns);
        if (StringUtils.isNotBlank(schema)) {
            SchemaLimitBean s = getSchemaLimitBean(schema.toUpperCase());
            if(s!=null){
                set.addAll(s.getForbiddenFuns());
            }
        }
        return set;
    }

    /**
     * Returns true exactly when a non-blank default schema is set.
     */
    public boolean isAllowEmptySchema() {
        return !StringUtils.isBlank(defaultSchema);
    }

    /**
     * Appends without a duplicate check. The default schema is not changed, even when the list was
     * empty.
     */
    public void addRightSchema(SchemaLimitBean s) {
        schemaList.add(s);
    }

    /**
     * Returns true when any schema has at least one masked table, the same test isOperateLimit
     * makes last.
     */
    public boolean isMaskLimit() {
        if(schemaList==null||schemaList.size()==0){
            return false;
        }
        for (SchemaLimitBean s : schemaList) {
            if (s.getSchemaMaskTabMap() != null && s.getSchemaMaskTabMap().size() > 0) {
                return true;
            }
        }
        return false;
    }
}
