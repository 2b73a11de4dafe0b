/*
 * Single-value enum; CN is also SystemConfig's starting product id.
 */
package com.alterel.base.crash.util.system;

/**
 * The product line the crash handler reports for.
 */
public enum ProductId {
	CN
}
