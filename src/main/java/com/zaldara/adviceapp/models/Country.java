/*
 * Plain data holder for a country's id, names and calling codes.
 */
package com.zaldara.adviceapp.models;

public class Country {
    public int id;
    public String name;
    public String shortName;
    public String[] callingCode;
}
