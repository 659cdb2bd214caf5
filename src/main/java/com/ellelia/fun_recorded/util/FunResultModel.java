/*
 * Plain holder for a result's file path and type, filled in field by field.
 */
package com.ellelia.fun_recorded.util;

public class  FunResultModel {
    public String path;
    public String type;

    public FunResultModel(){}

}
