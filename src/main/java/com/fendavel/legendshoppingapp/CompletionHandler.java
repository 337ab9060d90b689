/*
 * Callback type that a DatabaseHelper request calls with its reply.
 */
package com.fendavel.legendshoppingapp;

public interface CompletionHandler {
    void hande(Object returnData);
}
