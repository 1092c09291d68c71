/*
 * Empty class that only gives this sample module a Java source.
 */
package com.acme.web;

public class Shop {
}
