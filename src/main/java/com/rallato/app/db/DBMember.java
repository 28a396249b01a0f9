/*
 * Declares DBMember, an empty class with no fields or methods.
 */
package com.rallato.app.db;

public class DBMember {
}
