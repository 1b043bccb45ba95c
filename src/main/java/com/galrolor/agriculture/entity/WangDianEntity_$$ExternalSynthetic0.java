/*
 * Declares an empty public class in the entity package that has no members.
 */
package com.galrolor.agriculture.entity;

public class WangDianEntity_$$ExternalSynthetic0 {}
