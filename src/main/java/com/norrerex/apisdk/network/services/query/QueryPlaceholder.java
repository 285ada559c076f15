/*
 * Declares an empty public class with no fields or methods.
 */
package com.norrerex.apisdk.network.services.query;

public class QueryPlaceholder {
}
