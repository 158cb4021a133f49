package com.mm.entity;

/** The error code an authority query reports back. */
public class QueryResult {
    public int errorCode;
}
