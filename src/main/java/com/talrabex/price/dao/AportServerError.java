/*
 * Holds the type, code and message of an error the server reports.
 */
package com.talrabex.price.dao;

public class AportServerError {
    public String type;
    public String code;
    public String message;
}
