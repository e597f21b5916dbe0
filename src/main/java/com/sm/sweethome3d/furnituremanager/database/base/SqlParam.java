/*
 * Pairs a value with the Java class it should be bound as. empty() returns a String-typed marker
 * value instead of null.
 */
package com.sm.sweethome3d.furnituremanager.database.base;

/**
 * Param to safe insert into a prepared statement
 */
public class SqlParam {

    Object param;
    Class paramType;

    public SqlParam(Object param, Class paramType) {
        this.param = param;
        this.paramType = paramType;
    }

    public static SqlParam create (Object param, Class paramType) {
        return new SqlParam(param, paramType);
    }

    public static SqlParam empty() {
        return new SqlParam("EMPTY_PARAM_STRING_CODE", String.class);
    }

    public Class getType() {
        return this.paramType;
    }

    public Object getValue() {
        return this.param;
    }
}
