/*
 * Carries the error details of a server reply in its meta field.
 */
package com.talrabex.price.dao;

public class AportServerResponse {
    public AportServerError meta;
}
