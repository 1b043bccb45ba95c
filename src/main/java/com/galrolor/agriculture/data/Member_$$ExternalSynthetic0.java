/*
 * Declares an empty public class that has no fields and no methods.
 */
package com.galrolor.agriculture.data;

public class Member_$$ExternalSynthetic0 {}
