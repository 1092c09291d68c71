/*
 * Empty class that only gives the sample project a Java source file.
 */
package shop;

public class Hello {
}
