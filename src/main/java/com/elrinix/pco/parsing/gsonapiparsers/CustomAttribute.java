/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

public class CustomAttribute {
}
