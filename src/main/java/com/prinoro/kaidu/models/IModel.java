/*
 * Defines the contract for models that expose an id, a uid and a storage path.
 */
package com.prinoro.kaidu.models;

public interface IModel {
    String getId();
    String getUid();
    String getStoragePath();
}
