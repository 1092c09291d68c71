/*
 * Empty class that only gives this sample module a Java source.
 */
package com.acme.ejb;

public class Orders {
}
