/*
 * Declares an empty model type with no fields or behavior.
 */
package com.ixvofen.orun.model;

public class FootModel {
}
