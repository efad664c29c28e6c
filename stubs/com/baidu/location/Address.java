// Stand-in for the Baidu location SDK class com.baidu.location.Address (address of a location fix).
package com.baidu.location;

public class Address {

    public final String city;
    public final String street;

    Address(String city, String street) {
        this.city = city;
        this.street = street;
    }
}
